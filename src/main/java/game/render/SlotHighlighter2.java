/*
 * Outlines every slot whose item pairs with a given stack as weapon and ammunition. drawHighlights
 * first rejects items that can be in no pair, sets one gold colour, then walks the inventory,
 * backpack and pouch through drawSlotHighlights and last the player's equipment grid layer by
 * layer. Pairing is decided by isLinkedTo through Item.findAmmoFor on an item's action, and
 * drawHighlightRect draws every outline. The caller must have begun the renderer.
 */
package game.render;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

public final class SlotHighlighter2 {

    private SlotHighlighter2() {
    }

    public static void drawHighlights(
        ShapeRenderer shapeRenderer,
        ItemStack slotItem,
        Inventory2 inventory,
        int inventoryStart,
        Inventory2 backpack,
        int backpackSlots,
        Inventory2 pouch,
        int pouchStart,
        SlotLayout layout,
        SlotGrid grid,
        GameObject player
    ) {
        if (shapeRenderer == null || slotItem == null || layout == null) {
            return;
        }
        ItemStack sourceStack = slotItem;
        Item sourceItem = sourceStack.type;
        if (!isContained(sourceItem)) {
            return;
        }

        shapeRenderer.setColor(0.98f, 0.86f, 0.30f, 1f);
        // inventoryStart, backpackSlots and pouchStart act as slot counts: each section walks
        // indices from 0 up to that count, capped at the inventory's length.
        drawSlotHighlights(shapeRenderer, sourceItem, inventory, inventoryStart, HighlightDrawer.Section.INVENTORY, layout);
        drawSlotHighlights(shapeRenderer, sourceItem, backpack, backpackSlots, HighlightDrawer.Section.BACKPACK, layout);
        drawSlotHighlights(shapeRenderer, sourceItem, pouch, pouchStart, HighlightDrawer.Section.POUCH, layout);

        if (grid == null || player == null) {
            return;
        }
        // Equipment stacks are looked up per layer index; only layers whose stack pairs with the
        // source get an outline, placed by the grid's own slot coordinates.
        for (int layer = 0; layer < grid.layers; layer++) {
            ItemStack playerStack = SlotAccess.getPlayerSlot(player, layer);
            if (playerStack == null) {
                continue;
            }
            ItemStack targetStack = playerStack;
            Item targetItem = targetStack.type;
            if (!isLinkedTo(sourceItem, targetItem)) {
                continue;
            }
            float x = grid.slotX(layer);
            float y = grid.slotY(layer);
            float w = grid.cellSize;
            float h = grid.cellSize;
            // Same 2-unit margin as the section slots, so both kinds of outline line up.
            drawHighlightRect(shapeRenderer, x - 2f, y - 2f, w + 4f, h + 4f);
        }
    }

    /**
     * A supplier-driven walk of the same sections: each supply call is taken as the next slot,
     * once per index for inventory, backpack and pouch and once per grid layer for the player. The
     * position suppliers and cell sizes only gate whether a section is walked, and defaultDraw is
     * only null-checked.
     */
    private static void drawHighlightsFromSuppliers(
        ShapeRenderer shapeRenderer,
        ItemStack slotItem,
        int inventorySize,
        ItemSupplier inventorySlots,
        FloatSupplier inventoryX,
        FloatSupplier inventoryY,
        float inventoryCell,
        int backpackSize,
        ItemSupplier backpackSlots,
        FloatSupplier backpackX,
        FloatSupplier backpackY,
        float backpackCell,
        int pouchSize,
        ItemSupplier pouchSlots,
        FloatSupplier pouchX,
        FloatSupplier pouchY,
        float pouchCell,
        SlotGrid grid,
        ItemSupplier player,
        Callback defaultDraw
    ) {
        if (shapeRenderer == null || slotItem == null || defaultDraw == null) {
            return;
        }
        ItemStack sourceStack = slotItem;
        Item sourceItem = sourceStack.type;
        if (!isContained(sourceItem)) {
            return;
        }

        // Only checks the links; nothing is drawn here.
        shapeRenderer.setColor(0.98f, 0.86f, 0.30f, 1f);
        if (inventorySlots != null && inventoryX != null && inventoryY != null && inventorySize > 0) {
            for (int i = 0; i < inventorySize; i++) {
                ItemStack stack = inventorySlots.supply();
                if (stack == null) {
                    continue;
                }
                ItemStack targetStack = stack;
                Item targetItem = targetStack.type;
                isLinkedTo(sourceItem, targetItem);
            }
        }

        if (backpackSlots != null && backpackX != null && backpackY != null && backpackSize > 0) {
            for (int i = 0; i < backpackSize; i++) {
                ItemStack stack = backpackSlots.supply();
                if (stack == null) {
                    continue;
                }
                ItemStack targetStack = stack;
                Item targetItem = targetStack.type;
                isLinkedTo(sourceItem, targetItem);
            }
        }

        if (pouchSlots != null && pouchX != null && pouchY != null && pouchSize > 0) {
            for (int i = 0; i < pouchSize; i++) {
                ItemStack stack = pouchSlots.supply();
                if (stack == null) {
                    continue;
                }
                ItemStack targetStack = stack;
                Item targetItem = targetStack.type;
                isLinkedTo(sourceItem, targetItem);
            }
        }

        if (grid == null || player == null) {
            return;
        }
        for (int layer = 0; layer < grid.layers; layer++) {
            ItemStack playerStack = player.supply();
            if (playerStack == null) {
                continue;
            }
            ItemStack targetStack = playerStack;
            Item targetItem = targetStack.type;
            if (!isLinkedTo(sourceItem, targetItem)) {
                continue;
            }
            grid.slotX(layer);
            grid.slotY(layer);
        }
    }

    private static void drawSlotHighlights(
        ShapeRenderer shapeRenderer,
        Item sourceItem,
        Inventory2 inventory,
        int limit,
        HighlightDrawer.Section section,
        HighlightDrawer.Coords coords
    ) {
        if (inventory == null || limit <= 0) {
            return;
        }
        Inventory2 targetInventory = inventory;
        // A limit above the slot array length is cut down, so a limit of 12 on a 9-slot inventory
        // walks indices 0 to 8.
        int maxSlots = Math.min(limit, inventory.slots.length);
        // The cell size is read once per section, so all of its slots share one outline size.
        float cell = coords.slotSize(section);
        for (int i = 0; i < maxSlots; i++) {
            ItemStack stack = inventory.getItem(i);
            if (stack == null) {
                continue;
            }
            ItemStack targetStack = stack;
            Item targetItem = targetStack.type;
            boolean linked = isLinkedTo(sourceItem, targetItem);
            if (!linked) continue;
            drawHighlightRect(shapeRenderer, coords.slotX(section, i) - 2f, coords.slotY(section, i) - 2f, cell + 4f, cell + 4f);
        }
    }

    /**
     * The second rect sits one unit further out on every side, giving a two-line border when the
     * renderer draws outlines.
     */
    private static void drawHighlightRect(ShapeRenderer shapeRenderer, float x, float y, float w, float h) {
        shapeRenderer.rect(x, y, w, h);
        shapeRenderer.rect(x - 1f, y - 1f, w + 2f, h + 2f);
    }

    /**
     * A weapon source links to the one item findAmmoFor returns for its action; an ammo source
     * links to every item whose action maps back to it. A stack of the same item as the source is
     * never linked.
     */
    private static boolean isLinkedTo(Item sourceItem, Item targetItem) {
        if (sourceItem == null || targetItem == null || sourceItem == targetItem) {
            return false;
        }
        if (sourceItem.isAmmo()) {
            return Item.findAmmoFor(targetItem.action) == sourceItem;
        }
        Item linkedAmmo = Item.findAmmoFor(sourceItem.action);
        return linkedAmmo != null && targetItem == linkedAmmo;
    }

    private static boolean isContained(Item item) {
        if (item == null) return false;
        // An item qualifies if it is ammo or its action has ammo; anything else can pair with
        // nothing, so drawing stops early.
        return item.isAmmo() || Item.findAmmoFor(item.action) != null;
    }

    @FunctionalInterface
    public interface ItemSupplier {
        ItemStack supply();
    }

    @FunctionalInterface
    public interface FloatSupplier {
        float value();
    }

    @FunctionalInterface
    public interface Callback {
        void run();
    }
}
