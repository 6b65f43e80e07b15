/*
 * Empties a range of Inventory2 slots through getItem and setItem and reports how many slots held
 * a non-empty stack.
 */
package game.render;

/**
 * Small inventory helpers.
 */
public final class InventoryRangeUtil {
	private InventoryRangeUtil() {}

	public static int clearRange(Inventory2 inv, int startInclusive, int endExclusive) {
		if (inv == null) return 0;
		int start = Math.max(0, Math.min(startInclusive, inv.getSlotCount()));
		// End is clamped to at least start, so a reversed range like 5 to 2 clears nothing and
		// returns 0.
		int end = Math.max(start, Math.min(endExclusive, inv.getSlotCount()));
		int removed = 0;
		for (int i = start; i < end; i++) {
			ItemStack stack = inv.getItem(i);
			if (stack == null || stack.isEmpty()) continue;
			inv.setItem(i, null);
			removed++;
		}
		return removed;
	}
}
