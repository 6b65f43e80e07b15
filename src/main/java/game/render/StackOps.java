/*
 * Moves counts between item stacks for cursor interactions, each operation returning null or 0
 * when the stacks are missing, empty or of different types.
 */
package game.render;

public final class StackOps {
    private StackOps() {}

    public static ItemStack splitHalf(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return null;
        }
        // Takes the larger half: a count of 5 removes 3, leaving 2, and the new stack holds
        // whatever removeCount reports.
        int removed = stack.removeCount(Math.max(1, (stack.count + 1) / 2));
        return removed > 0 ? new ItemStack(stack.type, removed) : null;
    }

    public static int moveAll(ItemStack cursor, ItemStack targetSlot) {
        if (!isSameStack(cursor, targetSlot) || cursor.isFull()) {
            return 0;
        }
        // The target loses only what the cursor accepted, so a nearly full cursor leaves the rest
        // in place.
        int moved = cursor.addCount(Math.max(0, targetSlot.count));
        if (moved > 0) {
            targetSlot.removeCount(moved);
        }
        return moved;
    }

    public static int moveOne(ItemStack cursor, ItemStack targetSlot) {
        if (!isSameStack(cursor, targetSlot) || cursor.isFull()) {
            return 0;
        }
        int moved = cursor.addCount(1);
        if (moved > 0) {
            targetSlot.removeCount(moved);
        }
        return moved;
    }

    public static ItemStack copyOne(ItemStack stack) {
        return stack == null || stack.isEmpty() ? null : new ItemStack(stack.type, 1);
    }

    public static boolean isSameStack(ItemStack a, ItemStack b) {
        // Types are compared by reference.
        return a != null && b != null && !a.isEmpty() && !b.isEmpty() && a.type == b.type;
    }
}
