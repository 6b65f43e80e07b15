package game.render;

/**
 * Annotation grid for quickly testing collision and navigation affordances.
 *
 * <p>Each entry records whether a tile is solid, whether it can be stood on (a solid tile one or
 * two rows below), and whether it touches a solid tile among its eight neighbours.</p>
 */
public final class SolidGrid {
    /**
     * EDGE_FLAG marks a free tile with solid ground one or two rows below it (smaller y).
     * ENCLOSED_FLAG marks a free tile next to any solid or out-of-grid cell. Solid tiles carry
     * neither flag.
     */
    private static final byte EDGE_FLAG = 0x01;
    private static final byte ENCLOSED_FLAG = 0x02;
    public final long key;
    public final int originX;
    public final int originY;
    public final int cols;
    public final int rows;
    private final boolean[] solid;
    /**
     * Nothing in this class writes these arrays after construction, so search threads only read
     * them.
     */
    private final byte[] flags;

    SolidGrid(long key, int originX, int originY, int cols, int rows, boolean[] solid, byte[] flags) {
        this.key = key;
        this.originX = originX;
        this.originY = originY;
        this.cols = cols;
        this.rows = rows;
        this.solid = solid;
        this.flags = flags;
    }

    /** @return identifier of this grid. */
    public final long key() {
        return key;
    }

    /** @return absolute X coordinate of the origin tile in world space. */
    public final int originX() {
        return originX;
    }

    /** @return absolute Y coordinate of the origin tile in world space. */
    public final int originY() {
        return originY;
    }

    /** @return number of columns represented by the grid. */
    public final int width() {
        return cols;
    }

    /** @return number of rows represented by the grid. */
    public final int height() {
        return rows;
    }

    /**
     * Tests whether the supplied tile coordinates fall inside the grid.
     *
     * @param x absolute X coordinate.
     * @param y absolute Y coordinate.
     * @return {@code true} if the coordinate exists in this grid.
     */
    public final boolean contains(int x, int y) {
        int localX = x - originX;
        int localY = y - originY;
        return localX >= 0 && localX < cols && localY >= 0 && localY < rows;
    }

    /**
     * Checks whether the tile offers clearance for a single-tile actor.
     *
     * @param x absolute X coordinate.
     * @param y absolute Y coordinate.
     * @return {@code true} if the tile can be stood on and is itself free.
     */
    public final boolean isClear(int x, int y) {
        // One column wide, one tile of headroom.
        return hasClearance(x, y, 0, 1);
    }

    /**
     * Indicates whether the requested tile touches at least one solid tile (or the grid border)
     * among its eight neighbours.
     *
     * @param x absolute X coordinate.
     * @param y absolute Y coordinate.
     * @return {@code true} if the tile is flagged.
     */
    public final boolean isEnclosed(int x, int y) {
        int index = indexOf(x, y);
        if (index < 0) {
            return false;
        }
        // Solid tiles are never flagged, so they report false here, as do tiles outside the grid.
        return (flags[index] & ENCLOSED_FLAG) != 0;
    }

    /**
     * Checks whether the tile has been marked as solid, enforcing a default-deny policy for tiles
     * outside the grid bounds.
     *
     * @param x absolute X coordinate.
     * @param y absolute Y coordinate.
     * @return {@code true} if the tile is solid or outside the annotated area.
     */
    private boolean isBlocked(int x, int y) {
        int index = indexOf(x, y);
        if (index < 0) {
            // Out-of-grid tiles count as blocked, so a footprint hanging over the border fails.
            return true;
        }
        return solid[index];
    }

    /**
     * Tests whether the tile can be stood on and the area around it is free of solid tiles.
     *
     * @param x absolute X coordinate of the centre column.
     * @param y absolute Y coordinate of the bottom row.
     * @param halfWidth number of columns checked on each side (clamped to ≥0).
     * @param height number of rows checked upwards (clamped to ≥1).
     * @return {@code true} if there is space to stand on the tile and enough headroom above.
     */
    public final boolean hasClearance(int x, int y, int halfWidth, int height) {
        int index = indexOf(x, y);
        if (index < 0) {
            return false;
        }
        // The bottom-centre tile must be standable, or no footprint check is made.
        if ((flags[index] & EDGE_FLAG) == 0) {
            return false;
        }
        int width = Math.max(0, halfWidth);
        int extraHeight = Math.max(1, height);
        // Checks rows y to y + height - 1 and columns x ± halfWidth, the starting tile included.
        // For example, halfWidth 1 and height 2 test 6 tiles. A height of 0 or less still checks
        // one row.
        for (int offsetY = 0; offsetY < extraHeight; offsetY++) {
            for (int offsetX = -width; offsetX <= width; offsetX++) {
                if (isBlocked(x + offsetX, y + offsetY)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Converts absolute coordinates into an index inside the flat arrays that back the grid.
     *
     * @param x absolute X coordinate.
     * @param y absolute Y coordinate.
     * @return zero-based index into {@link #solid} and {@link #flags}, or {@code -1} if outside the grid.
     */
    private int indexOf(int x, int y) {
        int localX = x - originX;
        int localY = y - originY;
        if (localX < 0 || localX >= cols || localY < 0 || localY >= rows) {
            return -1;
        }
        // The layout is row-major: with 441 columns, local (3, 2) maps to 3 + 2 × 441 = 885.
        return localX + localY * cols;
    }

    /**
     * Factory method that samples the physical terrain and builds the annotated grid.
     *
     * @param key identifier associated with the grid.
     * @param originX absolute X coordinate of the origin tile.
     * @param originY absolute Y coordinate of the origin tile.
     * @param cols number of columns to include in the grid.
     * @param rows number of rows to include in the grid.
     * @param solidTest callback invoked for every tile to determine solidity.
     * @return fully annotated {@link SolidGrid}, or {@code null} when the inputs are invalid.
     */
    public static SolidGrid build(long key,
                                  int originX,
                                  int originY,
                                  int cols,
                                  int rows,
                                  SolidTest solidTest) {
        // Invalid sizes or a missing test give null, which poll ignores.
        if (solidTest == null || cols <= 0 || rows <= 0) {
            return null;
        }
        int total = cols * rows;
        boolean[] solid = new boolean[total];
        for (int y = 0; y < rows; y++) {
            int worldY = originY + y;
            for (int x = 0; x < cols; x++) {
                int worldX = originX + x;
                // Solidity is sampled once per tile, row by row, and the flag pass below reads
                // only this array.
                boolean isSolid = solidTest.isSolid(worldX, worldY);
                solid[x + y * cols] = isSolid;
            }
        }
        byte[] flags = new byte[total];
        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < cols; x++) {
                int index = x + y * cols;
                if (solid[index]) {
                    continue;
                }
                // A free tile can be stood on when one of the two cells below it is solid.
                boolean supportBelow = isSolidAt(solid, cols, rows, x, y - 1);
                boolean supportFurther = isSolidAt(solid, cols, rows, x, y - 2);
                if (supportBelow || supportFurther) {
                    flags[index] |= EDGE_FLAG;
                }
                // Every free tile on the grid border is flagged, since its outside neighbours
                // count as solid.
                boolean allNeighborsOpen = !isSolidAt(solid, cols, rows, x + 1, y)
                        && !isSolidAt(solid, cols, rows, x - 1, y)
                        && !isSolidAt(solid, cols, rows, x, y + 1)
                        && !isSolidAt(solid, cols, rows, x, y - 1)
                        && !isSolidAt(solid, cols, rows, x + 1, y + 1)
                        && !isSolidAt(solid, cols, rows, x + 1, y - 1)
                        && !isSolidAt(solid, cols, rows, x - 1, y + 1)
                        && !isSolidAt(solid, cols, rows, x - 1, y - 1);
                if (!allNeighborsOpen) {
                    flags[index] |= ENCLOSED_FLAG;
                }
            }
        }
        return new SolidGrid(key, originX, originY, cols, rows, solid, flags);
    }

    /**
     * Checks whether a local array coordinate is solid or outside the grid footprint.
     *
     * @param solid flat solid tile array.
     * @param cols number of columns in the grid.
     * @param rows number of rows in the grid.
     * @param x local X coordinate.
     * @param y local Y coordinate.
     * @return {@code true} when the coordinate is solid or lies outside the grid bounds.
     */
    static boolean isSolidAt(boolean[] solid, int cols, int rows, int x, int y) {
        if (x < 0 || x >= cols || y < 0 || y >= rows) {
            return true;
        }
        return solid[x + y * cols];
    }

    @FunctionalInterface
    /**
     * Functional hook used by the grid builder to determine whether a tile should be treated as
     * physically blocked.
     */
    public interface SolidTest {
        boolean isSolid(int x, int y);
    }
}
