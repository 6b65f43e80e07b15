/*
 * Places one entity type in a chunk by walking candidate columns with a caller-supplied slot
 * finder, checking the occupancy and placement callbacks, and handing an accepted position to
 * SpawnSink. placeCluster skips chunks that already hold the type and stops after the first
 * success. placeSpread aims for a seed-chosen number of spawns, with a random density gate on each
 * attempt. Both re-read the spawn count before every attempt and stop once it reaches 360.
 * tryPlace does the column walk for each attempt.
 */
package game.render;

import com.badlogic.gdx.math.MathUtils;

import java.util.function.IntSupplier;

/**
 * Coordinates spawn placement, either once per chunk or spread over several attempts.
 */
public final class SpawnPlacer {

    private SpawnPlacer() {
    }

    @FunctionalInterface
    public interface OccupancyCheck {
        boolean has(EntityType type, int sx, int ex, int sy, int ey);
    }

    @FunctionalInterface
    public interface SlotFinder {
        int find(Chunk chunk, int localX, int maxDepth);
    }

    @FunctionalInterface
    public interface PlacementCheck {
        boolean canPlace(float x, float y, float width, float height);
    }

    @FunctionalInterface
    public interface SpawnSink {
        void spawn(EntityType type, float x, float y, float width, float height, int seedSalt);
    }

    @FunctionalInterface
    public interface RandomSource {
        double random01(long seed);
    }

    public static void placeCluster(
            Chunk chunk,
            long seed,
            EntityType type,
            float width,
            float height,
            int resourceScore,
            IntSupplier spawnRead,
            int spawnCap,
            OccupancyCheck occupancyCheck,
            SlotFinder slotFinder,
            SlotFinder rescueFinder,
            PlacementCheck placementCheck,
            SpawnSink spawnSink
    ) {
        if (chunk == null || type == null || occupancyCheck == null || slotFinder == null || rescueFinder == null
                || placementCheck == null || spawnSink == null) {
            return;
        }
        // A missing count supplier, or a count already at 360, ends placement before any callback
        // runs.
        if (spawnRead == null || spawnRead.getAsInt() >= 360) {
            return;
        }

        // Workbench types widen the occupancy window 32 cells past each chunk edge, one chunk
        // width, so a workbench in a neighbouring chunk also blocks this one.
        int marginEx = (type == EntityType.WORKBENCH || type == EntityType.ADVANCED_WORKBENCH)
                ? 32 : 0;
        int sx = chunk.chunkX * 32 - marginEx;
        int ex = chunk.chunkX * 32 + 32 - 1 + marginEx;
        int sy = chunk.chunkY * 32 - marginEx;
        int ey = chunk.chunkY * 32 + 32 - 1 + marginEx;
        if (occupancyCheck.has(type, sx, ex, sy, ey)) {
            return;
        }

        // This always gives 14 attempts.
        int tries = Math.max(10, 14);
        for (int i = 0; i < tries; i++) {
            if (spawnRead.getAsInt() >= 360) {
                return;
            }
            // Hashing the attempt index with the chunk coordinates gives each attempt and each
            // chunk a different column order.
            long variant = Hashing.hash(seed ^ 0x5ec2a39dL, i, chunk.chunkX * 3511 + chunk.chunkY);
            if (tryPlace(
                    chunk,
                    variant,
                    type,
                    width,
                    height,
                    resourceScore,
                    slotFinder,
                    rescueFinder,
                    occupancyCheck,
                    placementCheck,
                    spawnSink,
                    spawnRead,
                    360
            )) {
                return;
            }
            // tryPlace never consults rescueFinder for workbench types, so a second walk uses
            // rescueFinder as the primary finder with a re-mixed variant.
            if ((type == EntityType.WORKBENCH || type == EntityType.ADVANCED_WORKBENCH)
                    && tryPlaceFirst(
                            chunk,
                            variant ^ 0x7a41d2b3L,
                            type,
                            width,
                            height,
                            resourceScore,
                            rescueFinder,
                            occupancyCheck,
                            placementCheck,
                            spawnSink
                    )) {
                return;
            }
        }
    }

    public static void placeSpread(
            Chunk chunk,
            long seed,
            EntityType type,
            float densityGate,
            float width,
            float height,
            int resourceScore,
            int minTarget,
            int maxTarget,
            int minAttempts,
            IntSupplier spawnRead,
            int spawnCap,
            RandomSource gateRandom,
            SlotFinder slotFinder,
            SlotFinder rescueFinder,
            OccupancyCheck occupancyCheck,
            PlacementCheck placementCheck,
            SpawnSink spawnSink
    ) {
        if (chunk == null || type == null || gateRandom == null || slotFinder == null || rescueFinder == null
                || occupancyCheck == null || placementCheck == null || spawnSink == null) {
            return;
        }
        if (spawnRead == null || spawnRead.getAsInt() >= 360) {
            return;
        }

        // minN is at least 1 and maxN at least minN, so the modulus below is at least 1.
        int minN = Math.max(1, minTarget);
        int maxN = Math.max(minN, maxTarget);
        // Seed bits from 25 upward pick the target in minN..maxN, e.g. min 2 and max 4 with
        // (int)(seed>>>25)=7 give 2 + 7 mod 3 = 3.
        int target = minN + Math.floorMod((int) (seed >>> 25), (maxN - minN + 1));
        // At least target attempts are made, or more when minAttempts is larger.
        int tries = Math.max(target, minAttempts);

        int spawned = 0;
        for (int i = 0; i < tries && spawned < target; i++) {
            if (spawnRead.getAsInt() >= 360) {
                return;
            }
            long variant = Hashing.hash(seed ^ 0x7f4a21d3L, i, chunk.chunkX * 8191 + chunk.chunkY);
            // A sample above densityGate skips the attempt without a placement try, but it still
            // uses up one of the tries.
            if (gateRandom.random01(variant) > densityGate) {
                continue;
            }
            if (tryPlace(
                    chunk,
                    variant,
                    type,
                    width,
                    height,
                    resourceScore,
                    slotFinder,
                    rescueFinder,
                    occupancyCheck,
                    placementCheck,
                    spawnSink,
                    spawnRead,
                    360
            )) {
                // Only successful placements count toward target.
                spawned++;
            }
        }
    }

    /**
     * Walks up to 26 columns (localX 3..28) in a stride order and spawns at the first column that
     * has a slot, has no same-type entity nearby and passes canPlace. It returns whether it
     * spawned.
     */
    public static boolean tryPlace(
            Chunk chunk,
            long variant,
            EntityType type,
            float width,
            float height,
            int resourceScore,
            SlotFinder slotFinder,
            SlotFinder rescueFinder,
            OccupancyCheck occupancyCheck,
            PlacementCheck placementCheck,
            SpawnSink spawnSink,
            IntSupplier spawnRead,
            int spawnCap
    ) {
        if (chunk == null || type == null || slotFinder == null || rescueFinder == null || occupancyCheck == null
                || placementCheck == null || spawnSink == null || spawnRead == null) {
            return false;
        }
        if (spawnRead.getAsInt() >= spawnCap) {
            return false;
        }

        // candidate columns skip three cells at each chunk edge
        int slotCount = Math.max(1, 26);
        // The start (0..25) and the step (5, 7, 9 or 11) come from different variant bits. Each
        // step is odd and not a multiple of 13, so it shares no factor with 26 and the walk visits
        // every column once, e.g. start 0 with step 5 gives columns 3, 8, 13, 18, 23, 28, 7 and so
        // on.
        int start = Math.floorMod((int) (variant >>> 13), slotCount);
        int coprime = 5 + 2 * Math.floorMod((int) (variant >>> 7), 4);
        if (coprime >= slotCount) {
            coprime = Math.max(1, slotCount - 1);
        }

        // The depth hint is the height plus 0.2 rounded up, with a minimum of 3, e.g. height 2.9
        // gives 4.
        int depthHint = Math.max(3, MathUtils.ceil(height + 0.2f));
        for (int i = 0; i < slotCount; i++) {
            int localX = 3 + Math.floorMod(start + i * coprime, slotCount);
            int worldY = slotFinder.find(chunk, localX, depthHint);
            // Non-workbench types fall back to rescueFinder for columns the primary finder
            // rejects.
            if (worldY == Integer.MIN_VALUE && type != EntityType.WORKBENCH && type != EntityType.ADVANCED_WORKBENCH) {
                worldY = rescueFinder.find(chunk, localX, depthHint);
            }
            if (worldY == Integer.MIN_VALUE) {
                continue;
            }
            // The spawn x is the centre of the column.
            float px = chunk.chunkX * 32 + localX + 0.5f;
            int tx = (int) Math.floor(px);
            // Rejects the column if an entity of this type lies within resourceScore columns
            // either side and between 4 below and 8 above the slot.
            if (occupancyCheck.has(type, tx - resourceScore,
                    tx + resourceScore, worldY - 4, worldY + 8)) {
                continue;
            }
            if (!placementCheck.canPlace(px, worldY, width, height)) {
                continue;
            }
            // The count is read again just before spawning, so the cap is enforced at spawn time
            // as well as on entry.
            if (spawnRead.getAsInt() >= spawnCap) {
                return false;
            }
            // seedSalt is always passed as 0.
            spawnSink.spawn(type, px, worldY, width, height, 0);
            return true;
        }
        return false;
    }

    /**
     * Performs the same column walk as tryPlace, but with a single finder and no spawn-count
     * checks.
     */
    private static boolean tryPlaceFirst(
            Chunk chunk,
            long variant,
            EntityType type,
            float width,
            float height,
            int resourceScore,
            SlotFinder slotFinder,
            OccupancyCheck occupancyCheck,
            PlacementCheck placementCheck,
            SpawnSink spawnSink
    ) {
        if (chunk == null || type == null || slotFinder == null || occupancyCheck == null || placementCheck == null
                || spawnSink == null) {
            return false;
        }

        int slotCount = Math.max(1, 26);
        int start = Math.floorMod((int) (variant >>> 13), slotCount);
        int coprime = 5 + 2 * Math.floorMod((int) (variant >>> 7), 4);
        if (coprime >= slotCount) {
            coprime = Math.max(1, slotCount - 1);
        }

        int depthHint = Math.max(3, MathUtils.ceil(height + 0.2f));
        for (int i = 0; i < slotCount; i++) {
            int localX = 3 + Math.floorMod(start + i * coprime, slotCount);
            int worldY = slotFinder.find(chunk, localX, depthHint);
            if (worldY == Integer.MIN_VALUE) {
                continue;
            }
            float px = chunk.chunkX * 32 + localX + 0.5f;
            int tx = (int) Math.floor(px);
            if (occupancyCheck.has(type, tx - resourceScore,
                    tx + resourceScore, worldY - 4, worldY + 8)) {
                continue;
            }
            if (!placementCheck.canPlace(px, worldY, width, height)) {
                continue;
            }
            spawnSink.spawn(type, px, worldY, width, height, 0);
            return true;
        }
        return false;
    }
}
