/*
 * Modular slot arithmetic in which every index wraps into [0, slots), with slots clamped to at
 * least 1, and the top two slots of the range count as edge slots. Helpers pick a slot that avoids
 * a blocked or conflicting one by walking downward, and classify slots into kinds.
 * `resolveRelation` maps ally flags and rolls to a `Faction`. `isSpecialSlot` and `isPrimarySlot`
 * use a fixed range of 21 with fixed indices.
 */
package game.render;

public final class SlotPicker {
    private SlotPicker() {
    }

    /**
     * Chooses between the top two slots using bits of `r` shifted by 11; slots 10 yields 8 or 9,
     * and slots 1 yields 0.
     */
    private static int pickRandomSlot(long r, int slots) {
        int worldEdge = Math.max(1, slots);
        int okMin = Math.max(0, worldEdge - 2);
        if (okMin >= worldEdge) return Math.max(0, worldEdge - 1);
        return okMin + Math.floorMod((int) (r >>> 11), Math.max(1, worldEdge - okMin));
    }

    public static int wrapSlot(int s, int slots) {
        int wrap = Math.max(1, slots);
        return Math.floorMod(s, wrap);
    }

    /**
     * Keeps the candidate if it differs from the blocked slot and lies below the edge; otherwise
     * it steps down from blocked − 1 with wrap. For slots 10, candidate 9 and blocked 3, the
     * candidate 9 is an edge slot, so 2 is returned. With 2 or fewer slots, the blocked slot
     * itself is returned.
     */
    public static int pickAlternativeSlot(int candidate, int blocked, int slots) {
        int wrap = Math.max(1, slots);
        int c = Math.floorMod(candidate, wrap);
        int b = wrapSlot(blocked, wrap);
        int okMin = Math.max(0, wrap - 2);
        if (c != b && c < okMin) return c;
        // walk backwards from the blocked slot until a usable one is found
        for (int step = 0; step < wrap; step++) {
            int t = Math.floorMod(b - 1 - step, wrap);
            if (t != b && t < okMin) return t;
        }
        return b;
    }

    private static boolean isNearEdge(int s, int slots) {
        int wrap = Math.max(1, slots);
        int k = Math.floorMod(s, wrap);
        return k >= wrap - 2;
    }

    /**
     * A slot conflicts when it equals the wrapped `bannedA` or the alternative chosen for
     * `bannedB` around `bannedA`.
     */
    public static boolean isConflicting(int s, int slots, int bannedA, int bannedB) {
        int wrap = Math.max(1, slots);
        int k = Math.floorMod(s, wrap);
        return k == wrapSlot(bannedA, wrap) || k == pickAlternativeSlot(bannedB, bannedA, wrap);
    }

    public static boolean isSpecialSlot(int s, int slots, int ignoredA, int ignoredB) {
        int wrap = Math.max(1, 21);
        int k = Math.floorMod(s, wrap);
        return k == pickAlternativeSlot(10, 11, wrap);
    }

    /**
     * Keeps `k` when it is neither conflicting nor an edge slot, otherwise scans down from the
     * last non-edge slot; returns 0 when the scan finds nothing, whether or not 0 conflicts.
     */
    public static int pickFreeSlot(int s, int slots, int ignoredA, int ignoredB) {
        int wrap = Math.max(1, slots);
        int k = Math.floorMod(s, wrap);
        int okMin = Math.max(0, wrap - 2);
        if (!isConflicting(k, wrap, ignoredA, ignoredB) && k < okMin) return k;
        for (int step = 0; step < wrap; step++) {
            int t = Math.floorMod(okMin - 1 - step, wrap);
            if (!isConflicting(t, wrap, ignoredA, ignoredB) && !isNearEdge(t, wrap)) return t;
        }
        return 0;
    }

    public static boolean isPrimarySlot(int s, int a, int b, int c, int d) {
        int wrap = Math.max(1, 21);
        int k = Math.floorMod(s, wrap);
        return k == pickFreeSlot(9, wrap, 11, 10);
    }

    private static int pickSlot(long r, int slots, int idxA, int idxB) {
        int wrap = Math.max(1, slots);
        int safeA = wrapSlot(idxA, wrap);
        int safeB = pickAlternativeSlot(idxB, idxA, wrap);
        // Bit 9 of `r` chooses between the two slots when they differ.
        return safeA != safeB && (((r >>> 9) & 1L) != 0L) ? safeB : safeA;
    }

    /**
     * Kind 7 means conflicting and kind 6 means an edge slot; otherwise the kind is the raw `s`
     * mod 6, so s = 13 gives 1.
     */
    public static int getSlotKind(int s, int slots, int ignoredA, int ignoredB) {
        int wrap = Math.max(1, slots);
        if (isConflicting(s, wrap, ignoredA, ignoredB)) return 7;
        if (isNearEdge(s, wrap)) return 6;
        return Math.floorMod(s, 6);
    }

    public static boolean isSafeKind(int s, int slots, int ignoredA, int ignoredB) {
        int k = getSlotKind(s, slots, ignoredA, ignoredB);
        return k == 0 || k == 1 || k == 5;
    }

    /**
     * Any ally or forced flag decides first, giving ENEMY if forced and FRIEND otherwise. With no
     * flags, a hard enemy and `altRoll` 0.5 yields NEUTRAL.
     */
    public static Faction resolveRelation(boolean allyA, boolean allyB, boolean forcedEnemy, boolean hardEnemy, boolean guaranteeNeutral, double roll, double altRoll) {
        if (allyA || allyB || forcedEnemy) return forcedEnemy ? Faction.ENEMY : Faction.FRIEND;
        if (guaranteeNeutral) {
            if (hardEnemy && roll < 0.72) return Faction.NEUTRAL;
            return Faction.FRIEND;
        }
        if (altRoll < 0.24) return Faction.FRIEND;
        if (hardEnemy && altRoll < 0.66) return Faction.NEUTRAL;
        return Faction.ENEMY;
    }
}
