/*
 * Derives a tier in minTier..maxTier (1..3) from the world seed and depth by hashing them, formats
 * a tier as Roman numerals, and scales integer values by tier for friendly units. minTier and
 * maxTier are mutable static fields shared by the clamping and hashing paths, so changing them
 * shifts those results everywhere.
 */
package game.render;

/**
 * Pure tiering helpers that derive an enemy's tier from world state.
 */
public final class EnemyTiers {
    private static int minTier = 1;
    private static int maxTier = 3;

    private EnemyTiers() {}

    public static int clampTier(int rawTier) {
        return Math.max(minTier, Math.min(maxTier, rawTier));
    }

    public static int hashTier(long seed) {
        long x = seed ^ (seed >>> 33);
        x *= 0xff51afd7ed558ccdL;
        x ^= (x >>> 33);
        // floorMod keeps the offset non-negative, so the tier stays in range even when the folded
        // hash is negative.
        return minTier + Math.floorMod((int) (x ^ (x >>> 32)), (maxTier - minTier + 1));
    }

    public static int tierFor(long worldSeed, int depth) {
        long seed = worldSeed;
        // Shifting depth into the upper 32 bits gives each depth a different seed within the same
        // world.
        seed ^= ((long) depth) << 32;
        seed ^= 0x4F1BBCDC6765A9D3L;
        return hashTier(seed);
    }

    public static String romanTier(int tier) {
        int clamped = clampTier(tier);
        switch (clamped) {
            case 3:
                return "III";
            case 2:
                return "II";
            default:
                return "I";
        }
    }

    public static int scaleByTier(int baseValue, Faction team, int tier) {
        // Non-friendly factions skip tier scaling and only get a floor of 1.
        if (team != Faction.FRIEND) return Math.max(1, baseValue);
        float mult;
        switch (clampTier(tier)) {
            case 3:
                mult = 1.2f;
                break;
            case 2:
                mult = 1.05f;
                break;
            default:
                mult = 0.9f;
                break;
        }
        // Base 50 gives round(60.0) = 60 at tier 3 and 45 at tier 1. Results below 1 become 1.
        return Math.max(1, Math.round(baseValue * mult));
    }
}
