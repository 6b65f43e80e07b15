/*
 * Chooses a shot target as a pure function of its arguments plus the selected object's position
 * and health. A miss returns the shared NONE, with both flags false and coordinates 0, and a hit
 * returns a fresh result.
 */
package game.render;

/**
 * Target choice for ShotPlanner: the aimed point when it counts as in range, otherwise the
 * selected object when it lies within reach.
 */
public final class TargetFinder {
    private TargetFinder() {
    }

    public static final class TargetResult {
        /**
         * One instance is shared by every failing path, which is possible because all fields are
         * final.
         */
        static final TargetResult NONE = new TargetResult(false, false, 0f, 0f);

        public final boolean clearShot;
        public final boolean lineOfSight;
        public final float targetX;
        public final float targetY;

        TargetResult(boolean clearShot, boolean lineOfSight, float targetX, float targetY) {
            this.clearShot = clearShot;
            this.lineOfSight = lineOfSight;
            this.targetX = targetX;
            this.targetY = targetY;
        }
    }

    /**
     * No clear shot gives NONE. The aimed point is taken when there is one and it is in range
     * (allowHostiles) or threatening (allowPassive); its lineOfSight is allowSelf. Otherwise a
     * living selected object within arcDistSq of the origin is taken, aimed at 56% of its height,
     * with lineOfSight false since nothing here tested it. rangeSq is not read.
     */
    public static TargetResult findTarget(boolean clearShot, boolean hasAimPoint, float originX, float originY,
                                          float aimX, float aimY, float arcDistSq, float rangeSq,
                                          boolean allowSelf, boolean allowHostiles, boolean allowPassive,
                                          GameObject selected) {
        if (!clearShot) {
            return TargetResult.NONE;
        }
        // The aimed point takes priority, so a selected object is ignored whenever an aim point
        // qualifies, even if it is closer.
        if (hasAimPoint && (allowHostiles || allowPassive)) {
            return new TargetResult(true, allowSelf, aimX, aimY);
        }
        if (selected != null && selected.health > 0) {
            float tx = selected.x;
            // The aim sits 56% of the way up from the object's base: y 10 with height 2 gives
            // 11.12.
            float ty = selected.y + selected.height * 0.56f;
            float dx = tx - originX;
            float dy = ty - originY;
            // Both sides are squared: an offset of (3, 4) gives 25, which passes with arcDistSq 25
            // and fails with 24.
            if (dx * dx + dy * dy <= arcDistSq) {
                return new TargetResult(true, false, tx, ty);
            }
        }
        return TargetResult.NONE;
    }
}
