/*
 * Computes a float from x, y and radius as one linear expression.
 */
package game.render;

public final class CurveMath {
    private CurveMath() {
    }

    public static float computeCurve(float x, float y, float z, float radius) {
        return -319.0f * x + radius * 0.5f - (y + 5.0f * x);
    }
}
