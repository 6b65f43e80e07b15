/*
 * Static collision tests in world coordinates, where an object's x is its horizontal center and y
 * its bottom edge. Box overlap with a small tolerance backs `hitsTarget`, which checks the player
 * and live, active friendly NPCs. `probeHit` tests a particle box against the player's box widened
 * by carry-scaled margins. The two tile scans ask a `MaterialLookup` whether solid or powder
 * material lies near a point, and `removeAndExplode` detonates at an object's position and then
 * drops it from the list.
 */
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
     * Checks the player first, then walks the list from last to first, skipping `obj` itself by id
     * and anything that is not an active friendly NPC with positive health; returns true at the
     * first overlap.
     */
    public static boolean hitsTarget(GameObject obj, boolean includePlayer, Player player, List<GameObject> objects) {
        if (obj == null) return false;
        if (includePlayer && player != null) {
            // The player is passed as its center x and bottom y, the same convention `overlaps`
            // uses.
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
        // Only an object present in the list is exploded; otherwise nothing is called and false is
        // returned.
        if (obj == null || objects == null || !objects.contains(obj)) return false;
        float ex = obj.x;
        // The blast point sits 46% of the height above the bottom; a height of 2 puts it at y +
        // 0.92.
        float ey = obj.y + obj.height * 0.46f;
        // The callback runs before removal, so it still sees `obj` in the list.
        if (exploder != null) exploder.explodeAt(ex, ey);
        objects.remove(obj);
        return true;
    }

    /**
     * Counts boxes as overlapping when no gap on any side exceeds 0.08; for example a.x = 0 with
     * width 1 ends at 0.5, and bx = 1.05 with width 1 starts at 0.55, a gap of 0.05, so the result
     * is true.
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

    /**
     * The particle box spans `halfWidth` on each side of x and `height` up from y; comparisons are
     * inclusive, so touching edges count as a hit.
     */
    public static boolean probeHit(Particle2 particle, Player player, ProbeSize probe) {
        if (player == null || particle == null || probe == null) {
            return false;
        }
        float particleMinX = particle.x - probe.halfWidth;
        float particleMaxX = particle.x + probe.halfWidth;
        float particleMinY = particle.y;
        float particleMaxY = particle.y + probe.height;
        float carrySafetyScale = player.getCarryMultiplier();
        // Margins scale with the carry multiplier; a side margin of 0.2 at multiplier 1.5 adds 0.3
        // on each side of the player.
        float sideSafety = probe.sideMargin * carrySafetyScale;
        float verticalSafety = probe.verticalMargin * carrySafetyScale;
        float playerMinX = player.getCenterX() - player.profile.width * 0.5f - sideSafety;
        float playerMaxX = player.getCenterX() + player.profile.width * 0.5f + sideSafety;
        float playerMinY = player.y - verticalSafety;
        float playerMaxY = player.y + player.profile.height + verticalSafety;
        return particleMaxX >= playerMinX
                && particleMinX <= playerMaxX
                && particleMaxY >= playerMinY
                && particleMinY <= playerMaxY;
    }

    /**
     * The scanned tiles come from fixed offsets around `left` and `top`; for left 3.1 and top 5.7
     * this is columns 2 to 3 and rows 5 to 6. A null material counts as empty.
     */
    public static boolean hasSolidArea(float left, float top, float width, float height, MaterialLookup lookup) {
        if (lookup == null) {
            return false;
        }
        int minX = (int) Math.floor(left - 0.24f);
        int maxX = (int) Math.floor(left + 0.24f);
        int minY = (int) Math.floor(top);
        int maxY = (int) Math.floor(top + 0.4f);
        for (int row = minY; row <= maxY; row++) {
            for (int col = minX; col <= maxX; col++) {
                Material material = lookup.materialAt(col, row);
                if (material != null && (material.isSolid() || material.isPowder())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Scans the same columns as `hasSolidArea`, but only the single row `floor(top)`.
     */
    public static boolean hasSolidRow(float left, float top, float width, MaterialLookup lookup) {
        if (lookup == null) {
            return false;
        }
        int minX = (int) Math.floor(left - 0.24f);
        int maxX = (int) Math.floor(left + 0.24f);
        int row = (int) Math.floor(top);
        for (int col = minX; col <= maxX; col++) {
            Material material = lookup.materialAt(col, row);
            if (material != null && (material.isSolid() || material.isPowder())) {
                return true;
            }
        }
        return false;
    }

    @FunctionalInterface
    public interface MaterialLookup {
        Material materialAt(int tileX, int tileY);
    }

    /**
     * An immutable set of probe dimensions and safety margins read by `probeHit`.
     */
    public static final class ProbeSize {
        public final float halfWidth;
        public final float height;
        public final float sideMargin;
        public final float verticalMargin;

        public ProbeSize(float halfWidth, float height, float sideMargin, float verticalMargin) {
            this.halfWidth = halfWidth;
            this.height = height;
            this.sideMargin = sideMargin;
            this.verticalMargin = verticalMargin;
        }
    }
}
