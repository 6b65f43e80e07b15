package game.render;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.MathUtils;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

/**
 * Manages chunk texture caches and updates.
 */
public final class TextureCache {
    /** Chunk cache operations for scoring, build, and uploads. */
    private final CacheOps keyer;
    /** Reusable comparator for sorting by score. */
    private final Comparator<Chunk> comparator;
    /** Reusable stats for cache build calls. */
    private final CacheStats stats = new CacheStats();

    /**
     * Store operations for cache sorting and upload scheduling.
     */
    public TextureCache(CacheOps keyer) {
        this.keyer = keyer;
        // Ascending score goes first; with no keyer all scores tie and the stable sort keeps input
        // order.
        this.comparator = (a, b) -> Float.compare(keyer == null ? Float.MAX_VALUE : keyer.score(a), keyer == null ? Float.MAX_VALUE : keyer.score(b));
    }

    /**
     * Sort chunks by score and schedule cache uploads.
     */
    public final TextureCache.CacheStats build(
        Collection<Chunk> chunks,
        Map<Long, Texture> textureCache,
        Map<Long, Future<PixelData>> pendingFutures,
        ChunkLists lists,
        long now,
        boolean fast,
        int uploadLimit
    ) {
        // Reset even on early return; the same stats object is returned every call, so read it
        // before the next build.
        resetStats(pendingFutures);
        if (chunks == null || textureCache == null || lists == null || keyer == null) {
            return stats;
        }

        // Indexing must precede eviction, which relies on visibleKeys.
        indexChunks(chunks, lists);
        evictMissing(textureCache, pendingFutures, lists);

        // A limit of zero or less is treated as 1.
        int rebuildCap = Math.max(1, uploadLimit);
        int storeBudget = fast ? Integer.MAX_VALUE : rebuildCap;
        // A limit of 4 allows a queue of 12 in fast mode or 8 otherwise, and uploads of 8 or 4.
        int queueBudget = fast ? MathUtils.clamp(rebuildCap * 3, 12, 72) : MathUtils.clamp(rebuildCap << 1, 8, 32);
        stats.queued = keyer.trim(lists.visibleByKey, lists.pendingKeys, queueBudget);

        int uploadBudget = fast ? MathUtils.clamp(rebuildCap << 1, 8, 48) : MathUtils.clamp(rebuildCap, 3, 24);
        int chunkCount = chunks.size();
        // Two to six rebuilds per pass; 256 chunks allow 4.
        int rebuildBudget = MathUtils.clamp(chunkCount / 64, 2, 6);
        for (Chunk chunk : lists.sortedChunks) {
            long key = keyer.keyOf(chunk.chunkX, chunk.chunkY);
            if (rebuildBudget > 0 && keyer.needsRebuild(chunk) && SpawnGate.isSpawnAllowed(key, chunkCount, now)) {
                long start = System.nanoTime();
                keyer.rebuild(chunk);
                stats.uploadMillis += (System.nanoTime() - start) / 1_000_000.0f;
                rebuildBudget--;
            }

            // A missing texture gets a placeholder and forces an upload even for a clean chunk.
            Texture texture = textureCache.get(key);
            boolean created = false;
            if (texture == null) {
                texture = createPlaceholderTexture();
                textureCache.put(key, texture);
                created = true;
            }

            // Clean chunks that already have a texture stop here, but may still have been rebuilt
            // above.
            if (!chunk.dirty && !created) {
                continue;
            }
            keyer.touch(key);
            if (keyer.needsUpdate(chunk, 2.5f)) {
                if (keyer.isCached(key)) {
                    if (uploadBudget > 0) {
                        // Drops any pending async bake so it cannot overwrite this newer upload.
                        cancelFuture(pendingFutures, key);
                        Chunk.Snapshot snapshot = chunk.snapshot();
                        int[] pixels = keyer.renderPixels(chunk.chunkX, chunk.chunkY, snapshot.cells);
                        keyer.upload(texture, pixels);
                        // Clears dirty only if the chunk is unchanged since the snapshot.
                        chunk.clearDirtyIfVersion(snapshot.version);
                        uploadBudget--;
                        stats.uploaded++;
                    }
                } else {
                    // Uncached keys are handed to store unless a future is already pending for
                    // them.
                    if (storeBudget > 0 && (pendingFutures == null || !pendingFutures.containsKey(key))) {
                        keyer.store(key, chunk);
                        storeBudget--;
                    }
                }
            }
        }

        // Recounted after the cancellations made during this pass.
        stats.futureCount = pendingFutures == null ? 0 : pendingFutures.size();
        return stats;
    }

    /**
     * Index visible chunks by tile key and refresh score ordering.
     */
    private void indexChunks(Collection<Chunk> chunks, ChunkLists lists) {
        lists.visibleKeys.clear();
        lists.visibleByKey.clear();
        lists.clearSorted();
        for (Chunk chunk : chunks) {
            if (chunk == null) {
                continue;
            }
            long key = keyer.keyOf(chunk.chunkX, chunk.chunkY);
            lists.visibleKeys.add(key);
            lists.visibleByKey.put(key, chunk);
            lists.sortedChunks.add(chunk);
        }

        lists.sortedChunks.sort(comparator);
    }

    /**
     * Release cached textures that are no longer visible.
     */
    private static void evictMissing(
        Map<Long, Texture> textureCache,
        Map<Long, Future<PixelData>> pendingFutures,
        ChunkLists lists
    ) {
        if (textureCache.isEmpty()) {
            return;
        }
        lists.clearStale();
        // Textures are disposed here, but map removal waits for the second loop to avoid modifying
        // the map during iteration.
        for (Map.Entry<Long, Texture> entry : textureCache.entrySet()) {
            if (entry == null) {
                continue;
            }
            if (!lists.visibleKeys.contains(entry.getKey())) {
                if (entry.getValue() != null) {
                    entry.getValue().dispose();
                }
                lists.staleKeys.add(entry.getKey());
            }
        }

        for (Long lostKey : lists.staleKeys) {
            if (lostKey == null) {
                continue;
            }
            textureCache.remove(lostKey);
            // A bake for an evicted key is cancelled as well.
            cancelFuture(pendingFutures, lostKey);
        }
    }

    /**
     * Create the placeholder texture for empty cache slots.
     */
    private static Texture createPlaceholderTexture() {
        // 32x32 with nearest filtering so chunk pixels stay sharp when scaled.
        Texture texture = new Texture(32, 32, Pixmap.Format.RGBA8888);
        texture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
        return texture;
    }

    /**
     * Cancel the active future for a key if it exists.
     */
    private static void cancelFuture(Map<Long, Future<PixelData>> pendingFutures, long key) {
        if (pendingFutures == null) {
            return;
        }
        Future<PixelData> future = pendingFutures.remove(key);
        if (future != null) {
            // cancel(true) may interrupt a running bake.
            future.cancel(true);
        }
    }

    /**
     * Reset cache counters for this pass.
     */
    private void resetStats(Map<Long, Future<PixelData>> pendingFutures) {
        stats.queued = 0;
        stats.uploaded = 0;
        stats.futureCount = pendingFutures == null ? 0 : pendingFutures.size();
        stats.uploadMillis = 0f;
    }

    /**
     * Summary counters for a cache build pass.
     */
    public static final class CacheStats {
        /** Count returned by the trim pass. */
        public int queued;
        /** Number of uploads executed. */
        public int uploaded;
        /** Number of active render futures. */
        public int futureCount;
        /** Total rebuild time in milliseconds. */
        public float uploadMillis;

        CacheStats() {
        }
    }

    /**
     * Cache operations for keys, scoring, rebuilds, updates, and uploads.
     */
    public interface CacheOps {
        /** Encode chunk coordinates into a key. */
        long keyOf(int chunkX, int chunkY);
        /** Priority score. */
        float score(Chunk chunk);
        /** Trim pending work to a limit and return a count. */
        int trim(Map<Long, Chunk> visibleByKey, List<Long> pendingKeys, int limit);
        /** True when a rebuild is required. */
        boolean needsRebuild(Chunk chunk);
        /** Run a rebuild pass. */
        void rebuild(Chunk chunk);
        /** True when the cache needs an update. */
        boolean needsUpdate(Chunk chunk, float limit);
        /** True when the key has a cached entry. */
        boolean isCached(long key);
        /** Touch a key. */
        void touch(long key);
        /** Render RGBA pixels for the chunk. */
        int[] renderPixels(int chunkX, int chunkY, short[] cells);
        /** Upload pixels to the texture. */
        void upload(Texture texture, int[] pixels);
        /** Store chunk render data. */
        void store(long key, Chunk chunk);
    }
}
