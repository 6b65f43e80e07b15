/*
 * Builds run statistics from a save record that may be null. It copies thirty-two counters,
 * raising negative values to 0, and sets armor from zoomLevel. It then fills a map of per-item
 * totals from the save's delivery entries. A missing save gives a StatsData with every counter at
 * 0, armor 0 and an empty map. Item names are resolved through the caller's lookup, and entries
 * that do not resolve are dropped.
 */
package game.render;

import java.util.EnumMap;
import java.util.Map;

/**
 * Stateless converter from a save snapshot to run statistics.
 *
 * <p>Item labels are resolved through a lookup that the caller supplies.
 */
public final class StatsMapper {

    private StatsMapper() {}

    // --- model snapshots -> runtime objects ------------------------------

    public static StatsData createStats(SaveData data,
                                                   java.util.function.Function<String, Item> itemLookup) {
        StatsData state = new StatsData();
        if (data == null) return state;
        // Negative counters are raised to 0.
        state.counter01 = Math.max(0, data.counter01);
        state.counter02 = Math.max(0, data.counter02);
        state.counter03 = Math.max(0, data.counter03);
        state.counter04 = Math.max(0, data.counter04);
        state.counter05 = Math.max(0, data.counter05);
        state.counter06 = Math.max(0, data.counter06);
        state.counter07 = Math.max(0, data.counter07);
        state.counter08 = Math.max(0, data.counter08);
        state.counter09 = Math.max(0, data.counter09);
        state.counter10 = Math.max(0, data.counter10);
        state.counter11 = Math.max(0, data.counter11);
        state.counter12 = Math.max(0, data.counter12);
        state.counter13 = Math.max(0, data.counter13);
        state.counter14 = Math.max(0, data.counter14);
        state.counter15 = Math.max(0, data.counter15);
        state.counter16 = Math.max(0, data.counter16);
        state.counter17 = Math.max(0, data.counter17);
        state.counter18 = Math.max(0, data.counter18);
        state.counter19 = Math.max(0, data.counter19);
        state.counter20 = Math.max(0, data.counter20);
        state.counter21 = Math.max(0, data.counter21);
        state.counter22 = Math.max(0, data.counter22);
        state.counter23 = Math.max(0, data.counter23);
        state.counter24 = Math.max(0, data.counter24);
        state.counter25 = Math.max(0, data.counter25);
        state.counter26 = Math.max(0, data.counter26);
        state.counter27 = Math.max(0, data.counter27);
        state.counter28 = Math.max(0, data.counter28);
        state.counter29 = Math.max(0, data.counter29);
        state.counter30 = Math.max(0, data.counter30);
        state.counter31 = Math.max(0, data.counter31);
        state.counter32 = Math.max(0, data.counter32);
        // Non-finite or negative zoomLevel values give 0, so NaN and -2.5 both produce 0.
        state.armor = Float.isFinite(data.zoomLevel) ? Math.max(0.0f, data.zoomLevel) : 0.0f;
        // equipLimits is final and created with StatsData, so the target map is never null here; a
        // null itemLookup leaves it empty.
        loadEquipmentLimits(state.equipLimits, data, itemLookup);
        return state;
    }

    /**
     * Adds one entry per delivery whose label is not blank, resolves to an item and has a positive
     * total. If an item appears twice, the later entry overwrites the earlier one: totals 5 and
     * then 3 leave 3. A later entry with total 0 is skipped, so it does not remove an earlier
     * value.
     */
    private static void loadEquipmentLimits(Map<Item, Integer> target, SaveData data,
                                            java.util.function.Function<String, Item> itemLookup) {
        if (target == null || data == null || data.deliveries == null || itemLookup == null) return;
        for (NameTotal entry : data.deliveries) {
            if (entry == null || entry.label == null || entry.label.trim().isEmpty()) continue;
            Item item = itemLookup.apply(entry.label);
            if (item == null) continue;
            int total = Math.max(0, entry.total);
            if (total > 0) target.put(item, total);
        }
    }

    /**
     * Mutable result holder. Counters start at 0 and armor at 0.0 until createStats fills them.
     */
    public static final class StatsData {
        public int counter01;
        public int counter02;
        public int counter03;
        public int counter04;
        public int counter05;
        public int counter06;
        public int counter07;
        public int counter08;
        public int counter09;
        public int counter10;
        public int counter11;
        public int counter12;
        public int counter13;
        public int counter14;
        public int counter15;
        public int counter16;
        public int counter17;
        public int counter18;
        public int counter19;
        public int counter20;
        public int counter21;
        public int counter22;
        public int counter23;
        public int counter24;
        public int counter25;
        public int counter26;
        public int counter27;
        public int counter28;
        public int counter29;
        public int counter30;
        public int counter31;
        public int counter32;
        public float armor;
        /**
         * The EnumMap requires Item to be an enum. Entries iterate in Item's declaration order,
         * and null keys are not allowed.
         */
        public final Map<Item, Integer> equipLimits = new EnumMap<>(Item.class);
    }
}
