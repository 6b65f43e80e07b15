/*
 * Holds a grid's origin, margin and cell sizes: content starts margin past originX, and row n sits
 * at originY + margin + n × (cellWidth + cellHeight), so with margin 4, cellWidth 10 and
 * cellHeight 6, row 2 lies 36 past originY.
 */
package game.render;

public final class ParticleGrid {
    private final float originX;
    private final float originY;
    private final float margin;
    private final float cellWidth;
    private final float cellHeight;

    private ParticleGrid(
        float originX,
        float originY,
        float margin,
        float cellWidth,
        float cellHeight) {
        this.originX = originX;
        this.originY = originY;
        this.margin = margin;
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
    }

    private float contentX() {
        return originX + margin;
    }

    private float rowY(int row) {
        return originY + margin + (row * (cellWidth + cellHeight));
    }
}
