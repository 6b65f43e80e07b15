package game.render;

import java.util.EnumMap;
import java.util.Map;

/**
 * Converts weapon specs -> runtime ammo state
 */
public final class LoadoutConverter {

    private LoadoutConverter() {
    }

    /**
     * Each state starts from the spec's clipSize and reserveAmmo. Weapons with a null spec get no
     * entry, and a null or empty input gives an empty map, never null.
     */
    public static Map<WeaponType, WeaponState> toStats(Map<WeaponType, WeaponSpec> weapons) {
        // Output map
        Map<WeaponType, WeaponState> out = new EnumMap<>(WeaponType.class);

        // If loadout is NULL or EMPTY, return output map as is
        if (weapons == null || weapons.isEmpty()) {
            return out;
        }

        // Looping map entries (WeaponType to WeaponSpec)
        for (Map.Entry<WeaponType, WeaponSpec> e : weapons.entrySet()) {
            WeaponSpec spec = e.getValue();
            // Skipping missing spec
            if (spec == null) continue;
            // Creating fresh runtime state
            WeaponState ws = new WeaponState(spec.clipSize, spec.reserveAmmo, 0f);

            // Writing result
            out.put(e.getKey(), ws);
        }
        return out;
    }
}
