/*
 * Holds a charge level in [0, 1] that charge fills. Reaching full locks the meter for a 2-second
 * cooldown. During the cooldown the level drains at 0.7 per second; otherwise it drains at 0.24
 * per second.
 */
package game.render;

public final class Meter {
    public float level;
    public float cooldown;

    public float getLevel() { return level; }
    public float getCooldown() { return cooldown; }
    public boolean isCoolingDown() { return cooldown > 0f; }

    public void reset() {
        level = 0f;
        cooldown = 0f;
    }

    public void decay(float dt) {
        if (dt <= 0f) return;
        if (cooldown > 0f) {
            cooldown = Math.max(0f, cooldown - dt);
            level = Math.max(0f, level - dt * 0.7f);
        } else {
            level = Math.max(0f, level - dt * 0.24f);
        }
    }

    public boolean charge(float amount) {
        if (amount <= 0f || isCoolingDown()) return false;
        level = Math.min(1f, level + amount);
        // A level within 0.0001 of 1 counts as full and is snapped to exactly 1. That trips the
        // cooldown and returns true only on the charge that fills the meter.
        if (level + 0.0001f < 1f) return false;
        level = 1f;
        cooldown = 2f;
        return true;
    }
}
