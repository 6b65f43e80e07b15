/*
 * Decides whether ammunition can move from the held pouch stack to its weapon type and bundles the
 * answer as a TransferPlan. planTransfer runs flag and null checks first, then the support
 * predicate, the ammo lookup, the state map and last the count reader, returning the shared EMPTY
 * plan at the first failure.
 */
package game.render;

import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

public final class TransferPlanner {

    private TransferPlanner() {
    }

    public static TransferPlan planTransfer(
        boolean pouchVisible,
        boolean linked,
        ItemStack pouchHeld,
        Map<WeaponType, WeaponState> stateMap,
        Predicate<WeaponType> supportsAmmoTransfer,
        Function<WeaponType, Item> ammoLookup,
        CountReader freshAmmoCount
    ) {
        if (!pouchVisible || !linked || pouchHeld == null || pouchHeld.type == null) {
            return TransferPlan.EMPTY;
        }

        Item sourceItem = pouchHeld.type;
        WeaponType key = sourceItem.action;
        if (key == null || supportsAmmoTransfer == null || !supportsAmmoTransfer.test(key) || ammoLookup == null || freshAmmoCount == null) {
            return TransferPlan.EMPTY;
        }

        Item slot = ammoLookup.apply(key);
        if (slot == null) {
            return TransferPlan.EMPTY;
        }

        WeaponState info = stateMap == null ? null : stateMap.get(key);
        if (info == null) {
            return TransferPlan.EMPTY;
        }

        // A negative count becomes 0 and, like 0, yields EMPTY, so a valid plan always carries an
        // amount of at least 1.
        int amount = Math.max(0, freshAmmoCount.read(pouchHeld, key, info));
        if (amount <= 0) {
            return TransferPlan.EMPTY;
        }

        return new TransferPlan(true, key, slot, info, amount);
    }

    /**
     * A negative removal counts as none: (5, 8) gives 0 and (5, -3) gives 5.
     */
    public static int subtractClamped(int current, int removed) {
        return Math.max(0, current - Math.max(0, removed));
    }

    public static int clampToZero(int value) {
        return Math.max(0, value);
    }

    public interface CountReader {
        int read(ItemStack pouchHeld, WeaponType key, WeaponState info);
    }

    public static final class TransferPlan {
        /**
         * Shared rejection: valid is false, every reference null and amount 0, so checking valid
         * is enough to tell it apart.
         */
        static final TransferPlan EMPTY = new TransferPlan(false, null, null, null, 0);

        public final boolean valid;
        public final WeaponType key;
        public final Item slot;
        public final WeaponState info;
        public final int amount;

        TransferPlan(boolean valid, WeaponType key, Item slot, WeaponState info, int amount) {
            this.valid = valid;
            this.key = key;
            this.slot = slot;
            this.info = info;
            this.amount = amount;
        }
    }
}
