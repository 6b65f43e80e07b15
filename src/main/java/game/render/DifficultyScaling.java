package game.render;

/**
 * Maps {@link Difficulty} enum to gameplay tuning values.
 */
public final class DifficultyScaling {
    private DifficultyScaling() {
    }

    /**
     * Every getter goes through this, so a null difficulty behaves as MEDIUM everywhere.
     */
    public static Difficulty orDefault(Difficulty difficulty) {
        // If difficulty is missing, use default medium
        return (difficulty != null) ? difficulty : Difficulty.MEDIUM;
    }

    /**
     * PEACEFUL and QUIET share values in every table. GOD_MODE matches MEDIUM in every table
     * except getSprintBonus, where it gives 0.
     */
    public static float getPitch(Difficulty difficulty) {
        // Selecting pitch scaling based on difficulty level
        switch (orDefault(difficulty)) {
            case PEACEFUL:
            case QUIET:
                return 0.70f;
            case EASY:
                return 0.86f;
            case GOD_MODE:
                return 1.0f;
            case HARD:
                return 1.24f;
            case MEDIUM:
            default:
                return 1.0f;
        }
    }

    public static float getVolume(Difficulty difficulty) {
        // Selecting volume scaling based on difficulty level
        switch (orDefault(difficulty)) {
            case PEACEFUL:
            case QUIET:
                return 0.70f;
            case EASY:
                return 0.88f;
            case GOD_MODE:
                return 1.0f;
            case HARD:
                return 1.14f;
            case MEDIUM:
            default:
                return 1.0f;
        }
    }

    public static float getDamageScale(Difficulty difficulty) {
        // Selecting damage scaling based on difficulty level
        switch (orDefault(difficulty)) {
            case PEACEFUL:
            case QUIET:
                return 0.65f;
            case EASY:
                return 0.84f;
            case GOD_MODE:
                return 1.0f;
            case HARD:
                return 1.28f;
            case MEDIUM:
            default:
                return 1.0f;
        }
    }

    public static float getSpawnInterval(Difficulty difficulty) {
        // Selecting spawn interval based on difficulty
        switch (orDefault(difficulty)) {
            case PEACEFUL:
            case QUIET:
                return 2.4f;
            case EASY:
                return 2.1f;
            case GOD_MODE:
                return 1.3f;
            case HARD:
                return 1.0f;
            case MEDIUM:
            default:
                return 1.3f;
        }
    }

    public static float getMonsterAccuracy(Difficulty difficulty) {
        // Selecting monster accuracy based on difficulty
        switch (orDefault(difficulty)) {
            case PEACEFUL:
            case QUIET:
                return 0.0f;
            case EASY:
                return 0.42f;
            case GOD_MODE:
                return 0.14f;
            case HARD:
                return 0.04f;
            case MEDIUM:
            default:
                return 0.14f;
        }
    }

    public static float getSpawnRate(Difficulty difficulty) {
        // Selecting spawn rate based on difficulty
        switch (orDefault(difficulty)) {
            case PEACEFUL:
            case QUIET:
                return 0.0f;
            case EASY:
                return 0.32f;
            case GOD_MODE:
                return 0.12f;
            case HARD:
                return 0.06f;
            case MEDIUM:
            default:
                return 0.12f;
        }
    }

    public static float getSpreadChance(Difficulty difficulty) {
        // Selecting enemy spread chance based on difficulty
        switch (orDefault(difficulty)) {
            case PEACEFUL:
            case QUIET:
                return 0.0f;
            case EASY:
                return 0.92f;
            case GOD_MODE:
                return 0.34f;
            case HARD:
                return 0.20f;
            case MEDIUM:
            default:
                return 0.34f;
        }
    }

    public static float getDamageMultiplier(Difficulty difficulty) {
        // Selecting damage multiplier based on difficulty
        switch (orDefault(difficulty)) {
            case PEACEFUL:
            case QUIET:
                return 1.55f;
            case EASY:
                return 1.20f;
            case GOD_MODE:
                return 1.0f;
            case HARD:
                return 0.82f;
            case MEDIUM:
            default:
                return 1.0f;
        }
    }

    /**
     * Below 1 on MEDIUM, GOD_MODE and HARD. scaleCount and getStackLimit reuse this value as their
     * multiplier, so changing it also changes counts and stack sizes.
     */
    public static float getFireRateScale(Difficulty difficulty, boolean smooth) {
        // Selecting scale based on difficulty
        float scale;
        switch (orDefault(difficulty)) {
            case PEACEFUL:
            case QUIET:
                scale = 1.24f;
                break;
            case EASY:
                scale = 1.0f;
                break;
            case GOD_MODE:
                scale = 0.82f;
                break;
            case HARD:
                scale = 0.68f;
                break;
            case MEDIUM:
            default:
                scale = 0.82f;
                break;
        }
        // If smooth, move the scale partway toward neutral (1.0)
        if (smooth) {
            // Keeps 65% of the distance from 1.0: HARD 0.68 becomes 1 + (0.68 - 1) * 0.65 = 0.792,
            // and PEACEFUL 1.24 becomes 1.156.
            return lerp(1.0f, scale, 0.65f);
        }
        // Return final scale
        return scale;
    }

    public static float getAccuracyBonus(Difficulty difficulty) {
        // Selecting accuracy adjustment based on difficulty
        switch (orDefault(difficulty)) {
            case PEACEFUL:
            case QUIET:
                return -0.10f;
            case EASY:
                return 0.0f;
            case GOD_MODE:
                return 0.05f;
            case HARD:
                return 0.11f;
            case MEDIUM:
            default:
                return 0.05f;
        }
    }

    /**
     * The result is at least 1, even for a zero or negative baseCount. With baseCount 10, HARD
     * without smooth gives round(6.8) = 7, then 6; PEACEFUL gives round(12.4) = 12, then 13.
     */
    public static int scaleCount(Difficulty difficulty, int baseCount, boolean smooth) {
        // Apply scaling to base count
        int scaled = Math.round(baseCount * getFireRateScale(difficulty, smooth));
        // Increase count for peaceful and quiet
        switch (orDefault(difficulty)) {
            case PEACEFUL:
            case QUIET:
                scaled += 1;
                break;
            // Decrease count for hard if not smooth
            case HARD:
                if (!smooth) {
                    // Applies only without smooth; smoothed HARD already scales by 0.792.
                    scaled = Math.max(1, scaled - 1);
                }
                break;
            default:
                break;
        }
        // Return scaled count (minimum 1)
        return Math.max(1, scaled);
    }

    /**
     * Returns 0 for a null type or a baseStack of 0 or less, and 1 for a non-stackable type
     * whatever the base. Otherwise it returns the scaled base capped at type.stackSize. For
     * example, base 64 on HARD gives round(43.52) = 44 before the cap.
     */
    public static int getStackLimit(Difficulty difficulty, Item type, int baseStack, boolean smooth) {
        // If no type or invalid base stack, return 0
        if (type == null || baseStack <= 0) return 0;
        // If item is not stackable, return 1
        if (!type.isStackable()) return 1;
        // Scale stack size
        int scaled = Math.round(baseStack * getFireRateScale(difficulty, smooth));
        // Clamp to minimum 1
        if (scaled <= 0) scaled = 1;
        // Return minimum of scaled and item's max stack size
        return Math.min(type.stackSize, scaled);
    }

    public static float getSprintBonus(Difficulty difficulty) {
        // Selecting sprint bonus multiplier based on difficulty
        switch (orDefault(difficulty)) {
            case PEACEFUL:
            case QUIET:
                return 0.0f;
            case EASY:
                return 0.85f;
            case GOD_MODE:
                return 0.0f;
            case HARD:
                return 1.35f;
            case MEDIUM:
            default:
                return 1.0f;
        }
    }

    /**
     * t = 0 gives a and t = 1 gives b. t is not clamped.
     */
    private static float lerp(float a, float b, float t) {
        // Linear interpolate between a and b using t (simple lerp helper)
        return a + ((b - a) * t);
    }
}
