/*
 * Runs player scout drones. They age, expire and fly under gravity after launch the same way
 * attack drones do. Then they wander with the steering planner, guided toward unexplored tiles
 * when an explored test is given, and reveal terrain around themselves at a fixed interval.
 * Removal goes backwards through the list after the expiry handler has run.
 */
package game.render;

import java.util.List;

public final class DroneAi {
    private DroneAi() {
    }

    public static void spawnDrone(GameObject drone, float directionX, float directionY) {
        if (drone.kind != EntityType.PLAYER_DRONE) {
            return;
        }
        // 48 becomes the lifetime, against 38 for attack drones.
        DroneSteering.spawn(drone, directionX, directionY, 48.0f, 0.58f);
    }

    public static void updateDrones(
            List<GameObject> drones,
            float deltaSeconds,
            DroneSteering.BlockTest blocked,
            ExploredTest explored,
            RadialReveal.TileResolver terrainResolver,
            RadialReveal.Revealer revealer,
            DroneExpiredHandler expiredHandler
    ) {
        if (drones == null || drones.isEmpty() || deltaSeconds <= 0f || blocked == null) {
            return;
        }

        for (int i = drones.size() - 1; i >= 0; i--) {
            GameObject drone = drones.get(i);
            if (drone == null || drone.kind != EntityType.PLAYER_DRONE || !drone.active) {
                continue;
            }
            drone.smeltProgress += deltaSeconds;
            drone.tremorTime -= deltaSeconds;
            if (drone.tremorTime <= 0f || drone.health <= 0) {
                drone.active = false;
                if (expiredHandler != null) {
                    expiredHandler.onExpired(drone);
                }
                drones.remove(i);
                continue;
            }

            if (drone.lungTime > 0f) {
                DroneSteering.moveWithCollision(drone, deltaSeconds, blocked);
            } else {
                drone.breath -= deltaSeconds;
                if (DroneSteering.isNearTarget(drone)) {
                    // The sampler returns 1 for unexplored tiles and 0 for explored ones, so
                    // guided rays that cross unexplored ground score higher. Without the test the
                    // drone uses the unguided 20-ray wander.
                    DroneSteering.chooseSteerTarget(drone, blocked, explored == null ? null : (x, y) -> explored.isExplored(x, y) ? 0f : 1f);
                }
                DroneSteering.steerTowardTarget(drone, deltaSeconds, blocked);
            }
            // Reveals run every frame, including during the launch flight.
            emitSparks(drone, deltaSeconds, terrainResolver, revealer);
        }
    }

    private static void emitSparks(GameObject drone, float deltaSeconds, RadialReveal.TileResolver terrainResolver, RadialReveal.Revealer revealer) {
        if (terrainResolver == null || revealer == null) {
            return;
        }
        // tremor is the countdown to the next reveal. Spawn sets it to 0, so the first update
        // reveals at once, and after that a radius of 12 is revealed about every 0.16 s.
        drone.tremor -= deltaSeconds;
        if (drone.tremor > 0f) {
            return;
        }
        drone.tremor = 0.16f;
        RadialReveal.revealRadius(drone.x, DroneSteering.getCenterY(drone), 12, terrainResolver, revealer);
    }

    @FunctionalInterface
    public interface ExploredTest {
        boolean isExplored(int x, int y);
    }

    @FunctionalInterface
    public interface DroneExpiredHandler {
        void onExpired(GameObject drone);
    }
}
