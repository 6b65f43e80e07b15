/*
 * Advances one entity by a frame. When the body is alive or not AI-driven, it integrates velocity
 * with gravity and tests each axis for collision through the caller's SolidTest. Otherwise it
 * derives velocity from the displacement already chosen for it. Either way it then updates the
 * facing sign stored in stackLimit.
 */
package game.render;

/**
 * Pure body physics helpers for simple entity motion.
 */
public final class BodyPhysics {
    @FunctionalInterface
    public interface SolidTest {
        boolean test(float x, float y, float w, float h);
    }

    private BodyPhysics() {}

    public static void step(
            GameObject body,
            float deltaTime,
            float targetDeltaX,
            float targetFootY,
            int desiredFacing,
            boolean alive,
            boolean useAiInput,
            float maxFallSpeed,
            SolidTest solidTest) {
        if (body == null || solidTest == null) return;

        if (alive || !useAiInput) {
            // X moves first and Y is tested from the updated x, so a move blocked on one axis
            // still advances on the other.
            float nextX = body.x + body.velX * deltaTime;
            if (!solidTest.test(nextX, body.y, body.width, body.height)) {
                body.x = nextX;
            } else {
                // A wall hit reverses horizontal speed and keeps 18% of it: velX 5 becomes -0.9.
                body.velX = -body.velX * 0.18f;
            }

            // Gravity takes 13 per unit of time off velY. With deltaTime 0.1, velY drops by 1.3
            // before the -10 cap applies.
            body.velY -= 26.0f * deltaTime * 0.5f;
            if (body.velY < -10.0f) body.velY = -10.0f;
            float nextY = body.y + body.velY * deltaTime;
            if (!solidTest.test(body.x, nextY, body.width, body.height)) {
                body.y = nextY;
            } else {
                body.velY = 0.0f;
                // Hitting floor or ceiling stops vertical motion and scales horizontal speed by
                // 0.55 as friction.
                body.velX *= 0.55f;
            }
            if (Math.abs(body.velX) < 0.03f) body.velX = 0.0f;
        } else {
            // This branch runs only for a dead body with useAiInput set. The guard avoids dividing
            // by a zero or tiny step and leaves the body still for that frame.
            float invDt = (deltaTime <= 0.0001f) ? 0.0f : (1.0f / deltaTime);
            body.velX = targetDeltaX * invDt;
            body.velY = targetFootY * invDt;
        }

        // Motion above 0.015 sets facing. When the body is nearly still, a nonzero desiredFacing
        // is used; with neither, the previous value stays.
        if (Math.abs(body.velX) > 0.015f) {
            body.stackLimit = (body.velX >= 0.0f) ? 1 : -1;
        } else if (desiredFacing != 0) {
            body.stackLimit = (desiredFacing >= 0) ? 1 : -1;
        }
    }

}
