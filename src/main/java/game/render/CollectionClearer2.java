package game.render;

import java.util.Map;
import java.util.Set;

/**
 * Clears runtime caches derived from a world.
 */
public final class CollectionClearer2 {
    private CollectionClearer2() {}

    /**
     * Either argument may be null, and each is cleared independently of the other.
     */
    public static void releaseResources(CellSets cellSets, MapStore libraries) {
        if (cellSets != null) {
            cellSets.clearDerived();
        }
        if (libraries != null) {
            libraries.clearAll();
        }
    }

    private static void clearSetsAndMaps(Set<?> observer, Map<?, ?> particleRecent,
                                         Map<?, ?> particleCells, Map<?, ?> entityRecent,
                                         Map<?, ?> entityCells, Map<?, ?> placedCells,
                                         Map<?, ?> cosmeticRecent, Map<?, ?> cosmeticCells) {
        clearSets(observer);
        clearMaps(particleRecent, particleCells, entityRecent,
            entityCells, placedCells, cosmeticRecent, cosmeticCells);
    }

    /**
     * Null entries are skipped.
     */
    private static void clearSets(Set<?>... sets) {
        for (Set<?> set : sets) {
            if (set != null) set.clear();
        }
    }

    /**
     * Null entries are skipped.
     */
    private static void clearMaps(Map<?, ?>... maps) {
        for (Map<?, ?> map : maps) {
            if (map != null) map.clear();
        }
    }
}
