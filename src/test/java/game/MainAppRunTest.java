/*
 * Covers how MainApp saves, continues, ends and records runs, on the headless backend, with the
 * console as a shortcut for setting up game state. Each test uses a new MainApp after the
 * settings, save and highscore files are deleted, and disposes any game left running. A saved run
 * comes back through MainApp.LOAD, and a run's death passes through onPlayerDeath into the death
 * screen and the highscore file. One test also needs a GL for chunk textures and borrows the
 * encyclopedia test's do-nothing GL.
 */
package game;

import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

import game.render.ActionMapper;
import game.render.Chunk;
import game.render.ChunkManager;
import game.render.CombatTags;
import game.render.CrashReporter;
import game.render.DeathCause;
import game.render.EntityType;
import game.render.Game;
import game.render.GameConstants;
import game.render.Item;
import game.render.LayoutCache;
import game.render.Material;
import game.render.MenuRenderer;
import game.render.MenuRenderer.MenuAction;
import game.render.Player;
import game.render.ScreenLayout;
import game.render.ScreenState;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Save, continue, death and highscores as MainApp runs them, on the headless backend. */
class MainAppRunTest {
    private MainApp app;

    @BeforeAll
    static void startBackend() {
        if (Gdx.app == null) {
            new HeadlessApplication(new ApplicationAdapter() {}, new HeadlessApplicationConfiguration());
        }
    }

    @BeforeEach
    void newApp() {
        deleteUserFiles();
        app = newMainApp();
    }

    @AfterEach
    void cleanUp() {
        // A test may end on the menu with no game, so disposal is skipped then.
        if (app.game != null) {
            app.game.dispose();
        }
        deleteUserFiles();
    }

    private static MainApp newMainApp() {
        MainApp app = new MainApp();
        app.loadSettings();
        return app;
    }

    private static void deleteUserFiles() {
        Gdx.files.local(GameConstants.userRuntimeConfigPath).delete();
        Gdx.files.local(GameConstants.savegamePath).delete();
        Gdx.files.local(GameConstants.highscorePath).delete();
    }

    private static void console(Game game, String line) {
        // Appends the line to the console input and executes it, as if it had been typed.
        game.history.append(line);
        game.executeCommand();
    }

    @Test
    void chunksAtTheScreenEdgeAreDrawnWhileNearerOnesKeepChanging() {
        // The do-nothing GL of the encyclopedia test makes the chunk textures.
        MainAppEncyclopediaTest.startBackend();
        app.onMenuClick(MenuAction.START_OR_RESUME);
        Game game = app.game;
        ShapeRenderer shapes = new ShapeRenderer();
        SpriteBatch batch = new SpriteBatch();
        console(game, "tp 1000 -450");
        // Teleporting to (1000, -450) puts the player in chunk (31, -15): floorDiv(1000, 32) is 31
        // and floorDiv(-450, 32) is -15.
        int chunkX = Math.floorDiv(1000, 32);
        int chunkY = Math.floorDiv(-450, 32);
        // The chunk four to the right, (35, -15), is loaded directly as the one at the screen
        // edge.
        game.world.loadChunkNow(chunkX + 4, chunkY);
        Chunk edge = game.world.chunks.get(ChunkManager.packKey(chunkX + 4, chunkY));
        for (int pass = 0; pass < 30; pass++) {
            // Water and gas keep the chunks around the player changing.
            for (int dx = -1; dx <= 1; dx++) {
                for (int dy = -1; dy <= 1; dy++) {
                    // Every pass marks the 3x3 chunks around the player dirty, so they always have
                    // work to upload.
                    game.world.chunks.get(ChunkManager.packKey(chunkX + dx, chunkY + dy)).markDirty();
                }
            }
            game.render(shapes, batch, 1920, 1080);
        }
        // After 30 renders at 1920x1080, the edge chunk must have been uploaded despite the nearer
        // chunks staying dirty.
        assertFalse(edge.dirty, "the new chunk is uploaded, not held back behind the changing ones");
        shapes.dispose();
        batch.dispose();
    }

    private static int ammo(Player player) {
        // Ammo can land in the hotbar or the backpack, so both are counted.
        return player.getHotbar().countItem(Item.PISTOL_AMMO) + player.getBackpack().countItem(Item.PISTOL_AMMO);
    }

    @Test
    void mainMenuSavesThePlayedRunAndContinueRestoresIt() {
        app.onMenuClick(MenuAction.START_OR_RESUME);
        Game game = app.game;
        Player player = game.player;
        int cellX = (int) Math.floor(player.getCenterX()) + 3;
        int cellY = (int) Math.floor(player.y) + 8;
        // A tile near the player is changed to stone, so the restored world can be checked for the
        // edit.
        game.world.replaceTile(cellX, cellY, Material.STONE.id);
        console(game, "give pistol_ammo 12");
        console(game, "spawn furnace");
        // Sets the run clock to 5 minutes, which is the 300 seconds asserted after loading.
        console(game, "runtime 5");
        for (int i = 0; i < 30; i++) {
            game.update(1f / 60f);
        }
        float x = player.getCenterX();
        float y = player.y;
        int ammo = ammo(player);
        assertTrue(ammo >= 12);

        app.execute(ActionMapper.MenuAction.RETURN_TO_MAIN_MENU);
        // Returning to the main menu saves the run and drops the game.
        assertNull(app.game);
        assertTrue(Gdx.files.local(GameConstants.savegamePath).readString().startsWith("R5ENC2:"), "the save is encrypted");

        app.onMenuClick(MenuAction.LOAD);
        assertEquals(ScreenState.RUNNING, app.screen);
        Game restored = app.game;
        assertEquals(Material.STONE.id, restored.world.getTile(cellX, cellY), "the world edit is back");
        assertEquals(x, restored.player.getCenterX(), 1e-4f);
        assertEquals(y, restored.player.y, 1e-4f);
        assertEquals(ammo, ammo(restored.player));
        // The console's furnace came first; the world features and NPCs around since then come back too.
        assertEquals(game.entities.size(), restored.entities.size());
        assertEquals(EntityType.FURNACE, restored.entities.get(0).kind);
        assertEquals(300f, app.runTimeSeconds, "the run clock goes on from the save");
        restored.update(1f / 60f);
        // One update after loading moves y by less than 0.05, so the player is not falling through
        // unloaded ground.
        assertEquals(y, restored.player.y, 0.05f, "the restored player stands on loaded ground");
    }

    @Test
    void aContinuedRunRestartsOnItsOwnSeedAndTheConsoleTellsWhyALoadFails() {
        app.worldSeed = 5L;
        app.onMenuClick(MenuAction.START_OR_RESUME);
        console(app.game, "load");
        assertEquals("No loadable savegame.", app.game.consoleLines.get(app.game.consoleLines.size() - 1));
        console(app.game, "save");
        assertEquals("Saved.", app.game.consoleLines.get(app.game.consoleLines.size() - 1));
        app.execute(ActionMapper.MenuAction.RETURN_TO_MAIN_MENU);
        // The seed at the menu changes to 9, but restarting a loaded run uses the seed stored with
        // it, 5.
        app.worldSeed = 9L;
        app.onMenuClick(MenuAction.LOAD);
        app.execute(ActionMapper.MenuAction.RESTART_RUN);
        assertEquals(5L, app.game.seed);
    }

    @Test
    void aDamagedSaveIsRefusedAndTheMenuStays() {
        // The file has the right prefix but no readable save after it, so LOAD leaves the menu
        // showing and creates no game.
        Gdx.files.local(GameConstants.savegamePath).writeString("R5ENC2:not-a-save", false);
        app.onMenuClick(MenuAction.LOAD);
        assertEquals(ScreenState.START_MENU, app.screen);
        assertNull(app.game);
    }

    @Test
    void aCrashDuringARunSavesItForContinue() throws Exception {
        app.onMenuClick(MenuAction.START_OR_RESUME);
        float x = app.game.player.getCenterX();
        Application real = Gdx.app;
        // CrashReporter finds the running app through Gdx.app's listener.
        Gdx.app = (Application) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{Application.class},
            (proxy, method, args) -> method.getName().equals("getApplicationListener") ? app : method.invoke(real, args));
        Path dir = Paths.get("crash-reports");
        Files.createDirectories(dir);
        // The report files present before the crash are noted, so the new report is the only file
        // left after removeAll.
        List<Path> before = list(dir);
        try {
            System.setProperty("java.awt.headless", "true");
            CrashReporter.report(new IllegalStateException("boom"), new String[0]);
        } finally {
            Gdx.app = real;
        }
        List<Path> reports = list(dir);
        reports.removeAll(before);
        assertEquals(1, reports.size());
        String report = Files.readString(reports.get(0));
        Files.delete(reports.get(0));
        // The crash wrote a save, and a new MainApp can load the run from it at the same position.
        assertTrue(report.contains("Emergency Save: SAVED"));

        MainApp restarted = newMainApp();
        restarted.onMenuClick(MenuAction.LOAD);
        assertEquals(ScreenState.RUNNING, restarted.screen);
        assertEquals(x, restarted.game.player.getCenterX(), 1e-4f);
        restarted.game.dispose();
    }

    private static List<Path> list(Path dir) throws Exception {
        try (Stream<Path> s = Files.list(dir)) {
            return s.collect(Collectors.toList());
        }
    }

    @Test
    void deathShowsTheKillerRecordsTheRunAndEndsTheSave() {
        app.onMenuClick(MenuAction.START_OR_RESUME);
        // The run is saved and loaded again, so the one that dies is a continued run whose save
        // exists.
        app.execute(ActionMapper.MenuAction.RETURN_TO_MAIN_MENU);
        app.onMenuClick(MenuAction.LOAD);
        app.game.player.applyDamage(1000, DeathCause.SHOT_BY_NPC, CombatTags.build("Raider", "Rifle"));
        app.onPlayerDeath();

        assertEquals(ScreenState.DEATH_SCREEN, app.screen);
        assertEquals("Killed by: Raider", app.deathCause);
        assertEquals("Weapon: Rifle", app.deathSource);
        // The first detail line marks the rank, and the kills and weapon usage sections follow.
        assertEquals("[[HL]] Highscore rank #1", app.deathDetails[0]);
        assertTrue(Arrays.asList(app.deathDetails).containsAll(List.of("Kills", "Weapon Usage")));
        assertTrue(Gdx.files.local(GameConstants.highscorePath).exists());
        app.execute(ActionMapper.MenuAction.RETURN_TO_MAIN_MENU);
        // The death removes the save, so the run cannot be continued.
        assertFalse(Gdx.files.local(GameConstants.savegamePath).exists(), "a dead run cannot be continued");
    }

    @Test
    void highscoresListRunsByScoreAndOpenTheirDetails() {
        app.worldSeed = 5L;
        app.onMenuClick(MenuAction.START_OR_RESUME);
        app.game.runProgress.addPoints(30);
        // The raider's earlier hit is not what the death screen reports. The console kill that
        // follows is the cause shown.
        app.game.player.applyDamage(5, DeathCause.SHOT_BY_NPC, CombatTags.build("Raider", "Rifle"));
        console(app.game, "kill");
        app.onPlayerDeath();
        assertEquals(List.of("Cause of death: Unknown", "Source: console"), List.of(app.deathCause, app.deathSource),
            "the console's kill, not the raider's earlier shot");
        app.worldSeed = 6L;
        // QUEUE_DEATH_RESTART starts the next run with the seed now set, 6.
        app.execute(ActionMapper.MenuAction.QUEUE_DEATH_RESTART);
        console(app.game, "kill");
        app.onPlayerDeath();
        assertEquals("[[HL]] Highscore rank #2", app.deathDetails[0], "the run without points ranks below the other");

        app.execute(ActionMapper.MenuAction.OPEN_HIGHSCORES);
        assertEquals(ScreenState.HIGHSCORES, app.screen);
        assertEquals(2, app.highscoreRows.length);
        // Each row holds 13 tab-separated fields: field 0 is the rank, field 1 the score and field
        // 11 the seed.
        String[] first = app.highscoreRows[0].split("\t");
        String[] second = app.highscoreRows[1].split("\t");
        assertEquals(13, first.length);
        assertEquals(List.of("1", "30", "5"), List.of(first[0], first[1], first[11]), "the score is the run's points");
        assertEquals(List.of("2", "6"), List.of(second[0], second[11]));

        // The layout is built directly for the highscores screen at 1920x1080, with every other
        // cache input set to 0.
        ScreenLayout layout = new LayoutCache(0f, 0f, 0f, 0f, 0f, 0f).layoutFor(ScreenState.HIGHSCORES, 1920, 1080, false);
        int y = 1080;
        // Starting at y 1080 and moving down at x 960, this finds the first y that hits row index
        // 1, the second run.
        while (y > 0 && MenuRenderer.highscoreRowAt(layout, app.highscoreRows, 0, 960, y) != 1) {
            y--;
        }
        assertTrue(app.onHighscoreClick(layout, 960, y));
        assertTrue(app.runDetailsOpen);
        assertEquals("#2 Run Details", app.runDetailsTitle);
        assertTrue(Arrays.stream(app.runDetailsLines).anyMatch(line -> line.startsWith("Seed: 6\t")));
        assertTrue(Arrays.asList(app.runDetailsLines).containsAll(List.of("[[SECTION]] Run Overview",
            "[[SECTION]] Kills By Type", "[[SECTION]] Weapon Usage")));
        // Closing the highscores also closes the open run details and returns to the start menu.
        app.execute(ActionMapper.MenuAction.CLOSE_HIGHSCORES);
        assertEquals(ScreenState.START_MENU, app.screen);
        assertFalse(app.runDetailsOpen);
    }
}
