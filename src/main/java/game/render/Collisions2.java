package game.render;

public final class Collisions2 {
    private Collisions2() {
    }

    /**
     * Hit test between the particle's probe box and the player's box padded by margins. The probe
     * box spans x ± halfWidth and extends upward from y by height. Any null argument means no hit.
     */
    public static boolean probeHit(Particle2 particle, Player player, ProbeSize probe) {
        if (player == null || particle == null || probe == null) {
            return false;
        }
        float particleMinX = particle.x - probe.halfWidth;
        float particleMaxX = particle.x + probe.halfWidth;
        float particleMinY = particle.y;
        float particleMaxY = particle.y + probe.height;
        // Both margins scale with the carry multiplier, so a multiplier of 2 turns a 1.2 side
        // margin into 2.4 on each side.
        float carrySafetyScale = player.getCarryMultiplier();
        float sideSafety = probe.sideMargin * carrySafetyScale;
        float verticalSafety = probe.verticalMargin * carrySafetyScale;
        float playerMinX = player.getCenterX() - player.profile.width * 0.5f - sideSafety;
        float playerMaxX = player.getCenterX() + player.profile.width * 0.5f + sideSafety;
        float playerMinY = player.y - verticalSafety;
        float playerMaxY = player.y + player.profile.height + verticalSafety;
        // Comparisons are inclusive, so boxes that only share an edge still count as a hit.
        return particleMaxX >= playerMinX
                && particleMinX <= playerMaxX
                && particleMaxY >= playerMinY
                && particleMinY <= playerMaxY;
    }

    /**
     * Scans tile columns floor(left - 0.24)..floor(left + 0.24) and rows floor(top)..floor(top +
     * 0.4). For example, left 3.1 and top 5.7 give columns 2..3 and rows 5..6. Returns on the
     * first solid or powder tile. A null lookup means no solid area.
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
     * Uses the same column span as hasSolidArea, but checks only row floor(top).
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

    /**
     * May return null for a tile, and callers treat a null material as not solid.
     */
    @FunctionalInterface
    public interface MaterialLookup {
        Material materialAt(int tileX, int tileY);
    }

    /**
     * Probe box dimensions, plus the margins added around the player in probeHit.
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
