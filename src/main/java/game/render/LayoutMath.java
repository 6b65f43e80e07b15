package game.render;

/**
 * Pure layout arithmetic for panel dimension calculations.
 * No rendering, no GDX, no ShapeRenderer - just math.
 */
public final class LayoutMath {

  private LayoutMath() {}

  /**
   * Compute the number of rows needed to display a grid of slots.
   *
   * @param slotCount number of slots in the grid
   * @param columns   number of columns per row
   * @return number of rows (minimum 1)
   */
  public static int rowCount(int slotCount, int columns) {
    // Columns are clamped to at least 1, so zero or negative input never divides by zero.
    int cols = Math.max(1, columns);
    // Ceiling division, with slotCount of zero or less counted as 1. Example: 10 slots in 4
    // columns gives (10 + 3) / 4 = 3 rows.
    return Math.max(1, (Math.max(1, slotCount) + cols - 1) / cols);
  }

  /**
   * Sum of a base coordinate and a margin, minus a fixed 2 px inset.
   *
   * @param base    the base coordinate
   * @param margin  the margin to add
   * @return the computed adjusted coordinate
   */
  private static float innerSpan(float base, float margin) {
    return base + margin - 2f;
  }

  /**
   * Compute the space remaining after adding padding and subtracting a bar height and an inset.
   *
   * @param height     total height
   * @param padding    padding added to the height
   * @param barHeight  the bar height to subtract
   * @param inset      an additional inset to subtract
   * @return remaining space
   */
  public static float remainingSpace(float height, float padding, float barHeight, float inset) {
    return height + padding - barHeight - inset;
  }

  /**
   * Compute the pixel span of a row of cells, accounting for cell size and gaps between them.
   *
   * @param count      number of cells (minimum 1)
   * @param cellSize   the size of each cell
   * @param gap        the gap between adjacent cells
   * @return total span
   */
  private static float gridSpan(int count, float cellSize, float gap) {
    int cells = Math.max(1, count);
    return cells * cellSize + Math.max(0, cells - 1) * gap;
  }

  /** Sum of two values. */
  public static float sum(float first, float second) {
    return first + second;
  }

  /** Compute the left edge X pixel of a slot in a grid. */
  public static float slotX(
      float startX, int index, int columns, float slotSize, float slotStride, float startY) {
    // floorMod keeps the column in [0, columns) even for a negative index. Example: index 7, 3
    // columns, slotSize 40 gives column 1 and x = startX + 10 + 46 = startX + 56.
    int col = Math.floorMod(index, Math.max(1, columns));
    return startX + 10f + col * (slotSize + 6f);
  }

  /** Compute the top edge Y pixel of a slot in a grid. */
  public static float slotY(
      float startY, float totEx, int index, int columns,
      float slotSize, float slotStride, float startX) {
    // Rows step downward from the top edge startY + totEx. Example: index 7, 3 columns, slotSize
    // 40 gives row 2 and y = startY + totEx - 10 - 40 - 92.
    int row = Math.floorDiv(index, Math.max(1, columns));
    return startY + totEx - 10f - slotSize - (row * (slotSize + 6f));
  }

  /** Compute the 40 px bounding rectangle of the first slot, inset 10 px from the origin. */
  public static Rect slotRect(
      float startX, float startY, float slotSize, float gap, float extent) {
    float x = startX + 10f;
    float y = startY + 10f;
    return new Rect(x, y, 40f, 40f);
  }

  /** Compute the next 40 px slot position in a row, 5 px right of the previous one. */
  public static Rect nextSlotRect(
      Rect prev, float startX, float startY, float gap) {
    // A null prev yields a slot at (0, 0), not at startX/startY.
    if (prev == null) return new Rect(0f, 0f, 40f, 40f);
    // Example: prev at x 10 with width 40 gives the next x = 55.
    float x = prev.x + prev.width + 5f;
    return new Rect(x, prev.y, 40f, 40f);
  }
}
