/*
 * Draws the text layer of the inventory screen over slots placed by SlotLayout: hotbar key labels,
 * stack amounts, and a "B" mark on a backpack item while the worn backpack holds anything. When
 * the paper doll is shown, it also draws equipment slot names and backpack and pouch amounts.
 * Every string comes from a caller-supplied callback, so formatting and text measuring happen
 * outside this class. The font colour is set before each element and reset to white at the end.
 */
package game.render;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public final class InventoryLabels {
    /**
     * Cached once because values() returns a new array on each call; index i doubles as the header
     * position, so enum order decides where each slot name is drawn.
     */
    private static final EquipSlot[] EQUIP_SLOTS = EquipSlot.values();

    private InventoryLabels() {}

    public static void drawLabels(Player player, boolean showPaperDoll, int backpackSlots, int pouchSlots,
                                  SpriteBatch batch, BitmapFont font, SlotLayout slotLayout,
                                  SlotLabeler labeler, AmountFormatter amountFormatter,
                                  TextWidthMeter widthMeter, SlotNameProvider slotNameProvider) {
        // Without a player or layout there is nothing to position, so nothing is drawn; font,
        // batch and the callbacks are not checked.
        if (player == null || slotLayout == null) return;

        float invSize = slotLayout.slotSize(HighlightDrawer.Section.INVENTORY);
        float handSize = slotLayout.panelExtent;
        float bpSize = slotLayout.slotSize(HighlightDrawer.Section.BACKPACK);

        int hotbarSlots = player.hotbar.hotbarSize;
        for (int i = 0; i < player.hotbar.slots.length; i++) {
            float sx = slotLayout.slotX(HighlightDrawer.Section.INVENTORY, i);
            float sy = slotLayout.slotY(HighlightDrawer.Section.INVENTORY, i);
            ItemStack stack = player.hotbar.getItem(i);
            font.setColor(0.8f, 0.82f, 0.9f, 0.95f);
            // Only the first hotbarSize slots get a key label; the rest of the slot array shows
            // amounts only.
            if (i < hotbarSlots) {
                // The label sits top-left, inset 3 across and down from the top by at least 2, or
                // by a tenth of the line height when that is larger, e.g. a line height of 30
                // gives 3.
                font.draw(batch, labeler.label(i), sx + 3f, sy + invSize - Math.max(2f, font.getLineHeight() * 0.10f));
            }
            if (stack != null) {
                font.setColor(1f, 1f, 1f, 1f);
                String amt = amountFormatter.amount(stack);
                // The amount is right-aligned: with sx 100, slot size 40 and text width 10 it
                // starts at 127, keeping a 3-unit margin; the font descent and cap height are
                // added to the 3-unit bottom padding so the glyphs sit near the slot bottom.
                font.draw(batch, amt, sx + invSize - 3f - widthMeter.width(amt), sy + 3f - font.getDescent() + font.getCapHeight());
                // The mark shows only on a stack whose item type equips to the backpack slot, and
                // only while the backpack holds a non-empty stack; that check rescans the backpack
                // each time.
                if (stack != null && stack.type != null && stack.type.slot == EquipSlot.BACKPACK
                    && backpackHasItems(player)) {
                    font.setColor(1f, 0.84f, 0.18f, 1f);
                    String mark = "B";
                    font.draw(batch, mark, sx + invSize - 3f - widthMeter.width(mark),
                        sy + invSize - Math.max(2f, font.getLineHeight() * 0.10f));
                }
            }
        }

        if (showPaperDoll) {
            for (int i = 0; i < EQUIP_SLOTS.length; i++) {
                EquipSlot slot = EQUIP_SLOTS[i];
                float x = slotLayout.getHeaderX(i);
                float y = slotLayout.getHeaderY(i);
                String label = slotNameProvider.label(slot);
                font.setColor(0.7f, 0.8f, 0.92f, 0.92f);
                font.draw(batch, label, x + 3f, y + handSize - Math.max(2f, font.getLineHeight() * 0.10f));
            }

            // Slot counts come from the caller; zero or negative skips the section, and empty
            // slots get no text.
            if (backpackSlots > 0) {
                for (int i = 0; i < backpackSlots; i++) {
                    float sx = slotLayout.slotX(HighlightDrawer.Section.BACKPACK, i);
                    float sy = slotLayout.slotY(HighlightDrawer.Section.BACKPACK, i);
                    ItemStack stack = player.backpack.getItem(i);
                    if (stack == null) continue;
                    font.setColor(1f, 1f, 1f, 1f);
                    String amt = amountFormatter.amount(stack);
                    font.draw(batch, amt, sx + bpSize - 3f - widthMeter.width(amt), sy + 3f - font.getDescent() + font.getCapHeight());
                }
            }
            if (pouchSlots > 0) {
                for (int i = 0; i < pouchSlots; i++) {
                    float sx = slotLayout.slotX(HighlightDrawer.Section.POUCH, i);
                    float sy = slotLayout.slotY(HighlightDrawer.Section.POUCH, i);
                    ItemStack stack = player.legPouch.getItem(i);
                    if (stack == null) continue;
                    font.setColor(1f, 1f, 1f, 1f);
                    String amt = amountFormatter.amount(stack);
                    font.draw(batch, amt, sx + bpSize - 3f - widthMeter.width(amt), sy + 3f - font.getDescent() + font.getCapHeight());
                }
            }
        }

        // Leaves the shared font white so later text drawn with it is not tinted by the last
        // colour set here.
        font.setColor(1f, 1f, 1f, 1f);
    }

    // True when the player's backpack holds at least one non-empty stack.
    private static boolean backpackHasItems(Player player) {
        if (player == null) return false;
        Inventory2 backpack = player.backpack;
        if (backpack == null) return false;
        int count = backpack.slots.length;
        for (int i = 0; i < count; i++) {
            ItemStack stack = backpack.getItem(i);
            // Null and isEmpty stacks both count as empty; the first occupied slot ends the scan.
            if (stack != null && !stack.isEmpty()) return true;
        }
        return false;
    }

    /**
     * Supplies the key text for hotbar index i.
     */
    @FunctionalInterface
    public interface SlotLabeler {
        String label(int slotIndex);
    }

    @FunctionalInterface
    public interface AmountFormatter {
        String amount(ItemStack stack);
    }

    @FunctionalInterface
    public interface TextWidthMeter {
        float width(String text);
    }

    @FunctionalInterface
    public interface SlotNameProvider {
        String label(EquipSlot slot);
    }
}
