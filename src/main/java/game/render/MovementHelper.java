package game.render;

import com.badlogic.gdx.math.MathUtils;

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

    @FunctionalInterface
    public interface BlockChecker {
        boolean isBlocked(float x, float y, float w, float h);
    }

    @FunctionalInterface
    public interface GroundChecker {
        boolean hasAttachment(float x, float y, float w, float h);
    }

    @FunctionalInterface
    public interface LooseGroundChecker {
        boolean hasLooseAttachment(float x, float y, float w, float h);
    }

    /**
     * A facing of 0 falls back to the object's own facing. The higher lift is tried first, e.g.
     * step 0.5 gives 0.53 then 0.39. For each lift the tries are straight up, 0.12 and 0.22 ahead,
     * then 0.12 back. The first clear spot with loose footing wins, and obj moves only on success.
     */
    public static boolean tryUnstick(GameObject obj, float step, int facing, BlockChecker blocked, LooseGroundChecker loose) {
        if (obj == null || step <= 0f || blocked == null || loose == null) return false;
        float dirX = facing == 0 ? (obj.stackLimit >= 0 ? 1f : -1f) : facing >= 0 ? 1f : -1f;
        float[] xStep = new float[] { 0f, dirX * 0.12f, dirX * 0.22f, -dirX * 0.12f };
        float[] yStep = new float[] { Math.max(0.04f, step * 1.06f), Math.max(0.035f, step * 0.78f) };
        for (float yOff : yStep) {
            for (float xOff : xStep) {
                float nx = obj.x + xOff;
                float ny = obj.y + yOff;
                if (blocked.isBlocked(nx, ny, obj.width, obj.height)) continue;
                if (!loose.hasLooseAttachment(nx, ny, obj.width, obj.height)) continue;
                obj.x = nx;
                obj.y = ny;
                return true;
            }
        }
        return false;
    }

    /**
     * Leaps only from the ground, and only for a horizontal distance of 2.2 to 8.0. Height is
     * measured from the body middle.
     */
    public static boolean leapToward(GameObject obj, float targetX, float targetY, float playerX, float playerY,
                                     float playerWidth, float playerHeight, float tm, float g,
                                     GroundChecker grounded, BlockChecker blocked) {
        if (obj == null || grounded == null || blocked == null) return false;
        if (!grounded.hasAttachment(obj.x, obj.y, obj.width, obj.height)) return false;

        float oy = obj.y + obj.height * 0.50f;
        float dx = targetX - obj.x;
        float dy = targetY - oy;
        float horizontal = Math.abs(dx);
        if (horizontal < 2.2f) return false;
        if (horizontal > 8.0f) return false;

        // no leap when the target is level and the way ahead is clear
        if (Math.abs(dy) < 0.45f && !blocked.isBlocked(obj.x + Math.signum(dx) * 0.45f, obj.y, obj.width, obj.height)) return false;

        float sign = dx >= 0 ? 1f : -1f;
        // E.g. horizontal 5 and dy 2 give jvx 9.2 and jvy 3.0 + 0.84 + 0.8 = 4.64, both inside
        // their clamps.
        float jvx = MathUtils.clamp(5.6f + horizontal * 0.72f, 5.6f, 10.6f);
        float jvy = MathUtils.clamp(3.0f + dy * 0.42f + horizontal * 0.16f, 1.8f, 8.6f);
        obj.velX = sign * jvx;
        obj.velY = jvy;
        if (Math.abs(obj.velX) > 0.02f) {
            obj.stackLimit = obj.velX >= 0 ? 1 : -1;
        }
        return true;
    }
}
