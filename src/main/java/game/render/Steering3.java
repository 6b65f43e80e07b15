/*
 * Turns the vector from an origin to a target into a unit steering direction, rotated by a bounded
 * angle, and sets a left/right turn flag from its horizontal part. A zero-length vector gives an
 * invalid result that keeps the caller's turn and has a zero direction.
 */
package game.render;

public final class Steering3 {
    private Steering3() {
    }

    public static SteeringResult computeSteering(float originX, float originY, float targetX, float targetY,
                                                 int currentTurn, float baseRange, float levelFactor,
                                                 float steeringVisionRadius, float steeringLookAhead,
                                                 float baseSteeringAngle, float swirlingChance) {
        float tx = targetX - originX;
        float ty = targetY - originY;
        float len2 = tx * tx + ty * ty;
        if (len2 <= 0F) {
            return new SteeringResult(false, currentTurn, 0F, 0F, len2);
        }
        float len = (float) Math.sqrt(len2);
        if (len < 0.0001F) {
            return new SteeringResult(false, currentTurn, 0F, 0F, len2);
        }
        float dirX = tx / len;
        float dirY = ty / len;
        int newTurn = currentTurn;
        // When the direction is within ±0.08 of vertical the previous turn is kept, so
        // near-vertical targets do not flip it.
        if (dirX > 0.08F) {
            newTurn = 1;
        } else if (dirX < -0.08F) {
            newTurn = -1;
        }

        // With levelFactor 10, a vision radius of 1.5 and a base range of 1.0, the angle is 10 + 8
        // + 18 = 36°.
        float angle = levelFactor;
        if (steeringVisionRadius > baseRange) {
            angle += 8F + (steeringVisionRadius - baseRange) * 36F;
        }
        // lookAhead from 0 to 1 maps to -angle..+angle, so 0.75 rotates a 36° budget by 18°. The
        // rotation keeps unit length.
        float jitter = (steeringLookAhead - 0.5F) * 2F * angle;
        float rad = (float) Math.toRadians(jitter);
        float cos = (float) Math.cos(rad);
        float sin = (float) Math.sin(rad);
        float steerX = dirX * cos - dirY * sin;
        float steerY = dirX * sin + dirY * cos;
        return new SteeringResult(true, newTurn, steerX, steerY, len2);
    }

    public static final class SteeringResult {
        public final boolean valid;
        public final int turnDir;
        public final float dirX;
        public final float dirY;
        private float distanceSquared;

        public SteeringResult(boolean valid, int turnDir, float dirX, float dirY, float distanceSquared) {
            this.valid = valid;
            this.turnDir = turnDir;
            this.dirX = dirX;
            this.dirY = dirY;
            this.distanceSquared = distanceSquared;
        }
    }
}
