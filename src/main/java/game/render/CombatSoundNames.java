/*
 * Classifies a sound name as combat-related by prefix or exact match, and returns false for null
 * or empty names.
 */
package game.render;

public final class CombatSoundNames {
    private CombatSoundNames() {
    }

    public static boolean isCombatSoundName(String soundName) {
        if (soundName == null || soundName.isEmpty()) {
            return false;
        }
        // The prefixes cover whole families of names, while the last two checks accept only those
        // exact names.
        return soundName.startsWith("gun_")
                || soundName.startsWith("weapon_")
                || soundName.startsWith("explosion_")
                || soundName.startsWith("airstrike_")
                || "electric_arc".equals(soundName)
                || "homing_lock_beep".equals(soundName);
    }
}
