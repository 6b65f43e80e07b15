/*
 * Builds a per-item index of crafting recipes from a JSON config read through libGDX internal
 * files. loadRecipes parses the root object and hands five named sections, in a fixed order, to
 * section readers; each reader resolves item names with parseItem, skips entries with a missing or
 * unknown item, and appends a Recipe labelled with its machine to one shared EnumMap through
 * addRecipe. Once every section is read the map is frozen into read-only lists inside a read-only
 * map. A missing file, a non-object root or an exception in any section yields an empty map,
 * discarding whatever was read so far.
 */
package game.render;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class RecipeLoader {
    private RecipeLoader() {
    }

    public static Map<Item, List<EncyclopediaEntry.Recipe>> loadRecipes(String configPath, String logTag) {
        // Keyed by output item; an item's recipes follow section order, then file order, and the
        // EnumMap iterates items in enum declaration order.
        EnumMap<Item, ArrayList<EncyclopediaEntry.Recipe>> craftMap = new EnumMap<>(Item.class);
        try {
            FileHandle config = Gdx.files.internal(configPath);
            if (config == null || !config.exists()) {
                return Collections.emptyMap();
            }
            JsonValue root = new JsonReader().parse(config);
            if (root == null || !root.isObject()) {
                return Collections.emptyMap();
            }
            addWorkbenchRecipes(root.get("workbench"), craftMap);
            addAdvancedWorkbenchRecipes(root.get("advancedWorkbench"), craftMap);
            addAmmoPressRecipes(root.get("ammoPress"), craftMap);
            addSmeltingRecipes(root.get("smelting"), craftMap);
            addAnvilUpgradeRecipes(root.get("upgrades"), craftMap);
        } catch (Exception e) {
            if (Gdx.app != null) {
                Gdx.app.error(logTag, "Could not load encyclopedia crafting recipe index from " + configPath, e);
            }
            return Collections.emptyMap();
        }
        // Reached when every section is absent or every entry was skipped.
        if (craftMap.isEmpty()) {
            return Collections.emptyMap();
        }
        EnumMap<Item, List<EncyclopediaEntry.Recipe>> frozen = new EnumMap<>(Item.class);
        for (Map.Entry<Item, ArrayList<EncyclopediaEntry.Recipe>> entry : craftMap.entrySet()) {
            // Each list is copied before wrapping, so returned lists are detached from craftMap's
            // ArrayLists.
            frozen.put(entry.getKey(), Collections.unmodifiableList(new ArrayList<>(entry.getValue())));
        }
        return Collections.unmodifiableMap(frozen);
    }

    private static void addWorkbenchRecipes(JsonValue section, EnumMap<Item, ArrayList<EncyclopediaEntry.Recipe>> craftMap) {
        if (section == null) {
            return;
        }
        JsonValue recipes = section.get("recipes");
        if (recipes == null || !recipes.isArray()) {
            return;
        }
        // JsonValue arrays are walked as a linked list of children.
        for (JsonValue recipe = recipes.child; recipe != null; recipe = recipe.next) {
            Item output = parseItem(recipe.getString("output", null));
            Item primary = parseItem(recipe.getString("primaryItem", null));
            Item secondary = parseItem(recipe.getString("secondaryItem", null));
            // A missing cost defaults to 1 and a zero or negative cost also becomes 1, e.g.
            // primaryCost -5 gives 1.
            int primaryCount = Math.max(1, recipe.getInt("primaryCost", 1));
            int secondaryCount = Math.max(1, recipe.getInt("secondaryCost", 1));
            // One unresolvable item name drops the whole recipe; later entries still load.
            if (output == null || primary == null || secondary == null) {
                continue;
            }
            ArrayList<EncyclopediaEntry.Ingredient> ingredients = new ArrayList<>();
            ingredients.add(new EncyclopediaEntry.Ingredient(primary, primaryCount));
            ingredients.add(new EncyclopediaEntry.Ingredient(secondary, secondaryCount));
            // Workbench recipes always yield a single item.
            addRecipe(craftMap, output, new EncyclopediaEntry.Recipe("Workbench", 1, ingredients));
        }
    }

    private static void addAdvancedWorkbenchRecipes(JsonValue section, EnumMap<Item, ArrayList<EncyclopediaEntry.Recipe>> craftMap) {
        if (section == null) {
            return;
        }
        JsonValue recipes = section.get("recipes");
        if (recipes == null || !recipes.isArray()) {
            return;
        }
        for (JsonValue recipe = recipes.child; recipe != null; recipe = recipe.next) {
            Item inputA = parseItem(recipe.getString("inputA", null));
            Item inputB = parseItem(recipe.getString("inputB", null));
            Item inputC = parseItem(recipe.getString("inputC", null));
            Item inputD = parseItem(recipe.getString("inputD", null));
            Item output = parseItem(recipe.getString("output", null));
            int costA = Math.max(1, recipe.getInt("costA", 1));
            int costB = Math.max(1, recipe.getInt("costB", 1));
            int costC = Math.max(1, recipe.getInt("costC", 1));
            int costD = Math.max(1, recipe.getInt("costD", 1));
            // All four inputs must resolve; outputAmount floors at 1, so 0 becomes 1.
            int outputAmount = Math.max(1, recipe.getInt("outputAmount", 1));
            if (inputA == null || inputB == null || inputC == null || inputD == null || output == null) {
                continue;
            }
            ArrayList<EncyclopediaEntry.Ingredient> ingredients = new ArrayList<>();
            ingredients.add(new EncyclopediaEntry.Ingredient(inputA, costA));
            ingredients.add(new EncyclopediaEntry.Ingredient(inputB, costB));
            ingredients.add(new EncyclopediaEntry.Ingredient(inputC, costC));
            ingredients.add(new EncyclopediaEntry.Ingredient(inputD, costD));
            addRecipe(craftMap, output, new EncyclopediaEntry.Recipe("Advanced Workbench", outputAmount, ingredients));
        }
    }

    private static void addAmmoPressRecipes(JsonValue section, EnumMap<Item, ArrayList<EncyclopediaEntry.Recipe>> craftMap) {
        if (section == null) {
            return;
        }
        JsonValue recipes = section.get("recipes");
        if (recipes == null || !recipes.isArray()) {
            return;
        }
        for (JsonValue recipe = recipes.child; recipe != null; recipe = recipe.next) {
            Item inputA = parseItem(recipe.getString("inputA", null));
            Item inputB = parseItem(recipe.getString("inputB", null));
            Item output = parseItem(recipe.getString("output", null));
            int costA = Math.max(1, recipe.getInt("costA", 1));
            int costB = Math.max(1, recipe.getInt("costB", 1));
            // Two inputs plus an output amount, with the same floor of 1 on costs and amount.
            int outputAmount = Math.max(1, recipe.getInt("outputAmount", 1));
            if (inputA == null || inputB == null || output == null) {
                continue;
            }
            ArrayList<EncyclopediaEntry.Ingredient> ingredients = new ArrayList<>();
            ingredients.add(new EncyclopediaEntry.Ingredient(inputA, costA));
            ingredients.add(new EncyclopediaEntry.Ingredient(inputB, costB));
            addRecipe(craftMap, output, new EncyclopediaEntry.Recipe("Ammo Press", outputAmount, ingredients));
        }
    }

    private static void addSmeltingRecipes(JsonValue section, EnumMap<Item, ArrayList<EncyclopediaEntry.Recipe>> craftMap) {
        if (section == null) {
            return;
        }
        JsonValue recipes = section.get("recipes");
        if (recipes == null || !recipes.isArray()) {
            return;
        }
        // No cost or amount fields are read: each smelting recipe is one input to one output.
        for (JsonValue recipe = recipes.child; recipe != null; recipe = recipe.next) {
            Item input = parseItem(recipe.getString("input", null));
            Item output = parseItem(recipe.getString("output", null));
            if (input == null || output == null) {
                continue;
            }
            ArrayList<EncyclopediaEntry.Ingredient> ingredients = new ArrayList<>();
            ingredients.add(new EncyclopediaEntry.Ingredient(input, 1));
            addRecipe(craftMap, output, new EncyclopediaEntry.Recipe("Furnace", 1, ingredients));
        }
    }

    private static void addAnvilUpgradeRecipes(JsonValue section, EnumMap<Item, ArrayList<EncyclopediaEntry.Recipe>> craftMap) {
        // Unlike the other sections, upgrades is itself the array rather than an object holding
        // "recipes".
        if (section == null || !section.isArray()) {
            return;
        }
        for (JsonValue recipe = section.child; recipe != null; recipe = recipe.next) {
            Item from = parseItem(recipe.getString("from", null));
            Item to = parseItem(recipe.getString("to", null));
            Item material = parseItem(recipe.getString("material", null));
            int cost = Math.max(1, recipe.getInt("cost", 1));
            if (from == null || to == null || material == null) {
                continue;
            }
            ArrayList<EncyclopediaEntry.Ingredient> ingredients = new ArrayList<>();
            // The upgraded item counts once, plus the material cost, and the recipe is filed under
            // the "to" item.
            ingredients.add(new EncyclopediaEntry.Ingredient(from, 1));
            ingredients.add(new EncyclopediaEntry.Ingredient(material, cost));
            addRecipe(craftMap, to, new EncyclopediaEntry.Recipe("Anvil Upgrade", 1, ingredients));
        }
    }

    private static void addRecipe(EnumMap<Item, ArrayList<EncyclopediaEntry.Recipe>> craftMap, Item output, EncyclopediaEntry.Recipe recipe) {
        if (craftMap == null || output == null) {
            return;
        }
        // The first recipe for an output creates its list; identical recipes are appended, not
        // merged.
        ArrayList<EncyclopediaEntry.Recipe> recipes = craftMap.get(output);
        if (recipes == null) {
            recipes = new ArrayList<>();
            craftMap.put(output, recipes);
        }
        recipes.add(recipe);
    }

    private static Item parseItem(String name) {
        if (name == null) {
            return null;
        }
        String trimmed = name.trim();
        if (trimmed.isEmpty()) {
            return null;
        }
        try {
            // Uppercasing with Locale.ROOT lets lowercase config names match constants whatever
            // the default locale; e.g. " copper " becomes "COPPER" and resolves only if Item has
            // that constant.
            return Item.valueOf(trimmed.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ignored) {
            // Unknown names give null instead of throwing, which the section readers treat as a
            // reason to skip the entry.
            return null;
        }
    }
}
