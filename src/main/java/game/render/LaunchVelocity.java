/*
 * Turns an aim from origin to target into a throw velocity. The throw is scaled by charge and
 * distance scale, takes on part of the thrower's own velocity, is lifted upward, and is clamped on
 * both axes. The result is returned as an immutable pair.
 */
package game.render;

public final class LaunchVelocity {
    private LaunchVelocity() {
    }

    public static Result computeLaunch(
            float originX,
            float originY,
            float targetX,
            float targetY,
            float originVelocityX,
            float originVelocityY,
            float charge01,
            float distanceScale,
            int playerDirection
    ) {
        float dx = targetX - originX;
        float dy = targetY - originY;
        float length = (float) Math.sqrt(dx * dx + dy * dy);
        // When origin and target coincide, the direction falls back to the player's facing with a
        // slight upward tilt.
        if (length < 0.0001f) {
            dx = playerDirection < 0 ? -1f : 1f;
            dy = 0.10f;
            length = (float) Math.sqrt(dx * dx + dy * dy);
        }

        float dirX = dx / length;
        float dirY = dy / length;
        float chargeNormalized = Math.max(0f, Math.min(1f, charge01));
        // Charge is clamped to 0–1 and the range runs from 11.52 to 49.6 times the scale. A charge
        // of 0.5 at scale 1 gives 30.56.
        float maxRange = 16.0f * (0.72f + chargeNormalized * 2.3799999f) * Math.max(0.1f, distanceScale);
        float velocityX = dirX * maxRange + originVelocityX * 0.50f;
        // Vertical speed is at least 3.4 before 30% of the origin's vertical velocity is added;
        // 50% of the horizontal velocity is carried over.
        float velocityY = Math.max(3.4f, dirY * maxRange + 2.0f + chargeNormalized * 1.6f) + originVelocityY * 0.30f;
        velocityX = Math.max(-maxRange * 2.1f, Math.min(maxRange * 2.1f, velocityX));
        // Vertical speed is clamped from -9.6 up to 1.45 × range + 8.
        velocityY = Math.max(-9.6f, Math.min(maxRange * 1.45f + 8f, velocityY));
        return new Result(velocityX, velocityY);
    }

    public static final class Result {
        public final float velocityX;
        public final float velocityY;

        public Result(float velocityX, float velocityY) {
            this.velocityX = velocityX;
            this.velocityY = velocityY;
        }
    }
}
