/*
 * Draws item icons for a player's slots by turning each slot into a stack, position and size for
 * drawStack, which insets it and hands it to the injected IconDrawer when IconCheck allows.
 * drawAll runs in a fixed order: the GameObject-backed hotbar grid and wide row first, then the
 * hotbar section if inventory moving is off, and equipment headers, backpack and leg pouch only if
 * storage moving is also on. Stacks and icons are looked up only through the four injected
 * callbacks; a null callback makes its part skip.
 */
package game.render;

public final class InventoryRenderer2 {
    private static final float ICON_INSET = 2f;
    /**
     * Equipment slots in enum order; index i also picks the header position from SlotLayout.
     */
    public static final EquipSlot[] slotTypes = EquipSlot.values();

    private final IconCheck iconCheck;
    public final StackSource stackSource;
    public final IndexedStackSource indexedSource;
    private final IconDrawer iconDrawer;

    public InventoryRenderer2(IconCheck iconCheck, StackSource stackSource, IndexedStackSource indexedSource, IconDrawer iconDrawer) {
        this.iconCheck = iconCheck;
        this.stackSource = stackSource;
        this.indexedSource = indexedSource;
        this.iconDrawer = iconDrawer;
    }

    public final void drawAll(Player player, boolean canMoveInventory, boolean canMoveStorage,
                              GameObject stackSrc, GameObject indexedSrc, SlotGrid grid, GridLayouts.SlotRow wideGrid,
                              int wideGridSlots, int backpackVisible, int pouchVisible, SlotLayout slotLayout) {
        if (player == null || slotLayout == null) {
            return;
        }
        drawHotbarSlots(stackSrc, grid);
        drawGridSlots(indexedSrc, wideGrid, wideGridSlots); //Wide grid slot amount
        // When inventory moving is allowed, drawing stops after the two grids, so none of the
        // player's sections below are drawn.
        if (canMoveInventory) {
            return;
        }
        drawSection(player.hotbar, player.hotbar.slots.length, HighlightDrawer.Section.INVENTORY, slotLayout);
        if (!canMoveStorage) {
            return;
        }
        drawStorage(player, slotLayout);
        drawSection(player.backpack, backpackVisible, HighlightDrawer.Section.BACKPACK, slotLayout);
        drawSection(player.legPouch, pouchVisible, HighlightDrawer.Section.POUCH, slotLayout);
    }

    private void drawHotbarSlots(GameObject stackSrc, SlotGrid grid) {
        if (stackSrc == null || grid == null || stackSource == null) {
            return;
        }
        for (int i = 0; i < grid.layers; i++) {
            drawStack(stackSource.stackAt(stackSrc, i), grid.slotX(i), grid.slotY(i), grid.cellSize);
        }
    }

    private void drawGridSlots(GameObject indexedSrc, GridLayouts.SlotRow grid, int visible) {
        if (indexedSrc == null || grid == null || indexedSource == null) {
            return;
        }
        // Clamps the requested count to 0..columns so a negative or oversized count cannot index
        // past the row; e.g. visible 12 with 9 columns draws 9.
        int columns = Math.min(Math.max(0, visible), grid.columns);
        for (int i = 0; i < columns; i++) {
            drawStack(indexedSource.stackAt(i), grid.slotX(i), grid.rowY, grid.slotSize);
        }
    }

    public void drawSection(Inventory2 inventory, int visible, HighlightDrawer.Section section, SlotLayout layout) {
        if (inventory == null || visible <= 0) {
            return;
        }
        // Clamps visible to the slot count so getItem is never asked for a slot past the
        // inventory's end.
        int clamped = Math.min(visible, inventory.slots.length);
        float slotSize = layout.slotSize(section);
        for (int i = 0; i < clamped; i++) {
            drawStack(inventory.getItem(i), layout.slotX(section, i), layout.slotY(section, i), slotSize);
        }
    }

    private void drawStorage(Player player, SlotLayout layout) {
        float slotSize = layout.panelExtent;
        for (int i = 0; i < slotTypes.length; i++) {
            drawStack(player.getEquipment(slotTypes[i]), layout.getHeaderX(i), layout.getHeaderY(i), slotSize);
        }
    }

    public void drawStack(ItemStack stack, float x, float y, float slotSize) {
        if (stack == null || stack.type == null || iconCheck == null || iconDrawer == null) {
            return;
        }
        Item type = stack.type;
        if (!iconCheck.hasIcon(type)) {
            return;
        }
        // Shrinks the icon by ICON_INSET on every side: a 40-unit slot at (10,20) draws a 36-unit
        // icon at (12,22).
        iconDrawer.draw(x + ICON_INSET, y + ICON_INSET, slotSize - ICON_INSET * 2f, type);
    }

    @FunctionalInterface
    public interface IconCheck {
        boolean hasIcon(Item type);
    }

    @FunctionalInterface
    public interface StackSource {
        ItemStack stackAt(GameObject indexedSrc, int index);
    }

    @FunctionalInterface
    public interface IndexedStackSource {
        ItemStack stackAt(int index);
    }

    @FunctionalInterface
    public interface IconDrawer {
        void draw(float x, float y, float size, Item type);
    }
}
