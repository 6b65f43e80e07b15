/*
 * Converts encyclopedia recipe data into `Inventory` recipes and indexes a tree of encyclopedia
 * entries by output item. `buildRecipe` drops invalid ingredients and resolves the station from
 * the machine name. It then defers to `Inventory.Recipe.create`, which can still return null.
 * `indexRecipes` walks each root depth-first and keeps the first buildable recipe found for each
 * output.
 */
package game.render;

import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class RecipeLookup {
    private RecipeLookup() {
    }

    public static Inventory.Recipe buildRecipe(Item output, EncyclopediaEntry.Recipe entryRecipe) {
        if (output == null || entryRecipe == null) {
            return null;
        }

        if (entryRecipe.ingredients == null || entryRecipe.ingredients.isEmpty()) {
            return null;
        }

        // An unrecognized machine name rejects the whole recipe.
        EntityType station = parseStation(entryRecipe.machineName);
        if (station == null) {
            return null;
        }

        Item[] inputs = new Item[entryRecipe.ingredients.size()];
        int[] counts = new int[entryRecipe.ingredients.size()];
        int filled = 0;
        for (EncyclopediaEntry.Ingredient i : entryRecipe.ingredients) {
            // Null ingredients, null items and non-positive counts are skipped, leaving the kept
            // ones packed at the front of the arrays.
            if (i == null || i.item == null || i.count <= 0) {
                continue;
            }
            inputs[filled] = i.item;
            counts[filled] = i.count;
            filled++;
        }

        if (filled <= 0) {
            return null;
        }

        // Shrinks both arrays to the filled prefix so they hold exactly the kept ingredients.
        if (filled != inputs.length) {
            Item[] trimmedItems = new Item[filled];
            int[] trimmedCounts = new int[filled];
            System.arraycopy(inputs, 0, trimmedItems, 0, filled);
            System.arraycopy(counts, 0, trimmedCounts, 0, filled);
            inputs = trimmedItems;
            counts = trimmedCounts;
        }

        return Inventory.Recipe.create(station, output, entryRecipe.outputAmount, inputs, counts);
    }

    public static Map<Item, Inventory.Recipe> indexRecipes(List<EncyclopediaEntry> roots) {
        if (roots == null || roots.isEmpty()) {
            return Collections.emptyMap();
        }

        EnumMap<Item, Inventory.Recipe> result = new EnumMap<>(Item.class);
        for (EncyclopediaEntry root : roots) {
            collectRecipes(root, result);
        }
        if (result.isEmpty()) {
            return Collections.emptyMap();
        }
        return Collections.unmodifiableMap(result);
    }

    private static void collectRecipes(EncyclopediaEntry entry, EnumMap<Item, Inventory.Recipe> out) {
        if (entry == null) {
            return;
        }

        // Only non-expandable entries with an output contribute. The first entry reached for an
        // output wins, and within it the first recipe that builds.
        if (!entry.expandable && entry.output != null && !out.containsKey(entry.output)) {
            for (EncyclopediaEntry.Recipe recipe : entry.recipes) {
                Inventory.Recipe built = buildRecipe(entry.output, recipe);
                if (built != null) {
                    out.put(entry.output, built);
                    break;
                }
            }
        }

        // Children are visited after their parent, so a parent's recipe takes precedence over a
        // descendant's for the same output.
        for (EncyclopediaEntry child : Collections.unmodifiableList(entry.children)) {
            collectRecipes(child, out);
        }
    }

    private static EntityType parseStation(String machineName) {
        // Trims, lowercases and turns '_' and '-' into spaces; e.g. " Advanced_Workbench" becomes
        // "advanced workbench", and "anvil-upgrade" also maps to `ANVIL`. A null name becomes
        // empty and yields null.
        String normalized = machineName == null ? "" : machineName.trim().toLowerCase(Locale.ROOT);
        normalized = normalized.replace('_', ' ').replace('-', ' ');
        switch (normalized) {
            case "workbench":
                return EntityType.WORKBENCH;
            case "advanced workbench":
                return EntityType.ADVANCED_WORKBENCH;
            case "ammo press":
                return EntityType.AMMO_PRESS;
            case "furnace":
                return EntityType.FURNACE;
            case "anvil":
            case "anvil upgrade":
                return EntityType.ANVIL;
            default:
                return null;
        }
    }
}
