/*
 * Satisfies a request for up to a given number of one item type from the player's inventories,
 * returning how many were obtained. The leg pouch is drained first, with its stacks reduced
 * directly and any emptied slots cleared and recorded. The hotbar and then the backpack cover the
 * remainder through consumeFromSlot. For ammo, when the worn leg pouch item is a pouch type, each
 * recorded empty slot is then restocked with up to one full stack collected from the hotbar and
 * backpack.
 */
package game.render;

public final class PouchFiller {
    private PouchFiller() {
    }

    public static int fillFromPouches(Player player, Item type, int needed) {
        if (player == null || type == null || needed <= 0) return 0;
        int filled = 0;
        int legPouchCapacity = player.getLegPouchCapacity();
        // One flag per leg pouch slot; fillSlots bounds its loop by the same capacity, so its
        // indices stay inside this array.
        boolean[] emptiedSlots = new boolean[Math.max(0, legPouchCapacity)];
        filled += fillSlots(player.legPouch, legPouchCapacity, type, needed - filled, emptiedSlots);
        // Example: needed 10 with 4 in the leg pouch: that slot is emptied, filled becomes 4, and
        // the hotbar is asked for 6.
        if (filled < needed) {
            filled += countInSlots(player.hotbar, player.hotbar.slots.length, type, needed - filled);
        }
        if (filled < needed) {
            filled += countInSlots(player.backpack, player.getBackpackCapacity(), type, needed - filled);
        }
        // Restocking runs after the request is met, so it draws on whatever the hotbar and
        // backpack still hold.
        if (type.isAmmo() && isPouchType(player.getLegPouchItem())) {
            createPouches(player, type, emptiedSlots);
        }
        return filled;
    }

    /**
     * Sums what consumeFromSlot returns for matching slots, asking each slot only for the count
     * still missing.
     */
    private static int countInSlots(Inventory2 inventory, int maxSlots, Item type, int needed) {
        if (inventory == null || maxSlots <= 0 || needed <= 0) return 0;
        int filled = 0;
        int bound = Math.min(maxSlots, inventory.slots.length);
        for (int slot = 0; slot < bound; slot++) {
            if (filled >= needed) break;
            ItemStack stack = inventory.getItem(slot);
            if (stack == null || stack.type != type) continue;
            filled += inventory.consumeFromSlot(slot, needed - filled);
        }
        return filled;
    }

    private static int fillSlots(Inventory2 inventory, int maxSlots, Item type, int needed, boolean[] emptiedSlots) {
        if (inventory == null || maxSlots <= 0) return 0;
        int filled = 0;
        int bound = Math.min(maxSlots, inventory.slots.length);
        for (int slot = 0; slot < bound; slot++) {
            if (filled >= needed) break;
            ItemStack stack = inventory.getItem(slot);
            if (stack == null || stack.type != type) continue;
            // Removes directly from the stack object, then nulls the slot once it is empty so that
            // createPouches can find it free.
            filled += stack.removeCount(needed - filled);
            if (stack.isEmpty()) {
                inventory.setItem(slot, null);
                // The flag is true only for ammo, so non-ammo types never mark slots for
                // restocking.
                emptiedSlots[slot] = type.isAmmo();
            }
        }
        return filled;
    }

    private static void createPouches(Player player, Item type, boolean[] emptiedSlots) {
        Inventory2 legPouch = player.legPouch;
        for (int slot = 0; slot < emptiedSlots.length; slot++) {
            if (!emptiedSlots[slot]) continue;
            // Skips slots that are occupied or that the player's pouch rules reject for this type.
            if (legPouch.getItem(slot) != null) continue;
            if (!player.legPouchSlotAccepts(slot, type)) continue;
            // Each eligible slot gathers up to type.stackSize through countItems, so several
            // emptied slots each draw their own stack.
            int totalNeeded = countItems(player, type, type.stackSize);
            if (totalNeeded > 0) {
                legPouch.setItem(slot, new ItemStack(type, totalNeeded));
            }
        }
    }

    /**
     * Goes through countInSlots, so it collects items the same way the fill does: hotbar first,
     * backpack for the rest.
     */
    private static int countItems(Player player, Item type, int maxCount) {
        int count = 0;
        count += countInSlots(player.hotbar, player.hotbar.slots.length, type, maxCount);
        if (count < maxCount) {
            count += countInSlots(player.backpack, player.getBackpackCapacity(), type, maxCount - count);
        }
        return count;
    }

    private static boolean isPouchType(Item type) {
        return type == Item.AMMO_POUCH || type == Item.COMBINED_POUCH;
    }
}
