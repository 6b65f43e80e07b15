/*
 * Tallies alive, active entities into total, enemy (NPC and turret), door and other counts.
 * Results are written into a caller-supplied TallyResult, so one instance can be reused across
 * calls.
 */
package game.render;

import java.util.List;

public final class EntityTally {
    private EntityTally() {
    }

    public static TallyResult tally(TallyResult result, List<GameObject> entities) {
        if (result == null) {
            throw new IllegalArgumentException("result must not be null");
        }
        // The reset happens before the empty check, so a null or empty list leaves every field at
        // zero instead of holding the previous tally.
        result.reset();
        if (entities == null || entities.isEmpty()) {
            return result;
        }
        for (GameObject entity : entities) {
            if (entity == null || !entity.active || entity.health <= 0) {
                continue;
            }
            result.total++;
            if (entity.kind == EntityType.NPC || entity.kind == EntityType.TURRET) {
                result.enemyCount++;
            } else if (entity.kind == EntityType.PUZZLE_DOOR) {
                result.doorCount++;
            }
        }
        // otherCount is derived rather than counted. Since enemies and doors are subsets of total,
        // the clamp can't change it. Example: 10 total, 4 enemies and 1 door give 5.
        result.otherCount = Math.max(0, result.total - result.enemyCount - result.doorCount);
        return result;
    }

    public static final class TallyResult {
        public int total;
        public int enemyCount;
        public int doorCount;
        public int otherCount;

        TallyResult reset() {
            this.total = 0;
            this.enemyCount = 0;
            this.doorCount = 0;
            this.otherCount = 0;
            return this;
        }
    }
}
