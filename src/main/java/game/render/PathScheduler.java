package game.render;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

/**
 * Schedules background work for entities that require pathfinding.
 *
 * <p>Searches and solid-grid builds are submitted to an {@link ExecutorService}. Search results are
 * written back via {@link ResultApplier} once the background task completes.</p>
 */
public final class PathScheduler {
    private PathScheduler() {
    }

    /**
     * Submits a pathfinding request for the supplied entity when no task is currently in flight.
     *
     * @param entity              actor that should compute a path.
     * @param pool                executor that will process the search request.
     * @param pending             map of pending futures keyed by entity identifier.
     * @param grid                solids grid to query during pathfinding.
     * @param startX              starting tile X coordinate.
     * @param startY              starting tile Y coordinate.
     * @param targetX             goal tile X coordinate.
     * @param targetY             goal tile Y coordinate.
     * @param maxDx               first search limit.
     * @param maxDy               second search limit.
     * @param deltas              tile directions (dx, dy) that encode traversal options.
     * @param enclosedOnly        whether the sampler should ignore exposed tiles.
     */
    public static void schedule(GameObject entity,
                                ExecutorService pool,
                                Map<Long, Future<PathSearch.PathResult>> pending,
                                SolidGrid grid,
                                int startX,
                                int startY,
                                int targetX,
                                int targetY,
                                int maxDx,
                                int maxDy,
                                int[][] deltas,
                                boolean enclosedOnly) {
        if (entity == null || pool == null || pending == null || deltas == null || deltas.length == 0) {
            return;
        }
        // At most one search per entity is in flight. applyResults removes the entry once its
        // future is done.
        if (pending.containsKey(entity.id)) {
            return;
        }
        SolidGrid solids = grid;
        // The start tile must lie inside the grid, or the request is skipped.
        if (solids == null || !solids.contains(startX, startY)) {
            return;
        }
        // The grid key is captured at submit time so results from an older grid can be discarded
        // later.
        final long submittedKey = solids.key;
        // The 0.1 tolerance keeps a width just over a whole number from claiming another column.
        // Width 2.1 gives ceil(0.95) = 1, and width 1 gives ceil(0.4) = 1.
        final int halfWidth = Math.max(0, (int) Math.ceil(entity.width * 0.5f - 0.1f));
        // Height 1.8 gives ceil(1.68) = 2 rows, and height 1.1 gives 1.
        final int height = Math.max(1, (int) Math.ceil(entity.height - 0.12f));
        try {
            Future<PathSearch.PathResult> future = pool.submit(() -> PathSearch.search(entity.id,
                    submittedKey,
                    solids,
                    startX,
                    startY,
                    targetX,
                    targetY,
                    maxDx,
                    maxDy,
                    deltas,
                    enclosedOnly,
                    halfWidth,
                    height));
            // The entry is recorded only after a successful submit, so a rejected task leaves the
            // entity free to retry on the next call.
            pending.put(entity.id, future);
        } catch (RejectedExecutionException ignored) {
            // The executor rejected the task; skip this request.
        }
    }

    /**
     * Pair of an in-flight solid-grid build and the grid currently in use.
     */
    public static final class PendingSearch {
        public final Future<SolidGrid> future;
        public final SolidGrid grid;

        public PendingSearch(Future<SolidGrid> future, SolidGrid grid) {
            this.future = future;
            this.grid = grid;
        }
    }

    /**
     * Checks the status of a background solid-grid build and swaps in the completed result when
     * ready.
     *
     * @param pending     future wrapping the background task, or {@code null} if no build is active.
     * @param gridKey     key describing the solid grid footprint under construction.
     * @param currentGrid grid currently available for consumption.
     * @return a {@link PendingSearch} snapshot containing the updated future/grid pair.
     */
    public static PendingSearch poll(Future<SolidGrid> pending,
                                    long gridKey,
                                    SolidGrid currentGrid) {
        Future<SolidGrid> active = pending;
        SolidGrid resolvedGrid = currentGrid;
        if (active != null && active.isDone()) {
            try {
                SolidGrid grid = active.get();
                // A null grid or a build for another key is discarded.
                if (grid != null && grid.key == gridKey) {
                    resolvedGrid = grid;
                }
            } catch (Exception ignored) {
                // Ignore failures; the caller can keep using the previously available grid snapshot.
            } finally {
                // The finished future is dropped even on failure or a key mismatch, so request can
                // start a new build while the old grid stays in use.
                active = null;
            }
        }
        return new PendingSearch(active, resolvedGrid);
    }

    /**
     * Fixed configuration for solid-grid builds; the constructor arguments are ignored.
     */
    public static final class SearchSettings {
        public final int radiusX = Math.max(1, 220);
        public final int radiusY = Math.max(1, 140);
        public final float pad = Math.max(0f, 0.2f);
        public final float minMove = Math.max(0f, 6f);

        public SearchSettings(int radiusX, int radiusY, float pad, float minMove) {
        }
    }

    @FunctionalInterface
    /**
     * Reports whether a world tile counts as solid for the grid being built.
     */
    public interface Walkable {
        boolean test(ChunkManager chunks, int worldX, int worldY);
    }

    /**
     * Result returned when requesting or continuing a solid-grid search.
     */
    public static final class SearchRequest {
        public final Future<SolidGrid> future;
        public final long key;
        public final float originX;
        public final float originY;
        public final float targetY;
        public final boolean fresh;

        public SearchRequest(Future<SolidGrid> future, long key, float originX, float originY, float targetY, boolean fresh) {
            this.future = future;
            this.key = key;
            this.originX = originX;
            this.originY = originY;
            this.targetY = targetY;
            this.fresh = fresh;
        }
    }

    /**
     * Schedules a new solid-grid build if none is in flight and the current grid is missing, its
     * timer has run out, or the desired centre has moved far enough.
     */
    public static SearchRequest request(float now,
                                        ExecutorService pool,
                                        ChunkManager chunks,
                                        Future<SolidGrid> pending,
                                        SolidGrid current,
                                        long key,
                                        float lastKey,
                                        float lastOriginX,
                                        float lastOriginY,
                                        boolean fresh,
                                        float desiredOriginX,
                                        float desiredOriginY,
                                        SearchSettings config,
                                        Walkable walkable) {
        if (config == null) {
            // Without config, pool or chunks, everything is returned unchanged, including the
            // countdown.
            return new SearchRequest(pending, key, lastKey, lastOriginX, lastOriginY, fresh);
        }
        if (pool == null || chunks == null) {
            return new SearchRequest(pending, key, lastKey, lastOriginX, lastOriginY, fresh);
        }
        // While a build is in flight no new one starts, and the countdown does not advance.
        if (pending != null) {
            return new SearchRequest(pending, key, lastKey, lastOriginX, lastOriginY, fresh);
        }
        // The third value is a countdown: now is subtracted on each call and the result is floored
        // at 0. For example, 0.2 minus 0.05 leaves 0.15.
        float updatedKey = Math.max(0f, lastKey - Math.max(0f, now));
        boolean needRebuild = !fresh;
        if (!needRebuild) {
            float dx = desiredOriginX - lastOriginX;
            float dy = desiredOriginY - lastOriginY;
            // The squared comparison avoids a square root: a move of (3, 5) gives 34, below 36, so
            // no rebuild.
            needRebuild = dx * dx + dy * dy >= config.minMove * config.minMove;
        }
        // The grid is reused only while it exists, the countdown is positive, fresh is set and the
        // centre has moved less than minMove.
        if (current != null && updatedKey > 0f && !needRebuild) {
            return new SearchRequest(pending, key, updatedKey, lastOriginX, lastOriginY, fresh);
        }
        int originX = (int) Math.floor(desiredOriginX) - config.radiusX;
        int originY = (int) Math.floor(desiredOriginY) - config.radiusY;
        // With radii 220 and 140 the grid is 441 × 281 tiles, 123921 in all, centred on the
        // floored desired position.
        int cols = (config.radiusX << 1) + 1;
        int rows = (config.radiusY << 1) + 1;
        // Each build gets a new key, which poll and applyResults compare against.
        long newKey = key + 1L;
        ChunkManager manager = chunks;
        final Walkable walkableFn = walkable;

        try {
            // A null walkable hook makes every tile solid.
            Future<SolidGrid> future = pool.submit(() -> SolidGrid.build(
                newKey,
                originX,
                originY,
                cols,
                rows,
                (worldX, worldY) -> walkableFn == null || walkableFn.test(manager, worldX, worldY)));
            // A new build restarts the countdown at config.pad (0.2) and sets fresh.
            return new SearchRequest(future, newKey, config.pad, desiredOriginX, desiredOriginY, true);
        } catch (RejectedExecutionException ignored) {
            // A rejected build keeps the old key and origin but still advances the countdown.
            return new SearchRequest(pending, key, updatedKey, lastOriginX, lastOriginY, fresh);
        }
    }
}
