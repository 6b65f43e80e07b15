package game.render;

import java.util.List;

/**
 * Lookup helpers for finding container-like objects and neutral NPCs by id.
 */
public final class ContainerLookup {
    /**
     * Pairs the found object with the searched id. A null target with id -1 means no match.
     */
    public static final class LookupResult {
        public final GameObject target;
        public final long id;
        public LookupResult(GameObject t, long i) { target = t; id = i; }
    }

    private ContainerLookup() { }

    /**
     * Find the loot/furnace/press/anvil/workbench object whose id equals {@code containerId}.
     * Returns a result whose {@code target} is null and id is -1 if no match exists or the
     * id was negative.
     */
    public static LookupResult findContainer(List<GameObject> objects, long containerId) {
        // Negative ids never match, so they return the empty result without scanning.
        if (containerId < 0 || objects == null || objects.isEmpty()) {
            return new LookupResult(null, -1L);
        }
        for (int i = 0; i < objects.size(); i++) {
            GameObject o = objects.get(i);
            if (o == null) continue;
            // An id match of another kind does not stop the scan, so a later entry with the same
            // id and a container kind can still be returned.
            if (o.id != containerId) continue;
            if (o.kind == EntityType.LOOT_CHEST
                || o.kind == EntityType.FURNACE
                || o.kind == EntityType.AMMO_PRESS
                || o.kind == EntityType.ANVIL
                || o.kind == EntityType.WORKBENCH
                || o.kind == EntityType.ADVANCED_WORKBENCH) {
                return new LookupResult(o, containerId);
            }
        }
        return new LookupResult(null, -1L);
    }

    /** Find a neutral NPC by id; returns {@code target} non-null if found, else null/-1. */
    public static LookupResult findNeutralNpc(List<GameObject> objects, long npcId) {
        if (npcId < 0 || objects == null || objects.isEmpty()) {
            return new LookupResult(null, -1L);
        }
        for (int i = 0; i < objects.size(); i++) {
            GameObject o = objects.get(i);
            if (o == null) continue;
            if (o.id != npcId) continue;
            // The id must match and the object must be an NPC on the neutral faction. Any other
            // pairing is skipped.
            if (o.kind == EntityType.NPC && o.team == Faction.NEUTRAL) {
                return new LookupResult(o, npcId);
            }
        }
        return new LookupResult(null, -1L);
    }

    /** Find any object whose id matches; returns null if id is negative or absent. */
    public static GameObject findObjectById(List<GameObject> objects, long id) {
        if (id < 0 || objects == null || objects.isEmpty()) return null;
        for (int i = 0; i < objects.size(); i++) {
            GameObject o = objects.get(i);
            // The first match in list order wins, and null entries are skipped.
            if (o != null && o.id == id) return o;
        }
        return null;
    }
}
