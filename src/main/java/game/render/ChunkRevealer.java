/*
 * Marks tiles inside a disc as explored, one byte per tile, in 32 by 32 grids that are keyed by
 * packed chunk coordinates and created on first use. revealCircle walks the disc row by row and
 * flips unexplored cells from 0 to 1. It then reports each changed chunk and its eight neighbours
 * once through the callback.
 */
package game.render;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.LongConsumer;

/**
 * Tracks explored chunk cells in a cheap explored-state grid per chunk.
 */
public final class ChunkRevealer {
    private ChunkRevealer() {
    }

    public static int revealCircle(
        Map<Long, byte[]> exploredChunks,
        int explorationChunkShift,
        int chunkSize,
        int centerTileX,
        int centerTileY,
        int radiusTiles,
        LongConsumer onChunkTouched
    ) {
        if (exploredChunks == null || radiusTiles <= 0) {
            return 0;
        }

        // Each row's half-width is floor(sqrt(r² − dy²)). With radius 2 around (0,0), the rows get
        // half-widths 0, 1, 2, 1, 0, so 1+3+5+3+1 = 13 cells.
        final int radiusSquared = radiusTiles * radiusTiles;
        int cellsRevealed = 0;
        Set<Long> touchedChunks = new HashSet<>();

        // Grids are always 32x32 cells; the shift and size arguments are not consulted.
        for (int y = centerTileY - radiusTiles; y <= centerTileY + radiusTiles; y++) {
            int dy = y - centerTileY;
            int spanRemaining = radiusSquared - (dy * dy);
            int span = (int) Math.floor(Math.sqrt(Math.max(0, spanRemaining)));
            for (int x = centerTileX - span; x <= centerTileX + span; x++) {
                // floorDiv and floorMod keep negative tiles in the right chunk: tile x = −1 falls
                // in chunk −1 at local column 31.
                int chunkX = Math.floorDiv(x, 32);
                int chunkY = Math.floorDiv(y, 32);
                int localX = Math.floorMod(x, 32);
                int localY = Math.floorMod(y, 32);
                long key = packChunkKey(chunkX, chunkY);
                byte[] grid = exploredChunks.computeIfAbsent(key, k -> new byte[32 * 32]);
                int index = localX + (localY << 5);
                // Only a 0 to 1 flip counts, so revealing the same area again returns 0 and
                // reports no chunk.
                if (grid[index] == 0) {
                    grid[index] = 1;
                    touchedChunks.add(key);
                    cellsRevealed++;
                }
            }
        }

        if (onChunkTouched != null) {
            Set<Long> neighborChunks = new HashSet<>();
            for (long key : touchedChunks) {
                // The high half of the key holds cx, and the int cast keeps the low 32 bits, which
                // hold cy.
                int chunkX = (int) (key >> 32);
                int chunkY = (int) key;
                for (int ny = -1; ny <= 1; ny++) {
                    for (int nx = -1; nx <= 1; nx++) {
                        neighborChunks.add(packChunkKey(chunkX + nx, chunkY + ny));
                    }
                }
            }
            for (long key : neighborChunks) {
                onChunkTouched.accept(key);
            }
        }
        return cellsRevealed;
    }

    private static long packChunkKey(int cx, int cy) {
        // The mask stops a negative cy's sign bits from reaching the cx half.
        return ((long) cx << 32) ^ (cy & 0xFFFFFFFFL);
    }
}
