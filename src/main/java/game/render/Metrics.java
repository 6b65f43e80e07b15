package game.render;

/**
 * Immutable panel metrics: position, size, row height, padding, icon size and row limit, all set
 * once by the constructor.
 */
public final class Metrics {
    public final float x;
    public final float y;
    public final float w;
    public final float h;
    public final float rowH;
    public final float pad;
    public final float iconSize;
    public final int maxRows;

    public Metrics(
        float x,
        float y,
        float w,
        float h,
        float rowH,
        float pad,
        float iconSize,
        int maxRows
    ) {
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
        this.rowH = rowH;
        this.pad = pad;
        this.iconSize = iconSize;
        this.maxRows = maxRows;
    }
}
