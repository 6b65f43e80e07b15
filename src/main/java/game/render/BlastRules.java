package game.render;

/**
 * Blast carve rules: fixed blast tuning plus the carve loop (eligibility,
 * clear, drops, damage) and the post-carve refresh. The world is reached only
 * through the BlastWorld interface.
 */
public final class BlastRules {

    public static final class BlastTuning {
        /**
         * Fixed values; the constructor arguments have no effect, so tuning changes go here.
         */
        public final int blastRadius = 5;
        public final float reachFactor = 0.62f;
        public final float heightFactor = 0.4f;
        public final float damage = 1.35f;
        public BlastTuning(int blastRadius, float reachFactor, float heightFactor, float damage) {}
    }

    /**
     * World operations the carve needs: per-cell lookup, clear, drops and
     * damage, plus the post-carve terrain refresh.
     */
    public interface BlastWorld {
        Material blockAt(int blockX, int blockY);
        boolean isDestructible(Material material);
        void clearBlockEntity(int blockX, int blockY, Material material);
        int dropCount(Material material);
        void spawnDrops(int dropCount, float dropX, float dropY);
        void damageBlock(int blockX, int blockY, Material material, float damage);
        void refreshTerrain();
    }

    private BlastRules() {}

    /**
     * Carve a circular blast of {@code tuning.blastRadius} cells centered at an
     * origin offset forward along {@code mine.stackLimit}'s sign. For each cell
     * within the radius:
     *   - skip if the cell is not ahead of the object (`(blockX - mine.x) * facing <= 0`)
     *   - skip if blockAt() is null / EMPTY / BEDROCK
     *   - clear the block entity if destructible, spawn drops, then damage the material
     *   - mark {@code changed=true}; refresh terrain afterwards if any cell was hit
     * Returns true when any cell was hit; false otherwise.
     */
    public static boolean digExplosion(GameObject mine, BlastTuning tuning, BlastWorld blocks) {
        if (mine == null || tuning == null || blocks == null) {
            return false;
        }
        if (tuning.blastRadius <= 0) {
            return false;
        }
        int radius = tuning.blastRadius;
        int radiusSquared = radius * radius;
        int direction = mine.stackLimit >= 0 ? 1 : -1;
        // The origin is pushed at least 0.8 ahead. Example: width 2 gives 2 × 0.62 = 1.24; width 1
        // gives 0.62, which is raised to 0.8.
        float originX = mine.x + direction * Math.max(0.8f, mine.width * tuning.reachFactor);
        float originY = mine.y + mine.height * tuning.heightFactor;
        int centerX = Math.round(originX);
        int centerY = Math.round(originY);
        boolean changed = false;
        for (int yOffset = -radius; yOffset <= radius; ++yOffset) {
            for (int xOffset = -radius; xOffset <= radius; ++xOffset) {
                // Circular mask. With radius 5, offset (3,4) has a square of 25 and is kept; (4,4)
                // has 32 and is skipped.
                if (xOffset * xOffset + yOffset * yOffset > radiusSquared) {
                    continue;
                }
                int blockX = centerX + xOffset;
                int blockY = centerY + yOffset;
                // Only cells strictly ahead of mine.x are carved. Example: mine.x 10.4 facing +x
                // skips column 10 and carves column 11.
                if ((blockX - mine.x) * direction <= 0.0f) {
                    continue;
                }
                Material material = blocks.blockAt(blockX, blockY);
                if (material == null || material == Material.EMPTY || material == Material.BEDROCK) {
                    continue;
                }
                // The block entity is cleared before drops and damage. Damage applies to every
                // non-empty, non-bedrock cell, destructible or not.
                if (blocks.isDestructible(material)) {
                    blocks.clearBlockEntity(blockX, blockY, material);
                }
                int drops = blocks.dropCount(material);
                if (drops > 0) {
                    blocks.spawnDrops(drops, blockX + 0.5f, blockY + 0.5f);
                }
                blocks.damageBlock(blockX, blockY, material, tuning.damage);
                changed = true;
            }
        }
        // The terrain is refreshed once after the whole loop, and only if at least one cell was
        // hit.
        if (changed) {
            blocks.refreshTerrain();
            return true;
        }
        return false;
    }
}
