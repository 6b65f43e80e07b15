package game.render;

/**
 * Holds the callbacks and margin handed to MaterialListPanel.buildLayout, so callers pass only
 * per-frame state.
 */
public final class PanelFactory {
    public final MaterialListPanel.CountProvider countFn;
    public final CraftingPlanner.RecipeSource widthFn;
    public final float gap;

    public PanelFactory(MaterialListPanel.CountProvider countFn,
                        CraftingPlanner.RecipeSource widthFn,
                        float gap) {
        this.countFn = countFn;
        this.widthFn = widthFn;
        // The margin is fixed; the passed value is not used.
        this.gap = 10f;
    }

    public final MaterialListPanel.PanelLayout buildLayout(boolean show, Inventory inv, Inventory.Recipe inspectRecipe,
                                                       boolean collapsed, float worldW, float worldH, float stackHeight) {
        if (show) return null;
        return MaterialListPanel.buildLayout(inv, inspectRecipe, countFn, widthFn, collapsed, worldW, worldH, gap, stackHeight);
    }

}
