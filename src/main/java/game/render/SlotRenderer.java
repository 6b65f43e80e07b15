/*
 * Static helpers for one inventory cell: a dark translucent square behind an occupied slot, and
 * the item's texture region drawn at an alpha taken from a caller-supplied fade curve.
 */
package game.render;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

public final class SlotRenderer {

    @FunctionalInterface
    public interface RegionResolver {
        TextureRegion resolve(Item item);
    }

    @FunctionalInterface
    public interface AlphaFunction {
        float apply(float progress);
    }

    private SlotRenderer() {
    }

    public static void drawBackdrop(ShapeRenderer shapeRenderer, float x, float y, float cell, Item item) {
        // A null item draws no backdrop, so empty slots stay uncovered.
        if (shapeRenderer == null || item == null) {
            return;
        }
        shapeRenderer.setColor(0.10f, 0.10f, 0.13f, 0.9f);
        shapeRenderer.rect(x, y, cell, cell);
    }

    private static void drawBackdropResolved(
        ShapeRenderer shapeRenderer,
        float x,
        float y,
        float cell,
        Item item,
        RegionResolver resolver
    ) {
        if (shapeRenderer == null || item == null) {
            return;
        }
        // The region is fetched, but the backdrop drawn afterwards does not depend on it.
        if (resolver != null) {
            resolver.resolve(item);
        }
        drawBackdrop(shapeRenderer, x, y, cell, item);
    }

    public static void drawItemIcon(
        SpriteBatch spriteBatch,
        float x,
        float y,
        float cell,
        Item item,
        float overlayProgress,
        RegionResolver resolver,
        AlphaFunction fadeCurve
    ) {
        if (spriteBatch == null || item == null || resolver == null || fadeCurve == null) {
            return;
        }
        TextureRegion texture = resolver.resolve(item);
        if (texture == null) {
            return;
        }

        // Example: an identity curve with progress 0.25 draws the icon at alpha 0.25.
        float alpha = fadeCurve.apply(overlayProgress);
        spriteBatch.setColor(1f, 1f, 1f, alpha);
        spriteBatch.draw(texture, x, y, cell, cell);
        // Resetting to opaque white keeps the fade from tinting later draws on the same batch.
        spriteBatch.setColor(1f, 1f, 1f, 1f);
    }

}
