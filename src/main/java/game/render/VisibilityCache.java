/*
 * Decides whether a chunk counts as visible by asking a no-argument condition, with an optional
 * map cache keyed by a caller-supplied key. isVisibleCached returns a stored answer if one exists,
 * or else computes and stores it. Without a map or key function, it computes the answer every
 * time.
 */
package game.render;

import java.util.Map;

public final class VisibilityCache {
    private VisibilityCache() {
    }

    @FunctionalInterface
    public interface KeyFunction {
        long key();
    }

    @FunctionalInterface
    public interface Condition {
        boolean isClear();
    }

    private static boolean isVisibleCached(Chunk chunk, Map<Long, Boolean> cache, KeyFunction keyFn, Condition condition) {
        if (chunk == null || condition == null) {
            // A null chunk or condition reads as not visible and is not cached.
            return false;
        }
        if (cache == null || keyFn == null) {
            return isVisible(chunk, condition);
        }
        int chunkX = chunk.chunkX;
        int chunkY = chunk.chunkY;
        // The key comes only from keyFn, so two chunks given the same key share one cached answer.
        long key = keyFn.key();
        Boolean cached = cache.get(key);
        if (cached != null) {
            return cached;
        }
        boolean visible = isVisible(chunk, condition);
        cache.put(key, visible);
        return visible;
    }

    private static boolean isVisible(Chunk chunk, Condition condition) {
        int chunkX = chunk.chunkX;
        int chunkY = chunk.chunkY;
        // The condition is polled up to 32 x 32 = 1024 times, returning true at the first clear
        // result; the loop indices are not passed to it.
        for (int dy = 0; dy < 32; dy++) {
            for (int dx = 0; dx < 32; dx++) {
                if (condition.isClear()) {
                    return true;
                }
            }
        }
        return false;
    }
}
