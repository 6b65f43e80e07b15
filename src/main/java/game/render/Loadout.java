package game.render;

import java.util.EnumMap;
import java.util.Map;

/**
 * Holds player stats and weapon specs of a loadout.
 */
public final class Loadout {

    // Player respawn HP
    public float health;
    // Respawn armor
    public float armor;
    // Movement speed multiplier
    public float speed;
    // Jump height multiplier
    public float jumpHeight;
    // Extra weight drag
    public float weight;
    // Allowed weapon slots
    public int slots;

    // Weapon specs for this loadout
    public final Map<WeaponType, WeaponSpec> weapons = new EnumMap<>(WeaponType.class);

    /**
     * Default constructor
     */
    public Loadout() {
    }

    /**
     * Creates a loadout
     *
     * @param health Player respawn HP
     * @param armor Respawn armor
     * @param speed Movement speed multiplier
     * @param jumpHeight Jump height multiplier
     * @param weight Extra weight drag
     * @param slots Allowed weapon slots
     * @param weapons Weapon specs for this loadout
     *
     * @return Loadout
     */
    public static Loadout create(
        float health,
        float armor,
        float speed,
        float jumpHeight,
        float weight,
        int slots,
        Map<WeaponType, WeaponSpec> weapons
    ) {
        // Creating object
        Loadout out = new Loadout();
        // Player respawn HP
        out.health = health;
        // Respawn armor
        out.armor = armor;
        // Movement and jump modifiers
        out.speed = speed;
        // Stats are stored as given, with no range checks. slots is not compared against the
        // number of weapons copied below.
        out.jumpHeight = jumpHeight;
        out.weight = weight;
        // Number of weapon slots
        out.slots = slots;

        // Safety check before copying
        if (weapons != null) {
            // Deep copying weapon specs
            for (Map.Entry<WeaponType, WeaponSpec> e : weapons.entrySet()) {
                // Key and value must exist to be valid
                if (e.getKey() == null || e.getValue() == null) continue;
                // Storing a copy
                out.weapons.put(e.getKey(), e.getValue().copy());
            }
        }
        // The loadout holds its own spec copies, so later edits to the caller's specs don't reach
        // it. A null map yields no weapons, and entries with a null key or spec are dropped.
        return out;
    }
}
