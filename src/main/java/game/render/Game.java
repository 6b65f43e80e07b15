package game.render;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.TimeUtils;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Predicate;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The running game: the world and everything in it, stepped once per frame by MainApp and drawn
 * into the world camera. The adapter classes reach its state through the public members.
 */
public final class Game {
    /** Fixed simulation rate of the cell world. */
    private static final float SIM_STEP = 1f / 30f;
    /** Screen pixels per world cell at zoom 1. */
    private static final float PIXELS_PER_CELL = 6f;
    /** The player uncovers the fog as far around him as the scout drone does around itself (DroneAi's 12). */
    private static final int FOG_REVEAL_RADIUS = 12;
    private static final int CONSOLE_MAX_LINES = 200;
    /** Free camera pan speed in cells per second at zoom 1. */
    private static final float FREE_CAMERA_SPEED = 60f;
    /** E reaches a door or terminal middle this far from the player's centre. */
    private static final float INTERACT_REACH = 3.5f;
    /** HazardUpdater closes the door panel past 2.1 x this from the door, so it must exceed INTERACT_REACH / 2.1. */
    private static final float DOOR_WARN_SCALE = 2f;
    /** Floating texts fade and rise over this many seconds (FloatingTextRenderer's fixed span). */
    private static final float TEXT_LIFETIME = 0.95f;
    /** How long the info box keeps its "Damage: -n" line after a hit. */
    private static final float DAMAGE_FLASH_TIME = 1.5f;
    /** How long the player figure shows its hit frame and the hit's shadow. */
    private static final float HIT_FRAME_TIME = 0.25f;

    public final long seed;
    public final Perk perk;
    public final Difficulty difficulty;
    public final ChunkManager world;
    public final Random random;
    public final Player player;
    /** Key codes of the 11 bindable actions, in KeyBindings order. */
    public int[] keyCodes = KeyBindings.defaultKeys();
    public boolean minimapVisible = true;
    public boolean cinematicMode;
    /** World x of the pointer, set by MainApp each frame. */
    public float pointerX;
    public float pointerY;
    public final List<GameObject> entities = new ArrayList<>();
    public final OrthographicCamera camera = new OrthographicCamera();
    /** config/camera.json: screen pixels per cell for the player camera (first) and the free camera (second). */
    private final FloatPair cameraScale = ConfigLoader.loadCameraConfig(GameConstants.cameraConfigPath, 6.2f, 4.8f, "Randalo");
    public boolean fogEnabled = true;
    public ChunkMode chunkMode = ChunkMode.NORMAL;
    /** The console line being typed; the name is the one InputActionsAdapter reads (TabCompleter's line). */
    public final StringBuilder history = new StringBuilder();
    /** Tab-completion session of the console line; the name is the one InputActionsAdapter reads. */
    public final TabCompleter.CompletionState input = new TabCompleter.CompletionState();
    /** Submitted console commands, oldest first. */
    public final List<String> commandHistory = new ArrayList<>();
    /** Console output rows, newest last. */
    public final List<String> consoleLines = new ArrayList<>();
    public boolean consoleOpen;
    /** The console held the keyboard during this frame's update, so MainApp leaves Esc and Enter alone. */
    public boolean consoleHadFocus;
    /** The left press on the menu that started or resumed the run: the held item ignores it until it is released. */
    public boolean menuPressHeld;
    public boolean freeCamera;
    public boolean debugOverlayVisible;
    public boolean skyEnabled = true;
    /** F4; read by the item tooltips. */
    public boolean tooltipsEnabled = true;
    public boolean navDebug;
    public boolean vsync;
    /** The run clock, copied from and back to MainApp around update so `runtime` can set it. */
    public float runTimeSeconds;
    public final PerformanceTracker perf = new PerformanceTracker();
    public final PerfOverlayText perfText = new PerfOverlayText();
    public final PrepTimings prepTimings = new PrepTimings();
    public boolean showFps;
    public MinimapMode minimapMode = MinimapMode.NORMAL;
    /** The pointer in HUD (logical screen) units, set by MainApp each frame. */
    public int hudMouseX;
    public int hudMouseY;
    /**
     * The security-door puzzles. Its leftHand is the open door panel (leftHand.startTime holds the
     * door's id); the ten layout floats and the seed of the constructor are not read.
     */
    final RoomController rooms = new RoomController(0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0L,
        this::fitText, this::textWidth, this::panelDoor, this::worldSeed, this::openDoor);
    /** The data-terminal text box (visible while open) and the survey beacon's minimap marker. */
    public final TerminalMessage terminalMessage = new TerminalMessage();
    /**
     * Item to recipe: output -> its first recipe in config/recipes.json (RecipeLoader, RecipeLookup). The
     * fabrication archive picks its blueprint from it (null or empty gives "NO VALID BLUEPRINT"); the
     * material list expands needed materials through it.
     */
    public Map<Item, Inventory.Recipe> recipeCosts =
        indexRecipes(RecipeLoader.loadRecipes("config/recipes.json", "RandaloStarter"));
    /** The pointer was over the open door panel this frame (set before its click): the world leaves the click alone. */
    private boolean pointerOnPanel;
    /** The door panel was open before this frame's door step: an E this frame only closes it. */
    private boolean panelWasOpen;
    /** An item UI click took the left press: the world leaves it alone until the button is released. */
    private boolean uiPressHeld;
    /** The info box shows all eleven lines instead of the first. */
    public boolean infoExpanded;
    public final List<FloatingText> floatingTexts = new ArrayList<>();
    /** The HUD portrait; MainApp may hand it the player_faces frames. */
    public final UnitSprites2 portrait = new UnitSprites2();
    /** Dropped item pickups. */
    public final List<Particle2> pickups = new ArrayList<>();
    /** Keys of chunks whose entities were already spawned (ChunkCleaner culls it). */
    public final Set<Long> spawnedChunks = new HashSet<>();
    /** Per-weapon ammo, clip and cooldown (WeaponConfigs.LoadedConfig.weaponStates). */
    public final Map<WeaponType, WeaponState> weaponStates = new java.util.EnumMap<>(WeaponType.class);
    /** The planned recipes of the crafting planner. */
    public final Inventory craftPlan = new Inventory();
    /** Seed, perk, difficulty and the run flags (autoSave, showHud, ...) as ConfigFactory builds them. */
    public final ConfigFactory.SpawnOptions options;
    /** Run statistics: kills, weapon use, run clock, HP consumed and traded credits. */
    public final EnemyTally enemyTally = new EnemyTally();
    public final WeaponStats weaponStats = new WeaponStats();
    public final RunProgress runProgress = new RunProgress();
    /** The console's save and load (ScriptApi runStartHook/runEndHook); set by MainApp. */
    public Runnable saveHook;
    public Runnable loadHook;
    /** The multiplayer session of a joined run (set by MainApp.joinServer); null in a solo run. */
    public MultiplayerClient multiplayer;

    private final StartupConfigs.ConfigBundle configs;
    private final Map<Long, Texture> chunkTextures = new HashMap<>();
    private final Map<Long, Texture> fogTextures = new HashMap<>();
    private final Map<Long, byte[]> exploredChunks = new HashMap<>();
    private final java.util.Set<Long> fogDirty = new java.util.HashSet<>();
    private final ChunkLists chunkLists = new ChunkLists();
    /** The chunk textures' cache operations; isCached tells the chunks whose texture has been made once. */
    private final ChunkTextures chunkBakes = new ChunkTextures();
    private final TextureCache textureCache = new TextureCache(chunkBakes);
    private final TileLayerRenderer tileLayer;
    private final Matrix4 screenMatrix = new Matrix4();
    private float simAccumulator;
    private long frame;
    private final PlayerInput playerInput = new PlayerInput();
    private final FrameSimulator simulator = new FrameSimulator();
    /** Slow and confusion on the player (gases, roots); FrameSimulator and the HUD effect list read it. */
    final StatusEffects.EffectState effects = new StatusEffects.EffectState();
    private final CooldownTimer vehicleTimers = new CooldownTimer();
    private final PlayerHooks hooks = new PlayerHooks();
    private long vehicleId = -1L;
    private final PoseBuilder.Pose pose = new PoseBuilder.Pose();
    private final FigureRenderer.SwayState sway = new FigureRenderer.SwayState();
    private final FigureRenderer.Placement placement = new FigureRenderer.Placement();
    private final Matrix4 figureMatrix = new Matrix4();
    /** The world camera in screen pixels, the units MarkerRenderer draws remote players in. */
    private final OrthographicCamera markerCamera = new OrthographicCamera();
    private float walkPhase;
    /** Effect settings, copied from the options by MainApp before each update. */
    public boolean audioEnabled = true;
    public boolean effectsEnabled = true;
    public float masterVolume = 1f;
    public float effectsVolume = 1f;
    /** Plays the sfx/ sounds with its cooldowns and distance falloff; its bank holds the loaded sounds. */
    public final SoundPlayer sounds = new SoundPlayer("sfx/", 10L, 14L, 2.4f, 84f, 0.03f, 0.62f, 1.55f, 22f);
    final SoundPlayerAdapter soundAdapter = new SoundPlayerAdapter(this);
    /** Each mine and charge kind's blast sounds (ExplosionSounds); a second layer goes to the adapter's pitched play. */
    private final ExplosionSounds.SoundPlayer explosionSounds = new ExplosionSounds.SoundPlayer() {
        @Override
        public void play(String key, float x, float y) {
            soundAdapter.play(key, x, y);
        }

        @Override
        public void playLayered(String layerKey, float x, float y, boolean lowpassFilter, float lowpassStrength) {
            soundAdapter.playWithPitch(layerKey, x, y, lowpassFilter, lowpassStrength);
        }
    };
    private final HazardAmbience fireAmbience = HazardAmbience.fireHazard();
    private final HazardAmbience acidAmbience = HazardAmbience.acidHazard();
    private final LiquidAmbience liquidAmbience = new LiquidAmbience();
    private final HazardAmbience.HazardPlayback firePlayback = (x, y, volume) -> playSound("fire_ambient", x, y, volume);
    private final HazardAmbience.HazardPlayback acidPlayback = (x, y, volume) -> playSound("acid_ambient", x, y, volume);
    private final LiquidAmbience.LiquidPlayback liquidPlayback = (x, y, volume) -> playSound("liquid_flow_ambient", x, y, volume);
    private float stepDistance;
    private long lastStepSoundMs;
    private long lastLandSoundMs;
    private long lastSplashMs;
    private boolean wasInLiquid;
    private int lastHealth;
    private final KeyJustPressedPredicate keyJustPressed = new KeyJustPressedPredicate(this);
    private final InputActionsAdapter consoleActions = new InputActionsAdapter(this);
    private final ConsoleHooks consoleHooks = new ConsoleHooks();
    private final ScriptHost.ScriptApi scriptApi;
    private int historyPos;
    /** The id the next spawned entity gets (ArmorOverlayAdapter reads it). */
    long nextEntityId = 1L;
    private final GlyphLayout glyphs = new GlyphLayout();
    private BitmapFont overlayFont;
    private final ConsolePanel.TextFitter consoleFit = this::fitPrefix;
    private final ConsolePanel.TextFitter inputFit = (text, maxWidth) -> TextEllipsis.truncateStart(text, maxWidth, this::textWidth);
    private long frameStartNanos;
    private long inputEndNanos;
    private long updateEndNanos;
    private long prepStartNanos;
    private long prepEndNanos;
    private long drawEndNanos;
    private boolean frameTimed;
    private int simSteps;
    private int simTps;
    private float simSecond;

    private final GasExposure gasExposure = new GasExposure(new HazardTracker());
    private final GasExposure.GasTuning gasTuning = new GasExposure.GasTuning(0.24f, 0.30f, 0.36f, 0.85f, 2, 1,
        GameConstants.defaultPlayerStats);
    private final PlayerHazards hazards = new PlayerHazards();
    private final MouseStateTracker mouseTracker = new MouseStateTracker();
    private final LimbRenderer.LimbState limb = new LimbRenderer.LimbState();
    private float damageFlash;
    private int lastDamage;
    /** Seconds left of the figure's hit frame (PoseCalculator's setFrame), and where and how hard the hit landed. */
    private float hitFrameTime;
    private float hitShadowX;
    private float hitShadowY;
    private int hitShadowDamage;
    // HUD collaborators, made once and refilled every frame.
    private ShapeRenderer hudShapes;
    private OrthographicCamera hudCamera;
    private final HudPainter hudPainter = new HudPainter(null);
    private final PanelCache minimap = new PanelCache(96, 42, 360f, 170f, 0, 26f, 14f, 0.05f);
    private final PanelBounds minimapBounds = new PanelBounds();
    private final PanelLayout hudLayout = new PanelLayout(10f, 8f, 380f, 10f, 18f, 10, 12f, 10f, 18f, 12f, 96f, 56f, 254f,
        GameConstants.moodNames);
    private final LayerBundle layers = new LayerBundle(this::textWidth, 1f, 2.7f);
    // The held gun's magazine, carried ammo and reload; the airstrike remote's carried charges.
    final ItemPanelFactory infoLines = new ItemPanelFactory(weaponStates::containsKey,
        weaponStates::get, action -> this.weapons.getStats(action), Item::findAmmoFor,
        action -> itemTotal(Item.findAmmoFor(action)));
    private final TooltipBounds cardBounds = new TooltipBounds();
    private final ItemSlot heldCard = new ItemSlot();
    private final ItemStatusFormatter.ItemStatusInput heldInput = new ItemStatusFormatter.ItemStatusInput();
    private final ItemStatusFormatter.StatusLines heldLines = new ItemStatusFormatter.StatusLines();
    private SpriteBatch hudBatch;
    // ---- Items: inventory, hotbar, pick-ups, chests, loot and the trader ----
    private static final int MAX_PICKUPS = 220;
    /** HUD units: inventory slot edge and slot pitch; the HUD's corner padding. */
    private static final float SLOT = 36f;
    private static final float STEP = 40f;
    private static final float HUD_PAD = 10f;
    /** Cells between the player box and a chest or trader for E to reach it. */
    private static final float REACH = 3f;
    private static final EntityUpdater.PhysicsConfig PICKUP_PHYSICS = new EntityUpdater.PhysicsConfig(60f, 35f, 18f, 0.4f);
    private static final WorldRenderer.RenderConfig PICKUP_LOOK = new WorldRenderer.RenderConfig(0.24f, 0.40f, 4.45f, 4.85f,
        1.5f, 50f, 6f);
    /** Sections of SlotRef. */
    private static final int INV = 0, BACKPACK = 1, POUCH = 2, EQUIP = 3, CHEST = 4, OFFER = 5;
    /** The "+N NAME" list, newest first. */
    public final List<RecentEntry> recentItems = new ArrayList<>();
    /** The trader's OFFER row: currency the player lays down; its weight is the CR balance. */
    public final ItemStack[] offerSlots = new ItemStack[4];
    public boolean inventoryOpen;
    /** The stack on the mouse cursor. */
    public ItemStack dragged;
    /** The HUD (logical screen) size, set by MainApp each frame like hudMouseX; the door panel lays out in it. */
    public float hudWidth = 1920f;
    public float hudHeight = 1080f;
    /** Item icons and NPC sprite sheets (MainApp's GameTextures); null in headless runs. */
    public GameTextures textures;
    private long openChestId = -1L;
    private long openTraderId = -1L;
    /** Sort order of the next SORT: primary the inventory, secondary an open chest; set means descending. */
    private final ToggleState sortDescending = new ToggleState();
    private int pendingHeal;
    private float invX;
    private float invY;
    private float frameX;
    private float frameY;
    private float frameW;
    private float frameH;
    private float topRowY;
    private final Color itemColor = new Color();
    private final PouchHealer pouchHealer = new PouchHealer();
    final LootRules lootRules = new LootRules();
    private final UiClicks uiClicks = new UiClicks();
    private final Target inventoryTarget = new Target();
    /** The inventory frame as ItemStats (armor = x, durability = y, baseValue = w, upgradeValue = h; primaryBounds = show/hide). */
    final ScrollPlacer inventoryPanel = new ScrollPlacer();
    /** The open chest or trader panel, and the inventory's sort (primaryBounds) and unload-ammo (thumbBounds) buttons. */
    final ContainerPanel containerPanel = new ContainerPanel();
    private final ResultFiller.FilledLayout containerBinding = new ResultFiller.FilledLayout();
    /** ScreenStateBuilder's request of this frame (buildItemPanels). */
    private ItemPanelRenderer.PanelRequest panelRequest;
    private final HoverUpdater.Request hoverRequest = new HoverUpdater.Request();
    HoverUpdater.Result hoverResult;
    private PanelRenderer.PanelState panelState;
    /**
     * Hotbar row at the bottom of the frame; when open the other inventory rows above it, and
     * equipment (EquipSlot order, two columns), backpack (3 wide) and leg pouch above those.
     */
    final SlotLayout slotLayout = new SlotLayout(
        (origin, i) -> origin + (i % hotbarColumns()) * STEP,
        (origin, cell, i) -> i < hotbarColumns() ? origin : inventoryOpen ? origin + 8f + (i / hotbarColumns()) * STEP : -10000f,
        (origin, i) -> origin + equipColumn(i) * STEP,
        (origin, cell, i) -> inventoryOpen ? topRowY - equipRow(i) * STEP : -10000f,
        (origin, i) -> origin + 2f * STEP + 8f + (i % 3) * STEP,
        (origin, cell, i) -> inventoryOpen ? topRowY - (i / 3) * STEP : -10000f,
        (origin, i) -> origin + 5f * STEP + 16f,
        (origin, cell, i) -> inventoryOpen ? topRowY - i * STEP : -10000f);
    // The hover resolver's fallback names what an empty station input slot wants.
    private final HoverUpdater hoverUpdater = new HoverUpdater(
        new ItemHoverResolver(SlotAccess::getPlayerSlot, this::plannedStack, index -> SlotAccess.getArraySlot(offerSlots, index)),
        new TooltipBuilder(stack -> Math.round(GameConstants.turretHealth), ToolboxDurability::getToolboxQuality,
            ItemCatalog::batchSize, ItemCatalog::unitWeight, this::textWidth),
        null, null, null, this::draggedMagazine);
    private final ClickRouter clickRouter = new ClickRouter(this::shiftClick, this::clickButtons, () -> inventoryPanel.layout,
        () -> containerBinding.state, this::clickContainer, () -> inventoryOpen = !inventoryOpen, null,
        (x, y, left, panelX, panelY, panelW, panelH, binding) -> clickSlot(left), null);
    // Names mislead: the mappers give the frame's y and height; the second ("hand") rect is kept off screen.
    private final PanelStateBuilder panelStateBuilder = new PanelStateBuilder(0.82f, 12f, v -> v, () -> frameH, v -> -100f,
        v -> -100f, () -> 0f, () -> 0f, this::drawSlotBackdrop, this::outlineRect, null, null);
    private final ItemPanelRenderer itemPanelRenderer = new ItemPanelRenderer(SlotAccess::getPlayerSlot,
        slot -> SlotAccess.getArraySlot(offerSlots, slot), this::drawSlotBackdrop, this::outlineRect, this::drawItemIconAlpha,
        this::drawItemIcon,
        this::textWidth);
    private final InventoryRenderer2 inventoryIcons = new InventoryRenderer2(type -> itemRegion(type) != null,
        SlotAccess::getPlayerSlot, index -> SlotAccess.getArraySlot(offerSlots, index), this::drawItemIcon);
    /** Hovering the OFFER row marks the currency in the inventory; a station input slot, what it takes. */
    private final SlotHighlighter slotHighlighter = new SlotHighlighter(new SlotHighlighter.Filter() {
        @Override
        public boolean matchesType(Item item) {
            return ItemCatalog.isCurrency(item);
        }

        @Override
        public boolean matchesStation(GameObject station, int slotIndex, Item item) {
            return stationAccepts(station, slotIndex, item);
        }
    });
    private final FrameStateBuilder stateBuilder = new FrameStateBuilder(itemPanelRenderer, null, perfText, portrait,
        this::refreshMinimap, this::outlineRect, this::outlineRect, index -> String.valueOf((index + 1) % 10),
        this::amountText, this::textWidth, Game::equipShortName, slotHighlighter, () -> SLOT,
        (anchorX, index) -> slotLayout.getHeaderX(index), (anchorY, anchorZ, index) -> slotLayout.getHeaderY(index),
        this::legPouchItem);
    private final GameRenderPass renderPass = new GameRenderPass(new SceneRenderer(),
        new HudRenderer(this::drawExternalIcons, this::drawDraggedStack, this::fitText, this::textWidth, this::drawItemIcon,
            this::drawItemIconAlpha, this::drawFps, null),
        new InteractionHud(this::drawInteractPrompt, this::drawMinimapPoints, this::fitText, this::fitText));
    private Target hudTarget;
    // ---- Tools and weapons: the mouse uses the selected item ----
    /** Cells from the player's centre within which tools dig and materials are placed. */
    private static final float TOOL_REACH = 14f;
    private static final float MINIGUN_SPINUP_SECONDS = 0.6f;
    /** Shot labels of the vehicle guns, WeaponStats' names for their kill rows. */
    private static final String MECH_GUNS = "Mech Shoulder Guns";
    private static final String HOVER_GUN = "Hover Vehicle Gun";
    /** Shots in flight: a Shooter's width/height are its velocity, radius its lifetime. */
    public final List<Shooter> bullets = new ArrayList<>();
    /** Thrown and launched explosives, rockets, blades and glow sticks. */
    public final List<Projectile> projectiles = new ArrayList<>();
    /** Dust kicked up by blast pulses (ExplosionSoundListener). */
    public final List<Spark> particles = new ArrayList<>();
    /** Cells waiting to be painted into the world: fire, smoke, gas, acid, electricity. */
    public final Deque<Slot> effectQueue = new ArrayDeque<>();
    /** Stun time left per entity id after a blast pulse; made on the first blast. */
    public Map<Long, Float> hitTimes;
    /** The player's stun flash from a blast pulse: seconds left and strength. */
    public float pulseTimer;
    public float pulseStrength;
    private final List<Flare> flares = new ArrayList<>();
    private final List<Ember> sparks = new ArrayList<>();
    private final List<Shard> rocketTrail = new ArrayList<>();
    private final List<Shockwave> shockwaves = new ArrayList<>();
    /** Burning embers of container bursts (ExplosionFx scatter). */
    private final List<Mote> embers = new ArrayList<>();
    /** Containers set to burst after a neighbour's blast, by id. */
    private final Map<Long, Detonation> detonations = new HashMap<>();
    /** Blast light: x, y, red 0..1, strength left. */
    private final List<float[]> lightFlashes = new ArrayList<>();
    private final ParticleSystem2 shotTrails = new ParticleSystem2(1400);
    private final WeaponConfigs.LoadedConfig weaponConfig;
    private final WeaponConfigLoader.WeaponLoadout grenadeModes;
    private final WeaponEffects.ExplosionParams explosionParams;
    private final BlastRules.BlastTuning blastTuning = new BlastRules.BlastTuning(5, 0.62f, 0.4f, 1.35f);
    private final MouseHooks mouse = new MouseHooks();
    private final WeaponHooks weapons = new WeaponHooks();
    private final BlastCells blastCells = new BlastCells();
    private final ScreenController screenController;
    private final ScreenScaler screenScaler = new ScreenScaler();
    private final DestructionHost destruction;
    private final MinePlacer.MinePlacerContext mineHost;
    private final TurretPlacer.TurretPlacerContext turretHost;
    private final WorldView stationHost;
    private final TimedEffect pendingThrow = new TimedEffect();
    private final AmmoCounts useBudget = new AmmoCounts();
    private final ChargeTimer actionTimer = new ChargeTimer();
    private final ChargeMeter lockMeter = new ChargeMeter();
    private final Matrix4 pixelMatrix = new Matrix4();
    private boolean useHeldLast;
    private float minigunSpin;
    private TargetUtils.TargetResult homingLock;
    private int hoverTileX;
    private int hoverTileY;
    private float shakeTimer;
    private float shakeIntensity;
    private long explosionCount;

    public Game(long seed, Perk perk, Difficulty difficulty, boolean structures, StartupConfigs.ConfigBundle configs) {
        this(ConfigFactory.createOptions(null, seed, perk, difficulty), structures, configs, null);
    }

    /** A run restored from a save: world edits, player, entities, stats and run clock come from it. */
    public static Game fromSave(SaveData save, StartupConfigs.ConfigBundle configs) {
        Perk perk = ParseUtils.parseSetting(save.scavengerModeName, Perk.SCAVENGER);
        Difficulty difficulty = ParseUtils.parseGameMode(save.difficultyName, Difficulty.MEDIUM);
        return new Game(ConfigFactory.createOptions(save, save.worldSeed, perk, difficulty), true, configs, save);
    }

    private Game(ConfigFactory.SpawnOptions options, boolean structures, StartupConfigs.ConfigBundle configs, SaveData save) {
        this.options = options;
        this.seed = save == null ? options.seed : save.worldSeed;
        // SpawnOptions.difficulty holds the perk and mapSize the difficulty.
        this.perk = options.difficulty;
        this.difficulty = options.mapSize;
        this.configs = configs;
        this.recipes = configs.recipes;
        this.upgrades = configs.recipeData;
        this.workbenchOutputs = workbenchOutputs(recipes.simpleRecipes);
        this.npcConfig = configs.npc != null ? configs.npc : NpcConfig.createDefaults();
        this.random = new Random(options.seed);
        this.world = new ChunkManager(seed, structures);
        if (save != null) {
            // Before warmUp, because importChunks drops every loaded chunk.
            world.importChunks(save.chunks);
            world.importCounts(save.connections);
            world.setTick(save.gameTime);
        }
        this.world.warmUp();
        this.tileLayer = new TileLayerRenderer(ChunkManager::packKey, this::isChunkOnScreen);
        Player restored = save == null ? null : SnapshotMapper.toWorld(save.scenario, world, configs.player, SaveConverter::parseItem);
        this.player = restored != null ? restored : SpawnFinder.findSpawn(world, perk, configs.player, 0, 160);
        camera.position.set(player.getCenterX(), player.getCenterY(), 0f);
        setUpFeatures();
        this.weaponConfig = WeaponConfigs.loadWeaponConfig(WeaponActionDispatcher::isShootingAction);
        // Grenade modes: the default mode of each throwable sets its trigger and fuse in the maps above.
        this.grenadeModes = WeaponConfigLoader.loadLoadout("config/weapons.json", WeaponActionDispatcher::isThrowAction,
            weaponConfig.projectileDefs, weaponConfig.projectileSpeeds, "RandaloStarter");
        this.explosionParams = explosionParams(grenadeModes.durations);
        // The live magazines and reloads; a save's stocks are put into them by restore.
        weaponStates.putAll(weaponConfig.weaponStates);
        sounds.loadSounds(weaponConfig.projectileStats.values());
        if (save == null) {
            runProgress.reset(player);
        } else {
            restore(save);
        }
        runTimeSeconds = runProgress.getElapsedSeconds();
        lastHealth = player.health;
        // Argument order follows ScriptBridge's constructor; see ConsoleSink for which command
        // reaches which callback (save runs the start hook, load the end hook).
        this.scriptApi = new ScriptBridge(this::log, () -> player, null, this::killPlayer,
            () -> { if (saveHook != null) saveHook.run(); }, () -> { if (loadHook != null) loadHook.run(); },
            BuildInfo::isInstaller, () -> fogEnabled, on -> fogEnabled = on, () -> freeCamera, this::setFreeCamera,
            consoleLines::clear, () -> runTimeSeconds, seconds -> runTimeSeconds = seconds,
            ParseUtils::parseMaterial, args -> TeleportCommand.teleport(args, consoleHooks),
            args -> BiomeTeleport.teleportToBiome(args, consoleHooks), consoleHooks::isWorldReady,
            player::getCenterX, () -> player.y, this::spawnNpcs, this::spawnStation, this::spawnContainer);
        this.destruction = new ExplosionSoundListener(this);
        this.mineHost = new ArmorOverlayAdapter(this);
        this.turretHost = new PlacementHostAdapter(this);
        this.stationHost = new WorldViewAdapter(this);
        // The inventory and container panels take the clicks first (InteractionRules' tryStack).
        this.screenController = new ScreenController(mouse, uiClicks, stationUse, mouse, grab, mouse);
        refreshItemUi();
        buildItemPanels();
    }

    /** Everything of a save but the world cells and the player, which the constructor restores. */
    private void restore(SaveData save) {
        // Unloaded chunks read as stone, so the chunks around a restored player are loaded at once.
        int chunkX = Math.floorDiv((int) Math.floor(player.getCenterX()), 32);
        int chunkY = Math.floorDiv((int) Math.floor(player.getCenterY()), 32);
        for (int dy = -1; dy <= 1; dy++) {
            for (int dx = -1; dx <= 1; dx++) {
                world.loadChunkNow(chunkX + dx, chunkY + dy);
            }
        }
        StatsMapper.StatsData stats = StatsMapper.createStats(save, SaveConverter::parseItem);
        enemyTally.importFrom(stats);
        weaponStats.importFrom(stats);
        runProgress.importFrom(stats, player);
        // The travel anchor is not saved; the run's spawn follows from the seed, so it is found again.
        runProgress.captureStartDepth(SpawnFinder.findSpawn(world, perk, configs.player, 0, 160));
        frame = save.elapsedTicks;
        SaveRestoreUtils.restoreTileData(exploredChunks, save.tiles);
        SaveRestoreUtils.restoreIdSet(spawnedChunks, save.removedIds);
        // Every chunk rolls in slot 0 (spawnWorldVehicles' seedA is 0), so the keys are all the ledger holds.
        for (long key : save.vehicleChunks) {
            vehicleLedger.put(key, 0L);
        }
        // The two floats are the spot given to a pickup whose saved position is not finite.
        SaveRestoreUtils.restoreBuildings(pickups, save.buildings, player.getCenterX(), player.getY(), 0f,
            SaveConverter::parseItem);
        // The callback gives a container its slot array before its saved stacks are put back.
        nextEntityId = SaveRestoreUtils.restoreRoutesAndNextId(entities, save.routes, nextEntityId, SaveConverter::parseItem,
            entity -> entity.slots = LayoutUtils.resizeArray(entity.slots, LayoutUtils.getSlotCapacity(entity, 0, 0, 0)));
        SaveRestoreUtils.restoreResourceStocks(weaponStates, save.resourceStocks);
        craftPlan.clear();
        for (Inventory.Entry entry : SaveConverter.buildRuns(save).listEntries()) {
            craftPlan.addCopies(entry.recipe, entry.count);
        }
    }

    /** The run as save data for SaveFile.writeSave. */
    public SaveData buildSaveData() {
        SaveBuilder.SaveInput in = new SaveBuilder.SaveInput();
        in.world = world;
        in.scenarioDef = player;
        // Comes back through ConfigFactory.createOptions as SpawnOptions.playerCount.
        in.gridSize = options.playerCount;
        // counter01..28, counter29/30 with deliveries, counter31/32 with the run clock in zoomLevel.
        enemyTally.exportTo(in);
        weaponStats.exportTo(in);
        runProgress.exportTo(in);
        in.flagI = options.allowBuild;
        in.flagJ = options.autoSave;
        in.flagK = options.allowDestroy;
        in.flagL = options.allowTrade;
        in.flagM = options.allowSpawn;
        in.flagT = options.fastStart;
        in.flagU = options.showHud;
        in.randomSeed = options.seed;
        in.scavengerMode = perk;
        in.difficulty = difficulty;
        in.elapsedTicks = frame;
        in.lastTickTime = TimeUtils.millis();
        in.buildings = pickups;
        in.routes = entities;
        in.removedIds = spawnedChunks;
        in.vehicleChunks = vehicleLedger.keySet();
        in.tiles = exploredChunks;
        in.resourceStocks = weaponStates;
        in.clock = craftPlan;
        return SaveBuilder.buildSaveData(in);
    }

    /** The ended run as a highscore entry. */
    public RunRecord buildRunRecord() {
        RunRecord record = new RunRecord();
        runProgress.copyTo(record, player);
        enemyTally.copyTo(record);
        weaponStats.copyTo(record);
        record.seed = seed;
        record.timestamp = TimeUtils.millis();
        record.difficulty = difficulty.name();
        record.startInventory = perk.name();
        String source = player.getDamageSource();
        boolean combat = CombatTags.isCombatTag(source);
        // A combat tag names the enemy and its attack: the attack refines the cause, the tag is the source.
        record.deathCause = DeathMessages.causeNameWithSource(player.getLastDamageType(),
            combat ? CombatTags.getAttackName(source) : source);
        record.deathSource = combat ? CombatTags.describe(source) : source;
        record.score = runProgress.getPoints();
        return record;
    }

    /**
     * The death screen's stats tab. The lines before the "Kills" heading stay put and the rest
     * scrolls; "[[HL]] " marks a highlighted line.
     */
    public String[] buildDeathDetails(int rank) {
        List<String> lines = new ArrayList<>();
        if (rank > 0) {
            lines.add("[[HL]] Highscore rank #" + rank);
        }
        lines.add("Time: " + runProgress.formatElapsed() + "   Travel: " + runProgress.describeDepthChange(player));
        lines.add("HP consumed: " + runProgress.getBestDepth() + "   Traded credits: " + runProgress.getPoints());
        lines.add("Kills");
        for (StatEntry entry : enemyTally.enemyEntries()) {
            lines.add(entry.label + ": " + entry.count);
        }
        for (StatEntry entry : enemyTally.friendEntries()) {
            lines.add(entry.label + ": " + entry.count);
        }
        lines.add("Weapon Usage");
        List<StatEntry> weapons = weaponStats.entries();
        if (weapons.isEmpty()) {
            lines.add("none");
        }
        for (StatEntry entry : weapons) {
            lines.add(entry.label + ": " + entry.count);
        }
        return lines.toArray(new String[0]);
    }

    /** One frame: the player moves, the camera follows and the cell world steps around it. */
    public void update(float delta) {
        frameStartNanos = System.nanoTime();
        frame++;
        int healthBefore = player.health;
        handleHudClick();
        if (!player.isDead()) {
            // One run clock: MainApp's, which the console's `runtime` may set.
            runProgress.setElapsedSeconds(runTimeSeconds);
            runProgress.updateBestDepth(player);
        }
        // An open terminal box holds the keys like the console, so MainApp leaves Esc and Enter alone.
        consoleHadFocus = consoleOpen || terminalMessage.visible;
        updateConsole();
        if (!consoleOpen) {
            updateDebugKeys();
        }
        frameDelta = delta;
        // E goes to the vehicle seat first: seated it only leaves, beside a vehicle it gets in. Only an E
        // the seat did not take reaches doors, terminals, chests and NPCs this frame.
        seatToggled = !consoleHadFocus && !consoleOpen && !freeCamera && !player.isDead() && hooks.isActionPressed(4)
            && toggleVehicleSeat();
        panelWasOpen = rooms.isLeftActive();
        updateDoorsAndTerminals(delta);
        PlayerInput.InputState input = playerInput.update(delta, false, false, !consoleOpen && !terminalMessage.visible,
            player.isDead() || consoleOpen || freeCamera || terminalMessage.visible, hooks);
        inputEndNanos = System.nanoTime();
        StatusEffects.tickEffects(effects, delta);
        boolean wasOnGround = player.onGround;
        float startVy = player.vy;
        float startX = player.getCenterX();
        float startY = player.y;
        // Seated, the body that moves is the vehicle's: it takes what the vehicle rules give (a microcraft's
        // crash), and the rider's own fall and crush damage in the physics step does not hurt him.
        boolean shielded = player.crazyScale;
        player.crazyScale = shielded || mountedVehicle() != null;
        // The simulator's dive and jump-held inputs, then the jump press as its fly input.
        FrameSimulator.SimulationResult result = simulator.simulate(player, effects, world, delta, 1f, pointerX,
            input.left, input.right, input.jumping, input.down, input.jumpPressed, input.climbing, vehicleId,
            vehicleTimers, hooks, hooks, hooks, hooks);
        player.crazyScale = shielded;
        vehicleId = result.timeMillis;
        wheelPhase.update(delta, player.vx, player.onGround);
        updateVehicles(delta);
        // Hazard tiles, then breath (drowning) and gases; MainApp's death check after update sees the result.
        gasExposure.render(player, delta, world::getTile, inSealedPod() ? podCabin : world::getTile, gasTuning, hazards,
            hazards, hazards);
        showHealthChange(healthBefore);
        FloatingTextRenderer.advanceFloatingTexts(floatingTexts, delta, TEXT_LIFETIME);
        portrait.advanceFlash(delta);
        damageFlash = Math.max(0f, damageFlash - delta);
        // The pointer for the info box's Cell line.
        mouseTracker.updateMouseState(true, null, camera, mouse);
        walkPhase += Math.abs(player.vx) * delta * 0.35f;
        playPlayerSounds(wasOnGround, startVy, startX);
        if (freeCamera) {
            moveFreeCamera(delta);
        } else {
            camera.zoom = PIXELS_PER_CELL / cameraScale.first;
            camera.position.set(player.getCenterX(), player.getCenterY(), 0f);
        }
        simAccumulator = Math.min(simAccumulator + delta, SIM_STEP * 4f);
        while (simAccumulator >= SIM_STEP) {
            simAccumulator -= SIM_STEP;
            world.onTileChanged((int) Math.floor(camera.position.x), (int) Math.floor(camera.position.y));
            simSteps++;
        }
        simSecond += delta;
        if (simSecond >= 1f) {
            simSecond -= 1f;
            simTps = simSteps;
            simSteps = 0;
        }
        updateItems(delta);
        updateWeapons(delta);
        updateStations(delta);
        updatePhysics(delta, startX, startY);
        refreshItemUi();
        buildItemPanels();
        updatePickups(delta);
        revealAround((int) Math.floor(camera.position.x), (int) Math.floor(camera.position.y));
        decorateNearChunks();
        // Before limitEntities: its prune drops dead NPCs, which the NPC sweep must see first
        // (medic revive, kill tally, loot, corpse).
        updateNpcs(delta);
        limitEntities();
        fireAmbience.update(delta, player, world, firePlayback);
        acidAmbience.update(delta, player, world, acidPlayback);
        liquidAmbience.update(delta, player, world, liquidPlayback);
        biomeTint.update(delta, world, player.getCenterX());
        // AmbientParticles takes the view in screen pixels; zoom is pixels per cell.
        ambientParticles.update(delta, PIXELS_PER_CELL, camera.position.x * PIXELS_PER_CELL, camera.position.y * PIXELS_PER_CELL,
            hudWidth * camera.zoom, hudHeight * camera.zoom, random, world);
        if (multiplayer != null) {
            // The others' lines are applied and this player's centre x and feet y sent, in marker units.
            multiplayer.update(player.getCenterX() / markerUnit(), player.y / markerUnit());
        }
        updateEndNanos = System.nanoTime();
        frameTimed = true;
    }

    /** Splash, landing, footstep and hurt sounds of this frame's move. */
    private void playPlayerSounds(boolean wasOnGround, float startVy, float startX) {
        long now = TimeUtils.millis();
        float x = player.getCenterX();
        Material atFeet = CellSampler.sampleTiles(player, this::materialAt);
        boolean inLiquid = atFeet.isLiquid();
        // A splash needs the liquid entered this frame; EMPTY means none.
        StepResolver.Outcome splash = StepResolver.resolveOutcome(wasInLiquid, inLiquid ? atFeet : Material.EMPTY,
            startVy, now, lastSplashMs, player.vx, 300L);
        wasInLiquid = inLiquid;
        if (splash.active) {
            lastSplashMs = splash.time;
            playSound(splash.sound, x, player.y, splash.scale);
        }
        // onGround is the state before the move and aboveSurface the state after it, so a landing
        // is the change from airborne to grounded; the fall speed is the one before the move.
        StepResolver.Result step = StepResolver.resolveStep(wasOnGround, player.onGround, startVy, startX, x,
            player.vx, BlockSampler.sampleFootprint(player, this::materialAt), stepDistance, lastStepSoundMs,
            lastLandSoundMs, now, 2.85f, 260L, 6.2f, 1f, 420L);
        stepDistance = step.stepDistance;
        lastStepSoundMs = step.lastStepSoundTimeMs;
        lastLandSoundMs = step.lastMoveTimeMs;
        if (step.landSound != null) {
            playSound(step.landSound, x, player.y);
        }
        if (step.stepSound != null) {
            playSound(step.stepSound, x, player.y);
        }
        boolean hurt = player.health < lastHealth && !player.isDead();
        // Refused by SoundPlayer's 10 ms global cooldown (a landing in this frame), the hurt sound
        // is asked for again next frame.
        if (!hurt || playSound("player_hurt", x, player.getCenterY()) || now - sounds.lastAnyPlayTime >= 10L) {
            lastHealth = player.health;
        }
    }

    private Material materialAt(int x, int y) {
        return Material.fromId(world.getTile(x, y));
    }

    /** Plays a sound at a world spot, heard from the camera centre. */
    public boolean playSound(String id, float x, float y) {
        return playSound(id, x, y, 1f);
    }

    public boolean playSound(String id, float x, float y, float volume) {
        // SoundPlayer's "listenerX/listenerY" pair is the effects and master volume of the mix;
        // the listener position is its last pair.
        return sounds.playSound(id, x, y, true, volume, audioEnabled && effectsEnabled, true, effectsVolume,
            masterVolume, true, camera.position.x, camera.position.y);
    }

    /**
     * A layered sound at a fixed pitch, unthrottled, with SoundPlayer's falloff and pan when
     * spatial.
     */
    public boolean playWithPitch(String id, float x, float y, boolean spatial, float pitch) {
        if (!audioEnabled || !effectsEnabled) {
            return false;
        }
        float volume = SoundBank.volumeFor(id, effectsVolume, masterVolume);
        float pan = 0f;
        if (spatial) {
            float dx = x - camera.position.x;
            float dy = (y - camera.position.y) * 0.62f;
            float t = MathUtils.clamp(((float) Math.sqrt(dx * dx + dy * dy) - 2.4f) / (84f - 2.4f), 0f, 1f);
            volume *= 0.03f + (float) Math.pow(1f - t, 1.55f) * 0.97f;
            pan = MathUtils.clamp(dx / 22f, -1f, 1f);
        }
        return sounds.playUnthrottled(id, volume, pitch, pan);
    }

    /** Opens and closes the developer console and applies its line-editing keys. */
    private void updateConsole() {
        boolean closeTerminal = hooks.isActionPressed(4) || keyJustPressed.test(Input.Keys.ENTER)
            || keyJustPressed.test(Input.Keys.NUMPAD_ENTER) || keyJustPressed.test(Input.Keys.ESCAPE);
        InputRouter.InputAction action = InputRouter.resolveAction(ScreenState.RUNNING, terminalMessage.visible, closeTerminal,
            false, false, false, player.isDead(), consoleOpen, keyJustPressed.test(Input.Keys.C),
            keyJustPressed.test(Input.Keys.ESCAPE));
        if (action == InputRouter.InputAction.CLOSE_DATA_TERMINAL) {
            terminalMessage.clearMessage();
            return;
        }
        if (action == InputRouter.InputAction.BLOCK) {
            return;
        }
        if (action == InputRouter.InputAction.OPEN_DEVELOPER_CONSOLE || action == InputRouter.InputAction.CLOSE_DEVELOPER_CONSOLE) {
            consoleOpen = action == InputRouter.InputAction.OPEN_DEVELOPER_CONSOLE;
            historyPos = InputNavigator.resetHistory(commandHistory, input).position;
            return;
        }
        boolean submit = keyJustPressed.test(Input.Keys.ENTER) || keyJustPressed.test(Input.Keys.NUMPAD_ENTER);
        // applyKeys' "left" deletes the last character and its "right" tab-completes.
        historyPos = InputNavigator.applyKeys(consoleOpen, keyJustPressed.test(Input.Keys.BACKSPACE),
            keyJustPressed.test(Input.Keys.TAB), keyJustPressed.test(Input.Keys.UP), keyJustPressed.test(Input.Keys.DOWN),
            submit, history, commandHistory, historyPos, consoleActions);
        if (consoleOpen && submit) {
            // applyKeys returns the position from before the submit; the next Up starts at the newest entry.
            historyPos = InputNavigator.navigateOrSubmit(true, commandHistory, input).position;
        }
    }

    /** Submits the console line (InputActionsAdapter.onHistoryChanged): history, echo, then ScriptHost. */
    public void executeCommand() {
        CommandHistory.HistoryResult result = CommandHistory.submit(history, commandHistory);
        historyPos = result.historyIndex;
        if (result.text != null) {
            log("> " + result.text);
            try {
                ScriptHost.register(result.text, scriptApi);
            } catch (IllegalStateException refused) {
                // A save or load hook that cannot do its job says why instead of the confirmation.
                log(refused.getMessage());
            }
        }
    }

    /** A printable character typed while the console is open (MainApp's DEVELOPER_CONSOLE_APPEND). */
    public void typeConsoleChar(char character) {
        history.append(character);
        consoleActions.onInputChanged();
    }

    /** One console output row; the oldest rows drop off past CONSOLE_MAX_LINES. */
    public void log(String text) {
        consoleLines.add(text);
        while (consoleLines.size() > CONSOLE_MAX_LINES) {
            consoleLines.remove(0);
        }
    }

    /** The debug keys named on DebugOverlay; fog and free camera go through their console commands. */
    private void updateDebugKeys() {
        if (keyJustPressed.test(Input.Keys.F1)) {
            debugOverlayVisible = !debugOverlayVisible;
        }
        if (keyJustPressed.test(Input.Keys.F2)) {
            ScriptHost.register("fog", scriptApi);
        }
        if (keyJustPressed.test(Input.Keys.F4)) {
            tooltipsEnabled = !tooltipsEnabled;
        }
        if (keyJustPressed.test(Input.Keys.F5)) {
            skyEnabled = !skyEnabled;
        }
        if (keyJustPressed.test(Input.Keys.F6)) {
            ScriptHost.register("freecam", scriptApi);
        }
        if (keyJustPressed.test(Input.Keys.F9)) {
            navDebug = !navDebug;
        }
        if (keyJustPressed.test(Input.Keys.F11)) {
            // PerformanceTracker.isEnabled() toggles the spike logger and returns the new state.
            perf.isEnabled();
            log(perf.label("F11"));
        }
    }

    /** The free camera pans with the move keys and the arrows; the player stands still meanwhile. */
    private void moveFreeCamera(float delta) {
        if (consoleOpen) {
            return;
        }
        float step = FREE_CAMERA_SPEED * camera.zoom * delta;
        // MoveInput moves 720 x its speed, and its y grows downward: the camera's grows upward, so
        // the up keys are passed as its "down".
        MoveInput.Offset pan = MoveInput.computeMoveOffset(camera.position.x, camera.position.y, camera.viewportHeight,
            step / 720f, hooks.isActionHeld(0) || Gdx.input.isKeyPressed(Input.Keys.LEFT),
            hooks.isActionHeld(1) || Gdx.input.isKeyPressed(Input.Keys.RIGHT),
            hooks.isActionHeld(3) || Gdx.input.isKeyPressed(Input.Keys.UP),
            hooks.isActionHeld(2) || Gdx.input.isKeyPressed(Input.Keys.DOWN));
        camera.position.x = pan.mouseX;
        camera.position.y = pan.mouseY;
    }

    /** The free camera starts at camera.json's free-mode scale; leaving it returns to the player scale. */
    private void setFreeCamera(boolean on) {
        if (on && !freeCamera) {
            camera.zoom = PIXELS_PER_CELL / cameraScale.second;
        }
        freeCamera = on;
    }

    /** InputActionResolver's FREE_CAMERA_ZOOM: a scroll step zooms the free camera by 10%. */
    public void zoomFreeCamera(float amountY) {
        camera.zoom = MathUtils.clamp(camera.zoom * (1f + 0.1f * amountY), 0.5f, 2f);
    }

    /** ScriptBridge's UnitKiller: the player's health before the kill. */
    private int killPlayer(Player target) {
        int before = target.health;
        // The hit records the console's own cause (UNKNOWN, no damage kind) and source over the last
        // damage; armour may leave health, so it is zeroed after.
        target.applyDamage(before, DeathCause.UNKNOWN, "console");
        target.health = 0;
        return before;
    }

    /** Centre x and feet y; the chunks around the spot load first so the player does not stand in unloaded (solid) cells. */
    private void teleportPlayer(float centerX, float feetY) {
        int chunkX = Math.floorDiv((int) Math.floor(centerX), 32);
        int chunkY = Math.floorDiv((int) Math.floor(feetY), 32);
        for (int dy = -1; dy <= 1; dy++) {
            for (int dx = -1; dx <= 1; dx++) {
                world.loadChunkNow(chunkX + dx, chunkY + dy);
            }
        }
        player.restoreState(centerX, feetY, 0f, 0f, false, player.health);
        camera.position.set(player.getCenterX(), player.getCenterY(), 0f);
    }

    /**
     * Adds a world object centred on x with its base at y; null when the entity cap refuses it.
     * WorldViewAdapter and ArmorOverlayAdapter call this too.
     */
    GameObject spawnEntity(EntityType kind, float x, float y, float width, float height, int depth) {
        GameObject entity = DoorSpawner.spawnEntity(entities, kind, x, y, width, height, depth, this::canSpawn,
            () -> nextEntityId++);
        if (entity != null && kind != EntityType.NPC) {
            // Despite its name, tickEntity sets a new entity's starting state from the seed; spawnNpc
            // does it for NPCs once their team is set.
            EntityTicker2.tickEntity(entity, seed, entityInit);
        }
        // A chest's loot is rolled when it appears: the same seed, id and depth give the same loot.
        if (entity != null && kind == EntityType.LOOT_CHEST) {
            LootFiller.fillChest(lootRules, entity);
        }
        // A mine set down faces the pointer's side; dynamite is lit with its 2.4 s fuse.
        if (entity != null && kind == EntityType.MINE) {
            entity.stackLimit = pointerX < player.getCenterX() ? -1 : 1;
            entity.health = 1;
            if (TrapRules.variantAt(depth) == TrapKind.DYNAMITE) {
                entity.smeltProgress = 2.4f;
            }
        }
        return entity;
    }

    /** Whether the entity cap leaves room for one more of this kind (PlacementHostAdapter calls it too). */
    boolean canSpawn(EntityType kind) {
        return EntityLimits.hasSpawnRoom(entities, kind, 0, 0, this::pruneEntities);
    }

    /** ScriptBridge's PointSpawner: `spawn furnace|ammopress|anvil|workbench|advworkbench`. */
    private boolean spawnStation(String token, float x, float y) {
        EntityType kind = switch (token) {
            case "furnace" -> EntityType.FURNACE;
            case "ammopress" -> EntityType.AMMO_PRESS;
            case "anvil" -> EntityType.ANVIL;
            case "workbench" -> EntityType.WORKBENCH;
            default -> EntityType.ADVANCED_WORKBENCH;
        };
        // The station footprints at the smallest base size, as WorldViewAdapter.getFootprint gives them.
        WorkbenchPlacer.WorkbenchSpacing size = WorkbenchPlacer.WorkbenchSpacing.forSize(0f, 0f);
        float[] wh = switch (kind) {
            case FURNACE -> new float[]{size.furnaceX, size.furnaceY};
            case AMMO_PRESS -> new float[]{size.ammoX, size.ammoY};
            case ANVIL -> new float[]{size.anvilX, size.anvilY};
            case WORKBENCH -> new float[]{size.workbenchX, size.workbenchY};
            default -> new float[]{size.advancedX, size.advancedY};
        };
        return spawnEntity(kind, x, y, wh[0], wh[1], 0) != null;
    }

    /**
     * ScriptBridge's NamedSpawner: `spawn container [body] [fill]`. The body is the pack level
     * (canister 0, barrel 1, tank 2, gas bottle 3); without a fill a random one is drawn from the
     * pools ContainerSpawner uses.
     */
    private boolean spawnContainer(String body, String fill, float x, float y) {
        int variant = switch (body) {
            case "barrel" -> 1;
            case "tank" -> 2;
            case "bottle" -> 3;
            default -> 0;
        };
        Material fluid;
        if (fill == null) {
            Material[] pool = variant == 3 ? GameConstants.poisonGases : GameConstants.fluidsWithLava;
            fluid = pool[random.nextInt(pool.length)];
        } else {
            try {
                fluid = Material.valueOf(fill.trim().replace('-', '_').toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException e) {
                return false;
            }
        }
        GameObject container = spawnEntity(EntityType.CONTAINER, x, y, 1f, 1.2f,
            FluidStateUtil.packFluid(variant, fluid, 0, 3));
        if (container == null) {
            return false;
        }
        container.health = FluidStateUtil.getCapacity(variant, 0, 3, 0);
        return true;
    }

    // ---- Items: the per-frame steps ----

    /**
     * Before the mouse step: layout, open panel and hover, then the item keys (hotbar 1..0, E, G,
     * H, R). ScreenController then hands clicks to the panels (UiClicks.tryStack).
     */
    private void updateItems(float delta) {
        refreshItemUi();
        if (!player.isDead() && !consoleOpen) {
            int slot = HotbarUtil.findHotbarSlot(keyJustPressed, player.hotbar.hotbarSize);
            if (slot >= 0) {
                player.hotbar.setSelectedSlot(slot);
            }
            // One E, one action: the vehicle seat, or a terminal box or door panel that took (or closed on)
            // this E, keeps the chests and stations shut.
            if (hooks.isActionPressed(4) && !seatToggled && !consoleHadFocus && !terminalMessage.visible && !rooms.isLeftActive() && !panelWasOpen) {
                interact();
            }
            if (hooks.isActionPressed(5)) {
                dropItem();
            }
            if (hooks.isActionPressed(6)) {
                pouchHealer.usePouch(player, player.getLegPouchCapacity(), delta, uiClicks);
            }
            if (hooks.isActionPressed(7)) {
                reloadSelected();
            }
        }
        pouchHealer.tickCooldown(delta);
        if (!inventoryOpen && dragged != null) {
            returnDragged();
        }
    }

    private void refreshItemUi() {
        layoutInventory();
        updateContainer();
        updateHover();
    }

    private int hotbarColumns() {
        return Math.max(1, player.hotbar.hotbarSize);
    }

    /** Equipment column: HEAD, CHEST, LEG_ARMOR, FEET and BACK left; the rest right. */
    private static int equipColumn(int ordinal) {
        return ordinal >= 4 && ordinal != 8 ? 1 : 0;
    }

    private static int equipRow(int ordinal) {
        return ordinal < 4 ? ordinal : ordinal < 8 ? ordinal - 4 : 4;
    }

    /** Two-letter slot tags (the full labels do not fit a slot): initials, else the first two letters. */
    private static String equipShortName(EquipSlot slot) {
        String[] words = slot.label.split(" ");
        return (words.length > 1 ? "" + words[0].charAt(0) + words[1].charAt(0) : slot.label.substring(0, 2))
            .toUpperCase(Locale.ROOT);
    }

    private Item legPouchItem() {
        return player.getLegPouchItem();
    }

    /**
     * The inventory frame in the HUD's bottom-left box: the hotbar row; when open, the other rows
     * above it and the equipment, backpack and pouch block on top. ItemHoverResolver resolves slots
     * only inside the frame, so the frame covers them all.
     */
    private void layoutInventory() {
        int columns = hotbarColumns();
        int rows = LayoutUtils.ceilDiv(player.hotbar.slots.length, columns);
        float rowWidth = columns * STEP - 4f;
        frameX = HUD_PAD;
        frameY = HUD_PAD;
        invX = frameX + 6f;
        invY = frameY + 6f;
        float gridTop = invY + (rows > 1 ? 8f + (rows - 1) * STEP : 0f) + SLOT;
        topRowY = gridTop + 8f + 4f * STEP;
        frameW = rowWidth + 12f;
        frameH = (inventoryOpen ? topRowY + SLOT : invY + SLOT) + 6f - frameY;
        slotLayout.configure(invX, invY, SLOT, SLOT, SLOT, SLOT);
        inventoryTarget.configure(frameX, frameY, frameW, frameH, null, null, null);
        // Not the palette (false, false); frameH puts the show/hide button at the frame's top right.
        inventoryPanel.place(inventoryTarget, false, false, frameH, 0, 0f, 0f, 0f, 1, 0, 0);
    }

    /** Keeps the open chest or trader bound (closing it when gone or out of reach) and lays out its panel. */
    private void updateContainer() {
        GameObject chest = openChestId < 0 ? null : ContainerLookup.findContainer(entities, openChestId).target;
        GameObject trader = openTraderId < 0 ? null : ContainerLookup.findNeutralNpc(entities, openTraderId).target;
        GameObject open = chest != null ? chest : trader;
        if (containerOpen() && (open == null || !inReach(open, REACH + 2f))) {
            closeContainer();
            chest = null;
            trader = null;
            open = null;
        }
        ResultFiller.fill(containerBinding, open != null, chest, trader, containerBinding.key, containerBinding.layout,
            this::containerGrid);
        String title = trader == null ? (isStation(chest) ? describeEntity(chest.kind).toUpperCase(Locale.ROOT) : null)
            : "TRADER  " + ItemCatalog.categoryName(traderCategory(trader)) + " "
            + ItemCatalog.tierName(trader.hash);
        // The sort and unload-ammo buttons (40 wide) sit in the open frame's top-right corner.
        float buttonsX = invX + hotbarColumns() * STEP - 4f - 95f;
        containerPanel.update(containerBinding.state, false, false, inventoryOpen ? buttonsX : -10000f,
            inventoryOpen ? topRowY - 14f : -10000f, 0f, 0f, 0f, 0f, title);
        if (chest != null && chest.kind == EntityType.FURNACE) {
            containerPanel.burnProgress = chest.burnRate > 0f ? chest.fuelLeft / chest.burnRate : 0f;
            containerPanel.cookProgress = chest.smeltProgress
                / Smelter.getStepSeconds(this::smeltSeconds, chest.slots[0], BASE_SMELT_SECONDS);
        }
    }

    /** The chest or trader panel beside the object: 4 columns; the trader's adds the OFFER row. Stations: stationGrid. */
    private SlotGrid containerGrid(GameObject owner) {
        if (isStation(owner)) {
            return stationGrid(owner);
        }
        int capacity = LayoutUtils.getSlotCapacity(owner, 0, 0, 0);
        return LayoutUtils.buildPanelLayout(owner, 4, LayoutUtils.ceilDiv(capacity, 4), capacity,
            owner.kind == EntityType.NPC, 60f, 5f, 10f, 22f, 5f, 80f, SLOT, 0f, 40f, PIXELS_PER_CELL,
            camera.position.x * PIXELS_PER_CELL, camera.position.y * PIXELS_PER_CELL, hudWidth, hudHeight, hudWidth, hudHeight);
    }

    private void updateHover() {
        HoverUpdater.Request r = hoverRequest;
        r.mouseX = hudMouseX;
        r.mouseY = hudMouseY;
        r.materialMode = false;
        // Names mislead: holdingKey shows item tooltips (F4), expanded means the inventory is
        // closed, showEmptySlot that it is open, useFallback reads the offer row.
        r.holdingKey = tooltipsEnabled;
        r.expanded = !inventoryOpen;
        r.showEmptySlot = inventoryOpen;
        r.useFallback = containerBinding.state.target != null;
        r.player = player;
        r.playerStats = player.profile;
        r.weaponItem = dragged;
        r.primaryEntity = containerBinding.state.owner;
        r.secondaryEntity = containerBinding.state.target;
        r.itemStats = inventoryPanel.layout;
        r.layout = slotLayout;
        r.panel = containerPanel;
        r.screenWidth = hudWidth;
        r.screenHeight = hudHeight;
        r.pad = 8f;
        r.lineHeight = overlayFont == null ? 18f : overlayFont.getLineHeight();
        r.capHeight = overlayFont == null ? 10f : overlayFont.getCapHeight();
        hoverResult = hoverUpdater.update(r);
    }

    /** The inventory panel state and the chest/trader request that SceneRenderer and HudRenderer draw. */
    private void buildItemPanels() {
        // buildState's (useKeyGrid, startIndex, visible) are (inventory open, backpack slots, pouch slots).
        panelState = panelStateBuilder.buildState(inventoryPanel, player, inventoryOpen, player.getBackpackCapacity(),
            player.getLegPouchCapacity(), slotLayout, hoverResult.state, dragged != null, containerPanel,
            !sortDescending.isFlagSet(false), null, hudPainter);
        GameObject owner = containerBinding.state.owner;
        // The list is not hidden; the reserved height keeps it under the minimap.
        materialLayout = materialList.buildLayout(false, craftPlan, inspectedRecipe(owner), materialListCollapsed,
            hudWidth, hudHeight, minimapVisible && minimapBounds.height > 0f ? hudHeight - minimapBounds.y - 10f : 0f);
        panelRequest = panelRequests.fill(hudPainter, containerPanel, hoverResult.state, materialLayout, owner,
            containerBinding.state.target, owner, !sortDescending.isFlagSet(true), hudMouseX, hudMouseY);
    }

    /** The pointer is over the inventory frame, its show/hide button, an open chest, trader or station panel, or the material list. */
    private boolean overItemUi() {
        return HitTest.contains(hudMouseX, hudMouseY, frameX, frameY, frameW, frameH)
            || RectUtils.containsPoint(hudMouseX, hudMouseY, true, inventoryPanel.layout.primaryBounds) || overHudButton()
            || ItemHoverResolver.containsPoint(containerPanel.panel, hudMouseX, hudMouseY)
            || materialLayout != null && materialLayout.containsPoint(hudMouseX, hudMouseY);
    }

    // ---- Items: the inventory rules ----

    /** Puts items into the player by InventoryFiller's pick-up order; returns what did not fit. */
    int addToInventory(Item item, int count) {
        return InventoryFiller.insertIntoPouches(player, player.getBackpackCapacity(), item, count, true);
    }

    /** addToInventory plus the "+N NAME" entry: mined material, purchases and chest transfers. */
    int collect(Item item, int count) {
        int leftover = addToInventory(item, count);
        RecentList.record(recentItems, item, count - leftover, 6);
        return leftover;
    }

    /** MainApp's HOTBAR scroll: one wheel step per slot, wrapping. */
    public void scrollHotbar(int steps) {
        player.hotbar.setSelectedSlot(HotbarUtil.wrapIndex(player.hotbar.selectedSlot, player.hotbar.hotbarSize, steps));
    }

    /** A dropped stack in the world; it can be picked up once the delay has run out. */
    void spawnPickup(Item item, int count, float x, float y, float vx, float vy, float pickupDelay) {
        EntitySpawner.addPickup(pickups, MAX_PICKUPS, x, y, item, count, vx, vy, pickupDelay);
    }

    private void updatePickups(float delta) {
        EntityUpdater.updatePickups(pickups, delta, PICKUP_PHYSICS,
            (x, y) -> Collisions.hasSolidArea(x, y, 0.24f, 0.4f, this::materialAt),
            (x, y) -> Collisions.hasSolidRow(x, y, 0.24f, this::materialAt),
            p -> !player.isDead() && Collisions.probeHit(p, player, GameConstants.defaultCameraStats),
            this::addToInventory,
            (p, taken) -> {
                RecentList.record(recentItems, p.material, taken, 6);
                playSound("pickup_item", p.x, p.y);
            });
        RecentList.decay(recentItems, delta, 5.2f);
    }

    /** G: the cursor stack, else the hovered slot (inventory open), else the selected hotbar stack. */
    void dropItem() {
        ItemStack stack = dragged;
        dragged = null;
        if (stack == null) {
            SlotRef ref = inventoryOpen ? hoveredSlot() : null;
            stack = ref != null && ref.section() <= EQUIP ? take(ref) : player.hotbar.removeItem(player.hotbar.selectedSlot);
        }
        if (stack == null || stack.isEmpty()) {
            return;
        }
        // Thrown 6 cells/s toward the pointer's side, not picked up again for 1.2 s.
        float dir = pointerX < player.getCenterX() ? -1f : 1f;
        spawnPickup(stack.type, stack.count, player.getCenterX() + dir * 0.6f, player.y + player.profile.height * 0.6f,
            dir * 6f, 4f, 1.2f);
    }

    /** R: the held weapon's reload starts when its magazine is not full; tickReloads fills it from the pouch first. */
    void reloadSelected() {
        WeaponType action = selectedAction();
        WeaponState state = weaponStates.get(action);
        WeaponSpec spec = weaponConfig.projectileStats.get(action);
        Item ammo = Item.findAmmoFor(action);
        if (state == null || spec == null || state.cooldown > 0f || state.ammo >= spec.clipSize) {
            return;
        }
        if (ammo != null && itemTotal(ammo) <= 0) {
            playSound("weapon_empty", player.getCenterX(), player.getCenterY());
            return;
        }
        weapons.onShotComplete(action);
    }

    /** The cursor stack goes back into the inventory when the inventory closes; what does not fit is dropped. */
    private void returnDragged() {
        ItemTransfer2.transferFromSupplier(null, () -> dragged, stack -> dragged = stack, this::addToInventory, null);
        if (dragged != null) {
            spawnPickup(dragged.type, dragged.count, player.getCenterX(), player.y + 1f, 0f, 2f, 1f);
            dragged = null;
        }
    }

    private int draggedMagazine() {
        WeaponState state = dragged == null ? null : weaponStates.get(dragged.type.action);
        return state == null ? 0 : state.ammo;
    }

    /** A slot's amount label: the count, a weapon's magazine, the airstrike charges. */
    String amountText(ItemStack stack) {
        return DescriptionFormatter.describe(stack, weaponStates, s -> s.count, weaponStates::containsKey,
            (s, type, state) -> state.ammo, type -> itemTotal(Item.findAmmoFor(type)));
    }

    // ---- Items: clicks ----

    /** A slot of one section; index is the slot (EQUIP: the EquipSlot ordinal). */
    private record SlotRef(int section, int index) {
    }

    private SlotRef hoveredSlot() {
        ItemHoverResolver.State h = hoverResult == null ? null : hoverResult.state;
        if (h == null) {
            return null;
        }
        if (h.secondarySlot >= 0 && containerBinding.state.target != null) {
            return new SlotRef(OFFER, h.secondarySlot);
        }
        if (h.primarySlot >= 0 && containerBinding.state.owner != null) {
            return new SlotRef(CHEST, h.primarySlot);
        }
        if (inventoryOpen && h.equipSlotIndex >= 0) {
            return new SlotRef(EQUIP, h.equipSlotIndex);
        }
        if (inventoryOpen && h.backpackIndex >= 0) {
            return new SlotRef(BACKPACK, h.backpackIndex);
        }
        if (inventoryOpen && h.pouchIndex >= 0) {
            return new SlotRef(POUCH, h.pouchIndex);
        }
        if (h.inventoryIndex >= 0 && (inventoryOpen || h.inventoryIndex < player.hotbar.hotbarSize)) {
            return new SlotRef(INV, h.inventoryIndex);
        }
        return null;
    }

    private ItemStack get(SlotRef ref) {
        return switch (ref.section()) {
            case INV -> player.hotbar.getItem(ref.index());
            case BACKPACK -> player.backpack.getItem(ref.index());
            case POUCH -> player.legPouch.getItem(ref.index());
            case EQUIP -> player.getEquipment(EquipSlot.values()[ref.index()]);
            case CHEST -> SlotAccess.getPlayerSlot(containerBinding.state.owner, ref.index());
            default -> SlotAccess.getArraySlot(offerSlots, ref.index());
        };
    }

    private void set(SlotRef ref, ItemStack stack) {
        switch (ref.section()) {
            case INV -> player.hotbar.setItem(ref.index(), stack);
            case BACKPACK -> player.backpack.setItem(ref.index(), stack);
            case POUCH -> player.legPouch.setItem(ref.index(), stack);
            case EQUIP -> player.setEquipment(EquipSlot.values()[ref.index()], stack);
            case CHEST -> SlotAccess.setPlayerSlot(containerBinding.state.owner, ref.index(), stack);
            default -> SlotAccess.setArraySlot(offerSlots, ref.index(), stack);
        }
    }

    private boolean accepts(SlotRef ref, ItemStack stack) {
        if (stack == null) {
            return true;
        }
        return switch (ref.section()) {
            case BACKPACK -> ref.index() < player.getBackpackCapacity();
            case POUCH -> player.legPouchSlotAccepts(ref.index(), stack.type);
            case EQUIP -> SlotChecks.canPlace(EquipSlot.values()[ref.index()], null, stack) && canTake(ref);
            case CHEST -> !isStation(containerBinding.state.owner)
                || stationAccepts(containerBinding.state.owner, ref.index(), stack.type);
            case OFFER -> ItemCatalog.isCurrency(stack.type);
            default -> true;
        };
    }

    /** A worn backpack that still holds items stays on. */
    private boolean canTake(SlotRef ref) {
        return ref.section() != EQUIP || !BackpackUtil.backpackHoldsItems(player, get(ref));
    }

    private ItemStack take(SlotRef ref) {
        if (!canTake(ref)) {
            return null;
        }
        ItemStack stack = get(ref);
        set(ref, null);
        return stack;
    }

    /** ClickRouter's slot step (the last one): DragResolver's rules on the hovered slot. */
    boolean clickSlot(boolean left) {
        SlotRef ref = hoveredSlot();
        if (ref == null) {
            // Clicks on the frame between slots stay in the inventory.
            return HitTest.contains(hudMouseX, hudMouseY, frameX, frameY, frameW, frameH);
        }
        if (!inventoryOpen && ref.section() == INV) {
            // With the inventory closed a hotbar click selects the slot (a taken stack would go back past the hotbar).
            player.hotbar.setSelectedSlot(ref.index());
            return true;
        }
        if (useChestSlot(ref, 1)) {
            return true;
        }
        // DragResolver's last flag is named hasHoveredSlot but means "a stack is on the cursor".
        switch (DragResolver.resolveDragAction(false, traderOpen(), containerOpen(), !left, dragged != null)) {
            case BEGIN_DRAG -> dragged = take(ref);
            case SPLIT_DRAG -> {
                if (ref.section() == EQUIP) {
                    dragged = take(ref);
                } else {
                    ItemStackOps.ChainResult split = ItemStackOps.extractContents(get(ref));
                    if (split.success) {
                        dragged = split.remainder;
                        if (split.emptied) {
                            set(ref, null);
                        }
                    }
                }
            }
            case DROP_DRAGGED -> dropOnto(ref);
            case PLACE_ONE -> placeOne(ref);
            default -> {
            }
        }
        return true;
    }

    /** A click on a trader's stock buys `batches` batches, one on a station's preview slot takes the output. */
    private boolean useChestSlot(SlotRef ref, int batches) {
        GameObject owner = containerBinding.state.owner;
        if (ref.section() == CHEST && owner != null && owner.kind == EntityType.NPC) {
            return buy(ref.index(), batches);
        }
        if (ref.section() == CHEST && isPreviewSlot(owner, ref.index())) {
            takeOutput(owner);
            return true;
        }
        return false;
    }

    private void dropOnto(SlotRef ref) {
        if (Gdx.input.isKeyPressed(Input.Keys.SPACE)) {
            // Space held: every matching stack is gathered onto the cursor.
            for (Inventory2 inventory : new Inventory2[]{player.hotbar, player.backpack, player.legPouch}) {
                for (int i = 0; i < inventory.slots.length && !dragged.isFull(); i++) {
                    ItemStack stack = inventory.getItem(i);
                    if (StackOps.moveAll(dragged, stack) > 0 && stack.isEmpty()) {
                        inventory.setItem(i, null);
                    }
                }
            }
            return;
        }
        if (!accepts(ref, dragged) || !canTake(ref)) {
            return;
        }
        ItemStackOps.MergeResult merge = ItemStackOps.mergeStacks(get(ref), dragged);
        set(ref, merge.first);
        dragged = ItemStackOps.nonEmptyOrNull(merge.second);
    }

    private void placeOne(SlotRef ref) {
        if (!accepts(ref, dragged)) {
            return;
        }
        if (ref.section() == EQUIP) {
            dropOnto(ref);
            return;
        }
        ItemStackOps.TransferResult move = ItemStackOps.transferStack(get(ref), dragged);
        if (move.success) {
            set(ref, move.source);
            dragged = ItemStackOps.nonEmptyOrNull(move.target);
        }
    }

    /** ClickRouter's shift click; it never falls through, so the plain slot rules run here when no panel takes it. */
    boolean shiftClick(int x, int y, boolean left) {
        SlotRef ref = hoveredSlot();
        if (ref == null) {
            return false;
        }
        if (useChestSlot(ref, 99)) {
            return true;
        }
        switch (DragResolver.resolveDragAction(true, traderOpen(), containerOpen(), !left, dragged != null)) {
            case SHIFT_TRANSFER_CHEST -> shiftToChest(ref);
            case SHIFT_TRANSFER_TRADER -> shiftToOffer(ref);
            default -> {
                return clickSlot(left);
            }
        }
        return true;
    }

    private void shiftToChest(SlotRef ref) {
        GameObject chest = containerBinding.state.source;
        ItemStack stack = get(ref);
        if (chest == null || stack == null) {
            return;
        }
        if (ref.section() == CHEST) {
            if (ItemTransfer.tryTransfer(chest, ref.index(), stack, this::addToInventory, false, null, true,
                    (item, moved) -> RecentList.record(recentItems, item, moved, 6))) {
                playSound("chest_transfer", chest.x, chest.y);
            }
            return;
        }
        if (!canTake(ref)) {
            return;
        }
        if (isStation(chest)) {
            shiftToStation(chest, ref, stack);
            return;
        }
        int count = stack.count;
        int leftover = InventoryFiller.fillStorage(chest, stack.type, count, lootRules::refreshChest);
        if (leftover <= 0) {
            set(ref, null);
        } else {
            stack.removeCount(count - leftover);
        }
        if (leftover < count) {
            playSound("chest_transfer", chest.x, chest.y);
        }
    }

    /** Trader open: shift moves currency into the offer row, or an offer stack back. */
    private void shiftToOffer(SlotRef ref) {
        ItemStack stack = get(ref);
        if (stack == null || ref.section() == CHEST) {
            return;
        }
        if (ref.section() == OFFER) {
            ItemTransfer2.transferWithCallback(stack, () -> offerSlots[ref.index()] = null, containerBinding.state.target,
                this::addToInventory, (object, key) -> playSound(key, object.x, object.y));
            return;
        }
        int count = stack.count;
        int leftover = ItemCatalog.addItems(offerSlots, stack.type, count);
        if (leftover <= 0) {
            set(ref, null);
        } else if (leftover < count) {
            stack.removeCount(count - leftover);
        }
    }

    /** Buys up to `batches` batches from the trader's stock slot, paid with the weight of the offer row. */
    boolean buy(int slot, int batches) {
        GameObject trader = containerBinding.state.target;
        if (trader == null) {
            return true;
        }
        ItemTransfer2.transferItem(trader, slot, batches, this::collect, ItemCatalog::batchSize,
            item -> ItemCatalog.priceFor(item, trader.hash),
            (item, ignored) -> InventoryFiller.countAvailableSpace(player, player.getBackpackCapacity(), item),
            () -> ItemCatalog.totalWeight(offerSlots), cost -> ItemCatalog.consumeWeight(offerSlots, cost),
            spent -> runProgress.addPoints(spent), this::showFloatingText, (object, key) -> playSound(key, object.x, object.y));
        return true;
    }

    /** ClickRouter's first step: the chest's transfer-all and sort buttons, then the inventory's sort and unload. */
    boolean clickButtons(int x, int y) {
        if (clickCrafting(x, y)) {
            return true;
        }
        GameObject chest = containerBinding.state.source;
        if (chest != null && chest.slots != null) {
            ActionPicker.PickAction pick = ActionPicker.pick(x, y, containerPanel.leftSlotBounds, containerPanel.rightSlotBounds);
            if (pick == ActionPicker.PickAction.TRANSFER_ALL) {
                boolean[] moved = {false};
                Repeater.repeat(chest.slots.length, slot -> moved[0] |= ItemUseHelper.useItem(chest.slots[slot],
                    this::collect, null, () -> chest.slots[slot] = null));
                if (moved[0]) {
                    playSound("chest_transfer", chest.x, chest.y);
                }
                return true;
            }
            if (pick == ActionPicker.PickAction.SORT) {
                StackSorter.sortStacks(chest.slots, !sortDescending.isFlagSet(true), GameConstants.itemOrder);
                sortDescending.toggle(true);
                playSound("chest_sort", chest.x, chest.y);
                return true;
            }
        }
        switch (ClickResolver.resolveClickAction(x, y, containerPanel.primaryBounds, containerPanel.auxBounds,
                containerPanel.thumbBounds)) {
            case SORT -> {
                // Everything past the hotbar row, then the backpack.
                player.hotbar.sortSlots(player.hotbar.hotbarSize, !sortDescending.isFlagSet(false));
                StackSorter.sortStacks(player.backpack.slots, !sortDescending.isFlagSet(false), GameConstants.itemOrder);
                sortDescending.toggle(false);
                return true;
            }
            case UNLOAD_AMMO -> {
                TransferPlanner.TransferPlan plan = TransferPlanner.planTransfer(inventoryOpen, dragged != null, dragged,
                    weaponStates, action -> Item.findAmmoFor(action) != null, Item::findAmmoFor,
                    (stack, key, info) -> info.ammo);
                if (plan.valid) {
                    int leftover = addToInventory(plan.slot, plan.amount);
                    plan.info.ammo = TransferPlanner.subtractClamped(plan.info.ammo, plan.amount - leftover);
                }
                return true;
            }
            default -> {
                return false;
            }
        }
    }

    /** ClickRouter's entity step: the open chest's or trader's slots and offer row; the panel body swallows clicks. */
    boolean clickContainer(int x, int y, boolean left, GameObject source) {
        if (containerBinding.state.owner == null) {
            return false;
        }
        SlotRef ref = hoveredSlot();
        if (ref != null && (ref.section() == CHEST || ref.section() == OFFER)) {
            return clickSlot(left);
        }
        return ItemHoverResolver.containsPoint(containerPanel.panel, x, y);
    }

    // ---- Items: E, chests and the trader ----

    private boolean containerOpen() {
        return openChestId >= 0 || openTraderId >= 0;
    }

    public boolean chestOpen() {
        return openChestId >= 0;
    }

    public boolean traderOpen() {
        return openTraderId >= 0;
    }

    /** E: closes the open panel, else opens the nearest chest or trader in reach. */
    void interact() {
        if (containerOpen()) {
            closeContainer();
            return;
        }
        GameObject target = nearestInteractable();
        if (target == null) {
            return;
        }
        if (target.kind == EntityType.LOOT_CHEST) {
            openChest(target);
        } else if (isStation(target)) {
            openStation(target);
        } else {
            openTrader(target);
        }
    }

    private GameObject nearestInteractable() {
        GameObject best = null;
        float bestDistance = Float.MAX_VALUE;
        for (GameObject e : entities) {
            boolean chest = e.kind == EntityType.LOOT_CHEST && e.active;
            boolean trader = e.kind == EntityType.NPC && e.team == Faction.NEUTRAL && !e.dead;
            if (!(chest || trader || isStation(e)) || !inReach(e, REACH)) {
                continue;
            }
            float distance = Math.abs(e.x - player.getCenterX()) + Math.abs(e.y - player.y);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = e;
            }
        }
        return best;
    }

    /** E reaches reach cells past both boxes (objects are centred on x with their base at y). */
    private boolean inReach(GameObject e, float reach) {
        return Math.abs(e.x - player.getCenterX()) <= e.width * 0.5f + player.profile.width * 0.5f + reach
            && e.y <= player.y + player.profile.height + reach && e.y + e.height >= player.y - reach;
    }

    private void openChest(GameObject chest) {
        // The loot was rolled when the chest spawned; this only sizes the slots of a chest that has none.
        lootRules.refreshChest(chest);
        chest.opened = true;
        openChestId = chest.id;
        openTraderId = -1L;
        inventoryOpen = true;
        playSound("chest_open", chest.x, chest.y);
    }

    /** The stock (16 slots) is rolled on first trade from a seeded category at the trader's tier. */
    private void openTrader(GameObject trader) {
        if (trader.slots == null) {
            trader.slots = new ItemStack[LayoutUtils.getSlotCapacity(trader, 0, 0, 0)];
            Item[] stock = ItemCatalog.itemsForTier(traderCategory(trader), trader.hash);
            for (int i = 0; i < stock.length && i < trader.slots.length; i++) {
                int amount = ItemCatalog.rollAmount(stock[i], Hashing.hash(seed ^ trader.id, i, 7L));
                if (amount > 0) {
                    trader.slots[i] = new ItemStack(stock[i], amount);
                }
            }
        }
        openTraderId = trader.id;
        openChestId = -1L;
        inventoryOpen = true;
        playSound("npc_interact_neutral", trader.x, trader.y);
    }

    private ItemCatalog.ShopCategory traderCategory(GameObject trader) {
        return ItemCatalog.randomCategory(seed, (int) trader.id, trader.id);
    }

    /** E again, Esc (MainApp's CLOSE_CHEST / CLOSE_TRADER), or walking away. Offered currency comes back. */
    public void closeContainer() {
        GameObject chest = ContainerLookup.findContainer(entities, openChestId).target;
        if (chest != null) {
            chest.opened = false;
            playSound("chest_close", chest.x, chest.y);
        }
        ItemStackUtil.drainStacks(offerSlots, this::addToInventory,
            (item, count) -> spawnPickup(item, count, player.getCenterX(), player.y + 1f, 0f, 2f, 1f));
        openChestId = -1L;
        openTraderId = -1L;
    }

    // ---- Items: drawing ----

    private TextureRegion itemRegion(Item item) {
        return textures == null ? null : ItemIcons.regionOrDefault(item, textures.itemRegions, textures.fallbackItemRegion);
    }

    private void drawItemIcon(float x, float y, float size, Item type) {
        SlotRenderer.drawItemIcon(hudBatch, x, y, size, type, 1f, this::itemRegion, progress -> 1f);
    }

    private void drawItemIconAlpha(float x, float y, float size, Item type, float alpha) {
        SlotRenderer.drawItemIcon(hudBatch, x, y, size, type, alpha, this::itemRegion, progress -> progress);
    }

    /** The shape-pass item drawer of the inventory and container slots: backdrop, then the item's colour. */
    private void drawSlotBackdrop(float x, float y, float size, Item item) {
        SlotRenderer.drawBackdrop(hudShapes, x, y, size, item);
        drawItemColor(hudShapes, x + size * 0.2f, y + size * 0.2f, size * 0.6f, item);
    }

    /** Item.getHitPoints() is the item's RGBA colour: a square of it stands in while the icon sheets are blank placeholders. */
    private void drawItemColor(ShapeRenderer shapes, float x, float y, float size, Item item) {
        if (shapes == null || item == null) {
            return;
        }
        Color.rgba8888ToColor(itemColor, item.getHitPoints());
        shapes.setColor(itemColor.r, itemColor.g, itemColor.b, 0.9f);
        shapes.rect(x, y, size, size);
    }

    /** HudRenderer's external icons: inventory, chest or trader slots and the offer row. */
    private void drawExternalIcons(GameObject owner, GameObject target, SlotGrid grid, GridLayouts.SlotRow offerRow,
                                   SlotLayout layout) {
        // drawAll's (canMoveInventory, canMoveStorage) are (palette shown, inventory open).
        inventoryIcons.drawAll(player, false, inventoryOpen, owner, target, grid, offerRow, offerSlots.length,
            player.getBackpackCapacity(), player.getLegPouchCapacity(), layout);
    }

    /** The cursor stack, inside HudRenderer's batch pass; its colour square needs a short shape pass. */
    private void drawDraggedStack(int mouseX, int mouseY) {
        if (dragged == null || hudBatch == null || overlayFont == null) {
            return;
        }
        hudBatch.end();
        hudShapes.begin(ShapeRenderer.ShapeType.Filled);
        drawItemColor(hudShapes, mouseX - SLOT * 0.3f, mouseY - SLOT * 0.3f, SLOT * 0.6f, dragged.type);
        hudShapes.end();
        hudBatch.begin();
        CountLabelDrawer.drawLabel(true, dragged, mouseX, mouseY, SLOT, this::amountText, this::drawItemIcon,
            this::textWidth, overlayFont, hudBatch);
    }

    /** Dropped items over the tiles: the colour stand-in, then WorldRenderer's icon and bob. */
    private void drawPickups(ShapeRenderer shapes, SpriteBatch batch) {
        if (pickups.isEmpty()) {
            return;
        }
        shapes.setProjectionMatrix(camera.combined);
        shapes.begin(ShapeRenderer.ShapeType.Filled);
        for (Particle2 p : pickups) {
            drawItemColor(shapes, p.x - 0.4f, p.y, 0.8f, p.material);
        }
        shapes.end();
        pixelMatrix.set(camera.combined).scl(1f / PIXELS_PER_CELL);
        WorldRenderer.drawPickups(pickups, batch, pixelMatrix, PIXELS_PER_CELL, PICKUP_LOOK, (x, y) -> false, this::inView,
            this::itemRegion);
    }

    /** InteractionHud's world prompt: the E line over the player panel while a chest or trader is in reach. */
    private void drawInteractPrompt(Anchor panel, boolean shown, VehicleReports.Status vehicle) {
        String prompt = interactPrompt();
        if (prompt == null || panel == null || hudShapes == null) {
            return;
        }
        TooltipRenderer.drawTooltip(hudShapes, hudBatch, overlayFont, hudCamera.combined, hudCamera.viewportWidth,
            hudCamera.viewportHeight, panel.y + panel.height, prompt, this::textWidth);
    }

    /**
     * The prompt over the item panel: the E key and what it does (open the chest, use the station, trade).
     * None while a door or terminal in reach takes E first.
     */
    String interactPrompt() {
        if (containerOpen() || player.isDead() || doorOrTerminal() != null) {
            return null;
        }
        GameObject target = nearestInteractable();
        if (target == null) {
            return null;
        }
        String key = KeyBindings.keyName(keyCodes[4]);
        return target.kind == EntityType.LOOT_CHEST
            ? key + "  OPEN " + ChestState.materialOf(target).label.toUpperCase(Locale.ROOT) + " CHEST"
            : isStation(target) ? key + "  USE " + describeEntity(target.kind).toUpperCase(Locale.ROOT)
            : key + "  TRADE";
    }

    /** The InteractionRules listener (clicks go to ClickRouter) and the leg-pouch heal listener. */
    private final class UiClicks implements InteractionRules.InteractionListener, PouchHealer.HealListener {
        /** tryStack(mouseX, mouseY, button) in HUD units: button 0 left, 1 right. */
        @Override
        public boolean tryStack(int mouseX, int mouseY, int button) {
            boolean shift = Gdx.input.isKeyPressed(Input.Keys.SHIFT_LEFT) || Gdx.input.isKeyPressed(Input.Keys.SHIFT_RIGHT);
            return clickRouter.handleClick(mouseX, mouseY, button == 0, shift, false, false);
        }

        /** A click on the item UI that no slot or button took (the frame, a panel's body) stays there. */
        @Override
        public boolean canInteract(int mouseX, int mouseY) {
            return overItemUi();
        }

        /** Taken by the item UI: InteractionRules reports it handled, so it never reaches the held item. */
        @Override
        public void interact(int mouseX) {
        }

        /** A click that ends a drag: the cursor stack goes back into the inventory. */
        @Override
        public void endInteract() {
            returnDragged();
        }

        /** Nothing on the cursor and a stack in the slot under it: a drag can begin. */
        @Override
        public boolean canStart() {
            SlotRef ref = dragged == null ? hoveredSlot() : null;
            return ref != null && get(ref) != null && canTake(ref);
        }

        /** The slot rules (DragResolver) take the hovered stack onto the cursor. */
        @Override
        public void startDrag() {
            clickSlot(true);
        }

        /** A stack on the cursor over a slot: it can be put down there. */
        @Override
        public boolean canRelease() {
            return dragged != null && hoveredSlot() != null;
        }

        /** The slot rules put the cursor stack down on the hovered slot (merged or swapped). */
        @Override
        public void release() {
            clickSlot(true);
        }

        @Override
        public void showHealAmount(int amount) {
            pendingHeal = amount;
        }

        @Override
        public void showHealAt(float x, float y) {
            showFloatingText(x, y, "+" + pendingHeal, 0.35f, 0.95f, 0.40f);
            playSound("medkit_use", x, y);
        }
    }

    /** LootFiller's rules as the game plays them: no luck bonus, weights by base price, counts capped at the stack size. */
    final class LootRules implements LootFiller.LootContext {
        @Override
        public long seed() {
            return seed;
        }

        @Override
        public float luckBonus() {
            return 0f;
        }

        @Override
        public double randomUnit(long salt) {
            return unit01(Hashing.hash(seed, salt, 0L));
        }

        @Override
        public int tierRank(int depth) {
            return LootRolls.tierRank(depth);
        }

        @Override
        public boolean isCraftTier(int depth) {
            return LootRolls.isValidTier(depth);
        }

        @Override
        public int weightOf(Item type) {
            return ItemCatalog.basePrice(type);
        }

        @Override
        public Item resolveItem(WeaponType weapon) {
            return Item.findAmmoFor(weapon);
        }

        @Override
        public int countFor(Item type, int count, boolean bestOfRolls) {
            return Math.min(count, type.stackSize);
        }

        @Override
        public int rollCount(int base, boolean bestOfRolls) {
            return base;
        }

        @Override
        public void refreshChest(GameObject chest) {
            chest.slots = LayoutUtils.resizeArray(chest.slots, LayoutUtils.getSlotCapacity(chest, 0, 0, 0));
        }

        @Override
        public int capacityFor(GameObject vessel, Item type, int want) {
            refreshChest(vessel);
            int space = 0;
            for (ItemStack stack : vessel.slots) {
                space += stack == null ? type.stackSize : stack.type == type ? type.stackSize - stack.count : 0;
            }
            return Math.min(want, space);
        }

        @Override
        public void store(GameObject chest, Item type, int count, long salt) {
            InventoryFiller.fillStorage(chest, type, count, this::refreshChest);
        }
    }

    private void revealAround(int tileX, int tileY) {
        ChunkRevealer.revealCircle(exploredChunks, 5, 32, tileX, tileY, FOG_REVEAL_RADIUS, fogDirty::add);
    }

    /** The sky's tint, eased toward the colours of the biomes around the player. */
    final BiomeTint biomeTint = new BiomeTint(9, 22, 4.2f);
    /** Falling biome particles in front of the world and rising dust behind it. */
    private final AmbientParticles ambientParticles = new AmbientParticles();
    /** The material palette and chunk shader; null until the first frame, and the shader stays null where it does not compile. */
    private ShaderFactory.PaletteTexture palette;
    private com.badlogic.gdx.graphics.glutils.ShaderProgram chunkShader;
    /** The figure's pixel space as a camera, for ToolSwingRenderer. */
    private final OrthographicCamera heldCamera = new OrthographicCamera();
    /** Set once the chunks around the start have loaded and been drawn into textures; until then the prewarm panel shows. */
    private boolean prewarmed;

    /** Draws the sky, then the loaded chunks and the fog over them. */
    public void render(ShapeRenderer shapes, SpriteBatch batch, float screenWidth, float screenHeight) {
        camera.viewportWidth = screenWidth / PIXELS_PER_CELL;
        camera.viewportHeight = screenHeight / PIXELS_PER_CELL;
        float restX = camera.position.x;
        float restY = camera.position.y;
        if (shakeTimer > 0f) {
            camera.position.add((random.nextFloat() - 0.5f) * 2f * shakeIntensity, (random.nextFloat() - 0.5f) * 2f * shakeIntensity, 0f);
        }
        camera.update();
        screenMatrix.setToOrtho2D(0f, 0f, screenWidth, screenHeight);
        prepStartNanos = System.nanoTime();
        prepTimings.reset();
        if (skyEnabled) {
            BackgroundRenderer.render(shapes, screenMatrix, screenWidth, screenHeight, 1f / PIXELS_PER_CELL, 1f,
                camera.position.x, camera.position.y, camera.viewportHeight, seed, frame, biomeTint.getCurrentR(),
                biomeTint.getCurrentG(), biomeTint.getCurrentB());
        }
        long skyEnd = System.nanoTime();

        if (palette == null) {
            // Needs GL, so it is made with the first frame; a shader that does not compile leaves the baked colours.
            palette = ShaderFactory.createPaletteTexture(Material.values());
            chunkShader = ShaderFactory.createChunkShader("Game", 0f, 0f, 0f);
        }
        int uploadLimit = chunkMode == ChunkMode.HIGH ? 16 : chunkMode == ChunkMode.LOW ? 2 : 6;
        textureCache.build(world.getChunks(), chunkTextures, null, chunkLists, System.currentTimeMillis(),
            chunkMode == ChunkMode.HIGH, uploadLimit);
        long texEnd = System.nanoTime();
        updateFog();
        prepEndNanos = System.nanoTime();
        prepTimings.chunkCount = world.getChunks().size();
        prepTimings.skyMs = (skyEnd - prepStartNanos) / 1_000_000f;
        prepTimings.chunkTexMs = (texEnd - skyEnd) / 1_000_000f;
        prepTimings.fogTexMs = (prepEndNanos - texEnd) / 1_000_000f;
        // The dust rises behind everything in the world, in the figure's pixels.
        pixelMatrix.set(camera.combined).scl(1f / PIXELS_PER_CELL);
        ambientParticles.renderBack(shapes, pixelMatrix, PIXELS_PER_CELL);
        drawEntities(shapes, batch);
        tileLayer.render(batch, camera, world.getChunks(), chunkTextures, fogEnabled ? fogTextures : null, 1f, seed,
            chunkShader != null, chunkShader, palette.texture, palette.size, fogEnabled, false, null);
        drawPickups(shapes, batch);
        drawWeapons(shapes, batch);
        drawNpcs(shapes, batch);
        drawPlayer(shapes);
        drawHeld(shapes, batch);
        // Liquid and gas cells tint the part of the player's box they fill.
        TerrainOverlayRenderer.drawTerrainOverlay(shapes, figureMatrix, PIXELS_PER_CELL, player, world::getTile, () -> {
            Gdx.gl.glEnable(GL20.GL_BLEND);
            Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        }, () -> Gdx.gl.glDisable(GL20.GL_BLEND));
        drawVehicles(shapes);
        ambientParticles.renderFront(shapes, pixelMatrix, PIXELS_PER_CELL);
        drawLock(shapes);
        camera.position.set(restX, restY, 0f);
        camera.update();
        drawEndNanos = System.nanoTime();
    }

    /**
     * Screen-space layers over the world, in MainApp's screen camera: the debug overlay, then the
     * developer console. Ends the frame's timing.
     */
    public void renderOverlay(ShapeRenderer shapes, SpriteBatch batch, BitmapFont font, OrthographicCamera screenCamera) {
        long presentStart = System.nanoTime();
        overlayFont = font;
        if (multiplayer != null && multiplayer.isConnected()) {
            drawRemotePlayers(shapes, batch, font);
            OnlineStatusRenderer.drawOnlineCounter(batch, font, glyphs, screenCamera, (int) screenCamera.viewportWidth,
                (int) screenCamera.viewportHeight, multiplayer.online, multiplayer.maxPlayers);
        }
        // Floating texts live in the figure's pixel space (drawPlayer set figureMatrix this frame).
        FloatingTextRenderer.renderFloatingTexts(batch, figureMatrix, font, glyphs, floatingTexts, PIXELS_PER_CELL, 28f,
            TEXT_LIFETIME);
        if (!cinematicMode && !player.isDead()) {
            hudShapes = shapes;
            hudBatch = batch;
            hudCamera = screenCamera;
            renderPass.render(shapes, batch, font, screenCamera, buildHudState(font, screenCamera,
                (int) screenCamera.viewportWidth, (int) screenCamera.viewportHeight));
            Crosshair.drawCrosshair(shapes, screenCamera, hudMouseX, hudMouseY, 8f, 2f, 3f, 1f);
        }
        drawWeaponOverlays(shapes, batch, font, screenCamera);
        if (debugOverlayVisible) {
            int npcs = 0;
            for (GameObject entity : entities) {
                if (entity.kind == EntityType.NPC) {
                    npcs++;
                }
            }
            batch.setProjectionMatrix(screenCamera.combined);
            batch.begin();
            // The seven leading floats are not read by DebugOverlay.
            DebugOverlay.drawOverlay(shapes, batch, font, screenCamera, 0f, 0f, 0f, 0f, 0f, 0f, 0f,
                debugOverlayVisible, fogEnabled, perf.formatter.enabled, tooltipsEnabled, skyEnabled, freeCamera, navDebug,
                Gdx.input.getX(), Gdx.input.getY(), (int) Math.floor(pointerX), (int) Math.floor(pointerY),
                !player.isDead(), Math.round(player.getCenterX()), Math.round(player.y), player.health,
                runProgress.getPoints(), entities.size(), EntityLimits.countRelevant(entities), npcs, 0, 0, 0);
            batch.end();
        }
        drawDoorsAndTerminals(shapes, batch, font, screenCamera);
        // The chunks around the start load on the loader threads and get their textures over the next frames.
        prewarmed = prewarmed || isPrewarmed();
        if (!prewarmed) {
            PrewarmOverlay.drawOverlay(shapes, batch, font, screenCamera.combined, screenCamera.viewportWidth,
                screenCamera.viewportHeight, "Preparing world", (int) (TimeUtils.millis() / 400L % 3L) + 1);
        }
        if (consoleOpen) {
            Panel panel = ConsoleWindow.computePanelBounds(8f, 520f, 204f, screenCamera.viewportWidth, screenCamera.viewportHeight);
            ConsoleWindow.renderConsole(shapes, batch, font, screenCamera, panel, 8f, 520f, 204f, history.toString(),
                consoleLines, consoleFit, inputFit);
        }
        if (frameTimed) {
            frameTimed = false;
            String spike = perf.buildReport(frameStartNanos, 1000f / 60f, frameStartNanos, updateEndNanos,
                frameStartNanos, inputEndNanos, prepStartNanos, prepEndNanos, prepEndNanos, drawEndNanos,
                presentStart, System.nanoTime(), 0f, 0f, prepTimings, ScreenState.RUNNING, false, cinematicMode,
                () -> new int[]{world.getChunks().size(), entities.size(), 0, batch.renderCalls,
                    world.dirtyChunks.size(), world.queuedKeys.size()},
                () -> chunkMode.ordinal());
            if (spike != null) {
                Gdx.app.log("Spike", spike);
            }
        }
    }

    /**
     * No chunk load is queued and every chunk on screen has had its texture made once. Moving water
     * or gas keeps its chunk dirty, so the panel does not wait for clean chunks.
     */
    private boolean isPrewarmed() {
        if (!world.queuedKeys.isEmpty()) {
            return false;
        }
        for (Chunk chunk : world.getChunks()) {
            if (!chunkBakes.isCached(ChunkManager.packKey(chunk.chunkX, chunk.chunkY)) && isChunkOnScreen(chunk, 1f)) {
                return false;
            }
        }
        return true;
    }

    /** Fills the frame's RenderState: status panel, O2 bar, info box, effects, item card, minimap and perf box. */
    private RenderState buildHudState(BitmapFont font, OrthographicCamera screenCamera, int width, int height) {
        minimap.expanded = minimapVisible;
        minimap.setRefreshThreshold(minimapMode == MinimapMode.FAST ? 0.05f : minimapMode == MinimapMode.SLOW ? 1f : 0.25f);
        PanelBounds map = minimap.layout(minimapBounds, width, height, 10f, 0f, 252f, 150f, 120f, 26f, 6f, 22f, 14f);
        MouseStateTracker.MouseState hover = mouseTracker.updateTileUnderCursor(1f, camera, mouse);
        LabelSet lines = infoLines.buildPanel(player, freeCamera, runProgress.getPoints(), true, hover.tileValid,
            hover.tileX, hover.tileY, hover.tileContent.name(), hover.tileName, null, 0,
            "[" + KeyBindings.keyName(keyCodes[4]) + "]");
        boolean damageShown = damageFlash > 0f && lastDamage > 0;
        // The inventory box in the bottom-left corner, with its show/hide button (22 wide) right of the frame:
        // the info box sits right of it. The perf frame stops left of the minimap.
        hudTarget = hudLayout.layout(frameX, frameY, frameW + 24f, frameH, width, height, 0f, map.x, debugOverlayVisible,
            lines, infoExpanded, damageShown, lastDamage, true, font.getLineHeight(), this::textWidth);
        // By what LayerBundle does with them: no console dialog, screen size, the player panel as anchor,
        // the recent pick-ups, no log rows, effects listed, no stun, the mounted vehicle: heat, overheat, jet time,
        // jet lockout.
        LayerBundle.Result hudLayers = layers.build(false, width, height, hudTarget.shape, recentItems, null, true, effects,
            0f, 0f, mountedVehicle(), vehicleHeat(), vehicleTimers.flashTime, vehicleTimers.cycleTime,
            vehicleTimers.flashTime);
        BreathSimulator.BreathState breath = gasExposure.effects.breath();
        BreathSimulator.BreathSettings air = gasTuning.breath;
        // buildState's names mislead; read as: showLabels = minimap open, layoutScale = O2 ratio, showHud = O2 bar
        // shown, hoverIndex = score, barsVisible = perf box, showOutlines = info box, showDecor = info box
        // expanded, showOverlay = FPS, viewportX..rowCount and showMinimap = perf text figures and VSync,
        // labelScale = damage line timer, selectedSlot = last damage, items = the recent pick-ups. The anchor floats reach only the
        // equipment highlight suppliers, which ignore them.
        return stateBuilder.buildState(screenCamera, camera, 1f, minimapVisible, player, hudPainter, hudTarget, map,
            hudLayers, lines, heldItemCard(hudTarget.shape, width, height), hoverResult, panelState, slotLayout,
            containerPanel, panelRequest, containerBinding.state, minimap, hudMouseX, hudMouseY, 0f, 0f, 0f,
            BreathSimulator.ratio(breath.pressure, air.pressureCap),
            BreathSimulator.isAirSafe(breath.grounded, breath.pressure, air.pressureCap, breath.slideTime),
            runProgress.getPoints(), debugOverlayVisible, true, infoExpanded, showFps, vsync, damageFlash, lastDamage,
            perf, 0, world.getLoaderCount(), simTps, 0, 0, null, recentItems, null, null, null, width, height);
    }

    /**
     * The selected hotbar stack as a card beside the player panel (ItemStatusFormatter's lines: magazine,
     * reserve, reload, fuel, stack), or null with an empty hand.
     */
    ItemSlot heldItemCard(Anchor anchor, int width, int height) {
        ItemStack stack = player.hotbar.getSelectedItem();
        if (stack == null || stack.type == null || stack.isEmpty()) {
            return null;
        }
        WeaponType action = stack.type.action;
        heldInput.setItem(stack.type, stack.count);
        heldInput.durability = ToolboxDurability.getToolboxQuality(stack);
        Item ammo = Item.findAmmoFor(action);
        WeaponState state = weaponStates.get(action);
        WeaponSpec spec = weaponConfig.projectileStats.get(action);
        if (ammo != null) {
            heldInput.reserveItem = ammo;
            heldInput.reserveCount = itemTotal(ammo);
        }
        if (state != null && spec != null && spec.clipSize > 0) {
            heldInput.usesMagazine = true;
            heldInput.magazineCount = state.ammo;
            heldInput.magazineCapacity = spec.clipSize;
            heldInput.reloadRemaining = state.cooldown;
            heldInput.reloadDuration = spec.reloadTime;
        }
        heldInput.fuelCount = itemTotal(Item.DRILL_FUEL);
        ItemStatusFormatter.StatusLines lines = ItemStatusFormatter.fillStatus(heldLines, heldInput);
        TooltipLayout.layoutTooltip(cardBounds, anchor, lines.title, lines.category, lines.primaryLine, lines.secondaryLine,
            width, height, 0f, 0f, 0f, 0f, 0f, 0f, this::textWidth);
        return heldCard.setAll(stack.type, lines.title, lines.category, lines.primaryLine, lines.secondaryLine,
            lines.reloading, lines.empty, lines.showBar, lines.fillRatio, cardBounds);
    }

    /** A number over the player for this frame's health change, and the hurt or heal flash. */
    private void showHealthChange(int healthBefore) {
        int change = player.health - healthBefore;
        if (change == 0) {
            return;
        }
        FloatingTextSpawner.spawnNumber(floatingTexts, player.getCenterX(), player.y, player.profile.height,
            PIXELS_PER_CELL, Math.abs(change), change > 0, TEXT_LIFETIME, 24f, 18f, 4, 14f, 12f);
        if (change < 0) {
            lastDamage = -change;
            damageFlash = DAMAGE_FLASH_TIME;
            portrait.startHurtFlashTimer();
        } else {
            portrait.startHealFlashTimer();
        }
    }

    /** A coloured line at a world point (RepairHostAdapter, PlacementHostAdapter, WorldViewAdapter). */
    public void showFloatingText(float x, float y, String text, float r, float g, float b) {
        FloatingTextSpawner.spawnText(floatingTexts, x, y, PIXELS_PER_CELL, text, r, g, b, TEXT_LIFETIME, 24f, 18f, 4,
            14f, 12f);
    }

    /** A green "+n" above a world point (RepairHostAdapter). */
    public void showHealText(int amount, float x, float y) {
        FloatingTextSpawner.spawnNumber(floatingTexts, x, y, 0f, PIXELS_PER_CELL, amount, true, TEXT_LIFETIME, 24f, 18f,
            4, 14f, 12f);
    }

    /** Clicks on the info box toggle square and on the minimap close box. */
    private void handleHudClick() {
        if (hudTarget == null || !Gdx.input.isButtonJustPressed(Input.Buttons.LEFT)) {
            return;
        }
        if (overInfoToggle()) {
            infoExpanded = !infoExpanded;
        } else if (overMinimapClose()) {
            minimapVisible = !minimapVisible;
        }
    }

    /** The pointer is on the info box toggle square or the minimap close box, which take the click. */
    private boolean overHudButton() {
        return hudTarget != null && (overInfoToggle() || overMinimapClose());
    }

    private boolean overInfoToggle() {
        HitBox info = hudTarget.bounds;
        return inside(hudMouseX, hudMouseY, info.hitX, info.hitY, info.hitSize, info.hitSize);
    }

    private boolean overMinimapClose() {
        return inside(hudMouseX, hudMouseY, minimapBounds.closeX, minimapBounds.closeY, minimapBounds.closeSize,
            minimapBounds.closeSize);
    }

    private static boolean inside(int px, int py, float x, float y, float width, float height) {
        return px >= x && px <= x + width && py >= y && py <= y + height;
    }

    /** The minimap pass's position updater: rebuilds the cached map around the focus when due. */
    private void refreshMinimap(float focusX, float focusY) {
        MinimapUpdater.updateMinimap(minimap, minimap.expanded, focusX, focusY, Gdx.graphics.getDeltaTime(), false,
            this::minimapCell);
    }

    /** 1 marks a dark map cell: explored solid or powder ground. Unloaded chunks read as empty. */
    private byte minimapCell(int tileX, int tileY, boolean includeEntities) {
        if (fogEnabled && !isExplored(tileX, tileY)) {
            return 0;
        }
        Material material = Material.fromId(world.getTileOr(tileX, tileY, Material.EMPTY.id));
        return material.isSolid() || material.isPowder() ? (byte) 1 : (byte) 0;
    }

    private boolean isExplored(int tileX, int tileY) {
        byte[] explored = exploredChunks.get(ChunkManager.packKey(Math.floorDiv(tileX, 32), Math.floorDiv(tileY, 32)));
        return explored != null && explored[(Math.floorMod(tileY, 32) << 5) | Math.floorMod(tileX, 32)] != 0
            || world.isRevealed(tileX, tileY);
    }

    /** InteractionHud's onDone: player, NPC and turret dots over the minimap, placed as PanelCache samples (720 x 340 cells). */
    private void drawMinimapPoints() {
        PanelBounds bounds = minimapBounds;
        if (hudShapes == null || hudCamera == null || !bounds.expanded || !minimap.cached) {
            return;
        }
        int[] points = MinimapPoints.buildPoints(player, entities);
        hudShapes.setProjectionMatrix(hudCamera.combined);
        hudShapes.begin(ShapeRenderer.ShapeType.Filled);
        for (int i = 0; i + 1 < points.length; i += 2) {
            float u = MathUtils.clamp((points[i] - minimap.lastX) / 720f + 0.5f, 0f, 1f);
            float v = MathUtils.clamp((points[i + 1] - minimap.lastY) / 340f + 0.5f, 0f, 1f);
            // The first pair is the player while alive.
            if (i == 0 && !player.isDead()) {
                hudShapes.setColor(0.45f, 0.95f, 0.55f, 1f);
            } else {
                hudShapes.setColor(1f, 0.32f, 0.26f, 1f);
            }
            hudShapes.rect(bounds.innerX + bounds.innerWidth * u - 1.5f, bounds.innerY + bounds.innerHeight * v - 1.5f, 3f, 3f);
        }
        hudShapes.end();
        // The survey beacon's marker, placed like the dots (720 x 340 cells around the map focus).
        CursorRenderer.drawCursor(hudShapes, bounds, terminalMessage, minimap.lastX, minimap.lastY, 0f, 0f);
    }

    private void drawFps(SpriteBatch batch, BitmapFont font, Target target) {
        font.draw(batch, "FPS: " + Gdx.graphics.getFramesPerSecond(), 10f, hudCamera.viewportHeight - 10f);
    }

    /** The outline drawers of the minimap frame and the item card, inside SceneRenderer's Line pass. */
    private void outlineRect(float x, float y, float width, float height) {
        hudShapes.rect(x, y, width, height);
    }

    /** Cuts the text with "..." to fit (HUD labels). */
    private String fitText(String text, float maxWidth) {
        return text == null ? null : TextEllipsis.truncateEnd(text, maxWidth, this::textWidth);
    }

    /**
     * E at a security door opens its puzzle panel (E again closes it), E at a data terminal reads it;
     * then the panel's mouse input, its timed puzzles and its walk-away check. The marker clock runs always.
     */
    private void updateDoorsAndTerminals(float delta) {
        terminalMessage.advanceMarker(delta);
        // consoleHadFocus: the E that closed the terminal box this frame does not reopen it.
        if (!consoleHadFocus && !consoleOpen && !player.isDead() && hooks.isActionPressed(4) && !seatToggled) {
            if (rooms.isLeftActive()) {
                rooms.releaseLeftHand();
            } else {
                GameObject target = doorOrTerminal();
                if (target != null && target.kind == EntityType.PUZZLE_DOOR) {
                    // The puzzle kind is door.depth mod 13; the world seed makes each door's puzzle fixed.
                    rooms.interactDoor(target, seed);
                } else if (target != null) {
                    TerminalInteraction.accessTerminal(target, entities, recipeCosts, terminalMessage,
                        card -> PouchFiller.fillFromPouches(player, card, 1) == 1,
                        (x, y, radius) -> ChunkRevealer.revealCircle(exploredChunks, 5, 32, x, y, radius, fogDirty::add),
                        (item, recipe) -> craftPlan.add(recipe));
                }
            }
        }
        pointerOnPanel = isPointerOnDoorPanel();
        if (rooms.isLeftActive() && !consoleOpen) {
            // Pointer in HUD units (y up). The boolean after x, y: the press's "busy" flag (false lets
            // moves through), then the button held; the two floats are the HUD width and height.
            if (Gdx.input.isButtonJustPressed(Input.Buttons.LEFT)) {
                rooms.trySolverPress(hudMouseX, hudMouseY, false, hudWidth, hudHeight);
            }
            // Every frame: a release during a held gate (logic gates) drops it under the pointer.
            rooms.onSolverInput(hudMouseX, hudMouseY, Gdx.input.isButtonPressed(Input.Buttons.LEFT), hudWidth, hudHeight);
        }
        // "armX" is the frame time, "armY" the walk-away scale: ticks kinds 9-12, opens the door on a
        // timed clear, closes the panel when the player leaves. "leftDown" false closes the right hand.
        rooms.onHandInput(!player.isDead(), player, delta, DOOR_WARN_SCALE);
    }

    /** The pointer is over the open door panel: world clicks (digging, shooting) must leave it alone. */
    private boolean isPointerOnDoorPanel() {
        return rooms.isLeftActive() && rooms.trySolverHover(hudMouseX, hudMouseY, hudWidth, hudHeight);
    }

    /** The door of the open panel: the entity whose id the left hand keeps as its start time; null closes the panel. */
    private GameObject panelDoor() {
        long id = rooms == null ? -1L : rooms.getLeftTime();
        for (GameObject entity : entities) {
            if (entity.id == id && entity.kind == EntityType.PUZZLE_DOOR) {
                return entity;
            }
        }
        return null;
    }

    private long worldSeed() {
        return seed;
    }

    /** A cleared puzzle: the door counts as opened and its bedrock column (ShellChecks.fillColumn) is cleared. */
    private void openDoor(GameObject door) {
        if (door == null || door.opened) {
            return;
        }
        door.opened = true;
        ShellChecks.clearDoorway(door, (x, y, material) -> world.replaceTile(x, y, material.id));
    }

    /** What E opens before chests, stations and traders: the nearest unopened door, else the nearest terminal. */
    private GameObject doorOrTerminal() {
        GameObject door = DoorFinder.findNearestDoor(entities, player.getCenterX(), player.getCenterY(), INTERACT_REACH);
        return door != null ? door : nearestTerminal();
    }

    /** The nearest data terminal whose middle lies within INTERACT_REACH of the player's centre. */
    private GameObject nearestTerminal() {
        GameObject best = null;
        float bestD2 = INTERACT_REACH * INTERACT_REACH;
        for (GameObject entity : entities) {
            if (entity.kind != EntityType.DATA_TERMINAL) {
                continue;
            }
            float dx = entity.x - player.getCenterX();
            float dy = entity.y + entity.height * 0.5f - player.getCenterY();
            float d2 = dx * dx + dy * dy;
            if (d2 <= bestD2) {
                bestD2 = d2;
                best = entity;
            }
        }
        return best;
    }

    /** Door panel, terminal prompt and terminal box, in HUD units; drawn over the HUD, under the console. */
    private void drawDoorsAndTerminals(ShapeRenderer shapes, SpriteBatch batch, BitmapFont font, OrthographicCamera screenCamera) {
        float w = screenCamera.viewportWidth;
        float h = screenCamera.viewportHeight;
        // drawLeftHand's "mx, my" are the screen size and "invTheme, iconSprite" the pointer. It closes
        // the panel once its door is gone or opened.
        rooms.drawLeftHand(!player.isDead(), shapes, batch, font, screenCamera, w, h, hudMouseX, hudMouseY);
        GameObject terminal = terminalMessage.visible || rooms.isLeftActive() ? null : nearestTerminal();
        if (terminal != null) {
            // The terminal's prompt stands centred in the lower part of the screen.
            String label = ArchiveData.terminalLabel(terminal, "[" + KeyBindings.keyName(keyCodes[4]) + "]");
            batch.setProjectionMatrix(screenCamera.combined);
            batch.begin();
            font.draw(batch, label, (w - textWidth(label)) * 0.5f, h * 0.22f);
            batch.end();
        }
        // "minutes, hours" are the screen width and height.
        InfoDialog.drawInfoDialog(shapes, batch, font, screenCamera, (int) w, (int) h, terminalMessage);
    }

    private float textWidth(String text) {
        if (text == null) {
            return 0f;
        }
        if (overlayFont == null) {
            // Before the first frame is drawn (and headless): a fixed advance, enough for the tooltip layout.
            return text.length() * 7f;
        }
        glyphs.setText(overlayFont, text);
        return glyphs.width;
    }

    /** The longest prefix of text that fits maxWidth, with no ellipsis: ConsolePanel wraps long rows with it. */
    private String fitPrefix(String text, float maxWidth) {
        int lo = 0;
        int hi = text.length();
        while (lo < hi) {
            int mid = (lo + hi + 1) >>> 1;
            if (textWidth(text.substring(0, mid)) <= maxWidth) {
                lo = mid;
            } else {
                hi = mid - 1;
            }
        }
        return text.substring(0, lo);
    }

    private void drawPlayer(ShapeRenderer shapes) {
        PoseBuilder.fillPose(walkPhase, player.vy < 0f ? 1f : 0f, player.vx, player.vy, player.onGround, false, wheelPhase.phase, pose);
        // The figure is laid out in pixels, so the world projection is scaled down to match.
        figureMatrix.set(camera.combined).scl(1f / PIXELS_PER_CELL);
        shapes.setProjectionMatrix(figureMatrix);
        shapes.begin(ShapeRenderer.ShapeType.Filled);
        // The hit frame is the figure's crouched frame.
        FigureRenderer.drawFigure(shapes, player, PIXELS_PER_CELL, pointerX < player.getCenterX(), pose, hitFrameTime > 0f,
            walkPhase, Gdx.graphics.getDeltaTime(), frame, sway, placement);
        if (hitFrameTime > 0f) {
            // The hit's shadow on the spot hit, larger for a harder hit (up to the figure's width), fading out.
            Gdx.gl.glEnable(GL20.GL_BLEND);
            Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
            shapes.setColor(0f, 0f, 0f, 0.5f * hitFrameTime / HIT_FRAME_TIME);
            shapes.circle(hitShadowX * PIXELS_PER_CELL, hitShadowY * PIXELS_PER_CELL,
                PIXELS_PER_CELL * player.profile.width * 0.5f * Math.min(1f, 0.3f + hitShadowDamage / 20f), 16);
        }
        // The held item's arm toward the pointer cell (figure pixels); an empty hand draws nothing.
        ItemStack held = player.hotbar.getSelectedItem();
        // A held throw winds the arm back by its charge (full at 1.85 s); once let go the arm follows
        // through by the release strength for the throw's 0.15 s. A tool's stroke (actionTimer, one
        // use interval) swings the arm across the aim. Of both, LimbRenderer takes the time left.
        boolean stroke = held != null && actionTimer.isRunning() && WeaponActionDispatcher.isMiningAction(held.type.action);
        LimbRenderer.drawLimb(shapes, held == null ? null : held.type, placement, (int) Math.floor(pointerX), (int) Math.floor(pointerY),
            PIXELS_PER_CELL, pendingThrow.active || pendingThrow.delay > 0f, pendingThrow.active, pendingThrow.amount,
            pendingThrow.delay, pendingThrow.rate, stroke, actionTimer.remaining, actionTimer.duration, frame / 60f, limb);
        shapes.end();
    }

    /**
     * The claw arm reaching for a carried box, and the selected item's sprite in the hand that
     * LimbRenderer reached this frame (it follows the arm's swing); both in the figure's pixels.
     */
    private void drawHeld(ShapeRenderer shapes, SpriteBatch batch) {
        GameObject carried = grab.getHeldEntity();
        if (carried != null && !player.isDead()) {
            // Degrees above the horizontal from ArmRenderer's shoulder to the box's centre (it keeps 25 to 85).
            float aim = MathUtils.atan2(carried.y + carried.height * 0.5f - (player.y + 0.46f),
                Math.abs(carried.x - player.getCenterX())) * MathUtils.radiansToDegrees;
            Gdx.gl.glEnable(GL20.GL_BLEND);
            Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
            shapes.setProjectionMatrix(figureMatrix);
            shapes.begin(ShapeRenderer.ShapeType.Filled);
            // The claw is sized by the figure's pixel scale, as LimbRenderer sizes the arm.
            ArmRenderer.drawArm(shapes, player, (int) Math.floor(carried.x), aim, PIXELS_PER_CELL, placement.scale);
            shapes.end();
            Gdx.gl.glDisable(GL20.GL_BLEND);
        }
        ItemStack held = player.hotbar.getSelectedItem();
        if (limb.hasTip && held != null && held.type != null) {
            // ToolSwingRenderer reads only the camera's combined matrix.
            heldCamera.combined.set(figureMatrix);
            ToolSwingRenderer.drawToolSwing(batch, heldCamera, held.type, itemRegion(held.type), limb.tipX, limb.tipY,
                limb.dirX, limb.dirY, limb.length, player.onGround);
        }
    }

    /** The other players' figures and name tags over the world (MarkerRenderer skips this client's own). */
    private void drawRemotePlayers(ShapeRenderer shapes, SpriteBatch batch, BitmapFont font) {
        markerCamera.viewportWidth = camera.viewportWidth * PIXELS_PER_CELL;
        markerCamera.viewportHeight = camera.viewportHeight * PIXELS_PER_CELL;
        markerCamera.zoom = camera.zoom;
        markerCamera.position.set(camera.position.x * PIXELS_PER_CELL, camera.position.y * PIXELS_PER_CELL, 0f);
        markerCamera.update();
        MarkerRenderer.drawMarkers(shapes, batch, font, glyphs, markerCamera, PIXELS_PER_CELL * markerUnit(),
            multiplayer.localId, multiplayer.players);
    }

    /**
     * Cells per MarkerRenderer unit: its figure is 1.72 units tall, so a remote player is drawn as
     * tall as this one (the positions exchanged are in these units).
     */
    private float markerUnit() {
        return player.profile.height / 1.72f;
    }

    private boolean isChunkOnScreen(Chunk chunk, float viewScale) {
        float halfW = camera.viewportWidth * 0.5f * viewScale * camera.zoom;
        float halfH = camera.viewportHeight * 0.5f * viewScale * camera.zoom;
        float cx = chunk.chunkX * 32f + 16f;
        float cy = chunk.chunkY * 32f + 16f;
        return Math.abs(cx - camera.position.x) <= halfW + 16f && Math.abs(cy - camera.position.y) <= halfH + 16f;
    }

    /** Chunks whose center lies within this many chunks of the player's chunk get their features. */
    private static final int DECORATE_RADIUS = 5;
    /** Chunks decorated per frame at most, so a burst of new chunks spreads over frames. */
    private static final int DECORATE_PER_FRAME = 2;
    private static final float BOULDER_SIZE = 2.4f;
    /** The console's container size (spawnContainer). */
    private static final float CONTAINER_WIDTH = 1f;
    private static final float CONTAINER_HEIGHT = 1.2f;
    private static final float DOOR_WIDTH = 1f;

    /** The station and chest sprites (GameTextures.furnitureSprites), set by MainApp; null draws none. */
    public WorkstationSprites.SpriteSet furnitureSprites;
    private final Array<WorkstationSprites.DrawItem> stationDraws = new Array<>();
    private final Matrix4 entityMatrix = new Matrix4();
    private final EntityInit entityInit = new EntityInit();
    private final RoomPlacer.PlacementSettings roomSettings = new RoomPlacer.PlacementSettings();
    private final StructureFit.StructureSettings roomFit = new StructureFit.StructureSettings();
    private final ChestRoomBuilder.Context roomBuilder = new ChestRoomBuilder.Context();
    private final ClusterSpawner.ClusterContext clusters = new ClusterSpawner.ClusterContext();
    private final WorkbenchPlacer.WorkbenchHooks stationHooks = new WorkbenchPlacer.WorkbenchHooks();
    private final ContainerSpawner.Bounds containerBounds = new ContainerSpawner.Bounds(CONTAINER_WIDTH);
    /** The density of the chunk being decorated, for the cluster layers that need it. */
    private float stageDensity = 1f;

    /** Wires the placers' hooks to this game; called once from the constructor. */
    private void setUpFeatures() {
        roomSettings.seed = seed;
        roomSettings.blockWidth = 32;
        roomSettings.verticalSpan = 32;
        roomSettings.spawnChance = 0.18f;
        roomSettings.roomMinWidth = 6;
        roomSettings.roomMinHeight = 5;
        roomSettings.roomPadding = 1;
        roomSettings.edgeMargin = 2;
        roomSettings.minDepth = 14;
        roomSettings.maxDepth = 60;
        roomSettings.maxRunLength = 5;
        roomSettings.variantCount = 13;
        roomSettings.minSurfaceGap = 8;
        roomFit.seed = roomSettings.seed;
        roomFit.blockWidth = roomSettings.blockWidth;
        roomFit.verticalSpan = roomSettings.verticalSpan;
        roomFit.spawnChance = roomSettings.spawnChance;
        roomFit.roomMinWidth = roomSettings.roomMinWidth;
        roomFit.roomMinHeight = roomSettings.roomMinHeight;
        roomFit.roomPadding = roomSettings.roomPadding;
        roomFit.edgeMargin = roomSettings.edgeMargin;
        roomFit.minDepth = roomSettings.minDepth;
        roomFit.maxDepth = roomSettings.maxDepth;

        roomBuilder.overlapCheck = this::overlapsEntity;
        roomBuilder.doorGate = this::canSpawn;
        roomBuilder.carver = (left, right, floorY, topY, doorX, doorY, runTop, doorOnLeft) ->
            RoomCarver.carveRoom(left, right, floorY, topY, doorX, doorY, runTop, doorOnLeft, 0, this::writeCell);
        roomBuilder.roomSpawner = (doorX, doorY, runTop, variant) -> DoorSpawner.findOrSpawnDoor(entities, doorX, doorY,
            runTop, variant, DOOR_WIDTH, (x, low, high) -> ShellChecks.findDoor(entities, x, low, high),
            (x, y, w, h, track) -> spawnEntity(EntityType.PUZZLE_DOOR, x, y, w, h, track),
            this::overlapsEntity, this::canSpawn, () -> nextEntityId++);
        roomBuilder.doorCloser = (x, low, high) -> ShellChecks.fillColumn(x, low, high, this::writeCell);
        roomBuilder.placementCheck = (x, y, w, h) -> isSpotFree(x, y, w * 0.5f, h) && isSupported(x, y, w * 0.5f);
        roomBuilder.chestSpawner = this::spawnFeature;
        roomBuilder.fallbackChestSpawner = this::spawnFeature;

        stationHooks.ensurer = (chunk, s, type, w, h, radius) -> SpawnPlacer.placeCluster(chunk, s, type, w, h, radius,
            this::countRelevant, 360, this::hasEntityIn, this::findStationSite, this::findStructureFloor,
            this::canPlaceFeature, this::spawnFeature);
        stationHooks.spawner = (chunk, s, type, chance, w, h, radius, minCount, maxCount, attempts) ->
            SpawnPlacer.placeSpread(chunk, s, type, chance, w, h, radius, minCount, maxCount, attempts,
                this::countRelevant, 360, this::unit01, this::findStationSite, this::findStructureFloor,
                this::hasEntityIn, this::canPlaceFeature, this::spawnFeature);

        // The layers get (chunk, base footprint width, base footprint height, salted seed).
        clusters.groundSpawner = (chunk, w, h, s) -> LootPlacer.tryPlaceLootChest(chunk, w, h, s, stageDensity,
            this::unit01, this::floorFromTop, this::canPlaceFeature, this::spawnFeature);
        clusters.wallSpawner = (chunk, w, h, s) -> DataTerminalPlacer.placeTerminal(chunk, s, stageDensity,
            this::floorFromTop, this::canPlaceFeature, this::spawnFeature);
        clusters.ceilingSpawner = (chunk, w, h, s) -> LootPlacer.tryPlaceFurnace(chunk, w, h, s, stageDensity,
            this::unit01, this::floorFromTop, this::canPlaceFeature, this::spawnFeature);
        clusters.workshopSpawner = (chunk, w, h, s) -> WorkbenchPlacer.placeWorkbenches(chunk, w, h, s, stationHooks);
        clusters.decorSpawner = (chunk, w, h, s) -> BoulderSpawner.spawnBoulders(chunk, s, BOULDER_SIZE, 0f, 0f,
            (c, x) -> floorIn(c, x, 3, true), (c, x) -> floorIn(c, x, 3, false), this::canPlaceFeature,
            this::isEntityAt, this::spawnFeature);
        clusters.workshopDetector = chunk -> VillageQuery.hasVillageCell(chunk, this::isStationCell);
    }

    /** Decorates up to DECORATE_PER_FRAME loaded, undecorated chunks near the player. */
    private void decorateNearChunks() {
        int playerChunkX = Math.floorDiv((int) Math.floor(player.getCenterX()), 32);
        int playerChunkY = Math.floorDiv((int) Math.floor(player.getCenterY()), 32);
        int budget = DECORATE_PER_FRAME;
        for (Chunk chunk : world.chunks.values()) {
            if (budget <= 0) {
                return;
            }
            if (Math.abs(chunk.chunkX - playerChunkX) > DECORATE_RADIUS || Math.abs(chunk.chunkY - playerChunkY) > DECORATE_RADIUS
                    || spawnedChunks.contains(ChunkManager.packKey(chunk.chunkX, chunk.chunkY))) {
                continue;
            }
            decorate(chunk);
            budget--;
        }
    }

    /** Runs the feature stages on a chunk once; the gate marks it decorated. */
    private void decorate(Chunk chunk) {
        long key = ChunkManager.packKey(chunk.chunkX, chunk.chunkY);
        FeatureStages.runStages(chunk, seed, () -> spawnedChunks.add(key),
            this::placePatches,
            (c, s, d) -> ContainerSpawner.spawnContainers(c, s, CONTAINER_WIDTH, CONTAINER_HEIGHT, d, containerBounds,
                this::unit01, (cc, x) -> floorIn(cc, x, 3, true), this::isNearPlayer, this::isEntityAt,
                this::canPlaceFeature, this::spawnFeature),
            this::placeHiddenRoom,
            () -> EntityLimits.hasSpawnRoom(entities, EntityType.WORKBENCH, chunk.chunkX, chunk.chunkY, null),
            (c, s, d) -> {
                stageDensity = d;
                ClusterSpawner.spawnClusters(c, s, baseFootprintWidth(), baseFootprintHeight(), clusters);
            },
            // Hazards and starters: spawners, mines, plates, turrets, containers and enemies placed
            // with the world; SpawnRules (spawnAroundPlayer) adds NPCs around the player as it runs.
            this::placeHazards, this::placeStarters);
        // One LootDropper roll per chunk: a chest on a floor, its loot kind (depth) from LootRolls.
        LootDropper.trySpawn(chunk, 2.1f, 1.7f, Hashing.hash(seed ^ 0x2B7E1516L, chunk.chunkX, chunk.chunkY), 0f,
            lootRules::randomUnit, this::floorFromTop, this::canPlaceFeature,
            (x, y, w, h, s) -> spawnEntity(EntityType.LOOT_CHEST, x, y, w, h, LootRolls.rollRarity(s ^ 0x5851F42DL,
                LootRolls.rollTier(s, lootRules::randomUnit), 0f, lootRules::randomUnit)));
        // Flora and carved rooms live in the chunk's cells, so the chunk is kept when unloaded.
        world.dirtyChunks.add(key);
    }

    /** FeaturePlacer's chances. */
    private static final FeaturePlacer.SpawnChances HAZARD_CHANCES = new FeaturePlacer.SpawnChances(0.24f, 0.82f,
        0.62f, 0.20f, 0.22f, 0.22f, 0.48f, 0.36f, 36, 140f, 168f, 220f);
    /** FeaturePlacer2's chances. */
    private static final FeaturePlacer2.SpawnConfig STARTER_CHANCES = new FeaturePlacer2.SpawnConfig(0.42f, 0.14f,
        0.1f, 0.08f, 0.3f, 36, 132f, 140f, 168f, 220f);

    /**
     * Hazard stage (FeaturePlacer): an enemy, spawners, a mine, a pressure plate, a turret and
     * containers around one surface column. Turrets are the placed turret's size, mines the set
     * mine's; spawners and plates, which no other code sizes, take one cell.
     */
    private void placeHazards(Chunk chunk, long chunkSeed, float density) {
        FeaturePlacer.PlacementContext c = new FeaturePlacer.PlacementContext();
        c.sampler = this::unit01;
        c.surfaceResolver = (cc, x) -> floorIn(cc, x, 3, true);
        c.turretArea = this::isNearPlayer;
        c.plateArea = this::isNearPlayer;
        c.boxArea = this::isNearPlayer;
        c.turretBlocked = this::isEntityAt;
        c.plateBlocked = this::isEntityAt;
        c.boxBlocked = this::isEntityAt;
        c.footprintCheck = this::canPlaceFeature;
        c.turretFootprint = this::canPlaceFeature;
        c.entitySpawner = this::spawnWorldFeature;
        c.objectSpawner = this::spawnWorldEnemy;
        // A plate keeps its variant on its entity; nothing else is recorded.
        c.seeder = (x, y, variant, s) -> { };
        // Spawners and plates come in one kind.
        c.spawnerSeed = s -> 0;
        c.plateSeed = s -> 0;
        c.mineSeed = TrapRules::pickVariantIndex;
        c.turretSeed = s -> TurretLogic.rollTurretType(s, TurretLogic.countBosses(entities), 3);
        c.turretCount = () -> EntityCounter.countActive(entities, EntityType.TURRET);
        FeaturePlacer.placeFeatures(chunk, chunkSeed, density, new FeaturePlacer.Footprint(HUMAN_PLACEMENT.width,
            HUMAN_PLACEMENT.height, 1f, 1f, AimOrigins.grappleX(aimX()), AimOrigins.grappleY(aimY()),
            2f * AimOrigins.placeX(aimX()), AimOrigins.placeY(aimY()), CONTAINER_WIDTH, CONTAINER_HEIGHT, 1f, 1f),
            HAZARD_CHANCES, c);
    }

    /**
     * Starter stage (FeaturePlacer2): enemies, turrets, a mine, a plate and a container around two
     * surface columns, sized as in placeHazards; NPCs stop at the difficulty's enemy cap.
     */
    private void placeStarters(Chunk chunk, long chunkSeed, float density) {
        FeaturePlacer2.PlacementContext c = new FeaturePlacer2.PlacementContext();
        c.chanceSampler = this::unit01;
        c.surfaceResolver = (cc, x) -> floorIn(cc, x, 3, true);
        c.npcArea = this::isNearPlayer;
        c.turretArea = this::isNearPlayer;
        c.pressureArea = this::isNearPlayer;
        c.containerArea = this::isNearPlayer;
        c.npcBlocked = this::isEntityAt;
        c.turretBlocked = this::isEntityAt;
        c.pressureBlocked = this::isEntityAt;
        c.containerBlocked = this::isEntityAt;
        c.mineFit = this::canPlaceFeature;
        c.placeFit = this::canPlaceFeature;
        c.entitySpawner = this::spawnWorldFeature;
        c.seedSpawner = this::spawnWorldEnemy;
        // A plate keeps its variant on its entity; nothing else is recorded.
        c.seedRecorder = (x, y, variant, s) -> { };
        c.npcVariant = this::rollEnemyType;
        c.turretVariant = s -> TurretLogic.rollTurretType(s, TurretLogic.countBosses(entities), 3);
        c.mineVariant = TrapRules::pickVariantIndex;
        // Plates come in one kind.
        c.pressureVariant = s -> 0;
        c.spawnCount = () -> liveEnemies;
        c.spawnLimit = () -> DifficultyScaling.scaleCount(difficulty, npcConfig.maxNpcs, true);
        c.turretLimit = () -> EntityCounter.countActive(entities, EntityType.TURRET);
        FeaturePlacer2.placeAll(chunk, chunkSeed, density, new FeaturePlacer2.PlacementSizes(HUMAN_PLACEMENT.width,
            HUMAN_PLACEMENT.height, HUMAN_PLACEMENT.width, HUMAN_PLACEMENT.height, 2f * AimOrigins.placeX(aimX()),
            AimOrigins.placeY(aimY()), AimOrigins.grappleX(aimX()), AimOrigins.grappleY(aimY()), CONTAINER_WIDTH,
            CONTAINER_HEIGHT, 1f, 1f), STARTER_CHANCES, c);
    }

    /** Hostile NPCs and turrets only where the difficulty spawns enemies (as SpawnRules' gate). */
    private boolean spawnsEnemies() {
        return DifficultyScaling.getSpawnRate(difficulty) > 0f;
    }

    /**
     * The hazard and starter stages' spawner: NPCs and turrets are enemies, the rest plain features;
     * where the difficulty spawns no enemies there are no enemies, turrets or mines.
     */
    private boolean spawnWorldFeature(EntityType kind, float x, float y, float width, float height, int variant) {
        if (kind == EntityType.NPC) {
            return spawnsEnemies() && spawnEnemyAt(variant, x, y, seed);
        }
        if ((kind == EntityType.TURRET || kind == EntityType.MINE) && !spawnsEnemies()) {
            return false;
        }
        GameObject e = spawnEntity(kind, x, y, width, height, variant);
        if (e != null && kind == EntityType.TURRET) {
            e.team = Faction.ENEMY;
        }
        return e != null;
    }

    /** An enemy whose type is rolled from the seed (the stages' seeded spawn; the size follows the type). */
    private void spawnWorldEnemy(float x, float y, float width, float height, long s) {
        if (spawnsEnemies()) {
            spawnEnemyAt(rollEnemyType(s), x, y, s);
        }
    }

    private boolean spawnEnemyAt(int typeId, float x, float y, long s) {
        if (spawnNpc(typeId, x, y, Faction.ENEMY, s) == null) {
            return false;
        }
        liveEnemies++;
        return true;
    }

    /**
     * Flora patterns; FeatureDecorator's cells span chunks, so it takes the world seed. No pattern
     * goes over a structure or into the player's cells, so a chunk decorated under him does not
     * wall him in.
     */
    private void placePatches(Chunk chunk, long chunkSeed, float density) {
        int[] surface = new int[32];
        String[] biomes = new String[32];
        for (int x = 0; x < 32; x++) {
            int worldX = (chunk.chunkX << 5) + x;
            surface[x] = world.getLayer(worldX);
            biomes[x] = world.getTileName(worldX);
        }
        FeatureDecorator.placeFeatures(chunk, seed, surface, biomes, (x, y) -> isStructureCell(x, y) || isPlayerCell(x, y));
    }

    /** A hidden room with a puzzle door and a chest, where RoomPlacer plans one for this chunk. */
    private void placeHiddenRoom(Chunk chunk, long chunkSeed, float density) {
        RoomPlacer.Placement room = RoomPlacer.place(chunk, roomSettings, this::unit01, world::getLayer, this::isSolidRock);
        if (room != null) {
            ChestRoomBuilder.buildChestRoom(room, DOOR_WIDTH, Math.max(2.1f, baseFootprintWidth() * 0.86f),
                Math.max(1.7f, baseFootprintHeight() * 0.9f), roomBuilder);
        }
    }

    /** RoomPlacer's "looksLikeCave": the box is mostly solid rock, outside structures and bedrock. */
    private boolean isSolidRock(int left, int right, int bottom, int top) {
        return RoomCarver.isClearArea(left, right, bottom, top, this::isStructureCell, world::getTile);
    }

    private void writeCell(int x, int y, Material material) {
        world.replaceTile(x, y, material.id);
    }

    /**
     * Base station footprint that WorkbenchSpacing, LootPlacer and WorldViewAdapter scale per
     * station; at 2 x 1.6 every station gets its floor size, as spawnStation's forSize(0, 0) does.
     */
    public float baseFootprintWidth() {
        return 2f;
    }

    public float baseFootprintHeight() {
        return 1.6f;
    }

    /** spawnEntity for the placers' hooks, which want a yes/no. */
    private boolean spawnFeature(EntityType kind, float x, float y, float width, float height, int variant) {
        return spawnEntity(kind, x, y, width, height, variant) != null;
    }

    /** True when no solid or powder cell lies in the box centred on x with its base at baseY. */
    public boolean isSpotFree(float x, float baseY, float halfW, float height) {
        int x0 = (int) Math.floor(x - halfW);
        int x1 = (int) Math.floor(x + halfW - 0.001f);
        int y0 = (int) Math.floor(baseY);
        int y1 = (int) Math.floor(baseY + height - 0.001f);
        for (int ty = y0; ty <= y1; ty++) {
            for (int tx = x0; tx <= x1; tx++) {
                Material m = Material.fromId(world.getTile(tx, ty));
                if (m.isSolid() || m.isPowder()) {
                    return false;
                }
            }
        }
        return true;
    }

    /** True when at least half the columns under the box rest on a solid or powder cell. */
    public boolean isSupported(float x, float baseY, float halfW) {
        int x0 = (int) Math.floor(x - halfW);
        int x1 = (int) Math.floor(x + halfW - 0.001f);
        int row = (int) Math.floor(baseY) - 1;
        int supported = 0;
        for (int tx = x0; tx <= x1; tx++) {
            if (isSupport(Material.fromId(world.getTile(tx, row)))) {
                supported++;
            }
        }
        return supported * 2 >= x1 - x0 + 1;
    }

    /** A generated feature fits: free, supported, clear of entities and of hidden-room pockets. */
    private boolean canPlaceFeature(float x, float baseY, float width, float height) {
        return isSpotFree(x, baseY, width * 0.5f, height) && isSupported(x, baseY, width * 0.5f)
            && !overlapsEntity(x, baseY, width, height)
            && !StructureFit.overlapsStructure(x, baseY, width, height, roomFit, this::unit01, world::getLayer,
                (l, r, b, t) -> isSolidRock(l, r, b, t) || ShellChecks.isSolidShell(l, r, b, t, world::getTile));
    }

    private boolean overlapsEntity(float x, float baseY, float width, float height) {
        for (GameObject e : entities) {
            if (e.x - e.width * 0.5f < x + width * 0.5f && e.x + e.width * 0.5f > x - width * 0.5f
                    && e.y < baseY + height && e.y + e.height > baseY) {
                return true;
            }
        }
        return false;
    }

    private boolean isEntityAt(float x, float y) {
        return overlapsEntity(x, y, 0f, 0f);
    }

    private boolean isNearPlayer(float x, float y, float range, boolean inclusive) {
        float dx = x - player.getCenterX();
        float dy = y - player.getCenterY();
        float d2 = dx * dx + dy * dy;
        return inclusive ? d2 <= range * range : d2 < range * range;
    }

    private boolean isNearPlayer(float x, float y, float range) {
        return isNearPlayer(x, y, range, true);
    }

    /** World y of a floor in the chunk column: a support cell under clearance empty cells. */
    private int floorIn(Chunk chunk, int localX, int clearance, boolean fromTop) {
        int worldX = (chunk.chunkX << 5) + localX;
        int baseY = chunk.chunkY << 5;
        for (int i = 1; i < 32; i++) {
            int y = fromTop ? 32 - i : i;
            if (!isSupport(Material.fromId(chunk.getCell(localX, y - 1)))) {
                continue;
            }
            boolean clear = true;
            for (int k = 0; k < Math.max(1, clearance) && clear; k++) {
                clear = world.getTileOr(worldX, baseY + y + k, Material.EMPTY.id) == Material.EMPTY.id;
            }
            if (clear) {
                return baseY + y;
            }
        }
        return Integer.MIN_VALUE;
    }

    private int floorFromTop(Chunk chunk, int localX, int clearance) {
        return floorIn(chunk, localX, clearance, true);
    }

    private int findStationSite(Chunk chunk, int localX, int clearance) {
        return SiteFinder.findBestSite(chunk, localX, clearance, this::isStationCell, this::isSupport);
    }

    private int findStructureFloor(Chunk chunk, int localX, int clearance) {
        return StructureSupport.findSupportY(chunk, localX, clearance, this::isStructureCell, this::isSupport);
    }

    private boolean isSupport(Material material) {
        return material.isSolid() || material.isPowder();
    }

    /** Workshop or research-lab cell: where crafting stations go. */
    private boolean isStationCell(int x, int y) {
        return world.hasWorkshopAt(x, y) || world.hasResearchLabAt(x, y);
    }

    private boolean isStructureCell(int x, int y) {
        return isStationCell(x, y) || world.hasRefineryAt(x, y);
    }

    private boolean hasEntityIn(EntityType type, int minX, int maxX, int minY, int maxY) {
        for (GameObject e : entities) {
            if (e.kind == type && e.x >= minX && e.x < maxX + 1 && e.y >= minY && e.y < maxY + 1) {
                return true;
            }
        }
        return false;
    }

    private int countRelevant() {
        return EntityLimits.countRelevant(entities);
    }

    /** Drops dead and far inactive NPCs and turrets. */
    private void pruneEntities() {
        EntityLimits.pruneDistant(entities, player, false, 0f, 0f, this::isNearPlayer, this::isNearPlayer, null);
    }

    /** Entity caps once per frame: prune, trim far removable entities, forget crowded marks. */
    private void limitEntities() {
        pruneEntities();
        EntityLimits.trimExcess(entities, player, false, null, 0, 0f, vehicleTracker.getTrackedId(), -1L,
            vehicleTracker::isTracked);
        ChunkCleaner.cullChunks(entities, spawnedChunks, camera.position.x, camera.position.y, 0, 0, 0, 0);
    }

    /** World features, drawn before the tile layer so fog covers them and cells stand in front. */
    private void drawEntities(ShapeRenderer shapes, SpriteBatch batch) {
        float p = PIXELS_PER_CELL;
        float halfW = camera.viewportWidth * 0.5f * camera.zoom + 4f;
        float halfH = camera.viewportHeight * 0.5f * camera.zoom + 4f;
        entityMatrix.set(camera.combined).scl(1f / p);
        shapes.setProjectionMatrix(entityMatrix);
        shapes.begin(ShapeRenderer.ShapeType.Filled);
        stationDraws.clear();
        for (GameObject e : entities) {
            if (Math.abs(e.x - camera.position.x) > halfW || Math.abs(e.y - camera.position.y) > halfH) {
                continue;
            }
            float left = e.x - e.width * 0.5f;
            switch (e.kind) {
                case BOULDER -> BoulderRenderer.drawBoulder(shapes, e, left * p, e.y * p, e.width * p, e.height * p);
                case DATA_TERMINAL -> EntityPainter.draw(shapes, e, left * p, e.y * p, e.width * p, e.height * p);
                case VEHICLE -> {
                    if (!vehicleTracker.isTracked(e)) {
                        VehicleRenderer.drawVehicle(shapes, e, left * p, e.y * p, e.width * p, e.height * p, e.cooldown > 0f);
                    }
                }
                case LOOT_CHEST, FURNACE, ANVIL, AMMO_PRESS, WORKBENCH, ADVANCED_WORKBENCH ->
                    WorkstationSprites.addWorkstationDraw(stationDraws, furnitureSprites, e, 20, left, e.y, e.width, e.height);
                default -> {
                }
            }
        }
        shapes.end();
        WorkstationSprites.drawAll(batch, camera, stationDraws);
    }

    /** EntityTicker2's hooks: the starting state of a freshly spawned entity. */
    private final class EntityInit implements EntityTicker2.TickContext {
        @Override
        public double random01(long s) {
            return unit01(s);
        }

        @Override
        public float randomFloatSeed(long s) {
            return (float) unit01(s);
        }

        /** An NPC's fuelLeft gets a think delay (npc.json thinkMin..thinkMax) times this. */
        @Override
        public float speedFor(int typeId) {
            return 1f;
        }

        @Override
        public float minSpeed() {
            return npcConfig.thinkMin;
        }

        @Override
        public float maxSpeed() {
            return npcConfig.thinkMax;
        }

        /** Maximum health by kind, divided by the difficulty's health scale. */
        @Override
        public int levelFor(int typeId, Faction team) {
            int health = EnemyStats.health(EnemyType.fromTypeId(typeId));
            // Health of the kinds EnemyStats does not list (humans, ninjas, drones, spiders, bosses, ...).
            float base = health > 0 ? health : 55f;
            return Math.max(1, Math.round(base / DifficultyRules.healthScale(difficulty)));
        }

        /** First-attack delay of ninjas, mimics and burrowers: npc.json think range. */
        @Override
        public float rollFor(int typeId, long id) {
            return npcConfig.thinkMin + (float) unit01(Hashing.hash(seed, id, typeId)) * (npcConfig.thinkMax - npcConfig.thinkMin);
        }

        /** First-attack delay of the other NPCs: npc.json fire cooldown range. */
        @Override
        public float rollForSeed(int typeId, long id, Faction team) {
            return rollDelay(typeId, id ^ ((long) team.ordinal() << 40));
        }

        @Override
        public boolean activate(GameObject entity) {
            return true;
        }

        @Override
        public boolean activateTurret(GameObject entity) {
            return true;
        }

        @Override
        public void deactivate(GameObject entity) {
        }

        @Override
        public float baseSpeed() {
            return 1f;
        }

        @Override
        public float spread() {
            return 1f;
        }

        /** First shot delay of turrets and of the NPCs rollForSeed serves: npc.json fire cooldown range. */
        @Override
        public float rollDelay(int typeId, long id) {
            return npcConfig.fireCooldownMin
                + (float) unit01(Hashing.hash(seed ^ 0x3D1L, id, typeId)) * (npcConfig.fireCooldownMax - npcConfig.fireCooldownMin);
        }

        @Override
        public void attach(GameObject entity) {
        }
    }

    // ---- Crafting stations: workbench, advanced workbench, ammo press, furnace, anvil ----

    /** Smelter's own step time for an input without a duration; the cook bar divides by the same. */
    private static final float BASE_SMELT_SECONDS = 2.2f;
    /** The material list is folded to its toggle. */
    public boolean materialListCollapsed;
    private final RecipeConfigLoader.RecipeConfig recipes;
    private final ArmorUpgrades upgrades;
    private final Item[] workbenchOutputs;
    private final ItemSlotGrid plannedSlots = new ItemSlotGrid();
    // The three leading arguments are not read; the offer row's "CR:n" is the stateSupplier, the
    // station's planned slots the infoMapper.
    private final ScreenStateBuilder panelRequests = new ScreenStateBuilder(0, 0f, 0f,
        () -> ItemCatalog.totalWeight(offerSlots), this::planSlots);
    // PanelFactory takes the planner's recipe source; its margin is fixed at 10.
    private final PanelFactory materialList = new PanelFactory(this::itemTotal,
        item -> recipeCosts == null ? null : recipeCosts.get(item), 10f);
    MaterialListPanel.PanelLayout materialLayout;
    private final StationHooks stationUse = new StationHooks();
    private GameObject disassembling;
    private float disassembleTime;

    /** Output -> the first of its recipes that RecipeLookup builds, in RecipeLoader's section order. */
    private static Map<Item, Inventory.Recipe> indexRecipes(Map<Item, List<EncyclopediaEntry.Recipe>> byOutput) {
        Map<Item, Inventory.Recipe> index = new java.util.EnumMap<>(Item.class);
        for (Map.Entry<Item, List<EncyclopediaEntry.Recipe>> entry : byOutput.entrySet()) {
            for (EncyclopediaEntry.Recipe recipe : entry.getValue()) {
                Inventory.Recipe built = RecipeLookup.buildRecipe(entry.getKey(), recipe);
                if (built != null) {
                    index.put(entry.getKey(), built);
                    break;
                }
            }
        }
        return index;
    }

    /** The workbench section's outputs in file order, RecipeSelector's allowed outputs; null without recipes. */
    private static Item[] workbenchOutputs(RecipeConfigLoader.SimpleRecipe[] simple) {
        if (simple == null) {
            return null;
        }
        Item[] outputs = new Item[simple.length];
        for (int i = 0; i < simple.length; i++) {
            outputs[i] = simple[i] == null ? null : simple[i].output;
        }
        return outputs;
    }

    /** Every station ticks, open or not: a furnace smelts (and its fuel decays idle), the others keep their preview. */
    private void updateStations(float delta) {
        for (GameObject station : entities) {
            switch (station.kind) {
                case FURNACE -> {
                    // The six number arguments are not read by Smelter.
                    Smelter.tickSmelter(station, delta, 0, 0, 0, 0, 0f, 0f, this::markOpened, Game::ensureSlots,
                        this::loadFuel, this::canSmeltNow, Game::canAccept, recipes.smeltingOutputs::get, this::smeltSeconds);
                    if (station.active) {
                        // Only the machine, dt, emitter and random are read.
                        ParticleSpawner.spawnSmoke(station, delta, this::emitSmoke, random, 0f, 0f, 0f, 0f);
                    }
                }
                case WORKBENCH -> RecipeSelector.selectRecipe(station, delta, 2, (int) seed, workbenchOutputs,
                    this::markOpened, Game::ensureSlots, s -> s.targetId);
                case AMMO_PRESS -> RecipeSelector.selectRecipe(station, delta, 2, (int) seed, recipes.ammoOutputs,
                    this::markOpened, Game::ensureSlots, s -> s.targetId);
                case ADVANCED_WORKBENCH -> RecipeSelector.selectRecipe(station, delta, 4, (int) seed, recipes.advancedOutputs,
                    this::markOpened, Game::ensureSlots, s -> s.targetId);
                case ANVIL -> RecipeSelector.setPreview(station, delta, 2, (int) seed, this::markOpened, Game::ensureSlots,
                    s -> upgrades.getNext(typeIn(s, 0)));
                default -> {
                }
            }
        }
    }

    /** The stations' updater: the open station shows opened (WorkstationSprites lifts an open anvil). */
    private void markOpened(GameObject station, float delta) {
        station.opened = station.id == openChestId;
    }

    /** A station's slot array, at the capacity a restored save gives it. */
    private static void ensureSlots(GameObject station) {
        station.slots = LayoutUtils.resizeArray(station.slots, LayoutUtils.getSlotCapacity(station, 0, 0, 0));
    }

    /** Smelter's loader: one fuel item from slot 1 becomes its energy in seconds of burn. */
    private boolean loadFuel(GameObject furnace) {
        ItemStack fuel = furnace.slots[1];
        Float energy = fuel == null || fuel.isEmpty() ? null : recipes.fuelEnergies.get(fuel.type);
        if (energy == null) {
            return false;
        }
        fuel.removeCount(1);
        if (fuel.isEmpty()) {
            furnace.slots[1] = null;
        }
        furnace.fuelLeft += energy;
        // The whole burn of the loaded item: the burn bar shows fuelLeft / burnRate.
        furnace.burnRate = energy;
        return true;
    }

    /** Ore in slot 0 that smelts, room in slot 2, and fuel stored or in slot 1. */
    private boolean canSmeltNow(GameObject furnace) {
        Item ore = typeIn(furnace, 0);
        Item result = ore == null ? null : recipes.smeltingOutputs.get(ore);
        Item fuel = typeIn(furnace, 1);
        return result != null && canAccept(furnace.slots[2], result)
            && (furnace.fuelLeft > 0f || fuel != null && recipes.fuelEnergies.containsKey(fuel));
    }

    private static boolean canAccept(ItemStack output, Item target) {
        return output == null || output.isEmpty() || output.type == target && output.count < target.stackSize;
    }

    /** The file's smelting duration; 0 makes Smelter use its 2.2 s. */
    private float smeltSeconds(Item ore) {
        return recipes.smeltingDurations.getOrDefault(ore, 0f);
    }

    /** A furnace puff: smoke cells over the chimney, into empty cells only. */
    private void emitSmoke(int x, int y, Material material, int segments) {
        for (int i = 0; i < segments; i++) {
            if (world.getTile(x, y + i) == Material.EMPTY.id) {
                world.replaceTile(x, y + i, material.id);
            }
        }
    }

    private static Item typeIn(GameObject station, int slot) {
        ItemStack stack = SlotAccess.getPlayerSlot(station, slot);
        return stack == null || stack.isEmpty() ? null : stack.type;
    }

    static boolean isStation(GameObject e) {
        return e != null && (e.kind == EntityType.FURNACE || e.kind == EntityType.ANVIL || e.kind == EntityType.WORKBENCH
            || e.kind == EntityType.ADVANCED_WORKBENCH || e.kind == EntityType.AMMO_PRESS);
    }

    /** The slot the station's panel shows its output in; its inputs are the slots before it. */
    private static int outputSlot(EntityType kind) {
        return kind == EntityType.ADVANCED_WORKBENCH ? 4 : 2;
    }

    private static Item kitFor(EntityType kind) {
        return switch (kind) {
            case FURNACE -> Item.FURNACE_KIT;
            case ANVIL -> Item.ANVIL_KIT;
            case WORKBENCH -> Item.WORKBENCH_KIT;
            case ADVANCED_WORKBENCH -> Item.ADVANCED_WORKBENCH_KIT;
            case AMMO_PRESS -> Item.AMMO_PRESS_KIT;
            default -> null;
        };
    }

    /** E opens a station like a chest: its id is the open chest id (Esc and walking away close it). */
    private void openStation(GameObject station) {
        ensureSlots(station);
        station.opened = true;
        openChestId = station.id;
        openTraderId = -1L;
        inventoryOpen = true;
        playSound("chest_open", station.x, station.y);
    }

    /** The open station (the bound container), or null. */
    GameObject openedStation() {
        GameObject owner = containerBinding.state.owner;
        return isStation(owner) ? owner : null;
    }

    /** The station's slot grid beside it on screen (containerGrid's stations): 2-2-1, 2-1, or the furnace's 2-1 with bars. */
    private SlotGrid stationGrid(GameObject station) {
        float cx = camera.position.x * PIXELS_PER_CELL;
        float cy = camera.position.y * PIXELS_PER_CELL;
        // Slot size, paddings and header sizes are fixed inside LayoutUtils (60 px slots).
        return station.kind == EntityType.FURNACE
            ? LayoutUtils.buildWidePanelLayout(station, 3, 60f, 5f, 10f, 22f, 0f, 0f, PIXELS_PER_CELL, cx, cy,
                hudWidth, hudHeight, hudWidth, hudHeight)
            : LayoutUtils.buildItemLayout(station, outputSlot(station.kind) + 1, 60f, 5f, 10f, 22f, 0f, 0f,
                PIXELS_PER_CELL, cx, cy, hudWidth, hudHeight, hudWidth, hudHeight);
    }

    /**
     * The selected recipe slot by slot: what each input slot wants (null: nothing) and, last, what it
     * makes. The workbench, ammo press and advanced workbench keep their recipe index in targetId
     * (-1: none); the anvil follows the item in slot 0, the furnace the ore in slot 0. Null without one.
     */
    Inventory.Component[] slotPlan(GameObject station) {
        int i = station.targetId;
        RecipeConfigLoader.RecipeConfig r = recipes;
        switch (station.kind) {
            case WORKBENCH:
                if (r.simpleRecipes == null || i < 0 || i >= r.simpleRecipes.length || r.simpleRecipes[i] == null) {
                    return null;
                }
                RecipeConfigLoader.SimpleRecipe simple = r.simpleRecipes[i];
                return new Inventory.Component[]{new Inventory.Component(simple.primaryItem, simple.primaryCost),
                    new Inventory.Component(simple.secondaryItem, simple.secondaryCost), new Inventory.Component(simple.output, 1)};
            case AMMO_PRESS:
                if (r.ammoOutputs == null || i < 0 || i >= r.ammoOutputs.length) {
                    return null;
                }
                return new Inventory.Component[]{new Inventory.Component(r.ammoInputA[i], r.ammoCostA[i]),
                    new Inventory.Component(r.ammoInputB[i], r.ammoCostB[i]),
                    new Inventory.Component(r.ammoOutputs[i], r.ammoOutputAmounts[i])};
            case ADVANCED_WORKBENCH:
                if (r.advancedOutputs == null || i < 0 || i >= r.advancedOutputs.length) {
                    return null;
                }
                return new Inventory.Component[]{new Inventory.Component(r.advancedInputA[i], r.advancedCostA[i]),
                    new Inventory.Component(r.advancedInputB[i], r.advancedCostB[i]),
                    new Inventory.Component(r.advancedInputC[i], r.advancedCostC[i]),
                    new Inventory.Component(r.advancedInputD[i], r.advancedCostD[i]),
                    new Inventory.Component(r.advancedOutputs[i], r.advancedOutputAmounts[i])};
            case ANVIL: {
                Item from = typeIn(station, 0);
                if (!upgrades.hasUpgrade(from)) {
                    return null;
                }
                return new Inventory.Component[]{new Inventory.Component(from, 1),
                    new Inventory.Component(upgrades.getMaterial(from), upgrades.getCost(from)),
                    new Inventory.Component(upgrades.getNext(from), 1)};
            }
            case FURNACE: {
                Item ore = typeIn(station, 0);
                Item result = ore == null ? null : r.smeltingOutputs.get(ore);
                return result == null ? null
                    : new Inventory.Component[]{new Inventory.Component(ore, 1), null, new Inventory.Component(result, 1)};
            }
            default:
                return null;
        }
    }

    /** Every input slot holds at least its planned amount of its planned item. */
    static boolean hasInputs(GameObject station, Inventory.Component[] plan) {
        for (int i = 0; i < plan.length - 1; i++) {
            Inventory.Component need = plan[i];
            if (need == null || need.amount <= 0) {
                continue;
            }
            ItemStack have = SlotAccess.getPlayerSlot(station, i);
            if (have == null || have.type != need.item || have.count < need.amount) {
                return false;
            }
        }
        return true;
    }

    /**
     * SlotHighlighter's station rule, and what a station slot accepts. Furnace: smeltable ore in 0,
     * fuel in 1. Anvil: an upgradable item in 0, an upgrade material in 1. The others: the selected
     * recipe's input of that slot. Output slots take nothing.
     */
    boolean stationAccepts(GameObject station, int slot, Item item) {
        if (!isStation(station) || item == null) {
            return false;
        }
        if (station.kind == EntityType.FURNACE) {
            return slot == 0 ? recipes.smeltingOutputs.containsKey(item) : slot == 1 && recipes.fuelEnergies.containsKey(item);
        }
        if (station.kind == EntityType.ANVIL) {
            return slot == 0 ? upgrades.hasUpgrade(item) : slot == 1 && upgrades.isFinal(item);
        }
        Inventory.Component[] plan = slotPlan(station);
        return plan != null && slot >= 0 && slot < plan.length - 1 && plan[slot] != null && plan[slot].item == item;
    }

    /** HoverUpdater's fallback: what an empty station input slot wants, so its tooltip names it. */
    private ItemStack plannedStack(GameObject station, int slot) {
        Inventory.Component[] plan = isStation(station) && station.kind != EntityType.FURNACE ? slotPlan(station) : null;
        if (plan == null || slot < 0 || slot >= plan.length - 1 || plan[slot] == null) {
            return null;
        }
        return new ItemStack(plan[slot].item, Math.max(1, plan[slot].amount));
    }

    /** The open station's selected recipe as the planner's Recipe: MaterialListPanel's "+ LIST" target. */
    private Inventory.Recipe inspectedRecipe(GameObject station) {
        Inventory.Component[] plan = isStation(station) ? slotPlan(station) : null;
        if (plan == null) {
            return null;
        }
        int out = plan.length - 1;
        Item[] items = new Item[out];
        int[] counts = new int[out];
        for (int i = 0; i < out; i++) {
            items[i] = plan[i] == null ? null : plan[i].item;
            counts[i] = plan[i] == null ? 0 : plan[i].amount;
        }
        return Inventory.Recipe.create(station.kind, plan[out].item, plan[out].amount, items, counts);
    }

    /** ScreenStateBuilder's infoMapper: the recipe's wants over the input slots, its output on the output slot. */
    private ItemSlotGrid planSlots(GameObject station) {
        plannedSlots.reset();
        Inventory.Component[] plan = isStation(station) ? slotPlan(station) : null;
        if (plan == null) {
            return plannedSlots;
        }
        int out = plan.length - 1;
        for (int i = 0; i < out && station.kind != EntityType.FURNACE; i++) {
            if (plan[i] != null) {
                plannedSlots.addSlot(i, plan[i].item, plan[i].amount, station.slots[i]);
            }
        }
        plannedSlots.setFocus(out, plan[out].item, plan[out].amount, hasInputs(station, plan), station.slots[out]);
        return plannedSlots;
    }

    /** "<" and ">": the previous or next recipe of the station's section; from none, the first or the last. */
    void cycleRecipe(GameObject station, int step) {
        Item[] outputs = switch (station.kind) {
            case WORKBENCH -> workbenchOutputs;
            case AMMO_PRESS -> recipes.ammoOutputs;
            case ADVANCED_WORKBENCH -> recipes.advancedOutputs;
            default -> null;
        };
        if (outputs == null || outputs.length == 0) {
            return;
        }
        station.targetId = station.targetId < 0 ? (step > 0 ? 0 : outputs.length - 1)
            : IntMath.wrapIndex(station.targetId + step, outputs.length);
        playSound("chest_sort", station.x, station.y);
    }

    /** A crafting station's output slot holds a preview, not an item (the furnace's holds real ingots). */
    private boolean isPreviewSlot(GameObject owner, int slot) {
        return isStation(owner) && owner.kind != EntityType.FURNACE && slot == outputSlot(owner.kind);
    }

    /**
     * A click on a preview: the recipe is made once when every input slot holds its amount; with an
     * ingredient missing nothing is taken or given.
     */
    void takeOutput(GameObject station) {
        Inventory.Component[] plan = slotPlan(station);
        if (plan == null || !hasInputs(station, plan)) {
            return;
        }
        int out = plan.length - 1;
        for (int i = 0; i < out; i++) {
            if (plan[i] != null && plan[i].amount > 0) {
                station.slots[i].removeCount(plan[i].amount);
                if (station.slots[i].isEmpty()) {
                    station.slots[i] = null;
                }
            }
        }
        hand(plan[out].item, plan[out].amount, station);
        playSound("chest_transfer", station.x, station.y);
    }

    /** Into the inventory with the "+N NAME" line; what does not fit drops at the station. */
    private void hand(Item item, int count, GameObject at) {
        int left = collect(item, count);
        if (left > 0) {
            spawnPickup(item, left, at.x, at.y + at.height, 0f, 2f, 1f);
        }
    }

    /** Shift on an inventory stack with a station open: into the first input slot that takes it. */
    private void shiftToStation(GameObject station, SlotRef ref, ItemStack stack) {
        for (int i = 0; i < outputSlot(station.kind); i++) {
            ItemStack there = station.slots[i];
            if (!stationAccepts(station, i, stack.type) || there != null && there.type != stack.type) {
                continue;
            }
            ItemStackOps.MergeResult merge = ItemStackOps.mergeStacks(there, stack);
            station.slots[i] = merge.first;
            set(ref, ItemStackOps.nonEmptyOrNull(merge.second));
            playSound("chest_transfer", station.x, station.y);
            return;
        }
    }

    /** ClickRouter's first step for the crafting UI: the material list, then the open station's "<" and ">". */
    private boolean clickCrafting(int x, int y) {
        MaterialListPanel.PanelLayout list = materialLayout;
        switch (MaterialListPanel.hitTest(list, x, y)) {
            case TOGGLE -> materialListCollapsed = !materialListCollapsed;
            case ADD_RECIPE -> craftPlan.add(list.recipe);
            case REMOVE_RECIPE -> craftPlan.remove(list.recipe);
            case CLEAR -> craftPlan.clear();
            default -> {
                GameObject station = openedStation();
                if (station != null && ItemHoverResolver.contains(containerPanel.leftButtonBounds, x, y)) {
                    cycleRecipe(station, -1);
                    return true;
                }
                if (station != null && ItemHoverResolver.contains(containerPanel.rightButtonBounds, x, y)) {
                    cycleRecipe(station, 1);
                    return true;
                }
                // The list body takes the click too, so the world under it is left alone.
                return list != null && list.containsPoint(x, y);
            }
        }
        return true;
    }

    /** The toolbox took a station apart: its kit and the items in its slots (not a preview) go to the player. */
    private void disassemble(GameObject station) {
        if (station.id == openChestId) {
            closeContainer();
        }
        entities.remove(station);
        if (station.slots != null) {
            for (int i = 0; i < station.slots.length; i++) {
                ItemStack stack = station.slots[i];
                if (!isPreviewSlot(station, i) && stack != null && !stack.isEmpty()) {
                    hand(stack.type, stack.count, station);
                }
            }
        }
        Item kit = kitFor(station.kind);
        if (kit != null) {
            hand(kit, 1, station);
        }
        showFloatingText(station.x, station.y + station.height + 0.35f,
            describeEntity(station.kind).toUpperCase(Locale.ROOT) + " DISASSEMBLED", 0.8f, 0.93f, 1f);
        playSound("spawner_toggle_off", station.x, station.y);
    }

    /** The station whose box (centred on x, base at y) holds the world point. */
    private GameObject stationAt(float x, float y) {
        for (GameObject e : entities) {
            if (isStation(e) && Math.abs(x - e.x) <= e.width * 0.5f && y >= e.y && y <= e.y + e.height) {
                return e;
            }
        }
        return null;
    }

    /** StationInteraction's host: the toolbox takes a station apart; a right click opens one. */
    private final class StationHooks implements StationInteraction.StationContext {
        /** The station under the pointer, in reach. */
        @Override
        public GameObject getSelected() {
            GameObject station = stationAt(pointerX, pointerY);
            return station != null && inReach(station, REACH) ? station : null;
        }

        /** Each frame the toolbox is held: the left button held on a station takes it apart. */
        @Override
        public void activate(float delta, GameObject station) {
            if (station == null || !Gdx.input.isButtonPressed(Input.Buttons.LEFT) || menuPressHeld || uiPressHeld || overItemUi()) {
                closeMenu();
                return;
            }
            if (station != disassembling) {
                disassembling = station;
                disassembleTime = 0f;
            }
            disassembleTime += delta;
            // The crafting time counts toolbox strokes, one per toolbox use interval (Item.speed).
            if (disassembleTime >= ToolboxDurability.getCraftingTime(station.kind, player) * Item.TOOLBOX.speed) {
                closeMenu();
                disassemble(station);
            }
        }

        /** Any other item held: the disassembly in progress is dropped. */
        @Override
        public void closeMenu() {
            disassembling = null;
            disassembleTime = 0f;
        }

        /** A "building" is a solid cell in front of the station. */
        @Override
        public boolean hasBuildingAt(int x, int y) {
            return materialAt(x, y).isSolid();
        }

        @Override
        public boolean hasOpenMenu() {
            return containerOpen();
        }

        /** A right click on a station in reach opens it. */
        @Override
        public void selectAt(int x, int y) {
            GameObject station = stationAt(x + 0.5f, y + 0.5f);
            if (station != null && inReach(station, REACH)) {
                openStation(station);
            }
        }
    }

    /** Fog textures: black over cells never revealed, clear over explored ones. */
    private void updateFog() {
        for (Chunk chunk : world.getChunks()) {
            long key = ChunkManager.packKey(chunk.chunkX, chunk.chunkY);
            if (!fogTextures.containsKey(key)) {
                fogTextures.put(key, new Texture(32, 32, Pixmap.Format.RGBA8888));
                fogDirty.add(key);
            }
        }
        // Textures of chunks no longer loaded are released; the explored cells stay for a reload.
        fogTextures.entrySet().removeIf(entry -> {
            if (world.chunks.containsKey(entry.getKey())) {
                return false;
            }
            entry.getValue().dispose();
            return true;
        });
        for (Long key : fogDirty) {
            Texture texture = fogTextures.get(key);
            if (texture == null) {
                continue;
            }
            byte[] explored = exploredChunks.get(key);
            int baseX = (int) (key >> 32) << 5;
            int baseY = (int) (long) key << 5;
            Pixmap pixmap = new Pixmap(32, 32, Pixmap.Format.RGBA8888);
            for (int i = 0; i < 32 * 32; i++) {
                boolean visible = explored != null && explored[i] != 0 || world.isRevealed(baseX + (i & 31), baseY + (i >> 5));
                // Row 0 of a chunk is its bottom row; pixmap row 0 is the top.
                pixmap.drawPixel(i & 31, 31 - (i >> 5), visible ? 0 : 0x000000FF);
            }
            texture.draw(pixmap, 0, 0);
            pixmap.dispose();
        }
        fogDirty.clear();
    }

    public void dispose() {
        if (multiplayer != null) {
            multiplayer.close();
        }
        world.stop();
        minimap.dispose();
        pathPool.shutdownNow();
        sounds.reset();
        chunkTextures.values().forEach(Texture::dispose);
        fogTextures.values().forEach(Texture::dispose);
        CollectionClearer.clearAll(chunkTextures, fogTextures);
        platform.dispose();
        colliders.dispose();
        if (palette != null) {
            palette.texture.dispose();
        }
        if (chunkShader != null) {
            chunkShader.dispose();
        }
    }

    /** Blast radii from config/weapons.json (explosionRadius per grenade), the rest fixed as in GameConstants. */
    private static WeaponEffects.ExplosionParams explosionParams(Map<ProjectileType, Float> radius) {
        return new WeaponEffects.ExplosionParams(
            radius.getOrDefault(ProjectileType.SHRAPNEL_GRENADE, 4.2f), 30,
            radius.getOrDefault(ProjectileType.GRENADE, 4.6f), 42,
            radius.getOrDefault(ProjectileType.ELECTRIC_GRENADE, 5.4f), 38,
            radius.getOrDefault(ProjectileType.STUN_GRENADE, 4.8f), 8,
            radius.getOrDefault(ProjectileType.THERMITE_GRENADE, 5.2f), 24,
            radius.getOrDefault(ProjectileType.ACID_GRENADE, 4.8f), 32,
            7.4f, 88, 21.2f, 126, 6.7f, 10.1f, 84,
            radius.getOrDefault(ProjectileType.MOLOTOV, 2.2f), 12, 5, 9.8f, 3.8f, 6.2f);
    }

    /** The mouse uses the selected item, then shots, projectiles, blasts, mines, turrets and drones step. */
    private void updateWeapons(float delta) {
        if (!screenScaler.matches(Gdx.graphics.getWidth(), Gdx.graphics.getHeight())) {
            screenScaler.resize(null, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        }
        useBudget.drain(delta);
        actionTimer.decreaseRemaining(delta);
        actionTimer.decreaseLinger(delta);
        pendingThrow.tick(delta);
        tickReloads(delta);
        // Touch is "the game has the input" (not while the terminal box is open, the pointer is on the
        // door panel or the menu's press is still held); the game has no selection mode or pause menu, so
        // those flags are false. The "mapOpen" flag goes back in each frame: raised by a press the item UI
        // took, it blocks the world until the button is released, though the show/hide button has moved
        // from under the pointer. The tile size in world units is 1. Without a game camera the relay's
        // pointer is in HUD units, so the inventory's tryStack gets HUD coordinates.
        menuPressHeld = menuPressHeld && Gdx.input.isButtonPressed(Input.Buttons.LEFT);
        boolean touch = !player.isDead() && !consoleOpen && !terminalMessage.visible && !pointerOnPanel && !menuPressHeld;
        uiPressHeld = screenController.update(delta, touch, false, false, uiPressHeld, false, false, 1f, null, camera,
            screenScaler, entities, player, 0f).mapOpen;

        Projectiles.updateParticles(bullets, delta, this::traceShot);
        Projectiles.updateProjectiles(projectiles, delta, -Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, Float.MAX_VALUE,
            this::steerProjectile,
            type -> ProjectileConfig.triggerFor(type, weaponConfig.projectileDefs),
            (fromX, fromY, toX, toY, radius, ownerId) -> HitTests.sweepEntities(fromX, fromY, toX, toY, radius, entities, ownerId),
            (fromX, fromY, toX, toY, radius) -> HitTests.sweepTerrain(fromX, fromY, toX, toY, radius, player),
            (x, y) -> materialAtPoint(x, y).isAcid(),
            this::isSolidPoint,
            (projectile, x, y) -> HitTests.slideMover(projectile, x, y, this::isSolidPoint),
            this::explode);
        shotTrails.update(delta, bullets, projectiles, random);
        ParticleSpawner.updateParticles(flares, delta);
        ParticleSystem.updateDust(particles, delta);
        SparkSystem.updateSparks(sparks, delta, this::isSolidCell);
        TrailRenderer.updateTrail(rocketTrail, delta);
        ShockwaveSystem.advanceShockwaves(shockwaves, delta);
        updateMines(delta);
        updateTurrets(delta);
        DroneAi.updateDrones(entities, delta, this::isBoxBlocked, this::isExplored, this::isSolidCell,
            (x, y) -> ChunkRevealer.revealCircle(exploredChunks, 5, 32, x, y, 1, fogDirty::add), this::droneExpired);
        AttackDroneAi.runAttackDrones(entities, delta, this::isBoxBlocked, (drone, x, y, range) -> nearestEnemy(x, y, range),
            this::hasLineOfSight,
            (drone, x, y, dirX, dirY) -> EntitySpawner.addBullet(bullets, weaponConfig.shotLimit, x, y, dirX * 48f, dirY * 48f,
                WeaponType.SHOOT_MP, 0.5f, ProjectileOwner.PLAYER, null, false, 9, "Attack Drone"),
            this::droneExpired);
        List<Detonation> due = FireSim.drainExpired(detonations, delta);
        if (due != null) {
            for (Detonation detonation : due) {
                burstContainer(findEntity(detonation.id));
            }
        }
        FireSim.advanceEmbers(embers, delta, 22f, 0.976f, this::isSolidPoint,
            (mote, x, y) -> FireSim.igniteEmber(mote, x, y, (cx, cy) -> materialAt(cx, cy) == Material.EMPTY, random, this::paintCell));
        paintQueuedCells();
        tickBlastTimers(delta);
    }

    private WeaponType selectedAction() {
        ItemStack held = player.hotbar.getSelectedItem();
        return held == null ? WeaponType.NONE : held.type.action;
    }

    /** One click (or one held-fire step) with the selected item on the tile under the cursor. */
    private void useSelectedAt(int tileX, int tileY) {
        ItemStack held = player.hotbar.getSelectedItem();
        if (held == null || player.isDead()) {
            return;
        }
        WeaponType action = held.type.action;
        if (WeaponActionDispatcher.isShootingAction(action)) {
            homingLock = TargetUtils.acquireHomingTarget(action, player, tileX, tileY, 96f, this::lockableAt);
            // The mortar fires only deployed: standing on the ground.
            boolean deployed = player.onGround && Math.abs(player.vx) < 0.5f;
            WeaponController.fireWeapon(player, action, tileX, tileY, pointerX, deployed, homingLock != null,
                weaponConfig.weapons, weapons);
            return;
        }
        if (WeaponActionDispatcher.isBladeThrow(action)) {
            throwAt(action, tileX, tileY, 0.58f);
            return;
        }
        switch (action) {
            case PLACE_AT_CURSOR -> placeTile(held.type, tileX, tileY);
            case HEAL_PLAYER -> {
                if (player.heal(held.type.healAmount) > 0) {
                    consumeItem(held.type);
                    playSound("medkit_use", player.getCenterX(), player.getCenterY());
                }
            }
            // A deployed turret or a placed charge is one use of the weapon item.
            case PLACE_FRIENDLY_TURRET -> {
                if (TurretPlacer.placeTurret(held.type, tileX, tileY, turretHost)) weaponStats.recordWeapon(held.type);
            }
            case PLACE_DYNAMITE, PLACE_C4, PLACE_HEAVY_CHARGE -> {
                TrapKind kind = action == WeaponType.PLACE_DYNAMITE ? TrapKind.DYNAMITE
                    : action == WeaponType.PLACE_C4 ? TrapKind.C4 : TrapKind.HEAVY_CHARGE;
                if (MinePlacer.placeMine(held.type, kind, tileX, tileY, mineHost)) weaponStats.recordWeapon(held.type);
            }
            case DETONATE_C4 -> detonateCharges();
            case CALL_AIRSTRIKE -> callAirstrike(tileX, tileY);
            case PLACE_FURNACE -> placeStation(EntityType.FURNACE, held.type);
            case PLACE_ANVIL -> placeStation(EntityType.ANVIL, held.type);
            case PLACE_WORKBENCH -> placeStation(EntityType.WORKBENCH, held.type);
            case PLACE_ADVANCED_WORKBENCH -> placeStation(EntityType.ADVANCED_WORKBENCH, held.type);
            case PLACE_AMMO_PRESS -> placeStation(EntityType.AMMO_PRESS, held.type);
            default -> {
            }
        }
    }

    /** Pickaxe, drill, axe, shovel, machete, whip and lighter on one cell. */
    private void dig(WeaponType action, int x, int y) {
        ItemStack held = player.hotbar.getSelectedItem();
        if (held == null || !inReach(x, y)) {
            return;
        }
        Material material = materialAt(x, y);
        if (action == WeaponType.IGNITE_AT_CURSOR) {
            if (material == Material.EMPTY || material.isGas() || material.flammability > 0f) {
                world.replaceTile(x, y, Material.FIRE.id);
                weaponStats.recordWeapon(held.type);
            }
            return;
        }
        boolean cut = switch (action) {
            case MINE_AT_CURSOR -> ShotRules.isDiggable(material) && !material.isFluid()
                && material.stiffness <= 40 + 40 * held.type.harvestTier;
            case DIG_SOFT_AT_CURSOR -> material.isPowder() || material.isSolid() && material.stiffness <= 45;
            case CHOP_PLANTS_AT_CURSOR -> material.isWood() || material.isSolid() && material.stiffness <= 44 && material.weight <= 64;
            default -> false;
        };
        if (!cut) {
            return;
        }
        world.replaceTile(x, y, Material.EMPTY.id);
        weaponStats.recordWeapon(held.type);
        Item drop = Item.fromTile(material);
        if (drop != null) {
            collect(drop, 1);
        }
        ParticleSpawner.spawnDebris(flares, random, 2400, x + 0.5f, y + 0.5f, 1, 3, material, 1f);
        playSound(toolSound(held.type), x + 0.5f, y + 0.5f);
        actionTimer.start(Math.max(0.05f, held.type.speed), false, 0f, action.ordinal(), 0);
    }

    private static String toolSound(Item tool) {
        if (tool == Item.DRILL) return "tool_drill";
        if (tool == Item.WHIP) return "tool_whip";
        if (tool.action == WeaponType.DIG_SOFT_AT_CURSOR) return "tool_shovel";
        if (tool.action == WeaponType.CHOP_PLANTS_AT_CURSOR) return "tool_machete";
        return "tool_pickaxe";
    }

    /** Materials and buckets go into an empty (or gas) cell that the player does not stand in. */
    private void placeTile(Item item, int x, int y) {
        Material there = materialAt(x, y);
        if (!inReach(x, y) || there != Material.EMPTY && !there.isGas()) {
            return;
        }
        if (isPlayerCell(x, y) && !item.tile.isFluid()) {
            return;
        }
        world.replaceTile(x, y, item.tile.id);
        consumeItem(item);
    }

    /** True when cell x, y overlaps the player's body. */
    private boolean isPlayerCell(int x, int y) {
        return x + 1 > player.x && x < player.x + player.profile.width
            && y + 1 > player.y && y < player.y + player.profile.height;
    }

    private boolean inReach(int x, int y) {
        float dx = x + 0.5f - player.getCenterX();
        float dy = y + 0.5f - player.getCenterY();
        return dx * dx + dy * dy <= TOOL_REACH * TOOL_REACH;
    }

    /** A charged throw (or a blade, at a fixed 0.58 charge): grenades, molotov, smoke, glow stick, drones. */
    private void throwAt(WeaponType kind, int tileX, int tileY, float charge) {
        Item item = heldItemFor(kind);
        if (item == null || player.isDead()) {
            return;
        }
        boolean blade = WeaponActionDispatcher.isBladeThrow(kind);
        float originX = player.getCenterX();
        float originY = player.y + player.profile.height * 0.62f;
        LaunchVelocity.Result launch = LaunchVelocity.computeLaunch(originX, originY, tileX + 0.5f, tileY + 0.5f,
            player.vx, player.vy, charge, blade ? 1.22f : 1f, pointerX < player.getCenterX() ? -1 : 1);
        consumeItem(item);
        weaponStats.recordWeapon(item);
        if (kind == WeaponType.THROW_SCOUT_DRONE || kind == WeaponType.THROW_ATTACK_DRONE) {
            boolean scout = kind == WeaponType.THROW_SCOUT_DRONE;
            GameObject drone = spawnEntity(scout ? EntityType.PLAYER_DRONE : EntityType.PLAYER_ATTACK_DRONE,
                originX, originY, 1.6f, 0.9f, 0);
            if (drone != null && scout) {
                DroneAi.spawnDrone(drone, launch.velocityX, launch.velocityY);
            } else if (drone != null) {
                AttackDroneAi.spawnAttackDrone(drone, launch.velocityX, launch.velocityY);
            }
            return;
        }
        ProjectileType type = kind == WeaponType.THROW_THROWING_STAR ? ProjectileType.THROWING_STAR
            : kind == WeaponType.THROW_THROWING_KNIFE ? ProjectileType.THROWING_KNIFE
            : ShotProjectileMapper.toProjectile(kind);
        if (type != null) {
            // Projectile.radius is the fuse; the trigger comes from ProjectileConfig per step.
            EntitySpawner.addItem(projectiles, 96, new Projectile(originX, originY, launch.velocityX, launch.velocityY, type,
                ProjectileConfig.fuseTimeFor(type, weaponConfig.projectileSpeeds)));
        }
    }

    /** The selected item when it does this action, else the first carried item that does. */
    private Item heldItemFor(WeaponType action) {
        ItemStack held = player.hotbar.getSelectedItem();
        if (held != null && held.type.action == action) {
            return held.type;
        }
        for (Item item : Item.values()) {
            if (item.action == action && hasItem(item)) {
                return item;
            }
        }
        return null;
    }

    private void detonateCharges() {
        List<GameObject> charges = new ArrayList<>();
        for (GameObject entity : entities) {
            if (entity.kind == EntityType.MINE && TrapRules.isTrapKind(TrapRules.variantAt(entity.depth))) {
                charges.add(entity);
            }
        }
        for (GameObject charge : charges) {
            explodeMine(charge);
        }
    }

    /** Five mortar shells fall on the target column, one charge each call. */
    private void callAirstrike(int tileX, int tileY) {
        Item charge = Item.findAmmoFor(WeaponType.CALL_AIRSTRIKE);
        if (charge == null || takeItems(charge, 1) == 0) {
            playSound("airstrike_dry", player.getCenterX(), player.getCenterY());
            return;
        }
        playSound("airstrike_call", player.getCenterX(), player.getCenterY());
        weaponStats.recordAction(WeaponType.CALL_AIRSTRIKE);
        float top = Math.max(tileY, camera.position.y + camera.viewportHeight * 0.5f) + 6f;
        for (int i = 0; i < 5; i++) {
            Projectile shell = new Projectile(tileX + 0.5f + (i - 2) * 2.5f, top + i * 3f, 0f, -30f, ProjectileType.MORTAR_SHELL, 1f);
            shell.trigger = TriggerMode.CONTACT;
            EntitySpawner.addItem(projectiles, 96, shell);
        }
    }

    /** A station kit: paid first through WorldView.consumeItem, refunded to the hotbar when no spot is free. */
    private void placeStation(EntityType type, Item kit) {
        float[] size = stationHost.getFootprint(type);
        if (size == null || !stationHost.canAfford(kit)) {
            return;
        }
        stationHost.consumeItem(kit);
        float[] spot = stationHost.findPlacementSpot((int) Math.floor(player.getCenterX()), (int) Math.floor(player.y),
            size[0] * 0.5f, size[1]);
        if (spot == null) {
            player.hotbar.addItems(kit, 1);
            stationHost.showPlacementText(player.getCenterX(), player.y + player.profile.height + 0.4f, "NO SPACE", 1f, 0.4f, 0.4f);
            return;
        }
        stationHost.spawnStructure(type, spot[0], spot[1], size[0], size[1], 0);
        stationHost.showPlacementText(spot[0], spot[1] + size[1] + 0.35f,
            stationHost.getStationName(type).toUpperCase() + " PLACED", 0.8f, 0.93f, 1f);
        stationHost.playSound("spawner_toggle_on", spot[0], spot[1]);
    }

    /** Reloads finish when WeaponState.cooldown runs out; clipSize shows the carried reserve. */
    private void tickReloads(float delta) {
        for (Map.Entry<WeaponType, WeaponState> entry : weaponStates.entrySet()) {
            WeaponState state = entry.getValue();
            Item ammo = Item.findAmmoFor(entry.getKey());
            if (ammo != null) {
                state.clipSize = itemTotal(ammo);
            }
            if (state.cooldown <= 0f) {
                continue;
            }
            state.cooldown -= delta;
            if (state.cooldown > 0f) {
                continue;
            }
            state.cooldown = 0f;
            WeaponSpec spec = weaponConfig.projectileStats.get(entry.getKey());
            int need = spec == null ? 0 : Math.max(0, spec.clipSize - state.ammo);
            // Ammo comes from the leg pouch first, then the hotbar and the backpack.
            state.ammo += ammo == null ? need : PouchFiller.fillFromPouches(player, ammo, need);
        }
    }

    /** A shot's path this step; true ends the shot (entity hit, blocking cell, penetration spent). */
    private boolean traceShot(Shooter shot, float fromX, float fromY, float toX, float toY) {
        return ShotTracer.traceLine(shot, fromX, fromY, toX, toY, weaponConfig.weapons.speed,
            (s, x, y) -> ShotTracer.checkEntityTargets(s, x, y, this::shotHitsPlayer, this::shotHitsFriend,
                this::shotHitsEnemy, this::shotHitsContainer),
            (x, y) -> Material.fromId(world.getTile(x, y)),
            (s, x, y, tile) -> {
                // An NPC launcher round (no penetration ammo) stops at the first cell it meets and bursts there.
                if (s.aggressive) {
                    blast(s, x + 0.5f, y + 0.5f);
                    return;
                }
                ShotTracer.applyShotEffects(s, x, y, tile,
                    (weapon, material) -> ShotTracer.penetratesTile(weapon, material, random::nextFloat),
                    this::shatterCell, this::paintCell, random::nextFloat);
            },
            random::nextFloat);
    }

    /** Enemy NPC shots: the player; a launcher round bursts. */
    private boolean shotHitsPlayer(Shooter shot, float x, float y) {
        if (shot.faction != Faction.ENEMY || player.isDead() || x < player.x || x > player.x + player.profile.width
            || y < player.y || y > player.y + player.profile.height) {
            return false;
        }
        if (shot.aggressive) {
            blast(shot, x, y);
            return true;
        }
        player.applyDamage(shot.maxHealth, shotCause(shot), shot.label);
        return true;
    }

    /** NPC shots: NPCs and turrets of another side than the shooter's; a launcher round bursts. */
    private boolean shotHitsFriend(Shooter shot, float x, float y) {
        GameObject foe = foeAt(x, y, shot.faction);
        if (foe == null) {
            return false;
        }
        if (shot.aggressive) {
            blast(shot, x, y);
        } else {
            hitEntity(foe, shot.maxHealth, shot.width, shot.height, false, shotCause(shot));
        }
        return true;
    }

    /** Player shots: NPCs and turrets that are not on the player's side. */
    private boolean shotHitsEnemy(Shooter shot, float x, float y) {
        GameObject enemy = foeAt(x, y, Faction.FRIEND);
        if (enemy == null) {
            return false;
        }
        hitEntity(enemy, shot.maxHealth, shot.width, shot.height, true, shotCause(shot));
        // A vehicle gun's shot carries the gun's label: the kill counts for that gun.
        if (enemy.health <= 0 && shot.label.equals(MECH_GUNS)) {
            weaponStats.addMechGunKills(1);
        } else if (enemy.health <= 0 && shot.label.equals(HOVER_GUN)) {
            weaponStats.addHoverGunKills(1);
        }
        if (shot.weapon == WeaponType.SHOOT_TASER) {
            stun(enemy.id, 1.6f);
        }
        return true;
    }

    /** Player shots: containers. */
    private boolean shotHitsContainer(Shooter shot, float x, float y) {
        GameObject box = entityAt(x, y, e -> e.kind == EntityType.CONTAINER && e.health > 0 && e.active);
        if (box == null) {
            return false;
        }
        hitEntity(box, shot.maxHealth, shot.width, shot.height, true, DeathCause.SHOT_BY_NPC);
        return true;
    }

    /** Turret shots carry a "Turret" label; every other shot counts as a gun shot. */
    private static DeathCause shotCause(Shooter shot) {
        return shot.label.contains("Turret") ? DeathCause.SHOT_BY_TURRET : DeathCause.SHOT_BY_NPC;
    }

    /** Damage per player shot, from the weapon's fire interval (slower weapons hit harder). */
    private static int shotDamage(WeaponType weapon) {
        return 2 + FireInterval.getCooldownTicks(weapon);
    }

    private void stun(long id, float seconds) {
        if (hitTimes == null) {
            hitTimes = new HashMap<>();
        }
        hitTimes.put(id, Math.max(getHitCooldown(id), seconds));
    }

    private GameObject entityAt(float x, float y, Predicate<GameObject> accept) {
        for (int i = entities.size() - 1; i >= 0; i--) {
            GameObject entity = entities.get(i);
            if (entity != null && accept.test(entity) && Math.abs(entity.x - x) <= entity.width * 0.5f
                && y >= entity.y && y <= entity.y + entity.height) {
                return entity;
            }
        }
        return null;
    }

    /** The live NPC or turret at (x, y) that is not on the given side. */
    private GameObject foeAt(float x, float y, Faction side) {
        return entityAt(x, y, e -> (e.kind == EntityType.NPC || e.kind == EntityType.TURRET)
            && e.team != side && e.health > 0 && e.active);
    }

    private GameObject lockableAt(float x, float y) {
        return entityAt(x, y, TargetUtils::isValidTarget);
    }

    /** A shot breaks a cell: liquids only splash, everything else is cleared with a few chips. */
    private void shatterCell(int x, int y, Material tile, float chipChance) {
        if (!tile.isFluid() && tile != Material.BEDROCK) {
            world.replaceTile(x, y, Material.EMPTY.id);
        }
        if (random.nextFloat() < chipChance) {
            ParticleSpawner.spawnDebris(flares, random, 2400, x + 0.5f, y + 0.5f, 1, 2, tile, 0.8f);
        }
    }

    private void paintCell(int x, int y, Material material, int amount) {
        effectQueue.add(new Slot(x, y, material, Math.max(1, amount)));
    }

    /** Queued fire, smoke, gas, acid and electricity go into the nearest empty or gas cells. */
    private void paintQueuedCells() {
        for (Slot slot = effectQueue.poll(); slot != null; slot = effectQueue.poll()) {
            int cells = Math.max(1, slot.layer);
            int placed = 0;
            for (int r = 0; r <= 3 && placed < cells; r++) {
                for (int dy = -r; dy <= r && placed < cells; dy++) {
                    for (int dx = -r; dx <= r && placed < cells; dx++) {
                        if (Math.max(Math.abs(dx), Math.abs(dy)) != r) {
                            continue;
                        }
                        Material there = materialAt(slot.column + dx, slot.row + dy);
                        if (there == Material.EMPTY || there.isGas()) {
                            world.replaceTile(slot.column + dx, slot.row + dy, slot.tile.id);
                            placed++;
                        }
                    }
                }
            }
        }
    }

    private void steerProjectile(Projectile projectile, float delta) {
        RocketSteering.steer(projectile, delta, GameConstants.defaultWaterStats, this::findEntity,
            (x, y) -> TrailRenderer.addTrailParticle(rocketTrail, 320, x, y, -projectile.dirX, -projectile.dirY, 0.12f, 0.45f, 0xFFB45AFF),
            (x, y) -> ParticleSpawner.spawnPuff(flares, random, 2400, x, y, Material.SMOKE, 0.35f));
    }

    /** A projectile's fuse ran out or it hit: the blast of its type. A glow stick just burns out. */
    private void explode(Projectile projectile) {
        if (projectile.type == ProjectileType.GLOW_STICK) {
            return;
        }
        if (projectile.type == ProjectileType.SHRAPNEL_GRENADE) {
            ParticleEffects.emitSparks(projectile.x, projectile.y, random, 18, 22f, 40f, 0.38f, 0.66f, 4, 8,
                (x, y, vx, vy, weapon, life, owner, damage) -> EntitySpawner.addBullet(bullets, weaponConfig.shotLimit,
                    x, y, vx, vy, weapon, life, owner, null, false, damage, "shrapnel grenade"));
        }
        WeaponEffects.spawnExplosion(projectile, explosionParams, seed, explosionCount++, this::findEntity,
            TurretLogic::isBoss, weapons);
    }

    /** Dynamite burns its fuse, world mines arm and then trigger as TrapRules says; charges wait for the remote. */
    private void updateMines(float delta) {
        for (int i = entities.size() - 1; i >= 0; i--) {
            if (i >= entities.size()) {
                continue;
            }
            GameObject mine = entities.get(i);
            if (mine.kind != EntityType.MINE) {
                continue;
            }
            stepThrown(mine, delta);
            TrapKind kind = TrapRules.variantAt(mine.depth);
            if (kind == TrapKind.DYNAMITE) {
                mine.smeltProgress -= delta;
                if (mine.smeltProgress <= 0f) {
                    explodeMine(mine);
                }
            } else if (!TrapRules.isTrapKind(kind) && !mine.active) {
                mine.smeltProgress -= delta;
                mine.active = mine.smeltProgress <= 0f;
            } else if (!TrapRules.isTrapKind(kind)
                && TrapRules.canTrigger(mine, entities, player, world, GameConstants.defaultCombatStats)) {
                explodeMine(mine);
            }
        }
    }

    /** A mine's blast per TrapRules.buildVisual: ring, area damage, fire and smoke; charges also carve ahead. */
    private void explodeMine(GameObject mine) {
        TrapKind kind = TrapRules.variantAt(mine.depth);
        TrapRules.TrapVisual blast = TrapRules.buildVisual(mine);
        if (TrapRules.isTrapKind(kind) || kind == TrapKind.CLAYMORE) {
            BlastRules.digExplosion(mine, blastTuning, blastCells);
        }
        Collisions.removeAndExplode(mine, entities, (x, y) -> {
            ExplosionSounds.playExplosion(kind, x, y, explosionSounds);
            weapons.addRing(Math.round(blast.anchorX), Math.round(blast.anchorY), blast.frameCount, blast.frameDuration);
            weapons.damageArea(blast.targetX, blast.targetY, blast.targetDuration, blast.targetCount, DeathCause.MINE,
                kind.name().toLowerCase().replace('_', ' '), 1);
            if (kind == TrapKind.ELECTRIC) {
                weapons.addElectricArc(blast.markX, blast.markY, 5);
            }
            weapons.addParticleEffect(blast.markX, blast.markY, Material.FIRE, blast.markCount);
            weapons.addParticleEffect(blast.fuseX, blast.fuseY, Material.SMOKE, blast.fuseCount);
        });
    }

    /** Thrown mines fly under gravity until they rest on a cell: PhysicsStepper (gravity 35, wall bounce, ground friction). */
    private void stepThrown(GameObject entity, float delta) {
        PhysicsStepper.applyPhysics(entity, delta, 32f, 0f, this::isBoxBlocked, this::moveBox, this::hasFloor);
    }

    /** Friendly turrets fire at the nearest enemy in sight; destroyed ones are removed. */
    private void updateTurrets(float delta) {
        for (int i = entities.size() - 1; i >= 0; i--) {
            GameObject turret = entities.get(i);
            if (turret.kind != EntityType.TURRET) {
                continue;
            }
            if (turret.dead) {
                ParticleSpawner.spawnPuff(flares, random, 2400, turret.x, turret.y + turret.height * 0.5f, Material.SMOKE, 1f);
                entities.remove(i);
                continue;
            }
            if (turret.team != Faction.FRIEND || !turret.active) {
                continue;
            }
            turret.cooldown -= delta;
            float muzzleX = turret.x + turret.stackLimit * turret.width * 0.36f;
            float muzzleY = turret.y + turret.height * 0.66f;
            GameObject target = turret.cooldown > 0f ? null : nearestEnemy(muzzleX, muzzleY, 23f);
            if (target == null) {
                continue;
            }
            float dx = target.x - muzzleX;
            float dy = target.y + target.height * 0.56f - muzzleY;
            float distance = Math.max(0.01f, (float) Math.sqrt(dx * dx + dy * dy));
            WeaponType weapon = TurretLogic.getWeaponForDistance(distance * distance);
            turret.stackLimit = dx < 0f ? -1 : 1;
            EntitySpawner.addBullet(bullets, weaponConfig.shotLimit, muzzleX, muzzleY, dx / distance * 54f, dy / distance * 54f,
                weapon, distance / 54f + 0.1f, ProjectileOwner.PLAYER, null, false,
                TurretLogic.scaleDamage(Math.round(GameConstants.turretDamage), weapon), "Turret");
            turret.cooldown = 1f / TurretLogic.getFireDelay(weapon);
        }
    }

    private GameObject nearestEnemy(float x, float y, float range) {
        GameObject best = null;
        float bestDistance = range * range;
        for (GameObject entity : entities) {
            if (!TargetUtils.isValidTarget(entity) || entity.team != Faction.ENEMY) {
                continue;
            }
            float dx = entity.x - x;
            float dy = entity.y + entity.height * 0.56f - y;
            float distance = dx * dx + dy * dy;
            if (distance <= bestDistance && hasLineOfSight(x, y, entity.x, entity.y + entity.height * 0.56f)) {
                best = entity;
                bestDistance = distance;
            }
        }
        return best;
    }

    private boolean hasLineOfSight(float fromX, float fromY, float toX, float toY) {
        float dx = toX - fromX;
        float dy = toY - fromY;
        int steps = Math.max(1, (int) Math.ceil(Math.max(Math.abs(dx), Math.abs(dy)) / 0.5f));
        for (int i = 1; i < steps; i++) {
            if (isSolidPoint(fromX + dx * i / steps, fromY + dy * i / steps)) {
                return false;
            }
        }
        return true;
    }

    private void droneExpired(GameObject drone) {
        ParticleSpawner.spawnPuff(flares, random, 2400, drone.x, drone.y + drone.height * 0.5f, Material.SMOKE, 0.6f);
    }

    private void tickBlastTimers(float delta) {
        pulseTimer = Math.max(0f, pulseTimer - delta);
        shakeTimer = Math.max(0f, shakeTimer - delta);
        if (shakeTimer <= 0f) {
            shakeIntensity = 0f;
        }
        if (hitTimes != null) {
            hitTimes.replaceAll((id, time) -> time - delta);
            hitTimes.values().removeIf(time -> time <= 0f);
        }
        for (int i = lightFlashes.size() - 1; i >= 0; i--) {
            lightFlashes.get(i)[3] -= delta * 3f;
            if (lightFlashes.get(i)[3] <= 0f) {
                lightFlashes.remove(i);
            }
        }
    }

    private void hitEntity(GameObject entity, int damage, float forceX, float forceY, boolean byPlayer, DeathCause cause) {
        if (entity == null || damage <= 0) {
            return;
        }
        if (entity.kind == EntityType.NPC || entity.kind == EntityType.TURRET) {
            // NPC rules (invulnerable is a squad leader or mercenary mark there); the NPC sweep
            // tallies, drops the loot and removes the dead.
            int before = entity.health;
            damageNpc(entity, damage, cause, byPlayer);
            if (before > entity.health) {
                destruction.addTextEffect(entity.x, entity.y + entity.height, 0f, before - entity.health, DamageType.PROJECTILE,
                    null, byPlayer ? 1 : 0);
            }
            return;
        }
        if (entity.invulnerable) {
            return;
        }
        entity.health = Math.max(0, entity.health - damage);
        entity.hitTimer = 0.25f;
        float length = Math.max(0.001f, (float) Math.sqrt(forceX * forceX + forceY * forceY));
        float push = Math.min(12f, damage * 0.15f);
        entity.velX += forceX / length * push;
        entity.velY += forceY / length * push;
        destruction.addTextEffect(entity.x, entity.y + entity.height, 0f, damage, DamageType.PROJECTILE, null, byPlayer ? 1 : 0);
        if (entity.health <= 0) {
            entity.dead = true;
            entity.active = false;
            if (entity.kind == EntityType.CONTAINER) {
                burstContainer(entity);
            }
        }
    }

    /** A destroyed container spills its fill; a fuel fill bursts (ExplosionFx) and sets off containers near it. */
    private void burstContainer(GameObject container) {
        if (container == null || !entities.remove(container)) {
            return;
        }
        Material fill = FluidStateUtil.unpackFluid(container.depth, 0, 3);
        float centerY = container.y + container.height * 0.5f;
        if (!FireParams.isFlammable(fill)) {
            paintCell(Math.round(container.x), Math.round(centerY), fill, 6);
            return;
        }
        ExplosionFx.explode(container.x, centerY, FireParams.paramsFor(fill, FluidStateUtil.unpackLevel(container.depth, 0, 3), 0, 3),
            null, this::playSound,
            (cx, cy, coreRadius, push) -> weapons.addRing(cx, cy, coreRadius, push),
            (x, y, radius, damage, source) -> weapons.damageArea(x, y, radius, damage, DeathCause.EXPLOSION, source, 1),
            this::scheduleDetonations, this::paintCell,
            (cx, cy, count) -> FireSim.spawnEmberBurst(embers, random, count, cx, cy, count, 1.2f));
    }

    /** Containers within a tenth of the blast heat in cells burst shortly after, nearer ones first. */
    private void scheduleDetonations(float x, float y, int heat, String source) {
        for (GameObject entity : entities) {
            if (entity.kind != EntityType.CONTAINER || detonations.containsKey(entity.id)) {
                continue;
            }
            float distance = (float) Math.hypot(entity.x - x, entity.y + entity.height * 0.5f - y);
            if (distance <= heat * 0.1f) {
                detonations.put(entity.id, new Detonation(entity.id, 0.12f + distance * 0.04f, 1, source));
            }
        }
    }

    // ---- Cell tests in world units ----

    private Material materialAtPoint(float x, float y) {
        return materialAt((int) Math.floor(x), (int) Math.floor(y));
    }

    private boolean isSolidCell(int x, int y) {
        Material material = materialAt(x, y);
        return material.isSolid() || material.isPowder();
    }

    /** Box centred on x, standing on y. */
    private boolean isBoxBlocked(float x, float y, float width, float height) {
        return !isSpotFree(x, y, width * 0.5f, height);
    }

    // ---- Members the adapters reach (ArmorOverlayAdapter, PlacementHostAdapter, WorldViewAdapter, ExplosionSoundListener) ----

    /** Owner of a floating number: the player's hits show as the player's. */
    public enum TextOwner { PLAYER, NON_PLAYER }

    /** Body size the placed mines and turrets are scaled from (AimOrigins). */
    public float aimX() {
        return player.profile.width;
    }

    public float aimY() {
        return player.profile.height;
    }

    public static String describeEntity(EntityType type) {
        if (type == null) {
            return "";
        }
        String name = type.name().replace('_', ' ').toLowerCase();
        return Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }

    /** The base of the first free, supported spot at or below fromY (48 rows down), or NaN. */
    public float findGroundY(float x, float fromY, float halfW, float height) {
        for (int row = (int) Math.floor(fromY); row > (int) Math.floor(fromY) - 48; row--) {
            float baseY = row + 0.02f;
            if (isSpotFree(x, baseY, halfW, height) && isSupported(x, baseY, halfW)) {
                return baseY;
            }
        }
        return Float.NaN;
    }

    /**
     * Deploys the turret from hotbar slot selectedSlot when the spot is free, supported and no
     * object stands there; clickX picks the side it faces.
     */
    public boolean isPlacementClear(float x, float baseY, float halfW, float height, float clickX, int selectedSlot) {
        if (!isSpotFree(x, baseY, halfW, height) || !isSupported(x, baseY, halfW)) {
            return false;
        }
        for (GameObject entity : entities) {
            if (entity.active && Math.abs(entity.x - x) < entity.width * 0.5f + halfW
                && entity.y < baseY + height && entity.y + entity.height > baseY) {
                return false;
            }
        }
        ItemStack kit = player.hotbar.getItem(selectedSlot);
        if (kit == null || kit.type.action != WeaponType.PLACE_FRIENDLY_TURRET) {
            return false;
        }
        GameObject turret = spawnEntity(EntityType.TURRET, x, baseY, halfW * 2f, height, 0);
        if (turret == null) {
            return false;
        }
        player.hotbar.consumeFromSlot(selectedSlot, 1);
        turret.team = Faction.FRIEND;
        turret.ticks = Math.round(GameConstants.turretHealth);
        turret.health = turret.ticks;
        turret.stackLimit = clickX < player.getCenterX() ? -1 : 1;
        return true;
    }

    /** The hotbar slot holding this very stack, or -1. */
    public int countItem(ItemStack stack) {
        for (int i = 0; i < player.hotbar.slots.length; i++) {
            if (stack != null && player.hotbar.slots[i] == stack) {
                return i;
            }
        }
        return -1;
    }

    public GameObject findEntity(long id) {
        for (GameObject entity : entities) {
            if (entity.id == id) {
                return entity;
            }
        }
        return null;
    }

    public boolean hasItem(Item item) {
        return itemTotal(item) > 0;
    }

    public void consumeItem(Item item) {
        takeItems(item, 1);
    }

    private int itemTotal(Item item) {
        return player.hotbar.countItem(item) + player.legPouch.countItem(item) + player.backpack.countItem(item);
    }

    /** Removes up to count of the item from hotbar, leg pouch and backpack; returns how many. */
    private int takeItems(Item item, int count) {
        int taken = 0;
        for (Inventory2 store : new Inventory2[]{player.hotbar, player.legPouch, player.backpack}) {
            for (int i = 0; i < store.slots.length && taken < count; i++) {
                ItemStack stack = store.getItem(i);
                if (stack != null && stack.type == item) {
                    taken += store.consumeFromSlot(i, count - taken);
                }
            }
        }
        return taken;
    }

    public void addTextEffect(float x, float y, float vx, int value, DamageType type, String text, TextOwner owner) {
        if (text != null && !text.isEmpty()) {
            showFloatingText(x, y, text, 1f, 0.85f, 0.4f);
        } else {
            FloatingTextSpawner.spawnNumber(floatingTexts, x + vx * 0.1f, y, 0f, PIXELS_PER_CELL, value, false, 0.95f, 60f, 30f, 4,
                16f, 12f);
        }
    }

    public void addFlash(int x, int y, int red, float startPct) {
        lightFlashes.add(new float[]{x + 0.5f, y + 0.5f, MathUtils.clamp(red / 255f, 0f, 1f), MathUtils.clamp(startPct, 0f, 1f)});
    }

    public void shakeCamera(float intensity, float duration) {
        shakeIntensity = Math.max(shakeIntensity, intensity);
        shakeTimer = Math.max(shakeTimer, duration);
    }

    /** A blast's power against one cell: cleared when power reaches the material's stiffness. */
    public void damageTile(int tx, int ty, int power) {
        Material material = materialAt(tx, ty);
        if (!ShotRules.isDiggable(material) || material.isFluid() || power < material.stiffness) {
            return;
        }
        world.replaceTile(tx, ty, Material.EMPTY.id);
        if (random.nextFloat() < 0.12f) {
            ParticleSpawner.spawnDebris(flares, random, 2400, tx + 0.5f, ty + 0.5f, 1, 2, material, 1f);
        }
    }

    public float getHitCooldown(long id) {
        return hitTimes == null ? 0f : hitTimes.getOrDefault(id, 0f);
    }

    // ---- Drawing ----

    /** Shockwaves, placed objects, projectiles, shots, trails, blast particles and drones, in world space. */
    private void drawWeapons(ShapeRenderer shapes, SpriteBatch batch) {
        pixelMatrix.set(camera.combined).scl(1f / PIXELS_PER_CELL);
        Gdx.gl.glEnable(GL20.GL_BLEND);
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        shapes.setProjectionMatrix(camera.combined);
        shapes.begin(ShapeRenderer.ShapeType.Filled);
        ShockwaveRenderer.render(shapes, shockwaves, 1f, 0f, seed, this::inView, this::materialAt);
        for (GameObject entity : entities) {
            if (entity.kind == EntityType.CONTAINER) {
                // Over the tiles and the station sprites, like the other objects drawn here.
                drawContainer(shapes, entity, 1f);
                continue;
            }
            if (entity.kind == EntityType.MINE) {
                shapes.setColor(0.55f, 0.12f, 0.1f, 1f);
            } else if (entity.kind == EntityType.TURRET) {
                shapes.setColor(0.42f, 0.48f, 0.52f, 1f);
            } else {
                continue;
            }
            shapes.rect(entity.x - entity.width * 0.5f, entity.y, entity.width, entity.height);
        }
        for (float[] flash : lightFlashes) {
            shapes.setColor(1f, 0.55f + 0.45f * (1f - flash[2]), 0.3f, 0.45f * flash[3]);
            shapes.circle(flash[0], flash[1], 3f, 16);
        }
        shapes.end();
        WorldRenderer.drawGlowAndItems(projectiles, batch, shapes, pixelMatrix, PIXELS_PER_CELL, (x, y) -> false, this::inView,
            this::itemForProjectile, item -> null);
        WorldRenderer.drawBulletTrails(bullets, shapes, pixelMatrix, PIXELS_PER_CELL, (x, y) -> false, this::inView,
            value -> MathUtils.clamp(value, 0f, 1f), this::taserWire);
        shotTrails.render(shapes, pixelMatrix, PIXELS_PER_CELL, null, this::inView);
        shapes.setProjectionMatrix(pixelMatrix);
        shapes.begin(ShapeRenderer.ShapeType.Filled);
        FlareRenderer.drawAll(shapes, flares, PIXELS_PER_CELL, null, null);
        ParticleRenderer.drawEmbers(embers, PIXELS_PER_CELL, (x, y) -> false, this::inView, (r, g, b, a, x, y, w, h) -> {
            shapes.setColor(r, g, b, a);
            shapes.rect(x, y, w, h);
        });
        for (GameObject entity : entities) {
            float left = (entity.x - entity.width * 0.5f) * PIXELS_PER_CELL;
            if (entity.kind == EntityType.PLAYER_DRONE) {
                DroneRenderer.drawDrone(shapes, entity, left, entity.y * PIXELS_PER_CELL, entity.width * PIXELS_PER_CELL,
                    entity.height * PIXELS_PER_CELL);
            } else if (entity.kind == EntityType.PLAYER_ATTACK_DRONE) {
                DroneRenderer2.drawDrone(shapes, entity, left, entity.y * PIXELS_PER_CELL, entity.width * PIXELS_PER_CELL,
                    entity.height * PIXELS_PER_CELL);
            }
        }
        shapes.end();
        SparkSystem.drawSparks(sparks, shapes, pixelMatrix, PIXELS_PER_CELL, this::inView, (x, y) -> false);
        TrailRenderer.drawTrail(rocketTrail, shapes, pixelMatrix, PIXELS_PER_CELL, this::inView);
    }

    /** The homing lock over its target, in world space. */
    private void drawLock(ShapeRenderer shapes) {
        if (selectedAction() == WeaponType.SHOOT_HOMING_ROCKET_LAUNCHER && homingLock != null && homingLock.targetId >= 0L) {
            TargetUtils.drawReticle(shapes, pixelMatrix, PIXELS_PER_CELL, homingLock.x, homingLock.y, TimeUtils.millis());
        }
    }

    /** Damage numbers and texts over the world; in MainApp's screen camera the throw arc and the stun flash. */
    private void drawWeaponOverlays(ShapeRenderer shapes, SpriteBatch batch, BitmapFont font, OrthographicCamera screenCamera) {
        FloatingTextRenderer.renderFloatingTexts(batch, pixelMatrix, font, glyphs, floatingTexts, PIXELS_PER_CELL, 28f, 0.95f);
        Gdx.gl.glEnable(GL20.GL_BLEND);
        WeaponType action = pendingThrow.active ? pendingThrow.kind : selectedAction();
        if (!player.isDead() && (pendingThrow.active || WeaponActionDispatcher.isBladeThrow(action))) {
            TrajectoryRenderer.drawTrajectory(shapes, camera, screenCamera, player, action, 1f, PIXELS_PER_CELL,
                pendingThrow.amount / 1.85f, hoverTileX, hoverTileY, 1f, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        }
        GameObject carried = grab.getHeldEntity();
        if (carried != null) {
            // Where a hard throw sends the carried box: CarryPhysics.throwAt at the pointer tile, strength 1 (no strength source).
            TrajectoryRenderer.drawTrajectory(shapes, pixelMatrix, carried, player, PIXELS_PER_CELL, PIXELS_PER_CELL, hoverTileX,
                hoverTileY, 1f);
        }
        if (pulseTimer > 0f) {
            shapes.setProjectionMatrix(screenCamera.combined);
            shapes.begin(ShapeRenderer.ShapeType.Filled);
            shapes.setColor(1f, 1f, 1f, Math.min(0.85f, pulseStrength * 0.12f) * Math.min(1f, pulseTimer));
            shapes.rect(0f, 0f, screenCamera.viewportWidth, screenCamera.viewportHeight);
            shapes.end();
        }
    }

    private boolean inView(float minX, float minY, float maxX, float maxY, float margin) {
        return RectOverlap.overlaps(camera.position.x, camera.position.y, camera.viewportWidth, camera.viewportHeight,
            minX, minY, maxX, maxY, margin);
    }

    private Item itemForProjectile(ProjectileType type) {
        for (Item item : Item.values()) {
            if (item.name().equals(type.name())) {
                return item;
            }
        }
        return null;
    }

    /** A player's taser shot trails its wire back to the player's hand. */
    private boolean taserWire(Shooter shot, float[] out) {
        if (shot.weapon != WeaponType.SHOOT_TASER || shot.owner != ProjectileOwner.PLAYER) {
            return false;
        }
        out[0] = player.getCenterX();
        out[1] = player.y + player.profile.height * 0.62f;
        return true;
    }

    // ---------------------------------------------------------------- NPCs
    /** Seconds a corpse stays on the ground. */
    private static final float CORPSE_SECONDS = 30f;
    /** Body used to look for a standing spot before the NPC type is known. */
    private static final Spawn.Placement HUMAN_PLACEMENT = new Spawn.Placement(2.6f, 4.0f);
    private static final Spawn.Placement BOSS_PLACEMENT = new Spawn.Placement(3.6f, 5.0f);

    /** NPC tunables from config/npc.json. */
    public final NpcConfig npcConfig;

    private final NpcHooks npcHooks = new NpcHooks();
    private final EnemyDirector director = new EnemyDirector();
    private final TargetPairer pairer = new TargetPairer();
    private final UnitUpdater unitUpdater = new UnitUpdater();
    private final SpawnGate2 bossGate = new SpawnGate2();
    private final EntityTally.TallyResult entityCounts = new EntityTally.TallyResult();
    private final Map<WeaponType, WeaponSpec> npcWeapons = WeaponTable.buildWeaponStats();
    private final StanceProfile[] stances = new StanceProfile[32];
    private final MovementController.MoveConfig moveConfig = new MovementController.MoveConfig(0.45f, 0.2f);
    private final UnitHealer.HealSettings reactionRules = new UnitHealer.HealSettings(0f, 0f);
    private final List<GameObject> corpses = new ArrayList<>();
    private final ExecutorService pathPool = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "npc-paths");
        thread.setDaemon(true);
        return thread;
    });
    private final Map<Long, Future<PathSearch.PathResult>> pathPending = new HashMap<>();
    private Future<SolidGrid> gridPending;
    private SolidGrid solidGrid;
    private long gridKey;
    private float gridCountdown;
    private float gridCenterX;
    private float gridCenterY;
    private boolean gridFresh;
    private Map<Long, Long> primaryLedger;
    private Map<Long, Long> secondaryLedger;
    private float npcClock;
    private float spawnTimer;
    private int liveEnemies;
    private long nextSquadId;
    /** Target of the NPC being updated (player centre x, feet y), read by the movement callbacks. */
    private float npcTargetX;
    private float npcTargetY;

    /** One NPC frame: spawning, the path grid, every NPC and enemy turret, deaths, corpses. */
    private void updateNpcs(float delta) {
        npcClock += delta;
        spawnAroundPlayer(delta);
        updatePathGrid(delta);
        pairer.assignPairs(entities);
        for (int i = 0; i < entities.size(); i++) {
            GameObject e = entities.get(i);
            // Placed (friendly) turrets are stepped by updateTurrets.
            if ((e.kind != EntityType.NPC && e.kind != EntityType.TURRET) || e.health <= 0
                    || (e.kind == EntityType.TURRET && e.team == Faction.FRIEND)) {
                continue;
            }
            // Friends and traders, turrets, flyers, then ground enemies; all NPC branches share updateNpc.
            ActionDispatcher.dispatchAction(e, delta, e.kind == EntityType.NPC && e.team != Faction.ENEMY,
                e.kind == EntityType.TURRET, e.kind == EntityType.NPC && e.flying,
                this::updateNpc, this::updateTurret, this::updateNpc, this::updateNpc);
        }
        // Player drones and all shots (ProjectileOwner.NPC for these) are stepped by updateWeapons.
        if (!player.isDead() && !consoleOpen && hooks.isActionPressed(4) && !seatToggled) {
            interactWithNpc();
        }
        sweepDeadNpcs();
        for (int i = corpses.size() - 1; i >= 0; i--) {
            GameObject corpse = corpses.get(i);
            corpse.fadeTimer += delta;
            // A corpse keeps the velocity it died with, falls and slides to rest (not alive, no AI input).
            BodyPhysics.step(corpse, delta, 0f, 0f, 0, false, false, 10f, npcHooks::isBlocked);
            if (corpse.fadeTimer > CORPSE_SECONDS) {
                corpses.remove(i);
            }
        }
    }

    /** Spawn pass every getSpawnInterval seconds: enemies, bosses and squads, friends and traders. */
    private void spawnAroundPlayer(float delta) {
        liveEnemies = 0;
        int others = 0;
        for (GameObject e : entities) {
            if (e.kind == EntityType.NPC && e.health > 0) {
                if (e.team == Faction.ENEMY) liveEnemies++;
                else others++;
            }
        }
        int target = director.update(delta, player, entities, npcConfig.maxNpcs);
        spawnTimer -= delta;
        if (spawnTimer > 0f) {
            return;
        }
        spawnTimer = DifficultyScaling.getSpawnInterval(difficulty);
        // NPCs that wandered out of the simulated area leave, so they stop filling the live count.
        pruneFarNpcs();
        if (!BudgetLoop.runWithinBudget(() -> EntityTally.tally(entityCounts, entities).total, 0, this::pruneFarNpcs)
                || liveEnemies >= DifficultyScaling.scaleCount(difficulty, npcConfig.maxNpcs, true)) {
            return;
        }
        int bosses = EntityCounter.countActiveWhere(entities, EntityType.NPC, EnemyTypes::isBossGrenadier);
        // Positional meaning: minCount = live enemies, maxCount = director target, threshold = live squads
        // (the boss roll needs none), density = boss chance, seedA = the tick clock (slot = frame / 300).
        SpawnRules.PrimaryContext primary = new SpawnRules.PrimaryContext(this, player, difficulty, liveEnemies, target,
            SquadLogic.countSquads(entities), bosses == 0 ? npcConfig.bossSpawnChanceIfNone : npcConfig.bossSpawnChance,
            frame, 300L, seed, 32, DifficultyScaling.getSpawnRate(difficulty), DifficultyScaling.getSpreadChance(difficulty),
            this::unit01, ChunkManager::packKey, this::countNpcsInChunk, this::trySpawnBoss, this::trySpawnEnemy);
        SpawnRules.SecondaryContext secondary = new SpawnRules.SecondaryContext(this, player, difficulty, others, 36,
            frame, 280L, seed ^ 0x2C1B3C6DL, 32, 0.86f, 0.97f, this::unit01, ChunkManager::packKey,
            this::countNpcsInChunk, this::trySpawnCivilian, this::trySpawnWanderer);
        float px = player.getCenterX();
        float py = player.getCenterY();
        for (Chunk chunk : world.getChunks()) {
            if (Difficulty2.overlapsTile(px, py, 64f, chunk.chunkX, chunk.chunkY, 32, 32)) {
                primaryLedger = SpawnRules.trySpawnPrimary(chunk, primary, primaryLedger);
                secondaryLedger = SpawnRules.trySpawnSecondary(chunk, secondary, secondaryLedger);
            }
        }
    }

    private int countNpcsInChunk(int chunkX, int chunkY) {
        return EntityCounter.countInArea(entities, EntityType.NPC, chunkX, chunkY, 0, 0);
    }

    /** PrimaryContext.placer: an enemy of a rolled type in column col of the chunk. */
    private boolean trySpawnEnemy(Chunk chunk, int col, long rollSeed) {
        return SpawnAttempts.trySpawnRing(chunk, col, rollSeed, -1, player, liveEnemies, director.currentCount,
            player.getCenterX(), player.getCenterY(), 0f, HUMAN_PLACEMENT, this::isSolidPoint, this::isOpenPoint,
            this::isSpawnSpot, this::rollEnemyType, (x, y, w, h, typeId) -> {
                if (spawnNpc(typeId, x, y, Faction.ENEMY, rollSeed) != null) liveEnemies++;
            });
    }

    /** PrimaryContext.onSpawn: one boss or boss squad per 300-tick slot, tried in up to six columns. */
    private boolean trySpawnBoss(Chunk chunk, long rollSeed) {
        if (!bossGate.tryConsume(frame / 300L, 1)) {
            return false;
        }
        boolean squad = SquadLogic.rollChance(rollSeed);
        return SpawnAttempts.tryRetrySpawn(chunk, rollSeed, 0, 0, npcHooks::bossSlot,
            (c, col, salt, typeId) -> SpawnAttempts.trySpawnRing(c, col, salt, typeId, player, 0, 1,
                player.getCenterX(), player.getCenterY(), 0f, BOSS_PLACEMENT, this::isSolidPoint, this::isOpenPoint,
                this::isSpawnSpot, npcHooks::bossSlot, (x, y, w, h, type) -> {
                    if (squad) spawnSquad(x, y, salt);
                    else spawnNpc(type, x, y, Faction.ENEMY, salt);
                }));
    }

    /** SecondaryContext.first: a human of a free slot, friend, trader or raider by SlotPicker.resolveRelation. */
    private boolean trySpawnCivilian(Chunk chunk, int col, long rollSeed) {
        return SpawnAttempts.trySpawnRing(chunk, col, rollSeed, -1, player, 0, 1, player.getCenterX(),
            player.getCenterY(), 0f, HUMAN_PLACEMENT, this::isSolidPoint, this::isOpenPoint, this::isSpawnSpot,
            s -> SpawnResolver.findFreeSlot((int) (s >>> 5), s, npcHooks), (x, y, w, h, typeId) -> {
                // "hardEnemy" opens the NEUTRAL band, so it is passed for the peaceful kinds.
                int kind = npcHooks.slotTypeOf(typeId);
                Faction team = SlotPicker.resolveRelation(false, false, false, kind == 0 || kind == 1 || kind == 5,
                    false, unit01(rollSeed ^ 0x1F3DL), unit01(rollSeed ^ 0x2E4CL));
                spawnNpc(typeId, x, y, team, rollSeed);
            });
    }

    /** SecondaryContext.second: a neutral wanderer, refused after minute 36 (the "day" argument). */
    private boolean trySpawnWanderer(Chunk chunk, int col, long rollSeed) {
        return SpawnAttempts.trySpawnWave(chunk, col, rollSeed, player, (int) (npcClock / 60f), 0,
            player.getCenterX(), player.getCenterY(), 0f, HUMAN_PLACEMENT, this::isSolidPoint, this::isOpenPoint,
            this::isSpawnSpot, s -> SpawnResolver.findFreeSlot(0, s, npcHooks),
            (x, y, w, h, typeId) -> spawnNpc(typeId, x, y, Faction.NEUTRAL, rollSeed));
    }

    /** Enemy type per npc.json chances: boss, drone, spider, ninja, joker, else a free slot (ActionSelector). */
    private int rollEnemyType(long s) {
        return ActionSelector.selectAction(s, enemyTypeRoll);
    }

    private final EnemyTypeRoll enemyTypeRoll = new EnemyTypeRoll();

    /**
     * ActionSelector's host for an enemy's type. The gate is the boss: bossSpawnChance while a boss
     * lives, bossSpawnChanceIfNone once 4 other enemies live. Tiers 1 to 4 are the drone, spider,
     * ninja and joker chances; the heli, shield and mimic have no chance in npc.json. The fallback
     * slot skips what SpawnResolver skips but keeps the seven EnemyType kinds.
     */
    private final class EnemyTypeRoll implements ActionSelector.SelectorContext {
        @Override public int getPrimaryCount() { return liveEnemies; }
        @Override public int getReservedCount() {
            return EntityCounter.countActiveWhere(entities, EntityType.NPC, EnemyTypes::isBossGrenadier);
        }
        @Override public float getHighChance() { return npcConfig.bossSpawnChance; }
        @Override public float getLowChance() { return npcConfig.bossSpawnChanceIfNone; }
        @Override public double random01(long r) { return unit01(r); }
        @Override public int rollAction(long r) { return npcHooks.bossSlot(r); }
        @Override public float getWeightOne() { return npcConfig.droneSpawnChance; }
        @Override public float getWeightTwo() { return npcConfig.spiderSpawnChance; }
        @Override public float getWeightThree() { return npcConfig.ninjaSpawnChance; }
        @Override public float getWeightFour() { return npcConfig.jokerSpawnChance; }
        @Override public float getWeightFive() { return 0f; }
        @Override public float getWeightSix() { return 0f; }
        @Override public float getWeightSeven() { return 0f; }
        @Override public int rollSpecial(long r) { return EnemyTypes.droneVariant(r); }
        @Override public int getActionTwo() { return npcHooks.spiderSlot(); }
        @Override public int getActionThree() { return npcHooks.ninjaSlot(); }
        @Override public int getActionFour() { return npcHooks.jokerSlot(); }
        @Override public int getActionFive() { return npcHooks.heliSlot(); }
        @Override public int getActionSix() { return npcHooks.shieldSlot(); }
        @Override public int getActionSeven() { return npcHooks.mimicSlot(); }
        @Override public int getSlotCount() { return npcHooks.slotCount(); }
        @Override public boolean isSlotBusy(int slot) { return npcHooks.isPlayerSlot(slot); }
        @Override public boolean isSlotLocked(int slot) { return npcHooks.isNearSpawn(slot); }
        @Override public boolean isSlotHidden(int slot) { return npcHooks.isWaterSlot(slot); }
        @Override public boolean isSlotCovered(int slot) { return npcHooks.isRoadSlot(slot); }
        @Override public boolean isSlotOccupied(int slot) { return npcHooks.isShelterSlot(slot); }
        @Override public boolean isSlotReserved(int slot) { return npcHooks.isLootSlot(slot); }
        @Override public boolean isSlotDisabled(int slot) { return npcHooks.isBossArenaSlot(slot); }
        @Override public boolean isSlotCharged(int slot) { return false; }
    }

    /** Where Spawn may place a body: 30 to 72 cells to the side of the player, within 24 up or down. */
    private boolean isSpawnSpot(float x, float y, float centerX, float centerY) {
        float dx = Math.abs(x - centerX);
        return dx >= 30f && dx <= 72f && Math.abs(y - centerY) <= 24f;
    }

    /** spawn npc [type] [count] [x y]: the console's SpawnContext.spawnNpcs. Returns how many spawned. */
    public int spawnNpcs(String type, int count, float x, float y) {
        int spawned = 0;
        for (int i = 0; i < count; i++) {
            long s = Hashing.hash(seed ^ 0x51A3L, nextEntityId, frame + i);
            float sx = x + (i - (count - 1) * 0.5f) * ("squad".equals(type) ? 16f : 3.4f);
            if ("squad".equals(type)) {
                if (spawnSquad(sx, y, s)) spawned++;
            } else if (spawnNpc(SpawnResolver.resolveSpawnType(type, s, npcHooks), sx, y,
                    SpawnResolver.parseFaction(type), s) != null) {
                spawned++;
            }
        }
        return spawned;
    }

    /** One NPC of type id typeId (kept in depth), feet at y, centred on x; null when the entity list is full. */
    public GameObject spawnNpc(int typeId, float x, float y, Faction team, long spawnSeed) {
        boolean flyer = isFlyer(typeId);
        GameObject e = spawnEntity(EntityType.NPC, x, flyer ? y + 4f : y, npcWidth(typeId), npcHeight(typeId), typeId);
        if (e == null) {
            return null;
        }
        e.team = team;
        e.flying = flyer;
        // onGround is the "engages nearby foes" flag on friendly NPCs.
        e.onGround = team == Faction.FRIEND;
        EntityTicker2.tickEntity(e, spawnSeed, entityInit);
        return e;
    }

    /** A boss squad of all six roles centred on x (EntityFormation); members carry type id 0. */
    private boolean spawnSquad(float x, float y, long squadSeed) {
        return EntityFormation.spawnFormation(entities, x, y, nextSquadId++, squadSeed,
            1f / DifficultyRules.healthScale(difficulty), (role, sx, sy, s) -> spawnNpc(0, sx, sy, Faction.ENEMY, s));
    }

    /** Drones, airborne EnemyTypes and the boss helicopter fly. */
    private static boolean isFlyer(int typeId) {
        return EnemyTypes.isDrone(typeId) || EnemyType.isAirborneTypeId(typeId) || EnemyTypes.isBossHelicopter(typeId);
    }

    private static float npcWidth(int typeId) {
        if (EnemyTypes.isBossHelicopter(typeId)) return 6.0f;
        if (EnemyTypes.isBossGrenadier(typeId)) return 3.6f;
        if (EnemyTypes.isDrone(typeId) || EnemyType.isAirborneTypeId(typeId)) return 2.2f;
        if (EnemyTypes.isSpider(typeId)) return 3.2f;
        return 2.6f;
    }

    private static float npcHeight(int typeId) {
        if (EnemyTypes.isBossHelicopter(typeId)) return 3.4f;
        if (EnemyTypes.isBossGrenadier(typeId)) return 5.0f;
        if (EnemyTypes.isDrone(typeId) || EnemyType.isAirborneTypeId(typeId)) return 1.6f;
        if (EnemyTypes.isSpider(typeId)) return 1.8f;
        if (EnemyTypes.isMimicCrate(typeId)) return 2.4f;
        if (EnemyType.fromTypeId(typeId) == EnemyType.BURROWER) return 3.0f;
        return 4.0f;
    }

    /** Sheet (npc_style_N) of an NPC: squad 15, EnemyType portraitId, mimic 14, drones 6, else its id. */
    private static int styleOf(GameObject e) {
        if (SquadLogic.isActiveNpc(e)) return 15;
        EnemyType type = EnemyType.fromTypeId(e.depth);
        if (type != null) return type.portraitId;
        if (EnemyTypes.isMimicCrate(e.depth)) return 14;
        if (EnemyTypes.isDrone(e.depth)) return 6;
        return e.depth <= 13 ? e.depth : 0;
    }

    /** Removes NPCs more than 160 cells from the player (no kill is counted). */
    private void pruneFarNpcs() {
        for (int i = entities.size() - 1; i >= 0; i--) {
            GameObject e = entities.get(i);
            if (e.kind == EntityType.NPC && Math.abs(e.x - player.getCenterX()) > 160f) {
                entities.remove(i);
                pathPending.remove(e.id);
            }
        }
    }

    /** The NPC frame of one unit: notice and alert, squad/mercenary moves or MovementUpdater, digging, attack. */
    private void updateNpc(GameObject e, float dt) {
        e.hitTimer = Math.max(0f, e.hitTimer - dt);
        e.windTime = Math.max(0f, e.windTime - dt);
        e.aimTime = Math.max(0f, e.aimTime - dt);
        boolean alive = !player.isDead();
        float px = player.getCenterX();
        float py = player.getCenterY();
        float cy = e.y + e.height * 0.5f;
        boolean hasTarget;
        if (e.team == Faction.ENEMY) {
            boolean mimic = EnemyTypes.isMimicCrate(e.depth);
            // shouldEngage's isBoss slot is the "alive" flag of the zone test; mobFlag (already alerted) widens the box.
            boolean engaged = alive && AiBehavior.shouldEngage(e.team, true, difficulty, mimic, e.hidden,
                AiBehavior.getTimingFactor(0, mimic, Difficulty2.speedScale(difficulty)), px - e.x, py - cy);
            if (engaged && !e.hidden) {
                playSound(AlertSounds.soundFor(e.depth), e.x, cy);
                // Reaction time before the first shot, longer when the player is out of sight.
                UnitHealer.applyHeal(e, false, !npcHooks.hasLineOfSight(e.x, cy, px, py), npcConfig.fireRangeMax * 2f,
                    npcConfig.thinkMin, npcConfig.thinkMax, Math.abs(px - e.x), (float) unit01(e.id), reactionRules);
            }
            // hidden is the "alerted" flag EnemyDirector counts as a threat.
            e.hidden = engaged;
            hasTarget = engaged;
        } else {
            // Friends follow the player (and engage foes near them); traders wander.
            hasTarget = e.team == Faction.FRIEND && alive;
        }
        npcTargetX = px;
        // Flyers hold above the player's head, walkers aim at the feet.
        npcTargetY = isFlyer(e.depth) ? player.y + player.profile.height + 1.5f : player.y;
        float speedMul = EnemyStats.speedScale(EnemyType.fromTypeId(e.depth))
            * (EnemyTypes.isDrone(e.depth) ? npcConfig.droneSpeedMultiplier : 1f)
            * (hasTarget ? 1f + 0.12f * DifficultyScaling.getSprintBonus(difficulty) : 1f);
        // Positional: targetX = decision-delay scale, targetY = speed multiplier, heading > 0 = staggered.
        UnitActions.ActionResult a = UnitActions.computeState(e, dt, true, Difficulty2.speedScale(difficulty), speedMul,
            e.hitTimer, true);
        // Positional: heading = target x, hitTarget = target centre y, inMail = move speed.
        boolean moved = hasTarget && UnitActions.performAction(e, entities, a, dt, px, py, difficulty,
            npcConfig.walkSpeed, npcHooks);
        if (!moved) {
            MovementUpdater.updateMovement(e, a, dt, hasTarget, px, npcTargetY, py, frame, seed, npcConfig.fireRangeMax,
                npcConfig.walkSpeed, 1.2f, 3.4f, 0f, 0f, moveConfig, npcHooks);
        }
        // A digging burrower sounds once per 20 frames, each in the frame slot of its id.
        if (BurrowDigger.digTunnel(e, frame, hasTarget && npcHooks.isBlocked(e.x + (e.stackLimit >= 0 ? 0.15f : -0.15f),
                e.y + 0.3f, e.width, e.height), (tx, ty) -> Material.fromId(world.getTile(tx, ty)),
                (tx, ty) -> world.replaceTile(tx, ty, Material.EMPTY.id)) > 0 && TickGate.inSlot(frame, e.id, 20L)) {
            playSound("npc_attack_burrower", e.x, cy);
        }
        GameObject foe = pairer.partnerOf(e);
        boolean shootsPlayer = e.team == Faction.ENEMY && e.hidden && alive;
        if (shootsPlayer || foe != null) {
            float range = rangeOf(e);
            // Positional: baseDx/baseDy are the aim point (player centre), baseDamage the foe search radius.
            TargetEvaluator.Evaluation eval = TargetEvaluator.evaluate(e, moved, shootsPlayer, px, py, range, range, 1f,
                npcHooks);
            AttackExecutor.performAttack(e, eval, px, py, player.profile.width, player.profile.height, npcClock, npcHooks);
        }
    }

    /** Turret frame (UnitUpdater): aims at the player or the nearest foe and fires through Host.drawUnit. */
    private void updateTurret(GameObject turret, float dt) {
        // Positional: isAttack (halts non-friendly turrets) = player dead; then has-preferred-point, its x/y,
        // bullet speed, bullet lifetime.
        unitUpdater.update(turret, dt, player.isDead(), turret.team == Faction.ENEMY && !player.isDead(),
            player.getCenterX(), player.getCenterY(), 42f, 1.1f, npcHooks);
    }

    /** Weapon range of an NPC, or its melee reach for NONE. */
    private float rangeOf(GameObject e) {
        WeaponType weapon = npcHooks.weaponOf(e);
        if (weapon == WeaponType.NONE) {
            return EnemyStats.attackRange(EnemyType.fromTypeId(e.depth)) + e.width;
        }
        float range = Math.max(npcConfig.fireRangeMin,
            WeaponStats2.weaponRange(weapon, 1f + (e.hash - 1) * 0.25f, npcConfig.fireRangeMax + 1f));
        return EnemyTypes.isSniper(e.depth) || EnemyTypes.isBossGrenadier(e.depth) ? range * 1.6f : range;
    }

    /** Damage to an NPC or turret from any source; byPlayer marks a player kill for the tally. */
    public void damageNpc(GameObject e, int amount, DeathCause cause, boolean byPlayer) {
        if (e == null || e.health <= 0 || amount <= 0) {
            return;
        }
        float resist = cause == DeathCause.ACID || cause == DeathCause.GAS_INHALED
            ? EnemyStats.resistance(EnemyType.fromTypeId(e.depth)) : 1f;
        e.health -= Math.max(1, Math.round(amount * DifficultyRules.damageScale(difficulty) * resist));
        e.hitTimer = 0.12f;
        if (e.team == Faction.ENEMY) {
            e.hidden = true;
        }
        playSound(EnemyTypes.isDrone(e.depth) || e.kind == EntityType.TURRET ? "npc_hit_drone" : "npc_hit_flesh",
            e.x, e.y + e.height * 0.5f);
        if (e.health <= 0) {
            e.health = 0;
            // deaths keeps the DeathCause ordinal for the corpse, kills whether the player made the kill.
            e.deaths = (cause == null ? DeathCause.UNKNOWN : cause).ordinal();
            e.kills = byPlayer ? 1 : 0;
        }
    }

    /** Dead NPCs and turrets: medic revive, leadership hand-over, tally, loot, sound, corpse. */
    private void sweepDeadNpcs() {
        for (int i = entities.size() - 1; i >= 0; i--) {
            GameObject e = entities.get(i);
            if ((e.kind != EntityType.NPC && e.kind != EntityType.TURRET) || e.health > 0) {
                continue;
            }
            if (SquadLogic.findNearbyMedic(entities, e) != null) {
                continue;
            }
            SquadLogic.transferLeadership(entities, e);
            if (e.kills > 0) {
                enemyTally.tally(e, e.team, entities, npcHooks::slotTypeOf);
            }
            ProjectileType drop = LootTable.rollDrop(EnemyType.fromTypeId(e.depth), Hashing.hash(seed ^ 0x10A7L, e.id, frame));
            if (drop != null) {
                Item item = drop == ProjectileType.LAUNCHER_GRENADE ? Item.GRENADE_ROUNDS : Item.valueOf(drop.name());
                EntitySpawner.addPickup(pickups, 220, e.x, e.y + e.height * 0.5f, item,
                    DifficultyScaling.getStackLimit(difficulty, item, 2, true), 0f, 3f, 0.4f);
            }
            playSound(EnemyTypes.isDrone(e.depth) || e.kind == EntityType.TURRET ? "npc_die_drone" : "npc_die_flesh",
                e.x, e.y + e.height * 0.5f);
            entities.remove(i);
            pathPending.remove(e.id);
            if (e.kind == EntityType.NPC && !e.flying) {
                e.dead = true;
                e.fadeTimer = 0f;
                corpses.add(e);
            }
        }
    }

    /** Interact key near a friend or enemy: its greeting. Traders (NEUTRAL) open the trade panel through interact(). */
    private void interactWithNpc() {
        for (GameObject e : entities) {
            if (e.kind == EntityType.NPC && e.health > 0 && e.team != Faction.NEUTRAL
                    && Math.abs(e.x - player.getCenterX()) < 5f && Math.abs(e.y - player.y) < 4f) {
                playSound("npc_interact_" + e.team.name().toLowerCase(java.util.Locale.ROOT), e.x, e.y);
                return;
            }
        }
    }

    /** The path grid around the player (rebuilt in the background), finished grids and finished searches. */
    private void updatePathGrid(float delta) {
        // SearchRequest is positional: originX holds the countdown, originY/targetY the grid centre.
        PathScheduler.SearchRequest request = PathScheduler.request(delta, pathPool, world, gridPending, solidGrid,
            gridKey, gridCountdown, gridCenterX, gridCenterY, gridFresh, player.getCenterX(), player.y,
            GameConstants.defaultHealthStats, (chunks, x, y) -> isSolidCell(x, y));
        gridPending = request.future;
        gridKey = request.key;
        gridCountdown = request.originX;
        gridCenterX = request.originY;
        gridCenterY = request.targetY;
        gridFresh = request.fresh;
        PathScheduler.PendingSearch done = PathScheduler.poll(gridPending, gridKey, solidGrid);
        gridPending = done.future;
        solidGrid = done.grid;
        ResultApplier.applyResults(pathPending, solidGrid == null ? -1L : solidGrid.key, this::findNpc, null);
    }

    private GameObject findNpc(long id) {
        for (GameObject e : entities) {
            if (e.id == id) return e;
        }
        return null;
    }

    /** An NPC launcher round bursts: damage within 3 cells to the player and to NPCs and turrets of another side. */
    private void blast(Shooter b, float x, float y) {
        playSound("explosion_launcher", x, y);
        if (!player.isDead() && Math.abs(player.getCenterX() - x) < 3f && Math.abs(player.getCenterY() - y) < 3f) {
            player.applyDamage(b.maxHealth, DeathCause.EXPLOSION, b.label);
        }
        for (GameObject e : entities) {
            if ((e.kind == EntityType.NPC || e.kind == EntityType.TURRET) && e.team != b.faction
                    && Math.abs(e.x - x) < 3f && Math.abs(e.y + e.height * 0.5f - y) < 3f) {
                damageNpc(e, b.maxHealth, DeathCause.EXPLOSION, b.owner == ProjectileOwner.PLAYER);
            }
        }
    }

    /** Corpses, NPC sprites, squad badges and mercenary packs, health bars, then turrets. */
    @SuppressWarnings("unchecked")
    private void drawNpcs(ShapeRenderer shapes, SpriteBatch batch) {
        figureMatrix.set(camera.combined).scl(1f / PIXELS_PER_CELL);
        for (GameObject c : corpses) {
            CorpseRenderer.draw(shapes, figureMatrix, (c.x - c.width * 0.5f) * PIXELS_PER_CELL, c.y * PIXELS_PER_CELL,
                c.width * PIXELS_PER_CELL, c.height * PIXELS_PER_CELL, c.stackLimit < 0, DeathCause.values()[c.deaths],
                c.fadeTimer, CORPSE_SECONDS, npcClock);
        }
        if (textures != null) {
            EntityPartitioner.Pair parts = EntityPartitioner.partition(entities, 1f, null, null, npcSprites);
            RegionPicker.drawAll(batch, camera, (Array<RegionPicker.RegionQuad>) parts.second);
        }
        shapes.setProjectionMatrix(camera.combined);
        shapes.begin(ShapeRenderer.ShapeType.Filled);
        for (GameObject e : entities) {
            if (e.kind != EntityType.NPC || e.health <= 0) {
                continue;
            }
            float size = Math.max(e.width, e.height);
            float left = e.x - size * 0.5f;
            if (textures == null) {
                shapes.setColor(e.team == Faction.ENEMY ? 0.8f : 0.3f, e.team == Faction.FRIEND ? 0.8f : 0.3f, 0.3f, 1f);
                shapes.rect(e.x - e.width * 0.5f, e.y, e.width, e.height);
            }
            BadgeRenderer.drawBadge(shapes, e, left, e.y, size, size);
            MarkerDrawer.drawMarker(shapes, e, left, e.y, size, size);
            if (e.health < e.ticks) {
                shapes.setColor(0.15f, 0.15f, 0.15f, 1f);
                shapes.rect(e.x - e.width * 0.5f, e.y + e.height + 0.4f, e.width, 0.3f);
                shapes.setColor(0.85f, 0.2f, 0.2f, 1f);
                shapes.rect(e.x - e.width * 0.5f, e.y + e.height + 0.4f, e.width * e.health / Math.max(1, e.ticks), 0.3f);
            }
        }
        shapes.end();
        shapes.setProjectionMatrix(figureMatrix);
        shapes.begin(ShapeRenderer.ShapeType.Filled);
        for (GameObject t : entities) {
            if (t.kind == EntityType.TURRET && t.health > 0) {
                UnitDrawer.drawUnit(shapes, t, (t.x - t.width * 0.5f) * PIXELS_PER_CELL, t.y * PIXELS_PER_CELL,
                    t.width * PIXELS_PER_CELL, t.height * PIXELS_PER_CELL, PIXELS_PER_CELL, frame, t.team, false, false,
                    0f, 0f, npcHooks);
            }
        }
        shapes.end();
    }

    /** Partition rule: every living NPC becomes a sprite quad of its style sheet, square, on its feet. */
    private final EntityPartitioner.PartitionRule<Object, Array<RegionPicker.RegionQuad>> npcSprites =
        new EntityPartitioner.PartitionRule<Object, Array<RegionPicker.RegionQuad>>() {
            @Override
            public boolean accepts(GameObject entity) {
                return entity.kind == EntityType.NPC && entity.health > 0;
            }

            @Override
            public boolean acceptsSpecial(GameObject entity) {
                return false;
            }

            @Override
            public Object addToFirst(Object out, GameObject entity, float x, float y, float width, float height) {
                return out;
            }

            @Override
            public Array<RegionPicker.RegionQuad> addToSecond(Array<RegionPicker.RegionQuad> out, GameObject entity,
                                                            float x, float y, float width, float height) {
                float size = Math.max(width, height);
                TextureRegion region = RegionPicker.pickRegionAt(entity, textures.npcStyleRegions, styleOf(entity),
                    Math.abs(entity.velX) > 0.3f, npcClock);
                return RegionPicker.addQuad(out, region, x + (width - size) * 0.5f, y, size, size, 1f, 1f);
            }
        };

    /** Solid or powder cell (unloaded chunks read as stone). */
    private boolean isSolidPoint(float x, float y) {
        return isSolidCell((int) Math.floor(x), (int) Math.floor(y));
    }

    /** Gas or empty cell, where a body may stand. */
    private boolean isOpenPoint(float x, float y) {
        return Material.fromId(world.getTile((int) Math.floor(x), (int) Math.floor(y))).isGas();
    }

    /** Uniform [0, 1) from a seed; the sampler of the world features, spawn rules and AI. */
    private double unit01(long s) {
        return (Hashing.hash(s, 0L, 0L) >>> 11) * 0x1.0p-53;
    }

    /** The hosts of the NPC helpers. */
    private final class NpcHooks implements MovementUpdater.MovementCallbacks, UnitActions.MoveHandler,
            TargetEvaluator.Context, AttackExecutor.AttackHost, UnitUpdater.Host, UnitDrawer.TargetSource,
            SpawnResolver.WorldQuery {

        // --- shared: targets, sight, bodies
        /** Nearest living NPC or turret of the opposing side (FRIEND vs ENEMY) within radius, aimed at 56% height. */
        @Override
        public GameObject findTarget(GameObject self, float x, float y, float radius) {
            Faction foeTeam = self.team == Faction.FRIEND ? Faction.ENEMY : self.team == Faction.ENEMY ? Faction.FRIEND : null;
            if (self.kind == EntityType.PLAYER_ATTACK_DRONE) foeTeam = Faction.ENEMY;
            GameObject best = null;
            float bestSq = radius * radius;
            for (int i = 0; i < entities.size() && foeTeam != null; i++) {
                GameObject o = entities.get(i);
                if (o == self || o.team != foeTeam || o.health <= 0 || !o.active
                        || (o.kind != EntityType.NPC && o.kind != EntityType.TURRET)) continue;
                float dx = o.x - x;
                float dy = o.y + o.height * 0.56f - y;
                if (dx * dx + dy * dy <= bestSq) {
                    bestSq = dx * dx + dy * dy;
                    best = o;
                }
            }
            return best;
        }

        /** No solid or powder cell on the segment (half-cell steps). */
        @Override
        public boolean hasLineOfSight(float fromX, float fromY, float toX, float toY) {
            float dx = toX - fromX;
            float dy = toY - fromY;
            int steps = (int) Math.ceil(Math.max(Math.abs(dx), Math.abs(dy)) * 2f);
            for (int i = 1; i < steps; i++) {
                float t = i / (float) steps;
                if (isSolidPoint(fromX + dx * t, fromY + dy * t)) return false;
            }
            return true;
        }

        /** A body centred on x, feet at y, overlaps a solid or powder cell. */
        @Override
        public boolean isBlocked(float x, float y, float w, float h) {
            int minX = (int) Math.floor(x - w * 0.5f + 0.02f);
            int maxX = (int) Math.floor(x + w * 0.5f - 0.02f);
            int minY = (int) Math.floor(y + 0.02f);
            int maxY = (int) Math.floor(y + h - 0.02f);
            for (int ty = minY; ty <= maxY; ty++) {
                for (int tx = minX; tx <= maxX; tx++) {
                    if (isSolidCell(tx, ty)) return true;
                }
            }
            return false;
        }

        /** Weapon an NPC fires: squad role, EnemyType attack kind, boss/sniper/drone/joker kinds, else by slot kind. */
        WeaponType weaponOf(GameObject e) {
            if (SquadLogic.isActiveNpc(e)) return SquadLogic.getWeapon(e);
            EnemyType type = EnemyType.fromTypeId(e.depth);
            if (type != null) return EnemyStats.attackKind(type);
            int id = e.depth;
            if (EnemyTypes.isBossHelicopter(id)) return WeaponType.SHOOT_RIFLE;
            if (EnemyTypes.isBossGrenadier(id)) {
                return WeaponStats2.chooseWeapon(e.team, 0, 0, true, EnemyTypes.isBossRocket(id), false, false);
            }
            if (EnemyTypes.isSniper(id)) return WeaponType.SHOOT_SNIPER;
            if (EnemyTypes.isDrone(id)) return WeaponStats2.chooseWeapon(e.team, 0, 0, false, false, false, id != 6);
            if (EnemyTypes.isJoker(id)) return WeaponType.SHOOT_GRENADE_LAUNCHER;
            if (EnemyTypes.isNinja(id) || EnemyTypes.isSpider(id) || EnemyTypes.isMimicCrate(id)) return WeaponType.NONE;
            return WeaponStats2.chooseWeapon(e.team, slotTypeOf(id), Math.max(0, e.hash - 1), false, false, false, false);
        }

        /** Damage of one NPC shot or strike against the player. */
        int damageOf(GameObject e, WeaponType weapon) {
            EnemyType type = EnemyType.fromTypeId(e.depth);
            WeaponSpec spec = npcWeapons.get(weapon);
            // The weapon's average hit damage (a strike without a weapon counts 1) times the kind's attack damage.
            float base = (spec == null ? 1f : (spec.damageMin + spec.damageMax) * 0.5f)
                * EnemyStats.scaleDamage(type, EnemyStats.attackDamage(type));
            if (EnemyTypes.isBossGrenadier(e.depth) || SquadLogic.isActiveNpc(e)) base *= 1.5f;
            if (e.team == Faction.ENEMY) base *= DifficultyScaling.getDamageScale(difficulty);
            return Math.max(1, Math.round(base));
        }

        // --- MovementUpdater.MovementCallbacks
        /** Pursue only within the mercenary box (128 across, 42 up or down). */
        @Override
        public boolean canStepTo(GameObject enemy, float dx, float dy) {
            return Math.abs(dx) <= 128f && Math.abs(dy) <= 42f;
        }

        /** Ranged kinds keep 60% of their weapon range; melee kinds have a 0 stance (no band). */
        @Override
        public StanceProfile getStanceProfile(GameObject enemy) {
            int slot = SquadLogic.isActiveNpc(enemy) ? 31 : Math.min(30, enemy.depth);
            if (stances[slot] == null) {
                stances[slot] = new StanceProfile(weaponOf(enemy) == WeaponType.NONE ? 0f : rangeOf(enemy) * 0.6f);
            }
            return stances[slot];
        }

        @Override
        public boolean hasStance(GameObject enemy, StanceProfile profile) {
            return profile != null && profile.preferredDistance > 0f;
        }

        @Override
        public float preferredDistance(GameObject enemy, StanceProfile profile) {
            return profile.preferredDistance;
        }

        /** Chasing pose: windTime > 0 shows the crouch frame (RegionPicker). */
        @Override
        public void setCrouching(GameObject entity, boolean crouch) {
            if (crouch) entity.windTime = Math.max(entity.windTime, 0.12f);
        }

        /** Spiders: crawl toward the target while touching any wall or ceiling, else fall; a path request every 0.16 s. */
        @Override
        public void slideAlong(GameObject entity, float dt, float maxSpeed, boolean blocked) {
            if (entity.moveSpeed <= 0f && blocked) {
                PathRequester.requestPath(entity, npcTargetX, npcTargetY, 0, entity.stackLimit,
                    (x, y, w, h) -> PathRequester.isWalkable(x, y, w, h, solidGrid, this::isBlocked, this::hasLooseAttachment),
                    this::schedulePath);
                entity.moveSpeed = 0.16f;
            }
            if (blocked && GroundSupport.canClimb(entity.x, entity.y, entity.width, entity.height, Game.this::isSolidPoint)) {
                float goalX = entity.ammo != 0 ? entity.x + entity.ammo * 2f : npcTargetX;
                float goalY = entity.reloadTicks != 0 ? entity.y + entity.reloadTicks * 2f : npcTargetY;
                // A wall in the way is climbed.
                if (isBlocked(entity.x + Math.signum(goalX - entity.x) * 0.2f, entity.y, entity.width, entity.height)) {
                    goalY = entity.y + entity.height + 2f;
                }
                MovementHelper.moveWithCollision(entity, goalX, goalY, dt, npcConfig.walkSpeed * maxSpeed, this::isBlocked);
            } else {
                if (blocked) {
                    entity.velX = Steering2.easedLerp(entity.velX, Math.signum(npcTargetX - entity.x) * npcConfig.walkSpeed
                        * maxSpeed * 0.5f, dt, 0f);
                }
                MovementController.moveAndCollide(entity, new MovementController.StateInput(dt, maxSpeed, false, 0f, 0f, 0f),
                    moveConfig, this::isBlocked, null, null, null, null, null, null);
            }
        }

        /** Turns around unless turnCooldown still runs; restarts it. */
        @Override
        public boolean tryTurnAround(GameObject enemy, float cooldown) {
            if (enemy.turnCooldown > 0f) return false;
            enemy.stackLimit = enemy.stackLimit >= 0 ? -1 : 1;
            enemy.turnCooldown = cooldown;
            return true;
        }

        /** Facing from AvoidanceSteer (path detours while chasing on the ground); 0 keeps the facing. */
        @Override
        public int chooseDirection(GameObject enemy, boolean chasing, float plannedDx) {
            boolean grounded = !enemy.flying && isBlocked(enemy.x, enemy.y - 0.06f, enemy.width, enemy.height);
            int dir = AvoidanceSteer.chooseDirection(enemy, chasing && grounded, npcTargetX, npcTargetY, plannedDx,
                GameConstants.defaultAmmoStats, this::schedulePath);
            return dir == 0 ? enemy.stackLimit : dir;
        }

        @Override
        public double sampleRandom(long s) {
            return unit01(s);
        }

        /** Tier 1..3 gives 0.2, 0.5, 0.8. */
        @Override
        public float getAggression(GameObject enemy) {
            return MathUtils.clamp(0.2f + (enemy.hash - 1) * 0.3f, 0f, 1f);
        }

        /** The trader whose panel is open stays put (the panel closes when the player walks off). */
        @Override
        public boolean shouldWander(GameObject enemy, float dx) {
            return enemy.id != openTraderId && AiBehavior.rollWander(enemy, npcConfig.walkSpeed, seed, frame, this::sampleRandom);
        }

        /** Wander pace of neutrals, 0.22..0.48 of walk speed. */
        @Override
        public float computeSpeedCap(GameObject enemy) {
            return AiBehavior.sampleIdleInterval(enemy, seed, frame, this::sampleRandom);
        }

        /** Mimic crates (flanked): StompHandler, then chase once opened; ninjas (exposed): leap ability, then chase. */
        @Override
        public void updateIdle(GameObject enemy, float dt, float speed) {
            float px = player.getCenterX();
            float py = player.getCenterY();
            if (EnemyTypes.isMimicCrate(enemy.depth) && !enemy.opened) {
                StompHandler.handleStomp(enemy, enemy.team == Faction.ENEMY, !player.isDead(), px, py, player.profile.width,
                    npcConfig.walkSpeed * speed, dt, moveConfig, this::isBlocked, this::isSupportCell, this::canWallJump,
                    this::canDash, this::canHop, this::tryTurnAround, this::computeVelocity);
                return;
            }
            boolean grounded = isBlocked(enemy.x, enemy.y - 0.06f, enemy.width, enemy.height);
            float dx = px - enemy.x;
            float dy = py - (enemy.y + enemy.height * 0.5f);
            AbilityTrigger.tryAbility(enemy, grounded, enemy.hidden, hasLineOfSight(enemy.x, enemy.y + enemy.height * 0.5f, px, py),
                dx * dx + dy * dy, enemy.velX, enemy.velY, px, py, (unit, tx, ty) -> MovementHelper.leapToward(unit, tx, ty,
                    px, py, player.profile.width, player.profile.height, npcClock, 35f, this::hasAttachment, this::isBlocked));
            if (grounded && enemy.hidden) {
                enemy.velX = Steering2.easedLerp(enemy.velX, Math.signum(dx) * npcConfig.walkSpeed * speed, dt, 0f);
            }
            MovementController.moveAndCollide(enemy, new MovementController.StateInput(dt, speed, enemy.hidden, dx, dx, dy),
                moveConfig, this::isBlocked, this::isSupportCell, this::canWallJump, this::canDash, this::canHop,
                this::tryTurnAround, this::computeVelocity);
        }

        /** Solid or powder cell to stand on. */
        @Override
        public boolean isSupportCell(int ix, int iy) {
            return isSolidCell(ix, iy);
        }

        @Override
        public boolean canWallJump(GameObject enemy, float speedScale, boolean chase, float dx) {
            return JumpAssist.tryStartJump(enemy, 2f, chase, dx, speedScale, 0.6f, this::isBlocked);
        }

        /** Ledge climb, else (a stuck unit) a lift out of the cell. */
        @Override
        public boolean canDash(GameObject enemy, float speedScale, boolean chase, float dx, float dy) {
            return JumpAssist.tryClimbLedge(enemy, 2f, chase, dx, speedScale, GameConstants.defaultTurretStats,
                    this::isBlocked, (unit, tx, ty) -> GroundSupport.hasAnySupport(tx, ty, unit.width, unit.height,
                        Game.this::isSolidPoint))
                || MovementHelper.tryUnstick(enemy, 0.5f, dx >= 0f ? 1 : -1, this::isBlocked, this::hasLooseAttachment);
        }

        @Override
        public boolean canHop(GameObject enemy, float speedScale, boolean chase, float dx) {
            return JumpAssist.tryVault(enemy, 2f, chase, dx, speedScale, GameConstants.defaultTurretStats,
                this::isSupportCell, this::isBlocked);
        }

        @Override
        public float computeVelocity(GameObject enemy, int direction, boolean engage, float speed) {
            return direction * speed;
        }

        /** Animation follows velX in drawNpcs; nothing to store. */
        @Override
        public void playIdle(GameObject enemy) {
        }

        @Override
        public void playWalk(GameObject enemy) {
        }

        boolean hasAttachment(float x, float y, float w, float h) {
            return isBlocked(x, y - 0.08f, w, 0.1f);
        }

        boolean hasLooseAttachment(float x, float y, float w, float h) {
            return GroundSupport.hasAnySupport(x, y, w, h, Game.this::isSolidPoint);
        }

        /** AvoidanceSteer's and PathRequester's request: one background search per NPC on the current grid. */
        void schedulePath(GameObject self, int sx, int sy, int tx, int ty, int maxDx, int maxDy, int[][] deltas,
                          boolean enclosedOnly) {
            PathScheduler.schedule(self, pathPool, pathPending, solidGrid, sx, sy, tx, ty, maxDx, maxDy, deltas, enclosedOnly);
        }

        // --- UnitActions.MoveHandler
        /** Engineer pulse: same-squad members within 13 cells regain 8% of their maximum health. */
        @Override
        public void onEngineerPulse(GameObject unit) {
            for (GameObject o : entities) {
                if (SquadLogic.isActiveNpc(o) && o.lastTickId == unit.lastTickId && o.health > 0
                        && Math.abs(o.x - unit.x) <= 13f && Math.abs(o.y - unit.y) <= 13f) {
                    o.health = Math.min(o.ticks, o.health + Math.max(1, Math.round(o.ticks * 0.08f)));
                }
            }
        }

        /** Keeps the stuck tracker in step with the helper's move. */
        @Override
        public void onAdvance(GameObject unit, float dt) {
            unit.lastX = unit.x;
        }

        @Override
        public void onActed(GameObject unit) {
            unit.hidden = unit.team == Faction.ENEMY;
        }

        // --- TargetEvaluator.Context
        /** Friends shoot; enemies shoot except on PEACEFUL and QUIET; traders never. */
        @Override
        public boolean canTarget(Faction team) {
            return team == Faction.FRIEND
                || team == Faction.ENEMY && difficulty != Difficulty.PEACEFUL && difficulty != Difficulty.QUIET;
        }

        /** The shooter itself is passed: is the aim point within its range. */
        @Override
        public boolean isInRange(GameObject shooter, float distanceSq) {
            float range = rangeOf(shooter);
            return distanceSq <= range * range;
        }

        /** Alerted snipers and bosses fire at any distance. */
        @Override
        public boolean isThreatening(GameObject shooter) {
            return shooter.hidden && (EnemyTypes.isSniper(shooter.depth) || EnemyTypes.isBossGrenadier(shooter.depth));
        }

        /** The paired foe (TargetPairer) when within radius and in sight. */
        @Override
        public GameObject findBestTarget(GameObject self, float x, float y, float radius) {
            GameObject foe = pairer.partnerOf(self);
            if (foe == null || foe.health <= 0) return null;
            float dx = foe.x - x;
            float dy = foe.y + foe.height * 0.56f - y;
            return dx * dx + dy * dy <= radius * radius && hasLineOfSight(x, y, foe.x, foe.y + foe.height * 0.56f) ? foe : null;
        }

        /** FRIEND damage scales with tier, other teams not. */
        @Override
        public float getDamageScale(int level, Faction team) {
            return team == Faction.FRIEND ? 1f + 0.1f * (EnemyTiers.clampTier(level) - 1) : 1f;
        }

        @Override
        public WeaponType getMoveState(GameObject enemy) {
            return weaponOf(enemy);
        }

        /** NONE is the melee state. */
        @Override
        public boolean isBlockingState(WeaponType state) {
            return state == null || state == WeaponType.NONE;
        }

        /** True (nothing to do) while a melee unit is out of reach of the player. */
        @Override
        public boolean canAttackFrom(GameObject enemy, boolean allowSupport, boolean extendedChance) {
            float reach = rangeOf(enemy) * (extendedChance ? 1.2f : 1f);
            return Math.abs(player.getCenterX() - enemy.x) > reach
                || Math.abs(player.getCenterY() - (enemy.y + enemy.height * 0.5f)) > enemy.height;
        }

        /** Steering3 baseRange: a random above it is a wild shot (more often on EASY). */
        @Override
        public float getRange(Faction team, int level) {
            return team == Faction.ENEMY ? 1f - DifficultyScaling.getSpreadChance(difficulty) * 0.5f : 1f;
        }

        /** Steering3 levelFactor: base aim error in degrees. */
        @Override
        public float getSpeed(int level, Faction team) {
            return team == Faction.ENEMY ? 6f * Difficulty2.hitScale(difficulty) : 3f;
        }

        /** Steering3's vision and look-ahead: a fresh random in [0, 1). */
        @Override
        public float getCooldown() {
            return random.nextFloat();
        }

        // --- AttackExecutor.AttackHost
        @Override
        public WeaponSpec findProfile(WeaponType type) {
            return npcWeapons.get(type);
        }

        /** Boss helicopter: a three-round rifle burst; sets its own cooldown (AttackExecutor skips it here). */
        @Override
        public void shootRifle(GameObject actor, float x, float y, float dirX, float dirY) {
            for (int i = -1; i <= 1; i++) {
                EntitySpawner.addBullet(bullets, weaponConfig.shotLimit, x, y, (dirX - dirY * 0.06f * i) * 44f, (dirY + dirX * 0.06f * i) * 44f,
                    WeaponType.SHOOT_RIFLE, 0.8f, ProjectileOwner.NPC, actor.team, false,
                    damageOf(actor, WeaponType.SHOOT_RIFLE), EnemyLabels.describe(actor));
            }
            actor.smeltProgress = getCooldownScale(actor);
            markAttacked(actor);
        }

        /** Launcher shot: an explosive bullet. */
        @Override
        public void triggerEffect(int kind, GameObject actor, float x, float y, float dirX, float dirY) {
            EntitySpawner.addBullet(bullets, weaponConfig.shotLimit, x, y, dirX * 24f, dirY * 24f, getMoveState(actor), 1.2f,
                ProjectileOwner.NPC, actor.team, true, damageOf(actor, getMoveState(actor)), EnemyLabels.describe(actor));
        }

        /** Gun sound of the spec at the muzzle, muzzle flash time. */
        @Override
        public void applyProfile(GameObject actor, WeaponSpec spec, WeaponType type, float x, float y, float dirX, float dirY) {
            if (spec != null && spec.soundKey != null) playSound(spec.soundKey, x, y);
            actor.aimTime = 0.08f;
        }

        /** Pellets per shot. */
        @Override
        public int getWeaponSlot(GameObject actor, WeaponType type) {
            WeaponSpec spec = npcWeapons.get(type);
            return spec == null ? 1 : Math.max(1, spec.pelletCount);
        }

        /** Plain shot: pellets bullets along (dirX, dirY) at 40 + inherited speed; NONE is a melee strike. */
        @Override
        public void spawnAttackVisual(GameObject actor, WeaponType type, float x, float y, float dirX, float dirY,
                                      float inherited, int pellets, String tag) {
            int damage = damageOf(actor, type);
            if (type == null || type == WeaponType.NONE) {
                if (!canAttackFrom(actor, false, false)) player.applyDamage(damage, DeathCause.UNKNOWN, tag);
                return;
            }
            float speed = 40f + inherited;
            float ttl = rangeOf(actor) / speed * 1.15f;
            for (int i = 0; i < pellets; i++) {
                float spread = pellets > 1 ? (i - (pellets - 1) * 0.5f) * 0.05f : 0f;
                EntitySpawner.addBullet(bullets, weaponConfig.shotLimit, x, y, (dirX - dirY * spread) * speed, (dirY + dirX * spread) * speed,
                    type, ttl, ProjectileOwner.NPC, actor.team, false, damage, tag);
            }
        }

        /** Cooldown seconds: npc.json range x EnemyStats rate x WeaponStats2 scale x difficulty fire-rate scale. */
        @Override
        public float getCooldownScale(GameObject actor) {
            float base = NoiseLerp.sampleRange(seed, 0, actor.id, frame, npcConfig.fireCooldownMin,
                npcConfig.fireCooldownMax, Game.this::unit01);
            return base * EnemyStats.attackRate(EnemyType.fromTypeId(actor.depth))
                * WeaponStats2.cooldownScale(slotTypeOf(actor.depth), actor.team, EnemyTypes.isBossGrenadier(actor.depth))
                * DifficultyScaling.getFireRateScale(difficulty, false);
        }

        /** Spread multiplier: worse on easy, tighter with the accuracy bonus. */
        @Override
        public float getSpreadScale() {
            return (1f + DifficultyScaling.getMonsterAccuracy(difficulty)) / (1f + DifficultyScaling.getAccuracyBonus(difficulty));
        }

        @Override
        public void spray(float x, float y) {
            playSound("gas_hiss", x, y);
        }

        @Override
        public void markAttacked(GameObject actor) {
            actor.aimTime = Math.max(actor.aimTime, 0.08f);
            if (actor.team == Faction.ENEMY) actor.hidden = true;
        }

        // --- UnitUpdater.Host (turrets)
        @Override
        public Faction getTeam(GameObject entity) {
            return entity.team;
        }

        /** Something to shoot at within 44 cells. */
        @Override
        public boolean canAct(GameObject entity) {
            boolean player44 = entity.team == Faction.ENEMY && !player.isDead()
                && Math.abs(player.getCenterX() - entity.x) <= 44f && Math.abs(player.getCenterY() - entity.y) <= 44f;
            return player44 || findTarget(entity, entity.x, entity.y + entity.height * 0.66f, 44f) != null;
        }

        /** A boss turret without a target lets its cooldown run. */
        @Override
        public void advance(GameObject entity, float delta) {
            entity.smeltProgress = Math.max(0f, entity.smeltProgress - delta);
        }

        @Override
        public boolean isActive(GameObject entity) {
            return entity.active;
        }

        @Override
        public boolean shouldSkip(GameObject entity, boolean boss) {
            return false;
        }

        @Override
        public WeaponType getWeaponAt(int depth) {
            return WeaponStats2.cycleWeapon(depth);
        }

        @Override
        public WeaponSpec createLabel(WeaponType weapon) {
            return npcWeapons.get(weapon);
        }

        /** Boss accuracy threat factor. */
        @Override
        public float getScale() {
            return 1f + DifficultyScaling.getAccuracyBonus(difficulty);
        }

        /** Accuracy of a non-boss turret. */
        @Override
        public float getDamageAt(int depth) {
            return WeaponStats2.cycleHitChance(depth, 1f);
        }

        @Override
        public float getRangeAt(int depth) {
            return 0f;
        }

        @Override
        public float getBaseSpeed() {
            return 1f;
        }

        /** Shot damage (UnitUpdater names it tint). */
        @Override
        public int getColorFor(Faction team, WeaponType weapon) {
            float scale = team == Faction.ENEMY ? DifficultyScaling.getDamageScale(difficulty) : 1f;
            return Math.max(1, Math.round(GameConstants.turretDamage * scale));
        }

        @Override
        public float getCooldownFor(int depth, long tick) {
            return WeaponStats2.cycleReloadTime(depth) * 0.4f;
        }

        @Override
        public float getTimer() {
            return 1f;
        }

        /** Fires the turret's shot: velocity, lifetime ("direction") and damage ("tint") as UnitUpdater passes them. */
        @Override
        public void drawUnit(GameObject entity, float muzzleX, float muzzleY, float velX, float velY, WeaponType weapon,
                             float lifetime, int damage, Faction team) {
            EntitySpawner.addBullet(bullets, weaponConfig.shotLimit, muzzleX, muzzleY, velX, velY, weapon, lifetime, ProjectileOwner.NPC, team,
                false, damage, TurretLogic.isBoss(entity) ? "Boss Turret" : "Turret");
        }

        @Override
        public void drawWeaponIcon(float muzzleX, float muzzleY, float dirX, float dirY, WeaponType weapon) {
        }

        @Override
        public void drawLabel(float originX, float originY, float dirX, float dirY, WeaponSpec spec) {
        }

        /** The spec's sound key at the muzzle. */
        @Override
        public void drawText(String text, float x, float y) {
            playSound(text, x, y);
        }

        /** No target: the turret idles. */
        @Override
        public void applyToUnit(GameObject entity) {
        }

        // --- SpawnResolver.WorldQuery: type ids 0..20; humans are 0..4, 5..13 special kinds, 14..20 EnemyType
        @Override
        public int slotCount() {
            return 21;
        }

        @Override
        public boolean isPlayerSlot(int slot) {
            return false;
        }

        /** Ninja, drone, joker, spider. */
        @Override
        public boolean isNearSpawn(int slot) {
            return slot >= 5 && slot <= 8;
        }

        /** Sniper. */
        @Override
        public boolean isWaterSlot(int slot) {
            return EnemyTypes.isSniper(slot);
        }

        @Override
        public boolean isRoadSlot(int slot) {
            return false;
        }

        @Override
        public boolean isShelterSlot(int slot) {
            return false;
        }

        /** Shield (13). */
        @Override
        public boolean isLootSlot(int slot) {
            return slot == 13;
        }

        /** Bosses 9..11. */
        @Override
        public boolean isBossArenaSlot(int slot) {
            return EnemyTypes.isBossGrenadier(slot);
        }

        /** Kind of an id (0 wanderer, 1 worker, 2 scout, 3 raider, 4 brute, 5 hermit; 6, 7 special) by SlotPicker. */
        @Override
        public int slotTypeOf(int slot) {
            return SlotPicker.getSlotKind(slot, 21, 11, 10);
        }

        @Override
        public int hashSlot(long s) {
            return (int) (s ^ (s >>> 32));
        }

        @Override
        public int bossSlot(long s) {
            return 9 + Math.floorMod((int) (s >>> 5), 3);
        }

        @Override
        public int heliSlot() {
            return 9;
        }

        @Override
        public int spiderSlot() {
            return 8;
        }

        @Override
        public int ninjaSlot() {
            return 5;
        }

        @Override
        public int jokerSlot() {
            return 7;
        }

        @Override
        public int shieldSlot() {
            return 13;
        }

        @Override
        public int mimicSlot() {
            return 21;
        }
    }

    // ===================== Vehicles =====================

    /** The box VehicleTypes.scaleSize scales; the seat offsets of VehicleTracker put the rider inside it. */
    private static final float VEHICLE_BASE_WIDTH = 4.2f;
    private static final float VEHICLE_BASE_HEIGHT = 3.4f;
    private static final long VEHICLE_SALT = 0x5EB1C1E5L;
    /** SpawnRules.trySpawnSurface's per-chunk ledger of the world vehicles: the chunks already rolled. Saved with the run. */
    Map<Long, Long> vehicleLedger = new HashMap<>();
    /** How far from a vehicle's centre the player may stand to get in, in cells. */
    private static final float ENTER_REACH = 2.5f;
    private static final float REPAIR_REACH = 8f;
    /** HazardDamage and HazardTicker sample every 2nd frame per object; the cooldowns are the player's (GasTuning). */
    private static final int HAZARD_CADENCE = 2;
    /** The mech's jets refill this many seconds of burn per second on the ground. */
    private static final float JET_RECHARGE = 1.35f;
    /** A microcraft takes hull damage when a step loses more speed than this. */
    private static final float CRASH_SPEED = 14f;
    /** TorpedoLauncher's damage argument becomes Projectile.radius, the fuse of non-contact triggers; the torpedo is CONTACT. */
    private static final float TORPEDO_FUSE = 6f;

    /** The mounted vehicle, by id. -1 on foot. */
    private final VehicleTracker vehicleTracker = new VehicleTracker();
    private final VehicleUpdater vehicleUpdater = new VehicleUpdater();
    private final VehicleWorldHooks vehicleWorld = new VehicleWorldHooks();
    private final VehicleOrders vehicleOrders = new VehicleOrders();
    private final RepairHostAdapter repairHost = new RepairHostAdapter(this);
    /** tertiary is the vehicle weapons' order budget (UnitActionDispatcher); it drains with time. */
    private final AmmoCounts vehicleBudget = new AmmoCounts();
    // MuzzleConfig and TorpedoConfig ignore their arguments and keep fixed tuning.
    private final UnitActionDispatcher.UnitActionTuning unitTuning = new UnitActionDispatcher.UnitActionTuning(
        1.5f, 0.16f, 0.18f, 2, 1.7f, 0.12f, 1, 1.2f, 0.10f, 0.10f, 2.3f, 0.14f, 0.14f, 4.2f, 0.13f, 0.34f);
    private final WeaponFire.MuzzleConfig vehicleMuzzle = new WeaponFire.MuzzleConfig(
        0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f);
    private final TorpedoLauncher.TorpedoConfig torpedoConfig = new TorpedoLauncher.TorpedoConfig(0f, 0f, 0f, 0f, 0f);
    private final HazardTally hazardScratch = new HazardTally();
    private final HazardSystem.HazardWorld hazardCells = this::cellAt;
    /** The mounted vehicle's HUD bars, refilled every frame. */
    public final VehicleReports.Status vehicleStatus = new VehicleReports.Status();
    /** The walk-cycle angle PoseBuilder takes as its step angle. */
    private final WheelPhase wheelPhase = new WheelPhase();
    /** Smoke of badly damaged vehicles and muzzle smoke, in pixel units (DebrisEffectsKt). */
    private final List<SmokePuff> vehicleSmoke = new ArrayList<>();
    /** What the sealed pod's rider breathes: the breath and gas checks see no water or gas. */
    private final GasSampler.WorldView podCabin = (x, y) -> Material.EMPTY.id;
    private final Matrix4 vehicleMatrix = new Matrix4();
    private float frameDelta;
    /** This frame's E went to the vehicle seat (in or out), so no other E target takes it. */
    private boolean seatToggled;
    private float repairTimer;
    private float noticeTimer;

    /** The vehicle the player sits in, or null. */
    GameObject mountedVehicle() {
        return vehicleTracker.findTracked(entities);
    }

    /**
     * Interact (E) leaves the mounted vehicle, or gets into the nearest live vehicle within reach.
     * False when E found no vehicle business, so other E targets (chests, traders, ...) may take it.
     */
    boolean toggleVehicleSeat() {
        if (mountedVehicle() != null) {
            // VehicleController sees no vehicle next frame: id -1, timers and budget reset.
            vehicleTracker.clear();
            return true;
        }
        GameObject best = null;
        float bestDistance = Float.MAX_VALUE;
        for (GameObject entity : entities) {
            if (entity.kind != EntityType.VEHICLE || !entity.active || entity.health <= 0) {
                continue;
            }
            float dx = Math.abs(entity.x - player.getCenterX());
            float dy = Math.abs(entity.y + entity.height * 0.5f - player.getCenterY());
            if (dx <= entity.width * 0.5f + ENTER_REACH && dy <= (entity.height + player.profile.height) * 0.5f + 1f
                && dx + dy < bestDistance) {
                best = entity;
                bestDistance = dx + dy;
            }
        }
        if (best == null) {
            return false;
        }
        vehicleTracker.toggleTracking(best);
        VehicleResources.refreshVehicle(best);
        // The seat: centred on the vehicle, feet where VehicleTracker.snapTo keeps them above its base.
        player.nudge(best.x - player.getCenterX(), best.y + VehicleTypes.handlingRate(best.depth, best.height) - player.y);
        player.vx = 0f;
        player.vy = 0f;
        return true;
    }

    /**
     * Vehicle weapons, every vehicle's own step (hazards, wrecks, parking physics, the submarine's
     * float), chest hazards, world vehicle slots, toolbox repair and the HUD status (containers and
     * boulders push vehicles in updatePhysics). Runs after FrameSimulator, so the mounted vehicle
     * already sits under the player.
     */
    private void updateVehicles(float delta) {
        spawnWorldVehicles();
        boolean captured = consoleOpen || player.isDead();
        // Mouse buttons 4 and 5 are the side buttons (BACK, FORWARD), as MouseHooks reads them for MouseStateTracker.
        UnitActionDispatcher.dispatchUnitAction(delta, mountedVehicle(), (int) Math.floor(pointerX), (int) Math.floor(pointerY),
            captured, Gdx.input.isButtonPressed(Input.Buttons.BACK), Gdx.input.isButtonPressed(Input.Buttons.FORWARD),
            vehicleBudget, unitTuning, vehicleOrders);
        for (int i = 0; i < entities.size(); i++) {
            GameObject entity = entities.get(i);
            if (entity.kind == EntityType.VEHICLE) {
                if (!entity.dead) {
                    vehicleUpdater.updateVehicle(entity, delta, !player.isDead(), vehicleWorld);
                }
                DebrisEffectsKt.spawnSmoke(vehicleSmoke, entity, delta, PIXELS_PER_CELL, random);
            } else if (entity.kind == EntityType.LOOT_CHEST) {
                // Layer 20 (bunker chests) is immune; see ChestState.hasCoverFor.
                HazardTicker.tickHazard(hazardCells, entity, delta, frame, HAZARD_CADENCE, 0.24f, 0.30f, 20,
                    this::onChestHazard, hazardScratch);
            }
        }
        entities.removeIf(entity -> entity.kind == EntityType.VEHICLE && entity.dead);
        ParticleSystem.updateSmoke(vehicleSmoke, delta);
        updateToolboxRepair(delta);
        noticeTimer = Math.max(0f, noticeTimer - delta);
        // maxHeat 1 and depthLimit 2.7 are the values LayerBundle passes (its gridScale and layerPadding).
        VehicleReports.fillStatus(vehicleStatus, mountedVehicle(), vehicleHeat(), 1f, vehicleTimers.flashTime,
            vehicleTimers.cycleTime, 2.7f, vehicleTimers.flashTime);
    }

    /** The sub pod's rider breathes the pod's O2 (VehicleStep drains it) while it lasts, not the water around him. */
    private boolean inSealedPod() {
        GameObject mounted = mountedVehicle();
        return mounted != null && VehicleTypes.typeOf(mounted.depth) == VehicleType.SUBMARINE_POD && mounted.kills > 0;
    }

    /** The OH bar: the weapons' order budget against the largest step (the pod's 0.34 s); only the weapons heat. */
    float vehicleHeat() {
        return vehicleBudget.tertiary / 0.34f;
    }

    /** Left mouse held with the toolbox on foot: one repair step on the damaged vehicle under the pointer per repair time. */
    private void updateToolboxRepair(float delta) {
        ItemStack tool = player.hotbar.getSelectedItem();
        boolean using = !player.isDead() && !consoleOpen && mountedVehicle() == null && tool != null
            && tool.type == Item.TOOLBOX && Gdx.input.isButtonPressed(Input.Buttons.LEFT) && !menuPressHeld && !uiPressHeld;
        GameObject target = using ? RepairHost.findTarget(repairHost, pointerX, pointerY, REPAIR_REACH) : null;
        if (target == null) {
            repairTimer = 0f;
            return;
        }
        repairTimer += delta;
        // getCraftingTimeAt = VehicleRepairs.repairTicks, halved by work gloves, in ticks of the 30 Hz cell step.
        float interval = ToolboxDurability.getCraftingTimeAt(target, player) * SIM_STEP;
        if (repairTimer >= interval) {
            repairTimer -= interval;
            RepairHost.repair(repairHost, target);
        }
    }

    /**
     * World vehicles by SpawnRules.trySpawnSurface: each loaded surface chunk rolls once a run, when
     * the chunk above it is loaded too. A chunk with water open to the air gets a sub pod on the
     * water; a dry one a land vehicle (kinds 0..3) on the ground, where the ground surface lies in it.
     * A vehicle already standing on the spot (a loaded run's) keeps another from spawning there.
     */
    private void spawnWorldVehicles() {
        int vehicles = 0;
        int pods = 0;
        for (GameObject e : entities) {
            if (e.kind == EntityType.VEHICLE && !e.dead) {
                vehicles++;
                if (VehicleTypes.typeOf(e.depth) == VehicleType.SUBMARINE_POD) pods++;
            }
        }
        // Positional meaning: seedA 0 keeps every chunk in slot 0 (one roll); minY = live vehicles (no more
        // than 18), minX = live sub pods (none raises the water chance); a/b = the kind's box.
        SpawnRules.SurfaceContext surface = new SpawnRules.SurfaceContext(this, player, 0L, 460L, seed ^ VEHICLE_SALT,
            32, vehicles, 18, pods, 1, 0.12f, 0.09f, this::unit01, ChunkManager::packKey,
            // Surface chunks only: none below the row of the ground at the chunk's middle (no cave pools).
            chunk -> chunk.chunkY >= Math.floorDiv(world.getLayer(chunk.chunkX * 32 + 16), 32), null, world::getTileName,
            world::getTile, kind -> VehicleTypes.scaleSize(VEHICLE_BASE_WIDTH, kind),
            kind -> VehicleTypes.scaleSize(VEHICLE_BASE_HEIGHT, kind), this::groundTopIn,
            (x, y) -> world.isChunkLoaded((int) Math.floor(x), (int) Math.floor(y)), this::isEntityAt,
            (x, y, w, h) -> !Float.isNaN(vehicleRoom(x, y, w, h)),
            // Every spot the placement check accepts is good enough.
            (x, y, w, h) -> 1f,
            (x, y, w, h, kind) -> spawnVehicle(kind, x, y));
        for (Chunk chunk : world.chunks.values()) {
            if (world.isChunkLoaded(chunk.chunkX * 32, chunk.chunkY * 32 + 32)) {
                vehicleLedger = SpawnRules.trySpawnSurface(chunk, surface, vehicleLedger);
            }
        }
    }

    /**
     * The cell over the top ground cell of column localX, or Integer.MIN_VALUE where that lies
     * outside the chunk or under liquid (a land vehicle stands on dry ground).
     */
    private float groundTopIn(Chunk chunk, int localX) {
        int x = chunk.chunkX * 32 + localX;
        int top = world.getLayer(x) + 1;
        return Math.floorDiv(top, 32) == chunk.chunkY && !materialAt(x, top).isLiquid() ? top : Integer.MIN_VALUE;
    }

    /**
     * A vehicle of kind type (depth: 0 microcraft, 1 earthdrill, 2 mech, 3 hover tank, 4 sub pod)
     * centred on x, its base at the first free spot from y up; full hull, ammo and fuel. Null when
     * there is no room.
     */
    GameObject spawnVehicle(int type, float x, float y) {
        float width = VehicleTypes.scaleSize(VEHICLE_BASE_WIDTH, type);
        float height = VehicleTypes.scaleSize(VEHICLE_BASE_HEIGHT, type);
        float baseY = vehicleRoom(x, y, width, height);
        if (Float.isNaN(baseY)) {
            return null;
        }
        GameObject vehicle = spawnEntity(EntityType.VEHICLE, x, baseY, width, height, type);
        if (vehicle == null) {
            return null;
        }
        VehicleResources.resetVehicle(vehicle);
        return vehicle;
    }

    /** The first free base for a vehicle box from y up, at most 24 cells higher; NaN when there is none. */
    private float vehicleRoom(float x, float y, float width, float height) {
        float baseY = y;
        while (isBoxBlocked(x, baseY, width, height)) {
            baseY += 1f;
            if (baseY > y + 24f) {
                return Float.NaN;
            }
        }
        return baseY;
    }

    /** Hull damage with a red number; VehicleUpdater wrecks the vehicle at 0 on its next step. */
    void damageVehicle(GameObject vehicle, int damage, float x, float y) {
        if (damage <= 0 || vehicle.health <= 0) {
            return;
        }
        vehicle.health = Math.max(0, vehicle.health - damage);
        showFloatingText(x, y, "-" + damage, 1f, 0.45f, 0.3f);
    }

    private void onVehicleHazard(GameObject vehicle, int damage, float sourceX, float sourceY, String source) {
        damageVehicle(vehicle, damage, sourceX, sourceY);
    }

    private void onChestHazard(GameObject chest, int damage, DamageType type, String source) {
        int taken = ChestState.absorbDamage(chest, damage, type, 20);
        if (taken > 0) {
            showFloatingText(chest.x, chest.y + chest.height, "-" + taken, 1f, 0.45f, 0.3f);
        }
    }

    /** A wreck: the rider is thrown out, the vehicle goes (removed after this frame's vehicle loop). */
    private void wreckVehicle(GameObject vehicle, String reason) {
        if (vehicleTracker.isTracked(vehicle)) {
            vehicleTracker.clear();
        }
        vehicle.health = 0;
        vehicle.active = false;
        vehicle.dead = true;
        float centerY = vehicle.y + vehicle.height * 0.5f;
        showFloatingText(vehicle.x, vehicle.y + vehicle.height, reason.toUpperCase(Locale.ROOT), 1f, 0.4f, 0.2f);
        playSound("explosion_generic", vehicle.x, centerY);
    }

    /** A short line over a vehicle (no fuel, overheat, ...), at most one per 0.8 s. */
    private void notice(GameObject vehicle, String text, float r, float g, float b) {
        if (noticeTimer > 0f) {
            return;
        }
        noticeTimer = 0.8f;
        showFloatingText(vehicle.x, vehicle.y + vehicle.height, text, r, g, b);
    }

    private short cellAt(int x, int y) {
        return world.getTile(x, y);
    }

    /** Liquid at the vehicle's middle. */
    boolean isVehicleSubmerged(GameObject vehicle) {
        return materialAt((int) Math.floor(vehicle.x), (int) Math.floor(vehicle.y + vehicle.height * 0.5f)).isLiquid();
    }

    /** The share of the vehicle's cells that hold liquid. */
    private float liquidCoverage(GameObject vehicle) {
        int x0 = (int) Math.floor(vehicle.x - vehicle.width * 0.5f);
        int x1 = (int) Math.floor(vehicle.x + vehicle.width * 0.5f);
        int y0 = (int) Math.floor(vehicle.y);
        int y1 = (int) Math.floor(vehicle.y + vehicle.height);
        int liquid = 0;
        for (int y = y0; y <= y1; y++) {
            for (int x = x0; x <= x1; x++) {
                if (materialAt(x, y).isLiquid()) {
                    liquid++;
                }
            }
        }
        return liquid / (float) ((x1 - x0 + 1) * (y1 - y0 + 1));
    }

    /** The y of the first non-liquid cell above (x, y), NaN when all maxDistance cells up are liquid. */
    private float waterSurfaceAbove(float x, float y, int maxDistance) {
        int column = (int) Math.floor(x);
        int row = (int) Math.floor(y);
        for (int i = 0; i <= maxDistance; i++) {
            if (!materialAt(column, row + i).isLiquid()) {
                return row + i;
            }
        }
        return Float.NaN;
    }

    /** How deep (x, y) is under the water surface; 0 out of liquid, 48 with no surface within 48 cells. */
    private float depthUnderSurface(float x, float y) {
        if (!materialAt((int) Math.floor(x), (int) Math.floor(y)).isLiquid()) {
            return 0f;
        }
        float surface = waterSurfaceAbove(x, y, 48);
        return Float.isFinite(surface) ? surface - y : 48f;
    }

    /**
     * After the figure: the mounted vehicle over it, vehicle smoke, and hull bars over damaged parked
     * vehicles. Parked vehicles are drawn with the other world entities (drawEntities), under the fog.
     */
    private void drawVehicles(ShapeRenderer shapes) {
        float halfW = camera.viewportWidth * 0.5f * camera.zoom + 8f;
        float halfH = camera.viewportHeight * 0.5f * camera.zoom + 8f;
        shapes.setProjectionMatrix(camera.combined);
        shapes.begin(ShapeRenderer.ShapeType.Filled);
        GameObject mounted = mountedVehicle();
        if (mounted != null) {
            // VehicleRenderer works in any unit: here cells, lower-left corner, box width and height.
            VehicleRenderer.drawVehicle(shapes, mounted, mounted.x - mounted.width * 0.5f, mounted.y, mounted.width,
                mounted.height, mounted.cooldown > 0f);
        }
        shapes.end();
        // Smoke and the bars are in pixels.
        vehicleMatrix.set(camera.combined).scl(1f / PIXELS_PER_CELL);
        Gdx.gl.glEnable(GL20.GL_BLEND);
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        shapes.setProjectionMatrix(vehicleMatrix);
        shapes.begin(ShapeRenderer.ShapeType.Filled);
        DebrisEffectsKt.drawSmoke(vehicleSmoke, PIXELS_PER_CELL,
            (minX, minY, maxX, maxY, margin) -> RectOverlap.overlaps(camera.position.x * PIXELS_PER_CELL,
                camera.position.y * PIXELS_PER_CELL, 2f * halfW * PIXELS_PER_CELL, 2f * halfH * PIXELS_PER_CELL,
                minX, minY, maxX, maxY, margin),
            (worldX, worldY) -> false,
            (r, g, b, a, x, y, w, h) -> {
                shapes.setColor(r, g, b, a);
                shapes.rect(x, y, w, h);
            });
        shapes.end();
        Gdx.gl.glDisable(GL20.GL_BLEND);
        for (GameObject entity : entities) {
            if (entity.kind == EntityType.VEHICLE && VehicleRepairs.isDamaged(entity) && !vehicleTracker.isTracked(entity)
                && Math.abs(entity.x - camera.position.x) <= halfW && Math.abs(entity.y - camera.position.y) <= halfH) {
                // Begins and ends its own pass.
                StatusBarRenderer.drawStatusBar(shapes, vehicleMatrix, entity, PIXELS_PER_CELL, PIXELS_PER_CELL,
                    entity.health / (float) VehicleRepairs.effectiveMaxHull(entity), true);
            }
        }
    }

    /** VehicleUpdater's world: hazards, wrecks, a parked vehicle's drift, un-burying and the water surface. */
    private final class VehicleWorldHooks implements VehicleUpdater.VehicleWorld {
        @Override
        public void onTick(GameObject vehicle) {
            // cooldown is the muzzle-flash time VehicleOrders.applyCooldown sets (VehicleRenderer's "firing").
            vehicle.cooldown = Math.max(0f, vehicle.cooldown - frameDelta);
            HazardDamage.applyHazard(hazardCells, vehicle, frameDelta, frame, HAZARD_CADENCE, 0.24f, 0.24f, 0.30f, 0.36f,
                Game.this::onVehicleHazard, hazardScratch);
        }

        @Override
        public void onWrecked(GameObject vehicle, String reason) {
            wreckVehicle(vehicle, reason);
        }

        @Override
        public void applyForces(GameObject vehicle, float dt) {
            // The mounted vehicle is placed by VehicleTracker.snapTo; a parked one drifts out a push with friction.
            if (vehicleTracker.isTracked(vehicle) || vehicle.velX == 0f) {
                return;
            }
            float nextX = vehicle.x + vehicle.velX * dt;
            if (isBoxBlocked(nextX, vehicle.y, vehicle.width, vehicle.height)) {
                vehicle.velX = 0f;
                return;
            }
            vehicle.x = nextX;
            vehicle.velX = MathUtils.lerp(vehicle.velX, 0f, Math.min(1f, dt * 4f));
            if (Math.abs(vehicle.velX) < 0.05f) {
                vehicle.velX = 0f;
            }
        }

        @Override
        public boolean isMounted(GameObject vehicle) {
            return vehicleTracker.isTracked(vehicle);
        }

        @Override
        public void applyLift(GameObject vehicle, float dt) {
            // A parked vehicle buried by falling cells climbs out a cell at a time.
            if (isBoxBlocked(vehicle.x, vehicle.y, vehicle.width, vehicle.height)
                && !isBoxBlocked(vehicle.x, vehicle.y + 1f, vehicle.width, vehicle.height)) {
                vehicle.y += 1f;
            }
        }

        @Override
        public void onRiderIdle() {
            // The mounted vehicle moves with the player (VehicleSetup -> refreshVehicle -> snapTo).
        }

        @Override
        public float getSurfaceDistance(GameObject vehicle) {
            // How deep the pod's base is under the water surface; 0 out of water (then it falls like the others).
            return depthUnderSurface(vehicle.x, vehicle.y);
        }

        @Override
        public float getTerrainHeight(float x, float fallbackY, int maxDistance) {
            // The water surface over the pod: it floats with 38% of its height under it. NaN deeper than maxDistance.
            return waterSurfaceAbove(x, fallbackY, maxDistance);
        }

        @Override
        public boolean isBlocked(float x, float y, float width, float height) {
            return isBoxBlocked(x, y, width, height);
        }

        @Override
        public boolean isSolid(int tx, int ty) {
            return isSolidCell(tx, ty);
        }
    }

    /**
     * The mounted vehicle's weapons. UnitActionDispatcher's names mislead: hasAbility(unit, n)
     * pays n rounds of ammo, isInRange(unit, e) pays e fuel, selectUnit is the drill bite, and
     * commandPrimary/Secondary/Tertiary are the mech's twin guns, the hover tank's and
     * microcraft's gun, and the pod's torpedo.
     */
    private final class VehicleOrders implements UnitActionDispatcher.UnitActionHandler, WeaponFire.ShotEffects,
            TorpedoLauncher.TorpedoEffects {
        private GameObject unit;
        /** The hover gun's last target offset, for ShotPlanner's burst. */
        private float lastDx;
        private float lastDy;

        @Override
        public void beginFrame() {
        }

        @Override
        public void clearPending() {
        }

        @Override
        public void updateAim(float delta, WeaponType action, boolean requireFacingAlignment) {
            // The guns turn the vehicle toward the target as they fire (WeaponFire.updateFacing).
        }

        @Override
        public void advanceTime(float delta) {
            vehicleBudget.drain(delta);
        }

        @Override
        public void setUnit(GameObject unit) {
            this.unit = unit;
        }

        @Override
        public boolean isInterrupted() {
            return unit == null || unit.health <= 0 || player.isDead() || !vehicleTracker.isTracked(unit);
        }

        @Override
        public boolean hasAbility(GameObject unit, int rounds) {
            return VehicleResources.spendAmmo(unit, rounds);
        }

        @Override
        public boolean isInRange(GameObject unit, float energy) {
            return VehicleResources.spendFuel(unit, energy);
        }

        @Override
        public void finishOrder(GameObject unit, boolean outOfAmmo) {
            // Only while button 5 is held: the empty click.
            if (noticeTimer <= 0f) {
                Game.this.playSound("weapon_empty", unit.x, unit.y + unit.height * 0.5f);
            }
            notice(unit, outOfAmmo ? "NO AMMO" : "NO FUEL", 1f, 0.6f, 0.2f);
        }

        @Override
        public void selectUnit(GameObject unit) {
            // The drill bite: solid cells within 1.5 of the bit, which leans toward the pointer's height.
            float bitX = unit.x + (unit.stackLimit >= 0 ? 1f : -1f) * unit.width * 0.55f;
            float bitY = unit.y + unit.height * 0.44f;
            bitY += MathUtils.clamp(pointerY - bitY, -1.5f, 1.5f);
            int dug = 0;
            for (int y = (int) Math.floor(bitY - 1.5f); y <= (int) Math.floor(bitY + 1.5f); y++) {
                for (int x = (int) Math.floor(bitX - 1.5f); x <= (int) Math.floor(bitX + 1.5f); x++) {
                    float dx = x + 0.5f - bitX;
                    float dy = y + 0.5f - bitY;
                    Material material = materialAt(x, y);
                    if (dx * dx + dy * dy <= 2.25f && ShotRules.isDiggable(material) && !material.isFluid()) {
                        world.replaceTile(x, y, Material.EMPTY.id);
                        dug++;
                    }
                }
            }
            if (dug > 0) {
                Game.this.playSound("tool_drill", bitX, bitY);
            }
        }

        @Override
        public void commandPrimary(GameObject unit, int targetX, int targetY) {
            // The mech's shoulder guns fire minigun rounds.
            WeaponFire.fireTwinBarrels(unit, targetX, targetY, WeaponType.SHOOT_MINIGUN,
                weaponConfig.projectileStats.get(WeaponType.SHOOT_MINIGUN), weaponConfig.weapons, vehicleMuzzle,
                random::nextFloat, this);
        }

        @Override
        public void commandSecondary(GameObject unit, int targetX, int targetY) {
            // The hover tank's gun is a machine gun, the microcraft's a machine pistol.
            boolean hover = VehicleTypes.typeOf(unit.depth) == VehicleType.HOVER_TANK;
            WeaponType gun = hover ? WeaponType.SHOOT_MACHINE_GUN : WeaponType.SHOOT_MP;
            WeaponSpec spec = weaponConfig.projectileStats.get(gun);
            WeaponFire.fireWeapon(unit, targetX, targetY, gun, spec, weaponConfig.weapons, vehicleMuzzle, random::nextFloat, this);
            float dx = targetX + 0.5f - unit.x;
            float dy = targetY + 0.5f - (unit.y + unit.height * 0.5f);
            if (hover) {
                // A target far off along one axis from the last gets a burst from the side port.
                ShotPlanner.Emission burst = ShotPlanner.planEmission(unit, dx, dy, lastDx, lastDy, targetX + 0.5f,
                    targetY + 0.5f, player.getCenterX(), player.y, VehicleTypes.specOf(unit.depth).upperRange * 2f, 3);
                for (int i = 0; burst != null && i < burst.count; i++) {
                    WeaponFire.fireBarrel(unit, burst.x, burst.y, targetX + 0.5f, targetY + 0.5f, gun, spec,
                        weaponConfig.weapons, vehicleMuzzle, random::nextFloat, this);
                }
            }
            lastDx = dx;
            lastDy = dy;
        }

        @Override
        public void commandTertiary(GameObject unit, int targetX, int targetY) {
            // Torpedoes run under water only.
            if (!isVehicleSubmerged(unit)) {
                notice(unit, "SURFACED", 1f, 0.6f, 0.2f);
                return;
            }
            // TorpedoLauncher puts the tube on the side the pod faces before it turns; face the target first,
            // or a shot behind crosses the rider (its contact sweep tests the player's box).
            WeaponFire.updateFacing(unit, targetX + 0.5f - unit.x);
            if (TorpedoLauncher.launchTorpedo(unit, targetX, targetY, TORPEDO_FUSE, torpedoConfig, this)) {
                // The gas hiss is the torpedo's launch sound.
                Game.this.playSound("gas_hiss", unit.x, unit.y + unit.height * 0.44f);
            }
        }

        @Override
        public void applyCooldown(GameObject unit, float seconds) {
            // The muzzle flash / drill glow time VehicleRenderer shows as "firing".
            unit.cooldown = Math.max(unit.cooldown, seconds);
        }

        @Override
        public int countParticles(WeaponType action) {
            WeaponSpec spec = weaponConfig.projectileStats.get(action);
            return spec == null ? 1 : Math.max(1, spec.pelletCount);
        }

        @Override
        public void emitParticles(float x, float y, float vx, float vy, WeaponType action, float size, int count) {
            // The "particles" are the shots: size is the lifetime (bullet lifetime x fireDelay), as the player's pellets.
            // The player's shotDamage, which ShotPlanner scales by the vehicle's tuning.
            int damage = Math.round(ShotPlanner.scaleByTuning(shotDamage(action),
                unit == null ? null : VehicleTypes.specOf(unit.depth)));
            // The label names the gun, so shotHitsEnemy credits a kill to it (WeaponStats' two rows).
            String gun = unit != null && VehicleTypes.typeOf(unit.depth) == VehicleType.MECH ? MECH_GUNS : HOVER_GUN;
            for (int i = 0; i < count; i++) {
                EntitySpawner.addBullet(bullets, weaponConfig.shotLimit, x, y, vx, vy, action, size,
                    ProjectileOwner.PLAYER, null, false, damage, gun);
            }
        }

        @Override
        public void emitSmoke(float x, float y, float dirX, float dirY, WeaponSpec weapon) {
            vehicleSmoke.add(new SmokePuff(x * PIXELS_PER_CELL, y * PIXELS_PER_CELL, dirX * 12f, dirY * 12f + 6f, 2f, 0.35f,
                0.35f, 0.2f));
        }

        @Override
        public void emitTrail(float x, float y, float dirX, float dirY, float ownerVx, float ownerVy, WeaponType action) {
            // The shots' trails are drawn with the bullets (shotTrails, the ParticleSystem2 over the bullets list).
        }

        @Override
        public void showLabel(String soundKey, float x, float y) {
            // The name misleads: WeaponFire hands the weapon's shot sound and the muzzle.
            Game.this.playSound(soundKey, x, y);
        }

        @Override
        public void playFireEffect() {
        }

        @Override
        public void playSound(WeaponType action) {
            // The shot sound already played through showLabel.
        }

        @Override
        public void applyRecoil(GameObject shooter, float recoilScale) {
            // Each barrel pushes the rider (the body the mounted vehicle follows) back.
            player.vx -= shooter.stackLimit * recoilScale * 20f;
        }

        @Override
        public void spawnProjectile(Projectile projectile) {
            EntitySpawner.addItem(projectiles, 96, projectile);
        }

        @Override
        public void showLaunchFlash(float x, float y) {
            vehicleSmoke.add(new SmokePuff(x * PIXELS_PER_CELL, y * PIXELS_PER_CELL, 0f, 4f, 3f, 0.5f, 0.55f, 0.6f));
        }
    }

    /** The player's input source and the simulator's hosts; the vehicle hosts act on the mounted vehicle. */
    private final class PlayerHooks implements PlayerInput.InputSource, FrameSimulator.SimulationContext,
            VehicleController.VehicleHost, VehicleSetup.SetupHost, PoseCalculator.PoseSink {
        @Override
        public boolean isActionHeld(int action) {
            return Gdx.input.isKeyPressed(keyCodes[action]);
        }

        @Override
        public boolean isActionPressed(int action) {
            return Gdx.input.isKeyJustPressed(keyCodes[action]);
        }

        @Override
        public void onMinimapTap() {
            minimapVisible = !minimapVisible;
        }

        @Override
        public void onCinematicTap() {
            cinematicMode = !cinematicMode;
        }

        @Override
        public void onHoldBegin() {
        }

        @Override
        public void onHoldEnd() {
        }

        @Override
        public boolean isLadderUnderfoot() {
            return false;
        }

        @Override
        public void setVerticalSpeed(float speed) {
            player.vy = speed;
        }

        @Override
        public boolean isActive() {
            return !player.isDead();
        }

        @Override
        public GameObject getBoulder() {
            // FrameSimulator's "boulder" is the mounted vehicle VehicleController steers.
            return mountedVehicle();
        }

        @Override
        public VehicleTuning getHazards() {
            // The mounted vehicle's handling (VehicleTypes.specOf), DEFAULT on foot; a carried boulder or
            // container slows the walk, the acceleration and the jump.
            return CarryPhysics.tintForWeight(vehicleTracker.getTrackedConfig(entities), grab.getHeldEntity());
        }

        @Override
        public void onStepApplied(float delta, float moveX, float jumpValue, float moveZ, boolean braking, boolean jumping) {
        }

        @Override
        public void syncVehicle(GameObject vehicle) {
            VehicleResources.refreshVehicle(vehicle);
        }

        @Override
        public boolean isSubmerged(GameObject vehicle) {
            return isVehicleSubmerged(vehicle);
        }

        @Override
        public boolean allowMovement(GameObject vehicle, float dt, float steer, float throttle) {
            // Sub pod only: its O2 (kills) and pressure (scoreTime) step; either running out stops the pod.
            VehicleStep.StepResult step = VehicleStep.update(vehicle, dt, steer, throttle, liquidCoverage(vehicle),
                isVehicleSubmerged(vehicle), depthUnderSurface(vehicle.x, vehicle.y + vehicle.height * 0.5f));
            if (step.finished) {
                notice(vehicle, step.depleted ? "NO O2" : "PRESSURE LOST", 1f, 0.4f, 0.3f);
            }
            return !step.finished;
        }

        @Override
        public boolean hasTraction(GameObject vehicle, float wear) {
            // Driving and the mech's jets burn fuel; an empty tank stops them.
            return VehicleResources.spendFuel(vehicle, wear);
        }

        @Override
        public void onBlocked(GameObject vehicle) {
            // A jump press with no fuel left for the jets.
            notice(vehicle, "NO FUEL", 1f, 0.6f, 0.2f);
        }

        @Override
        public void applyRecoil(GameObject vehicle) {
            // The jets burned dry: 3.6 s of overheat lockout follow.
            notice(vehicle, "OVERHEAT", 1f, 0.35f, 0.2f);
            playSound("gas_hiss", vehicle.x, vehicle.y + vehicle.height * 0.5f);
        }

        @Override
        public void resetTimers() {
            // Out of the seat: the weapons' order budget starts over.
            vehicleBudget.clearAll();
        }

        @Override
        public void markDirty() {
            // A new seat: nothing is cached (the HUD status is rebuilt every frame).
        }

        @Override
        public void beginFrame() {
        }

        @Override
        public GameObject currentVehicle() {
            return mountedVehicle();
        }

        @Override
        public void stepMicrocraft(GameObject vehicle, float steerAxis, float pitchAxis, float lookAxis, float boostAxis) {
            // The names mislead: the player's velocity before (x, y) and after (x, y) this step. A hard
            // stop is a crash (more than CRASH_SPEED lost; half a hull point per cell/s beyond it); a wreck throws
            // the rider out, which is why VehicleSetup reads the vehicle again.
            float lost = (float) Math.hypot(lookAxis - steerAxis, boostAxis - pitchAxis);
            if (lost > CRASH_SPEED) {
                damageVehicle(vehicle, Math.round((lost - CRASH_SPEED) * 0.5f) + 1, vehicle.x, vehicle.y + vehicle.height);
                if (vehicle.health <= 0) {
                    wreckVehicle(vehicle, "crashed");
                }
            }
        }

        @Override
        public void refreshVehicle(GameObject vehicle) {
            // The mounted vehicle goes under the player with the player's velocity; gone from the list ends the ride.
            vehicleTracker.snapTo(entities, player);
        }

        @Override
        public void releaseGrip() {
            // A mech on the ground refills its jets, unless they are in the overheat lockout.
            if (vehicleTimers.flashTime <= 0f) {
                vehicleTimers.cycleTime = Math.min(2.7f, vehicleTimers.cycleTime + frameDelta * JET_RECHARGE);
            }
        }

        /**
         * The step's start (grounded, vertical speed, centre x): update keeps its own copies for the step
         * sounds, and the figure faces the pointer.
         */
        @Override
        public void setFacing(boolean facing, float aimX, float aimY) {
        }

        @Override
        public void setAiming(boolean aiming, float aimX) {
        }

        /** A health drop this frame starts the figure's hit frame. */
        @Override
        public void setFrame(int damage) {
            hitFrameTime = HIT_FRAME_TIME;
        }

        /** Where the hit shows on the figure (its chest) and how hard it was. */
        @Override
        public void drawShadow(float x, float y, int damage) {
            hitShadowX = x;
            hitShadowY = y;
            hitShadowDamage = damage;
        }

        /** The simulator passes the frame's delta as the scale: the hit frame runs down by it. */
        @Override
        public void setScale(float scale) {
            hitFrameTime = Math.max(0f, hitFrameTime - scale);
        }

        /** The pose steps (head, torso and legs only for a dead player): FigureRenderer has no dead pose to set. */
        @Override
        public void beginPose() {
        }

        @Override
        public void applyHead() {
        }

        @Override
        public void applyTorso() {
        }

        @Override
        public void applyLegs() {
        }

        @Override
        public void endPose() {
        }
    }

    /** The hosts of the `tp` and `tpbiome` console commands. */
    private final class ConsoleHooks implements TeleportCommand.TeleportContext, BiomeTeleport.BiomeTeleportHost {
        @Override
        public boolean isWorldReady() {
            return world.isChunkLoaded((int) Math.floor(player.getCenterX()), (int) Math.floor(player.y));
        }

        @Override
        public boolean hasPlayer() {
            return true;
        }

        @Override
        public void reply(String line) {
            log(line);
        }

        @Override
        public void moveTo(float x, float y) {
            teleportPlayer(x, y);
        }

        @Override
        public int playerX() {
            return (int) Math.floor(player.getCenterX());
        }

        @Override
        public String biomeAt(int x) {
            // ChunkManager.getTileName(x) is the biome name of column x.
            return world.getTileName(x);
        }

        @Override
        public int surfaceYAt(int x) {
            // ChunkManager.getLayer is the y of the cell one stands on in a column. teleportTo
            // centres the player on column x, so the highest of the columns under his width carries
            // him.
            float half = player.profile.width * 0.5f - 0.02f;
            int top = Integer.MIN_VALUE;
            for (int column = (int) Math.floor(x + 0.5f - half); column <= (int) Math.floor(x + 0.5f + half); column++) {
                top = Math.max(top, world.getLayer(column));
            }
            return top;
        }

        @Override
        public void teleportTo(float x, float groundY) {
            // x is the column index; the player is centred on it.
            teleportPlayer(x + 0.5f, groundY);
        }
    }

    /** Damage and statuses from hazard tiles, breath and gases, applied to the player. */
    private final class PlayerHazards implements HazardSystem.HazardHost, HazardTracker.StatusSink,
            BreathSimulator.EffectApplier {
        @Override
        public void onHazardDamage(int damage, DeathCause cause, float sourceX, float sourceY, String source) {
            player.applyDamage(damage, cause, source);
        }

        @Override
        public void apply(StatusEffects.EffectKind kind, float duration, float strength) {
            StatusEffects.applyEffect(effects, kind, duration, strength);
        }

        @Override
        public int apply(int amount, DeathCause cause, String source, float x, float y, float knockbackX, float knockbackY) {
            return player.applyDamage(amount, cause, source);
        }
    }

    /** Bakes each chunk's cells into a 32x32 texture, uploaded on the render thread. */
    private final class ChunkTextures implements TextureCache.CacheOps {
        /** Keys whose texture holds its chunk's cells: store uploaded them once. */
        private final java.util.Set<Long> stored = new java.util.HashSet<>();

        @Override
        public long keyOf(int chunkX, int chunkY) {
            return ChunkManager.packKey(chunkX, chunkY);
        }

        @Override
        public float score(Chunk chunk) {
            return Math.abs(chunk.chunkX * 32f + 16f - camera.position.x) + Math.abs(chunk.chunkY * 32f + 16f - camera.position.y);
        }

        @Override
        public int trim(Map<Long, Chunk> visibleByKey, List<Long> pendingKeys, int limit) {
            while (pendingKeys.size() > limit) {
                pendingKeys.remove(pendingKeys.size() - 1);
            }
            // The cache has just disposed the textures of chunks no longer loaded.
            stored.retainAll(visibleByKey.keySet());
            return pendingKeys.size();
        }

        /**
         * A stored chunk changed since its upload and on screen. The nearest changed chunks take the
         * whole upload budget while water or gas keeps them changing; the cache's gated rebuilds
         * still reach the farther ones now and then.
         */
        @Override
        public boolean needsRebuild(Chunk chunk) {
            return chunk.dirty && stored.contains(keyOf(chunk.chunkX, chunk.chunkY)) && isChunkOnScreen(chunk, 1f);
        }

        @Override
        public void rebuild(Chunk chunk) {
            store(keyOf(chunk.chunkX, chunk.chunkY), chunk);
        }

        /** A new or changed chunk is baked only within limit times the view's half size around the camera. */
        @Override
        public boolean needsUpdate(Chunk chunk, float limit) {
            return isChunkOnScreen(chunk, limit);
        }

        /** False until store has uploaded the chunk once; until then its texture is the blank placeholder. */
        @Override
        public boolean isCached(long key) {
            return stored.contains(key);
        }

        /** Textures are dropped when their chunk unloads (TextureCache.evictMissing), so no use order is kept. */
        @Override
        public void touch(long key) {
        }

        @Override
        public int[] renderPixels(int chunkX, int chunkY, short[] cells) {
            int[] pixels = new int[32 * 32];
            for (int i = 0; i < pixels.length; i++) {
                Material material = Material.fromId(cells[i]);
                int worldX = (chunkX << 5) + (i & 31);
                int worldY = (chunkY << 5) + (i >> 5);
                int shade = BloodShading.shadeFromNeighbors(cells, i & 31, i >> 5, cells[i], worldX, worldY);
                // With the chunk shader the texel carries the material id and the shade, and the shader colours it.
                pixels[i] = chunkShader != null ? BloodShading.packColor(cells[i], 0, shade)
                    : material == Material.EMPTY ? 0
                    : TileColors.tintPixel(material.color, material, worldX, worldY, shade, seed, 0, false, 1f, 1f, 1f);
            }
            return pixels;
        }

        @Override
        public void upload(Texture texture, int[] pixels) {
            Pixmap pixmap = new Pixmap(32, 32, Pixmap.Format.RGBA8888);
            if (chunkShader != null) {
                // Packed texels are stored as they are; blending would drop those whose alpha byte (the shade) is 0.
                pixmap.setBlending(Pixmap.Blending.None);
            }
            for (int i = 0; i < pixels.length; i++) {
                pixmap.drawPixel(i & 31, 31 - (i >> 5), pixels[i]);
            }
            texture.draw(pixmap, 0, 0);
            pixmap.dispose();
        }

        /**
         * Uploads the chunk's cells into its texture. The cache calls it for a chunk's first upload,
         * on a budget of its own, so new chunks are not held back behind the changed chunks nearer
         * the camera, which take the re-upload budget.
         */
        @Override
        public void store(long key, Chunk chunk) {
            Chunk.Snapshot snapshot = chunk.snapshot();
            upload(chunkTextures.get(key), renderPixels(chunk.chunkX, chunk.chunkY, snapshot.cells));
            chunk.clearDirtyIfVersion(snapshot.version);
            stored.add(key);
        }
    }

    /**
     * The mouse side of using items: ScreenController's input and listener hooks, the action step
     * (ActionHandler) and the weapon dispatcher's handler.
     */
    private final class MouseHooks implements MouseStateTracker.InputContext, ScreenController.ScreenListener,
            ActionHandler.ActionListener, WeaponActionDispatcher.WeaponActionHandler {
        /** Mouse buttons 4 and 5 are the side buttons (back, forward). */
        @Override
        public boolean isMouseButtonHeld(int button) {
            return Gdx.input.isButtonPressed(button == 4 ? Input.Buttons.BACK : Input.Buttons.FORWARD);
        }

        @Override
        public boolean hasTileAt(int tileX, int tileY) {
            return world.isChunkLoaded(tileX, tileY);
        }

        @Override
        public short getFrontWorld(int tileX, int tileY) {
            return world.getTile(tileX, tileY);
        }

        @Override
        public String getTileName(int tileX) {
            return world.getTileName(tileX);
        }

        @Override
        public void setTarget(int x, int y, boolean left) {
        }

        /** The pointer is over the inventory or an open chest or trader panel. */
        @Override
        public boolean isBlocked(int x, int y) {
            return overItemUi();
        }

        @Override
        public boolean isAnimating() {
            return player.isDead();
        }

        @Override
        public boolean isHovering() {
            // ScreenController hands this to GrabController as "grab key held".
            return hooks.isActionHeld(ACTION_GRAB);
        }

        @Override
        public boolean isDragging() {
            return false;
        }

        @Override
        public boolean isTouching() {
            return false;
        }

        @Override
        public boolean isSnapping() {
            return false;
        }

        @Override
        public WeaponType getHints() {
            return selectedAction();
        }

        @Override
        public void onTileHovered(int x, int y, boolean tileValid, Material tile, String tileName) {
            hoverTileX = x;
            hoverTileY = y;
        }

        @Override
        public void select(int destIdx, int selectedIdx, boolean selectedEmpty) {
        }

        @Override
        public boolean hasSpace() {
            return false;
        }

        /**
         * The per-frame use of the selected item: tile under the cursor, blocked, left held and
         * left just pressed (ActionHandler's parameter names do not say so).
         */
        @Override
        public void dropAt(float delta, int tileX, int tileY, boolean blocked, boolean held, boolean pressed) {
            boolean released = useHeldLast && !held;
            useHeldLast = held;
            WeaponActionDispatcher.dispatchWeaponAction(delta, tileX, tileY, blocked || player.isDead(), held, pressed,
                released, selectedAction(), pendingThrow, useBudget, actionTimer, 1f, this);
        }

        /** A screen took the mouse: a charged throw is dropped. */
        @Override
        public void cancel() {
            pendingThrow.deactivate();
            useHeldLast = false;
        }

        @Override
        public void finish() {
        }

        @Override
        public void applyFilter(int destIdx, int selectedIdx, Material filter) {
        }

        /** Nothing persists between frames: the arm follows pointerX every frame. */
        @Override
        public void resetAim() {
        }

        /** Held fire spins the minigun up; the homing launcher keeps its lock and beeps when locked. */
        @Override
        public void updateAim(float delta, WeaponType action, boolean allowAutoTurn) {
            boolean spinning = action == WeaponType.SHOOT_MINIGUN && allowAutoTurn;
            minigunSpin = MathUtils.clamp(minigunSpin + (spinning ? delta : -delta) / MINIGUN_SPINUP_SECONDS, 0f, 1f);
            if (action == WeaponType.SHOOT_HOMING_ROCKET_LAUNCHER) {
                homingLock = TargetUtils.acquireHomingTarget(action, player, hoverTileX, hoverTileY, 96f, Game.this::lockableAt);
                boolean locked = homingLock != null && homingLock.targetId >= 0L;
                if (lockMeter.update(delta, locked, locked, TimeUtils.millis(), hoverTileX, hoverTileY, seed).triggered) {
                    playSound("homing_lock_beep", player.getCenterX(), player.getCenterY());
                }
            }
        }

        @Override
        public void startAction(WeaponType action, int targetX, int targetY, float releaseFraction) {
            throwAt(action, targetX, targetY, releaseFraction);
        }

        /** The throw's kick, as a short camera shake, and the arm's follow-through by the release strength. */
        @Override
        public void setRecoil(float recoil) {
            shakeCamera(0.12f * recoil, 0.08f);
            // The follow-through lasts TimedEffect's fixed 0.15 s; the full charge's 1.85 s is passed as the hold.
            pendingThrow.start(recoil, 1.85f);
        }

        @Override
        public void setAimAt(int targetX, int targetY, boolean requireFacing) {
            useSelectedAt(targetX, targetY);
        }

        @Override
        public void performAction(WeaponType action, int targetX, int targetY) {
            dig(action, targetX, targetY);
        }

        @Override
        public boolean isReady() {
            return false;
        }

        /** Dead or reloading. */
        @Override
        public boolean isBlocked(WeaponType action) {
            WeaponState state = weaponStates.get(action);
            return player.isDead() || state != null && state.cooldown > 0f;
        }

        @Override
        public boolean tryStartFire(WeaponType action, boolean isButton4Click) {
            if (isButton4Click && action == WeaponType.SHOOT_MINIGUN && minigunSpin <= 0f) {
                playSound("gun_minigun_spinup", player.getCenterX(), player.getCenterY());
            }
            return !player.isDead() && weaponConfig.projectileStats.get(action) != null;
        }

        @Override
        public boolean isSpunUp() {
            return minigunSpin >= 1f;
        }

        /** The tool's swing time (Item.speed); never 0, or held mining would loop forever. */
        @Override
        public float getActionCooldown() {
            ItemStack held = player.hotbar.getSelectedItem();
            return held == null ? 0.25f : Math.max(0.05f, held.type.speed);
        }

        /** Seconds between shots: WeaponSpec.recoil is the "cooldownSeconds" of config/weapons.json. */
        @Override
        public float getFireCooldown() {
            WeaponType action = selectedAction();
            WeaponSpec spec = weaponConfig.projectileStats.get(action);
            return Math.max(0.02f, spec != null ? spec.recoil : FireInterval.getCooldownTicks(action) / 60f);
        }
    }

    /** WeaponController's host (ammo, reload, shots, launches) and the blast callbacks of WeaponEffects. */
    private final class WeaponHooks implements WeaponController.WeaponHost, WeaponEffects.EffectListener {
        @Override
        public WeaponSpec getStats(WeaponType weapon) {
            return weaponConfig.projectileStats.get(weapon);
        }

        @Override
        public WeaponState getWeaponState(WeaponType weapon) {
            return weaponStates.get(weapon);
        }

        /** True stops the taser: it shorts out while the player stands in liquid. */
        @Override
        public boolean canTaser() {
            return materialAtPoint(player.getCenterX(), player.y + 0.5f).isLiquid();
        }

        @Override
        public void onFireBlocked(WeaponType weapon) {
            playSound("weapon_empty", player.getCenterX(), player.getCenterY());
        }

        /** The lock follows its target to the moment of firing. */
        @Override
        public void prepareHoming() {
            if (homingLock != null) {
                homingLock = TargetUtils.resolveTarget(true, homingLock.x, homingLock.y, homingLock.targetId, Game.this::findEntity);
            }
        }

        /** An empty magazine can refill when ammo for the weapon is carried. */
        @Override
        public boolean tryConsumeAmmo(WeaponType weapon, WeaponState state) {
            Item ammo = Item.findAmmoFor(weapon);
            return ammo == null || itemTotal(ammo) > 0;
        }

        /** The magazine ran dry: the reload starts (WeaponState.cooldown counts it down). */
        @Override
        public void onShotComplete(WeaponType weapon) {
            WeaponState state = getWeaponState(weapon);
            WeaponSpec spec = getStats(weapon);
            Item ammo = Item.findAmmoFor(weapon);
            if (state == null || spec == null || state.cooldown > 0f || ammo != null && itemTotal(ammo) <= 0) {
                return;
            }
            state.cooldown = Math.max(0.05f, spec.reloadTime);
            playSound(spec.spriteKey, player.getCenterX(), player.getCenterY());
        }

        @Override
        public void consumeShot(WeaponType weapon, WeaponState state) {
            ItemStack held = player.hotbar.getSelectedItem();
            if (held != null) {
                weaponConfig.shotCounts.merge(held, 1, Integer::sum);
            }
            weaponStats.recordAction(weapon);
            actionTimer.start(FireInterval.getCooldownTicks(weapon) / 60f, false, 0f, weapon.ordinal(), 0);
        }

        @Override
        public WeaponController.Aim findTarget(WeaponType weapon, float targetX, float targetY) {
            return null;
        }

        /** A launcher's round: mortar shell, launcher grenade, rocket or homing rocket. */
        @Override
        public void spawnEffect(int kind, float originX, float originY, float dirX, float dirY) {
            ProjectileType type = kind == WeaponController.ProjectileKind.mortarKind ? ProjectileType.MORTAR_SHELL
                : kind == WeaponController.ProjectileKind.grenadeKind ? ProjectileType.LAUNCHER_GRENADE : ProjectileType.ROCKET;
            float speed = type == ProjectileType.ROCKET ? GameConstants.defaultWaterStats.minSpeed
                : type == ProjectileType.MORTAR_SHELL ? 30f : 26f;
            Projectile round = new Projectile(originX, originY, dirX * speed + player.vx * 0.3f, dirY * speed + player.vy * 0.3f,
                type, ProjectileConfig.fuseTimeFor(type, weaponConfig.projectileSpeeds));
            if (type == ProjectileType.ROCKET) {
                round.dirX = dirX;
                round.dirY = dirY;
                round.fuseRemaining = 1.6f;
                round.acceleration = 60f;
                if (kind == WeaponController.ProjectileKind.homingKind && homingLock != null) {
                    round.homing = true;
                    round.contactAt = homingLock.targetId;
                    round.targetX = homingLock.x;
                    round.targetY = homingLock.y;
                    round.homingTimer = 0.12f;
                }
            }
            EntitySpawner.addItem(projectiles, 96, round);
        }

        @Override
        public void onHomingFired() {
            lockMeter.reset();
        }

        @Override
        public boolean canSpawnProjectiles() {
            return !player.isDead();
        }

        @Override
        public float nextRandom() {
            return random.nextFloat();
        }

        /** One pellet: a player-owned shot with the weapon's damage. */
        @Override
        public void spawnProjectile(float originX, float originY, float velocityX, float velocityY, WeaponType weapon, float lifetime) {
            EntitySpawner.addBullet(bullets, weaponConfig.shotLimit, originX, originY, velocityX, velocityY, weapon, lifetime,
                ProjectileOwner.PLAYER, null, false, shotDamage(weapon), null);
        }

        /** Muzzle flash, sparks and the shot sound, once per trigger pull. */
        @Override
        public void spawnProjectiles(WeaponType weapon, Item item, WeaponSpec stats, float originX, float originY, float dirX, float dirY) {
            EffectSpawner.spawnEffects(stats, stats.soundKey, weapon, originX, originY, dirX, dirY,
                (x, y, fx, fy, spec) -> ParticleSpawner.spawnPuffDirected(flares, random, 2400, x, y, Material.FIRE,
                    0.3f * stats.knockback, fx, fy),
                (x, y, fx, fy, type) -> SparkSystem.spawnSparks(sparks, 0, random, x, y, fx, fy, player.vx, player.vy, 4),
                Game.this::playSound);
        }

        @Override
        public void playGrenadeSound(ProjectileType type, float x, float y) {
            destruction.playGrenadeSound(type, x, y);
        }

        /**
         * The crater, shake, shockwave and fireball. The crater follows BlastRules' carve: every cell within
         * size takes the blast's potency (BlastRules' damage unit) through the same BlastCells charges use.
         */
        @Override
        public void addRing(int cx, int cy, int size, float potency) {
            for (int dy = -size; dy <= size; dy++) {
                for (int dx = -size; dx <= size; dx++) {
                    Material material = dx * dx + dy * dy <= size * size ? blastCells.blockAt(cx + dx, cy + dy) : Material.EMPTY;
                    if (material != Material.EMPTY && material != Material.BEDROCK) {
                        blastCells.damageBlock(cx + dx, cy + dy, material, potency);
                    }
                }
            }
            destruction.shakeCamera(0.12f * size * potency, 0.2f + 0.05f * size);
            Shockwave wave = ShockwaveSystem.createShockwave(cx + 0.5f, cy + 0.5f, size, random.nextInt(), 1f, 0f, 0f, 0f,
                Game.this::materialAt);
            if (wave != null) {
                shockwaves.add(wave);
            }
            ExplosionSpawner.spawnBurst(flares, random, 2400, cx + 0.5f - size * 0.5f, cy + 0.5f - size * 0.52f, size, size,
                0f, 0f, 0f, 1f, size >= 6, potency >= 1.5f);
        }

        @Override
        public void damageArea(float x, float y, float radius, int damage, DeathCause type, String source, int mask) {
            LabelRenderer.drawWorldLabel(x, y, radius, damage, type, source, mask, physicsHost);
        }

        @Override
        public void addFlash(float x, float y) {
            destruction.addFlash(Math.round(x), Math.round(y), 255, 1f);
        }

        @Override
        public void addElectricArc(int x, int y, int intensity) {
            ParticleEffects.emitArc(x, y, intensity, random, 8,
                (cx, cy, material, amount, mode) -> effectQueue.add(new Slot(cx, cy, material, amount, mode)));
        }

        @Override
        public void addParticleEffect(int x, int y, Material material, int intensity) {
            destruction.addParticleEffect(x, y, material, intensity);
        }

        @Override
        public void applyBlastImpulse(float x, float y, float radius, float power, float visualPower) {
            destruction.applyBlastImpulse(x, y, radius, power, visualPower);
        }
    }

    /** BlastRules' world: the forward carve of claymores and charges. */
    private final class BlastCells implements BlastRules.BlastWorld {
        @Override
        public Material blockAt(int blockX, int blockY) {
            return materialAt(blockX, blockY);
        }

        @Override
        public boolean isDestructible(Material material) {
            return ShotRules.isDiggable(material) && !material.isFluid();
        }

        /** Drops the cell's stored state (ChunkManager counts). */
        @Override
        public void clearBlockEntity(int blockX, int blockY, Material material) {
            world.clearCount(blockX, blockY);
        }

        @Override
        public int dropCount(Material material) {
            return material.isSolid() ? 2 : 0;
        }

        /** Chips flying off the carved cells. */
        @Override
        public void spawnDrops(int dropCount, float dropX, float dropY) {
            ParticleSpawner.spawnDebris(flares, random, 2400, dropX, dropY, 1, dropCount, Material.STONE, 1f);
        }

        @Override
        public void damageBlock(int blockX, int blockY, Material material, float damage) {
            damageTile(blockX, blockY, Math.round(damage * 100f));
        }

        /** replaceTile already marks the chunk dirty for the next texture build. */
        @Override
        public void refreshTerrain() {
        }
    }
    // ---- Physics: Box2D boulders and containers, the player against them, grab/carry/throw ----

    /** Static tile colliders cover this many chunks around the camera chunk (ChunkManager's simulated square). */
    private static final int COLLIDER_RADIUS = 3;
    /** Boulders and containers within this many chunks of the camera chunk are Box2D bodies. */
    private static final int BODY_RADIUS = 2;
    private static final int ZONE_BODY = 0;
    private static final int ZONE_CELLS = 1;
    private static final int ZONE_FROZEN = 2;
    /** KeyBindings action 10, "Grab/Carry" (CONTROL_LEFT by default). */
    private static final int ACTION_GRAB = 10;

    /** Owns the Box2D World (gravity -26) and one static body per chunk in range, rebuilt when the chunk's version changes. */
    private final TileColliderSet colliders = new TileColliderSet(0f);
    /** One dynamic body per boulder/container in range, by entity id (PhysicsBodyAdapter reads `bodies.bodies`). */
    final BodyRegistry bodies = new BodyRegistry(colliders.world);
    /** Kinematic box on the player's lower body that pushes and carries the bodies. */
    private final PlatformBody platform = new PlatformBody(colliders.world);
    /** LabelRenderer's host for explosion damage; -1 = no squad filter. */
    final PhysicsBodyAdapter physicsHost = new PhysicsBodyAdapter(this, -1L);
    /** The carried entity's id between frames. */
    final HandState hand = new HandState();
    /** ScreenController takes this as its 5th argument (it calls update). */
    final GrabController grab = new GrabController(hand, this::findEntity, new GrabEffects(), null);
    private final MovementSolver containerSolver = new MovementSolver();
    private final ContainerHooks containerHooks = new ContainerHooks();
    /** CollisionResolver.PushListener, the joined BoxPush.PushListener. */
    private final CollisionResolver.PushListener boxPush = this::pushBox;
    private final List<GameObject> physicsObjects = new ArrayList<>();
    private final List<GameObject> bodyObjects = new ArrayList<>();

    /**
     * One physics frame, after the player's move and the grab: colliders, bodies in, the player
     * and NPCs/vehicles against the boxes, Box2D step, bodies out, then the container and boulder
     * rules. startX/startY are the player's centre x and feet y before this frame's move.
     */
    private void updatePhysics(float delta, float startX, float startY) {
        int centerX = Math.floorDiv((int) Math.floor(camera.position.x), 32);
        int centerY = Math.floorDiv((int) Math.floor(camera.position.y), 32);
        colliders.syncChunks(world.getChunks(), centerX, centerY, COLLIDER_RADIUS);
        CollectionClearer.clearAll(physicsObjects, bodyObjects);
        for (GameObject e : entities) {
            if ((e.kind == EntityType.CONTAINER || e.kind == EntityType.BOULDER) && e.active) {
                physicsObjects.add(e);
                if (e.health > 0 && physicsZone(e, centerX, centerY) == ZONE_BODY) {
                    bodyObjects.add(e);
                }
            }
        }
        bodies.syncBodies(bodyObjects);
        collideBoxes(startX, startY);
        platform.update(player);
        for (GameObject e : bodyObjects) {
            bodies.applyDamping(e.id, liquidShare(e), 0f, 0f, 0f, 0f);
        }
        colliders.step(delta, 6, 2);
        bodies.pullFromBodies(bodyObjects);
        for (GameObject e : physicsObjects) {
            int zone = physicsZone(e, centerX, centerY);
            if (e.kind == EntityType.CONTAINER) {
                // With a body: fall damage and rupture from takeImpact; without: MovementSolver's own motion.
                containerSolver.step(e, delta, zone == ZONE_FROZEN, false, bodies, containerHooks);
            } else {
                stepBoulder(e, delta, zone);
            }
        }
    }

    private int physicsZone(GameObject e, int centerX, int centerY) {
        int chunkX = Math.floorDiv((int) Math.floor(e.x), 32);
        int chunkY = Math.floorDiv((int) Math.floor(e.y), 32);
        int distance = Math.max(Math.abs(chunkX - centerX), Math.abs(chunkY - centerY));
        if (distance <= BODY_RADIUS && chunksLoaded(chunkX, chunkY, 1)) {
            return ZONE_BODY;
        }
        return distance <= COLLIDER_RADIUS && chunksLoaded(chunkX, chunkY, 0) ? ZONE_CELLS : ZONE_FROZEN;
    }

    /** The chunk and the one below it, plus the ring of the given radius around them, are loaded. */
    private boolean chunksLoaded(int chunkX, int chunkY, int ring) {
        for (int dy = -1 - ring; dy <= ring; dy++) {
            for (int dx = -ring; dx <= ring; dx++) {
                if (!world.isChunkLoaded((chunkX + dx) << 5, (chunkY + dy) << 5)) {
                    return false;
                }
            }
        }
        return true;
    }

    /** The player against every box near it; CollisionResolver (NPCs) and CollisionResolver3 (vehicles) against each box. */
    private void collideBoxes(float startX, float startY) {
        long heldId = hand.getHeldId();
        // The names mislead: "playerForcedSinking" = in a vehicle (no box contact at all); "playerSolidCavePassThrough"
        // = on foot out of liquid (it enables climbLedge, which is what lands the player on a box, and the heavier player mass).
        boolean inVehicle = vehicleId >= 0L;
        boolean onFoot = !wasInLiquid;
        for (GameObject box : physicsObjects) {
            if (box.health <= 0 || box.id == heldId) {
                continue;
            }
            int level = CarryPhysics.massClass(box);
            // A box with a body is pushed by impulses (boxPush); one without is moved by position.
            boolean driven = bodies.hasBody(box.id);
            if (!player.isDead() && Math.abs(box.x - player.getCenterX()) < 8f && Math.abs(box.y - player.y) < 8f) {
                CollisionResolver2.climbLedge(box, player, inVehicle, onFoot, startX, startY, this::hasGroundUnder);
                CollisionResolver2.resolveBoxCollision(box, level, player, inVehicle, onFoot, driven, driven, startX,
                    startY, this::insetBlocked, this::hasGroundUnder, boxPush);
            }
            CollisionResolver.resolveOverlaps(box, entities, level, driven, npcConfig.walkSpeed, this::insetBlocked, boxPush);
            // The tracker moves the rider with a pushed mounted vehicle.
            CollisionResolver3.resolveVehicleOverlaps(box, entities, level, driven, vehicleTracker, player, this::insetBlocked,
                boxPush);
        }
    }

    /** CollisionResolver.PushListener: an impulse on the box's body; a box without one takes it as velocity. */
    private void pushBox(GameObject box, int level, float impulseX, float impulseY) {
        if (!bodies.applyImpulse(box.id, impulseX, impulseY)) {
            box.velX += impulseX;
            box.velY += impulseY;
        }
    }

    /** Box2D or BoulderPhysics motion, then the crush test against the player and the landing dust. */
    private void stepBoulder(GameObject boulder, float delta, int zone) {
        if (zone == ZONE_FROZEN && !bodies.hasBody(boulder.id)) {
            return;
        }
        if (bodies.hasBody(boulder.id)) {
            // fuelLeft is BoulderPhysics' peak speed: it decays as in advance() and takes the body's hardest landing.
            boulder.fuelLeft = Math.max(Math.max(0f, boulder.fuelLeft - delta * 7.5f), bodies.takeImpact(boulder.id));
        } else {
            BoulderPhysics.advance(boulder, world, delta);
        }
        boulder.hitTimer = Math.max(0f, boulder.hitTimer - delta);
        if (!player.isDead() && boulder.hitTimer <= 0f && boulder.id != hand.getHeldId() && BoulderPhysics.overlapsRect(boulder, player.x,
                player.x + player.profile.width, player.y, player.y + player.profile.height)) {
            // A boulder closing on the player at speed 5 or more (a bounce count above 0) crushes: the player's
            // crush damage and cooldown, player.json powderCrushDamage(Cooldown), which PlayerStats keeps in
            // hotbarSlots and pickupRange.
            if (BoulderPhysics.bounceParticleCount(boulder, player.getCenterX(), player.getCenterY(), player.vx, player.vy) > 0) {
                player.applyDamage(player.profile.hotbarSlots, DeathCause.CRUSHED_BY_MATERIAL, "boulder");
                BoulderPhysics.clearPeakSpeed(boulder);
                boulder.hitTimer = player.profile.pickupRange;
            }
        }
        int dust = BoulderPhysics.impactParticleCount(boulder);
        if (dust > 0) {
            // Landing dust; emitDust does not read its last six arguments.
            ParticleSystem.emitDust(particles, random, boulder.x, boulder.y, boulder.width, 0.3f, dust, 520, 0f, 0f, 0f, 0f, 0f, 0f);
            BoulderPhysics.clearPeakSpeed(boulder);
        }
    }

    /** A container MovementSolver broke (rupture at 0 health, hard fall, hard impact): its fill comes out. */
    private void breakContainer(GameObject container, String reason) {
        container.health = 0;
        container.dead = true;
        container.active = false;
        if (hand.getHeldId() == container.id) {
            hand.clearHeld();
        }
        // Flammable fills explode (ExplosionFx), others spill; burstContainer also removes the entity.
        burstContainer(container);
    }

    /** Share of nine sample points of the box that are liquid, 0..1 (BodyRegistry damping, MovementSolver mire). */
    private float liquidShare(GameObject e) {
        int hits = 0;
        for (int row = 0; row < 3; row++) {
            for (int col = -1; col <= 1; col++) {
                float sx = e.x + col * e.width * 0.44f;
                float sy = e.y + e.height * (0.18f + row * 0.28f);
                if (Material.fromId(world.getTile((int) Math.floor(sx), (int) Math.floor(sy))).isLiquid()) {
                    hits++;
                }
            }
        }
        return hits / 9f;
    }

    /** The resolvers' BlockTest: BoulderPhysics' box test, inset 12% at the sides and 8% at top and bottom, so a box resting on terrain may be nudged. */
    private boolean insetBlocked(float x, float y, float width, float height) {
        return BoulderPhysics.collidesSolid(world, x, y, width, height);
    }

    /** CollisionResolver2.SupportTest: terrain in the strip of the given height under the feet. */
    private boolean hasGroundUnder(float centerX, float feetY, float width, float height) {
        return isBoxBlocked(centerX, feetY - height, width, height);
    }

    private boolean hasFloor(GameObject o, float x, float y) {
        return isBoxBlocked(x, y - 0.06f, o.width, 0.06f);
    }

    /** Moves a box along one axis in steps of at most 0.05 until terrain; returns the distance moved. */
    private float moveBox(GameObject o, float delta, boolean horizontal) {
        float moved = 0f;
        while (Math.abs(delta - moved) > 1e-5f) {
            float step = Math.max(-0.05f, Math.min(0.05f, delta - moved));
            float nx = horizontal ? o.x + step : o.x;
            float ny = horizontal ? o.y : o.y + step;
            if (isBoxBlocked(nx, ny, o.width, o.height)) {
                break;
            }
            o.x = nx;
            o.y = ny;
            moved += step;
        }
        return moved;
    }

    // ---- Explosion hits, reached through PhysicsBodyAdapter (LabelRenderer's PhysicsHost) ----

    /** The player takes a blast: damage, a push along (forceX, forceY) away from it. Returns the damage taken. */
    int drawText(int power, DeathCause cause, String source, float targetX, float targetY, float forceX, float forceY) {
        int dealt = player.applyDamage(power, cause, source);
        float length = Math.max(0.001f, (float) Math.sqrt(forceX * forceX + forceY * forceY));
        float push = Math.min(14f, power * 0.2f);
        player.vx += forceX / length * push;
        player.vy += forceY / length * push + 2f;
        if (dealt > 0) {
            destruction.addTextEffect(targetX, targetY, 0f, dealt, DamageType.EXPLOSION, null, 1);
        }
        return dealt;
    }

    void drawContainerEntity(GameObject entity, int power, float hitX, float hitY, float forceX, float forceY, String source) {
        hitEntity(entity, power, forceX, forceY, true, DeathCause.EXPLOSION);
    }

    /** A vehicle in a blast: hull damage; VehicleUpdater wrecks it at 0 (the rider is thrown out). */
    void drawVehicleEntity(GameObject entity, int power, float hitX, float hitY, float forceX, float forceY, String source) {
        damageVehicle(entity, power, hitX, hitY);
    }

    /** A loot chest in a blast (PhysicsHost.drawBoulderEntity). */
    void drawEntityEffect(GameObject entity, int power, DeathCause cause, float hitX, float hitY, String source) {
        hitEntity(entity, power, 0f, 1f, true, cause);
    }

    /** NPCs and turrets in a blast. */
    void drawEntity(GameObject entity, int power, float hitX, float hitY, float forceX, float forceY, TextOwner owner) {
        hitEntity(entity, power, forceX, forceY, owner == TextOwner.PLAYER, DeathCause.EXPLOSION);
    }

    /** GrabController's texts and sounds. */
    private final class GrabEffects implements GrabController.EffectListener {
        @Override
        public void spawnText(float x, float y, String text, float r, float g, float b) {
            showFloatingText(x, y, text, r, g, b);
        }

        @Override
        public void playSound(String name, float x, float y) {
            Game.this.playSound(name, x, y);
        }
    }

    /**
     * MovementSolver's host for one container. Positional truth: getFriction = liquid share (mire),
     * sweep = move with collision, getContacts = 1 left wall | 2 floor | 4 right wall,
     * applyStep(level, drag) = separation from the other containers, applyCondition = velocity caps.
     */
    private final class ContainerHooks implements MovementSolver.MoveHandler {
        /** Floor contact at the end of the last frame (applyCondition sets it), so a landing from a fall counts as airborne. */
        @Override
        public boolean isGrounded(GameObject container) {
            return container.onGround;
        }

        @Override
        public void kill(GameObject container, String reason, boolean impactSplash) {
            breakContainer(container, reason);
        }

        /**
         * Hazard cells touching the container hurt it as HazardTicker hurts chests: fire or lava first, then acid,
         * with hitTimer and knockback as their cooldowns (the chests' 0.24 s and 0.30 s). At 0 health it ruptures
         * on its next step.
         */
        @Override
        public void advance(GameObject container, float dt) {
            container.hitTimer = Math.max(0f, container.hitTimer - dt);
            container.knockback = Math.max(0f, container.knockback - dt);
            HazardSystem.sample(hazardCells, container.x, container.y, container.width, container.height, hazardScratch);
            float textY = container.y + container.height;
            if (hazardScratch.hasFire() && container.hitTimer <= 0f) {
                spawnDamage(container, hazardScratch.fireDamage(), container.x, textY, 0f, 0f, hazardScratch.burnSourceName());
                container.hitTimer = 0.24f;
            }
            if (hazardScratch.hasAcid() && container.knockback <= 0f && container.health > 0) {
                spawnDamage(container, hazardScratch.acidDamage(), container.x, textY, 0f, 0f, "acid corrosion");
                container.knockback = 0.30f;
            }
        }

        /** The landing speed counts as it is. */
        @Override
        public float getWeight(GameObject container) {
            return 1f;
        }

        /** Fall damage: the health loss and its number; a container at 0 ruptures on its next step. */
        @Override
        public void spawnDamage(GameObject source, int amount, float x, float y, float velX, float velY, String flavor) {
            source.health = Math.max(0, source.health - amount);
            source.hitTimer = 0.25f;
            FloatingTextSpawner.spawnNumber(floatingTexts, x, y, 0f, PIXELS_PER_CELL, amount, false, TEXT_LIFETIME, 24f,
                18f, 4, 14f, 12f);
        }

        @Override
        public void applyCondition(GameObject container, int level) {
            ContainerSeparator.clampVelocity(container, level);
            container.onGround = hasFloor(container, container.x, container.y);
        }

        @Override
        public boolean isBlocked(float x, float y, float width, float height) {
            return isBoxBlocked(x, y, width, height);
        }

        @Override
        public float getFriction(GameObject container) {
            return liquidShare(container);
        }

        @Override
        public float sweep(GameObject container, float delta, boolean horizontal) {
            return moveBox(container, delta, horizontal);
        }

        @Override
        public int getContacts(GameObject c) {
            int contacts = hasFloor(c, c.x, c.y) ? 2 : 0;
            if (isBoxBlocked(c.x - 0.06f, c.y + 0.1f, c.width, c.height - 0.1f)) {
                contacts |= 1;
            }
            if (isBoxBlocked(c.x + 0.06f, c.y + 0.1f, c.width, c.height - 0.1f)) {
                contacts |= 4;
            }
            return contacts;
        }

        @Override
        public boolean hasFloorAt(GameObject container, float x, float y) {
            return hasFloor(container, x, y);
        }

        /** drag (the container's restitution) is separateContainers' "impact". */
        @Override
        public void applyStep(GameObject container, int level, float drag) {
            ContainerSeparator.separateContainers(container, entities, level, drag, Game.this::insetBlocked);
        }
    }

    /** Interim container look (no renderer exists): a box in its fill colour, turned by its body angle. */
    private void drawContainer(ShapeRenderer shapes, GameObject c, float p) {
        int rgba = FluidStateUtil.unpackFluid(c.depth, 0, 3).color;
        shapes.setColor(((rgba >>> 24) & 0xFF) / 255f, ((rgba >>> 16) & 0xFF) / 255f, ((rgba >>> 8) & 0xFF) / 255f, 1f);
        float w = c.width * p;
        float h = c.height * p;
        shapes.rect((c.x - c.width * 0.5f) * p, c.y * p, w * 0.5f, h * 0.5f, w, h, 1f, 1f, c.stepTimer);
    }
}
