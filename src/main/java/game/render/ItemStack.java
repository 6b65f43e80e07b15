/*
 * Holds an item type, a count, and a free-form extra integer whose meaning depends on the item. At
 * creation the count is kept between 1 and the type's stackSize. Examples of extra are the ammo
 * counter read by AmmoUtils and the toolbox quality read by ToolboxDurability.
 */
package game.render;

public final class ItemStack {
    public final Item type;
    public int count;
    public int extra;

    public ItemStack(Item type, int count) {
        this(type, count, AmmoUtils.isAmmoType(type) ? -1 : 0);
    }

    public ItemStack(Item type, int count, int extra) {
        if (type == null) throw new IllegalArgumentException("item must not be null");
        if (count <= 0) throw new IllegalArgumentException("amount must be > 0");
        this.type = type;
        // Any amount over stackSize is dropped: 50 with stackSize 30 stores 30.
        this.count = Math.min(count, type.stackSize);
        this.extra = extra;
    }

    public Item getType() { return type; }
    public int getCount() { return count; }
    private int getMaxStack() { return type.stackSize; }
    public int getExtra() { return extra; }
    public void setExtra(int value) { extra = value; }
    public boolean isFull() { return count >= type.stackSize; }
    private int getRemainingCapacity() { return Math.max(0, type.stackSize - count); }

    public int addCount(int amount) {
        if (amount <= 0) return 0;
        // Adds only up to the free room and returns what was taken, so callers can subtract it
        // from what they still hold.
        int added = Math.min(amount, getRemainingCapacity());
        count += added;
        return added;
    }

    public int removeCount(int amount) {
        if (amount <= 0) return 0;
        int removed = Math.min(amount, count);
        count -= removed;
        return removed;
    }

    /**
     * removeCount can bring count to 0, which leaves the stack object in place but empty.
     */
    public boolean isEmpty() { return count <= 0; }

    private ItemStack copy() {
        return new ItemStack(type, count, extra);
    }
}
