/*
 * Four floored linear scalings where the floor wins for small bodies: bodyWidth 1 gives grappleX
 * max(0.45, 0.22) = 0.45, while bodyWidth 4 gives 0.88.
 */
package game.render;

/**
 * Sizes of objects the player sets down, scaled from the player's body size: a thrown mine or
 * charge (grapple) and a deployed turret (place). X values are half-widths, Y values heights.
 */
public final class AimOrigins {
    private AimOrigins() {}

    public static float grappleX(float bodyWidth) {
        return Math.max(0.45f, bodyWidth * 0.22f);
    }

    public static float grappleY(float bodyHeight) {
        return Math.max(0.3f, bodyHeight * 0.12f);
    }

    public static float placeX(float bodyWidth) {
        return Math.max(0.8f, bodyWidth * 0.36f);
    }

    public static float placeY(float bodyHeight) {
        return Math.max(1.4f, bodyHeight * 0.62f);
    }
}
