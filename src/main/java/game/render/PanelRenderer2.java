package game.render;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

public final class PanelRenderer2 {
    private PanelRenderer2() {}

    /**
     * With visible false, draws the full inventory: frame, trash backdrop, slots, buttons and
     * header slot. With visible true, draws only the handle (skipped while dragging) and the
     * header slot.
     */
    public static void drawPanel(ShapeRenderer sr, PanelState state) {
        if (sr == null || state == null) {
            return;
        }
        if (!state.visible) {
            // The frame goes first so the backdrop, slots and buttons paint over it.
            InventoryRenderer.drawFrame(sr, state.rowScale, state.left, state.mappedHeight, state.width, state.sourceValue, state.mappedWidth, state.mappedY, state.zoom, state.scroll);
            Rect trashRect = state.focusCell;
            if (sr != null && trashRect != null) {
                sr.setColor(0.08f, 0.08f, 0.10f, 0.90f);
                // The backdrop extends 3 past every side: a 20x20 cell gets a 26x26 rect at x-3,
                // y-3.
                sr.rect(trashRect.x - 3f, trashRect.y - 3f, trashRect.width + 6f, trashRect.height + 6f);
            }
            InventoryRenderer.drawInventory(sr, state.slots, state.ascending, state.firstIndex, state.count, state.sortKeys, state.sortOrder);
            if (state.filter != null) {
                // Buttons are skipped entirely when no painter is set.
                state.filter.drawBoxesWithBorders(sr, state.leftCell, state.sortDirection, state.midCell, null, state.rightCell, ButtonIcons.IconType.UNLOAD_AMMO);
            }
            PanelRenderer.drawSlot(sr, state.headerCell, state.hasSelection, state.dragging);
            return;
        }
        if (!state.dragging) {
            drawHandle(sr, state);
        }
        PanelRenderer.drawSlot(sr, state.headerCell, state.hasSelection, state.dragging);
    }

    /**
     * Outline pass mirroring drawPanel's visible split. Every path ends by framing the header
     * cell.
     */
    public static void drawSelection(ShapeRenderer sr, PanelState state) {
        if (sr == null || state == null) {
            return;
        }
        sr.setColor(0.22f, 0.24f, 0.30f, 1f);
        if (!state.visible) {
            InventoryRenderer.drawSlotFrames(sr, state.left, state.mappedHeight, state.width, state.sourceValue, state.mappedWidth, state.mappedY, state.zoom, state.scroll, state.sortSource);
            InventoryRenderer.drawInventoryFills(sr, state.slots, state.ascending, state.firstIndex, state.count, state.sortKeys, state.sortSource);
            sr.setColor(0.20f, 0.24f, 0.30f, 1f);
            if (state.filter != null) {
                state.filter.drawBoxes(sr, state.leftCell, state.midCell, state.rightCell);
            }
            Rect trashRect = state.focusCell;
            if (sr != null && trashRect != null) {
                sr.setColor(0.24f, 0.28f, 0.36f, 1f);
                sr.rect(trashRect.x - 3f, trashRect.y - 3f, trashRect.width + 6f, trashRect.height + 6f);
            }
            PanelRenderer.drawFrame(sr, state.headerCell);
            return;
        }
        // The palette outlines need a palette and no drag; otherwise only the header frame is
        // drawn.
        if (state.dragging || state.grid == null) {
            PanelRenderer.drawFrame(sr, state.headerCell);
            return;
        }
        Layout palette = state.grid;
        Material selection = state.selected;
        float delX = state.handleX;
        float headerY = state.handleY;
        float headerWidth = state.handleWidth;
        Layout.RectDrawer drawer = state.drawer;
        // Without a rect drawer the palette cannot be outlined, so only the header frame is drawn.
        if (sr == null || drawer == null) {
            PanelRenderer.drawFrame(sr, state.headerCell);
            return;
        }
        sr.setColor(0.22f, 0.24f, 0.30f, 1f);
        drawer.draw(palette.originX, palette.originY, palette.panelWidth, palette.panelHeight);
        for (int i = 0; i < palette.materials.length; i++) {
            // Matched by reference. The selected material's border is white and the others are
            // dark grey.
            boolean isSelection = palette.materials[i] == selection;
            sr.setColor(isSelection ? 1f : 0.2f, isSelection ? 1f : 0.2f, isSelection ? 1f : 0.2f, 1f);
            // Each border is 1 larger on every side: a 16 cell gets an 18 square.
            drawer.draw(palette.cellX[i] - 1f, palette.cellY[i] - 1f, palette.cellSize + 2f, palette.cellSize + 2f);
        }
        sr.setColor(0.25f, 0.25f, 0.28f, 1f);
        // Starts at 1 so a divider falls only between groups, offset half the group gap from each
        // later group's top.
        for (int i = 1; i < palette.groupStarts.length; i++) {
            float lineY = palette.groupTop(i) + palette.groupGap * 0.5f;
            sr.line(palette.originX + palette.padding, lineY, palette.originX + palette.panelWidth - palette.padding, lineY);
        }
        sr.setColor(0.22f, 0.22f, 0.24f, 1f);
        drawer.draw(delX, headerY, headerWidth, palette.headerHeight);
        PanelRenderer.drawFrame(sr, state.headerCell);
    }

    private static void drawHandle(ShapeRenderer sr, PanelState state) {
        if (state.grid != null) {
            state.grid.drawCells(sr, state.rowScale);
        }
        sr.setColor(0.2f, 0.2f, 0.24f, 1f);
        // The track is the middle 30% of the handle height starting at 35%: for height 12 it spans
        // 4.2 to 7.8 above handleY.
        sr.rect(state.handleX, state.handleY + state.handleHeight * 0.35f, state.handleWidth, state.handleHeight * 0.30f);
        sr.setColor(0.85f, 0.85f, 0.90f, 1f);
        // The thumb is 6 wide, centred on handleRight, and overhangs the handle by 2 at each end.
        sr.rect(state.handleRight - 3f, state.handleY - 2f, 6f, state.handleHeight + 4f);
    }

    /**
     * Plain holder filled by PanelStateBuilder; no field is checked when set.
     */
    public static final class PanelState {
        public boolean visible;
        public float rowScale;
        public float left;
        public float mappedHeight;
        public float width;
        public float sourceValue;
        public float mappedWidth;
        public float mappedY;
        public float zoom;
        public float scroll;
        public Material selected;
        public float handleX;
        public float handleY;
        public float handleHeight;
        public float handleWidth;
        public float handleRight;
        public Layout.RectDrawer drawer;
        public HudPainter filter;
        public Player slots;
        public boolean ascending;
        public int firstIndex;
        public int count;
        public SlotLayout sortKeys;
        public InventoryRenderer.ItemDrawer sortOrder;
        public Layout grid;
        public InventoryRenderer.SlotDrawer sortSource;
        public Rect headerCell;
        public boolean dragging;
        public Rect focusCell;
        public boolean hasSelection;
        public Rect leftCell;
        public ButtonIcons.IconType sortDirection;
        public Rect midCell;
        public Rect rightCell;
    }
}
