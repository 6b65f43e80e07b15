/*
 * Fills a reusable TooltipContent from a per-frame TooltipInput. The build method clears the
 * output and then runs four steps in order: material, item, action hint and empty slot. When there
 * is no item it promotes the fallback hint, then lays out the list box and places the slot chip.
 * The count, durability, pack and offer resolvers and the textWidth measurer come from the
 * constructor. Missing resolvers fall back to plain defaults, while a missing measurer makes build
 * return the output untouched.
 */
package game.render;

/**
 * Self-contained tooltip content builder: fills a {@link TooltipContent} with material,
 * item, action-hint and empty-slot lines and lays it out.
 */
public final class TooltipBuilder {
    /** Pre-computed inputs the builder consumes per frame. */
    public static final class TooltipInput {
        public int mouseX, mouseY;
        public int slotIndex = -1;
        public float pad, lineHeight, capHeight;
        public float panelWidth;
        public ItemStack item;
        public Material material;
        public Player equipment;
        public PlayerStats statMods;
        public String slotText;
        public int extraLevel;
        public boolean compact;
        public boolean showPrice, showOffer;
        public GameObject shop;
        public boolean materialMode;
        public boolean inventoryToggle, expanded;
        public boolean sortMode;
        public boolean unloadMode;
        public int magazineAmmo;
        public ItemStack weaponItem;
        public boolean showEmptySlot;
        public float screenWidth, screenHeight;
        public float panelX, panelY;
        /**
         * Returns this so a caller can reset and refill one instance per frame. It puts slotIndex
         * back to -1, which addEmptySlotHint rejects until a real slot is set.
         */
        public TooltipInput reset() {
            mouseX=0; mouseY=0; slotIndex=-1;
            pad=0; lineHeight=0; capHeight=0;
            panelX=0; panelY=0; panelWidth=0;
            item=null; material=null; equipment=null; statMods=null;
            slotText=null; extraLevel=0; compact=false;
            showPrice=false; showOffer=false;
            shop=null; materialMode=false;
            inventoryToggle=false; expanded=false; sortMode=false;
            unloadMode=false; magazineAmmo=0; weaponItem=null;
            showEmptySlot=false;
            screenWidth=0; screenHeight=0;
            return this;
        }
    }

    /**
     * Cached once so addEmptySlotHint can map slotIndex to an EquipSlot by declaration order
     * without building a new array on every call.
     */
    private static final EquipSlot[] EQUIP_SLOTS = EquipSlot.values();

    private final ItemCountResolver hpResolver;
    private final ItemCountResolver durabilityResolver;
    private final ItemTypeValueResolver packResolver;
    private final ItemTypeValueResolver offerResolver;
    /**
     * Measures a string's width; every layout step in TooltipContent uses it to size and ellipsize
     * boxes.
     */
    public final java.util.function.Function<String, Float> textWidth;

    public TooltipBuilder(ItemCountResolver hpResolver,
                          ItemCountResolver durabilityResolver,
                          ItemTypeValueResolver packResolver,
                          ItemTypeValueResolver offerResolver,
                          java.util.function.Function<String, Float> textWidth) {
        this.hpResolver = hpResolver;
        this.durabilityResolver = durabilityResolver;
        this.packResolver = packResolver;
        this.offerResolver = offerResolver;
        this.textWidth = textWidth;
    }

    @FunctionalInterface
    public interface ItemCountResolver {
        int resolve(ItemStack stack);
    }

    @FunctionalInterface
    public interface ItemTypeValueResolver {
        int resolve(Item type);
    }

    /** Build the populated {@link TooltipContent} for the current frame. */
    public TooltipContent build(TooltipInput in, TooltipContent out) {
        // When this guard fires, out keeps whatever the previous frame left in it, and a null out
        // is returned as null.
        if (in == null || out == null || textWidth == null) return out;
        // Required because every step appends to lines or fallbackLines. It also restores
        // titleHeight to 24, which addItemLines reads when computing titleGap.
        out.reset();

        addMaterialLines(in, out);
        addItemLines(in, out);
        // Order matters: the action hint writes only the fallback fields, and the empty-slot hint
        // runs afterwards, so a title it sets makes useFallback skip.
        addActionHint(in, out);
        addEmptySlotHint(in, out);

        // Without an item, promote the fallback hint when no title was set.
        if (in.item == null) out.useFallback();

        // This does nothing when no step produced a title, so the list geometry stays at zero.
        out.layoutLines(in.compact, in.mouseX, in.mouseY, in.screenWidth, in.screenHeight,
            in.lineHeight, textWidth);

        // setSlot also ignores an empty string, so only non-empty text turns on hasSlot.
        if (in.slotText != null) {
            out.setSlot(in.slotText, in.extraLevel, in.mouseX, in.mouseY,
                in.screenWidth, in.screenHeight, in.lineHeight, in.capHeight, textWidth);
        }
        return out;
    }

    private void addMaterialLines(TooltipInput in, TooltipContent out) {
        if (in.material == null) return;
        out.setMaterial(in.material, in.panelX, in.panelY, in.panelWidth,
            in.mouseX, in.mouseY, in.screenWidth, in.screenHeight,
            in.pad, in.lineHeight, textWidth);
    }

    public void addItemLines(TooltipInput in, TooltipContent out) {
        // An item with no type adds nothing, and build still promotes the fallback only when item
        // itself is null.
        if (in.item == null || in.item.type == null) return;

        Item type = in.item.type;
        out.title = type.getDisplayName();
        // With the titleHeight of 24 left by reset, the gap is 8 + 24 + 6 = 38. Compact mode stops
        // after the title, which gives a one-line tooltip.
        out.titleGap = 8f + out.titleHeight + 6f;
        if (in.compact) return;

        // Count / state line
        if (type == Item.FRIENDLY_TURRET && hpResolver != null) {
            // The turret and toolbox lines need their resolver; without one these types fall
            // through to the generic count line.
            out.lines.add("HP: " + hpResolver.resolve(in.item));
        } else if (type == Item.TOOLBOX && durabilityResolver != null) {
            out.lines.add("Durability: " + durabilityResolver.resolve(in.item) + "%");
        } else {
            out.lines.add("Count: " + in.item.count + " / " + type.stackSize);
        }
        out.lines.add(TooltipText.describeType(type));

        addStatLines(in.statMods, type, out);

        String useLine = TooltipText.describeUse(type);
        if (useLine != null) out.lines.add(useLine);

        // Price/offer suffix
        if (in.showPrice && in.shop != null) {
            // The pack size is floored at 1, so a missing resolver or a result of 0 prints "Single
            // item", while a result of 5 prints "Pack: 5".
            int pack = packResolver == null ? 1 : Math.max(1, packResolver.resolve(type));
            // The price is floored at 1 CR, so a catalog result of 0 or less still shows 1.
            int lotPrice = Math.max(1, ItemCatalog.priceFor(type, in.shop.hash));
            out.lines.add("Price: " + lotPrice + " CR  |  "
                + ((pack > 1) ? "Pack: " + pack : "Single item"));
        } else if (in.showOffer) {
            // A negative resolved value is shown as 0, for example -3 becomes "Offer value: 0 CR
            // each".
            int value = (offerResolver == null) ? 0 : offerResolver.resolve(type);
            out.lines.add("Offer value: " + Math.max(0, value) + " CR each");
        }
    }

    private static void addStatLines(PlayerStats statMods, Item type, TooltipContent out) {
        // Only items that occupy an equipment slot get armor and item info lines.
        if (!type.hasSlot()) return;

        int cap = (statMods == null) ? type.armor : statMods.getCapacity(type);
        // Scales become rounded percentages, for example 0.854 becomes 85. Without statMods,
        // protection comes from the type and every other scale shows 100.
        int def = Math.round(((statMods == null) ? type.protectionFactor : statMods.getWeightScale(type)) * 100f);
        int back = Math.round(((statMods == null) ? 1.0f : statMods.getBackpackScale(type)) * 100f);
        int grip = Math.round(((statMods == null) ? 1.0f : statMods.getGripScale(type)) * 100f);
        int head = Math.round(((statMods == null) ? 1.0f : statMods.getHeadScale(type)) * 100f);
        int body = Math.round(((statMods == null) ? 1.0f : statMods.getBodyScale(type)) * 100f);
        int legs = Math.round(((statMods == null) ? 1.0f : statMods.getLegScale(type)) * 100f);
        TooltipText.addArmorInfo(out.lines, cap, def, back, grip, head, body, legs);
        TooltipText.addItemInfo(out.lines, type);
    }

    public static void addActionHint(TooltipInput in, TooltipContent out) {
        // The inventory toggle takes precedence and returns before the sort and unload hints. With
        // expanded true, the title reads "Show Materials" or "Show Inventory".
        if (in.inventoryToggle) {
            String panel = in.materialMode ? "Materials" : "Inventory";
            out.fallbackTitle = (in.expanded ? "Show " : "Hide ") + panel;
            out.fallbackLines.add(in.expanded
                ? (in.materialMode ? "Expand material selection" : "Expand inventory and equipment")
                : (in.materialMode ? "Collapse material selection" : "Collapse inventory and equipment"));
            return;
        }
        // Material mode suppresses the sort and unload hints entirely.
        if (in.materialMode) return;

        if (in.sortMode) {
            out.fallbackTitle = "Sort Inventory";
            out.fallbackLines.add("Sort by type and name");
            out.fallbackLines.add("Click again to toggle ascending or descending");
            return;
        }

        if (in.unloadMode) {
            out.fallbackTitle = "Unload Weapon";
            // The ammo detail lines need positive magazine ammo and a typed weapon; otherwise two
            // instruction lines are shown instead.
            if (in.magazineAmmo > 0 && in.weaponItem != null && in.weaponItem.type != null) {
                out.fallbackLines.add("Click to move magazine ammo into inventory");
                out.fallbackLines.add(in.weaponItem.type.getDisplayName() + " loaded: " + in.magazineAmmo);
            } else {
                out.fallbackLines.add("Hold a loaded ranged weapon on the cursor");
                out.fallbackLines.add("Then click to unload its magazine");
            }
        }
    }

    /**
     * Writes to title and lines directly rather than to the fallback fields, so for an empty slot
     * this hint wins over any action hint.
     */
    public static void addEmptySlotHint(TooltipInput in, TooltipContent out) {
        if (in.materialMode) return;
        if (in.item != null) return;
        if (!in.showEmptySlot) return;
        if (in.equipment == null) return;
        // The bounds check rejects the default index of -1 and anything past the equipment slots.
        if (in.slotIndex < 0 || in.slotIndex >= EQUIP_SLOTS.length) return;

        EquipSlot slot = EQUIP_SLOTS[in.slotIndex];
        if (in.equipment.getEquipment(slot) != null) return;

        out.title = slot.label;
        out.lines.add("Empty equipment slot");
        out.lines.add(slotHint(slot));
        // These values match what useFallback sets, so layoutLines applies the wider 216 minimum
        // width here as well.
        out.titleHeight = 0f;
        out.titleGap = 8f;
    }

    private static String slotHint(EquipSlot slot) {
        // This switch expression has no default, so every EquipSlot constant must have a case here
        // for the class to compile.
        return switch (slot) {
            case HEAD -> "Helmet or head armor";
            case CHEST -> "Chest armor";
            case BACK -> "Parachute or auxiliary jetpack";
            case LEG -> "Leg gear";
            case LEG_ARMOR -> "Leg armor";
            case FEET -> "Boots";
            case BACKPACK -> "Backpack for extra slots";
            case GLOVES -> "Gloves";
            case FACE -> "Mask or face gear";
            case LEG_POUCH -> "Leg pouch (ammo or healing)";
        };
    }
}
