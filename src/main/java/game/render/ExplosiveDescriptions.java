/*
 * Builds the tooltip lines that describe a throwable or placeable explosive. describeGrenade tries
 * the fixed device lines first, then the glow stick, then maps the weapon to a projectile type and
 * assembles its modes, blast radius and damage. Configured grenade modes and blast radii come in
 * as maps, and missing or unusable entries fall back to built-in defaults. Any other weapon gets
 * an empty list.
 */
package game.render;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class ExplosiveDescriptions {

    private ExplosiveDescriptions() {
    }

    /**
     * Either map may be null. The order of checks matters: PLACE_DYNAMITE is answered by
     * describeDeviceLines before grenadeTypeFor would map it to DYNAMITE.
     */
    public static List<String> describeGrenade(WeaponType weaponType,
                                               Map<WeaponType, List<GrenadeConfigLoader.GrenadeMode>> grenadeModes,
                                               Map<ProjectileType, Float> blastRadiusMeters) {
        // An empty list here means the weapon is not one of the placeable charges or the
        // detonator.
        List<String> lines = describeDeviceLines(weaponType);
        if (!lines.isEmpty()) return lines;

        if (weaponType == WeaponType.THROW_GLOW_STICK) {
            ArrayList<String> glow = new ArrayList<>(3);
            glow.add("Effect: Explores nearby fog");
            glow.add("Exploration Radius: 14 cells");
            glow.add("Light Duration: " + formatRadius(45f) + " s");
            return glow;
        }

        ProjectileType grenadeType = grenadeTypeFor(weaponType);
        // Weapons with no projectile mapping, including null, are described by an empty list.
        if (grenadeType == null) return new ArrayList<>(0);

        ArrayList<String> grenade = new ArrayList<>(3);

        // modesText adds at least one mode name, so any grenade type that reaches this point gets
        // a Modes line.
        String modes = modesText(weaponType, grenadeType, grenadeModes);
        if (!modes.isEmpty()) grenade.add("Modes: " + modes);

        float radius = blastRadiusFor(grenadeType, blastRadiusMeters);
        // A zero radius from the default branch of blastRadiusFor is shown as n/a rather than 0.0.
        grenade.add(radius > 0f ? ("Explosion Radius: " + formatRadius(radius)) : "Explosion Radius: n/a");

        int damage = damageFor(grenadeType);
        // SMOKE_BOMB and the two gas types have no damage entry, so they show n/a here while still
        // listing a radius.
        grenade.add(damage > 0 ? ("Damage: " + damage) : "Damage: n/a");

        return grenade;
    }

    /**
     * Returns an empty list for every weapon except the four devices, and describeGrenade uses
     * that to tell them apart. The figures are fixed text and never read the configuration maps.
     */
    private static List<String> describeDeviceLines(WeaponType weaponType) {
        ArrayList<String> lines = new ArrayList<>(5);

        if (weaponType == WeaponType.PLACE_DYNAMITE) {
            lines.add("Trigger: Timed fuse (" + formatRadius(2.4f) + " s)");
            lines.add("Material Blast Radius: 8");
            lines.add("Damage Radius: " + formatRadius(12.0f));
            lines.add("Damage: 125");
            return lines;
        }

        if (weaponType == WeaponType.PLACE_C4) {
            lines.add("Trigger: C4 Remote");
            lines.add("Placement: Sticks to solid surfaces");
            lines.add("Material Blast Radius: 11");
            lines.add("Damage Radius: " + formatRadius(15.5f));
            lines.add("Damage: 180");
            return lines;
        }

        if (weaponType == WeaponType.PLACE_HEAVY_CHARGE) {
            lines.add("Trigger: C4 Remote");
            lines.add("Placement: Sticks to solid surfaces");
            lines.add("Material Blast Radius: 16");
            lines.add("Damage Radius: " + formatRadius(22.0f));
            lines.add("Damage: 320");
            return lines;
        }

        if (weaponType == WeaponType.DETONATE_C4) {
            lines.add("Function: Detonates all C4 and heavy charges");
            lines.add("Reusable: Yes");
            return lines;
        }

        return lines;
    }

    private static String modesText(WeaponType weaponType,
                                    ProjectileType grenadeType,
                                    Map<WeaponType, List<GrenadeConfigLoader.GrenadeMode>> grenadeModes) {
        // LinkedHashSet keeps first-seen order and drops repeats, so the configured triggers
        // CONTACT, TIMER, CONTACT produce "Contact, Timer".
        Set<String> orderedModes = new LinkedHashSet<>();

        if (weaponType != null && grenadeModes != null) {
            List<GrenadeConfigLoader.GrenadeMode> modeList = grenadeModes.get(weaponType);
            if (modeList != null) {
                for (int i = 0; i < modeList.size(); i++) {
                    GrenadeConfigLoader.GrenadeMode mode = modeList.get(i);
                    // Null entries in the configured list are skipped.
                    if (mode == null) continue;
                    orderedModes.add(triggerModeName(mode.trigger));
                }
            }
        }

        // Without configured modes, fall back to the projectile's default trigger.
        if (orderedModes.isEmpty()) {
            // grenadeType is non-null here because describeGrenade returns early when there is no
            // mapping.
            orderedModes.add(triggerModeName(grenadeType.defaultTrigger));
        }

        return String.join(", ", orderedModes);
    }

    /**
     * A null trigger, and any trigger other than CONTACT or CONTACT_OR_TIMER, reads as Timer.
     */
    private static String triggerModeName(TriggerMode trigger) {
        if (trigger == null) return "Timer";
        return switch (trigger) {
            case CONTACT -> "Contact";
            case CONTACT_OR_TIMER -> "Contact/Timer";
            default -> "Timer";
        };
    }

    /**
     * Most types use a configured radius with a built-in fallback. Cluster and dynamite derive
     * their radius from the grenade radius, so configuring GRENADE changes them too. The gas and
     * smoke types are fixed and ignore the map.
     */
    private static float blastRadiusFor(ProjectileType grenadeType, Map<ProjectileType, Float> blastRadiusMeters) {
        if (grenadeType == null) return 0f;

        return switch (grenadeType) {
            case GRENADE -> radiusOrDefault(grenadeType, 4.6f, blastRadiusMeters);
            case CLUSTER_GRENADE ->
                    Math.max(1.5f, blastRadiusFor(ProjectileType.GRENADE, blastRadiusMeters) * 0.72f);
            case DYNAMITE ->
                    blastRadiusFor(ProjectileType.GRENADE, blastRadiusMeters) + 1.1f;
            case SHRAPNEL_GRENADE -> radiusOrDefault(grenadeType, 4.2f, blastRadiusMeters);
            case STUN_GRENADE -> radiusOrDefault(grenadeType, 4.8f, blastRadiusMeters);
            case THERMITE_GRENADE -> radiusOrDefault(grenadeType, 5.2f, blastRadiusMeters);
            case ELECTRIC_GRENADE -> radiusOrDefault(grenadeType, 5.4f, blastRadiusMeters);
            case ACID_GRENADE -> radiusOrDefault(grenadeType, 4.8f, blastRadiusMeters);
            case TEAR_GAS_GRENADE, MUSTARD_GAS_GRENADE -> 6.0f;
            case SMOKE_BOMB -> 4.0f;
            case MOLOTOV -> radiusOrDefault(grenadeType, 2.2f, blastRadiusMeters);
            default -> {
                yield 0f;
            }
        };
    }

    /**
     * A configured value is used only if it is present, finite and positive. NaN, infinity, zero
     * or a negative value falls back.
     */
    private static float radiusOrDefault(ProjectileType grenadeType,
                                         float fallback,
                                         Map<ProjectileType, Float> blastRadiusMeters) {
        if (blastRadiusMeters == null || grenadeType == null) return fallback;
        Float configured = blastRadiusMeters.get(grenadeType);
        if (configured == null || !Float.isFinite(configured) || configured <= 0f) return fallback;
        return configured;
    }

    private static int damageFor(ProjectileType grenadeType) {
        if (grenadeType == null) return 0;
        return switch (grenadeType) {
            case GRENADE -> 42;
            // 42 × 0.68 = 28.56, which rounds to 29 and stays above the floor of 8.
            case CLUSTER_GRENADE -> Math.max(8, Math.round(42f * 0.68f));
            case DYNAMITE -> 58;
            case SHRAPNEL_GRENADE -> 30;
            case STUN_GRENADE -> 8;
            case THERMITE_GRENADE -> 24;
            case ELECTRIC_GRENADE -> 38;
            case ACID_GRENADE -> 32;
            case MOLOTOV -> 12;
            default -> 0;
        };
    }

    /**
     * Negative input prints as 0.0. Locale.US keeps a dot as the decimal separator whatever the
     * system locale, so 2.4f becomes "2.4".
     */
    private static String formatRadius(float meters) {
        return String.format(Locale.US, "%.1f", Math.max(0f, meters));
    }

    /**
     * Among placeable devices only PLACE_DYNAMITE has a mapping; C4, heavy charge and the
     * detonator map to null.
     */
    private static ProjectileType grenadeTypeFor(WeaponType weaponType) {
        if (weaponType == null) return null;
        return switch (weaponType) {
            case THROW_GRENADE -> ProjectileType.GRENADE;
            case THROW_SHRAPNEL_GRENADE -> ProjectileType.SHRAPNEL_GRENADE;
            case THROW_CLUSTER_GRENADE -> ProjectileType.CLUSTER_GRENADE;
            case THROW_STUN_GRENADE -> ProjectileType.STUN_GRENADE;
            case THROW_ACID_GRENADE -> ProjectileType.ACID_GRENADE;
            case THROW_THERMITE_GRENADE -> ProjectileType.THERMITE_GRENADE;
            case THROW_ELECTRIC_GRENADE -> ProjectileType.ELECTRIC_GRENADE;
            case THROW_TEAR_GAS_GRENADE -> ProjectileType.TEAR_GAS_GRENADE;
            case THROW_MUSTARD_GAS_GRENADE -> ProjectileType.MUSTARD_GAS_GRENADE;
            case THROW_MOLOTOV -> ProjectileType.MOLOTOV;
            case THROW_SMOKE_BOMB -> ProjectileType.SMOKE_BOMB;
            case THROW_GLOW_STICK -> ProjectileType.GLOW_STICK;
            case PLACE_DYNAMITE -> ProjectileType.DYNAMITE;
            default -> null;
        };
    }
}
