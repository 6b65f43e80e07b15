/*
 * Drives a whole Game through its real per-frame update, with a MockInput that reports only the
 * keys and left-button state the test sets, so doors, terminals and panels are reached the way a
 * player reaches them. Each test opens a door puzzle or a data terminal with E, then works the
 * panel through the mouse helper, which turns a click or drag into three frames of pointer
 * position and button state. The frames helper clears the one-frame flags after every update, so a
 * press lasts exactly one frame. Before each test the fixture lets the spawn settle, lays a stone
 * floor under the player and clears spawned features.
 */
package game.render;

import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;

import java.util.EnumMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Security doors and data terminals as Game runs them: E, the pointer in HUD units (as MainApp sets
 * it) and the left button, on a flat stone floor.
 */
class DoorsAndTerminalsTest {
    /**
     * One frame at 60 frames per second, so the 3600-frame pressure loop below is one minute of
     * game time.
     */
    private static final float DT = 1f / 60f;
    /**
     * Keys reported as just pressed during the next update only; frames empties the set after each
     * update.
     */
    private final Set<Integer> keys = new HashSet<>();
    /**
     * Left button held; stays true until drag releases it.
     */
    private boolean down;
    /**
     * True only in the frame the button goes down, because frames resets it after every update.
     */
    private boolean justDown;
    private Input realInput;
    private Game game;
    private Player player;
    private int floorY;

    @BeforeAll
    static void startBackend() {
        TestArena.startBackend();
    }

    @BeforeEach
    void newGame() {
        // Saved so stop can put the real input back for the test classes that run after this one.
        realInput = Gdx.input;
        // Installed before the game is built, so Game reads the test's key and button state from
        // its first frame.
        Gdx.input = new MockInput() {
            @Override public boolean isKeyJustPressed(int key) { return keys.contains(key); }
            @Override public boolean isButtonPressed(int button) { return button == Input.Buttons.LEFT && down; }
            @Override public boolean isButtonJustPressed(int button) { return button == Input.Buttons.LEFT && justDown; }
        };
        game = TestArena.newGame(1L);
        // The panel layout and the pointer both work in HUD units, so this size must match what
        // panel() passes to the solver.
        game.hudWidth = 1280f;
        game.hudHeight = 720f;
        player = game.player;
        // Thirty frames let the player fall and settle; floorY is then the row just below the
        // feet.
        frames(30);
        floorY = (int) Math.floor(player.y) - 1;
        standOnFloorAt((int) Math.floor(player.getCenterX()));
    }

    /** Puts the player on a flat stone floor with open air around column x. */
    private void standOnFloorAt(int px) {
        TestArena.stoneFloor(game, px, floorY, 30, 4, 12);
        // Dropping every entity keeps world features away from E, so only what a test spawns can
        // answer it.
        game.entities.clear();
        frames(5);
    }

    @AfterEach
    void stop() {
        game.dispose();
        Gdx.input = realInput;
    }

    private void frames(int count) {
        for (int i = 0; i < count; i++) {
            game.update(DT);
            // Cleared after each update so a key or button counts as just pressed in exactly one
            // frame.
            keys.clear();
            justDown = false;
        }
    }

    private void press(int key) {
        keys.add(key);
        frames(1);
    }

    /** The pointer on (x, y): one frame pressed, one released; a drag moves it in between. */
    private final DoorPuzzleTest.Mouse mouse = new DoorPuzzleTest.Mouse() {
        @Override
        public void click(float x, float y) {
            // A click is a drag that does not move: press, hold and release over three frames at
            // the same point.
            drag(x, y, x, y);
        }

        @Override
        public void drag(float fromX, float fromY, float toX, float toY) {
            point(fromX, fromY);
            // The press frame sets both flags; frames then clears justDown, so the second frame
            // sees a held button at the target.
            down = justDown = true;
            frames(1);
            point(toX, toY);
            frames(1);
            // The third frame runs with the button up, which ends the press or drop.
            down = false;
            frames(1);
        }

        @Override
        public void frame() {
            frames(1);
        }
    };

    private void point(float x, float y) {
        // Rounded because the game keeps the HUD pointer as whole units.
        game.hudMouseX = Math.round(x);
        game.hudMouseY = Math.round(y);
    }

    /** A closed security door beside the player: its column is bedrock, as DoorSpawner leaves it. */
    private GameObject door(int kind) {
        // Two or three columns right of the player; e.g. a centre of 100.3 gives floor(102.9) =
        // 102.
        int x = (int) Math.floor(player.getCenterX() + 2.6f);
        // x + 0.5 centres the door in its column and a height of 5 covers floorY + 1 to floorY +
        // 5; the last argument becomes the door's depth, which the tests check as its puzzle kind.
        GameObject door = game.spawnEntity(EntityType.PUZZLE_DOOR, x + 0.5f, floorY + 1, 1f, 5f, kind);
        // The lambda writes the material fillColumn hands it into each cell of that span.
        ShellChecks.fillColumn(x, floorY + 1, floorY + 5, (cx, cy, m) -> game.world.replaceTile(cx, cy, m.id));
        return door;
    }

    private ScreenLayout2.GameLayout panel() {
        // Uses the same slot and HUD size as the game, so these bounds are the ones the game
        // hit-tests clicks against.
        return game.rooms.solver.regionFor(game.rooms.leftHand, game.hudWidth, game.hudHeight);
    }

    @Test
    void eOpensTheDoorPuzzleAndSolvingItWithTheMouseOpensTheDoorway() {
        GameObject door = door(5);
        press(Input.Keys.E);
        HazardSlot slot = game.rooms.leftHand;
        assertTrue(slot.active, "E opens the panel");
        assertEquals(5, slot.type, "the door's depth is its puzzle kind");
        // Logic gates: each gate is dragged from the library onto its slot.
        DoorPuzzleTest.solve(5, slot, panel(), mouse, () -> door.opened);
        assertTrue(door.opened);
        // Opening clears all five cells the door column was filled with; floor(door.x) recovers
        // that column.
        for (int y = floorY + 1; y <= floorY + 5; y++) {
            assertEquals(Material.EMPTY.id, game.world.getTile((int) Math.floor(door.x), y), "the doorway is open");
        }
        // The panel closes on the frame after the door opens, not in the solving frame.
        frames(1);
        assertFalse(slot.active, "the panel closes on the opened door");
        press(Input.Keys.E);
        assertFalse(slot.active, "an opened door has no puzzle left");
    }

    @Test
    void aFailedPuzzleResetsAndThePanelClosesByButtonByEOrWalkingAway() {
        GameObject door = door(10);
        press(Input.Keys.E);
        HazardSlot slot = game.rooms.leftHand;
        ScreenLayout2.GameLayout l = panel();
        ScreenLayout2.Bounds zone = l.controlArea();
        // Pressure lock: three presses outside the pressure window fail it.
        for (int f = 0; f < 3600 && slot.kinds[5] == 0; f++) {
            int[] st = slot.kinds;
            // Clicks only while kinds[0] is more than 600 beyond half the entry at kinds[3] + 9
            // away from the entry at kinds[3] + 6, so every press lands clearly outside the
            // window; otherwise one frame passes.
            if (Math.abs(st[0] - st[st[3] + 6]) > st[st[3] + 9] / 2 + 600) {
                mouse.click(zone.x + zone.width / 2, zone.y + zone.height / 2);
            } else {
                frames(1);
            }
        }
        assertEquals(-1, slot.kinds[5]);
        assertEquals("PRESSURE LOST - RESET", slot.getLabel());
        assertTrue(slot.active);
        assertFalse(door.opened, "failing leaves the door shut");
        // Each button is clicked at the centre of its bounds.
        mouse.click(l.resetButton.x + l.resetButton.width / 2, l.resetButton.y + l.resetButton.height / 2);
        assertEquals(0, slot.kinds[5], "RESET deals a fresh lock");
        assertEquals(0, slot.kinds[4]);
        assertEquals(0, slot.getHits());

        mouse.click(l.closeButton.x + l.closeButton.width / 2, l.closeButton.y + l.closeButton.height / 2);
        assertFalse(slot.active, "CLOSE");
        press(Input.Keys.E);
        assertTrue(slot.active);
        press(Input.Keys.E);
        assertFalse(slot.active, "E toggles the panel");
        // Reopened so that walking away has an open panel to close.
        press(Input.Keys.E);
        // Moves the player six units left with zero velocity, on the ground and at unchanged
        // health.
        player.restoreState(player.getCenterX() - 6f, player.y, 0f, 0f, true, player.health);
        frames(1);
        assertFalse(slot.active, "walking away closes the panel");
    }

    @Test
    void theEThatClosesTheDoorPanelLeavesTheChestBesideItShut() {
        door(10);
        // The chest stands 1.5 units left and the door about 2.6 right, so both are in reach when
        // E is pressed.
        game.spawnEntity(EntityType.LOOT_CHEST, player.getCenterX() - 1.5f, player.y, 2.1f, 1.7f, 1);
        press(Input.Keys.E);
        assertTrue(game.rooms.leftHand.active);
        press(Input.Keys.E);
        assertFalse(game.rooms.leftHand.active, "E closes the panel");
        assertFalse(game.chestOpen(), "and opens no chest");
        assertFalse(game.inventoryOpen);
    }

    @Test
    void hiddenRoomsFitThePlayerAndTheirDoorsCarryAllPuzzleKinds() {
        // A separate seed-7 world; the fixture's seed-1 player still supplies the height every
        // doorway is measured against.
        Game world = TestArena.newGame(7L);
        int chunkX = Math.floorDiv((int) Math.floor(world.player.getCenterX()), 32);
        int chunkY = Math.floorDiv((int) Math.floor(world.player.getCenterY()), 32);
        // Offsets from -5 to 5 load 11 by 11 = 121 chunks of 32 cells around the spawn.
        for (int dx = -5; dx <= 5; dx++) {
            for (int dy = -5; dy <= 5; dy++) {
                world.world.loadChunkNow(chunkX + dx, chunkY + dy);
            }
        }
        // Updates until all 121 chunks are decorated, for at most 200 frames.
        for (int i = 0; i < 200 && world.spawnedChunks.size() < 121; i++) {
            world.update(DT);
        }
        Set<Integer> kinds = new TreeSet<>();
        for (GameObject door : world.entities) {
            if (door.kind != EntityType.PUZZLE_DOOR) {
                continue;
            }
            kinds.add(door.depth);
            assertTrue(door.height >= player.profile.height, "the doorway is as tall as the player");
            // orElseThrow fails the test when no chest shares the door's row within 8 units.
            GameObject chest = world.entities.stream().filter(c -> c.kind == EntityType.LOOT_CHEST && c.y == door.y
                && Math.abs(c.x - door.x) < 8f).findFirst().orElseThrow();
            // The column one step from the door towards its chest, the first cell inside the room.
            int inside = (int) Math.floor(door.x) + (chest.x > door.x ? 1 : -1);
            for (int y = (int) door.y; y < door.y + player.profile.height; y++) {
                assertEquals(Material.EMPTY.id, world.world.getTile(inside, y), "the room is as tall as the player");
            }
        }
        // Disposed before the assertion so the world is released even when it fails.
        world.dispose();
        // The room variant is the door's puzzle kind: all 13, not only the first four.
        assertTrue(kinds.stream().anyMatch(k -> k >= 4) && kinds.stream().allMatch(k -> k < 13), kinds.toString());
    }

    @Test
    void eAndThePromptsNameTheTerminalBeforeTheTrader() {
        // The trader stands 1.5 units left and the terminal 1.5 right, so both are in reach at
        // once.
        game.spawnNpcs("trader", 1, player.getCenterX() - 1.5f, player.y + 0.05f);
        GameObject terminal = game.spawnEntity(EntityType.DATA_TERMINAL, player.getCenterX() + 1.5f, player.y, 1.72f, 2.24f, 0);
        assertNull(game.interactPrompt(), "only the terminal's prompt shows");
        press(Input.Keys.E);
        assertTrue(game.terminalMessage.visible, "E reads the terminal");
        assertFalse(game.traderOpen());
        // This E closes the terminal's message box before the terminal is removed.
        press(Input.Keys.E);
        game.entities.remove(terminal);
        assertEquals("E  TRADE", game.interactPrompt(), "without the terminal the prompt names the trader");
    }

    @Test
    void dataTerminalsOpenTheirArchiveWithTheMatchingKeycard() {
        Item fabricated = Item.RED_KEYCARD;
        Map<Item, Inventory.Recipe> recipes = new EnumMap<>(Item.class);
        // The red keycard is made at a workbench from two cyan keycards; with this the only recipe
        // in the map, the depth-1 check can name exactly this item.
        recipes.put(fabricated, Inventory.Recipe.create(EntityType.WORKBENCH, fabricated, 1, new Item[]{Item.CYAN_KEYCARD},
            new int[]{2}));
        game.recipeCosts = recipes;
        // The player walks on unexplored ground: the cartography archive reveals farther than he does.
        standOnFloorAt((int) Math.floor(player.getCenterX()) + 300);
        for (int depth = 0; depth < 4; depth++) {
            game.entities.clear();
            // A depth-20 chest 40 units away, the only chest in the round, for the depth-3 beacon
            // to mark.
            game.spawnEntity(EntityType.LOOT_CHEST, player.getCenterX() + 40f, player.y, 2f, 1.6f, 20);
            GameObject terminal = game.spawnEntity(EntityType.DATA_TERMINAL, player.getCenterX() + 1.5f, player.y, 1.72f, 2.24f, depth);
            TerminalMessage box = game.terminalMessage;
            press(Input.Keys.E);
            assertEquals("ACCESS DENIED", box.titleLine, "no keycard");
            press(Input.Keys.ESCAPE);
            assertFalse(box.visible, "Esc closes the box");
            // consoleHadFocus being set is what tells MainApp to skip its pause on this Esc.
            assertTrue(game.consoleHadFocus, "and MainApp does not take that Esc as pause");
            assertFalse(game.consoleOpen);
            // Counted before the reward, so depth 0 can show the save holds more tiles afterwards.
            int explored = game.buildSaveData().tiles.size();

            Item card = KeycardSelector.keycardFor(depth);
            player.hotbar.addItems(card, 1);
            press(Input.Keys.E);
            assertTrue(box.visible);
            assertEquals(ArchiveData.archiveName(depth), box.titleLine);
            assertEquals(0, player.hotbar.countItem(card), "the keycard is spent");
            switch (depth) {
                case 0 -> assertTrue(game.buildSaveData().tiles.size() > explored, "the fog is revealed");
                case 1 -> {
                    assertEquals(fabricated.getDisplayName().toUpperCase(), box.subtitleLine);
                    assertEquals(1, game.craftPlan.totalCount(), "the blueprint is on the material list");
                }
                case 2 -> assertEquals(ArchiveData.archiveFor(terminal).body, box.bodyLine);
                default -> {
                    assertTrue(box.markerActive, "the survey beacon marks a chest");
                    assertTrue(game.entities.stream().anyMatch(e -> e.kind == EntityType.LOOT_CHEST
                        && e.x == box.markerX && e.y + e.height * 0.5f == box.markerY));
                }
            }
            press(Input.Keys.E);
            assertFalse(box.visible, "E closes the box");
            press(Input.Keys.E);
            assertTrue(box.visible, "reopening re-shows the archive");
            // A reopened archive grants nothing further; depth 2 reports its own footer.
            assertEquals(depth == 2 ? "ARCHIVE ALREADY RECOVERED." : "NO ADDITIONAL REWARD AVAILABLE.", box.footerLine);
            press(Input.Keys.ENTER);
            assertFalse(box.visible);
        }
    }
}
