/*
 * Names five damage kinds and maps free text to one of them by case-insensitive substring match.
 * Acid is tested before fire, and null, empty or unmatched text gives PROJECTILE.
 */
package game.render;

import java.util.Locale;

public enum DamageType {
    FIRE,
    ACID,
    PROJECTILE,
    EXPLOSION,
    IMPACT;

    public static DamageType fromDescription(String description) {
        if (description == null || description.isEmpty()) {
            return PROJECTILE;
        }
        String normalized = description.toLowerCase(Locale.ROOT);
        if (normalized.contains("acid")) {
            return ACID;
        }
        if (normalized.contains("flame") || normalized.contains("fire") || normalized.contains("incendiary")) {
            return FIRE;
        }
        return PROJECTILE;
    }
}
