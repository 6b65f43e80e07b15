/*
 * Null- and bounds-checked get, take and set helpers for a GameObject's slots array and for a bare
 * ItemStack array; bad input makes get and take return null and set do nothing.
 */
package game.render;

/**
 * Slot helpers that keep null and index guards out of callers.
 */
public final class SlotAccess {
	private SlotAccess() {}

	public static ItemStack getPlayerSlot(GameObject player, int slotIndex) {
		// A null result does not tell an empty slot apart from a null player, a missing array or
		// an index outside 0 to length-1.
		if (player == null || player.slots == null || slotIndex < 0 || slotIndex >= player.slots.length) return null;
		return player.slots[slotIndex];
	}

	public static ItemStack takePlayerSlot(GameObject player, int slotIndex) {
		if (player == null || player.slots == null || slotIndex < 0 || slotIndex >= player.slots.length) return null;
		ItemStack stack = player.slots[slotIndex];
		player.slots[slotIndex] = null;
		return stack;
	}

	public static void setPlayerSlot(GameObject player, int slotIndex, ItemStack stack) {
		if (player == null || player.slots == null || slotIndex < 0 || slotIndex >= player.slots.length) return;
		// Empty stacks are stored as null, so this setter never leaves an empty stack in a slot.
		player.slots[slotIndex] = stack == null || stack.isEmpty() ? null : stack;
	}

	public static ItemStack getArraySlot(ItemStack[] grid, int index) {
		if (grid == null || index < 0 || index >= grid.length) return null;
		return grid[index];
	}

	public static void setArraySlot(ItemStack[] grid, int index, ItemStack stack) {
		if (grid == null || index < 0 || index >= grid.length) return;
		grid[index] = stack == null || stack.isEmpty() ? null : stack;
	}

	public static ItemStack takeArraySlot(ItemStack[] grid, int index) {
		if (grid == null || index < 0 || index >= grid.length) return null;
		ItemStack stack = grid[index];
		grid[index] = null;
		return stack;
	}
}
