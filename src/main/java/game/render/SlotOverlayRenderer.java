/*
 * Reads an ItemSlotGrid filled elsewhere and draws it over a SlotGrid: each planned entry through
 * drawSlot, then the focused slot through drawFocus. Positions come from SlotGrid's slotX, slotY
 * and cellSize, while icons and text widths come from the caller's callbacks. Nothing is drawn
 * unless the grid is marked visible.
 */
package game.render;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * Draws planned items over the slot grid: a faint icon and a held/required count for each
 * planned slot, and an icon for the focused slot until it holds enough of its item.
 */
public final class SlotOverlayRenderer {
    @FunctionalInterface public interface SlotIconDrawer {
        void draw(float x, float y, float size, Item item, float alpha);
    }
    @FunctionalInterface public interface WidthMeasurer {
        float width(String text);
    }

    private SlotOverlayRenderer() {}

    public static void drawSlots(SpriteBatch batch, BitmapFont font, SlotGrid grid,
                                 ItemSlotGrid slots, SlotIconDrawer icons,
                                 WidthMeasurer width) {
        if (batch == null || font == null || grid == null || slots == null || !slots.visible) return;
        // Only the first count entries are live; the others hold the cleared values left by reset.
        for (int i = 0; i < slots.count; i++) {
            drawSlot(batch, font, grid, slots.slots[i], icons);
        }
        drawFocus(batch, font, grid, slots, icons, width);
    }

    public static void drawSlot(SpriteBatch batch, BitmapFont font, SlotGrid grid,
                                ItemSlotGrid.SlotEntry slot, SlotIconDrawer icons) {
        if (slot == null || slot.item == null || slot.required <= 0) return;
        float x = grid.slotX(slot.slotIndex);
        float y = grid.slotY(slot.slotIndex);
        float cell = grid.cellSize;
        ItemStack stack = slot.stack;
        // While the slot is empty, show a faint icon of the required item.
        if ((stack == null || stack.isEmpty()) && icons != null) {
            icons.draw(x + 2f, y + 2f, cell - 4f, slot.item, 0.42f);
        }
        // Only a stack of the same item counts. A slot holding 5 of another item shows 0/3 and
        // gets no faint icon, because its stack is not empty.
        int held = stack != null && !stack.isEmpty() && stack.type == slot.item ? stack.count : 0;
        // Colours: green when at or above the required amount, yellow for a partial amount, muted
        // red for none. For example, 2 of 3 shows 2/3 in yellow.
        if (held >= slot.required) font.setColor(0.62f, 0.95f, 0.62f, 1f);
        else if (held > 0) font.setColor(1f, 0.9f, 0.52f, 1f);
        else font.setColor(0.82f, 0.7f, 0.7f, 1f);
        font.draw(batch, held + "/" + slot.required, x + 2f, y + cell - 2f);
        font.setColor(1f, 1f, 1f, 1f);
    }

    /**
     * Expects non-null slots and grid, which drawSlots checks before calling. The focus icon
     * disappears once the slot holds at least focusCount of the focus item. Highlighting raises
     * the icon alpha from 0.42 to 0.65.
     */
    public static void drawFocus(SpriteBatch batch, BitmapFont font, SlotGrid grid,
                                  ItemSlotGrid slots, SlotIconDrawer icons, WidthMeasurer width) {
        boolean satisfied = slots.focusStack != null && !slots.focusStack.isEmpty()
                && slots.focusStack.type == slots.focusItem
                && slots.focusStack.count >= slots.focusCount;
        if (satisfied) return;
        float x = grid.slotX(slots.focusSlot);
        float y = grid.slotY(slots.focusSlot);
        float cell = grid.cellSize;
        if (icons != null) icons.draw(x + 2f, y + 2f, cell - 4f, slots.focusItem,
                slots.focusHighlight ? 0.65f : 0.42f);
        // The count label appears only for counts above 1 and is right-aligned 2 units inside the
        // cell.
        if (slots.focusCount > 1 && width != null) {
            String count = "x" + slots.focusCount;
            float countX = x + cell - 2f - width.width(count);
            font.setColor(0.86f, 0.86f, 0.92f, slots.focusHighlight ? 0.92f : 0.78f);
            font.draw(batch, count, countX, y + 10f);
            font.setColor(1f, 1f, 1f, 1f);
        }
    }
}
