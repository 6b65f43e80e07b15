/*
 * Gives a density factor for a world position from two seeded rolls: one shared across a 7x7 cell
 * and one for each position. When the cell roll is under 0.30 the position is dense, with a value
 * from 1.20 to 1.95 for rolls in [0,1). Otherwise the value runs from 0.35 to 0.90. isDense and
 * countSpawns both read this factor.
 */
package game.render;

public final class Density {
    private Density() {
    }

    @FunctionalInterface
    public interface Random01Source {
        double random01(long seed);
    }

    public static float densityAt(long worldSeed, int worldX, int worldY, Random01Source random01) {
        if (random01 == null) {
            // Without a random source, every position gets the neutral factor 1.0.
            return 1.0f;
        }
        int cell = Math.max(2, 7);
        // floorDiv keeps negative coordinates in the right cell, so x = -1 falls in cell -1 rather
        // than 0.
        int cellX = Math.floorDiv(worldX, cell);
        int cellY = Math.floorDiv(worldY, cell);
        long cellSeed = Hashing.hash(worldSeed ^ 0x5C31AB4DL, cellX, cellY);
        float roll = (float) random01.random01(cellSeed ^ 0x2E51C7A9L);
        float local = (float) random01.random01(Hashing.hash(cellSeed ^ 0x71F6D31BL, worldX, worldY));
        if (roll < 0.30f) {
            return 1.20f + local * 0.75f;
        }
        return 0.35f + local * 0.55f;
    }

    public static boolean isDense(long worldSeed, int worldX, int worldY, Random01Source random01) {
        return densityAt(worldSeed, worldX, worldY, random01) >= 1.0f;
    }

    public static int countSpawns(long worldSeed, int worldX, int worldY, boolean denseMode, Random01Source random01) {
        float density = densityAt(worldSeed, worldX, worldY, random01);
        int extra;
        if (density >= 1.40f) {
            extra = denseMode ? 2 : 1;
        } else if (density >= 1.0f) {
            extra = 1;
        } else {
            extra = 0;
        }
        // The count is extra + 1. For example, density 1.5 gives 3 in dense mode and 2 otherwise,
        // 1.1 gives 2, and 0.8 gives 1.
        return Math.max(1, extra + 1);
    }
}
