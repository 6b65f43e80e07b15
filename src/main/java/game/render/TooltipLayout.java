/*
 * Places a fixed-height item popup beside an on-screen anchor and writes its full inner geometry
 * into a TooltipBounds the caller owns. The width grows to fit the widest of the four texts. The
 * popup goes right of the anchor, flips left if it would overflow, and is centered if it is still
 * off the left edge; then it is clamped vertically. Every inner position is then derived from the
 * final x and y by fixed offsets.
 */
package game.render;

public final class TooltipLayout {
    private static final float MARGIN = 10f, POPUP_WIDTH = 286f, POPUP_HEIGHT = 92f, SPACING = 8f,
            PADDING_X = 8f, PADDING_TOP = 10f, ICON_FRAME_SIZE = 50f, ICON_INSET = 5f, BAR_HEIGHT = 6f;

    private TooltipLayout() { }

    public static TooltipBounds layoutTooltip(
            TooltipBounds result, Anchor anchor, String title, String subtitle, String tooltip,
            String footer, float screenWidth, float screenHeight, float titleX, float titleY,
            float subtitleX, float subtitleY, float tooltipX, float tooltipY, TextWidthMeter textWidth) {
        // A null result throws. The width is at least 286; a widest text of 200 gives 200 + 68 + 8
        // + 18 = 294.
        if (result == null) throw new IllegalArgumentException("result must not be null");
        // 68 is the offset of the text column (padding, icon frame and gap)
        float contentWidth = Math.max(POPUP_WIDTH, Math.max(
                Math.max(measureText(textWidth, title), measureText(textWidth, subtitle)),
                Math.max(measureText(textWidth, tooltip), measureText(textWidth, footer)))
                + 68f + PADDING_X + 18f);
        // With no anchor the popup sits at the bottom-left margin.
        float x = anchor == null ? MARGIN : anchor.x + anchor.width + SPACING;
        float y = anchor == null ? MARGIN : anchor.y;
        // Flip to the left of the anchor when the popup would run off the right edge
        if (x + contentWidth > screenWidth - MARGIN && anchor != null) {
            x = anchor.x - contentWidth - SPACING;
        }
        // If it is still past the left margin after flipping, it is centered horizontally but
        // never placed left of MARGIN.
        if (x < MARGIN) x = Math.max(MARGIN, (screenWidth - contentWidth) * 0.5f);
        // The top clamp runs before the bottom clamp, so on a screen shorter than the popup the
        // bottom margin wins.
        if (y + POPUP_HEIGHT > screenHeight - MARGIN) y = screenHeight - POPUP_HEIGHT - MARGIN;
        if (y < MARGIN) y = MARGIN;

        // With y 10 these offsets give a header at 82, title 97, subtitle 75, tooltip 57 and
        // footer 40.
        float headerY = y + POPUP_HEIGHT - 20f;
        float iconFrameX = x + PADDING_X;
        float iconFrameY = y + PADDING_TOP;
        float textX = iconFrameX + ICON_FRAME_SIZE + 10f;
        float titleY2 = y + POPUP_HEIGHT - 5f;
        float subtitleY2 = headerY - 7f;
        float tooltipY2 = subtitleY2 - 18f;
        float footerY = tooltipY2 - 17f;
        // The icon is inset 5 on each side, making it 40. The bar runs from textX to the right
        // padding and is at least 12 wide; a width of 286 gives 210.
        return result.set(x, y, contentWidth, POPUP_HEIGHT,
                iconFrameX, iconFrameY, ICON_FRAME_SIZE,
                iconFrameX + ICON_INSET, iconFrameY + ICON_INSET, ICON_FRAME_SIZE - 2f * ICON_INSET,
                textX, titleY2, subtitleY2, tooltipY2, footerY, headerY,
                textX, y + 7f, Math.max(12f, x + contentWidth - PADDING_X - textX),
                BAR_HEIGHT);
    }

    /**
     * A null measurer or null text counts as zero width.
     */
    public static float measureText(TextWidthMeter measurer, String text) {
        return measurer == null || text == null ? 0f : measurer.width(text);
    }

    @FunctionalInterface
    public interface TextWidthMeter {
        float width(String text);
    }
}
