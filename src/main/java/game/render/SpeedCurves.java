/*
 * Turns one base speed into a speed for each movement mode by multiplying by a fixed factor and
 * clamping to that mode's range, so any input lands inside known bounds. The blend and mix helpers
 * combine two inputs linearly before clamping.
 */
package game.render;

public final class SpeedCurves {
    private SpeedCurves() {
    }

    public static float clamp(float value, float min, float max) {
        // The upper bound is applied first, so if min exceeds max the result is min. A NaN value
        // passes through unchanged.
        return Math.max(min, Math.min(max, value));
    }

    public static float sprintSpeed(float speed) {
        // For example, 3.0 gives 3.3, 5.0 gives 5.5 which is cut to 4.4, and 1.0 gives 1.1 which
        // is raised to 2.6.
        return clamp(speed * 1.1F, 2.6F, 4.4F);
    }

    public static float walkSpeed(float speed) {
        // 4.0 gives 2.16; walking only leaves its 1.8 floor for base speeds above roughly 3.33.
        return clamp(speed * 0.54F, 1.8F, 3.2F);
    }

    public static float swimSpeed(float speed) {
        return clamp(speed * 0.92F, 2.1F, 3.8F);
    }

    public static float crouchSpeed(float speed) {
        return clamp(speed * 0.56F, 1.6F, 3.3F);
    }

    public static float creepSpeed(float speed) {
        return clamp(speed * 0.62F, 1.5F, 2.8F);
    }

    public static float flySpeed(float speed) {
        return clamp(speed * 0.94F, 3.2F, 5.3F);
    }

    public static float dashSpeed(float speed) {
        return clamp(speed * 1.56F, 3.5F, 5.5F);
    }

    public static float climbSpeed(float speed) {
        return clamp(speed * 0.76F, 2.1F, 3.9F);
    }

    public static float jumpSpeed(float speed) {
        return clamp(speed * 1.1F, 2.0F, 3.8F);
    }

    public static float fallDrag(float speed) {
        // 5.0 gives 0.8; any base speed below about 3.44 sits at the 0.55 floor.
        return clamp(speed * 0.16F, 0.55F, 1.2F);
    }

    public static float glideSpeed(float speed) {
        return clamp(speed * 0.58F, 1.6F, 2.6F);
    }

    public static float strafeSpeed(float speed) {
        return clamp(speed * 0.5F, 1.9F, 3.2F);
    }

    public static float wadeSpeed(float speed) {
        return clamp(speed * 0.76F, 1.8F, 3.4F);
    }

    public static float rollSpeed(float speed) {
        return clamp(speed * 0.84F, 2.5F, 4.8F);
    }

    public static float blendSpeed(float speed, float factor) {
        // speed 4 and factor 2 give 2.32 + 0.56 = 2.88.
        return clamp((speed * 0.58F) + (factor * 0.28F), 2.6F, 4.2F);
    }

    private static float boostSpeed(float speed) {
        return clamp(speed * 1.35F, 2.8F, 6.8F);
    }

    private static float burstSpeed(float speed) {
        return clamp(speed * 0.95F, 2.4F, 7.4F);
    }

    public static float unitScale() {
        return 1.0F;
    }

    public static float mixSpeed(float burst, float boost, float stability) {
        // burst 4 and boost 2 give 2.96 + 1.1 = 4.06.
        return clamp((burst * 0.74F) + (boost * 0.55F), 3.4F, 6.2F);
    }
}
