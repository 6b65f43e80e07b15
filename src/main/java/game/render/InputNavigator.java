/*
 * Turns console key flags into edits of the input buffer and the history index, leaving the
 * editing itself to CommandHistory and reporting changes through InputActions callbacks.
 * navigateOrSubmit and resetHistory both put the history position at the history size, just past
 * the newest entry. Tab completion is reset by resetHistory, and by navigateOrSubmit only when
 * input is not active.
 */
package game.render;

import java.util.List;

/**
 * Shared input-navigation helpers for text input.
 */
public final class InputNavigator {

    public interface InputActions {
        void onInputChanged();
        void onCursorMoved();
        void onHistoryChanged();
    }

    public static final class NavigationResult {
        public final boolean handled;
        public final int position;

        public NavigationResult(boolean handled, int position) {
            this.handled = handled;
            this.position = position;
        }
    }

    private InputNavigator() {
    }

    /**
     * With active input the result is not handled, so the caller processes the key itself;
     * otherwise completion is reset and the key counts as handled.
     */
    public static NavigationResult navigateOrSubmit(boolean inputActive,
                                                    List<String> history,
                                                    TabCompleter.CompletionState completionState) {
        if (inputActive) {
            return new NavigationResult(false, CommandHistory.historySize(history));
        }
        TabCompleter.reset(completionState);
        return new NavigationResult(true, CommandHistory.historySize(history));
    }

    public static NavigationResult resetHistory(List<String> history,
                                                TabCompleter.CompletionState completionState) {
        TabCompleter.reset(completionState);
        return new NavigationResult(false, CommandHistory.historySize(history));
    }

    /**
     * Keys are applied in a fixed order: delete, cursor, one history step, then submit. left
     * removes the last character and fires onInputChanged only if the length really changed. right
     * only signals a cursor move. Returns the position, updated by a history step if one ran.
     */
    public static int applyKeys(boolean active,
                                boolean left,
                                boolean right,
                                boolean up,
                                boolean down,
                                boolean submit,
                                StringBuilder input,
                                List history,
                                int position,
                                InputActions actions) {
        if (!active) {
            return position;
        }
        if (left) {
            int before = input == null ? 0 : input.length();
            CommandHistory.deleteLastChar(input);
            int after = input == null ? 0 : input.length();
            if (after != before) actions.onInputChanged();
        }
        if (right) {
            actions.onCursorMoved();
        }
        // up wins over down, so one call moves at most one entry. onInputChanged fires before
        // navigating, even when the clamped index does not move.
        if (up) {
            actions.onInputChanged();
            position = CommandHistory.navigateHistory(history, position, -1, input);
        } else if (down) {
            actions.onInputChanged();
            position = CommandHistory.navigateHistory(history, position, 1, input);
        }
        // submit does not touch the buffer or history here; it only fires the two callbacks.
        if (submit) {
            actions.onInputChanged();
            actions.onHistoryChanged();
        }
        return position;
    }
}
