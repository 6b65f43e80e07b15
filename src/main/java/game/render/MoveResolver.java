/*
 * Hit-tests the hover position against menu regions through MenuRenderer and reports what it found
 * in a single reused Result. Each call resets and returns the same instance, so callers must read
 * it before calling resolve again.
 */
package game.render;

public final class MoveResolver {
    private final Result result = new Result();

    public final Result resolve(
            ScreenLayout moveLayout,
            int hoverX,
            int hoverY,
            boolean inputBlocked,
            String[] highScoreLines,
            int highScoreScroll
    ) {
        result.reset();
        if (inputBlocked) {
            result.found = true;
            // When input is blocked, open is true if the pointer is over the run-details close
            // control or outside the run-details panel.
            result.open = MenuRenderer.isInsideRunDetailsClose(moveLayout, hoverX, hoverY) || !MenuRenderer.isInsideRunDetails(moveLayout, hoverX, hoverY);
            return result;
        }

        // A negative value means no high-score row is under the pointer, and the result stays not
        // found.
        int highscoreRow = MenuRenderer.highscoreRowAt(moveLayout, highScoreLines, highScoreScroll, hoverX, hoverY);
        if (highscoreRow >= 0) {
            result.found = true;
            result.index = highscoreRow;
            return result;
        }

        return result;
    }

    public static final class Result {
        public boolean found;
        public boolean open;
        public int index = -1;

        void reset() {
            found = false;
            open = false;
            index = -1;
        }
    }
}
