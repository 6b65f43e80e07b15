/*
 * Rolls loot tiers from a supplied random source. rollTier maps a roll above 0.93 to 2 and above
 * 0.64 to 1, else 0, and a null source gives 0. rollRarity keeps the tier when its roll exceeds
 * 0.46 or the source is null; otherwise it returns 10–14 from salt bits 13 and up. tierRank folds
 * any value of 2 or more, these included, to 2, and isValidTier accepts 10–16.
 */
package game.render;

public final class LootRolls {
    @FunctionalInterface
    public interface RandomSource {
        double random01(long salt);
    }

    private LootRolls() {
    }

    public static int rollTier(long salt, RandomSource random) {
        double roll = random == null ? 0.0 : random.random01(salt);
        if (roll > 0.93) {
            return 2;
        }
        if (roll > 0.64) {
            return 1;
        }
        return 0;
    }

    public static int rollRarity(long salt, int tier, float timeBonus, RandomSource random) {
        if (random == null) {
            return tier;
        }
        if (random.random01(salt) > 0.46f) {
            return tier;
        }
        int bucket = Math.floorMod((int) (salt >>> 13), 5);
        if (bucket == 0) {
            return 10;
        }
        if (bucket == 1) {
            return 11;
        }
        if (bucket == 2) {
            return 12;
        }
        if (bucket == 3) {
            return 13;
        }
        return 14;
    }

    public static boolean isValidTier(int tier) {
        return tier >= 10 && tier <= 16;
    }

    public static int tierRank(int tier) {
        if (tier >= 2) {
            return 2;
        }
        if (tier == 1) {
            return 1;
        }
        return 0;
    }
}
