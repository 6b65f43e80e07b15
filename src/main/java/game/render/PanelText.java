/*
 * Adds no behaviour: each nested interface extends a PuzzleRenderer callback, so a value of either
 * type can be passed wherever the PuzzleRenderer callback is expected.
 */
package game.render;

/**
 * Text callbacks the door panel is built with. They are the PuzzleRenderer callbacks under the
 * names RoomController takes, so either kind can be handed to HazardPainter.
 */
public final class PanelText {
    private PanelText() {
    }

    /** Shortens text to fit within maxWidth. */
    @FunctionalInterface
    public interface TextFitter extends PuzzleRenderer.TextFitter {
    }

    /** Measures the drawn width of text. */
    @FunctionalInterface
    public interface TextMeasurer extends PuzzleRenderer.TextMeasurer {
    }
}
