/*
 * Draws one inventory slot's item icon and its count text, or nothing when hidden or when there is
 * no stack or type; text, icon painting and width measurement come from the passed-in callbacks.
 */
package game.render;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public final class CountLabelDrawer {
    private CountLabelDrawer() {}

    public static void drawLabel(boolean visible, ItemStack stack, int centerX, int centerY, float slotSize,
                                 TextProvider textProvider,
                                 IconPainter iconPainter,
                                 TextMeasurer measurer,
                                 BitmapFont font,
                                 SpriteBatch batch) {
        if (!visible || stack == null || stack.type == null) {
            return;
        }
        float drawSize = slotSize - 4f;
        iconPainter.draw(centerX - slotSize * 0.5f + 2, centerY - slotSize * 0.5f + 2, drawSize, stack.type);
        String text = textProvider.text(stack);
        // Right-aligns the text 3 units inside the slot's right edge: slotSize 40 at centerX 100
        // puts that edge at 117, so textX is 117 minus the measured width.
        float textX = centerX - slotSize * 0.5f + slotSize - 3 - measurer.width(text);
        float textY = centerY - slotSize * 0.5f + 3 - font.getDescent() + font.getCapHeight();
        // BitmapFont keeps this color after the call, so later draws with the same font are white
        // too.
        font.setColor(1f, 1f, 1f, 1f);
        font.draw(batch, text, textX, textY);
    }

    @FunctionalInterface
    public interface TextProvider {
        String text(ItemStack stack);
    }

    @FunctionalInterface
    public interface IconPainter {
        void draw(float x, float y, float size, Item type);
    }

    @FunctionalInterface
    public interface TextMeasurer {
        float width(String text);
    }
}
