/*
 * Maps a numeric enemy type id to the sound key for that enemy's alert, with a generic key for ids
 * that match no EnemyType.
 */
package game.render;

/**
 * Chooses alert SFX keys based on enemy type.
 */
public final class AlertSounds {
    private AlertSounds() {}

    public static String soundFor(int typeId) {
        EnemyType type = EnemyType.fromTypeId(typeId);
        if (type == null) return "enemy_alert";
        // This switch expression has no default, so a new EnemyType constant fails compilation
        // here until it gets a case. MERCENARY reuses the heavy gunner key.
        return switch (type) {
            case BURROWER -> "npc_alert_burrower";
            case DEMOLITIONIST -> "npc_alert_demolitionist";
            case HEAVY_GUNNER -> "npc_alert_heavy_gunner";
            case HAZMAT -> "npc_alert_hazmat";
            case INCINERATOR -> "npc_alert_incinerator";
            case MERCENARY -> "npc_alert_heavy_gunner";
            case SAPPER_DRONE -> "npc_alert_sapper";
        };
    }

}
