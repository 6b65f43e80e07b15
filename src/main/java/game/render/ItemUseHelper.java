/*
 * Hands a stack's items to an absorb function through StackTransfer, and reports whether anything
 * happened.
 */
package game.render;

import java.util.function.BiFunction;
import java.util.function.Consumer;

public final class ItemUseHelper {
    private ItemUseHelper() {
    }

    public static boolean useItem(ItemStack stack, BiFunction<Item, Integer, Integer> absorb, Consumer<Integer> dropOverflow, Runnable onExhausted) {
        if (stack == null || stack.isEmpty() || absorb == null) return false;
        StackTransfer.Extraction extraction = StackTransfer.extractFor(stack, absorb::apply);
        // Returns true only when StackTransfer reports a positive moved amount. onExhausted runs
        // only if the extraction is also reported exhausted.
        if (extraction.moved <= 0) return false;
        if (extraction.exhausted && onExhausted != null) onExhausted.run();
        return true;
    }

    public static boolean useItemWithCallback(ItemStack selected, BiFunction<Item, Integer, Integer> absorb, Consumer<Integer> dropOverflow) {
        if (selected == null || selected.isEmpty() || absorb == null || dropOverflow == null) return false;
        int rejected = StackTransfer.unacceptedAmount(selected.getType(), selected.getCount(), absorb::apply);
        // The amount that absorb does not accept goes to dropOverflow. If nothing is rejected, the
        // method returns false and makes no callback.
        if (rejected <= 0) return false;
        dropOverflow.accept(rejected);
        return true;
    }
}
