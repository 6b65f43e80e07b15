package game.render;

/**
 * Pure guard-logic for inventory panel button clicks, returned as a
 * {@link ClickAction}.
 */
public final class ClickResolver {

  private ClickResolver() {}

  /** The action to take on a click with no other pending drag. */
  public enum ClickAction {
    /** No special action - fall through to slot clicking. */
    NONE,
    /** Sort the shown inventory column. */
    SORT,
    /** Toggle the equipment panel visibility. */
    TOGGLE_EQUIPMENT,
    /** Unload all ammo from the hovered slot. */
    UNLOAD_AMMO
  }

  /**
   * Determine what action to take when a click lands on the inventory panel.
   *
   * <p>Priority order: sort button, then unload-ammo button; otherwise none.
   *
   * @param x            mouse x position
   * @param y            mouse y position
   * @param sortBounds   sort-button bounds (may be null)
   * @param eqBounds     equipment-toggle bounds (not tested here)
   * @param unloadBounds unload-ammo button bounds (may be null)
   */
  public static ClickAction resolveClickAction(
      int x,
      int y,
      Rect sortBounds,
      Rect eqBounds,
      Rect unloadBounds) {

    // 1. Sort button - takes precedence
    if (sortBounds != null && sortBounds.contains(x, y)) {
      // Sort is tested first, so it wins where the sort and unload bounds overlap.
      return ClickAction.SORT;
    }
    // 2. Unload ammo button
    if (unloadBounds != null && unloadBounds.contains(x, y)) {
      return ClickAction.UNLOAD_AMMO;
    }
    // eqBounds is never tested, so this method never returns TOGGLE_EQUIPMENT.
    return ClickAction.NONE;
  }
}
