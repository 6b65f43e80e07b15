/*
 * Stores the count lookup and recipe source that MaterialListPanel.buildLayout needs, so each call
 * passes only visibility, inventory, inspected recipe, collapse state and screen size.
 */
package game.render;

public final class PanelFactory {
    public final MaterialListPanel.CountProvider countFn;
    public final CraftingPlanner.RecipeSource recipeSource;
    public final float gap;

    public PanelFactory(MaterialListPanel.CountProvider countFn,
                        CraftingPlanner.RecipeSource recipeSource,
                        float gap) {
        this.countFn = countFn;
        this.recipeSource = recipeSource;
        // The margin is fixed; the passed value is not used.
        this.gap = 10f;
    }

    public final MaterialListPanel.PanelLayout buildLayout(boolean hidden, Inventory inv, Inventory.Recipe inspectRecipe,
                                                       boolean collapsed, float worldW, float worldH, float stackHeight) {
        // A hidden panel yields null, the same result buildLayout gives when nothing is planned.
        // stackHeight is passed on as the reserved bottom height.
        if (hidden) return null;
        return MaterialListPanel.buildLayout(inv, inspectRecipe, countFn, recipeSource, collapsed, worldW, worldH, gap, stackHeight);
    }

}
