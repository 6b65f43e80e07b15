/*
 * Boolean pass-through helpers plus a drain routine that empties an ItemStack array into a given
 * Inserter and hands any reported leftover to a Spawner.
 */
package game.render;

/**
 * Small item-stack conveniences.
 */
public final class ItemStackUtil {
	private ItemStackUtil() {}

	public static boolean passThrough(boolean value) {
		return value;
	}

	public static boolean anyOf(boolean first, boolean second) {
		return first || second;
	}

	@FunctionalInterface
	public interface Inserter {
		int add(Item item, int amount);
	}

	@FunctionalInterface
	public interface Spawner {
		void spawn(Item item, int amount);
	}

	/** Drains a stack array into an inventory, spawning the amount the inserter reports back. */
	public static void drainStacks(ItemStack[] grid, Inserter into, Spawner spawn) {
		if (grid == null || into == null) return;
		for (int i = 0; i < grid.length; i++) {
			ItemStack stack = grid[i];
			// Every visited cell ends null, empty stacks included, even when a leftover goes
			// unspawned because spawn is null.
			if (stack == null || stack.isEmpty()) {
				grid[i] = null;
				continue;
			}
			// A negative return counts as no leftover; for example, count 8 with add returning 3
			// spawns 3.
			int leftover = Math.max(0, into.add(stack.type, stack.count));
			if (leftover > 0 && spawn != null) spawn.spawn(stack.type, leftover);
			grid[i] = null;
		}
	}
}
