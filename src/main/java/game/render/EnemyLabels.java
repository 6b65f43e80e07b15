package game.render;

/**
 * Display name of an NPC, for attack tags and messages (AttackExecutor).
 */
public final class EnemyLabels {
    private EnemyLabels() {
    }

    /**
     * Squad members, EnemyType kinds and the EnemyTypes kinds get their own names; any other NPC
     * is named by faction. A null object gives "Enemy".
     */
    public static String describe(GameObject npc) {
        if (npc == null) return "Enemy";
        if (SquadLogic.isActiveNpc(npc)) return SquadLogic.getSquadName(npc);
        EnemyType type = EnemyType.fromTypeId(npc.depth);
        if (type != null) return type.getDisplayName();
        int id = npc.depth;
        if (EnemyTypes.isBossHelicopter(id)) return "Boss Helicopter";
        if (EnemyTypes.isBossRocket(id)) return "Boss Rocket";
        if (EnemyTypes.isBossGrenadier(id)) return "Boss Grenadier";
        if (EnemyTypes.isDrone(id)) return "Drone";
        if (EnemyTypes.isSpider(id)) return "Spider";
        if (EnemyTypes.isNinja(id)) return "Ninja";
        if (EnemyTypes.isJoker(id)) return "Joker";
        if (EnemyTypes.isSniper(id)) return "Sniper";
        if (EnemyTypes.isMimicCrate(id)) return "Mimic Crate";
        if (npc.team == Faction.FRIEND) return "Ally";
        if (npc.team == Faction.NEUTRAL) return "Trader";
        return "Enemy";
    }
}
