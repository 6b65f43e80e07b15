/*
 * Draws line work on the minimap panel. Outlines go through a caller-supplied rectangle drawer
 * after the colour is set once. The crosshair opens and closes its own filled ShapeRenderer batch,
 * so it has to be called outside any other begin/end pair on the same renderer.
 */
package game.render;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

public final class PanelShapes {
    private PanelShapes() {
    }

    public static void drawPanelOutline(PanelBounds bounds, ShapeRenderer shapes, RectDrawer outline) {
        if (bounds == null || shapes == null || outline == null) {
            return;
        }
        // One colour is set before all outline calls, so the frame, the close button and the inner
        // area share it.
        shapes.setColor(0.20f, 0.24f, 0.30f, 1f);
        outline.draw(bounds.x, bounds.y, bounds.width, bounds.height);
        outline.draw(bounds.closeX, bounds.closeY, bounds.closeSize, bounds.closeSize);
        if (bounds.expanded) {
            outline.draw(bounds.innerX, bounds.innerY, bounds.innerWidth, bounds.innerHeight);
        }
    }

    public static void drawCrosshair(PanelBounds bounds, boolean panelExpanded, ShapeRenderer shapes) {
        if (bounds == null || !bounds.expanded || !panelExpanded || shapes == null) {
            return;
        }
        float centerX = bounds.innerX + bounds.innerWidth * 0.5f;
        float centerY = bounds.innerY + bounds.innerHeight * 0.5f;
        // ShapeRenderer rejects a begin while a batch is already active, which is why the caller
        // must have ended its own batch first.
        shapes.begin(ShapeRenderer.ShapeType.Filled);
        shapes.setColor(0.95f, 0.18f, 0.16f, 1f);
        // A 4 by 4 red square is drawn first and a 2 by 2 light square over it, giving a bordered
        // dot at the centre.
        shapes.rect(centerX - 2f, centerY - 2f, 4f, 4f);
        shapes.setColor(1f, 0.96f, 0.86f, 1f);
        shapes.rect(centerX - 1f, centerY - 1f, 2f, 2f);
        shapes.end();
    }

    @FunctionalInterface
    public interface RectDrawer {
        void draw(float x, float y, float width, float height);
    }
}
