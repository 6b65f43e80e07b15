/*
 * Places up to a density-scaled number of containers in a chunk through repeated seeded attempts,
 * and reports each one through a spawn hook. Limits come from chunkY and density. Each attempt
 * hashes the seed with the attempt index and rolls through sampleFn. The attempt is dropped if the
 * roll exceeds the threshold, the column has no ground, or the spot is out of range, blocked or
 * does not fit. An accepted spot gets a fluid pack from TileChooser and uses up one unit of the
 * quota.
 */
package game.render;

public final class ContainerSpawner {
    private ContainerSpawner() {
    }

    public static final class Bounds {
        /**
         * This value is passed to WithinCheck as the distance for every candidate.
         */
        public final float range = 220f;

        public Bounds(float nativeWidth) {
        }
    }

    @FunctionalInterface
    public interface SampleFn {
        double sample(long seed);
    }

    @FunctionalInterface
    public interface ContainerSurface {
        int resolve(Chunk chunk, int chunkGame);
    }

    @FunctionalInterface
    public interface WithinCheck {
        boolean isWithin(float x, float y, float between, boolean allowEquality);
    }

    @FunctionalInterface
    public interface BlockedCheck {
        boolean test(float centerX, float centerY);
    }

    @FunctionalInterface
    public interface FitCheck {
        boolean canPlace(float centerX, float centerY, float width, float height);
    }

    @FunctionalInterface
    public interface ContainerSpawnHook {
        void spawn(EntityType type, float x, float y, float width, float height, int fluidPack);
    }

    public static int spawnContainers(
            Chunk chunk,
            long seed,
            float width,
            float height,
            float density,
            Bounds windowCenter,
            SampleFn sampleFn,
            ContainerSurface containerSurface,
            WithinCheck within,
            BlockedCheck blocked,
            FitCheck fit,
            ContainerSpawnHook spawnHook) {
        if (chunk == null
                || sampleFn == null
                || containerSurface == null
                || within == null
                || blocked == null
                || fit == null
                || spawnHook == null) {
            return 0;
        }
        // Chunks at or below y=0 get more containers and more attempts.
        int maxPerChunk = Math.max(0, Math.round((chunk.chunkY <= 0 ? 3f : 1f) * density));
        // There are at least 4 attempts. At density 1 and chunkY 0 this gives 13 attempts and a
        // quota of 3; above y=0 it gives 9 attempts and a quota of 1.
        int maxAttempts = Math.max(4, (chunk.chunkY <= 0 ? 10 : 6) + Math.round(density * 3.0f));
        // At density 1 the threshold is 0.56 at or below y=0 and 0.36 above, bounded to [0.08,
        // 0.86]. A roll passes only if it does not exceed the threshold.
        float threshold = clamp((chunk.chunkY <= 0 ? 0.56f : 0.36f) * density,
                0.08f,
                0.86f);
        int spawned = 0;
        // The loop ends when the quota reaches zero, so density 0 (quota 0) spawns nothing.
        for (int i = 0; i < maxAttempts && maxPerChunk > 0; i++) {
            // The attempt seed depends on the salted seed, the attempt index and chunkY, and it
            // drives the roll, the column and the fluid pick.
            long rollSeed = Hashing.hash(seed ^ 0x3A5D4F11L, i, chunk.chunkY);
            double roll = sampleFn.sample(rollSeed);
            if (roll > threshold) continue;
            // Bits 21 and up of the attempt seed pick a local column from 2 to 29.
            int localX = 2 + Math.floorMod((int) (rollSeed >>> 21), Math.max(1, 28));
            int groundY = containerSurface.resolve(chunk, localX);
            if (groundY == Integer.MIN_VALUE) continue;
            float cx = (chunk.chunkX << 5) + localX + 0.5f;
            // The range and blocked tests use a point 0.52 of the height above ground, while fit
            // and spawn receive groundY.
            float cy = groundY + height * 0.52f;
            if (!within.isWithin(cx, cy, windowCenter.range, false)) continue;
            if (blocked.test(cx, cy)) continue;
            if (!fit.canPlace(cx, groundY, width, height)) continue;
            // A further salt is applied to the attempt seed, with the lava-inclusive fluids as the
            // main pool and poison gases as the extra pool.
            int fluidPack = TileChooser.pickTile(
                    rollSeed ^ 0x7B2FC915L,
                    3,
                    0,
                    GameConstants.fluidsWithLava,
                    GameConstants.poisonGases
            );
            spawnHook.spawn(EntityType.CONTAINER, cx, groundY, width, height, fluidPack);
            maxPerChunk--;
            spawned++;
        }
        return spawned;
    }

    /**
     * Returns value bounded to [0.08, 0.86].
     */
    private static float clamp(float value, float minValue, float maxValue) {
        return Math.max(0.08f, Math.min(0.86f, value));
    }
}
