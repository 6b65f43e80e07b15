/*
 * Runs player attack drones each frame. Spawning sets up flight state and a first fire delay. Each
 * update ages every drone, removes spent ones and lets launched drones fly under gravity while
 * lungTime lasts. After that, a drone either closes on a visible target and shoots or wanders.
 * Movement, collision and hashing come from DroneSteering, while targeting, sight checks, shooting
 * and expiry come in as callbacks. fuelLeft is the fire cooldown shared by spawnAttackDrone,
 * aimAndFire and muzzleXFire.
 */
package game.render;

import java.util.List;

public final class AttackDroneAi {
    private AttackDroneAi() {
    }

    public static void spawnAttackDrone(GameObject drone, float directionX, float directionY) {
        if (drone.kind != EntityType.PLAYER_ATTACK_DRONE) {
            return;
        }
        DroneSteering.spawn(drone, directionX, directionY, 38.0f, 0.58f);
        // The first cooldown is 0.25 s plus up to 0.20 s from a hash of the id, so drones with
        // different ids start firing at different moments; a hash of 0.5 gives 0.35 s.
        drone.fuelLeft = 0.25f + DroneSteering.hashToUnit(drone.id ^ 0x54A17L) * 0.20f;
    }

    public static void runAttackDrones(
            List<GameObject> drones,
            float deltaSeconds,
            DroneSteering.BlockTest blocked,
            TargetFinder targetFinder,
            LineOfSightTest lineOfSight,
            ShotFirer shotFirer,
            ExpiredHandler expiredHandler
    ) {
        // Without a block test no movement can run, so the whole update is skipped; the other
        // callbacks may each be null.
        if (drones == null || drones.isEmpty() || deltaSeconds <= 0f || blocked == null) {
            return;
        }

        // Walking backwards lets drones.remove(i) run without shifting drones that are not yet
        // visited.
        for (int i = drones.size() - 1; i >= 0; i--) {
            GameObject drone = drones.get(i);
            if (drone == null || drone.kind != EntityType.PLAYER_ATTACK_DRONE || !drone.active) {
                continue;
            }

            // smeltProgress counts age upward and feeds the hash seeds in steering and firing,
            // tremorTime counts the lifetime down, and fuelLeft counts the cooldown down.
            drone.smeltProgress += deltaSeconds;
            drone.tremorTime -= deltaSeconds;
            drone.fuelLeft -= deltaSeconds;
            // The handler sees the drone already marked inactive but before it is taken out of the
            // list.
            if (drone.tremorTime <= 0f || drone.health <= 0) {
                drone.active = false;
                if (expiredHandler != null) {
                    expiredHandler.onExpired(drone);
                }
                drones.remove(i);
                continue;
            }

            // While lungTime is positive the drone only flies and collides, with no targeting or
            // firing.
            if (drone.lungTime > 0f) {
                DroneSteering.moveWithCollision(drone, deltaSeconds, blocked);
                continue;
            }

            // The muzzle sits 0.42 widths ahead of the center on the facing side (stackLimit is -1
            // or 1) and slightly above the center.
            float muzzleX = drone.x + drone.stackLimit * drone.width * 0.42f;
            float muzzleY = DroneSteering.getCenterY(drone) + drone.height * 0.08f;
            GameObject target = targetFinder == null ? null : targetFinder.findTarget(drone, muzzleX, muzzleY, 18.0f);
            // The aim point is 56% up the target's height, and a null sight test counts as a clear
            // line.
            boolean hasTarget = target != null && target.active && target.health > 0
                    && (lineOfSight == null || lineOfSight.hasLineOfSight(muzzleX, muzzleY, target.x, target.y + target.height * 0.56f));
            if (hasTarget) {
                aimAndFire(drone, target, deltaSeconds, blocked, shotFirer);
            } else {
                steerIdle(drone, deltaSeconds, blocked);
            }
        }
    }

    /**
     * Picks a steer point from the distance to the target, moves toward it, then fires if the
     * cooldown has run out.
     */
    private static void aimAndFire(
            GameObject drone,
            GameObject target,
            float deltaSeconds,
            DroneSteering.BlockTest blocked,
            ShotFirer shotFirer
    ) {
        float cx = DroneSteering.getCenterY(drone);
        float targetX = target.x;
        float targetY = target.y + target.height * 0.56f;
        float dx = targetX - drone.x;
        float dy = targetY - cx;
        float dist = Math.max(0.001f, (float) Math.sqrt(dx * dx + dy * dy));
        float unitX = dx / dist;
        float unitY = dy / dist;
        // Farther than 9.5 the drone heads for a point 8 units short of the target; nearer than
        // 4.5 it backs off 4 units; in between it strafes 2.4 units sideways, with the side set by
        // the parity of the id. At a distance of 20 straight to the right, homeX becomes targetX -
        // 8.
        float ideal = 9.5f;
        if (dist > ideal) {
            drone.homeX = targetX - unitX * 8f;
            drone.centerY = targetY - unitY * 8f;
        } else if (dist < 4.5f) {
            drone.homeX = drone.x - unitX * 4f;
            drone.centerY = cx - unitY * 4f;
        } else {
            float side = (drone.id & 1L) == 0L ? 1f : -1f;
            drone.homeX = drone.x - unitY * side * 2.4f;
            drone.centerY = cx + unitX * side * 2.4f;
        }
        // A positive breath keeps isNearTarget checking distance, so if the target is lost the
        // drone keeps heading for this point instead of picking a new one at once.
        drone.breath = 0.30f;
        DroneSteering.steerTowardTarget(drone, deltaSeconds, blocked);

        // Movement still happens each frame, but a shot goes out only once the cooldown is at or
        // below zero and a firer exists.
        if (drone.fuelLeft > 0f || shotFirer == null) {
            return;
        }
        muzzleXFire(drone, target, shotFirer);
    }

    /**
     * Works out the muzzle again because steering has just moved the drone.
     */
    private static void muzzleXFire(GameObject drone, GameObject target, ShotFirer shotFirer) {
        float muzzleX = drone.x + drone.stackLimit * drone.width * 0.42f;
        float muzzleY = DroneSteering.getCenterY(drone) + drone.height * 0.08f;
        float dx = target.x - muzzleX;
        float dy = target.y + target.height * 0.56f - muzzleY;
        float length = (float) Math.sqrt(dx * dx + dy * dy);
        // When the muzzle lies on the aim point no shot is fired and the cooldown stays spent, so
        // the next frame tries again.
        if (length <= 0.001f) {
            return;
        }
        float dirX = dx / length;
        float dirY = dy / length;
        // Turns the drone toward the shot, which moves the muzzle to that side from the next frame
        // on.
        drone.stackLimit = dirX < 0f ? -1 : 1;
        shotFirer.fire(drone, muzzleX, muzzleY, dirX, dirY);
        // The cooldown is 0.42 s times a factor from 0.90 to 1.10, hashed from the id and the age
        // bits, giving about 0.378 to 0.462 s between shots.
        float pulse = 0.90f + DroneSteering.hashToUnit(drone.id ^ Float.floatToIntBits(drone.smeltProgress)) * 0.20f;
        drone.fuelLeft = 0.42f * pulse;
    }

    /**
     * Counts the steer time down and plans a new point once it is used up or reached; with no
     * value sampler this is the unguided 20-ray wander.
     */
    private static void steerIdle(GameObject drone, float deltaSeconds, DroneSteering.BlockTest blocked) {
        drone.breath -= deltaSeconds;
        if (DroneSteering.isNearTarget(drone)) {
            DroneSteering.chooseSteerTarget(drone, blocked, null);
        }
        DroneSteering.steerTowardTarget(drone, deltaSeconds, blocked);
    }

    /**
     * A null result means no target; the drone passes 18 as the range.
     */
    @FunctionalInterface
    public interface TargetFinder {
        GameObject findTarget(GameObject drone, float muzzleX, float muzzleY, float range);
    }

    @FunctionalInterface
    public interface LineOfSightTest {
        boolean hasLineOfSight(float fromX, float fromY, float toX, float toY);
    }

    @FunctionalInterface
    public interface ShotFirer {
        void fire(GameObject drone, float originX, float originY, float directionX, float directionY);
    }

    @FunctionalInterface
    public interface ExpiredHandler {
        void onExpired(GameObject drone);
    }
}
