/*
 * Checks that a world built from a seed is reproducible and that tile physics behave as expected
 * when stepped through onTileChanged. Most tests call skyBox to clear a known rectangle above a
 * stone floor, place a few tiles, call step many times at the floor, then use count over that same
 * rectangle to check that material is conserved, converted or removed.
 */
package game.render;

import static org.junit.jupiter.api.Assertions.*;


import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The world as Game runs it: generated from the seed and stepped with onTileChanged. */
class WorldSimulationTest {
    private static final int X = 8;

    @BeforeAll
    static void startBackend() {
        TestArena.startBackend();
    }

    /** A world with an empty sky box around (X, floorY + 1..) and a stone floor at floorY. */
    private static ChunkManager skyBox(long seed, int[] floorOut) {
        ChunkManager world = new ChunkManager(seed, true);
        // The floor sits 70 rows above getLayer(X). With floorY = 100, rows 60..140 are loaded,
        // which are chunk rows floorDiv(60, 32) = 1 to floorDiv(140, 32) = 4. Columns cx -2..2
        // cover x -64..95, which holds the edited range X-30..X+30.
        int floorY = world.getLayer(X) + 70;
        for (int cy = Math.floorDiv(floorY - 40, 32); cy <= Math.floorDiv(floorY + 40, 32); cy++) {
            for (int cx = -2; cx <= 2; cx++) {
                world.loadChunkNow(cx, cy);
            }
        }
        for (int x = X - 30; x <= X + 30; x++) {
            for (int y = floorY - 2; y <= floorY + 30; y++) {
                // Three stone rows (floorY-2..floorY) are written under 30 empty ones, so floorY +
                // 1 is always the first open row above the floor.
                world.replaceTile(x, y, (y <= floorY ? Material.STONE : Material.EMPTY).id);
            }
        }
        // floorY goes back through the one-element array because the method already returns the
        // world.
        floorOut[0] = floorY;
        return world;
    }

    /**
     * Every call passes the same point, so the area around column X stays near the active point.
     * anEditSurvivesUnloadAndReload shows that a point far away unloads chunks.
     */
    private static void step(ChunkManager world, int y, int ticks) {
        for (int i = 0; i < ticks; i++) {
            world.onTileChanged(X, y);
        }
    }

    /**
     * This scans the 61 × 33 rectangle that skyBox wrote, so tiles that leave it, or that
     * generated terrain holds outside it, are not counted.
     */
    private static int count(ChunkManager world, Material material, int floorY) {
        int n = 0;
        for (int x = X - 30; x <= X + 30; x++) {
            for (int y = floorY - 2; y <= floorY + 30; y++) {
                if (world.getTile(x, y) == material.id) {
                    n++;
                }
            }
        }
        return n;
    }

    @Test
    void sameSeedGivesTheSameWorld() {
        ChunkManager a = new ChunkManager(42L, true);
        ChunkManager b = new ChunkManager(42L, true);
        ChunkManager other = new ChunkManager(43L, true);
        int differences = 0;
        // Three chunks give 3 × 1024 = 3072 compared tiles. For example, (5, -3) covers x 160..191
        // and y -96..-65.
        for (int[] c : new int[][]{{0, 0}, {5, -3}, {-7, -10}}) {
            a.loadChunkNow(c[0], c[1]);
            b.loadChunkNow(c[0], c[1]);
            other.loadChunkNow(c[0], c[1]);
            for (int x = c[0] * 32; x < c[0] * 32 + 32; x++) {
                for (int y = c[1] * 32; y < c[1] * 32 + 32; y++) {
                    assertEquals(a.getTile(x, y), b.getTile(x, y));
                    if (a.getTile(x, y) != other.getTile(x, y)) {
                        differences++;
                    }
                }
            }
        }
        // Only more than 100 differing tiles out of 3072 is required, because two seeds may still
        // agree on many tiles.
        assertTrue(differences > 100, "another seed gives another world");
        assertEquals(a.getLayer(1234), b.getLayer(1234));
        assertEquals(a.getTileName(77), b.getTileName(77));
    }

    @Test
    void sandFallsOntoTheFloor() {
        int[] floor = new int[1];
        ChunkManager world = skyBox(7L, floor);
        // The sand starts 19 rows above the first open row. A count of 1 afterwards shows it moved
        // rather than being copied.
        world.replaceTile(X, floor[0] + 20, Material.SAND.id);
        step(world, floor[0], 60);
        assertEquals(Material.SAND.id, world.getTile(X, floor[0] + 1));
        assertEquals(1, count(world, Material.SAND, floor[0]));
    }

    @Test
    void waterSpreadsAlongTheFloor() {
        int[] floor = new int[1];
        ChunkManager world = skyBox(7L, floor);
        // This builds a six-tall column on rows floorY+1..floorY+6, so the count of 6 below checks
        // conservation.
        for (int y = 1; y <= 6; y++) {
            world.replaceTile(X, floor[0] + y, Material.WATER.id);
        }
        step(world, floor[0], 120);
        assertEquals(6, count(world, Material.WATER, floor[0]), "no water is lost or made");
        assertEquals(Material.EMPTY.id, world.getTile(X, floor[0] + 6), "the column has settled");
        int wet = 0;
        for (int x = X - 30; x <= X + 30; x++) {
            if (world.getTile(x, floor[0] + 1) == Material.WATER.id) {
                wet++;
            }
        }
        assertTrue(wet >= 4, "water lies spread over the floor");
    }

    @Test
    void lavaMeetingWaterTurnsToObsidian() {
        int[] floor = new int[1];
        ChunkManager world = skyBox(7L, floor);
        // The lava and water touch side by side on the first open row.
        world.replaceTile(X, floor[0] + 1, Material.LAVA.id);
        world.replaceTile(X + 1, floor[0] + 1, Material.WATER.id);
        step(world, floor[0], 10);
        assertTrue(count(world, Material.OBSIDIAN, floor[0]) >= 1);
        assertEquals(0, count(world, Material.LAVA, floor[0]));
    }

    @Test
    void waterUnderAnIceSheetStaysWater() {
        int[] floor = new int[1];
        ChunkManager world = skyBox(7L, floor);
        for (int y = 1; y <= 5; y++) {
            for (int x = X - 4; x <= X + 4; x++) {
                boolean wall = x == X - 4 || x == X + 4;
                // Stone walls at X-4 and X+4 leave 7 inner columns. Rows 1..4 hold water under an
                // ice row 5, giving 7 × 4 = 28 water tiles that must all remain after 300 steps.
                world.replaceTile(x, floor[0] + y, (wall ? Material.STONE : y == 5 ? Material.ICE : Material.WATER).id);
            }
        }
        step(world, floor[0], 300);
        assertEquals(28, count(world, Material.WATER, floor[0]));
    }

    @Test
    void fireBurnsOut() {
        int[] floor = new int[1];
        ChunkManager world = skyBox(7L, floor);
        world.replaceTile(X, floor[0] + 1, Material.FIRE.id);
        step(world, floor[0], 400);
        // Only the absence of fire is checked, not what takes its place.
        assertEquals(0, count(world, Material.FIRE, floor[0]));
    }

    @Test
    void anEditSurvivesUnloadAndReload() {
        int[] floor = new int[1];
        ChunkManager world = skyBox(7L, floor);
        world.replaceTile(X, floor[0] + 5, Material.GOLD_ORE.id);
        // This is the key of the chunk holding the gold ore, computed the same way the tests
        // divide coordinates into 32-tile chunks.
        long key = ChunkManager.packKey(Math.floorDiv(X, 32), Math.floorDiv(floor[0] + 5, 32));
        // X + 32 * 40 = 1288 is 40 chunks east of the edit.
        world.onTileChanged(X + 32 * 40, floor[0]);
        assertFalse(world.chunks.containsKey(key), "the far step unloads the chunk");
        world.loadChunkNow(Math.floorDiv(X, 32), Math.floorDiv(floor[0] + 5, 32));
        // After the reload, the ore must still be there instead of the freshly generated tile.
        assertEquals(Material.GOLD_ORE.id, world.getTile(X, floor[0] + 5));
    }
}
