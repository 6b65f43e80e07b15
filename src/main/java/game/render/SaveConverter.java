/*
 * Converts between an Inventory of recipe entries and a SaveData whose markers store each recipe
 * as a Region of text names and counts. fillSave replaces the markers with one Region per valid
 * entry and stores enum constants by name. buildRuns reads them back by parsing the names with
 * valueOf. It skips any group or ingredient that is null, unknown or non-positive, so unknown
 * names drop data rather than fail the load.
 */
package game.render;

public final class SaveConverter {
    private SaveConverter() {
    }

    static void fillSave(Inventory items, SaveData file) {
        if (items == null) {
            return;
        }
        // file must be non-null; its existing markers are replaced, not merged.
        file.markers.clear();
        for (Inventory.Entry line : items.listEntries()) {
            // Entries without a recipe, or with a count of zero or less, are not saved.
            if (line == null || line.recipe == null || line.count <= 0) {
                continue;
            }
            Region group = new Region();
            // Enum names are stored as text, so renaming a constant stops old saves from loading
            // it. Mapping: name is station, description is output, sizeX is outputAmount, sizeY is count.
            group.name = line.recipe.station.name();
            group.description = line.recipe.output.name();
            group.sizeX = line.recipe.outputAmount;
            group.sizeY = line.count;
            for (Inventory.Component part : line.recipe.ingredients) {
                if (part == null || part.item == null || part.amount <= 0) {
                    continue;
                }
                NamedCount cell = new NamedCount();
                cell.label = part.item.name();
                cell.count = part.amount;
                group.entries.add(cell);
            }
            // A recipe whose ingredients were all skipped is not written; loading would discard a
            // group with no entries anyway.
            if (!group.entries.isEmpty()) {
                file.markers.add(group);
            }
        }
    }

    /**
     * Always returns a non-null Inventory, which is empty when the file or its markers are null.
     */
    public static Inventory buildRuns(SaveData file) {
        Inventory items = new Inventory();
        if (file == null || file.markers == null) {
            return items;
        }
        for (Region group : file.markers) {
            if (group == null || group.entries == null || group.entries.isEmpty()) {
                continue;
            }
            EntityType station = parseCategory(group.name);
            Item output = parseItem(group.description);
            // The arrays are sized for every stored ingredient but filled only with parsable ones,
            // and valid counts how many.
            Item[] parts = new Item[group.entries.size()];
            int[] needed = new int[group.entries.size()];
            int valid = 0;
            for (NamedCount cell : group.entries) {
                Item slot = cell == null ? null : parseItem(cell.label);
                if (slot == null || cell.count <= 0) {
                    continue;
                }
                parts[valid] = slot;
                needed[valid] = cell.count;
                valid++;
            }
            // A group is dropped when its station or output name no longer parses or no ingredient
            // survived.
            if (station == null || output == null || valid <= 0) {
                continue;
            }
            // Shrinks both arrays when ingredients were skipped; for example, 3 stored ingredients
            // with 1 unknown give valid 2 and two-element arrays.
            if (valid != parts.length) {
                Item[] partsTrim = new Item[valid];
                int[] needsTrim = new int[valid];
                System.arraycopy(parts, 0, partsTrim, 0, valid);
                System.arraycopy(needed, 0, needsTrim, 0, valid);
                parts = partsTrim;
                needed = needsTrim;
            }
            // Output amount and copy count are raised to at least 1, so a stored 0 loads as 1.
            Inventory.Recipe queue = Inventory.Recipe.create(station, output, Math.max(1, group.sizeX), parts, needed);
            items.addCopies(queue, Math.max(1, group.sizeY));
        }
        return items;
    }

    /**
     * Returns null for null or unknown names instead of throwing; names must match constant names
     * exactly, including case.
     */
    public static EntityType parseCategory(String text) {
        try {
            if (text == null) {
                return null;
            }
            return EntityType.valueOf(text);
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }

    /**
     * Parses items with the same lenient rules: null or unknown names give null.
     */
    public static Item parseItem(String text) {
        try {
            if (text == null) {
                return null;
            }
            return Item.valueOf(text);
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }
}
