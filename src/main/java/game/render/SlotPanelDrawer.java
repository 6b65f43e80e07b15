/*
 * Draws the offer slot row in three static passes matching the container renderer: filled slots
 * with item icons, slot frames, and text labels handed to SlotPainter. Each pass first requires a
 * panel, a row and a viewer whose kind equals the given type. Every slot x comes from
 * SlotRow.slotX, so the passes line up.
 */
package game.render;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

/**
 * Draws the offer slot row shown next to an NPC's container panel.
 */
public final class SlotPanelDrawer {
    /** Prevents instantiation of this static helper. */
    private SlotPanelDrawer() {}

    /**
     * Draw slot backgrounds and item icons.
     */
    public static void drawSlots(ShapeRenderer shapes, SlotGrid panel, GameObject viewer, EntityType type, GridLayouts.SlotRow row, int slots, float alpha, SlotPainter.StackProvider stackProvider, SlotPainter.IconDrawer iconDrawer) {
        // The entity gate runs before the shape renderer check, so a mismatched viewer returns
        // early even with valid shapes.
        if (!canDraw(panel, viewer, type, row)) {
            return;
        }
        if (shapes == null) return;

        float slotSize = row.slotSize;
        float rowY = row.rowY;
        SlotPainter.SlotXProvider xProvider = row::slotX;

        // Without both a stack source and an icon drawer, not even the slot backgrounds are
        // filled.
        if (stackProvider != null && iconDrawer != null) {
            for (int slot = 0; slot < slots; slot++) {
                float slotX = xProvider.slotX(slot);
                shapes.setColor(0.08f, 0.08f, 0.1f, alpha);
                shapes.rect(slotX, rowY, slotSize, slotSize);
                ItemStack stack = stackProvider.stackAt(slot);
                // Icons are inset 2 px inside each slot; empty stacks leave only the fill.
                if (stack != null && !stack.isEmpty()) {
                    iconDrawer.draw(slotX + 2f, rowY + 2f, slotSize - 4f, stack.type);
                }
            }
        }
    }

    /**
     * Draw slot backgrounds.
     */
    public static void drawSlotBackgrounds(ShapeRenderer shapes, SlotGrid panel, GameObject viewer, EntityType type, GridLayouts.SlotRow row, int slots, SlotPainter.FrameDrawer frameDrawer) {
        if (!canDraw(panel, viewer, type, row)) {
            return;
        }
        if (shapes == null) return;

        float slotSize = row.slotSize;
        float rowY = row.rowY;
        SlotPainter.SlotXProvider xProvider = row::slotX;

        // Frames need a drawer; the colour is set once on shapes for all slots.
        if (frameDrawer != null) {
            shapes.setColor(0.22f, 0.24f, 0.3f, 1f);
            for (int slot = 0; slot < slots; slot++) {
                frameDrawer.draw(xProvider.slotX(slot), rowY, slotSize, slotSize);
            }
        }
    }

    /**
     * Draw slot text labels.
     */
    public static void drawSlotLabels(SpriteBatch batch, SlotGrid panel, GameObject viewer, EntityType type, GridLayouts.SlotRow row, int slots, float titleOffset, float lineHeight, int labelStyle, SlotPainter.StackProvider stackProvider, SlotPainter.TextWidthFunction widthFunc, SlotPainter.TextDrawer textDrawer) {
        if (!canDraw(panel, viewer, type, row)) {
            return;
        }
        if (batch == null) return;

        // Labels use the same slotX reference and row geometry as the shape passes, so the text
        // matches the slot positions.
        SlotPainter.drawOfferLabels(batch, panel, row.slotSize, row.rowY, slots, titleOffset, lineHeight, labelStyle, row::slotX, stackProvider, widthFunc, textDrawer);
    }

    /** Check if all required inputs are present and the entity is of the given type. */
    private static boolean canDraw(SlotGrid panel, GameObject viewer, EntityType type, GridLayouts.SlotRow row) {
        // A null type matches only a viewer whose kind is also null.
        return panel != null && row != null && viewer != null && viewer.kind == type;
    }
}
