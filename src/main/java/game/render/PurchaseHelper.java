/*
 * Buys an item from a shop stack in fixed-size batches, each costing the same price. Space checks,
 * balance, payment and adding to the buyer all go through the four callback interfaces, so the
 * loop works with any inventory or wallet. The outcome reports units bought, credits spent and,
 * when nothing was bought, why the loop stopped.
 */
package game.render;

final class PurchaseHelper {
    private PurchaseHelper() {}

    /**
     * Per batch the order is space, balance, payment, then add; the price is paid before the items
     * are added. Example: stack of 25, batchSize 10, maxBatches 3 buys 10, 10 and then 5.
     */
    static PurchaseOutcome purchase(ItemStack shopStack, int maxBatches, int batchSize, int price,
                                    CapacityCheck capacity, CreditSource credits,
                                    CreditSpender spender, StackAdder adder) {
        if (shopStack == null || shopStack.isEmpty() || maxBatches <= 0 || batchSize <= 0 || price <= 0
                || capacity == null || credits == null || spender == null || adder == null) {
            return new PurchaseOutcome(0, 0, PurchaseResult.NONE);
        }
        int remainingBatches = Math.max(1, maxBatches);
        int boughtTotal = 0;
        int spentTotal = 0;
        PurchaseResult result = PurchaseResult.NONE;
        Item item = shopStack.type;
        while (remainingBatches-- > 0 && !shopStack.isEmpty()) {
            int batchAmount = Math.min(batchSize, shopStack.count);
            if (batchAmount <= 0) break;
            if (capacity.capacityFor(item) < batchAmount) {
                // A stop reason is kept only when nothing was bought yet; after a partial purchase
                // the result stays NONE.
                if (boughtTotal <= 0) result = PurchaseResult.NO_SPACE;
                break;
            }
            if (credits.credits() < price) {
                if (boughtTotal <= 0) result = PurchaseResult.NEED_CREDITS;
                break;
            }
            boolean paid = spender.spend(price);
            // A refused payment ends the loop without counting that batch or its price.
            if (!paid) break;
            int leftoverAmount = adder.add(item, batchAmount);
            int addedAmount = batchAmount - Math.max(0, leftoverAmount);
            if (addedAmount > 0) shopStack.removeCount(addedAmount);
            boughtTotal += addedAmount;
            spentTotal += price;
            // On leftover, the loop stops after the added part and the paid price are
            // counted.
            if (leftoverAmount > 0) {
                break;
            }
        }
        return new PurchaseOutcome(boughtTotal, spentTotal, result);
    }

    enum PurchaseResult { NONE, NO_SPACE, NEED_CREDITS }

    @FunctionalInterface
    interface CapacityCheck {
        int capacityFor(Item item);
    }

    @FunctionalInterface
    interface CreditSource {
        int credits();
    }

    @FunctionalInterface
    interface CreditSpender {
        boolean spend(int amount);
    }

    @FunctionalInterface
    interface StackAdder {
        /**
         * Returns the number of units that could not be added; purchase treats any positive value
         * as the last batch.
         */
        int add(Item item, int amount);
    }

    static final class PurchaseOutcome {
        final int bought;
        final int spent;
        final PurchaseResult result;

        PurchaseOutcome(int bought, int spent, PurchaseResult result) {
            this.bought = bought;
            this.spent = spent;
            this.result = result == null ? PurchaseResult.NONE : result;
        }
    }
}
