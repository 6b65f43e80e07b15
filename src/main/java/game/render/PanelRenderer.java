package game.render;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

/**
 * Pure panel drawing logic for the inventory UI.
 * Draws the outer border, background, arrow buttons and frames.
 */
public final class PanelRenderer {

  private static final float SLOT_WIDTH = 22.0f;
  private static final float SLOT_HEIGHT = 32.0f;
  private static final float PANEL_GAP = 2.0f;

  private PanelRenderer() {}

  /**
   * Pick either the base offset or a position left of a sibling of the given extent.
   */
  public static float pickOffset(boolean inset, float base, float extra) {
    // When inset, the result sits left of a sibling of width extra with a 2 px gap, and base is
    // ignored. Example: extra 22 gives -24.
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
    // Throws instead of allocating so the caller keeps ownership of the reused Rect.
    if (cell == null) throw new IllegalArgumentException("result must not be null");
    // Example: a previous cell at x 0 with width 22 puts this cell at x 24.
    float cx = first ? 0.0f : prevX + prevW + PANEL_GAP;
    // A slotExtra taller than 32 shifts the cell up by the difference. Example: start 0 and
    // slotExtra 40 give cy 8, while any slotExtra up to 32 gives cy = start.
    float cy = start + Math.max(SLOT_HEIGHT, slotExtra) - SLOT_HEIGHT;
    return cell.set(cx, cy, SLOT_WIDTH, SLOT_HEIGHT);
  }

  /** Layout slots into a new Rect, or null when nothing is shown. */
  private static Rect newSlots(boolean any, int count, float base, float gap, float start) {
    if (!any || count <= 0) return null;
    return layoutSlots(new Rect(), count, base, gap, start);
  }

  /**
   * Layout a row of slots into an existing Rect.
   */
  public static Rect layoutSlots(Rect rect, int count, float base, float gap, float start) {
    if (rect == null) throw new IllegalArgumentException("result must not be null");
    // Gaps fall only between cells. Example: 3 cells of 40 with gap 6 give 132, and count 0 gives
    // width 0.
    float totalWidth = count * base + Math.max(0, count - 1) * gap;
    return rect.set(start, start, totalWidth, base);
  }

  /**
   * Compute the starting grid position for a row/column.
   */
  public static float gridStart(int index, float slotExtra, float gap, float base) {
    // A negative index is clamped to 0. Example: index 2 with slotExtra 40 gives 10 + 2 * 46 =
    // 102.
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
    if (shapes == null || rect == null) return;
    shapes.setColor(0.08f, 0.08f, 0.10f, 0.9f);
    // Extends 3 px past each side. drawBorder uses the same geometry, so whether a shape fills or
    // outlines depends on the ShapeRenderer shape type the caller set.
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
    for (int i = -2; i <= 2; i++) {
      shapes.rect(mid + dir * Math.abs(i) * unit - unit * 0.5f,
          midV + i * unit - unit * 0.5f, unit, unit);
    }
    // The two-unit shaft sits on the same side as the arms, behind the tip.
    shapes.rect(mid - (heavy ? unit * 2f : 0f), midV - unit * 0.5f, unit * 2f, unit);
  }

  /**
   * Draw a double outline around the rect.
   */
  public static void drawFrame(ShapeRenderer shapes, Rect cell) {
    if (shapes == null || cell == null) return;
    shapes.setColor(0.34f, 0.39f, 0.50f, 1f);
    shapes.rect(cell.x, cell.y, cell.width, cell.height);
    // A second outline inset by 1 px gives the double frame.
    shapes.rect(cell.x + 1f, cell.y + 1f, cell.width - 2f, cell.height - 2f);
  }
}
