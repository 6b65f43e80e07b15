/*
 * Decides how many live enemies the world should hold, between a floor of 3 and a cap of 9. Each
 * update combines a health-based demand, which grows with the share of health the player is
 * missing, with a threat target recomputed every 0.25 seconds from hidden enemy NPCs and enemy
 * turrets near the player. The count jumps up at once to a higher demand but falls only one step
 * at a time, after a 4.5-second hold and then every 2 seconds. All timers are public fields that
 * persist between calls and are cleared by reset.
 */
package game.render;

import java.util.List;

/** Adaptive live-enemy population controller. */
public final class EnemyDirector {
    private static final int MIN_ENEMIES = 3;
    private static final float RESCAN_INTERVAL = 0.25f;
    private static final float HOLD_TIME = 4.5f;
    private static final float DROP_STEP = 2f;
    private static final float NEAR_RADIUS = 14f;
    private static final float MID_RADIUS = 26f;
    private static final float FAR_RADIUS = 42f;

    /**
     * Value returned by update, kept between the floor and the cap.
     */
    public int currentCount = MIN_ENEMIES;
    public int targetCount = MIN_ENEMIES;
    public float rescanTimer;
    public float holdTimer;
    public float dropTimer;

    public EnemyDirector() {
    }

    public void reset() {
        currentCount = MIN_ENEMIES;
        targetCount = MIN_ENEMIES;
        rescanTimer = 0f;
        holdTimer = 0f;
        dropTimer = 0f;
    }

    public int update(float deltaSeconds,
                      Player player,
                      List<GameObject> worldObjects,
                      int maxWorldEnemies) {
        int hardCap = Math.max(0, 9);
        int minimum = Math.min(MIN_ENEMIES, hardCap);
        float delta = Math.max(0f, deltaSeconds);

        // rescanTimer starts at 0, so the first update after construction or reset scans
        // immediately.
        rescanTimer -= delta;
        if (rescanTimer <= 0f) {
            rescanTimer = RESCAN_INTERVAL;
            targetCount = adjustForThreats(player, worldObjects, minimum, hardCap);
        }

        // Health demand and threat target are combined by max, not by sum: a health demand of 6
        // and a threat target of 5 give 6.
        int desired = Math.max(desiredEnemyCount(player, 10), targetCount);
        desired = Math.max(minimum, Math.min(hardCap, desired));

        if (desired > currentCount) {
            currentCount = desired;
            holdTimer = HOLD_TIME;
            dropTimer = 0f;
        } else if (desired < currentCount) {
            // While the hold runs, the frame's delta goes only to the hold and nothing counts
            // toward a drop. Going from 7 to 3 therefore takes about 4.5 + 4 × 2 = 12.5 seconds of
            // steady frames.
            if (holdTimer > 0f) {
                holdTimer = Math.max(0f, holdTimer - delta);
            } else {
                dropTimer += delta;
                if (dropTimer >= DROP_STEP) {
                    dropTimer = 0f;
                    currentCount--;
                }
            }
        } else {
            // At equilibrium the hold still drains, and any partial drop progress is discarded.
            holdTimer = Math.max(0f, holdTimer - delta);
            dropTimer = 0f;
        }

        currentCount = Math.max(minimum, Math.min(hardCap, currentCount));
        return currentCount;
    }

    /**
     * Read-only estimate: uses the current count and the health demand, skips the threat scan and
     * leaves every timer unchanged.
     */
    public int computeTarget(Player player, int maxWorldEnemies) {
        int hardCap = Math.max(0, 9);
        int minimum = Math.min(MIN_ENEMIES, hardCap);
        return Math.max(minimum, Math.min(hardCap, Math.max(currentCount, desiredEnemyCount(player, 10))));
    }

    /**
     * With healthSteps 10 the cap is 9. For example, health 35 of 100 gives 0.35 and floor(0.65 ×
     * 10) = 6, so the result is 6. A dead player or zero health returns the cap, and a null player
     * or non-positive max health returns 0.
     */
    public static int desiredEnemyCount(Player player, int healthSteps) {
        int hardCap = Math.max(0, healthSteps - 1);
        if (player == null || player.profile.maxHealth <= 0) {
            return 0;
        }
        if (player.isDead() || player.health <= 0) {
            return hardCap;
        }
        float normalizedHealth = Math.max(0f, Math.min(1f, player.health / (float) player.profile.maxHealth));
        int missingSteps = (int) Math.floor((1f - normalizedHealth) * healthSteps);
        return Math.min(hardCap, missingSteps);
    }

    private static int adjustForThreats(Player player, List<GameObject> worldObjects,
                                        int base, int cap) {
        // With no living player or no objects there is no threat bonus, only the floor.
        if (player == null || player.isDead() || worldObjects == null || worldObjects.isEmpty()) {
            return base;
        }
        float px = player.getCenterX();
        float py = player.getCenterY();
        int nearby = 0;
        float nearestDistanceSq = Float.MAX_VALUE;
        for (int i = 0; i < worldObjects.size(); i++) {
            GameObject object = worldObjects.get(i);
            if (!isThreat(object)) {
                continue;
            }
            float dx = object.x - px;
            float dy = (object.y + object.height * 0.5f) - py;
            float distanceSq = dx * dx + dy * dy;
            // Only threats within 42 units count, and the nearest of them sets the distance bonus.
            if (distanceSq <= FAR_RADIUS * FAR_RADIUS) {
                nearby++;
                nearestDistanceSq = Math.min(nearestDistanceSq, distanceSq);
            }
        }

        if (nearby == 0) {
            return base;
        }

        // The nearest threat adds 4 within 14 units, 3 within 26 and 1 otherwise. The crowd then
        // adds 2 for four or more threats and 1 for two or three. For example, the nearest at 10
        // units with five nearby gives 3 + 4 + 2 = 9, which is the cap.
        int immediate;
        if (nearestDistanceSq <= NEAR_RADIUS * NEAR_RADIUS) {
            immediate = 4;
        } else if (nearestDistanceSq <= MID_RADIUS * MID_RADIUS) {
            immediate = 3;
        } else {
            immediate = 1;
        }

        if (nearby >= 4) {
            immediate += 2;
        } else if (nearby >= 2) {
            immediate += 1;
        }

        return Math.min(cap, base + immediate);
    }

    private static boolean isThreat(GameObject object) {
        // Inactive, dead or non-enemy objects are rejected before the kind is checked.
        if (object == null || !object.active || object.health <= 0 || object.team != Faction.ENEMY) {
            return false;
        }
        if (object.kind != EntityType.NPC && object.kind != EntityType.TURRET) {
            return false;
        }
        // Turrets always count; NPCs only when flagged.
        return object.kind == EntityType.TURRET || object.hidden;
    }
}
