/*
 * Draws a double rectangle around each hotbar, backpack and leg-pouch slot whose item passes a
 * caller-supplied predicate, in one colour for all three sections. draw sets the colour and walks
 * the sections. drawSlots asks the layout for each slot's position and size, and the predicate for
 * each item.
 */
package game.render;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

public final class HighlightDrawer {
    @FunctionalInterface
    public interface Predicate {
        boolean test(Item item);
    }

    public interface Coords {
        float slotX(Section section, int slot);
        float slotY(Section section, int slot);
        float slotSize(Section section);
    }

    public enum Section {
        INVENTORY, BACKPACK, POUCH
    }

    private HighlightDrawer() {}

    public static void draw(ShapeRenderer shapes, Inventory2 hotbar, int hotbarSlots,
                            Inventory2 backpack, int backpackCap, Inventory2 legPouch,
                            int legPouchCap, Coords layout, SlotHighlighter filter, float red, float green, float blue) {
        if (shapes == null || layout == null) return;
        // The caller must already have begun the ShapeRenderer, and the shape type it chose
        // decides whether these rectangles are outlined or filled.
        shapes.setColor(red, green, blue, 1f);
        drawSlots(shapes, hotbar, hotbarSlots, Section.INVENTORY, layout, filter);
        drawSlots(shapes, backpack, backpackCap, Section.BACKPACK, layout, filter);
        drawSlots(shapes, legPouch, legPouchCap, Section.POUCH, layout, filter);
    }

    private static void drawSlots(ShapeRenderer shapes, Inventory2 container, int slotCount, Section section, Coords layout, Predicate filter) {
        if (container == null || slotCount <= 0) return;
        // Clamps to the real slot array, so a capacity larger than the array cannot index past it;
        // zero or negative capacity draws nothing.
        int count = Math.min(slotCount, container.slots.length);
        float cell = layout.slotSize(section);
        for (int i = 0; i < count; i++) {
            ItemStack stack = container.getItem(i);
            if (stack == null || stack.isEmpty() || stack.type == null || !filter.test(stack.type)) continue;
            // Grows the slot by 2 on every side: a 32-wide cell at x=100 becomes x=98, width 36.
            drawRect(shapes, layout.slotX(section, i) - 2f, layout.slotY(section, i) - 2f, cell + 4f, cell + 4f);
        }
    }

    private static void drawRect(ShapeRenderer shapes, float x, float y, float w, float h) {
        shapes.rect(x, y, w, h);
        // A second rectangle 1 unit further out thickens the border, giving 97 and 38 for the same
        // cell.
        shapes.rect(x - 1f, y - 1f, w + 2f, h + 2f);
    }
}
