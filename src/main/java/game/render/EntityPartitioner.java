/*
 * Walks an entity collection and keeps only those the caller's rule accepts. It converts each kept
 * entity to scaled bounds and passes it to one of the rule's two callbacks, which build the
 * outputs. Station kinds that the rule also marks special go to the first output, and every other
 * accepted entity goes to the second. Both outputs start null, and each callback receives the
 * current output and returns the one to keep, so the rule decides when a collection is created.
 */
package game.render;

import com.badlogic.gdx.utils.Array;

/**
 * Splits entities into two outputs through a caller-supplied rule.
 */
public final class EntityPartitioner {
    /**
     * addToFirst and addToSecond get the output built so far, which is null before their first
     * call, and must return the output to continue with; partition casts that return to Array.
     */
    public interface PartitionRule<A, N> {
        boolean accepts(GameObject entity);

        boolean acceptsSpecial(GameObject entity);

        A addToFirst(A out, GameObject entity, float x, float y, float width, float height);

        N addToSecond(N out, GameObject entity, float x, float y, float width, float height);
    }

    public static final class Pair<A, N> {
        public final A first;
        public final N second;

        Pair(A first, N second) {
            this.first = first;
            this.second = second;
        }
    }

    private EntityPartitioner() {
    }

    /** Partitions by caller-provided predicate and converts coordinates using screen scale. */
    public static Pair partition(Iterable entities, float px, Object firstOut, Object secondOut, PartitionRule rule) {
        // A null collection yields a pair of two nulls, the same result as a collection in which
        // no entity is accepted.
        if (entities == null) {
            return new Pair(null, null);
        }

        Array special = null;
        Array normal = null;
        Iterable work = entities;
        for (Object object : work) {
            GameObject entity = (GameObject) object;
            if (entity == null || !rule.accepts(entity)) {
                continue;
            }
            // x is shifted left by half the width before scaling, while y keeps the base: x 10,
            // width 2 and px 16 give (10 - 1) * 16 = 144.
            float x = (entity.x - entity.width * 0.5F) * px;
            float y = entity.y * px;
            float width;
            width = entity.width * px;
            float height = entity.height * px;
            // The special branch needs both a station kind and the rule's consent; a station the
            // rule declines lands in the second output with the rest.
            if (isStation(entity.kind) && rule.acceptsSpecial(entity)) {
                special = (Array) rule.addToFirst(special, entity, x, y, width, height);
            } else {
                normal = (Array) rule.addToSecond(normal, entity, x, y, width, height);
            }
        }
        return new Pair(special, normal);
    }

    /** Returns whether the entity belongs to the shared station pass. */
    private static boolean isStation(EntityType entity) {
        return entity == EntityType.LOOT_CHEST
                || entity == EntityType.FURNACE
                || entity == EntityType.AMMO_PRESS
                || entity == EntityType.ANVIL
                || entity == EntityType.WORKBENCH
                || entity == EntityType.ADVANCED_WORKBENCH;
    }
}
