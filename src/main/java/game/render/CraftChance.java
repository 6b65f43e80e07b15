package game.render;

/**
 * Tier-based chance and scale computation with a cooldown since the last accepted result.
 */
public final class CraftChance {
    /**
     * Outcome of a single computation, returned by
     * {@link #compute(int, boolean, boolean, float, float, long, long, long, float)}.
     */
    public static final class ChanceResult {
        /** True when all inputs were valid and the cooldown had passed. */
        public final boolean success;
        /** Time of the last accepted result: {@code now} on success, otherwise the passed-in value. */
        public final long lastTime;
        /** Tier factor times base times multiplier, clamped to 0..1 (0 when not successful). */
        public final float chance;
        /** Tier base scale (0.82..1.18) plus bias, clamped to 0.65..1.35 (1 when not successful). */
        public final float scale;
        ChanceResult(boolean success, long lastTime, float chance, float scale) {
            this.success = success; this.lastTime = lastTime;
            this.chance = chance; this.scale = scale;
        }
    }

    private CraftChance() { }

    /**
     * Compute the chance and scale for the given tier, respecting a cooldown since the
     * last accepted result.
     *
     * @param tier         tier value; must be positive, higher values pick a larger factor and smaller base scale
     * @param hasResult    must be true for a successful result
     * @param canCraftNow  must also be true for a successful result
     * @param tierBase     base probability; must be positive
     * @param hitMult      multiplier applied to the base; must be positive
     * @param now          current time
     * @param lastTime     time of the previous accepted result (0 or negative for none)
     * @param cooldownMs   minimum spacing between accepted results
     * @param scaleBias    additive bias added to the result scale
     */
    public static ChanceResult compute(int tier,
                                       boolean hasResult,
                                       boolean canCraftNow,
                                       float tierBase,
                                       float hitMult,
                                       long now,
                                       long lastTime,
                                       long cooldownMs,
                                       float scaleBias) {
        // Invalid input returns the passed-in lastTime unchanged, so a rejected call does not
        // restart the cooldown.
        if (!hasResult || !canCraftNow || tierBase <= 0f || hitMult <= 0f || tier <= 0) {
            return new ChanceResult(false, lastTime, 0f, 1.0f);
        }
        // Honor cooldown
        if (lastTime > 0L && (now - lastTime) < cooldownMs) {
            // A lastTime of 0 or less means no previous result and skips the cooldown. Exactly
            // cooldownMs elapsed is accepted.
            return new ChanceResult(false, lastTime, 0f, 1.0f);
        }
        // Per-tier raw multiplier and base scale
        float rawTier;
        float baseScale;
        // Tier bands are 1-4, 5-14, 15-29, 30-49, 50-79 and 80+. Each higher band raises the
        // factor and lowers the base scale.
        if (tier < 5)       { rawTier = 0.44f; baseScale = 1.18f; }
        else if (tier < 15) { rawTier = 0.56f; baseScale = 1.08f; }
        else if (tier < 30) { rawTier = 0.70f; baseScale = 1.00f; }
        else if (tier < 50) { rawTier = 0.82f; baseScale = 0.94f; }
        else if (tier < 80) { rawTier = 0.94f; baseScale = 0.88f; }
        else                { rawTier = 1.00f; baseScale = 0.82f; }
        // Example: tier 20, tierBase 0.5, hitMult 2 gives 0.70 * 0.5 * 2 = 0.70. Larger products
        // clamp to 1.
        float chance = clampUnit(rawTier * tierBase * hitMult);
        // Example: tier 3 with bias 0.3 gives 1.48, clamped to 1.35.
        float scale = clamp(baseScale + scaleBias, 0.65f, 1.35f);
        // Only this path advances lastTime to now.
        return new ChanceResult(true, now, chance, scale);
    }

    private static float clampUnit(float v) {
        return clamp(v, 0f, 1f);
    }

    private static float clamp(float v, float lo, float hi) {
        return Math.max(lo, Math.min(hi, v));
    }
}
