/*
 * Counts entities of one kind in a list under three filters: alive and active, alive and active
 * with a depth predicate, or alive within one chunk's tile column. Every method returns 0 for a
 * null or empty list or a null kind, and skips null elements.
 */
package game.render;

import java.util.List;
import java.util.function.IntPredicate;

public final class EntityCounter {
    private EntityCounter() {
    }

    public static int countActive(List<GameObject> entities, EntityType kind) {
        if (entities == null || entities.isEmpty() || kind == null) {
            return 0;
        }
        int count = 0;
        for (GameObject entity : entities) {
            if (entity == null || entity.kind != kind || entity.health <= 0 || !entity.active) {
                continue;
            }
            count++;
        }
        return count;
    }

    public static int countActiveWhere(List<GameObject> entities, EntityType kind, IntPredicate depthFilter) {
        if (entities == null || entities.isEmpty() || kind == null || depthFilter == null) {
            return 0;
        }
        int count = 0;
        for (GameObject entity : entities) {
            // An entity counts as alive only when its health is above zero and its active flag is
            // set. The depth predicate is then applied to the survivors only.
            if (entity == null || entity.kind != kind || entity.health <= 0 || !entity.active) {
                continue;
            }
            if (depthFilter.test(entity.depth)) {
                count++;
            }
        }
        return count;
    }

    public static int countInArea(List<GameObject> entities, EntityType kind, int chunkX, int chunkY, int radiusChunks, int verticalRadiusChunks) {
        if (entities == null || entities.isEmpty() || kind == null) {
            return 0;
        }
        // Chunk coordinates become tile coordinates by shifting left 5, which gives 32 tiles per
        // chunk. Example: chunk 3 starts at tile 96 and the area ends at 128.
        int tileX = chunkX << 5;
        int tileY = chunkY << 5;
        int areaMinX = tileX;
        int areaMaxX = tileX + 32;
        int areaMinY = tileY;
        int areaMaxY = tileY + 32;
        int count = 0;
        for (GameObject entity : entities) {
            if (entity == null || entity.kind != kind || entity.health <= 0) {
                continue;
            }
            // X uses a half-open range. With chunkX 3, an entity at x 128 is excluded and belongs
            // to chunk 4.
            if (entity.x < areaMinX || entity.x >= areaMaxX) {
                continue;
            }
            // An entity is kept when its vertical span from y to y + height touches the area, with
            // both bounds inclusive. Unlike the other counters, inactive entities are still
            // counted here.
            if (entity.y + entity.height < areaMinY || entity.y > areaMaxY) {
                continue;
            }
            count++;
        }
        return count;
    }
}
