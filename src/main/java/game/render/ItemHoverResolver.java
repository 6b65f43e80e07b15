/*
 * Works out what the mouse is over in the inventory and container UI, meaning which container
 * slot, equipment header, backpack, pouch or hotbar slot, and which item that slot holds. update
 * resets the caller's State and fills the panel hits first. It then fills slot indices through
 * computeSlots, and finally the item through resolveItem, which reads those indices. Container
 * items come from the caller-supplied SlotResolver and IndexResolver, and a null resolver yields
 * no item.
 */
package game.render;

public final class ItemHoverResolver {
    /**
     * Cached values() array; an equipment header index is an ordinal into it.
     */
    public static final EquipSlot[] SLOT_TYPES = EquipSlot.values();

    private final SlotResolver slotResolver;
    private final SlotResolver fallbackResolver;
    public final IndexResolver indexResolver;

    public ItemHoverResolver(SlotResolver slotResolver, SlotResolver fallbackResolver, IndexResolver indexResolver) {
        this.slotResolver = slotResolver;
        this.fallbackResolver = fallbackResolver;
        this.indexResolver = indexResolver;
    }

    public State update(Input2 input, State out) {
        // The caller owns and reuses the State, so a null one is rejected instead of a new one
        // being allocated.
        if (out == null) throw new IllegalArgumentException("state must not be null");
        State state = out;
        state.reset();
        // With no input, every index stays -1 and every flag stays false.
        if (input == null) return state;

        // Resolve panel hit targets and inventory indices
        ItemStats stats = input.itemStats;
        ContainerPanel panel = input.panel;
        SlotGrid panelRect = panel == null ? null : panel.panel;
        state.inventoryToggle = stats != null && contains(stats.primaryBounds, input.mouseX, input.mouseY);
        // A material is reported only while material mode and the hold key are both active.
        state.material = input.materialMode && input.holdingKey ? input.material : null;
        // Both container slot lookups need the mouse inside the panel grid; the primary lookup
        // also needs a primary entity, and the secondary lookup needs a secondary entity and a
        // slot row.
        boolean overPanel = input.primaryEntity != null && containsPoint(panelRect, input.mouseX, input.mouseY);
        if (overPanel) state.primarySlot = findSlotAt(input.mouseX, input.mouseY, panelRect);
        GridLayouts.SlotRow slots = panel == null ? null : panel.slotLayout;
        if (input.secondaryEntity != null && slots != null && containsPoint(panelRect, input.mouseX, input.mouseY)) state.secondarySlot = slots.slotAt(input.mouseX, input.mouseY);
        // Price and offer hints need a panel flagged hasOnlySecondary and a hit slot on the
        // matching side.
        state.showPrice = panel != null && panel.hasOnlySecondary && state.primarySlot >= 0;
        state.showOffer = panel != null && panel.hasOnlySecondary && state.secondarySlot >= 0;
        state.overLeftButton = panel != null && contains(panel.leftButtonBounds, input.mouseX, input.mouseY);
        state.overRightButton = panel != null && contains(panel.rightButtonBounds, input.mouseX, input.mouseY);

        computeSlots(input, state);
        // A secondary slot hit counts as being over the panel even when no primary entity is set.
        state.hoverItem = resolveItem(input, state, overPanel || state.secondarySlot >= 0);
        // item is set only while the hold key is down, whereas hoverItem keeps the raw lookup.
        state.item = input.holdingKey ? state.hoverItem : null;
        if (state.primarySlot >= 0 && input.primaryEntity != null) {
            ItemStack primary = primaryItem(input.primaryEntity, state.primarySlot);
            // compact is true when the primary slot is missing or empty but the fallback resolver
            // still returns an item for it.
            state.compact = (primary == null || primary.isEmpty()) && fallbackItem(input.primaryEntity, state.primarySlot) != null;
        }
        return state;
    }

    public static void computeSlots(Input2 input, State state) {
        Player player = input.player;
        SlotLayout layout = input.layout;
        // Material mode, or a missing player or layout, leaves every index at -1.
        if (player == null || layout == null || input.materialMode) return;
        state.inventoryIndex = findStationSlotAt(input.mouseX, input.mouseY, player.hotbar.slots.length, layout, HighlightDrawer.Section.INVENTORY);
        // The hotbar index is probed here in every case, while equipment, backpack and pouch are
        // probed only when the empty-slot view is shown.
        if (!input.showEmptySlot) return;
        state.equipSlotIndex = findIndexAt(input.mouseX, input.mouseY, layout);
        state.backpackIndex = findStationSlotAt(input.mouseX, input.mouseY, player.getBackpackCapacity(), layout, HighlightDrawer.Section.BACKPACK);
        state.pouchIndex = findStationSlotAt(input.mouseX, input.mouseY, player.getLegPouchCapacity(), layout, HighlightDrawer.Section.POUCH);
    }

    private ItemStack resolveItem(Input2 input, State state, boolean overPanel) {
        if (input.player == null) return null;
        if (overPanel) {
            // With fallback enabled, a secondary slot hit takes priority over the primary slot and
            // is resolved by index alone.
            if (input.secondaryEntity != null && input.useFallback && state.secondarySlot >= 0) return indexResolver == null ? null : indexResolver.resolve(state.secondarySlot);
            if (state.primarySlot >= 0) {
                ItemStack primary = primaryItem(input.primaryEntity, state.primarySlot);
                if (primary != null && !primary.isEmpty()) return primary;
                return fallbackItem(input.primaryEntity, state.primarySlot);
            }
            return null;
        }
        // Outside the panel, an item is returned only when the mouse is over the equipment area or
        // the backpack bounds.
        if (input.materialMode || input.itemStats == null || input.layout == null) return null;
        ItemStats stats = input.itemStats;
        boolean overEquipment = HitTest.contains(input.mouseX, input.mouseY, stats.armor, stats.durability, stats.baseValue, stats.upgradeValue);
        boolean overBackpack = contains(stats.secondaryBounds, input.mouseX, input.mouseY);
        if (!overEquipment && !overBackpack) return null;
        Player player = input.player;
        // The expanded view reads only the hotbar below hotbarSize. For example, with hotbarSize 5
        // and 10 slots, index 7 gives null here, but when collapsed it falls through to hotbar
        // item 7 if no other index is set.
        if (input.expanded) return state.inventoryIndex >= 0 && state.inventoryIndex < player.hotbar.hotbarSize ? player.hotbar.getItem(state.inventoryIndex) : null;
        // Collapsed priority is equipment, then backpack, then pouch, then hotbar, with each index
        // range-checked against the current capacity.
        if (state.equipSlotIndex >= 0 && state.equipSlotIndex < SLOT_TYPES.length) return player.getEquipment(SLOT_TYPES[state.equipSlotIndex]);
        if (state.backpackIndex >= 0 && state.backpackIndex < player.getBackpackCapacity()) return player.backpack.getItem(state.backpackIndex);
        if (state.pouchIndex >= 0 && state.pouchIndex < player.getLegPouchCapacity()) return player.legPouch.getItem(state.pouchIndex);
        return state.inventoryIndex >= 0 && state.inventoryIndex < player.hotbar.slots.length ? player.hotbar.getItem(state.inventoryIndex) : null;
    }

    public ItemStack primaryItem(GameObject entity, int slot) {
        return slotResolver == null ? null : slotResolver.resolve(entity, slot);
    }

    public ItemStack fallbackItem(GameObject entity, int slot) {
        return fallbackResolver == null ? null : fallbackResolver.resolve(entity, slot);
    }

    public static int findSlotAt(int mouseX, int mouseY, SlotGrid grid) {
        if (grid == null) return -1;
        // Returns the first of grid.layers square cells that holds the point, or -1 if none does.
        for (int i = 0; i < grid.layers; i++) if (HitTest.contains(mouseX, mouseY, grid.slotX(i), grid.slotY(i), grid.cellSize, grid.cellSize)) return i;
        return -1;
    }

    private static int findIndexAt(int mouseX, int mouseY, SlotLayout layout) {
        // Each equipment header is a square of side panelExtent placed at the layout's header
        // position for that ordinal.
        for (int i = 0; i < SLOT_TYPES.length; i++) if (HitTest.contains(mouseX, mouseY, layout.getHeaderX(i), layout.getHeaderY(i), layout.panelExtent, layout.panelExtent)) return i;
        return -1;
    }

    private static int findStationSlotAt(int mouseX, int mouseY, int count, SlotLayout layout, HighlightDrawer.Section section) {
        float size = layout.slotSize(section);
        // The first matching slot wins, and a count of zero returns -1.
        for (int i = 0; i < count; i++) if (HitTest.contains(mouseX, mouseY, layout.slotX(section, i), layout.slotY(section, i), size, size)) return i;
        return -1;
    }

    public static boolean contains(Rect rect, int x, int y) {
        return rect != null && rect.contains(x, y);
    }

    public static boolean containsPoint(SlotGrid rect, int x, int y) {
        return rect != null && HitTest.contains(x, y, rect.originX, rect.originY, rect.gridWidth, rect.gridHeight);
    }

    @FunctionalInterface
    public interface SlotResolver {
        ItemStack resolve(GameObject entity, int index);
    }

    @FunctionalInterface
    public interface IndexResolver {
        ItemStack resolve(int index);
    }

    /**
     * Per-call input; reset clears every field so that a reused instance carries nothing over.
     */
    public static final class Input2 {
        public int mouseX, mouseY;
        public boolean materialMode, holdingKey, expanded, showEmptySlot, useFallback;
        public Material material;
        public Player player;
        public GameObject primaryEntity, secondaryEntity;
        public ItemStats itemStats;
        public SlotLayout layout;
        public ContainerPanel panel;
        public Input2 reset() {
            mouseX = mouseY = 0;
            materialMode = holdingKey = expanded = showEmptySlot = useFallback = false;
            material = null;
            player = null;
            primaryEntity = secondaryEntity = null;
            itemStats = null;
            layout = null;
            panel = null;
            return this;
        }
    }

    /**
     * Resolver output; -1 in any slot or index field means nothing is hovered there.
     */
    public static final class State {
        public Material material;
        public ItemStack hoverItem, item;
        public int primarySlot, secondarySlot, equipSlotIndex, backpackIndex, pouchIndex, inventoryIndex;
        public boolean inventoryToggle, overLeftButton, overRightButton, showPrice, showOffer, compact;
        State reset() {
            inventoryToggle = false;
            material = null;
            hoverItem = item = null;
            primarySlot = -1;
            secondarySlot = -1;
            overLeftButton = overRightButton = showPrice = showOffer = false;
            compact = false;
            equipSlotIndex = backpackIndex = pouchIndex = inventoryIndex = -1;
            return this;
        }
    }
}
