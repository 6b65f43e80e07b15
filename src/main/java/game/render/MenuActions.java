/*
 * Decides what the back and secondary menu inputs do, based on the current screen and overlay
 * flags. Both resolvers are pure functions that return an action enum for the caller to carry out.
 * Overlay flags are checked before the screen's own action, and NONE comes back when nothing
 * applies.
 */
package game.render;

public final class MenuActions {
    private MenuActions() {
    }

    /**
     * Outcome of the back input; NONE means the input is ignored.
     */
    public enum BackAction {
        NONE,
        CLOSE_ENCYCLOPEDIA,
        CANCEL_NEW_GAME,
        CLOSE_TITLE_SELECTOR,
        CLOSE_TITLE_MINIGAME,
        CLOSE_OPTIONS,
        CLOSE_HIGHSCORE_DETAIL,
        CLOSE_HIGHSCORES,
        CLOSE_TRADER,
        CLOSE_CHEST,
        PAUSE_GAME,
        EXIT_APPLICATION,
        CANCEL_RESTART,
        RESUME_GAME
    }

    public enum SecondaryAction {
        NONE,
        CONFIRM_OR_REQUEST_NEW_GAME,
        CLOSE_OPTIONS,
        CLOSE_HIGHSCORE_DETAIL,
        CLOSE_HIGHSCORES,
        RESTART_AFTER_DEATH
    }

    /**
     * The encyclopedia closes first on the pause or start screen. On the start menu the order is a
     * pending new game, then the title selector, then the minigame, and a start menu with none of
     * these open yields NONE. While running the order is trader, chest, pause if allowed,
     * otherwise exit the application. Paused without the encyclopedia either cancels a pending
     * restart or resumes.
     */
    public static BackAction resolveBackAction(
            ScreenState screen,
            boolean encyclopediaVisible,
            boolean newGamePending,
            boolean titleSelectorVisible,
            boolean titleMinigameVisible,
            boolean highscoreDetailVisible,
            boolean traderVisible,
            boolean chestOverlayVisible,
            boolean canPauseGame,
            boolean pauseRestartPending) {
        if ((screen == ScreenState.PAUSED || screen == ScreenState.START_MENU) && encyclopediaVisible) {
            return BackAction.CLOSE_ENCYCLOPEDIA;
        }
        if (screen == ScreenState.START_MENU) {
            if (newGamePending) {
                return BackAction.CANCEL_NEW_GAME;
            }
            if (titleSelectorVisible) {
                return BackAction.CLOSE_TITLE_SELECTOR;
            }
            if (titleMinigameVisible) {
                return BackAction.CLOSE_TITLE_MINIGAME;
            }
        }
        if (screen == ScreenState.OPTIONS_MENU) {
            return BackAction.CLOSE_OPTIONS;
        }
        if (screen == ScreenState.HIGHSCORES) {
            return highscoreDetailVisible
                    ? BackAction.CLOSE_HIGHSCORE_DETAIL
                    : BackAction.CLOSE_HIGHSCORES;
        }
        if (screen == ScreenState.RUNNING) {
            if (traderVisible) {
                return BackAction.CLOSE_TRADER;
            }
            if (chestOverlayVisible) {
                return BackAction.CLOSE_CHEST;
            }
            if (canPauseGame) {
                return BackAction.PAUSE_GAME;
            }
            return BackAction.EXIT_APPLICATION;
        }
        if (screen == ScreenState.PAUSED) {
            return pauseRestartPending ? BackAction.CANCEL_RESTART : BackAction.RESUME_GAME;
        }
        return BackAction.NONE;
    }

    /**
     * On the start menu the action is suppressed while a new game is pending or any title overlay
     * is open. The death screen restarts, and running or paused screens yield NONE.
     */
    public static SecondaryAction resolveSecondaryAction(
            ScreenState screen,
            boolean newGamePending,
            boolean titleAnyOverlayVisible,
            boolean highscoreDetailVisible) {
        if (screen == ScreenState.START_MENU) {
            return (newGamePending || titleAnyOverlayVisible)
                    ? SecondaryAction.NONE
                    : SecondaryAction.CONFIRM_OR_REQUEST_NEW_GAME;
        }
        if (screen == ScreenState.OPTIONS_MENU) {
            return SecondaryAction.CLOSE_OPTIONS;
        }
        if (screen == ScreenState.HIGHSCORES) {
            return highscoreDetailVisible
                    ? SecondaryAction.CLOSE_HIGHSCORE_DETAIL
                    : SecondaryAction.CLOSE_HIGHSCORES;
        }
        if (screen == ScreenState.DEATH_SCREEN) {
            return SecondaryAction.RESTART_AFTER_DEATH;
        }
        return SecondaryAction.NONE;
    }
}
