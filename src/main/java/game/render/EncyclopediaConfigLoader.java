/*
 * Turns a JSON catalog file into a tree of encyclopedia entries, and returns a caller-supplied
 * list instead whenever loading cannot produce at least one entry. loadEntries reads the file and
 * accepts either an object holding an "entries" array or a bare top-level array. It loads recipes
 * once and hands each element to parseEntry, which recurses into "children" for category nodes.
 * For leaves, parseEntry collects the linked Item, a sources string, that item's recipes and an
 * enemy icon through the smaller helpers.
 */
package game.render;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Loads encyclopedia catalog entries from a JSON file.
 * Falls back to the given entries when the file is missing or invalid.
 */
public final class EncyclopediaConfigLoader {
    private EncyclopediaConfigLoader() {
    }

    /**
     * Returns an unmodifiable list of the parsed top-level entries, while the fallback itself is
     * returned unwrapped. tag is used both for the error log and for RecipeLoader.
     */
    public static List<EncyclopediaEntry> loadEntries(String filePath, String tag, List<EncyclopediaEntry> fallback) {
        // A null fallback becomes an empty list, so no path through this method returns null.
        List<EncyclopediaEntry> safeFallback = fallback == null ? Collections.emptyList() : fallback;
        try {
            FileHandle file = Gdx.files.internal(filePath);
            if (file == null || !file.exists()) {
                return safeFallback;
            }

            JsonValue root = new JsonReader().parse(file);
            // Without an "entries" key the root itself is taken as the list, so a file of the form
            // [ {...}, {...} ] also works.
            JsonValue entriesNode = root == null ? null : root.get("entries");
            if (entriesNode == null) {
                entriesNode = root;
            }
            // An object root lacking "entries", or an "entries" value that is not an array, gives
            // the fallback.
            if (entriesNode == null || !entriesNode.isArray()) {
                return safeFallback;
            }

            // Recipes are read only after the entry list checks out. Anything thrown here lands in
            // the catch below and gives the fallback.
            Map<Item, List<EncyclopediaEntry.Recipe>> recipesByOutput = RecipeLoader.loadRecipes("config/recipes.json", tag);
            List<EncyclopediaEntry> parsed = new ArrayList<>();
            for (JsonValue current = entriesNode.child; current != null; current = current.next) {
                EncyclopediaEntry entry = parseEntry(current, recipesByOutput);
                if (entry != null) {
                    parsed.add(entry);
                }
            }
            // An array whose elements all fail parsing yields the fallback rather than an empty
            // catalog.
            if (parsed.isEmpty()) {
                return safeFallback;
            }
            return Collections.unmodifiableList(parsed);
        } catch (Exception ex) {
            // Malformed JSON and other thrown exceptions end here: the failure is logged with its
            // stack trace under tag, then the fallback is returned.
            Gdx.app.error(tag, "Could not load encyclopedia config from " + filePath, ex);
            return safeFallback;
        }
    }

    /**
     * Returns null for a non-object node or a blank title. Callers drop nulls, so one bad element
     * skips only itself and not its siblings.
     */
    private static EncyclopediaEntry parseEntry(JsonValue node, Map<Item, List<EncyclopediaEntry.Recipe>> recipesByOutput) {
        if (node == null || !node.isObject()) {
            return null;
        }

        String title = node.getString("title", "").trim();
        if (title.isEmpty()) {
            return null;
        }

        // A missing id defaults to the title lowercased in the default locale: "Iron Ore" becomes
        // "iron ore". That id lacks the "items." prefix, so it gets no default sources.
        String id = node.getString("id", title.toLowerCase());
        String summary = node.getString("summary", "");
        String details = node.getString("details", "");
        JsonValue childrenNode = node.get("children");
        // A "children" array forces a category even when "type" says otherwise, so
        // {"type":"entry","children":[]} is a category. Without children, only a "type" of
        // "category" (in any letter case) makes one.
        boolean isCategory = "category".equalsIgnoreCase(node.getString("type", childrenNode != null && childrenNode.isArray() ? "category" : "entry"))
                || (childrenNode != null && childrenNode.isArray());

        if (isCategory) {
            EncyclopediaEntry expandable = EncyclopediaEntry.createExpandable(id, title, summary, details, node.getBoolean("expanded", true));
            // A category declared by type alone has no children to read and stays an empty
            // expandable node, open unless "expanded" is false.
            if (childrenNode != null && childrenNode.isArray()) {
                for (JsonValue child = childrenNode.child; child != null; child = child.next) {
                    EncyclopediaEntry parsedChild = parseEntry(child, recipesByOutput);
                    if (parsedChild != null) {
                        expandable.addChild(parsedChild);
                    }
                }
            }
            return expandable;
        }

        Item linkedItem = parseItemType(node);
        return EncyclopediaEntry.create(
            id,
            title,
            summary,
            details,
            parseSources(node, id, linkedItem),
            lookupRecipes(linkedItem, recipesByOutput),
            linkedItem,
            parseEnemyIcon(node)
        );
    }

    /**
     * Maps "itemType" to an Item constant after upper-casing with Locale.ROOT, so "pistol" finds
     * PISTOL. Unknown names yield null instead of throwing.
     */
    private static Item parseItemType(JsonValue node) {
        if (node == null) {
            return null;
        }
        String value = node.getString("itemType", "").trim();
        if (value.isEmpty()) {
            return null;
        }

        try {
            return Item.valueOf(value.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }

    private static String parseEnemyIcon(JsonValue node) {
        if (node == null) {
            return "";
        }
        return node.getString("enemyIcon", "").trim();
    }

    /**
     * Precedence is a non-blank "sources" string or array first, then a non-blank "source" string,
     * then defaultSources.
     */
    private static String parseSources(JsonValue node, String entryId, Item linkedItem) {
        if (node == null) {
            return defaultSources(entryId, linkedItem);
        }
        JsonValue sourceNode = node.get("sources");
        String joined = joinSourceNames(sourceNode);
        if (!joined.isEmpty()) {
            return joined;
        }

        String single = node.getString("source", "").trim();
        if (!single.isEmpty()) {
            return single;
        }
        return defaultSources(entryId, linkedItem);
    }

    /**
     * A string node is trimmed. An array is joined with ", " while skipping blank elements, so ["
     * Loot ", "", "Trader"] gives "Loot, Trader". Any other node type gives "".
     */
    private static String joinSourceNames(JsonValue sourceNode) {
        if (sourceNode == null) {
            return "";
        }
        if (sourceNode.isString()) {
            return sourceNode.asString().trim();
        }
        if (!sourceNode.isArray()) {
            return "";
        }

        StringBuilder builder = new StringBuilder();
        for (JsonValue current = sourceNode.child; current != null; current = current.next) {
            String value = current == null ? "" : current.asString();
            if (value == null) {
                continue;
            }
            String clean = value.trim();
            if (clean.isEmpty()) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append(", ");
            }
            builder.append(clean);
        }
        return builder.toString();
    }

    /**
     * Only ids starting with "items." after trimming and lowercasing get a default. A missing item
     * or missing category gives "Loot, Trader".
     */
    private static String defaultSources(String entryId, Item linkedItem) {
        String id = entryId == null ? "" : entryId.trim().toLowerCase(Locale.ROOT);
        if (!id.startsWith("items.")) {
            return "";
        }

        if (linkedItem == null) {
            return "Loot, Trader";
        }
        if (linkedItem.category == null) {
            return "Loot, Trader";
        }

        switch (linkedItem.category) {
            case WEAPON:
            case AMMO:
                return "Crafting, Loot, Trader";
            case MATERIAL:
                // The substring tests include the dot, so they match a segment that begins with
                // ore or wood: "items.materials.wood" gives the mining text. This test runs before
                // the ingot test.
                if (id.contains(".ore") || id.contains(".wood")) {
                    return "Mining/Harvesting, Loot, Trader";
                }
                if (id.contains(".ingot")) {
                    return "Smelting, Crafting, Loot, Trader";
                }
                return "Loot, Crafting, Trader";
            case TOOL:
            case EQUIPMENT:
                return "Crafting, Loot, Trader";
            case THROWABLE:
                return "Crafting, Loot, Trader";
            case CONSUMABLE:
                return "Crafting, Loot, Trader";
            case QUEST:
                return "Quest, Loot";
            default:
                return "Loot, Trader";
        }
    }

    /**
     * Returns the map's own list for the item, or an empty list when there is no item, no map or
     * no recipes.
     */
    private static List<EncyclopediaEntry.Recipe> lookupRecipes(Item linkedItem, Map<Item, List<EncyclopediaEntry.Recipe>> recipesByOutput) {
        if (linkedItem == null || recipesByOutput == null || recipesByOutput.isEmpty()) {
            return Collections.emptyList();
        }
        List<EncyclopediaEntry.Recipe> recipes = recipesByOutput.get(linkedItem);
        if (recipes == null || recipes.isEmpty()) {
            return Collections.emptyList();
        }
        return recipes;
    }
}
