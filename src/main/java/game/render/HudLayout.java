/*
 * Rebuilds the HUD layout on each call from the selection, the player's screen anchor and the
 * item, log and status lists, and keeps the results in public fields for drawing. The order of
 * steps matters: the item panel reads the selection bounds, and the status panel is placed against
 * the log panel.
 */
package game.render;

import java.util.List;

public final class HudLayout {
    /**
     * One measuring object that is handed to all three panel builders.
     */
    @FunctionalInterface
    public interface LayoutMetrics extends LogPanelRenderer.TextWidth, ItemPanel.WidthMeasurer, StatusPanelDrawer.TextMeasurer {
    }

    public Metrics topPanel;
    public PanelLayout2 effectPanel;
    public PanelLayout2 statusPanel;
    public List<StatusPanelDrawer.StatusEffect> effects;
    public Panel bounds;

    public final HudLayout layout(boolean hasSelectedEntity, float selectedActorX, float selectedActorY,
                     Anchor playerScreen, List<RecentEntry> recentItems, List<LogEntry> logEntries,
                     List<StatusPanelDrawer.StatusEffect> activeEffects, HudLayout.LayoutMetrics metrics) {
        // With no selected entity, bounds stays null and the item panel is passed a null y.
        bounds = hasSelectedEntity ? ConsoleWindow.computePanelBounds(10f, 520f, 204f, selectedActorX, selectedActorY) : null;
        topPanel = ItemPanel.buildPanel(recentItems, 5, 190f,
                310f, 20f, 8f, 14f, 8f, 10f,
                bounds == null ? null : bounds.y + bounds.height, selectedActorX, selectedActorY, metrics);
        effectPanel = LogPanelRenderer.buildPanel(logEntries, playerScreen, 5,
                170f, 280f, 20f, 8f, 8f, 10f, metrics);
        effects = activeEffects;
        statusPanel = StatusPanelDrawer.computeLayout(effects, effectPanel, playerScreen, 4, 132f,
                190f, 20f, 7f, 7f, 10f, metrics);
        return this;
    }
}
