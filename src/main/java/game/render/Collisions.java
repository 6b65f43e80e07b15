package game.render;

import java.util.List;

public final class Collisions {
    private Collisions() {
    }

    @FunctionalInterface
    public interface Exploder {
        void explodeAt(float x, float y);
    }

    /**
     * The player is tested first. Other hits count only for living, active friendly NPCs,
     * excluding obj itself by id.
     */
    public static boolean hitsTarget(GameObject obj, boolean includePlayer, Player player, List<GameObject> objects) {
        if (obj == null) return false;
        if (includePlayer && player != null) {
            if (overlaps(obj, player.getCenterX(), player.y, player.profile.width, player.profile.height)) return true;
        }
        if (objects == null || objects.isEmpty()) return false;
        for (int i = objects.size() - 1; i >= 0; i--) {
            GameObject b = objects.get(i);
            if (b == null || b.id == obj.id) continue;
            if (b.kind != EntityType.NPC || b.team != Faction.FRIEND || b.health <= 0 || !b.active) continue;
            if (overlaps(obj, b.x, b.y, b.width, b.height)) return true;
        }
        return false;
    }

    public static boolean removeAndExplode(GameObject obj, List<GameObject> objects, Exploder exploder) {
        // An object not in the list returns false without exploding. Otherwise the explosion fires
        // 46% of the height above the base, before removal.
        if (obj == null || objects == null || !objects.contains(obj)) return false;
        float ex = obj.x;
        float ey = obj.y + obj.height * 0.46f;
        if (exploder != null) exploder.explodeAt(ex, ey);
        objects.remove(obj);
        return true;
    }

    /**
     * x is the horizontal centre and y the bottom of each box. Gaps up to 0.08 still count: width
     * 1 at x 0 and width 1 at x 1.05 leave a 0.05 gap and overlap.
     */
    public static boolean overlaps(GameObject a, float bx, float by, float width, float height) {
        if (a == null) return false;
        float aw = a.width * 0.50f;
        float ax = a.x;
        float bl = ax - aw;
        float br = ax + aw;
        float bb = a.y;
        float bt = a.y + a.height;
        float bw = width * 0.50f;
        float ol = bx - bw;
        float or = bx + bw;
        float ob = by;
        float ot = by + height;
        return !(br < ol - 0.08f || bl > or + 0.08f || bt < ob - 0.08f || bb > ot + 0.08f);
    }
}
