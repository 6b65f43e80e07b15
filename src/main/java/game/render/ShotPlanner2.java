package game.render;

/**
 * Computes target selection + range for player shots.
 */
public final class ShotPlanner2 {
    private ShotPlanner2() {}

    /**
     * Holds the values computed by plan(). velocityX and velocityY hold the target point chosen by
     * TargetFinder.
     */
    public static final class ShotPlan {
        public final boolean fromEnemy;
        public final boolean clearShot;
        public final boolean lineOfSight;
        public final float originX;
        public final float originY;
        private float range;
        public final float velocityX;
        public final float velocityY;
        private float distanceSq;

        public ShotPlan(boolean fromEnemy,
                        boolean clearShot,
                        boolean lineOfSight,
                        float originX,
                        float originY,
                        float range,
                        float velocityX,
                        float velocityY,
                        float distanceSq) {
            this.fromEnemy = fromEnemy;
            this.clearShot = clearShot;
            this.lineOfSight = lineOfSight;
            this.originX = originX;
            this.originY = originY;
            this.range = range;
            this.velocityX = velocityX;
            this.velocityY = velocityY;
            this.distanceSq = distanceSq;
        }
    }

    /**
     * Plans a shot from the current player state without mutating gameplay state.
     */
    public static ShotPlan plan(GameObject player,
                                boolean aimValid,
                                boolean crouched,
                                boolean sprinting,
                                boolean withinJumpWindow,
                                boolean holdingJump,
                                boolean swingArc,
                                float mouseX,
                                float mouseY,
                                float facingDirX,
                                boolean mouseHasTarget,
                                float mouseTileX,
                                float mouseTileY,
                                boolean allowBuilding,
                                boolean allowSelf,
                                boolean allowHostiles,
                                boolean allowPassive,
                                GameObject selectedTarget) {
        // player must be non-null; it is read without a check.
        boolean fromEnemy = aimValid && player.team == Faction.ENEMY;
        // A swing arc is blocked while sprinting or holding jump. A shot is clear only if it is
        // unblocked and building is allowed.
        boolean blocked = swingArc && (sprinting || holdingJump);
        boolean clearShot = !blocked && allowBuilding;
        // stackLimit acts as the facing sign (±1). Example: width 1, facing -1, crouched puts the
        // origin 0.28 to the left of x.
        float originX = player.x + ((player.stackLimit * player.width) * (crouched ? 0.28f : 0.18f));
        float originY = player.y + (player.height * (crouched ? 0.52f : 0.62f));
        float range = mouseX * facingDirX;
        // The jump window takes precedence over sprint; the multipliers never stack. Example:
        // mouseX 4, facing 1, jump window gives range 6.6.
        if (withinJumpWindow) range *= 1.65f;
        else if (sprinting) range *= 1.3f;
        float arcDistSq = mouseY * mouseY;
        float rangeSq = range * range;
        // With no mouse target, the distance is Float.MAX_VALUE so it compares as farther than any
        // real range.
        float distanceSq = mouseHasTarget
                ? (mouseTileX - originX) * (mouseTileX - originX) + (mouseTileY - originY) * (mouseTileY - originY)
                : Float.MAX_VALUE;
        TargetFinder.TargetResult selection = TargetFinder.findTarget(
                clearShot,
                mouseHasTarget,
                originX,
                originY,
                mouseTileX,
                mouseTileY,
                arcDistSq,
                rangeSq,
                allowSelf,
                allowHostiles,
                allowPassive,
                selectedTarget
        );
        return new ShotPlan(fromEnemy, selection.clearShot, selection.lineOfSight, originX, originY, range, selection.targetX, selection.targetY, distanceSq);
    }

}
