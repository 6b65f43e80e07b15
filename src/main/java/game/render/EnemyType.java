/*
 * Enumerates the seven hostile archetypes. Each has a type id (14..20), a portrait id (21..27), a
 * lowercase lookup key, a display name, and airborne and stealth flags. The static lookups turn
 * ids or text back into constants by scanning values() and return null on no match. AlertSounds
 * and BurrowDigger resolve stored ids through fromTypeId.
 */
package game.render;

import java.util.Locale;

/**
 * 7-type hostile NPC archetypes (typeId 14..20).
 */
public enum EnemyType {
    /**
     * Only SAPPER_DRONE is airborne and stealthy; every other constant has both flags false.
     */
    BURROWER(14, 21, "burrower", "Burrower", false, false),
    DEMOLITIONIST(15, 22, "demolitionist", "Demolitionist", false, false),
    HAZMAT(16, 23, "hazmat", "Hazmat", false, false),
    SAPPER_DRONE(17, 24, "sapper_drone", "Sapper Drone", true, true),
    INCINERATOR(18, 25, "incinerator", "Incinerator", false, false),
    HEAVY_GUNNER(19, 26, "heavy_gunner", "Heavy Gunner", false, false),
    MERCENARY(20, 27, "mercenary", "Mercenary", false, false);

    public final int typeId;
    public final int portraitId;
    private final String key;
    final String displayName;
    public final boolean airborne;
    final boolean stealthy;

    EnemyType(int typeId, int portraitId, String key, String displayName, boolean airborne, boolean stealthy) {
        this.typeId = typeId;
        this.portraitId = portraitId;
        this.key = key;
        this.displayName = displayName;
        this.airborne = airborne;
        this.stealthy = stealthy;
    }

    public final int getTypeId() {
        return typeId;
    }

    public final int getPortraitId() {
        return portraitId;
    }

    private String getKey() {
        return key;
    }

    public final String getDisplayName() {
        return displayName;
    }

    public final boolean isAirborne() {
        return airborne;
    }

    public final boolean isStealthy() {
        return stealthy;
    }

    /**
     * Linear scan over the seven constants. An unknown id returns null, which the callers here
     * turn into a fallback.
     */
    public static EnemyType fromTypeId(int typeId) {
        for (EnemyType t : values()) {
            if (t.typeId == typeId) return t;
        }
        return null;
    }

    public static EnemyType fromKey(String key) {
        // Null becomes an empty key, and input is trimmed and lowercased with Locale.ROOT, so "
        // Demo " matches.
        String k = (key == null) ? "" : key.trim().toLowerCase(Locale.ROOT);
        // Short aliases are checked first; for example, "heavy" gives HEAVY_GUNNER. The full keys
        // such as "sapper_drone" still match in the loop below.
        if ("demolition".equals(k) || "demo".equals(k)) return DEMOLITIONIST;
        if ("sapper".equals(k) || "sapperdrone".equals(k)) return SAPPER_DRONE;
        if ("heavy".equals(k) || "heavygunner".equals(k)) return HEAVY_GUNNER;
        if ("merc".equals(k)) return MERCENARY;
        for (EnemyType t : values()) {
            if (t.key.equals(k)) return t;
        }
        return null;
    }

    public static boolean isValidTypeId(int typeId) {
        return fromTypeId(typeId) != null;
    }

    /**
     * Unknown ids count as not airborne.
     */
    public static boolean isAirborneTypeId(int typeId) {
        EnemyType type = fromTypeId(typeId);
        return type != null && type.airborne;
    }
}
