/*
 * Assembles the per-frame HUD: build collects the active status effects, lays out the HUD with
 * those entries, then fills the vehicle status, storing both in one Result. The effect finder,
 * both builders and the Result are created once per bundle and reused on every call. A Result
 * returned by one build is therefore overwritten in place by the next.
 */
package game.render;

import java.util.List;

/**
 * Builds the HUD layout and the vehicle status for a frame.
 */
public final class LayerBundle {
    public static final class Result {
        public HudLayout group;
        public VehicleReports.Status lights;
    }

    public final StatusEffectList lineFinder = new StatusEffectList();
    public final HudLayout groupBuilder = new HudLayout();
    public final VehicleReports.Status lightBuilder = new VehicleReports.Status();
    public final Result result = new Result();
    public final HudLayout.LayoutMetrics layoutMetrics;
    public final float gridScale;
    public final float layerPadding;

    public LayerBundle(HudLayout.LayoutMetrics layoutMetrics, float gridScale, float layerPadding) {
        this.layoutMetrics = layoutMetrics;
        this.gridScale = gridScale;
        this.layerPadding = layerPadding;
    }

    /** Builds all HUD components for the current frame. */
    public final Result build(boolean worldReady, float viewportWidth, float viewportHeight, Anchor area, List<RecentEntry> groups, List<LogEntry> contracts,
                                 boolean showSpawnLog, StatusEffects.EffectState effects, float spawnPanelX, float spawnPanelY, GameObject vehicleSnapshot,
                                 float vehicleAreaY, float margin, float panelGap, float panelHeight) {
        // A null effect state counts as zero time and zero duration for both slow and confusion.
        List entries = lineFinder.collectEffects(
                showSpawnLog,
                effects == null ? 0.0F : effects.slowTime,
                effects == null ? 0.0F : effects.slowDuration,
                effects == null ? 0.0F : effects.confusionTime,
                effects == null ? 0.0F : effects.confusionDuration,
                spawnPanelX,
                spawnPanelY
        );
        // The effect entries must be collected first because the layout places them together with
        // the groups and contracts.
        result.group = groupBuilder.layout(worldReady, viewportWidth, viewportHeight, area, groups, contracts, entries, layoutMetrics);
        // fillStatus is handed the bundle's own lightBuilder, and result.lights takes whatever it
        // returns.
        result.lights = VehicleReports.fillStatus(lightBuilder, vehicleSnapshot, vehicleAreaY, gridScale, margin, panelGap, layerPadding, panelHeight);
        return result;
    }
}
