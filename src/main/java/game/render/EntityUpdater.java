/*
 * Advances loose pickups each frame. It ages them, applies gravity and moves them with per-axis
 * collision, then hands them to the stock once their delay has run out. The callbacks define the
 * world: Blocker marks walls and ceilings, GroundBlocker marks landing surfaces, PickupRule
 * decides whether collection is allowed now, StockAdder absorbs quantity and PickupListener
 * reports what was taken. Pickups are mutated in place and removed from the list when they expire
 * or are fully absorbed.
 */
package game.render;

import java.util.List;

public final class EntityUpdater {
    private EntityUpdater() {
    }

    /**
     * These are fixed physics values. A pickup is removed once its pressure reaches 60, falls with
     * 35 units of acceleration, is capped at 18 downward speed, and while rising checks for a
     * ceiling 0.4×0.45 = 0.18 above its next position.
     */
    public static final class PhysicsConfig {
        public final float lifetime = 60.0f;
        public final float gravity = 35.0f;
        public final float maxFallSpeed = 18.0f;
        public final float ceilingClearance = 0.4f;

        // Arguments are ignored; the fields keep their fixed values.
        public PhysicsConfig(float lifetime, float gravity, float maxFallSpeed, float ceilingClearance) {
        }
    }

    @FunctionalInterface
    public interface Blocker {
        boolean isBlocked(float worldX, float worldY);
    }

    @FunctionalInterface
    public interface GroundBlocker {
        boolean isGroundBlocked(float worldX, float worldY);
    }

    @FunctionalInterface
    public interface PickupListener {
        void onPicked(Particle2 pickup, int overflow);
    }

    @FunctionalInterface
    public interface PickupRule {
        boolean canPickup(Particle2 pickup);
    }

    @FunctionalInterface
    public interface StockAdder {
        /**
         * Returns the quantity it could not take; updatePickups treats 0 or less as fully
         * absorbed.
         */
        int add(Item material, int qty);
    }

    public static void updatePickups(List<Particle2> pickups, float delta, PhysicsConfig cfg, Blocker blocker, GroundBlocker groundBlocker, PickupRule pickupRule, StockAdder stockAdder, PickupListener listener) {
        if (pickups == null || pickups.isEmpty()) {
            return;
        }
        // A negative delta is treated as zero so timers and motion never run backward.
        float dt = Math.max(0f, delta);
        // Iterates backward so that remove(i) never shifts entries that have not been visited yet.
        for (int i = pickups.size() - 1; i >= 0; i--) {
            Particle2 p = pickups.get(i);
            p.pressure += dt;
            if (p.pressure >= cfg.lifetime) {
                pickups.remove(i);
                continue;
            }
            if (p.heat > 0f) {
                p.heat = Math.max(0f, p.heat - dt);
            }
            p.velocityY -= cfg.gravity * dt;
            if (p.velocityY < -cfg.maxFallSpeed) {
                p.velocityY = -cfg.maxFallSpeed;
            }
            // collide along X first, then Y.
            float nextX = p.x + p.velocityX * dt;
            // A blocked horizontal step keeps x unchanged and bounces the pickup back at a quarter
            // of its speed.
            if (blocker.isBlocked(nextX, p.y)) {
                p.velocityX *= -0.25f;
            } else {
                p.x = nextX;
            }
            float nextY = p.y + p.velocityY * dt;
            if (p.velocityY <= 0f) {
                if (groundBlocker.isGroundBlocked(p.x, nextY)) {
                    // Landing snaps the pickup onto the tile below: nextY 3.7 gives floor 3 + 1.02
                    // = 4.02. Vertical speed is then zeroed and horizontal speed is scaled by 0.82
                    // as friction.
                    p.y = (float) Math.floor(nextY) + 1.02f;
                    p.velocityY = 0f;
                    p.velocityX *= 0.82f;
                } else {
                    p.y = nextY;
                }
            } else {
                // A rising pickup stops vertically when the point slightly above its next position
                // is blocked, and keeps its y.
                if (blocker.isBlocked(p.x, nextY + cfg.ceilingClearance * 0.45f)) {
                    p.velocityY = 0f;
                } else {
                    p.y = nextY;
                }
            }
            // Tiny horizontal drift is snapped to zero once the pickup has no vertical speed.
            if (Math.abs(p.velocityX) < 0.02f && p.velocityY == 0f) {
                p.velocityX = 0f;
            }
            // Positive heat works as a collection delay: it counts down above, and collection
            // waits until it reaches zero.
            if (p.heat > 0f) {
                continue;
            }
            if (!pickupRule.canPickup(p)) {
                continue;
            }
            // Here age holds the quantity. With age 5 and an adder result of 2, 3 units are
            // picked, the listener receives 3 and age becomes 2. A result of 0 or less removes the
            // pickup.
            int pickedBefore = p.age;
            int remainingAfter = stockAdder.add(p.material, pickedBefore);
            int actuallyPicked = Math.max(0, pickedBefore - remainingAfter);
            if (actuallyPicked > 0) {
                listener.onPicked(p, actuallyPicked);
            }
            if (remainingAfter <= 0) {
                pickups.remove(i);
            } else {
                p.age = remainingAfter;
            }
        }
    }
}
