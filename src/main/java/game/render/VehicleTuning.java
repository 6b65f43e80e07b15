/*
 * Holds immutable vehicle tuning. Every public constructor passes through to the 16-argument one.
 * That constructor clamps each value into its own range and replaces NaN or infinite values with a
 * default. The shorter constructors fill trailing values with jump, turn and brake 1 and tilt 0,
 * then slots 0, armor 1, bob 0 and cooldown 8.
 */
package game.render;

public final class VehicleTuning {
    /**
     * Yields unit scales, jetpack allowed, not hovering, both ranges 12, unit speed, jump, turn, brake
     * and armor, tilt 0, no slots, bob 0 and cooldown 8.
     */
    public static final VehicleTuning DEFAULT = new VehicleTuning(1f, 1f, 1f, true);

    public final float widthScale;
    public final float heightScale;
    public final float depthScale;
    public final boolean allowsJetpack;
    public final boolean hovering;
    public final float lowerRange;
    public final float upperRange;
    public final float speedScale;
    public final float jumpScale;
    public final float turnScale;
    public final float brakeScale;
    public final float tiltLimit;
    public final int slotCount;
    public final float armorScale;
    public final float bobHeight;
    public final float cooldownTime;

    // Builds the default tuning; the arguments are ignored.
    private VehicleTuning(float widthScale, float heightScale, float depthScale, boolean allowsJetpack) {
        this(1f, 1f, 1f, true, false, 12f, 12f, 1f);
    }

    public VehicleTuning(float widthScale, float heightScale, float depthScale, boolean allowsJetpack, boolean hovering, float lowerRange, float upperRange, float speedScale) {
        this(widthScale, heightScale, depthScale, allowsJetpack, hovering, lowerRange, upperRange, speedScale, 1f, 1f, 1f, 0f);
    }

    public VehicleTuning(float widthScale, float heightScale, float depthScale, boolean allowsJetpack, boolean hovering, float lowerRange, float upperRange, float speedScale, float jumpScale, float turnScale, float brakeScale, float tiltLimit) {
        this(widthScale, heightScale, depthScale, allowsJetpack, hovering, lowerRange, upperRange, speedScale, jumpScale, turnScale, brakeScale, tiltLimit, 0, 1f, 0f, 8f);
    }

    public VehicleTuning(float widthScale, float heightScale, float depthScale, boolean allowsJetpack, boolean hovering, float lowerRange, float upperRange, float speedScale, float jumpScale, float turnScale, float brakeScale, float tiltLimit, int slotCount, float armorScale, float bobHeight, float cooldownTime) {
        // Each field is clamped on its own; for example, lowerRange is not forced to stay at or
        // below upperRange.
        this.widthScale = clampScale(widthScale);
        this.heightScale = clampScale(heightScale);
        this.depthScale = clampScale(depthScale);
        this.allowsJetpack = allowsJetpack;
        this.hovering = hovering;
        this.lowerRange = clampRange(lowerRange);
        this.upperRange = clampRange(upperRange);
        this.speedScale = clampSpeed(speedScale);
        this.jumpScale = clampJump(jumpScale);
        this.turnScale = clampTurn(turnScale);
        this.brakeScale = clampBrake(brakeScale);
        this.tiltLimit = clampTilt(tiltLimit);
        this.slotCount = clampSlots(slotCount);
        this.armorScale = clampArmor(armorScale);
        this.bobHeight = clampBob(bobHeight);
        this.cooldownTime = clampCooldown(cooldownTime);
    }

    /**
     * Limits scales to [0.2, 3], with 1 for non-finite input; for example, 5 becomes 3.
     */
    private static float clampScale(float value) {
        if (!Float.isFinite(value)) return 1f;
        return Math.max(0.2f, Math.min(3f, value));
    }

    /**
     * Limits ranges to [0.1, 60], with 12 for non-finite input.
     */
    private static float clampRange(float value) {
        if (!Float.isFinite(value)) return 12f;
        return Math.max(0.1f, Math.min(60f, value));
    }

    /**
     * Limits speed to [0.2, 4], with 1 for non-finite input.
     */
    private static float clampSpeed(float value) {
        if (!Float.isFinite(value)) return 1f;
        return Math.max(0.2f, Math.min(4f, value));
    }

    private static float clampJump(float value) {
        if (!Float.isFinite(value)) return 1f;
        return Math.max(0.15f, Math.min(2f, value));
    }

    private static float clampTurn(float value) {
        if (!Float.isFinite(value)) return 1f;
        return Math.max(0.35f, Math.min(3f, value));
    }

    private static float clampBrake(float value) {
        if (!Float.isFinite(value)) return 1f;
        return Math.max(0.25f, Math.min(2.2f, value));
    }

    /**
     * Limits tilt to ±3.5, with 0 for non-finite input.
     */
    private static float clampTilt(float value) {
        if (!Float.isFinite(value)) return 0f;
        return Math.max(-3.5f, Math.min(3.5f, value));
    }

    /**
     * Limits slots to [0, 8]; for example, -2 becomes 0 and 12 becomes 8.
     */
    private static int clampSlots(int value) {
        return Math.max(0, Math.min(8, value));
    }

    private static float clampArmor(float value) {
        if (!Float.isFinite(value)) return 1f;
        return Math.max(0.35f, Math.min(3.5f, value));
    }

    /**
     * Limits bob to [0, 24], with 0 for non-finite input.
     */
    private static float clampBob(float value) {
        if (!Float.isFinite(value)) return 0f;
        return Math.max(0f, Math.min(24f, value));
    }

    /**
     * Limits cooldown to [0.2, 40], with 8 for non-finite input.
     */
    private static float clampCooldown(float value) {
        if (!Float.isFinite(value)) return 8f;
        return Math.max(0.2f, Math.min(40f, value));
    }
}
