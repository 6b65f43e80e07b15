/*
 * Fills a single reusable PanelState from a scroll panel's layout stats, the injected suppliers
 * and mappers, and the per-call arguments. Each buildState call overwrites every field of that
 * same instance and returns it, so a caller holding an earlier result sees it change and two
 * states cannot be kept at once. Suppliers are read and mappers applied once per call, in
 * field-assignment order.
 */
package game.render;

public final class PanelStateBuilder {
    @FunctionalInterface
    public interface FloatSupplier {
        float get();
    }

    @FunctionalInterface
    public interface FloatMapper {
        float map(float value);
    }

    /**
     * Shared holder returned by every buildState call; its contents hold only until the next call.
     */
    private final PanelRenderer.PanelState stateHolder = new PanelRenderer.PanelState();
    private final float ROW_SCALE = 0.82f;
    private final float BASE_HEIGHT = 12f;
    private final FloatSupplier zoomSupplier;
    private final FloatSupplier scrollSupplier;
    private final FloatMapper mapY;
    private final FloatMapper mapHeight;
    private final InventoryRenderer.ItemDrawer sortOrderSource;
    private final InventoryRenderer.SlotDrawer sortKeySource;
    private final Layout sortSource;
    private final Layout.RectDrawer sortFilter;
    private final FloatMapper mapWidth;
    private final FloatSupplier sourceSupplier;

    // rowScale and baseHeight are ignored; the fixed values above are used instead.
    public PanelStateBuilder(float rowScale, float baseHeight, FloatMapper mapHeight, FloatSupplier sourceSupplier, FloatMapper mapWidth, FloatMapper mapY, FloatSupplier zoomSupplier, FloatSupplier scrollSupplier, InventoryRenderer.ItemDrawer sortOrderSource, InventoryRenderer.SlotDrawer sortKeySource, Layout sortSource, Layout.RectDrawer sortFilter) {
        this.mapHeight = mapHeight;
        this.sourceSupplier = sourceSupplier;
        this.mapWidth = mapWidth;
        this.mapY = mapY;
        this.zoomSupplier = zoomSupplier;
        this.scrollSupplier = scrollSupplier;
        this.sortOrderSource = sortOrderSource;
        this.sortKeySource = sortKeySource;
        this.sortSource = sortSource;
        this.sortFilter = sortFilter;
    }

    /**
     * panel must not be null, since its layout and fields are read unconditionally; the suppliers
     * and mappers are likewise called without null checks.
     */
    public final PanelRenderer.PanelState buildState(ScrollPlacer panel, Player slots, boolean useKeyGrid, int startIndex, int visible, SlotLayout sortKeys, ItemHoverResolver.State hoverState, boolean dragging, ContainerPanel containerPanel, boolean selectedBlock, Material sortfilter, HudPainter filter) {
        ItemStats stats = panel.layout;
        stateHolder.visible = panel.active;
        stateHolder.rowScale = ROW_SCALE;
        stateHolder.left = stats.armor;
        // Durability feeds both mapHeight and mapY, while armor feeds both left directly and
        // mapWidth.
        stateHolder.mappedHeight = mapHeight.map(stats.durability);
        stateHolder.width = stats.baseValue;
        stateHolder.sourceValue = sourceSupplier.get();
        stateHolder.mappedWidth = mapWidth.map(stats.armor);
        stateHolder.mappedY = mapY.map(stats.durability);
        stateHolder.zoom = zoomSupplier.get();
        stateHolder.scroll = scrollSupplier.get();
        stateHolder.slots = slots;
        stateHolder.ascending = useKeyGrid;
        stateHolder.firstIndex = startIndex;
        stateHolder.count = visible;
        stateHolder.sortKeys = sortKeys;
        stateHolder.sortOrder = sortOrderSource;
        stateHolder.sortSource = sortKeySource;
        stateHolder.headerCell = stats.primaryBounds;
        stateHolder.focusCell = stats.secondaryBounds;
        // Selection is true only when a hover state exists and its inventoryToggle is set; a null
        // hover state means no selection.
        stateHolder.hasSelection = hoverState != null && hoverState.inventoryToggle;
        stateHolder.dragging = dragging;
        // Without a container panel, the left, middle and right cells are all set to null rather
        // than keeping values from the previous call.
        stateHolder.leftCell = containerPanel == null ? null : containerPanel.primaryBounds;
        // selectedBlock true picks the ascending sort icon, false the descending one.
        ButtonIcons.IconType iconType = selectedBlock ? ButtonIcons.IconType.SORT_ASC : ButtonIcons.IconType.SORT_DESC;
        stateHolder.sortDirection = iconType;
        stateHolder.midCell = containerPanel == null ? null : containerPanel.auxBounds;
        stateHolder.rightCell = containerPanel == null ? null : containerPanel.thumbBounds;
        stateHolder.grid = sortSource;
        stateHolder.selected = sortfilter;
        stateHolder.handleX = panel.originX;
        stateHolder.handleY = panel.originY;
        stateHolder.handleWidth = panel.spanWidth;
        stateHolder.handleRight = panel.scrollX;
        // Handle height is always the fixed 12, whatever the panel's own size.
        stateHolder.handleHeight = BASE_HEIGHT;
        stateHolder.drawer = sortFilter;
        stateHolder.filter = filter;
        return stateHolder;
    }
}
