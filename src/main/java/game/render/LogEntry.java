/*
 * Pairs one log line's text, with null stored as an empty string, and an age that starts at zero
 * and that LogPanelRenderer fades by.
 */
package game.render;

/**
 * One line of the HUD log. age counts up in seconds; the log panel fades the line out as age
 * reaches its fade time.
 */
public final class LogEntry {
    public final String text;
    public float age;

    public LogEntry(String text) {
        this.text = text == null ? "" : text;
        this.age = 0f;
    }
}
