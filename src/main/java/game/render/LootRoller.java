/*
 * Turns a seed and seven per-tier chances into a loot tier from 1 to 8. The seed is hashed into a
 * roll in [0, 1000), each chance is scaled to thousandths and accumulated into capped thresholds,
 * and the first threshold above the roll picks the tier. LootTier only holds the tier numbers.
 */
package game.render;

import com.badlogic.gdx.math.MathUtils;

public final class LootRoller {
    private LootRoller() {}

    public static final class LootTier {
        private LootTier(String child, int stage) {}

        public static final int TIER_1 = 1;
        public static final int TIER_2 = 2;
        public static final int TIER_3 = 3;
        public static final int TIER_4 = 4;
        public static final int TIER_5 = 5;
        public static final int TIER_6 = 6;
        public static final int TIER_7 = 7;
        public static final int TIER_8 = 8;

        private static int[] allTiers() {
            return new int[]{TIER_1, TIER_2, TIER_3, TIER_4, TIER_5, TIER_6, TIER_7, TIER_8};
        }

        private static final int[] TIER_VALUES = allTiers();

        public static int[] tierValues() {
            // Returns a copy, so a caller that edits the array cannot change TIER_VALUES.
            return TIER_VALUES.clone();
        }
    }

    /** Maps a hashed seed roll in [0, 1000) onto cumulative, capped tier chances. */
    public static int rollLootTier(long seed, float tier1Chance, float tier2Chance, float tier3Chance, float tier4Chance, float tier5Chance, float tier6Chance, float tier7Chance) {
        long mixed = seed ^ 0x3BB2A7C1L;
        mixed = mixed ^ (seed >>> 17) * 0x9E3779B97F4A7C15L;
        // Folds the high 32 bits into the low ones. floorMod keeps the roll in 0..999 even when
        // the folded int is negative.
        int roll = Math.floorMod((int) (mixed ^ mixed >>> 32), 1000);
        // Every threshold is clamped from below at 0 and from above by a rising cap (950 up to
        // 999). Because the roll can reach 999 and the last cap is 999, tier 8 always keeps at
        // least 1 in 1000. Example: chances 0.5 and 0.3 with the rest 0 give thresholds 500, 800,
        // 800, and so on, so a roll of 820 gives tier 8.
        int cumulativeTier1 = MathUtils.clamp(Math.round(tier1Chance * 1000.0f), 0, 950);
        int cumulativeTier2 = MathUtils.clamp(cumulativeTier1 + Math.round(tier2Chance * 1000.0f), 0, 960);
        int cumulativeTier3 = MathUtils.clamp(cumulativeTier2 + Math.round(tier3Chance * 1000.0f), 0, 972);
        int cumulativeTier4 = MathUtils.clamp(cumulativeTier3 + Math.round(tier4Chance * 1000.0f), 0, 985);
        int cumulativeTier5 = MathUtils.clamp(cumulativeTier4 + Math.round(tier5Chance * 1000.0f), 0, 992);
        int cumulativeTier6 = MathUtils.clamp(cumulativeTier5 + Math.round(tier6Chance * 1000.0f), 0, 997);
        int cumulativeTier7 = MathUtils.clamp(cumulativeTier6 + Math.round(tier7Chance * 1000.0f), 0, 999);
        // The comparisons are strict, so a roll equal to a threshold falls through to the next
        // tier.
        if (roll < cumulativeTier1) {
            return LootTier.TIER_1;
        } else if (roll < cumulativeTier2) {
            return LootTier.TIER_2;
        } else if (roll < cumulativeTier3) {
            return LootTier.TIER_3;
        } else if (roll < cumulativeTier4) {
            return LootTier.TIER_4;
        } else if (roll < cumulativeTier5) {
            return LootTier.TIER_5;
        } else if (roll < cumulativeTier6) {
            return LootTier.TIER_6;
        } else if (roll < cumulativeTier7) {
            return LootTier.TIER_7;
        } else {
            return LootTier.TIER_8;
        }
    }
}
