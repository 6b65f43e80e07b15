/*
 * Holds one encyclopedia page: display text, an optional output item and icon path, an optional
 * list of crafting recipes and, for expandable entries, a mutable expanded flag plus child
 * entries. Every factory funnels into the one private constructor, which turns null strings into
 * empty ones, trims notes and icon path, and snapshots the recipe list. The expandable flag is
 * fixed at construction and gates addChild, setExpanded and toggleExpanded, so through those
 * methods a simple entry gains no children and keeps its expanded state. Recipe and Ingredient are
 * small value holders that floor their counts at 1.
 */
package game.render;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class EncyclopediaEntry {
    public final String name;
    public final String title;
    public final String summary;
    public final String details;
    public final String notes;
    /**
     * Never null: either the shared empty list or a read-only copy, so later changes to the
     * caller's list don't show here.
     */
    public final List<Recipe> recipes;
    /**
     * May be null; createExpandable and createSimple always pass null.
     */
    public final Item output;
    public final String iconPath;
    public final boolean expandable;
    /**
     * Starts false for every factory except createExpandable, which takes it from the caller.
     */
    public boolean expanded;
    public final ArrayList<EncyclopediaEntry> children;

    private EncyclopediaEntry(String name, String title, String summary, String details, String notes,
                              List<Recipe> recipes, Item output, String iconPath, boolean expandable, boolean expanded) {
        this.name = name == null ? "" : name;
        this.title = title == null ? "" : title;
        this.summary = summary == null ? "" : summary;
        this.details = details == null ? "" : details;
        // Only notes and iconPath are trimmed; name, title, summary and details keep any
        // surrounding whitespace.
        this.notes = notes == null ? "" : notes.trim();
        this.recipes = recipes == null || recipes.isEmpty()
                ? Collections.<Recipe>emptyList()
                : Collections.unmodifiableList(new ArrayList<>(recipes));
        this.output = output;
        this.iconPath = iconPath == null ? "" : iconPath.trim();
        this.expandable = expandable;
        this.expanded = expanded;
        this.children = new ArrayList<>();
    }

    public static EncyclopediaEntry createExpandable(String name, String title, String summary, String details, boolean expanded) {
        return new EncyclopediaEntry(name, title, summary, details, "", Collections.<Recipe>emptyList(), null, null, true, expanded);
    }

    public static EncyclopediaEntry createSimple(String name, String title, String summary, String details) {
        return new EncyclopediaEntry(name, title, summary, details, "", Collections.<Recipe>emptyList(), null, null, false, false);
    }

    public static EncyclopediaEntry createWithOutput(String name, String title, String summary, String details, Item output) {
        return new EncyclopediaEntry(name, title, summary, details, "", Collections.<Recipe>emptyList(), output, null, false, false);
    }

    private static EncyclopediaEntry createWithSubtitle(String name, String title, String summary,
                                                        String details, String subtitle, Item output) {
        // The subtitle is stored in the notes field, trimmed like any notes value.
        return new EncyclopediaEntry(name, title, summary, details, subtitle, Collections.<Recipe>emptyList(), output, null, false, false);
    }

    private static EncyclopediaEntry createWithRecipes(String name, String title, String summary, String details,
                                                      String notes, List<Recipe> recipes, Item output) {
        return new EncyclopediaEntry(name, title, summary, details, notes, recipes, output, null, false, false);
    }

    private static EncyclopediaEntry createWithIcon(String name, String title, String summary, String details,
                                                    Item output, String iconPath) {
        return new EncyclopediaEntry(name, title, summary, details, "", Collections.<Recipe>emptyList(), output, iconPath, false, false);
    }

    private static EncyclopediaEntry createWithIconAndSubtitle(String name, String title, String summary, String details,
                                                               String notes, Item output, String iconPath) {
        return new EncyclopediaEntry(name, title, summary, details, notes, Collections.<Recipe>emptyList(), output, iconPath, false, false);
    }

    public static EncyclopediaEntry create(String name, String title, String summary, String details, String notes,
                                           List<Recipe> recipes, Item output, String iconPath) {
        return new EncyclopediaEntry(name, title, summary, details, notes, recipes, output, iconPath, false, false);
    }

    public final void addChild(EncyclopediaEntry child) {
        // Children of a non-expandable entry and null children are dropped silently; duplicates
        // are kept, so adding the same entry twice lists it twice.
        if (!expandable || child == null) {
            return;
        }
        children.add(child);
    }

    public final List<EncyclopediaEntry> getChildren() {
        // Read-only view over the live list: later addChild calls show through it, but callers
        // can't add or remove through it.
        return Collections.unmodifiableList(children);
    }

    public final boolean isExpanded() {
        return expanded;
    }

    public final void setExpanded(boolean expanded) {
        if (!expandable) {
            return;
        }
        this.expanded = expanded;
    }

    public final void toggleExpanded() {
        if (!expandable) {
            return;
        }
        expanded = !expanded;
    }

    public static final class Recipe {
        public final String machineName;
        public final int outputAmount;
        public final List<Ingredient> ingredients;

        public Recipe(String machineName, int outputAmount, List<Ingredient> ingredients) {
            // machineName and ingredients must be non-null, since trim and isEmpty are called on
            // them directly.
            this.machineName = machineName.trim();
            // An amount of 0 or -2 becomes 1; 4 stays 4.
            this.outputAmount = Math.max(1, outputAmount);
            this.ingredients = ingredients.isEmpty()
                    ? Collections.<Ingredient>emptyList()
                    : Collections.unmodifiableList(new ArrayList<>(ingredients));
        }
    }

    public static final class Ingredient {
        public final Item item;
        public final int count;

        public Ingredient(Item item, int count) {
            this.item = item;
            // Same floor of 1 as Recipe; the item is stored as given and may be null.
            this.count = Math.max(1, count);
        }
    }

}
