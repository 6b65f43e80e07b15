/*
 * Forwards a minimap refresh to the panel cache, but only while the panel is expanded.
 */
package game.render;

public final class MinimapUpdater {
    private MinimapUpdater() {
    }

    public static void updateMinimap(PanelCache minimapCache, boolean panelExpanded,
                                     float centerX, float centerY, float refreshAcc, boolean forceRefresh,
                                     PanelCache.PixelResolver resolver) {
        if (minimapCache == null || !panelExpanded) {
            return;
        }
        // A negative refreshAcc is passed on as zero.
        minimapCache.update(centerX, centerY, Math.max(0f, refreshAcc), forceRefresh, resolver);
    }
}
