package game.render;

/**
 * Screen-space layout of a slot grid, with optional explicit per-slot positions
 * and two optional extra panels.
 *
 * <p>Slots are laid out row-major. Helper methods should be used instead of recomputing
 * geometry by hand at each call site.
 */
public final class SlotGrid {

    // Primary grid origin and outline, plus cell size and gap used for the computed layout.
    public final float originX;
    public final float originY;
    public final float gridWidth;
    public final float gridHeight;
    public final float cellSize;
    private      float cellGap;
    private      int   columns;
    private      int   rows;
    public final int   layers;

    // Optional first panel. panelWidth/Height = 0 disables it.
    public final float panelX;
    public final float panelY;
    public final float panelWidth;
    public final float panelHeight;

    // Optional second panel. secondPanelWidth/Height = 0 disables it.
    public final float secondPanelX;
    public final float secondPanelY;
    public final float secondPanelWidth;
    public final float secondPanelHeight;

    // Layout margins applied when slot positions are computed from cellSize/cellGap.
    private final float marginX;
    private final float marginY;

    // Optional explicit per-slot xs/ys arrays. When an index is inside the array,
    // slotX/slotY return the stored value; otherwise the margin+cellGap formula is used.
    private final float[] slotXs;
    private final float[] slotYs;

    /**
     * Short form with no explicit slot positions and both panels disabled (size 0, position -1).
     */
    public SlotGrid(float ox, float oy, float gw, float gh, float cs, float cg,
                    int cols, int rws, int lyrs, float ox2, float oy2) {
        this(ox, oy, gw, gh, cs, cg, cols, rws, lyrs, ox2, oy2, null, null,
             -1f, -1f, 0f, 0f, -1f, -1f, 0f, 0f);
    }

    /**
     * Full constructor. {@code slotXs} and {@code slotYs} may be null; indices outside
     * them fall back to the computed grid position. Panel sizes are clamped to be
     * non-negative.
     */
    public SlotGrid(float ox, float oy, float gw, float gh, float cs, float cg,
                    int cols, int rws, int lyrs, float ox2, float oy2,
                    float[] slotXs, float[] slotYs,
                    float px, float py, float pw, float ph,
                    float p2x, float p2y, float p2w, float p2h) {
        this.originX   = ox;  this.originY   = oy;
        this.gridWidth = gw;  this.gridHeight = gh;
        this.cellSize  = cs;  this.cellGap    = cg;
        // Columns, rows and layers are at least 1, so the floorMod/floorDiv in slotX/slotY never
        // divide by zero.
        this.columns   = Math.max(1, cols);
        this.rows      = Math.max(1, rws);
        this.layers    = Math.max(1, lyrs);
        this.marginX   = ox2;
        this.marginY   = oy2;
        this.slotXs    = slotXs;
        this.slotYs    = slotYs;
        this.panelX = px;
        this.panelY = py;
        // Negative panel sizes clamp to 0, and hasPanel/hasSecondPanel treat 0 as disabled.
        this.panelWidth  = Math.max(0f, pw);
        this.panelHeight = Math.max(0f, ph);
        this.secondPanelX = p2x;
        this.secondPanelY = p2y;
        this.secondPanelWidth  = Math.max(0f, p2w);
        this.secondPanelHeight = Math.max(0f, p2h);
    }

    /** Screen X of a slot index, honoring explicit xs[] when present. */
    public float slotX(int slotIndex) {
        // The explicit array only covers the indices it holds. Negative or larger indices fall
        // through to the computed formula.
        if (slotXs != null && slotIndex >= 0 && slotIndex < slotXs.length) {
            return slotXs[slotIndex];
        }
        // floorMod keeps the column in 0..columns-1, even for a negative index. Example: 4
        // columns, cellSize 32, gap 4, index 6 gives col 2, x = originX + marginX + 72.
        int col = Math.floorMod(slotIndex, columns);
        return originX + marginX + col * (cellSize + cellGap);
    }

    /** Screen Y of a slot index, honoring explicit ys[] when present. */
    public float slotY(int slotIndex) {
        if (slotYs != null && slotIndex >= 0 && slotIndex < slotYs.length) {
            return slotYs[slotIndex];
        }
        // Row 0 starts one cell below originY + gridHeight minus the margins, and Y drops by
        // cellSize + cellGap per row. Example: index 6 with 4 columns gives row 1.
        int row = Math.floorDiv(slotIndex, columns);
        return originY + gridHeight - marginX - marginY - cellSize - row * (cellSize + cellGap);
    }

    /**
     * Both dimensions must be positive. A zero width alone disables the panel.
     */
    public boolean hasPanel()       { return panelWidth > 0f && panelHeight > 0f; }
    public boolean hasSecondPanel() { return secondPanelWidth > 0f && secondPanelHeight > 0f; }
}
