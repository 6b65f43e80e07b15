/*
 * Computes slot and button rectangles for the inventory panel and draws its pieces with a libGDX
 * ShapeRenderer, using fixed colors and a 3 px outset for backgrounds and borders. The public
 * layout helpers fill a Rect the caller passes in, and the private wrappers allocate a new one.
 * The two PanelState entry points split drawing into one pass with background colors (drawPanel)
 * and one with border and frame colors (drawSelection). Each branches on state.visible: when it is
 * false they delegate to InventoryRenderer and HudPainter, and when it is true they draw the grid
 * palette and its handle. Both passes end with the header cell, and no begin call is made here, so
 * the renderer is used in whatever state the caller left it.
 */
package game.render;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

/**
 * Pure panel drawing logic for the inventory UI.
 * Draws the outer border, background, arrow buttons and frames.
 */
public final class PanelRenderer {

  /**
   * Every cell from layoutCell is SLOT_WIDTH by SLOT_HEIGHT, and PANEL_GAP separates adjacent
   * cells horizontally and also widens the pickOffset inset.
   */
  private static final float SLOT_WIDTH = 22.0f;
  private static final float SLOT_HEIGHT = 32.0f;
  private static final float PANEL_GAP = 2.0f;

  private PanelRenderer() {}

  /**
   * Pick either the base offset or a position left of a sibling of the given extent.
   */
  public static float pickOffset(boolean inset, float base, float extra) {
    // When inset, base is ignored and the result lies left of the origin by the sibling's extent
    // plus the gap; extra 22 gives -24.
    if (inset) return -extra - PANEL_GAP;
    return base;
  }

  /**
   * Layout a single cell into a new Rect.
   */
  private static Rect newCell(boolean first, float prevX, float start, float prevW, float slotExtra) {
    return layoutCell(new Rect(), first, prevX, start, prevW, slotExtra);
  }

  /**
   * Layout a single cell into an existing Rect (avoids allocation).
   * Places it right of the previous rect (or at x 0 when first), bottom-aligned to its height.
   */
  public static Rect layoutCell(Rect cell, boolean first, float prevX, float start, float prevW, float slotExtra) {
    // The target rect is required so one instance can be reused for each layout call, and a null
    // target fails here instead of allocating.
    if (cell == null) throw new IllegalArgumentException("result must not be null");
    // The first cell sits at x 0, and each later one starts PANEL_GAP past the previous right
    // edge; prevX 0 and prevW 22 give 24.
    float cx = first ? 0.0f : prevX + prevW + PANEL_GAP;
    // Bottom-aligns the 32 px cell in a band of height max(32, slotExtra) starting at start;
    // slotExtra 40 and start 10 give y 18, while any slotExtra up to 32 leaves y at start.
    float cy = start + Math.max(SLOT_HEIGHT, slotExtra) - SLOT_HEIGHT;
    return cell.set(cx, cy, SLOT_WIDTH, SLOT_HEIGHT);
  }

  /** Layout slots into a new Rect, or null when nothing is shown. */
  private static Rect newSlots(boolean any, int count, float base, float gap, float start) {
    // A hidden or empty row yields null instead of a zero-width rect, which the draw methods here
    // skip.
    if (!any || count <= 0) return null;
    return layoutSlots(new Rect(), count, base, gap, start);
  }

  /**
   * Layout a row of slots into an existing Rect.
   */
  public static Rect layoutSlots(Rect rect, int count, float base, float gap, float start) {
    if (rect == null) throw new IllegalArgumentException("result must not be null");
    // Width is count cells plus count-1 gaps; 3 cells of 40 with gap 5 give 130, and a count of 0
    // gives 0.
    float totalWidth = count * base + Math.max(0, count - 1) * gap;
    // The same start value is used for both x and y, and the height is one cell.
    return rect.set(start, start, totalWidth, base);
  }

  /**
   * Compute the starting grid position for a row/column.
   */
  public static float gridStart(int index, float slotExtra, float gap, float base) {
    // Index 0 starts 10 px in and each further index adds slotExtra plus 6; index 2 with slotExtra
    // 40 gives 102, and a negative index is clamped to 0.
    return 10.0f + Math.max(0, index) * (slotExtra + 6.0f);
  }

  /**
   * Compute the panel margin value.
   */
  public static float margin(float slotExtra) {
    return 10.0f;
  }

  /**
   * Draw the outer panel background rect.
   */
  public static void drawPanel(ShapeRenderer shapes, Rect rect) {
    // Covers the same 3 px-outset area as drawBorder but in a darker color, so the fill and the
    // border line up when the two are drawn in successive passes.
    if (shapes == null || rect == null) return;
    shapes.setColor(0.08f, 0.08f, 0.10f, 0.9f);
    shapes.rect(rect.x - 3f, rect.y - 3f, rect.width + 6f, rect.height + 6f);
  }

  /**
   * Draw the panel border (outline).
   */
  public static void drawBorder(ShapeRenderer shapes, Rect rect) {
    if (shapes == null || rect == null) return;
    shapes.setColor(0.24f, 0.28f, 0.36f, 1f);
    shapes.rect(rect.x - 3f, rect.y - 3f, rect.width + 6f, rect.height + 6f);
  }

  /**
   * Draw a button cell with an arrow glyph; heavy flips the arrow direction.
   */
  public static void drawSlot(ShapeRenderer shapes, Rect cell, boolean highlight, boolean heavy) {
    if (shapes == null || cell == null) return;
    // Background
    if (highlight) {
      shapes.setColor(0.18f, 0.24f, 0.34f, 0.98f);
    } else {
      shapes.setColor(0.08f, 0.09f, 0.12f, 0.96f);
    }
    shapes.rect(cell.x, cell.y, cell.width, cell.height);
    // Arrow pixel size and center
    float unit = Math.max(1f, (float) Math.floor(cell.width / 8f));
    float mid = cell.x + cell.width * 0.5f;
    float midV = cell.y + cell.height * 0.5f;
    shapes.setColor(0.92f, 0.94f, 0.98f, 0.98f);
    // Direction indicator
    float dir = heavy ? -1f : 1f;
    // Five squares for i = -2..2 form a chevron with its tip at the centre and its arms reaching 2
    // units sideways; dir 1 puts the arms on the right so the tip points left, and dir -1 mirrors
    // this.
    for (int i = -2; i <= 2; i++) {
      shapes.rect(mid + dir * Math.abs(i) * unit - unit * 0.5f,
          midV + i * unit - unit * 0.5f, unit, unit);
    }
    // A 2-unit shaft runs from the tip toward the arms' side, ending left of centre when heavy and
    // right of it otherwise.
    shapes.rect(mid - (heavy ? unit * 2f : 0f), midV - unit * 0.5f, unit * 2f, unit);
  }

  /**
   * Draw a double outline around the rect.
   */
  public static void drawFrame(ShapeRenderer shapes, Rect cell) {
    if (shapes == null || cell == null) return;
    shapes.setColor(0.34f, 0.39f, 0.50f, 1f);
    // A second rectangle 1 px inside the first gives a double outline when drawn as lines.
    shapes.rect(cell.x, cell.y, cell.width, cell.height);
    shapes.rect(cell.x + 1f, cell.y + 1f, cell.width - 2f, cell.height - 2f);
  }

    /**
     * Background pass for the whole panel; a null renderer or state draws nothing.
     */
    public static void drawPanel(ShapeRenderer sr, PanelState state) {
        if (sr == null || state == null) {
            return;
        }
        // In the inventory view this draws the InventoryRenderer frame, then the focus cell's
        // backing, the items, and the HudPainter buttons (only when filter is set, with
        // sortDirection and the UNLOAD_AMMO icon type), and finally the header.
        if (!state.visible) {
            InventoryRenderer.drawFrame(sr, state.rowScale, state.left, state.mappedHeight, state.width, state.sourceValue, state.mappedWidth, state.mappedY, state.zoom, state.scroll);
            Rect trashRect = state.focusCell;
            if (sr != null && trashRect != null) {
                // Same color and 3 px outset as drawPanel(ShapeRenderer, Rect), applied to the
                // focus cell.
                sr.setColor(0.08f, 0.08f, 0.10f, 0.90f);
                sr.rect(trashRect.x - 3f, trashRect.y - 3f, trashRect.width + 6f, trashRect.height + 6f);
            }
            InventoryRenderer.drawInventory(sr, state.slots, state.ascending, state.firstIndex, state.count, state.sortKeys, state.sortOrder);
            if (state.filter != null) {
                state.filter.drawBoxesWithBorders(sr, state.leftCell, state.sortDirection, state.midCell, null, state.rightCell, ButtonIcons.IconType.UNLOAD_AMMO);
            }
            PanelRenderer.drawSlot(sr, state.headerCell, state.hasSelection, state.dragging);
            return;
        }
        // While dragging, the palette cells and handle are skipped; the header is drawn either
        // way, with dragging flipping its arrow.
        if (!state.dragging) {
            drawHandle(sr, state);
        }
        PanelRenderer.drawSlot(sr, state.headerCell, state.hasSelection, state.dragging);
    }

    /**
     * Outline counterpart to drawPanel(ShapeRenderer, PanelState) with the same split on visible;
     * after the null check, each path ends by framing headerCell.
     */
    public static void drawSelection(ShapeRenderer sr, PanelState state) {
        if (sr == null || state == null) {
            return;
        }
        // This color is the one in effect when the InventoryRenderer frame and fill calls begin.
        sr.setColor(0.22f, 0.24f, 0.30f, 1f);
        if (!state.visible) {
            InventoryRenderer.drawSlotFrames(sr, state.left, state.mappedHeight, state.width, state.sourceValue, state.mappedWidth, state.mappedY, state.zoom, state.scroll, state.sortSource);
            InventoryRenderer.drawInventoryFills(sr, state.slots, state.ascending, state.firstIndex, state.count, state.sortKeys, state.sortSource);
            // The HudPainter button outlines and later calls start with a slightly different gray.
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
        // With no grid, or during a drag, only the header frame is drawn.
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
        // All palette drawing goes through the drawer, so without one only the header frame is
        // drawn.
        if (sr == null || drawer == null) {
            PanelRenderer.drawFrame(sr, state.headerCell);
            return;
        }
        sr.setColor(0.22f, 0.24f, 0.30f, 1f);
        drawer.draw(palette.originX, palette.originY, palette.panelWidth, palette.panelHeight);
        for (int i = 0; i < palette.materials.length; i++) {
            // Materials are matched to the selection by reference; the matching cell outline is
            // white and the others are dark gray, each grown 1 px per side.
            boolean isSelection = palette.materials[i] == selection;
            sr.setColor(isSelection ? 1f : 0.2f, isSelection ? 1f : 0.2f, isSelection ? 1f : 0.2f, 1f);
            drawer.draw(palette.cellX[i] - 1f, palette.cellY[i] - 1f, palette.cellSize + 2f, palette.cellSize + 2f);
        }
        sr.setColor(0.25f, 0.25f, 0.28f, 1f);
        // Separators start at i = 1, giving one line between each adjacent pair of groups, offset
        // half a groupGap from groupTop(i) and inset by padding at both ends.
        for (int i = 1; i < palette.groupStarts.length; i++) {
            float lineY = palette.groupTop(i) + palette.groupGap * 0.5f;
            sr.line(palette.originX + palette.padding, lineY, palette.originX + palette.panelWidth - palette.padding, lineY);
        }
        sr.setColor(0.22f, 0.22f, 0.24f, 1f);
        // The header strip uses the handle's x, y and width with the palette's headerHeight.
        drawer.draw(delX, headerY, headerWidth, palette.headerHeight);
        PanelRenderer.drawFrame(sr, state.headerCell);
    }

    /**
     * Called only after drawPanel's null checks. It draws grid cells scaled by rowScale, then a
     * bar over the middle 30% of the handle height, and a 6 px marker centred on handleRight that
     * extends 2 px past the top and bottom of the handle.
     */
    private static void drawHandle(ShapeRenderer sr, PanelState state) {
        if (state.grid != null) {
            state.grid.drawCells(sr, state.rowScale);
        }
        sr.setColor(0.2f, 0.2f, 0.24f, 1f);
        sr.rect(state.handleX, state.handleY + state.handleHeight * 0.35f, state.handleWidth, state.handleHeight * 0.30f);
        sr.setColor(0.85f, 0.85f, 0.90f, 1f);
        sr.rect(state.handleRight - 3f, state.handleY - 2f, 6f, state.handleHeight + 4f);
    }

    /**
     * Mutable holder the caller fills before each pass; visible and dragging choose the branch,
     * and grid, drawer, filter, focusCell and headerCell may be null because they are checked
     * before use.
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
