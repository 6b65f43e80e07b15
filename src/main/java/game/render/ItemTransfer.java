/*
 * Moves items out of a source ItemStack into a destination through a caller-supplied adder, in one
 * of two modes. In take mode it checks whether a single unit is left unaccepted and then delegates
 * to an ItemTaker. Otherwise it asks StackTransfer for an extraction, optionally reports the moved
 * count, and clears the destination slot when the extraction marks the stack exhausted.
 */
package game.render;

import java.util.function.BiConsumer;
import java.util.function.BiFunction;

public final class ItemTransfer {
    private ItemTransfer() {
    }

    public static boolean tryTransfer(GameObject dest, int index, ItemStack stack,
                                      BiFunction<Item, Integer, Integer> adder,
                                      boolean allowTake, ItemTaker itemTaker,
                                      boolean notifyTransferred, BiConsumer<Item, Integer> itemTransferred) {
        // A null destination, stack or adder always yields false with no side effects.
        if (dest == null || stack == null || adder == null) return false;
        if (allowTake) {
            // adder::apply adapts the BiFunction to whatever functional type StackTransfer
            // expects; the check is made for an amount of 1 of the stack's type.
            int remaining = StackTransfer.unacceptedAmount(stack.type, 1, adder::apply);
            if (remaining <= 0) return false;
            if (itemTaker == null) return false;
            ItemStack taken = itemTaker.take(dest, index);
            // Success in take mode means only that the taker returned a non-empty stack.
            return taken != null && !taken.isEmpty();
        } else {
            StackTransfer.Extraction ex =
                    StackTransfer.extractFor(stack, adder::apply);
            if (ex.moved <= 0) return false;
            if (notifyTransferred && itemTransferred != null) {
                itemTransferred.accept(stack.type, ex.moved);
            }
            // The slot is cleared only when the index lies inside slots; an out-of-range index
            // still returns true after items moved.
            if (ex.exhausted && dest.slots != null && index >= 0 && index < dest.slots.length) {
                dest.slots[index] = null;
            }
            return true;
        }
    }

    @FunctionalInterface
    public interface ItemTaker {
        ItemStack take(GameObject dest, int index);
    }
}
