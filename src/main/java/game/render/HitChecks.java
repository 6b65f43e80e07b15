/*
 * Combines rectangle tests into one hit query for a Target and another for an item's slot grid.
 * All of them go through HitTest.contains, which counts points on an edge as inside.
 */
package game.render;

import java.util.function.Function;

public final class HitChecks {
    private HitChecks() {
    }

    /**
     * True if the point lies in the target's own hit rectangle, in its box or bounds when the
     * matching flag allows, or in its shape when one is set. Short-circuiting means box is read
     * only when includeBox is true and bounds only when includeBounds is true. target itself must
     * not be null.
     */
    public static boolean hitsAny(int px, int py, Target target, boolean includeBounds, boolean includeBox) {
        return hitsRect(px, py, target.hitX, target.hitY, target.hitWidth, target.hitHeight)
            || (includeBox && hitsBox(px, py, target.box))
            || hitsBounds(px, py, target.bounds, includeBounds)
            || hitsShape(px, py, target.shape);
    }

    private static boolean hitsRect(int px, int py, float x, float y, float width, float height) {
        return HitTest.contains(px, py, x, y, width, height);
    }

    private static boolean hitsBox(int px, int py, HitRect hitbox) {
        return HitTest.contains(px, py, hitbox.x, hitbox.y, hitbox.width, hitbox.height);
    }

    private static boolean hitsBounds(int px, int py, HitBox bounds, boolean includeBounds) {
        return includeBounds && HitTest.contains(px, py, bounds.x, bounds.y, bounds.width, bounds.height);
    }

    private static boolean hitsShape(int px, int py, Anchor shape) {
        return shape != null && HitTest.contains(px, py, shape.x, shape.y, shape.width, shape.height);
    }

    public static boolean hitsItem(int px, int py, boolean itemOpen, GameObject object, Function<GameObject, SlotGrid> layout) {
        if (itemOpen || object == null || layout == null) {
            return false;
        }
        SlotGrid grid = layout.apply(object);
        // A null grid from the layout function counts as a miss, not an error.
        return grid != null && HitTest.contains(px, py, grid.originX, grid.originY, grid.gridWidth, grid.gridHeight);
    }
}
