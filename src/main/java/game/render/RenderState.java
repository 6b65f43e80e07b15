package game.render;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.OrthographicCamera;

import java.util.List;

/**
 * Mutable per-frame bag of public fields, filled by the caller and read by the render layers.
 * Nothing here checks for null, so readers handle missing values. GameRenderPass replaces camera
 * on every render.
 */
public final class RenderState {
    public OrthographicCamera camera;
    public Camera baseCamera;
    public float zoom;
    public boolean cursorHeld;
    public Player player;
    public PlayerAppearanceRenderer playerAppearanceRenderer;
    public HydraRenderer hydraRenderer;
    public Area promptTarget;
    public HitArea activeHitbox;
    public Hitbox hitbox;
    public PanelBounds cursorTarget;
    public HudLayout layout;
    public LabelSet labels;
    public ItemSlot hovered;
    public TooltipContent tooltip;
    public ItemHoverResolver.State hoverState;
    public PanelRenderer2.PanelState panelState;
    public SlotLayout slotLayout;
    public ContainerPanel containerPanel;
    public ItemPanelRenderer itemIcons;
    public ItemPanelRenderer.PanelRequest frame;
    public GameObject rubble;
    public GameObject cachedRubble;
    public GameObject goliath;
    public int mouseX;
    public int mouseY;
    public boolean cachedRubbleGenerated;
    public boolean rubbleMined;
    public int cursorTileX;
    public int cursorTileY;
    public Item hoveredItem;
    public MaterialPalette palette;
    public float fontScale;
    public boolean promptOpen;
    public VehicleReports.Status vehicleStatus;
    public int goliathRings;
    public boolean paused;
    public boolean menuOpen;
    public boolean objectivesOpen;
    public boolean gameOver;
    public boolean showDebugOverlay;
    public float camX;
    public int posX;
    public PerfOverlayText perfOverlay;
    public PerformanceTracker tracker;
    public int overlayX;
    public int overlayY;
    public int magSizeX;
    public int magSizeY;
    public int magSizeS;
    public List<LogEntry> log;
    public List<LogAssistLine> previousLogAssistText;
    public UnitSprites2 unitSprites;
    public PanelCache panelCache;
    public PanelLayer.PositionUpdater positionUpdater;
    public PanelLayer.OutlineDrawer outlineDrawer;
    public ItemPanelRenderer2.FillDrawer fillDrawer;
    public InventoryLabels.SlotLabeler slotLabeler;
    public InventoryLabels.AmountFormatter amountFormatter;
    public InventoryLabels.TextWidthMeter widthMeter;
    public InventoryLabels.SlotNameProvider nameProvider;
    public SlotHighlighter highlighter;
    public int columnX;
    public boolean columnVisible;
    public float columnWidth;
    public float columnA;
    public float columnB;
    /**
     * InteractionHud reads this both as the map-marker source and as the modal terminal message.
     */
    public TerminalMessage cameraFollow;
    public Panel dialogPanel;
    public String dialogTitle;
    public List<String> dialogLines;
    /**
     * These size the terminal box and its full-screen dim. They must be in the same units as the
     * camera passed to the HUD.
     */
    public int screenWidth;
    public int screenHeight;
}
