package game.render;

/**
 * Predicates on the NPC type id kept in GameObject.depth, for the special kinds that EnemyType
 * (ids 14..20) does not cover. Ids 5..12 are the kinds' rows in the NPC style sheets (see
 * UnitSprites and RegionPicker): ninja 5, drone 6, joker 7, spider 8, boss helicopter 9, boss
 * grenadier 10, boss rocket 11, sniper 12. Mimic crate (21) and attack drone (22) sit past the
 * EnemyType range.
 */
public final class EnemyTypes {
    private static final int NINJA = 5;
    private static final int DRONE = 6;
    private static final int JOKER = 7;
    private static final int SPIDER = 8;
    private static final int BOSS_HELICOPTER = 9;
    private static final int BOSS_GRENADIER = 10;
    private static final int BOSS_ROCKET = 11;
    private static final int SNIPER = 12;
    private static final int MIMIC_CRATE = 21;
    private static final int ATTACK_DRONE = 22;

    private EnemyTypes() {
    }

    /**
     * True for every boss: the grenadier and its rocket and helicopter variants. EnemyTally sends
     * all three to tallyBoss, which then tells them apart.
     */
    public static boolean isBossGrenadier(int typeId) {
        return typeId == BOSS_GRENADIER || typeId == BOSS_ROCKET || typeId == BOSS_HELICOPTER;
    }

    public static boolean isBossHelicopter(int typeId) {
        return typeId == BOSS_HELICOPTER;
    }

    public static boolean isBossRocket(int typeId) {
        return typeId == BOSS_ROCKET;
    }

    /** Both drone kinds; the sapper drone is an EnemyType and does not count. */
    public static boolean isDrone(int typeId) {
        return typeId == DRONE || typeId == ATTACK_DRONE;
    }

    public static boolean isJoker(int typeId) {
        return typeId == JOKER;
    }

    public static boolean isMimicCrate(int typeId) {
        return typeId == MIMIC_CRATE;
    }

    public static boolean isNinja(int typeId) {
        return typeId == NINJA;
    }

    public static boolean isSniper(int typeId) {
        return typeId == SNIPER;
    }

    public static boolean isSpider(int typeId) {
        return typeId == SPIDER;
    }

    /** Drone or attack drone, about half each, from bit 17 of the seed. */
    public static int droneVariant(long seed) {
        return ((seed >>> 17) & 1L) == 0L ? DRONE : ATTACK_DRONE;
    }
}
