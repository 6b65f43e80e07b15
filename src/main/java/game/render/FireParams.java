/*
 * Looks up fire settings by material and tier as static functions with no shared state.
 * isFlammable picks out the six burning materials. sizeFor gives a pixel width and height for a
 * tier. paramsFor gives speed, heat, smoke and emitter counts, packed into the immutable Size and
 * Tuning holders.
 */
package game.render;

public final class FireParams {
    private FireParams() {
    }

    /**
     * Returns true only for GASOLINE, OIL, HEAVY_OIL, NAPALM_GEL, LAVA and PROPANE; any other
     * value, null included, gives false.
     */
    public static boolean isFlammable(Material m) {
        return m == Material.GASOLINE || m == Material.OIL || m == Material.HEAVY_OIL
                || m == Material.NAPALM_GEL || m == Material.LAVA || m == Material.PROPANE;
    }

    /**
     * Tiers other than 1, 2 and 3 keep the base width of 56. For example, tier 2 with expanded
     * effects gives width 130 and height max(42, round(88.4)) = 88.
     */
    public static Size sizeFor(int tier, boolean expandedEffects, int lowQ, int medQ, int highQ) {
        int width = 56;
        if (tier == 1) width = 88;
        if (tier == 2) width = 130;
        if (tier == 3) width = 64;
        // Without expanded effects the width shrinks by 14 but never below 36, so tier 2 becomes
        // 116 and tier 0 becomes 42.
        if (!expandedEffects) width = Math.max(36, width - 14);
        int height = 0;
        // Only tier 2 gets a height; every other tier returns height 0.
        if (tier == 2) height = Math.max(42, Math.round(width * 0.68f));
        return new Size(width, height);
    }

    /**
     * Only tier 2 gets the larger speed, heat and smoke values; every other tier, tier 3 included,
     * takes the smaller branch.
     */
    public static Tuning paramsFor(Material m, int tier, int lowQ, int highQ) {
        float speed;
        int heat;
        int smoke;
        if (m == Material.LAVA) {
            speed = tier == 2 ? 7.6f : 6.1f;
            heat = tier == 2 ? 84 : 66;
            smoke = tier == 2 ? 6 : 5;
        } else if (m == Material.PROPANE) {
            speed = tier == 2 ? 7.0f : 6.3f;
            heat = tier == 2 ? 76 : 68;
            smoke = tier == 2 ? 6 : 5;
        } else if (m == Material.OIL || m == Material.HEAVY_OIL) {
            speed = tier == 2 ? 6.8f : 5.6f;
            heat = tier == 2 ? 72 : 56;
            smoke = tier == 2 ? 5 : 4;
        } else if (m == Material.NAPALM_GEL) {
            speed = tier == 2 ? 7.0f : 5.8f;
            heat = tier == 2 ? 74 : 58;
            smoke = tier == 2 ? 6 : 4;
        } else {
            // gasoline and any other material
            speed = tier == 2 ? 7.2f : 5.9f;
            heat = tier == 2 ? 78 : 60;
            smoke = tier == 2 ? 6 : 4;
        }
        int ticks = tier == 2 ? 4 : 3;
        int soot = tier == 2 ? 5 : 4;
        // Ember is the one count that tells tier 3 apart: 8 for tier 2, 6 for tier 3, 5 otherwise.
        int ember = tier == 2 ? 8 : (tier == 3 ? 6 : 5);
        // Scale grows by 0.08 per tier, so tier 0 gives 1.18 and tier 2 gives 1.34.
        return new Tuning(speed, heat, smoke, 1.18f + tier * 0.08f, ticks, soot, ember);
    }

    public static final class Size {
        public final int w;
        public final int h;

        public Size(int w, int h) {
            // Negative sizes are clamped to zero, so a Size never holds a negative width or
            // height.
            this.w = Math.max(0, w);
            this.h = Math.max(0, h);
        }
    }

    public static final class Tuning {
        public final float speed;
        public final int heat;
        public final int smoke;
        public final float scale;
        public final int ticks;
        public final int soot;
        public final int ember;

        public Tuning(float speed, int heat, int smoke, float scale, int ticks, int soot, int ember) {
            this.speed = speed;
            this.heat = heat;
            this.smoke = smoke;
            this.scale = scale;
            this.ticks = ticks;
            this.soot = soot;
            this.ember = ember;
        }
    }
}
