/*
 * Holds a countdown for a weapon charge plus an optional linger period tied to a source id and
 * variant. start sets both from one duration, and callers then advance them with decreaseRemaining
 * and decreaseLinger. remaining stops at zero, but lingerRemaining keeps dropping below zero while
 * active until stopLinger clears it.
 */
package game.render;

public final class ChargeTimer {
    private static final float FALLBACK_FIRE_DURATION_SECONDS = 0.13f;

    public float remaining = 0f;
    public float duration = 0f;
    public boolean active = false;
    public float lingerRemaining = 0f;
    public int sourceId = 0;
    public int sourceVariant = 0;

    public float getRemaining() {
        return remaining;
    }

    public boolean isRunning() {
        return remaining > 0f;
    }

    /**
     * Returns the stored duration when it is above 0.001 s and the fixed 0.13 s otherwise, so the
     * result is always above 0.001 s.
     */
    public float getSafeDuration(float fallbackDuration) {
        return duration > 0.001f ? duration : FALLBACK_FIRE_DURATION_SECONDS;
    }

    public boolean isActive() {
        return active;
    }

    public float getLingerRemaining() {
        return lingerRemaining;
    }

    public int getSourceId() {
        return sourceId;
    }

    public int getSourceVariant() {
        return sourceVariant;
    }

    /**
     * Negative durations clamp to zero. When the charge is kept after release, linger is
     * lingerFraction of the duration with a 0.01 s floor, so 0.5 s at 0.62 gives 0.31 s.
     */
    public void start(float duration, boolean keepAfterRelease, float lingerFraction, int sourceId, int sourceVariant) {
        this.duration = Math.max(0f, duration);
        this.remaining = this.duration;
        if (keepAfterRelease) {
            active = true;
            lingerRemaining = Math.max(0.01f,
                    this.duration * Math.max(0f, lingerFraction));
            this.sourceId = sourceId;
            this.sourceVariant = sourceVariant;
        } else {
            // Without keep-after-release, linger left from an earlier start is cleared, and
            // sourceId and sourceVariant keep their earlier values.
            stopLinger();
        }
    }

    /**
     * Once remaining reaches zero it stays there until the next start, and negative deltas are
     * ignored.
     */
    public void decreaseRemaining(float delta) {
        if (remaining > 0f) {
            remaining = Math.max(0f, remaining - Math.max(0f, delta));
        }
    }

    /**
     * Unlike remaining, linger is not clamped at zero, so it can go negative. It changes only
     * while active.
     */
    public void decreaseLinger(float delta) {
        if (active) {
            lingerRemaining -= Math.max(0f, delta);
        }
    }

    public void clearRemaining() {
        remaining = 0f;
    }

    public void stopLinger() {
        active = false;
        lingerRemaining = 0f;
    }

    private void reset() {
        remaining = 0f;
        duration = 0f;
        stopLinger();
        sourceId = 0;
        sourceVariant = 0;
    }
}
