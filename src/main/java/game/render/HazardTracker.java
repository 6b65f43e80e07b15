/*
 * Keeps one player's hazard state between frames: a reused tally, the breath and gas state objects
 * and three hit cooldowns. applyHazard counts the cooldowns down, samples the body and reports
 * hits to the host. applyBreathing fills the breath state on its first use and then forwards one
 * step to BreathSimulator. applyGasEffects only issues the root slow. All state lives in the
 * instance, so each body needs its own tracker.
 */
package game.render;

/**
 * The player's hazard state between frames: hit cooldowns for harmful tiles and the breath state.
 * GasExposure drives it once per frame.
 */
public final class HazardTracker {
    /** Receives a status with its duration in seconds and its strength. */
    @FunctionalInterface
    public interface StatusSink {
        void apply(StatusEffects.EffectKind kind, float duration, float strength);
    }

    /**
     * Reused every call instead of allocated; each sample overwrites it.
     */
    private final HazardTally tally = new HazardTally();
    private final BreathSimulator.BreathState breath = new BreathSimulator.BreathState(0f, 0f, 0f, false, 0f);
    private final GasSampler.GasState gasState = new GasSampler.GasState(0f, 0f, 0f, false, false);
    /** False until the breath state has been filled from the first settings seen. */
    private boolean breathStarted;
    /**
     * Seconds until the next hit of each group may land; 0 means ready.
     */
    private float burnTimer;
    private float contactTimer;
    private float fluidTimer;

    /**
     * Harmful tiles at the body. Fire and electricity share the burn cooldown, acid and cactus
     * the contact cooldown, and neurotoxin and radioactive sludge the fluid cooldown; each hit
     * restarts its cooldown. Ground gas is left to breathing.
     */
    public void applyHazard(HazardSystem.HazardWorld world, float centerX, float baseY, float bodyWidth, float bodyHeight,
                            float dt, float burnInterval, float contactInterval, float fluidInterval,
                            HazardSystem.HazardHost host) {
        if (world == null || host == null) return;
        // A zero or negative dt leaves the cooldowns as they are, and the clamp keeps them from
        // going below 0.
        if (dt > 0f) {
            burnTimer = Math.max(0f, burnTimer - dt);
            contactTimer = Math.max(0f, contactTimer - dt);
            fluidTimer = Math.max(0f, fluidTimer - dt);
        }
        // Sampling is skipped while all three groups are cooling down, since no hit could land.
        if (burnTimer > 0f && contactTimer > 0f && fluidTimer > 0f) return;
        HazardSystem.sample(world, centerX, baseY, bodyWidth, bodyHeight, tally);
        // totalTiles includes acid, so an empty tally means nothing below can fire.
        if (tally.totalTiles <= 0) return;
        // Hits are reported from just above the body's middle: bottom 3, height 2 gives 4.04.
        float sourceY = baseY + bodyHeight * 0.52f;
        // Electricity is checked before fire and restarts the shared burn cooldown, so a frame
        // touching both gives only the shock.
        if (tally.hasElectricity() && burnTimer <= 0f) {
            host.onHazardDamage(tally.electricDamage(), DeathCause.ELECTROCUTED, centerX, sourceY, "electric shock");
            burnTimer = burnInterval;
        }
        if (tally.hasFire() && burnTimer <= 0f) {
            host.onHazardDamage(tally.fireDamage(), DeathCause.BURNED, centerX, sourceY, tally.burnSourceName().toLowerCase());
            burnTimer = burnInterval;
        }
        if (tally.hasAcid() && contactTimer <= 0f) {
            host.onHazardDamage(tally.acidDamage(), DeathCause.ACID, centerX, sourceY, tally.acidName().toLowerCase());
            contactTimer = contactInterval;
        }
        // Acid ran first and may have restarted the contact cooldown, so cactus only hurts on
        // frames without an acid hit.
        if (tally.hasCactus() && contactTimer <= 0f) {
            host.onHazardDamage(tally.cactusDamage(), DeathCause.CRUSHED_BY_MATERIAL, centerX, sourceY, "cactus thorns");
            contactTimer = contactInterval;
        }
        if ((tally.hasNeurotoxin() || tally.hasRadioactive()) && fluidTimer <= 0f) {
            // The stronger fluid wins: neurotoxin 3 and radiation 4 give 4. Radioactive sludge
            // also wins the name when both are present, and both fluids report DeathCause.ACID.
            int damage = Math.max(1, Math.max(tally.neurotoxinDamage(), tally.radiationDamage()));
            String name = tally.hasRadioactive() ? "radioactive sludge" : "neurotoxin fluid";
            host.onHazardDamage(damage, DeathCause.ACID, centerX, sourceY, name);
            fluidTimer = fluidInterval;
        }
    }

    /** The kept breath state: pressure is the O2 left, grounded is true while out of air. */
    public BreathSimulator.BreathState breath() {
        return breath;
    }

    /**
     * One BreathSimulator.updateBreath step on the kept breath state. The state starts with full
     * pressure and a full breath interval, taken from the first settings passed.
     */
    public void applyBreathing(float dt, boolean alive, float centerX, float baseY, float bodyWidth, float bodyHeight,
                               GasSampler.WorldView worldView, boolean gasMaskWorn, boolean divingMaskWorn,
                               BreathSimulator.BreathSettings settings, BreathSimulator.EffectApplier effectApplier) {
        // With null settings the setup waits for a later call that has them; updateBreath still
        // runs meanwhile on the zeroed state.
        if (!breathStarted && settings != null) {
            breath.pressure = settings.pressureCap;
            breath.damping = settings.dampingReset;
            breath.slideTime = 0f;
            breath.grounded = false;
            breath.breathTimer = settings.breathInterval;
            breathStarted = true;
        }
        // The current breath fields are passed as separate values together with the kept breath
        // and gasState objects.
        BreathSimulator.updateBreath(dt, alive, centerX, baseY, bodyWidth, bodyHeight, worldView,
                gasMaskWorn, divingMaskWorn, breath.pressure, breath.damping, breath.slideTime,
                breath.grounded, breath.breathTimer, settings, effectApplier, breath, gasState);
    }

    /**
     * Mangrove root at the feet slows the player to rootMultiplier of normal speed for
     * rootTickStep seconds, renewed every frame on the root. Gas hurts the player through
     * breathing only (BreathSimulator, where a worn gas mask protects), so the world, body,
     * rootTickCount and effectApplier that GasExposure passes are not read here.
     */
    public void applyGasEffects(float dt, HazardSystem.HazardWorld world, float centerX, float baseY, float bodyWidth,
                                float bodyHeight, boolean rootAtFeet, float rootMultiplier, int rootTickCount,
                                int rootTickStep, StatusSink statusSink, BreathSimulator.EffectApplier effectApplier) {
        // A zero or negative dt issues no slow.
        if (dt <= 0f) return;
        if (rootAtFeet && statusSink != null) {
            // Strength is the share of speed taken away: multiplier 0.6 gives 0.4. rootTickStep is
            // widened from int to the float duration.
            statusSink.apply(StatusEffects.EffectKind.SLOW, rootTickStep, 1f - rootMultiplier);
        }
    }
}
