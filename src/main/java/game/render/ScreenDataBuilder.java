/*
 * Gathers per-frame values from MenuRenderer's clamp methods, calling each only on the screen that
 * shows its list and storing zero otherwise. build fills and returns one ScreenData owned by the
 * builder, so the returned values change on the next call.
 */
package game.render;

public final class ScreenDataBuilder {
    public static final class ScreenData {
        public int deathHeight;
        public int highscoreHeight;
        public int detailHeight;
        public int controlsHeight;
        public boolean scrollable;

        ScreenData() {
        }
    }

    private final ScreenData data = new ScreenData();

    public ScreenData build(
        ScreenState screen,
        OptionsTab optionsTab,
        ScreenLayout layout,
        String[] deathLines,
        int deathScroll,
        String[] highscoreRows,
        int highscoreScroll,
        boolean showHighscoreDetails,
        String[] highscoreDetailLines,
        int highscoreDetailScroll,
        int controlsScroll
    ) {
        data.deathHeight = screen == ScreenState.DEATH_SCREEN
            ? MenuRenderer.clampDeathDetailsScroll(layout, deathLines, deathScroll)
            : 0;
        // Only the highscores screen is marked scrollable here. Its detail value is also zero
        // unless details are shown.
        if (screen == ScreenState.HIGHSCORES) {
            data.highscoreHeight = MenuRenderer.clampHighscoreScroll(layout, highscoreRows, highscoreScroll);
            data.detailHeight = showHighscoreDetails
                ? MenuRenderer.clampRunDetailsScroll(layout, highscoreDetailLines, highscoreDetailScroll)
                : 0;
            data.scrollable = true;
        } else {
            data.highscoreHeight = 0;
            data.detailHeight = 0;
            data.scrollable = false;
        }
        // The controls value is computed only on the options menu with the controls tab selected.
        data.controlsHeight = screen == ScreenState.OPTIONS_MENU && optionsTab == game.render.OptionsTab.CONTROLS
            ? MenuRenderer.clampControlsScroll(layout, controlsScroll)
            : 0;
        return data;
    }
}
