/*
 * Builds the count text shown for an item stack by choosing one numeric source: a turret resolver,
 * a weapon's per-state value, an airstrike counter, or the stack's own count. The caller supplies
 * each source as a functional interface, and describe only decides the order in which they are
 * tried.
 */
package game.render;

import java.util.Map;

public final class DescriptionFormatter {
    @FunctionalInterface
    public interface ValueResolver {
        int resolve(ItemStack stack);
    }

    @FunctionalInterface
    public interface AbilityFilter {
        boolean test(WeaponType type);
    }

    @FunctionalInterface
    public interface AbilityValueResolver {
        int resolve(ItemStack stack, WeaponType type, WeaponState state);
    }

    @FunctionalInterface
    public interface AbilityCounter {
        int count(WeaponType type);
    }

    private DescriptionFormatter() {}

    public static String describe(ItemStack stack, Map<WeaponType, WeaponState> weapons, ValueResolver turretCount,
                                  AbilityFilter usesUses, AbilityValueResolver usesValue, AbilityCounter airstrikeCount) {
        // A null stack gives empty text rather than "0".
        if (stack == null) return "";
        if (stack.type != null && stack.type == Item.FRIENDLY_TURRET) {
            return String.valueOf(turretCount.resolve(stack));
        }

        WeaponType type = stack.type == null ? null : stack.type.action;
        // If the filter accepts the weapon type but the map holds no state for it, this branch is
        // skipped, so the airstrike check and then stack.count decide. A negative resolver result
        // such as -3 prints as "0".
        if (stack.type != null && usesUses.test(type)) {
            WeaponState state = weapons == null ? null : weapons.get(type);
            if (state != null) {
                return String.valueOf(Math.max(0, usesValue.resolve(stack, type, state)));
            }
        }
        if (type == WeaponType.CALL_AIRSTRIKE) {
            return String.valueOf(Math.max(0, airstrikeCount.count(type)));
        }
        return String.valueOf(stack.count);
    }
}
