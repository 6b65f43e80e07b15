package game.render;

import java.util.concurrent.ThreadLocalRandom;

/**
 * Keyboard and option-menu action resolution. Translates KeyState flags and
 * OptionAction values into result codes and SettingsChange snapshots without
 * touching any renderer state. Seed arithmetic saturates through
 * ChallengeRules.saturatingAdd instead of wrapping.
 */
public final class InputActions {

    /**
     * Static helpers only; never instantiated.
     */
    private InputActions() {}

    /** Integer codes returned by handleKeyState. */
    public static final class ActionCode {
        public static final int NONE = 1;
        public static final int CONFIRM = 2;
        public static final int CANCEL = 3;
        public static final int EDIT = 4;

        private ActionCode() {}
        private static int[] allCodes() { return new int[] { NONE, CONFIRM, CANCEL, EDIT }; }
    }

    /** Key flags read by handleKeyState. */
    public static final class KeyState {
        public boolean confirm;
        public boolean cancel;
        public boolean backspace;
        public boolean clear;

        /**
         * Overwrites all four flags and returns this so a reused KeyState can be refilled and
         * passed in one expression.
         */
        public KeyState set(boolean confirm, boolean cancel, boolean backspace, boolean clear) {
            this.confirm = confirm;
            this.cancel = cancel;
            this.backspace = backspace;
            this.clear = clear;
            return this;
        }
    }

    /** Translate a KeyState snapshot to an ActionCode, editing the seed string in
     *  place for backspace / clear. */
    public static int handleKeyState(StringBuilder seedBuf, KeyState key) {
        // A null buffer or key yields NONE and edits nothing.
        if (seedBuf == null || key == null) return ActionCode.NONE;
        // Only one action per snapshot, in priority order confirm, cancel, backspace, clear. A
        // snapshot with both confirm and backspace set confirms without editing the seed.
        if (key.confirm) return ActionCode.CONFIRM;
        if (key.cancel) return ActionCode.CANCEL;
        if (key.backspace) {
            // Backspace on an empty buffer still reports EDIT but leaves the buffer empty.
            if (seedBuf.length() > 0) seedBuf.setLength(seedBuf.length() - 1);
            return ActionCode.EDIT;
        }
        if (key.clear) {
            seedBuf.setLength(0);
            return ActionCode.EDIT;
        }
        return ActionCode.NONE;
    }

    /** Result of applyOption: which change the action asks for, and the resulting seed. */
    public static final class SettingsChange {
        public boolean handled;
        public boolean seedEdit;
        public boolean seedChanged;
        public long seed;
        public boolean profileCycle;
        public boolean difficultyCycle;
    }

    /**
     * Apply an OptionAction against the current {@code currentWorldSeed} and
     * return the SettingsChange snapshot. Unknown or null actions leave
     * {@code handled} false.
     */
    public static SettingsChange applyOption(MenuRenderer.MenuAction action,
                                            long currentWorldSeed,
                                            long pMinusInt,
                                            long pPlusInt,
                                            long pDefaultSeed) {
        SettingsChange c = new SettingsChange();
        // Pre-set to the current seed so non-seed actions, unknown actions and null all report the
        // seed unchanged.
        c.seed = currentWorldSeed;
        if (action == null) return c;
        switch (action) {
            case SEED_EDIT:
                c.seedEdit = true;
                c.handled = true;
                break;
            case SEED_MINUS_SMALL:
                // Saturates at Long.MIN_VALUE, yet seedChanged is still set even when the value
                // could not move.
                c.seed = ChallengeRules.saturatingAdd(currentWorldSeed, -1L);
                c.seedChanged = true;
                c.handled = true;
                break;
            case SEED_PLUS_SMALL:
                c.seed = ChallengeRules.saturatingAdd(currentWorldSeed, 1L);
                c.seedChanged = true;
                c.handled = true;
                break;
            case SEED_MINUS_LARGE:
                c.seed = ChallengeRules.saturatingAdd(currentWorldSeed, -100L);
                c.seedChanged = true;
                c.handled = true;
                break;
            case SEED_PLUS_LARGE:
                c.seed = ChallengeRules.saturatingAdd(currentWorldSeed, 100L);
                c.seedChanged = true;
                c.handled = true;
                break;
            case SEED_RANDOM:
                // Draws from the full long range, negatives included; a draw equal to the current
                // seed still sets seedChanged.
                c.seed = java.util.concurrent.ThreadLocalRandom.current().nextLong();
                c.seedChanged = true;
                c.handled = true;
                break;
            case SEED_RESET:
                c.seed = pDefaultSeed;
                c.seedChanged = true;
                c.handled = true;
                break;
            case PROFILE_CYCLE:
                c.profileCycle = true;
                c.handled = true;
                break;
            case DIFFICULTY_CYCLE:
                c.difficultyCycle = true;
                c.handled = true;
                break;
            // Leaves handled false, as for null.
            default:
                break;
        }
        return c;
    }
}
