/*
 * Draws the heads-up display for one frame inside a single SpriteBatch begin/end pass, in four
 * layers: sprites, then item and inventory text, then status text and side panels, then tooltip
 * windows. Each drawing service is injected as a functional interface and may be null; its step is
 * then skipped, or a fallback value is used. Method references to the private helpers are built
 * once as fields and handed to the static panel renderers on every frame. render keeps the frame's
 * RenderState in a field for the length of the call, so the argument-less held item icon task can
 * read it, and always clears it afterwards.
 */
package game.render;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

public final class HudRenderer {
    /**
     * Every injected drawer below may be null; a null drawer makes its step draw nothing, and the
     * layer continues with its other steps.
     */
    private final ExternalUiIconDrawer externalIconDrawer;
    private final DraggedStackDrawer draggedStackDrawer;
    private final LabelFitter labelFitter;
    private final LabelMeasurer labelMeasurer;
    private final ItemIconDrawer itemIconDrawer;
    private final ScaledItemIconDrawer scaledItemIconDrawer;
    private final StandaloneFpsDrawer standaloneFpsDrawer;
    private final DebugPanelDrawer debugPanelDrawer;
    /**
     * Several callbacks point at the same helper but are typed to the interface each panel
     * renderer declares, so one reference per interface is needed.
     */
    private final ItemPanelRenderer2.TextFitter fitTextCallback = this::fitText;
    private final ItemPanelRenderer2.IconDrawer itemIconCallback = this::drawItemIcon;
    private final PanelLayer.LabelMeasurer textWidthCallback = this::textWidth;
    private final LogPanelRenderer.TextFitter tabFitTextCallback = this::fitText;
    private final StatusPanelDrawer.TextFitter listFitTextCallback = this::fitText;
    private final ItemPanel.TextFitter statusFitTextCallback = this::fitText;
    private final ItemPanel.ItemRowDrawer statusIconCallback = this::drawItemIcon;
    // Draws the held item's icon inside the tooltip box.
    private final Runnable heldItemIconTask = this::drawHeldItemIcon;
    // Only set while render runs; read by the held item icon callback.
    private RenderState frameState;

    /**
     * Arguments are stored as given, with no null checks; the helpers and layer methods handle a
     * missing drawer when it is used.
     */
    public HudRenderer(ExternalUiIconDrawer externalIconDrawer,
                       DraggedStackDrawer draggedStackDrawer,
                       LabelFitter labelFitter,
                       LabelMeasurer labelMeasurer,
                       ItemIconDrawer itemIconDrawer,
                       ScaledItemIconDrawer scaledItemIconDrawer,
                       StandaloneFpsDrawer standaloneFpsDrawer,
                       DebugPanelDrawer debugPanelDrawer) {
        this.externalIconDrawer = externalIconDrawer;
        this.draggedStackDrawer = draggedStackDrawer;
        this.labelFitter = labelFitter;
        this.labelMeasurer = labelMeasurer;
        this.itemIconDrawer = itemIconDrawer;
        this.scaledItemIconDrawer = scaledItemIconDrawer;
        this.standaloneFpsDrawer = standaloneFpsDrawer;
        this.debugPanelDrawer = debugPanelDrawer;
    }

    /**
     * Returns without drawing if any argument is null. Otherwise it sets the batch projection from
     * the state camera and draws the layers in order inside one begin/end pair, so each later
     * layer paints over the earlier ones.
     */
    public void render(SpriteBatch batch, BitmapFont font, ShapeRenderer shapeRenderer, RenderState state) {
        if (batch == null || font == null || shapeRenderer == null || state == null) {
            return;
        }
        // Set before any drawing because heldItemIconTask is a Runnable with no parameters and
        // reaches the state only through this field.
        frameState = state;
        try {
            batch.setProjectionMatrix(state.camera.combined);
            batch.begin();
            drawSpriteLayer(batch, state);
            drawTextLayer(batch, font, state);
            drawStatusLayer(batch, font, state);
            drawWindows(batch, font, shapeRenderer, state);
            batch.end();
        } finally {
            // Cleared so that a call to the task outside render finds null and returns without
            // drawing.
            frameState = null;
        }
    }

    /**
     * Draws only when the panel bounds are expanded and the cache has a texture; the other sprite
     * steps still run either way.
     */
    private void drawSpriteLayer(SpriteBatch batch, RenderState state) {
        PanelCache panelCache = state.panelCache;
        if (panelCache != null && batch != null && state.panelBounds != null
                && state.panelBounds.expanded && panelCache.texture != null) {
            // Uploads the pixmap to the texture only when it is marked dirty, then clears the
            // flag. Later frames reuse the texture without uploading again until something sets
            // dirty.
            if (panelCache.dirty && panelCache.pixmap != null) {
                panelCache.texture.draw(panelCache.pixmap, 0, 0);
                panelCache.dirty = false;
            }
            // Resets the batch tint to opaque white so a color left by earlier drawing does not
            // tint the cached panel.
            batch.setColor(1f, 1f, 1f, 1f);
            batch.draw(panelCache.texture,
                    state.panelBounds.innerX, state.panelBounds.innerY,
                    state.panelBounds.innerWidth, state.panelBounds.innerHeight);
        }
        if (externalIconDrawer != null) {
            externalIconDrawer.drawExternalUiItemIcons(state.bindingOwner, state.bindingTarget,
                    state.container.panel, state.container.slotLayout, state.slotLayout);
        }
        if (draggedStackDrawer != null) {
            draggedStackDrawer.drawDraggedStackIcon(state.mouseX, state.mouseY);
        }
        // The portrait needs both a target shape, for its position and size, and a sprite frame at
        // index 0.
        if (state.targetShape != null && state.unitSprites.hasFrameAt(0)) {
            state.unitSprites.drawUnit(batch, state.player,
                    state.targetShape.portraitX, state.targetShape.portraitY, state.targetShape.portraitSize);
        }
    }

    private void drawTextLayer(SpriteBatch batch, BitmapFont font, RenderState state) {
        // Item slot text is drawn on every frame, whether or not the panel is visible.
        ItemPanelRenderer2.drawText(batch, font, state.itemSlot, 8f,
                fitTextCallback, itemIconCallback);
        // With the panel visible, palette labels are skipped while the panel is being dragged.
        // With it hidden, the inventory labels are drawn for the given first index and count in
        // the given sort order.
        if (state.panelVisible) {
            if (state.panelState != null && !state.panelState.dragging
                    && state.palette != null) {
                state.palette.drawLabels(batch, font);
            }
        } else {
            InventoryLabels.drawLabels(state.player, state.ascending, state.firstIndex,
                    state.count, batch, font, state.slotLayout, state.slotLabeler,
                    state.amountFormatter, state.widthMeter, state.nameProvider);
        }
        state.itemPanel.drawText(batch, font, state.panelRequest);
    }

    private void drawStatusLayer(SpriteBatch batch, BitmapFont font, RenderState state) {
        // The perf overlay text is filled first because it is passed as the last argument of the
        // status text call.
        PerfOverlayText perf = state.perfOverlay.fillFrom(state.barsVisible, state.tracker,
                state.overlayX, state.overlayY, state.magSizeX,
                state.magSizeY, state.magSizeS, state.showMinimap);
        // A missing player reports 0 for health, max health and weight.
        HudPainter.drawStatusText(batch, font, state.targetShape,
                state.player == null ? 0 : state.player.health,
                state.player == null ? 0 : state.player.profile.maxHealth,
                state.statusValue,
                UnitSprites2.stateLabel(state.player),
                state.player == null ? 0 : state.player.getTotalWeight(),
                state.showHud,
                state.vehicleStatus.heatRatio,
                state.vehicleStatus.showPressure,
                state.vehicleStatus.showOverdrive,
                state.vehicleStatus.overdriveRatio,
                state.vehicleStatus.showSafeDepth,
                state.vehicleStatus.showDepthForeman,
                state.vehicleStatus.healthRatio,
                state.vehicleStatus.showHealth,
                state.vehicleStatus.ammoRatio,
                state.vehicleStatus.showAmmo,
                state.vehicleStatus.fuelRatio,
                state.vehicleStatus.showFuel,
                state.vehicleStatus.modeLabel,
                state.showOutlines,
                state.targetBounds,
                state.labels.line1,
                state.labels.line2,
                state.labels.line3,
                state.labels.line4,
                state.labels.line5,
                state.labels.line6,
                state.labels.line7,
                state.labels.line8,
                state.labels.line9,
                state.labels.line10,
                state.labels.line11,
                state.statusMode,
                10f,
                18f,
                state.labelScale,
                state.selectedSlot,
                state.barsVisible,
                state.targetBox,
                state.barsVisible,
                state.barsVisible,
                10f,
                18f,
                perf);
        // The standalone FPS text needs both the state flag and an injected drawer.
        if (state.showFps && standaloneFpsDrawer != null) {
            standaloneFpsDrawer.drawStandaloneFps(batch, font, state.target);
        }
        // Passes the player's y rounded to the nearest integer, for example 12.5 becomes 13 and
        // 12.4 becomes 12, or 0 with no player.
        PanelLayer.drawMapLabel(batch, state.panelBounds, font, 6f,
                state.player == null ? 0 : Math.round(state.player.y), textWidthCallback);
        // The log, status and item side panels each get a fitText callback, so their text is left
        // unchanged when no label fitter was injected.
        LogPanelRenderer.drawEntryText(batch, font, state.layerGroup.effectPanel,
                state.logEntries, 5f, tabFitTextCallback);
        StatusPanelDrawer.drawEffectLabels(batch, font, state.layerGroup.statusPanel,
                state.layerGroup.effects, listFitTextCallback);
        ItemPanel.drawItemRows(batch, font, state.layerGroup.topPanel,
                state.items, 5.2f, statusFitTextCallback, statusIconCallback);
        // The debug panel shares the outline flag with the status text and is drawn last in this
        // layer, over the side panels.
        if (state.showOutlines && debugPanelDrawer != null) {
            debugPanelDrawer.drawDebugPanel(state.mouseX, state.mouseY);
        }
    }

    /**
     * Draws the list labels, then the popup, then the footer. The popup calls back into
     * heldItemIconTask while it draws.
     */
    private void drawWindows(SpriteBatch batch, BitmapFont font, ShapeRenderer renderer,
                             RenderState state) {
        state.hud.drawListLabels(batch, font, state.tooltip);
        state.hud.drawPopup(batch, font, renderer, state.camera, state.tooltip, heldItemIconTask);
        state.hud.drawListFooter(batch, font, state.tooltip);
    }

    /**
     * Places the icon 8 to the right of the list's left edge, sized to the title height. Its y is
     * listY + itemHeight - titleHeight - 6; for listY 100, itemHeight 40 and titleHeight 16 this
     * gives 118.
     */
    private void drawHeldItemIcon() {
        RenderState state = frameState;
        // Returns without drawing if there is no frame state, hovered slot, item, tooltip or icon
        // drawer.
        if (state == null || state.hoverSlot == null || state.tooltip == null
                || state.hoverSlot.item == null || itemIconDrawer == null) {
            return;
        }
        itemIconDrawer.drawItemIcon(state.tooltip.listX + 8f,
                state.tooltip.listY + state.tooltip.itemHeight - state.tooltip.titleHeight - 6f,
                state.tooltip.titleHeight, state.hoverSlot.item.type);
    }

    /**
     * With no fitter, the text is returned unchanged, whatever the width.
     */
    private String fitText(String text, float width) {
        return labelFitter == null ? text : labelFitter.fitText(text, width);
    }

    /**
     * With no measurer, every text measures 0 wide.
     */
    private float textWidth(String text) {
        return labelMeasurer == null ? 0f : labelMeasurer.textWidth(text);
    }

    /**
     * Four-argument form; it forwards to the plain icon drawer and draws nothing if that drawer is
     * null.
     */
    private void drawItemIcon(float x, float y, float size, Item type) {
        if (itemIconDrawer != null) {
            itemIconDrawer.drawItemIcon(x, y, size, type);
        }
    }

    /**
     * Five-argument form; it forwards the alpha to the scaled icon drawer and draws nothing if
     * that drawer is null.
     */
    private void drawItemIcon(float x, float y, float size, Item type, float alpha) {
        if (scaledItemIconDrawer != null) {
            scaledItemIconDrawer.drawItemIcon(x, y, size, type, alpha);
        }
    }

    @FunctionalInterface
    public interface ExternalUiIconDrawer {
        void drawExternalUiItemIcons(GameObject player, GameObject external, SlotGrid grid,
                                     GridLayouts.SlotRow gridSpec, SlotLayout layout);
    }

    @FunctionalInterface
    public interface DraggedStackDrawer { void drawDraggedStackIcon(int mouseX, int mouseY); }

    @FunctionalInterface
    public interface LabelFitter { String fitText(String text, float width); }

    @FunctionalInterface
    public interface LabelMeasurer { float textWidth(String text); }

    @FunctionalInterface
    public interface ItemIconDrawer { void drawItemIcon(float x, float y, float size, Item type); }

    @FunctionalInterface
    public interface ScaledItemIconDrawer { void drawItemIcon(float x, float y, float size, Item type, float alpha); }

    @FunctionalInterface
    public interface StandaloneFpsDrawer { void drawStandaloneFps(SpriteBatch batch, BitmapFont font, Target target); }

    @FunctionalInterface
    public interface DebugPanelDrawer { void drawDebugPanel(int mouseX, int mouseY); }
}
