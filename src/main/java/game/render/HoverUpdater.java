/*
 * Turns one frame's mouse and UI request into hover state, tooltip content and a label. update
 * copies the request into a reusable Input2 and lets the ItemHoverResolver fill hoverState. It
 * then merges that state with request fields into a TooltipInput, which the TooltipBuilder renders
 * into tooltipContent. Every scratch object and the returned Result are created once and
 * overwritten on each call, so callers always receive the same Result instance, and its contents
 * change on the next update.
 */
package game.render;

import java.util.function.IntSupplier;

public final class HoverUpdater {
    @FunctionalInterface
    public interface HiddenChecker {
        boolean isHidden(GameObject entity);
    }

    @FunctionalInterface
    public interface ItemFinder {
        GameObject find(float tileX, float tileY);
    }

    @FunctionalInterface
    public interface LabelProvider {
        String label(GameObject entity);
    }

    public final ItemHoverResolver resolver;
    public final TooltipBuilder slotStates;
    public final ItemFinder finder;
    public final HiddenChecker hiddenCheck;
    public final LabelProvider labeler;
    /**
     * Read only when the mouse is over the panel's thumb bounds; a null supplier reports 0.
     */
    public final IntSupplier stackCountSupplier;
    /**
     * Scratch objects reused on every update instead of being allocated per call.
     */
    public final ItemHoverResolver.Input2 inputState = new ItemHoverResolver.Input2();
    public final ItemHoverResolver.State hoverState = new ItemHoverResolver.State();
    public final TooltipBuilder.TooltipInput tooltipState = new TooltipBuilder.TooltipInput();
    public final TooltipContent tooltipContent = new TooltipContent();
    public final Target bounds = new Target();
    public final Result result = new Result();

    public HoverUpdater(ItemHoverResolver resolver, TooltipBuilder slotStates, ItemFinder finder,
                        HiddenChecker hiddenCheck, LabelProvider labeler, IntSupplier stackCountSupplier) {
        this.resolver = resolver;
        this.slotStates = slotStates;
        this.finder = finder;
        this.hiddenCheck = hiddenCheck;
        this.labeler = labeler;
        this.stackCountSupplier = stackCountSupplier;
    }

    public Result update(Request request) {
        // A null request changes nothing and returns the previous call's Result.
        if (request == null) return result;
        // buildTooltip reads hoverState, which only the resolver call inside copyInput refreshes,
        // so this order is required.
        copyInput(request);
        buildTooltip(request);
        result.state = hoverState;
        result.content = tooltipContent;
        return result;
    }

    private void copyInput(Request request) {
        // Reset first so that references from an earlier request, such as a player or panel, never
        // carry over.
        inputState.reset();
        inputState.mouseX = request.mouseX;
        inputState.mouseY = request.mouseY;
        inputState.materialMode = request.materialMode;
        inputState.holdingKey = request.holdingKey;
        inputState.expanded = request.expanded;
        inputState.showEmptySlot = request.showEmptySlot;
        inputState.useFallback = request.useFallback;
        inputState.material = request.material;
        inputState.player = request.player;
        inputState.primaryEntity = request.primaryEntity;
        inputState.secondaryEntity = request.secondaryEntity;
        inputState.itemStats = request.itemStats;
        inputState.layout = request.layout;
        inputState.panel = request.panel;
        resolver.update(inputState, hoverState);
    }

    private void buildTooltip(Request request) {
        // The label is built before tooltipState is reset; it lives in result.label, not in
        // tooltipState.
        Label label = buildLabel(request);
        tooltipState.reset();
        tooltipState.material = hoverState.material;
        tooltipState.item = hoverState.item;
        tooltipState.compact = hoverState.compact;
        tooltipState.showPrice = hoverState.showPrice;
        tooltipState.showOffer = hoverState.showOffer;
        tooltipState.shop = request.secondaryEntity;
        tooltipState.materialMode = request.materialMode;
        tooltipState.inventoryToggle = hoverState.inventoryToggle;
        tooltipState.expanded = request.expanded;
        // Both flags are point-in-rect tests against the open panel; a missing panel or missing
        // bounds gives false.
        tooltipState.sortMode = containsPoint(request.panel == null ? null : request.panel.primaryBounds, request);
        tooltipState.unloadMode = containsPoint(request.panel == null ? null : request.panel.thumbBounds, request);
        // Ammo and weapon item are filled only in unload mode; otherwise they keep whatever
        // reset() left.
        if (tooltipState.unloadMode) {
            tooltipState.magazineAmmo = stackCountSupplier == null ? 0 : stackCountSupplier.getAsInt();
            tooltipState.weaponItem = request.weaponItem;
        }
        tooltipState.showEmptySlot = request.showEmptySlot;
        tooltipState.slotIndex = hoverState.equipSlotIndex;
        tooltipState.equipment = request.player;
        tooltipState.statMods = request.playerStats;
        // label.level carries the colour value passed to Label.set, not a count.
        tooltipState.slotText = label.name;
        tooltipState.extraLevel = label.level;
        tooltipState.mouseX = request.mouseX;
        tooltipState.mouseY = request.mouseY;
        tooltipState.panelX = request.panelX;
        tooltipState.panelY = request.panelY;
        tooltipState.panelWidth = request.panelWidth;
        tooltipState.screenWidth = request.screenWidth;
        tooltipState.screenHeight = request.screenHeight;
        tooltipState.pad = request.pad;
        tooltipState.lineHeight = request.lineHeight;
        tooltipState.capHeight = request.capHeight;
        // The builder writes into the shared tooltipContent, which update then exposes through
        // Result.
        slotStates.build(tooltipState, tooltipContent);
    }

    private Label buildLabel(Request request) {
        // Reuses result.label, so every early return leaves name null and level 0.
        Label label = result.label.reset();
        if (isBlocked(request)) return label;
        // A non-empty label material takes priority over the world lookup and supplies its own
        // name and colour.
        if (request.labelMaterial != null && request.labelMaterial != Material.EMPTY) return label.set(request.labelMaterial.name(), request.labelMaterial.color);
        if (finder == null) return label;
        // Adds half a tile to probe the tile centre: tile (4, 7) is looked up at (4.5, 7.5).
        GameObject mark = finder.find(request.tileX + 0.5f, request.tileY + 0.5f);
        if (mark == null || hiddenCheck != null && hiddenCheck.isHidden(mark)) return label;
        // Decodes the level from the object's packed depth, then decodes the fluid using that
        // level; with no fluid the label falls back to 0x7f7f7fff.
        int level = FluidStateUtil.unpackLevel(mark.depth, 0, 3);
        Material fluid = FluidStateUtil.unpackFluid(mark.depth, level, 3);
        String name = labeler == null ? null : labeler.label(mark);
        return label.set(name, fluid == null ? 0x7f7f7fff : fluid.color);
    }

    /**
     * The label is suppressed when the request asks for it, or when the mouse is over the stats
     * bounds, the target hit areas, the panel bounds or the container grid. The checks run in that
     * order, and the first hit returns true.
     */
    private boolean isBlocked(Request request) {
        ItemStats stats = request.itemStats;
        Target target = request.target;
        if (request.suppressHover) return true;
        if (stats != null && (containsPoint(stats.primaryBounds, request) || containsPoint(stats.secondaryBounds, request))) return true;
        if (target != null && stats != null) {
            // The shared bounds Target is reconfigured from stats.armor and the target's hit
            // geometry before each test.
            bounds.configure(stats.armor, target.hitY, target.hitWidth, target.hitHeight, target.box, target.bounds, target.shape);
            if (HitChecks.hitsAny(request.mouseX, request.mouseY, bounds, request.checkItems, request.checkBounds)) return true;
        }
        if (HitTest.hitsPanel(request.mouseX, request.mouseY, request.panelBounds)) return true;
        return request.panel != null && request.panel.panel != null && HitTest.contains(request.mouseX, request.mouseY, request.panel.panel.originX, request.panel.panel.originY, request.panel.panel.gridWidth, request.panel.panel.gridHeight);
    }

    public static boolean containsPoint(Rect rect, Request request) {
        return rect != null && rect.contains(request.mouseX, request.mouseY);
    }

    /**
     * Mutable per-frame input filled by the caller; tileX and tileY are whole tile coordinates
     * that buildLabel centres on.
     */
    public static final class Request {
        public int mouseX, mouseY, tileX, tileY;
        public boolean materialMode, holdingKey, expanded, showEmptySlot, useFallback, suppressHover, checkItems, checkBounds;
        public Material material;
        public Material labelMaterial;
        public Player player;
        public PlayerStats playerStats;
        public ItemStack weaponItem;
        public GameObject primaryEntity, secondaryEntity;
        public ItemStats itemStats;
        public SlotLayout layout;
        public ContainerPanel panel;
        public Target target;
        public PanelBounds panelBounds;
        public float panelX, panelY, panelWidth, screenWidth, screenHeight, pad, lineHeight, capHeight;
    }

    public static final class Label {
        public String name;
        public int level;
        Label() {}
        Label reset() {
            name = null;
            level = 0;
            return this;
        }
        public Label set(String name, int level) {
            this.name = name;
            this.level = level;
            return this;
        }
    }

    /**
     * Reusable holder: state and content point at the updater's own fields, and label is owned
     * here.
     */
    public static final class Result {
        public ItemHoverResolver.State state;
        public TooltipContent content;
        public final Label label = new Label();
    }
}
