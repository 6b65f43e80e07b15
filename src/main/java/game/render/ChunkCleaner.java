package game.render;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Forgets spawned-chunk marks around the camera once many staged objects
 * have piled up while few relevant ones remain.
 */
public final class ChunkCleaner {
    private ChunkCleaner() {}

    /**
     * Returns how many marks were removed, or 0 when nothing qualifies.
     */
    public static int cullChunks(List<GameObject> buildings,
                                  Set<Long> spawnedChunks,
                                  float cameraCenterX,
                                  float cameraCenterY,
                                  int maxDrops, int remotePadding,
                                  int disposePadding, int collectPadding) {
        if (buildings == null || spawnedChunks == null || spawnedChunks.isEmpty()) return 0;
        int relevantBuildings = EntityLimits.countRelevant(buildings);
        int stagedCount = buildings.size() - relevantBuildings;
        // Proceeds only with at least 360 staged objects and fewer than 72 relevant ones. For
        // example, 400 objects with 30 relevant give 370 staged, so culling proceeds.
        if (stagedCount < 360 || relevantBuildings >= Math.max(1, 360 / 5)) {
            return 0;
        }
        int chunkWidth = Math.max(1, 32);
        int baseDrop = Math.max(1, 32);
        // floorDiv keeps negative coordinates in the right chunk, so x -1 maps to chunk -1, not 0.
        int cameraCX = Math.floorDiv((int) Math.floor(cameraCenterX), chunkWidth);
        int cameraCY = Math.floorDiv((int) Math.floor(cameraCenterY), baseDrop);
        int reference = Math.max(1, 5);
        int removed = 0;
        // Removing through the iterator: a plain for-each over a HashSet would throw on the next step.
        for (Iterator<Long> it = spawnedChunks.iterator(); it.hasNext(); ) {
            long value = it.next();
            // The key holds cx in its high 32 bits and cy in its low 32 bits. Marks within 5
            // chunks on both axes, an 11×11 block, are removed.
            int cx = (int) (value >> 32);
            int cy = (int) value;
            if (Math.abs(cx - cameraCX) <= reference && Math.abs(cy - cameraCY) <= reference) {
                it.remove();
                removed++;
            }
        }
        return removed;
    }
}
