/*
 * Static painters for one horizontal row of slots that share a y. They draw filled cells with item
 * icons, outline frames, and an "OFFER" header with a cost label and per-slot stack counts. Slot x
 * positions, stacks, icons, text drawing and text widths all come from caller callbacks, so the
 * painter keeps no state. Each method returns early when a callback or renderer it relies on is
 * null.
 */
package game.render;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

public final class SlotPainter {

    @FunctionalInterface
    public interface SlotXProvider { float slotX(int slot); }

    @FunctionalInterface
    public interface StackProvider { ItemStack stackAt(int slot); }

    @FunctionalInterface
    public interface IconDrawer { void draw(float x, float y, float size, Item item); }

    @FunctionalInterface
    public interface TextDrawer { void draw(String text, float x, float y); }

    @FunctionalInterface
    public interface TextWidthFunction { float resolve(String text); }

    @FunctionalInterface
    public interface FrameDrawer { void draw(float x, float y, float w, float h); }

    private SlotPainter() {}

    /**
     * For every index below count, draws a filled cell at the given alpha. When the slot's stack
     * is not empty, the stack's item icon is drawn inset by 2 units.
     */
    public static void drawStackIcons(ShapeRenderer shapes, float cellSize, float y, int count,
                                      float gridX, float gridW, float slotGap, float slotInset,
                                      float alpha, SlotXProvider slotX, StackProvider stacks,
                                      IconDrawer icons) {
        if (shapes == null || slotX == null || stacks == null || icons == null) return;

        for (int i = 0; i < count; i++) {
            float x = slotX.slotX(i);
            shapes.setColor(0.08f, 0.08f, 0.10f, alpha);
            shapes.rect(x, y, cellSize, cellSize);
            ItemStack stack = stacks.stackAt(i);
            if (stack != null && !stack.isEmpty()) {
                icons.draw(x + 2f, y + 2f, cellSize - 4f, stack.type);
            }
        }
    }

    /**
     * One colour is set for every outline; frames then draws each cell at its slotX and the shared
     * y.
     */
    public static void drawSlotFrames(ShapeRenderer shapes, float cellSize, float y, int count,
                                      float gridX, float gridW, float slotGap, float slotInset,
                                      SlotXProvider slotX, FrameDrawer frames) {
        if (shapes == null || slotX == null || frames == null) return;
        shapes.setColor(0.22f, 0.24f, 0.30f, 1f);
        for (int i = 0; i < count; i++) {
            frames.draw(slotX.slotX(i), y, cellSize, cellSize);
        }
    }

    /**
     * Places the header text above the row and a count in each non-empty slot.
     */
    public static void drawOfferLabels(SpriteBatch batch, SlotGrid slotGrid, float cellSize, float y, int slotCount,
                                       float labelInset, float slotGap, int tokensSpent,
                                       SlotXProvider slotX, StackProvider stacks,
                                       TextWidthFunction measure, TextDrawer text) {
        if (batch == null || slotGrid == null || slotX == null || stacks == null
                || measure == null || text == null) return;

        // The header line sits at least 8 units above the cells: slotGap 10 gives y + cellSize +
        // 8, and slotGap 16 gives y + cellSize + 12.
        float y2 = y + cellSize + Math.max(8f, slotGap - 4f);
        text.draw("OFFER", slotGrid.originX + labelInset, y2);

        // A negative token count shows as 0. The label is right-aligned labelInset from the grid's
        // right edge.
        String costText = "CR:" + Math.max(0, tokensSpent);
        float costW = measure.resolve(costText);
        float gridRight = slotGrid.originX + slotGrid.gridWidth;
        text.draw(costText, gridRight - labelInset - costW, y2);

        for (int i = 0; i < slotCount; i++) {
            ItemStack stack = stacks.stackAt(i);
            if (stack == null || stack.isEmpty()) continue;
            String count = String.valueOf(stack.count);
            float countW = measure.resolve(count);
            // Counts are right-aligned 3 units inside each cell, at y + 11 for slotGap 10 or y +
            // 17 for slotGap 16.
            text.draw(count, slotX.slotX(i) + cellSize - 3f - countW, y + Math.max(11f, slotGap + 1f));
        }
    }
}
