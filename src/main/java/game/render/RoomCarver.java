/*
 * Tests whether a rectangle of tiles may hold a room and carves one, reading and writing tiles
 * only through the supplied callbacks; all bounds are inclusive.
 */
package game.render;

public final class RoomCarver {
    private RoomCarver() {
    }

    public static boolean isClearArea(
        int minX,
        int maxX,
        int minY,
        int maxY,
        StructureLookup structureLookup,
        BlockReader reader) {
        if (structureLookup == null || reader == null) {
            return false;
        }
        // The area is rejected outright by a structure cell or a bedrock tile. Otherwise it passes
        // when at most 30% of its tiles are empty or fluid, so 30 open tiles out of 100 pass and
        // 31 fail. An empty range, with min above max, counts no tiles, divides by 1 and passes.
        int open = 0;
        int total = 0;
        for (int y = minY; y <= maxY; y++) {
            for (int x = minX; x <= maxX; x++) {
                if (structureLookup.isStructureCellAt(x, y)) {
                    return false;
                }
                Material material = Material.fromId(reader.read(x, y));
                if (material == Material.BEDROCK) {
                    return false;
                }
                total++;
                if (material == Material.EMPTY || material.isFluid()) {
                    open++;
                }
            }
        }
        float openRatio = open / (float) Math.max(1, total);
        return openRatio <= 0.30f;
    }

    public static void carveRoom(
        int minX,
        int maxX,
        int minY,
        int maxY,
        int doorWorldX,
        int doorMinY,
        int doorMaxY,
        boolean leftSide,
        int structureId,
        BlockWriter writer) {
        if (writer == null) {
            return;
        }
        // The bedrock ring is written first so the doorway steps below can overwrite it; the door
        // column and three columns beyond it on the chosen side are emptied over the door rows.
        for (int y = minY; y <= maxY; y++) {
            for (int x = minX; x <= maxX; x++) {
                boolean border = x == minX || x == maxX || y == minY || y == maxY;
                writer.write(x, y, border ? Material.BEDROCK : Material.EMPTY);
            }
        }

        for (int step = 1; step <= 3; step++) {
            int carveX = leftSide ? doorWorldX - step : doorWorldX + step;
            for (int y = doorMinY; y <= doorMaxY; y++) {
                writer.write(carveX, y, Material.EMPTY);
            }
        }
        for (int y = doorMinY; y <= doorMaxY; y++) {
            writer.write(doorWorldX, y, Material.EMPTY);
        }
    }

    @FunctionalInterface
    public interface StructureLookup {
        boolean isStructureCellAt(int x, int y);
    }

    @FunctionalInterface
    public interface BlockReader {
        short read(int x, int y);
    }

    @FunctionalInterface
    public interface BlockWriter {
        void write(int x, int y, Material material);
    }
}
