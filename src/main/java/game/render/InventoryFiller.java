/*
 * Places a number of items into containers and player inventories, and returns how many could not
 * be placed. Each path first tops up existing non-full stacks of the same item, then opens empty
 * slots, so partial stacks fill before new ones appear. The player insert methods run a chain:
 * optionally equip one item into its equipment slot, then the leg pouch, optionally the hotbar,
 * then the backpack. Each step takes the amount the step before reports. countAvailableSpace is
 * the read-only counterpart and sums free room without changing any stack.
 */
package game.render;

public final class InventoryFiller {
    /**
     * fillStorage calls this with the container before it reads the container's slots.
     */
    @FunctionalInterface
    public interface Ensurer {
        void ensure(GameObject entity);
    }

    private InventoryFiller() {
    }

    public static int fillStorage(GameObject container, Item item, int count, Ensurer ensurer) {
        // When there is nothing to do, the full count is returned, so callers see every item as
        // left over.
        if (container == null || item == null || count <= 0) return count;
        if (ensurer != null) ensurer.ensure(container);
        // This is checked after the ensurer, so slots the ensurer sets are seen.
        if (container.slots == null || container.slots.length <= 0) return count;

        int remaining = count;
        for (int i = 0; i < container.slots.length && remaining > 0; i++) {
            ItemStack slot = container.slots[i];
            if (slot == null || slot.getType() != item || slot.isFull()) continue;
            // addCount returns only what fit. A stack holding 12 of 30 takes 18, and the rest
            // carries on.
            remaining -= slot.addCount(remaining);
        }
        for (int i = 0; i < container.slots.length && remaining > 0; i++) {
            if (container.slots[i] != null) continue;
            // A new stack holds at most stackSize. 70 items with stackSize 30 fill three empty
            // slots with 30, 30 and 10.
            int amount = Math.min(remaining, item.stackSize);
            container.slots[i] = new ItemStack(item, amount);
            remaining -= amount;
        }
        return remaining;
    }

    public static int fillSlots(Player player, int slotCount, Item item, int count) {
        if (player == null || item == null || count <= 0 || slotCount <= 0) return count;

        Inventory2 inventory = player.backpack;
        int remaining = count;
        // Works on the first slotCount backpack slots, with the same two passes as fillStorage.
        for (int i = 0; i < slotCount && remaining > 0; i++) {
            ItemStack slot = inventory.getItem(i);
            if (slot == null || slot.getType() != item || slot.isFull()) continue;
            remaining -= slot.addCount(remaining);
        }
        for (int i = 0; i < slotCount && remaining > 0; i++) {
            if (inventory.getItem(i) != null) continue;
            int amount = Math.min(remaining, item.stackSize);
            inventory.setItem(i, new ItemStack(item, amount));
            remaining -= amount;
        }
        return remaining;
    }

    public static int insertStacked(Player player, int slotCount, Item item, int count, boolean autoEquipAmmoPackSlot) {
        if (player == null || item == null || count <= 0) return count;
        int remaining = count;
        // One item is equipped only when the item has a slot and that slot is empty. The count
        // drops by one only if reading the equipment back afterwards gives non-null.
        if (autoEquipAmmoPackSlot && item.hasSlot() && item.slot != null
                && player.getEquipment(item.slot) == null) {
            player.setEquipment(item.slot, new ItemStack(item, 1));
            if (player.getEquipment(item.slot) != null) remaining = Math.max(0, remaining - 1);
        }
        if (remaining <= 0) return 0;

        // countPouchCapacity already adds into matching leg-pouch stacks, and its result is the
        // amount still unplaced.
        int placeable = countPouchCapacity(player, item, remaining);
        if (placeable <= 0) return 0;

        // The hotbar's result is passed on as the amount the backpack must still take. Zero or
        // less ends the chain with 0.
        int added = player.hotbar.addStackedItems(item, placeable);
        if (added <= 0) return 0;
        return fillSlots(player, slotCount, item, added);
    }

    public static int insertStackedFallback(Player player, int backpackSlots, Item item, int count, boolean autoEquipAmmoPackSlot) {
        if (player == null || item == null || count <= 0) return count;
        int remaining = count;
        if (autoEquipAmmoPackSlot && item.hasSlot() && item.slot != null
                && player.getEquipment(item.slot) == null) {
            player.setEquipment(item.slot, new ItemStack(item, 1));
            if (player.getEquipment(item.slot) != null) remaining = Math.max(0, remaining - 1);
        }
        if (remaining <= 0) return 0;

        int pouchCapacity = countPouchCapacity(player, item, remaining);
        if (pouchCapacity <= 0) return 0;

        // Unlike insertStacked, this tops up matching backpack stacks before trying the hotbar.
        int placed = fillPouchSlots(player, backpackSlots, item, pouchCapacity);
        if (placed <= 0) return 0;

        int added = player.hotbar.addStackedItems(item, placed);
        if (added <= 0) return 0;
        return fillSlots(player, backpackSlots, item, added);
    }

    public static int countPouchCapacity(Player player, Item item, int count) {
        // Null inputs or a non-positive count leave pouch null, so the count comes back unchanged.
        Item pouch = (player == null || item == null || count <= 0) ? null : player.getLegPouchItem();
        if (pouch == null) return count;
        // Only these three pouch items take part. Any other leg-pouch item leaves the count
        // untouched.
        if (pouch != Item.BANDAGE_POUCH && pouch != Item.AMMO_POUCH && pouch != Item.COMBINED_POUCH) return count;

        Inventory2 inventory = player.legPouch;
        // The number of slots comes from getLegPouchCapacity, not from the pouch inventory's array
        // length.
        int slotCount = player.getLegPouchCapacity();
        if (inventory == null || slotCount <= 0) return count;

        int capacity = count;
        for (int i = 0; i < slotCount && capacity > 0; i++) {
            ItemStack slot = inventory.getItem(i);
            if (slot == null || slot.getType() != item || slot.isFull()) continue;
            capacity -= slot.addCount(capacity);
        }
        return capacity;
    }

    public static int insertIntoPouches(Player player, int backpackSlots, Item item, int count, boolean autoEquipAmmoPackSlot) {
        if (player == null || item == null || count <= 0) return count;
        int remaining = count;
        if (autoEquipAmmoPackSlot && item.hasSlot() && item.slot != null
                && player.getEquipment(item.slot) == null) {
            player.setEquipment(item.slot, new ItemStack(item, 1));
            if (player.getEquipment(item.slot) != null) remaining = Math.max(0, remaining - 1);
        }
        if (remaining <= 0) return 0;

        int pouchCapacity = countPouchCapacity(player, item, remaining);
        if (pouchCapacity <= 0) return 0;

        // This pass only tops up stacks in the first hotbarSize hotbar slots. It does not fill
        // empty hotbar slots.
        for (int i = 0, n = Math.max(0, player.hotbar.hotbarSize); i < n && pouchCapacity > 0; i++) {
            ItemStack slot = player.hotbar.getItem(i);
            if (slot == null || slot.getType() != item || slot.isFull()) continue;
            pouchCapacity -= slot.addCount(pouchCapacity);
        }

        if (pouchCapacity <= 0) return 0;

        int placed = fillPouchSlots(player, backpackSlots, item, pouchCapacity);
        if (placed <= 0) return 0;

        int overflow = player.hotbar.addStackedItems(item, placed);
        if (overflow <= 0) return 0;
        return fillSlots(player, backpackSlots, item, overflow);
    }

    /**
     * Tops up existing matching stacks in the first backpackSlots backpack slots, clamped to the
     * backpack's size. It never fills empty slots.
     */
    public static int fillPouchSlots(Player player, int backpackSlots, Item item, int count) {
        if (player == null || item == null || count <= 0 || backpackSlots <= 0) return count;
        Inventory2 inventory = player.backpack;
        int slotCount = Math.min(backpackSlots, inventory.slots.length);
        int remaining = count;
        for (int i = 0; i < slotCount && remaining > 0; i++) {
            ItemStack slot = inventory.getItem(i);
            if (slot == null || slot.getType() != item || slot.isFull()) continue;
            remaining -= slot.addCount(remaining);
        }
        return remaining;
    }

    public static int countAvailableSpace(Player player, int slotCount, Item item) {
        if (player == null || item == null) return 0;

        // Counts without changing anything. An empty slot adds stackSize, a matching non-full
        // stack adds the gap, and other items add nothing. With stackSize 30, one empty slot and
        // one stack of 12 give 48.
        int capacity = 0;
        // The hotbar is scanned from hotbarSize to its end and then from 0, so each hotbar slot is
        // counted once.
        for (int i = player.hotbar.hotbarSize; i < player.hotbar.slots.length; i++) {
            ItemStack slot = player.hotbar.getItem(i);
            if (slot == null) {
                capacity += item.stackSize;
            } else if (slot.getType() == item && !slot.isFull()) {
                capacity += item.stackSize - slot.getCount();
            }
        }
        for (int i = 0, n = player.hotbar.hotbarSize; i < n; i++) {
            ItemStack slot = player.hotbar.getItem(i);
            if (slot == null) {
                capacity += item.stackSize;
            } else if (slot.getType() == item && !slot.isFull()) {
                capacity += item.stackSize - slot.getCount();
            }
        }
        // countFreeSpace counts the backpack slots, up to slotCount.
        capacity += countFreeSpace(player, slotCount, item);
        return capacity;
    }

    private static int countFreeSpace(Player player, int slotCount, Item item) {
        if (player == null || item == null || slotCount <= 0) return 0;
        int capacity = 0;
        Inventory2 inventory = player.backpack;
        for (int i = 0; i < slotCount; i++) {
            ItemStack slot = inventory.getItem(i);
            if (slot == null) {
                capacity += item.stackSize;
            } else if (slot.getType() == item && !slot.isFull()) {
                capacity += item.stackSize - slot.getCount();
            }
        }
        return capacity;
    }
}
