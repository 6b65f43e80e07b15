package game;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector3;

import game.render.ActionMapper;
import game.render.BuildInfo;
import game.render.ChallengeRules;
import game.render.ChunkManager;
import game.render.ChunkMode;
import game.render.Difficulty;
import game.render.DisplayMode;
import game.render.FontLoader;
import game.render.Game;
import game.render.GameConstants;
import game.render.GameTextures;
import game.render.InputActionResolver;
import game.render.InputActions;
import game.render.InputForwarder;
import game.render.IntroOverlay;
import game.render.KeyBindings;
import game.render.LaunchSupport;
import game.render.LayoutCache;
import game.render.MenuInputHandler;
import game.render.MenuRenderer;
import game.render.MinimapMode;
import game.render.OptionsHandler;
import game.render.OptionsTab;
import game.render.Perk;
import game.render.Player;
import game.render.PresentMode;
import game.render.ProfilePreset;
import game.render.RuntimeConfig;
import game.render.RuntimeConfigIo;
import game.render.ScreenDataBuilder;
import game.render.ScreenLayout;
import game.render.ScreenScaler;
import game.render.ScreenState;
import game.render.StartupConfigs;

/** The game application that the launcher starts: owns the screen state and the menus. */
public class MainApp extends ApplicationAdapter {
    private static final String logTag = "Randalo";
    private static final float introDuration = 8.4f;
    private static final float introFadeDuration = 1.0f;

    /** Read by CrashReporter's emergency save: the running game's world and player. */
    private ChunkManager world;
    private Player player;
    /** The running game; null on the menus before the first run. */
    Game game;
    /** False until a run has started, so the emergency save skips menus. */
    private boolean runStartedForPersistence;

    private StartupConfigs.ConfigBundle configs;
    private GameTextures textures;
    private ShapeRenderer shapes;
    private SpriteBatch batch;
    private BitmapFont font;
    private final GlyphLayout glyphLayout = new GlyphLayout();
    private final OrthographicCamera screenCamera = new OrthographicCamera();
    private final ScreenScaler scaler = new ScreenScaler();
    private final LayoutCache layoutCache = new LayoutCache(0f, 0f, 0f, 0f, 0f, 0f);
    private final ScreenDataBuilder screenData = new ScreenDataBuilder();
    private final MenuInputHandler menuInput = new MenuInputHandler();
    private final MenuInputHandler.InputState menuInputState = new MenuInputHandler.InputState();
    private final OptionsHandler optionsHandler = new OptionsHandler();
    final OptionsHandler.OptionsState options = new OptionsHandler.OptionsState();
    private final Vector3 pointer = new Vector3();
    private final Vector3 worldPointer = new Vector3();

    ScreenState screen = ScreenState.START_MENU;
    /** The screen the options menu returns to. */
    private ScreenState optionsReturn = ScreenState.START_MENU;
    private boolean introActive;
    private float introElapsed;
    private boolean showStudioLogo;
    private boolean canPause = true;
    private boolean debugEnabled;

    long worldSeed = 1337L;
    Perk perk = Perk.SCAVENGER;
    Difficulty difficulty = Difficulty.MEDIUM;
    boolean seedEditing;
    private final StringBuilder seedInput = new StringBuilder();
    /** The savegame dialog on the start menu: a new game would replace the save. */
    boolean newGamePending;
    boolean restartWarningOpen;
    float runTimeSeconds;
    private int controlsScroll;

    @Override
    public void create() {
        loadSettings();
        textures = GameTextures.create(showStudioLogo);
        shapes = new ShapeRenderer();
        batch = new SpriteBatch();
        font = FontLoader.createDefaultFont();
        scaler.resize(screenCamera, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        Gdx.input.setInputProcessor(new InputForwarder(this::onScroll, this::onKeyTyped));
    }

    /** The startup configs and the saved runtime config, which set the menu state. */
    void loadSettings() {
        configs = StartupConfigs.loadConfigs(null);
        perk = configs.menus.category;
        difficulty = configs.menus.tier;
        introActive = configs.menus.flagTwo;
        canPause = configs.menus.flagThree;
        debugEnabled = !BuildInfo.isReleaseBuild();
        showStudioLogo = LaunchSupport.readFlagProperty(GameConstants.showLogoProperty);
        applyRuntimeConfig(RuntimeConfigIo.load(GameConstants.userRuntimeConfigPath, currentRuntimeConfig(), logTag));
    }

    @Override
    public void resize(int width, int height) {
        scaler.resize(screenCamera, width, height);
    }

    @Override
    public void render() {
        float delta = Math.min(Gdx.graphics.getDeltaTime(), 0.25f);
        Gdx.gl.glClearColor(0.05f, 0.05f, 0.07f, 1f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        scaler.unproject(screenCamera, pointer, Gdx.input.getX(), Gdx.input.getY());
        int mouseX = Math.round(pointer.x);
        int mouseY = Math.round(pointer.y);
        float w = scaler.getLogicalWidth();
        float h = scaler.getLogicalHeight();

        if (introActive) {
            introElapsed += delta;
            IntroOverlay.renderIntro(shapes, batch, font, glyphLayout, screenCamera.combined, textures.logoIntro,
                introElapsed, introDuration, introFadeDuration, w, h);
            if (introElapsed >= introDuration || Gdx.input.isKeyJustPressed(Input.Keys.ANY_KEY) || Gdx.input.justTouched()) {
                introActive = false;
            }
            return;
        }
        boolean consoleKeys = false;
        if (screen == ScreenState.RUNNING) {
            runTimeSeconds += delta;
            game.keyCodes = options.bindings;
            game.camera.unproject(worldPointer.set(Gdx.input.getX(), Gdx.input.getY(), 0f));
            game.pointerX = worldPointer.x;
            game.pointerY = worldPointer.y;
            // The console's `runtime` command may set the run clock during update.
            game.runTimeSeconds = runTimeSeconds;
            game.update(delta);
            runTimeSeconds = game.runTimeSeconds;
            consoleKeys = game.consoleHadFocus;
            if (game.player.isDead()) {
                // A `kill` typed in the console leaves it open; the death screen takes the keys.
                game.consoleOpen = false;
                screen = ScreenState.DEATH_SCREEN;
            }
        }
        if (game != null && screen != ScreenState.START_MENU) {
            game.chunkMode = options.detail;
            game.vsync = options.vsync;
            game.render(shapes, batch, w, h);
            game.renderOverlay(shapes, batch, font, screenCamera);
        }
        // Esc and Enter that the console used this frame must not pause or confirm a menu.
        if (!consoleKeys) {
            handleMenuKeys();
        }
        ScreenLayout layout = layoutCache.layoutFor(screen, Math.round(w), Math.round(h), hasSavegame());
        if (layout != null && Gdx.input.isButtonJustPressed(Input.Buttons.LEFT)) {
            onMenuClick(MenuRenderer.resolveClickAction(screen, layout, mouseX, mouseY, newGamePending, restartWarningOpen,
                hasSavegame(), options.tab, showStudioLogo, screen == ScreenState.OPTIONS_MENU ? controlsScroll : 0));
        }
        drawScreen(layout, mouseX, mouseY);
    }

    private void drawScreen(ScreenLayout layout, int mouseX, int mouseY) {
        if (layout == null) {
            return;
        }
        controlsScroll = screenData.build(screen, options.tab, layout, null, 0, null, 0, false, null, 0, controlsScroll).controlsHeight;
        String[] bindingLabels = new String[options.bindings.length];
        for (int i = 0; i < bindingLabels.length; i++) {
            bindingLabels[i] = KeyBindings.keyName(options.bindings[i]);
        }
        MenuRenderer.drawMenu(shapes, batch, font, glyphLayout, screenCamera, screen, layout, mouseX, mouseY,
            worldSeed, perk, difficulty, newGamePending, restartWarningOpen, hasSavegame(), options.tab,
            options.globalAudio, options.masterVolume, options.effectsEnabled, options.effectsVolume,
            options.menuMusicEnabled, options.menuMusicVolume, options.menuTheme.getTitle(),
            options.gameplayMusicEnabled, options.gameplayMusicVolume, options.gameplayTheme.getDisplayName(),
            String.valueOf(options.quality), String.valueOf(options.displayMode), options.vsync, options.showFps,
            String.valueOf(options.speed), String.valueOf(options.detail), String.valueOf(options.presentMode),
            Gdx.graphics.getWidth() + "x" + Gdx.graphics.getHeight() + " @ " + Gdx.graphics.getFramesPerSecond() + " FPS",
            seedEditing, seedInput.toString(), bindingLabels, options.bindIndex,
            textures.deathCausesAtlas, textures.menuFrame, textures.scoreFrame, textures.logoTextFree, textures.youDied,
            textures.studioLogo, textures.libgdxLogo, showStudioLogo, BuildInfo.getVersion(),
            null, null, null, 0, new String[0], 0, false, null, null, 0, controlsScroll);
    }

    /** Keyboard input of the menus: seed field, key rebinding, Esc and Enter. */
    private void handleMenuKeys() {
        int capturedKey = -1;
        if (screen == ScreenState.OPTIONS_MENU && options.tab == OptionsTab.CONTROLS && options.bindIndex >= 0) {
            for (int key = 0; key <= Input.Keys.MAX_KEYCODE && capturedKey < 0; key++) {
                if (Gdx.input.isKeyJustPressed(key) && KeyBindings.isBindable(key)) {
                    capturedKey = key;
                }
            }
        }
        // The command flags are filled in MenuActions.resolveBackAction's parameter order:
        // encyclopedia, pending new game, title selector, title minigame, highscore detail,
        // trader, chest, pause allowed, pending restart.
        menuInputState.setMenuContext(screen, options.tab, seedEditing, seedInput, options.bindIndex, capturedKey)
            .setMenuData(false, null, null, null, null, 0)
            .readKeys(Gdx.input.isKeyJustPressed(Input.Keys.ESCAPE))
            .setCommandFlags(newGamePending, false, false, false, false, false, canPause, restartWarningOpen);
        MenuInputHandler.HandleResult result = menuInput.resolve(menuInputState);
        switch (result.outcome) {
            case COMMIT_SEED -> commitSeed();
            case CANCEL_SEED -> {
                seedEditing = false;
                seedInput.setLength(0);
            }
            case APPLY_CONTROL_REBIND -> {
                options.bindings[result.bindIndex] = result.bindValue;
                options.bindIndex = -1;
                saveRuntimeConfig();
            }
            case CANCEL_CONTROL_REBIND -> options.bindIndex = -1;
            case ESCAPE -> execute(ActionMapper.mapUiCommand(result.uiCommand));
            case ENTER -> execute(ActionMapper.mapSeedCommand(result.seedCommand, newGamePending));
            default -> {
            }
        }
    }

    void commitSeed() {
        seedEditing = false;
        try {
            worldSeed = Long.parseLong(seedInput.toString());
        } catch (NumberFormatException ignored) {
            // An empty, "-" or out-of-range entry keeps the previous seed.
        }
        seedInput.setLength(0);
        saveRuntimeConfig();
    }

    void onMenuClick(MenuRenderer.MenuAction action) {
        if (action == null || action == MenuRenderer.MenuAction.NONE) {
            return;
        }
        if (screen == ScreenState.OPTIONS_MENU) {
            OptionsHandler.OptionsResult result = optionsHandler.apply(action, options);
            if (result.displayChanged) {
                applyDisplayMode();
            }
            if (result.settingsChanged || result.audioChanged) {
                saveRuntimeConfig();
            }
            if (result.closeRequested) {
                screen = optionsReturn;
            }
            if (result.handled) {
                return;
            }
        }
        if (screen == ScreenState.START_MENU) {
            InputActions.SettingsChange change = InputActions.applyOption(action, worldSeed, -1L, 1L, 1337L);
            if (change.handled) {
                if (change.seedEdit) {
                    seedEditing = true;
                    seedInput.setLength(0);
                }
                if (change.seedChanged) {
                    worldSeed = change.seed;
                }
                if (change.profileCycle) {
                    perk = ChallengeRules.nextChallenge(perk, debugEnabled);
                }
                if (change.difficultyCycle) {
                    difficulty = ChallengeRules.nextDifficulty(difficulty);
                }
                saveRuntimeConfig();
                return;
            }
        }
        execute(ActionMapper.mapMenuEvent(action, screen, restartWarningOpen || newGamePending, runTimeSeconds, 0f));
    }

    void execute(ActionMapper.MenuAction action) {
        switch (action) {
            case REQUEST_NEW_GAME -> {
                if (hasSavegame()) {
                    newGamePending = true;
                } else {
                    startRun();
                }
            }
            case QUEUE_NEW_GAME, RESTART_RUN, QUEUE_DEATH_RESTART -> startRun();
            case CANCEL_NEW_GAME -> newGamePending = false;
            case CANCEL_RESTART -> restartWarningOpen = false;
            case REQUEST_RESTART_CONFIRMATION -> restartWarningOpen = true;
            case RESUME_GAME -> screen = ScreenState.RUNNING;
            case PAUSE_GAME -> screen = ScreenState.PAUSED;
            case OPEN_OPTIONS -> {
                optionsReturn = screen;
                options.bindIndex = -1;
                screen = ScreenState.OPTIONS_MENU;
            }
            case CLOSE_OPTIONS -> {
                options.bindIndex = -1;
                screen = optionsReturn;
            }
            case OPEN_HIGHSCORES -> screen = ScreenState.HIGHSCORES;
            case CLOSE_HIGHSCORES -> screen = ScreenState.START_MENU;
            case RETURN_TO_MAIN_MENU -> returnToMainMenu();
            case EXIT_APPLICATION -> Gdx.app.exit();
            case OPEN_ELROREN_LINK -> Gdx.net.openURI(GameConstants.studioWebsiteUrl);
            case OPEN_LIBGDX_LINK -> Gdx.net.openURI(GameConstants.libgdxWebsiteUrl);
            default -> {
            }
        }
    }

    private void startRun() {
        disposeGame();
        game = new Game(worldSeed, perk, difficulty, true, configs);
        world = game.world;
        player = game.player;
        newGamePending = false;
        restartWarningOpen = false;
        seedEditing = false;
        runTimeSeconds = 0f;
        runStartedForPersistence = true;
        screen = ScreenState.RUNNING;
    }

    private void returnToMainMenu() {
        restartWarningOpen = false;
        disposeGame();
        screen = ScreenState.START_MENU;
    }

    private void disposeGame() {
        if (game != null) {
            game.dispose();
        }
        game = null;
        world = null;
        player = null;
        runStartedForPersistence = false;
    }

    private boolean onScroll(float amountX, float amountY) {
        InputActionResolver.ScrollAction action = InputActionResolver.resolveScrollAction(false, amountY, screen,
            options.tab, false, game != null && game.freeCamera);
        if (action == InputActionResolver.ScrollAction.OPTIONS_CONTROLS) {
            // Clamped by the next frame's ScreenDataBuilder pass.
            controlsScroll += InputActionResolver.roundAwayFromZero(amountY);
            return true;
        }
        if (action == InputActionResolver.ScrollAction.FREE_CAMERA_ZOOM) {
            game.zoomFreeCamera(amountY);
            return true;
        }
        return false;
    }

    boolean onKeyTyped(char character) {
        boolean console = game != null && game.consoleOpen;
        InputActionResolver.KeyAction action = InputActionResolver.resolveKeyAction(character, screen, false,
            seedEditing, seedInput.length(), false, console, console ? game.history.length() : 0, 96);
        if (action == InputActionResolver.KeyAction.SEED_APPEND) {
            seedInput.append(character);
        } else if (action == InputActionResolver.KeyAction.DEVELOPER_CONSOLE_APPEND) {
            game.typeConsoleChar(character);
        }
        return action != InputActionResolver.KeyAction.NONE;
    }

    private boolean hasSavegame() {
        return Gdx.files.local(GameConstants.savegamePath).exists();
    }

    private void applyDisplayMode() {
        if (options.displayMode == DisplayMode.FULLSCREEN) {
            Graphics.DisplayMode best = LaunchSupport.pickBestDisplayMode(Gdx.graphics.getDisplayMode(), Gdx.graphics.getDisplayModes());
            if (best != null) {
                Gdx.graphics.setFullscreenMode(best);
            }
        } else {
            Gdx.graphics.setWindowedMode(options.windowWidth, options.windowHeight);
        }
    }

    /** Copies a loaded config into the menu state; null keeps the current values. */
    private void applyRuntimeConfig(RuntimeConfig config) {
        if (config == null) {
            return;
        }
        worldSeed = config.seed;
        perk = config.inventory;
        difficulty = config.difficulty;
        options.globalAudio = config.audioEnabled;
        options.masterVolume = config.masterVolume;
        options.effectsEnabled = config.effectsEnabled;
        options.effectsVolume = config.effectsVolume;
        options.menuMusicEnabled = config.menuMusicEnabled;
        options.menuMusicVolume = config.menuMusicVolume;
        options.menuTheme = config.menuMusicTheme;
        options.gameplayMusicEnabled = config.gameplayMusicEnabled;
        options.gameplayMusicVolume = config.gameplayMusicVolume;
        options.gameplayTheme = config.gameplayMusicTheme;
        options.quality = config.profile;
        options.displayMode = config.displayMode;
        options.vsync = config.vsyncEnabled;
        options.showFps = config.fpsCounterEnabled;
        options.speed = config.minimapMode;
        options.detail = config.chunkMode;
        options.presentMode = config.presentMode;
        options.windowWidth = config.windowedWidth;
        options.windowHeight = config.windowedHeight;
        options.bindings = config.keyCodes;
    }

    /** The menu state as a RuntimeConfig; before create() has run, the startup defaults. */
    private RuntimeConfig currentRuntimeConfig() {
        if (options.bindings == null) {
            options.tab = OptionsTab.AUDIO;
            options.bindIndex = -1;
            options.globalAudio = configs.audio.audioEnabled;
            options.masterVolume = configs.audio.masterVolume;
            options.effectsEnabled = configs.audio.effectsEnabled;
            options.effectsVolume = configs.audio.effectsVolume;
            options.menuMusicEnabled = configs.audio.menuMusicEnabled;
            options.menuMusicVolume = configs.audio.menuMusicVolume;
            options.menuTheme = configs.audio.menuMusicTheme;
            options.gameplayMusicEnabled = configs.audio.gameplayMusicEnabled;
            options.gameplayMusicVolume = configs.audio.gameplayMusicVolume;
            options.gameplayTheme = configs.audio.gameplayMusicTheme;
            options.quality = ProfilePreset.BALANCED;
            options.displayMode = Gdx.graphics.isFullscreen() ? DisplayMode.FULLSCREEN : DisplayMode.WINDOWED;
            options.speed = MinimapMode.NORMAL;
            options.detail = ChunkMode.NORMAL;
            options.presentMode = PresentMode.ASYNC;
            int[] largest = LaunchSupport.computeDefaultWindowSize(Gdx.graphics.getDisplayMode(), 960, 540, 64, 96);
            options.maxWidth = largest[0];
            options.maxHeight = largest[1];
            options.windowWidth = Math.max(960, Gdx.graphics.getWidth());
            options.windowHeight = Math.max(540, Gdx.graphics.getHeight());
            options.bindings = KeyBindings.defaultKeys();
        }
        return new RuntimeConfig(worldSeed, perk, difficulty, options.globalAudio, options.masterVolume,
            options.effectsEnabled, options.effectsVolume, options.menuMusicEnabled, options.menuMusicVolume,
            options.menuTheme, options.gameplayMusicEnabled, options.gameplayMusicVolume, options.gameplayTheme,
            options.quality, options.displayMode, options.vsync, options.showFps, options.speed, options.detail,
            options.presentMode, options.windowWidth, options.windowHeight, options.bindings);
    }

    private void saveRuntimeConfig() {
        RuntimeConfigIo.save(GameConstants.userRuntimeConfigPath, currentRuntimeConfig(), logTag);
    }

    @Override
    public void dispose() {
        disposeGame();
        if (textures != null) {
            textures.dispose();
        }
        if (shapes != null) {
            shapes.dispose();
        }
        if (batch != null) {
            batch.dispose();
        }
        if (font != null) {
            font.dispose();
        }
    }

    /** Called by CrashReporter's emergency save once a run holds a world and a player. */
    private void saveGameToDefaultSlot() {
    }
}
