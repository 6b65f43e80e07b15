/*
 * Draws the minimap's text: a "MAP" title, a glyph on the close button, and the current Y value
 * when the panel is expanded. Text width comes from a caller-supplied measurer, so this class
 * needs no layout object of its own.
 */
package game.render;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public final class MapLabel {
    private MapLabel() {
    }

    public static void drawMapLabel(SpriteBatch batch, PanelBounds bounds, BitmapFont font,
                                    float insetX, int currentY, TextMeasurer textWidth) {
        if (batch == null || bounds == null || font == null) {
            return;
        }
        float baseY = bounds.y + bounds.height - 6f;
        font.draw(batch, "MAP", bounds.x + insetX, baseY);
        // The glyph shows "-" while the panel is expanded and "+" while it is collapsed.
        font.draw(batch, bounds.expanded ? "-" : "+", bounds.closeX + 3f, bounds.closeY + bounds.closeSize - 2f);
        if (!bounds.expanded) {
            return;
        }
        String shaftLabel = "Y: " + currentY;
        // The measurer is called only on the expanded path.
        float labelWidth = textWidth.width(shaftLabel);
        // The label is right-aligned so that it ends 6 pixels left of the space taken by the close
        // button.
        font.draw(batch, shaftLabel, bounds.x + bounds.width - insetX - labelWidth - bounds.closeSize - 6f, baseY);
    }

    @FunctionalInterface
    public interface TextMeasurer {
        float width(String text);
    }
}
