/*
 * Compacts and sorts an ItemStack array in place. Null and empty entries are dropped, and partial
 * stacks are merged into earlier stacks of the same type and extra. The result is ordered by item
 * type with the given comparator and written back from index 0, with the tail nulled.
 */
package game.render;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class StackSorter {
    private StackSorter() {
    }

    public static void sortStacks(ItemStack[] stacks, boolean ascending, Comparator<Item> orderingByName) {
        if (stacks == null || orderingByName == null) return;
        List<ItemStack> sorted = new ArrayList<>();
        for (ItemStack stack : stacks) {
            if (stack == null || stack.isEmpty()) continue;
            mergeStack(sorted, stack);
        }
        // List.sort is stable, so stacks of equal type keep their merge order in either direction.
        Comparator<ItemStack> comparator = (a, b) -> orderingByName.compare(a.type, b.type);
        if (!ascending) {
            comparator = comparator.reversed();
        }
        sorted.sort(comparator);
        int idx = 0;
        // The surviving stack objects are written back, so the array holds the same instances,
        // possibly with changed counts.
        for (ItemStack stack : sorted) {
            if (idx >= stacks.length) break;
            stacks[idx++] = stack;
        }
        while (idx < stacks.length) {
            stacks[idx++] = null;
        }
    }

    private static void mergeStack(List<ItemStack> sorted, ItemStack stack) {
        // Types whose stack size is 1 or less are never merged.
        if (stack.type.stackSize <= 1) {
            sorted.add(stack);
            return;
        }
        for (ItemStack target : sorted) {
            if (target.type != stack.type) continue;
            // extra is compared by reference, so only stacks sharing the same extra object merge.
            if (target.extra != stack.extra) continue;
            if (target.isFull()) continue;
            // Removes from the source whatever addCount reports, then moves on to the next partial
            // target until the source is empty.
            stack.removeCount(target.addCount(stack.count));
            if (stack.isEmpty()) return;
        }
        sorted.add(stack);
    }
}
