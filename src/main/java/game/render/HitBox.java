/*
 * Mutable rectangle carrying a separate square hit region; setBounds overwrites all seven fields
 * at once and returns the same instance for chaining.
 */
package game.render;

public final class HitBox {

    public float x;

    public float y;

    public float width;

    public float height;

    /**
     * ClickRouter tests clicks only against these three hit fields, not against x, y, width and
     * height.
     */
    public float hitX;

    public float hitY;

    public float hitSize;

    public HitBox() {
    }

    private HitBox(
        float x,
        float y,
        float width,
        float height,
        float hitX,
        float hitY,
        float hitSize) {
        setBounds(x, y, width, height, hitX, hitY, hitSize);
    }

    public HitBox setBounds(
        float x,
        float y,
        float width,
        float height,
        float hitX,
        float hitY,
        float hitSize) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.hitX = hitX;
        this.hitY = hitY;
        this.hitSize = hitSize;
        return this;
    }
}
