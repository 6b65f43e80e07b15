/*
 * Wraps Difficulty2's blend and its range and reach tests with fixed scale factors. blend forwards
 * directly, and inRange and inReach build adjusted inputs for Difficulty2.withinRange and
 * withinReach. inRangeAt picks one of two fixed ranges through GeometryMath.pick before calling
 * inRange. The class holds no state, so call order does not matter.
 */
package game.render;

/**
 * Centralizes attack range checks.
 */
public final class AttackRange {
    private AttackRange() {}

    public static float blend(float baseRange, float clampedTargetDist, float aggro) {
        return Difficulty2.blend(baseRange, clampedTargetDist, aggro);
    }

    public static boolean inRange(
            float originX,
            float originY,
            float originHeight,
            float targetX,
            float targetY,
            float targetHeight,
            float range,
            boolean allowClamp,
            float clampedTargetDist) {
        // The blended value is used only when allowClamp is set; otherwise originHeight passes
        // through unchanged.
        float effectiveRange = allowClamp ? Difficulty2.blend(originHeight, targetHeight, clampedTargetDist) : originHeight;
        float targetCenterY = targetX + targetY * 0.55f;
        return Difficulty2.withinRange(originX, originY, effectiveRange, targetCenterY, range, 0.42f);
    }

    public static boolean inReach(
            float originX,
            float originY,
            float originHeight,
            float targetY,
            float meleeRange,
            float slopSq) {
        return Difficulty2.withinReach(originX, originY, originHeight, targetY + meleeRange * 0.55f, 64.0f, 0.5f);
    }

    public static boolean inRangeAt(
            boolean clampApply,
            float originX,
            float originY,
            float originHeight,
            float targetX,
            float targetY,
            float targetHeight,
            float range,
            float clampedTargetDist,
            float clampMax) {
        // The two fixed candidates go to GeometryMath.pick with clampApply as the selector.
        float baseRange = 132.0f;
        float maxRange = 178.0f;
        float effectiveRange = GeometryMath.pick(clampApply, baseRange, maxRange);
        return inRange(originX, originY + originHeight * 0.52f, targetX, targetY, targetHeight, range, effectiveRange, false, baseRange);
    }

}
