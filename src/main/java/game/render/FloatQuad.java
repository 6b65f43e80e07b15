package game.render;

/**
 * Immutable bounds. The constructor does not check that min is at most max.
 */
public final class FloatQuad {
    public final float minX;
    public final float minY;
    public final float maxX;
    public final float maxY;

    public FloatQuad(float minX, float minY, float maxX, float maxY) {
        this.minX = minX;
        this.minY = minY;
        this.maxX = maxX;
        this.maxY = maxY;
    }
}
