/*
 * Converts a chunk's 32x32 cell grid into axis-aligned rectangles in tile units, counting a cell
 * as filled when its Material is solid or powder. mergeTiles is the only entry point, and its
 * output feeds collision building.
 */
package game.render;

import java.util.ArrayList;
import java.util.List;

public final class TileRectMerger {
    private TileRectMerger() {
    }

    // Greedily merges solid cells of a 32x32 chunk into rectangles: grow right first, then down.
    public static List<Rect> mergeTiles(Chunk chunk) {
        List<Rect> output = new ArrayList<>();
        if (chunk == null) return output;

        // The grids are indexed [x][y]; solid is filled first, so the merge loop never reads the
        // chunk again.
        boolean[][] solid = new boolean[32][32];
        boolean[][] used = new boolean[32][32];
        for (int y = 0; y < 32; y++) {
            for (int x = 0; x < 32; x++) {
                Material material = Material.fromId(chunk.getCell(x, y));
                solid[x][y] = material != null && (material.isSolid() || material.isPowder());
            }
        }

        // Shifting by 5 multiplies by 32, turning chunk coordinates into the tile coordinate of
        // the chunk's first cell; for example, chunkX -1 gives -32.
        int offsetX = chunk.chunkX << 5;
        int offsetY = chunk.chunkY << 5;
        for (int y = 0; y < 32; y++) {
            for (int x = 0; x < 32; x++) {
                if (!solid[x][y] || used[x][y]) continue;

                // The run extends right across unclaimed filled cells of the same row.
                int width = 1;
                while (x + width < 32 && solid[x + width][y] && !used[x + width][y]) width++;

                int height = 1;
                boolean canGrow = true;
                // A new row is added only if every cell under the full run is filled and
                // unclaimed, so rectangles never overlap and never cover empty cells.
                while (canGrow && y + height < 32) {
                    for (int i = 0; i < width; i++) {
                        int sx = x + i;
                        int sy = y + height;
                        if (!solid[sx][sy] || used[sx][sy]) {
                            canGrow = false;
                            break;
                        }
                    }
                    if (canGrow) height++;
                }

                // Marking the cells as used stops later scans from starting on them or growing
                // over them.
                for (int oy = 0; oy < height; oy++) {
                    for (int ox = 0; ox < width; ox++) used[x + ox][y + oy] = true;
                }

                // Centers sit half a size from the corner; a 3-wide, 2-high block starting at cell
                // (0, 0) of chunk (0, 0) gives center (1.5, 1).
                float centerX = offsetX + x + width * 0.5f;
                float centerY = offsetY + y + height * 0.5f;
                output.add(new Rect(centerX, centerY, width, height));
            }
        }
        return output;
    }

    /**
     * Width and height count whole cells, as mergeTiles builds them from integer runs.
     */
    public static final class Rect {
        public final float centerX;
        public final float centerY;
        public final float width;
        public final float height;

        public Rect(float centerX, float centerY, float width, float height) {
            this.centerX = centerX;
            this.centerY = centerY;
            this.width = width;
            this.height = height;
        }
    }
}
