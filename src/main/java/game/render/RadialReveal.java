/*
 * Casts 72 evenly spaced rays from a point and samples each one every half tile. Every newly
 * entered tile is passed to the Revealer until a sight-blocking tile or the radius ends the ray.
 * Terrain checks and reveal effects stay with the caller's callbacks.
 */
package game.render;

import com.badlogic.gdx.math.MathUtils;

/**
 * Reveals the tiles seen from a point: rays go out to a radius and stop at the first tile that
 * blocks sight, which is itself revealed (DroneAi).
 */
public final class RadialReveal {
    private static final int RAYS = 72;
    private static final float STEP = 0.5f;

    private RadialReveal() {
    }

    @FunctionalInterface
    public interface TileResolver {
        boolean blocksSight(int tileX, int tileY);
    }

    @FunctionalInterface
    public interface Revealer {
        void reveal(int tileX, int tileY);
    }

    /**
     * A tile crossed by several rays is passed to the revealer once per ray. A radius of zero or
     * less reveals nothing.
     */
    public static void revealRadius(float x, float y, int radius, TileResolver terrain, Revealer revealer) {
        if (radius <= 0 || terrain == null || revealer == null) return;
        for (int r = 0; r < RAYS; r++) {
            // The 72 rays are 5 degrees apart, so at radius 10 neighbouring rays are less than a
            // tile apart at the rim.
            float angle = r * MathUtils.PI2 / RAYS;
            float stepX = MathUtils.cos(angle) * STEP;
            float stepY = MathUtils.sin(angle) * STEP;
            int lastX = Integer.MIN_VALUE;
            int lastY = Integer.MIN_VALUE;
            // Radius 4 gives samples at d 0, 0.5, ..., 4, nine in all. The start tile is always
            // revealed, and it stops the ray at once if it blocks sight.
            for (float d = 0f; d <= radius; d += STEP) {
                int tx = MathUtils.floor(x + stepX * (d / STEP));
                int ty = MathUtils.floor(y + stepY * (d / STEP));
                // Only a repeat of the previous sample's tile is skipped, which is enough to
                // reveal each tile once per ray.
                if (tx == lastX && ty == lastY) continue;
                lastX = tx;
                lastY = ty;
                revealer.reveal(tx, ty);
                if (terrain.blocksSight(tx, ty)) break;
            }
        }
    }
}
