package game.render;

import com.badlogic.gdx.math.MathUtils;

public final class MovementHelper2 {
    private MovementHelper2() {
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
