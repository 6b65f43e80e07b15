/*
 * Packs everything one frame needs to draw into a single RenderState, which SceneRenderer later
 * reads. The constructor fixes the long-lived collaborators: renderers, formatters, highlighters
 * and the highlight geometry suppliers. buildState copies them into the state along with the
 * per-frame inputs. It unwraps nullable holders such as target, layer result, hover result,
 * binding and panel state into flat fields, with null, zero or false defaults. It then derives the
 * resolved hover item, the material colour and the slot highlight box. Every call returns the same
 * RenderState instance, so each call overwrites the previous frame's values.
 */
package game.render;

import com.badlogic.gdx.graphics.OrthographicCamera;

import java.util.List;

public final class FrameStateBuilder {
    private final ItemPanelRenderer settings;
    private final Layout theme;
    private final PerfOverlayText palette;
    private final UnitSprites2 overlay;
    private final PanelLayer.PositionUpdater hoverStyle;
    private final PanelLayer.OutlineDrawer selectStyle;
    private final ItemPanelRenderer2.FillDrawer fontStyle;
    private final InventoryLabels.SlotLabeler iconStyle;
    private final InventoryLabels.AmountFormatter labelStyle;
    private final InventoryLabels.TextWidthMeter boardProvider;
    private final InventoryLabels.SlotNameProvider boardLayout;
    private final SlotHighlighter animation;
    private final SizeSupplier sizeSupplier;
    private final XCoordinateSupplier xSupplier;
    private final YCoordinateSupplier ySupplier;
    private final TargetResolver targetResolver;
    /**
     * Created once and reused. Every buildState call mutates and returns this object, so a caller
     * holding an earlier result sees it change on the next build.
     */
    private final RenderState renderState = new RenderState();

    /**
     * Stores each collaborator as given, with no checks. The three coordinate suppliers and the
     * target resolver may be null, which later code treats as no highlight and no resolved item.
     */
    public FrameStateBuilder(
        ItemPanelRenderer settings,
        Layout theme,
        PerfOverlayText palette,
        UnitSprites2 overlay,
        PanelLayer.PositionUpdater hoverStyle,
        PanelLayer.OutlineDrawer selectStyle,
        ItemPanelRenderer2.FillDrawer fontStyle,
        InventoryLabels.SlotLabeler iconStyle,
        InventoryLabels.AmountFormatter labelStyle,
        InventoryLabels.TextWidthMeter boardProvider,
        InventoryLabels.SlotNameProvider boardLayout,
        SlotHighlighter animation,
        SizeSupplier sizeSupplier,
        XCoordinateSupplier xSupplier,
        YCoordinateSupplier ySupplier,
        TargetResolver targetResolver
    ) {
        this.settings = settings;
        this.theme = theme;
        this.palette = palette;
        this.overlay = overlay;
        this.hoverStyle = hoverStyle;
        this.selectStyle = selectStyle;
        this.fontStyle = fontStyle;
        this.iconStyle = iconStyle;
        this.labelStyle = labelStyle;
        this.boardProvider = boardProvider;
        this.boardLayout = boardLayout;
        this.animation = animation;
        this.sizeSupplier = sizeSupplier;
        this.xSupplier = xSupplier;
        this.ySupplier = ySupplier;
        this.targetResolver = targetResolver;
    }

    /**
     * Assigns the fields of the shared state on every call, so nothing from the previous frame
     * survives unless it is passed in again. Order matters inside the body: hoverSlot, ascending
     * and layerGroup must be assigned before the later steps that read them back from the state.
     */
    public RenderState buildState(
        OrthographicCamera camera,
        OrthographicCamera overlayCamera,
        float zoom,
        boolean showLabels,
        Player player,
        HudPainter hud,
        Target target,
        PanelBounds panelBounds,
        LayerBundle.Result layerResult,
        LabelSet labels,
        ItemSlot itemSlot,
        HoverUpdater.Result hoverResult,
        PanelRenderer.PanelState panelState,
        SlotLayout slotLayout,
        ContainerPanel container,
        ItemPanelRenderer.PanelRequest panelRequest,
        SlotBinding binding,
        PanelCache panelCache,
        int mouseX,
        int mouseY,
        float anchorX,
        float anchorY,
        float anchorZ,
        float layoutScale,
        boolean showHud,
        int hoverIndex,
        boolean barsVisible,
        boolean showOutlines,
        boolean showDecor,
        boolean showOverlay,
        boolean showMinimap,
        float labelScale,
        int selectedSlot,
        PerformanceTracker perf,
        int viewportX,
        int viewportY,
        int viewWidth,
        int viewHeight,
        int rowCount,
        List logEntries,
        List items,
        TerminalMessage message,
        CharSequence sequence,
        List warnings,
        int screenWidth,
        int screenHeight
    ) {
        renderState.camera = camera;
        renderState.overlayCamera = overlayCamera;
        renderState.zoom = zoom;
        renderState.cursorHeld = showLabels;
        renderState.player = player;
        renderState.hud = hud;
        renderState.target = target;
        // A null target clears shape, bounds and box together, so no part of a previous target
        // remains.
        renderState.targetShape = target == null ? null : target.shape;
        renderState.targetBounds = target == null ? null : target.bounds;
        renderState.targetBox = target == null ? null : target.box;
        renderState.panelBounds = panelBounds;
        // Both layerGroup and vehicleStatus come from the layer result and are null without it;
        // dialogPanel further down reads layerGroup, so this assignment must come first.
        renderState.layerGroup = layerResult == null ? null : layerResult.group;
        renderState.vehicleStatus = layerResult == null ? null : layerResult.lights;
        renderState.labels = labels;
        renderState.itemSlot = itemSlot;
        renderState.tooltip = hoverResult == null ? null : hoverResult.content;
        renderState.hoverSlot = hoverResult == null ? null : hoverResult.state;
        renderState.panelState = panelState;
        renderState.slotLayout = slotLayout;
        renderState.container = container;
        renderState.itemPanel = settings;
        renderState.panelRequest = panelRequest;
        renderState.bindingOwner = binding == null ? null : binding.owner;
        renderState.bindingSource = binding == null ? null : binding.source;
        renderState.bindingTarget = binding == null ? null : binding.target;
        renderState.mouseX = mouseX;
        renderState.mouseY = mouseY;
        // Without a panel state the panel counts as hidden and not ascending, with firstIndex and
        // count at 0.
        renderState.panelVisible = panelState != null && panelState.visible;
        renderState.ascending = panelState != null && panelState.ascending;
        renderState.firstIndex = panelState == null ? 0 : panelState.firstIndex;
        renderState.count = panelState == null ? 0 : panelState.count;
        // The resolver is called only when a hover slot exists with a non-negative pouchIndex. A
        // negative index or a missing resolver leaves resolvedItem null.
        renderState.resolvedItem = renderState.hoverSlot != null && renderState.hoverSlot.pouchIndex >= 0 && targetResolver != null
            ? targetResolver.resolve()
            : null;
        renderState.palette = theme;
        renderState.layoutScale = layoutScale;
        renderState.showHud = showHud;
        renderState.statusValue = hoverIndex;
        renderState.barsVisible = barsVisible;
        renderState.showOutlines = showOutlines;
        renderState.statusMode = showDecor;
        renderState.showFps = showOverlay;
        renderState.showMinimap = showMinimap;
        renderState.labelScale = labelScale;
        renderState.selectedSlot = selectedSlot;
        renderState.perfOverlay = palette;
        renderState.tracker = perf;
        renderState.overlayX = viewportX;
        renderState.overlayY = viewportY;
        renderState.magSizeX = viewWidth;
        renderState.magSizeY = viewHeight;
        renderState.magSizeS = rowCount;
        renderState.logEntries = logEntries;
        renderState.items = items;
        renderState.unitSprites = overlay;
        renderState.panelCache = panelCache;
        renderState.hoverStyle = hoverStyle;
        renderState.selectStyle = selectStyle;
        renderState.fontStyle = fontStyle;
        renderState.slotLabeler = iconStyle;
        renderState.amountFormatter = labelStyle;
        renderState.widthMeter = boardProvider;
        renderState.nameProvider = boardLayout;
        renderState.animation = animation;
        // Stays 0 when there is no hover slot or the slot has no material; otherwise the
        // material's colour value is copied.
        renderState.materialColor = renderState.hoverSlot == null || renderState.hoverSlot.material == null
            ? 0
            : renderState.hoverSlot.material.color;
        // Must run after hoverSlot and ascending are assigned above, because updateHighlight reads
        // both from the state.
        updateHighlight(anchorX, anchorY, anchorZ);
        renderState.cameraFollow = message;
        // Reads the layerGroup set earlier in this call, and is null when the layer result was
        // null.
        renderState.dialogPanel = renderState.layerGroup == null ? null : renderState.layerGroup.bounds;
        // The char sequence is turned into a String here, so later edits to a mutable sequence do
        // not reach the state.
        renderState.dialogTitle = sequence == null ? null : sequence.toString();
        renderState.dialogLines = warnings;
        renderState.screenWidth = screenWidth;
        renderState.screenHeight = screenHeight;
        return renderState;
    }

    /**
     * Computes the highlight box around the hovered item's equip slot. It clears highlightActive
     * first, because the state is reused and the previous frame's box would otherwise stay on. The
     * box is set only when four things hold: the panel is ascending, the hover slot holds an item,
     * the item's type has a slot, and all three suppliers exist.
     */
    private void updateHighlight(float anchorX, float anchorY, float anchorZ) {
        renderState.highlightActive = false;
        ItemStack item = renderState.hoverSlot == null ? null : renderState.hoverSlot.item;
        EquipSlot slot = item == null || item.type == null ? null : item.type.slot;

        if (!renderState.ascending || item == null || slot == null || sizeSupplier == null || xSupplier == null || ySupplier == null) {
            return;
        }

        float size = sizeSupplier.size();
        renderState.highlightActive = true;
        // The box starts 2 units before the supplied x and y and is 4 units larger, leaving a
        // 2-unit margin on each side. For example, x 100, y 40 and size 32 give a box from (98,
        // 38) with side 36.
        renderState.highlightX = xSupplier.x(anchorX, slot.ordinal()) - 2.0f;
        renderState.highlightY = ySupplier.y(anchorY, anchorZ, slot.ordinal()) - 2.0f;
        renderState.highlightSize = size + 4.0f;
    }

    /**
     * Gives the base edge length of the highlighted slot, before the 4-unit margin is added.
     */
    @FunctionalInterface
    public interface SizeSupplier {
        float size();
    }

    /**
     * Maps the x anchor and the slot's ordinal to the slot's x coordinate.
     */
    @FunctionalInterface
    public interface XCoordinateSupplier {
        float x(float anchorX, int index);
    }

    /**
     * Maps the y and z anchors and the slot's ordinal to the slot's y coordinate.
     */
    @FunctionalInterface
    public interface YCoordinateSupplier {
        float y(float anchorY, float anchorZ, int index);
    }

    /**
     * Its result is stored as resolvedItem, which SceneRenderer passes on to the slot animation
     * highlighter.
     */
    @FunctionalInterface
    public interface TargetResolver {
        Item resolve();
    }
}
