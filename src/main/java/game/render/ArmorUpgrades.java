package game.render;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * Loads armor/weapon upgrade rules JSON.
 */
public final class ArmorUpgrades {

    // Single upgrade edge rule describing how an item upgrades into another item
    public static final class UpgradeRule {
        private Item from;
        public final Item to;
        public final Item material;
        public final int cost;

        /**
         * A cost of 0 or below becomes 1, so every stored rule costs at least one material unit.
         */
        UpgradeRule(Item from, Item to, Item material, int cost) {
            // Source item
            this.from = from;
            // Output tier they upgrade into
            this.to = to;
            // Material consumed to upgrade
            this.material = material;
            // Cost in material units per single upgrade step
            this.cost = Math.max(1, cost);
        }
    }

    // Immutable upgrade table keyed by source item
    public final Map<Item, UpgradeRule> upgrades;

    // Materials used by any upgrade rule
    public final EnumSet<Item> finalItems;

    /**
     * finalItems holds the materials named by the rules. isFinal therefore reports whether a type
     * is used as an upgrade material, not whether it lacks a further upgrade.
     */
    private ArmorUpgrades(Map<Item, UpgradeRule> upgrades, EnumSet<Item> finalItems) {
        // Store immutable upgrade graph for lookups
        this.upgrades = upgrades;
        // Store set of materials used by the rules
        this.finalItems = finalItems;
    }

    /**
     * Built-in table. Each tool and armor piece has exactly one next tier: titanium, then cobalt,
     * then platinum. Platinum armor continues to stealth using stainless ingots. Stealth pieces
     * and platinum tools have no rule, so hasUpgrade is false for them.
     */
    public static ArmorUpgrades defaults() {
        // Mutable builder map
        EnumMap<Item, UpgradeRule> m = new EnumMap<>(Item.class);
        // Pickaxe tiers
        addRule(m, Item.PICKAXE, Item.TITANIUM_PICKAXE, Item.TITANIUM_INGOT, 1);
        // Taking a base pickaxe to platinum costs 1 titanium, 2 cobalt and 3 platinum ingots. The
        // shovel, axe and machete chains use the same numbers.
        addRule(m, Item.TITANIUM_PICKAXE, Item.COBALT_PICKAXE, Item.COBALT_INGOT, 2);
        addRule(m, Item.COBALT_PICKAXE, Item.PLATINUM_PICKAXE, Item.PLATINUM_INGOT, 3);

        // Shovel tiers
        addRule(m, Item.SHOVEL, Item.TITANIUM_SHOVEL, Item.TITANIUM_INGOT, 1);
        addRule(m, Item.TITANIUM_SHOVEL, Item.COBALT_SHOVEL, Item.COBALT_INGOT, 2);
        addRule(m, Item.COBALT_SHOVEL, Item.PLATINUM_SHOVEL, Item.PLATINUM_INGOT, 3);

        // Axe tiers
        addRule(m, Item.AXE, Item.TITANIUM_AXE, Item.TITANIUM_INGOT, 1);
        addRule(m, Item.TITANIUM_AXE, Item.COBALT_AXE, Item.COBALT_INGOT, 2);
        addRule(m, Item.COBALT_AXE, Item.PLATINUM_AXE, Item.PLATINUM_INGOT, 3);

        // Machete tiers
        addRule(m, Item.MACHETE, Item.TITANIUM_MACHETE, Item.TITANIUM_INGOT, 1);
        addRule(m, Item.TITANIUM_MACHETE, Item.COBALT_MACHETE, Item.COBALT_INGOT, 2);
        addRule(m, Item.COBALT_MACHETE, Item.PLATINUM_MACHETE, Item.PLATINUM_INGOT, 3);

        // Iron armor tiers
        addRule(m, Item.IRON_HELMET, Item.TITAN_HELMET, Item.TITANIUM_INGOT, 2);
        addRule(m, Item.IRON_CHESTPLATE, Item.TITAN_CHESTPLATE, Item.TITANIUM_INGOT, 4);
        addRule(m, Item.IRON_LEGGINGS, Item.TITAN_LEGGINGS, Item.TITANIUM_INGOT, 3);
        addRule(m, Item.IRON_BOOTS, Item.TITAN_BOOTS, Item.TITANIUM_INGOT, 2);

        // Titan armor tiers
        addRule(m, Item.TITAN_HELMET, Item.COBALT_HELMET, Item.COBALT_INGOT, 2);
        addRule(m, Item.TITAN_CHESTPLATE, Item.COBALT_CHESTPLATE, Item.COBALT_INGOT, 5);
        addRule(m, Item.TITAN_LEGGINGS, Item.COBALT_LEGGINGS, Item.COBALT_INGOT, 4);
        addRule(m, Item.TITAN_BOOTS, Item.COBALT_BOOTS, Item.COBALT_INGOT, 2);

        // Cobalt armor tiers
        addRule(m, Item.COBALT_HELMET, Item.PLATINUM_HELMET, Item.PLATINUM_INGOT, 3);
        addRule(m, Item.COBALT_CHESTPLATE, Item.PLATINUM_CHESTPLATE, Item.PLATINUM_INGOT, 6);
        addRule(m, Item.COBALT_LEGGINGS, Item.PLATINUM_LEGGINGS, Item.PLATINUM_INGOT, 5);
        addRule(m, Item.COBALT_BOOTS, Item.PLATINUM_BOOTS, Item.PLATINUM_INGOT, 3);

        // Platinum armor tiers
        addRule(m, Item.PLATINUM_HELMET, Item.STEALTH_HELMET, Item.STAINLESS_INGOT, 4);
        // Chestplates cost the most at every tier: iron to stealth takes 4 + 5 + 6 + 8 = 23
        // ingots.
        addRule(m, Item.PLATINUM_CHESTPLATE, Item.STEALTH_CHESTPLATE, Item.STAINLESS_INGOT, 8);
        addRule(m, Item.PLATINUM_LEGGINGS, Item.STEALTH_LEGGINGS, Item.STAINLESS_INGOT, 6);
        addRule(m, Item.PLATINUM_BOOTS, Item.STEALTH_BOOTS, Item.STAINLESS_INGOT, 4);

        // Freezing to immutable
        return build(m);
    }

    /**
     * A loaded file replaces the built-in table rather than merging with it. A missing file, a
     * missing or non-array "upgrades" field, or no usable entry returns the fallback; a null
     * fallback means defaults(). Entries with an unparseable from, to or material are skipped. A
     * missing or non-positive cost becomes 1, and a repeated from keeps the last entry.
     */
    public static ArmorUpgrades load(String assetPath, ArmorUpgrades fallback, String tag) {
        // Using provided fallback or defaults if missing
        ArmorUpgrades safeFallback = (fallback != null) ? fallback : defaults();
        // Any exception while reading or parsing is logged under tag and answered with the
        // fallback, so callers never see a load failure.
        try {
            // Get file from assets
            FileHandle fh = Gdx.files.internal(assetPath);
            // Missing file
            if (!fh.exists()) return safeFallback;

            // JSON reader
            JsonReader reader = new JsonReader();
            // Parsing JSON file
            JsonValue root = reader.parse(fh);

            // Get upgrades array
            JsonValue upgArr = root.get("upgrades");
            // Missing or invalid structure
            if (upgArr == null || !upgArr.isArray()) return safeFallback;

            // Mutable map for parsed rules
            EnumMap<Item, UpgradeRule> m = new EnumMap<>(Item.class);

            // Looping array entries
            for (JsonValue v = upgArr.child; v != null; v = v.next) {
                // Parsing source item
                Item from = ParseUtils.parseMaterial(v.getString("from", null));
                // Parsing target item
                Item to = ParseUtils.parseMaterial(v.getString("to", null));
                // Parsing consumed material
                Item mat = ParseUtils.parseMaterial(v.getString("material", null));
                // Parsing cost amount
                int cost = Math.max(1, v.getInt("cost", 1));

                // Skipping invalid entries
                if (from == null || to == null || mat == null) continue;

                // Adding parsed rule
                addRule(m, from, to, mat, cost);
            }

            // No valid rules loaded
            if (m.isEmpty()) return safeFallback;

            // Return immutable upgrades
            return build(m);
        } catch (Exception e) {
            // Log parse/load error
            Gdx.app.error(tag, "Could not load armor upgrade config from " + assetPath, e);
            // Return fallback on failure
            return safeFallback;
        }
    }

    public boolean hasUpgrade(Item type) {
        // No type means no upgrade
        if (type == null) return false;
        // Checking lookup map for upgrade edge
        return upgrades.containsKey(type);
    }

    /**
     * getNext and getMaterial return null both for a null type and for a type without a rule.
     */
    public Item getNext(Item type) {
        // Resolve upgrade rule by source item
        UpgradeRule r = (type == null) ? null : upgrades.get(type);
        // If rule missing, no next
        if (r == null) return null;
        // Return target item from rule
        return r.to;
    }

    public Item getMaterial(Item type) {
        // Resolve upgrade rule by source item
        UpgradeRule r = (type == null) ? null : upgrades.get(type);
        // If rule missing, no material
        if (r == null) return null;
        // Return required material
        return r.material;
    }

    /**
     * With no rule this returns Integer.MAX_VALUE, so an "owns at least cost" check fails. Adding
     * anything to this value overflows.
     */
    public int getCost(Item type) {
        // Resolve upgrade rule by source item
        UpgradeRule r = (type == null) ? null : upgrades.get(type);
        // If missing, return max cost
        if (r == null) return Integer.MAX_VALUE;
        // Return normalized minimum cost
        return Math.max(1, r.cost);
    }

    public boolean isFinal(Item type) {
        // No type means not final
        if (type == null) return false;
        // Check whether type is used as an upgrade material
        return finalItems.contains(type);
    }

    /**
     * Only a read-only view of m is kept. defaults() and load() create m locally and hold no other
     * reference to it.
     */
    private static ArmorUpgrades build(EnumMap<Item, UpgradeRule> m) {
        // Empty set for upgrade materials
        EnumSet<Item> finals = EnumSet.noneOf(Item.class);

        // Iterating all upgrade rules
        for (UpgradeRule r : m.values()) {
            if (r == null) continue;
            Item mat = r.material;
            if (mat == null) continue;
            finals.add(mat);
        }

        // Creating immutable builder result
        return new ArmorUpgrades(
            Collections.unmodifiableMap(m),
            finals.clone()
        );
    }

    /**
     * A rule with any null part is dropped silently. A second rule with the same from replaces the
     * first.
     */
    private static void addRule(EnumMap<Item, UpgradeRule> m, Item from, Item to, Item mat, int cost) {
        // Skip invalid rules
        if (from == null || to == null || mat == null) return;

        // Add to map
        m.put(from, new UpgradeRule(from, to, mat, cost));
    }
}
