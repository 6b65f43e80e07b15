/*
 * Runs MainApp's menu flow on the headless backend: onMenuClick and execute switch the screen, and
 * the fields they set are read back directly. Every test starts a new MainApp after deleting the
 * settings and save files, so nothing carries over between tests. The persistence test writes
 * settings through the options menu and reads them into a second MainApp.
 */
package game;

import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;

import game.render.ActionMapper;
import game.render.Difficulty;
import game.render.Game;
import game.render.GameConstants;
import game.render.Item;
import game.render.ItemStack;
import game.render.MenuActions;
import game.render.MenuRenderer.MenuAction;
import game.render.Perk;
import game.render.ScreenState;
import game.render.WeaponState;
import game.render.WeaponType;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The menu flow as MainApp runs it, on the headless backend (no GL needed). */
class MainAppMenuTest {
    private MainApp app;

    @BeforeAll
    static void startBackend() {
        // Gdx.app is shared by every test class in the JVM, so a backend is started only once.
        if (Gdx.app == null) {
            new HeadlessApplication(new ApplicationAdapter() {}, new HeadlessApplicationConfiguration());
        }
    }

    @BeforeEach
    void newApp() {
        deleteUserFiles();
        app = new MainApp();
        app.loadSettings();
    }

    @AfterEach
    void cleanUp() {
        deleteUserFiles();
    }

    private static void deleteUserFiles() {
        Gdx.files.local(GameConstants.userRuntimeConfigPath).delete();
        Gdx.files.local(GameConstants.savegamePath).delete();
    }

    @Test
    void newGameStartsRunAndAsksFirstWhenASaveExists() {
        app.onMenuClick(MenuAction.START_OR_RESUME);
        assertEquals(ScreenState.RUNNING, app.screen);

        app.execute(ActionMapper.MenuAction.RETURN_TO_MAIN_MENU);
        // With any file at the save path, even one holding only "{}", NEW GAME asks first. It
        // stays on the start menu with newGamePending set until the confirm click.
        Gdx.files.local(GameConstants.savegamePath).writeString("{}", false);
        app.onMenuClick(MenuAction.START_OR_RESUME);
        assertEquals(ScreenState.START_MENU, app.screen);
        assertTrue(app.newGamePending);
        app.onMenuClick(MenuAction.CONFIRM_NEW_GAME);
        assertEquals(ScreenState.RUNNING, app.screen);
    }

    @Test
    void escapePausesAndResumes() {
        app.onMenuClick(MenuAction.START_OR_RESUME);
        // With every overlay flag false, the back action toggles between running and paused.
        app.execute(ActionMapper.mapUiCommand(MenuActions.resolveBackAction(app.screen, false, false, false, false, false, false, false, true, false)));
        assertEquals(ScreenState.PAUSED, app.screen);
        app.execute(ActionMapper.mapUiCommand(MenuActions.resolveBackAction(app.screen, false, false, false, false, false, false, false, true, false)));
        assertEquals(ScreenState.RUNNING, app.screen);
    }

    @Test
    void theClickThatStartsOrResumesTheRunDoesNotFireTheHeldGun() {
        Input realInput = Gdx.input;
        boolean[] left = {true};
        // Replaces the input with one whose left button counts as held while left[0] is true.
        Gdx.input = new MockInput() {
            @Override public boolean isButtonPressed(int button) { return button == Input.Buttons.LEFT && left[0]; }
        };
        try {
            app.onMenuClick(MenuAction.START_OR_RESUME);
            Game game = app.game;
            // Selects a pistol so that held fire would spend ammo from its weapon state.
            game.player.getHotbar().setItem(0, new ItemStack(Item.PISTOL, 1));
            game.player.getHotbar().setSelectedSlot(0);
            WeaponState pistol = game.weaponStates.get(WeaponType.SHOOT_PISTOL);
            int magazine = pistol.ammo;
            // The button that clicked NEW GAME stays held for 30 frames, about half a second at
            // 1/60 s each.
            for (int i = 0; i < 30; i++) {
                game.update(1f / 60f);
            }
            assertEquals(magazine, pistol.ammo, "NEW GAME's press, still held");
            app.execute(ActionMapper.MenuAction.PAUSE_GAME);
            app.onMenuClick(MenuAction.START_OR_RESUME);
            for (int i = 0; i < 30; i++) {
                game.update(1f / 60f);
            }
            assertEquals(magazine, pistol.ammo, "Resume's press, still held");
            // A frame with the button released, then a new press, is what lets the gun fire.
            left[0] = false;
            game.update(1f / 60f);
            left[0] = true;
            for (int i = 0; i < 30; i++) {
                game.update(1f / 60f);
            }
            assertTrue(pistol.ammo < magazine, "a new press fires");
        } finally {
            // Input is restored and the game disposed even when an assert fails.
            Gdx.input = realInput;
            app.game.dispose();
        }
    }

    @Test
    void restartAsksForConfirmationAfterFiveMinutes() {
        app.onMenuClick(MenuAction.START_OR_RESUME);
        app.execute(ActionMapper.MenuAction.PAUSE_GAME);
        // 299 seconds is under the threshold, so RESTART starts a new run at once and resets the
        // clock to 0. At 300 seconds the warning opens and the screen stays PAUSED until the
        // confirm click.
        app.runTimeSeconds = 299f;
        app.onMenuClick(MenuAction.RESTART);
        assertEquals(ScreenState.RUNNING, app.screen);
        assertEquals(0f, app.runTimeSeconds);

        app.execute(ActionMapper.MenuAction.PAUSE_GAME);
        app.runTimeSeconds = 300f;
        app.onMenuClick(MenuAction.RESTART);
        assertTrue(app.restartWarningOpen);
        assertEquals(ScreenState.PAUSED, app.screen);
        app.onMenuClick(MenuAction.CONFIRM_NEW_GAME);
        assertEquals(ScreenState.RUNNING, app.screen);
        assertFalse(app.restartWarningOpen);
    }

    @Test
    void seedFieldTakesDigitsAndALeadingMinus() {
        app.onMenuClick(MenuAction.SEED_EDIT);
        assertTrue(app.seedEditing);
        // From "-4a2-", the letter is dropped and so is any minus after the first character, which
        // leaves "-42".
        for (char c : "-4a2-".toCharArray()) {
            app.onKeyTyped(c);
        }
        app.commitSeed();
        assertEquals(-42L, app.worldSeed);

        app.onMenuClick(MenuAction.SEED_EDIT);
        // Twenty nines, 99999999999999999999, exceed the long maximum of 9223372036854775807, so
        // the parse fails and the seed stays at -42.
        for (int i = 0; i < 25; i++) {
            app.onKeyTyped('9');
        }
        app.commitSeed();
        assertEquals(-42L, app.worldSeed, "21+ digits are cut at 20, which overflows a long and keeps the old seed");

        // From -42 the large step gives 58, which is a step of 100. Reset gives 1337.
        app.onMenuClick(MenuAction.SEED_PLUS_LARGE);
        assertEquals(58L, app.worldSeed);
        app.onMenuClick(MenuAction.SEED_RESET);
        assertEquals(1337L, app.worldSeed);
    }

    @Test
    void perkAndDifficultyCycleAndOptionsPersist() {
        // One cycle from the defaults gives ENGINEER and HARD.
        app.onMenuClick(MenuAction.PROFILE_CYCLE);
        app.onMenuClick(MenuAction.DIFFICULTY_CYCLE);
        assertEquals(Perk.ENGINEER, app.perk);
        assertEquals(Difficulty.HARD, app.difficulty);

        app.onMenuClick(MenuAction.OPTIONS);
        assertEquals(ScreenState.OPTIONS_MENU, app.screen);
        float volume = app.options.masterVolume;
        app.onMenuClick(MenuAction.OPTIONS_MASTER_MINUS);
        app.onMenuClick(MenuAction.OPTIONS_TAB_VIDEO);
        app.onMenuClick(MenuAction.OPTIONS_VIDEO_FPS_TOGGLE);
        // Leaving the options writes the settings file that the second MainApp loads, including
        // perk and difficulty.
        app.onMenuClick(MenuAction.OPTIONS_BACK);
        assertEquals(ScreenState.START_MENU, app.screen);

        MainApp restarted = new MainApp();
        restarted.loadSettings();
        assertEquals(app.options.masterVolume, restarted.options.masterVolume);
        assertNotEquals(volume, restarted.options.masterVolume);
        assertTrue(restarted.options.showFps);
        assertEquals(Perk.ENGINEER, restarted.perk);
        assertEquals(Difficulty.HARD, restarted.difficulty);
    }
}
