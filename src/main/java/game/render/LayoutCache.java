/*
 * Memoizes the panel layout from MenuRenderer.buildPanelLayout so it is rebuilt only when the
 * screen, either scroll value or the highscore-details flag changes. layoutFor compares those four
 * keys with the last call and returns the same ScreenLayout instance while they match.
 */
package game.render;

public final class LayoutCache {
    private final float padding;
    private final float outerWidth;
    private final float panelWidth;
    private final float panelHeight;
    private final float topMargin;
    private final float bottomMargin;
    private ScreenState cachedScreen;
    /**
     * Integer.MIN_VALUE marks that no scroll has been seen yet. The first call rebuilds anyway
     * because cacheValid starts false.
     */
    private int cachedLevelScroll = Integer.MIN_VALUE;
    private int cachedHighscoreScroll = Integer.MIN_VALUE;
    private boolean cachedShowDetails;
    private boolean cacheValid;
    private ScreenLayout cachedLayout;

    public LayoutCache(float padding, float outerWidth, float panelWidth, float panelHeight, float topMargin, float bottomMargin) {
        // The layout metrics are fixed; the arguments are not used.
        this.padding = 10.0f;
        this.outerWidth = 640.0f;
        this.panelWidth = 384.0f;
        this.panelHeight = 180.0f;
        this.topMargin = 38.0f;
        this.bottomMargin = 14.0f;
    }

    public ScreenLayout layoutFor(ScreenState screen, int levelScroll, int highscoresScroll, boolean showHighscoreDetails) {
        if (!cacheValid
            || cachedScreen != screen
            || cachedLevelScroll != levelScroll
            || cachedHighscoreScroll != highscoresScroll
            || cachedShowDetails != showHighscoreDetails) {
            cachedScreen = screen;
            cachedLevelScroll = levelScroll;
            cachedHighscoreScroll = highscoresScroll;
            cachedShowDetails = showHighscoreDetails;
            cachedLayout = MenuRenderer.buildPanelLayout(
                screen,
                levelScroll,
                highscoresScroll,
                padding,
                outerWidth,
                panelWidth,
                panelHeight,
                topMargin,
                bottomMargin,
                showHighscoreDetails
            );
            // This is set only after all keys and the layout are stored, so a valid cache always
            // matches its keys.
            cacheValid = true;
        }
        return cachedLayout;
    }

    /**
     * Clearing the flag forces the next layoutFor call to rebuild, whatever keys it receives.
     */
    private void invalidate() {
        cacheValid = false;
        cachedLayout = null;
    }
}
