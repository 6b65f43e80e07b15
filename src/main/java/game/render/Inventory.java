/*
 * Holds a multiset of crafting recipes keyed by `Recipe.key()`, each with a count capped at 99,
 * and totals the raw ingredients they need. `add`, `addCopies`, `remove` and `clear` replace
 * immutable `Entry` objects and set `dirty`. `getTotals` rebuilds `cachedTotals` only while
 * `dirty` is set, so changes made outside these methods are not reflected. `Recipe.create`
 * normalizes paired ingredient arrays into merged components.
 */
package game.render;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Inventory {
    private static final int MAX_COUNT = 99;

    public final LinkedHashMap<String, Entry> entries = new LinkedHashMap<>();
    public Map<Item, Integer> cachedTotals = Collections.emptyMap();
    public boolean dirty = true;

    public boolean add(Recipe recipe) {
        return addCopies(recipe, 1);
    }

    public boolean addCopies(Recipe recipe, int copies) {
        if (recipe == null || copies <= 0) {
            return false;
        }

        String key = recipe.key();
        Entry existing = entries.get(key);
        int currentCount = existing == null ? 0 : existing.count;
        long nextCount = (long) currentCount + copies;
        // Computed in long so a huge copies value cannot wrap; e.g. 97 plus 5 gives 99.
        int clampedNext = (int) Math.min(MAX_COUNT, nextCount);

        // Returns false without marking dirty when the count is already at the cap.
        if (clampedNext == currentCount) {
            return false;
        }

        // Putting an existing key into a `LinkedHashMap` keeps its original position, so entry
        // order is first-add order.
        entries.put(key, new Entry(recipe, clampedNext));
        dirty = true;
        return true;
    }

    public boolean remove(Recipe recipe) {
        if (recipe == null) {
            return false;
        }

        String key = recipe.key();
        Entry existing = entries.get(key);
        if (existing == null) {
            return false;
        }

        // Removes one copy and drops the key when the count reaches zero.
        int nextCount = existing.count - 1;
        if (nextCount <= 0) {
            entries.remove(key);
        } else {
            entries.put(key, new Entry(existing.recipe, nextCount));
        }
        dirty = true;
        return true;
    }

    private boolean contains(Recipe recipe) {
        if (recipe == null) {
            return false;
        }
        return entries.containsKey(recipe.key());
    }

    public int countOf(Recipe recipe) {
        if (recipe == null) {
            return 0;
        }
        Entry entry = entries.get(recipe.key());
        return entry == null ? 0 : entry.count;
    }

    public boolean isEmpty() {
        return entries.isEmpty();
    }

    public void clear() {
        if (entries.isEmpty()) {
            return;
        }
        entries.clear();
        dirty = true;
    }

    /**
     * Sums the copy counts over all entries, not ingredient amounts.
     */
    public int totalCount() {
        int total = 0;
        for (Entry entry : entries.values()) {
            total = saturatingAdd(total, entry.count);
        }
        return total;
    }

    /**
     * A snapshot; later changes to the inventory do not show in the returned list.
     */
    public List<Entry> listEntries() {
        return Collections.unmodifiableList(new ArrayList<>(entries.values()));
    }

    /**
     * Multiplies each ingredient amount by its entry's count and sums per item in first-seen
     * order; e.g. 3 of one item times a count of 4 adds 12.
     */
    public Map<Item, Integer> getTotals() {
        if (!dirty) {
            return cachedTotals;
        }

        LinkedHashMap<Item, Integer> totals = new LinkedHashMap<>();
        for (Entry entry : entries.values()) {
            Recipe recipe = entry.recipe;
            for (Component ingredient : recipe.ingredients) {
                int delta = saturatingMul(ingredient.amount, entry.count);
                totals.put(ingredient.item, saturatingAdd(totals.getOrDefault(ingredient.item, 0), delta));
            }
        }

        // The read-only map is shared with callers until the next rebuild replaces it.
        cachedTotals = Collections.unmodifiableMap(totals);
        dirty = false;
        return cachedTotals;
    }

    public static int saturatingAdd(int left, int right) {
        long sum = (long) left + right;
        if (sum >= Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        }
        return (int) sum;
    }

    private static int saturatingMul(int left, int right) {
        long product = (long) left * right;
        if (product >= Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        }
        return (int) product;
    }

    public static final class Component {
        public final Item item;
        public final int amount;

        public Component(Item item, int amount) {
            this.item = item;
            // Negative amounts are stored as 0.
            this.amount = Math.max(0, amount);
        }
    }

    public static final class Recipe {
        public final EntityType station;
        public final Item output;
        public final int outputAmount;
        public final List<Component> ingredients;

        private Recipe(EntityType station, Item output, int outputAmount, List<Component> ingredients) {
            this.station = station;
            this.output = output;
            // An output amount below 1 is stored as 1.
            this.outputAmount = Math.max(1, outputAmount);
            this.ingredients = Collections.unmodifiableList(ingredients);
        }

        /**
         * Returns null when the station or output is null or when no ingredient pair has a
         * non-null item and a positive count. Pairs are read up to the shorter array. Repeats
         * merge in first-seen order; e.g. items [A, B, A] with counts [2, 1, 3] give A:5, B:1.
         */
        public static Recipe create(EntityType station, Item output, int outputAmount, Item[] ingredientItems, int[] ingredientCounts) {
            if (station == null || output == null) {
                return null;
            }

            int len = Math.min(ingredientItems.length, ingredientCounts.length);
            LinkedHashMap<Item, Integer> merged = new LinkedHashMap<>();
            for (int i = 0; i < len; i++) {
                Item item = ingredientItems[i];
                int count = ingredientCounts[i];
                if (item == null || count <= 0) {
                    continue;
                }

                int total = merged.getOrDefault(item, 0);
                merged.put(item, saturatingAdd(total, count));
            }

            if (merged.isEmpty()) {
                return null;
            }

            List<Component> ingredients = new ArrayList<>(merged.size());
            for (Map.Entry<Item, Integer> ingredient : merged.entrySet()) {
                ingredients.add(new Component(ingredient.getKey(), ingredient.getValue()));
            }
            return new Recipe(station, output, outputAmount, ingredients);
        }

        public List<Component> getIngredients() {
            return ingredients;
        }

        /**
         * Built from the station, output and ingredients in order but not `outputAmount`, so
         * recipes differing only in output amount share one entry.
         */
        public String key() {
            StringBuilder sb = new StringBuilder();
            sb.append(station.name()).append('|').append(output.name());
            for (Component ingredient : ingredients) {
                sb.append('|').append(ingredient.item.name()).append(':').append(ingredient.amount);
            }
            return sb.toString();
        }
    }

    public static final class Entry {
        public final Recipe recipe;
        public final int count;

        public Entry(Recipe recipe, int count) {
            this.recipe = recipe;
            this.count = count;
        }
    }
}
