/*
 * Decides what a scroll event or typed character should do, given the current screen and open
 * overlays, and returns an enum for the caller to act on. Checks run in a fixed priority order and
 * the first match wins. Reordering them changes which screen receives input when several
 * conditions hold at once.
 */
package game.render;

/**
 * Pure input-routing helpers that map input events to actions.
 */
public final class InputActionResolver {
    public enum ScrollAction {
        NONE,
        CONSUME,
        DEATH_STATS,
        HIGHSCORES,
        OPTIONS_CONTROLS,
        ENCYCLOPEDIA,
        FREE_CAMERA_ZOOM,
        HOTBAR
    }

    public enum KeyAction {
        NONE,
        CONSUME,
        MULTIPLAYER_JOIN,
        SEED_APPEND,
        ENCYCLOPEDIA,
        DEVELOPER_CONSOLE_APPEND
    }

    private InputActionResolver() {
    }

    public static ScrollAction resolveScrollAction(boolean consumed,
                                                   float amountY,
                                                   ScreenState screenState,
                                                   OptionsTab optionsTab,
                                                   boolean encyclopediaOpen,
                                                   boolean freeCameraMode) {
        // An event already handled upstream is reported as consumed before any state is checked. A
        // zero vertical amount does nothing, even on screens that scroll.
        if (consumed) {
            return ScrollAction.CONSUME;
        }
        if (amountY == 0f) {
            return ScrollAction.NONE;
        }
        if (screenState == ScreenState.DEATH_SCREEN) {
            return ScrollAction.DEATH_STATS;
        }
        if (screenState == ScreenState.HIGHSCORES) {
            return ScrollAction.HIGHSCORES;
        }
        if (screenState == ScreenState.OPTIONS_MENU && optionsTab == OptionsTab.CONTROLS) {
            return ScrollAction.OPTIONS_CONTROLS;
        }
        // The encyclopedia receives scroll only on the pause and start screens. Elsewhere its open
        // flag is ignored.
        if ((screenState == ScreenState.PAUSED || screenState == ScreenState.START_MENU) && encyclopediaOpen) {
            return ScrollAction.ENCYCLOPEDIA;
        }
        if (freeCameraMode && screenState == ScreenState.RUNNING) {
            return ScrollAction.FREE_CAMERA_ZOOM;
        }
        // Any other non-zero scroll cycles the hotbar, including on screens not listed above.
        return ScrollAction.HOTBAR;
    }

    public static KeyAction resolveKeyAction(char character,
                                             ScreenState screenState,
                                             boolean joinPrompt,
                                             boolean typingSeed,
                                             int seedInputLength,
                                             boolean encyclopediaOpen,
                                             boolean developerConsole,
                                             int developerConsoleCommandLength,
                                             int maxDeveloperConsoleChars) {
        // The join prompt outranks seed entry on the start menu, so every character goes to it
        // while it is open.
        if (screenState == ScreenState.START_MENU && joinPrompt) {
            return KeyAction.MULTIPLAYER_JOIN;
        }
        if (screenState == ScreenState.START_MENU && typingSeed) {
            // A seed takes at most 20 digits. Further digits are consumed, and a minus sign is
            // accepted only as the first character.
            if (character >= '0' && character <= '9') {
                return seedInputLength < 20 ? KeyAction.SEED_APPEND : KeyAction.CONSUME;
            }
            if (character == '-' && seedInputLength == 0) {
                return KeyAction.SEED_APPEND;
            }
            // Other control characters are consumed, while other printable characters return NONE.
            return isControlChar(character) ? KeyAction.CONSUME : KeyAction.NONE;
        }
        // While the encyclopedia is open on these screens, every character is routed to it,
        // including control characters.
        if ((screenState == ScreenState.PAUSED || screenState == ScreenState.START_MENU) && encyclopediaOpen) {
            return KeyAction.ENCYCLOPEDIA;
        }
        if (developerConsole && screenState == ScreenState.RUNNING) {
            // Printable characters are appended until the command reaches the supplied limit. Control
            // characters and overflow are consumed so they do not reach gameplay.
            return !isControlChar(character) && developerConsoleCommandLength < maxDeveloperConsoleChars
                    ? KeyAction.DEVELOPER_CONSOLE_APPEND
                    : KeyAction.CONSUME;
        }
        // Without a prompt, overlay or console, typed characters map to no action.
        return KeyAction.NONE;
    }

    /**
     * Rounds to the next integer away from zero. For example, 0.2 gives 1, -0.2 gives -1 and 0
     * stays 0.
     */
    public static int roundAwayFromZero(float value) {
        return value > 0f ? (int) Math.ceil(value) : (int) Math.floor(value);
    }

    /**
     * Covers codes below the space character plus DEL. Characters above 127 count as printable.
     */
    public static boolean isControlChar(char character) {
        return character < 32 || character == 127;
    }
}
