/*
 * Applies environmental fire and acid damage to a loot chest on staggered frames. Each call counts
 * down two per-chest cooldowns, hitTimer for fire and knockback for acid. It then samples the
 * hazard tiles under the chest's bounds into a tally and reports each hit through the
 * HazardApplier callback; health changes only there. Callers can pass one tally for many chests,
 * while the private overload builds a new one each call.
 */
package game.render;

public final class HazardTicker {
    private HazardTicker() {
    }

    @FunctionalInterface
    public interface HazardApplier {
        void apply(GameObject chest, int health, DamageType damageType, String sourceTag);
    }

    private static void tickHazard(HazardSystem.HazardWorld world, GameObject chest, float deltaTime, long frame, int tickInterval, float fireTickInterval, float acidTickInterval, int playerLayer, HazardApplier applier) {
        tickHazard(world, chest, deltaTime, frame, tickInterval, fireTickInterval, acidTickInterval, playerLayer, applier, new HazardTally());
    }

    public static void tickHazard(HazardSystem.HazardWorld world, GameObject chest, float deltaTime, long frame, int tickInterval, float fireTickInterval, float acidTickInterval, int playerLayer, HazardApplier applier, HazardTally tally) {
        if (world == null || applier == null || tally == null) {
            return;
        }
        if (!ChestState.hasCoverFor(chest, playerLayer)) {
            return;
        }
        if (deltaTime > 0.0f) {
            chest.hitTimer = Math.max(0.0f, chest.hitTimer - deltaTime);
            chest.knockback = Math.max(0.0f, chest.knockback - deltaTime);
        }
        // Returns early only while both cooldowns are running. If either has expired the chest is
        // sampled, and the per-type tests below decide which hazard may hit.
        if (chest.hitTimer > 0.0f && chest.knockback > 0.0f) {
            return;
        }
        // Stagger checks across chests by their id
        int interval = Math.max(1, tickInterval);
        // For example, with interval 4 and id 6 the offset is 2, so the chest acts on
        // frames 2, 6, 10 and so on.
        if (Math.floorMod(frame + Math.floorMod(chest.id, interval), interval) != 0) {
            return;
        }
        HazardSystem.sample(world, chest.x, chest.y, chest.width, chest.height, tally);
        if (tally.totalTiles <= 0) {
            return;
        }
        if (tally.hasFire() && chest.hitTimer <= 0.0f) {
            // Any lava tile tags the fire hit as lava, and damage is raised to at least 1. The
            // cooldown is set after the hit, so the next fire hit waits fireTickInterval.
            String sourceTag = tally.lavaTiles > 0 ? "lava" : "fire";
            applier.apply(chest, Math.max(1, tally.fireDamage()), DamageType.FIRE, sourceTag);
            chest.hitTimer = fireTickInterval;
            // Acid is skipped once the fire hit has emptied the chest's health.
            if (chest.health <= 0) {
                return;
            }
        }
        if (tally.hasAcid() && chest.knockback <= 0.0f) {
            applier.apply(chest, Math.max(1, tally.acidDamage()), DamageType.ACID, "acid corrosion");
            chest.knockback = acidTickInterval;
        }
    }
}
