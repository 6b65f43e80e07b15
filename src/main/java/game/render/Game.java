package game.render;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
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
    private static final int FOG_REVEAL_RADIUS = 56;
    private static final int CONSOLE_MAX_LINES = 200;
    /** Free camera pan speed in cells per second at zoom 1. */
    private static final float FREE_CAMERA_SPEED = 60f;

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
    private final StatusEffects.EffectState effects = new StatusEffects.EffectState();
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
        if (save == null) {
            runProgress.reset(player);
        } else {
            restore(save);
        }
        runTimeSeconds = runProgress.getElapsedSeconds();
        lastHealth = player.health;
        sounds.loadSounds(null);
        // Argument order follows ScriptBridge's constructor; see ConsoleSink for which command
        // reaches which callback (save runs the start hook, load the end hook).
        this.scriptApi = new ScriptBridge(this::log, () -> player, null, this::killPlayer,
            () -> { if (saveHook != null) saveHook.run(); }, () -> { if (loadHook != null) loadHook.run(); },
            BuildInfo::isInstaller, () -> fogEnabled, on -> fogEnabled = on, () -> freeCamera, on -> freeCamera = on,
            consoleLines::clear, () -> runTimeSeconds, seconds -> runTimeSeconds = seconds,
            ParseUtils::parseMaterial, args -> TeleportCommand.teleport(args, consoleHooks),
            args -> BiomeTeleport.teleportToBiome(args, consoleHooks), consoleHooks::isWorldReady,
            player::getCenterX, () -> player.y, this::spawnNpcs, this::spawnStation, this::spawnContainer);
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
        fireAmbience.update(delta, player, world, firePlayback);
        acidAmbience.update(delta, player, world, acidPlayback);
        liquidAmbience.update(delta, player, world, liquidPlayback);
        updateNpcs(delta);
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
        return DoorSpawner.spawnEntity(entities, kind, x, y, width, height, depth, this::canSpawn, () -> nextEntityId++);
    }

    /** Whether the entity cap leaves room for one more of this kind (PlacementHostAdapter calls it too). */
    boolean canSpawn(EntityType kind) {
        return EntityLimits.hasSpawnRoom(entities, kind, 0, 0, null);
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
        tileLayer.render(batch, camera, world.getChunks(), chunkTextures, fogEnabled ? fogTextures : null, 1f, seed,
            false, null, null, 0, fogEnabled, false, null);
        drawNpcs(shapes, batch);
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
            perfText.fillFrom(true, perf, 0, world.getLoaderCount(), simTps, 0, 0, vsync);
            // Until the HUD draws PerfOverlayText (HudPainter.drawStatusText), its lines go in the top-left corner.
            String[] lines = {perfText.cpuLine, perfText.backendLine, perfText.updateLine, perfText.renderLine,
                perfText.memoryLine, perfText.gpuLine, perfText.threadLine, perfText.simLine, perfText.capsLine};
            float y = screenCamera.viewportHeight - 16f;
            for (String line : lines) {
                font.draw(batch, line, 10f, y);
                y -= 18f;
            }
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
        shapes.end();
    }

    private boolean isChunkOnScreen(Chunk chunk, float viewScale) {
        float halfW = camera.viewportWidth * 0.5f * viewScale * camera.zoom;
        float halfH = camera.viewportHeight * 0.5f * viewScale * camera.zoom;
        float cx = chunk.chunkX * 32f + 16f;
        float cy = chunk.chunkY * 32f + 16f;
        return Math.abs(cx - camera.position.x) <= halfW + 16f && Math.abs(cy - camera.position.y) <= halfH + 16f;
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
        pathPool.shutdownNow();
        sounds.reset();
        chunkTextures.values().forEach(Texture::dispose);
        fogTextures.values().forEach(Texture::dispose);
        chunkTextures.clear();
        fogTextures.clear();
    }

    // ---------------------------------------------------------------- NPCs (issue 11)
    /** Seconds a corpse stays on the ground. */
    private static final float CORPSE_SECONDS = 30f;
    /** Body used to look for a standing spot before the NPC type is known. */
    private static final Spawn.Placement HUMAN_PLACEMENT = new Spawn.Placement(2.6f, 4.0f);
    private static final Spawn.Placement BOSS_PLACEMENT = new Spawn.Placement(3.6f, 5.0f);

    /** NPC tunables from config/npc.json. */
    public final NpcConfig npcConfig;
    /** Live bullets: x/y position, width/height velocity, radius lifetime, maxHealth damage. */
    public final List<Shooter> bullets = new ArrayList<>();
    /** NPC sprite sheets; MainApp sets it after creating the game, null in headless tests. */
    public GameTextures textures;
    /** Id of the trader the player last talked to, -1 for none; the items issue's trader panel reads it. */
    public long traderNpcId = -1L;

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

    /** One NPC frame: spawning, the path grid, every NPC and turret, drones, bullets, deaths, corpses. */
    private void updateNpcs(float delta) {
        npcClock += delta;
        spawnAroundPlayer(delta);
        updatePathGrid(delta);
        pairer.assignPairs(entities);
        for (int i = 0; i < entities.size(); i++) {
            GameObject e = entities.get(i);
            if ((e.kind != EntityType.NPC && e.kind != EntityType.TURRET) || e.health <= 0) {
                continue;
            }
            // Friends and traders, turrets, flyers, then ground enemies; all NPC branches share updateNpc.
            ActionDispatcher.dispatchAction(e, delta, e.kind == EntityType.NPC && e.team != Faction.ENEMY,
                e.kind == EntityType.TURRET, e.kind == EntityType.NPC && e.flying,
                this::updateNpc, this::updateTurret, this::updateNpc, this::updateNpc);
        }
        // Player drones (skip both calls if the weapons issue already makes them).
        DroneAi.updateDrones(entities, delta, npcHooks::isBlocked, this::isExplored, this::isSolidCell,
            (x, y) -> ChunkRevealer.revealCircle(exploredChunks, 5, 32, x, y, 1, fogDirty::add), null);
        AttackDroneAi.runAttackDrones(entities, delta, npcHooks::isBlocked, npcHooks::findTarget,
            npcHooks::hasLineOfSight, (drone, x, y, dirX, dirY) -> EntitySpawner.addBullet(bullets, 400, x, y,
                dirX * 46f, dirY * 46f, WeaponType.SHOOT_MP, 0.45f, ProjectileOwner.PLAYER, null, false, 8, null), null);
        // Bullet step (skip if the weapons issue already steps bullets; its NPC hits must call damageNpc).
        Projectiles.updateParticles(bullets, delta, this::bulletHits);
        if (!player.isDead() && !consoleOpen && hooks.isActionPressed(4)) {
            interactWithNpc();
        }
        sweepDeadNpcs();
        for (int i = corpses.size() - 1; i >= 0; i--) {
            GameObject corpse = corpses.get(i);
            corpse.fadeTimer += delta;
            // A corpse killed in a jump drops onto the ground below it.
            float drop = Math.min(0.5f, 24f * delta);
            if (!npcHooks.isBlocked(corpse.x, corpse.y - drop, corpse.width * 0.5f, drop)) {
                corpse.y -= drop;
            }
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

    /** Enemy type per npc.json chances: boss, drone, spider, ninja, joker, else an EnemyType or a human slot. */
    private int rollEnemyType(long s) {
        if (unit01(s ^ 0x101L) < npcConfig.bossSpawnChance * 0.5f) return npcHooks.bossSlot(s);
        if (unit01(s ^ 0x202L) < npcConfig.droneSpawnChance) return EnemyTypes.droneVariant(s);
        if (unit01(s ^ 0x303L) < npcConfig.spiderSpawnChance) return npcHooks.spiderSlot();
        if (unit01(s ^ 0x404L) < npcConfig.ninjaSpawnChance) return npcHooks.ninjaSlot();
        if (unit01(s ^ 0x505L) < npcConfig.jokerSpawnChance) return npcHooks.jokerSlot();
        if (unit01(s ^ 0x606L) < 0.5f) return EnemyType.values()[Math.floorMod((int) (s >>> 13), EnemyType.values().length)].typeId;
        return SpawnResolver.findFallbackSlot(s, npcHooks);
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
        EntityTicker2.tickEntity(e, spawnSeed, npcHooks);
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
        if (BurrowDigger.digTunnel(e, frame, hasTarget && npcHooks.isBlocked(e.x + (e.stackLimit >= 0 ? 0.15f : -0.15f),
                e.y + 0.3f, e.width, e.height), (tx, ty) -> Material.fromId(world.getTile(tx, ty)),
                (tx, ty) -> world.replaceTile(tx, ty, Material.EMPTY.id)) > 0 && frame % 20 == 0) {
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

    /** Interact key near an NPC: the faction's greeting; a trader becomes traderNpcId. */
    private void interactWithNpc() {
        for (GameObject e : entities) {
            if (e.kind == EntityType.NPC && e.health > 0 && Math.abs(e.x - player.getCenterX()) < 5f
                    && Math.abs(e.y - player.y) < 4f) {
                playSound("npc_interact_" + e.team.name().toLowerCase(java.util.Locale.ROOT), e.x, e.y);
                if (e.team == Faction.NEUTRAL) {
                    traderNpcId = e.id;
                }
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

    /** Fallback bullet hits: terrain, the player (enemy shots), NPCs and turrets of another faction. */
    private boolean bulletHits(Shooter b, float fromX, float fromY, float toX, float toY) {
        if (isSolidPoint(toX, toY)) {
            if (b.aggressive) blast(b, toX, toY);
            return true;
        }
        if (b.owner == ProjectileOwner.NPC && b.faction == Faction.ENEMY && !player.isDead()
                && toX >= player.x && toX <= player.x + player.profile.width
                && toY >= player.y && toY <= player.y + player.profile.height) {
            if (b.aggressive) blast(b, toX, toY);
            else player.applyDamage(b.maxHealth, DeathCause.SHOT_BY_NPC, b.label);
            return true;
        }
        for (int i = 0; i < entities.size(); i++) {
            GameObject e = entities.get(i);
            if ((e.kind != EntityType.NPC && e.kind != EntityType.TURRET) || e.health <= 0
                    || (b.owner == ProjectileOwner.NPC && b.faction == e.team)) {
                continue;
            }
            if (Math.abs(toX - e.x) <= e.width * 0.5f && toY >= e.y && toY <= e.y + e.height) {
                if (b.aggressive) blast(b, toX, toY);
                else damageNpc(e, b.maxHealth, DeathCause.SHOT_BY_NPC, b.owner == ProjectileOwner.PLAYER);
                return true;
            }
        }
        return false;
    }

    /** Launcher shots of NPCs (the fallback for a projectile): damage within 3 cells. */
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
            MarkerDrawer2.drawMarker(shapes, e, left, e.y, size, size);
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
    private boolean isSolidCell(int x, int y) {
        Material material = Material.fromId(world.getTile(x, y));
        return material.isSolid() || material.isPowder();
    }

    private boolean isSolidPoint(float x, float y) {
        return isSolidCell((int) Math.floor(x), (int) Math.floor(y));
    }

    /** Gas or empty cell, where a body may stand. */
    private boolean isOpenPoint(float x, float y) {
        return Material.fromId(world.getTile((int) Math.floor(x), (int) Math.floor(y))).isGas();
    }

    private boolean isExplored(int x, int y) {
        byte[] explored = exploredChunks.get(ChunkManager.packKey(Math.floorDiv(x, 32), Math.floorDiv(y, 32)));
        return explored != null && explored[Math.floorMod(x, 32) + (Math.floorMod(y, 32) << 5)] != 0;
    }

    /** Uniform [0, 1) from a seed; the spawn rules' and AI's sampler. */
    private double unit01(long s) {
        return (Hashing.hash(s, 0x2545F491, 0x4F6CDD1D) >>> 11) * 0x1.0p-53;
    }

    /** The hosts of the NPC helpers. */
    private final class NpcHooks implements MovementUpdater.MovementCallbacks, UnitActions.MoveHandler,
            TargetEvaluator.Context, AttackExecutor.AttackHost, UnitUpdater.Host, UnitDrawer.TargetSource,
            EntityTicker2.TickContext, SpawnResolver.WorldQuery {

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
            float base = 7f * (spec == null ? 1f : (spec.damageMin + spec.damageMax) * 0.5f)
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

        @Override
        public boolean shouldWander(GameObject enemy, float dx) {
            return AiBehavior.rollWander(enemy, npcConfig.walkSpeed, seed, frame, this::sampleRandom);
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
                dx * dx + dy * dy, enemy.velX, enemy.velY, px, py, (unit, tx, ty) -> MovementHelper2.leapToward(unit, tx, ty,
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
                || MovementHelper2.tryUnstick(enemy, 0.5f, dx >= 0f ? 1 : -1, this::isBlocked, this::hasLooseAttachment);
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
                EntitySpawner.addBullet(bullets, 400, x, y, (dirX - dirY * 0.06f * i) * 44f, (dirY + dirX * 0.06f * i) * 44f,
                    WeaponType.SHOOT_RIFLE, 0.8f, ProjectileOwner.NPC, actor.team, false,
                    damageOf(actor, WeaponType.SHOOT_RIFLE), EnemyLabels.describe(actor));
            }
            actor.smeltProgress = getCooldownScale(actor);
            markAttacked(actor);
        }

        /** Launcher shot: an explosive bullet (the weapons issue may swap in its projectile of this ProjectileKind). */
        @Override
        public void triggerEffect(int kind, GameObject actor, float x, float y, float dirX, float dirY) {
            EntitySpawner.addBullet(bullets, 400, x, y, dirX * 24f, dirY * 24f, getMoveState(actor), 1.2f,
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
                EntitySpawner.addBullet(bullets, 400, x, y, (dirX - dirY * spread) * speed, (dirY + dirX * spread) * speed,
                    type, ttl, ProjectileOwner.NPC, actor.team, false, damage, tag);
            }
        }

        /** Cooldown seconds: npc.json range x EnemyStats rate x WeaponStats2 scale x difficulty fire-rate scale. */
        @Override
        public float getCooldownScale(GameObject actor) {
            float base = npcConfig.fireCooldownMin
                + (float) unit01(actor.id ^ frame) * (npcConfig.fireCooldownMax - npcConfig.fireCooldownMin);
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
            return Math.max(1, Math.round(6f * (team == Faction.ENEMY ? DifficultyScaling.getDamageScale(difficulty) : 1f)));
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
            EntitySpawner.addBullet(bullets, 400, muzzleX, muzzleY, velX, velY, weapon, lifetime, ProjectileOwner.NPC, team,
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

        // --- EntityTicker2.TickContext (initial NPC state)
        @Override
        public double random01(long s) {
            return unit01(s);
        }

        @Override
        public float randomFloatSeed(long s) {
            return (float) unit01(s);
        }

        /** fuelLeft gets a think delay (npc.json thinkMin..thinkMax) times this. */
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
            EnemyType type = EnemyType.fromTypeId(typeId);
            float base = type != null ? EnemyStats.health(type)
                : EnemyTypes.isBossHelicopter(typeId) ? 380f : EnemyTypes.isBossGrenadier(typeId) ? 420f
                : EnemyTypes.isDrone(typeId) ? 26f : EnemyTypes.isSpider(typeId) ? 40f
                : EnemyTypes.isMimicCrate(typeId) ? 70f : EnemyTypes.isSniper(typeId) ? 45f : 55f;
            return Math.max(1, Math.round(base / DifficultyRules.healthScale(difficulty)));
        }

        /** First-attack delay of ninjas, mimics and burrowers. */
        @Override
        public float rollFor(int typeId, long id) {
            return 0.5f + (float) unit01(id ^ typeId) * 0.8f;
        }

        /** First-attack delay of the others: npc.json fire cooldown range. */
        @Override
        public float rollForSeed(int typeId, long id, Faction team) {
            return npcConfig.fireCooldownMin + (float) unit01(id * 31L + typeId) * (npcConfig.fireCooldownMax - npcConfig.fireCooldownMin);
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
            entity.active = false;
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
            return 0.4f + (float) unit01(id ^ 0x7E1L);
        }

        @Override
        public void attach(GameObject entity) {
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

    /** The player's input source and the simulator's hosts while the player is on foot. */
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
