/*
 * Reports whether a stack is a backpack-slot item while the player's backpack holds at least one
 * non-empty slot. A null stack, type, player or backpack gives false.
 */
package game.render;

public final class BackpackUtil {
    private BackpackUtil() {}

    public static boolean backpackHoldsItems(Player player, ItemStack stack) {
        if (stack == null || stack.type == null) return false;
        if (stack.type.slot != EquipSlot.BACKPACK) return false;
        return containsItems(player);
    }

    private static boolean containsItems(Player player) {
        if (player == null) return false;
        Inventory2 backpack = player.backpack;
        if (backpack == null) return false;
        int slotCount = backpack.slots.length;
        // Scans the slot indices in order and stops at the first occupied one.
        for (int i = 0; i < slotCount; i++) {
            ItemStack item = backpack.getItem(i);
            if (item != null && !item.isEmpty()) return true;
        }
        return false;
    }
}
