/*
 * Draws one frame of HUD and panel shapes from a RenderState in two ShapeRenderer passes: a filled
 * pass, then an outline pass, so outlines land on top of the fills. render keeps the current state
 * and renderer in fields for the length of the call. That lets the portrait callback, which is
 * handed to the HUD as a plain Runnable, reach them without parameters. drawCreature adds slot
 * highlights during the outline pass. drawIndicator paints a 16x16 cell portrait whose colours and
 * marks follow the player's health ratio and damage stage.
 */
package game.render;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;

public final class SceneRenderer {
    /**
     * Set only while render runs and cleared in its finally block; drawIndicator returns early
     * whenever it is null.
     */
    private RenderState state;
    private ShapeRenderer shapeRenderer;
    /**
     * A single Runnable bound to this instance, reused every frame and passed to drawStatusBars in
     * the fill pass. It draws only if it runs while render is still in progress.
     */
    private final Runnable deferredDraw = this::drawIndicator;

    /**
     * Does nothing when either argument is null. The finally block clears both fields even if a
     * pass throws, so a callback kept and run after render returns finds no state and draws
     * nothing.
     */
    public void render(ShapeRenderer shapeRenderer, RenderState state) {
        if (shapeRenderer == null || state == null) {
            return;
        }

        this.state = state;
        this.shapeRenderer = shapeRenderer;

        try {
            // Fill pass first, outline pass second; swapping them would let the fills cover the
            // outlines.
            drawFilledLayer(shapeRenderer, state);
            drawOutlineLayer(shapeRenderer, state);
        } finally {
            this.state = null;
            this.shapeRenderer = null;
        }
    }

    /**
     * Opens a Filled batch, draws each panel's fill in turn, then closes it. Later calls paint
     * over earlier ones, so the list box drawn last sits above the other panels.
     */
    private void drawFilledLayer(ShapeRenderer shapeRenderer, RenderState state) {
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        PanelRenderer.drawPanel(shapeRenderer, state.panelState);
        state.hud.drawStatusBars(
            shapeRenderer,
            0.78f,
            state.targetShape,
            state.layoutScale,
            state.showHud,
            state.vehicleStatus,
            state.barsVisible,
            state.targetBox,
            state.targetBounds,
            state.showOutlines,
            deferredDraw
        );
        PanelLayer.drawPanelAndUpdate(
            state.panelBounds,
            shapeRenderer,
            0.78f,
            state.cursorHeld,
            state.player,
            state.overlayCamera,
            state.zoom,
            state.hoverStyle
        );
        ItemPanelRenderer2.drawPanel(shapeRenderer, state.itemSlot, 0.78f);
        state.itemPanel.drawPanel(shapeRenderer, state.panelRequest);
        // These three calls read panels from state.layerGroup, so they need a non-null layerGroup
        // in the state.
        LogPanelRenderer.drawEntryBars(shapeRenderer, state.layerGroup.effectPanel, state.logEntries, 5f);
        StatusPanelDrawer.drawEffectBars(shapeRenderer, state.layerGroup.statusPanel, state.layerGroup.effects);
        ItemPanel.drawItemBars(shapeRenderer, state.layerGroup.topPanel, state.items, 5.2f);
        state.hud.drawListBox(shapeRenderer, 0.9f, state.materialColor, state.tooltip);
        shapeRenderer.end();
    }

    /**
     * Opens a Line batch and outlines the panels in the same order as the fill pass. Slot
     * highlights from drawCreature come next, and the list headers are drawn last.
     */
    private void drawOutlineLayer(ShapeRenderer shapeRenderer, RenderState state) {
        shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
        PanelRenderer.drawSelection(shapeRenderer, state.panelState);
        state.hud.drawOutlines(
            shapeRenderer,
            state.targetShape,
            state.showHud,
            state.vehicleStatus,
            state.barsVisible,
            state.targetBox,
            state.targetBounds,
            state.showOutlines
        );
        PanelLayer.drawPanelOutline(state.panelBounds, shapeRenderer, state.selectStyle);
        ItemPanelRenderer2.drawCard(shapeRenderer, state.itemSlot, state.fontStyle);
        state.itemPanel.drawBackdrop(shapeRenderer, state.panelRequest);
        LogPanelRenderer.drawGrid(shapeRenderer, state.layerGroup.effectPanel);
        StatusPanelDrawer.drawPanelFrame(shapeRenderer, state.layerGroup.statusPanel);
        ItemPanel.drawPanelFrame(shapeRenderer, state.layerGroup.topPanel);
        drawCreature(shapeRenderer, state);
        state.hud.drawListHeaders(shapeRenderer, state.tooltip);
        shapeRenderer.end();
    }

    /**
     * Highlights slots for the hovered item. With a player, the first call always gets the hotbar,
     * but it gets the backpack, the leg pouch and their index range only when the panel is
     * ascending; otherwise those are null and 0. It then outlines the optional yellow box that
     * FrameStateBuilder computed. Last, if there is a player, the animation highlighter gets the
     * full inventories whatever the ascending flag is.
     */
    private static void drawCreature(ShapeRenderer shapeRenderer, RenderState state) {
        Player player = state.player;
        ItemStack item = state.hoverSlot.item;
        Inventory2 hotbar = player == null ? null : player.hotbar;
        int hotbarSize = player == null ? 0 : player.hotbar.slots.length;
        Inventory2 backpack = player == null || !state.ascending ? null : player.backpack;
        int firstIndex = player == null || !state.ascending ? 0 : state.firstIndex;
        Inventory2 legPouch = player == null || !state.ascending ? null : player.legPouch;
        int count = player == null || !state.ascending ? 0 : state.count;
        SlotHighlighter2.drawHighlights(
            shapeRenderer,
            item,
            hotbar,
            hotbarSize,
            backpack,
            firstIndex,
            legPouch,
            count,
            state.slotLayout,
            state.container.panel,
            state.bindingOwner
        );

        // The position and size already include the 2-unit margin; the colour is set on the shape
        // renderer just before the outline call.
        if (state.highlightActive) {
            shapeRenderer.setColor(0.98f, 0.86f, 0.30f, 1f);
            state.selectStyle.draw(state.highlightX, state.highlightY, state.highlightSize, state.highlightSize);
        }

        // Without a player there are no inventories to pass, so the animation step is skipped.
        if (player == null) {
            return;
        }

        state.animation.highlight(
            shapeRenderer,
            state.panelVisible,
            player.hotbar,
            player.hotbar.slots.length,
            player.backpack,
            state.firstIndex,
            player.legPouch,
            state.count,
            state.slotLayout,
            state.bindingSource,
            state.hoverSlot.primarySlot,
            state.hoverSlot.showOffer,
            state.ascending,
            state.hoverSlot.pouchIndex,
            state.resolvedItem,
            state.hoverSlot.equipSlotIndex
        );
    }

    /**
     * Draws a portrait on the target shape. Returns early when called outside render, when there
     * is no target shape, unit sprites or player, or when the sprites report a frame at index 0.
     */
    private void drawIndicator() {
        RenderState currentState = state;
        if (currentState == null || shapeRenderer == null || currentState.targetShape == null || currentState.unitSprites == null) {
            return;
        }

        if (currentState.unitSprites.hasFrameAt(0)) {
            return;
        }

        ShapeRenderer renderer = shapeRenderer;
        Player player = currentState.player;
        float originX = currentState.targetShape.portraitX;
        float originY = currentState.targetShape.portraitY;
        float scale = currentState.targetShape.portraitSize;
        if (player == null) {
            return;
        }

        float healthRatio;
        // A non-positive maximum gives a ratio of 0 instead of dividing by it. Otherwise the ratio
        // is clamped to [0, 1]: health 30 of 120 gives 0.25, and health above the maximum gives 1.
        if (player.profile.maxHealth <= 0) {
            healthRatio = 0f;
        } else {
            float health = player.health;
            healthRatio = MathUtils.clamp(health / player.profile.maxHealth, 0f, 1f);
        }
        int damageLevel = UnitSprites2.healthStage(player);

        // 16x16 pixel portrait scaled to the target shape; the skin tone brightens with the ratio
        float pixel = scale / 16f;
        // Each skin channel moves linearly between its two bounds by the ratio; at 0.25, red is
        // 0.52 + 0.18 × 0.25 = 0.565. The shade colour is the skin colour at 80 percent.
        float skinR = MathUtils.lerp(0.52f, 0.7f, healthRatio);
        float skinG = MathUtils.lerp(0.4f, 0.58f, healthRatio);
        float skinB = MathUtils.lerp(0.31f, 0.45f, healthRatio);
        float shadeR = skinR * 0.8f;
        float shadeG = skinG * 0.8f;
        float shadeB = skinB * 0.8f;
        // With a portraitSize of 48, pixel is 3, so each cell drawn below covers 3 units. The base
        // layers come first so that the later features paint over them.
        UnitSprites2.fillPixel(renderer, originX, originY, pixel, 0, 0, 16, 16, 0.08f, 0.09f, 0.11f, 1f);
        UnitSprites2.fillPixel(renderer, originX, originY, pixel, 2, 2, 12, 11, skinR, skinG, skinB, 1f);
        UnitSprites2.fillPixel(renderer, originX, originY, pixel, 3, 1, 10, 2, skinR * 0.95f, skinG * 0.95f, skinB * 0.95f, 1f);
        UnitSprites2.fillPixel(renderer, originX, originY, pixel, 2, 2, 1, 11, shadeR, shadeG, shadeB, 1f);
        UnitSprites2.fillPixel(renderer, originX, originY, pixel, 13, 2, 1, 11, shadeR, shadeG, shadeB, 1f);
        UnitSprites2.fillPixel(renderer, originX, originY, pixel, 4, 1, 8, 1, shadeR, shadeG, shadeB, 1f);
        UnitSprites2.fillPixel(renderer, originX, originY, pixel, 2, 11, 12, 2, 0.78f, 0.1f, 0.1f, 1f);
        UnitSprites2.fillPixel(renderer, originX, originY, pixel, 13, 10, 2, 1, 0.7176f, 0.092f, 0.092f, 1f);
        UnitSprites2.fillPixel(renderer, originX, originY, pixel, 1, 12, 14, 2, 0.1f, 0.08f, 0.06f, 1f);
        UnitSprites2.fillPixel(renderer, originX, originY, pixel, 0, 13, 2, 1, 0.1f, 0.08f, 0.06f, 1f);
        UnitSprites2.fillPixel(renderer, originX, originY, pixel, 14, 13, 2, 1, 0.1f, 0.08f, 0.06f, 1f);
        UnitSprites2.fillPixel(renderer, originX, originY, pixel, 4, 9, 3, 1, 0.11f, 0.08f, 0.06f, 1f);
        UnitSprites2.fillPixel(renderer, originX, originY, pixel, 9, 9, 3, 1, 0.11f, 0.08f, 0.06f, 1f);
        UnitSprites2.fillPixel(renderer, originX, originY, pixel, 6, 8, 1, 1, 0.11f, 0.08f, 0.06f, 1f);
        UnitSprites2.fillPixel(renderer, originX, originY, pixel, 9, 8, 1, 1, 0.11f, 0.08f, 0.06f, 1f);
        // Stages up to 2 keep the eyes on row 8; stage 3 and above move them to row 7.
        int eyeRow = damageLevel <= 2 ? 8 : 7;
        // When dead, red marks on rows 8 and 6 replace the eyes, and eyeRow is ignored.
        if (player.isDead()) {
            UnitSprites2.fillPixel(renderer, originX, originY, pixel, 4, 8, 2, 1, 0.78f, 0.1f, 0.1f, 1f);
            UnitSprites2.fillPixel(renderer, originX, originY, pixel, 4, 6, 2, 1, 0.78f, 0.1f, 0.1f, 1f);
            UnitSprites2.fillPixel(renderer, originX, originY, pixel, 10, 8, 2, 1, 0.78f, 0.1f, 0.1f, 1f);
            UnitSprites2.fillPixel(renderer, originX, originY, pixel, 10, 6, 2, 1, 0.78f, 0.1f, 0.1f, 1f);
        } else {
            UnitSprites2.fillPixel(renderer, originX, originY, pixel, 4, eyeRow, 2, 1, 0.93f, 0.93f, 0.93f, 1f);
            UnitSprites2.fillPixel(renderer, originX, originY, pixel, 10, eyeRow, 2, 1, 0.93f, 0.93f, 0.93f, 1f);
            UnitSprites2.fillPixel(renderer, originX, originY, pixel, 5, eyeRow, 1, 1, 0.08f, 0.08f, 0.08f, 1f);
            UnitSprites2.fillPixel(renderer, originX, originY, pixel, 10, eyeRow, 1, 1, 0.08f, 0.08f, 0.08f, 1f);
        }
        UnitSprites2.fillPixel(renderer, originX, originY, pixel, 7, 6, 2, 2, shadeR, shadeG, shadeB, 1f);
        UnitSprites2.fillPixel(renderer, originX, originY, pixel, 4, 2, 8, 1, 0.16f, 0.11f, 0.1f, 0.95f);
        // Exactly one of these four patterns is drawn, chosen by range: stages 0 to 1, 2 to 4, 5
        // to 7, and 8 or more.
        if (damageLevel <= 1) {
            UnitSprites2.fillPixel(renderer, originX, originY, pixel, 5, 4, 6, 1, 0.2f, 0.07f, 0.07f, 1f);
            UnitSprites2.fillPixel(renderer, originX, originY, pixel, 4, 4, 1, 1, 0.2f, 0.07f, 0.07f, 1f);
            UnitSprites2.fillPixel(renderer, originX, originY, pixel, 11, 4, 1, 1, 0.2f, 0.07f, 0.07f, 1f);
        } else if (damageLevel <= 4) {
            UnitSprites2.fillPixel(renderer, originX, originY, pixel, 4, 4, 8, 1, 0.2f, 0.07f, 0.07f, 1f);
        } else if (damageLevel <= 7) {
            UnitSprites2.fillPixel(renderer, originX, originY, pixel, 4, 4, 1, 1, 0.2f, 0.07f, 0.07f, 1f);
            UnitSprites2.fillPixel(renderer, originX, originY, pixel, 5, 3, 6, 1, 0.2f, 0.07f, 0.07f, 1f);
            UnitSprites2.fillPixel(renderer, originX, originY, pixel, 11, 4, 1, 1, 0.2f, 0.07f, 0.07f, 1f);
        } else {
            UnitSprites2.fillPixel(renderer, originX, originY, pixel, 4, 3, 8, 1, 0.2f, 0.07f, 0.07f, 1f);
            UnitSprites2.fillPixel(renderer, originX, originY, pixel, 4, 4, 1, 1, 0.2f, 0.07f, 0.07f, 1f);
            UnitSprites2.fillPixel(renderer, originX, originY, pixel, 11, 4, 1, 1, 0.2f, 0.07f, 0.07f, 1f);
        }
        // The overlays below stack rather than exclude each other. At stage 6, the chain above
        // picks the 5 to 7 pattern, and the blocks for above 0, at least 3 and at least 5 all
        // draw, while the stage-8 block does not.
        if (damageLevel > 0) {
            UnitSprites2.fillPixel(renderer, originX, originY, pixel, 11, 7, 1, 2, 0.52f, 0.08f, 0.08f, 0.95f);
        }
        if (damageLevel >= 3) {
            // These two are placed relative to eyeRow, so from stage 3 on (eyeRow 7) they cover
            // rows 6 to 8 and row 5.
            UnitSprites2.fillPixel(renderer, originX, originY, pixel, 3, eyeRow - 1, 3, 3, 0.3f, 0.1f, 0.12f, 0.85f);
            UnitSprites2.fillPixel(renderer, originX, originY, pixel, 3, eyeRow - 2, 2, 1, 0.42f, 0.07f, 0.07f, 0.9f);
            UnitSprites2.fillPixel(renderer, originX, originY, pixel, 8, 5, 1, 2, 0.55f, 0.08f, 0.08f, 0.92f);
        }
        if (damageLevel >= 5) {
            UnitSprites2.fillPixel(renderer, originX, originY, pixel, 6, 10, 3, 1, 0.55f, 0.08f, 0.08f, 0.95f);
            UnitSprites2.fillPixel(renderer, originX, originY, pixel, 7, 9, 1, 2, 0.55f, 0.08f, 0.08f, 0.95f);
            UnitSprites2.fillPixel(renderer, originX, originY, pixel, 10, 6, 2, 2, 0.25f, 0.09f, 0.13f, 0.8f);
        }
        if (damageLevel >= 8) {
            UnitSprites2.fillPixel(renderer, originX, originY, pixel, 2, 6, 2, 2, 0.48f, 0.06f, 0.06f, 0.9f);
            UnitSprites2.fillPixel(renderer, originX, originY, pixel, 12, 5, 1, 3, 0.6f, 0.07f, 0.07f, 0.95f);
            UnitSprites2.fillPixel(renderer, originX, originY, pixel, 5, 1, 6, 1, 0.12f, 0.06f, 0.06f, 1f);
        }
    }
}
