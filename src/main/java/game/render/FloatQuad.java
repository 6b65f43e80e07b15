package game.render;

/**
 * Immutable bounds: x and y of a corner, width and height.
 */
public final class FloatQuad {
    public final float x;
    public final float y;
    public final float width;
    public final float height;

    public FloatQuad(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
