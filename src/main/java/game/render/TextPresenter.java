package game.render;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;

import java.util.List;
import java.util.Map;

public final class TextPresenter {
    /**
     * Mutable bundle of everything update needs; configure refills every field and returns the
     * same instance for chaining.
     */
    public static final class RenderContext {
        public ScreenLayout context;
        public List<EncyclopediaEntry> items;
        public TextInput.TextState textState;
        public BitmapFont font;
        public GlyphLayout layout;
        public Map<WeaponType, WeaponSpec> weaponStats;
        public Map<WeaponType, List<GrenadeConfigLoader.GrenadeMode>> modifiers;
        public Map<ProjectileType, Float> weights;
        public BiomeBackground palette;
        public InputHistory history;
        public boolean interactive;

        public RenderContext configure(ScreenLayout context,
                                       List<EncyclopediaEntry> items,
                                       TextInput.TextState textState,
                                       BitmapFont font,
                                       GlyphLayout layout,
                                       Map<WeaponType, WeaponSpec> weaponStats,
                                       Map<WeaponType, List<GrenadeConfigLoader.GrenadeMode>> modifiers,
                                       Map<ProjectileType, Float> weights,
                                       BiomeBackground palette,
                                       InputHistory history,
                                       boolean interactive) {
            this.context = context;
            this.items = items;
            this.textState = textState;
            this.font = font;
            this.layout = layout;
            this.weaponStats = weaponStats;
            this.modifiers = modifiers;
            this.weights = weights;
            this.palette = palette;
            this.history = history;
            this.interactive = interactive;
            return this;
        }
    }

    /**
     * item holds the built recipe only when the press was a submit; dirty mirrors the controller's
     * close flag.
     */
    public static final class UpdateResult {
        public boolean dirty;
        public Inventory.Recipe item;

        UpdateResult reset() {
            dirty = false;
            item = null;
            return this;
        }
    }

    private final InputController controller;
    private final UpdateResult state = new UpdateResult();

    public TextPresenter(InputController controller) {
        this.controller = controller;
    }

    public UpdateResult update(RenderContext renderContext, int screenX, int screenY) {
        state.reset();
        // Without a state or controller nothing can change, so the reset, empty result is
        // returned.
        if (renderContext == null || renderContext.textState == null || controller == null) {
            return state;
        }
        String filter = renderContext.textState.text == null ? "" : renderContext.textState.text.toString();
        // Captured before the press is applied so apply can tell whether the selection moved to a
        // different entry, and only then push to history.
        String previousEntry = EncyclopediaView.entryTextAtFiltered(renderContext.items, renderContext.textState.caret, filter);
        // History availability is passed as two flags, so the view can enable its previous and
        // next buttons only when InputHistory can step that way.
        EncyclopediaView.ClickResult result = EncyclopediaView.handlePointerPress(
                renderContext.context,
                screenX,
                screenY,
                renderContext.items,
                renderContext.textState.scrollOffset,
                renderContext.textState.caret,
                renderContext.font,
                renderContext.layout,
                filter,
                renderContext.weaponStats,
                renderContext.modifiers,
                renderContext.weights,
                renderContext.palette,
                renderContext.history != null && renderContext.history.canGoBack(),
                renderContext.history != null && renderContext.history.canGoForward(),
                renderContext.interactive);
        InputController.Outcome outcome = controller.apply(
                renderContext.context,
                renderContext.items,
                renderContext.textState,
                renderContext.history,
                result,
                previousEntry);
        // result.item and result.recipe are both non-null here, since apply sets submitted only
        // under that condition.
        if (outcome.submitted) {
            state.item = RecipeLookup.buildRecipe(result.item, result.recipe);
        }
        state.dirty = outcome.dirty;
        return state;
    }

}
