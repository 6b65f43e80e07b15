package game.render;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reusable lists and sets for chunk visibility work.
 */
public final class ChunkLists {
    /** Active chunks for this pass. */
    public final List<Chunk> chunks = new ArrayList<>();
    /** Chunk keys for culling. */
    public final Set<Long> visibleKeys = new HashSet<>();
    /** Visible chunks by key. */
    public final Map<Long, Chunk> visibleByKey = new HashMap<>();
    /** Stale keys for eviction. */
    public final List<Long> staleKeys = new ArrayList<>();
    /** Pending chunk keys. */
    public final List<Long> pendingKeys = new ArrayList<>();
    /** Sorted chunk list for updates. */
    public final List<Chunk> sortedChunks = new ArrayList<>();

    /**
     * Reset the active chunk list and index sets.
     */
    public final void resetVisible() {
        // The three visibility collections are cleared together so they stay consistent;
        // sortedChunks is cleared separately.
        chunks.clear();
        visibleKeys.clear();
        visibleByKey.clear();
    }

    /**
     * Clear stale key buffer.
     */
    public final void clearStale() {
        // Reused each pass instead of reallocated.
        staleKeys.clear();
    }

    /**
     * Clear pending key buffer.
     */
    private void clearPending() {
        pendingKeys.clear();
    }

    /**
     * Clear sorted chunk buffer.
     */
    public final void clearSorted() {
        sortedChunks.clear();
    }
}
