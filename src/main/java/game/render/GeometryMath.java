/*
 * Float helpers that push a coordinate sideways and test points against a circle whose vertical
 * axis is scaled; the two radius tests differ only in whether the boundary counts.
 */
package game.render;

/**
 * Small geometry helpers.
 */
public final class GeometryMath {

    private GeometryMath() {
    }

    /**
     * When v's magnitude is below 0.05, x is returned unchanged; otherwise x moves 0.55 of the
     * width (width floored at 1) toward v's sign, e.g. w=2, v=-3 gives x-1.1.
     */
    public static float nudgeAlongAxis(float x, float v, float w, float h) {
        if (Math.abs(v) < 0.05f) {
            return x;
        }
        return x + Math.signum(v) * (Math.max(1.0f, w) * 0.55f);
    }

    public static boolean withinRadius(float worldX, float worldY, float cx, float cy, float radius, float ellipseY) {
        float dx = worldX - cx;
        float dy = (worldY - cy) * ellipseY;
        // Radius is floored at 1, so a tiny or negative radius still tests a unit circle.
        float r = Math.max(1.0f, radius);
        float rr = r * r;
        return dx * dx + dy * dy <= rr;
    }

    public static boolean strictlyWithinRadius(float worldX, float worldY, float cx, float cy, float radius, float ellipseY) {
        float dx = worldX - cx;
        float dy = (worldY - cy) * ellipseY;
        float r = Math.max(1.0f, radius);
        float rr = r * r;
        return dx * dx + dy * dy < rr;
    }

    public static float pick(boolean takeB, float a, float b) {
        return takeB ? b : a;
    }
}
