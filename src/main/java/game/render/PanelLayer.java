/*
 * Groups the steps for drawing the minimap panel: background and inner area, outline, centre
 * crosshair, cached texture and labels. Most of the calls delegate to PanelRenderer3, PanelShapes
 * and MapLabel, adapting this class's functional interfaces to theirs through method references.
 * The position callback runs only when the inner map area was actually drawn.
 */
package game.render;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

public final class PanelLayer {
    private PanelLayer() {
    }

    public static void drawPanelAndUpdate(PanelBounds bounds, ShapeRenderer shapes, float alpha,
                                          boolean expanded, Player player, com.badlogic.gdx.graphics.Camera camera,
                                          float worldToTile, PositionUpdater positionUpdater) {
        // drawPanel returns true only when both bounds.expanded and expanded are set, so a
        // collapsed panel never triggers a position update.
        if (!PanelRenderer3.drawPanel(bounds, shapes, 0.78f, expanded) || positionUpdater == null) {
            return;
        }
        // The focus is the player's position when there is a player, and otherwise the camera
        // position converted to tiles.
        positionUpdater.update(
            PanelRenderer3.getFocusX(player, camera, worldToTile),
            PanelRenderer3.getFocusY(player, camera, worldToTile)
        );
    }

    public static void drawPanelOutline(PanelBounds bounds, ShapeRenderer shapes, OutlineDrawer outline) {
        // The method reference adapts OutlineDrawer to PanelShapes.RectDrawer.
        PanelShapes.drawPanelOutline(bounds, shapes, outline::draw);
    }

    public static void drawCrosshair(PanelBounds bounds, boolean panelExpanded, ShapeRenderer shapes) {
        PanelShapes.drawCrosshair(bounds, panelExpanded, shapes);
    }

    public static void drawMinimapTexture(PanelCache minimapCache, SpriteBatch batch, PanelBounds bounds) {
        if (minimapCache == null) {
            return;
        }
        if (batch == null || bounds == null || !bounds.expanded || minimapCache.texture == null) {
            return;
        }
        // Upload the pixmap to the texture only when it has changed
        if (minimapCache.dirty && minimapCache.pixmap != null) {
            minimapCache.texture.draw(minimapCache.pixmap, 0, 0);
            minimapCache.dirty = false;
        }
        // The batch tint is reset to opaque white so the texture is drawn in its own colours,
        // whatever tint was left set earlier.
        batch.setColor(1f, 1f, 1f, 1f);
        batch.draw(minimapCache.texture, bounds.innerX, bounds.innerY, bounds.innerWidth, bounds.innerHeight);
    }

    public static void drawMapLabel(SpriteBatch batch, PanelBounds bounds, BitmapFont font,
                                    float insetX, int currentY, LabelMeasurer labelMeasurer) {
        // This delegates with an inset of 6 and adapts LabelMeasurer to MapLabel.TextMeasurer.
        MapLabel.drawMapLabel(batch, bounds, font, 6f, currentY, labelMeasurer::width);
    }

    @FunctionalInterface
    public interface PositionUpdater {
        void update(float worldTileX, float worldTileY);
    }

    @FunctionalInterface
    public interface OutlineDrawer {
        void draw(float x, float y, float width, float height);
    }

    @FunctionalInterface
    public interface LabelMeasurer {
        float width(String text);
    }
}
