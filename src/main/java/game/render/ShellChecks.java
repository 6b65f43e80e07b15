/*
 * Checks whether a tile rectangle is an intact room shell, locates the puzzle door entity standing
 * in a door column, and writes tiles through the supplied callbacks to clear a doorway or fill a
 * column with bedrock.
 */
package game.render;

import java.util.List;

public final class ShellChecks {
    private ShellChecks() {
    }

    public static boolean isSolidShell(
        int minX,
        int maxX,
        int minY,
        int maxY,
        BlockReader blockReader) {
        if (blockReader == null) {
            return false;
        }
        int boundaryBedrock = 0;
        int boundaryTotal = 0;
        int innerOpen = 0;
        int innerTotal = 0;

        for (int y = minY; y <= maxY; y++) {
            for (int x = minX; x <= maxX; x++) {
                Material material = Material.fromId(blockReader.read(x, y));
                boolean boundary = x == minX || x == maxX || y == minY || y == maxY;
                if (boundary) {
                    boundaryTotal++;
                    if (material == Material.BEDROCK) {
                        boundaryBedrock++;
                    }
                } else {
                    innerTotal++;
                    if (material == Material.EMPTY || material.isFluid()) {
                        innerOpen++;
                    }
                }
            }
        }
        // In a 5×5 box the ring has 16 tiles and the interior 9, so it needs 14 bedrock tiles
        // (13/16 is 0.81) and 7 open tiles (6/9 is 0.67). A box only one or two tiles thick has no
        // interior, so its open ratio is 0 and it fails.
        float boundaryBedrockRatio = boundaryBedrock / (float) Math.max(1, boundaryTotal);
        float innerOpenRatio = innerOpen / (float) Math.max(1, innerTotal);
        return boundaryBedrockRatio >= 0.85f && innerOpenRatio >= 0.70f;
    }

    public static GameObject findDoor(
        List<GameObject> spawnedPuzzleDoors,
        int doorWorldX,
        int doorMinY,
        int doorMaxY) {
        if (spawnedPuzzleDoors == null || spawnedPuzzleDoors.isEmpty()) {
            return null;
        }
        // A door matches when its x is within 0.25 of the column centre and its vertical span
        // overlaps the door rows widened by 0.05 each way; the first match in list order wins.
        float targetX = doorWorldX + 0.5f;
        float top = doorMinY - 0.05f;
        float bottom = doorMaxY + 0.05f;
        for (GameObject door : spawnedPuzzleDoors) {
            if (door == null || door.kind != EntityType.PUZZLE_DOOR) {
                continue;
            }
            float dx = Math.abs(door.x - targetX);
            if (dx > 0.25f) {
                continue;
            }
            float doorBottom = door.y;
            float doorTop = door.y + door.height;
            if (!(doorTop < top) && !(doorBottom > bottom)) {
                return door;
            }
        }
        return null;
    }

    public static void clearDoorway(GameObject door, BlockWriter blockWriter) {
        if (door == null || blockWriter == null) {
            return;
        }
        int doorTileX = (int) Math.floor(door.x);
        // The 0.01 nudges keep edges lying exactly on tile boundaries out of the range: y 4 with
        // height 3 clears rows 4 to 6, not 7.
        int doorTop = (int) Math.floor(door.y + 0.01f);
        int doorBottom = (int) Math.floor(door.y + door.height - 0.01f);
        for (int y = doorTop; y <= doorBottom; y++) {
            blockWriter.write(doorTileX, y, Material.EMPTY);
        }
    }

    public static void fillColumn(int x, int minY, int maxY, BlockWriter blockWriter) {
        if (blockWriter == null) {
            return;
        }
        // Nothing is written when minY exceeds maxY.
        for (int y = minY; y <= maxY; y++) {
            blockWriter.write(x, y, Material.BEDROCK);
        }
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
