/*
 * Holds one reusable layout record. set overwrites all twenty values at once and returns the same
 * object, so a caller can fill it and pass it on in one expression. Nothing here computes or
 * checks positions; what each value means comes from whoever fills it.
 */
package game.render;

/**
 * Mutable positions of the item card popup, filled by TooltipLayout: the box, the icon frame and
 * the icon inside it, the text column with its four baselines, the header line and the bar.
 */
public final class TooltipBounds {
    /**
     * The fields are public, so a reader sees whatever was last written, including values left
     * over from an earlier layout if set is bypassed.
     */
    public float x;
    public float y;
    public float width;
    public float height;
    public float iconFrameX;
    public float iconFrameY;
    public float iconFrameSize;
    public float iconX;
    public float iconY;
    public float iconSize;
    public float textX;
    public float titleY;
    public float subtitleY;
    public float tooltipY;
    public float footerY;
    public float headerY;
    public float barX;
    public float barY;
    public float barWidth;
    public float barHeight;

    /**
     * Overwrites every field and returns this.
     */
    public TooltipBounds set(float x, float y, float width, float height,
                             float iconFrameX, float iconFrameY, float iconFrameSize,
                             float iconX, float iconY, float iconSize,
                             float textX, float titleY, float subtitleY, float tooltipY, float footerY,
                             float headerY, float barX, float barY, float barWidth, float barHeight) {
        // The twenty floats have no names at call sites, so callers must keep the parameter order
        // exactly; two swapped arguments still compile.
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.iconFrameX = iconFrameX;
        this.iconFrameY = iconFrameY;
        this.iconFrameSize = iconFrameSize;
        this.iconX = iconX;
        this.iconY = iconY;
        this.iconSize = iconSize;
        this.textX = textX;
        this.titleY = titleY;
        this.subtitleY = subtitleY;
        this.tooltipY = tooltipY;
        this.footerY = footerY;
        this.headerY = headerY;
        this.barX = barX;
        this.barY = barY;
        this.barWidth = barWidth;
        this.barHeight = barHeight;
        return this;
    }
}
