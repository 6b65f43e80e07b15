/*
 * Assembles the encyclopedia in one step: entries come from config/encyclopedia.json, with a log
 * tag and a catalog built by EncyclopediaTree passed to the loader, then a recipe map is indexed
 * from those entries. A fresh InputHistory and a BiomeBackground driven by the caller's clock are
 * added, and Encyclopedia bundles all four.
 */
package game.render;

import java.util.List;
import java.util.Map;
import java.util.function.LongSupplier;

public final class EncyclopediaFactory {
    private EncyclopediaFactory() {
    }

    public static final class Encyclopedia {
        public final List<EncyclopediaEntry> entries;
        public final Map<Item, Inventory.Recipe> itemInfo;
        public final InputHistory index;
        public final BiomeBackground clock;

        Encyclopedia(List<EncyclopediaEntry> entries, Map<Item, Inventory.Recipe> itemInfo,
                     InputHistory index, BiomeBackground clock) {
            // References are stored as given with no copying, so these fields share the objects
            // built in create.
            this.entries = entries;
            this.itemInfo = itemInfo;
            this.index = index;
            this.clock = clock;
        }
    }

    /**
     * Each call runs the loader and indexer again and builds new objects; worldClock goes only to
     * BiomeBackground.
     */
    public static Encyclopedia create(LongSupplier worldClock) {
        List<EncyclopediaEntry> entries = EncyclopediaConfigLoader.loadEntries(
                "config/encyclopedia.json",
                "RandaloStarter",
                EncyclopediaTree.buildCatalog());
        Map<Item, Inventory.Recipe> itemInfo = RecipeLookup.indexRecipes(entries);
        InputHistory index = new InputHistory();
        BiomeBackground clock = new BiomeBackground(worldClock);
        return new Encyclopedia(entries, itemInfo, index, clock);
    }
}
