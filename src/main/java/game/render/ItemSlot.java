/*
 * Mutable holder for the item, text, flags and fill level shown in one slot; setAll writes every
 * field in one call and returns the slot for chaining, and reset restores the blank state through
 * it.
 */
package game.render;

/**
 * Display state of an item slot.
 */
public final class ItemSlot {
    public Item item;
    public String title;
    public String subtitle;
    public String tooltip;
    public String footer;
    public boolean locked;
    public boolean empty;
    public boolean selected;
    public float fill;
    public TooltipBounds owner;

    public ItemSlot() {
        reset();
    }

    private ItemSlot(Item item, String title, String subtitle, String tooltip, String footer, boolean locked, boolean empty, boolean selected, float fill, TooltipBounds owner) {
        setAll(item, title, subtitle, tooltip, footer, locked, empty, selected, fill, owner);
    }

    public final ItemSlot setAll(Item item, String title, String subtitle, String tooltip, String footer, boolean locked, boolean empty, boolean selected, float fill, TooltipBounds owner) {
        this.item = item;
        this.title = title;
        this.subtitle = subtitle;
        this.tooltip = tooltip;
        this.footer = footer;
        this.locked = locked;
        this.empty = empty;
        this.selected = selected;
        // fill is clamped into 0..1, so 1.5 is stored as 1 and -0.2 as 0.
        this.fill = Math.max(0.0f, Math.min(1.0f, fill));
        this.owner = owner;
        return this;
    }

    public final ItemSlot reset() {
        // Reset leaves all four text fields as empty strings rather than null, with item and owner
        // null and every flag false.
        return setAll(null, "", "", "", "", false, false, false, 0.0f, null);
    }
}
