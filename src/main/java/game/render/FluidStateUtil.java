/*
 * Packs a fluid level and a fluid material into one int and unpacks it, substituting a default
 * material when the given one doesn't suit the level. packFluid and the unpack methods take the
 * same min and max, which bound the level and pick the substitution rule. The tuning getters read
 * only their mobType argument.
 */
package game.render;

import com.badlogic.gdx.math.MathUtils;

public final class FluidStateUtil {
    private FluidStateUtil() {
    }

    private static int packFluidAt(long seed, Material[] fluids) {
        if (fluids == null || fluids.length <= 0) {
            return 0;
        }
        // Seed bits from 9 up choose a level 0–3 and bits from 17 up the array slot; e.g. seed
        // 131072 gives 131072>>>9 = 256, 256 mod 4 = 0, and slot 1 mod the array length. A null
        // slot packs id 0.
        int level = Math.floorMod((int) (seed >>> 9), 4);
        Material fluid = fluids[Math.floorMod((int) (seed >>> 17), fluids.length)];
        return (level << 16) | (fluid == null ? 0 : (fluid.id & 0xFFFF));
    }

    // Level goes in the upper bits, the fluid id in the lower 16 bits.
    public static int packFluid(int level, Material fluid, int min, int max) {
        int clampedLevel = MathUtils.clamp(level, min, max);
        Material resolved;
        // At the top of the range only a gas is kept; null, EMPTY, a solid or any non-gas becomes
        // PROPANE. Below it, null, EMPTY or a solid becomes WATER. Example: level 5 with min 0,
        // max 3 clamps to 3, so packed = (3 << 16) | id = 196608 + id.
        if (clampedLevel == max) {
            resolved = fluid == null || fluid == Material.EMPTY || fluid.isSolid() || !fluid.isGas()
                    ? Material.PROPANE
                    : fluid;
        } else {
            resolved = fluid == null || fluid == Material.EMPTY || fluid.isSolid()
                    ? Material.WATER
                    : fluid;
        }
        return (clampedLevel << 16) | (resolved.id & 0xFFFF);
    }

    public static int unpackLevel(int packed, int min, int max) {
        // Only bits 16–23 are read, so a level above 255 doesn't survive the round trip; 196608 +
        // id unpacks to 3.
        return MathUtils.clamp((packed >>> 16) & 0xFF, min, max);
    }

    public static Material unpackFluid(int packed, int min, int max) {
        Material fluid;
        // Casting to short keeps the low 16 bits as a signed value, so ids above 32767 arrive
        // negative.
        fluid = Material.fromId((short) (packed));
        // This branch tests min == max rather than the stored level, and unlike packFluid the
        // other branch also maps BLOOD to WATER.
        if (min == max) {
            return fluid == Material.EMPTY || fluid.isSolid() || !fluid.isGas() ? Material.PROPANE : fluid;
        }
        return fluid == Material.EMPTY || fluid.isSolid() || fluid == Material.BLOOD ? Material.WATER : fluid;
    }

    // The tuning getters below pick a value for variants 0, 1 and 3; any other variant uses the last value.
    public static int getCapacity(int mobType, int min, int max, int row) {
        // min, max and row have no effect on the result.
        if (mobType == 0) return 12;
        if (mobType == 1) return 18;
        if (mobType == 3) return 14;
        return 28;
    }

    public static float getSpeedMultiplier(int mobType, int min, int max, int row) {
        if (mobType == 0) return 0.95f;
        if (mobType == 1) return 1.65f;
        if (mobType == 3) return 1.10f;
        return 3.10f;
    }

    public static float getDrag(int mobType, int min, int max, int row) {
        if (mobType == 0) return 0.32f;
        if (mobType == 1) return 0.24f;
        if (mobType == 3) return 0.28f;
        return 0.16f;
    }

    public static float getMass(int mobType, int min, int max, int row) {
        if (mobType == 0) return 3.4f;
        if (mobType == 1) return 4.8f;
        if (mobType == 3) return 3.9f;
        return 6.5f;
    }

    public static float getFriction(int mobType, int min, int max, int row) {
        if (mobType == 0) return 0.55f;
        if (mobType == 1) return 0.85f;
        if (mobType == 3) return 0.65f;
        return 1.15f;
    }

    public static float getRadius(int mobType, int min, int max, int row) {
        if (mobType == 0) return 16f;
        if (mobType == 1) return 14.5f;
        if (mobType == 3) return 15.2f;
        return 12f;
    }

    public static float getMaxTemperature(int mobType, int min, int max, int row) {
        if (mobType == 0) return 62f;
        if (mobType == 1) return 56f;
        if (mobType == 3) return 60f;
        return 50f;
    }

    /**
     * row, min, max and capacity are not read; only mobType selects the value.
     */
    public static float getOffset(int mobType, float row, int min, int max, int capacity) {
        if (mobType == 0) return 15.05f;
        if (mobType == 1) return 17.5f;
        if (mobType == 3) return 16.1f;
        return 20.3f;
    }
}
