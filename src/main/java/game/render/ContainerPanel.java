/*
 * Caches the layout of a container window between frames. update reads a slot binding (source
 * block, target object, slot grid) and classifies the source block's kind. It then refreshes two
 * caches separately. Screen-area rectangles are rebuilt only when the left/right flags or the area
 * change. Slot and button geometry is rebuilt only when the grid instance or block kind changes.
 * All state lives in public fields rewritten in place, so one instance is reused and update
 * returns it for chaining.
 */
package game.render;

public final class ContainerPanel {
    public boolean isFurnace;
    public boolean isAnvil;
    public boolean usesCraftGrid;
    public boolean hasOnlySecondary;
    public SlotGrid panel;
    public GridLayouts.SlotRow slotLayout;
    public int slotCount;
    public Rect primaryBounds;
    public Rect auxBounds;
    public Rect thumbBounds;
    public Rect leftSlotBounds;
    public Rect rightSlotBounds;
    public boolean hasSideSlots;
    public Rect leftButtonBounds;
    public Rect rightButtonBounds;
    public String title;
    public float offsetX;
    public float offsetY;
    public boolean isDefaultLayout;
    /**
     * Furnace burn and cook progress, 0..1, set by the host each frame for the panel's bars.
     */
    public float burnProgress;
    public float cookProgress;
    /**
     * NaN compares unequal to every float, including itself, so the first updateLayout call always
     * sees a change and computes the rectangles.
     */
    public float anchorX = Float.NaN;
    public float anchorY = Float.NaN; // sentinel = never computed yet
    public float anchorW = Float.NaN;
    public float anchorH = Float.NaN;
    /**
     * Compared by reference in updateType, so a new grid object forces a rebuild even when its
     * contents match.
     */
    public SlotGrid lastPanel;
    public EntityType lastBlockType;

    public ContainerPanel update(SlotBinding binding, boolean left, boolean right,
                                 float areaX, float areaY, float areaW, float areaH,
                                 float furnaceOffsetX, float furnaceOffsetY,
                                 String titleText) {
        GameObject primary = binding == null ? null : binding.source;
        GameObject secondary = binding == null ? null : binding.target;
        panel = binding == null ? null : binding.slots;
        isFurnace = isBlock(primary, EntityType.FURNACE);
        isAnvil = isBlock(primary, EntityType.ANVIL);
        usesCraftGrid = isFurnace
                || isAnvil
                || isBlock(primary, EntityType.WORKBENCH)
                || isBlock(primary, EntityType.ADVANCED_WORKBENCH)
                || isBlock(primary, EntityType.AMMO_PRESS);
        // True only when the binding has a target but no source block.
        hasOnlySecondary = secondary != null && primary == null;
        slotCount = panel == null ? 0 : panel.layers;
        // The caller's offsets apply only to furnaces; every other kind is pinned at zero.
        offsetX = isFurnace ? furnaceOffsetX : 0.0F;
        offsetY = isFurnace ? furnaceOffsetY : 0.0F;
        title = titleText == null ? "CHEST" : titleText;
        updateLayout(left, right, areaX, areaY, areaW, areaH);
        updateType(primary);
        return this;
    }

    private void updateLayout(boolean left, boolean right, float areaX, float areaY, float areaW, float areaH) {
        boolean defaultLayout = !left && !right;
        // Exact float comparison: any change to the area, however small, or to the left/right
        // state triggers a rebuild.
        if (defaultLayout != isDefaultLayout || areaX != anchorX || areaY != anchorY || areaW != anchorW || areaH != anchorH) {
            isDefaultLayout = defaultLayout;
            anchorX = areaX;
            anchorY = areaY;
            anchorW = areaW;
            anchorH = areaH;
            if (defaultLayout) {
                primaryBounds = LayoutMath.slotRect(areaX, areaY, 10.0F, 40.0F, 40.0F);
                auxBounds = null;
                // thumbBounds is derived from primaryBounds, so primaryBounds must be computed
                // first; both are 40x40 with a 5-unit gap between them.
                thumbBounds = LayoutMath.nextSlotRect(primaryBounds, 5.0F, 40.0F, 40.0F);
            } else {
                primaryBounds = null;
                auxBounds = null;
                thumbBounds = null;
            }
        }
    }

    private void updateType(GameObject primary) {
        EntityType type = primary == null ? null : primary.kind;
        if (panel != lastPanel || type != lastBlockType) {
            lastPanel = panel;
            lastBlockType = type;
            slotLayout = panel == null ? null : GridLayouts.createGrid(panel, 4, 10.0F, 5.0F, 22.0F, 5.0F);
            // Side slot rectangles exist only for a source block that has a grid and is not a
            // crafting-style block.
            boolean plain = panel != null && primary != null && !usesCraftGrid;
            leftSlotBounds = plain ? slotBounds(panel, false) : null;
            rightSlotBounds = plain ? slotBounds(panel, true) : null;
            // Buttons are limited to the workbench kinds and ammo press; furnace and anvil get
            // none even though they use the craft grid.
            hasSideSlots = panel != null && (type == EntityType.WORKBENCH || type == EntityType.ADVANCED_WORKBENCH || type == EntityType.AMMO_PRESS);
            leftButtonBounds = hasSideSlots ? buttonBounds(panel, true) : null;
            rightButtonBounds = hasSideSlots ? buttonBounds(panel, false) : null;
        }
    }

    public static Rect slotBounds(SlotGrid panel, boolean right) {
        // Two slots split the grid width after 20 of margin and a 5 gap, with a minimum of 8. For
        // example, gridWidth 125 gives (125 - 25) / 2 = 50, and the right slot starts 55 further
        // along.
        float slotSize = Math.max(8.0F, (panel.gridWidth - 20.0F - 5.0F) * 0.5F);
        float sx = panel.originX + 10.0F + (right ? slotSize + 5.0F : 0.0F);
        float sy = panel.originY + 10.0F + 5.0F;
        return new Rect(sx, sy, slotSize, 22.0F);
    }

    public static Rect buttonBounds(SlotGrid panel, boolean left) {
        // With fewer than three layers this returns null, so hasSideSlots can be true while both
        // button rectangles are null.
        if (panel == null || panel.layers < 3) return null;
        int base = panel.layers >= 5 ? 4 : 2; // five or more layers anchor at slot 4, otherwise at slot 2
        float sx = panel.slotX(base);
        float sy = panel.slotY(base);
        // Buttons are 0.34 of the cell size, clamped to 14..22, with a pad of 5. For cellSize 50
        // the size is 17, the left button sits at sx - 22, and it is centred vertically at sy +
        // 16.5.
        float size = Math.max(14.0F, Math.min(22.0F, panel.cellSize * 0.34F));
        float pad = Math.max(4.0F, 5.0F);
        float x = left ? sx - pad - size : sx + panel.cellSize + pad;
        float y = sy + (panel.cellSize - size) * 0.5F;
        return new Rect(x, y, size, size);
    }

    public static boolean isBlock(GameObject auxiliary, EntityType type) {
        return auxiliary != null && auxiliary.kind == type;
    }
}
