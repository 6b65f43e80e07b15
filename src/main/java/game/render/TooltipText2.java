package game.render;

import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.ToIntFunction;

public final class TooltipText2 {
    private TooltipText2() {
    }

    public static String buildTooltip(Player player,
                                      Predicate<WeaponType> hasWeapon,
                                      Function<WeaponType, WeaponState> stateProvider,
                                      Function<WeaponType, WeaponSpec> specProvider,
                                      Function<WeaponType, Item> itemProvider,
                                      ToIntFunction<WeaponType> huntTotal) {
        // A body of " | A 5/10 R40%" becomes "A:5/10 R:40%": separators are dropped, the text is
        // trimmed, then the labels get colons.
        String body = buildTooltipBody(player, hasWeapon, stateProvider, specProvider, itemProvider, huntTotal);
        if (body == null || body.isEmpty()) return "";
        String compact = body.replace(" | ", " ").trim();
        compact = compact.replace("A ", "A:").replace("C ", "C:").replace(" R", " R:");
        return truncate(compact, 14);
    }

    public static String buildTooltipBody(Player player,
                                          Predicate<WeaponType> hasWeapon,
                                          Function<WeaponType, WeaponState> stateProvider,
                                          Function<WeaponType, WeaponSpec> specProvider,
                                          Function<WeaponType, Item> itemProvider,
                                          ToIntFunction<WeaponType> huntTotal) {
        if (player == null) return "";
        ItemStack stack = player.hotbar.getSelectedItem();
        if (stack == null) return "";
        // The selected stack must have a non-null type.
        Item type = stack.type;
        WeaponType action = type.action;
        // Airstrike skips the hasWeapon and state checks and shows its charge count, clamped to at
        // least 0.
        if (action == WeaponType.CALL_AIRSTRIKE) {
            int charges = Math.max(0, huntTotal.applyAsInt(action));
            return "  Charges: " + charges;
        }
        if (!hasWeapon.test(action)) return "";
        WeaponState state = stateProvider.apply(action);
        WeaponSpec spec = specProvider.apply(action);
        if (state == null || spec == null) return "";
        Item selected = itemProvider.apply(action);
        // With no item from itemProvider, the stored clip size is kept (at least 0); otherwise the
        // hunt total replaces it. Either way it is written back into state, so building the
        // tooltip changes the weapon state.
        int clip = selected == null ? Math.max(0, state.clipSize) : huntTotal.applyAsInt(action);
        state.clipSize = clip;
        if (state.cooldown > 0f) {
            // Elapsed fraction of the reload, with reloadTime floored at 0.01 so the division
            // never hits zero. A cooldown of 0.5 out of 2 gives 75%, and a cooldown above
            // reloadTime clamps to 0%.
            float progress = 1f - (state.cooldown / Math.max(0.01f, spec.reloadTime));
            int responsePct = Math.round(clamp01(progress) * 100f);
            return " | A " + state.ammo + "/" + clip + " R" + responsePct + "%";
        }
        return " | A " + state.ammo + "/" + clip;
    }

    public static String truncate(String value, int maxChars) {
        if (value == null) return "";
        // Results are at most 14 chars: longer text keeps its first 12 and gets "..", so 20 chars
        // become 12 plus "..".
        int safeMax = Math.max(1, 14);
        if (value.length() <= safeMax) return value;
        if (safeMax <= 2) return value.substring(0, safeMax);
        return value.substring(0, safeMax - 2) + "..";
    }

    private static float clamp01(float value) {
        if (value < 0f) return 0f;
        if (value > 1f) return 1f;
        return value;
    }
}
