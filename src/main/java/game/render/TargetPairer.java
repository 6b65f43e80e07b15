package game.render;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;

/**
 * Utility for pairing up friendly and enemy entities on the map.
 * Each friend is matched to their closest enemy, and vice versa.
 */
public final class TargetPairer {
    // Lists to hold entities for each side
    private final List<GameObject> friends = new ArrayList<>();
    private final List<GameObject> enemies = new ArrayList<>();
    // Public: maps each entity to its paired partner
    public final IdentityHashMap<GameObject, GameObject> pairs = new IdentityHashMap<>(128);

    // Cache arrays for distances and partners (grown as needed)
    private float[] friendDist = new float[0];
    private float[] enemyDist  = new float[0];
    private GameObject[] friendPartner = new GameObject[0];
    private GameObject[] enemyPartner  = new GameObject[0];

    /**
     * Assigns pairs between friends and enemies, clearing old pairs first.
     */
    public final void assignPairs(List<GameObject> entities) {
        // Clearing first means an early return leaves no pairs, so partnerOf then returns null for
        // every entity.
        clearPairs();
        if (entities == null || entities.isEmpty()) return;
        // Separate living friendly and enemy entities
        for (GameObject v : entities) {
            if (!isPairable(v)) continue;
            if (v.team == Faction.FRIEND) {
                friends.add(v);
            } else if (v.team == Faction.ENEMY) {
                enemies.add(v);
            }
        }
        // Require at least one of each side
        if (friends.isEmpty() || enemies.isEmpty()) return;
        // Expand buffers if needed
        ensureCapacity(friends.size(), enemies.size());
        // Reset scratch arrays
        Arrays.fill(friendDist, 0, friends.size(), Float.MAX_VALUE);
        Arrays.fill(enemyDist, 0, enemies.size(), Float.MAX_VALUE);
        // Partners are nulled so that an entry whose distances are all NaN or infinite maps to
        // null, not to an object left over from an earlier call.
        Arrays.fill(friendPartner, 0, friends.size(), null);
        Arrays.fill(enemyPartner, 0, enemies.size(), null);
        // Brute-force search for closest partners
        for (int fi = 0; fi < friends.size(); fi++) {
            GameObject f = friends.get(fi);
            float fy = centerY(f);
            for (int ei = 0; ei < enemies.size(); ei++) {
                GameObject e = enemies.get(ei);
                float dx = e.x - f.x;
                float dy = centerY(e) - fy;
                // Squared distance is enough for ordering and avoids a square root. x is compared
                // as stored, while y is taken at 0.56 of the height.
                float d = dx * dx + dy * dy;
                // Track best match for this friend
                if (d < friendDist[fi]) {
                    // The strict comparison keeps the first-listed candidate on ties. Matching is
                    // nearest-neighbour, not one-to-one, so several friends can share one enemy.
                    friendDist[fi] = d;
                    friendPartner[fi] = e;
                }
                // Track best match for this enemy
                if (d < enemyDist[ei]) {
                    enemyDist[ei] = d;
                    enemyPartner[ei] = f;
                }
            }
        }
        // Fill IdentityHashMap with results
        for (int i = 0; i < friends.size(); i++) pairs.put(friends.get(i), friendPartner[i]);
        // The map is keyed by reference, so equal but distinct objects get separate entries.
        for (int i = 0; i < enemies.size(); i++)  pairs.put(enemies.get(i),  enemyPartner[i]);
    }

    /**
     * Returns the closest paired partner for an entity, or null if none.
     */
    public final GameObject partnerOf(GameObject v) {
        if (v == null) return null;
        return pairs.get(v);
    }

    /** Resets all lists and mappings. */
    public final void clearPairs() {
        friends.clear();
        enemies.clear();
        pairs.clear();
    }

    /**
     * Ensures the internal arrays are large enough for the current list sizes.
     */
    private void ensureCapacity(int fsize, int esize) {
        if (friendDist.length < fsize) {
            int cap = growCapacity(friendDist.length, fsize);
            // The arrays are replaced without copying because every call refills them before use.
            // They only ever grow.
            friendDist = new float[cap];
            friendPartner = new GameObject[cap];
        }
        if (enemyDist.length < esize) {
            int cap = growCapacity(enemyDist.length, esize);
            enemyDist = new float[cap];
            enemyPartner = new GameObject[cap];
        }
    }

    /**
     * Checks if an entity is valid for pairing (active, alive, proper type).
     */
    private static boolean isPairable(GameObject v) {
        if (v == null) return false;
        // Only NPCs and turrets that are active and have positive health take part. The team check
        // in assignPairs then drops every entity that is neither FRIEND nor ENEMY.
        if (!(v.kind == EntityType.NPC || v.kind == EntityType.TURRET)) return false;
        return v.active && v.health > 0;
    }

    /**
     * Returns the "center height" on y-axis for entity (for distance calculations).
     */
    private static float centerY(GameObject v) {
        return v.y + v.height * 0.56f;
    }

    /**
     * Grows capacity by 1.5 each time as needed, similar to dynamic arrays.
     */
    private static int growCapacity(int cur, int req) {
        // Growth starts from at least 8 and adds half each step: a request for 20 from empty goes
        // 8, 12, 18, 27.
        int c = Math.max(8, cur);
        while (c < req) c += (c >> 1); // Multiply by 1.5
        return c;
    }
}
