/*
 * Keeps a console's input buffer and command list in step. submit trims and clears the buffer,
 * appends the command unless it equals the last entry ignoring case, and returns the list size as
 * the new browse index. navigateHistory moves that index and copies the chosen entry into the
 * buffer; an index equal to the size means past the newest entry, with an empty buffer.
 */
package game.render;

import java.util.List;

/**
 * Utility methods for history navigation and command submission in the UI console.
 */
public final class CommandHistory {

    public static final class HistoryResult {
        public final String text;
        public final int historyIndex;

        public HistoryResult(String text, int historyIndex) {
            this.text = text;
            this.historyIndex = historyIndex;
        }
    }

    private CommandHistory() {
    }

    public static int historySize(List<String> history) {
        return history == null ? 0 : history.size();
    }

    public static void deleteLastChar(StringBuilder input) {
        if (input == null) return;
        int len = input.length();
        if (len <= 0) return;
        input.deleteCharAt(len - 1);
    }

    /**
     * Clamps the index to 0..size, so at size the buffer is cleared instead of read. Example: size
     * 3, index 3, delta -1 gives 2 and loads entry 2, while index 0 with delta -1 stays 0. With
     * null or empty history the index comes back unchanged.
     */
    public static int navigateHistory(List<String> history, int currentIndex, int delta, StringBuilder input) {
        if (history == null || history.isEmpty()) return currentIndex;
        int next = currentIndex + delta;
        int size = history.size();
        int normalized = Math.max(0, Math.min(size, next));
        if (input == null) return normalized;
        if (normalized >= size) {
            input.setLength(0);
            return normalized;
        }
        input.setLength(0);
        input.append(history.get(normalized));
        return normalized;
    }

    public static HistoryResult submit(StringBuilder input, List<String> history) {
        if (input == null) return new HistoryResult(null, historySize(history));
        String cmd = input.toString().trim();
        input.setLength(0);
        if (cmd.isEmpty()) {
            return new HistoryResult(null, historySize(history));
        }
        if (history != null) {
            // Only consecutive repeats are skipped: "Heal" after "heal" is not added, but the same
            // command after a different one is.
            if (history.isEmpty() || !history.get(history.size() - 1).equalsIgnoreCase(cmd)) {
                history.add(cmd);
            }
        }
        return new HistoryResult(cmd, historySize(history));
    }
}
