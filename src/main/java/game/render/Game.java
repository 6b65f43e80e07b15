package game.render;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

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
        if (save == null) {
            runProgress.reset(player);
        } else {
            restore(save);
        }
        runTimeSeconds = runProgress.getElapsedSeconds();
        lastHealth = player.health;
        sounds.loadSounds(null);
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
        // Hazard tiles, then breath (drowning) and gases; MainApp's death check after update sees the result.
        gasExposure.render(player, delta, world::getTile, world::getTile, gasTuning, hazards, hazards, hazards);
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

    private void revealAround(int tileX, int tileY) {
        ChunkRevealer.revealCircle(exploredChunks, 5, 32, tileX, tileY, FOG_REVEAL_RADIUS, fogDirty::add);
    }

    /** Draws the sky, then the loaded chunks and the fog over them. */
    public void render(ShapeRenderer shapes, SpriteBatch batch, float screenWidth, float screenHeight) {
        camera.viewportWidth = screenWidth / PIXELS_PER_CELL;
        camera.viewportHeight = screenHeight / PIXELS_PER_CELL;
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
        drawPlayer(shapes);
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
        // no pickups or log rows, effects listed, no stun, no vehicle (heat, overdrive, ... 0).
        LayerBundle.Result hudLayers = layers.build(false, width, height, hudTarget.shape, null, null, true, effects,
            0f, 0f, null, 0f, 0f, 0f, 0f);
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
        PoseBuilder.fillPose(walkPhase, player.vy < 0f ? 1f : 0f, player.vx, player.vy, player.onGround, false, walkPhase, pose);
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
        EntityLimits.trimExcess(entities, player, false, null, 0, 0f, -1L, -1L, null);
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

    /** The player's input source and the simulator's hosts while the player is on foot. */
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
            return null;
        }

        @Override
        public VehicleTuning getHazards() {
            return VehicleTuning.DEFAULT;
        }

        @Override
        public void onStepApplied(float delta, float moveX, float jumpValue, float moveZ, boolean braking, boolean jumping) {
        }

        @Override
        public void syncVehicle(GameObject vehicle) {
        }

        @Override
        public boolean isSubmerged(GameObject vehicle) {
            return false;
        }

        @Override
        public boolean allowMovement(GameObject vehicle, float dt, float steer, float throttle) {
            return true;
        }

        @Override
        public boolean hasTraction(GameObject vehicle, float wear) {
            return true;
        }

        @Override
        public void onBlocked(GameObject vehicle) {
        }

        @Override
        public void applyRecoil(GameObject vehicle) {
        }

        @Override
        public void resetTimers() {
        }

        @Override
        public void markDirty() {
        }

        @Override
        public void beginFrame() {
        }

        @Override
        public GameObject currentVehicle() {
            return null;
        }

        @Override
        public void stepMicrocraft(GameObject vehicle, float steerAxis, float pitchAxis, float lookAxis, float boostAxis) {
        }

        @Override
        public void refreshVehicle(GameObject vehicle) {
        }

        @Override
        public void releaseGrip() {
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
}
