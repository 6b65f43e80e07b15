/*
 * Supplies slot coordinates to HighlightDrawer through its Coords interface, and each axis is
 * computed by a function passed to the constructor. X functions receive the origin and a column,
 * and Y functions also receive the cell size. configure stores the origin, sizes and extent that
 * feed these functions and the slot size lookup, so call it before the Coords methods; until then
 * those fields are zero. The extra axis pair is used only by getHeaderX and getHeaderY.
 */
package game.render;

/**
 * Slot-layout adapter that carries explicit X and Y axis functions for each
 * render section plus a separate header axis pair.
 */
public final class SlotLayout implements HighlightDrawer.Coords {

  // --- captured context ---
  private final SlotAxis defaultX;
  /**
   * BACKPACK and POUCH each have their own pair, and every other section falls back to the default
   * pair.
   */
  private final SlotAxisRange defaultY;
  private final SlotAxis extraX;
  private final SlotAxisRange extraY;
  private final SlotAxis backpackX;
  private final SlotAxisRange backpackY;
  private final SlotAxis pouchX;
  private final SlotAxisRange pouchY;

  // --- per-call state ---
  public float originX;
  /**
   * Public and mutable, so these can be set directly as well as through configure; panelExtent
   * feeds no axis function and is only returned by getPanelExtent.
   */
  public float originY;
  public float cellSize;
  public float inventorySize;
  public float otherSize;
  public float panelExtent;

  // -----------------------------------------------------------------------
  //  Construction
  // -----------------------------------------------------------------------

  public SlotLayout(
      SlotAxis defaultX,
      SlotAxisRange defaultY,
      SlotAxis extraX,
      SlotAxisRange extraY,
      SlotAxis backpackX,
      SlotAxisRange backpackY,
      SlotAxis pouchX,
      SlotAxisRange pouchY) {
    this.defaultX = defaultX;
    this.defaultY = defaultY;
    this.extraX = extraX;
    this.extraY = extraY;
    this.backpackX = backpackX;
    this.backpackY = backpackY;
    this.pouchX = pouchX;
    this.pouchY = pouchY;
  }

  // -----------------------------------------------------------------------
  //  Per-call configuration
  // -----------------------------------------------------------------------

  public final SlotLayout configure(
      float startX, float startY, float slotSize, float invSize, float otherSz, float panelExt) {
    // Returns this so a shared instance can be configured and passed on in one expression.
    this.originX = startX;
    this.originY = startY;
    this.cellSize = slotSize;
    this.inventorySize = invSize;
    this.otherSize = otherSz;
    this.panelExtent = panelExt;
    return this;
  }

  // -----------------------------------------------------------------------
  //  HighlightDrawer.Coords implementation
  // -----------------------------------------------------------------------

  @Override
  public final float slotX(HighlightDrawer.Section section, int col) {
    // Any section other than BACKPACK and POUCH, INVENTORY included, uses defaultX; a null section
    // throws NullPointerException from the enum switch.
    switch (section) {
      case BACKPACK:
        return backpackX.resolve(originX, col);
      case POUCH:
        return pouchX.resolve(originX, col);
      default:
        return defaultX.resolve(originX, col);
    }
  }

  @Override
  public final float slotY(HighlightDrawer.Section section, int row) {
    // The same section routing as slotX, with cellSize also passed so the supplied function can
    // step rows by it.
    switch (section) {
      case BACKPACK:
        return backpackY.resolve(originY, cellSize, row);
      case POUCH:
        return pouchY.resolve(originY, cellSize, row);
      default:
        return defaultY.resolve(originY, cellSize, row);
    }
  }

  @Override
  public final float slotSize(HighlightDrawer.Section section) {
    // Only INVENTORY gets inventorySize; BACKPACK, POUCH and any other section share otherSize,
    // and so does a null section, since == does not throw.
    return section == HighlightDrawer.Section.INVENTORY ? inventorySize : otherSize;
  }

  // -----------------------------------------------------------------------
  //  Non-Coords accessors
  // -----------------------------------------------------------------------

  public final float getHeaderX(int col) {
    // The header axes read the same origin fields as the section axes, so they also depend on
    // configure.
    return extraX.resolve(originX, col);
  }

  public final float getHeaderY(int row) {
    return extraY.resolve(originY, cellSize, row);
  }

  public final float getPanelExtent() {
    return panelExtent;
  }

  // -----------------------------------------------------------------------
  //  Functional interfaces
  // -----------------------------------------------------------------------

  @FunctionalInterface
  public interface SlotAxis {
    float resolve(float origin, int index);
  }

  @FunctionalInterface
  public interface SlotAxisRange {
    float resolve(float origin, float cellSize, int index);
  }
}
