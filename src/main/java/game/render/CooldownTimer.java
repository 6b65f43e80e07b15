/*
 * Alternates between a 2.7-second countdown and a 3.6-second flash. tickCycle runs the countdown
 * and, when it reaches zero, starts the flash and returns true; tickFlash drains the flash and
 * re-arms the countdown once it ends.
 */
package game.render;

/** Mutable two-phase cooldown: a countdown cycle followed by a flash phase. */
public final class CooldownTimer {
    public float cycleTime = 2.7f;
    public float flashTime;

    public CooldownTimer() {
    }

    public float getCycleTime() {
        return cycleTime;
    }

    public float getFlashTime() {
        return flashTime;
    }

    public boolean isActive() {
        return flashTime > 0f || cycleTime <= 0f;
    }

    public void reset() {
        cycleTime = 2.7f;
        flashTime = 0f;
    }

    public void tickFlash(float deltaSeconds) {
        if (flashTime <= 0f) {
            return;
        }
        flashTime = Math.max(0f, flashTime - Math.max(0f, deltaSeconds));
        if (flashTime <= 0f) {
            cycleTime = 2.7f;
        }
    }

    /**
     * Negative deltas are clamped to zero. If the cycle is already at zero, another call returns
     * true again and restarts the flash at 3.6 seconds.
     */
    public boolean tickCycle(float deltaSeconds) {
        cycleTime = Math.max(0f, cycleTime - Math.max(0f, deltaSeconds));
        if (cycleTime > 0f) {
            return false;
        }
        cycleTime = 0f;
        flashTime = 3.6f;
        return true;
    }
}
