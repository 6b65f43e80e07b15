/*
 * Turns one chase decision into a Plan holding a desired offset and a horizontal velocity. A unit
 * that is not chasing, has no stance or can see its target gets its own plannedDx and vx back.
 * Otherwise the direction comes from the distance band or a hashed side choice, and the pace from
 * the band.
 */
package game.render;

/**
 * Pursuit for units that keep a distance band around their target. In sight, the planned offset
 * and velocity pass through unchanged. Out of sight, the unit closes in on the target (or on the
 * nearby foe it assists against) until the line clears, and steps to a side when it is already
 * too close to close in further.
 */
public final class PursuitPlanner {
    private PursuitPlanner() {
    }

    public static final class Plan {
        public final float desiredDx;
        public final float velocityX;

        Plan(float desiredDx, float velocityX) {
            this.desiredDx = desiredDx;
            this.velocityX = velocityX;
        }
    }

    /**
     * speed is the unit's current move speed and vx the stance velocity computed so far (0 on the
     * first pass, which only uses desiredDx).
     */
    public static Plan plan(GameObject e, GameObject near, boolean chasing, boolean hasStance, boolean canSee,
                            float dx, float minDistance, float maxDistance, float speed, float vx,
                            float plannedDx, long tick, long seed) {
        if (e == null || !chasing || !hasStance || canSee) {
            return new Plan(plannedDx, vx);
        }
        // When a nearby foe is given, its offset replaces the target offset dx entirely.
        float toward = near != null ? near.x - e.x : dx;
        float absDx = Math.abs(toward);
        int dir;
        // Example: with minDistance 3 and maxDistance 8, an offset of 10 gives dir 1 at full
        // speed, and an offset of 5 gives dir 1 at 0.7 of speed.
        if (absDx > minDistance) {
            dir = toward >= 0f ? 1 : -1;
        } else {
            // The side is hashed from the unit and the tick with its low six bits dropped, so a
            // unit keeps one side for 64 ticks before it may try the other.
            long h = Hashing.hash(seed ^ 0x3a7c51e9L, e.id, tick >>> 6);
            dir = (h & 1L) == 0L ? 1 : -1;
        }
        // Full speed beyond the band, 70% inside it. The offset is at least 1 so that a small
        // offset still reads as a direction.
        float pace = absDx > maxDistance ? 1.0f : 0.7f;
        // Inside minDistance, an offset of 0.5 becomes ±1, and the velocity is 0.7 of speed toward
        // the hashed side.
        return new Plan(dir * Math.max(absDx, 1f), dir * speed * pace);
    }
}
