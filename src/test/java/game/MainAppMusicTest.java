/*
 * Checks the music MainApp picks for each screen and the volume it plays at. A RecordingAudio
 * replaces Gdx.audio and keeps the last music path and volume, with a null path meaning silence.
 * The recorder is installed before the MainApp is built and restored after the app is disposed.
 * Music changes only when updateMusic runs, so each click helper calls it straight after the menu
 * action.
 */
package game;

import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;

import game.render.ActionMapper;
import game.render.GameConstants;
import game.render.MenuRenderer.MenuAction;
import game.render.RecordingAudio;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The music MainApp plays per screen, with the themes and volumes of config/audio.json and the options. */
class MainAppMusicTest {
    private final RecordingAudio audio = new RecordingAudio();
    private Audio realAudio;
    private MainApp app;

    @BeforeAll
    static void startBackend() {
        if (Gdx.app == null) {
            new HeadlessApplication(new ApplicationAdapter() {}, new HeadlessApplicationConfiguration());
        }
    }

    @BeforeEach
    void newApp() {
        realAudio = Gdx.audio;
        // Swapped before the MainApp is constructed, so every music object it makes goes to the
        // recorder.
        Gdx.audio = audio;
        deleteUserFiles();
        app = new MainApp();
        app.loadSettings();
    }

    @AfterEach
    void cleanUp() {
        // The app is disposed while the recorder is still installed, so its music is released
        // there before the real audio comes back.
        app.dispose();
        Gdx.audio = realAudio;
        deleteUserFiles();
    }

    private static void deleteUserFiles() {
        Gdx.files.local(GameConstants.userRuntimeConfigPath).delete();
        Gdx.files.local(GameConstants.savegamePath).delete();
        Gdx.files.local(GameConstants.highscorePath).delete();
    }

    private void click(MenuAction action) {
        app.onMenuClick(action);
        app.updateMusic();
    }

    @Test
    void eachScreenPlaysItsThemeAtItsVolume() {
        app.updateMusic();
        assertEquals("music/start_menu_theme.wav", audio.musicPath);
        // 0.85 master times 0.55 for menu music gives 0.4675.
        assertEquals(0.85f * 0.55f, audio.musicVolume, 1e-6f, "master x menu music from config/audio.json");
        click(MenuAction.OPTIONS);
        click(MenuAction.OPTIONS_CYCLE_MENU_THEME);
        assertEquals("music/start_menu_theme_alt.wav", audio.musicPath);
        click(MenuAction.OPTIONS_MASTER_MINUS);
        assertEquals(app.options.masterVolume * 0.55f, audio.musicVolume, 1e-6f);
        click(MenuAction.OPTIONS_BACK);

        click(MenuAction.START_OR_RESUME);
        // Gameplay music uses the gameplay factor 0.42 in place of the menu's 0.55.
        assertEquals("music/theme_b/gameplay_theme.wav", audio.musicPath, "Jungle Warfare, the configured theme");
        assertEquals(app.options.masterVolume * 0.42f, audio.musicVolume, 1e-6f);
        app.execute(ActionMapper.MenuAction.PAUSE_GAME);
        click(MenuAction.OPTIONS);
        click(MenuAction.OPTIONS_CYCLE_GAMEPLAY_THEME);
        // Options opened over a paused run keep playing the gameplay theme, so cycling it is heard
        // at once.
        assertEquals("music/theme_c/gameplay_theme.wav", audio.musicPath, "the options over a run keep the gameplay music");
        click(MenuAction.OPTIONS_TOGGLE_GAMEPLAY_MUSIC);
        // Turning gameplay music off gives a null path, and turning it on again brings the chosen
        // theme back.
        assertNull(audio.musicPath);
        click(MenuAction.OPTIONS_TOGGLE_GAMEPLAY_MUSIC);
        click(MenuAction.OPTIONS_BACK);
        assertEquals("music/theme_c/gameplay_theme.wav", audio.musicPath);

        app.game.player.health = 0;
        // The death theme needs health at 0 before onPlayerDeath.
        app.onPlayerDeath();
        app.updateMusic();
        assertEquals("music/death_theme.wav", audio.musicPath);
        app.execute(ActionMapper.MenuAction.RETURN_TO_MAIN_MENU);
        app.updateMusic();
        // The alternative menu theme chosen earlier still applies after the run.
        assertEquals("music/start_menu_theme_alt.wav", audio.musicPath);
        click(MenuAction.OPTIONS);
        click(MenuAction.OPTIONS_TOGGLE_GLOBAL);
        assertNull(audio.musicPath, "global audio off silences the music");
    }
}
