/*
 * Holds three float ammo counters that the mutator methods keep at or above zero. The setters
 * clamp to zero, and the add methods ignore negative deltas. drain subtracts one rate from all
 * three counters, flooring each at zero. The fields are public, so the floor holds only for writes
 * made through these methods.
 */
package game.render;

public final class AmmoCounts {

    public float primary;
    public float secondary;
    public float tertiary;

    public final float getPrimary() {
        return primary;
    }

    public final float getSecondary() {
        return secondary;
    }

    public final float getTertiary() {
        return tertiary;
    }

    public final void setPrimary(float value) {
        primary = Math.max(0f, value);
    }

    public final void setSecondary(float value) {
        secondary = Math.max(0f, value);
    }

    public final void setTertiary(float value) {
        tertiary = Math.max(0f, value);
    }

    public final void addPrimary(float delta) {
        primary += Math.max(0f, delta);
    }

    public final void addSecondary(float delta) {
        secondary += Math.max(0f, delta);
    }

    public final void addTertiary(float delta) {
        tertiary += Math.max(0f, delta);
    }

    /**
     * Example: primary 1.5, secondary 5, rate 2 gives primary 0 and secondary 3; a negative rate
     * drains nothing.
     */
    public final void drain(float rate) {
        float r = Math.max(0f, rate);
        primary = Math.max(0f, primary - r);
        secondary = Math.max(0f, secondary - r);
        tertiary = Math.max(0f, tertiary - r);
    }

    public final void clearPrimarySecondary() {
        primary = 0f;
        secondary = 0f;
    }

    public final void clearAll() {
        primary = 0f;
        secondary = 0f;
        tertiary = 0f;
    }
}
