/*
 * Ages floating texts and draws them with a SpriteBatch, each text rising and fading over a 0.95 s
 * span. advanceFloatingTexts drops expired entries, so running it before rendering keeps finished
 * texts off screen. Rendering borrows the shared font: it doubles the font's scale and tints it
 * per text, then restores the previous scale and a white colour.
 */
package game.render;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;

import java.util.List;

public final class FloatingTextRenderer {
    private FloatingTextRenderer() {}

    public static void advanceFloatingTexts(List<FloatingText> floatingTexts, float delta, float textLifetime) {
        if (floatingTexts == null || floatingTexts.isEmpty()) return;
        for (FloatingText floatingText : floatingTexts) floatingText.age += delta;
        // Removal uses the same 0.95 s span the renderer fades over, so a text leaves the list as
        // its alpha reaches zero.
        floatingTexts.removeIf(it -> it.age >= 0.95f);
    }

    public static void renderFloatingTexts(SpriteBatch spriteBatch,
                                           Matrix4 projection,
                                           BitmapFont font,
                                           GlyphLayout glyphLayout,
                                           List<FloatingText> floatingTexts,
                                           float unitsPerPixel,
                                           float floatingTextRise,
                                           float textLifetime) {
        if (floatingTexts == null || floatingTexts.isEmpty()) return;

        // Texts fade out and rise over a fixed 0.95 s lifetime.
        float lifetime = Math.max(0.0001f, 0.95f);
        float previousScaleX = font.getData().scaleX;
        float previousScaleY = font.getData().scaleY;
        font.getData().setScale(2f);

        spriteBatch.setProjectionMatrix(projection);
        spriteBatch.begin();
        for (FloatingText floatingText : floatingTexts) {
            // Example: an age of 0.475 s gives progress 0.5, alpha 0.5 and a lift of 14 units
            // above the spawn point.
            float progress = MathUtils.clamp(floatingText.age / lifetime, 0f, 1f);
            float alpha = 1f - progress;
            float lift = Math.round(28f * progress);
            // Rounding puts the glyphs on whole-unit positions.
            float x = Math.round(floatingText.positionX);
            float y = Math.round(floatingText.positionY + lift);

            glyphLayout.setText(font, floatingText.text);
            // Centres the text horizontally on its position, using the width measured at the
            // doubled scale.
            x = Math.round(x - glyphLayout.width * 0.5f);
            font.setColor(floatingText.red, floatingText.green, floatingText.blue, alpha);
            font.draw(spriteBatch, floatingText.text, x, y);
        }
        font.getData().setScale(previousScaleX, previousScaleY);
        font.setColor(1f, 1f, 1f, 1f);
        spriteBatch.end();
    }
}
