/*
 * Runs one chunk's update through the hooks in a fixed order, after gating on freeze state,
 * activity and, for chunks already recorded, a threshold. cells.loaded tracks recorded chunk keys;
 * the hooks do the actual work and are given timings for the two phases.
 */
package game.render;

/**
 * Coordinates the per-tile update pipeline.
 */
public final class TileUpdater {

    private TileUpdater() {
    }

    public interface TileUpdateHooks {
        boolean isFrozen();

        boolean isActive(Chunk chunk);

        boolean passesThreshold(Chunk chunk, float threshold);

        long keyOf(int cx, int cy);

        boolean canRecord(Chunk chunk);

        void rebuildNeighbors(Chunk chunk);

        void refreshLinks(Chunk chunk);

        void updateFlow(Chunk chunk);

        void updateStorage(Chunk chunk);

        void runPhaseOne(Chunk chunk);

        void runPhaseTwo(Chunk chunk);

        void settleCells(Chunk chunk);

        void finishTick(Chunk chunk);

        void recordPhaseOneMs(float ms);

        void recordPhaseTwoMs(float ms);
    }

    public static void updateTile(Chunk chunk, CellSets cells, TileUpdateHooks hooks) {
        if (chunk == null || cells == null || hooks == null || cells.loaded == null) {
            return;
        }

        if (hooks.isFrozen() || !hooks.isActive(chunk)) {
            return;
        }

        long tileKey = hooks.keyOf(chunk.chunkX, chunk.chunkY);
        // A chunk already in loaded runs only when passesThreshold with 1.5 holds; a new chunk
        // always runs, and is recorded only if canRecord allows.
        boolean hasKey = cells.loaded.contains(tileKey);
        if (hasKey && !hooks.passesThreshold(chunk, 1.5f)) {
            return;
        }

        if (!hasKey && hooks.canRecord(chunk)) {
            cells.loaded.add(tileKey);
        }

        // Every chunk that gets this far is added to blocked whenever that set exists.
        if (cells.blocked != null) {
            cells.blocked.add(tileKey);
        }

        hooks.rebuildNeighbors(chunk);
        hooks.refreshLinks(chunk);
        hooks.updateFlow(chunk);
        hooks.updateStorage(chunk);

        long t0 = System.nanoTime();
        hooks.runPhaseOne(chunk);
        // Elapsed nanoseconds divided by 1,000,000 give milliseconds, e.g. 2,500,000 ns records
        // 2.5.
        hooks.recordPhaseOneMs((System.nanoTime() - t0) / 1_000_000f);

        long t1 = System.nanoTime();
        hooks.runPhaseTwo(chunk);
        hooks.recordPhaseTwoMs((System.nanoTime() - t1) / 1_000_000f);

        hooks.settleCells(chunk);
        hooks.finishTick(chunk);
    }
}
