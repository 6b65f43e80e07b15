/*
 * Maps an enemy weapon type to a projectile kind and a cooldown multiplier. Weapons that are not
 * launchers get a fixed plain result. Launchers start from the base multiplier, scaled down by the
 * armored and joker flags.
 */
package game.render;

/**
 * Sorts an enemy's weapon into launcher shots, which fire an effect of a
 * WeaponController.ProjectileKind, and plain shots (AttackExecutor).
 */
public final class LauncherClassifier {
    // Cooldown multiplier of a launcher shot; bosses reload faster, jokers a little faster.
    private static final float BASE_MULTIPLIER = 1.8f;
    private static final float ARMORED_SCALE = 0.6f;
    private static final float JOKER_SCALE = 0.8f;

    private LauncherClassifier() {
    }

    /**
     * Immutable result; every field is final.
     */
    public static final class LauncherInfo {
        public final boolean isLauncher;
        /** A WeaponController.ProjectileKind value, 0 for plain shots. */
        public final int kind;
        public final float multiplier;

        LauncherInfo(boolean isLauncher, int kind, float multiplier) {
            this.isLauncher = isLauncher;
            this.kind = kind;
            this.multiplier = multiplier;
        }
    }

    /**
     * Kinds follow the player's weapons (WeaponController): mortar, rocket and auto rocket,
     * homing rocket, grenade and auto grenade launcher. Plain shots get a multiplier of 1.
     */
    public static LauncherInfo classifyLauncher(WeaponType weapon, boolean joker, boolean armored) {
        int kind = kindOf(weapon);
        // A null weapon and every non-launcher type end here, and the flags are ignored.
        if (kind == 0) {
            return new LauncherInfo(false, 0, 1f);
        }
        // Both flags multiply: armored and joker gives 1.8 × 0.6 × 0.8 = 0.864, armored alone
        // 1.08, joker alone 1.44, neither 1.8.
        float multiplier = BASE_MULTIPLIER * (armored ? ARMORED_SCALE : 1f) * (joker ? JOKER_SCALE : 1f);
        return new LauncherInfo(true, kind, multiplier);
    }

    private static int kindOf(WeaponType weapon) {
        if (weapon == null) return 0;
        return switch (weapon) {
            case SHOOT_MORTAR -> WeaponController.ProjectileKind.mortarKind;
            // Auto variants share their base launcher's kind.
            case SHOOT_ROCKET_LAUNCHER, SHOOT_AUTO_ROCKET_LAUNCHER -> WeaponController.ProjectileKind.rocketKind;
            case SHOOT_HOMING_ROCKET_LAUNCHER -> WeaponController.ProjectileKind.homingKind;
            case SHOOT_GRENADE_LAUNCHER, SHOOT_AUTO_GRENADE_LAUNCHER -> WeaponController.ProjectileKind.grenadeKind;
            default -> 0;
        };
    }
}
