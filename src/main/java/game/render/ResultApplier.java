package game.render;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Future;

/**
 * Polls completed pathfinding tasks and pushes the resulting movement deltas into the associated
 * entities.
 */
public final class ResultApplier {
    private ResultApplier() {
    }

    /**
     * Iterates through all pending searches and applies completed paths to matching entities.
     *
     * @param pending  map of in-flight futures keyed by entity identifier.
     * @param gridKey  currently loaded solids key, used to discard stale results.
     * @param lookup   callback capable of resolving an entity by identifier.
     * @param paths    optional caller-managed cache of active paths.
     */
    public static void applyResults(Map<Long, Future<PathSearch.PathResult>> pending,
                                    long gridKey,
                                    EntityLookup lookup,
                                    Map<Long, int[]> paths) {
        if (pending == null || pending.isEmpty() || lookup == null) {
            return;
        }
        Iterator<Map.Entry<Long, Future<PathSearch.PathResult>>> it = pending.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Long, Future<PathSearch.PathResult>> entry = it.next();
            Future<PathSearch.PathResult> future = entry.getValue();
            if (future == null || !future.isDone()) {
                continue;
            }
            // Done futures are removed before get, so a failed or stale task never blocks a new
            // request for that entity.
            it.remove();
            try {
                PathSearch.PathResult result = future.get();
                if (result == null) {
                    continue;
                }
                // Skip completed searches built against a different solids grid.
                if (result.sourceKey != gridKey) {
                    continue;
                }
                GameObject entity = lookup.resolve(result.key);
                // Dead, missing or non-NPC entities lose their cached path, and their other fields
                // are left as they are.
                if (entity == null || entity.health <= 0 || entity.kind != EntityType.NPC) {
                    if (paths != null) {
                        paths.remove(result.key);
                    }
                    continue;
                }
                int tileX = (int) Math.floor(entity.x);
                int tileY = (int) Math.floor(entity.y);
                // A result is stale once the entity has drifted more than two tiles from the
                // start, for example starting at 10 and now at 13. Setting moveSpeed to 0 lets
                // AvoidanceSteer request again on its next call.
                if (Math.abs(tileX - result.startX) > 2 || Math.abs(tileY - result.startY) > 2) {
                    entity.ammo = 0;
                    entity.reloadTicks = 0;
                    entity.moveSpeed = 0f;
                    if (paths != null) {
                        paths.remove(result.key);
                    }
                    continue;
                }
                if (!result.found) {
                    // A failed search clears the stored direction but keeps moveSpeed, so the
                    // request cooldown still applies.
                    entity.ammo = 0;
                    entity.reloadTicks = 0;
                    if (paths != null) {
                        paths.remove(result.key);
                    }
                    continue;
                }
                // Store the direction chosen by the search on the entity.
                entity.ammo = result.offsetX;
                entity.reloadTicks = result.offsetY;
                if (paths != null) {
                    // Paths shorter than four ints are not cached, and any earlier entry is
                    // dropped.
                    if (result.path != null && result.path.length >= 4) {
                        paths.put(result.key, result.path);
                    } else {
                        paths.remove(result.key);
                    }
                }
            } catch (Exception ignored) {
                // Failed tasks are dropped.
            }
        }
    }

    @FunctionalInterface
    /**
     * Lookup hook that allows the applier to translate an identifier back into the live entity
     * instance.
     */
    public interface EntityLookup {
        GameObject resolve(long key);
    }
}
