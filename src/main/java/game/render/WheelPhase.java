/*
 * Advances a cyclic phase that wraps at 2π while on the ground with speed above 0.45, and holds it
 * at 0 otherwise.
 */
package game.render;

public final class WheelPhase {
    private static final float TWO_PI = (float)Math.PI * 2.0f;
    private static final float threshold = 0.45f;

    public float phase;
    private boolean wasActive;

    public void update(float delta, float horizontalSpeed, boolean onGround) {
        float speed = Math.abs(horizontalSpeed);
        boolean active = onGround && speed > threshold;
        if (!active) {
            phase = 0f;
            wasActive = false;
            return;
        }
        // Each new active run starts from 0, whatever phase held before.
        if (!wasActive) {
            phase = 0f;
        }
        // The rate is speed×1.28 clamped to 5.2–16, and delta is capped at 0.05, so one call adds
        // at most 0.8. Example: speed 5 at delta 1/60 adds about 0.107.
        float rate = Math.min(16f, Math.max(5.2f, speed * 1.28f));
        phase += Math.max(0f, Math.min(0.05f, delta)) * rate;
        if (phase >= TWO_PI) {
            phase %= TWO_PI;
        }
        wasActive = true;
    }

    public float getPhase() {
        return phase;
    }
}
