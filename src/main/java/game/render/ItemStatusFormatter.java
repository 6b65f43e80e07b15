/*
 * Turns an ItemStatusInput into display strings and flags written into a StatusLines the caller
 * owns and reuses. fillStatus resets the flags, then routes the item down one path: weapons, the
 * drill, the toolbox, or everything else. Afterwards it clamps the bar ratio and adds a RELOADING
 * or EMPTY suffix to the category label. ItemStatusInput.setItem resets every per-item field, so
 * one input object can be refilled for each item and the weapon, fuel or durability fields set
 * afterwards.
 */
package game.render;

import java.util.Locale;

public final class ItemStatusFormatter {
    private ItemStatusFormatter() { }

    /**
     * Null arguments throw, but a null item is valid and blanks every output field.
     */
    public static StatusLines fillStatus(StatusLines result, ItemStatusInput input) {
        if (result == null || input == null) {
            throw new IllegalArgumentException("result and input must not be null");
        }
        Item item = input.item;
        if (item == null) {
            clearStatus(result);
            return result;
        }
        // A null action is treated as NONE, so the weapon and item paths never see null.
        WeaponType action = input.action == null ? WeaponType.NONE : input.action;
        result.title = item.getDisplayName().toUpperCase(Locale.ROOT);
        // These resets stop flags left over from the previous item, because the result object is
        // reused.
        result.reloading = false;
        result.empty = false;
        result.showBar = false;
        result.fillRatio = 0f;
        if (item.category == ItemCategory.WEAPON) {
            fillWeaponStatus(result, input, action);
        } else if (item == Item.DRILL) {
            // Negative counts are floored at 0 and then count as empty.
            int fuel = Math.max(0, input.fuelCount);
            result.empty = fuel <= 0;
            result.primaryLine = result.empty ? "FUEL  EMPTY" : "FUEL  " + fuel;
            result.secondaryLine = "ACTION  DRILL";
        } else if (item == Item.TOOLBOX) {
            int durability = Math.max(0, input.durability);
            result.empty = durability <= 0;
            result.primaryLine = "DURABILITY  " + durability + "%";
            result.secondaryLine = "ACTION  DISASSEMBLE / REPAIR";
            result.showBar = true;
            // Durability is read as a percentage, so 150 gives a ratio of 1.5, which the clamp
            // below cuts to 1 while the text still reads 150%.
            result.fillRatio = durability / 100f;
        } else {
            fillItemStatus(result, input, item, action);
        }
        // The single clamp here covers every branch above.
        result.fillRatio = clamp01(result.fillRatio);
        result.category = categoryLabel(item.category);
        // Reloading wins over empty, giving for example "WEAPON SYSTEM  //  RELOADING".
        if (result.reloading) result.category += "  //  RELOADING";
        else if (result.empty) result.category += "  //  EMPTY";
        return result;
    }

    private static void fillWeaponStatus(StatusLines result, ItemStatusInput input, WeaponType action) {
        int magazine = Math.max(0, input.magazineCount);
        int reserve = Math.max(0, input.reserveCount);
        // Airstrikes count reserve as charges, and the bar is full at 3; 2 charges give about
        // 0.67.
        if (action == WeaponType.CALL_AIRSTRIKE) {
            result.empty = reserve <= 0;
            result.primaryLine = result.empty ? "CHARGES  EMPTY" : "CHARGES  " + reserve;
            result.secondaryLine = "REMOTE  READY";
            result.showBar = true;
            result.fillRatio = Math.min(1f, reserve / 3f);
            return;
        }
        // Weapons without a magazine show no bar and are never empty.
        if (!input.usesMagazine) {
            result.primaryLine = "STATUS  READY";
            result.secondaryLine = "ROLE  MELEE";
            return;
        }
        // Capacity is floored at 1, so the division below never divides by zero.
        int capacity = Math.max(1, input.magazineCapacity);
        result.reloading = input.reloadRemaining > 0f;
        // Empty needs both magazine and reserve at 0 and no reload in progress.
        result.empty = !result.reloading && magazine <= 0 && reserve <= 0;
        result.showBar = true;
        if (result.reloading) {
            // Progress is 1 - remaining / duration; remaining 0.5 of 2 gives 0.75, shown as
            // "RELOADING  75%", and a duration of 0 or less shows 0.
            result.fillRatio = input.reloadDuration <= 0f
                    ? 0f
                    : clamp01(1f - input.reloadRemaining / input.reloadDuration);
            result.primaryLine = "RELOADING  " + Math.round(result.fillRatio * 100f) + "%";
        } else {
            // For example, 12 of 30 rounds gives 0.4.
            result.fillRatio = clamp01(magazine / (float) capacity);
            result.primaryLine = result.empty ? "MAGAZINE  EMPTY" : "MAGAZINE  " + magazine + " / " + capacity;
        }
        result.secondaryLine = "RESERVE  " + reserve + "  "
                + (input.reserveItem == null
                ? "AMMO"
                : input.reserveItem.getDisplayName().toUpperCase(Locale.ROOT));
        // Mortars replace the reserve line with deploy state, the rounded angle and the reserve,
        // so 44.6 packed with 3 reads "PACKED  45 DEG  |  3". When packed, the bar and both flags
        // are cleared, so no suffix is added.
        if (action == WeaponType.SHOOT_MORTAR) {
            result.secondaryLine = (input.deployed ? "DEPLOYED" : "PACKED") + "  "
                    + Math.round(input.aimAngle) + " DEG  |  " + reserve;
            if (!input.deployed) {
                result.primaryLine = "STATUS  SETUP REQUIRED";
                result.showBar = false;
                result.empty = false;
                result.reloading = false;
            }
        }
    }

    /**
     * The stack bar appears only when stackSize is above 1; 7 of 20 gives 0.35. When stackSize is
     * 1 the ratio is still set but the bar stays hidden.
     */
    private static void fillItemStatus(StatusLines result, ItemStatusInput input, Item item, WeaponType action) {
        int stack = Math.max(0, input.stackCount);
        int max = Math.max(1, item.stackSize);
        result.primaryLine = max > 1 ? "STACK  " + stack + " / " + max : "STATUS  READY";
        result.showBar = max > 1;
        result.fillRatio = stack / (float) max;
        if (item.category == null) {
            result.secondaryLine = action == WeaponType.NONE ? "ITEM" : "USE  " + actionLabel(action);
            return;
        }
        switch (item.category) {
            case TOOL:
                result.secondaryLine = "ACTION  " + actionLabel(action);
                break;
            case CONSUMABLE:
                result.secondaryLine = "USE  " + actionLabel(action);
                break;
            case THROWABLE:
                result.secondaryLine = input.hasModes
                        ? "MODE  " + orEmpty(input.modeName)
                        : "THROW  " + actionLabel(action);
                break;
            case EQUIPMENT:
                result.secondaryLine = item.slot == null
                        ? "EQUIP  READY"
                        : "SLOT  " + item.slot.name();
                break;
            case MATERIAL:
                // Place-at-cursor materials read "ACTION  PLACE" rather than the generic USE
                // label.
                result.secondaryLine = action == WeaponType.PLACE_AT_CURSOR
                        ? "ACTION  PLACE"
                        : "USE  " + actionLabel(action);
                break;
            case AMMO:
                result.secondaryLine = "TYPE  AMMUNITION";
                break;
            // This catches any category not listed here; WEAPON never arrives, because fillStatus
            // sends it to fillWeaponStatus.
            default:
                result.secondaryLine = action == WeaponType.NONE
                        ? item.category.name()
                        : "USE  " + actionLabel(action);
                break;
        }
    }

    private static String categoryLabel(ItemCategory category) {
        if (category == null) return "ITEM";
        switch (category) {
            case WEAPON:
                return "WEAPON SYSTEM";
            case CONSUMABLE:
                return "CONSUMABLE";
            case TOOL:
                return "FIELD TOOL";
            case THROWABLE:
                return "THROWABLE";
            case MATERIAL:
                return "MATERIAL";
            case AMMO:
                return "AMMUNITION";
            case EQUIPMENT:
                return "EQUIPMENT";
            default:
                return category.name();
        }
    }

    /**
     * Replaces underscores with spaces and drops a trailing " AT CURSOR", so PLACE_AT_CURSOR
     * becomes "PLACE".
     */
    private static String actionLabel(WeaponType action) {
        if (action == null || action == WeaponType.NONE) return "NONE";
        String label = action.name().replace('_', ' ');
        if (label.endsWith(" AT CURSOR")) {
            label = label.substring(0, label.length() - " AT CURSOR".length());
        }
        return label;
    }

    private static void clearStatus(StatusLines result) {
        result.category = "";
        result.title = "";
        result.primaryLine = "";
        result.secondaryLine = "";
        result.reloading = false;
        result.empty = false;
        result.showBar = false;
        result.fillRatio = 0f;
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    private static float clamp01(float value) {
        return Math.max(0f, Math.min(1f, value));
    }

    public static final class ItemStatusInput {
        public Item item;
        public WeaponType action;
        public int stackCount;
        public boolean usesMagazine;
        public int magazineCount;
        public int reserveCount;
        public Item reserveItem;
        public int magazineCapacity;
        public float reloadRemaining;
        public float reloadDuration;
        public boolean deployed;
        public float aimAngle;
        public int fuelCount;
        public int durability;
        public boolean hasModes;
        public String modeName;

        /**
         * Takes the action from the item (NONE for null) and resets every other field, with
         * capacity at 1, so earlier weapon or tool data can't leak into this item.
         */
        public ItemStatusInput setItem(Item item, int stackCount) {
            this.item = item;
            this.action = item == null ? WeaponType.NONE : item.action;
            this.stackCount = stackCount;
            usesMagazine = false;
            magazineCount = 0;
            reserveCount = 0;
            reserveItem = null;
            magazineCapacity = 1;
            reloadRemaining = 0f;
            reloadDuration = 0f;
            deployed = false;
            aimAngle = 0f;
            fuelCount = 0;
            durability = 0;
            hasModes = false;
            modeName = null;
            return this;
        }
    }

    /**
     * Output holder that fillStatus overwrites in place; its strings start empty rather than null.
     */
    public static final class StatusLines {
        public String category = "";
        public String title = "";
        public String primaryLine = "";
        public String secondaryLine = "";
        public boolean reloading;
        public boolean empty;
        public boolean showBar;
        public float fillRatio;
    }
}
