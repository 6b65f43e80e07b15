package game.render;

/**
 * Two-flag toggle.
 */
public final class ToggleState {
    /**
     * The flags are independent. toggle flips only the chosen one, and clear resets both.
     */
    public boolean primaryFlag;
    public boolean secondaryFlag;

    /** Returns the secondary flag when {@code secondary} is true, otherwise the primary flag. */
    public boolean isFlagSet(boolean secondary) {
        return secondary ? secondaryFlag : primaryFlag;
    }

    public boolean isPrimarySet() { return primaryFlag; }

    public void toggle(boolean secondary) {
        if (secondary) secondaryFlag = !secondaryFlag;
        else primaryFlag = !primaryFlag;
    }

    public void clear() {
        primaryFlag = false;
        secondaryFlag = false;
    }
}
