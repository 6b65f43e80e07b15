/*
 * Picks a throwable drop for an enemy type from a seed. The seed is folded to an index 0..5 and
 * mapped onto a small per-type pool; only DEMOLITIONIST and SAPPER_DRONE drop anything.
 */
package game.render;

/**
 * Pure loot drop rules for enemy types.
 */
public final class LootTable {
    private LootTable() {}

    public static ProjectileType rollDrop(EnemyType type, long seed) {
        if (type == null) return null;
        // XOR of the upper and lower 32 bits lets both halves affect the index, and floorMod keeps
        // idx non-negative.
        int mix = (int) (seed ^ (seed >>> 32));
        int idx = Math.floorMod(mix, 6);
        switch (type) {
            case DEMOLITIONIST -> {
                ProjectileType[] pool = new ProjectileType[] {
                        ProjectileType.DYNAMITE,
                        ProjectileType.SHRAPNEL_GRENADE,
                        ProjectileType.CLUSTER_GRENADE,
                        ProjectileType.LAUNCHER_GRENADE
                };
                // Six indices map onto four items: 0 and 4 give DYNAMITE, 1 and 5
                // SHRAPNEL_GRENADE, 2 CLUSTER_GRENADE and 3 LAUNCHER_GRENADE.
                return pool[idx % pool.length];
            }
            case SAPPER_DRONE -> {
                // idx 0 or 3 yields DYNAMITE, and the other four values yield LAUNCHER_GRENADE.
                return (idx % 3 == 0) ? ProjectileType.DYNAMITE : ProjectileType.LAUNCHER_GRENADE;
            }
            default -> {
                return null;
            }
        }
    }

}
