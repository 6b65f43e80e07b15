package game.render;

public final class HitTest2 {
    private HitTest2() {
    }

    /**
     * The close button is tested first, so a click on it runs onClose and is consumed. Otherwise,
     * returns whether the click landed on the panel.
     */
    public static boolean handleClick(int mouseX, int mouseY, PanelBounds bounds, Runnable onClose) {
        if (bounds == null) {
            return false;
        }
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

    /**
     * Edges are inclusive. A negative width or height never matches.
     */
    public static boolean pointInRect(float px, float py, float rx, float ry, float rw, float rh) {
        return px >= rx && px <= rx + rw && py >= ry && py <= ry + rh;
    }
}
