/*
 * Keeps a short, most-recent-first list of items with summed weights, and drops entries as their
 * display time runs out.
 */
package game.render;

import java.util.List;

public final class RecentList {
    private RecentList() {}

    /**
     * A repeated item merges into one new front entry carrying the summed weight, with its fade
     * reset to 0; only the newest six entries are kept.
     */
    public static void record(List<RecentEntry> recentItems, Item source, int weight, int max) {
        if (recentItems == null || source == null || weight <= 0) {
            return;
        }
        int amount = weight;
        // Walks from the end so that removing at i does not shift entries still to be checked.
        for (int i = recentItems.size() - 1; i >= 0; i--) {
            RecentEntry entry = recentItems.get(i);
            if (entry != null && entry.source == source) {
                amount += Math.max(0, entry.weight);
                recentItems.remove(i);
            }
        }
        recentItems.add(0, new RecentEntry(source, amount));
        while (recentItems.size() > 6) {
            recentItems.remove(recentItems.size() - 1);
        }
    }

    /**
     * Advances every entry's fade by dt, counting a negative dt as 0, and removes entries whose
     * fade reaches 5.2 or more.
     */
    public static void decay(List<RecentEntry> recentItems, float dt, float maxDisplay) {
        if (recentItems == null || recentItems.isEmpty()) {
            return;
        }
        float delta = Math.max(0f, dt);
        for (RecentEntry entry : recentItems) {
            entry.fade += delta;
        }
        recentItems.removeIf(entry -> entry.fade >= 5.2f || entry.weight <= 0 || entry.source == null
        );
    }
}
