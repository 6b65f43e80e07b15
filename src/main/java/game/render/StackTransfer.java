package game.render;

/**
 * Shared stack-transfer helpers for inventories, drops, and container slots.
 */
public final class StackTransfer {
	private StackTransfer() {}

	@FunctionalInterface
	public interface Acceptor {
		int add(Item item, int amount);
	}

	public static final class Extraction {
		public final int overflow;
		public final int moved;
		public final boolean exhausted;

		Extraction(int overflow, int moved, boolean exhausted) {
			this.overflow = overflow;
			this.moved = moved;
			this.exhausted = exhausted;
		}
	}

	public static int unacceptedAmount(Item item, int count, Acceptor acceptor) {
		// Invalid input reports nothing unaccepted. The acceptor returns its leftover, so count 10
		// with the acceptor returning 4 gives 4, and a return above 10 gives 10.
		if (item == null || count <= 0 || acceptor == null) return 0;
		return Math.min(count, Math.max(0, acceptor.add(item, count)));
	}

	/**
	 * Offers the stack to the acceptor, which returns what it did not take (the leftover, as
	 * InventoryFiller and Inventory2 do), and removes the taken part from the stack.
	 */
	public static Extraction extractFor(ItemStack stack, Acceptor acceptor) {
		// Nothing offered, nothing moved.
		if (stack == null || stack.isEmpty() || acceptor == null) {
			return new Extraction(0, 0, false);
		}
		int leftover = Math.min(stack.count, Math.max(0, acceptor.add(stack.type, stack.count)));
		// For example, count 10 with the acceptor returning 3 moves 7, which is removed from the
		// stack, and leaves overflow 3. exhausted is true only once the stack is empty afterwards.
		int moved = stack.count - leftover;
		if (moved > 0) {
			stack.removeCount(moved);
		}
		return new Extraction(leftover, moved, stack.isEmpty());
	}
}
