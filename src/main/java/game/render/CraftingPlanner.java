/*
 * Computes every item involved in producing a set of requested items by walking recipes
 * recursively and netting out what the inventory already holds. `expandRequirements` expands each
 * seed in turn against one shared budget map, so stock used for one seed is not counted again for
 * a later one. Surplus from rounding crafts up is credited back to that budget. The result maps
 * each item to its gross amount needed at all levels, seeds included, in first-visit order.
 */
package game.render;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Map;

public final class CraftingPlanner {
    /**
     * Items deeper than this are still recorded in the output but not expanded further.
     */
    private static final int MAX_DEPTH = 24;

    private CraftingPlanner() {
    }

    public static Map<Item, Integer> expandRequirements(Map<Item, Integer> seeds,
                                                        CountSource countSource,
                                                        RecipeSource recipeSource) {
        LinkedHashMap<Item, Integer> out = new LinkedHashMap<>();
        if (seeds == null || seeds.isEmpty()) {
            return out;
        }

        EnumMap<Item, Integer> inventoryBudget = new EnumMap<>(Item.class);
        for (Map.Entry<Item, Integer> seed : seeds.entrySet()) {
            // A fresh `active` set per seed; it holds only the items on the current recursion
            // path.
            expand(seed.getKey(), seed.getValue(), 0, EnumSet.noneOf(Item.class), out, inventoryBudget, countSource, recipeSource);
        }
        return out;
    }

    private static void expand(Item item, int need, int depth,
                               EnumSet<Item> active,
                               LinkedHashMap<Item, Integer> out,
                               EnumMap<Item, Integer> inventoryBudget,
                               CountSource countSource,
                               RecipeSource recipeSource) {
        if (item == null || need <= 0) {
            return;
        }

        // The gross need is recorded before stock is checked, so items fully covered by inventory
        // still appear in the output.
        out.put(item, saturatingAdd(out.getOrDefault(item, 0), need));

        // Each item's budget is read from `countSource` once, on its first visit, with negatives
        // clamped to 0; later visits draw down what is left.
        int available = inventoryBudget.computeIfAbsent(item, value -> countSource == null ? 0 : Math.max(0, countSource.count(value)));
        int reused = Math.min(available, need);
        inventoryBudget.put(item, available - reused);
        int missing = need - reused;

        // An item already on the active path is not expanded again, which stops recipe cycles.
        if (missing <= 0 || depth >= MAX_DEPTH || recipeSource == null || active.contains(item)) {
            return;
        }

        Inventory.Recipe recipe = recipeSource.recipeFor(item);
        if (recipe == null || recipe.ingredients.isEmpty()) {
            return;
        }

        int outputAmount = Math.max(1, recipe.outputAmount);
        // E.g. 5 missing with 4 produced per craft needs 2 crafts, making 8. The 3 extra go back
        // into the budget, so a later request for this item uses them before crafting again.
        int crafts = ceilDiv(missing, outputAmount);
        int produced = saturatingMul(outputAmount, crafts);
        int overflow = Math.max(0, produced - missing);
        if (overflow > 0) {
            inventoryBudget.put(item, saturatingAdd(inventoryBudget.getOrDefault(item, 0), overflow));
        }

        active.add(item);
        for (Inventory.Component ingredient : recipe.ingredients) {
            expand(ingredient.item, saturatingMul(ingredient.amount, crafts), depth + 1,
                    active, out, inventoryBudget, countSource, recipeSource);
        }
        active.remove(item);
    }

    /**
     * Treats a divisor below 1 as 1 and a negative numerator as 0. It computes in long to avoid
     * overflow; e.g. (5, 4) gives (5 + 3) / 4 = 2.
     */
    private static int ceilDiv(int a, int b) {
        int denominator = Math.max(1, b);
        int numerator = Math.max(0, a);
        int quotient = (int) (((long) numerator + denominator - 1L) / denominator);
        return Math.min(Integer.MAX_VALUE, quotient);
    }

    /**
     * Caps only on the high side, at `Integer.MAX_VALUE`.
     */
    private static int saturatingAdd(int left, int right) {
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

    @FunctionalInterface
    public interface CountSource {
        int count(Item item);
    }

    @FunctionalInterface
    public interface RecipeSource {
        Inventory.Recipe recipeFor(Item item);
    }
}
