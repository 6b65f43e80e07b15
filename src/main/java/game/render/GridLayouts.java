package game.render;

/** Creates the offer slot row from shared panel geometry. */
public final class GridLayouts {
    private GridLayouts() {}

    /**
     * Creates a row of four slots aligned to the right edge of the panel.
     */
    public static SlotRow createGrid(SlotGrid layout, int slots, float startX, float nameY, float slotStartY, float panelCenterX) {
        // Only layout is read. The row is always four columns, whatever the other arguments are.
        if (layout == null) {
            // Without a layout, the row sits at the origin with size 22, four columns and gap 5.
            return new SlotRow(22f, 0f, 0f, 4, 5f);
        }
        // A non-positive slot size falls back to 22.
        float slotSize = layout.cellSize > 0f ? layout.cellSize : 22f;
        int columns = 4;
        float gap = 5f;
        // The row sits 15 above the panel bottom.
        float rowY = layout.originY + 10f + gap;
        // With size 22 and gap 5, the width is 4*22 + 3*5 = 103, and the row's right edge ends 10
        // inside the panel's right edge.
        float gridWidth = columns * slotSize + Math.max(0, columns - 1) * gap;
        float gridX = layout.originX + layout.gridWidth - 10f - gridWidth;
        return new SlotRow(slotSize, rowY, gridX, columns, gap);
    }

    /**
     * Single row of equally sized slots.
     */
    public static final class SlotRow {
        public final float slotSize;
        public final float rowY;
        private float startX;
        public final int columns;
        private float gap;

        /** Creates a row descriptor at the supplied origin. */
        public SlotRow(float slotSize, float rowY, float startX, int columns, float gap) {
            this.slotSize = slotSize;
            this.rowY = rowY;
            this.startX = startX;
            // Negative columns and gap are clamped to 0.
            this.columns = Math.max(0, columns);
            this.gap = Math.max(0f, gap);
        }

        /** Calculates the left edge of one slot. */
        public final float slotX(int slot) {
            // Slot 2 with size 22 and gap 5 starts at startX + 54. The index is not bounded by
            // columns.
            return startX + slot * (slotSize + gap);
        }

        /** Finds the slot under a point, or -1. */
        public final int slotAt(int x, int y) {
            for (int slot = 0; slot < columns; slot++) {
                float slotX = slotX(slot);
                // Edges are inclusive, and only the first columns slots are tested. With gap 0, a
                // shared edge goes to the lower slot.
                if (x >= slotX && x <= slotX + slotSize && y >= rowY && y <= rowY + slotSize) {
                    return slot;
                }
            }
            return -1;
        }
    }
}
