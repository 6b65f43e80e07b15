/*
 * Mutable rectangle whose public x, y, width and height are what hit tests such as
 * HitChecks.hitsBox read. set also stores a centre point and rotation privately and returns this,
 * so calls can chain.
 */
package game.render;

public final class HitRect {
    private float originX;
    private float originY;
    private float angle;

    public float x;
    public float y;
    public float width;
    public float height;

    public HitRect() {
    }

    private HitRect(float x, float y, float width, float height, float centerX, float centerY, float rotation) {
        set(x, y, width, height, centerX, centerY, rotation);
    }

    public final HitRect set(float x, float y, float width, float height, float centerX, float centerY, float rotation) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        originX = centerX;
        originY = centerY;
        angle = rotation;
        return this;
    }
}
