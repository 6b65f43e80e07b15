/*
 * Turns a target position into a path request over integer nodes, using callbacks to check nodes
 * and to deliver the request. The start is the floored object position. An unpathable target is
 * moved to the first pathable node on diamond rings up to radius 12. The neighbour order comes
 * from `GroundSupport.getRingOffsets`, pointed toward the target. `isWalkable` separately decides
 * whether a tile is walkable from a `SolidGrid` or from wall and loose-footing checks.
 */
package game.render;

public final class PathRequester {
    private PathRequester() {
    }

    @FunctionalInterface
    public interface WallChecker {
        boolean isBlocked(float x, float y, float w, float h);
    }

    @FunctionalInterface
    public interface LooseFootingChecker {
        boolean hasLooseAttachment(float x, float y, float w, float h);
    }

    @FunctionalInterface
    public interface NodeChecker {
        boolean canPathNode(int x, int y, float w, float h);
    }

    @FunctionalInterface
    public interface PathRequestSink {
        void request(GameObject obj, int sx, int sy, int sex, int sey, int modePreferred, int bridge, int[][] dirs, boolean enclosedOnly);
    }

    public static void requestPath(GameObject obj, float targetX, float targetY, int direction, int facing, NodeChecker checker, PathRequestSink sink) {
        if (obj == null || checker == null || sink == null) return;
        int sx = (int) Math.floor(obj.x);
        int sy = (int) Math.floor(obj.y);
        int sex = (int) Math.floor(targetX);
        int sey = (int) Math.floor(targetY);
        // The search visits only nodes with |ox| + |oy| equal to the radius, row by row from oy =
        // -radius with ox ascending, so radius 1 tries (0,-1), (-1,0), (1,0), (0,1). If nothing is
        // found within 12, the original target is still requested.
        if (!checker.canPathNode(sex, sey, obj.width, obj.height)) {
            // search growing diamond rings around the target for a reachable node
            int best = 0;
            int radius = 1;
            while (radius <= 12 && best == 0) {
                for (int oy = -radius; oy <= radius && best == 0; oy++) {
                    for (int ox = -radius; ox <= radius; ox++) {
                        if (Math.abs(ox) + Math.abs(oy) != radius) continue;
                        int nx = sex + ox;
                        int ny = sey + oy;
                        if (!checker.canPathNode(nx, ny, obj.width, obj.height)) continue;
                        sex = nx;
                        sey = ny;
                        best = 1;
                        // The break ends the ox loop, and the `best == 0` conditions end the oy
                        // loop and the ring loop.
                        break;
                    }
                }
                radius++;
            }
        }
        int dirX = Integer.compare(sex, sx);
        int dirY = Integer.compare(sey, sy);
        // When the floored nodes share an axis, the raw floats decide the sign, so neither
        // direction component is ever 0.
        if (dirX == 0) dirX = targetX >= obj.x ? 1 : -1;
        if (dirY == 0) dirY = targetY >= obj.y ? 1 : -1;
        int[][] order = GroundSupport.getRingOffsets(dirX, dirY);
        sink.request(obj, sx, sy, sex, sey, 48, 6000, order, true);
    }

    public static boolean isWalkable(int x, int y, float w, float h, SolidGrid grid, WallChecker blocked, LooseFootingChecker loose) {
        // A grid that contains the tile decides alone; otherwise the tile is sampled at its
        // horizontal center and bottom, where blocked means false, loose attachment means true,
        // and anything else means false.
        if (grid != null && grid.contains(x, y)) {
            return grid.isEnclosed(x, y);
        }
        float wx = x + 0.5f;
        float wy = y + 0f;
        if (blocked != null && blocked.isBlocked(wx, wy, w, h)) return false;
        if (loose != null && loose.hasLooseAttachment(wx, wy, w, h)) return true;
        return false;
    }
}
