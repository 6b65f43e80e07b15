/*
 * Holds the text a terminal last produced, plus one optional minimap marker with a countdown. show
 * replaces all four lines and makes the message visible, and showMarker replaces any current
 * marker. advanceMarker, called with frame time, drains the countdown and clears the marker when
 * it reaches zero.
 */
package game.render;

/** Mutable text packet plus a timed minimap marker shown by data terminals. */
public final class TerminalMessage {
    public boolean visible;
    public String titleLine = "";
    public String subtitleLine = "";
    public String bodyLine = "";
    public String footerLine = "";

    public boolean markerActive;
    public float markerX;
    public float markerY;
    /**
     * Seconds until the marker expires; advanceMarker clears markerActive when this reaches zero.
     */
    float markerTimeLeft;
    public float markerElapsed;
    String markerLabel = "";

    public TerminalMessage() {
    }

    /**
     * Clears both the text and the marker; clearMessage alone leaves a marker running.
     */
    public void clearAll() {
        clearMessage();
        markerActive = false;
        markerX = 0f;
        markerY = 0f;
        markerTimeLeft = 0f;
        markerElapsed = 0f;
        markerLabel = "";
    }

    public void advanceMarker(float deltaSeconds) {
        // Elapsed time grows on every call, even with no active marker, and is reset only by
        // showMarker or clearAll.
        markerElapsed += Math.max(0f, deltaSeconds);
        if (!markerActive) {
            return;
        }
        // Negative deltas are clamped to zero so the countdown never runs backwards.
        markerTimeLeft = Math.max(0f, markerTimeLeft - Math.max(0f, deltaSeconds));
        if (markerTimeLeft <= 0f) {
            markerActive = false;
            markerLabel = "";
        }
    }

    public void show(String title, String subtitle, String body, String footer) {
        titleLine = trimOrEmpty(title);
        subtitleLine = trimOrEmpty(subtitle);
        bodyLine = trimOrEmpty(body);
        footerLine = trimOrEmpty(footer);
        visible = true;
    }

    public void clearMessage() {
        visible = false;
        titleLine = "";
        subtitleLine = "";
        bodyLine = "";
        footerLine = "";
    }

    /**
     * Replaces any active marker rather than queueing a second one, and restarts its elapsed time
     * at zero.
     */
    public void showMarker(float worldX, float worldY, String label, float durationSeconds) {
        markerX = worldX;
        markerY = worldY;
        markerLabel = trimOrEmpty(label);
        markerTimeLeft = Math.max(1f, 180f);
        markerElapsed = 0f;
        markerActive = true;
    }

    public boolean isVisible() {
        return visible;
    }

    public String getTitleLine() {
        return titleLine;
    }

    public String getSubtitleLine() {
        return subtitleLine;
    }

    public String getBodyLine() {
        return bodyLine;
    }

    public String getFooterLine() {
        return footerLine;
    }

    public boolean isMarkerActive() {
        return markerActive;
    }

    public float getMarkerX() {
        return markerX;
    }

    public float getMarkerY() {
        return markerY;
    }

    private float getMarkerTimeLeft() {
        return markerTimeLeft;
    }

    public float getMarkerElapsed() {
        return markerElapsed;
    }

    private String getMarkerLabel() {
        return markerLabel;
    }

    /**
     * Maps null to the empty string and trims any other value, so text set through show and
     * showMarker never holds null.
     */
    static String trimOrEmpty(String value) {
        return value == null ? "" : value.trim();
    }
}
