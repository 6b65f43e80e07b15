/*
 * Draws a health-style bar above a game object in world pixel coordinates, made of a dark frame, a
 * dimmer track and a bright fill sized by ratio. Vehicles get blue tones when useVehicleColors is
 * set, and all other objects get green.
 */
package game.render;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Matrix4;

public final class StatusBarRenderer {

    private StatusBarRenderer() {
    }

    public static void drawStatusBar(ShapeRenderer shapeRenderer,
                                     Matrix4 projectionMatrix,
                                     GameObject obj,
                                     float tilePixelSize,
                                     float screenTileSize,
                                     float ratio,
                                     boolean useVehicleColors) {
        // A ratio at or below 0.001 draws nothing at all, not even an empty frame.
        if (shapeRenderer == null
                || projectionMatrix == null
                || obj == null
                || tilePixelSize <= 0.0f
                || screenTileSize <= 0.0f
                || ratio <= 0.001f) {
            return;
        }

        // Example: with tile sizes of 16 and an object 1 tile wide, the width is max(28.8, 14.4) =
        // 28.8 px.
        float barWidth = Math.max(screenTileSize * 1.8f, obj.width * tilePixelSize * 0.9f);
        float barHeight = Math.max(5.0f, screenTileSize * 0.18f);
        // obj.x is treated as the horizontal center, and the bar sits at least 10 px above the
        // object's top edge.
        float barX = obj.x * tilePixelSize - barWidth * 0.5f;
        float barY = (obj.y + obj.height) * tilePixelSize + Math.max(10.0f, screenTileSize * 0.48f);
        // Ratio is clamped to 0..1, so an over-full value fills the whole track. The 2 px taken
        // off is the 1 px border on each side.
        float innerW = Math.max(0.0f, (barWidth - 2.0f) * Math.max(0.0f, Math.min(1.0f, ratio)));

        boolean useVehicle = useVehicleColors && obj.kind == EntityType.VEHICLE;
        shapeRenderer.setProjectionMatrix(projectionMatrix);
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        shapeRenderer.setColor(0.03f, 0.04f, 0.04f, 0.92f);
        shapeRenderer.rect(barX, barY, barWidth, barHeight);
        if (useVehicle) {
            shapeRenderer.setColor(0.12f, 0.20f, 0.34f, 0.95f);
        } else {
            shapeRenderer.setColor(0.15f, 0.26f, 0.15f, 0.95f);
        }
        shapeRenderer.rect(barX + 1.0f, barY + 1.0f, Math.max(0.0f, barWidth - 2.0f), Math.max(0.0f, barHeight - 2.0f));
        if (useVehicle) {
            shapeRenderer.setColor(0.36f, 0.86f, 1.0f, 0.98f);
        } else {
            shapeRenderer.setColor(0.20f, 0.92f, 0.36f, 0.98f);
        }
        shapeRenderer.rect(barX + 1.0f, barY + 1.0f, innerW, Math.max(0.0f, barHeight - 2.0f));
        shapeRenderer.end();
    }
}
