/*
 * Breath physics and tile sampling for the breathing code. updateState moves lung pressure,
 * damping and slide time through one step into a caller-owned GasState: it drains while air is
 * lacking and otherwise recovers toward a cap. Two samplers scan the same upper band of the body's
 * hitbox through WorldView. One reports whether liquid fills enough of that band, the other which
 * gas dominates it. Small helpers cover the body-top height check, a clamped ratio and whether
 * breath is still active.
 */
package game.render;

public final class GasSampler {
    private GasSampler() {
    }

    /**
     * Allocating form of updateState: seeds a GasState with the given lung values and runs one
     * step into it.
     */
    private static GasState createState(
            float dt,
            boolean alive,
            boolean noAir,
            float lungPressure,
            float lungDamping,
            float lungSlideTime,
            boolean freshMaskBase,
            float pressureCap,
            float pressureRecovery,
            float slideTimeReset,
            float pressureDrain,
            float dampingReset) {
        GasState state = new GasState(lungPressure, lungDamping, lungSlideTime, false, false);
        updateState(
                dt,
                alive,
                noAir,
                lungPressure,
                lungDamping,
                lungSlideTime,
                freshMaskBase,
                pressureCap,
                pressureRecovery,
                slideTimeReset,
                pressureDrain,
                dampingReset,
                state);
        return state;
    }

    public static void updateState(
            float dt,
            boolean alive,
            boolean noAir,
            float lungPressure,
            float lungDamping,
            float lungSlideTime,
            boolean freshMaskBase,
            float pressureCap,
            float pressureRecovery,
            float slideTimeReset,
            float pressureDrain,
            float dampingReset,
            GasState outState) {
        if (outState == null) {
            return;
        }
        // A dead player or a step of zero or less freezes pressure and damping, zeroes slide time
        // and clears both flags.
        if (!alive || dt <= 0f) {
            setState(outState, lungPressure, lungDamping, 0f, false, false);
            return;
        }
        float resolvedPressure = lungPressure;
        float resolvedDamping = lungDamping;
        float resolvedSlideTime = lungSlideTime;
        // grounded is stored in gasPresent, so in the living branch both flags equal noAir.
        boolean grounded = noAir;
        // While air is lacking, slide time restarts each step unless freshMaskBase is set, in
        // which case it keeps its input value.
        if (noAir && !freshMaskBase) {
            resolvedSlideTime = slideTimeReset;
        }
        if (noAir) {
            // A negative drain counts as 0, and pressure stops at 0. Damping counts down by dt
            // once pressure is empty, starting in that same step: pressure 0.2, drain 1 and dt 0.5
            // give pressure 0, and damping goes from 1 to 0.5. While pressure remains, damping is
            // held at dampingReset.
            resolvedPressure = Math.max(0f, lungPressure - Math.max(0f, pressureDrain) * dt);
            if (resolvedPressure <= 0f) {
                resolvedDamping = lungDamping - dt;
            } else {
                resolvedDamping = dampingReset;
            }
            setState(outState, resolvedPressure, resolvedDamping, resolvedSlideTime, grounded, noAir);
            return;
        }

        // Recovery stops at the cap: cap 10, pressure 9.5, recovery 2 and dt 0.5 give 10.
        resolvedPressure = Math.min(pressureCap, lungPressure + pressureRecovery * dt);
        // Slide time restarts while pressure is more than 0.001 below the cap, and counts down,
        // never below 0, only once pressure is effectively full.
        if (resolvedPressure < pressureCap - 0.001f) {
            resolvedSlideTime = slideTimeReset;
        } else {
            resolvedSlideTime = Math.max(0f, lungSlideTime - dt);
        }
        // Any pressure restores damping; at zero pressure damping keeps its value instead of
        // counting down.
        if (resolvedPressure > 0f) {
            resolvedDamping = dampingReset;
        } else {
            resolvedDamping = lungDamping;
        }
        setState(outState, resolvedPressure, resolvedDamping, resolvedSlideTime, grounded, noAir);
    }

    private static void setState(
            GasState outState,
            float resolvedPressure,
            float resolvedDamping,
            float resolvedSlideTime,
            boolean grounded,
            boolean noAir) {
        outState.pressure = resolvedPressure;
        outState.damping = resolvedDamping;
        outState.slideTime = resolvedSlideTime;
        outState.gasPresent = grounded;
        outState.noAirBranch = noAir;
    }

    /**
     * Read access to the front tile layer; it returns a material id that Material.fromId decodes.
     */
    public interface WorldView {
        short getFrontWorld(int tileX, int tileY);
    }

    /**
     * Mutable result of updateState. The constructor ignores its two boolean arguments and starts
     * both flags false; only setState sets them.
     */
    public static final class GasState {
        public float pressure;
        public float damping;
        public float slideTime;
        public boolean gasPresent;
        public boolean noAirBranch;

        public GasState(float pressure, float damping, float slideTime, boolean gasPresent, boolean noAirBranch) {
            this.pressure = pressure;
            this.damping = damping;
            this.slideTime = slideTime;
            this.gasPresent = false;
            this.noAirBranch = false;
        }
    }

    /**
     * Inclusive: a body whose top sits exactly at limitHeight reaches it.
     */
    public static boolean reachesLimit(float baseY, float bodyHeight, float limitHeight) {
        float topY = baseY + bodyHeight;
        return topY >= limitHeight;
    }

    /**
     * Samples the band from 78% of body height to the top, with columns inset 0.02 from each side
     * and the top inset 0.02. Centre 5, width 0.8, baseY 10 and height 2 give columns 4 to 5 in
     * row 11, so two tiles. A hitbox too thin or too short for the insets gives an empty range and
     * false.
     */
    public static boolean isMostlyInLiquid(
            WorldView worldView,
            float centerX,
            float baseY,
            float bodyWidth,
            float bodyHeight) {
        if (worldView == null) {
            return false;
        }
        float left = centerX - bodyWidth * 0.5f;
        float right = left + bodyWidth;
        float top = baseY + bodyHeight;
        float lowerTop = baseY + bodyHeight * 0.78f;

        int leftTile = (int) Math.floor(left + 0.02f);
        int rightTile = (int) Math.floor(right - 0.02f);
        int lowTile = (int) Math.floor(lowerTop);
        int topTile = (int) Math.floor(top - 0.02f);

        if (leftTile > rightTile || lowTile > topTile) {
            return false;
        }

        int total = 0;
        int liquidCount = 0;
        for (int y = lowTile; y <= topTile; y++) {
            for (int x = leftTile; x <= rightTile; x++) {
                total++;
                Material backgroundMax = Material.fromId(worldView.getFrontWorld(x, y));
                if (backgroundMax.isLiquid()) {
                    liquidCount++;
                }
            }
        }

        if (total <= 0) {
            return false;
        }
        // At least 34% of the band, rounded up and never fewer than one tile: 2 tiles need 1, and
        // 6 tiles need 3 because 6 × 0.34 = 2.04.
        int needed = Math.max(1, (int) Math.ceil(total * 0.34f));
        return liquidCount >= needed;
    }

    /**
     * Uses the same band as isMostlyInLiquid. Only non-gas tiles are skipped, but they still count
     * toward the total.
     */
    public static Material dominantGas(
            WorldView worldView,
            float centerX,
            float baseY,
            float bodyWidth,
            float bodyHeight) {
        if (worldView == null) {
            return null;
        }
        float left = centerX - bodyWidth * 0.5f;
        float right = left + bodyWidth;
        float top = baseY + bodyHeight;
        float lowerTop = baseY + bodyHeight * 0.78f;

        int leftTile = (int) Math.floor(left + 0.02f);
        int rightTile = (int) Math.floor(right - 0.02f);
        int lowTile = (int) Math.floor(lowerTop);
        int topTile = (int) Math.floor(top - 0.02f);
        if (leftTile > rightTile || lowTile > topTile) {
            return null;
        }

        int total = 0;
        int smoke = 0;
        int tearGas = 0;
        int mustardGas = 0;
        int steam = 0;
        int fire = 0;
        int propane = 0;
        int electricity = 0;

        for (int y = lowTile; y <= topTile; y++) {
            for (int x = leftTile; x <= rightTile; x++) {
                total++;
                Material m = Material.fromId(worldView.getFrontWorld(x, y));
                if (!m.isGas()) {
                    continue;
                }
                // Gas materials other than these seven fall to default and count only toward the
                // total.
                switch (m) {
                    case SMOKE:
                        smoke++;
                        break;
                    case TEAR_GAS:
                        tearGas++;
                        break;
                    case MUSTARD_GAS:
                        mustardGas++;
                        break;
                    case STEAM:
                        steam++;
                        break;
                    case FIRE:
                        fire++;
                        break;
                    case PROPANE:
                        propane++;
                        break;
                    case ELECTRICITY:
                        electricity++;
                        break;
                    default:
                        break;
                }
            }
        }

        if (total <= 0) {
            return null;
        }
        // Smoke becomes the candidate only if it already meets the light threshold. Each later gas
        // replaces the candidate only with a strictly higher count, so ties go to the earlier gas
        // in the order smoke, tear gas, mustard gas, steam, fire, propane, electricity.
        int chosenCount = 0;
        Material chosen = null;
        // Dense gases need 34% of the band; smoke, tear gas and mustard gas need 16%. Both are
        // rounded up, with a minimum of one tile.
        int neededDense = Math.max(1, (int) Math.ceil(total * 0.34f));
        int neededLight = Math.max(1, (int) Math.ceil(total * 0.16f));

        if (smoke >= neededLight) {
            chosen = Material.SMOKE;
            chosenCount = smoke;
        }
        if (tearGas > chosenCount) {
            chosen = Material.TEAR_GAS;
            chosenCount = tearGas;
        }
        if (mustardGas > chosenCount) {
            chosen = Material.MUSTARD_GAS;
            chosenCount = mustardGas;
        }
        if (steam > chosenCount) {
            chosen = Material.STEAM;
            chosenCount = steam;
        }
        if (fire > chosenCount) {
            chosen = Material.FIRE;
            chosenCount = fire;
        }
        if (propane > chosenCount) {
            chosen = Material.PROPANE;
            chosenCount = propane;
        }
        if (electricity > chosenCount) {
            chosen = Material.ELECTRICITY;
            chosenCount = electricity;
        }
        if (chosen == null) {
            return null;
        }
        // The winner must meet its own threshold, with no fallback to a runner-up. With 6 tiles, 1
        // smoke and 2 steam, steam wins on count but needs 3, so null is returned.
        int minNeeded = (chosen == Material.SMOKE
                || chosen == Material.TEAR_GAS
                || chosen == Material.MUSTARD_GAS)
                ? neededLight
                : neededDense;
        return chosenCount >= minNeeded ? chosen : null;
    }

    /**
     * A max of zero or less returns 1 instead of dividing.
     */
    public static float clampedRatio(float value, float max) {
        if (max <= 0f) {
            return 1f;
        }
        return clamp01(value / max);
    }

    /**
     * The 0.001 margin treats pressure within that distance of the cap as full.
     */
    public static boolean isActive(
            boolean noAir,
            float lungPressure,
            float pressureCap,
            float lungDamping) {
        return noAir
                || lungPressure < pressureCap - 0.001f
                || lungDamping > 0f;
    }

    /**
     * NaN fails both comparisons and is returned unchanged.
     */
    private static float clamp01(float value) {
        if (value <= 0f) {
            return 0f;
        }
        if (value >= 1f) {
            return 1f;
        }
        return value;
    }
}
