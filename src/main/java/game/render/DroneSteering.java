/*
 * Provides shared drone movement. spawn sets launch velocity, lifetime and the launch timer
 * lungTime, and moveWithCollision flies that arc under gravity. After that, callers use
 * isNearTarget to decide when chooseSteerTarget sets a new steer point (homeX, centerY), and
 * steerTowardTarget eases the velocity toward it with sub-stepped, sliding collision. breath is
 * the time left on the current steer point; a failed move clears it so a new point gets chosen.
 * hashToUnit gives repeatable pseudo-random values from ids and ages.
 */
package game.render;

public final class DroneSteering {
    private DroneSteering() {
    }

    public static void spawn(GameObject drone, float directionX, float directionY, float speed, float range) {
        if (drone == null) {
            return;
        }
        drone.active = true;
        // Ticks is raised to at least 1 and health starts equal to it.
        drone.ticks = Math.max(1, drone.ticks);
        drone.health = drone.ticks;
        drone.velX = directionX;
        drone.velY = directionY;
        drone.homeX = drone.x;
        drone.centerY = drone.y + drone.height * 0.5f;
        drone.tremor = 0f;
        // The speed argument is used as the lifetime tremorTime, floored at 0.1.
        drone.tremorTime = Math.max(0.1f, speed);
        drone.lungTime = Math.max(0f, 0.58f);
        drone.breath = 0f;
        drone.smeltProgress = 0f;
        drone.fuelLeft = 0f;
        drone.stackLimit = directionX < 0f ? -1 : 1;
    }

    public static void moveWithCollision(GameObject drone, float deltaSeconds, BlockTest blocked) {
        if (drone == null || blocked == null || deltaSeconds <= 0f) {
            return;
        }

        drone.lungTime = Math.max(0f, drone.lungTime - deltaSeconds);
        float gravity = 34.0f;
        drone.velY -= gravity * deltaSeconds;

        float speed = (float) Math.sqrt(drone.velX * drone.velX + drone.velY * drone.velY);
        float maxStep = 0.2f;
        // The move is split so no sub-step covers more than 0.2 units. A speed of 30 over 0.016 s
        // covers 0.48 units, which gives 3 sub-steps.
        int subdivisions = Math.max(1, (int) Math.ceil((speed * deltaSeconds) / maxStep));
        float step = deltaSeconds / subdivisions;

        for (int i = 0; i < subdivisions; i++) {
            float nextX = drone.x + drone.velX * step;
            float nextY = drone.y + drone.velY * step;
            // On a hit the launch ends. Horizontal speed bounces back at 12%, and vertical speed
            // keeps only an upward part: a fall at -10 becomes 0.8.
            if (blocked.isBlocked(nextX, nextY, drone.width, drone.height)) {
                drone.lungTime = 0f;
                drone.velX *= -0.12f;
                drone.velY = Math.max(0f, drone.velY * -0.08f);
                break;
            }
            drone.x = nextX;
            drone.y = nextY;
        }

        // Once the launch ends the velocity is damped and breath is cleared, so the first steering
        // update plans a target.
        if (drone.lungTime <= 0f) {
            drone.velX *= 0.30f;
            drone.velY *= 0.20f;
            drone.breath = 0f;
        }
        updateFacing(drone);
    }

    /**
     * No time left on the steer point counts as arrived. Otherwise the drone counts as arrived
     * within 0.42 units, and 0.1764 is 0.42 squared.
     */
    public static boolean isNearTarget(GameObject drone) {
        if (drone == null || drone.breath <= 0f) {
            return true;
        }
        float dx = drone.homeX - drone.x;
        float dy = drone.centerY - getCenterY(drone);
        return dx * dx + dy * dy <= 0.17639999f;
    }

    // Casts rays in a golden-angle spread and picks the best reachable endpoint; with a sampler,
    // rays that pass over positive values score higher.
    public static void chooseSteerTarget(GameObject drone, BlockTest blocked, ValueSampler valueSampler) {
        if (drone == null || blocked == null) {
            return;
        }

        float centerY = getCenterY(drone);
        // The heading follows the velocity when it is noticeable and the facing otherwise;
        // turnBias uses it to favour rays ahead.
        float heading = Math.abs(drone.velX) + Math.abs(drone.velY) > 0.08f
                ? (float) Math.atan2(drone.velY, drone.velX)
                : (drone.stackLimit < 0 ? (float) Math.PI : 0f);
        // stepSeed changes once per 1.15 s of age, so the fan of rays stays the same within a step
        // and changes between steps.
        long stepSeed = Math.max(0L, (long) (drone.smeltProgress / 1.15f));
        float base = hashToUnit(drone.id ^ stepSeed * 0x9E3779B97F4A7C15L) * 6.2831855f;
        float best = -Float.MAX_VALUE;
        float bestX = drone.x;
        float bestY = centerY;
        boolean guided = valueSampler != null;
        int rayCount = guided ? 36 : 20;

        for (int i = 0; i < rayCount; i++) {
            // Rays are spaced by about 2.4 rad, the golden angle, which spreads them around the
            // circle without lining up.
            float angle = base + i * 2.3999631f;
            // Guided rays reach 15.5 to 26 units and unguided rays 5 to 10.5.
            float reach = guided
                    ? 15.5f + hashToUnit(drone.id * 31L + stepSeed * 17L + i * 101L) * 10.5f
                    : 5.0f + hashToUnit(drone.id * 31L + stepSeed * 17L + i * 101L) * 5.5f;
            float clear = 0f;
            float touchedValue = 0f;
            float firstValue = -1f;
            float ray = 0.65f;
            // Marches out in 0.65 steps, testing a box centered on each sample; the half height is
            // taken off because y is the bottom edge. clear ends as the last free distance.
            while (ray <= reach) {
                float sampleX = drone.x + (float) Math.cos(angle) * ray;
                float sampleY = centerY + (float) Math.sin(angle) * ray;
                if (blocked.isBlocked(sampleX, sampleY - drone.height * 0.5f, drone.width, drone.height)) {
                    break;
                }
                clear = ray;
                if (valueSampler != null) {
                    float value = Math.max(0f, valueSampler.valueAt((int) Math.floor(sampleX), (int) Math.floor(sampleY)));
                    if (value > 0f) {
                        if (firstValue < 0f) {
                            firstValue = ray;
                        }
                        // Values count from 0.75× near the drone up to 1.6× at full reach.
                        touchedValue += value * (0.75f + (ray / reach) * 0.85f);
                    }
                }
                ray += 0.65f;
            }
            // Rays with less than 1.3 free, two steps, are dropped.
            if (clear < 1.3f) {
                continue;
            }

            float turnBias = (float) Math.cos(angle - heading);
            // Guided scores favour value found along the ray, an early first hit, free length and
            // the heading. They take off 8 when a ray finds nothing and is shorter than 9.84.
            // Unguided scores are free length plus the heading bias.
            float score = guided
                    ? (touchedValue * 6.4f
                    + (firstValue < 0f ? 0f : 9.0f + Math.max(0f, reach - firstValue) * 0.22f)
                    + clear * 0.28f
                    + turnBias * 1.15f
                    - (firstValue < 0f && clear < 9.84f ? 8.0f : 0f))
                    : clear + turnBias * 0.8f;
            if (score > best) {
                best = score;
                bestX = drone.x + (float) Math.cos(angle) * clear;
                bestY = centerY + (float) Math.sin(angle) * clear;
            }
        }

        drone.homeX = bestX;
        drone.centerY = bestY;
        // If no ray was usable the drone stays put and tries again after 0.28 s; otherwise the
        // point holds for 1.15 s, or about 1.9 s when guided.
        drone.breath = best == -Float.MAX_VALUE ? 0.28f : 1.15f * (guided ? 1.65f : 1.0f);
    }

    public static void steerTowardTarget(GameObject drone, float deltaSeconds, BlockTest blocked) {
        if (drone == null || blocked == null || deltaSeconds <= 0f) {
            return;
        }
        float cx = drone.homeX - drone.x;
        float cy = drone.centerY - getCenterY(drone);
        float len = (float) Math.sqrt(cx * cx + cy * cy);
        // Within 0.42 units the drone brakes by 1 - 7·dt per frame, so a dt of 0.05 keeps 65% of
        // the speed.
        if (len <= 0.42f) {
            drone.velX *= Math.max(0f, 1f - deltaSeconds * 7f);
            drone.velY *= Math.max(0f, 1f - deltaSeconds * 7f);
            return;
        }
        // The desired speed is 7.2 toward the point. The blend is 7.5·dt capped at 1, so long
        // frames snap straight to the desired speed.
        float desiredX = cx / len * 7.20f;
        float desiredY = cy / len * 7.20f;
        float blend = Math.min(1f, deltaSeconds * 7.5f);
        drone.velX += (desiredX - drone.velX) * blend;
        drone.velY += (desiredY - drone.velY) * blend;

        float speed = (float) Math.sqrt(drone.velX * drone.velX + drone.velY * drone.velY);
        float maxStep = 0.22f;
        int subdivisions = Math.max(1, (int) Math.ceil((speed * deltaSeconds) / maxStep));
        float step = deltaSeconds / subdivisions;
        for (int i = 0; i < subdivisions; i++) {
            // A fully blocked step cuts the speed to a quarter and clears breath so the caller
            // plans a new point.
            if (!tryStep(drone, step, blocked)) {
                drone.velX *= 0.25f;
                drone.velY *= 0.25f;
                drone.breath = 0f;
                break;
            }
        }
        updateFacing(drone);
    }

    /**
     * Tries the full move first, then x alone (damping vy to 45%), then y alone (damping vx to
     * 45%), so the drone slides along walls.
     */
    private static boolean tryStep(GameObject drone, float deltaSeconds, BlockTest blocked) {
        float nextX = drone.x + drone.velX * deltaSeconds;
        float nextY = drone.y + drone.velY * deltaSeconds;
        if (!blocked.isBlocked(nextX, nextY, drone.width, drone.height)) {
            drone.x = nextX;
            drone.y = nextY;
            return true;
        }
        if (!blocked.isBlocked(nextX, drone.y, drone.width, drone.height)) {
            drone.x = nextX;
            drone.velY *= 0.45f;
            return true;
        }
        if (!blocked.isBlocked(drone.x, nextY, drone.width, drone.height)) {
            drone.y = nextY;
            drone.velX *= 0.45f;
            return true;
        }
        return false;
    }

    /**
     * Below 0.08 of horizontal speed the facing stays as it was.
     */
    private static void updateFacing(GameObject drone) {
        if (Math.abs(drone.velX) > 0.08f) {
            drone.stackLimit = drone.velX < 0f ? -1 : 1;
        }
    }

    public static float getCenterY(GameObject drone) {
        return drone == null ? 0f : drone.y + drone.height * 0.5f;
    }

    // Mixes the bits of the value and maps the low 24 bits to [0, 1).
    public static float hashToUnit(long value) {
        long z = value;
        z = (z ^ (z >>> 33)) * -49064778989728563L;
        z = (z ^ (z >>> 33)) * -4265267296055464877L;
        z = z ^ (z >>> 33);
        return ((int) (z & 0xFFFFFFL)) / (float) 0x1000000;
    }

    @FunctionalInterface
    public interface BlockTest {
        boolean isBlocked(float x, float y, float width, float height);
    }

    @FunctionalInterface
    public interface ValueSampler {
        float valueAt(int x, int y);
    }
}
