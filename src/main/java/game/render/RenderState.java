/*
 * Holds one frame's values for all render layers in public mutable fields. Callers fill it before
 * a pass, and layers may write to it too, as GameRenderPass does with camera. No field has a set
 * default, so unset references stay null, and InteractionHud treats null as "skip this element".
 */
package game.render;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.OrthographicCamera;

import java.util.List;

public final class RenderState {
    /**
     * GameRenderPass overwrites this with its world camera at the start of every render call.
     */
    public OrthographicCamera camera;
    public Camera overlayCamera;
    public float zoom;
    public boolean cursorHeld;
    public Player player;
    public HudPainter hud;
    public Target target;
    public Anchor targetShape;
    public HitBox targetBounds;
    public HitRect targetBox;
    /**
     * InteractionHud reads this for both the cursor dot and the player marker, and both require it
     * to be expanded.
     */
    public PanelBounds panelBounds;
    public HudLayout layerGroup;
    public LabelSet labels;
    public ItemSlot itemSlot;
    public TooltipContent tooltip;
    public ItemHoverResolver.State hoverSlot;
    public PanelRenderer.PanelState panelState;
    public SlotLayout slotLayout;
    public ContainerPanel container;
    public ItemPanelRenderer itemPanel;
    public ItemPanelRenderer.PanelRequest panelRequest;
    public GameObject bindingOwner;
    public GameObject bindingSource;
    public GameObject bindingTarget;
    public int mouseX;
    public int mouseY;
    public boolean panelVisible;
    public boolean ascending;
    public int firstIndex;
    public int count;
    public Item resolvedItem;
    public Layout palette;
    public float layoutScale;
    public boolean showHud;
    public VehicleReports.Status vehicleStatus;
    public int statusValue;
    public boolean barsVisible;
    public boolean showOutlines;
    public boolean statusMode;
    public boolean showFps;
    public boolean showMinimap;
    public float labelScale;
    public int selectedSlot;
    public PerfOverlayText perfOverlay;
    public PerformanceTracker tracker;
    public int overlayX;
    public int overlayY;
    public int magSizeX;
    public int magSizeY;
    public int magSizeS;
    public List<LogEntry> logEntries;
    public List<RecentEntry> items;
    public UnitSprites2 unitSprites;
    public PanelCache panelCache;
    public PanelLayer.PositionUpdater hoverStyle;
    public PanelLayer.OutlineDrawer selectStyle;
    public ItemPanelRenderer2.FillDrawer fontStyle;
    public InventoryLabels.SlotLabeler slotLabeler;
    public InventoryLabels.AmountFormatter amountFormatter;
    public InventoryLabels.TextWidthMeter widthMeter;
    public InventoryLabels.SlotNameProvider nameProvider;
    public SlotHighlighter animation;
    public int materialColor;
    public boolean highlightActive;
    public float highlightX;
    public float highlightY;
    public float highlightSize;
    /**
     * InteractionHud reads this as the terminal message. Its marker fields place the panel marker,
     * and its visible flag opens the modal box.
     */
    public TerminalMessage cameraFollow;
    /**
     * The dialog is drawn only when dialogPanel is non-null. Its title and lines go to
     * ConsolePanel.drawText, and either may be null here.
     */
    public Panel dialogPanel;
    public String dialogTitle;
    public List<String> dialogLines;
    /**
     * This is the screen size that InteractionHud uses to size and centre the terminal message box
     * and to dim the area behind it.
     */
    public int screenWidth;
    public int screenHeight;
}
