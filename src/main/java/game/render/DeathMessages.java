/*
 * Turns a death cause and an optional source string into display text. A source that is a combat
 * tag overrides the cause and is read through CombatTags. Otherwise the cause picks a fixed label,
 * and for gas, NPC fire, crushing and explosions a keyword search over the lowercased source
 * refines it. Separate helpers name weapon types and mines.
 */
package game.render;

public final class DeathMessages {
    private DeathMessages() {
    }

    private static String describeDeath(DeathCause cause) {
        return DeathMessages.describeDeathWithSource(cause, null);
    }

    /**
     * A combat tag names only the enemy here; its attack half is shown by describeWeapon.
     */
    public static String describeDeathWithSource(DeathCause cause, String sourceName) {
        if (CombatTags.isCombatTag(sourceName)) {
            return "Killed by: " + CombatTags.getEnemyName(sourceName);
        }
        return "Cause of death: " + DeathMessages.causeNameWithSource(cause, sourceName);
    }

    /**
     * Returns an empty string when there is no source, so the caller can skip the line; a combat
     * tag yields its attack part.
     */
    public static String describeWeapon(String sourceName) {
        if (CombatTags.isCombatTag(sourceName)) {
            return "Weapon: " + CombatTags.getAttackName(sourceName);
        }
        if (sourceName == null || sourceName.isEmpty()) {
            return "";
        }
        return "Source: " + sourceName;
    }

    private static String causeName(DeathCause cause) {
        return DeathMessages.causeNameWithSource(cause, null);
    }

    /**
     * Example: a "combat|Orc|Axe" source gives "Orc / Axe" whatever the cause.
     */
    public static String causeNameWithSource(DeathCause cause, String sourceName) {
        if (CombatTags.isCombatTag(sourceName)) {
            return CombatTags.describe(sourceName);
        }
        if (cause == null) {
            return "Unknown";
        }
        // Matches ordinal numbers rather than constants, so each case follows the declaration
        // order of DeathCause: 1 is FALL through 11 is MINE. UNKNOWN (0) and any constant appended
        // after MINE fall to default. Reordering or inserting constants shifts every label after
        // that point.
        return switch (cause.ordinal()) {
            case 1 -> "Fall";
            case 2 -> "Burned";
            case 3 -> "Electrocuted";
            case 4 -> "Acid corrosion";
            case 5 -> "Drowned";
            case 6 -> DeathMessages.gasName(sourceName);
            case 7 -> DeathMessages.npcAttackName(sourceName);
            case 8 -> "Turret fire";
            case 9 -> DeathMessages.crushName(sourceName);
            case 10 -> DeathMessages.explosionName(sourceName);
            case 11 -> "Mine explosion";
            default -> "Unknown";
        };
    }

    /**
     * Null or empty sources, and sources that match no keyword, give the generic "Gas inhaled".
     */
    private static String gasName(String sourceName) {
        if (sourceName == null || sourceName.isEmpty()) {
            return "Gas inhaled";
        }
        // Keywords are tested in order and the first hit wins, so a source containing both "fire"
        // and "propane" reads "Inhaled fire gas".
        String lower = sourceName.toLowerCase();
        if (lower.contains("smoke")) {
            return "Inhaled smoke";
        }
        if (lower.contains("steam")) {
            return "Inhaled steam";
        }
        if (lower.contains("fire")) {
            return "Inhaled fire gas";
        }
        if (lower.contains("propane")) {
            return "Inhaled propane";
        }
        if (lower.contains("electric") || lower.contains("electricity")) {
            return "Inhaled electric plasma";
        }
        return "Gas inhaled";
    }

    /**
     * Empty or unmatched sources give the plain "Explosion".
     */
    private static String explosionName(String sourceName) {
        if (sourceName == null || sourceName.isEmpty()) {
            return "Explosion";
        }
        String lower = sourceName.toLowerCase();
        // Boss sources are settled before the plain keyword checks. "Boss Rocket" gives "Boss
        // rocket strike", while "Boss C4" gives "Boss explosion", because only rocket and grenade
        // have boss variants.
        boolean boss = lower.contains("boss");
        if (boss && lower.contains("rocket")) {
            return "Boss rocket strike";
        }
        if (boss && lower.contains("grenade")) {
            return "Boss grenade strike";
        }
        if (boss) {
            return "Boss explosion";
        }
        if (lower.contains("rocket")) {
            return "Rocket explosion";
        }
        if (lower.contains("dynamite")) {
            return "Dynamite blast";
        }
        if (lower.contains("c4")) {
            return "C4 blast";
        }
        if (lower.contains("grenade")) {
            return "Grenade explosion";
        }
        if (lower.contains("molot")) {
            return "Firebomb explosion";
        }
        if (lower.contains("turret")) {
            return "Turret explosion";
        }
        return "Explosion";
    }

    private static String crushName(String sourceName) {
        if (sourceName == null || sourceName.isEmpty()) {
            return "Crushed";
        }
        String lower = sourceName.toLowerCase();
        // Thorn keywords are checked before material ones, so "thorn material" reads "Thorns".
        if (lower.contains("cactus") || lower.contains("thorn")) {
            return "Thorns";
        }
        if (lower.contains("falling material") || lower.contains("material")) {
            return "Crushed by material";
        }
        return "Crushed";
    }

    private static String npcAttackName(String sourceName) {
        if (sourceName == null || sourceName.isEmpty()) {
            return "NPC attack";
        }
        // Order settles overlapping names and the first match wins. "Sniper Rifle" gives "NPC
        // sniper" because sniper is tested before rifle, and "Rocket Grenade" gives "NPC rocket".
        // "auto grenade launcher" is tested before the plain grenade check so it gets its own
        // label. MP matches only as "(mp)" or with a space on each side, so words that merely
        // contain "mp" don't count.
        String lower = sourceName.toLowerCase();
        if (lower.contains("ninja") || lower.contains("blade") || lower.contains("machete") || lower.contains("sword")) {
            return "Ninja melee";
        }
        if (lower.contains("turret")) {
            return "Turret fire";
        }
        if (lower.contains("rocket launcher") || lower.contains("rocket")) {
            return "NPC rocket";
        }
        if (lower.contains("auto grenade launcher")) {
            return "NPC auto grenade";
        }
        if (lower.contains("grenade launcher") || lower.contains("grenade")) {
            return "NPC grenade";
        }
        if (lower.contains("sniper")) {
            return "NPC sniper";
        }
        if (lower.contains("shotgun")) {
            // "Auto Shotgun" gives "NPC auto shotgun"; a shotgun without "auto" gives "NPC
            // shotgun".
            return lower.contains("auto") ? "NPC auto shotgun" : "NPC shotgun";
        }
        if (lower.contains("rifle")) {
            return "NPC rifle";
        }
        if (lower.contains("machine gun") || lower.contains("machine_gun")) {
            return "NPC machine gun";
        }
        if (lower.contains("minigun")) {
            return "NPC minigun";
        }
        if (lower.contains("pistol")) {
            return "NPC pistol";
        }
        if (lower.contains("revolver")) {
            return "NPC revolver";
        }
        if (lower.contains("(mp)") || lower.contains(" mp ")) {
            return "NPC MP";
        }
        if (lower.contains("laser")) {
            return "NPC laser";
        }
        if (lower.contains("taser")) {
            return "NPC taser";
        }
        if (lower.contains("railgun") || lower.contains("rail")) {
            return "NPC railgun";
        }
        if (lower.contains("flamethrower") || lower.contains("flame")) {
            return "NPC flamethrower";
        }
        if (lower.contains("drone")) {
            return "Drone fire";
        }
        return "NPC attack";
    }

    /**
     * Null, and types without a case here, read "Weapon".
     */
    public static String weaponName(WeaponType type) {
        if (type == null) {
            return "Weapon";
        }
        return switch (type) {
            case SHOOT_PISTOL -> "Pistol";
            case SHOOT_REVOLVER -> "Revolver";
            case SHOOT_MP -> "MP";
            case SHOOT_RIFLE -> "Rifle";
            case SHOOT_SNIPER -> "Sniper";
            case SHOOT_MACHINE_GUN -> "Machine gun";
            case SHOOT_MINIGUN -> "Minigun";
            case SHOOT_SHOTGUN -> "Shotgun";
            case SHOOT_AUTO_SHOTGUN -> "Auto shotgun";
            case SHOOT_LASER -> "Laser";
            case SHOOT_TASER -> "Electro taser";
            case SHOOT_RAILGUN -> "Railgun";
            case SHOOT_EM_PENETRATOR -> "EM Penetrator";
            case SHOOT_FLAMETHROWER -> "Flamethrower";
            case SHOOT_ACID_SPRAYER -> "Acid sprayer";
            case SHOOT_GRENADE_LAUNCHER -> "Grenade launcher";
            case SHOOT_AUTO_GRENADE_LAUNCHER -> "Auto grenade launcher";
            case SHOOT_MORTAR -> "Mortar";
            case SHOOT_ROCKET_LAUNCHER -> "Rocket launcher";
            case SHOOT_AUTO_ROCKET_LAUNCHER -> "Auto rocket launcher";
            case SHOOT_HOMING_ROCKET_LAUNCHER -> "Homing rocket launcher";
            default -> "Weapon";
        };
    }

    /**
     * The kind comes from the object's depth field, reduced modulo the number of TrapKind
     * constants with floorMod, so any int, negative ones included, lands on a valid index. For
     * example, depth -1 selects the last constant. Kinds without a case read "Mine".
     */
    public static String mineName(GameObject mine) {
        if (mine == null) {
            return "Mine";
        }
        TrapKind[] kinds = TrapKind.values();
        TrapKind kind = kinds[Math.floorMod(mine.depth, kinds.length)];
        return switch (kind) {
            case LANDMINE -> "Landmine";
            case CLAYMORE -> "Claymore";
            case TRIPWIRE -> "Tripwire mine";
            case ELECTRIC -> "Electric mine";
            case DYNAMITE -> "Dynamite charge";
            case C4 -> "C4 charge";
            case HEAVY_CHARGE -> "Heavy demolition charge";
            default -> "Mine";
        };
    }
}
