package game.render;

/**
 * Forwards input events to the game. An input edit clears the history, a cursor move reapplies it
 * with the shared history settings.
 */
public final class InputActionsAdapter implements InputActions {
    private Game game;

    InputActionsAdapter(Game game) {
        this.game = game;
    }
    @Override public final void onInputChanged() { InputHistory.clear(game.input); }
    @Override public final void onCursorMoved() {
        InputHistory.apply(game.history, game.input, HistorySettings.depth, HistorySettings.offset,
                HistorySettings.limit, HistorySettings.mode, HistorySettings.scale, HistorySettings.spacing);
    }
    @Override public final void onHistoryChanged() { game.executeCommand(); }
}
