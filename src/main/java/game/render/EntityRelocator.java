/*
 * Moves living NPCs and turrets near a point out of solid terrain, using a caller-supplied Probe
 * to learn whether the spot is solid or free, and whether an NPC is hidden. relocateNearby filters
 * candidates by a horizontal and vertical distance box. relocateOutOfWall first steps upward when
 * the probe reports solid, then findFreeY tries offsets downward and then upward in 0.35 steps. On
 * success, the object's y is replaced and its velocity is zeroed.
 */
package game.render;

import java.util.Collection;

public final class EntityRelocator {

    /**
     * Vertical distance between successive candidate offsets in every search loop.
     */
    private static final float STEP_SIZE = 0.35f;
    private static final int UP_STEPS = 18;
    private static final int DOWN_STEPS = 32;
    private static final int ALT_STEPS = 18;

    public interface Probe {
        boolean isSolid();
        boolean isFree();
        boolean isNpcHidden();
    }

    private EntityRelocator() {
    }

    private static void relocateNearby(Collection<GameObject> list, float cx, float cy, int radiusTiles, Probe probe) {
        if (probe == null) {
            return;
        }
        if (list == null || list.isEmpty()) {
            return;
        }

        // Tiles count as 32 units plus a 16 margin, with 32 as the floor: radiusTiles 2 gives 80
        // horizontally and 100 vertically.
        float radius = Math.max(32f, (radiusTiles * 32) + 16f);
        float radiusY = radius * 1.25f;

        for (GameObject o : list) {
            if (o == null || !o.active || o.health <= 0) {
                continue;
            }
            if (o.kind != EntityType.NPC && o.kind != EntityType.TURRET) {
                continue;
            }

            // NPCs the probe reports as hidden are left where they are.
            if (o.kind == EntityType.NPC) {
                int depth = o.depth;
                if (probe.isNpcHidden()) {
                    continue;
                }
            }

            float centerX = o.x;
            float centerY = o.y + (o.height * 0.5f);

            if (Math.abs(centerX - cx) > radius) {
                continue;
            }
            if (Math.abs(centerY - cy) > radiusY) {
                continue;
            }

            relocateOutOfWall(o, probe);
        }
    }

    private static void relocateOutOfWall(GameObject moving, Probe probe) {
        if (moving == null) {
            return;
        }

        float y = moving.y;
        float x = moving.x;
        float w = moving.width;
        float h = moving.height;

        if (probe.isSolid()) {
            // If started inside solid, step up a bit so we don't compute find-free from inside wall.
            boolean ok = false;
            for (int s = 1; s <= UP_STEPS; s++) {
                float ny = y + (s * STEP_SIZE);
                if (!probe.isSolid()) {
                    y = ny;
                    ok = true;
                    break;
                }
            }
            // If no upward step gets clear, the object is left untouched.
            if (!ok) {
                return;
            }
        }

        float newY = findFreeY(moving, y, DOWN_STEPS, ALT_STEPS, probe);
        // NaN signals that neither search found a free spot; position and velocity then stay as
        // they were.
        if (Float.isNaN(newY)) {
            return;
        }

        moving.y = newY;
        // Velocity is zeroed so the relocated object starts at rest.
        moving.velX = 0.0f;
        moving.velY = 0.0f;
    }

    private static float findFreeY(GameObject entity, float startY, int downSteps, int upSteps, Probe probe) {
        if (entity == null) {
            return Float.NaN;
        }

        float x = entity.x;
        float y = startY;
        float w = entity.width;
        float h = entity.height;

        // A spot that is already free and not solid is returned unchanged.
        if (!probe.isSolid() && probe.isFree()) {
            return y;
        }

        // Downward offsets are tried first: s = 1 gives y - 0.35, up to 32 steps (11.2 units).
        // Upward ones follow, up to 18 steps (6.3 units). Math.max guarantees at least one step in
        // each loop.
        for (int s = 1; s <= Math.max(1, DOWN_STEPS); s++) {
            float ny = y - (s * STEP_SIZE);
            if (!probe.isSolid() && probe.isFree()) {
                return ny;
            }
        }

        for (int s = 1; s <= Math.max(1, ALT_STEPS); s++) {
            float ny = y + (s * STEP_SIZE);
            if (!probe.isSolid() && probe.isFree()) {
                return ny;
            }
        }

        return Float.NaN;
    }
}
