/*
 * Tracks two independent pieces of timed state. The first is an active effect with a kind and an
 * amount that accumulates up to a cap. The second is a delay countdown that carries a rate.
 * activate and deactivate control the effect, while start, tick and clearDelay run the countdown;
 * reset clears both.
 */
package game.render;

public final class TimedEffect {

    public boolean active;
    public WeaponType kind = WeaponType.NONE;
    public float amount;

    public float delay;
    public float rate;

    public final boolean isActive() {
        return active;
    }

    public final WeaponType getKind() {
        return kind;
    }

    public final float getAmount() {
        return amount;
    }

    public final float getDelay() {
        return delay;
    }

    public final float getRate() {
        return rate;
    }

    public final void activate(WeaponType action) {
        this.active = true;
        this.kind = action == null ? WeaponType.NONE : action;
        this.amount = 0f;
    }

    /**
     * Only an active effect grows, and it is capped at a cap floored at 0; for example amount 0.8,
     * add 0.5, cap 1 gives 1.
     */
    public final void accumulate(float addAmount, float cap) {
        if (!this.active) return;
        float next = Math.min(Math.max(0f, cap), this.amount + Math.max(0f, addAmount));
        this.amount = next;
    }

    public final void deactivate() {
        this.active = false;
        this.kind = WeaponType.NONE;
        this.amount = 0f;
    }

    // the delay is always a fixed 0.15 regardless of the second argument
    public final void start(float rate, float secondsToHold) {
        // The rate is clamped to the range 0 to 1, so 1.4 is stored as 1.
        this.rate = clamp(rate);
        this.delay = Math.max(0f, 0.15f);
    }

    public final void clearDelay() {
        this.delay = 0f;
        this.rate = 0f;
    }

    /**
     * Example: delay 0.15 and tick(0.1) leaves 0.05; a second tick(0.1) gives 0 and clears rate;
     * further ticks return immediately.
     */
    public final void tick(float dt) {
        if (this.delay <= 0f) return;
        this.delay = Math.max(0f, this.delay - Math.max(0f, dt));
        if (this.delay <= 0f) {
            this.rate = 0f;
        }
    }

    public final void reset() {
        deactivate();
        clearDelay();
    }

    private static float clamp(float v) {
        return Math.max(0f, Math.min(1f, v));
    }
}
