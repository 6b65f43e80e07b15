package game.render;

/**
 * Picks a horizontal direction for an entity, periodically requesting a path search
 * around obstacles and following its result when one is available.
 */
public final class AvoidanceSteer {
    private AvoidanceSteer() {}

    /**
     * Chooses a steering direction, considering both the base delta and possible detours around obstacles.
     * @param self The entity to move.
     * @param groundedForAvoid Is the entity allowed to use detours?
     * @param targetX The desired destination X.
     * @param targetY The desired destination Y.
     * @param baseDelta The direction chosen by normal steering.
     * @param settings Pathfinding limits and timers.
     * @param requester Callback for requesting a new async path search.
     * @return Final direction to move (-1 for left, +1 for right, 0 for stay).
     */
    public static int chooseDirection(GameObject self,
                                      boolean groundedForAvoid,
                                      float targetX,
                                      float targetY,
                                      float baseDelta,
                                      AvoidSettings settings,
                                      DirectionRequester requester) {
        // Require a valid entity and settings
        if (self == null || !groundedForAvoid || settings == null) {
            // Returning 0 here skips both the request and the stored path direction.
            return 0;
        }
        // When the request timer has run out, ask for a new path search
        if (self.moveSpeed <= 0f && requester != null) {
            // moveSpeed acts as the request timer. A request is made only when it is 0 or below,
            // and it is then set to the cooldown (0.16), which blocks further requests until
            // something lowers it again.
            int startX = (int) Math.floor(self.x);
            int startY = (int) Math.floor(self.y);
            int targetTileY = (int) Math.floor(targetY);
            // Horizontal direction from the base delta
            int horizontalSign = baseDelta >= 0f ? 1 : -1;

            // Small deltas fall back to the current facing
            if (Math.abs(baseDelta) < settings.turnThreshold) {
                // A stackLimit of 0 counts as facing right.
                horizontalSign = self.stackLimit >= 0 ? 1 : -1;
            }
            // The default goal is lookAhead tiles ahead: a start at 50 facing left gives 40.
            int targetOffsetX = startX + horizontalSign * settings.lookAhead;
            int targetGoalX = (int) Math.floor(targetX);
            // If the target lies in the chosen direction, aim at it directly
            if (Math.signum(targetGoalX - startX) == Math.signum(horizontalSign)) {
                // The target replaces the look-ahead goal whatever its distance. A target in the
                // start column keeps the look-ahead, since signum 0 matches neither side.
                targetOffsetX = targetGoalX;
            }
            // Provide ordered list of directions (fan around obstacles)
            int verticalSign = targetTileY >= startY ? 1 : -1;
            // A target on the same row counts as verticalSign +1.
            int[][] deltas = directionsAround(horizontalSign, verticalSign);
            // Request new path via scheduler
            requester.request(self,
                startX,
                startY,
                targetOffsetX,
                targetTileY,
                settings.tileBudget,
                settings.maxNodes,
                deltas,
                false);
            self.moveSpeed = settings.cooldown;
        }
        // If path search succeeded, follow it
        if (self.ammo != 0) {
            // ammo is where ResultApplier stores offsetX. Any nonzero value wins over baseDelta,
            // even when it points the other way.
            return Integer.signum(self.ammo);
        }
        // Otherwise, fallback to basic left/right based on baseDelta
        if (Math.abs(baseDelta) > settings.deadZone) {
            // With deadZone 0.35, a baseDelta of 0.3 gives 0.
            return baseDelta >= 0f ? 1 : -1;
        }
        return 0;
    }

    /**
     * Build an array of fallback movement directions, favoring the chosen horizontal direction and hedging vertically.
     */
    private static int[][] directionsAround(int horizontalSign, int verticalSign) {
        // The order is the preference: forward, toward the target row, the two forward diagonals,
        // away from the target row, then the three backward moves. For h 1 and v -1: (1,0),
        // (0,-1), (1,-1), (1,1), (0,1), (-1,0), (-1,-1), (-1,1).
        return new int[][]{
            {horizontalSign, 0},
            {0, verticalSign},
            {horizontalSign, verticalSign},
            {horizontalSign, -verticalSign},
            {0, -verticalSign},
            {-horizontalSign, 0},
            {-horizontalSign, verticalSign},
            {-horizontalSign, -verticalSign}
        };
    }

    /**
     * Fixed settings for avoidance pathing; the constructor arguments are ignored.
     */
    public static final class AvoidSettings {
        public final int tileBudget = Math.max(1, 32);
        public final int maxNodes = Math.max(1, 2200);
        public final float cooldown = Math.max(0f, 0.16f);
        public final int lookAhead = Math.max(1, 10);
        public final float deadZone = Math.max(0f, 0.35f);
        public final float turnThreshold = Math.max(0f, 0.35f);

        public AvoidSettings(int tileBudget,
                             int maxNodes,
                             float cooldown,
                             int lookAhead,
                             float deadZone,
                             float turnThreshold) {
        }
    }

    @FunctionalInterface
    /**
     * Requests a new path search for the entity using the supplied direction hints.
     */
    public interface DirectionRequester {
        void request(GameObject self,
                     int worldX,
                     int worldY,
                     int targetX,
                     int targetY,
                     int maxDx,
                     int maxDy,
                     int[][] deltas,
                     boolean jumpPreferred);
    }
}
