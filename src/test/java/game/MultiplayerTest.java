/*
 * Drives MainApp's multiplayer join flow end to end against a separate server process, launched
 * once for the class from a single-file Java source with the chosen port and 4 as arguments. A
 * headless libGDX backend is created first so Gdx.files works. Each test builds fresh MainApp
 * instances and joins through the prompt or joinServer. It then pumps game.update at 60 Hz through
 * until() until the client's players list and online count reflect the server. The runtime config
 * and savegame files are deleted after every test, so no test sees another's files.
 */
package game;

import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;

import game.render.ActionMapper;
import game.render.Difficulty;
import game.render.GameConstants;
import game.render.MenuRenderer.MenuAction;
import game.render.MultiplayerClient;
import game.render.Player;
import game.render.PlayerState;
import game.render.ScreenState;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The game's own client against the stand-in server stubs/MultiplayerStubServer.java, started as a process. */
class MultiplayerTest {
    /**
     * Shared by all tests; its output is read only once, at startup.
     */
    private static Process server;
    /**
     * Picked before launch; the server binds it and every client connects to localhost on it.
     */
    private static int port;

    @BeforeAll
    static void startServer() throws IOException {
        // A HeadlessApplication sets the global Gdx.app and Gdx.files; it is skipped when one
        // already exists in this JVM.
        if (Gdx.app == null) {
            new HeadlessApplication(new ApplicationAdapter() {}, new HeadlessApplicationConfiguration());
        }
        // freePort closes its probe socket before returning, so the port is free only until
        // something else takes it; the server binds it moments later.
        port = freePort();
        // The server runs on the same JVM installation that runs the tests, which can launch a
        // .java source file directly.
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // Stderr is merged into stdout, so a startup error becomes the first line read below and
        // fails the "listening" check with its text shown.
        server = new ProcessBuilder(java, "stubs/MultiplayerStubServer.java", String.valueOf(port), "4")
            .redirectErrorStream(true).start();
        // The first line says it listens.
        String line = new BufferedReader(new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8)).readLine();
        // readLine blocks until the server prints; null means the process ended without printing.
        assertNotNull(line);
        assertTrue(line.contains("listening"), line);
    }

    @AfterAll
    static void stopServer() {
        // Null when startServer failed before the process started.
        if (server != null) {
            server.destroy();
        }
    }

    @AfterEach
    void cleanUp() {
        // Deleted after each test so a config or save left by one test can't change the next;
        // deleting an absent file does nothing.
        Gdx.files.local(GameConstants.userRuntimeConfigPath).delete();
        Gdx.files.local(GameConstants.savegamePath).delete();
    }

    /**
     * Port 0 lets the OS choose an unused port; since the probe is closed on return, nothing
     * listens on it afterwards, which is how the first test gets a refused connection.
     */
    private static int freePort() throws IOException {
        try (ServerSocket probe = new ServerSocket(0)) {
            return probe.getLocalPort();
        }
    }

    /**
     * Polls at most 200 times, running step and sleeping 10 ms each time (about 2 s plus step
     * time); if done is already true no step runs, and the final assertion fails the test on
     * timeout.
     */
    private static void until(BooleanSupplier done, Runnable step) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            step.run();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    void joinPromptJoinsTheServerAndARefusedConnectionShowsTheError() throws Exception {
        MainApp app = new MainApp();
        app.loadSettings();
        // A save present before joining lets the end of the test show that the multiplayer join
        // leaves it in place.
        Gdx.files.local(GameConstants.savegamePath).writeString("{}", false);

        // A refused connection: logged, the prompt stays open with the reason, the save stays.
        app.onMenuClick(MenuAction.OPEN_MULTIPLAYER);
        assertTrue(app.joinPromptOpen);
        // Every character must be accepted by the open prompt; the address names a freshly probed,
        // closed port.
        for (char c : ("localhost:" + freePort()).toCharArray()) {
            assertTrue(app.onKeyTyped(c));
        }
        // The second flag is Enter, so this submits the address; the refusal keeps the start menu
        // and leaves the reason in joinError.
        app.handleJoinPromptKeys(false, true, false);
        assertEquals(ScreenState.START_MENU, app.screen);
        assertTrue(app.joinPromptOpen);
        assertNotNull(app.joinError);
        assertTrue(app.joinError.toLowerCase().contains("refused"), app.joinError);
        app.handleJoinPromptKeys(true, false, false);   // Esc
        assertFalse(app.joinPromptOpen);

        // Reopens through ActionMapper's MenuAction rather than MenuRenderer's, so both routes are
        // covered; the address buffer is cleared so only the server's address is submitted.
        app.execute(ActionMapper.MenuAction.OPEN_MULTIPLAYER);
        app.joinAddress.setLength(0);
        for (char c : ("localhost:" + port).toCharArray()) {
            app.onKeyTyped(c);
        }
        app.handleJoinPromptKeys(false, true, false);   // Enter
        assertEquals(ScreenState.RUNNING, app.screen);
        assertFalse(app.joinPromptOpen);
        MultiplayerClient client = app.game.multiplayer;
        assertNotNull(client);
        // The run is built in the session's world (the first joiner's seed; here this app's own when alone).
        assertEquals(client.seed, app.game.seed);
        // online changes only as server messages are processed by game.update, so the game is
        // stepped until the count reaches 1 for this lone client.
        until(() -> client.online == 1, () -> app.game.update(1f / 60f));
        // 4 is the player limit given to the server process on launch.
        assertEquals(4, client.maxPlayers);
        // The own PLAYER line comes back: the server has this player's position.
        until(() -> client.players.stream().anyMatch(p -> p.playerId == client.localId), () -> app.game.update(1f / 60f));

        // Runs "save" as a console command; in a multiplayer run the last console line is the
        // refusal, and no save is written.
        app.game.history.append("save");
        app.game.executeCommand();
        assertEquals("A multiplayer run is not saved.", app.game.consoleLines.get(app.game.consoleLines.size() - 1));
        // Leaving to the main menu must disconnect the client, and the save written at the start
        // must still exist.
        app.execute(ActionMapper.MenuAction.RETURN_TO_MAIN_MENU);
        assertFalse(client.isConnected());
        assertTrue(Gdx.files.local(GameConstants.savegamePath).exists(), "joining leaves the solo save alone");
    }

    @Test
    void twoJoinedGamesSeeEachOtherAndTheOnlineCount() throws Exception {
        MainApp ann = new MainApp();
        ann.loadSettings();
        // Different seeds per app let the checks below tell the session's seed, taken from Ann as
        // first joiner, from Ben's own.
        ann.worldSeed = 42L;
        MainApp ben = new MainApp();
        ben.loadSettings();
        ben.worldSeed = 7L;
        // No NPCs to push the players between a position update and its check.
        ann.difficulty = Difficulty.PEACEFUL;
        ben.difficulty = Difficulty.PEACEFUL;
        // The finally block clears the name property and disposes both games even when an
        // assertion fails, so no connection or name leaks into later tests.
        try {
            // The name others see is -Drandalo.player.name.
            System.setProperty(GameConstants.playerNameProperty, "Ann");
            // The property is set right before each join, so each client joins under the name set
            // at that moment.
            ann.joinServer("localhost:" + port);
            System.setProperty(GameConstants.playerNameProperty, "Ben");
            ben.joinServer("localhost:" + port);
            MultiplayerClient a = ann.game.multiplayer;
            MultiplayerClient b = ben.game.multiplayer;
            // Both walk the session's world: the first joiner's seed, not Ben's own.
            assertEquals(ann.game.seed, ben.game.seed);
            assertNotEquals(7L, ben.game.seed);
            // Both games are updated each step so each processes the other's lines; done once each
            // lists the other's id and both count two online.
            until(() -> find(a, b.localId) != null && find(b, a.localId) != null && a.online == 2 && b.online == 2, () -> {
                ann.game.update(1f / 60f);
                ben.game.update(1f / 60f);
            });
            PlayerState seen = find(b, a.localId);
            assertEquals("Ann", seen.name);
            assertEquals("Ben", find(a, b.localId).name);
            // Two players in one session never share a slot.
            assertNotEquals(seen.slot, find(a, b.localId).slot);
            // Positions travel in MarkerRenderer units: a figure 1.72 units tall is the player's height.
            Player annPlayer = ann.game.player;
            // unit turns received look coordinates into world units: 1.72 look units equal
            // profile.height, so a height of 3.44 gives unit 2 and lookX 5 maps to x 10.
            float unit = annPlayer.profile.height / 1.72f;
            // Ann may still be settling on the ground: Ben sees where she is once her updates reach him.
            until(() -> {
                PlayerState latest = find(b, a.localId);
                // A match within 1 world unit on both axes allows for updates still in flight
                // while Ann moves.
                return Math.abs(annPlayer.getCenterX() - latest.lookX * unit) <= 1f
                    && Math.abs(annPlayer.y - latest.lookY * unit) <= 1f;
            }, () -> {
                ann.game.update(1f / 60f);
                ben.game.update(1f / 60f);
            });

            // Ann leaving must drop her from Ben's list and bring his count back to 1; only Ben is
            // updated since Ann's client is disconnected.
            ann.execute(ActionMapper.MenuAction.RETURN_TO_MAIN_MENU);
            until(() -> find(b, a.localId) == null && b.online == 1, () -> ben.game.update(1f / 60f));
        } finally {
            System.clearProperty(GameConstants.playerNameProperty);
            for (MainApp app : new MainApp[]{ann, ben}) {
                // game stays null when a join failed, so only created games are disposed.
                if (app.game != null) {
                    app.game.dispose();
                }
            }
        }
    }

    @Test
    void aBadPortKeepsThePromptOpenWithTheReason() {
        MainApp app = new MainApp();
        app.loadSettings();
        app.openJoinPrompt();
        // A port that isn't a number fails before any game exists: the prompt stays open, game
        // stays null and the reason is in joinError.
        app.joinServer("localhost:notaport");
        assertTrue(app.joinPromptOpen);
        assertNull(app.game);
        assertNotNull(app.joinError);
    }

    /**
     * Linear search by id; null means the client doesn't list that player, either not yet or no
     * longer.
     */
    private static PlayerState find(MultiplayerClient client, long id) {
        for (PlayerState player : client.players) {
            if (player.playerId == id) {
                return player;
            }
        }
        return null;
    }
}
