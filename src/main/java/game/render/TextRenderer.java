package game.render;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

import java.util.List;
import java.util.Map;

public final class TextRenderer {
    /**
     * Holds the clamped values from the last render: offsetX is the scroll offset and offsetY is
     * the caret index.
     */
    public static final class Layout {
        public int offsetX;
        public int offsetY;

        Layout() {
        }
    }

    private final EncyclopediaView.ItemIconDrawer theme;
    private final EncyclopediaView.NamedIconDrawer fontMetrics;
    private final EncyclopediaView.PlannedBatchCounter colors;
    /**
     * Reused by every render call, so a returned Layout is overwritten by the next one.
     */
    private final Layout result = new Layout();

    public TextRenderer(EncyclopediaView.ItemIconDrawer theme,
                        EncyclopediaView.NamedIconDrawer fontMetrics,
                        EncyclopediaView.PlannedBatchCounter colors) {
        this.theme = theme;
        this.fontMetrics = fontMetrics;
        this.colors = colors;
    }

    public Layout render(ShapeRenderer pixelRenderer,
                         SpriteBatch batch,
                         BitmapFont font,
                         GlyphLayout layout,
                         ScreenLayout context,
                         int mouseX,
                         int mouseY,
                         List<EncyclopediaEntry> items,
                         int scrollOffset,
                         int caret,
                         String filter,
                         BiomeBackground palette,
                         Map<WeaponType, WeaponSpec> weaponStats,
                         Map<WeaponType, List<GrenadeConfigLoader.GrenadeMode>> grenadeModes,
                         Map<ProjectileType, Float> explosionRadii,
                         boolean canGoBack,
                         boolean canGoForward,
                         boolean isDragging) {
        // Scroll is clamped for the filtered list, the caret clamp on the next line uses the same
        // filter, and both clamped values are what gets drawn.
        result.offsetX = EncyclopediaView.clampFilteredScrollOffset(context, items, scrollOffset, filter);
        result.offsetY = EncyclopediaView.clampFilteredIndex(items, caret, filter);
        EncyclopediaView.render(pixelRenderer, batch, font, layout, context, mouseX, mouseY, items, result.offsetX,
                result.offsetY, theme, fontMetrics, filter, palette, weaponStats, grenadeModes, explosionRadii, canGoBack, canGoForward, isDragging, colors);
        return result;
    }

}
