/*
 * Picks which start- or pause-menu target receives input, checking in a fixed priority: title
 * selector, minigame, trigger, encyclopedia, then the highscores screen. The first match wins, so
 * on the start menu with both the selector and the encyclopedia open the result is TITLE_SELECTOR.
 * When nothing matches, the result is NONE.
 */
package game.render;

public final class MenuTargetResolver {
    public enum MenuTarget {
        NONE,
        TITLE_SELECTOR,
        TITLE_MINIGAME,
        TITLE_TRIGGER,
        ENCYCLOPEDIA,
        HIGHSCORES
    }

    private MenuTargetResolver() {
    }

    public static MenuTarget resolveTarget(
        ScreenState screen,
        boolean titleSelectorOpen,
        boolean minigameOpen,
        boolean triggerOpen,
        boolean encyclopediaOpen
    ) {
        if (screen == ScreenState.START_MENU && titleSelectorOpen) {
            return MenuTarget.TITLE_SELECTOR;
        }
        if (screen == ScreenState.START_MENU && minigameOpen) {
            return MenuTarget.TITLE_MINIGAME;
        }
        if (screen == ScreenState.START_MENU && triggerOpen) {
            return MenuTarget.TITLE_TRIGGER;
        }
        if ((screen == ScreenState.PAUSED || screen == ScreenState.START_MENU) && encyclopediaOpen) {
            return MenuTarget.ENCYCLOPEDIA;
        }
        if (screen == ScreenState.HIGHSCORES) {
            return MenuTarget.HIGHSCORES;
        }
        return MenuTarget.NONE;
    }
}
