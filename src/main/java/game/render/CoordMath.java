/*
 * Small coordinate helpers: the world position of a chunk-local cell's centre, a scaled offset,
 * and an edge test that treats Integer.MIN_VALUE as invalid.
 */
package game.render;

public final class CoordMath {
    private CoordMath() {
    }

    private static boolean isValid(int value) {
        return value != Integer.MIN_VALUE;
    }

    public static float cellCenter(int cx, int localX, int cx2) {
        // cx << 5 multiplies by 32, so cx = 2 and localX = 3 give 67.5.
        return (cx << 5) + localX + 0.5F;
    }

    public static float offsetPos(int value, float offset, float cx) {
        return value + (offset * cx);
    }

    public static boolean isSolidEdge(int value, boolean topSolid, boolean neighborRight, boolean neighborLeft) {
        return isValid(value) && topSolid && !neighborRight && neighborLeft;
    }
}
