/*
 * Computes jetpack velocities. computeThrust aims along a target vector, and computeSteering
 * rescales the current velocity to a speed nudged by horizontal cursor movement. Both raise
 * vertical velocity to at least liftY and return an immutable result whose used flag tells the
 * caller whether to apply it.
 */
package game.render;

import com.badlogic.gdx.math.MathUtils;

public final class ThrustMath {
    private ThrustMath() {
    }

    public static ThrustResult computeThrust(boolean canThrust, float targetX, float targetY, float toLen,
                                              float baseSpeed, float burstSpeed, boolean hasVelocityHint,
                                              float velocityHintX, float velocityHintY, float liftY) {
        // toLen is the divisor that turns the target vector into a direction; a zero value makes
        // the direction infinite or NaN.
        float nx = targetX / toLen;
        float ny = targetY / toLen;
        float throttle = canThrust ? baseSpeed : burstSpeed;
        float velocityX;
        float velocityY;
        // The velocity hint replaces the aimed direction only when not thrusting and a hint
        // exists. It is scaled by throttle as given, without being normalized.
        if (canThrust || !hasVelocityHint) {
            velocityX = nx * throttle;
            velocityY = ny * throttle;
        } else {
            velocityX = velocityHintX * throttle;
            velocityY = velocityHintY * throttle;
        }
        // liftY is a lower bound on vertical velocity, not an amount added to it.
        if (velocityY < liftY) {
            velocityY = liftY;
        }
        return new ThrustResult(canThrust, throttle, velocityX, velocityY);
    }

    public static SteerResult computeSteering(boolean canSteer, float cursorX, float jetpackSpeed,
                                              float jetpackMaxSpeed, float velocityX, float velocityY,
                                              float jetpackSpeedNow, float jetpackSpeedX, float jetpackSpeedY,
                                              float liftY) {
        if (!canSteer || cursorX == 0.0F) {
            return new SteerResult(false, jetpackSpeed, jetpackMaxSpeed, 0.0F, 0.0F);
        }
        // Moving the cursor left raises speed and moving it right lowers it, by 0.35 per unit,
        // within 2.5 to 12. For example, speed 6 with cursorX -4 gives 7.4, and with cursorX 20
        // gives -1, which is raised to 2.5.
        float steerSpeed = MathUtils.clamp(jetpackSpeed + (-cursorX) * 0.35F, 2.5F, 12.0F);
        // A change under 0.001 counts as no steering, for example pushing further while already at
        // a clamp limit.
        if (Math.abs(steerSpeed - jetpackSpeed) < 0.001F) {
            return new SteerResult(false, jetpackSpeed, jetpackMaxSpeed, 0.0F, 0.0F);
        }
        // Dividing by the current speed turns the velocity into a direction; the 0.0001 floor
        // avoids dividing by zero.
        float lookX = velocityX / Math.max(0.0001F, jetpackSpeed);
        float lookY = velocityY / Math.max(0.0001F, jetpackSpeed);
        float steerVelX = lookX * steerSpeed;
        float steerVelY = lookY * steerSpeed;
        if (steerVelY < liftY) {
            steerVelY = liftY;
        }
        return new SteerResult(true, steerSpeed, steerSpeed, steerVelX, steerVelY);
    }

    public static final class ThrustResult {
        public final boolean used;
        public final float speed;
        public final float velocityX;
        public final float velocityY;

        public ThrustResult(boolean used, float speed, float velocityX, float velocityY) {
            this.used = used;
            this.speed = speed;
            this.velocityX = velocityX;
            this.velocityY = velocityY;
        }
    }

    public static final class SteerResult {
        public final boolean used;
        public final float speed;
        public final float maxSpeed;
        public final float velocityX;
        public final float velocityY;

        public SteerResult(boolean used, float speed, float maxSpeed, float velocityX, float velocityY) {
            this.used = used;
            this.speed = speed;
            this.maxSpeed = maxSpeed;
            this.velocityX = velocityX;
            this.velocityY = velocityY;
        }
    }
}
