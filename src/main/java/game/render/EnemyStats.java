/*
 * Holds fixed tuning tables for the seven enemy types: health, weapon, burst size, speed,
 * knockback, resistance, hit radius, range, rate and damage. Two helpers also scale a base speed
 * or damage supplied by the caller. Every method is a pure lookup that accepts null and returns a
 * fallback such as 0, NONE or 1.0.
 */
package game.render;

/**
 * Baseline enemy stats + behavior tuning.
 */
public final class EnemyStats {
    private EnemyStats() {}

    public static int health(EnemyType type) {
        if (type == null) return 0;
        // Like burstSize and speedScale, this switch has no default and must list all seven
        // constants, so a new EnemyType breaks compilation until each such table gets a value.
        return switch (type) {
            case BURROWER -> 48;
            case SAPPER_DRONE -> 34;
            case DEMOLITIONIST -> 58;
            case INCINERATOR -> 76;
            case MERCENARY -> 92;
            case HEAVY_GUNNER -> 105;
            case HAZMAT -> 66;
        };
    }

    public static WeaponType attackKind(EnemyType type) {
        // BURROWER falls to the default and gets no weapon.
        if (type == null) return WeaponType.NONE;
        return switch (type) {
            case DEMOLITIONIST, SAPPER_DRONE -> WeaponType.SHOOT_GRENADE_LAUNCHER;
            case INCINERATOR -> WeaponType.SHOOT_FLAMETHROWER;
            case MERCENARY -> WeaponType.SHOOT_RAILGUN;
            case HAZMAT -> WeaponType.SHOOT_ACID_SPRAYER;
            case HEAVY_GUNNER -> WeaponType.SHOOT_MINIGUN;
            default -> WeaponType.NONE;
        };
    }

    public static int burstSize(EnemyType type) {
        if (type == null) return 0;
        return switch (type) {
            case MERCENARY -> 4;
            case INCINERATOR -> 3;
            case DEMOLITIONIST -> 3;
            case HEAVY_GUNNER -> 4;
            case HAZMAT -> 5;
            case SAPPER_DRONE -> 6;
            case BURROWER -> 4;
        };
    }

    public static float speedScale(EnemyType type) {
        if (type == null) return 1.0f;
        return switch (type) {
            case SAPPER_DRONE -> 1.12f;
            case HAZMAT -> 0.82f;
            case BURROWER -> 0.84f;
            case INCINERATOR -> 0.88f;
            case DEMOLITIONIST -> 0.92f;
            case HEAVY_GUNNER -> 0.68f;
            case MERCENARY -> 1.08f;
        };
    }

    public static float knockbackScale(EnemyType type) {
        if (type == null) return 1.0f;
        return switch (type) {
            case MERCENARY -> 0.72f;
            case SAPPER_DRONE -> 0.74f;
            case BURROWER -> 0.86f;
            case HEAVY_GUNNER -> 1.12f;
            // The 0.94 default covers DEMOLITIONIST, INCINERATOR and HAZMAT.
            default -> 0.94f;
        };
    }

    public static float scaleMoveSpeed(EnemyType type, float baseSpeed) {
        // The drone's speed drops to 82% but never below 0.8. Base 2.0 gives 1.64, while base 0.5
        // gives 0.41, which is raised to 0.8.
        if (type == EnemyType.SAPPER_DRONE) return Math.max(0.8f, baseSpeed * 0.82f);
        if (type == EnemyType.HEAVY_GUNNER) return baseSpeed * 1.18f;
        // Every other type, and null, keeps baseSpeed.
        return baseSpeed;
    }

    public static float scaleDamage(EnemyType type, float baseDamage) {
        // Same floor pattern for damage: base 1.0 gives 0.58, which is raised to 0.65, and base
        // 2.0 gives 1.16.
        if (type == EnemyType.SAPPER_DRONE) return Math.max(0.65f, baseDamage * 0.58f);
        if (type == EnemyType.BURROWER) return baseDamage * 0.88f;
        if (type == EnemyType.HEAVY_GUNNER) return baseDamage * 1.08f;
        return baseDamage;
    }

    public static float resistance(EnemyType type) {
        // Only HAZMAT differs; every other type and null return 1.0.
        if (type == EnemyType.HAZMAT) return 0.12f;
        return 1.0f;
    }

    public static float hitRadius(EnemyType type) {
        // Null and BURROWER share the 0.68 fallback.
        if (type == null) return 0.68f;
        return switch (type) {
            case DEMOLITIONIST -> 0.78f;
            case SAPPER_DRONE -> 0.80f;
            case INCINERATOR -> 0.76f;
            case MERCENARY -> 0.84f;
            case HEAVY_GUNNER -> 0.70f;
            case HAZMAT -> 0.72f;
            default -> 0.68f;
        };
    }

    public static float attackRange(EnemyType type) {
        // Null and BURROWER take the 3.0 default.
        if (type == null) return 3.0f;
        return switch (type) {
            case DEMOLITIONIST -> 2.4f;
            case INCINERATOR -> 5.8f;
            case MERCENARY -> 1.15f;
            case HEAVY_GUNNER -> 4.5f;
            case SAPPER_DRONE -> 2.8f;
            case HAZMAT -> 3.4f;
            default -> 3.0f;
        };
    }

    public static float attackRate(EnemyType type) {
        if (type == null) return 1.0f;
        return switch (type) {
            case INCINERATOR -> 0.62f;
            case HEAVY_GUNNER -> 1.06f;
            case DEMOLITIONIST -> 1.20f;
            case MERCENARY -> 2.55f;
            case SAPPER_DRONE -> 1.32f;
            case HAZMAT -> 0.46f;
            default -> 1.0f;
        };
    }

    public static float attackDamage(EnemyType type) {
        if (type == null) return 1.0f;
        return switch (type) {
            case MERCENARY -> 1.48f;
            case SAPPER_DRONE -> 1.34f;
            case DEMOLITIONIST -> 1.42f;
            case HEAVY_GUNNER -> 0.32f;
            case INCINERATOR -> 0.42f;
            case HAZMAT -> 0.44f;
            default -> 1.0f;
        };
    }

}
