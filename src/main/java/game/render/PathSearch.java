package game.render;

/**
 * Runs path searches against {@link SolidGrid} snapshots.
 */
public final class PathSearch {
    private PathSearch() {
    }

    /**
     * Performs a pathfinding query using the provided solids grid and traversal rules.
     *
     * @param entityId    identifier associated with the requesting entity.
     * @param chunkKey    key of the solids grid the search runs against.
     * @param grid        solids snapshot the search should sample from.
     * @param startX      starting tile X coordinate.
     * @param startY      starting tile Y coordinate.
     * @param targetX     goal tile X coordinate.
     * @param targetY     goal tile Y coordinate.
     * @param maxDx       search limit forwarded to {@link PathFinder}.
     * @param maxDy       search limit forwarded to {@link PathFinder}.
     * @param deltas      directional candidates expressed as tile offsets.
     * @param enclosedOnly whether only {@link SolidGrid#isEnclosed} decides which tiles are traversable.
     * @param halfWidth   half-width (in tiles) of the entity's footprint for clearance checks.
     * @param height      height (in tiles) of the entity's footprint for clearance checks.
     * @return structured path result describing success, offsets, and the path.
     */
    public static PathResult search(long entityId,
                                    long chunkKey,
                                    SolidGrid grid,
                                    int startX,
                                    int startY,
                                    int targetX,
                                    int targetY,
                                    int maxDx,
                                    int maxDy,
                                    int[][] deltas,
                                    boolean enclosedOnly,
                                    int halfWidth,
                                    int height) {
        if (grid == null) {
            // Start coordinates are echoed back so the applier can check how far the entity has
            // moved since submission.
            return new PathResult(entityId, chunkKey, startX, startY, 0, 0, false, null);
        }
        // Passability is tested against the grid handed in. With enclosedOnly, clearance and
        // footprint size are ignored.
        PathFinder.PathResult base = PathFinder.findPath(startX,
                startY,
                targetX,
                targetY,
                maxDx,
                maxDy,
                deltas,
                (x, y) -> enclosedOnly ? grid.isEnclosed(x, y) : grid.hasClearance(x, y, halfWidth, height));
        // A zero move counts as not found, so found = true always carries a nonzero offset. The
        // path is null on every failure.
        if (base == null || (base.deltaX == 0 && base.deltaY == 0)) {
            return new PathResult(entityId, chunkKey, startX, startY, 0, 0, false, null);
        }
        return new PathResult(entityId, chunkKey, startX, startY, base.deltaX, base.deltaY, true, base.waypoints);
    }

    /**
     * Simple value type carrying the result of a background pathfinding task.
     */
    public static final class PathResult {
        /**
         * search fills key with the entity id and sourceKey with the grid key.
         */
        public final long key;
        public final long sourceKey;
        public final int startX;
        public final int startY;
        public final int offsetX;
        public final int offsetY;
        public final boolean found;
        public final int[] path;

        public PathResult(long key,
                          long sourceKey,
                          int startX,
                          int startY,
                          int offsetX,
                          int offsetY,
                          boolean found,
                          int[] path) {
            this.key = key;
            this.sourceKey = sourceKey;
            this.startX = startX;
            this.startY = startY;
            this.offsetX = offsetX;
            this.offsetY = offsetY;
            this.found = found;
            this.path = path;
        }
    }
}
