package game.render;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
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

/**
 * The running game: the world and everything in it, stepped once per frame by MainApp and drawn
 * into the world camera. The adapter classes reach its state through the public members.
 */
public final class Game {
    /** Fixed simulation rate of the cell world. */
    private static final float SIM_STEP = 1f / 30f;
    /** Screen pixels per world cell at zoom 1. */
    private static final float PIXELS_PER_CELL = 6f;
    private static final int FOG_REVEAL_RADIUS = 56;
    private static final int CONSOLE_MAX_LINES = 200;
    /** Free camera pan speed in cells per second at zoom 1. */
    private static final float FREE_CAMERA_SPEED = 60f;
    /** Floating texts fade and rise over this many seconds (FloatingTextRenderer's fixed span). */
    private static final float TEXT_LIFETIME = 0.95f;
    /** How long the info box keeps its "Damage: -n" line after a hit. */
    private static final float DAMAGE_FLASH_TIME = 1.5f;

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
    public boolean freeCamera;
    public boolean debugOverlayVisible;
    public boolean skyEnabled = true;
    /** F4; read by the item tooltips. */
    public boolean tooltipsEnabled = true;
    /** F9; read by the NPC path debug drawing. */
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

    private final StartupConfigs.ConfigBundle configs;
    private final Map<Long, Texture> chunkTextures = new HashMap<>();
    private final Map<Long, Texture> fogTextures = new HashMap<>();
    private final Map<Long, byte[]> exploredChunks = new HashMap<>();
    private final java.util.Set<Long> fogDirty = new java.util.HashSet<>();
    private final ChunkLists chunkLists = new ChunkLists();
    private final TextureCache textureCache = new TextureCache(new ChunkTextures());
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
    private float walkPhase;
    /** Effect settings, copied from the options by MainApp before each update. */
    public boolean audioEnabled = true;
    public boolean effectsEnabled = true;
    public float masterVolume = 1f;
    public float effectsVolume = 1f;
    /** Plays the sfx/ sounds with its cooldowns and distance falloff; its bank holds the loaded sounds. */
    public final SoundPlayer sounds = new SoundPlayer("sfx/", 10L, 14L, 2.4f, 84f, 0.03f, 0.62f, 1.55f, 22f);
    final SoundPlayerAdapter soundAdapter = new SoundPlayerAdapter(this);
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
    // HUD collaborators, made once and refilled every frame.
    private ShapeRenderer hudShapes;
    private OrthographicCamera hudCamera;
    private final HudPainter hudPainter = new HudPainter(null);
    private final PanelCache minimap = new PanelCache(96, 42, 360f, 170f, 0, 26f, 14f, 0.05f);
    private final PanelBounds minimapBounds = new PanelBounds();
    private final PanelLayout hudLayout = new PanelLayout(10f, 8f, 380f, 10f, 18f, 10, 12f, 10f, 18f, 12f, 96f, 56f, 254f,
        GameConstants.moodNames);
    private final LayerBundle layers = new LayerBundle(this::textWidth, 1f, 2.7f);
    // No weapon matches and no airstrike charges until the weapons issue.
    private final ItemPanelFactory infoLines = new ItemPanelFactory(action -> false, action -> null, action -> null,
        action -> null, action -> 0);
    private final TooltipBounds cardBounds = new TooltipBounds();
    private final ItemSlot heldCard = new ItemSlot();
    // Inventory pieces stay empty until the inventory issue; these values keep the HUD passes safe.
    private final HoverUpdater.Result noHover = new HoverUpdater.Result();
    private final ContainerPanel noContainer = new ContainerPanel();
    private final FrameStateBuilder stateBuilder = new FrameStateBuilder(
        new ItemPanelRenderer(null, null, null, null, null, null, null), null, perfText, portrait,
        this::refreshMinimap, this::outlineRect, this::outlineRect, null, null, null, null, new SlotHighlighter(null),
        null, null, null, null);
    private final GameRenderPass renderPass = new GameRenderPass(new SceneRenderer(),
        new HudRenderer(null, null, this::fitText, this::textWidth, null, null, this::drawFps, null),
        new InteractionHud(null, this::drawMinimapPoints, this::fitText, this::fitText));
    private Target hudTarget;
    // ---- Tools and weapons: the mouse uses the selected item ----
    /** Cells from the player's centre within which tools dig and materials are placed. */
    private static final float TOOL_REACH = 14f;
    private static final float MINIGUN_SPINUP_SECONDS = 0.6f;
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
    private final BlastTargets blastTargets = new BlastTargets();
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
        noHover.state = new ItemHoverResolver.State().reset();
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
        // reaches which callback (save runs the start hook, load the end hook). NPC spawning
        // arrives with its own feature.
        this.scriptApi = new ScriptBridge(this::log, () -> player, null, this::killPlayer,
            () -> { if (saveHook != null) saveHook.run(); }, () -> { if (loadHook != null) loadHook.run(); },
            BuildInfo::isInstaller, () -> fogEnabled, on -> fogEnabled = on, () -> freeCamera, on -> freeCamera = on,
            consoleLines::clear, () -> runTimeSeconds, seconds -> runTimeSeconds = seconds,
            ParseUtils::parseMaterial, args -> TeleportCommand.teleport(args, consoleHooks),
            args -> BiomeTeleport.teleportToBiome(args, consoleHooks), consoleHooks::isWorldReady,
            player::getCenterX, () -> player.y, null, this::spawnStation, this::spawnContainer);
        this.destruction = new ExplosionSoundListener(this);
        this.mineHost = new ArmorOverlayAdapter(this);
        this.turretHost = new PlacementHostAdapter(this);
        this.stationHost = new WorldViewAdapter(this);
        this.screenController = new ScreenController(mouse, null, null, mouse, null, mouse);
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
        // GUESS: the code has no score rule. Kills weigh most, then distance travelled and time survived.
        record.score = 100 * EnemyTally.sumCounts(record) + Math.abs(record.travelCells) + Math.round(record.playtime / 10f);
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
        consoleHadFocus = consoleOpen;
        updateConsole();
        if (!consoleOpen) {
            updateDebugKeys();
        }
        PlayerInput.InputState input = playerInput.update(delta, false, false, !consoleOpen,
            player.isDead() || consoleOpen || freeCamera, hooks);
        frameDelta = delta;
        if (!consoleOpen && !freeCamera && !player.isDead() && hooks.isActionPressed(4)) {
            toggleVehicleSeat();
        }
        inputEndNanos = System.nanoTime();
        StatusEffects.tickEffects(effects, delta);
        boolean wasOnGround = player.onGround;
        float startVy = player.vy;
        float startX = player.getCenterX();
        // The simulator's dive and jump-held inputs, then the jump press as its fly input.
        FrameSimulator.SimulationResult result = simulator.simulate(player, effects, world, delta, 1f, pointerX,
            input.left, input.right, input.jumping, input.down, input.jumpPressed, input.climbing, vehicleId,
            vehicleTimers, hooks, hooks, hooks, hooks);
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
        // The pointer for the info box's Cell line; ScreenController takes this over with the interaction issue.
        mouseTracker.updateMouseState(true, null, camera, hooks);
        walkPhase += Math.abs(player.vx) * delta * 0.35f;
        playPlayerSounds(wasOnGround, startVy, startX);
        if (freeCamera) {
            moveFreeCamera(delta);
        } else {
            camera.zoom = 1f;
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
        updateWeapons(delta);
        revealAround((int) Math.floor(camera.position.x), (int) Math.floor(camera.position.y));
        decorateNearChunks();
        limitEntities();
        fireAmbience.update(delta, player, world, firePlayback);
        acidAmbience.update(delta, player, world, acidPlayback);
        liquidAmbience.update(delta, player, world, liquidPlayback);
        updateEndNanos = System.nanoTime();
        frameTimed = true;
    }

    /** Splash, landing, footstep and hurt sounds of this frame's move. */
    private void playPlayerSounds(boolean wasOnGround, float startVy, float startX) {
        long now = TimeUtils.millis();
        float x = player.getCenterX();
        Material atFeet = Material.fromId(world.getTile((int) Math.floor(x), (int) Math.floor(player.y + 0.1f)));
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
        InputRouter.InputAction action = InputRouter.resolveAction(ScreenState.RUNNING, false, false, false, false, false,
            player.isDead(), consoleOpen, keyJustPressed.test(Input.Keys.C), keyJustPressed.test(Input.Keys.ESCAPE));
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
            ScriptHost.register(result.text, scriptApi);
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
        if (hooks.isActionHeld(0) || Gdx.input.isKeyPressed(Input.Keys.LEFT)) {
            camera.position.x -= step;
        }
        if (hooks.isActionHeld(1) || Gdx.input.isKeyPressed(Input.Keys.RIGHT)) {
            camera.position.x += step;
        }
        if (hooks.isActionHeld(3) || Gdx.input.isKeyPressed(Input.Keys.UP)) {
            camera.position.y += step;
        }
        if (hooks.isActionHeld(2) || Gdx.input.isKeyPressed(Input.Keys.DOWN)) {
            camera.position.y -= step;
        }
    }

    /** InputActionResolver's FREE_CAMERA_ZOOM: a scroll step zooms the free camera by 10%. */
    public void zoomFreeCamera(float amountY) {
        camera.zoom = MathUtils.clamp(camera.zoom * (1f + 0.1f * amountY), 0.5f, 2f);
    }

    /** ScriptBridge's UnitKiller: the player's health before the kill. */
    private int killPlayer(Player target) {
        int before = target.health;
        target.health = 0;
        target.damageSource = "console";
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
        if (entity != null) {
            // Despite its name, tickEntity sets a new entity's starting state from the seed.
            EntityTicker2.tickEntity(entity, seed, entityInit);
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
        int vehicleType = vehicleTypeOf(token);
        if (vehicleType >= 0) {
            return spawnVehicle(vehicleType, x, y) != null;
        }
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

    private void revealAround(int tileX, int tileY) {
        ChunkRevealer.revealCircle(exploredChunks, 5, 32, tileX, tileY, FOG_REVEAL_RADIUS, fogDirty::add);
    }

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
                camera.position.x, camera.position.y, camera.viewportHeight, seed, frame, 1f, 1f, 1f);
        }
        long skyEnd = System.nanoTime();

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
        drawEntities(shapes, batch);
        tileLayer.render(batch, camera, world.getChunks(), chunkTextures, fogEnabled ? fogTextures : null, 1f, seed,
            false, null, null, 0, fogEnabled, false, null);
        drawWeapons(shapes, batch);
        drawPlayer(shapes);
        drawVehicles(shapes);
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
        // Floating texts live in the figure's pixel space (drawPlayer set figureMatrix this frame).
        FloatingTextRenderer.renderFloatingTexts(batch, figureMatrix, font, glyphs, floatingTexts, PIXELS_PER_CELL, 28f,
            TEXT_LIFETIME);
        if (!cinematicMode && !player.isDead()) {
            hudShapes = shapes;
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
                0, entities.size(), EntityLimits.countRelevant(entities), npcs, 0, 0, 0);
            batch.end();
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

    /** Fills the frame's RenderState: status panel, O2 bar, info box, effects, item card, minimap and perf box. */
    private RenderState buildHudState(BitmapFont font, OrthographicCamera screenCamera, int width, int height) {
        minimap.expanded = minimapVisible;
        minimap.setRefreshThreshold(minimapMode == MinimapMode.FAST ? 0.05f : minimapMode == MinimapMode.SLOW ? 1f : 0.25f);
        PanelBounds map = minimap.layout(minimapBounds, width, height, 10f, 0f, 252f, 150f, 120f, 26f, 6f, 22f, 14f);
        MouseStateTracker.MouseState hover = mouseTracker.updateTileUnderCursor(1f, camera, hooks);
        LabelSet lines = infoLines.buildPanel(player, freeCamera, runProgress.getPoints(), true, hover.tileValid,
            hover.tileX, hover.tileY, hover.tileContent.name(), hover.tileName, null, 0,
            "[" + KeyBindings.keyName(keyCodes[4]) + "]");
        boolean damageShown = damageFlash > 0f && lastDamage > 0;
        // No hotbar panel yet (inventory issue): its box is 0 by 0. The perf frame stops left of the minimap.
        hudTarget = hudLayout.layout(0f, 0f, 0f, 0f, width, height, 0f, map.x, debugOverlayVisible, lines, infoExpanded,
            damageShown, lastDamage, true, font.getLineHeight(), this::textWidth);
        // By what LayerBundle does with them: no console dialog, screen size, the player panel as anchor,
        // no pickups or log rows, effects listed, no stun, the mounted vehicle: heat, overheat, jet time, jet lockout.
        LayerBundle.Result hudLayers = layers.build(false, width, height, hudTarget.shape, null, null, true, effects,
            0f, 0f, mountedVehicle(), vehicleHeat(), vehicleTimers.flashTime, vehicleTimers.cycleTime,
            vehicleTimers.flashTime);
        BreathSimulator.BreathState breath = gasExposure.effects.breath();
        BreathSimulator.BreathSettings air = gasTuning.breath;
        // buildState's names mislead; read as: showLabels = minimap open, layoutScale = O2 ratio, showHud = O2 bar
        // shown, hoverIndex = score, barsVisible = perf box, showOutlines = info box, showDecor = info box
        // expanded, showOverlay = FPS, viewportX..rowCount and showMinimap = perf text figures and VSync,
        // labelScale = damage line timer, selectedSlot = last damage.
        return stateBuilder.buildState(screenCamera, camera, 1f, minimapVisible, player, hudPainter, hudTarget, map,
            hudLayers, lines, heldItemCard(hudTarget.shape, width, height), noHover, null, null, noContainer, null,
            null, minimap, hudMouseX, hudMouseY, 0f, 0f, 0f,
            BreathSimulator.ratio(breath.pressure, air.pressureCap),
            BreathSimulator.isAirSafe(breath.grounded, breath.pressure, air.pressureCap, breath.slideTime),
            runProgress.getPoints(), debugOverlayVisible, true, infoExpanded, showFps, vsync, damageFlash, lastDamage,
            perf, 0, world.getLoaderCount(), simTps, 0, 0, null, null, null, null, null, width, height);
    }

    /** The selected hotbar stack as a card beside the player panel, or null with an empty hand. */
    private ItemSlot heldItemCard(Anchor anchor, int width, int height) {
        ItemStack stack = player.hotbar.getSelectedItem();
        if (stack == null || stack.type == null || stack.isEmpty()) {
            return null;
        }
        Item item = stack.type;
        String type = TooltipText.describeType(item);
        String use = TooltipText.describeUse(item);
        String footer = stack.count > 1 ? "x" + stack.count : "";
        TooltipLayout.layoutTooltip(cardBounds, anchor, item.getDisplayName(), type, use == null ? "" : use, footer,
            width, height, 0f, 0f, 0f, 0f, 0f, 0f, this::textWidth);
        return heldCard.setAll(item, item.getDisplayName(), type, use == null ? "" : use, footer, false, false, false,
            1f, cardBounds);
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
        HitBox info = hudTarget.bounds;
        if (inside(hudMouseX, hudMouseY, info.hitX, info.hitY, info.hitSize, info.hitSize)) {
            infoExpanded = !infoExpanded;
        } else if (inside(hudMouseX, hudMouseY, minimapBounds.closeX, minimapBounds.closeY, minimapBounds.closeSize,
                minimapBounds.closeSize)) {
            minimapVisible = !minimapVisible;
        }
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

    private float textWidth(String text) {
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
        FigureRenderer.drawFigure(shapes, player, PIXELS_PER_CELL, pointerX < player.getCenterX(), pose, false,
            walkPhase, Gdx.graphics.getDeltaTime(), frame, sway, placement);
        // The held item's arm toward the pointer cell (figure pixels); nothing is drawn until the items issue passes the item.
        LimbRenderer.drawLimb(shapes, null, placement, (int) Math.floor(pointerX), (int) Math.floor(pointerY),
            PIXELS_PER_CELL, false, false, 0f, 0f, 0f, false, 0f, 0f, frame / 60f, limb);
        shapes.end();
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
        roomSettings.roomMinHeight = 4;
        roomSettings.roomPadding = 1;
        roomSettings.edgeMargin = 2;
        roomSettings.minDepth = 14;
        roomSettings.maxDepth = 60;
        roomSettings.maxRunLength = 3;
        roomSettings.variantCount = 4;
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
                this::countRelevant, 360, this::unit, this::findStationSite, this::findStructureFloor,
                this::hasEntityIn, this::canPlaceFeature, this::spawnFeature);

        // The layers get (chunk, base footprint width, base footprint height, salted seed).
        clusters.groundSpawner = (chunk, w, h, s) -> LootPlacer.tryPlaceLootChest(chunk, w, h, s, stageDensity,
            this::unit, this::floorFromTop, this::canPlaceFeature, this::spawnFeature);
        clusters.wallSpawner = (chunk, w, h, s) -> DataTerminalPlacer.placeTerminal(chunk, s, stageDensity,
            this::floorFromTop, this::canPlaceFeature, this::spawnFeature);
        clusters.ceilingSpawner = (chunk, w, h, s) -> LootPlacer.tryPlaceFurnace(chunk, w, h, s, stageDensity,
            this::unit, this::floorFromTop, this::canPlaceFeature, this::spawnFeature);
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
                this::unit, (cc, x) -> floorIn(cc, x, 3, true), this::isNearPlayer, this::isEntityAt,
                this::canPlaceFeature, this::spawnFeature),
            this::placeHiddenRoom,
            () -> EntityLimits.hasSpawnRoom(entities, EntityType.WORKBENCH, chunk.chunkX, chunk.chunkY, null),
            (c, s, d) -> {
                stageDensity = d;
                ClusterSpawner.spawnClusters(c, s, baseFootprintWidth(), baseFootprintHeight(), clusters);
            },
            // The NPC, turret, mine and spawner stages (FeaturePlacer, FeaturePlacer2) come with the NPC issue.
            null, null);
        // Flora and carved rooms live in the chunk's cells, so the chunk is kept when unloaded.
        world.dirtyChunks.add(key);
    }

    /** Flora patterns; FeatureDecorator's cells span chunks, so it takes the world seed. */
    private void placePatches(Chunk chunk, long chunkSeed, float density) {
        int[] surface = new int[32];
        String[] biomes = new String[32];
        for (int x = 0; x < 32; x++) {
            int worldX = (chunk.chunkX << 5) + x;
            surface[x] = world.getLayer(worldX);
            biomes[x] = world.getTileName(worldX);
        }
        FeatureDecorator.placeFeatures(chunk, seed, surface, biomes, this::isStructureCell);
    }

    /** A hidden room with a puzzle door and a chest, where RoomPlacer plans one for this chunk. */
    private void placeHiddenRoom(Chunk chunk, long chunkSeed, float density) {
        RoomPlacer.Placement room = RoomPlacer.place(chunk, roomSettings, this::unit, world::getLayer, this::isSolidRock);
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
            && !StructureFit.overlapsStructure(x, baseY, width, height, roomFit, this::unit, world::getLayer,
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

    /** Uniform in [0, 1) from a seed. */
    private double unit(long s) {
        return (Hashing.hash(s, 0L, 0L) >>> 11) * 0x1.0p-53;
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
            return unit(s);
        }

        @Override
        public float randomFloatSeed(long s) {
            return (float) unit(s);
        }

        @Override
        public float speedFor(int typeId) {
            return EnemyStats.speedScale(EnemyType.fromTypeId(typeId));
        }

        @Override
        public float minSpeed() {
            return configs.npc.walkSpeed * 0.85f;
        }

        @Override
        public float maxSpeed() {
            return configs.npc.walkSpeed * 1.15f;
        }

        @Override
        public int levelFor(int typeId, Faction team) {
            int health = EnemyStats.health(EnemyType.fromTypeId(typeId));
            return health > 0 ? health : 40;
        }

        @Override
        public float rollFor(int typeId, long id) {
            return configs.npc.thinkMin + (float) unit(Hashing.hash(seed, id, typeId)) * (configs.npc.thinkMax - configs.npc.thinkMin);
        }

        @Override
        public float rollForSeed(int typeId, long id, Faction team) {
            return rollFor(typeId, id ^ ((long) team.ordinal() << 40));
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

        @Override
        public float rollDelay(int typeId, long id) {
            return configs.npc.fireCooldownMin
                + (float) unit(Hashing.hash(seed ^ 0x3D1L, id, typeId)) * (configs.npc.fireCooldownMax - configs.npc.fireCooldownMin);
        }

        @Override
        public void attach(GameObject entity) {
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
        world.stop();
        minimap.dispose();
        sounds.reset();
        chunkTextures.values().forEach(Texture::dispose);
        fogTextures.values().forEach(Texture::dispose);
        chunkTextures.clear();
        fogTextures.clear();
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
        tickReloads(delta);
        // Touch is "the game has the input"; the inventory, selection, map and pause flags come
        // with their issues. The tile size in world units is 1 and the world camera unprojects both.
        screenController.update(delta, !player.isDead() && !consoleOpen, false, false, false, false, false, 1f, camera, camera,
            screenScaler, entities, player, 0f);

        Projectiles.updateParticles(bullets, delta, this::traceShot);
        Projectiles.updateProjectiles(projectiles, delta, -Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, Float.MAX_VALUE,
            this::steerProjectile,
            type -> ProjectileConfig.triggerFor(type, weaponConfig.projectileDefs),
            (fromX, fromY, toX, toY, radius, ownerId) -> HitTests.sweepEntities(fromX, fromY, toX, toY, radius, entities, ownerId),
            (fromX, fromY, toX, toY, radius) -> HitTests.sweepTerrain(fromX, fromY, toX, toY, radius, player),
            (x, y) -> materialAtPoint(x, y).isAcid(),
            this::isSolidAt,
            (projectile, x, y) -> HitTests.slideMover(projectile, x, y, this::isSolidAt),
            this::explode);
        shotTrails.update(delta, bullets, projectiles, random);
        ParticleSpawner2.updateParticles(flares, delta);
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
        FireSim.advanceEmbers(embers, delta, 22f, 0.976f, this::isSolidAt,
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
            case PLACE_FRIENDLY_TURRET -> TurretPlacer.placeTurret(held.type, tileX, tileY, turretHost);
            case PLACE_DYNAMITE -> MinePlacer.placeMine(held.type, TrapKind.DYNAMITE, tileX, tileY, mineHost);
            case PLACE_C4 -> MinePlacer.placeMine(held.type, TrapKind.C4, tileX, tileY, mineHost);
            case PLACE_HEAVY_CHARGE -> MinePlacer.placeMine(held.type, TrapKind.HEAVY_CHARGE, tileX, tileY, mineHost);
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
        Item drop = Item.fromTile(material);
        if (drop != null) {
            giveItem(drop, 1);
        }
        ParticleSpawner2.spawnDebris(flares, random, 2400, x + 0.5f, y + 0.5f, 1, 3, material, 1f);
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
        boolean inPlayer = x + 1 > player.x && x < player.x + player.profile.width
            && y + 1 > player.y && y < player.y + player.profile.height;
        if (inPlayer && !item.tile.isFluid()) {
            return;
        }
        world.replaceTile(x, y, item.tile.id);
        consumeItem(item);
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
        float top = Math.max(tileY, camera.position.y + camera.viewportHeight * 0.5f) + 6f;
        for (int i = 0; i < 5; i++) {
            Projectile shell = new Projectile(tileX + 0.5f + (i - 2) * 2.5f, top + i * 3f, 0f, -30f, ProjectileType.MORTAR_SHELL, 1f);
            shell.trigger = TriggerMode.CONTACT;
            EntitySpawner.addItem(projectiles, 96, shell);
        }
    }

    /** A station kit: paid first, refunded through WorldView.consumeItem when no spot is free. */
    private void placeStation(EntityType type, Item kit) {
        float[] size = stationHost.getFootprint(type);
        if (size == null || !stationHost.canAfford(kit)) {
            return;
        }
        consumeItem(kit);
        float[] spot = stationHost.findPlacementSpot((int) Math.floor(player.getCenterX()), (int) Math.floor(player.y),
            size[0] * 0.5f, size[1]);
        if (spot == null) {
            stationHost.consumeItem(kit);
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
            state.ammo += ammo == null ? need : takeItems(ammo, need);
        }
    }

    /** A shot's path this step; true ends the shot (entity hit, blocking cell, penetration spent). */
    private boolean traceShot(Shooter shot, float fromX, float fromY, float toX, float toY) {
        return ShotTracer.traceLine(shot, fromX, fromY, toX, toY, weaponConfig.weapons.speed,
            (s, x, y) -> ShotTracer.checkEntityTargets(s, x, y, this::shotHitsPlayer, this::shotHitsFriend,
                this::shotHitsEnemy, this::shotHitsContainer),
            (x, y) -> Material.fromId(world.getTile(x, y)),
            (s, x, y, tile) -> ShotTracer.applyShotEffects(s, x, y, tile,
                (weapon, material) -> ShotTracer.penetratesTile(weapon, material, random::nextFloat),
                this::shatterCell, this::paintCell, random::nextFloat),
            random::nextFloat);
    }

    /** NPC shots: the player. */
    private boolean shotHitsPlayer(Shooter shot, float x, float y) {
        if (player.isDead() || x < player.x || x > player.x + player.profile.width || y < player.y
            || y > player.y + player.profile.height) {
            return false;
        }
        player.applyDamage(shot.maxHealth, shot.label.contains("Turret") ? DeathCause.SHOT_BY_TURRET : DeathCause.SHOT_BY_NPC,
            shot.label);
        return true;
    }

    /** NPC shots: friendly NPCs and turrets. */
    private boolean shotHitsFriend(Shooter shot, float x, float y) {
        GameObject friend = entityAt(x, y, e -> (e.kind == EntityType.NPC || e.kind == EntityType.TURRET)
            && e.team == Faction.FRIEND && e.health > 0 && e.active);
        if (friend == null) {
            return false;
        }
        hitEntity(friend, shot.maxHealth, shot.width, shot.height, false);
        return true;
    }

    /** Player shots: NPCs and turrets that are not on the player's side. */
    private boolean shotHitsEnemy(Shooter shot, float x, float y) {
        GameObject enemy = entityAt(x, y, e -> (e.kind == EntityType.NPC || e.kind == EntityType.TURRET)
            && e.team != Faction.FRIEND && e.health > 0 && e.active);
        if (enemy == null) {
            return false;
        }
        hitEntity(enemy, shot.maxHealth, shot.width, shot.height, true);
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
        hitEntity(box, shot.maxHealth, shot.width, shot.height, true);
        return true;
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

    private GameObject lockableAt(float x, float y) {
        return entityAt(x, y, TargetUtils::isValidTarget);
    }

    /** A shot breaks a cell: liquids only splash, everything else is cleared with a few chips. */
    private void shatterCell(int x, int y, Material tile, float chipChance) {
        if (!tile.isFluid() && tile != Material.BEDROCK) {
            world.replaceTile(x, y, Material.EMPTY.id);
        }
        if (random.nextFloat() < chipChance) {
            ParticleSpawner2.spawnDebris(flares, random, 2400, x + 0.5f, y + 0.5f, 1, 2, tile, 0.8f);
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
            (x, y) -> ParticleSpawner2.spawnPuff(flares, random, 2400, x, y, Material.SMOKE, 0.35f));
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
            playSound(kind == TrapKind.LANDMINE ? "explosion_mine_landmine" : kind == TrapKind.CLAYMORE ? "explosion_mine_claymore"
                : kind == TrapKind.TRIPWIRE ? "explosion_mine_tripwire" : "explosion_mine", x, y);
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

    /** Thrown mines fly under gravity until they rest on a cell. */
    private void stepThrown(GameObject entity, float delta) {
        if (entity.onGround && entity.velX == 0f && entity.velY == 0f) {
            return;
        }
        entity.velY = Math.max(-32f, entity.velY - 34f * delta);
        float nextX = entity.x + entity.velX * delta;
        if (isBoxBlocked(nextX, entity.y, entity.width, entity.height)) {
            entity.velX = 0f;
        } else {
            entity.x = nextX;
        }
        float nextY = entity.y + entity.velY * delta;
        if (isBoxBlocked(entity.x, nextY, entity.width, entity.height)) {
            entity.onGround = entity.velY <= 0f;
            entity.velY = 0f;
            entity.velX *= 0.6f;
            if (Math.abs(entity.velX) < 0.05f) {
                entity.velX = 0f;
            }
        } else {
            entity.y = nextY;
            entity.onGround = false;
        }
    }

    /** Friendly turrets fire at the nearest enemy in sight; destroyed ones are removed. */
    private void updateTurrets(float delta) {
        for (int i = entities.size() - 1; i >= 0; i--) {
            GameObject turret = entities.get(i);
            if (turret.kind != EntityType.TURRET) {
                continue;
            }
            if (turret.dead) {
                ParticleSpawner2.spawnPuff(flares, random, 2400, turret.x, turret.y + turret.height * 0.5f, Material.SMOKE, 1f);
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
                weapon, distance / 54f + 0.1f, ProjectileOwner.PLAYER, null, false, TurretLogic.scaleDamage(6, weapon), "Turret");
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
            if (isSolidAt(fromX + dx * i / steps, fromY + dy * i / steps)) {
                return false;
            }
        }
        return true;
    }

    private void droneExpired(GameObject drone) {
        ParticleSpawner2.spawnPuff(flares, random, 2400, drone.x, drone.y + drone.height * 0.5f, Material.SMOKE, 0.6f);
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
        FloatingTextRenderer.advanceFloatingTexts(floatingTexts, delta, 0.95f);
    }

    private void hitEntity(GameObject entity, int damage, float forceX, float forceY, boolean byPlayer) {
        if (entity == null || damage <= 0 || entity.invulnerable) {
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

    private boolean isSolidAt(float x, float y) {
        return isSolidCell((int) Math.floor(x), (int) Math.floor(y));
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
        turret.ticks = 160;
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

    /** Mined material and other gains go to the hotbar first, then the backpack. */
    public void giveItem(Item item, int count) {
        int left = player.hotbar.addItems(item, count);
        if (left > 0) {
            player.backpack.addItems(item, left);
        }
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
            ParticleSpawner2.spawnDebris(flares, random, 2400, tx + 0.5f, ty + 0.5f, 1, 2, material, 1f);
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
            TrajectoryRenderer2.drawTrajectory(shapes, camera, screenCamera, player, action, 1f, PIXELS_PER_CELL,
                pendingThrow.amount / 1.85f, hoverTileX, hoverTileY, 1f, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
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
        float halfW = camera.viewportWidth * 0.5f + margin;
        float halfH = camera.viewportHeight * 0.5f + margin;
        return maxX >= camera.position.x - halfW && minX <= camera.position.x + halfW
            && maxY >= camera.position.y - halfH && minY <= camera.position.y + halfH;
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

    // ===================== Vehicles (issue 13) =====================

    /** Vehicle boxes from VehicleTypes.scaleSize; GUESS, chosen so the seat offsets of VehicleTracker put the rider inside. */
    private static final float VEHICLE_BASE_WIDTH = 4.2f;
    private static final float VEHICLE_BASE_HEIGHT = 3.4f;
    /** One world vehicle slot per this many columns; GUESS. */
    private static final int VEHICLE_SLOT_WIDTH = 192;
    private static final long VEHICLE_SALT = 0x5EB1C1E5L;
    /**
     * The row of a vehicle slot's spawnedChunks mark (saved with the run): no chunk row is this low,
     * so ChunkCleaner never culls it. Not MIN_VALUE: ChunkCleaner's Math.abs(cy - cameraCY) overflows there.
     */
    private static final int VEHICLE_MARK_ROW = Integer.MIN_VALUE / 2;
    /** How far from a vehicle's centre the player may stand to get in, in cells; GUESS. */
    private static final float ENTER_REACH = 2.5f;
    private static final float REPAIR_REACH = 8f;
    /** HazardDamage and HazardTicker sample every 2nd frame per object; the cooldowns are the player's (GasTuning). GUESS. */
    private static final int HAZARD_CADENCE = 2;
    /** The mech's jets refill this many seconds of burn per second on the ground; GUESS. */
    private static final float JET_RECHARGE = 1.35f;
    /** A microcraft takes hull damage when a step loses more speed than this; GUESS. */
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
    // These three constructors ignore their arguments and keep fixed tuning.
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
     * float), container pushes, chest hazards, world vehicle slots, toolbox repair and the HUD status.
     * Runs after FrameSimulator, so the mounted vehicle already sits under the player.
     */
    private void updateVehicles(float delta) {
        spawnWorldVehicles();
        boolean captured = consoleOpen || player.isDead();
        // Mouse buttons 4 and 5 are the side buttons (BACK, FORWARD), as issue 9's MouseStateTracker context reads them.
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
            } else if (entity.kind == EntityType.CONTAINER && entity.active && entity.health > 0) {
                // The "fluid" argument is the container's body variant: FluidStateUtil's tables take 0..3, not the packed depth.
                // GUESS: tractionOn false until the physics issue says when a container grips (held?).
                CollisionResolver3.resolveVehicleOverlaps(entity, entities, FluidStateUtil.unpackLevel(entity.depth, 0, 3), false,
                    vehicleTracker, player, this::isBoxBlocked, (box, variant, vx, vy) -> {
                        box.velX += vx;
                        box.velY += vy;
                    });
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

    /** The OH bar: the weapons' order budget against the largest step (the pod's 0.34 s). GUESS: nothing else heats. */
    float vehicleHeat() {
        return vehicleBudget.tertiary / 0.34f;
    }

    /** Left mouse held with the toolbox on foot: one repair step on the damaged vehicle under the pointer per repair time. */
    private void updateToolboxRepair(float delta) {
        ItemStack tool = player.hotbar.getSelectedItem();
        boolean using = !player.isDead() && !consoleOpen && mountedVehicle() == null && tool != null
            && tool.type == Item.TOOLBOX && Gdx.input.isButtonPressed(Input.Buttons.LEFT);
        GameObject target = using ? RepairHost.findTarget(repairHost, pointerX, pointerY, REPAIR_REACH) : null;
        if (target == null) {
            repairTimer = 0f;
            return;
        }
        repairTimer += delta;
        // getCraftingTimeAt = VehicleRepairs.repairTicks, halved by work gloves. GUESS: ticks of the 30 Hz cell step.
        float interval = ToolboxDurability.getCraftingTimeAt(target, player) * SIM_STEP;
        if (repairTimer >= interval) {
            repairTimer -= interval;
            RepairHost.repair(repairHost, target);
        }
    }

    /**
     * One vehicle slot per VEHICLE_SLOT_WIDTH columns, decided once (the mark is saved with
     * spawnedChunks): VehicleTypes.typeHash picks the kind; the sub pod only where water stands
     * over the ground, the others only on dry ground. Half the slots stay empty.
     */
    private void spawnWorldVehicles() {
        int slot = Math.floorDiv((int) Math.floor(player.getCenterX()), VEHICLE_SLOT_WIDTH);
        for (int s = slot - 1; s <= slot + 1; s++) {
            long mark = ChunkManager.packKey(s, VEHICLE_MARK_ROW);
            int x = s * VEHICLE_SLOT_WIDTH + VEHICLE_SLOT_WIDTH / 2;
            int surface = world.getLayer(x);
            if (spawnedChunks.contains(mark) || !world.isChunkLoaded(x, surface) || !world.isChunkLoaded(x, surface + 24)) {
                continue;
            }
            spawnedChunks.add(mark);
            if ((Hashing.hash(seed ^ VEHICLE_SALT, s, 1) & 1L) != 0L) {
                continue;
            }
            int type = VehicleTypes.typeHash(seed, s, 0, VEHICLE_SALT);
            // The generator's sea level is 0: a lower surface is a lake or sea bed.
            boolean wet = surface < -2;
            if ((VehicleTypes.typeOf(type) == VehicleType.SUBMARINE_POD) != wet) {
                continue;
            }
            spawnVehicle(type, x + 0.5f, surface + 1f);
        }
    }

    /**
     * A vehicle of kind type (depth: 0 microcraft, 1 earthdrill, 2 mech, 3 hover tank, 4 sub pod)
     * centred on x, its base at the first free spot from y up; full hull, ammo and fuel. Null when
     * there is no room.
     */
    GameObject spawnVehicle(int type, float x, float y) {
        float width = VehicleTypes.scaleSize(VEHICLE_BASE_WIDTH, type);
        float height = VehicleTypes.scaleSize(VEHICLE_BASE_HEIGHT, type);
        float baseY = y;
        while (isBoxBlocked(x, baseY, width, height)) {
            baseY += 1f;
            if (baseY > y + 24f) {
                return null;
            }
        }
        GameObject vehicle = spawnEntity(EntityType.VEHICLE, x, baseY, width, height, type);
        if (vehicle == null) {
            return null;
        }
        if (vehicle.ticks <= 0) {
            // What EntityTicker2's VEHICLE branch does, for a spawnEntity that does not run it.
            vehicle.active = true;
            vehicle.stackLimit = 1;
            vehicle.ticks = VehicleTypes.hullCapacity(type);
            vehicle.health = vehicle.ticks;
        }
        VehicleResources.resetVehicle(vehicle);
        return vehicle;
    }

    /** Console tokens of `spawn <vehicle>` (SpawnCommand) to the vehicle kind, or -1. */
    private static int vehicleTypeOf(String token) {
        return switch (token) {
            case "microcraft" -> 0;
            case "earthdrill" -> 1;
            case "mech" -> 2;
            case "hovertank" -> 3;
            case "subpod" -> 4;
            default -> -1;
        };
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

    /** How deep the vehicle's middle is under the water surface; 0 out of water. */
    private float depthUnderSurface(GameObject vehicle) {
        float middle = vehicle.y + vehicle.height * 0.5f;
        if (!isVehicleSubmerged(vehicle)) {
            return 0f;
        }
        float surface = waterSurfaceAbove(vehicle.x, middle, 48);
        return Float.isFinite(surface) ? surface - middle : 48f;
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
            (minX, minY, maxX, maxY, margin) -> maxX >= (camera.position.x - halfW) * PIXELS_PER_CELL - margin
                && minX <= (camera.position.x + halfW) * PIXELS_PER_CELL + margin
                && maxY >= (camera.position.y - halfH) * PIXELS_PER_CELL - margin
                && minY <= (camera.position.y + halfH) * PIXELS_PER_CELL + margin,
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
            // GUESS: a parked vehicle buried by falling cells climbs out a cell at a time.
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
            if (!materialAt((int) Math.floor(vehicle.x), (int) Math.floor(vehicle.y)).isLiquid()) {
                return 0f;
            }
            float surface = waterSurfaceAbove(vehicle.x, vehicle.y, 48);
            return Float.isFinite(surface) ? surface - vehicle.y : 48f;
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
            // GUESS: the mech's shoulder guns fire minigun rounds.
            WeaponFire.fireTwinBarrels(unit, targetX, targetY, WeaponType.SHOOT_MINIGUN,
                weaponConfig.projectileStats.get(WeaponType.SHOOT_MINIGUN), weaponConfig.weapons, vehicleMuzzle,
                random::nextFloat, this);
        }

        @Override
        public void commandSecondary(GameObject unit, int targetX, int targetY) {
            // GUESS: the hover tank's gun is a machine gun, the microcraft's a machine pistol.
            boolean hover = VehicleTypes.typeOf(unit.depth) == VehicleType.HOVER_TANK;
            WeaponType gun = hover ? WeaponType.SHOOT_MACHINE_GUN : WeaponType.SHOOT_MP;
            WeaponSpec spec = weaponConfig.projectileStats.get(gun);
            WeaponFire.fireWeapon(unit, targetX, targetY, gun, spec, weaponConfig.weapons, vehicleMuzzle, random::nextFloat, this);
            float dx = targetX + 0.5f - unit.x;
            float dy = targetY + 0.5f - (unit.y + unit.height * 0.5f);
            if (hover) {
                // GUESS: a target far off along one axis from the last gets a burst from the side port.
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
                // GUESS: no torpedo sound in sfx/; the hiss stands in.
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
            // The "particles" are the shots: size is the lifetime (bullet lifetime x fireDelay), as issue 9's pellets.
            // 2 + FireInterval.getCooldownTicks is issue 9's shotDamage; ShotPlanner scales it by the vehicle's tuning.
            int damage = Math.round(ShotPlanner.scaleByTuning(2 + FireInterval.getCooldownTicks(action),
                unit == null ? null : VehicleTypes.specOf(unit.depth)));
            for (int i = 0; i < count; i++) {
                EntitySpawner.addBullet(bullets, weaponConfig.shotLimit, x, y, vx, vy, action, size,
                    ProjectileOwner.PLAYER, null, false, damage, null);
            }
        }

        @Override
        public void emitSmoke(float x, float y, float dirX, float dirY, WeaponSpec weapon) {
            vehicleSmoke.add(new SmokePuff(x * PIXELS_PER_CELL, y * PIXELS_PER_CELL, dirX * 12f, dirY * 12f + 6f, 2f, 0.35f,
                0.35f, 0.2f));
        }

        @Override
        public void emitTrail(float x, float y, float dirX, float dirY, float ownerVx, float ownerVy, WeaponType action) {
            // The shots' trails come with the bullets (issue 9's ParticleSystem2 over the bullets list).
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
            // GUESS: each barrel pushes the rider (the body the mounted vehicle follows) back.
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
            VehicleController.VehicleHost, VehicleSetup.SetupHost, PoseCalculator.PoseSink, MouseStateTracker.InputContext {
        @Override
        public boolean isActionHeld(int action) {
            return Gdx.input.isKeyPressed(keyCodes[action]);
        }

        @Override
        public boolean isActionPressed(int action) {
            return Gdx.input.isKeyJustPressed(keyCodes[action]);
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
            // ChunkManager.getTileName(x) is the biome name of column x.
            return world.getTileName(tileX);
        }

        @Override
        public boolean isMouseButtonHeld(int button) {
            return false;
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
            // The mounted vehicle's handling (VehicleTypes.specOf); DEFAULT on foot.
            return vehicleTracker.getTrackedConfig(entities);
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
                isVehicleSubmerged(vehicle), depthUnderSurface(vehicle));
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
            // stop is a crash (GUESS: CRASH_SPEED, half a hull point per cell/s beyond it); a wreck throws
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

        @Override
        public void setFacing(boolean facing, float aimX, float aimY) {
        }

        @Override
        public void setAiming(boolean aiming, float aimX) {
        }

        @Override
        public void setFrame(int damage) {
        }

        @Override
        public void drawShadow(float x, float y, int damage) {
        }

        @Override
        public void setScale(float scale) {
        }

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
            // ChunkManager.getLayer(x) is the y of column x's top ground cell.
            return world.getLayer(x);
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
            return pendingKeys.size();
        }

        @Override
        public boolean needsRebuild(Chunk chunk) {
            return false;
        }

        @Override
        public void rebuild(Chunk chunk) {
        }

        @Override
        public boolean needsUpdate(Chunk chunk, float limit) {
            return true;
        }

        @Override
        public boolean isCached(long key) {
            return true;
        }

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
                pixels[i] = material == Material.EMPTY ? 0
                    : TileColors.tintPixel(material.color, material, worldX, worldY, 0, seed, 0, false, 1f, 1f, 1f);
            }
            return pixels;
        }

        @Override
        public void upload(Texture texture, int[] pixels) {
            Pixmap pixmap = new Pixmap(32, 32, Pixmap.Format.RGBA8888);
            for (int i = 0; i < pixels.length; i++) {
                pixmap.drawPixel(i & 31, 31 - (i >> 5), pixels[i]);
            }
            texture.draw(pixmap, 0, 0);
            pixmap.dispose();
        }

        @Override
        public void store(long key, Chunk chunk) {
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

        @Override
        public boolean isBlocked(int x, int y) {
            return false;
        }

        @Override
        public boolean isAnimating() {
            return player.isDead();
        }

        @Override
        public boolean isHovering() {
            return false;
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

        /** The throw's kick, as a short camera shake. */
        @Override
        public void setRecoil(float recoil) {
            shakeCamera(0.12f * recoil, 0.08f);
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
                (x, y, fx, fy, spec) -> ParticleSpawner2.spawnPuffDirected(flares, random, 2400, x, y, Material.FIRE,
                    0.3f * stats.knockback, fx, fy),
                (x, y, fx, fy, type) -> SparkSystem.spawnSparks(sparks, 0, random, x, y, fx, fy, player.vx, player.vy, 4),
                Game.this::playSound);
        }

        @Override
        public void playGrenadeSound(ProjectileType type, float x, float y) {
            destruction.playGrenadeSound(type, x, y);
        }

        /** The crater (cells damaged by power falling off from the centre), shake, shockwave and fireball. */
        @Override
        public void addRing(int cx, int cy, int size, float potency) {
            for (int dy = -size; dy <= size; dy++) {
                for (int dx = -size; dx <= size; dx++) {
                    float distance = (float) Math.sqrt(dx * dx + dy * dy);
                    if (distance <= size) {
                        destruction.damageTile(cx + dx, cy + dy, Math.round(potency * 100f * (1f - 0.5f * distance / size)));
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
            LabelRenderer.drawWorldLabel(x, y, radius, damage, type, source, mask, blastTargets);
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

    /**
     * LabelRenderer's explosion damage in this issue: the player and the hit objects. Positional
     * arguments: drawEntity(entity, damage, hitX, hitY, forceX, forceY, mask). PhysicsBodyAdapter
     * takes this over with the physics issue (it also pushes boulders).
     */
    private final class BlastTargets implements PhysicsHost {
        @Override
        public boolean isVisible() {
            return !player.isDead();
        }

        @Override
        public float getCenterX() {
            return player.getCenterX();
        }

        @Override
        public float getCenterY() {
            return player.y;
        }

        @Override
        public float getScale() {
            return player.profile.height;
        }

        /** The player takes the blast: damage, knock-back away from it, and the number. */
        @Override
        public int drawText(int power, DeathCause cause, String message, float targetX, float targetY, float dx, float dy) {
            int dealt = player.applyDamage(power, cause, message);
            float length = Math.max(0.001f, (float) Math.sqrt(dx * dx + dy * dy));
            float push = Math.min(14f, power * 0.2f);
            player.vx += dx / length * push;
            player.vy += dy / length * push + 2f;
            if (dealt > 0) {
                destruction.addTextEffect(targetX, targetY, 0f, dealt, DamageType.EXPLOSION, null, 1);
            }
            return dealt;
        }

        @Override
        public List<GameObject> getEntities() {
            return entities;
        }

        @Override
        public void drawVehicleEntity(GameObject entity, int power, float hitX, float hitY, float forceX, float forceY, String message) {
            hitEntity(entity, power, forceX, forceY, true);
        }

        @Override
        public void drawContainerEntity(GameObject entity, int power, float hitX, float hitY, float forceX, float forceY, String message) {
            hitEntity(entity, power, forceX, forceY, true);
        }

        @Override
        public void drawBoulderEntity(GameObject entity, int power, float hitX, float hitY, String message) {
            hitEntity(entity, power, 0f, 1f, true);
        }

        /** Boulders are Box2D bodies: PhysicsBodyAdapter pushes them (physics issue). */
        @Override
        public void pushBoulder(GameObject boulder, float impactX, float impactY, int power) {
        }

        @Override
        public void drawEntity(GameObject entity, int power, float hitX, float hitY, float forceX, float forceY, int mask) {
            hitEntity(entity, power, forceX, forceY, mask == 1);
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
            ParticleSpawner2.spawnDebris(flares, random, 2400, dropX, dropY, 1, dropCount, Material.STONE, 1f);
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
}
