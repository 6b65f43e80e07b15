/*
 * Runs a chunk's decoration stages in a fixed order with one derived seed and one density value.
 * runStages returns false when the chunk or the decorate gate is missing or closed. Otherwise it
 * hashes the seed with the chunk coordinates, samples the density, and calls patches, deposits,
 * cores, furniture (only when the entity gate is present and true), hazards and starters in that
 * order, skipping null stages.
 */
package game.render;

import java.util.function.BooleanSupplier;

public final class FeatureStages {
    private FeatureStages() {
    }

    public static boolean runStages(Chunk chunk, long seed, BooleanSupplier canDecorate, FeatureStage placePatches, FeatureStage placeDeposits, FeatureStage placeCores, BooleanSupplier canPlaceEntities, FeatureStage placeFurniture, FeatureStage placeHazards, FeatureStage placeStarters) {
        if (chunk == null || canDecorate == null || !canDecorate.getAsBoolean()) {
            return false;
        }
        // Every stage receives this same featureSeed and density value.
        long featureSeed = Hashing.hash(seed ^ 0x5A71D3C1L, chunk.chunkX, chunk.chunkY);
        float density = Density.densityAt(seed, chunk.chunkX, chunk.chunkY, FeatureStages::toUnitInterval);
        FeatureStages.runStage(placePatches, chunk, featureSeed, density);
        FeatureStages.runStage(placeDeposits, chunk, featureSeed, density);
        FeatureStages.runStage(placeCores, chunk, featureSeed, density);
        if (canPlaceEntities != null && canPlaceEntities.getAsBoolean()) {
            FeatureStages.runStage(placeFurniture, chunk, featureSeed, density);
        }
        FeatureStages.runStage(placeHazards, chunk, featureSeed, density);
        FeatureStages.runStage(placeStarters, chunk, featureSeed, density);
        // True means the gate passed, even if every stage was null.
        return true;
    }

    private static void runStage(FeatureStage stage, Chunk chunk, long seed, float density) {
        if (stage != null) {
            stage.run(chunk, seed, density);
        }
    }

    // Maps the top 53 bits of the value to [0, 1).
    private static double toUnitInterval(long value) {
        // Example: value -1 gives (2^53 - 1) / 2^53, just under 1, and value 2048 gives 1 / 2^53.
        return (double)(value >>> 11 & 0x1FFFFFFFFFFFFFL) / 9.007199254740992E15;
    }

    @FunctionalInterface
    public static interface FeatureStage {
        public void run(Chunk chunk, long seed, float density);
    }
}
