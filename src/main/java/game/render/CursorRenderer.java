/*
 * Draws a pulsing crosshair inside an expanded panel: the marker's world position relative to minX
 * and minY is mapped into the panel's inner rectangle and kept a few pixels from its edges. The
 * drawing runs in its own filled begin/end pass, so the renderer must not already be begun.
 */
package game.render;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;

public final class CursorRenderer {

    private CursorRenderer() {
    }

    public static void drawCursor(
        ShapeRenderer shapeRenderer,
        PanelBounds bounds,
        TerminalMessage markerState,
        float minX,
        float minY,
        float worldToPixelScaleX,
        float worldToPixelScaleY
    ) {
        if (shapeRenderer == null || bounds == null || !bounds.expanded || markerState == null || !markerState.markerActive) {
            return;
        }

        TerminalMessage state = markerState;
        // A world span of 720 maps to the full inner width, centred on minX: markerX - minX = 180
        // gives 0.75.
        float normalizedX = 0.5f + ((state.markerX - minX) / 720.0f);
        float normalizedY = 0.5f + ((state.markerY - minY) / 340.0f);

        // Keeps the centre 5 pixels from each edge, capped at 5.5% of the size: innerWidth 200
        // gives 0.025, innerWidth 50 gives 0.055.
        float marginFactorX = Math.min(0.055f, 5.0f / Math.max(1f, bounds.innerWidth));
        float marginFactorY = Math.min(0.085f, 5.0f / Math.max(1f, bounds.innerHeight));
        normalizedX = MathUtils.clamp(normalizedX, marginFactorX, 1f - marginFactorX);
        normalizedY = MathUtils.clamp(normalizedY, marginFactorY, 1f - marginFactorY);

        float centerX = bounds.innerX + (bounds.innerWidth * normalizedX);
        float centerY = bounds.innerY + (bounds.innerHeight * normalizedY);

        TerminalMessage pulseState = markerState;
        // The radius swings between 1.5 and 3.1 as the sine runs over [-1, 1].
        float pulse = 1.5f + ((MathUtils.sin(pulseState.markerElapsed * 6.0f) + 1f) * 0.8f);
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        shapeRenderer.setColor(0.06f, 0.05f, 0.03f, 0.92f);
        shapeRenderer.circle(centerX, centerY, pulse + 3.0f, 12);
        shapeRenderer.setColor(1f, 0.68f, 0.12f, 1f);
        shapeRenderer.rectLine(centerX - pulse - 2.0f, centerY, centerX + pulse + 2.0f, centerY, 1.5f);
        shapeRenderer.rectLine(centerX, centerY - pulse - 2.0f, centerX, centerY + pulse + 2.0f, 1.5f);
        shapeRenderer.setColor(1f, 0.94f, 0.70f, 1f);
        shapeRenderer.circle(centerX, centerY, 1.6f, 8);
        shapeRenderer.end();
    }
}
