/*
 * Chooses an aim point for a shooter at (playerX, playerY) from two candidates: an explicit
 * preferred point and a preferred object, which is aimed at 56% of its height. findTarget keeps
 * the nearer candidate whose squared distance lies in the ring (minRange², maxRange²]. fillResult
 * writes the outcome into a caller-supplied TargetResult or a new one, so a caller that reuses one
 * result allocates nothing per call. With excludeSelf set, the point and the ring are ignored and
 * only the object counts.
 */
package game.render;

public final class TargetFinder2 {
    private TargetFinder2() {}

    /**
     * Passes null as the result, so every call allocates a new TargetResult.
     */
    private static TargetResult findNearestTarget(boolean excludeSelf, float playerX, float playerY, float minRange, float maxRange, boolean hasPreferredTarget, float preferredTargetX, float preferredTargetY, GameObject preferredTarget) {
        return findTarget(excludeSelf, playerX, playerY, minRange, maxRange, hasPreferredTarget, preferredTargetX, preferredTargetY, preferredTarget, null);
    }

    /** Picks the closer of the preferred point and the object within the range ring; reuses the given result if any. */
    public static TargetResult findTarget(boolean excludeSelf, float playerX, float playerY, float minRange, float maxRange, boolean hasPreferredTarget, float preferredTargetX, float preferredTargetY, GameObject preferredTarget, TargetResult reusableResult) {
        // Squaring the ranges once lets every check compare squared distances without square
        // roots.
        float minDistSq = minRange * minRange;
        float maxDistSq = maxRange * maxRange;
        if (excludeSelf) {
            if (preferredTarget == null) {
                // With no object, the result reports not found with distSq Float.MAX_VALUE.
                return fillResult(reusableResult, false, 0.0f, 0.0f, Float.MAX_VALUE);
            }
            float targetX = preferredTarget.x;
            float targetY = preferredTarget.y + preferredTarget.height * 0.56f;
            float dx = targetX - playerX;
            float dy = targetY - playerY;
            // In this mode the object is returned whatever its distance, even outside the ring.
            return fillResult(reusableResult, true, targetX, targetY, dx * dx + dy * dy);
        }
        boolean found = false;
        float bestX = 0.0f;
        float bestY = 0.0f;
        float bestDistSq = Float.MAX_VALUE;
        if (hasPreferredTarget) {
            float dx = preferredTargetX - playerX;
            float dy = preferredTargetY - playerY;
            float distSq = dx * dx + dy * dy;
            if (isBetween(distSq, minDistSq, maxDistSq)) {
                found = true;
                bestX = preferredTargetX;
                bestY = preferredTargetY;
                bestDistSq = distSq;
            }
        }
        if (preferredTarget != null) {
            float targetX = preferredTarget.x;
            float targetY = preferredTarget.y + preferredTarget.height * 0.56f;
            float dx = targetX - playerX;
            float dy = targetY - playerY;
            float distSq = dx * dx + dy * dy;
            // The object replaces the point only when strictly closer, so the point wins ties.
            // Example: with the ring (4, 100], a point at distSq 25 and an object at 16, the
            // object wins.
            if (isBetween(distSq, minDistSq, maxDistSq) && (!found || distSq < bestDistSq)) {
                found = true;
                bestX = targetX;
                bestY = targetY;
                bestDistSq = distSq;
            }
        }
        // If neither candidate is inside the ring, found is false and distSq stays
        // Float.MAX_VALUE.
        return fillResult(reusableResult, found, bestX, bestY, bestDistSq);
    }

    public static boolean isWithinRange(float distSq, float minRange, float maxRange) {
        return isBetween(distSq, minRange * minRange, maxRange * maxRange);
    }

    public static boolean isBetween(float distSq, float minDistSq, float maxDistSq) {
        // The lower bound is exclusive and the upper inclusive, so even with minRange 0 a
        // candidate at distance exactly 0 is rejected.
        return distSq > minDistSq && distSq <= maxDistSq;
    }

    private static TargetResult fillResult(TargetResult reusableResult, boolean found, float x, float y, float distSq) {
        // A supplied result is overwritten and returned as the same instance, so the caller sees
        // the change in its own object.
        TargetResult result = reusableResult == null ? new TargetResult() : reusableResult;
        result.found = found;
        result.x = x;
        result.y = y;
        result.distSq = distSq;
        return result;
    }

    public static final class TargetResult {
        public boolean found;
        public float x;
        public float y;
        public float distSq;

        public TargetResult() {
        }

        private TargetResult(boolean found, float x, float y, float distSq) {
            this.found = found;
            this.x = x;
            this.y = y;
            this.distSq = distSq;
        }
    }
}
