package game.render;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class ItemDetails {
    private ItemDetails() {
    }

    public static List<String> describe(Item item, Map<WeaponType, WeaponSpec> stats,
                                        Map<WeaponType, List<GrenadeConfigLoader.GrenadeMode>> grenadeModes,
                                        Map<ProjectileType, Float> explosionRadii) {
        if (item == null) {
            return Collections.emptyList();
        }
        WeaponType action = item.action;
        // The weapon check runs first, so a shooting action decides the panel regardless of the
        // item's category.
        boolean weapon = isShootingWeapon(action);
        if (weapon) {
            List<String> panel = new ArrayList<String>(3);
            int damage = FireInterval.getCooldownTicks(action);
            panel.add("Damage: " + damage);
            float rate = fireRate(item, action, stats);
            if (rate > 0f) {
                // The stored value is inverted into a per-second rate; for example 0.25 becomes
                // "4.0/s".
                panel.add("Fire Rate: " + formatRate(1f / rate) + "/s");
            } else {
                panel.add("Fire Rate: n/a");
            }
            int mag = magazineSize(action, stats);
            // A missing spec or a non-positive clip size yields 0, which is shown as n/a.
            panel.add(mag > 0 ? "Magazine Size: " + mag : "Magazine Size: n/a");
            if (action == WeaponType.SHOOT_EM_PENETRATOR) {
                panel.add("Material Penetration: " + 36 + " cells");
            }
            return panel;
        }

        if (item == Item.SCOUT_DRONE) {
            List<String> panel = new ArrayList<String>(4);
            float speedCells = 7.2f;
            panel.add("Flight Speed: " + formatRate(speedCells) + " cells/s");
            panel.add("Exploration Radius: 12 cells");
            panel.add("Operating Time: " + Math.round(48.0f) + " s");
            panel.add("Use: charge and throw; autonomous, single-use");
            return panel;
        }

        if (item == Item.ATTACK_DRONE) {
            List<String> panel = new ArrayList<String>(4);
            panel.add("Damage: " + 11);
            // 1 / 0.42 is about 2.38, which formatRate prints as "2.4".
            float fireRate = 1f / 0.42f;
            panel.add("Fire Rate: " + formatRate(fireRate) + "/s");
            panel.add("Target Range: " + formatRate(18f) + " cells");
            panel.add("Operating Time: " + Math.round(38.0f) + " s");
            return panel;
        }

        if (item.category == ItemCategory.THROWABLE) {
            return ExplosiveDescriptions.describeGrenade(action, grenadeModes, explosionRadii);
        }
        if (item.category == ItemCategory.TOOL) {
            List<String> panel = new ArrayList<String>(2);
            // Negative speeds count as 0 and get the n/a line; a speed of 0.5 shows as "2.0/s".
            float tempo = Math.max(0f, item.speed);
            if (tempo > 0f) {
                panel.add("Tempo: " + formatRate(1f / tempo) + "/s");
            } else {
                panel.add("Tempo: n/a");
            }
            panel.add("Radius: " + Math.max(0, item.harvestTier));
            return panel;
        }
        return Collections.emptyList();
    }

    /**
     * Uses the spec's recoil value when it is positive, otherwise the item's speed clamped to at
     * least 0; a result of 0 means no rate is shown.
     */
    private static float fireRate(Item item, WeaponType action, Map<WeaponType, WeaponSpec> stats) {
        if (stats != null && action != null) {
            WeaponSpec spec = stats.get(action);
            if (spec != null && spec.recoil > 0f) {
                return spec.recoil;
            }
        }
        return Math.max(0f, item == null ? 0f : item.speed);
    }

    /**
     * Negative input prints as 0.0; Locale.US keeps the decimal point a dot whatever the default
     * locale is.
     */
    private static String formatRate(float value) {
        float clamped = Math.max(0f, value);
        return String.format(Locale.US, "%.1f", clamped);
    }

    private static int magazineSize(WeaponType action, Map<WeaponType, WeaponSpec> stats) {
        if (stats == null || action == null) {
            return 0;
        }
        WeaponSpec spec = stats.get(action);
        return spec == null ? 0 : Math.max(0, spec.clipSize);
    }

    /**
     * Only the SHOOT_ actions listed here get the weapon panel; null and every other action fall
     * through to the later checks in describe.
     */
    private static boolean isShootingWeapon(WeaponType action) {
        if (action == null) {
            return false;
        }
        switch (action) {
            case SHOOT_PISTOL:
            case SHOOT_REVOLVER:
            case SHOOT_MP:
            case SHOOT_RIFLE:
            case SHOOT_SNIPER:
            case SHOOT_MACHINE_GUN:
            case SHOOT_MINIGUN:
            case SHOOT_SHOTGUN:
            case SHOOT_AUTO_SHOTGUN:
            case SHOOT_LASER:
            case SHOOT_TASER:
            case SHOOT_RAILGUN:
            case SHOOT_EM_PENETRATOR:
            case SHOOT_FLAMETHROWER:
            case SHOOT_GRENADE_LAUNCHER:
            case SHOOT_AUTO_GRENADE_LAUNCHER:
            case SHOOT_MORTAR:
            case SHOOT_ROCKET_LAUNCHER:
            case SHOOT_AUTO_ROCKET_LAUNCHER:
            case SHOOT_HOMING_ROCKET_LAUNCHER:
                return true;
            default:
                return false;
        }
    }

}
