package game.render;

/**
 * Tiny utility for picking shared UI actions (transfer-all / sort) from a (mouseX, mouseY)
 * pair.
 */
public final class ActionPicker {
    public enum PickAction { NONE, TRANSFER_ALL, SORT }

    private ActionPicker() { }

    /**
     * Resolve a mouse click to a {@link PickAction} given the two clickable rects.
     * Returns NONE if neither rect contains the cursor.
     */
    public static PickAction pick(int x, int y, Rect transferAll, Rect sort) {
        // Transfer-all is checked first, so it wins where the rects overlap. A null rect never
        // matches.
        if (transferAll != null && transferAll.contains(x, y)) return PickAction.TRANSFER_ALL;
        if (sort != null && sort.contains(x, y))               return PickAction.SORT;
        return PickAction.NONE;
    }
}
