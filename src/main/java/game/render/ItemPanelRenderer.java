/*
 * Renders a container panel with optional furnace progress bars, two arrow buttons, a collapsible
 * material list and an NPC offer slot row. It does this in three passes the host calls separately:
 * drawBackdrop for outlines, drawPanel for filled shapes, and drawText for labels through a
 * SpriteBatch and BitmapFont. Each pass stores its request in state. The method-reference fields
 * adapt the host hooks given to the constructor into the callback types the widget helpers expect.
 * slotItems reads state when called, and drawLabel draws only while drawText has batch and font
 * set, so these callbacks give results only during a pass.
 */
package game.render;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

import java.util.function.Function;
import java.util.function.IntFunction;

/** Draws a container panel, its buttons, the material list and the offer slots. */
public final class ItemPanelRenderer {
    /**
     * Looks up a viewer's slot contents for resolveItem; when null, every container slot reads as
     * empty.
     */
    private final ItemResolver itemResolver;
    public final SlotPainter.StackProvider stackSource;
    /**
     * Host hook that paints one item icon; both item icon adapters below end here, and nothing is
     * drawn when it is null.
     */
    private final InventoryRenderer.ItemDrawer iconPainter;
    /**
     * Host hook behind drawRect, which the backdrop, button and list frame drawers all share.
     */
    private final InventoryRenderer.SlotDrawer rectPainter;
    public final SlotOverlayRenderer.SlotIconDrawer cellPainter;
    public final MaterialListPanel.ItemDrawer textPainter;
    /**
     * Text width source for textWidth, fitText and the stack count alignment; when null, widths
     * read as 0.
     */
    public final Function<String, Float> widthMeasure;
    /**
     * These references are built before the constructor body runs, but they read fields only when
     * invoked, so they see the assigned hooks. slotItems reads state at call time, so it resolves
     * against the request of the most recent pass.
     */
    public final IntFunction<ItemStack> slotItems = this::resolveItem;
    private final HudPainter.SlotDrawer itemIconDrawer = this::drawSlotIcon;
    private final SlotPainter.IconDrawer slotIconDrawer = this::drawItemIcon;
    /**
     * These three rect drawers all route through drawRect to rectPainter; they differ only in the
     * callback type they satisfy.
     */
    private final SlotPainter.FrameDrawer backgroundDrawer = this::drawRect;
    private final MaterialListPanel.RectDrawer buttonFaceDrawer = this::drawRect;
    private final MaterialListPanel.RectDrawer listButtonDrawer = this::drawRect;
    /**
     * All four measurers call textWidth, so one host function measures every label they handle.
     */
    public final MaterialListPanel.TextWidthMeasurer arrowMeasurer = this::textWidth;
    public final MaterialListPanel.TextFitter fitTextFunction = this::fitText;
    public final MaterialListPanel.TextWidthMeasurer listTextMeasurer = this::textWidth;
    public final SlotOverlayRenderer.WidthMeasurer cellLabelPainter = this::textWidth;
    public final SlotPainter.TextWidthFunction slotTextMeasurer = this::textWidth;
    public final SlotPainter.TextDrawer slotLabelDrawer = this::drawLabel;
    /**
     * Set at the start of each pass and left in place afterwards; resolveItem depends on it.
     */
    public PanelRequest state;
    /**
     * Non-null only while drawText runs, so drawLabel draws nothing at other times.
     */
    public SpriteBatch batch;
    public BitmapFont font;

    /** Creates a panel renderer with item lookup, widgets, and text helpers. */
    public ItemPanelRenderer(ItemResolver itemResolver, SlotPainter.StackProvider stackSource, InventoryRenderer.ItemDrawer iconPainter, InventoryRenderer.SlotDrawer rectPainter, SlotOverlayRenderer.SlotIconDrawer cellPainter, MaterialListPanel.ItemDrawer textPainter, Function<String, Float> widthMeasure) {
        this.itemResolver = itemResolver;
        this.stackSource = stackSource;
        this.iconPainter = iconPainter;
        this.rectPainter = rectPainter;
        this.cellPainter = cellPainter;
        this.textPainter = textPainter;
        this.widthMeasure = widthMeasure;
    }

    /**
     * Draws the filled shapes of the panel: background, slots, buttons and the material list.
     */
    public final void drawPanel(ShapeRenderer shapes, PanelRequest request) {
        // Nothing is drawn without shapes, a request and its container panel, and state is left
        // unchanged in that case.
        if (shapes == null || request == null) return;
        if (request.containerPanel == null) return;

        // Must be set before drawContainerPanel, whose slotItems callback reads it to resolve each
        // slot.
        state = request;
        ContainerPanel panel = request.containerPanel;

        // Container panel and slots
        if (request.hudPainter != null) {
            // The hudPainter is only checked here and is not passed along. The sort button icon
            // follows sortAscending, and the button fill below treats a null hoverState as neither
            // button hovered. Later steps paint over earlier ones, so the material list and offer
            // row lie on top of the panel.
            drawContainerPanel(shapes, panel.panel, panel.leftSlotBounds, panel.rightSlotBounds,
                    request.sortAscending ? ButtonIcons.IconType.SORT_ASC : ButtonIcons.IconType.SORT_DESC,
                    panel.isFurnace, panel.burnProgress, panel.cookProgress, panel.slotCount, slotItems, itemIconDrawer);
        }

        // Container buttons
        drawContainerButtons(shapes, panel.leftButtonBounds, panel.rightButtonBounds,
            request.hoverState != null && request.hoverState.overLeftButton,
            request.hoverState != null && request.hoverState.overRightButton);

        // Material list panel
        drawMaterialListPanel(shapes, request.materialPanel, request.mouseX, request.mouseY);

        // Slots (background + items)
        SlotPanelDrawer.drawSlots(shapes, panel.panel, request.entity, EntityType.NPC, panel.slotLayout, request.slotCount, request.alpha, stackSource, slotIconDrawer);
    }

    /**
     * Draw backdrop (outline layers).
     */
    public final void drawBackdrop(ShapeRenderer shapes, PanelRequest request) {
        if (shapes == null || request == null) return;
        if (request.containerPanel == null) return;

        state = request;
        ContainerPanel panel = request.containerPanel;

        // Background layers
        if (request.hudPainter != null) {
            // Traces the same geometry drawPanel fills, so the outlines line up only when both
            // passes get the same request.
            drawContainerPanelBackdrop(shapes, panel.panel, panel.leftSlotBounds, panel.rightSlotBounds, panel.isFurnace, panel.slotCount);
        }

        // Container button backgrounds
        drawContainerButtonBackdrops(shapes, panel.leftButtonBounds, panel.rightButtonBounds, buttonFaceDrawer);

        // Material list panel backgrounds
        drawMaterialListPanelBackdrop(shapes, request.materialPanel, listButtonDrawer);

        // Slot backgrounds
        SlotPanelDrawer.drawSlotBackgrounds(shapes, panel.panel, request.entity, EntityType.NPC, panel.slotLayout, request.slotCount, backgroundDrawer);
    }

    /**
     * Draw text layers.
     */
    public final void drawText(SpriteBatch batchArg, BitmapFont fontArg, PanelRequest request) {
        if (batchArg == null || fontArg == null || request == null) return;
        if (request.containerPanel == null) return;

        state = request;
        // Kept so drawLabel, passed as slotLabelDrawer, can reach the batch and font while
        // SlotPanelDrawer draws the offer labels.
        batch = batchArg;
        font = fontArg;
        ContainerPanel panel = request.containerPanel;

        // Container panel text
        if (request.hudPainter != null) {
            drawContainerPanelText(batchArg, fontArg, panel.panel, panel.title, request.titleOffset, panel.slotCount, slotItems, widthMeasure);
        }

        // Slot grid
        ItemSlotGrid slotGrid = request.slotGrid;
        // Grid cells draw only when the grid is marked visible; the loop reads the first count
        // entries of slots.
        if (batchArg != null && fontArg != null && panel.panel != null && slotGrid != null && slotGrid.visible) {
            for (int slot = 0; slot < slotGrid.count; slot++) {
                SlotOverlayRenderer.drawSlot(batchArg, fontArg, panel.panel, slotGrid.slots[slot], cellPainter);
            }
            // Drawn after every cell so the focus overlay lies on top of them.
            SlotOverlayRenderer.drawFocus(batchArg, fontArg, panel.panel, slotGrid, cellPainter, cellLabelPainter);
        }

        // Arrow labels in the container buttons
        drawButtonArrows(batchArg, fontArg, panel.leftButtonBounds, panel.rightButtonBounds, arrowMeasurer);

        // Material list panel text
        MaterialListPanel.drawLabels(batchArg, fontArg, request.materialPanel, fitTextFunction, listTextMeasurer, textPainter);

        // Slot labels
        SlotPanelDrawer.drawSlotLabels(batchArg, panel.panel, request.entity, EntityType.NPC, panel.slotLayout, request.slotCount, request.titleOffset, fontArg.getLineHeight(), request.labelStyle, stackSource, slotTextMeasurer, slotLabelDrawer);

        // Clearing these makes any later drawLabel call a no-op outside this pass.
        batch = null;
        font = null;
    }

    /** Fills the panel background, its two icon buttons, the progress bars and the slots. */
    private static void drawContainerPanel(ShapeRenderer shapes, SlotGrid layout, Rect transferBounds, Rect sortBounds, ButtonIcons.IconType sortIcon, boolean isFurnace, float burnProgress, float cookProgress, int slotCount, IntFunction<ItemStack> items, HudPainter.SlotDrawer slotDrawer) {
        // Without a layout nothing is drawn, not even the background.
        if (shapes == null || layout == null) return;

        shapes.setColor(0.06f, 0.07f, 0.09f, 0.78f);
        shapes.rect(layout.originX, layout.originY, layout.gridWidth, layout.gridHeight);
        // Each icon button is filled only when its bounds exist; the transfer button always shows
        // the transfer icon, and the other shows the caller's sort icon.
        if (transferBounds != null) {
            shapes.setColor(0.08f, 0.09f, 0.12f, 0.96f);
            shapes.rect(transferBounds.x, transferBounds.y, transferBounds.width, transferBounds.height);
            ButtonIcons.drawIcon(shapes, transferBounds, ButtonIcons.IconType.TRANSFER_TO_PLAYER);
        }
        if (sortBounds != null) {
            shapes.setColor(0.08f, 0.09f, 0.12f, 0.96f);
            shapes.rect(sortBounds.x, sortBounds.y, sortBounds.width, sortBounds.height);
            ButtonIcons.drawIcon(shapes, sortBounds, sortIcon);
        }
        // The burn bar draws only for furnaces whose layout has a first bar panel. Progress is
        // clamped to 0..1, and the fill is inset 1 px on each side: a 50 px wide bar at progress
        // 0.5 fills 24 px starting at panelX + 1.
        if (isFurnace && layout.hasPanel()) {
            float progress = Math.max(0f, Math.min(1f, burnProgress));
            shapes.setColor(0.1f, 0.1f, 0.13f, 0.96f);
            shapes.rect(layout.panelX, layout.panelY, layout.panelWidth, layout.panelHeight);
            // The outer max keeps the fill at zero for bars narrower than 2 px, and the check
            // below then skips the fill.
            float fill = Math.max(0f, (layout.panelWidth - 2f) * progress);
            if (fill > 0f) {
                shapes.setColor(0.95f, 0.72f, 0.24f, 0.98f);
                shapes.rect(layout.panelX + 1f, layout.panelY + 1f, fill, layout.panelHeight - 2f);
            }
        }
        // The cook bar uses the second panel with the same clamp and inset, in a redder fill
        // colour.
        if (isFurnace && layout.hasSecondPanel()) {
            float progress = Math.max(0f, Math.min(1f, cookProgress));
            shapes.setColor(0.1f, 0.1f, 0.13f, 0.96f);
            shapes.rect(layout.secondPanelX, layout.secondPanelY, layout.secondPanelWidth, layout.secondPanelHeight);
            float fill = Math.max(0f, (layout.secondPanelWidth - 2f) * progress);
            if (fill > 0f) {
                shapes.setColor(0.9f, 0.35f, 0.12f, 0.98f);
                shapes.rect(layout.secondPanelX + 1f, layout.secondPanelY + 1f, fill, layout.secondPanelHeight - 2f);
            }
        }
        for (int slot = 0; slot < slotCount; slot++) {
            float x = layout.slotX(slot);
            float y = layout.slotY(slot);
            // Without an item source, every slot is drawn as empty.
            ItemStack stack = items == null ? null : items.apply(slot);
            if (stack != null && slotDrawer != null) {
                // Both the icon and the empty placeholder are inset 2 px: a 22 px cell gives an 18
                // px square at x + 2, y + 2.
                slotDrawer.draw(x + 2f, y + 2f, layout.cellSize - 4f, stack);
            } else {
                shapes.setColor(0.1f, 0.1f, 0.13f, 0.9f);
                shapes.rect(x + 2f, y + 2f, layout.cellSize - 4f, layout.cellSize - 4f);
            }
        }
    }

    /** Fills the two container buttons, red while hovered. */
    private static void drawContainerButtons(ShapeRenderer shapes, Rect left, Rect right, boolean leftHovered, boolean rightHovered) {
        // Nothing is drawn unless both buttons exist. Hover raises the red component from 0.22 to
        // 0.46.
        if (shapes == null || left == null || right == null) return;

        shapes.setColor(leftHovered ? 0.46f : 0.22f, leftHovered ? 0.08f : 0.06f, leftHovered ? 0.08f : 0.07f, 0.96f);
        shapes.rect(left.x, left.y, left.width, left.height);
        shapes.setColor(rightHovered ? 0.46f : 0.22f, rightHovered ? 0.08f : 0.06f, rightHovered ? 0.08f : 0.07f, 0.96f);
        shapes.rect(right.x, right.y, right.width, right.height);
    }

    /** Fills the material list toggle and, when expanded, the list rows and its buttons. */
    private static void drawMaterialListPanel(ShapeRenderer shapes, MaterialListPanel.PanelLayout panel, float mouseX, float mouseY) {
        if (shapes == null || panel == null) return;

        Rect toggle = panel.toggleButton;
        boolean collapsed = panel.collapsed;
        if (toggle != null) {
            // Hover compares the mouse position with the toggle bounds through Rect.contains.
            boolean hovered = toggle.contains(mouseX, mouseY);
            shapes.setColor(hovered ? 0.18f : 0.08f, hovered ? 0.24f : 0.09f, hovered ? 0.34f : 0.12f, 0.98f);
            shapes.rect(toggle.x, toggle.y, toggle.width, toggle.height);
            // Chevron block size is an eighth of the toggle width, floored and at least 1: a 24 px
            // toggle gives 3 px blocks.
            float pixel = Math.max(1f, (float) Math.floor(toggle.width / 8f));
            float centerX = toggle.x + toggle.width * 0.5f;
            float centerY = toggle.y + toggle.height * 0.5f;
            // Blocks sit at step * pixel vertically and direction * |step| * pixel horizontally,
            // so the middle block is the tip. When collapsed (direction 1) the arms reach right of
            // the tip; when expanded they reach left. With 3 px blocks, the outer blocks sit 6 px
            // from the tip.
            float direction = collapsed ? 1f : -1f;
            shapes.setColor(0.92f, 0.94f, 0.98f, 0.98f);
            // Chevron made of five pixel blocks, then its shaft
            for (int step = -2; step <= 2; step++) {
                shapes.rect(centerX + direction * Math.abs(step) * pixel - pixel * 0.5f, centerY + step * pixel - pixel * 0.5f, pixel, pixel);
            }
            // The shaft is two blocks wide and extends from the tip toward the arms' side,
            // starting at centerX when collapsed and at centerX minus two blocks when expanded.
            shapes.rect(centerX - (collapsed ? 0f : pixel * 2f), centerY - pixel * 0.5f, pixel * 2f, pixel);
        }
        // The list body, header band, rows and buttons are filled only when expanded; the toggle
        // above draws in both states.
        if (!panel.collapsed) {
            shapes.setColor(0.025f, 0.035f, 0.052f, 0.94f);
            shapes.rect(panel.x, panel.y, panel.width, panel.height);
            shapes.setColor(0.14f, 0.17f, 0.23f, 0.98f);
            // The header band covers the top 44 px of the panel, since panel.y + height - 10 - 34
            // plus its 44 px height reaches the top edge.
            shapes.rect(panel.x, panel.y + panel.height - 10f - 34f, panel.width, 44f);
            float top = MaterialListPanel.contentTop(panel);
            for (int row = 0; row < panel.rows.size(); row++) {
                MaterialListPanel.MaterialRow entry = panel.rows.get(row);
                // Rows step down 25 px from contentTop and are 23 px tall, leaving a 2 px gap; row
                // 0 spans top - 25 to top - 2.
                float rowY = top - (row + 1) * 25f;
                // A row counts as satisfied when available reaches required, which turns its 3 px
                // left stripe green instead of red. Row backgrounds alternate shades by even and
                // odd index.
                boolean satisfied = entry.available >= entry.required;
                shapes.setColor(row % 2 == 0 ? 0.055f : 0.07f, row % 2 == 0 ? 0.065f : 0.08f,
                        row % 2 == 0 ? 0.09f : 0.11f, 0.96f);
                shapes.rect(panel.x + 10f, rowY, panel.width - 20f, 23f);
                shapes.setColor(satisfied ? 0.18f : 0.42f, satisfied ? 0.48f : 0.13f, satisfied ? 0.25f : 0.12f,
                        0.95f);
                shapes.rect(panel.x + 10f, rowY, 3f, 23f);
                shapes.setColor(0.1f, 0.11f, 0.14f, 0.96f);
                // Icon well: a 20 px square 17 px in from the panel edge and 2 px above the row
                // bottom.
                shapes.rect(panel.x + 10f + 7f, rowY + 2f, 20f, 20f);
            }
            // Each of the three buttons gets its own base colour, and drawButton receives the
            // mouse position.
            MaterialListPanel.drawButton(shapes, panel.addButton, mouseX, mouseY, 0.16f, 0.34f, 0.2f);
            MaterialListPanel.drawButton(shapes, panel.removeButton, mouseX, mouseY, 0.34f, 0.2f, 0.12f);
            MaterialListPanel.drawButton(shapes, panel.clearButton, mouseX, mouseY, 0.34f, 0.1f, 0.1f);
        }
    }

    /** Outlines the panel, its icon buttons, the progress bars and the slots. */
    private static void drawContainerPanelBackdrop(ShapeRenderer shapes, SlotGrid layout, Rect transferBounds, Rect sortBounds, boolean isFurnace, int slotCount) {
        if (shapes == null || layout == null) return;

        // Outlines the same geometry drawContainerPanel fills, except that slots are outlined at
        // the full cell size while their fills are inset 2 px.
        HudPainter.drawRectOutline(shapes, layout.originX, layout.originY, layout.gridWidth, layout.gridHeight);
        if (transferBounds != null) {
            HudPainter.drawRectOutline(shapes, transferBounds.x, transferBounds.y, transferBounds.width, transferBounds.height);
        }
        if (sortBounds != null) {
            HudPainter.drawRectOutline(shapes, sortBounds.x, sortBounds.y, sortBounds.width, sortBounds.height);
        }
        if (isFurnace && layout.hasPanel()) {
            HudPainter.drawRectOutline(shapes, layout.panelX, layout.panelY, layout.panelWidth, layout.panelHeight);
        }
        if (isFurnace && layout.hasSecondPanel()) {
            HudPainter.drawRectOutline(shapes, layout.secondPanelX, layout.secondPanelY, layout.secondPanelWidth, layout.secondPanelHeight);
        }
        for (int slot = 0; slot < slotCount; slot++) {
            HudPainter.drawRectOutline(shapes, layout.slotX(slot), layout.slotY(slot), layout.cellSize, layout.cellSize);
        }
    }

    /** Frames the two container buttons. */
    private static void drawContainerButtonBackdrops(ShapeRenderer shapes, Rect left, Rect right, MaterialListPanel.RectDrawer drawer) {
        // The frame colour is set on shapes before both drawer calls; the drawer passed here is
        // buttonFaceDrawer, which goes to rectPainter.
        if (shapes == null || left == null || right == null || drawer == null) return;

        shapes.setColor(0.22f, 0.24f, 0.3f, 1f);
        drawer.draw(left.x, left.y, left.width, left.height);
        drawer.draw(right.x, right.y, right.width, right.height);
    }

    /** Frames the material list toggle and, when expanded, the list and its buttons. */
    private static void drawMaterialListPanelBackdrop(ShapeRenderer shapes, MaterialListPanel.PanelLayout panel, MaterialListPanel.RectDrawer drawer) {
        if (shapes == null || panel == null || drawer == null) return;

        // The toggle frame is drawn in both states; the panel and button frames are drawn only
        // when expanded, each set in its own colour.
        shapes.setColor(0.34f, 0.39f, 0.5f, 1f);
        MaterialListPanel.drawBox(drawer, panel.toggleButton);
        if (!panel.collapsed) {
            shapes.setColor(0.48f, 0.54f, 0.66f, 1f);
            drawer.draw(panel.x, panel.y, panel.width, panel.height);
            shapes.setColor(0.28f, 0.32f, 0.4f, 1f);
            MaterialListPanel.drawBox(drawer, panel.addButton);
            MaterialListPanel.drawBox(drawer, panel.removeButton);
            MaterialListPanel.drawBox(drawer, panel.clearButton);
        }
    }

    /** Draws the panel title and the stack count in the corner of each filled slot. */
    private static void drawContainerPanelText(SpriteBatch batch, BitmapFont font, SlotGrid layout, String title, float titleOffset, int slotCount, IntFunction<ItemStack> items, Function<String, Float> measure) {
        if (batch == null || font == null || layout == null) return;

        // The title is drawn at titleOffset from the left edge and 4 px below the top of the grid.
        font.draw(batch, title, layout.originX + titleOffset, layout.originY + layout.gridHeight - 4f);
        for (int slot = 0; slot < slotCount; slot++) {
            ItemStack stack = items == null ? null : items.apply(slot);
            if (stack != null) {
                String count = String.valueOf(stack.count);
                float x = layout.slotX(slot);
                float y = layout.slotY(slot);
                // Counts are right aligned 3 px inside the slot: in a 22 px cell, a 6 px wide
                // count starts at x + 13. Without a measure the width is 0, so the text starts at
                // x + cellSize - 3. Vertically the text sits at least 11 px above the slot's y, or
                // line height plus one when that is larger.
                float width = measure == null ? 0f : measure.apply(count).floatValue();
                font.draw(batch, count, x + layout.cellSize - 3f - width,
                        y + Math.max(11f, font.getLineHeight() + 1f));
            }
        }
    }

    /** Centers "<" and ">" in the two container buttons. */
    private static void drawButtonArrows(SpriteBatch batch, BitmapFont font, Rect left, Rect right, MaterialListPanel.TextWidthMeasurer measurer) {
        if (batch == null || font == null || left == null || right == null || measurer == null) return;

        String leftLabel = "<";
        String rightLabel = ">";
        // Arrows are centred horizontally by measured width; with a measurer returning 0, they
        // start at the button centre.
        float leftWidth = measurer.width(leftLabel);
        float rightWidth = measurer.width(rightLabel);
        float capHeight = font.getCapHeight();
        float leftX = left.x + (left.width - leftWidth) * 0.5f;
        float rightX = right.x + (right.width - rightWidth) * 0.5f;
        // Both arrows share a vertical position computed from the left button only: y 100, height
        // 20 and cap height 8 give 113.
        float textY = left.y + (left.height + capHeight) * 0.5f - 1f;
        font.draw(batch, leftLabel, leftX, textY);
        font.draw(batch, rightLabel, rightX, textY);
    }

    /** Resolves the item in a slot of the current viewer. */
    private ItemStack resolveItem(int slot) {
        // Reads the request of the current pass; with no request, viewer or resolver, the slot is
        // empty.
        PanelRequest request = state;
        if (request == null || request.viewer == null) return null;
        return itemResolver == null ? null : itemResolver.resolve(request.viewer, slot);
    }

    /** Draws an item icon for non-null slot contents. */
    private void drawSlotIcon(float x, float y, float size, ItemStack stack) {
        // Stacks without an item type are skipped.
        if (stack == null || stack.type == null) return;
        drawItemIcon(x, y, size, stack.type);
    }
    /** Draws an item icon through the host hook. */
    private void drawItemIcon(float x, float y, float size, Item item) {
        if (iconPainter == null) return;
        iconPainter.draw(x, y, size, item);
    }
    /** Draws a rectangle through the host hook. */
    private void drawRect(float x, float y, float w, float h) {
        if (rectPainter == null) return;
        rectPainter.draw(x, y, w, h);
    }
    /** Applies the host-supplied text ellipsis function. */
    private String fitText(String text, float maxWidth) {
        // Truncation uses the raw host width function, not textWidth.
        return TextEllipsis.truncateEnd(text, maxWidth, widthMeasure);
    }
    /** Measures text width using the host-supplied function. */
    private float textWidth(String text) {
        // Falls back to 0 without a host measure, so labels measured through this method are
        // placed as if zero width.
        return widthMeasure == null ? 0 : widthMeasure.apply(text);
    }
    /** Draws a label at the supplied baseline. */
    private void drawLabel(String text, float x, float y) {
        // Draws only during drawText, which is the only place batch and font are set.
        if (batch == null || font == null) return;
        font.draw(batch, text, x, y);
    }


    /** Reads the visible item for a UI slot. */
    @FunctionalInterface
    public interface ItemResolver {
        ItemStack resolve(GameObject entity, int slot);
    }

    /** Stable transport for one slot-panel rendering pass. */
    public static final class PanelRequest {
        /**
         * Only its presence is checked, to gate the container panel's fill, outline and text.
         */
        public HudPainter hudPainter;
        public ContainerPanel containerPanel;
        public ItemHoverResolver.State hoverState;
        public MaterialListPanel.PanelLayout materialPanel;
        public GameObject viewer;
        public GameObject entity;
        /**
         * Picks the ascending or descending sort icon.
         */
        public boolean sortAscending;
        /**
         * Slot count of the offer row; the container slots use containerPanel.slotCount instead.
         */
        public int slotCount;
        /**
         * Alpha of the offer slot fills.
         */
        public float alpha;
        public float titleOffset;
        public int labelStyle;
        public ItemSlotGrid slotGrid;
        /**
         * Mouse position used for the material list hover tests.
         */
        public int mouseX;
        public int mouseY;
    }
}
