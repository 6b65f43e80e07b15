/*
 * Tracks a charge level from 0 to 1 that rises while an armed input is held and falls after
 * release, and reports the edges of each frame. Callers run update once per frame with the frame
 * delta and a millisecond clock. It changes the shared charge, held and lastTriggerTime fields and
 * returns a ChargeUpdate with the press, full-charge trigger and release edges of that frame.
 * reset puts all three fields back to their starting values.
 */
package game.render;

public final class ChargeMeter {
    private static final float GRENADE_CHARGE_UP_TIME = 0.38f;
    private static final float GRENADE_CHARGE_DOWN_TIME = 0.26f;
    private static final long TRIGGER_BEEP_INTERVAL_MS = 95L;

    public float charge = 0f;
    public boolean held = false;
    public long lastTriggerTime = 0L;

    private float getCharge() {
        return charge;
    }

    /**
     * Anything from 0.999 up counts as full, so a value just below 1 still counts.
     */
    public boolean isFullyCharged() {
        return charge >= 0.999f;
    }

    public ChargeUpdate update(float delta,
                               boolean armed,
                               boolean charging,
                               long now,
                               float targetScreenX,
                               float targetScreenY,
                               long randomState) {
        // Each step is a fraction of the full range, and negative deltas count as zero. At a delta
        // of about 0.0167, rise is about 0.044, so a full charge from empty takes about 23 frames.
        float rise = Math.max(0f, delta) / Math.max(0.01f, GRENADE_CHARGE_UP_TIME);
        float fall = Math.max(0f, delta) / Math.max(0.01f, GRENADE_CHARGE_DOWN_TIME);
        if (armed && charging) {
            boolean justStarted = !held;
            held = true;
            charge = clamp01(charge + rise);
            boolean triggered = false;
            // While the charge is held at full, triggered repeats at most once per 95 ms, measured
            // from the last recorded trigger time.
            if (isFullyCharged() && now - lastTriggerTime >= TRIGGER_BEEP_INTERVAL_MS) {
                triggered = true;
                lastTriggerTime = now;
            }
            return new ChargeUpdate(justStarted, triggered, false);
        }
        // A release counts only if the input was held and the charge was above 0.02 before this
        // frame's fall, so a barely started charge reports no release.
        boolean justReleased = held && charge > 0.02f;
        held = false;
        if (charge > 0f) {
            charge = Math.max(0f, charge - fall);
        }
        return new ChargeUpdate(false, false, justReleased);
    }

    public void reset() {
        charge = 0f;
        held = false;
        lastTriggerTime = 0L;
    }

    private static float clamp01(float value) {
        return Math.max(0f, Math.min(1f, value));
    }

    /**
     * Edge flags for one frame. justReleased is never set together with justPressed or triggered,
     * because the held branch always passes false for it and the other branch passes false for
     * both of them.
     */
    public static final class ChargeUpdate {
        public final boolean justPressed;
        public final boolean triggered;
        public final boolean justReleased;

        public ChargeUpdate(boolean justPressed, boolean triggered, boolean justReleased) {
            this.justPressed = justPressed;
            this.triggered = triggered;
            this.justReleased = justReleased;
        }
    }
}
