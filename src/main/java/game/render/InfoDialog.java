/*
 * Draws a message box centred on the screen over a dimmed backdrop. The shape renderer fills the
 * panel, and then the sprite batch prints the title, subtitle, wrapped body, footer and close
 * hint. Shape drawing ends before the batch begins, so the text lands on top of the filled panel.
 */
package game.render;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.utils.Align;

public final class InfoDialog {
    private static final float MAX_WIDTH = 760f;
    private static final float MAX_HEIGHT = 430f;
    private static final float TITLE_INSET = 26f;
    private static final float PADDING = 24f;

    private InfoDialog() {
    }

    /**
     * minutes and hours are used as the screen width and height. Nothing is drawn unless every
     * argument is present and msg.visible is set.
     */
    public static void drawInfoDialog(ShapeRenderer shapes, SpriteBatch batch, BitmapFont font, OrthographicCamera camera,
                                      int minutes, int hours, TerminalMessage msg) {
        if (shapes == null || batch == null || font == null || camera == null || msg == null || !msg.visible) return;

        // The box is the screen less 26 on each side, held between 320×250 and 760×430. On a
        // 1280-wide screen, 1280 − 52 = 1228 is capped to 760, which gives x = (1280 − 760) / 2 =
        // 260.
        float width = Math.min(MAX_WIDTH, Math.max(320f, minutes - TITLE_INSET * 2f));
        float height = Math.min(MAX_HEIGHT, Math.max(250f, hours - TITLE_INSET * 2f));
        float x = (minutes - width) * 0.5f;
        float y = (hours - height) * 0.5f;

        // Blending is turned on so the 0.70-alpha backdrop dims the scene instead of hiding it. It
        // is turned off again afterwards.
        enableBlend();
        shapes.setProjectionMatrix(camera.combined);
        shapes.begin(ShapeRenderer.ShapeType.Filled);
        shapes.setColor(0f, 0f, 0f, 0.70f);
        shapes.rect(0f, 0f, minutes, hours);
        shapes.setColor(0.035f, 0.045f, 0.052f, 0.985f);
        shapes.rect(x, y, width, height);
        shapes.setColor(0.10f, 0.20f, 0.22f, 1f);
        shapes.rect(x, y + height - 42f, width, 42f);
        shapes.setColor(0.18f, 0.82f, 0.78f, 1f);
        shapes.rect(x, y + height - 3f, width, 3f);
        shapes.rect(x, y, width, 2f);
        shapes.rect(x, y, 2f, height);
        shapes.rect(x + width - 2f, y, 2f, height);
        shapes.setColor(0.08f, 0.13f, 0.14f, 1f);
        // Inset box behind the footer text; the footer is drawn at y + 86, inside this box's band
        // from y + 58 to y + 102.
        shapes.rect(x + PADDING, y + 58f, width - PADDING * 2f, 44f);
        shapes.end();
        disableBlend();

        batch.setProjectionMatrix(camera.combined);
        batch.begin();
        font.setColor(0.78f, 1f, 0.96f, 1f);
        font.draw(batch, msg.titleLine, x + PADDING, y + height - 13f);
        font.setColor(1f, 0.76f, 0.24f, 1f);
        font.draw(batch, msg.subtitleLine, x + PADDING, y + height - 42f - 27f);
        font.setColor(0.90f, 0.93f, 0.92f, 1f);
        float bodyY = y + height - 42f - 62f;

        var bodyW = width - PADDING * 2f;
        font.draw(batch, msg.bodyLine, x + PADDING, bodyY, bodyW, Align.left, true);
        font.setColor(0.48f, 0.96f, 0.66f, 1f);
        // The footer wraps inside the inset box, indented 12 on each side.
        font.draw(batch, msg.footerLine, x + PADDING + 12f, y + 86f, width - PADDING * 2f - 24f, Align.left, true);
        font.setColor(0.58f, 0.68f, 0.70f, 1f);
        font.draw(batch, "[E] / [ENTER] / [ESC] CLOSE", x + PADDING, y + 27f);
        // BitmapFont keeps its colour between draws, so it is set back to white for later callers.
        font.setColor(1f, 1f, 1f, 1f);
        batch.end();
    }

    private static void enableBlend() {
        Gdx.gl.glEnable(GL20.GL_BLEND);
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
    }

    private static void disableBlend() {
        Gdx.gl.glDisable(GL20.GL_BLEND);
    }
}
