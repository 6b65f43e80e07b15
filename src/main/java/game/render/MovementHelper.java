package game.render;

/**
 * Helpers for steering a {@link GameObject} toward a
 * {@link SquadLogic.MoveTarget} or a world point, with velocity smoothing
 * and a separate collision check on each axis.
 */
public final class MovementHelper {

    /**
     * Tests whether a collision box at the given position overlaps solid terrain.
     */
    @FunctionalInterface
    public interface BlockCheck {
        boolean isBlocked(float worldX, float worldY, float width, float height);
    }

    private MovementHelper() {
    }

    /**
     * Steers the entity toward the target's point if the target is set.
     */
    public static void moveToTarget(GameObject entity, SquadLogic.MoveTarget target,
                                    float delta, float moveSpeed, BlockCheck solidCheck) {
        // This is a no-op when the target is unset or the frame time is not positive.
        if (entity == null || target == null || !target.hasTarget || delta <= 0f || solidCheck == null) {
            return;
        }
        moveWithCollision(entity, target.targetX, target.targetY, delta, moveSpeed, solidCheck);
    }

    /**
     * Same as {@link #moveToTarget} but takes raw world coordinates.
     *
     * <p>The desired velocity is proportional to the distance to the target,
     * capped at ~1.28x the movement speed horizontally and ~0.92x vertically.
     * Each axis is moved separately; a blocked axis keeps its position and
     * reverses a damped part of its velocity. {@code stackLimit} takes the
     * sign of a noticeable horizontal velocity.</p>
     */
    public static void moveWithCollision(GameObject entity, float targetX, float targetY,
                                         float delta, float moveSpeed, BlockCheck solidCheck) {
        if (entity == null || delta <= 0f || solidCheck == null) {
            return;
        }
        // Both caps have floors. With moveSpeed 2, the X cap is max(4, 2.56) = 4 and the Y cap is
        // max(5, 1.84) = 5.
        float maxPursuitSpeedX = Math.max(4.0f,  moveSpeed * 1.28f);
        float maxPursuitSpeedY = Math.max(5.0f,  moveSpeed * 0.92f);
        // Speed grows with distance: 2 units away gives 3.3, which is under the cap. On the
        // vertical axis, the entity's centre aims at targetY.
        float desiredVelX      = clamp((targetX - entity.x) * 1.65f, -maxPursuitSpeedX, maxPursuitSpeedX);
        float desiredVelY      = clamp((targetY - (entity.y + entity.height * 0.5f)) * 2.15f, -maxPursuitSpeedY, maxPursuitSpeedY);

        // Velocity changes by at most 22 units/s per second, which is about 0.37 per frame at 60
        // fps.
        entity.velX = approach(entity.velX, desiredVelX, 22.0f * delta);
        entity.velY = approach(entity.velY, desiredVelY, 25.0f * delta);

        // X moves before Y, and the Y check uses the updated x, so diagonal motion into a wall
        // slides along it.
        float nextX = entity.x + entity.velX * delta;
        if (!solidCheck.isBlocked(nextX, entity.y, entity.width, entity.height)) {
            entity.x = nextX;
        } else {
            // A blocked axis bounces back weakly, so velX 5 becomes -0.9.
            entity.velX *= -0.18f;
        }

        float nextY = entity.y + entity.velY * delta;
        if (!solidCheck.isBlocked(entity.x, nextY, entity.width, entity.height)) {
            entity.y = nextY;
        } else {
            entity.velY *= -0.12f;
        }
        // The threshold stops stackLimit from flipping near zero speed; at rest it keeps its last
        // sign.
        if (Math.abs(entity.velX) > 0.08f) {
            entity.stackLimit = entity.velX >= 0f ? 1 : -1;
        }
    }

    /** Linear smoothing toward {@code target} by at most {@code max} this frame. */
    private static float approach(float current, float target, float max) {
        if (current < target) return Math.min(target, current + max);
        if (current > target) return Math.max(target, current - max);
        return current;
    }

    /** Float-only equivalent of {@code MathUtils.clamp}. */
    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }
}
