/*
 * Picks the closed puzzle door whose reference point lies nearest a given position and within a
 * search radius, or returns null when none qualifies. Distances are compared as squares, so no
 * square root is taken.
 */
package game.render;

import java.util.List;

public final class DoorFinder {

    private DoorFinder() {
    }

    public static GameObject findNearestDoor(List<GameObject> objects,
                                             float px,
                                             float py,
                                             float radius) {
        if (objects == null || objects.isEmpty()) {
            return null;
        }

        GameObject best = null;
        float bestD2 = Float.MAX_VALUE;

        // The radius is floored at 0.5, so a zero or negative radius still finds a door within
        // 0.5; radius 0 gives r2 = 0.25.
        float r = Math.max(0.5f, radius);
        float r2 = r * r;

        for (GameObject o : objects) {
            if (o == null) {
                continue;
            }
            if (o.kind != EntityType.PUZZLE_DOOR) {
                continue;
            }
            if (o.opened) {
                continue;
            }

            float dx = (o.x) - px;
            // The door's reference point is its x and its vertical middle, y plus half its height.
            float dy = (o.y + (o.height * 0.5f)) - py;
            float d2 = dx * dx + dy * dy;

            if (d2 > r2) {
                continue;
            }
            // Strict less-than keeps the earlier door in list order on a tie.
            if (d2 < bestD2) {
                bestD2 = d2;
                best = o;
            }
        }

        return best;
    }
}
