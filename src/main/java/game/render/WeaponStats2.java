/*
 * Tuning tables for combatants' weapons, keyed by an int attack action, a WeaponType, an int
 * difficulty value and a Faction. They give speed and damage multipliers, ranges, weapon choice,
 * hit chance, reload and cooldown times, magazine size and fire rate. Every method is a static
 * function of its arguments only, with no shared state. The stomper flag overrides the per-action
 * tables, and moveSpeed scales several results for the ENEMY faction, often before a clamp.
 */
package game.render;

import com.badlogic.gdx.math.MathUtils;

public final class WeaponStats2 {
    private WeaponStats2() {}

    /**
     * A stomper ignores attackAction. Actions 1 to 7 have their own values, and any other action
     * gets 1.0.
     */
    public static float speedMultiplier(int attackAction, boolean stomper) {
        if (stomper) {
            return 1.34f;
        }

        switch (attackAction) {
            case 1: return 0.86f;
            case 2: return 1.22f;
            case 3: return 1.08f;
            case 4: return 0.78f;
            case 5: return 0.96f;
            case 6: return 1.12f;
            case 7: return 0.98f;
            default: return 1.0f;
        }
    }

    /**
     * Unlike the speed table, action 1 has no entry here and gets the default 1.0.
     */
    public static float damageMultiplier(int attackAction, boolean stomper) {
        if (stomper) {
            return 0.60f;
        }

        switch (attackAction) {
            case 2: return 0.80f;
            case 3: return 0.88f;
            case 4: return 1.18f;
            case 5: return 1.10f;
            case 6: return 0.72f;
            case 7: return 0.64f;
            default: return 1.0f;
        }
    }

    public static float attackRange(int attackAction, boolean stomper, float moveSpeed) {
        if (stomper) {
            // For a stomper, speed shifts the factor around 0.92. For example, moveSpeed 1.5 gives
            // 0.92 + 0.28 = 1.20, so the range is 1.6 × 1.20 = 1.92.
            float speedRelative = MathUtils.clamp(0.92f + (moveSpeed - 1.0f) * 0.56f, 0.78f, 1.30f);
            return MathUtils.clamp(1.60f * speedRelative, 0.70f, 2.10f);
        }
        float action;
        switch (attackAction) {
            case 1: action = 0.86f; break;
            case 2: action = 1.30f; break;
            case 3: action = 1.10f; break;
            case 4: action = 0.78f; break;
            case 5: action = 0.90f; break;
            case 6: action = 1.42f; break;
            case 7: action = 1.72f; break;
            default: action = 1.0f; break;
        }
        // Example: action 7 with moveSpeed 1.5 gives a factor of 0.90 + 0.24 = 1.14, and 1.72 ×
        // 1.14 ≈ 1.96 is clamped to 1.95.
        float speedRelative = MathUtils.clamp(0.90f + (moveSpeed - 1.0f) * 0.48f, 0.72f, 1.26f);
        return MathUtils.clamp(action * speedRelative, 0.55f, 1.95f);
    }

    /** Checks whether the offset lies in a box that grows with move speed. */
    public static boolean isInEnemyZone(Faction team, boolean alive, Difficulty difficulty, boolean stomper, float moveSpeed, float deltaX, float deltaY) {
        if (team != Faction.ENEMY || !alive || difficulty == Difficulty.PEACEFUL || difficulty == Difficulty.QUIET) {
            return false;
        }
        // speedSpan goes from 0 at moveSpeed 0.55 to 1 at 2.0. Example: moveSpeed 1.0 gives a span
        // of about 0.31, so rangeX ≈ 31.8, boundX ≈ 31.8 + 11.5 = 43.3 and boundY = 10.6.
        float speedSpan = MathUtils.clamp((moveSpeed - 0.55f) / 1.45f, 0.0f, 1.0f);
        float rangeX = MathUtils.lerp(20.0f, 58.0f, speedSpan);
        float boundX = rangeX + (8.0f + moveSpeed * 3.5f);
        float boundY = 6.8f + moveSpeed * 3.8f;
        // A stomper's zone is 18 wider and 3 taller than the speed-based box.
        if (stomper) {
            boundX += 18.0f;
            boundY += 3.0f;
        }
        return Math.abs(deltaX) <= boundX && Math.abs(deltaY) <= boundY;
    }

    /**
     * Returns true only for the SHOOT_ types listed; null and every other type return false.
     */
    private static boolean isShootingWeapon(WeaponType attackAction) {
        if (attackAction == null) {
            return false;
        }
        switch (attackAction) {
            case SHOOT_PISTOL:
            case SHOOT_REVOLVER:
            case SHOOT_RIFLE:
            case SHOOT_MACHINE_GUN:
            case SHOOT_MINIGUN:
            case SHOOT_SHOTGUN:
            case SHOOT_AUTO_SHOTGUN:
            case SHOOT_LASER:
            case SHOOT_RAILGUN:
            case SHOOT_FLAMETHROWER:
            case SHOOT_ACID_SPRAYER:
            case SHOOT_GRENADE_LAUNCHER:
            case SHOOT_AUTO_GRENADE_LAUNCHER:
            case SHOOT_ROCKET_LAUNCHER:
            case SHOOT_AUTO_ROCKET_LAUNCHER:
            case SHOOT_HOMING_ROCKET_LAUNCHER:
                return true;
            default:
                return false;
        }
    }

    public static boolean isEnemyShooter(Faction team, WeaponType attackAction) {
        return team == Faction.ENEMY && isShootingWeapon(attackAction);
    }

    /** Base range per weapon, adjusted by speed and capped just below the maximum range. */
    public static float weaponRange(WeaponType attackAction, float moveSpeed, float maxRange) {
        // A null weapon gets a flat 6.0, with no speed adjustment and no clamp.
        if (attackAction == null) {
            return 6.0f;
        }
        float base;
        switch (attackAction) {
            case SHOOT_PISTOL: base = 6.4f; break;
            case SHOOT_REVOLVER: base = 7.2f; break;
            case SHOOT_RIFLE: base = 8.4f; break;
            case SHOOT_MACHINE_GUN: base = 8.6f; break;
            case SHOOT_MINIGUN: base = 8.8f; break;
            case SHOOT_SHOTGUN: base = 5.0f; break;
            case SHOOT_AUTO_SHOTGUN: base = 5.8f; break;
            case SHOOT_LASER: base = 9.2f; break;
            case SHOOT_RAILGUN: base = 11.0f; break;
            case SHOOT_FLAMETHROWER: base = 5.4f; break;
            case SHOOT_ACID_SPRAYER: base = 5.4f; break;
            case SHOOT_GRENADE_LAUNCHER: base = 12.2f; break;
            case SHOOT_AUTO_GRENADE_LAUNCHER: base = 13.0f; break;
            case SHOOT_ROCKET_LAUNCHER: base = 13.0f; break;
            case SHOOT_AUTO_ROCKET_LAUNCHER: base = 13.0f; break;
            case SHOOT_HOMING_ROCKET_LAUNCHER: base = 14.0f; break;
            default: base = 6.0f; break;
        }
        // Speed changes the base by at most -0.25 or +0.75. Example: railgun 11.0 at moveSpeed 2
        // gives 11.75, which maxRange 10 caps at 9.0.
        float withSpeed = base + MathUtils.clamp(moveSpeed - 1.0f, -0.25f, 0.75f);
        return MathUtils.clamp(withSpeed, 4.2f, maxRange - 1.0f);
    }

    /**
     * The flags are checked in order boss, laser, shotgun before any faction table. The weapons
     * returned follow this code, not the flag names; for example, railgun true picks the rocket
     * launcher for a boss. team must not be null when all three flags are false, because a switch
     * on a null enum throws NullPointerException.
     */
    public static WeaponType chooseWeapon(Faction team, int difficulty, int variant, boolean boss, boolean railgun, boolean laser, boolean shotgun) {
        if (boss) {
            return railgun ? WeaponType.SHOOT_ROCKET_LAUNCHER : WeaponType.SHOOT_GRENADE_LAUNCHER;
        }
        if (laser) {
            // The laser flag yields no weapon at all.
            return WeaponType.NONE;
        }
        if (shotgun) {
            if (team == Faction.ENEMY) {
                return variant == 0 ? WeaponType.SHOOT_LASER : WeaponType.SHOOT_RIFLE;
            }
            return WeaponType.SHOOT_LASER;
        }
        // FRIEND and NEUTRAL have their own tables. Every other faction, ENEMY included, uses the
        // difficulty switch.
        switch (team) {
            case FRIEND:
                if (difficulty == 2) {
                    return WeaponType.SHOOT_RIFLE;
                }
                if (variant == 2) {
                    return WeaponType.SHOOT_SHOTGUN;
                }
                if (variant == 1) {
                    return WeaponType.SHOOT_REVOLVER;
                }
                return WeaponType.SHOOT_PISTOL;
            case NEUTRAL:
                if (difficulty == 4) {
                    return WeaponType.SHOOT_SHOTGUN;
                }
                if (difficulty == 2) {
                    return variant > 0 ? WeaponType.SHOOT_RIFLE : WeaponType.SHOOT_PISTOL;
                }
                return variant == 1 ? WeaponType.SHOOT_REVOLVER : WeaponType.SHOOT_PISTOL;
            default:
                // Difficulty values without a case, such as 6, fall to the default pistol,
                // revolver or rifle chosen by variant.
                switch (difficulty) {
                    case 2:
                        return variant == 2 ? WeaponType.SHOOT_RAILGUN : WeaponType.SHOOT_RIFLE;
                    case 3:
                        return WeaponType.SHOOT_SHOTGUN;
                    case 4:
                        if (variant == 1) return WeaponType.SHOOT_GRENADE_LAUNCHER;
                        if (variant == 2) return WeaponType.SHOOT_ROCKET_LAUNCHER;
                        return WeaponType.SHOOT_SHOTGUN;
                    case 5:
                        if (variant == 0) return WeaponType.SHOOT_RIFLE;
                        if (variant == 1) return WeaponType.SHOOT_MACHINE_GUN;
                        return WeaponType.SHOOT_REVOLVER;
                    case 7:
                        return variant == 0 ? WeaponType.SHOOT_ROCKET_LAUNCHER : WeaponType.SHOOT_GRENADE_LAUNCHER;
                    default:
                        if (variant == 2) return WeaponType.SHOOT_RIFLE;
                        if (variant == 1) return WeaponType.SHOOT_REVOLVER;
                        return WeaponType.SHOOT_PISTOL;
                }
        }
    }

    /** Enemy hit chance is additionally scaled and clamped; other factions use the base value. */
    public static float hitChance(Faction team, int difficulty, boolean boss, float moveSpeed) {
        float base;
        if (boss) {
            switch (team) {
                case FRIEND: base = 0.74f; break;
                case NEUTRAL: base = 0.48f; break;
                default: base = 0.82f; break;
            }
        } else {
            switch (team) {
                case FRIEND: base = 0.68f; break;
                case NEUTRAL: base = 0.40f; break;
                // Non-boss enemy bases: difficulty 2 gives 0.78, 3 gives 0.52, 4 gives 0.46, 7
                // gives 0.88, and any other value gives 0.64.
                default: base = difficulty == 2 ? 0.78f : difficulty == 3 ? 0.52f : difficulty == 4 ? 0.46f : difficulty == 7 ? 0.88f : 0.64f; break;
            }
        }
        if (team == Faction.ENEMY) {
            // Only enemies scale by speed and get clamped. Example: difficulty 7 at moveSpeed 1.2
            // gives 1.056, which is clamped to 0.97.
            base *= moveSpeed;
            base = MathUtils.clamp(base, 0.16f, 0.97f);
        }
        return base;
    }

    public static float reloadTime(int difficulty, Faction team) {
        // The base time comes from difficulty, and NEUTRAL and FRIEND then add a fixed amount.
        // Example: difficulty 3 with NEUTRAL gives 8.0 + 2.6 = 10.6.
        float base = difficulty == 2 ? 2.2f : difficulty == 3 ? 8.0f : difficulty == 4 ? 7.0f : difficulty == 6 ? 1.8f : difficulty == 7 ? 1.6f : 3.8f;
        if (team == Faction.NEUTRAL) {
            base += 2.6f;
        } else if (team == Faction.FRIEND) {
            base += 1.2f;
        }
        return base;
    }

    public static float cooldownScale(int difficulty, Faction team, boolean boss) {
        // The factors multiply. Example: a FRIEND boss at difficulty 7 gives 1.44 × 1.55 × 0.92 ≈
        // 2.05.
        float base = difficulty == 2 ? 1.22f : difficulty == 3 ? 0.72f : difficulty == 4 ? 0.66f : difficulty == 6 ? 1.32f : difficulty == 7 ? 1.44f : 1.0f;
        if (boss) {
            base *= 1.55f;
        }
        if (team == Faction.FRIEND) {
            base *= 0.92f;
        } else if (team == Faction.NEUTRAL) {
            base *= 0.76f;
        }
        return base;
    }

    /** Never returns fewer than two rounds. */
    public static int magazineSize(Faction team, WeaponType attackAction, float moveSpeed) {
        int size;
        // attackAction must not be null, because a switch on a null enum throws
        // NullPointerException. Pistol and homing rocket launcher have no case and get the default
        // 6.
        switch (attackAction) {
            case SHOOT_REVOLVER: size = 11; break;
            case SHOOT_RIFLE: size = 8; break;
            case SHOOT_MACHINE_GUN: size = 9; break;
            case SHOOT_MINIGUN: size = 9; break;
            case SHOOT_SHOTGUN: size = 11; break;
            case SHOOT_AUTO_SHOTGUN: size = 10; break;
            case SHOOT_LASER: size = 9; break;
            case SHOOT_RAILGUN: size = 15; break;
            case SHOOT_FLAMETHROWER: size = 5; break;
            case SHOOT_ACID_SPRAYER: size = 4; break;
            case SHOOT_GRENADE_LAUNCHER: size = 14; break;
            case SHOOT_AUTO_GRENADE_LAUNCHER: size = 13; break;
            case SHOOT_ROCKET_LAUNCHER: size = 18; break;
            case SHOOT_AUTO_ROCKET_LAUNCHER: size = 18; break;
            default: size = 6; break;
        }
        if (team == Faction.NEUTRAL) {
            return Math.max(2, Math.round(size * 0.72f));
        }
        if (team == Faction.FRIEND) {
            return Math.max(2, Math.round(size * 0.85f));
        }
        // Any faction other than NEUTRAL and FRIEND scales by moveSpeed. Example: a rocket
        // launcher's 18 at moveSpeed 0.05 gives 0.9, which rounds to 1 and is raised to 2.
        return Math.max(2, Math.round(size * moveSpeed));
    }

    public static float fireRateScale(int difficulty, Faction team, float moveSpeed) {
        // Example: difficulty 7 for an enemy at moveSpeed 1.5 gives 0.62 × 1.5 = 0.93.
        float base = difficulty == 2 ? 0.82f : difficulty == 3 ? 1.02f : difficulty == 4 ? 1.26f : difficulty == 6 ? 0.76f : difficulty == 7 ? 0.62f : 1.0f;
        if (team == Faction.NEUTRAL) {
            base *= 1.42f;
        } else if (team == Faction.FRIEND) {
            base *= 1.24f;
        } else {
            base *= moveSpeed;
        }
        return base;
    }

    /** Rotates through rifle, laser and pistol by the value modulo three. */
    public static WeaponType cycleWeapon(int difficulty) {
        // floorMod keeps negative values in 0..2. For example, -1 maps to 2 and gives the pistol.
        int remainder = Math.floorMod(difficulty, 3);
        switch (remainder) {
            case 1:
                return WeaponType.SHOOT_LASER;
            case 2:
                return WeaponType.SHOOT_PISTOL;
            default:
                return WeaponType.SHOOT_RIFLE;
        }
    }

    public static float cycleHitChance(int difficulty, float moveSpeed) {
        // The values follow cycleWeapon's order: remainder 1 (laser) gives 0.84, 2 (pistol) gives
        // 0.68, and 0 (rifle) gives 0.78. Example: difficulty 4 at moveSpeed 1.2 gives 0.84 × 1.2
        // ≈ 1.01, which is clamped to 0.98.
        float base = Math.floorMod(difficulty, 3) == 1 ? 0.84f : Math.floorMod(difficulty, 3) == 2 ? 0.68f : 0.78f;
        return MathUtils.clamp(base * moveSpeed, 0.20f, 0.98f);
    }

    public static float cycleReloadTime(int difficulty) {
        // Uses the same remainders as cycleWeapon, so the laser gets 2.2, the pistol 4.8 and the
        // rifle 3.1.
        switch (Math.floorMod(difficulty, 3)) {
            case 1:
                return 2.2f;
            case 2:
                return 4.8f;
            default:
                return 3.1f;
        }
    }
}
