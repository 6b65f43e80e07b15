/*
 * Draws the minimap panel's filled rectangles and works out the world point the map centres on.
 * drawPanel always fills the frame and the close button when it has bounds and shapes, and adds
 * the dark inner area only when the panel is expanded. Its boolean result tells callers whether
 * that inner area was drawn.
 */
package game.render;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

public final class PanelRenderer3 {
    private PanelRenderer3() {
    }

    public static boolean drawPanel(PanelBounds bounds, ShapeRenderer shapes, float alpha, boolean expanded) {
        if (bounds == null || shapes == null) {
            return false;
        }
        shapes.setColor(0.06f, 0.07f, 0.09f, alpha);
        shapes.rect(bounds.x, bounds.y, bounds.width, bounds.height);
        shapes.setColor(0.08f, 0.09f, 0.12f, 0.96f);
        shapes.rect(bounds.closeX, bounds.closeY, bounds.closeSize, bounds.closeSize);
        // The inner area needs both the stored bounds.expanded flag and the expanded argument.
        if (!bounds.expanded || !expanded) {
            return false;
        }
        shapes.setColor(0.03f, 0.03f, 0.04f, 0.95f);
        shapes.rect(bounds.innerX, bounds.innerY, bounds.innerWidth, bounds.innerHeight);
        return true;
    }

    public static float getFocusX(Player player, com.badlogic.gdx.graphics.Camera camera, float worldToTile) {
        if (player != null) {
            return player.getCenterX();
        }
        // Without a player, the camera position is divided by worldToTile to get tiles; for
        // example, x 320 with 16 gives 20. The divisor is floored at 0.001 to avoid dividing by
        // zero.
        return camera == null ? 0f : camera.position.x / Math.max(0.001f, worldToTile);
    }

    public static float getFocusY(Player player, com.badlogic.gdx.graphics.Camera camera, float worldToTile) {
        if (player != null) {
            // The vertical focus is 52% of the profile height above player.y.
            return player.y + player.profile.height * 0.52f;
        }
        return camera == null ? 0f : camera.position.y / Math.max(0.001f, worldToTile);
    }
}
