/*
 * Draws the shape layer of the inventory screen with a ShapeRenderer whose colour is set before
 * each shape or delegated call. drawFrame paints the two panel backgrounds. drawSlotFrames and
 * drawInventoryFills hand slot rectangles to a SlotDrawer in a state colour. drawInventory draws
 * items or empty-slot squares and lays translucent tints over them. Slot positions and sizes come
 * from SlotLayout sections; equipment slots use header positions indexed by EquipSlot ordinal, and
 * the doll, equipment, backpack and pouch are drawn only when showPaperDoll is set.
 */
package game.render;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

public final class InventoryRenderer {
    private static final EquipSlot[] EQUIP_SLOTS = EquipSlot.values();

    private InventoryRenderer() {}

    /**
     * Both panels share one dark colour with a caller-given alpha, so the frame can be faded as a
     * whole.
     */
    public static void drawFrame(ShapeRenderer shapes, float alpha, float invX, float invY, float invW, float invH,
                                 float handX, float handY, float handW, float handH) {
        if (shapes == null) return;
        shapes.setColor(0.08f, 0.08f, 0.1f, alpha);
        shapes.rect(invX, invY, invW, invH);
        shapes.rect(handX, handY, handW, handH);
    }

    /**
     * The SlotDrawer draws with the colour set here and receives each panel's full rectangle.
     */
    public static void drawSlotFrames(ShapeRenderer shapes, float invX, float invY, float invW, float invH,
                                      float handX, float handY, float handW, float handH, SlotDrawer slots) {
        if (shapes == null || slots == null) return;
        shapes.setColor(0.20f, 0.24f, 0.30f, 1f);
        slots.draw(invX, invY, invW, invH);
        slots.draw(handX, handY, handW, handH);
    }

    public static void drawInventory(ShapeRenderer shapes, Player player, boolean showPaperDoll,
                                     int backpackSlots, int pouchSlots,
                                     SlotLayout slotLayout, ItemDrawer itemDrawer) {
        if (shapes == null || player == null || slotLayout == null || itemDrawer == null) return;

        // The silhouette is drawn before slot contents so that items and tints in the equipment
        // slots cover it.
        if (showPaperDoll) {
            drawPaperDoll(shapes, slotLayout);
        }

        float invSize = slotLayout.slotSize(HighlightDrawer.Section.INVENTORY);
        int selected = player.hotbar.selectedSlot;
        int hotbarSlots = player.hotbar.hotbarSize;
        for (int i = 0; i < player.hotbar.slots.length; i++) {
            float sx = slotLayout.slotX(HighlightDrawer.Section.INVENTORY, i);
            float sy = slotLayout.slotY(HighlightDrawer.Section.INVENTORY, i);
            ItemStack stack = player.hotbar.getItem(i);
            drawItemSlot(shapes, itemDrawer, sx, sy, invSize, stack);
            // The selected slot gets a blue tint and other hotbar slots a faint gold one; slots
            // past hotbarSize get no overlay. The tint is inset 1 unit so the slot edge stays
            // visible.
            if (i == selected) {
                shapes.setColor(0.22f, 0.36f, 0.62f, 0.30f);
                shapes.rect(sx + 1f, sy + 1f, invSize - 2f, invSize - 2f);
            } else if (i < hotbarSlots) {
                shapes.setColor(0.30f, 0.28f, 0.18f, 0.22f);
                shapes.rect(sx + 1f, sy + 1f, invSize - 2f, invSize - 2f);
            }
        }

        // Without the paper doll only the hotbar slot array is drawn.
        if (!showPaperDoll) return;

        float equipSize = slotLayout.panelExtent;
        for (int i = 0; i < EQUIP_SLOTS.length; i++) {
            float x = slotLayout.getHeaderX(i);
            float y = slotLayout.getHeaderY(i);
            // Equipment is fetched per EquipSlot, and header index i matches the ordinal used to
            // place the doll parts.
            drawItemSlot(shapes, itemDrawer, x, y, equipSize, player.getEquipment(EQUIP_SLOTS[i]));
            shapes.setColor(0.22f, 0.30f, 0.38f, 0.20f);
            shapes.rect(x + 1f, y + 1f, equipSize - 2f, equipSize - 2f);
        }

        // The backpack gets a green tint and the pouch an amber one; how many slots each shows is
        // the caller's count.
        drawSection(shapes, player.backpack, backpackSlots, HighlightDrawer.Section.BACKPACK,
            slotLayout, itemDrawer, 0.24f, 0.40f, 0.32f, 0.20f);
        drawSection(shapes, player.legPouch, pouchSlots, HighlightDrawer.Section.POUCH,
            slotLayout, itemDrawer, 0.44f, 0.34f, 0.16f, 0.22f);
    }

    public static void drawInventoryFills(ShapeRenderer shapes, Player player, boolean showPaperDoll,
                                          int backpackSlots, int pouchSlots,
                                          SlotLayout slotLayout, SlotDrawer fills) {
        if (shapes == null || player == null || slotLayout == null || fills == null) return;

        float invSize = slotLayout.slotSize(HighlightDrawer.Section.INVENTORY);
        int selected = player.hotbar.selectedSlot;
        int hotbarSlots = player.hotbar.hotbarSize;
        for (int i = 0; i < player.hotbar.slots.length; i++) {
            float sx = slotLayout.slotX(HighlightDrawer.Section.INVENTORY, i);
            float sy = slotLayout.slotY(HighlightDrawer.Section.INVENTORY, i);
            // Solid fill per state: near-white for selected, dark gold for other hotbar slots,
            // slate for the rest; selection is checked first, so it wins.
            if (i == selected) {
                shapes.setColor(0.96f, 0.96f, 0.98f, 1f);
            } else if (i < hotbarSlots) {
                shapes.setColor(0.52f, 0.46f, 0.22f, 1f);
            } else {
                shapes.setColor(0.22f, 0.24f, 0.30f, 1f);
            }
            fills.draw(sx, sy, invSize, invSize);
        }

        if (!showPaperDoll) return;

        float equipSize = slotLayout.panelExtent;
        for (int i = 0; i < EQUIP_SLOTS.length; i++) {
            shapes.setColor(0.38f, 0.48f, 0.62f, 1f);
            fills.draw(slotLayout.getHeaderX(i), slotLayout.getHeaderY(i), equipSize, equipSize);
        }

        drawSectionFills(shapes, backpackSlots, HighlightDrawer.Section.BACKPACK, slotLayout, fills,
            0.38f, 0.62f, 0.48f);
        drawSectionFills(shapes, pouchSlots, HighlightDrawer.Section.POUCH, slotLayout, fills,
            0.72f, 0.58f, 0.22f);
    }

    private static void drawSection(ShapeRenderer shapes, Inventory2 inv, int slots,
                                    HighlightDrawer.Section section, SlotLayout slotLayout,
                                    ItemDrawer itemDrawer, float r, float g, float b, float a) {
        float size = slotLayout.slotSize(section);
        for (int i = 0; i < slots; i++) {
            float sx = slotLayout.slotX(section, i);
            float sy = slotLayout.slotY(section, i);
            drawItemSlot(shapes, itemDrawer, sx, sy, size, inv.getItem(i));
            shapes.setColor(r, g, b, a);
            shapes.rect(sx + 1f, sy + 1f, size - 2f, size - 2f);
        }
    }

    private static void drawPaperDoll(ShapeRenderer shapes, SlotLayout slotLayout) {
        float size = slotLayout.panelExtent;
        // The unit is the slot extent in twelfths, floored and never below 1: size 48 gives 4 and
        // size 10 gives 1, which keeps the parts on whole pixels.
        float unit = Math.max(1f, (float) Math.floor(size / 12f));
        float chestX = slotLayout.getHeaderX(EquipSlot.CHEST.ordinal());
        float chestY = slotLayout.getHeaderY(EquipSlot.CHEST.ordinal());
        // The body is centred across the chest slot; the head, face, legs and pouch take their y
        // (and the face and pouch their x) from their own slot headers.
        float bodyX = chestX + size * 0.50f;
        float headY = slotLayout.getHeaderY(EquipSlot.HEAD.ordinal()) + size * 0.18f;
        float faceX = slotLayout.getHeaderX(EquipSlot.FACE.ordinal()) + size * 0.36f;
        float faceY = slotLayout.getHeaderY(EquipSlot.FACE.ordinal()) + size * 0.34f;
        float legsY = slotLayout.getHeaderY(EquipSlot.LEG_ARMOR.ordinal()) + size * 0.14f;
        float pouchX = slotLayout.getHeaderX(EquipSlot.LEG_POUCH.ordinal()) + size * 0.28f;
        float pouchY = slotLayout.getHeaderY(EquipSlot.LEG_POUCH.ordinal()) + size * 0.22f;

        shapes.setColor(0.14f, 0.18f, 0.22f, 0.20f);
        // The head is a 3-unit square centred on bodyX; the torso is 4 units wide with a 2-unit
        // arm square flush on each side, and the legs are two 1.4-unit columns with a 0.6-unit
        // gap.
        shapes.rect(bodyX - unit * 1.5f, headY, unit * 3f, unit * 3f);
        shapes.rect(faceX, faceY, unit * 1.6f, unit * 1.3f);
        shapes.rect(bodyX - unit * 2f, chestY + size * 0.10f, unit * 4f, size * 0.72f);
        shapes.rect(bodyX - unit * 4f, chestY + size * 0.36f, unit * 2f, unit * 2f);
        shapes.rect(bodyX + unit * 2f, chestY + size * 0.36f, unit * 2f, unit * 2f);
        shapes.rect(bodyX - unit * 1.7f, legsY, unit * 1.4f, size * 0.78f);
        shapes.rect(bodyX + unit * 0.3f, legsY, unit * 1.4f, size * 0.78f);
        shapes.rect(pouchX, pouchY, unit * 1.9f, unit * 2.1f);
    }

    private static void drawSectionFills(ShapeRenderer shapes, int slots, HighlightDrawer.Section section,
                                         SlotLayout slotLayout, SlotDrawer fills,
                                         float r, float g, float b) {
        float size = slotLayout.slotSize(section);
        // One colour serves the whole section, since every slot is filled alike.
        shapes.setColor(r, g, b, 1f);
        for (int i = 0; i < slots; i++) {
            fills.draw(slotLayout.slotX(section, i), slotLayout.slotY(section, i), size, size);
        }
    }

    private static void drawItemSlot(ShapeRenderer shapes, ItemDrawer itemDrawer, float x, float y, float size,
                                     ItemStack stack) {
        // A stack gets its item type drawn; an empty slot gets a dark, nearly opaque square
        // instead. Both are inset 2 units on each side, so a slot of size 40 gives a 36-unit
        // square.
        if (stack != null) {
            itemDrawer.draw(x + 2f, y + 2f, size - 4f, stack.type);
        } else {
            shapes.setColor(0.10f, 0.10f, 0.13f, 0.9f);
            shapes.rect(x + 2f, y + 2f, size - 4f, size - 4f);
        }
    }

    @FunctionalInterface
    public interface SlotDrawer {
        void draw(float x, float y, float w, float h);
    }

    /**
     * Receives only a square region and the item type; stack amounts are drawn as text by
     * InventoryLabels.
     */
    @FunctionalInterface
    public interface ItemDrawer {
        void draw(float x, float y, float size, Item item);
    }
}
