/*
 * Sorts a Material into a 0..5 hardness level and, separately, into one of five surface classes,
 * then maps the surface class to footstep and landing sound cue names. The splash cue skips the
 * classes and depends only on whether the material is liquid. Because one material can pass
 * several predicates, the order of the checks decides the result, and the two classifiers use
 * different orders.
 */
package game.render;

/**
 * Maps tile materials to footstep, landing and splash sound cues and
 * exposes a {@link #hardnessLevel(Material)} helper on a 0..5 scale.
 *
 * Levels:
 * <ul>
 *   <li>5 - {@link Material#isWood() wood}</li>
 *   <li>4 - other {@link Material#isSolid() solid} materials</li>
 *   <li>3 - {@link Material#isPowder() powder} materials</li>
 *   <li>2 - {@link Material#isLiquid() liquids}</li>
 *   <li>1 - any other material</li>
 *   <li>0 - {@link Material#EMPTY empty} or null</li>
 * </ul>
 */
public final class FootstepSounds {

    private FootstepSounds() {
    }

    /**
     * Returns the 0..5 level described above.
     */
    public static int hardnessLevel(Material material) {
        // The first matching test wins; for example, wood that also counts as solid still gets 5.
        if (material == null || material == Material.EMPTY) return 0;
        if (material.isWood()) return 5;
        if (material.isSolid()) return 4;
        if (material.isPowder()) return 3;
        if (material.isLiquid()) return 2;
        return 1;
    }

    /**
     * Any class value without its own case falls through to the hard cue, as the landing mapping
     * does.
     */
    public static String stepSound(Material material) {
        switch (surfaceClass(material)) {
            case SurfaceClass.SURFACE_WOOD:
                return "player_step_wood";
            case SurfaceClass.SURFACE_WET:
                return "player_step_wet";
            case SurfaceClass.SURFACE_GRIT:
                return "player_step_grit";
            case SurfaceClass.SURFACE_SOFT:
                return "player_step_soft";
            case SurfaceClass.SURFACE_HARD:
            default:
                return "player_step_hard";
        }
    }

    public static String landSound(Material material) {
        switch (surfaceClass(material)) {
            case SurfaceClass.SURFACE_WOOD:
                return "player_land_wood";
            case SurfaceClass.SURFACE_WET:
                return "player_land_wet";
            case SurfaceClass.SURFACE_GRIT:
                return "player_land_grit";
            case SurfaceClass.SURFACE_SOFT:
                return "player_land_soft";
            case SurfaceClass.SURFACE_HARD:
            default:
                return "player_land_hard";
        }
    }

    /**
     * Anything that is not liquid, null included, gets the wet landing cue.
     */
    public static String splashSound(Material material) {
        return material != null && material.isLiquid()
                ? "player_liquid_enter"
                : "player_land_wet";
    }

    /**
     * Null and EMPTY count as hard. Liquid is tested before wood here, unlike in hardnessLevel,
     * and powder is tested before the switch, so a powder material named in the soft list would
     * still be GRIT.
     */
    public static int surfaceClass(Material material) {
        if (material == null || material == Material.EMPTY) {
            return SurfaceClass.SURFACE_HARD;
        }
        if (material.isLiquid()) {
            return SurfaceClass.SURFACE_WET;
        }
        if (material.isWood()) {
            return SurfaceClass.SURFACE_WOOD;
        }
        if (material.isPowder()) {
            return SurfaceClass.SURFACE_GRIT;
        }
        // Reached only by materials that are not liquid, wood or powder; listed ones are soft or
        // grit, and anything else, for example any other solid, is hard.
        switch (material) {
            case DIRT:
            case GRASS:
            case CLAY:
            case LEAF:
            case DRY_LEAF:
            case CAVE_SHRUB:
            case FLOWER:
            case FLOWER_RED:
            case FLOWER_YELLOW:
            case FLOWER_BLUE:
            case FLOWER_PURPLE:
                return SurfaceClass.SURFACE_SOFT;
            case STONE:
            case NATURAL_STONE:
            case ROCK:
            case LIMESTONE:
            case BEDROCK:
                return SurfaceClass.SURFACE_GRIT;
            default:
                return SurfaceClass.SURFACE_HARD;
        }
    }

    /**
     * Surface categories used to pick footstep and landing sounds.
     */
    static final class SurfaceClass {
        /**
         * Plain int constants so they can serve as switch case labels; only their distinctness
         * matters.
         */
        public static final int SURFACE_HARD = 1;
        public static final int SURFACE_SOFT = 2;
        public static final int SURFACE_GRIT = 3;
        public static final int SURFACE_WOOD = 4;
        public static final int SURFACE_WET = 5;

        private SurfaceClass() {
        }
    }
}
