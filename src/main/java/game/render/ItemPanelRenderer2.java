/*
 * Draws an item slot's panel in three separate passes, all placed from the TooltipBounds held in
 * slot.owner: filled backgrounds (drawPanel), outlines and divider lines (drawCard), then icon and
 * text (drawText). Each pass picks the same accent color from the item's category. That color
 * tints the side stripe, the icon backdrop, the header line, the bar fill and the title. None of
 * the methods call begin or end, so the caller must already have the ShapeRenderer or SpriteBatch
 * open in the right mode. Each method returns without drawing when any required argument,
 * slot.owner or slot.item is null.
 */
package game.render;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

public final class ItemPanelRenderer2 {
    private static final float[] DEFAULT_COLOR = { 0.62f, 0.68f, 0.76f };
    private static final float[] WEAPON_COLOR = { 1.00f, 0.55f, 0.18f };
    private static final float[] TOOL_COLOR = { 0.30f, 0.82f, 0.88f };
    private static final float[] THROWABLE_COLOR = { 0.94f, 0.76f, 0.24f };
    private static final float[] CONSUMABLE_COLOR = { 0.35f, 0.88f, 0.48f };
    private static final float[] EQUIPMENT_COLOR = { 0.48f, 0.68f, 1.00f };
    private static final float[] MATERIAL_COLOR = { 0.78f, 0.66f, 0.48f };

    private ItemPanelRenderer2() { }

    public static void drawPanel(ShapeRenderer shapes, ItemSlot slot, float progress) {
        if (shapes == null || slot == null || slot.owner == null || slot.item == null) return;
        TooltipBounds b = slot.owner;
        float[] accent = accentColor(slot.item.category);
        shapes.setColor(0.060f, 0.070f, 0.090f, 0.78f);
        shapes.rect(b.x, b.y, b.width, b.height);
        shapes.setColor(0.075f, 0.085f, 0.105f, 0.98f);
        // The header band runs from headerY up to 2 units below the top edge, so its height is (y
        // + height) - headerY - 2; with y 10, height 92 and headerY 82 that is 18.
        shapes.rect(b.x + 2f, b.headerY, b.width - 4f, b.y + b.height - b.headerY - 2f);
        shapes.setColor(accent[0], accent[1], accent[2], 0.92f);
        // This is a 3-unit accent stripe along the left edge, inset 2 on every side.
        shapes.rect(b.x + 2f, b.y + 2f, 3f, b.height - 4f);
        shapes.setColor(0.025f, 0.030f, 0.040f, 0.96f);
        shapes.rect(b.iconFrameX, b.iconFrameY, b.iconFrameSize, b.iconFrameSize);
        shapes.setColor(accent[0], accent[1], accent[2], 0.18f);
        // The tinted square is inset 3 on each side of the icon frame, so a 50-unit frame gets a
        // 44-unit backdrop.
        shapes.rect(b.iconFrameX + 3f, b.iconFrameY + 3f, b.iconFrameSize - 6f,
                b.iconFrameSize - 6f);
        // The bar track and fill appear only for the selected slot.
        if (slot.selected) {
            shapes.setColor(0.025f, 0.030f, 0.040f, 1f);
            shapes.rect(b.barX, b.barY, b.barWidth, b.barHeight);
            // Fill color precedence is empty (red), then locked (blue), then the category accent.
            if (slot.empty) shapes.setColor(0.92f, 0.20f, 0.18f, 1f);
            else if (slot.locked) shapes.setColor(0.25f, 0.64f, 1.00f, 1f);
            else shapes.setColor(accent[0], accent[1], accent[2], 1f);
            // The inner width is (barWidth - 2) * fill, floored at 0, so a negative fill draws
            // nothing; with barWidth 102 and fill 0.5 it is 50.
            shapes.rect(b.barX + 1f, b.barY + 1f,
                    Math.max(0f, (b.barWidth - 2f) * slot.fill), b.barHeight - 2f);
        }
    }

    /**
     * Rectangle outlines go through the caller's FillDrawer, while straight lines use shapes.line
     * directly, so both must suit the caller's current shape mode.
     */
    public static void drawCard(ShapeRenderer shapes, ItemSlot slot, FillDrawer rectangle) {
        if (shapes == null || slot == null || slot.owner == null || slot.item == null
                || rectangle == null) return;
        TooltipBounds b = slot.owner;
        float[] accent = accentColor(slot.item.category);
        shapes.setColor(0.30f, 0.35f, 0.43f, 1f);
        rectangle.draw(b.x, b.y, b.width, b.height);
        shapes.setColor(accent[0], accent[1], accent[2], 0.72f);
        // The header divider starts 5 units in, just past the accent stripe, and ends 1 unit
        // before the right edge.
        shapes.line(b.x + 5f, b.headerY, b.x + b.width - 1f, b.headerY);
        shapes.setColor(0.24f, 0.29f, 0.36f, 1f);
        rectangle.draw(b.iconFrameX, b.iconFrameY, b.iconFrameSize, b.iconFrameSize);
        // This vertical separator sits 5 units right of the icon frame and spans from 7 above the
        // bottom to 6 below the header.
        shapes.line(b.iconFrameX + b.iconFrameSize + 5f, b.y + 7f,
                b.iconFrameX + b.iconFrameSize + 5f, b.headerY - 6f);
        if (slot.selected) {
            rectangle.draw(b.barX, b.barY, b.barWidth, b.barHeight);
        }
    }

    /**
     * The icon is drawn first through the callback, then every string passes through the fitter
     * before drawing.
     */
    public static void drawText(SpriteBatch textBatch, BitmapFont font, ItemSlot slot, float progress,
                                TextFitter fitter, IconDrawer iconDrawer) {
        if (textBatch == null || font == null || slot == null || slot.owner == null
                || slot.item == null || fitter == null || iconDrawer == null) return;
        TooltipBounds b = slot.owner;
        iconDrawer.draw(b.iconX, b.iconY, b.iconSize, slot.item);
        // Width left of the text column is the panel width, minus the text column's offset, minus
        // 8 right padding; with width 286 and an offset of 68 that is 210.
        float availableWidth = b.width - (b.textX - b.x) - 8f;
        String subtitle = fitter.fit(slot.subtitle, availableWidth);
        // The title spans the whole panel minus 8 on each side, because it sits above the icon
        // column.
        String title = fitter.fit(slot.title, b.width - 16f);
        float[] accent = accentColor(slot.item.category);
        font.setColor(accent[0], accent[1], accent[2], 1f);
        // The title x is 8 padding plus 3 for the accent stripe.
        font.draw(textBatch, title, b.x + 8f + 3f, b.titleY);
        font.setColor(0.96f, 0.97f, 1.00f, 1f);
        font.draw(textBatch, subtitle, b.textX, b.subtitleY);
        // The tooltip color checks locked before empty, so a slot that is both shows blue.
        if (slot.locked) {
            font.setColor(0.38f, 0.66f, 1.00f, 1f);
        } else if (slot.empty) {
            font.setColor(1.00f, 0.35f, 0.35f, 1f);
        } else {
            font.setColor(1f, 1f, 1f, 1f);
        }
        font.draw(textBatch, fitter.fit(slot.tooltip, availableWidth), b.textX, b.tooltipY);
        font.setColor(0.70f, 0.75f, 0.82f, 1f);
        font.draw(textBatch, fitter.fit(slot.footer, availableWidth), b.textX, b.footerY);
        // BitmapFont keeps its color between draws, so it is reset to white for whatever draws
        // next.
        font.setColor(1f, 1f, 1f, 1f);
    }

    /**
     * Returns the shared static arrays, so callers must only read them; a null or unlisted
     * category gets the default gray-blue.
     */
    private static float[] accentColor(ItemCategory category) {
        if (category == null) return DEFAULT_COLOR;
        switch (category) {
            case WEAPON: return WEAPON_COLOR;
            case TOOL: return TOOL_COLOR;
            case THROWABLE: return THROWABLE_COLOR;
            case CONSUMABLE: return CONSUMABLE_COLOR;
            case EQUIPMENT: return EQUIPMENT_COLOR;
            case MATERIAL: return MATERIAL_COLOR;
            default: return DEFAULT_COLOR;
        }
    }

    @FunctionalInterface
    public interface FillDrawer {
        void draw(float x, float y, float width, float height);
    }

    @FunctionalInterface
    public interface IconDrawer {
        void draw(float x, float y, float size, Item item);
    }

    @FunctionalInterface
    public interface TextFitter {
        String fit(String text, float maxWidth);
    }
}
