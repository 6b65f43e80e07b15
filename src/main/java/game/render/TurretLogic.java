/*
 * Rolls whether a new turret becomes a boss and sets how a boss turret fights. A boss is a TURRET
 * whose depth field equals 3, and countBosses counts only living ones. Squared distance picks the
 * weapon, and the weapon with a threat factor sets accuracy, spread, fire delay and damage.
 */
package game.render;

import java.util.Collection;

/**
 * Boss turret controller. A boss can only be rolled while no boss exists.
 */
public final class TurretLogic {
    private static final int bossType = 3;
    private static final String bossName = "Boss Turret";
    private static final float spawnChance = 0.035f;
    private static final float baseRadius = 3.2f;
    private static final float midRange = 11f;
    private static final float longRange = 25f;
    private static final float maxRange = 44f;

    private TurretLogic() {
    }

    public static boolean isBossType(int type) {
        return type == bossType;
    }

    public static boolean isBoss(GameObject obj) {
        return obj != null && obj.kind == EntityType.TURRET && isBossType(obj.depth);
    }

    /**
     * With no boss present, a hashed seed below 0.035 gives a boss, about 3.5 percent of seeds;
     * otherwise the low 32 bits of the seed modulo 3 give 0, 1 or 2, e.g. seed -1 gives 2, so the
     * fallback never returns the boss type.
     */
    public static int rollTurretType(long seed, int bossCount, int normalTypes) {
        int fallbackMax = Math.max(1, bossType);
        if (bossCount <= 0) {
            float h = hashToUnitFloat(seed ^ 0x6e624eb7L);
            if (h < spawnChance) {
                return bossType;
            }
        }
        return Math.floorMod((int) seed, fallbackMax);
    }

    public static int countBosses(Collection<GameObject> objects) {
        if (objects == null || objects.isEmpty()) {
            return 0;
        }
        int count = 0;
        for (GameObject obj : objects) {
            if (isBoss(obj) && obj.health > 0) {
                count++;
            }
        }
        return count;
    }

    public static float getDetectRange(float unit) {
        return Math.max(4.8f, unit * 2.65f);
    }

    public static float getFireRange(float unit) {
        return Math.max(4.6f, unit * 2.35f);
    }

    /**
     * Unit is floored at 0.5 and the result at 320: unit 1 gives 480, unit 0.5 gives 240 raised to
     * 320.
     */
    public static int getSpawnDistance(float unit) {
        return Math.max(320, Math.round(480f * Math.max(0.5f, unit)));
    }

    public static float getBossRadius() {
        return baseRadius;
    }

    public static float getBossRange() {
        return maxRange;
    }

    /**
     * Takes a squared distance, so the limits are 121 and 625: distance 20 squares to 400 and
     * picks the laser.
     */
    public static WeaponType getWeaponForDistance(float distanceSq) {
        if (distanceSq <= midRange * midRange) {
            return WeaponType.SHOOT_MACHINE_GUN;
        }
        if (distanceSq <= longRange * longRange) {
            return WeaponType.SHOOT_LASER;
        }
        return WeaponType.SHOOT_RAILGUN;
    }

    /**
     * Example: laser at threat 1.2 gives 1.08, clamped to 0.985.
     */
    public static float getAccuracy(WeaponType weapon, float threat) {
        float base = weapon == WeaponType.SHOOT_MACHINE_GUN ? 0.73f : weapon == WeaponType.SHOOT_LASER ? 0.90f : 0.94f;
        return clamp(base * threat, 0.30f, 0.985f);
    }

    public static float getFireDelay(WeaponType weapon) {
        return weapon == WeaponType.SHOOT_MACHINE_GUN ? 4.8f
            : weapon == WeaponType.SHOOT_LASER ? 1.25f
            : 0.65f;
    }

    public static float getDamageMultiplier(WeaponType weapon) {
        return weapon == WeaponType.SHOOT_MACHINE_GUN ? 1.06f
            : weapon == WeaponType.SHOOT_LASER ? 1.22f
            : 1.42f;
    }

    /**
     * Base damage is floored at 1 before scaling: 10 with the laser gives 15.5, rounded to 16.
     */
    public static int scaleDamage(int baseDamage, WeaponType weapon) {
        float multiplier = weapon == WeaponType.SHOOT_MACHINE_GUN ? 1.30f
            : weapon == WeaponType.SHOOT_LASER ? 1.55f
            : 1.85f;
        return Math.max(1, Math.round(Math.max(1, baseDamage) * multiplier));
    }

    /**
     * Spread moves linearly from minimum to maximum as distanceScale goes from 0 to 1, then scales
     * by threat floored at 0.35: machine gun at 0.5 and threat 1 gives 0.175.
     */
    public static float getWeaponSpread(WeaponType weapon, float distanceScale, float threat) {
        float minSpread = weapon == WeaponType.SHOOT_MACHINE_GUN ? 0.13f : weapon == WeaponType.SHOOT_LASER ? 0.32f : 1.05f;
        float maxSpread = weapon == WeaponType.SHOOT_MACHINE_GUN ? 0.22f : weapon == WeaponType.SHOOT_LASER ? 0.46f : 1.42f;
        return (minSpread + (maxSpread - minSpread) * clamp(distanceScale, 0f, 1f)) * Math.max(0.35f, threat);
    }

    /**
     * Mixes the seed and divides its top 24 bits by 2^24, giving a float in [0, 1).
     */
    private static float hashToUnitFloat(long seed) {
        long h = seed;
        h ^= (h >>> 33);
        h *= 0xff51afd7ed558ccdL;
        h ^= (h >>> 33);
        h *= 0xc4ceb9fe1a85ec53L;
        h ^= (h >>> 33);
        return ((h >>> 40) & 0xffffffL) / (float) (1 << 24);
    }

    public static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }
}
