/*
 * Advances a player's breath by one step and deals drowning and gas-inhalation damage.
 * updateBreath first decides whether the player lacks air: the upper band of the body is mostly
 * liquid, or the body's top reaches the height limit. It passes that to GasSampler.updateState,
 * which moves pressure, damping and slide time, and then reads the result back. It then deals
 * repeated drowning hits while pressure is empty and damping is at or below zero. It also deals
 * repeated gas hits on a countdown while a dominant gas fills that band. Except when an output
 * object is null, each return path writes its final values into the caller's BreathState.
 */
package game.render;

public final class BreathSimulator {
    /**
     * Holds only static methods and nested types and is not instantiated.
     */
    private BreathSimulator() {
    }

    /**
     * Allocating wrapper around updateBreath that seeds a BreathState with the inputs, runs one
     * step with a scratch GasState and returns the state. updateState overwrites every GasState
     * field before anything reads it. The early exits either leave the seeded state as it is or
     * copy the same inputs into it.
     */
    private static BreathState computeBreath(
            float dt,
            boolean alive,
            float centerX,
            float baseY,
            float bodyWidth,
            float bodyHeight,
            GasSampler.WorldView worldView,
            boolean gasMaskWorn,
            boolean divingMaskWorn,
            float lungPressure,
            float lungDamping,
            float lungSlideTime,
            boolean freshMaskBase,
            float freshMaskTimer,
            BreathSettings breathSettings,
            EffectApplier effectApplier) {
        BreathState state = new BreathState(
                lungPressure,
                lungDamping,
                lungSlideTime,
                freshMaskBase,
                freshMaskTimer);
        updateBreath(
                dt,
                alive,
                centerX,
                baseY,
                bodyWidth,
                bodyHeight,
                worldView,
                gasMaskWorn,
                divingMaskWorn,
                lungPressure,
                lungDamping,
                lungSlideTime,
                freshMaskBase,
                freshMaskTimer,
                breathSettings,
                effectApplier,
                state,
                new GasSampler.GasState(0f, 0f, 0f, false, false));
        return state;
    }

    /**
     * Runs one breath step into outState, using gasState as scratch storage that
     * GasSampler.updateState fills. The lung and timer arguments are the current values and are
     * only read. The sampler update has to run before the drowning check, because that check reads
     * the new pressure, damping and noAirBranch from gasState.
     */
    public static void updateBreath(
            float dt,
            boolean alive,
            float centerX,
            float baseY,
            float bodyWidth,
            float bodyHeight,
            GasSampler.WorldView worldView,
            boolean gasMaskWorn,
            boolean divingMaskWorn,
            float lungPressure,
            float lungDamping,
            float lungSlideTime,
            boolean freshMaskBase,
            float freshMaskTimer,
            BreathSettings breathSettings,
            EffectApplier effectApplier,
            BreathState outState,
            GasSampler.GasState gasState) {
        // With nowhere to write, the call does nothing and outState keeps what it held.
        if (outState == null || gasState == null) {
            return;
        }
        // Without settings nothing is simulated: the inputs are copied through unchanged, and
        // freshMaskBase lands in grounded.
        if (breathSettings == null) {
            setBreathState(outState, lungPressure, lungDamping, lungSlideTime, freshMaskBase, freshMaskTimer);
            return;
        }

        // Both checks require a living player. Either one sets noAir for the sampler update.
        boolean headInLiquid = alive && isInLiquid(worldView, centerX, baseY, bodyWidth, bodyHeight);
        boolean highInAir = alive && reachesThreshold(baseY, bodyHeight, breathSettings.limitHeight);
        boolean noAir = headInLiquid || highInAir;
        float pressureDrain = breathSettings.pressureDrain;
        // A diving mask slows draining while under liquid. For example, 1 × 0.3 gives 0.3
        // pressure per second.
        if (headInLiquid && divingMaskWorn) {
            pressureDrain *= breathSettings.divingPressureFactor;
        }

        // The drain passed in is already mask-adjusted. A dead player or a dt of zero or less
        // comes back with pressure and damping unchanged, slide time 0 and both flags false.
        GasSampler.updateState(
                dt,
                alive,
                noAir,
                lungPressure,
                lungDamping,
                lungSlideTime,
                freshMaskBase,
                breathSettings.pressureCap,
                breathSettings.pressureRecovery,
                breathSettings.slideTimeReset,
                pressureDrain,
                breathSettings.dampingReset,
                gasState);

        float nextPressure = gasState.pressure;
        float nextDamping = gasState.damping;
        float nextSlide = gasState.slideTime;
        // In the sampler's living branch gasPresent equals noAir, so holdingAir is true exactly
        // when this step lacked air; it ends up in BreathState.grounded.
        boolean holdingAir = gasState.gasPresent;
        // The gas countdown is carried over from the input and only advances on the gas path
        // below.
        float nextTimer = freshMaskTimer;

        // Drowning hits start only once pressure is empty, and a zero-length step deals none. Each
        // hit adds dampingReset back, so one step can deal several hits: with damping -1.5 and a
        // reset of 1, the first hit leaves -0.5 and the second 0.5. If apply returns zero or less,
        // no further hits are tried this step.
        if (alive && gasState.noAirBranch && nextPressure <= 0f && dt > 0f && effectApplier != null) {
            while (nextDamping <= 0f) {
                // Hits land at 88% of body height above baseY, with no knockback.
                int applied = effectApplier.apply(
                        breathSettings.drownDamage,
                        DeathCause.DROWNED,
                        "No oxygen",
                        centerX,
                        baseY + bodyHeight * 0.88f,
                        0f,
                        0f);
                nextDamping += breathSettings.dampingReset;
                if (applied <= 0) {
                    break;
                }
            }
        }

        // Gas is only sampled for a living player; a dead one counts as breathing no gas.
        Material gas = alive
                ? GasSampler.dominantGas(worldView, centerX, baseY, bodyWidth, bodyHeight)
                : null;
        // No dominant gas, no elapsed time or no applier means no gas hit, and the countdown
        // resets to a full breathInterval, so the next exposure waits a whole interval before its
        // first hit.
        if (gas == null || dt <= 0f || effectApplier == null) {
            setBreathState(outState, nextPressure, nextDamping, nextSlide, holdingAir, breathSettings.breathInterval);
            return;
        }

        // A worn gas mask takes priority over a diving mask; with neither, the factor is 1 and raw
        // damage applies.
        float protectionFactor = GasUtil.selectValue(
                gasMaskWorn,
                divingMaskWorn,
                breathSettings.gasMaskFactor,
                breathSettings.divingMaskFactor);
        // A factor of zero or less makes the wearer immune, and the countdown resets as if no gas
        // were present.
        if (protectionFactor <= 0f) {
            setBreathState(outState, nextPressure, nextDamping, nextSlide, holdingAir, breathSettings.breathInterval);
            return;
        }

        // Each time the countdown reaches zero or below, one hit lands and breathInterval is
        // added. With an interval of 0.5, a timer of 0.1 and dt 1.2 give -1.1, then -0.6, -0.1 and
        // finally 0.4 after three hits, and 0.4 is stored.
        float breathCountdown = nextTimer - dt;
        while (breathCountdown <= 0f) {
            int rawDamage = GasUtil.damageFor(
                    gas,
                    breathSettings.smokeDamage,
                    breathSettings.tearGasDamage,
                    breathSettings.mustardGasDamage,
                    breathSettings.steamDamage,
                    breathSettings.fireDamage,
                    breathSettings.propaneDamage,
                    breathSettings.electricityDamage);
            // Scaled damage is rounded half up and never drops below 1, so even a zero-damage gas
            // hurts. Raw 3 with factor 0.3 rounds 0.9 to 1, and raw 5 with factor 0.5 rounds 2.5
            // to 3.
            int breathDamage = Math.max(1, Math.max(0, Math.round(rawDamage * protectionFactor)));
            int applied = effectApplier.apply(
                    breathDamage,
                    DeathCause.GAS_INHALED,
                    GasUtil.gasName(gas),
                    centerX,
                    baseY + bodyHeight * 0.88f,
                    0f,
                    0f);
            breathCountdown += breathSettings.breathInterval;
            // When the applier reports nothing applied, the loop stops. The countdown keeps only
            // the one interval just added, even if it is still at or below zero, so the next step
            // hits again.
            if (applied <= 0) {
                break;
            }
        }
        setBreathState(outState, nextPressure, nextDamping, nextSlide, holdingAir, breathCountdown);
    }

    /**
     * The parameter named noAirBranch is stored in the grounded field.
     */
    private static void setBreathState(
            BreathState outState,
            float lungPressure,
            float lungDamping,
            float lungSlideTime,
            boolean noAirBranch,
            float freshMaskTimer) {
        outState.pressure = lungPressure;
        outState.damping = lungDamping;
        outState.slideTime = lungSlideTime;
        outState.grounded = noAirBranch;
        outState.breathTimer = freshMaskTimer;
    }

    /**
     * True while out of air, below the pressure cap, or while damping is still positive.
     */
    public static boolean isAirSafe(
            boolean noAir,
            float lungPressure,
            float pressureCap,
            float lungDamping) {
        // Pressure within 0.001 of the cap counts as full, so 9.9995 against a cap of 10 does not
        // keep this true.
        return GasSampler.isActive(noAir, lungPressure, pressureCap, lungDamping);
    }

    /**
     * Gives value over max clamped to 0..1: 3 of 4 gives 0.75 and 5 of 4 gives 1. A max of zero or
     * less gives 1.
     */
    public static float ratio(float value, float max) {
        return GasSampler.clampedRatio(value, max);
    }

    /**
     * True when at least 34% of the tiles in the body's band from 78% of its height to its top
     * hold liquid, rounded up with a minimum of one tile.
     */
    private static boolean isInLiquid(
            GasSampler.WorldView worldView,
            float centerX,
            float baseY,
            float bodyWidth,
            float bodyHeight) {
        return GasSampler.isMostlyInLiquid(worldView, centerX, baseY, bodyWidth, bodyHeight);
    }

    /**
     * Inclusive check of baseY + bodyHeight against limitHeight; baseY 98 with height 2 reaches a
     * limit of 100.
     */
    private static boolean reachesThreshold(
            float baseY,
            float bodyHeight,
            float limitHeight) {
        return GasSampler.reachesLimit(baseY, bodyHeight, limitHeight);
    }

    /**
     * Immutable tuning for updateBreath. Rates are multiplied by dt, and damage values are whole
     * hit amounts.
     */
    public static final class BreathSettings {
        /**
         * Ceiling for pressure recovery; pressure within 0.001 of it counts as full.
         */
        public final float pressureCap;
        public final float pressureRecovery;
        /**
         * Value slide time restarts at while pressure is below the cap, or while air is lacking
         * and freshMaskBase is false.
         */
        public final float slideTimeReset;
        public final float pressureDrain;
        /**
         * Value damping returns to while pressure is positive; it is also added back after each
         * drowning hit.
         */
        public final float dampingReset;
        public final int drownDamage;
        /**
         * Height that the body's top must reach to count as lacking air.
         */
        public final float limitHeight;
        /**
         * Time between gas hits, and the value the gas countdown resets to whenever there is no
         * gas hit.
         */
        public final float breathInterval;
        /**
         * Gas-damage multipliers for each mask; the gas mask's applies when both are worn, and
         * zero or less grants immunity.
         */
        public final float gasMaskFactor;
        public final float divingMaskFactor;
        /**
         * Scales pressureDrain only while the body's upper band is in liquid and a diving mask is
         * worn.
         */
        public final float divingPressureFactor;
        /**
         * Per-hit damage for each gas, picked by GasUtil.damageFor; a value of 0 still deals 1
         * after rounding in updateBreath.
         */
        public final int smokeDamage;
        public final int tearGasDamage;
        public final int mustardGasDamage;
        public final int steamDamage;
        public final int fireDamage;
        public final int propaneDamage;
        public final int electricityDamage;

        public BreathSettings(
                float pressureCap,
                float pressureRecovery,
                float slideTimeReset,
                float pressureDrain,
                float dampingReset,
                int drownDamage,
                float limitHeight,
                float breathInterval,
                float gasMaskFactor,
                float divingMaskFactor,
                float divingPressureFactor,
                int smokeDamage,
                int tearGasDamage,
                int mustardGasDamage,
                int steamDamage,
                int fireDamage,
                int propaneDamage,
                int electricityDamage) {
            this.pressureCap = pressureCap;
            this.pressureRecovery = pressureRecovery;
            this.slideTimeReset = slideTimeReset;
            this.pressureDrain = pressureDrain;
            this.dampingReset = dampingReset;
            this.drownDamage = drownDamage;
            this.limitHeight = limitHeight;
            this.breathInterval = breathInterval;
            this.gasMaskFactor = gasMaskFactor;
            this.divingMaskFactor = divingMaskFactor;
            this.divingPressureFactor = divingPressureFactor;
            this.smokeDamage = smokeDamage;
            this.tearGasDamage = tearGasDamage;
            this.mustardGasDamage = mustardGasDamage;
            this.steamDamage = steamDamage;
            this.fireDamage = fireDamage;
            this.propaneDamage = propaneDamage;
            this.electricityDamage = electricityDamage;
        }
    }

    /**
     * Deals damage at a position with a cause and a source label. updateBreath treats a return of
     * zero or less as nothing applied and stops repeating hits for that step; both of its calls
     * pass zero knockback.
     */
    public interface EffectApplier {
        int apply(int amount, DeathCause cause, String source, float x, float y, float knockbackX, float knockbackY);
    }

    public static final class BreathState {
        public float pressure;
        public float damping;
        public float slideTime;
        /**
         * Holds freshMaskBase on the settings-null path and this step's noAir result otherwise.
         */
        public boolean grounded;
        /**
         * Time left until the next gas hit; it can be zero or negative after a stopped hit loop.
         */
        public float breathTimer;

        public BreathState(float pressure, float damping, float slideTime, boolean grounded, float breathTimer) {
            this.pressure = pressure;
            this.damping = damping;
            this.slideTime = slideTime;
            this.grounded = grounded;
            this.breathTimer = breathTimer;
        }
    }
}
