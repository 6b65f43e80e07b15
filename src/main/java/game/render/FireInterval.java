package game.render;

/**
 * Static weapon fire cooldown lookup
 */
public final class FireInterval {

    /** Not instantiable. */
    private FireInterval() {
    }

    /**
     * Returns fire cooldown ticks for weapon type
     *
     * @param type Weapon type
     * @return cooldown ticks
     */
    public static int getCooldownTicks(WeaponType type) {
        // Default cooldown value
        if (type == null) {
            // A null type gets 6, while types that fall to the default branch get 7.
            return 6;
        }

        // Weapon-specific cooldowns
        //noinspection EnhancedSwitchMigration
        switch (type) {
            // Rocket launchers
            case SHOOT_ROCKET_LAUNCHER:
            case SHOOT_AUTO_ROCKET_LAUNCHER:
            case SHOOT_HOMING_ROCKET_LAUNCHER:
                return 16;
            // Grenade launchers
            case SHOOT_GRENADE_LAUNCHER:
                return 13;
            case SHOOT_AUTO_GRENADE_LAUNCHER:
                return 12;
            case SHOOT_FLAMETHROWER:
                return 4;
            case SHOOT_LASER:
                return 10;
            case SHOOT_TASER:
                return 8;
            case SHOOT_RAILGUN:
                return 24;
            case SHOOT_EM_PENETRATOR:
                // Far longer than any other entry; the next longest is the railgun at 24.
                return 110;
            case SHOOT_SNIPER:
                return 20;
            case SHOOT_RIFLE:
                return 11;
            case SHOOT_MACHINE_GUN:
                return 10;
            case SHOOT_MINIGUN:
                return 9;
            // Shotguns
            case SHOOT_SHOTGUN:
                return 5;
            case SHOOT_AUTO_SHOTGUN:
                return 6;
            case SHOOT_REVOLVER:
                return 15;
            // Default: moderate delay
            default:
                // Any type not listed above, including newly added ones, lands here.
                return 7;
        }
    }
}
