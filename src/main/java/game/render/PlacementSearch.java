/*
 * Derives a station variant from the seed alone, so the same seed always yields the same variant,
 * and no state is kept between calls.
 */
package game.render;

/**
 * Seed-derived picks for station placement.
 */
public final class PlacementSearch {
    private PlacementSearch() {
    }

    /**
     * Folds the high half of the seed into the low bits (h ^ (h >>> 33)) and takes it mod 4,
     * giving 0 to 3, the same pick SpawnRules.trySpawnSurface makes for a non-hostile kind.
     */
    public static int pickVariant(long seed) {
        return Math.floorMod((int) (seed ^ (seed >>> 33)), 4);
    }
}
