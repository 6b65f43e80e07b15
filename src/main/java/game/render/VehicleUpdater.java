/*
 * Runs the per-frame vehicle update through VehicleWorld callbacks. It fills in hull capacity
 * lazily, calls onTick, checks for a wreck, applies forces, tests mounting, and applies lift when
 * unmounted, followed by a second wreck check. A ready rider ends the update early. Otherwise
 * motion depends on type: submarines away from the surface steer toward the terrain floor,
 * microcraft and hover tanks bob and damp their velocity, and the rest fall under gravity unless a
 * solid tile is under their feet. smeltProgress serves as the phase clock for bobbing.
 */
package game.render;

import com.badlogic.gdx.math.MathUtils;

public final class VehicleUpdater {
    public interface VehicleWorld {
        void onTick(GameObject vehicle);
        void onWrecked(GameObject vehicle, String reason);
        void applyForces(GameObject vehicle, float dt);
        boolean isMounted(GameObject vehicle);
        void applyLift(GameObject vehicle, float dt);
        void onRiderIdle();
        float getSurfaceDistance(GameObject vehicle);
        float getTerrainHeight(float x, float fallbackY, int maxDistance);
        boolean isBlocked(float x, float y, float width, float height);
        boolean isSolid(int tx, int ty);
    }

    public final void updateVehicle(GameObject vehicle, float dt, boolean mountedRiderReady, VehicleWorld world) {
        if (vehicle == null || world == null) return;
        // Treats ticks at zero or below as uninitialised, and also gives a vehicle with no health
        // full hull health.
        if (vehicle.ticks <= 0) {
            vehicle.ticks = VehicleTypes.hullCapacity(vehicle.depth);
            if (vehicle.health <= 0) vehicle.health = vehicle.ticks;
        }
        world.onTick(vehicle);
        // Checks health after onTick, so any health change made there is seen before forces are
        // applied.
        if (vehicle.health <= 0) {
            world.onWrecked(vehicle, "vehicle wreck");
            return;
        }
        world.applyForces(vehicle, dt);
        boolean mounted = world.isMounted(vehicle);
        if (!mounted) {
            world.applyLift(vehicle, dt);
            if (vehicle.health <= 0) {
                world.onWrecked(vehicle, "vehicle wreck");
                return;
            }
        }
        // A mounted vehicle with a ready rider hands control to onRiderIdle and skips all motion
        // below.
        if (mounted && mountedRiderReady) {
            world.onRiderIdle();
            return;
        }

        vehicle.smeltProgress += dt;
        VehicleType type = VehicleTypes.typeOf(vehicle.depth);
        if (type == VehicleType.SUBMARINE_POD) {
            // A submarine within 0.1 of the surface falls through to the gravity path below.
            if (updateSubmarine(vehicle, dt, world)) return;
        }
        if (type == VehicleType.MICROCRAFT || type == VehicleType.HOVER_TANK) {
            // Hover tanks bob slower and smaller than microcraft. Both damp velocity toward zero
            // at rates capped at a full step.
            float hover = type == VehicleType.HOVER_TANK ? 2.8f : 3.6f;
            float hoverStrength = type == VehicleType.HOVER_TANK ? 0.006f : 0.01f;
            vehicle.y += MathUtils.sin(vehicle.smeltProgress * hover) * hoverStrength;
            vehicle.velX = MathUtils.lerp(vehicle.velX, 0f, Math.min(1f, dt * 8f));
            vehicle.velY = MathUtils.lerp(vehicle.velY, 0f, Math.min(1f, dt * 9f));
            return;
        }

        // The foot tile uses rounded x and the floor of y minus 0.08, so a vehicle resting on a
        // tile top checks that tile.
        int feetX = Math.round(vehicle.x);
        int feetY = (int) Math.floor(vehicle.y - 0.08f);
        if (world.isSolid(feetX, feetY)) {
            vehicle.velY = 0f;
            return;
        }

        // Gravity is 7.8 per second squared, with a terminal speed of 12 downward.
        vehicle.velY = Math.max(vehicle.velY - 7.8f * dt, -12f);
        float nextY = vehicle.y + vehicle.velY * dt;
        if (!world.isBlocked(vehicle.x, nextY, vehicle.width, vehicle.height)) {
            vehicle.y = nextY;
        } else {
            vehicle.velY = 0f;
        }
    }

    private boolean updateSubmarine(GameObject vehicle, float dt, VehicleWorld world) {
        float surfaceDistance = world.getSurfaceDistance(vehicle);
        // Returns false when the surface is within 0.1, so the caller uses ground motion.
        if (surfaceDistance <= 0.1f) return false;

        vehicle.smeltProgress += dt;
        float bob = MathUtils.sin(vehicle.smeltProgress * 1.8f) * 0.0052f;
        float floor = world.getTerrainHeight(vehicle.x, vehicle.y, 48);
        // When no finite floor is found within 48, the submarine eases toward a slow sink of 0.25
        // per second.
        if (!Float.isFinite(floor)) {
            vehicle.velY = MathUtils.lerp(vehicle.velY, -0.25f, Math.min(1f, dt * 4f));
            applyVerticalVelocity(vehicle, dt, world);
        } else {
            // The target height is the floor minus 38% of the height plus a bob. Example: 1 unit
            // below the target gives 6.2, clamped to 2.8.
            float diveHeight = floor - vehicle.height * 0.38f + bob;
            float targetVelocity = MathUtils.clamp((diveHeight - vehicle.y) * 6.2f, -1.8f, 2.8f);
            vehicle.velY = MathUtils.lerp(vehicle.velY, targetVelocity, Math.min(1f, dt * 8f));
            applyVerticalVelocity(vehicle, dt, world);
        }
        vehicle.velX = MathUtils.lerp(vehicle.velX, 0f, Math.min(1f, dt * 5f));
        // Refills kills toward deaths at 0.32 units per second through the accumulator, while
        // scoreTime recovers at 0.55 per second up to rangeX.
        if (vehicle.kills < vehicle.deaths) {
            vehicle.lifeTimer -= 0.32f * dt;
            while (vehicle.lifeTimer <= -1f && vehicle.kills < vehicle.deaths) {
                vehicle.lifeTimer += 1f;
                vehicle.kills += 1;
            }
        }
        vehicle.scoreTime = Math.min(vehicle.rangeX, vehicle.scoreTime + dt * 0.55f);
        return true;
    }

    /**
     * Either takes the whole step or zeroes velocity when blocked; there is no partial move up to
     * the obstacle.
     */
    public static void applyVerticalVelocity(GameObject vehicle, float dt, VehicleWorld world) {
        float nextY = vehicle.y + vehicle.velY * dt;
        if (!world.isBlocked(vehicle.x, nextY, vehicle.width, vehicle.height)) {
            vehicle.y = nextY;
        } else {
            vehicle.velY = 0f;
        }
    }
}
