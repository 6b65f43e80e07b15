/*
 * Turns a body box into a grid of tile cells, reads each cell's front id through the supplied
 * world lookup and passes the decoded material to a tally that keeps only harmful kinds. The tally
 * is cleared before anything else is checked, so a missing world leaves it empty rather than
 * holding the previous sample's counts.
 */
package game.render;

/**
 * Samples the harmful tiles touching a box (x is the centre, y the bottom edge) into a
 * HazardTally.
 */
public final class HazardSystem {
    private HazardSystem() {
    }

    /** The cell lookup the sampler reads, usually ChunkManager.getTile. */
    @FunctionalInterface
    public interface HazardWorld {
        short getFrontWorld(int tileX, int tileY);
    }

    /** Receives the player's hazard hits from HazardTracker.applyHazard. */
    @FunctionalInterface
    public interface HazardHost {
        void onHazardDamage(int damage, DeathCause cause, float sourceX, float sourceY, String source);
    }

    /**
     * Clears out, then counts every tile the box overlaps or touches: the box is widened by 0.04
     * on the sides and below, so a cactus beside the body or lava under the feet counts. Example:
     * centre 5.5, width 1, bottom 3 covers columns 4 to 6 and rows from 2 up.
     */
    public static void sample(HazardWorld world, float centerX, float baseY, float width, float height, HazardTally out) {
        if (out == null) return;
        out.reset();
        if (world == null) return;
        // Math.floor rather than an int cast, so negative coordinates round down: -0.3 gives
        // column -1, not 0.
        int minX = (int) Math.floor(centerX - width * 0.5f - 0.04f);
        int maxX = (int) Math.floor(centerX + width * 0.5f + 0.04f);
        int minY = (int) Math.floor(baseY - 0.04f);
        // The top edge is pulled in by 0.02 so a body ending exactly on a row boundary skips the
        // row above: bottom 3, height 2 gives floor(4.98) = 4, rows 2 to 4, not 5.
        int maxY = (int) Math.floor(baseY + height - 0.02f);
        for (int y = minY; y <= maxY; y++) {
            for (int x = minX; x <= maxX; x++) {
                // Every cell is handed over, harmless ones included; the tally decides what
                // counts.
                out.add(Material.fromId(world.getFrontWorld(x, y)));
            }
        }
    }
}
