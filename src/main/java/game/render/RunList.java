/*
 * Orders, trims and queries the list of run records held in a ChunkBundle. trimRuns removes null
 * entries, sorts the runs and cuts the list to the limit. The sort puts higher score first, then
 * longer playtime, then more kills, then newer timestamp. topScore reads the first element and
 * rankOf reports a list position, so both rely on this sorted order.
 */
package game.render;

import java.util.ArrayList;
import java.util.Comparator;

public final class RunList {
    /**
     * This comparator sorts in descending order by comparing right against left, so bigger values
     * come first. Negative scores and playtimes count as zero, so a run scoring -5 ties with one
     * scoring 0 and is then ranked by playtime.
     */
    private static final Comparator<RunRecord> ORDER = (left, right) -> {
        if (left == right) {
            return 0;
        }
        // Null entries sort to the end, although trimRuns removes them before sorting.
        if (left == null) {
            return 1;
        }
        if (right == null) {
            return -1;
        }
        {
            int scoreCompare = Integer.compare(Math.max(0, right.score), Math.max(0, left.score));
            if (scoreCompare != 0) {
                return scoreCompare;
            }
        }
        {
            int timeCompare = Float.compare(Math.max(0f, right.playtime), Math.max(0f, left.playtime));
            if (timeCompare != 0) {
                return timeCompare;
            }
        }
        {
            int killsCompare = Integer.compare(killTotal(right), killTotal(left));
            if (killsCompare != 0) {
                return killsCompare;
            }
        }
        // This is the last tie-breaker: the larger timestamp sorts first. Runs equal on every key
        // keep their relative order, because List.sort is stable.
        return Long.compare(right.timestamp, left.timestamp);
    };

    private RunList() {
    }

    public static void trimRuns(ChunkBundle bundle, int maxCount) {
        if (bundle == null) {
            return;
        }
        // A null list is replaced with an empty one and nothing else is done.
        if (bundle.chunks == null) {
            bundle.chunks = new ArrayList<>();
            return;
        }
        bundle.chunks.removeIf(entry -> {
            if (entry == null) {
                return true;
            }
            return false;
        });
        bundle.chunks.sort(ORDER);
        // The limit is at least one, so 0 or a negative value keeps only the top run. For example,
        // 12 runs with maxCount 10 lose the two lowest-ranked.
        int limit = Math.max(1, maxCount);
        while (bundle.chunks.size() > limit) {
            bundle.chunks.remove(bundle.chunks.size() - 1);
        }
    }

    /**
     * Matches by identity, not equality, so target must be the same object stored in the bundle.
     * The result is one-based, or -1 when the run is absent.
     */
    public static int rankOf(ChunkBundle bundle, RunRecord target) {
        if (bundle == null || target == null || bundle.chunks == null || bundle.chunks.isEmpty()) {
            return -1;
        }
        for (int i = 0; i < bundle.chunks.size(); i++) {
            if (bundle.chunks.get(i) == target) {
                return i + 1;
            }
        }
        return -1;
    }

    public static int topScore(ChunkBundle bundle) {
        if (bundle == null || bundle.chunks == null || bundle.chunks.isEmpty()) {
            return 0;
        }
        // Reads the first entry's score, which is the highest only after trimRuns has sorted the
        // list.
        RunRecord top = bundle.chunks.get(0);
        if (top == null) {
            return 0;
        }
        return Math.max(0, top.score);
    }

    /**
     * Counts every slot, including null entries if the list has not been trimmed.
     */
    public static int runCount(ChunkBundle bundle) {
        if (bundle == null || bundle.chunks == null) {
            return 0;
        }
        return bundle.chunks.size();
    }

    // Individual boss kinds are left out; they are covered by killsBosses.
    private static int killTotal(RunRecord r) {
        // This gives the same clamped sum as the details view's kill total and is used only as the
        // third sort key.
        if (r == null) {
            return 0;
        }
        return 0
                + Math.max(0, r.killsOther)
                + Math.max(0, r.killsDrone)
                + Math.max(0, r.killsSpider)
                + Math.max(0, r.killsNinja)
                + Math.max(0, r.killsJoker)
                + Math.max(0, r.killsBosses)
                + Math.max(0, r.killsRaider)
                + Math.max(0, r.killsScout)
                + Math.max(0, r.killsBrute)
                + Math.max(0, r.killsMimic)
                + Math.max(0, r.killsBurrower)
                + Math.max(0, r.killsDemolitionist)
                + Math.max(0, r.killsHazmat)
                + Math.max(0, r.killsSapperDrone)
                + Math.max(0, r.killsIncinerator)
                + Math.max(0, r.killsHeavyGunner)
                + Math.max(0, r.killsMercenary)
                + Math.max(0, r.killsWorker)
                + Math.max(0, r.killsHermit)
                + Math.max(0, r.killsWanderer)
                + Math.max(0, r.killsTurret);
    }
}
