/*
 * Treats the extra field of ammo-type stacks as an ammo counter, and finds stacks in a player's
 * inventories. An item counts as ammo when its action name begins with SHOOT_. For such stacks,
 * extra -1 means unlimited ammo and a positive value holds a finite count. Each read and write
 * checks the type first. Lookups compare references, so only the same stack object matches.
 */
package game.render;

public final class AmmoUtils {
    /**
     * Matches the default extra that ItemStack gives ammo-type stacks.
     */
    private static final int UNLIMITED_AMMO = -1;
    private static final int MIN_AMMO = 1;

    private AmmoUtils() {
    }

    public static int getInitialAmmo(Item item) {
        return isAmmoType(item) ? UNLIMITED_AMMO : 0;
    }

    public static boolean isUnlimitedAmmo(ItemStack stack) {
        return stack != null && isAmmoType(stack.type) && stack.extra == UNLIMITED_AMMO;
    }

    // A positive extra value stores the ammo count plus one.
    public static boolean hasAmmo(ItemStack stack) {
        return stack != null && isAmmoType(stack.type) && stack.extra > 0;
    }

    public static int getAmmoCount(ItemStack stack) {
        if (!hasAmmo(stack)) return 0;
        // Example: extra 6 gives 5 rounds, and extra 1 gives 0.
        return Math.max(0, stack.extra - MIN_AMMO);
    }

    public static void setAmmoCount(ItemStack stack, int ammoCount) {
        if (stack == null || !isAmmoType(stack.type)) return;
        // A negative count is stored as 1, meaning zero rounds. A count of 5 is stored as 6.
        stack.extra = MIN_AMMO + Math.max(0, ammoCount);
    }

    public static boolean containsItem(Player player, ItemStack stack) {
        if (player == null || stack == null) return false;

        if (containsInSlots(player.hotbar, player.hotbar.slots.length, stack)) return true;
        if (containsInSlots(player.backpack, player.backpack.slots.length, stack)) return true;
        if (containsInSlots(player.legPouch, player.legPouch.slots.length, stack)) return true;

        for (EquipSlot slot : EquipSlot.values()) {
            if (player.getEquipment(slot) == stack) return true;
        }
        return false;
    }

    public static boolean containsInSlots(Inventory2 inventory, int slots, ItemStack stack) {
        if (inventory == null) return false;
        // The requested slot count is clamped to the array length, and a negative count checks
        // nothing.
        int limit = Math.min(Math.max(0, slots), inventory.slots.length);
        for (int i = 0; i < limit; i++) {
            if (inventory.getItem(i) == stack) return true;
        }
        return false;
    }

    public static boolean isAmmoType(Item item) {
        return item != null && item.action != null && item.action.name().startsWith("SHOOT_");
    }
}
