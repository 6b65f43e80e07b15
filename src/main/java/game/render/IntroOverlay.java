/*
 * Draws a timed intro screen that depends only on the seconds elapsed: a dark banded backdrop with
 * flickering ember squares, a centered logo texture that grows slightly as it fades in, and text
 * lines that fade in and out in set time windows. renderIntro turns elapsed into one alpha per
 * layer using smoothstep ramps, and multiplies each by a global fade that reaches zero between 7.4
 * and 8.4 seconds. The shape renderer is begun and ended inside drawDustField before the sprite
 * batch begins, so the two are never open at the same time. One static Color is reused for text
 * tint, so concurrent calls would overwrite each other's color.
 */
package game.render;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;

public final class IntroOverlay {

    /**
     * Scratch color that drawFittedText reuses for every tint instead of allocating one per call.
     */
    private static final Color tmpColor = new Color();

    private IntroOverlay() {
    }

    /**
     * Draws one frame and should be called each frame with seconds since the intro began. It draws
     * nothing without a batch, projection or icon, or when the screen has no area. A null font or
     * layout skips only the text, and a null shape renderer skips only the backdrop.
     */
    public static void renderIntro(ShapeRenderer shapes,
                                   SpriteBatch uiBatch,
                                   BitmapFont uiFont,
                                   GlyphLayout glyphLayout,
                                   Matrix4 projectionMatrix,
                                   Texture iconTexture,
                                   float elapsed,
                                   float introDuration,
                                   float introFadeDuration,
                                   float screenW,
                                   float screenH) {
        if (uiBatch == null
                || projectionMatrix == null
                || iconTexture == null
                || screenW <= 0.0f
                || screenH <= 0.0f) {
            return;
        }

        // Example: at elapsed 7.9, the smoothstep is at its midpoint 0.5, so every layer is drawn
        // at half its own alpha; from 8.4 on, everything is transparent.
        float fade = 1.0f - smoothstep(7.4f, 8.4f, elapsed);
        // The title ramps in over 0.15–0.72 s and out over 2.0–2.62 s, so it overlaps the logo,
        // which starts at 2.35 s, only briefly.
        float introTitleFade = smoothstep(0.15f, 0.72f, elapsed)
                * (1.0f - smoothstep(2.0f, 2.62f, elapsed))
                * fade;
        float introLogoFade = smoothstep(2.35f, 3.35f, elapsed) * fade;
        float introTaglineFade = smoothstep(3.65f, 4.35f, elapsed)
                * (1.0f - smoothstep(6.9500003f, 7.40f, elapsed))
                * fade;
        // The skip prompt is fully visible by 0.8 s and stays until the global fade.
        float introPromptFade = smoothstep(0.40f, 0.80f, elapsed) * fade;

        drawDustField(shapes, projectionMatrix, elapsed, fade, screenW, screenH);

        uiBatch.setProjectionMatrix(projectionMatrix);
        uiBatch.begin();
        // The zoom ramp runs until 5.1 s, while the alpha ramp ends at 3.35 s, so the logo keeps
        // growing after it is fully opaque.
        drawCenteredTexture(uiBatch,
                iconTexture,
                screenW,
                screenH,
                introLogoFade,
                smoothstep(2.35f, 5.1f, elapsed));
        if (uiFont != null && glyphLayout != null) {
            // Text scales with the shorter screen side against 680 px. For example, 1280×720 gives
            // 720/680 ≈ 1.06, small screens stop at 0.85 and large ones at 1.75.
            float textScale = MathUtils.clamp(Math.min(screenW, screenH) / 680.0f, 0.85f, 1.75f);
            drawFittedText(uiBatch, uiFont, glyphLayout, "STUDIO.EXAMPLE", screenW, screenH * 0.575f,
                    textScale * 1.65f, 0.96f, 0.78f, 0.40f, introTitleFade);
            drawFittedText(uiBatch, uiFont, glyphLayout, "PRESENTS", screenW, screenH * 0.505f,
                    textScale, 0.70f, 0.82f, 0.82f, introTitleFade);
            drawFittedText(uiBatch, uiFont, glyphLayout, "DIG. DESTROY. SURVIVE.", screenW, screenH * 0.155f,
                    textScale, 0.96f, 0.67f, 0.28f, introTaglineFade);
            drawFittedText(uiBatch, uiFont, glyphLayout, "PRESS ANY KEY OR CLICK TO SKIP", screenW,
                    Math.max(24.0f, screenH * 0.055f), textScale * 0.72f, 0.58f, 0.64f, 0.66f,
                    introPromptFade);
        }
        // Resets the tint so the batch is not left at the last text alpha for later users.
        uiBatch.setColor(Color.WHITE);
        uiBatch.end();
    }

    private static void drawDustField(ShapeRenderer shapes, Matrix4 projectionMatrix, float elapsed, float introFade,
                                      float screenW, float screenH) {
        // Skips drawing when there is no renderer or the intro has fully faded, so no state is set
        // up needlessly.
        if (shapes == null || introFade <= 0.0f) {
            return;
        }
        // Blending must be on for the fade and ember alphas to show; it stays enabled after this
        // method returns.
        Gdx.gl.glEnable(GL20.GL_BLEND);
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        shapes.setProjectionMatrix(projectionMatrix);
        shapes.begin(ShapeRenderer.ShapeType.Filled);
        // For example, a 720 px screen gives 7.5 px bands, about 96 of them. Each band is drawn
        // 0.5 px taller so neighbours overlap without seams, and red rises slightly toward the top
        // as t goes from 0 to about 1.
        float bandH = Math.max(4.0f, screenH / 96.0f);
        for (float y = 0.0f; y < screenH; y += bandH) {
            float t = y / Math.max(1.0f, screenH);
            shapes.setColor(0.025f + t * 0.018f, 0.018f, 0.015f, introFade);
            shapes.rect(0.0f, y, screenW, bandH + 0.5f);
        }
        // Pseudo-random but stable ember positions
        for (int i = 0; i < 42; i++) {
            // Positions come from fixed modular arithmetic on the index, so embers sit in the same
            // places every frame. For example, i=1 gives seed 468 and px = 468/1009 of the screen
            // width.
            float seed = i * 397 + 71;
            float px = (seed % 1009.0f) / 1009.0f * screenW;
            float py = ((i * 239 + 113) % 719.0f) / 719.0f * screenH;
            // Alpha pulses between 0.03 and 0.13, and the per-index phase keeps embers flickering
            // out of step.
            float pulse = 0.08f + 0.05f * MathUtils.sin(elapsed * 1.15f + i * 0.73f);
            // Every ninth ember (i = 0, 9, 18…) is 3 px, and every third one is redder.
            float size = i % 9 == 0 ? 3.0f : 2.0f;
            shapes.setColor(0.96f, i % 3 == 0 ? 0.32f : 0.55f, 0.12f, pulse * introFade);
            shapes.rect(Math.round(px), Math.round(py), size, size);
        }
        // The scan line uses the same time window as the title, so the two appear together.
        float scan = smoothstep(0.15f, 0.72f, elapsed) * (1.0f - smoothstep(2.0f, 2.62f, elapsed));
        shapes.setColor(0.96f, 0.48f, 0.16f, scan * introFade * 0.65f);
        // A thin line centered horizontally, at most 260 px wide or 36% of the screen, with its
        // left edge offset by half that width.
        shapes.rect(screenW * 0.5f - Math.min(130.0f, screenW * 0.18f), screenH * 0.47f,
                Math.min(260.0f, screenW * 0.36f), Math.max(1.0f, screenH / 540.0f));
        shapes.end();
    }

    private static void drawCenteredTexture(SpriteBatch uiBatch, Texture texture, float screenW, float screenH,
                                            float alpha, float zoomAmount) {
        if (alpha <= 0.001f) {
            return;
        }
        // A minimum of 1 keeps the fit ratio finite for a zero-size texture.
        float texW = Math.max(1.0f, texture.getWidth());
        float texH = Math.max(1.0f, texture.getHeight());
        // Example: a 1024×512 texture on 1280×720 gives min(1203.2/1024, 662.4/512) = 1.175. That
        // becomes about 1.134 at zoom 0 and the full 1.175 at zoom 1.
        float fit = Math.min((screenW * 0.94f) / texW, (screenH * 0.92f) / texH) * (0.965f + zoomAmount * 0.035f);
        float drawW = texW * fit;
        float drawH = texH * fit;
        float x = Math.round((screenW - drawW) * 0.5f);
        // The logo is lifted by 2.5% of the screen height, and both coordinates are rounded to
        // whole pixels to keep edges crisp.
        float y = Math.round((screenH - drawH) * 0.5f + screenH * 0.025f);
        uiBatch.setColor(1.0f, 1.0f, 1.0f, alpha);
        uiBatch.draw(texture, x, y, drawW, drawH);
        uiBatch.setColor(Color.WHITE);
    }

    private static void drawFittedText(SpriteBatch uiBatch, BitmapFont uiFont, GlyphLayout glyphLayout, String text,
                                       float screenW, float y, float baseScale, float r, float g, float b, float alpha) {
        if (alpha <= 0.001f || text.isEmpty()) {
            return;
        }
        // The font is shared with callers, so its scale is saved here and restored after drawing.
        float oldScaleX = uiFont.getData().scaleX;
        float oldScaleY = uiFont.getData().scaleY;
        uiFont.getData().setScale(baseScale);
        glyphLayout.setText(uiFont, text);
        float maxWidth = screenW - 32.0f;
        // Shrink the text so it fits the screen with a margin
        if (glyphLayout.width > maxWidth && glyphLayout.width > 0.0f) {
            // Example: a 1500 px layout on a 1280 px screen gives maxWidth 1248 and fit 0.832. The
            // layout is then rebuilt so the centering below uses the shrunk width.
            float fit = maxWidth / glyphLayout.width;
            uiFont.getData().setScale(baseScale * fit);
            glyphLayout.setText(uiFont, text);
        }
        uiFont.setColor(tmpColor.set(r, g, b, alpha));
        uiFont.draw(uiBatch, text, Math.round((screenW - glyphLayout.width) * 0.5f), Math.round(y));
        // Scale goes back to the caller's values, but color is reset to white, not to the previous
        // color.
        uiFont.getData().setScale(oldScaleX, oldScaleY);
        uiFont.setColor(Color.WHITE);
    }

    private static float smoothstep(float edge0, float edge1, float x) {
        // Equal or reversed edges become a hard step at edge1, which also avoids dividing by zero.
        if (edge1 <= edge0) {
            return x >= edge1 ? 1.0f : 0.0f;
        }
        float t = MathUtils.clamp((x - edge0) / (edge1 - edge0), 0.0f, 1.0f);
        // Hermite curve 3t²−2t³. For example, t=0.25 gives 0.15625 and t=0.5 gives 0.5, which
        // eases both ends of each fade.
        return t * t * (3.0f - 2.0f * t);
    }
}
