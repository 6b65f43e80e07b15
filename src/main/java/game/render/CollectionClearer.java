/*
 * Clears nullable collections, maps and sets in place, and releases world-derived caches by
 * handing each non-null holder to its own clear method. Every method skips null arguments and
 * keeps no state of its own, so calls can come in any order and repeat safely on already-empty
 * containers.
 */
package game.render;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * Small utility for clearing nullable collections & maps without repeating
 * boilerplate null checks. Accepts varargs to keep call sites concise.
 */
public final class CollectionClearer {

    private CollectionClearer() {
        // Utility class
    }

    /**
     * A null element is skipped, but passing a null array itself makes the for-each loop throw a
     * NullPointerException.
     */
    @SafeVarargs
    public static void clearAll(Collection<?>... collections) {
        for (Collection<?> collection : collections) {
            if (collection != null) {
                collection.clear();
            }
        }
    }

    @SafeVarargs
    public static void clearAll(Map<?, ?>... maps) {
        for (Map<?, ?> map : maps) {
            if (map != null) {
                map.clear();
            }
        }
    }

    /*
     * Clears runtime caches derived from a world.
     */
    public static void releaseResources(CellSets cellSets, MapStore libraries) {
        if (cellSets != null) {
            cellSets.clearDerived();
        }
        if (libraries != null) {
            libraries.clearAll();
        }
    }

    /**
     * Clears the one observer set first and then the seven particle, entity, placed and cosmetic
     * maps, each through the null-tolerant helpers below.
     */
    private static void clearSetsAndMaps(Set<?> observer, Map<?, ?> particleRecent,
                                         Map<?, ?> particleCells, Map<?, ?> entityRecent,
                                         Map<?, ?> entityCells, Map<?, ?> placedCells,
                                         Map<?, ?> cosmeticRecent, Map<?, ?> cosmeticCells) {
        clearSets(observer);
        clearMaps(particleRecent, particleCells, entityRecent,
            entityCells, placedCells, cosmeticRecent, cosmeticCells);
    }

    private static void clearSets(Set<?>... sets) {
        for (Set<?> set : sets) {
            if (set != null) set.clear();
        }
    }

    private static void clearMaps(Map<?, ?>... maps) {
        for (Map<?, ?> map : maps) {
            if (map != null) map.clear();
        }
    }
}
