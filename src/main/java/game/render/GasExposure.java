/*
 * Runs the per-step environmental effects on the player through a HazardTracker, in order: hazard
 * damage, breathing, then gas status and further gas effects. render reads the player's position
 * and hitbox once, and uses zeros and a dead state when there is no player. After the hazard pass
 * it re-reads the death flag, so the later steps see the player's state as it stands after that
 * pass. Breathing always runs, while the hazard and gas steps need a living player and their world
 * views.
 */
package game.render;

public final class GasExposure {
    /**
     * Tuning bundle for render. The three hazard rates go to applyHazard, the three root values go
     * to applyGasEffects and breath goes to applyBreathing. Constructor arguments are stored, in
     * order, under differently named fields.
     */
    public static final class GasTuning {
        public final float hazardRateA;
        public final float hazardRateB;
        public final float hazardRateC;
        public final float rootMultiplier;
        public final int rootTickCount;
        public final int rootTickStep;
        public final BreathSimulator.BreathSettings breath;

        public GasTuning(
                float smokeDamageRate,
                float steamScaldRate,
                float fireBurnRate,
                float mangrovePassThroughMultiplier,
                int mangroveBreathDamage,
                int mangroveDissolveSteps,
                BreathSimulator.BreathSettings breath) {
            this.hazardRateA = smokeDamageRate;
            this.hazardRateB = steamScaldRate;
            this.hazardRateC = fireBurnRate;
            this.rootMultiplier = mangrovePassThroughMultiplier;
            this.rootTickCount = mangroveBreathDamage;
            this.rootTickStep = mangroveDissolveSteps;
            this.breath = breath;
        }
    }

    /**
     * Receives every effect call; when it is null, render does nothing.
     */
    public final HazardTracker effects;

    public GasExposure(HazardTracker effects) {
        this.effects = effects;
    }

    public void render(
            Player player,
            float dt,
            HazardSystem.HazardWorld hazardWorld,
            GasSampler.WorldView worldView,
            GasTuning gasTuning,
            HazardSystem.HazardHost host,
            HazardTracker.StatusSink statusSink,
            BreathSimulator.EffectApplier effectApplier) {
        if (effects == null || gasTuning == null) {
            return;
        }
        // A missing player counts as dead with all geometry at zero, so of the steps below only
        // breathing still runs.
        boolean playerAlive = player != null && !player.isDead();
        float centerX = player != null ? player.getCenterX() : 0f;
        float baseY = player != null ? player.y : 0f;
        float bodyWidth = player != null ? player.profile.width : 0f;
        float bodyHeight = player != null ? player.profile.height : 0f;
        if (playerAlive && hazardWorld != null && host != null) {
            effects.applyHazard(
                    hazardWorld,
                    centerX,
                    baseY,
                    bodyWidth,
                    bodyHeight,
                    dt,
                    gasTuning.hazardRateA,
                    gasTuning.hazardRateB,
                    gasTuning.hazardRateC,
                    host);
            // Re-read after the hazard pass, which may have changed the death flag, so breathing
            // and gas effects use the current state.
            playerAlive = !player.isDead();
        }

        // Runs even for a dead or missing player, with alive false, so the breath state still gets
        // its non-living update.
        effects.applyBreathing(
                dt,
                playerAlive,
                centerX,
                baseY,
                bodyWidth,
                bodyHeight,
                worldView,
                isMaskWorn(player, Item.GAS_MASK),
                isMaskWorn(player, Item.DIVING_MASK),
                gasTuning.breath,
                effectApplier);

        if (playerAlive && worldView != null && hazardWorld != null) {
            applyGasStatus(worldView, centerX, baseY, bodyWidth, bodyHeight, statusSink);
            // Whether a MANGROVE_ROOT tile lies under the feet is passed along with the three root
            // tuning values.
            effects.applyGasEffects(
                    dt,
                    hazardWorld,
                    centerX,
                    baseY,
                    bodyWidth,
                    bodyHeight,
                    isGasAtFeet(worldView, player, Material.MANGROVE_ROOT),
                    gasTuning.rootMultiplier,
                    gasTuning.rootTickCount,
                    gasTuning.rootTickStep,
                    statusSink,
                    effectApplier);
        }
    }

    /**
     * Maps the dominant gas in the body's upper band to status effects, and passes the two numbers
     * for each effect to the sink as given. Mustard gas adds both confusion and slow. Smoke and
     * steam add a lighter slow. Fire, propane, electricity or no gas add none.
     */
    private static void applyGasStatus(
            GasSampler.WorldView worldView,
            float centerX,
            float baseY,
            float bodyWidth,
            float bodyHeight,
            HazardTracker.StatusSink statusSink) {
        if (statusSink == null) {
            return;
        }
        Material gasMaterial = GasSampler.dominantGas(worldView, centerX, baseY, bodyWidth, bodyHeight);
        if (gasMaterial == Material.TEAR_GAS) {
            statusSink.apply(StatusEffects.EffectKind.CONFUSION, 0.75f, 0.45f);
        } else if (gasMaterial == Material.MUSTARD_GAS) {
            statusSink.apply(StatusEffects.EffectKind.CONFUSION, 1.15f, 0.65f);
            statusSink.apply(StatusEffects.EffectKind.SLOW, 1.15f, 0.30f);
        } else if (gasMaterial == Material.SMOKE || gasMaterial == Material.STEAM) {
            statusSink.apply(StatusEffects.EffectKind.SLOW, 0.55f, 0.15f);
        }
    }

    /**
     * True only when the face slot holds a stack of exactly that item with a positive count; any
     * null input gives false.
     */
    public static boolean isMaskWorn(Player player, Item maskItem) {
        if (player == null || maskItem == null) {
            return false;
        }
        ItemStack equipped = player.getEquipment(EquipSlot.FACE);
        return equipped != null && equipped.type == maskItem && equipped.count > 0;
    }

    /**
     * Scans row floor(y - 0.04), the row holding a point just below the feet, across the hitbox
     * width inset 0.02 on each side, so an edge lying on a tile boundary does not reach the
     * neighbouring tile. With feet at y 3.0, centre 5.0 and width 1.0 it checks tiles 4 and 5 of
     * row 2; with centre 5.5 it checks only tile 5.
     */
    private static boolean isGasAtFeet(
            GasSampler.WorldView worldView,
            Player player,
            Material gas) {
        if (worldView == null || player == null || gas == null) {
            return false;
        }
        final float epsilon = 0.02f;
        final float hitboxWidth = player.profile.width;
        int minTileX = (int) Math.floor(player.getCenterX() - hitboxWidth * 0.5f + epsilon);
        int maxTileX = (int) Math.floor(player.getCenterX() + hitboxWidth * 0.5f - epsilon);
        int checkTileY = (int) Math.floor(player.y - 0.04f);
        for (int x = minTileX; x <= maxTileX; x++) {
            short traceMat = worldView.getFrontWorld(x, checkTileY);
            if (Material.fromId(traceMat) == gas) {
                return true;
            }
        }
        return false;
    }
}
