package game.render;

import java.util.Collection;
import java.util.Map;

/**
 * Small utility for clearing nullable collections & maps without repeating
 * boilerplate null checks. Accepts varargs to keep call sites concise.
 */
public final class CollectionClearer {

    private CollectionClearer() {
        // Utility class
    }

    /**
     * Null entries are skipped. A null array itself fails on iteration.
     */
    @SafeVarargs
    public static void clearAll(Collection<?>... collections) {
        for (Collection<?> collection : collections) {
            if (collection != null) {
                collection.clear();
            }
        }
    }

    /**
     * Same rules as the collection overload: null maps are skipped.
     */
    @SafeVarargs
    public static void clearAll(Map<?, ?>... maps) {
        for (Map<?, ?> map : maps) {
            if (map != null) {
                map.clear();
            }
        }
    }
}
