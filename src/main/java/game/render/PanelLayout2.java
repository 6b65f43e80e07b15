/*
 * Immutable placement of a row panel: origin, size, row height, inner padding and row count. The
 * drawers lay rows downward from panelY + panelHeight − padding, one rowHeight per row.
 */
package game.render;

public final class PanelLayout2 {
    public final float panelX;
    public final float panelY;
    public final float panelWidth;
    public final float panelHeight;
    public final float rowHeight;
    public final float padding;
    public final int maxRows;

    public PanelLayout2(float panelX, float panelY, float panelWidth, float panelHeight, float rowHeight, float padding, int maxRows) {
        this.panelX = panelX;
        this.panelY = panelY;
        this.panelWidth = panelWidth;
        this.panelHeight = panelHeight;
        this.rowHeight = rowHeight;
        this.padding = padding;
        this.maxRows = maxRows;
    }
}
