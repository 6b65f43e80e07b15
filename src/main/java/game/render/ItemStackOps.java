/*
 * Performs stack moves on ItemStack objects and reports each outcome as a small immutable result
 * holder. The caller writes the returned stacks back into its own slots. An operation may change
 * the counts of the given stacks through StackOps, and a side that ends up empty is returned as
 * null together with an emptied flag.
 */
package game.render;

public final class ItemStackOps {
    private ItemStackOps() {
    }

    /**
     * success tells whether anything happened, remainder is the split-off stack, and emptied says
     * the source had nothing left.
     */
    public static final class ChainResult {
        public final boolean success;
        public final ItemStack remainder;
        public final boolean emptied;

        ChainResult(boolean success, ItemStack remainder, boolean emptied) {
            this.success = success;
            this.remainder = remainder;
            this.emptied = emptied;
        }
    }

    public static final class TransferResult {
        public final boolean success;
        public final ItemStack source;
        public final ItemStack target;
        public final boolean targetEmptied;

        TransferResult(boolean success, ItemStack source, ItemStack target, boolean targetEmptied) {
            this.success = success;
            this.source = source;
            this.target = target;
            this.targetEmptied = targetEmptied;
        }
    }

    public static final class MergeResult {
        public final boolean success;
        public final ItemStack first;
        public final ItemStack second;
        public final boolean secondEmptied;

        MergeResult(boolean success, ItemStack first, ItemStack second, boolean secondEmptied) {
            this.success = success;
            this.first = first;
            this.second = second;
            this.secondEmptied = secondEmptied;
        }
    }

    public static ItemStack nonEmptyOrNull(ItemStack stack) {
        return stack == null || stack.isEmpty() ? null : stack;
    }

    /**
     * Splits the stack through StackOps.splitHalf and returns the piece it produced. A null or
     * empty split counts as failure and leaves the remainder null.
     */
    public static ChainResult extractContents(ItemStack extractedContents) {
        if (extractedContents == null || extractedContents.isEmpty()) {
            return new ChainResult(false, null, false);
        }

        ItemStack split = StackOps.splitHalf(extractedContents);
        if (split == null || split.isEmpty()) {
            return new ChainResult(false, null, false);
        }
        // emptied is read after the split, so it reflects the source's count once the piece has
        // been taken.
        return new ChainResult(true, split, extractedContents.isEmpty());
    }

    /**
     * The returned first and second replace the caller's two stacks.
     */
    public static MergeResult mergeStacks(ItemStack first, ItemStack second) {
        if (second == null || second.isEmpty()) {
            return new MergeResult(false, first, second, false);
        }
        if (first == null) {
            // When first is null, second moves over whole and its own side becomes empty.
            return new MergeResult(true, second, null, true);
        }
        if (StackOps.isSameStack(first, second) && !first.isFull()) {
            // If nothing moves even though the stacks match, control falls through to the swap
            // below.
            int moved = StackOps.moveAll(first, second);
            if (moved > 0) {
                if (second.isEmpty()) return new MergeResult(true, first, null, true);
                return new MergeResult(true, first, second, false);
            }
        }
        // Stacks that cannot be merged swap places.
        return new MergeResult(true, second, first, false);
    }

    /**
     * Moves a single item between the two stacks. With no source, one item is taken off target to
     * start a new stack.
     */
    public static TransferResult transferStack(ItemStack source, ItemStack target) {
        if (target == null || target.isEmpty()) {
            return new TransferResult(false, source, target, false);
        }
        if (source == null) {
            ItemStack single = StackOps.copyOne(target);
            if (single == null) return new TransferResult(false, source, target, false);
            // copyOne's result is checked before removing, so target loses an item only when a
            // copy exists. Example: a target of 5 becomes 4, and source becomes a one-item stack.
            target.removeCount(1);
            if (target.isEmpty()) return new TransferResult(true, single, null, true);
            return new TransferResult(true, single, target, false);
        }
        // A mismatched or full source leaves both sides untouched.
        if (!StackOps.isSameStack(source, target) || source.isFull()) {
            return new TransferResult(false, source, target, false);
        }
        int moved = StackOps.moveOne(source, target);
        if (moved <= 0) {
            return new TransferResult(false, source, target, false);
        }
        if (target.isEmpty()) return new TransferResult(true, source, null, true);
        return new TransferResult(true, source, target, false);
    }
}
