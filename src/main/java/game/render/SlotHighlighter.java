/*
 * Highlights inventory slots whose items fit the current context: a station slot being filled, the
 * equipment row, a hovered pouch, or a hovered FACE or LEG_POUCH header. highlight runs up to four
 * passes. Before each pass it sets mode and related fields, then hands itself to HighlightDrawer
 * as the predicate, which calls test for every occupied slot. The fields therefore only mean
 * something during highlight, which resets them to NONE before returning.
 */
package game.render;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

public final class SlotHighlighter implements HighlightDrawer.Predicate {
    private static final EquipSlot[] ITEMS = EquipSlot.values();

    public interface Filter {
        boolean matchesType(Item item);
        boolean matchesStation(GameObject station, int slotIndex, Item item);
    }

    enum Mode {
        NONE, STATION, EQUIPMENT, POUCH, CHARACTER
    }

    private final Filter filter;
    private Mode mode = Mode.NONE;
    private GameObject container;
    private int slotIndex = -1;
    private boolean showAmmo;
    private boolean showBandage;
    private EquipSlot faceType;

    public SlotHighlighter(Filter filter) {
        this.filter = filter;
    }

    public void highlight(ShapeRenderer shapes, boolean materialMode, Inventory2 hotbar, int hotbarSlots,
                          Inventory2 backpack, int backpackCap, Inventory2 legPouch, int legPouchCap,
                          SlotLayout layout, GameObject openContainer, int openSlot, boolean showEquipmentRow,
                          boolean backpackOpen, int hoverPouchIndex, Item holdingItem, int hoverEquipIndex) {
        // Material mode disables all highlighting, and so does a missing renderer, hotbar, layout
        // or filter.
        if (materialMode || shapes == null || hotbar == null || layout == null || filter == null) return;
        // With the backpack closed, the first two passes pass null containers and zero capacity,
        // so they cover only the hotbar.
        Inventory2 overlayBackpack = backpackOpen ? backpack : null;
        int overlayBackpackCap = backpackOpen ? backpackCap : 0;
        Inventory2 overlayLegPouch = backpackOpen ? legPouch : null;
        int overlayLegPouchCap = backpackOpen ? legPouchCap : 0;

        // The station pass runs only for a slot that canUseStation accepts; later passes draw over
        // the same slots.
        if (openContainer != null && openSlot >= 0 && canUseStation(openContainer, openSlot)) {
            mode = Mode.STATION;
            container = openContainer;
            slotIndex = openSlot;
            drawHighlight(shapes, hotbar, hotbarSlots, overlayBackpack, overlayBackpackCap, overlayLegPouch, overlayLegPouchCap, layout, 0.98f, 0.86f, 0.3f);
        }

        if (showEquipmentRow) {
            mode = Mode.EQUIPMENT;
            drawHighlight(shapes, hotbar, hotbarSlots, overlayBackpack, overlayBackpackCap, overlayLegPouch, overlayLegPouchCap, layout, 0.72f, 0.88f, 0.4f);
        }

        // The pouch and character passes need the open backpack, and the early exit still resets
        // the mode.
        if (!backpackOpen) {
            reset();
            return;
        }

        if (hoverPouchIndex >= 0) {
            // A combined pouch splits by hovered index: 0 or 1 shows ammo, 2 shows healing items,
            // and any other index shows neither.
            showAmmo = holdingItem == Item.AMMO_POUCH || (holdingItem == Item.COMBINED_POUCH && hoverPouchIndex <= 1);
            showBandage = holdingItem == Item.BANDAGE_POUCH || (holdingItem == Item.COMBINED_POUCH && hoverPouchIndex == 2);
            mode = Mode.POUCH;
            // The pouch and character passes include the backpack but omit the leg pouch.
            drawHighlight(shapes, hotbar, hotbarSlots, backpack, backpackCap, null, 0, layout, 0.88f, 0.72f, 0.26f);
        }

        // An out-of-range equipment index gives no type, so no character pass runs.
        EquipSlot hoverType = hoverEquipIndex >= 0 && hoverEquipIndex < ITEMS.length ? ITEMS[hoverEquipIndex] : null;
        if (hoverType == EquipSlot.FACE || hoverType == EquipSlot.LEG_POUCH) {
            faceType = hoverType;
            mode = Mode.CHARACTER;
            drawHighlight(shapes, hotbar, hotbarSlots, backpack, backpackCap, null, 0, layout, 0.88f, 0.72f, 0.26f);
        }
        reset();
    }

    @Override
    public boolean test(Item item) {
        // A null item, or NONE mode, matches nothing.
        if (item == null) return false;
        return switch (mode) {
            case STATION -> filter.matchesStation(container, slotIndex, item);
            case EQUIPMENT -> filter.matchesType(item);
            case POUCH -> (showAmmo && item.isAmmo()) || (showBandage && item.isHealing());
            case CHARACTER -> faceType != null && item.isInSlot(faceType);
            default -> false;
        };
    }

    private void drawHighlight(ShapeRenderer shapes, Inventory2 hotbar, int hotbarSlots,
                              Inventory2 backpack, int backpackCap, Inventory2 legPouch, int legPouchCap,
                              HighlightDrawer.Coords layout, float red, float green, float blue) {
        HighlightDrawer.draw(shapes, hotbar, hotbarSlots, backpack, backpackCap, legPouch, legPouchCap, layout, this, red, green, blue);
    }

    private void reset() {
        mode = Mode.NONE;
        container = null;
        slotIndex = -1;
        showAmmo = false;
        showBandage = false;
        faceType = null;
    }

    private static boolean canUseStation(GameObject openContainer, int openSlot) {
        if (openContainer == null || openSlot < 0) return false;
        // Furnace, ammo press, anvil and workbench accept slots 0 and 1, the advanced workbench
        // accepts 0 to 3, and any other kind accepts none. For example, slot 2 on a workbench
        // gives false and skips the station pass.
        if (openContainer.kind == EntityType.FURNACE) return openSlot == 0 || openSlot == 1;
        if (openContainer.kind == EntityType.AMMO_PRESS) return openSlot == 0 || openSlot == 1;
        if (openContainer.kind == EntityType.ANVIL) return openSlot == 0 || openSlot == 1;
        if (openContainer.kind == EntityType.WORKBENCH) return openSlot == 0 || openSlot == 1;
        if (openContainer.kind == EntityType.ADVANCED_WORKBENCH) return openSlot == 0 || openSlot == 1 || openSlot == 2 || openSlot == 3;
        return false;
    }
}
