/*
 * Small null and placement checks for slot stacks.
 */
package game.render;

public final class SlotChecks {
    private SlotChecks() {}

    public static boolean isNull(ItemStack stack) {
        return stack == null;
    }

    /**
     * Placement needs an empty target slot and a non-empty candidate whose type accepts that
     * equipment slot.
     */
    public static boolean canPlace(EquipSlot slot, ItemStack current, ItemStack candidate) {
        return slot != null && current == null && candidate != null
                && !candidate.isEmpty() && candidate.type != null
                && candidate.type.isInSlot(slot);
    }
}
