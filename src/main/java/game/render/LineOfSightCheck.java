/*
 * Allows a shot only when two checks pass: the squared distance lies in the range ring, and a
 * sight test supplied by the caller clears the line. Cheaper checks come first.
 */
package game.render;

/**
 * Range-and-sight gate for unit shots (UnitUpdater).
 */
public final class LineOfSightCheck {
    private LineOfSightCheck() {
    }

    @FunctionalInterface
    public interface LineOfSight {
        boolean hasLineOfSight(float fromX, float fromY, float toX, float toY);
    }

    /**
     * distanceSq must lie in the ring (minRange, maxRange], as TargetFinder2.isWithinRange tests
     * it, and the line from the muzzle to the target must be clear. Sight is tested only for a
     * target in range; a null sight test fails.
     */
    public static boolean canShootTarget(float fromX, float fromY, float toX, float toY, float distanceSq,
                                         float minRange, float maxRange, LineOfSight sight) {
        // distanceSq is taken as given and not worked out from the coordinates, so the caller must
        // pass the squared distance between these same two points.
        return sight != null && TargetFinder2.isWithinRange(distanceSq, minRange, maxRange)
                && sight.hasLineOfSight(fromX, fromY, toX, toY);
    }
}
