/*
 * Drives a seeded Game one update at a time with a MockInput whose key answers come from two sets
 * the tests fill. It then checks the player's position, health and damage cause, and the game's
 * effects, sky tint and HUD toggles. Every test starts from newGame, which installs that input
 * before the game is built and lets the player fall until he stands. frames advances the game and
 * forgets one-frame presses, and settle waits for a landing. Some tests load chunks or rewrite
 * tiles around the body first, so the world reads behind falling or breathing see the intended
 * material.
 */
package game.render;

import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The player as Game steps it, with keys held through a scripted input. */
class PlayerMovementTest {
    /**
     * One step of a 60-per-second frame, so 60 calls of frames make one second of game time.
     */
    private static final float DT = 1f / 60f;
    /**
     * Keys reported as down on every frame until a test clears them.
     */
    private final Set<Integer> held = new HashSet<>();
    /**
     * Keys reported as newly pressed; frames empties this set after each update, so a press is
     * seen by exactly one update.
     */
    private final Set<Integer> pressed = new HashSet<>();
    private Game game;

    @BeforeAll
    static void startBackend() {
        TestArena.startBackend();
    }

    @BeforeEach
    void newGame() {
        // The input is replaced before TestArena.newGame runs, so the game is built with this
        // scripted input already in place.
        Gdx.input = new MockInput() {
            @Override
            public boolean isKeyPressed(int key) {
                return held.contains(key);
            }

            @Override
            public boolean isKeyJustPressed(int key) {
                return pressed.contains(key);
            }
        };
        game = TestArena.newGame(1L);
        // Every test starts with the player standing; settle fails the test if that takes more
        // than 600 frames.
        settle();
    }

    @AfterEach
    void stop() {
        game.dispose();
    }

    private void frames(int count) {
        for (int i = 0; i < count; i++) {
            game.update(DT);
            // Clearing after the update makes a scripted press an edge event: the next frame sees
            // no new press even while the same key stays in held.
            pressed.clear();
        }
    }

    private void settle() {
        // Up to 600 frames, ten seconds at DT, stopping at the first frame that reports onGround.
        for (int i = 0; i < 600 && !game.player.onGround; i++) {
            frames(1);
        }
        assertTrue(game.player.onGround, "the player stands on the ground");
    }

    @Test
    void spawnsOnSolidGroundWithFreeSpace() {
        Player p = game.player;
        // The 0.02 inset keeps a body edge lying exactly on a tile border from counting the
        // neighbour column. With x 10.0 and width 2, floor(10.02) is 10 and floor(11.98) is 11, so
        // columns 10 and 11 are checked, while floor(12.0) would have added column 12.
        for (int x = (int) Math.floor(p.x + 0.02f); x <= (int) Math.floor(p.x + p.profile.width - 0.02f); x++) {
            // The row just below floor(p.y) must be solid in each of those columns.
            assertTrue(Material.fromId(game.world.getTile(x, (int) Math.floor(p.y) - 1)).isSolid(), "solid ground under every foot tile");
            // Rows from the feet up to the top of the body, inset by 0.02 at the bottom for the
            // same reason.
            for (int y = (int) Math.floor(p.y + 0.02f); y < p.y + p.profile.height; y++) {
                assertEquals(Material.EMPTY.id, game.world.getTile(x, y), "free space for the body");
            }
        }
        assertEquals(p.getMaxHealth(), p.getHealth());
    }

    @Test
    void aNewGameStartsThePlayerOutOfWaterWhereHeCanWalkOff() {
        // 5150 grows flora where the player stands; 1338 starts on a frozen lake over deep water.
        for (long seed : new long[]{5150L, 1338L}) {
            // The game from newGame is released before each seeded game replaces it; stop disposes
            // the last one.
            game.dispose();
            game = TestArena.newGame(seed);
            settle();
            Player p = game.player;
            // Chunk key of the tile under the player's centre, with 32-tile chunks; floorDiv keeps
            // negative tiles in the right chunk, so tile -1 falls in chunk -1, not 0.
            long feet = ChunkManager.packKey(Math.floorDiv((int) Math.floor(p.getCenterX()), 32), Math.floorDiv((int) Math.floor(p.y), 32));
            // Decoration happens during updates, so frames run until the game lists that chunk in
            // spawnedChunks, at most 600 of them.
            for (int i = 0; i < 600 && !game.spawnedChunks.contains(feet); i++) {
                frames(1);
            }
            assertTrue(game.spawnedChunks.contains(feet), "the chunk under the player is decorated");
            // The tile half a tile below the top of the body stands for the head.
            int headY = (int) Math.floor(p.y + p.profile.height - 0.5f);
            assertFalse(Material.fromId(game.world.getTile((int) Math.floor(p.getCenterX()), headY)).isLiquid(), "head over water, seed " + seed);
            float startX = p.getCenterX();
            // Holding keyCodes[1] for 60 frames must carry the centre more than 3 tiles to the
            // right, so the spawn may not be boxed in.
            held.add(game.keyCodes[1]);
            frames(60);
            held.clear();
            assertTrue(p.getCenterX() > startX + 3f, "walks off, seed " + seed);
        }
    }

    @Test
    void walksWithTheMoveBinding() {
        float startX = game.player.getCenterX();
        held.add(game.keyCodes[1]);
        frames(60);
        held.clear();
        assertTrue(game.player.getCenterX() > startX + 3f);
    }

    @Test
    void jumpRisesAndComesBackDown() {
        float groundY = game.player.y;
        // SPACE is both held and newly pressed. The press is cleared after the first frame and the
        // hold after 20 frames, while the highest y reached is tracked.
        held.add(Input.Keys.SPACE);
        pressed.add(Input.Keys.SPACE);
        float top = groundY;
        for (int i = 0; i < 20; i++) {
            frames(1);
            top = Math.max(top, game.player.y);
        }
        held.clear();
        // Up to 240 more frames, four seconds, until the player lands; the peak keeps updating on
        // the way down.
        for (int i = 0; i < 240 && !game.player.onGround; i++) {
            frames(1);
            top = Math.max(top, game.player.y);
        }
        assertTrue(top > groundY + 2f, "the jump lifts the player");
        assertTrue(game.player.onGround, "and lands again");
        assertEquals(game.player.getMaxHealth(), game.player.getHealth(), "a plain jump does no harm");
    }

    @Test
    void aLongFallHurts() {
        // Unloaded chunks read as solid, so the column of the fall is loaded first.
        int chunkX = Math.floorDiv((int) Math.floor(game.player.getCenterX()), 32);
        // Chunk rows from the feet up to 90 tiles above, in the player's chunk column and one on
        // either side, cover the 80-tile drop and the width of the body.
        for (int chunkY = Math.floorDiv((int) game.player.y, 32); chunkY <= Math.floorDiv((int) game.player.y + 90, 32); chunkY++) {
            for (int dx = -1; dx <= 1; dx++) {
                game.world.loadChunkNow(chunkX + dx, chunkY);
            }
        }
        // Lifting the player and clearing onGround starts a free fall from 80 tiles over the
        // ground he settled on.
        game.player.y += 80f;
        game.player.onGround = false;
        settle();
        assertTrue(game.player.getHealth() < game.player.getMaxHealth());
        assertEquals(DeathCause.FALL, game.player.getLastDamageType());
        // The floating text is the health lost with a minus sign; with a maximum of 100 and 73
        // left it is "-27".
        String lost = "-" + (game.player.getMaxHealth() - game.player.getHealth());
        FloatingText number = game.floatingTexts.stream().filter(t -> t.text.equals(lost)).findFirst().orElse(null);
        assertNotNull(number, "the damage floats over the player");
        // 90 frames, one and a half seconds, for the number to leave floatingTexts.
        frames(90);
        // Only this number: world containers falling elsewhere may show their own.
        assertFalse(game.floatingTexts.contains(number), "and fades");
    }

    @Test
    void aFallThatSlowsJustAboveTheGroundStillHurtsByItsPeakSpeed() {
        int chunkX = Math.floorDiv((int) Math.floor(game.player.getCenterX()), 32);
        for (int chunkY = Math.floorDiv((int) game.player.y, 32); chunkY <= Math.floorDiv((int) game.player.y + 90, 32); chunkY++) {
            for (int dx = -1; dx <= 1; dx++) {
                game.world.loadChunkNow(chunkX + dx, chunkY);
            }
        }
        float groundY = game.player.y;
        game.player.y += 80f;
        game.player.onGround = false;
        // Falls until the feet are within 3 tiles of where he stood, at most 600 frames.
        for (int i = 0; i < 600 && game.player.y > groundY + 3f; i++) {
            frames(1);
        }
        assertTrue(game.player.getVelocityY() < -50f, "a fast fall");
        // The speed is cut to 20 just before touchdown, yet the assertions still expect fall
        // damage, so the landing must use a speed remembered from earlier in the fall.
        game.player.setVelocityY(-20f);
        settle();
        assertEquals(DeathCause.FALL, game.player.getLastDamageType(), "the landing counts the fall's peak, not the last 20");
        assertTrue(game.player.getHealth() < game.player.getMaxHealth());
    }

    @Test
    void tpbiomeSetsThePlayerOnTheGroundUnderHisWholeWidth() {
        // The command text goes into the console history buffer, and executeCommand runs it.
        game.history.append("tpbiome WATER right");
        game.executeCommand();
        Player p = game.player;
        for (int x = (int) Math.floor(p.x + 0.02f); x <= (int) Math.floor(p.x + p.profile.width - 0.02f); x++) {
            for (int y = (int) Math.floor(p.y + 0.02f); y < p.y + p.profile.height; y++) {
                assertFalse(Material.fromId(game.world.getTile(x, y)).isSolid(), "no ground inside the body");
            }
        }
        settle();
    }

    /** Fills the box around the player's body with a material, with stone walls left and right. */
    private void surround(Material material, int above) {
        Player p = game.player;
        // Two tiles of margin each side of the body: with x 10.3 and width 1.5, x0 is 8 and x1 is
        // 13.
        int x0 = (int) Math.floor(p.x) - 2;
        int x1 = (int) Math.floor(p.x + p.profile.width) + 2;
        int y0 = (int) Math.floor(p.y);
        // Rows from the feet tile up to above tiles higher. Columns x0-1 and x1+1, 7 and 14 in the
        // example, always become stone whatever material fills the inside.
        for (int y = y0; y <= y0 + above; y++) {
            for (int x = x0 - 1; x <= x1 + 1; x++) {
                game.world.replaceTile(x, y, (x < x0 || x > x1 ? Material.STONE : material).id);
            }
        }
    }

    @Test
    void airRunsOutUnderWaterAndThePlayerDrowns() {
        surround(Material.WATER, 14);
        held.add(game.keyCodes[2]);
        // Little health left, so the first drowning hits end it.
        game.player.health = 10;
        // 50 steps of 0.1 s make five seconds.
        for (int i = 0; i < 50; i++) {
            game.update(0.1f);
        }
        assertEquals(10, game.player.getHealth(), "five seconds of held breath do no harm");
        // Up to 20 more seconds until the player is dead.
        for (int i = 0; i < 200 && !game.player.isDead(); i++) {
            game.update(0.1f);
        }
        assertTrue(game.player.isDead());
        assertEquals(DeathCause.DROWNED, game.player.getLastDamageType());
    }

    @Test
    void tearGasHurtsEachBreathUnlessAGasMaskIsWorn() {
        // A stone lid over the gas keeps it around the body.
        surround(Material.STONE, 7);
        // Written after the stone box of height 7, the gas overwrites rows up to y0 + 6 and leaves
        // only the top row as stone.
        surround(Material.TEAR_GAS, 6);
        for (int i = 0; i < 50; i++) {
            game.update(0.1f);
        }
        int lost = game.player.getMaxHealth() - game.player.getHealth();
        assertTrue(lost > 0, "breathing the gas hurts");
        assertEquals(DeathCause.GAS_INHALED, game.player.getLastDamageType());

        // Health is refilled so the second round can show the mask loses nothing, and the gas is
        // laid again in the same box first.
        game.player.health = game.player.getMaxHealth();
        game.player.setEquipment(EquipSlot.FACE, new ItemStack(Item.GAS_MASK, 1));
        surround(Material.TEAR_GAS, 6);
        for (int i = 0; i < 50; i++) {
            game.update(0.1f);
        }
        assertEquals(game.player.getMaxHealth(), game.player.getHealth(), "the mask's factor 0 keeps every breath harmless");
    }

    @Test
    void mustardGasSlowsAndConfusesUntilItWearsOff() {
        surround(Material.MUSTARD_GAS, 6);
        frames(1);
        assertTrue(game.effects.slowTime > 0f && game.effects.confusionTime > 0f);
        // Clearing twelve rows removes the gas and the space above it; the side columns stay stone
        // because surround always writes them.
        surround(Material.EMPTY, 12);
        // 80 frames, about 1.3 seconds, for both timers and the slow strength to return to exactly
        // zero.
        frames(80);
        assertEquals(0f, game.effects.slowTime);
        assertEquals(0f, game.effects.slowStrength);
        assertEquals(0f, game.effects.confusionTime);
    }

    @Test
    void theSkyTakesTheTintOfTheBiomesAroundThePlayer() {
        standIn("DESERT");
        BiomeTint sky = game.biomeTint;
        assertTrue(sky.getCurrentR() > sky.getCurrentG() && sky.getCurrentG() > sky.getCurrentB(), "sand over the desert");
        standIn("FROZEN_LAKE");
        assertTrue(sky.getCurrentB() > sky.getCurrentG() && sky.getCurrentG() > sky.getCurrentR(), "ice over the frozen lake");
    }

    /** Two seconds where all nine of the tint's samples (22 cells apart) read the biome. */
    private void standIn(String biome) {
        // Searches right from x 0 in steps of 64 until every sample reads the biome, failing once
        // x reaches a million.
        int x = 0;
        while (!isAllBiome(biome, x)) {
            x += 64;
            assertTrue(x < 1_000_000, biome);
        }
        // Puts the player two tiles above the ground layer at that x, with no velocity and
        // unchanged health; the 120 frames that follow give the tint time to follow.
        game.player.restoreState(x, game.world.getLayer(x) + 2f, 0f, 0f, false, game.player.health);
        frames(120);
    }

    private boolean isAllBiome(String biome, int x) {
        // Nine samples, from -88 to +88 in steps of 22 around x.
        for (int offset = -88; offset <= 88; offset += 22) {
            if (!biome.equals(game.world.getTileName(x + offset))) {
                return false;
            }
        }
        return true;
    }

    @Test
    void minimapAndCinematicKeysToggleUnlessTheConsoleHasTheKeys() {
        boolean map = game.minimapVisible;
        // keyCodes[8] is checked against the minimap and keyCodes[9] against cinematicMode, both
        // pressed in the same frame.
        pressed.add(game.keyCodes[8]);
        pressed.add(game.keyCodes[9]);
        frames(1);
        assertEquals(!map, game.minimapVisible);
        assertTrue(game.cinematicMode, "F10 hides the HUD");
        game.consoleOpen = true;
        pressed.add(game.keyCodes[8]);
        frames(1);
        assertEquals(!map, game.minimapVisible, "M typed into the console leaves the map");
    }
}
