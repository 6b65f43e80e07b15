/*
 * Searches one column of a 32-cell chunk for a standing spot: a supported cell with an empty
 * vertical footprint above it and enough nearby cells that CellTest reports as busy. findBestSite
 * filters candidates through isDenseArea, hasCluster and countNearby and ranks the survivors. When
 * none qualifies, it falls back to findFallbackSite, which uses a looser richness rule.
 * findBestScoredSite applies the same filters with a different score and no fallback. Results are
 * world Y values, and Integer.MIN_VALUE means no site was found.
 */
package game.render;

/**
 * Searches a chunk column for a clear site suitable for crafting stations.
 */
public final class SiteFinder {

    private SiteFinder() {
    }

    @FunctionalInterface
    public interface CellTest {
        boolean isWorkshopOrLabCell(int worldX, int worldY);
    }

    @FunctionalInterface
    public interface SupportTest {
        boolean isSupport(Material material);
    }

    /**
     * localX must be 2..29; edge columns and missing arguments yield MIN_VALUE.
     */
    public static int findBestSite(Chunk chunk, int localX, int footprintHeight, CellTest busySites, SupportTest supportTest) {
        if (chunk == null || busySites == null || supportTest == null || localX <= 1 || localX >= 30) {
            return Integer.MIN_VALUE;
        }

        int baseY = chunk.chunkY * 32;
        // The footprint is at least 2 cells tall.
        int footprintScore = Math.max(2, footprintHeight);
        int bestY = Integer.MIN_VALUE;
        int bestScore = Integer.MIN_VALUE;
        int worldX = chunk.chunkX * 32 + localX;

        // Starting at 2 keeps localY-1 inside the chunk; candidate rows are 2..29.
        for (int localY = 2; localY < 30; localY++) {
            // The cell directly below the candidate must be support.
            if (!supportTest.isSupport(Material.fromId(chunk.getCell(localX, localY - 1)))) {
                continue;
            }
            boolean clear = true;
            // Every footprint row from localY upward must be EMPTY.
            for (int i = 0; i < footprintScore; i++) {
                if (Material.fromId(chunk.getCell(localX, localY + i)) != Material.EMPTY) {
                    clear = false;
                    break;
                }
            }
            if (!clear) {
                continue;
            }
            int worldY = baseY + localY;
            if (!isDenseArea(worldX, worldY, busySites)) {
                continue;
            }
            if (!hasCluster(worldX, worldY, footprintScore, busySites)) {
                continue;
            }
            int busyNeighbours = countNearby(worldX, worldY, busySites);
            if (busyNeighbours < 8) {
                continue;
            }
            // Each neighbour weighs 4, and lower rows add up to 30 more, e.g. 10 neighbours at
            // localY 5 score 40+27=67. Strict > keeps the lowest localY on ties.
            int score = (busyNeighbours << 2) + Math.max(0, 32 - localY);
            if (score > bestScore) {
                bestScore = score;
                bestY = worldY;
            }
        }

        if (bestY != Integer.MIN_VALUE) {
            return bestY;
        }
        // Reached only when no row passed every filter.
        return findFallbackSite(chunk, localX, footprintScore, busySites, supportTest);
    }

    public static int findBestScoredSite(Chunk chunk, int localX, int footprintHeight, CellTest busySites, SupportTest supportTest) {
        if (chunk == null || busySites == null || supportTest == null || localX <= 1 || localX >= 30) {
            return Integer.MIN_VALUE;
        }

        int baseY = chunk.chunkY * 32;
        int footprintScore = Math.max(2, footprintHeight);
        int bestY = Integer.MIN_VALUE;
        int bestScore = Integer.MIN_VALUE;
        int worldX = chunk.chunkX * 32 + localX;

        for (int localY = 2; localY < 30; localY++) {
            if (!supportTest.isSupport(Material.fromId(chunk.getCell(localX, localY - 1)))) {
                continue;
            }
            boolean clear = true;
            for (int i = 0; i < footprintScore; i++) {
                if (Material.fromId(chunk.getCell(localX, localY + i)) != Material.EMPTY) {
                    clear = false;
                    break;
                }
            }
            if (!clear) {
                continue;
            }
            int worldY = baseY + localY;
            if (!isDenseArea(worldX, worldY, busySites)) {
                continue;
            }
            if (!hasCluster(worldX, worldY, footprintScore, busySites)) {
                continue;
            }
            // Counts busy cells in the same 5x5 window that isDenseArea uses: x-2..x+2, y-1..y+3.
            int clusterScore = 0;
            for (int dx = -2; dx <= 2; dx++) {
                for (int dy = -1; dy <= 3; dy++) {
                    if (busySites.isWorkshopOrLabCell(worldX + dx, worldY + dy)) {
                        clusterScore++;
                    }
                }
            }
            if (clusterScore < 6) {
                continue;
            }
            // For example, 7 cells at localY 10 score 42+22=64; unlike findBestSite, MIN_VALUE is
            // returned when nothing qualifies.
            int score = clusterScore * 6 + Math.max(0, 32 - localY);
            if (score > bestScore) {
                bestScore = score;
                bestY = worldY;
            }
        }
        return bestY;
    }

    /**
     * Rounds the coordinates and counts busy cells in a 25-cell window (five columns, rows
     * y-1..y+3). Five or more hits pass outright; otherwise three or more hits are also checked
     * against 0.2 of the window size.
     */
    public static boolean isDenseArea(float worldX, float worldY, CellTest busySites) {
        if (busySites == null) {
            return false;
        }
        int x = Math.round(worldX);
        int y = Math.round(worldY);
        int hits = 0;
        int span = 0;
        for (int dx = -2; dx <= 2; dx++) {
            for (int dy = -1; dy <= 3; dy++) {
                span++;
                if (busySites.isWorkshopOrLabCell(x + dx, y + dy)) {
                    hits++;
                }
            }
        }
        if (hits >= 5) {
            return true;
        }
        if (span <= 0) {
            return false;
        }
        if (hits >= 3 && (float) hits / (float) span >= 0.2f) {
            return true;
        }
        return false;
    }

    /**
     * Looks above the footprint at rows worldY+span..worldY+span+8 across five columns, returning
     * as soon as three busy cells are found, e.g. footprint 2 at worldY 100 scans rows 102..110.
     */
    public static boolean hasCluster(int worldX, int worldY, int footprintHeight, CellTest busySites) {
        if (busySites == null) {
            return false;
        }
        int span = Math.max(1, footprintHeight);
        int minY = worldY + span;
        int maxY = minY + 8;
        int count = 0;
        for (int y = minY; y <= maxY; y++) {
            for (int x = worldX - 2; x <= worldX + 2; x++) {
                if (busySites.isWorkshopOrLabCell(x, y)) {
                    count++;
                    if (count >= 3) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Counts busy cells in the 7x7 window x-3..x+3, y-2..y+4, skipping the 3x3 core x-1..x+1,
     * y..y+2, so 40 cells are examined.
     */
    private static int countNearby(int worldX, int worldY, CellTest busySites) {
        if (busySites == null) {
            return 0;
        }
        int busy = 0;
        for (int dy = -2; dy <= 4; dy++) {
            for (int dx = -3; dx <= 3; dx++) {
                if (Math.abs(dx) <= 1 && dy >= 0 && dy <= 2) {
                    continue;
                }
                if (busySites.isWorkshopOrLabCell(worldX + dx, worldY + dy)) {
                    busy++;
                }
            }
        }
        return busy;
    }

    /**
     * Drops the density, cluster and neighbour filters and keeps only a richness count of at least
     * 3.
     */
    private static int findFallbackSite(Chunk chunk, int localX, int footprintHeight, CellTest busySites, SupportTest supportTest) {
        int baseY = chunk.chunkY * 32;
        int worldX = chunk.chunkX * 32 + localX;
        int bestY = Integer.MIN_VALUE;
        int bestScore = Integer.MIN_VALUE;

        // The upper bound keeps every footprint row at or below localY 29, e.g. footprint 2 stops
        // the scan at localY 28.
        for (int localY = 2; localY < 32 - footprintHeight - 1; localY++) {
            if (!supportTest.isSupport(Material.fromId(chunk.getCell(localX, localY - 1)))) {
                continue;
            }
            boolean clear = true;
            for (int i = 0; i < footprintHeight; i++) {
                if (Material.fromId(chunk.getCell(localX, localY + i)) != Material.EMPTY) {
                    clear = false;
                    break;
                }
            }
            if (!clear) {
                continue;
            }
            int worldY = baseY + localY;
            // Richness spans rows worldY-1..worldY+max(2,footprint) across five columns.
            int richness = countInRect(worldX, worldY, -2, 2, -1, Math.max(2, footprintHeight), busySites);
            if (richness < 3) {
                continue;
            }
            // Counts busy cells in the single row just below the site.
            int support = countInRect(worldX, worldY - 1, -2, 2, 0, 0, busySites);
            // For example, richness 4, support 2 and localY 6 score 20+6+26=52.
            int score = richness * 5 + support * 3 + Math.max(0, 32 - localY);
            if (score > bestScore) {
                bestScore = score;
                bestY = worldY;
            }
        }
        return bestY;
    }

    /**
     * Sums busy cells over rows minDy..maxDy in the five columns worldX-2..worldX+2; busySites
     * must be non-null.
     */
    public static int countInRect(int worldX, int worldY, int minDx, int maxDx, int minDy, int maxDy, CellTest busySites) {
        int count = 0;
        for (int dy = minDy; dy <= maxDy; dy++) {
            for (int dx = -2; dx <= 2; dx++) {
                if (busySites.isWorkshopOrLabCell(worldX + dx, worldY + dy)) {
                    count++;
                }
            }
        }
        return count;
    }
}
