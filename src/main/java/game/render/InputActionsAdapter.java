/*
 * Connects the console's input navigator to the game. Edits reset tab completion, cursor moves run
 * completion against the cheat command and argument lists, and a history change executes the
 * command.
 */
package game.render;

public final class InputActionsAdapter implements InputNavigator.InputActions {
    private Game game;

    InputActionsAdapter(Game game) {
        this.game = game;
    }
    @Override public final void onInputChanged() { TabCompleter.reset(game.input); }
    @Override public final void onCursorMoved() {
        TabCompleter.complete(game.history, game.input, GameConstants.cheatCommands, GameConstants.cheatInventoryArgs,
                GameConstants.cheatToggleArgs, GameConstants.cheatGiveArgs, GameConstants.cheatSpawnArgs, GameConstants.cheatNpcTypes);
    }
    @Override public final void onHistoryChanged() { game.executeCommand(); }
}
