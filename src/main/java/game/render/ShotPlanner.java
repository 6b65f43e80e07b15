/*
 * Holds two projectile planners that only return new result objects. planEmission fires from a
 * vehicle when the target offset has jumped away from the previous offset, mostly along one axis.
 * It scales the shot count by distance over combat range. plan derives a shot origin and range
 * from the player's stance and movement flags, hands target selection to TargetFinder, and packs
 * the outcome into a ShotPlan.
 */
package game.render;

public final class ShotPlanner {
    private ShotPlanner() {}

    /**
     * Holds the number of shots and the world point they leave from.
     */
    public static final class Emission {
        public final int count;
        public final float x;
        public final float y;

        public Emission(int count, float x, float y) {
            this.count = count;
            this.x = x;
            this.y = y;
        }
    }

    public static Emission planEmission(GameObject vehicle, float targetDx, float targetDy, float lastDx, float lastDy, float targetX, float targetY, float playerX, float playerY, float combatRange, int maxShots) {
        if (vehicle == null || maxShots <= 0) return null;
        float targetDistance = (float) Math.sqrt(targetDx * targetDx + targetDy * targetDy);
        // Rejects targets nearer than 5.5 units, and offsets that grew by less than 2.6 since the
        // previous offset.
        if (targetDistance < 5.5f) return null;
        float lastDistance = (float) Math.sqrt(lastDx * lastDx + lastDy * lastDy);
        if (targetDistance - lastDistance < 2.6f) return null;

        float horizontal = Math.abs(targetDx);
        float vertical = Math.abs(targetDy);
        float lastHorizontal = Math.abs(lastDx);
        float lastVertical = Math.abs(lastDy);
        // One axis must be at least 3.8 while the previous offset on that axis was at most 32% of
        // it. Example: targetDx 10 passes with lastDx 3 (3 ≤ 3.2) but fails with lastDx 4, unless
        // the vertical test passes.
        boolean directionalTarget = (horizontal >= 3.8f && lastHorizontal <= horizontal * 0.32f)
            || (vertical >= 3.8f && lastVertical <= vertical * 0.32f);
        if (!directionalTarget) return null;

        // Example: distance 6, combatRange 12 and maxShots 5 give a ratio of 0.5, and round(2.5)
        // is 3. A range below 1 is treated as 1, and at least one shot is always planned.
        float ratio = clampUnit(targetDistance / Math.max(1f, combatRange));
        int count = Math.max(1, Math.round(maxShots * ratio));

        // The exit side follows the sign of dx, or the sign of dy when dx is zero. The exit sits
        // 22% of the width sideways and 52% of the height up.
        float side = Math.signum(targetDx == 0f ? targetDy : targetDx);
        float exitX = vehicle.x + side * vehicle.width * 0.22f;
        float exitY = vehicle.y + vehicle.height * 0.52f;

        return new Emission(count, exitX, exitY);
    }

    /**
     * The multiplier is widthScale times speedScale, floored at 0.2, or 1 for null; the result is
     * at least 1. Example: value 10, width 0.5 and speed 0.3 give 0.15, floored to 0.2, so 2.
     */
    public static float scaleByTuning(float value, VehicleTuning config) {
        float scale = config == null ? 1f : Math.max(0.2f, config.widthScale * config.speedScale);
        return Math.max(1f, value * scale);
    }

    private static float clampUnit(float value) {
        if (value <= 0f) return 0f;
        if (value >= 1f) return 1f;
        return value;
    }

    /*
     * Computes target selection + range for player shots.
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
        // Marks the shot as an enemy shot only when the aim is valid and the player is on the
        // enemy team.
        boolean fromEnemy = aimValid && player.team == Faction.ENEMY;
        // A swing arc blocks the shot while sprinting or holding jump. A clear shot also needs
        // allowBuilding.
        boolean blocked = swingArc && (sprinting || holdingJump);
        boolean clearShot = !blocked && allowBuilding;
        // The horizontal origin offset scales with stackLimit times width: 28% when crouched and
        // 18% otherwise. The vertical offset is 52% or 62% of the height.
        float originX = player.x + ((player.stackLimit * player.width) * (crouched ? 0.28f : 0.18f));
        float originY = player.y + (player.height * (crouched ? 0.52f : 0.62f));
        // The jump window takes precedence over sprinting. Example: mouseX 10 facing +1 gives 16.5
        // in the jump window, 13 when sprinting and 10 otherwise.
        float range = mouseX * facingDirX;
        if (withinJumpWindow) range *= 1.65f;
        else if (sprinting) range *= 1.3f;
        float arcDistSq = mouseY * mouseY;
        float rangeSq = range * range;
        // Squared distance from the origin to the mouse tile; Float.MAX_VALUE stands in when there
        // is no mouse target.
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
        // The velocity fields receive the selection's target coordinates, and the clear-shot and
        // line-of-sight flags come from the selection.
        return new ShotPlan(fromEnemy, selection.clearShot, selection.lineOfSight, originX, originY, range, selection.targetX, selection.targetY, distanceSq);
    }
}
