/*
 * Two independent hash sets of boxed long keys; nothing here keeps them consistent with each
 * other, and clearDerived empties both together.
 */
package game.render;

import java.util.HashSet;
import java.util.Set;

/**
 * Chunk keys gathered by the per-tile update: loaded holds the tiles recorded so far and blocked
 * every tile that has run an update.
 */
public final class CellSets {
    public final Set<Long> loaded = new HashSet<>();
    public final Set<Long> blocked = new HashSet<>();

    /**
     * Both sets are derived from the current world, so both are emptied when it is released.
     */
    public void clearDerived() {
        loaded.clear();
        blocked.clear();
    }
}
