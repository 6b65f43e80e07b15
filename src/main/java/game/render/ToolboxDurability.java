/*
 * Reads toolbox quality as a percentage from a stack's extra value, and rewrites that value into
 * the form offset by 1000. It also computes crafting times from a station type or a station's
 * repair ticks, halved when work gloves are worn. A missing player, or a selected item that is not
 * a toolbox, reads as 100.
 */
package game.render;

import com.badlogic.gdx.math.MathUtils;

public final class ToolboxDurability {
    private ToolboxDurability() {
    }

    public static int getToolboxQuality(ItemStack selected) {
        if (selected == null || selected.type != Item.TOOLBOX) return 100;
        return toQualityPercent(selected.extra);
    }

    // Values from 1000 up hold a percentage offset by 1000; values 1..6 use a six-step scale.
    public static int toQualityPercent(int storedValue) {
        if (storedValue >= 1000) return MathUtils.clamp(storedValue - 1000, 0, 100);
        // Zero or a negative value reads as full quality.
        if (storedValue <= 0) return 100;
        if (storedValue <= 6) {
            // Example: 3 gives 50, and 1 gives 17 after rounding 16.67.
            return MathUtils.clamp(Math.round(storedValue * 100.0f / 6.0f), 1, 100);
        }
        // Values 7 to 999 are read directly as a percent, capped at 100.
        return MathUtils.clamp(storedValue, 1, 100);
    }

    public static int toStoredValue(int qualityPercent) {
        return 1000 + MathUtils.clamp(qualityPercent, 0, 100);
    }

    public static int consumeToolboxQuality(Player player) {
        if (player == null) return 100;
        ItemStack selected = player.hotbar.getSelectedItem();
        if (selected == null || selected.type != Item.TOOLBOX) return 100;
        int quality = toQualityPercent(selected.extra);
        int stored = toStoredValue(quality);
        // Rewrites any value not in the offset form; for example, extra 3 becomes 1050. The
        // returned percent is the same one read before the rewrite.
        if (selected.extra != stored) selected.extra = stored;
        return quality;
    }

    public static int getCraftingTime(EntityType stationType, Player player) {
        return applyGloveBonus(getStationTier(stationType), player);
    }

    public static int getCraftingTimeAt(GameObject station, Player player) {
        return applyGloveBonus(VehicleRepairs.repairTicks(station), player);
    }


    private static int getStationTier(EntityType stationType) {
        // A missing or unlisted station uses the workbench value of 14.
        if (stationType == null) return 14;
        switch (stationType) {
            case WORKBENCH:
                return 14;
            case FURNACE:
                return 12;
            case ANVIL:
                return 16;
            case ADVANCED_WORKBENCH:
                return 24;
            case AMMO_PRESS:
                return 20;
            default:
                return 14;
        }
    }

    public static int applyGloveBonus(int baseTime, Player player) {
        int result = Math.max(1, baseTime);
        if (player == null) return result;
        ItemStack gloves = player.getEquipment(EquipSlot.GLOVES);
        if (gloves != null && gloves.type == Item.WORK_GLOVES) {
            // Rounds up, so 15 becomes 8. The outer max keeps the result at 1 or more.
            result = MathUtils.ceil((float) result * 0.50f);
        }
        return Math.max(1, result);
    }
}
