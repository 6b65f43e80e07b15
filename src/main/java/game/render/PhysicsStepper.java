/*
 * Advances one object by one frame of simple platform physics. It lifts the object out of any
 * overlap, then applies horizontal damping and gravity. Each axis then moves through a
 * caller-supplied Mover, and a shortfall between requested and actual movement counts as a
 * collision. Finally, a support check applies ground friction.
 */
package game.render;

public final class PhysicsStepper {

    private PhysicsStepper() {
    }

    @FunctionalInterface
    public interface Blocker {
        boolean isBlocked(float x, float y, float w, float h);
    }

    @FunctionalInterface
    public interface Mover {
        float move(GameObject obj, float delta, boolean isX);
    }

    @FunctionalInterface
    public interface SupportCheck {
        boolean hasSupport(GameObject obj, float x, float y);
    }

    public static void applyPhysics(GameObject obj,
                                    float dt,
                                    float maxSpeed,
                                    float reserved,
                                    Blocker blocker,
                                    Mover mover,
                                    SupportCheck supportCheck) {
        if (obj == null || dt <= 0f || blocker == null || mover == null || supportCheck == null) {
            return;
        }

        // If the object starts overlapping, it is lifted in 0.22 steps, up to 12 times (2.64
        // units). If none of those spots is clear, it stays put and the frame continues.
        if (blocker.isBlocked(obj.x, obj.y, obj.width, obj.height)) {
            for (int step = 1; step <= 12; step++) {
                float next = obj.y + (step * 0.22f);
                if (!blocker.isBlocked(obj.x, next, obj.width, obj.height)) {
                    obj.y = next;
                    // Any downward speed is cancelled after the lift.
                    obj.velY = Math.max(0f, obj.velY);
                    break;
                }
            }
        }

        obj.velX *= 0.985f;

        // maxSpeed caps only falling speed and is floored at 1. Gravity is 35 units/s², so dt 0.1
        // subtracts 3.5.
        float limit = Math.max(1f, maxSpeed);
        obj.velY -= 35f * dt;
        obj.velY = Math.max(obj.velY, -limit);

        float step = obj.velX * dt;
        float moved = mover.move(obj, step, true);
        // A horizontal move cut short by more than 0.0005 counts as hitting a wall and bounces
        // back at 22% of the speed.
        if (Math.abs(moved - step) > 0.0005f) {
            obj.velX *= -0.22f;
        }

        float step2 = obj.velY * dt;
        float moved2 = mover.move(obj, step2, false);
        if (Math.abs(moved2 - step2) > 0.0005f) {
            // A blocked downward move is a landing: it stops vertical motion and removes 18% of
            // horizontal speed. A blocked upward move only stops vertical motion.
            if (step2 <= 0f) {
                obj.velY = 0f;
                obj.velX *= 0.82f;
            } else {
                obj.velY = 0f;
            }
        }

        // Support is checked at the position reached after both moves.
        boolean onGround = supportCheck.hasSupport(obj, obj.x, obj.y);
        if (onGround) {
            obj.velX *= 0.95f;
            if (Math.abs(obj.velY) < 0.08f) {
                obj.velY = 0f;
            }
        }

        // Tiny horizontal drift snaps to zero only while vertical speed is exactly zero.
        if (Math.abs(obj.velX) < 0.015f && obj.velY == 0f) {
            obj.velX = 0f;
        }
    }
}
