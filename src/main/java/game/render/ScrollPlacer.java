/*
 * Lays out an owned ItemStats through populate, then derives a content origin inset 10 from the
 * layout's armor and durability values, a span 20 narrower than its baseValue, and a scroll
 * position along that span. active simply mirrors canScrollUp.
 */
package game.render;

public final class ScrollPlacer {
    public boolean active;
    public ItemStats layout;
    public float originX;
    public float originY;
    public float spanWidth;
    public float scrollX;
    public final ItemStats content = new ItemStats();

    public ScrollPlacer place(Target targets,
                                          boolean canScrollUp,
                                          boolean canScrollDown,
                                          float textStartX,
                                          int columns,
                                          float targetMidX,
                                          float maxReachX,
                                          float maxReachY,
                                          int slotColumnPixels,
                                          int slotsPerRow,
                                          int rows) {
        ItemStats layout = content.populate(
            targets,
            canScrollUp,
            canScrollDown,
            textStartX,
            columns,
            targetMidX,
            6f,
            10f
        );
        float originX = layout.armor + 10f;
        float originY = layout.durability + 10f;
        float spanWidth = layout.baseValue - 20f;
        // slotColumnPixels 1 puts scrollX at originX, 12 at originX + spanWidth and 6 at 5/11 of
        // the span; values outside 1 to 12 land outside the span.
        float normalized = (slotColumnPixels - 1) / Math.max(1f, 11f);
        active = canScrollUp;
        this.layout = layout;
        this.originX = originX;
        this.originY = originY;
        this.spanWidth = spanWidth;
        scrollX = originX + spanWidth * normalized;
        return this;
    }
}
