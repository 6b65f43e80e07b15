/*
 * Translates raw menu input into one flat set of menu actions that the rest of the game acts on.
 * Three static entry points cover clicked menu items, back/close commands and enter commands, and
 * each returns NONE for null input. Clicked items also depend on the current screen and on whether
 * a restart confirmation is pending, so the same button can start, resume, queue or restart a run.
 * The class holds no state and cannot be instantiated.
 */
package game.render;

public final class ActionMapper {
    /**
     * Every outcome the mappers can produce. NONE means the input has no effect on the current
     * screen. Several constants share names with the incoming enums but belong to this type.
     */
    public enum MenuAction {
        NONE,
        REQUEST_NEW_GAME,
        RESUME_GAME,
        REQUEST_CONTINUE,
        OPEN_OPTIONS,
        OPEN_HIGHSCORES,
        OPEN_MULTIPLAYER,
        CLOSE_HIGHSCORES,
        OPEN_ENCYCLOPEDIA,
        QUEUE_NEW_GAME,
        RESTART_RUN,
        CANCEL_NEW_GAME,
        CANCEL_RESTART,
        QUEUE_DEATH_RESTART,
        REQUEST_RESTART_CONFIRMATION,
        RETURN_TO_MAIN_MENU,
        EXIT_APPLICATION,
        OPEN_ELROREN_LINK,
        OPEN_LIBGDX_LINK,
        CLOSE_ENCYCLOPEDIA,
        CLOSE_TITLE_SELECTOR,
        CLOSE_TITLE_MINIGAME,
        CLOSE_OPTIONS,
        CLOSE_HIGHSCORE_DETAIL,
        CLOSE_TRADER,
        CLOSE_CHEST,
        PAUSE_GAME
    }

    private ActionMapper() {
    }

    /**
     * Chooses an action for a clicked menu item based on the screen. For example, START_OR_RESUME
     * yields REQUEST_NEW_GAME on START_MENU and RESUME_GAME on any other screen. LOAD and
     * OPEN_MULTIPLAYER act only on START_MENU, and items without a case fall to NONE through the
     * default branch.
     */
    public static MenuAction mapMenuEvent(MenuRenderer.MenuAction action, ScreenState screen, boolean restartConfirm, float titleMusicTimeSeconds, float minigamePauseDelaySeconds) {
        if (action == null || screen == null) {
            return MenuAction.NONE;
        }
        return switch (action) {
            case START_OR_RESUME -> screen == ScreenState.START_MENU ? MenuAction.REQUEST_NEW_GAME : MenuAction.RESUME_GAME;
            case LOAD -> screen == ScreenState.START_MENU ? MenuAction.REQUEST_CONTINUE : MenuAction.NONE;
            case OPTIONS -> MenuAction.OPEN_OPTIONS;
            case OPEN_HIGHSCORES -> MenuAction.OPEN_HIGHSCORES;
            case OPEN_MULTIPLAYER -> screen == ScreenState.START_MENU ? MenuAction.OPEN_MULTIPLAYER : MenuAction.NONE;
            case HIGHSCORES_BACK -> MenuAction.CLOSE_HIGHSCORES;
            case OPEN_ENCYCLOPEDIA -> screen == ScreenState.PAUSED || screen == ScreenState.START_MENU
                ? MenuAction.OPEN_ENCYCLOPEDIA
                : MenuAction.NONE;
            case CONFIRM_NEW_GAME -> queueNewGame(screen, restartConfirm);
            // Cancel is resolved by screen: the start menu drops a pending new game, the pause
            // menu drops a pending restart, and any other screen ignores it.
            case CANCEL_NEW_GAME -> screen == ScreenState.START_MENU
                ? MenuAction.CANCEL_NEW_GAME
                : (screen == ScreenState.PAUSED ? MenuAction.CANCEL_RESTART : MenuAction.NONE);
            // The delay argument is not used; the confirmation threshold is fixed at 300.
            case RESTART -> restartRun(screen, titleMusicTimeSeconds, 300.0f);
            case MAIN_MENU -> MenuAction.RETURN_TO_MAIN_MENU;
            case EXIT -> MenuAction.EXIT_APPLICATION;
            case OPEN_ELROREN_LINK -> MenuAction.OPEN_ELROREN_LINK;
            case OPEN_LIBGDX_LINK -> MenuAction.OPEN_LIBGDX_LINK;
            default -> MenuAction.NONE;
        };
    }

    /**
     * One-to-one mapping of back commands. The switch lists every BackAction constant, so it needs
     * no default branch.
     */
    public static MenuAction mapUiCommand(MenuActions.BackAction action) {
        if (action == null) {
            return MenuAction.NONE;
        }
        return switch (action) {
            case CLOSE_ENCYCLOPEDIA -> MenuAction.CLOSE_ENCYCLOPEDIA;
            case CLOSE_TITLE_SELECTOR -> MenuAction.CLOSE_TITLE_SELECTOR;
            case CLOSE_TITLE_MINIGAME -> MenuAction.CLOSE_TITLE_MINIGAME;
            case CLOSE_OPTIONS -> MenuAction.CLOSE_OPTIONS;
            case CLOSE_HIGHSCORE_DETAIL -> MenuAction.CLOSE_HIGHSCORE_DETAIL;
            case CLOSE_HIGHSCORES -> MenuAction.CLOSE_HIGHSCORES;
            case CLOSE_TRADER -> MenuAction.CLOSE_TRADER;
            case CLOSE_CHEST -> MenuAction.CLOSE_CHEST;
            case CANCEL_NEW_GAME -> MenuAction.CANCEL_NEW_GAME;
            case CANCEL_RESTART -> MenuAction.CANCEL_RESTART;
            case PAUSE_GAME -> MenuAction.PAUSE_GAME;
            case RESUME_GAME -> MenuAction.RESUME_GAME;
            case EXIT_APPLICATION -> MenuAction.EXIT_APPLICATION;
            case NONE -> MenuAction.NONE;
        };
    }

    public static MenuAction mapSeedCommand(MenuActions.SecondaryAction action, boolean restartConfirm) {
        if (action == null) {
            return MenuAction.NONE;
        }
        return switch (action) {
            // restartConfirm decides the step: true queues the game, while false only asks for
            // one.
            case CONFIRM_OR_REQUEST_NEW_GAME -> restartConfirm
                ? MenuAction.QUEUE_NEW_GAME
                : MenuAction.REQUEST_NEW_GAME;
            case CLOSE_OPTIONS -> MenuAction.CLOSE_OPTIONS;
            case CLOSE_HIGHSCORE_DETAIL -> MenuAction.CLOSE_HIGHSCORE_DETAIL;
            case CLOSE_HIGHSCORES -> MenuAction.CLOSE_HIGHSCORES;
            case RESTART_AFTER_DEATH -> MenuAction.QUEUE_DEATH_RESTART;
            case NONE -> MenuAction.NONE;
        };
    }

    /**
     * Confirming a new game queues one from the start menu. From the pause menu it restarts the
     * run only when restartConfirm is set, and it does nothing otherwise.
     */
    private static MenuAction queueNewGame(ScreenState screen, boolean restartConfirm) {
        if (screen == ScreenState.START_MENU) {
            return MenuAction.QUEUE_NEW_GAME;
        }
        if (screen == ScreenState.PAUSED && restartConfirm) {
            return MenuAction.RESTART_RUN;
        }
        return MenuAction.NONE;
    }

    /**
     * On the death screen this queues a death restart. On the pause menu it asks for confirmation
     * once titleMusicTimeSeconds reaches the threshold, and restarts at once before that. With the
     * fixed 300 threshold, 120 seconds gives RESTART_RUN and 310 seconds gives
     * REQUEST_RESTART_CONFIRMATION. Every other screen yields RESTART_RUN.
     */
    private static MenuAction restartRun(ScreenState screen, float titleMusicTimeSeconds, float minigamePauseDelaySeconds) {
        if (screen == ScreenState.DEATH_SCREEN) {
            return MenuAction.QUEUE_DEATH_RESTART;
        }
        if (screen == ScreenState.PAUSED) {
            float elapsed = titleMusicTimeSeconds;
            if (elapsed >= minigamePauseDelaySeconds) {
                return MenuAction.REQUEST_RESTART_CONFIRMATION;
            }
        }
        return MenuAction.RESTART_RUN;
    }
}
