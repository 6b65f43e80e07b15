/*
 * Places a unit on the ground in one chunk column. trySpawn turns the column into a world x at the
 * cell centre and walks rows downward from the chunk's top. For each row it asks the caller's
 * PointTest callbacks whether the cell below is solid and the body cells above are open. The first
 * row that passes and that the optional Gate accepts goes to the Sink, and the scan stops there.
 */
package game.render;

import com.badlogic.gdx.math.MathUtils;

/**
 * Finds a standing spot in one chunk column and spawns there. Used by SpawnAttempts.
 */
public final class Spawn {
    private Spawn() {
    }

    /** Body size of the unit to place. */
    public static final class Placement {
        public final float width;
        public final float height;

        public Placement(float width, float height) {
            this.width = width;
            this.height = height;
        }
    }

    /** Last say on a spot, given the spot's centre and the centre the spawn is made around. */
    @FunctionalInterface
    public interface Gate {
        boolean allows(float x, float y, float centerX, float centerY);
    }

    @FunctionalInterface
    public interface PointTest {
        boolean test(float x, float y);
    }

    @FunctionalInterface
    public interface Sink {
        void spawn(float x, float y, float width, float height);
    }

    /**
     * Scans local column tx of the chunk from the top down for a solid cell with open cells above
     * it for the whole body, and spawns on the first one the gate allows. The gate sees the point
     * heightFactor of the way up the body. Returns whether it spawned.
     */
    public static boolean trySpawn(Chunk chunk, int tx, float centerX, float centerY, float heightFactor,
                                   Placement placement, PointTest solid, PointTest open, Gate gate, Sink sink) {
        if (chunk == null || placement == null || solid == null || open == null || sink == null) {
            return false;
        }
        // tx is wrapped with floorMod, so tx 33 and tx -31 both map to local column 1.
        float x = CoordMath.cellCenter(chunk.chunkX, Math.floorMod(tx, 32), 0);
        // The body height is rounded up to whole cells, with at least one: height 1.6 needs 2 open
        // cells, and height 0 still needs 1.
        int bodyCells = Math.max(1, MathUtils.ceil(placement.height));
        int bottom = chunk.chunkY * 32;
        // Cell y is the first body cell; the cell under it must be solid.
        for (int y = bottom + 31; y > bottom; y--) {
            if (!solid.test(x, y - 0.5f) || !isOpen(x, y, bodyCells, open, solid)) {
                continue;
            }
            // A null gate accepts every spot. With heightFactor 0.5 and height 2, a spot at y 100
            // is judged at 101.
            if (gate != null && !gate.allows(x, y + placement.height * heightFactor, centerX, centerY)) {
                continue;
            }
            sink.spawn(x, y, placement.width, placement.height);
            return true;
        }
        return false;
    }

    /**
     * Each body cell is probed at its middle (y + i + 0.5) and must be open and also not solid.
     */
    private static boolean isOpen(float x, int y, int cells, PointTest open, PointTest solid) {
        for (int i = 0; i < cells; i++) {
            float cy = y + i + 0.5f;
            if (!open.test(x, cy) || solid.test(x, cy)) {
                return false;
            }
        }
        return true;
    }
}
