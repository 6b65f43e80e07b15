package game.render;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;

/**
 * Player inventory model.
 * <p>
 * Slots are stored as nullable {@link ItemStack} references. The hotbar is represented
 * by slots {@code [0, hotbarSize)}.
 * <p>
 * This class contains add/remove/query, hotbar helpers, and sorting utilities, with no UI dependencies.
 */
public final class Inventory2 {

	public final ItemStack[] slots;
	public final int hotbarSize;
	public int selectedSlot;

	/**
	 * @param slotCount   total number of slots
	 * @param hotbarSize  number of hotbar slots available; clamped to slotCount
	 */
	public Inventory2(int slotCount, int hotbarSize) {
		if (slotCount <= 0) throw new IllegalArgumentException("slotCount must be > 0");
		if (hotbarSize <= 0) throw new IllegalArgumentException("hotbarSize must be > 0");
		this.slots = new ItemStack[slotCount];
		// The hotbar size is clamped here, so [0, hotbarSize) is always a valid slot range. For
		// example, 4 slots with a hotbar of 9 gives a hotbar of 4.
		this.hotbarSize = Math.min(hotbarSize, slotCount);
		this.selectedSlot = 0;
	}

	/** @return total number of slots */
	public int getSlotCount() {
		return slots.length;
	}

	/** @return hotbar size used for selection (0..hotbarSize-1) */
	public int getHotbarSize() {
		return hotbarSize;
	}

	/** @return currently selected hotbar index */
	public int getSelectedSlot() {
		return selectedSlot;
	}

	/** Sets the selected hotbar slot (0..hotbarSize-1). */
	public void setSelectedSlot(int idx) {
		// Together with the initial 0, this keeps selectedSlot inside the hotbar, so direct
		// indexing by selectedSlot stays in bounds.
		if (idx < 0 || idx >= hotbarSize) return;
		this.selectedSlot = idx;
	}

	/** @return the selected hotbar stack (null for empty selection or out-of-range) */
	public ItemStack getSelectedItem() {
		return getItem(selectedSlot);
	}

	/**
	 * Consumes up to {@code amount} items from the selected hotbar slot.
	 *
	 * @param amount desired consume amount (only 1 is supported)
	 * @return consumed count (0 if none)
	 */
	public int consumeSelected(int amount) {
		ItemStack stack = slots[selectedSlot];
		if (stack == null) return 0;

		int removed = stack.removeCount(1);
		if (stack.isEmpty()) slots[selectedSlot] = null;
		return removed;
	}

	/**
	 * Consumes up to {@code amount} items from the given slot index.
	 *
	 * @param slotIndex slot index (0..slotCount-1)
	 * @param amount    desired consume amount
	 * @return consumed count (0 if empty or out-of-range)
	 */
	public int consumeFromSlot(int slotIndex, int amount) {
		if (slotIndex < 0 || slotIndex >= slots.length || amount <= 0) return 0;
		ItemStack stack = slots[slotIndex];
		if (stack == null) return 0;

		int removed = stack.removeCount(amount);
		if (stack.isEmpty()) slots[slotIndex] = null;
		return removed;
	}

	// === Slot access ===

	/** @return stack at index, or null if empty/out-of-range */
	public ItemStack getItem(int slotIndex) {
		if (slotIndex < 0 || slotIndex >= slots.length) return null;
		return slots[slotIndex];
	}

	/**
	 * Removes and returns the stack from {@code slotIndex}.
	 *
	 * @return removed stack (null if nothing to remove)
	 */
	public ItemStack removeItem(int slotIndex) {
		if (slotIndex < 0 || slotIndex >= slots.length) return null;
		ItemStack returned = slots[slotIndex];
		slots[slotIndex] = null;
		return returned;
	}

	/**
	 * Sets a stack into a slot.
	 * <p>
	 * Empty stacks are normalized to null.
	 */
	public void setItem(int slotIndex, ItemStack stack) {
		if (slotIndex < 0 || slotIndex >= slots.length) return;
		if (stack == null || stack.isEmpty()) {
			slots[slotIndex] = null;
		} else {
			slots[slotIndex] = stack;
		}
	}

	private void swapSlots(int a, int b) {
		if (a < 0 || a >= slots.length || b < 0 || b >= slots.length || a == b) return;
		ItemStack temp = slots[a];
		slots[a] = slots[b];
		slots[b] = temp;
	}

	// === Mutation ===

	/**
	 * Adds items to the inventory, filling existing same-type stacks first, then empty slots.
	 *
	 * @return leftover amount that could not be added
	 */
	public int addItems(Item type, int amount) {
		// A null type returns the amount unchanged, so zero and negative amounts come back as they
		// were.
		if (type == null || amount <= 0) return amount;
		int remaining = amount;

		// 1) Fill existing same-type stacks
		for (int i = 0; i < slots.length && remaining > 0; i++) {
			ItemStack stack = slots[i];
			if (stack == null) continue;
			if (stack.type != type) continue;
			if (stack.isFull()) continue;
			remaining -= stack.addCount(remaining);
		}

		// 2) Place into empty slots
		for (int i = 0; i < slots.length && remaining > 0; i++) {
			if (slots[i] != null) continue;
			int toPlace = Math.min(remaining, type.stackSize);
			slots[i] = new ItemStack(type, toPlace);
			remaining -= toPlace;
		}

		return remaining;
	}

	/**
	 * Adds stackable items preferring non-hotbar slots first, then hotbar slots.
	 *
	 * @return leftover amount that could not be added
	 */
	public int addStackedItems(Item type, int amount) {
		if (type == null || amount <= 0) return amount;

		int hotbarLimit = Math.min(hotbarSize, slots.length);
		int remaining = amount;

		// The four passes run in this order: partial stacks outside the hotbar, empty slots
		// outside it, partial hotbar stacks, then empty hotbar slots. A partial hotbar stack is
		// only topped up once the rest of the inventory is full.
		remaining = fillExistingStacks(type, remaining, hotbarLimit, slots.length);
		remaining = fillEmptySlots(type, remaining, hotbarLimit, slots.length);
		remaining = fillExistingStacks(type, remaining, 0, hotbarLimit);
		remaining = fillEmptySlots(type, remaining, 0, hotbarLimit);

		return remaining;
	}

	/**
	 * Attempts to insert a complete stack into the inventory.
	 *
	 * @param stack stack to insert
	 * @return leftover amount that could not be added
	 */
	public int insertStack(ItemStack stack) {
		if (stack == null || stack.type == null || stack.count <= 0) return 0;

		Item type = stack.type;
		int amount = stack.count;

		// Stackable items are copied into new or existing stacks, so the passed stack's own count
		// is left untouched.
		if (type.stackSize > 1) {
			return addStackedItems(type, amount);
		}

		int hotbarLimit = Math.min(hotbarSize, slots.length);

		// A non-stackable item keeps its stack object: the same reference is stored, first in a
		// free slot outside the hotbar, then in a free hotbar slot.
		for (int i = hotbarLimit; i < slots.length; i++) {
			if (slots[i] == null) {
				slots[i] = stack;
				return 0;
			}
		}

		for (int i = 0; i < hotbarLimit; i++) {
			if (slots[i] == null) {
				slots[i] = stack;
				return 0;
			}
		}

		// When the inventory is full the whole count is returned and the stack is not stored.
		return amount;
	}

	/**
	 * Removes up to {@code amount} items of the requested type across the whole inventory.
	 *
	 * @return actual removed count
	 */
	private int removeItemsOfType(Item type, int amount) {
		if (type == null || amount <= 0) return 0;
		int remaining = amount;
		int removed = 0;

		// Removal scans from slot 0, so hotbar stacks are used up before the rest.
		for (int i = 0; i < slots.length && remaining > 0; i++) {
			ItemStack stack = slots[i];
			if (stack == null) continue;
			if (stack.type != type) continue;

			int removedNow = stack.removeCount(remaining);
			removed += removedNow;
			remaining -= removedNow;
			if (stack.isEmpty()) slots[i] = null;
		}

		return removed;
	}

	// === Queries ===

	/** @return total count for the given type across all slots */
	public int countItem(Item type) {
		if (type == null) return 0;
		int total = 0;
		for (ItemStack stack : slots) {
			if (stack == null) continue;
			if (stack.type == type) total += stack.count;
		}
		return total;
	}

	/** @return number of slots with a non-empty stack */
	public int countOccupiedSlots() {
		int occupied = 0;
		for (ItemStack stack : slots) {
			if (stack != null && !stack.isEmpty()) occupied++;
		}
		return occupied;
	}

	/** @return total item count across all slots */
	private int countAllItems() {
		int total = 0;
		for (ItemStack stack : slots) {
			if (stack == null) continue;
			total += stack.count;
		}
		return total;
	}

	// === Sorting ===

	/** Sorts all slots by category, then display name, then id. Compacts result to the front. */
	private void sortByCategory() {
		// Category order comes from the enum ordinal, and display names compare without regard to
		// case, with the item ordinal breaking ties.
		Comparator<ItemStack> comparator = Comparator
				.comparingInt((ItemStack s) -> s.type.category.ordinal())
				.thenComparing(s -> s.type.getDisplayName(), String.CASE_INSENSITIVE_ORDER)
				.thenComparingInt(s -> s.type.ordinal());
		sortRangeBy(0, comparator);
	}

	/** Same as {@link #sortByCategory()}; the start index is not applied. */
	private void sortByCategoryFrom(int startIndex) {
		Comparator<ItemStack> comparator = Comparator
				.comparingInt((ItemStack s) -> s.type.category.ordinal())
				.thenComparing(s -> s.type.getDisplayName(), String.CASE_INSENSITIVE_ORDER)
				.thenComparingInt(s -> s.type.ordinal());
		sortRangeBy(0, comparator);
	}

	public void sortSlots(int startIndex, boolean sortByCategory) {
		Comparator<ItemStack> comparator = Comparator
				.comparingInt((ItemStack s) -> s.type.category.ordinal())
				.thenComparing(s -> s.type.getDisplayName(), String.CASE_INSENSITIVE_ORDER)
				.thenComparingInt(s -> s.type.ordinal());
		// Passing false reverses the same category, name and id order instead of sorting by name.
		if (!sortByCategory) {
			comparator = comparator.reversed();
		}
		sortRangeBy(startIndex, comparator);
	}

	/** Sorts all slots by name, then category, then id. Compacts result to the front. */
	private void sortByName() {
		Comparator<ItemStack> comparator = Comparator
				.comparing((ItemStack s) -> s.type.getDisplayName(), String.CASE_INSENSITIVE_ORDER)
				.thenComparingInt(s -> s.type.category.ordinal())
				.thenComparingInt(s -> s.type.ordinal());
		sortRangeBy(0, comparator);
	}

	/** Same as {@link #sortByName()}; the start index is not applied. */
	private void sortByNameFrom(int startIndex) {
		Comparator<ItemStack> comparator = Comparator
				.comparing((ItemStack s) -> s.type.getDisplayName(), String.CASE_INSENSITIVE_ORDER)
				.thenComparingInt(s -> s.type.category.ordinal())
				.thenComparingInt(s -> s.type.ordinal());
		sortRangeBy(0, comparator);
	}

	private void sortRangeBy(int startIndex, Comparator<ItemStack> comparator) {
		if (slots.length == 0) return;
		if (comparator == null) return;

		// A negative start is treated as 0, and a start at or past the slot count leaves every
		// slot unchanged.
		int safeStart = Math.max(0, Math.min(startIndex, slots.length));
		if (safeStart >= slots.length) return;

		// Repacking first merges partial stacks of one type, so the sort sees full stacks and the
		// empty slots end up at the tail.
		repackFrom(safeStart);

		List<ItemStack> list = new ArrayList<>();
		for (int i = safeStart; i < slots.length; i++) {
			ItemStack stack = slots[i];
			if (stack != null && !stack.isEmpty()) list.add(stack);
		}

		list.sort(comparator);

		int write = safeStart;
		for (ItemStack stack : list) {
			slots[write++] = stack;
		}
		// Slots after the sorted stacks are cleared so that no stale references stay behind.
		while (write < slots.length) {
			slots[write++] = null;
		}
	}

	private void repackFrom(int startIndex) {
		EnumMap<Item, Integer> totals = new EnumMap<>(Item.class);
		List<ItemStack> nonStackables = new ArrayList<>();

		for (int i = startIndex; i < slots.length; i++) {
			ItemStack stack = slots[i];
			if (stack == null || stack.isEmpty()) continue;
			if (stack.type.stackSize <= 1) {
				nonStackables.add(stack);
			} else {
				totals.merge(stack.type, stack.count, Integer::sum);
			}
		}

		int write = startIndex;
		// Non-stackable items keep their original relative order and are written before every
		// stackable type.
		for (ItemStack stack : nonStackables) {
			if (write >= slots.length) break;
			slots[write++] = stack;
		}

		// Stackable totals are rebuilt in Item declaration order as full stacks. For example, with
		// stack size 64, stacks of 40 and 50 become 64 and 26.
		for (Item type : Item.values()) {
			Integer total = totals.get(type);
			if (total == null || total <= 0) continue;
			int remaining = total;
			while (remaining > 0 && write < slots.length) {
				int put = Math.min(remaining, type.stackSize);
				slots[write++] = new ItemStack(type, put);
				remaining -= put;
			}
		}

		while (write < slots.length) {
			slots[write++] = null;
		}
	}

	private int fillExistingStacks(Item type, int amount, int start, int end) {
		// This returns 0 rather than the amount when nothing is left, so the later passes in
		// addStackedItems pass the 0 along.
		if (amount <= 0) return 0;
		int remaining = amount;

		// The range is clamped to the array, so callers can pass bounds outside it.
		int safeStart = Math.max(0, start);
		int safeEnd = Math.min(slots.length, end);

		for (int i = safeStart; i < safeEnd && remaining > 0; i++) {
			ItemStack stack = slots[i];
			if (stack == null) continue;
			if (stack.type != type) continue;
			if (stack.isFull()) continue;
			remaining -= stack.addCount(remaining);
		}

		return remaining;
	}

	private int fillEmptySlots(Item type, int amount, int start, int end) {
		if (amount <= 0) return 0;
		int remaining = amount;

		int safeStart = Math.max(0, start);
		int safeEnd = Math.min(slots.length, end);

		for (int i = safeStart; i < safeEnd && remaining > 0; i++) {
			if (slots[i] != null) continue;
			int toPlace = Math.min(remaining, type.stackSize);
			slots[i] = new ItemStack(type, toPlace);
			remaining -= toPlace;
		}

		return remaining;
	}
}
