/*
 * Finds the liquid a player overlaps by reading seven tile cells across the feet, middle and head
 * rows through a caller-supplied CellReader. It folds them with pickBetter into the heaviest
 * liquid found, or EMPTY when no sample is liquid.
 */
package game.render;

public final class CellSampler {
    private CellSampler() {}

    @FunctionalInterface
    public interface CellReader {
        Material read(int x, int y);
    }

    public static Material sampleTiles(Player player, CellReader reader) {
        if (player == null || reader == null) {
            return Material.EMPTY;
        }
        float centerX = player.getCenterX();
        // Side probes sit 0.16 inside each edge so a player only touching a neighbouring column
        // does not sample it; e.g. width 0.6 at centerX 5.5 gives left 5.36 and right 5.54, both
        // in tile 5.
        float left = centerX - player.profile.width * 0.5f + 0.16f;
        float right = centerX + player.profile.width * 0.5f - 0.16f;
        float feetY = player.y;
        float headY = player.y + player.profile.height;

        int centerTile = (int) Math.floor(centerX);
        int leftTile = (int) Math.floor(left);
        int rightTile = (int) Math.floor(right);
        // Feet are probed 0.1 above the bottom and the head 0.12 below the top, keeping both
        // probes inside the body.
        int feetTile = (int) Math.floor(feetY + 0.1f);
        int bodyTile = (int) Math.floor(feetY + player.profile.height * 0.5f);
        int headTile = (int) Math.floor(headY - 0.12f);

        Material current = Material.EMPTY;
        current = pickBetter(current, reader.read(centerTile, feetTile));
        current = pickBetter(current, reader.read(leftTile, feetTile));
        current = pickBetter(current, reader.read(rightTile, feetTile));
        current = pickBetter(current, reader.read(centerTile, bodyTile));
        current = pickBetter(current, reader.read(leftTile, bodyTile));
        current = pickBetter(current, reader.read(rightTile, bodyTile));
        current = pickBetter(current, reader.read(centerTile, headTile));
        return current;
    }

    private static Material pickBetter(Material current, Material sample) {
        if (sample == null) {
            return current == null ? Material.EMPTY : current;
        }
        // Non-liquid samples never replace the current pick; among liquids only a strictly heavier
        // weight wins, so on a tie the earlier sample stays.
        if (sample.isLiquid()) {
            if (current == null || !current.isLiquid()) {
                return sample;
            }
            return sample.weight > current.weight ? sample : current;
        }
        return current == null ? Material.EMPTY : current;
    }
}
