/*
 * Holds per-frame overlay state that SlotOverlayRenderer reads: up to four planned slot entries
 * and one focused slot. Callers reset it, add entries with addSlot and set the focus with
 * setFocus. The grid and its entries are reused, so nothing is allocated per frame.
 */
package game.render;

/** Reusable, bounded render state for planned slot items and the focused slot. */
public final class ItemSlotGrid {
    private static final int MAX_SLOTS = 4;
    public final SlotEntry[] slots;
    public int count;
    public boolean visible;
    public int focusSlot;
    public Item focusItem;
    public int focusCount;
    public boolean focusHighlight;
    public ItemStack focusStack;

    /**
     * All four entries are created once here, so addSlot and reset can overwrite them in place.
     */
    public ItemSlotGrid() { slots = new SlotEntry[MAX_SLOTS]; for (int i = 0; i < slots.length; i++) slots[i] = new SlotEntry(); }
    public ItemSlotGrid reset() { visible = false; count = 0; focusSlot = 0; focusItem = null; focusCount = 0; focusHighlight = false; focusStack = null;
        for (SlotEntry slot : slots) slot.clear(); return this; }
    public ItemSlotGrid addSlot(int slot, Item item, int count, ItemStack stack) {
        // An entry past the fourth, or one with a null item or a count of zero or less, is dropped
        // without notice.
        if (this.count < slots.length && item != null && count > 0) slots[this.count++].set(slot, item, count, stack); return this; }
    public ItemSlotGrid setFocus(int slot, Item item, int count, boolean highlighted, ItemStack stack) {
        // visible depends only on the focus item. Entries added with addSlot are therefore drawn
        // only after setFocus receives a non-null item. A count of 0 or less becomes 1.
        visible = item != null; focusSlot = slot; focusItem = item; focusCount = Math.max(1, count);
        focusHighlight = highlighted; focusStack = stack; return this; }

    public static final class SlotEntry {
        public int slotIndex;
        public Item item;
        public int required;
        public ItemStack stack;
        void set(int slot, Item item, int required, ItemStack stack) { slotIndex = slot; this.item = item; this.required = required; this.stack = stack; }
        void clear() { slotIndex = 0; item = null; required = 0; stack = null; }
    }
}
