/*
 * Holds no logic beyond set, which overwrites all fifteen fields in one call and returns the same
 * instance, so a caller can reuse one object across layouts without allocating. The fields are
 * public and set does not check sizes or order.
 */
package game.render;

/**
 * Mutable screen rectangle of the player status panel plus the spots inside it: the icon box, the
 * portrait drawn in that box, and the text column with the baselines of its four rows. PanelLayout
 * refills one instance per layout call.
 */
public final class Anchor {
    public float x;
    public float y;
    public float width;
    public float height;
    /**
     * The icon box and the portrait each have a single size value, so both are square.
     */
    public float iconX;
    public float iconY;
    public float iconSize;
    public float portraitX;
    public float portraitY;
    public float portraitSize;
    public float textX;
    /**
     * The four row baselines share textX, so the rows differ only in their Y value.
     */
    public float hpY;
    public float scoreY;
    public float moodY;
    public float armorY;

    /**
     * Overwrites every field and returns this.
     */
    public Anchor set(float x, float y, float width, float height,
                      float iconX, float iconY, float iconSize,
                      float portraitX, float portraitY, float portraitSize,
                      float textX, float hpY, float scoreY, float moodY, float armorY) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.iconX = iconX;
        this.iconY = iconY;
        this.iconSize = iconSize;
        this.portraitX = portraitX;
        this.portraitY = portraitY;
        this.portraitSize = portraitSize;
        this.textX = textX;
        this.hpY = hpY;
        this.scoreY = scoreY;
        this.moodY = moodY;
        this.armorY = armorY;
        return this;
    }
}
