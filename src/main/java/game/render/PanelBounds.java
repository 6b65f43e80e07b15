/*
 * Mutable holder for one panel's outer rectangle, padded inner area, square close button and
 * expanded flag. PanelCache.layout fills a caller-supplied instance through configure, and the
 * draw helpers read the public fields directly.
 */
package game.render;

public final class PanelBounds {
    public float x;
    public float y;
    public float width;
    public float height;
    public float innerX;
    public float innerY;
    public float innerWidth;
    public float innerHeight;
    public float closeX;
    public float closeY;
    public float closeSize;
    public boolean expanded;

    public PanelBounds() {
    }

    /**
     * Private convenience form that forwards every value to configure.
     */
    private PanelBounds(
        float x,
        float y,
        float width,
        float height,
        float innerX,
        float innerY,
        float innerWidth,
        float innerHeight,
        float closeX,
        float closeY,
        float closeSize,
        boolean expanded
    ) {
        configure(x, y, width, height, innerX, innerY, innerWidth, innerHeight, closeX, closeY, closeSize, expanded);
    }

    /**
     * Sets all fields of this instance in place and returns it.
     */
    public PanelBounds configure(
        float x,
        float y,
        float width,
        float height,
        float innerX,
        float innerY,
        float innerWidth,
        float innerHeight,
        float closeX,
        float closeY,
        float closeSize,
        boolean expanded
    ) {
        // Returning this lets layout fill and hand back the same instance; as layout fills it,
        // innerHeight holds the content height after the row gap, not the raw padded height.
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.innerX = innerX;
        this.innerY = innerY;
        this.innerWidth = innerWidth;
        this.innerHeight = innerHeight;
        this.closeX = closeX;
        this.closeY = closeY;
        this.closeSize = closeSize;
        this.expanded = expanded;
        return this;
    }
}
