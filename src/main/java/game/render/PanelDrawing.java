/*
 * Static wrappers over a PanelCache that do nothing for a null cache: drawPanel repeats
 * PanelCache.draw by reading the cache's fields directly, and invalidatePanel forwards to
 * invalidate.
 */
package game.render;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public final class PanelDrawing {

    private PanelDrawing() {
    }

    public static void drawPanel(
        PanelCache cache,
        SpriteBatch spriteBatch,
        PanelBounds bounds
    ) {
        if (cache == null) {
            return;
        }
        SpriteBatch batch = spriteBatch;
        if (batch == null || bounds == null || !bounds.expanded || cache.texture == null) {
            return;
        }
        // Clearing dirty here stops PanelCache.draw from uploading the same pixels again.
        if (cache.dirty && cache.pixmap != null) {
            cache.texture.draw(cache.pixmap, 0, 0);
            cache.dirty = false;
        }
        batch.setColor(1f, 1f, 1f, 1f);
        batch.draw(cache.texture, bounds.innerX, bounds.innerY, bounds.innerWidth, bounds.innerHeight);
    }

    public static void invalidatePanel(PanelCache cache) {
        if (cache == null) {
            return;
        }
        cache.invalidate();
    }
}
