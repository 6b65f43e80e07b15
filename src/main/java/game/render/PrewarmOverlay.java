/*
 * Draws a modal loading card over the HUD: a translucent full-screen dim, a centred 420x120 panel
 * with a pulsing title bar and light outline, then text. The shapes are drawn with GL blending
 * switched on around them. The text follows in its own SpriteBatch pass using the same HUD matrix:
 * the caller's info line with a one-pixel shadow, and a message whose dot count follows dotPhase.
 */
package game.render;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.TimeUtils;

public final class PrewarmOverlay {
  private static final float PANEL_WIDTH = 420f;
  private static final float PANEL_HEIGHT = 120f;

  private PrewarmOverlay() {
  }

  public static void drawOverlay(ShapeRenderer shapeRenderer, SpriteBatch spriteBatch, BitmapFont font,
      Matrix4 hudMatrix, float logicalWidth, float logicalHeight, String infoText, int dotPhase) {
    // If any renderer, the font or the matrix is null, the frame is skipped silently.
    if (shapeRenderer == null || spriteBatch == null || font == null || hudMatrix == null) {
      return;
    }
    // Oscillates between 0 and 1 about every 524ms (2π / 0.012), lightening the title bar by up to
    // 0.05 per channel.
    float pulse = 0.5f + 0.5f * MathUtils.sin(TimeUtils.millis() * 0.012f);
    String message = prewarmMessage(dotPhase);
    float borderThickness = 3f;
    // Rounded so the panel sits on whole pixels; for example, a 1280-wide view gives (1280 - 420)
    // / 2 = 430.
    float panelX = Math.round((logicalWidth - PANEL_WIDTH) * 0.5f);
    float panelY = Math.round((logicalHeight - PANEL_HEIGHT) * 0.5f);
    shapeRenderer.setProjectionMatrix(hudMatrix);
    enableBlend();
    shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
    shapeRenderer.setColor(0f, 0f, 0f, 0.58f);
    shapeRenderer.rect(0f, 0f, logicalWidth, logicalHeight);
    shapeRenderer.setColor(0.03f, 0.03f, 0.04f, 0.95f);
    shapeRenderer.rect(panelX, panelY, PANEL_WIDTH, PANEL_HEIGHT);
    shapeRenderer.setColor(0.30f + 0.05f * pulse, 0.28f + 0.05f * pulse, 0.31f + 0.05f * pulse, 0.97f);
    shapeRenderer.rect(panelX + borderThickness, panelY + PANEL_HEIGHT - 34f, PANEL_WIDTH - borderThickness * 2f,
        24f);
    shapeRenderer.end();
    shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
    shapeRenderer.setColor(0.78f, 0.72f, 0.74f, 1f);
    shapeRenderer.rect(panelX + 1f, panelY + 1f, PANEL_WIDTH - 2f, PANEL_HEIGHT - 2f);
    shapeRenderer.end();
    disableBlend();
    spriteBatch.setProjectionMatrix(hudMatrix);
    spriteBatch.begin();

    float titleX = panelX + 20f;
    float titleY = panelY + PANEL_HEIGHT - 16f;
    font.setColor(0f, 0f, 0f, 0.75f);
    font.draw(spriteBatch, infoText, titleX + 1f, titleY - 1f);
    font.setColor(0.96f, 0.92f, 0.93f, 1f);
    font.draw(spriteBatch, infoText, titleX, titleY);

    font.setColor(0.82f, 0.78f, 0.80f, 1f);
    font.draw(spriteBatch, message, titleX, panelY + 42f);
    // Resets the font to white so later draws with it don't inherit the message colour.
    font.setColor(1f, 1f, 1f, 1f);
    spriteBatch.end();
  }

  private static String prewarmMessage(int dotPhase) {
    // Values below 1 show one dot, and values above 3 show three.
    int phase = MathUtils.clamp(dotPhase, 1, 3);
    return switch (phase) {
      case 1 -> "Prewarming chunks.";
      case 2 -> "Prewarming chunks..";
      default -> "Prewarming chunks...";
    };
  }

  private static void enableBlend() {
    Gdx.gl.glEnable(GL20.GL_BLEND);
    Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
  }

  private static void disableBlend() {
    Gdx.gl.glDisable(GL20.GL_BLEND);
  }
}
