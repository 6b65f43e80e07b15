/*
 * Point-in-rectangle helpers with inclusive edges. They find which of several equal squares was
 * hit and whether a click lands on a panel or on its close button.
 */
package game.render;

import java.util.function.IntFunction;

public final class HitTest {
    private HitTest() {
    }

    /**
     * Both edges count: with x=10 and width=5, px 10 and px 15 are both inside. A negative width
     * or height matches no point.
     */
    public static boolean contains(float px, float py, float x, float y, float width, float height) {
        return px >= x && px <= x + width && py >= y && py <= y + height;
    }

    public static int indexAt(
        int px,
        int py,
        int count,
        float size,
        IntFunction<Float> xAt,
        IntFunction<Float> yAt
    ) {
        int safeCount = Math.max(0, count);
        // A negative count runs no iterations and yields -1. Where squares overlap, the lowest
        // index wins.
        for (int i = 0; i < safeCount; i++) {
            if (contains(px, py, xAt.apply(i), yAt.apply(i), size, size)) {
                return i;
            }
        }
        return -1;
    }

    public static boolean handleClick(int mouseX, int mouseY, PanelBounds bounds, Runnable onClose) {
        if (bounds == null) {
            return false;
        }
        // The close button is tested before the panel, so a click on it closes and reports handled
        // even if the button sits outside the panel rectangle.
        if (pointInRect(mouseX, mouseY, bounds.closeX, bounds.closeY, bounds.closeSize, bounds.closeSize)) {
            if (onClose != null) {
                onClose.run();
            }
            return true;
        }
        return pointInRect(mouseX, mouseY, bounds.x, bounds.y, bounds.width, bounds.height);
    }

    public static boolean hitsPanel(int mouseX, int mouseY, PanelBounds bounds) {
        return bounds != null && pointInRect(mouseX, mouseY, bounds.x, bounds.y, bounds.width, bounds.height);
    }

    public static boolean pointInRect(float px, float py, float rx, float ry, float rw, float rh) {
        return px >= rx && px <= rx + rw && py >= ry && py <= ry + rh;
    }
}
