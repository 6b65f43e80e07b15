/*
 * Places at most one loot chest or one furnace per call by scanning candidate columns. Each method
 * checks its dependencies and a seed roll, then sizes the entity from the room dimensions. It then
 * walks columns 3 to 28 from a seed-chosen start with a fixed stride. It spawns at the first
 * column whose surface exists and passes the fit test, and returns false if no column qualifies.
 */
package game.render;

public final class LootPlacer {
    private LootPlacer() {
    }

    public static boolean tryPlaceLootChest(Chunk chunk, float roomWidthTiles, float roomHeightTiles, long seed, float roomDensity, DensitySampler density, SurfaceFinder surfaceLocator, FitCheck fitTest, ChestSpawner spawner) {
        // Goes ahead only when the roll is at most 0.082; the furnace uses 0.128.
        if (!LootPlacer.hasDependencies(chunk, density, surfaceLocator, fitTest, spawner) || density.sample(seed) > 0.0820000022649765) {
            return false;
        }
        // Room sizes are scaled down, with minimums; for example, room width 3 gives 2.58 and room
        // height 4 gives 3.6.
        float chestW = Math.max(2.1f, roomWidthTiles * 0.86f);
        float chestH = Math.max(1.7f, roomHeightTiles * 0.9f);
        // Clearance is the chest height plus 0.2, rounded up, with a minimum of 3; height 3.6
        // gives 4.
        int desiredY = Math.max(3, (int)Math.ceil(chestH + 0.2f));
        int width = Math.max(1, 26);
        // The start uses the seed bits from bit 9 upward, modulo 26; the furnace uses the bits
        // from bit 11.
        int base = Math.floorMod((int)(seed >>> 9), width);
        int stride = LootPlacer.stepFor(9, width);
        int chunkLeft = chunk.chunkX * 32;
        // Stride 9 is coprime with 26, so the 26 steps visit each column from 3 to 28 exactly
        // once. Example: base 0 visits 3, 12, 21, 4 and so on.
        for (int i = 0; i < width; ++i) {
            int tx = 3 + Math.floorMod(base + i * stride, width);
            int sy = surfaceLocator.find(chunk, tx, desiredY);
            if (sy == Integer.MIN_VALUE) continue;
            float x = (float)(chunkLeft + tx) + 0.5f;
            if (!fitTest.canPlace(x, (float)sy, chestW, chestH)) continue;
            // A second roll, on a hash of the seed and the position, picks variant 15 when below
            // 0.5 and 16 otherwise.
            int variant = density.sample(Hashing.hash(seed ^ 0x73AF1D49L, tx, sy)) < 0.5 ? 15 : 16;
            // The spawner returns nothing, so success is assumed once the fit test passes.
            spawner.spawn(EntityType.LOOT_CHEST, x, sy, chestW, chestH, variant);
            return true;
        }
        return false;
    }

    public static boolean tryPlaceFurnace(Chunk chunk, float roomWidthTiles, float roomHeightTiles, long seed, float roomDensity, DensitySampler density, SurfaceFinder surfaceLocator, FitCheck fitTest, ChestSpawner spawner) {
        if (!LootPlacer.hasDependencies(chunk, density, surfaceLocator, fitTest, spawner) || density.sample(seed) > 0.12800000607967377) {
            return false;
        }
        float furnaceW = Math.max(2.0f, roomWidthTiles * 0.92f);
        float furnaceH = Math.max(1.75f, roomHeightTiles * 0.95f);
        int desiredY = Math.max(3, (int)Math.ceil(furnaceH + 0.2f));
        int width = Math.max(1, 26);
        int base = Math.floorMod((int)(seed >>> 11), width);
        // Stride 7 is also coprime with 26, so every column is still visited once.
        int stride = LootPlacer.stepFor(7, width);
        int chunkLeft = chunk.chunkX * 32;
        for (int i = 0; i < width; ++i) {
            int tx = 3 + Math.floorMod(base + i * stride, width);
            int sy = surfaceLocator.find(chunk, tx, desiredY);
            if (sy == Integer.MIN_VALUE) continue;
            float x = (float)(chunkLeft + tx) + 0.5f;
            if (!fitTest.canPlace(x, (float)sy, furnaceW, furnaceH)) continue;
            spawner.spawn(EntityType.FURNACE, x, sy, furnaceW, furnaceH, 0);
            return true;
        }
        return false;
    }

    public static boolean hasDependencies(Chunk chunk, DensitySampler density, SurfaceFinder surfaceLocator, FitCheck fitTest, ChestSpawner spawner) {
        return chunk != null && density != null && surfaceLocator != null && fitTest != null && spawner != null;
    }

    /**
     * Clamps the step to 1..width-1, or to 1 when width is 1; for example, stepFor(30, 26) is 25.
     * Full column coverage also needs the step to be coprime with width, and callers choose the
     * step for that.
     */
    public static int stepFor(int wantedStep, int width) {
        int safe = wantedStep;
        if (safe >= width) {
            safe = Math.max(1, width - 1);
        }
        int n = Math.max(1, safe);
        return n;
    }

    @FunctionalInterface
    public static interface ChestSpawner {
        public void spawn(EntityType type, float x, float y, float width, float height, int variant);
    }

    @FunctionalInterface
    public static interface FitCheck {
        public boolean canPlace(float x, float y, float width, float height);
    }

    @FunctionalInterface
    public static interface SurfaceFinder {
        /**
         * Callers pass the required clearance and treat Integer.MIN_VALUE as no surface.
         */
        public int find(Chunk chunk, int tileX, int clearance);
    }

    @FunctionalInterface
    public static interface DensitySampler {
        public double sample(long seed);
    }
}
