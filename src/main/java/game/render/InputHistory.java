package game.render;

import java.util.ArrayList;
import java.util.List;

public final class InputHistory {
    private static final int MAX_ENTRIES = 128;
    private final List<String> entries = new ArrayList<>();
    private int cursor = -1;

    public void clear() {
        entries.clear();
        cursor = -1;
    }

    public void push(String text) {
        String normalized = normalize(text);
        if (normalized.isEmpty()) {
            return;
        }
        if (cursor >= 0 && cursor < entries.size() && normalized.equals(entries.get(cursor))) {
            return;
        }
        // Example: entries [A, B, C] with cursor 0 after two back steps; pushing D removes C and
        // B, giving [A, D] with cursor 1.
        while (entries.size() - 1 > cursor) {
            entries.remove(entries.size() - 1);
        }
        entries.add(normalized);
        cursor = entries.size() - 1;

        // Past 128 entries the oldest is dropped and the cursor shifts down so it keeps pointing
        // at the same text.
        while (entries.size() > MAX_ENTRIES) {
            entries.remove(0);
            cursor = Math.max(-1, cursor - 1);
        }
    }

    public boolean canGoBack() {
        return cursor > 0 && cursor < entries.size();
    }

    public boolean canGoForward() {
        return cursor >= 0 && cursor < entries.size() - 1;
    }

    public String back() {
        if (!canGoBack()) {
            return "";
        }
        cursor--;
        return entries.get(cursor);
    }

    public String forward() {
        if (!canGoForward()) {
            return "";
        }
        cursor++;
        return entries.get(cursor);
    }

    private static String normalize(String text) {
        return text == null ? "" : text.trim();
    }

}
