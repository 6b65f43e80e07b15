/*
 * Picks the object a player would grab, trying two searches in order. The first is a footing
 * check: among boulders and small containers, it takes whichever has its top surface closest to
 * the player's feet and overlaps the player horizontally. That check ignores range. Only when
 * nothing qualifies does a second pass take the nearest liftable object whose centre lies within
 * range of the player's chest. Any null or empty input, a dead player, or a non-positive range
 * yields null before either search.
 */
package game.render;

import java.util.List;

public final class EntityFinder {
    private EntityFinder() {}

    public static GameObject findNearestGrabbable(List<GameObject> entities,
                                                   Player player, float range) {
        if (entities == null || entities.isEmpty() || player == null || player.isDead() || range <= 0f) return null;
        float holderX = player.getCenterX();
        float holderY = player.y + player.profile.height * 0.52f;
        float maxDist2 = range * range;
        GameObject inRange = findBestInRange(entities, player);
        if (inRange != null) return inRange;
        GameObject best = null;
        float bestDist2 = Float.MAX_VALUE;
        for (int i = 0; i < entities.size(); i++) {
            GameObject e = entities.get(i);
            if (!isLiftable(e)) continue;
            float dx = e.x - holderX;
            float dy = e.y + e.height * 0.5f - holderY;
            float d2 = dx * dx + dy * dy;
            // The strict >= check keeps the earliest entity on ties and skips anything beyond
            // range.
            if (d2 > maxDist2 || d2 >= bestDist2) continue;
            best = e; bestDist2 = d2;
        }
        return best;
    }

    private static GameObject findBestInRange(List<GameObject> entities, Player player) {
        float playerLeft = player.getCenterX() - player.profile.width * 0.5f;
        float playerRight = player.getCenterX() + player.profile.width * 0.5f;
        float playerFeet = player.y;
        GameObject best = null; float bestDrop = Float.MAX_VALUE;
        for (int i = 0; i < entities.size(); i++) {
            GameObject e = entities.get(i); if (!isGrabbable(e)) continue;
            float half = e.width * 0.5f;
            // The horizontal overlap between the player's span and the object's span must exceed
            // 0.06 units. Edge contact does not count.
            if (Math.min(playerRight, e.x + half) - Math.max(playerLeft, e.x - half) <= 0.06f) continue;
            // drop is how far the feet sit above the object's top. With feet at 5.0 and top at 4.9
            // the drop is 0.1, which is accepted. The allowed window runs from 0.14 below to 0.24
            // above.
            float drop = playerFeet - (e.y + e.height);
            if (drop < -0.14f || drop > 0.24f) continue;
            float absDrop = Math.abs(drop);
            if (!(absDrop < bestDrop)) continue;
            best = e; bestDrop = absDrop;
        }
        return best;
    }

    private static boolean isSmallContainer(GameObject e) {
        // A small container is a container whose packed depth level is 0.
        return e != null && e.kind == EntityType.CONTAINER && FluidStateUtil.unpackLevel(e.depth, 0, 3) == 0;
    }

    private static boolean isGrabbable(GameObject e) {
        return isLiftable(e) && (e.kind == EntityType.BOULDER || isSmallContainer(e));
    }

    /**
     * Only containers and boulders that are active and have positive health can be lifted.
     * getHeldEntity applies the same test.
     */
    static boolean isLiftable(GameObject e) {
        return e != null && (e.kind == EntityType.CONTAINER || e.kind == EntityType.BOULDER)
                && e.health > 0 && e.active;
    }
}
