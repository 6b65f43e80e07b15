/*
 * Loads workbench, advanced workbench, ammo-press, smelting and fuel recipe tables from a JSON
 * asset, layered over a fallback RecipeConfig. loadRecipes copies the fallback, then hands each
 * top-level section to its own reader. Each reader replaces its fields of the copy only when that
 * section yields at least one valid entry, so omitted or fully invalid sections keep the fallback
 * data. Advanced and ammo recipes are first parsed into small staging objects, then split into
 * parallel arrays where index i of every array describes the same recipe. Smelting and fuel data
 * live in EnumMaps keyed by the input item.
 */
package game.render;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

public final class RecipeConfigLoader {
    private RecipeConfigLoader() {}

    /**
     * When the file is absent or any exception occurs, this returns the fallback object itself;
     * after a successful parse it returns a fresh copy. A null fallback becomes an empty
     * RecipeConfig, whose arrays are null and whose maps are empty.
     */
    public static RecipeConfig loadRecipes(String path, RecipeConfig fallback, String logTag) {
        RecipeConfig safeFallback = fallback != null ? fallback : new RecipeConfig();

        try {
            FileHandle handle = Gdx.files.internal(path);
            // A missing asset is not treated as an error: nothing is logged.
            if (!handle.exists()) {
                return safeFallback;
            }

            JsonReader reader = new JsonReader();
            JsonValue root = reader.parse(handle);
            // Work on a copy so the readers can overwrite fields without touching the fallback.
            // Each reader assigns new arrays or refills the copy's own maps.
            RecipeConfig out = copyRecipeConfig(safeFallback);

            JsonValue simpleNode;
            // Each reader accepts a null node and then leaves its fields as copied, so the JSON
            // may hold any subset of the four sections. The readers write disjoint fields, so
            // their order does not affect the result.
            simpleNode = root.get("workbench");
            readWorkbenchRecipes(simpleNode, out);

            JsonValue advancedNode;
            advancedNode = root.get("advancedWorkbench");
            readAdvancedWorkbenchRecipes(advancedNode, out);

            JsonValue ammoNode;
            ammoNode = root.get("ammoPress");
            readAmmoPressRecipes(ammoNode, out);

            readSmeltingRecipes(root.get("smelting"), out);
            return out;
        } catch (Exception e) {
            Gdx.app.error(logTag, "Could not load recipes config from " + path, e);
            return safeFallback;
        }
    }

    /**
     * Builds a RecipeConfig that shares no arrays or maps with source. Simple recipes are cloned
     * element by element, and null slots stay null at their index. The other arrays are cloned
     * shallowly, which is enough because they hold ints or Item constants; Item is an EnumMap key
     * type, so it is an enum.
     */
    private static RecipeConfig copyRecipeConfig(RecipeConfig source) {
        RecipeConfig copy = new RecipeConfig();
        if (source.simpleRecipes != null) {
            copy.simpleRecipes = new SimpleRecipe[source.simpleRecipes.length];
            for (int i = 0; i < source.simpleRecipes.length; ++i) {
                SimpleRecipe recipe = source.simpleRecipes[i];
                if (recipe == null) {
                    continue;
                }
                SimpleRecipe clone = new SimpleRecipe();
                clone.output = recipe.output;
                clone.primaryItem = recipe.primaryItem;
                clone.primaryCost = recipe.primaryCost;
                clone.secondaryItem = recipe.secondaryItem;
                clone.secondaryCost = recipe.secondaryCost;
                copy.simpleRecipes[i] = clone;
            }
        }
        copy.advancedInputA = source.advancedInputA == null ? null : source.advancedInputA.clone();
        copy.advancedInputB = source.advancedInputB == null ? null : source.advancedInputB.clone();
        copy.advancedInputC = source.advancedInputC == null ? null : source.advancedInputC.clone();
        copy.advancedInputD = source.advancedInputD == null ? null : source.advancedInputD.clone();
        copy.advancedCostA = source.advancedCostA == null ? null : source.advancedCostA.clone();
        copy.advancedCostB = source.advancedCostB == null ? null : source.advancedCostB.clone();
        copy.advancedCostC = source.advancedCostC == null ? null : source.advancedCostC.clone();
        copy.advancedCostD = source.advancedCostD == null ? null : source.advancedCostD.clone();
        copy.advancedOutputs = source.advancedOutputs == null ? null : source.advancedOutputs.clone();
        copy.advancedOutputAmounts = source.advancedOutputAmounts == null ? null : source.advancedOutputAmounts.clone();
        copy.ammoInputA = source.ammoInputA == null ? null : source.ammoInputA.clone();
        copy.ammoInputB = source.ammoInputB == null ? null : source.ammoInputB.clone();
        copy.ammoCostA = source.ammoCostA == null ? null : source.ammoCostA.clone();
        copy.ammoCostB = source.ammoCostB == null ? null : source.ammoCostB.clone();
        copy.ammoOutputs = source.ammoOutputs == null ? null : source.ammoOutputs.clone();
        copy.ammoOutputAmounts = source.ammoOutputAmounts == null ? null : source.ammoOutputAmounts.clone();
        // The copy's maps come from its own field initialisers and are refilled by putAll. A
        // source map that was set to null therefore leaves an empty map.
        copy.smeltingOutputs.clear();
        copy.smeltingDurations.clear();
        copy.fuelEnergies.clear();
        if (source.smeltingOutputs != null) {
            copy.smeltingOutputs.putAll(source.smeltingOutputs);
        }
        if (source.smeltingDurations != null) {
            copy.smeltingDurations.putAll(source.smeltingDurations);
        }
        if (source.fuelEnergies != null) {
            copy.fuelEnergies.putAll(source.fuelEnergies);
        }
        return copy;
    }

    /**
     * Replaces out.simpleRecipes wholesale with the valid entries in file order; they are never
     * merged with the fallback list. Example: three entries where one lacks secondaryItem give an
     * array of two.
     */
    private static void readWorkbenchRecipes(JsonValue section, RecipeConfig out) {
        if (section == null) {
            return;
        }
        JsonValue recipes;
        // An absent section, an absent recipes key, or a non-array value leaves the fallback
        // recipes in place.
        if ((recipes = section.get("recipes")) == null || !recipes.isArray()) {
            return;
        }

        List<SimpleRecipe> parsed = new ArrayList<SimpleRecipe>();
        for (JsonValue node = recipes.child; node != null; node = node.next) {
            SimpleRecipe recipe = new SimpleRecipe();
            recipe.output = ParseUtils.parseMaterial(node.getString("output", null));
            recipe.primaryItem = ParseUtils.parseMaterial(node.getString("primaryItem", null));
            recipe.secondaryItem = ParseUtils.parseMaterial(node.getString("secondaryItem", null));
            // Negative or missing costs become 0. Unlike the advanced and ammo readers, a zero
            // cost does not reject the entry.
            recipe.primaryCost = Math.max(0, node.getInt("primaryCost", 0));
            recipe.secondaryCost = Math.max(0, node.getInt("secondaryCost", 0));
            // The entry is dropped if any of the three parsed items is null.
            if (recipe.output == null || recipe.primaryItem == null || recipe.secondaryItem == null) {
                continue;
            }
            parsed.add(recipe);
        }
        // If no entry survives, the fallback array is kept rather than becoming empty.
        if (parsed.isEmpty()) {
            return;
        }
        out.simpleRecipes = parsed.toArray(new SimpleRecipe[0]);
    }

    /**
     * Follows the same pattern with four inputs and a required output. Each cost must be above 0,
     * so a missing cost key (read as 0) drops the entry.
     */
    private static void readAdvancedWorkbenchRecipes(JsonValue section, RecipeConfig out) {
        if (section == null) {
            return;
        }
        JsonValue recipes;
        if ((recipes = section.get("recipes")) == null || !recipes.isArray()) {
            return;
        }

        List<AdvancedRecipe> parsed = new ArrayList<AdvancedRecipe>();
        for (JsonValue node = recipes.child; node != null; node = node.next) {
            AdvancedRecipe recipe = new AdvancedRecipe();
            recipe.inputA = ParseUtils.parseMaterial(node.getString("inputA", null));
            recipe.inputB = ParseUtils.parseMaterial(node.getString("inputB", null));
            recipe.inputC = ParseUtils.parseMaterial(node.getString("inputC", null));
            recipe.inputD = ParseUtils.parseMaterial(node.getString("inputD", null));
            recipe.costA = Math.max(0, node.getInt("costA", 0));
            recipe.costB = Math.max(0, node.getInt("costB", 0));
            recipe.costC = Math.max(0, node.getInt("costC", 0));
            recipe.costD = Math.max(0, node.getInt("costD", 0));
            recipe.output = ParseUtils.parseMaterial(node.getString("output", null));
            // outputAmount defaults to 1 and is floored at 1: 0 or -3 become 1, while 5 stays 5.
            recipe.outputAmount = Math.max(1, node.getInt("outputAmount", 1));
            if (recipe.inputA == null || recipe.inputB == null || recipe.inputC == null || recipe.inputD == null
                    || recipe.output == null || recipe.costA <= 0 || recipe.costB <= 0
                    || recipe.costC <= 0 || recipe.costD <= 0) {
                continue;
            }
            parsed.add(recipe);
        }
        if (parsed.isEmpty()) {
            return;
        }

        // Splits the staged recipes into ten parallel arrays of equal length, with recipe i spread
        // across index i of each. Example: two valid entries give arrays of length 2.
        int size = parsed.size();
        out.advancedInputA = new Item[size];
        out.advancedInputB = new Item[size];
        out.advancedInputC = new Item[size];
        out.advancedInputD = new Item[size];
        out.advancedCostA = new int[size];
        out.advancedCostB = new int[size];
        out.advancedCostC = new int[size];
        out.advancedCostD = new int[size];
        out.advancedOutputs = new Item[size];
        out.advancedOutputAmounts = new int[size];
        for (int i = 0; i < size; ++i) {
            AdvancedRecipe recipe = parsed.get(i);
            out.advancedInputA[i] = recipe.inputA;
            out.advancedInputB[i] = recipe.inputB;
            out.advancedInputC[i] = recipe.inputC;
            out.advancedInputD[i] = recipe.inputD;
            out.advancedCostA[i] = recipe.costA;
            out.advancedCostB[i] = recipe.costB;
            out.advancedCostC[i] = recipe.costC;
            out.advancedCostD[i] = recipe.costD;
            out.advancedOutputs[i] = recipe.output;
            out.advancedOutputAmounts[i] = recipe.outputAmount;
        }
    }

    /**
     * This is the two-input variant: both inputs and the output must parse, both costs must be
     * above 0, and outputAmount is floored at 1.
     */
    private static void readAmmoPressRecipes(JsonValue section, RecipeConfig out) {
        if (section == null) {
            return;
        }
        JsonValue recipes;
        if ((recipes = section.get("recipes")) == null || !recipes.isArray()) {
            return;
        }

        List<AmmoPressRecipe> parsed = new ArrayList<AmmoPressRecipe>();
        for (JsonValue node = recipes.child; node != null; node = node.next) {
            AmmoPressRecipe recipe = new AmmoPressRecipe();
            recipe.inputA = ParseUtils.parseMaterial(node.getString("inputA", null));
            recipe.inputB = ParseUtils.parseMaterial(node.getString("inputB", null));
            recipe.costA = Math.max(0, node.getInt("costA", 0));
            recipe.costB = Math.max(0, node.getInt("costB", 0));
            recipe.output = ParseUtils.parseMaterial(node.getString("output", null));
            recipe.outputAmount = Math.max(1, node.getInt("outputAmount", 1));
            if (recipe.inputA == null || recipe.inputB == null || recipe.output == null
                    || recipe.costA <= 0 || recipe.costB <= 0) {
                continue;
            }
            parsed.add(recipe);
        }
        if (parsed.isEmpty()) {
            return;
        }

        // Six parallel arrays of length size hold the valid entries in file order.
        int size = parsed.size();
        out.ammoInputA = new Item[size];
        out.ammoInputB = new Item[size];
        out.ammoCostA = new int[size];
        out.ammoCostB = new int[size];
        out.ammoOutputs = new Item[size];
        out.ammoOutputAmounts = new int[size];
        for (int i = 0; i < size; ++i) {
            AmmoPressRecipe recipe = parsed.get(i);
            out.ammoInputA[i] = recipe.inputA;
            out.ammoInputB[i] = recipe.inputB;
            out.ammoCostA[i] = recipe.costA;
            out.ammoCostB[i] = recipe.costB;
            out.ammoOutputs[i] = recipe.output;
            out.ammoOutputAmounts[i] = recipe.outputAmount;
        }
    }

    /**
     * Reads two independent lists, recipes and fuels. Each replaces its own maps only when it
     * produced a valid entry, so a section with only fuels keeps the fallback smelting recipes.
     */
    private static void readSmeltingRecipes(JsonValue section, RecipeConfig out) {
        if (section == null) {
            return;
        }

        JsonValue recipes;
        if ((recipes = section.get("recipes")) != null && recipes.isArray()) {
            EnumMap<Item, Item> parsedOutputs = new EnumMap<Item, Item>(Item.class);
            EnumMap<Item, Float> parsedDurations = new EnumMap<Item, Float>(Item.class);
            // Entries missing an input or output, or whose duration ends up at or below 0, are
            // skipped. A repeated input overwrites the earlier one in both maps, so the last entry
            // wins.
            for (JsonValue node = recipes.child; node != null; node = node.next) {
                Item input = ParseUtils.parseMaterial(node.getString("input", null));
                Item outputItem = ParseUtils.parseMaterial(node.getString("output", null));
                float duration = ParseUtils.positiveOr(node.getFloat("duration", 0f), 0f);
                if (input == null || outputItem == null || duration <= 0f) {
                    continue;
                }
                parsedOutputs.put(input, outputItem);
                parsedDurations.put(input, Float.valueOf(duration));
            }
            // Outputs and durations are replaced together from one loop, so their key sets match
            // after this step.
            if (!parsedOutputs.isEmpty()) {
                out.smeltingOutputs.clear();
                out.smeltingOutputs.putAll(parsedOutputs);
                out.smeltingDurations.clear();
                out.smeltingDurations.putAll(parsedDurations);
            }
        }

        JsonValue fuels;
        if ((fuels = section.get("fuels")) != null && fuels.isArray()) {
            EnumMap<Item, Float> parsedFuels = new EnumMap<Item, Float>(Item.class);
            // Each fuel needs a parsed item and an energy above 0. For a duplicate item, the last
            // energy read is kept.
            for (JsonValue node = fuels.child; node != null; node = node.next) {
                Item fuel = ParseUtils.parseMaterial(node.getString("item", null));
                float energy = ParseUtils.positiveOr(node.getFloat("energy", 0f), 0f);
                if (fuel == null || energy <= 0f) {
                    continue;
                }
                parsedFuels.put(fuel, Float.valueOf(energy));
            }
            if (!parsedFuels.isEmpty()) {
                out.fuelEnergies.clear();
                out.fuelEnergies.putAll(parsedFuels);
            }
        }
    }

    /**
     * The advanced* and ammo* fields are groups of parallel arrays that stay null until the
     * fallback or the JSON sets them. The three maps start empty rather than null.
     */
    public static final class RecipeConfig {
        public SimpleRecipe[] simpleRecipes;
        public Item[] advancedInputA;
        public Item[] advancedInputB;
        public Item[] advancedInputC;
        public Item[] advancedInputD;
        public int[] advancedCostA;
        public int[] advancedCostB;
        public int[] advancedCostC;
        public int[] advancedCostD;
        public Item[] advancedOutputs;
        public int[] advancedOutputAmounts;
        public Item[] ammoInputA;
        public Item[] ammoInputB;
        public int[] ammoCostA;
        public int[] ammoCostB;
        public Item[] ammoOutputs;
        public int[] ammoOutputAmounts;
        public EnumMap<Item, Item> smeltingOutputs = new EnumMap<Item, Item>(Item.class);
        public EnumMap<Item, Float> smeltingDurations = new EnumMap<Item, Float>(Item.class);
        public EnumMap<Item, Float> fuelEnergies = new EnumMap<Item, Float>(Item.class);
    }

    /**
     * Workbench entries are kept as whole objects, whereas advanced and ammo recipes are stored
     * only as parallel arrays.
     */
    public static final class SimpleRecipe {
        public Item output;
        public Item primaryItem;
        public int primaryCost;
        public Item secondaryItem;
        public int secondaryCost;
    }

    /**
     * Per-entry staging object used while parsing, then split into the advanced* arrays.
     */
    static final class AdvancedRecipe {
        Item inputA;
        Item inputB;
        Item inputC;
        Item inputD;
        int costA;
        int costB;
        int costC;
        int costD;
        Item output;
        int outputAmount;
    }

    /**
     * Staging object for one ammo-press entry, split into the ammo* arrays after parsing.
     */
    static final class AmmoPressRecipe {
        Item inputA;
        Item inputB;
        int costA;
        int costB;
        Item output;
        int outputAmount;
    }
}
