/*
 * Formats eleven status lines from values computed elsewhere and stores them in a LabelSet,
 * switching mode, camera, key hints and the ninth line between editor and player mode. create
 * allocates a fresh LabelSet while fillInto fills the caller's, which must not be null. Missing
 * strings fall back to "?", "UNKNOWN", "[E]" or an empty string instead of printing null.
 */
package game.render;

public final class StatusText {

    private StatusText() {
    }

    private static LabelSet create(boolean worldEditorMode,
                                              int worldEditorPoints,
                                              boolean terrainBootstrapping,
                                              boolean terrainAnchorChunkLoaded,
                                              int anchorCellX,
                                              int anchorCellY,
                                              String anchorLocalName,
                                              String anchorBiome,
                                              String health,
                                              int effectDefense,
                                              int heldStackCount,
                                              int hotbarCapacity,
                                              String spawnEntityLabel,
                                              int spawnBrushSize,
                                              int selectedHotbarSlot,
                                              String heldStackLabel,
                                              String heldItemDetail,
                                              String placeSurfaceHint) {
        return fillInto(
            new LabelSet(),
            worldEditorMode,
            worldEditorPoints,
            terrainBootstrapping,
            terrainAnchorChunkLoaded,
            anchorCellX,
            anchorCellY,
            anchorLocalName,
            anchorBiome,
            health,
            effectDefense,
            heldStackCount,
            hotbarCapacity,
            spawnEntityLabel,
            spawnBrushSize,
            selectedHotbarSlot,
            heldStackLabel,
            heldItemDetail,
            placeSurfaceHint
        );
    }

    public static LabelSet fillInto(LabelSet result,
                                                   boolean worldEditorMode,
                                                   int worldEditorPoints,
                                                   boolean terrainBootstrapping,
                                                   boolean terrainAnchorChunkLoaded,
                                                   int anchorCellX,
                                                   int anchorCellY,
                                                   String anchorLocalName,
                                                   String anchorBiome,
                                                   String health,
                                                   int effectDefense,
                                                   int heldStackCount,
                                                   int hotbarCapacity,
                                                   String spawnEntityLabel,
                                                   int spawnBrushSize,
                                                   int selectedHotbarSlot,
                                                   String heldStackLabel,
                                                   String heldItemDetail,
                                                   String placeSurfaceHint) {
        if (result == null) {
            throw new IllegalArgumentException("result must not be null");
        }
        // Editor mode turns both the mode and camera labels to FREE.
        String line1 = worldEditorMode ? "Mode: FREE" : "Mode: PLAYER";
        String line2 = worldEditorMode ? "Cam: FREE" : "Cam: FOLLOW";
        String line3 = "HP: " + (health == null ? "?" : health);
        String line4 = "Armor: " + effectDefense;
        String line5 = "Inventory: " + heldStackCount + "/" + hotbarCapacity;
        String line6 = "Points: " + worldEditorPoints;
        // A null or blank hint becomes "[E]", otherwise the trimmed text; it is joined with no
        // space, so the editor line reads "Keys1: Use[E]".
        String keysHint = orPlaceholder(placeSurfaceHint);
        String line10 = worldEditorMode
            ? "Keys1: Use" + keysHint
            : "Keys1: Use[Click]  UI" + keysHint;
        String line11 = worldEditorMode
            ? "Keys2: Drop[G]"
            : "Keys2: Reload[R]  Drop[G]";

        String line7;
        String line8;
        String line9;

            // While terrain is still bootstrapping and the anchor chunk is not loaded, the name
            // shows UNKNOWN regardless of anchorLocalName; the coordinates are shown either way.
            line7 = terrainBootstrapping && !terrainAnchorChunkLoaded
                ? "Cell: " + anchorCellX + "," + anchorCellY + "  UNKNOWN"
                : "Cell: " + anchorCellX + "," + anchorCellY + "  " + orUnknown(anchorLocalName);
            // A null biome leaves "Biome: " with nothing after it.
            line8 = "Biome: " + truncate(anchorBiome, 18);
        // In editor mode the ninth line shows the spawn entity and brush size instead of the held
        // slot.
        if (worldEditorMode) {
            line9 = "Spawn: " + orUnknown(spawnEntityLabel) + "  Brush: " + spawnBrushSize;
        } else {
            String slotLabel = truncate(heldStackLabel, 16);
            // The detail is appended after two spaces only when non-empty, as in "Slot: 1  Sword
            // x2  A:5 C:2".
            if (heldItemDetail == null || heldItemDetail.isEmpty()) {
                line9 = "Slot: " + selectedHotbarSlot + "  " + slotLabel;
            } else {
                line9 = "Slot: " + selectedHotbarSlot + "  " + slotLabel + "  " + heldItemDetail;
            }
        }

        // Lines go to setAll in display order, one to eleven.
        return result.setAll(line1, line2, line3, line4, line5, line6, line7, line8, line9, line10, line11);
    }

    private static String orUnknown(String value) {
        // Only null is replaced; an empty string passes through and prints as nothing.
        return value == null ? "UNKNOWN" : value;
    }

    private static String truncate(String value, int maxLength) {
        if (value == null) {
            return "";
        }
        // Limits below 1 act as 1, and limits of 1 or 2 cut without dots. Otherwise the text keeps
        // maxLength − 2 characters plus "..", so a 25-character biome cut at 18 keeps 16
        // characters and ends in "..". A null value gives "".
        int safeMax = Math.max(1, maxLength);
        if (value.length() <= safeMax) {
            return value;
        }
        if (safeMax <= 2) {
            return value.substring(0, safeMax);
        }
        return value.substring(0, safeMax - 2) + "..";
    }

    private static String orPlaceholder(String value) {
        if (value == null) {
            return "[E]";
        }
        String trimmed = value.trim();
        return trimmed.isEmpty() ? "[E]" : trimmed;
    }
}
