/*
 * Draws a one-line text hint centered horizontally just above anchorY, clamped to the screen. It
 * measures the text, sizes and places the box, and then opens and closes its own drawing passes in
 * order: filled background and stripe, outline, then shadowed text. Because it calls begin itself,
 * neither shapes nor textBatch may already be active.
 */
package game.render;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Matrix4;

public final class TooltipRenderer {
    private static final float MARGIN = 10f, SPACING = 8f, LINE_PADDING = 14f,
            TEXT_INSET = 7f;

    private TooltipRenderer() { }

    public static void drawTooltip(
            ShapeRenderer shapes, SpriteBatch textBatch, BitmapFont font, Matrix4 projection,
            float screenWidth, float screenHeight, float anchorY, String text,
            PanelTextMeasurer measurer) {
        if (shapes == null || textBatch == null || font == null || projection == null
                || text == null || text.isEmpty() || measurer == null) return;
        float textWidth = measurer.width(text);
        // The width is the text plus 14 padding on each side, capped at the screen minus both
        // margins and never below 1; a 200-wide text gives 228.
        float width = Math.min(Math.max(1f, screenWidth - 2f * MARGIN), textWidth + 2f * LINE_PADDING);
        float height = Math.max(30f, font.getLineHeight() + LINE_PADDING);
        float x = Math.max(MARGIN, (screenWidth - width) * 0.5f);
        // The box is placed 8 above anchorY, then pulled down so its top stays inside the top
        // margin, but never below MARGIN.
        float y = Math.max(MARGIN, anchorY + SPACING);
        y = Math.min(y, Math.max(MARGIN, screenHeight - height - MARGIN));
        // The text is centered, but keeps at least 14 left padding when the box width was capped.
        float textX = x + Math.max(LINE_PADDING, (width - textWidth) * 0.5f);
        // This centers the line box vertically and adds the cap height, since font.draw takes the
        // top of the text as its y.
        float textY = y + (height - font.getLineHeight()) * 0.5f + font.getCapHeight();

        shapes.setProjectionMatrix(projection);
        shapes.begin(ShapeRenderer.ShapeType.Filled);
        shapes.setColor(0.025f, 0.035f, 0.050f, 0.90f);
        shapes.rect(x, y, width, height);
        shapes.setColor(0.88f, 0.52f, 0.14f, 0.95f);
        shapes.rect(x, y, 3f, height);
        shapes.end();
        shapes.begin(ShapeRenderer.ShapeType.Line);
        shapes.setColor(0.52f, 0.62f, 0.74f, 0.96f);
        // The outline is inset half a unit so it sits over the filled box's edge.
        shapes.rect(x + 0.5f, y + 0.5f, width - 1f, height - 1f);
        shapes.end();

        textBatch.setProjectionMatrix(projection);
        textBatch.begin();
        // The dark shadow copy is drawn first, 1 unit right and down, so the bright text covers
        // it.
        font.setColor(0f, 0f, 0f, 0.72f);
        font.draw(textBatch, text, textX + 1f, textY - 1f);
        font.setColor(0.96f, 0.96f, 1.00f, 0.96f);
        font.draw(textBatch, text, textX, textY);
        font.setColor(1f, 1f, 1f, 1f);
        textBatch.end();
    }

    @FunctionalInterface
    public interface PanelTextMeasurer {
        float width(String text);
    }
}
