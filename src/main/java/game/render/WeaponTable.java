/*
 * Builds a lookup from each listed WeaponType to a WeaponSpec made from positional arguments:
 * numbers, a hex int literal and three string keys. buildWeaponStats creates a fresh EnumMap on
 * every call, fills it with 19 entries and returns it, so callers share no state with each other
 * or with later calls.
 */
package game.render;

import java.util.EnumMap;
import java.util.Map;

public final class WeaponTable {
    private WeaponTable() {}

    /**
     * Each WeaponType appears in exactly one put, so no entry overwrites another; a type not put
     * here yields null from get on the returned map.
     */
    public static Map<WeaponType, WeaponSpec> buildWeaponStats() {
        // EnumMap iterates keys in enum declaration order, whatever order the puts below use, and
        // rejects null keys.
        Map<WeaponType, WeaponSpec> stats = new EnumMap<WeaponType, WeaponSpec>(WeaponType.class);

        // Some first arguments are written as n / 8.0f and folded at compile time, e.g. 1.6f /
        // 8.0f is 0.2f. The fourteenth argument is a hex literal above Integer.MAX_VALUE, so it is
        // stored as a negative int with the same bit pattern.
        stats.put(WeaponType.SHOOT_PISTOL, new WeaponSpec(
                1.6f / 8.0f, 12, 120, 1.10f, 1, 2.4f, 0.96f, 1.04f, 1.00f, 0.90f, 0.40f, 0.92f, 0.060f, 0xFFC66AFF,
                "gun_pistol_shot", "gun_pistol_reload", "gun_pistol_dry"));
        // String keys can be shared between entries; this one reuses the pistol's second and third
        // keys, so renaming either of those keys affects both types.
        stats.put(WeaponType.SHOOT_REVOLVER, new WeaponSpec(
                0.42f, 6, 72, 2.60f, 1, 1.60f, 0.98f, 1.04f, 1.08f, 1.85f, 0.82f, 1.12f, 0.068f, 0xFFD4A0FF,
                "gun_revolver_shot", "gun_pistol_reload", "gun_pistol_dry"));
        stats.put(WeaponType.SHOOT_MP, new WeaponSpec(
                0.09f, 20, 160, 1.20f, 1, 2.80f, 0.95f, 1.06f, 1.00f, 0.72f, 0.32f, 0.88f, 0.050f, 0xFFD79BFF,
                "gun_pistol_shot", "gun_pistol_reload", "gun_pistol_dry"));
        stats.put(WeaponType.SHOOT_RIFLE, new WeaponSpec(
                0.08f, 30, 210, 1.40f, 1, 0.85f, 1.02f, 1.08f, 1.15f, 0.58f, 0.24f, 0.82f, 0.050f, 0xF7F9FFFF,
                "gun_rifle_shot", "gun_rifle_reload", "gun_rifle_dry"));
        stats.put(WeaponType.SHOOT_SNIPER, new WeaponSpec(
                7.6f / 8.0f, 5, 45, 2.80f, 1, 0.12f, 2.10f, 2.55f, 1.65f, 3.60f, 1.70f, 1.35f, 0.095f, 0xFFE7BCFF,
                "gun_sniper_shot", "gun_rifle_reload", "gun_rifle_dry"));
        stats.put(WeaponType.SHOOT_MACHINE_GUN, new WeaponSpec(
                0.062f, 60, 300, 2.05f, 1, 1.35f, 1.01f, 1.09f, 1.10f, 0.64f, 0.26f, 0.90f, 0.050f, 0xFFE2A2FF,
                "gun_rifle_shot", "gun_rifle_reload", "gun_rifle_dry"));
        stats.put(WeaponType.SHOOT_MINIGUN, new WeaponSpec(
                0.045f, 180, 540, 3.20f, 1, 2.20f, 1.00f, 1.10f, 1.08f, 0.72f, 0.28f, 1.02f, 0.050f, 0xFFD67AFF,
                "gun_minigun_shot", "gun_minigun_reload", "gun_minigun_dry"));
        // The fifth argument is 7 for this entry and the automatic shotgun, and 1 for every other
        // entry.
        stats.put(WeaponType.SHOOT_SHOTGUN, new WeaponSpec(
                0.56f, 1, 60, 1.35f, 7, 10.50f, 0.84f, 0.98f, 0.62f, 1.65f, 0.68f, 1.18f, 0.078f, 0xFFB866FF,
                "gun_shotgun_shot", "gun_shotgun_reload", "gun_shotgun_dry"));
        stats.put(WeaponType.SHOOT_AUTO_SHOTGUN, new WeaponSpec(
                0.22f, 8, 64, 2.45f, 7, 11.20f, 0.84f, 0.98f, 0.62f, 1.42f, 0.62f, 1.18f, 0.072f, 0xFFB866FF,
                "gun_shotgun_shot", "gun_shotgun_reload", "gun_shotgun_dry"));
        stats.put(WeaponType.SHOOT_LASER, new WeaponSpec(
                0.11f, 18, 150, 1.45f, 1, 1.15f, 1.08f, 1.16f, 1.25f, 0.42f, 0.16f, 1.04f, 0.072f, 0x5FF3FFFF,
                "gun_laser_shot", "gun_laser_reload", "gun_laser_dry"));
        stats.put(WeaponType.SHOOT_RAILGUN, new WeaponSpec(
                0.62f, 4, 36, 2.35f, 1, 0.25f, 1.40f, 1.60f, 1.55f, 3.10f, 1.35f, 1.45f, 0.090f, 0xB8F3FFFF,
                "gun_rifle_shot", "gun_rifle_reload", "gun_rifle_dry"));
        // This entry has the largest first argument of all entries (2.1f) and the smallest sixth
        // argument (0.08f).
        stats.put(WeaponType.SHOOT_EM_PENETRATOR, new WeaponSpec(
                2.1f, 1, 12, 3.40f, 1, 0.08f, 1.82f, 1.94f, 1.85f, 6.20f, 2.70f, 2.15f, 0.130f, 0xB7FF82FF,
                "gun_penetrator_shot", "gun_rifle_reload", "gun_rifle_dry"));
        stats.put(WeaponType.SHOOT_FLAMETHROWER, new WeaponSpec(
                0.055f, 36, 220, 1.25f, 1, 4.80f, 0.46f, 0.72f, 0.50f, 0.15f, 0.06f, 0.96f, 0.050f, 0xFF8F42FF,
                "gun_flamethrower_shot", "gun_flamethrower_reload", "gun_flamethrower_dry"));
        stats.put(WeaponType.SHOOT_GRENADE_LAUNCHER, new WeaponSpec(
                0.72f, 1, 28, 1.85f, 1, 2.60f, 0.96f, 1.05f, 1.05f, 2.10f, 0.94f, 1.26f, 0.088f, 0xFFB761FF,
                "gun_gl_shot", "gun_gl_reload", "gun_gl_dry"));
        // 2.4f / 8.0f evaluates to about 0.3f; the mortar's 10.4f / 8.0f below is about 1.3f.
        stats.put(WeaponType.SHOOT_AUTO_GRENADE_LAUNCHER, new WeaponSpec(
                2.4f / 8.0f, 8, 56, 2.60f, 1, 2.80f, 0.96f, 1.05f, 1.05f, 1.75f, 0.80f, 1.26f, 0.082f, 0xFFB761FF,
                "gun_gl_shot", "gun_gl_reload", "gun_gl_dry"));
        stats.put(WeaponType.SHOOT_MORTAR, new WeaponSpec(
                10.4f / 8.0f, 1, 18, 2.50f, 1, 0.45f, 0.95f, 1.02f, 1.05f, 2.90f, 1.35f, 1.38f, 0.100f, 0xFFD8B1FF,
                "gun_gl_shot", "gun_gl_reload", "gun_gl_dry"));
        stats.put(WeaponType.SHOOT_ROCKET_LAUNCHER, new WeaponSpec(
                7.6f / 8.0f, 1, 16, 2.20f, 1, 1.40f, 0.98f, 1.03f, 1.00f, 2.40f, 1.10f, 1.35f, 0.095f, 0xFFD076FF,
                "gun_gl_shot", "gun_gl_reload", "gun_gl_dry"));
        stats.put(WeaponType.SHOOT_AUTO_ROCKET_LAUNCHER, new WeaponSpec(
                0.34f, 4, 24, 2.75f, 1, 2.40f, 0.96f, 1.02f, 0.98f, 1.90f, 0.88f, 1.30f, 0.085f, 0xFFC064FF,
                "gun_rocket_shot", "gun_gl_reload", "gun_gl_dry"));
        stats.put(WeaponType.SHOOT_HOMING_ROCKET_LAUNCHER, new WeaponSpec(
                1.08f, 1, 12, 2.40f, 1, 1.10f, 0.92f, 1.00f, 1.18f, 2.55f, 1.18f, 1.42f, 0.100f, 0xFFD98AFF,
                "gun_rocket_shot", "gun_gl_reload", "gun_gl_dry"));

        // The map is local to this call, so the caller holds the only reference and may modify it.
        return stats;
    }

}
