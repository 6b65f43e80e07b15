/*
 * Static helpers for AI decisions: a timing factor and an engagement check that defer first to
 * WeaponStats2, plus two noise rolls keyed by a seed, the object's id and a time slot taken from
 * qCooldown. Each roll stays the same until the slot changes.
 */
package game.render;

public final class AiBehavior {
    private AiBehavior() {
    }

    public static float getTimingFactor(int level, boolean forSpawn, float swarmChance) {
        return WeaponStats2.attackRange(level, forSpawn, swarmChance);
    }

    /**
     * If the zone check fails, PEACEFUL and QUIET never engage. Otherwise only enemy bosses get a
     * fallback cone, and mobFlag is tested first, so it uses the wider 132°/24° limits even when
     * npcFlag is also set.
     */
    public static boolean shouldEngage(Faction team, boolean isBoss, Difficulty difficulty, boolean npcFlag,
                                       boolean mobFlag, float targetDistance, float targetAngleDeg, float cooldownDeg) {
        if (WeaponStats2.isInEnemyZone(team, isBoss, difficulty, npcFlag, targetDistance, targetAngleDeg, cooldownDeg)) {
            return true;
        }
        if (difficulty == Difficulty.PEACEFUL || difficulty == Difficulty.QUIET) {
            return false;
        }
        if (team == Faction.ENEMY && isBoss && mobFlag) {
            return Math.abs(targetAngleDeg) <= 132.0F && Math.abs(cooldownDeg) <= 24.0F;
        }
        if (team == Faction.ENEMY && isBoss && npcFlag) {
            return Math.abs(targetAngleDeg) <= 108.0F && Math.abs(cooldownDeg) <= 20.0F;
        }
        return false;
    }

    public static boolean rollWander(GameObject obj, float movePhase, long wanderSeed, long qCooldown, NoiseSource noise) {
        if (obj == null || obj.team != Faction.NEUTRAL || noise == null) {
            return false;
        }
        float speed = Math.abs(movePhase);
        if (speed < 2.2F) {
            return false;
        }
        // A qCooldown of 36 or 71 both fall in slot 1, so the roll repeats until slot 2 begins at
        // 72.
        long slot = qCooldown / 36L;
        double roll = noise.sample(Hashing.hash(wanderSeed ^ 0x39D2B8C7L, obj.id, slot));
        return roll > 0.58;
    }

    public static float sampleIdleInterval(GameObject obj, long wanderSeed, long qCooldown, NoiseSource noise) {
        if (obj == null || noise == null) {
            return 0.25F;
        }
        long slot = qCooldown / 44L;
        double roll = noise.sample(Hashing.hash(wanderSeed ^ 0x6A5F41C3L, obj.id, slot));
        // A roll of 0.5 gives 0.22 + 0.13 = 0.35. Null inputs fall back to 0.25.
        return 0.22F + (float) roll * 0.26F;
    }

    @FunctionalInterface
    public interface NoiseSource {
        double sample(long seed);
    }
}
