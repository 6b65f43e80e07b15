/*
 * Turns the current screen state and a set of input flags into one InputAction per call, using a
 * fixed order of precedence: the data terminal, then the start-menu join request, then blocking
 * dialogs, and last the developer console.
 */
package game.render;

public final class InputRouter {
    private InputRouter() {
    }

    public enum InputAction {
        CONTINUE,
        BLOCK,
        CLOSE_DATA_TERMINAL,
        ROUTE_MULTIPLAYER_JOIN,
        OPEN_DEVELOPER_CONSOLE,
        CLOSE_DEVELOPER_CONSOLE
    }

    public static InputAction resolveAction(
            ScreenState screenState,
            boolean isDataTerminalOpen,
            boolean closeDataTerminalRequested,
            boolean joinMultiplayerRequested,
            boolean mapDialogBlocksGameInput,
            boolean advancedStorageBlocksGameInput,
            boolean devConsoleBlocked,
            boolean devConsoleOpen,
            boolean devConsoleOpenRequested,
            boolean devConsoleCloseRequested
    ) {
        // While the data terminal is open in a running game, every input except its close request
        // is blocked, ahead of dialogs and the console.
        if (screenState == ScreenState.RUNNING && isDataTerminalOpen) {
            return closeDataTerminalRequested ? InputAction.CLOSE_DATA_TERMINAL : InputAction.BLOCK;
        }

        if (screenState == ScreenState.START_MENU && joinMultiplayerRequested) {
            return InputAction.ROUTE_MULTIPLAYER_JOIN;
        }

        // These dialogs block input in any screen state not handled above.
        if (mapDialogBlocksGameInput || advancedStorageBlocksGameInput) {
            return InputAction.BLOCK;
        }

        if (screenState == ScreenState.RUNNING) {
            // Opening is checked first; closing is not subject to devConsoleBlocked.
            if (!devConsoleBlocked && !devConsoleOpen && devConsoleOpenRequested) {
                return InputAction.OPEN_DEVELOPER_CONSOLE;
            }
            if (devConsoleOpen && devConsoleCloseRequested) {
                return InputAction.CLOSE_DEVELOPER_CONSOLE;
            }
        }
        return InputAction.CONTINUE;
    }
}
