/*
 * Advances a 2D body one time step toward a target point with a damped spring, keeps it at or
 * above a floor, and places it exactly on the target once it is close and slow. simulateInto does
 * the work and writes into a BodyState the caller supplies, so one instance can be reused each
 * step; simulate wraps it with a new state. After the spring step, a separate offset is added onto
 * the position and decayed toward zero. It acts as a short-lived nudge on top of the spring
 * motion.
 */
package game.render;

public final class BodyIntegrator {
    private static final float POSITION_EPSILON = 0.01F;
    private static final float VELOCITY_EPSILON = 0.02F;
    private static final float OFFSET_EPSILON = 0.0001F;

    private BodyIntegrator() {
    }

    private static BodyState simulate(float dt, float clampedX, float clampedY, float posX, float posY,
                                      float velX, float velY, float offsetX, float offsetY,
                                      float floorY, float stiffness, float damping, float offsetDamp) {
        BodyState out = new BodyState(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F);
        simulateInto(dt, clampedX, clampedY, posX, posY, velX, velY, offsetX, offsetY,
                floorY, stiffness, damping, offsetDamp, out);
        return out;
    }

    public static void simulateInto(float dt, float clampedX, float clampedY, float posX, float posY,
                                    float velX, float velY, float offsetX, float offsetY,
                                    float floorY, float stiffness, float damping, float offsetDamp,
                                    BodyState out) {
        // A null target writes nothing.
        if (out == null) return;
        // The target Y is raised to the floor so the spring never pulls the body below it. The
        // raised value is also written back as out.clampedY.
        float safeClampedY = clampedY < floorY ? floorY : clampedY;
        // Spring pull toward the target minus velocity damping. Example: target x 10, posX 0, velX
        // 0, stiffness 20, damping 4 and dt 0.1 give ax 200, a new velocity of 20 and a new x of
        // 2.
        float ax = (clampedX - posX) * stiffness - velX * damping;
        float ay = (safeClampedY - posY) * stiffness - velY * damping;

        // Velocity is updated before position, so the new position already uses the new velocity.
        float nextVelX = velX + ax * dt;
        float nextVelY = velY + ay * dt;
        float nextX = posX + nextVelX * dt;
        float nextY = posY + nextVelY * dt;
        // Ending up below the floor clamps the body to it and cancels only downward velocity;
        // upward velocity is kept.
        if (nextY < floorY) {
            nextY = floorY;
            if (nextVelY < 0.0F) nextVelY = 0.0F;
        }

        // Each axis settles on its own. Within 0.01 of the target and slower than 0.02, the body
        // is placed exactly on the target with zero velocity, which stops endless tiny
        // oscillation.
        if (Math.abs(clampedX - nextX) < POSITION_EPSILON && Math.abs(nextVelX) < VELOCITY_EPSILON) {
            nextX = clampedX;
            nextVelX = 0.0F;
        }
        if (Math.abs(safeClampedY - nextY) < POSITION_EPSILON && Math.abs(nextVelY) < VELOCITY_EPSILON) {
            nextY = safeClampedY;
            nextVelY = 0.0F;
        }

        float nextOffsetX = offsetX;
        float nextOffsetY = offsetY;
        // When both offset parts are 0.0001 or smaller the offset is skipped and left as is, not
        // zeroed.
        if (Math.abs(nextOffsetX) > OFFSET_EPSILON || Math.abs(nextOffsetY) > OFFSET_EPSILON) {
            nextX += nextOffsetX;
            nextY += nextOffsetY;
            // damp is the fraction of the offset removed this step, applied after the undecayed
            // offset has been added. dt 0.1 with offsetDamp 5 gives 0.5, so an offset of 0.4
            // becomes 0.2; when dt times offsetDamp is 1 or more, the offset clears in one step.
            float damp = clamp01(dt * offsetDamp);
            nextOffsetX = lerp(nextOffsetX, 0.0F, damp);
            nextOffsetY = lerp(nextOffsetY, 0.0F, damp);
            // The offset can push the body below the floor again, so the position is clamped a
            // second time and a negative vertical offset is dropped.
            if (nextY < floorY) {
                nextY = floorY;
                if (nextOffsetY < 0.0F) nextOffsetY = 0.0F;
            }
        }

        out.clampedY = safeClampedY;
        out.posX = nextX;
        out.posY = nextY;
        out.velocityX = nextVelX;
        out.velocityY = nextVelY;
        out.offsetX = nextOffsetX;
        out.offsetY = nextOffsetY;
    }

    private static float clamp01(float value) {
        if (value < 0.0F) return 0.0F;
        if (value > 1.0F) return 1.0F;
        return value;
    }

    private static float lerp(float from, float to, float alpha) {
        return from + (to - from) * alpha;
    }

    /**
     * Mutable result holder that simulateInto overwrites field by field.
     */
    public static final class BodyState {
        public float clampedY;
        public float posX;
        public float posY;
        public float velocityX;
        public float velocityY;
        public float offsetX;
        public float offsetY;

        // Arguments are ignored; every field starts at zero.
        public BodyState(float clampedY, float posX, float posY, float velocityX, float velocityY, float offsetX, float offsetY) {
            this.clampedY = 0.0F;
            this.posX = 0.0F;
            this.posY = 0.0F;
            this.velocityX = 0.0F;
            this.velocityY = 0.0F;
            this.offsetX = 0.0F;
            this.offsetY = 0.0F;
        }
    }
}
