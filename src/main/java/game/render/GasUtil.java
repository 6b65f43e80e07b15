/*
 * Lookup helpers for gas handling: choose a mask multiplier, map a gas material to its configured
 * damage, and map it to the label updateBreath passes as the damage source.
 */
package game.render;

public final class GasUtil {
    private GasUtil() {
    }

    /**
     * The primary value wins when both flags are set; with neither set, 1 is returned as a neutral
     * multiplier.
     */
    public static float selectValue(boolean primaryOn, boolean secondaryOn, float primaryValue, float secondaryValue) {
        if (primaryOn) {
            return primaryValue;
        }
        if (secondaryOn) {
            return secondaryValue;
        }
        return 1f;
    }

    /**
     * Null, or any material outside the seven listed, yields 0.
     */
    public static int damageFor(
            Material gas,
            int smokeDamage,
            int tearGasDamage,
            int mustardGasDamage,
            int steamDamage,
            int fireDamage,
            int propaneDamage,
            int electricityDamage) {
        if (gas == null) {
            return 0;
        }
        switch (gas) {
            case SMOKE:
                return smokeDamage;
            case TEAR_GAS:
                return tearGasDamage;
            case MUSTARD_GAS:
                return mustardGasDamage;
            case STEAM:
                return steamDamage;
            case FIRE:
                return fireDamage;
            case PROPANE:
                return propaneDamage;
            case ELECTRICITY:
                return electricityDamage;
            default:
                return 0;
        }
    }

    /**
     * Null gives the generic "Gas inhaled" label, and unlisted materials give "Gas".
     */
    public static String gasName(Material gas) {
        if (gas == null) {
            return "Gas inhaled";
        }
        switch (gas) {
            case SMOKE:
                return "Smoke";
            case TEAR_GAS:
                return "Tear gas";
            case MUSTARD_GAS:
                return "Mustard gas";
            case STEAM:
                return "Steam";
            case FIRE:
                return "Fire";
            case PROPANE:
                return "Propane";
            case ELECTRICITY:
                return "Electric";
            default:
                return "Gas";
        }
    }
}
