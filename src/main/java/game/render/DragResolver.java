package game.render;

/**
 * Pure decision logic for resolving inventory drag/click interactions.
 * No rendering, no GDX, no ShapeRenderer - just given state, return the decision.
 */
public final class DragResolver {

  private DragResolver() {}

  /**
   * Decision enum returned by {@link #resolveDragAction}.
   */
  public enum DragAction {
    /** Shift-click with trader open: transfer item to trader display slots. */
    SHIFT_TRANSFER_TRADER,
    /** Shift-click with chest panel open: transfer item to chest slots. */
    SHIFT_TRANSFER_CHEST,
    /** Right-click: place exactly one item onto hovered slot. */
    PLACE_ONE,
    /** Right-click on empty slot: split half of slot stack into drag. */
    SPLIT_DRAG,
    /** Left-click while dragging: drop/merge dragged item onto hovered slot. */
    DROP_DRAGGED,
    /** Left-click on slot with no active drag: begin dragging slot contents. */
    BEGIN_DRAG,
    /** No drag interaction applies. */
    NONE
  }

  /**
   * Decision enum returned by {@link #resolveDragActionAlt}.
   */
  public enum DragActionAlt {
    /** Shift-click with trader open. */
    SHIFT_TRANSFER_TRADER,
    /** Shift-click with chest panel open. */
    SHIFT_TRANSFER_CHEST,
    /** Right-click single placement. */
    PLACE_ONE,
    /** Right-click half-split. */
    SPLIT_DRAG,
    /** Left-click drop/merge. */
    DROP_DRAGGED,
    /** Left-click begin drag. */
    BEGIN_DRAG,
    /** Nothing to do. */
    NONE
  }

  /**
   * Resolve which drag/click action to perform on an inventory slot.
   *
   * @param shiftHeld        the shift modifier key is held
   * @param traderOpen       the trader panel is the active container
   * @param containerVisible a trader, chest, or other container panel is open
   * @param rightClick       true for right-click / secondary button
   * @param hasHoveredSlot   a valid slot is under the cursor
   */
  public static DragAction resolveDragAction(
      boolean shiftHeld,
      boolean traderOpen,
      boolean containerVisible,
      boolean rightClick,
      boolean hasHoveredSlot) {
    // Shift only transfers while a container is visible; shift with no container falls through to
    // the click rules below. traderOpen is read only here, so with containerVisible false a trader
    // flag has no effect.
    if (shiftHeld && containerVisible) {
      if (traderOpen) return DragAction.SHIFT_TRANSFER_TRADER;
      return DragAction.SHIFT_TRANSFER_CHEST;
    }
    // Right-click is resolved before the left-click rules, so hasHoveredSlot picks between placing
    // one item and splitting, never between drop and begin.
    if (rightClick) {
      if (hasHoveredSlot) return DragAction.PLACE_ONE;
      return DragAction.SPLIT_DRAG;
    }
    // Left-click: a hovered slot means drop or merge; without one, a drag begins.
    if (hasHoveredSlot) return DragAction.DROP_DRAGGED;
    return DragAction.BEGIN_DRAG;
  }

  /**
   * Alternative resolver with the same priority tiers as {@link #resolveDragAction},
   * returning a {@link DragActionAlt}.
   */
  public static DragActionAlt resolveDragActionAlt(
      boolean shiftHeld,
      boolean traderOpen,
      boolean containerVisible,
      boolean rightClick,
      boolean hasHoveredSlot) {
    // Priority 1: shift transfers
    boolean shiftBranch = shiftHeld && containerVisible;
    // Branch order matches resolveDragAction tier for tier. Reordering one resolver without the
    // other makes the two enums disagree for the same input.
    if (shiftBranch) {
      if (traderOpen) return DragActionAlt.SHIFT_TRANSFER_TRADER;
      return DragActionAlt.SHIFT_TRANSFER_CHEST;
    }
    // Priority 2: right-click branch
    boolean rightClickBranch = rightClick;
    if (rightClickBranch) {
      if (hasHoveredSlot) return DragActionAlt.PLACE_ONE;
      return DragActionAlt.SPLIT_DRAG;
    }
    // Priority 3: left-click drop or begin drag
    if (hasHoveredSlot) return DragActionAlt.DROP_DRAGGED;
    return DragActionAlt.BEGIN_DRAG;
  }

  /**
   * Basic drag action enum for standard inventory interaction.
   * Simpler than DragAction - 5 values covering the core case.
   */
  public enum BasicDragAction {
    /** Shift-click: transfer item to opposite side. */
    SHIFT_TRANSFER,
    /** Right-click: place exactly one item onto hovered slot. */
    PLACE_ONE,
    /** Right-click on empty slot: split half of slot stack. */
    SPLIT_DRAG,
    /** Left-click while a slot is being dragged: drop/merge. */
    DROP_DRAGGED,
    /** Left-click on slot with no active drag: begin dragging. */
    BEGIN_DRAG
  }

  /**
   * Resolve basic drag action for standard inventory slot click.
   *
   * @param shiftHeld      shift modifier held
   * @param hoveredPresent a valid slot is under the cursor
   * @param rightClick     true for right-click / secondary button
   * @return the action to perform
   */
  public static BasicDragAction resolveBasicDragAction(
      boolean shiftHeld, boolean hoveredPresent, boolean rightClick) {
    // Shift transfers only when no slot is hovered and it is not a right-click. Shift with a
    // hovered slot gives DROP_DRAGGED, and shift with right-click goes to the right-click rules.
    if (shiftHeld && !hoveredPresent && !rightClick) return BasicDragAction.SHIFT_TRANSFER;
    if (rightClick) {
      if (hoveredPresent) return BasicDragAction.PLACE_ONE;
      return BasicDragAction.SPLIT_DRAG;
    }
    if (hoveredPresent) return BasicDragAction.DROP_DRAGGED;
    return BasicDragAction.BEGIN_DRAG;
  }
}
