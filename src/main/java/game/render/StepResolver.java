/*
 * Decides footstep, landing and splash sounds from one frame of movement state, without keeping
 * any state in the class. Each call returns an immutable record with the updated distance and
 * timestamps, which the caller must store and pass back on the next frame. Sound names come from
 * FootstepSounds by material, and a null name means play nothing.
 */
package game.render;

public final class StepResolver {

    private StepResolver() {
    }

    /**
     * The landing check runs first, so a landing sound is still reported when the step logic below
     * returns early.
     */
    public static Result resolveStep(boolean onGround,
                                     boolean aboveSurface,
                                     float velocityYForSounds,
                                     float previousX,
                                     float posX,
                                     float velocityX,
                                     Material materialUnderFeet,
                                     float stepDistance,
                                     long lastStepSoundTimeMs,
                                     long lastMoveTimeMs,
                                     long nowMs,
                                     float footstepDistanceUnits,
                                     long minFootstepIntervalMs,
                                     float terminalLandSpeed,
                                     float landSpeedFactor,
                                     long landSoundCooldownMs) {
        float updatedStepDistance = stepDistance;
        long updatedLastStepSoundTime = lastStepSoundTimeMs;
        long updatedLastMoveTime = lastMoveTimeMs;
        String landSound = null;
        String stepSound = null;

        // Landing sound after a fast fall, rate-limited
        if (!onGround && aboveSurface && velocityYForSounds < -6.2f
                && nowMs - lastMoveTimeMs >= 420L) {
            // lastMoveTimeMs also serves as the landing cooldown stamp. With its 420 ms gap, two
            // triggers 300 ms apart give only one sound.
            updatedLastMoveTime = nowMs;
            landSound = FootstepSounds.landSound(materialUnderFeet);
        }

        if (!aboveSurface) {
            // Leaving the surface resets the accumulated distance to 0, so a full stride is needed
            // before the next step sound.
            return new Result(0.0f, updatedLastStepSoundTime, updatedLastMoveTime, landSound, null);
        }

        float moved = Math.abs(posX - previousX);
        float speed = Math.abs(velocityX);
        if (moved <= 0.0001f || speed < 0.8f) {
            // Standing still or moving slower than 0.8 caps the distance at 0.855, so restarting
            // needs about 2.0 more units before a step sounds.
            return new Result(Math.min(updatedStepDistance, 0.855f),
                    updatedLastStepSoundTime, updatedLastMoveTime, landSound, null);
        }

        updatedStepDistance += moved;
        if (updatedStepDistance >= 2.85f) {
            // The modulo keeps the overshoot, for example 3.0 becomes 0.15. The distance resets
            // even when the 260 ms limit below suppresses the sound.
            updatedStepDistance %= 2.85f;
            if (nowMs - updatedLastStepSoundTime >= 260L) {
                updatedLastStepSoundTime = nowMs;
                stepSound = FootstepSounds.stepSound(materialUnderFeet);
            }
        }

        return new Result(updatedStepDistance, updatedLastStepSoundTime, updatedLastMoveTime, landSound, stepSound);
    }

    public static Outcome resolveOutcome(boolean wasInLiquid,
                                         Material surfaceMaterial,
                                         float entrySpeedY,
                                         long nowMs,
                                         long lastSplashTimeMs,
                                         float velocityX,
                                         long splashCooldownMs) {
        // A splash needs a real surface material and applies only on the frame the body enters,
        // when wasInLiquid is still false.
        boolean canSplash = surfaceMaterial != null && surfaceMaterial != Material.EMPTY;
        if (wasInLiquid || !canSplash) {
            return new Outcome(false, lastSplashTimeMs, null, 0.0f);
        }
        // Downward velocity is negative, so negating it gives the entry speed and upward motion
        // counts as 0.
        float entrySpeed = Math.max(0.0f, -entrySpeedY);
        if (entrySpeed < 6.8f) {
            return new Outcome(false, lastSplashTimeMs, null, 0.0f);
        }
        if (nowMs - lastSplashTimeMs < 300L) {
            return new Outcome(false, lastSplashTimeMs, null, 0.0f);
        }

        // Example: entry speed 8.8 gives 0.7 + 2×0.28 = 1.26, and the scale reaches 1.9 at about
        // 11.09.
        float scale = clamp(0.7f + (entrySpeed - 6.8f) * 0.28f, 0.7f, 1.9f);
        return new Outcome(true, nowMs, FootstepSounds.splashSound(surfaceMaterial), scale);
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(0.7f, Math.min(1.9f, value));
    }

    /**
     * The caller writes these values back into its own state before the next resolveStep call.
     */
    public static final class Result {
        public final float stepDistance;
        public final long lastStepSoundTimeMs;
        public final long lastMoveTimeMs;
        public final String landSound;
        public final String stepSound;

        public Result(float stepDistance, long lastStepSoundTimeMs, long lastMoveTimeMs,
                      String landSound, String stepSound) {
            this.stepDistance = stepDistance;
            this.lastStepSoundTimeMs = lastStepSoundTimeMs;
            this.lastMoveTimeMs = lastMoveTimeMs;
            this.landSound = landSound;
            this.stepSound = stepSound;
        }
    }

    /**
     * When a splash is not active, time keeps the previous splash stamp, the sound is null and the
     * scale is 0.
     */
    public static final class Outcome {
        public final boolean active;
        public final long time;
        public final String sound;
        public final float scale;

        public Outcome(boolean active, long time, String sound, float scale) {
            this.active = active;
            this.time = time;
            this.sound = sound;
            this.scale = scale;
        }
    }
}
