/*
 * Runs the libGDX application loop for the menus and the running game. create() loads the startup
 * and saved runtime configs, then the textures, renderers, cursor and font, and installs an
 * InputForwarder that sends scroll and typed characters to onScroll and onKeyTyped. Each render()
 * plays the intro, performs a requested load, steps the Game while RUNNING, picks the music, and
 * draws the game under the menus. It then resolves menu keys and left clicks before drawing the
 * menu, join prompt, encyclopedia and cursor. Menu state is written back through saveRuntimeConfig
 * after each change; startRun, continueSavedGame and joinServer replace the Game through
 * disposeGame and share beginRun.
 */
package game;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Cursor;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector3;

import java.io.IOException;

import java.util.List;
import java.util.Map;

import game.render.ActionMapper;
import game.render.BuildInfo;
import game.render.ChallengeRules;
import game.render.ChunkBundle;
import game.render.ChunkManager;
import game.render.ChunkMode;
import game.render.CursorArt;
import game.render.DeathMessages;
import game.render.Difficulty;
import game.render.DisplayMode;
import game.render.EncyclopediaEntry;
import game.render.EncyclopediaFactory;
import game.render.EncyclopediaView;
import game.render.FileLookup;
import game.render.FontLoader;
import game.render.Game;
import game.render.GameConstants;
import game.render.GameTextures;
import game.render.GrenadeConfigLoader;
import game.render.HighscoreStorage;
import game.render.InputActionResolver;
import game.render.InputActions;
import game.render.InputController;
import game.render.InputForwarder;
import game.render.InputRouter;
import game.render.IntroOverlay;
import game.render.Item;
import game.render.ItemIcons;
import game.render.KeyBindings;
import game.render.LaunchSupport;
import game.render.LayoutCache;
import game.render.LocalFiles;
import game.render.MenuInputHandler;
import game.render.MenuRenderer;
import game.render.MenuTargetResolver;
import game.render.MinimapMode;
import game.render.MoveResolver;
import game.render.MultiplayerClient;
import game.render.OptionsHandler;
import game.render.OptionsTab;
import game.render.Perk;
import game.render.Player;
import game.render.PresentMode;
import game.render.ProjectileType;
import game.render.RecipeLookup;
import game.render.RenderContextFactory;
import game.render.ProfilePreset;
import game.render.RunCsvExporter;
import game.render.RunDetailsFormatter;
import game.render.RunList;
import game.render.RunRecord;
import game.render.RuntimeConfig;
import game.render.RuntimeConfigIo;
import game.render.SaveData;
import game.render.SaveFile;
import game.render.ScreenDataBuilder;
import game.render.ScreenLayout;
import game.render.ScreenScaler;
import game.render.ScreenState;
import game.render.StartupConfigs;
import game.render.TextInput;
import game.render.TextPresenter;
import game.render.TextRenderer;
import game.render.WeaponActionDispatcher;
import game.render.WeaponConfigLoader;
import game.render.WeaponConfigs;
import game.render.WeaponSpec;
import game.render.WeaponType;

/** The game application that the launcher starts: owns the screen state and the menus. */
public class MainApp extends ApplicationAdapter {
    /**
     * Tag for every Gdx.app log and error call here; it is also passed to the config and weapon
     * loaders.
     */
    private static final String logTag = "Randalo";
    /**
     * render ends the intro once introElapsed reaches this many seconds, unless a key or touch
     * ends it sooner; the fade duration only goes to IntroOverlay.
     */
    private static final float introDuration = 8.4f;
    private static final float introFadeDuration = 1.0f;

    /** Read by CrashReporter's emergency save: the running game's world and player. */
    private ChunkManager world;
    /**
     * Set from the game in beginRun and cleared in disposeGame, together with world.
     */
    private Player player;
    /** The running game; null on the menus before the first run. */
    Game game;
    /** False until a run has started, so the emergency save skips menus. */
    private boolean runStartedForPersistence;

    /**
     * Loaded once in loadSettings; every new Game receives it, and currentRuntimeConfig reads its
     * audio section for the first defaults.
     */
    private StartupConfigs.ConfigBundle configs;
    private GameTextures textures;
    private ShapeRenderer shapes;
    private SpriteBatch batch;
    private BitmapFont font;
    /**
     * One scratch layout shared by the intro, the menus, the join prompt and the encyclopedia's
     * drawing and hit-testing.
     */
    private final GlyphLayout glyphLayout = new GlyphLayout();
    private final OrthographicCamera screenCamera = new OrthographicCamera();
    private final ScreenScaler scaler = new ScreenScaler();
    /**
     * Asked each frame for the layout of the current screen at the rounded logical size; it may
     * answer null, and then no menu is clicked or drawn.
     */
    private final LayoutCache layoutCache = new LayoutCache(0f, 0f, 0f, 0f, 0f, 0f);
    private final ScreenDataBuilder screenData = new ScreenDataBuilder();
    private final MenuInputHandler menuInput = new MenuInputHandler();
    /**
     * Reused every frame: handleMenuKeys refills it through the builder chain before resolving it.
     */
    private final MenuInputHandler.InputState menuInputState = new MenuInputHandler.InputState();
    private final OptionsHandler optionsHandler = new OptionsHandler();
    /**
     * options.bindings stays null until currentRuntimeConfig fills the defaults, which is how that
     * method tells a first call from later ones.
     */
    final OptionsHandler.OptionsState options = new OptionsHandler.OptionsState();
    /**
     * The mouse in logical screen coordinates, refreshed at the top of each render; worldPointer
     * is the same mouse in the game camera's world coordinates.
     */
    private final Vector3 pointer = new Vector3();
    private final Vector3 worldPointer = new Vector3();

    /**
     * Selects what render updates, draws and routes input to; every screen change goes through
     * execute, beginRun, onPlayerDeath, openHighscores or returnToMainMenu.
     */
    ScreenState screen = ScreenState.START_MENU;
    /** The screen the options menu returns to. */
    private ScreenState optionsReturn = ScreenState.START_MENU;
    /**
     * Taken from the startup menus config; while true, render draws only the intro and returns
     * before any other update or input.
     */
    private boolean introActive;
    private float introElapsed;
    private boolean showStudioLogo;
    /**
     * From the startup menus config; handed to the back action as "pause allowed".
     */
    private boolean canPause = true;
    /**
     * True only in non-release builds; ChallengeRules.nextChallenge receives it when the perk is
     * cycled.
     */
    private boolean debugEnabled;
    /** No OS cursor could be built, so the pointer is drawn each frame. */
    private boolean softwareCursor;

    /**
     * Replaced by the saved runtime config when one loads, by commitSeed, by the start menu's seed
     * options, and by a continued run's seed.
     */
    long worldSeed = 1337L;
    Perk perk = Perk.SCAVENGER;
    Difficulty difficulty = Difficulty.MEDIUM;
    /**
     * While true, typed characters go into seedInput and Enter or Esc commits or cancels it;
     * opening the encyclopedia or join prompt cancels the edit.
     */
    boolean seedEditing;
    private final StringBuilder seedInput = new StringBuilder();
    /** The savegame dialog on the start menu: a new game would replace the save. */
    boolean newGamePending;
    /**
     * The restart confirmation; it is combined with newGamePending into the single confirmation
     * flag that ActionMapper.mapMenuEvent receives.
     */
    boolean restartWarningOpen;
    /**
     * The run clock: increased by the frame delta each RUNNING frame, handed to the game and read
     * back after update.
     */
    float runTimeSeconds;
    /**
     * Changed by onScroll without bounds; drawScreen writes back the offset clamped by
     * ScreenDataBuilder, so an overshoot lasts at most one frame. The other scroll offsets below
     * follow the same rule.
     */
    private int controlsScroll;
    /** The highscore list while HIGHSCORES is open; row i of highscoreRows is highscores.chunks[i]. */
    private ChunkBundle highscores;
    /**
     * Empty until openHighscores fills it from the stored bundle.
     */
    String[] highscoreRows = new String[0];
    private int highscoreScroll;
    /**
     * The details of one highscore run; onHighscoreClick fills title and lines and resets the
     * scroll.
     */
    boolean runDetailsOpen;
    String runDetailsTitle;
    String[] runDetailsLines;
    private int runDetailsScroll;
    /** Which highscore row (or the open details) a click lands on. */
    private final MoveResolver highscoreClicks = new MoveResolver();
    /** Death screen texts, built once when the player dies. */
    String deathCause;
    String deathSource;
    String[] deathDetails;
    private int deathScroll;
    /** Set by the console's load; the run is swapped at the start of the next frame. */
    private boolean loadRequested;
    /** The music playing and its file; null while silent. */
    private Music music;
    private String musicPath;
    /** The MULTIPLAYER join prompt on the start menu: the address typed and the last join failure. */
    boolean joinPromptOpen;
    /**
     * Kept between openings of the prompt; onKeyTyped caps it at 64 characters.
     */
    final StringBuilder joinAddress = new StringBuilder();
    String joinError;
    /** The encyclopedia over the start or pause menu; tree, history and biome previews are built on first open. */
    boolean encyclopediaOpen;
    EncyclopediaFactory.Encyclopedia encyclopedia;
    /** Selected row (caret), scroll, scrollbar drag and search text of the encyclopedia. */
    final TextInput.TextState encyclopediaState = new TextInput.TextState(0, 0, false, 0f, null);
    /**
     * Used only to hit-test left presses on the open encyclopedia; drawing goes through
     * encyclopediaRenderer.
     */
    private final TextPresenter encyclopediaClicks = new TextPresenter(new InputController());
    private final TextPresenter.RenderContext encyclopediaContext = new TextPresenter.RenderContext();
    /**
     * Draws through this object's drawItemIcon and plannedBatches, so icons use the loaded
     * textures and counts come from the running game.
     */
    private final TextRenderer encyclopediaRenderer = new TextRenderer(this::drawItemIcon, null, this::plannedBatches);
    /**
     * Cached by encyclopediaLayout() and rebuilt whenever the logical screen size changes.
     */
    private ScreenLayout encyclopediaLayout;
    /** The tables ItemDetails reads for an item's stat lines. */
    Map<WeaponType, WeaponSpec> encyclopediaWeapons;
    Map<WeaponType, List<GrenadeConfigLoader.GrenadeMode>> encyclopediaGrenades;
    Map<ProjectileType, Float> encyclopediaRadii;

    @Override
    public void create() {
        // Must run first: GameTextures.create reads showStudioLogo, and the vsync option read
        // below comes from the saved config.
        loadSettings();
        textures = GameTextures.create(showStudioLogo);
        RenderContextFactory.RenderContext context = RenderContextFactory.createRenderContext(0, scaler);
        shapes = context.shapeRenderer;
        batch = context.batch;
        // createRenderContext turns VSync off; the saved option decides.
        Gdx.graphics.setVSync(options.vsync);
        // When no hardware cursor can be built, the call returns null and render draws the pointer
        // itself each frame.
        Cursor cursor = CursorArt.createCursor(24, 8, 3, 1, 1);
        if (cursor != null) {
            Gdx.graphics.setCursor(cursor);
        }
        softwareCursor = cursor == null;
        font = FontLoader.createDefaultFont();
        // Sizes the screen camera to the current window so the first frame's unproject and layout
        // use the right logical size.
        scaler.resize(screenCamera, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        // The forwarder's callbacks return whether the event was used.
        Gdx.input.setInputProcessor(new InputForwarder(this::onScroll, this::onKeyTyped));
    }

    /** The startup configs and the saved runtime config, which set the menu state. */
    void loadSettings() {
        // Both fields set from the configs here are the starting menu values; the saved runtime
        // config loaded below replaces perk and difficulty if it exists.
        configs = StartupConfigs.loadConfigs(null);
        perk = configs.menus.category;
        difficulty = configs.menus.tier;
        introActive = configs.menus.flagTwo;
        canPause = configs.menus.flagThree;
        debugEnabled = !BuildInfo.isReleaseBuild();
        showStudioLogo = LaunchSupport.readFlagProperty(GameConstants.showLogoProperty);
        // Order matters: currentRuntimeConfig reads configs.audio, so configs must be loaded
        // first; its result, which also fills options with defaults on this first call, is the
        // fallback RuntimeConfigIo gets.
        applyRuntimeConfig(RuntimeConfigIo.load(GameConstants.userRuntimeConfigPath, currentRuntimeConfig(), logTag));
    }

    @Override
    public void resize(int width, int height) {
        scaler.resize(screenCamera, width, height);
    }

    @Override
    public void render() {
        // Caps one step at a quarter second, so after a two-second stall the run clock and
        // game.update advance by 0.25 s, not 2 s.
        float delta = Math.min(Gdx.graphics.getDeltaTime(), 0.25f);
        Gdx.gl.glClearColor(0.05f, 0.05f, 0.07f, 1f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        // The mouse is unprojected through the scaler into logical coordinates and rounded for the
        // integer hit tests of the menus.
        scaler.unproject(screenCamera, pointer, Gdx.input.getX(), Gdx.input.getY());
        int mouseX = Math.round(pointer.x);
        int mouseY = Math.round(pointer.y);
        float w = scaler.getLogicalWidth();
        float h = scaler.getLogicalHeight();

        if (introActive) {
            introElapsed += delta;
            IntroOverlay.renderIntro(shapes, batch, font, glyphLayout, screenCamera.combined, textures.logoIntro,
                introElapsed, introDuration, introFadeDuration, w, h);
            // The early return below skips everything else, so the key or click that ends the
            // intro is not seen by the menus in the same frame.
            if (introElapsed >= introDuration || Gdx.input.isKeyJustPressed(Input.Keys.ANY_KEY) || Gdx.input.justTouched()) {
                introActive = false;
            }
            return;
        }
        // Doing the load here keeps continueSavedGame, which disposes the current Game, out of
        // game.update, where the console's load command runs.
        if (loadRequested) {
            loadRequested = false;
            continueSavedGame();
        }
        boolean consoleKeys = false;
        if (screen == ScreenState.RUNNING) {
            // The options are copied into the game every frame, so changes made in the options
            // menu reach the running game without a restart.
            runTimeSeconds += delta;
            game.keyCodes = options.bindings;
            game.audioEnabled = options.globalAudio;
            game.masterVolume = options.masterVolume;
            game.effectsEnabled = options.effectsEnabled;
            game.effectsVolume = options.effectsVolume;
            // The world pointer comes from the game's own camera and the raw window coordinates,
            // not from the scaler.
            game.camera.unproject(worldPointer.set(Gdx.input.getX(), Gdx.input.getY(), 0f));
            game.pointerX = worldPointer.x;
            game.pointerY = worldPointer.y;
            // The console's `runtime` command may set the run clock during update.
            game.runTimeSeconds = runTimeSeconds;
            game.hudMouseX = mouseX;
            game.hudMouseY = mouseY;
            game.hudWidth = w;
            game.hudHeight = h;
            game.update(delta);
            // Read back, so a clock change made during update carries over to the next frame.
            runTimeSeconds = game.runTimeSeconds;
            consoleKeys = game.consoleHadFocus;
            // Checked only after update, so the death screen appears in the frame the player died.
            if (game.player.isDead()) {
                // A `kill` typed in the console leaves it open; the death screen takes the keys.
                game.consoleOpen = false;
                onPlayerDeath();
            }
        }
        updateMusic();
        // The game is drawn under every screen except the start menu, so pause, options and the
        // death screen show over the world, which is updated only while RUNNING.
        if (game != null && screen != ScreenState.START_MENU) {
            game.chunkMode = options.detail;
            game.vsync = options.vsync;
            game.showFps = options.showFps;
            game.minimapMode = options.speed;
            game.render(shapes, batch, w, h);
            game.renderOverlay(shapes, batch, font, screenCamera);
        }
        // Esc and Enter that the console used this frame must not pause or confirm a menu.
        if (!consoleKeys) {
            handleMenuKeys();
        }
        // hasSavegame checks the save file, and it is checked again for click resolution and
        // drawing in the same frame.
        ScreenLayout layout = layoutCache.layoutFor(screen, Math.round(w), Math.round(h), hasSavegame());
        // The start menu opens no title selector, minigame or trigger overlay, so only the encyclopedia
        // and the highscore list take clicks before the menu does.
        MenuTargetResolver.MenuTarget clickTarget = MenuTargetResolver.resolveTarget(screen, false, false, false,
            encyclopediaOpen);
        // An open encyclopedia takes the left press first; the menu below gets no click in that
        // frame.
        if (clickTarget == MenuTargetResolver.MenuTarget.ENCYCLOPEDIA
                && Gdx.input.isButtonJustPressed(Input.Buttons.LEFT)) {
            onEncyclopediaClick(font, mouseX, mouseY);
        } else if (layout != null && !joinPromptOpen && Gdx.input.isButtonJustPressed(Input.Buttons.LEFT)
                && !(clickTarget == MenuTargetResolver.MenuTarget.HIGHSCORES
                    && onHighscoreClick(layout, mouseX, mouseY))) {
            // The controls scroll matters only for the options menu's rows; every other screen
            // resolves with 0.
            onMenuClick(MenuRenderer.resolveClickAction(screen, layout, mouseX, mouseY, newGamePending, restartWarningOpen,
                hasSavegame(), options.tab, showStudioLogo, screen == ScreenState.OPTIONS_MENU ? controlsScroll : 0));
        }
        // Draw order puts the menu first, then the join prompt, the encyclopedia and finally the
        // software cursor, so the cursor stays on top.
        drawScreen(layout, mouseX, mouseY);
        if (joinPromptOpen) {
            drawJoinPrompt(w, h);
        }
        if (encyclopediaOpen) {
            drawEncyclopedia(shapes, batch, font, mouseX, mouseY);
        }
        if (softwareCursor) {
            CursorArt.drawCursor(shapes, screenCamera.combined, mouseX, mouseY);
        }
    }

    private void drawScreen(ScreenLayout layout, int mouseX, int mouseY) {
        if (layout == null) {
            return;
        }
        // The builder's "height" fields are the scroll offsets clamped to what each list can show.
        ScreenDataBuilder.ScreenData data = screenData.build(screen, options.tab, layout, deathDetails, deathScroll,
            highscoreRows, highscoreScroll, runDetailsOpen, runDetailsLines, runDetailsScroll, controlsScroll);
        // The clamped offsets are stored back so the next onScroll step starts from a valid
        // position.
        controlsScroll = data.controlsHeight;
        deathScroll = data.deathHeight;
        highscoreScroll = data.highscoreHeight;
        runDetailsScroll = data.detailHeight;
        // Labels are rebuilt every frame, so a rebind made this frame is shown at once.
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
            deathCause, deathSource, deathDetails, deathScroll, highscoreRows, highscoreScroll, runDetailsOpen,
            runDetailsTitle, runDetailsLines, runDetailsScroll, controlsScroll);
    }

    /** Keyboard input of the menus: seed field, key rebinding, Esc and Enter. */
    private void handleMenuKeys() {
        // While the join prompt is open it takes Esc, Enter and Backspace and nothing else in the
        // menus sees keys.
        if (InputRouter.resolveAction(screen, false, false, joinPromptOpen, false, false, false, false, false, false)
                == InputRouter.InputAction.ROUTE_MULTIPLAYER_JOIN) {
            handleJoinPromptKeys(Gdx.input.isKeyJustPressed(Input.Keys.ESCAPE),
                Gdx.input.isKeyJustPressed(Input.Keys.ENTER) || Gdx.input.isKeyJustPressed(Input.Keys.NUMPAD_ENTER),
                Gdx.input.isKeyJustPressed(Input.Keys.BACKSPACE));
            return;
        }
        // Scans key codes from 0 up and keeps the first bindable key pressed this frame, so when
        // two keys land in the same frame the lower code wins; -1 means none.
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
            // setMenuData's first flag is resolveBackAction's "encyclopedia"; its last argument reaches
            // TextInput as the pointer y of a scrollbar drag.
            .setMenuData(encyclopediaOpen, encyclopediaOpen ? encyclopediaLayout() : null,
                encyclopedia == null ? null : encyclopedia.entries, encyclopediaState,
                encyclopedia == null ? null : encyclopedia.index, Math.round(pointer.y))
            .readKeys(Gdx.input.isKeyJustPressed(Input.Keys.ESCAPE))
            .setCommandFlags(newGamePending, false, false, runDetailsOpen,
                screen == ScreenState.RUNNING && game != null && game.traderOpen(),
                screen == ScreenState.RUNNING && game != null && game.chestOpen(), canPause, restartWarningOpen);
        // At most one outcome per frame; other outcomes change nothing here.
        MenuInputHandler.HandleResult result = menuInput.resolve(menuInputState);
        switch (result.outcome) {
            case COMMIT_SEED -> commitSeed();
            case CANCEL_SEED -> {
                seedEditing = false;
                seedInput.setLength(0);
            }
            case APPLY_CONTROL_REBIND -> {
                // game.keyCodes receives this same array every frame, so a running game under the
                // pause menu uses the new key at once; the change is saved immediately.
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
            // For example "42" becomes seed 42 and "-7" becomes -7.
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
        // The options menu handles its own actions first; only an unhandled action falls through
        // to ActionMapper below.
        if (screen == ScreenState.OPTIONS_MENU) {
            OptionsHandler.OptionsResult result = optionsHandler.apply(action, options);
            if (result.displayChanged) {
                applyDisplayMode();
            }
            if (result.settingsChanged || result.audioChanged) {
                saveRuntimeConfig();
            }
            if (result.closeRequested) {
                // Closing returns to the screen the options were opened from, recorded in
                // optionsReturn.
                screen = optionsReturn;
            }
            if (result.handled) {
                return;
            }
        }
        // Seed, perk and difficulty changes on the start menu are stored at once, and the action
        // stops here without reaching ActionMapper.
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
        // Both confirmation dialogs are passed as one flag, so an open dialog changes how every
        // remaining click maps.
        execute(ActionMapper.mapMenuEvent(action, screen, restartWarningOpen || newGamePending, runTimeSeconds, 0f));
        // The press of a click that started or resumed the run is still down when the game reads the mouse.
        if (screen == ScreenState.RUNNING) {
            game.menuPressHeld = true;
        }
    }

    void execute(ActionMapper.MenuAction action) {
        switch (action) {
            // With a savegame on disk the player must confirm first, because startRun deletes it.
            case REQUEST_NEW_GAME -> {
                if (hasSavegame()) {
                    newGamePending = true;
                } else {
                    startRun();
                }
            }
            // Every one of these deletes the savegame and starts a fresh run with the current
            // seed, perk and difficulty.
            case QUEUE_NEW_GAME, RESTART_RUN, QUEUE_DEATH_RESTART -> startRun();
            case CANCEL_NEW_GAME -> newGamePending = false;
            case CANCEL_RESTART -> restartWarningOpen = false;
            case REQUEST_RESTART_CONFIRMATION -> restartWarningOpen = true;
            case RESUME_GAME -> screen = ScreenState.RUNNING;
            case CLOSE_TRADER, CLOSE_CHEST -> game.closeContainer();
            case PAUSE_GAME -> screen = ScreenState.PAUSED;
            case OPEN_OPTIONS -> {
                // Remembers the screen below, so closing returns to the pause menu or the start
                // menu as appropriate, and updateMusic keeps that screen's track.
                optionsReturn = screen;
                // Clears a rebind left waiting, so the options never open with a key slot already
                // listening.
                options.bindIndex = -1;
                screen = ScreenState.OPTIONS_MENU;
            }
            case CLOSE_OPTIONS -> {
                options.bindIndex = -1;
                screen = optionsReturn;
            }
            case REQUEST_CONTINUE -> continueSavedGame();
            case OPEN_HIGHSCORES -> openHighscores();
            case CLOSE_HIGHSCORE_DETAIL -> runDetailsOpen = false;
            case CLOSE_HIGHSCORES -> {
                runDetailsOpen = false;
                // The details are closed first so they are not open when the list is shown again.
                returnToMainMenu();
            }
            case RETURN_TO_MAIN_MENU -> returnToMainMenu();
            case EXIT_APPLICATION -> Gdx.app.exit();
            case OPEN_ELROREN_LINK -> Gdx.net.openURI(GameConstants.studioWebsiteUrl);
            case OPEN_LIBGDX_LINK -> Gdx.net.openURI(GameConstants.libgdxWebsiteUrl);
            case OPEN_MULTIPLAYER -> openJoinPrompt();
            case OPEN_ENCYCLOPEDIA -> openEncyclopedia();
            case CLOSE_ENCYCLOPEDIA -> encyclopediaOpen = false;
            default -> {
            }
        }
    }

    /** ENCYCLOPEDIA on the start or pause menu: collapsed tree, top row, empty search and history. */
    void openEncyclopedia() {
        // Built once on first open and kept for later openings; the weapon and throwable tables
        // are loaded with it and feed the item stat lines.
        if (encyclopedia == null) {
            // EncyclopediaFactory's "worldClock" is the seed of the biome previews.
            encyclopedia = EncyclopediaFactory.create(() -> game != null ? game.seed : worldSeed);
            WeaponConfigs.LoadedConfig weapons = WeaponConfigs.loadWeaponConfig(WeaponActionDispatcher::isShootingAction);
            WeaponConfigLoader.WeaponLoadout throwables = WeaponConfigLoader.loadLoadout("config/weapons.json",
                WeaponActionDispatcher::isThrowAction, weapons.projectileDefs, weapons.projectileSpeeds, logTag);
            encyclopediaWeapons = weapons.projectileStats;
            encyclopediaGrenades = throwables.levels;
            encyclopediaRadii = throwables.durations;
        }
        // Cancels a seed edit so typed characters go to the encyclopedia search instead.
        seedEditing = false;
        seedInput.setLength(0);
        InputController.clearInput(encyclopediaLayout(), encyclopedia.entries, encyclopediaState, encyclopedia.index, true);
        encyclopediaOpen = true;
    }

    /** The encyclopedia panel fills the logical screen; EncyclopediaView insets it by 18. */
    ScreenLayout encyclopediaLayout() {
        float w = scaler.getLogicalWidth();
        float h = scaler.getLogicalHeight();
        // Exact comparison suffices: the width and height are copied straight from the same scaler
        // getters.
        if (encyclopediaLayout == null || encyclopediaLayout.width != w || encyclopediaLayout.height != h) {
            encyclopediaLayout = new ScreenLayout(0f, 0f, w, h, null, null, null, null, null, null, null);
        }
        return encyclopediaLayout;
    }

    /**
     * A left press on the open encyclopedia: TextPresenter hit-tests it (the font measures the
     * recipe slots) and InputController applies it to encyclopediaState.
     */
    void onEncyclopediaClick(BitmapFont measureFont, int mouseX, int mouseY) {
        // The context is reconfigured on every press from the current state, so it always
        // hit-tests the present scroll, filter and layout.
        encyclopediaContext.configure(encyclopediaLayout(), encyclopedia.entries, encyclopediaState, measureFont, glyphLayout,
            encyclopediaWeapons, encyclopediaGrenades, encyclopediaRadii, encyclopedia.clock, encyclopedia.index,
            canPlanRecipes());
        TextPresenter.UpdateResult result = encyclopediaClicks.update(encyclopediaContext, mouseX, mouseY);
        // "item" is the recipe of a pressed "+ LIST" button, "dirty" a press on CLOSE.
        if (result.item != null && canPlanRecipes()) {
            // The check is repeated here so a "+ LIST" press adds to the list only over the pause
            // menu with a running game.
            game.craftPlan.add(result.item);
        }
        if (result.dirty) {
            execute(ActionMapper.MenuAction.CLOSE_ENCYCLOPEDIA);
        }
    }

    /** "+ LIST" adds to the running game's material list, so it is offered over the pause menu only. */
    boolean canPlanRecipes() {
        return game != null && screen == ScreenState.PAUSED;
    }

    /** Draws the open encyclopedia over the menu in the screen camera (MainApp passes its own renderers and font). */
    void drawEncyclopedia(ShapeRenderer shapeRenderer, SpriteBatch spriteBatch, BitmapFont textFont, int mouseX, int mouseY) {
        // Drawn in logical screen coordinates like the menus; blending is on for the panel's
        // translucency and switched off again afterwards.
        shapeRenderer.setProjectionMatrix(screenCamera.combined);
        spriteBatch.setProjectionMatrix(screenCamera.combined);
        Gdx.gl.glEnable(GL20.GL_BLEND);
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        // TextRenderer's last flag is EncyclopediaView's craftEnabled (it names it isDragging).
        TextRenderer.Layout shown = encyclopediaRenderer.render(shapeRenderer, spriteBatch, textFont, glyphLayout, encyclopediaLayout(),
            mouseX, mouseY, encyclopedia.entries, encyclopediaState.scrollOffset, encyclopediaState.caret,
            encyclopediaState.text.toString(), encyclopedia.clock, encyclopediaWeapons, encyclopediaGrenades,
            encyclopediaRadii, encyclopedia.index.canGoBack(), encyclopedia.index.canGoForward(), canPlanRecipes());
        // offsetX is the clamped scroll and offsetY the clamped selection.
        encyclopediaState.scrollOffset = shown.offsetX;
        encyclopediaState.caret = shown.offsetY;
        Gdx.gl.glDisable(GL20.GL_BLEND);
    }

    /** EncyclopediaView's item icons, drawn inside its batch pass. */
    private void drawItemIcon(float x, float y, float size, Item item) {
        // Before textures exist nothing is drawn; an item without its own region gets the fallback
        // region.
        TextureRegion region = textures == null ? null
            : ItemIcons.regionOrDefault(item, textures.itemRegions, textures.fallbackItemRegion);
        if (region != null) {
            batch.draw(region, x, y, size, size);
        }
    }

    /** The "+ LIST xN" count: copies of the recipe in the run's material list. */
    private int plannedBatches(Item item, EncyclopediaEntry.Recipe recipe) {
        // The recipe is turned into the craft plan's form before counting; without a game the
        // count is 0.
        return game == null ? 0 : game.craftPlan.countOf(RecipeLookup.buildRecipe(item, recipe));
    }

    /** MULTIPLAYER: the join prompt, holding the address typed before. */
    void openJoinPrompt() {
        // Ends a seed edit so typed characters go to the address.
        seedEditing = false;
        seedInput.setLength(0);
        joinError = null;
        joinPromptOpen = true;
    }

    /** The join prompt's keys (its characters come through onKeyTyped): Esc cancels, Enter joins, Backspace deletes. */
    void handleJoinPromptKeys(boolean escape, boolean enter, boolean backspace) {
        // Only one key acts per frame, in this order: Esc, then Enter, then Backspace.
        if (escape) {
            joinPromptOpen = false;
            joinError = null;
        } else if (enter) {
            joinServer(joinAddress.toString());
        } else if (backspace && joinAddress.length() > 0) {
            joinAddress.setLength(joinAddress.length() - 1);
        }
    }

    /**
     * Joins the server and starts the shared run in the session's world (the first player's
     * seed). A refused connection takes the error path of a failed load: logged, nothing changes,
     * and the prompt stays open showing the reason.
     */
    void joinServer(String address) {
        MultiplayerClient client;
        try {
            // The menu's worldSeed is offered, but the run below uses the seed the client returns.
            client = MultiplayerClient.join(address, playerName(), worldSeed, 3000);
        } catch (IOException e) {
            Gdx.app.error(logTag, "Could not join " + address, e);
            // A message-less exception shows its class name, for example "ConnectException".
            joinError = e.getMessage() == null ? e.getClass().getSimpleName() : e.getMessage();
            return;
        }
        joinPromptOpen = false;
        joinError = null;
        // The current game is disposed only after the connection succeeded, so a failed join
        // leaves it untouched.
        disposeGame();
        // Not startRun: joining keeps the solo savegame.
        game = new Game(client.seed, perk, difficulty, true, configs);
        game.multiplayer = client;
        beginRun();
    }

    /** The name other players see: -Drandalo.player.name, else the account name. */
    static String playerName() {
        // A blank or space-only property trims to empty and falls back to user.name, and then to
        // "Player".
        String name = System.getProperty(GameConstants.playerNameProperty, "").trim();
        return name.isEmpty() ? System.getProperty("user.name", "Player") : name;
    }

    private void drawJoinPrompt(float w, float h) {
        float boxWidth = 560f;
        float boxHeight = 150f;
        // Centred on the logical screen: with w = 1280 the box starts at x = (1280 - 560) / 2 =
        // 360.
        float x = (w - boxWidth) * 0.5f;
        float y = (h - boxHeight) * 0.5f;
        shapes.setProjectionMatrix(screenCamera.combined);
        Gdx.gl.glEnable(GL20.GL_BLEND);
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        // A nearly opaque fill first, then an outline in the same rectangle.
        shapes.begin(ShapeRenderer.ShapeType.Filled);
        shapes.setColor(0.03f, 0.03f, 0.04f, 0.96f);
        shapes.rect(x, y, boxWidth, boxHeight);
        shapes.end();
        shapes.begin(ShapeRenderer.ShapeType.Line);
        shapes.setColor(0.66f, 0.70f, 0.78f, 1f);
        shapes.rect(x, y, boxWidth, boxHeight);
        shapes.end();
        Gdx.gl.glDisable(GL20.GL_BLEND);
        batch.setProjectionMatrix(screenCamera.combined);
        batch.begin();
        font.setColor(0.98f, 0.92f, 0.88f, 1f);
        font.draw(batch, "JOIN SERVER", x + 16f, y + boxHeight - 16f);
        // The caret toggles every 400 ms: shown when the elapsed time divided by 400 is even.
        String caret = (System.currentTimeMillis() / 400L) % 2L == 0L ? "|" : "";
        font.setColor(0.84f, 0.88f, 0.96f, 1f);
        font.draw(batch, "Address: " + joinAddress + caret, x + 16f, y + boxHeight - 52f);
        if (joinError != null) {
            font.setColor(1f, 0.45f, 0.40f, 1f);
            font.draw(batch, "Could not join: " + joinError, x + 16f, y + boxHeight - 84f);
        }
        font.setColor(0.70f, 0.74f, 0.80f, 1f);
        font.draw(batch, "host:port   Enter joins   Esc cancels", x + 16f, y + 26f);
        // Resets the font to white so later text drawn with this shared font is not tinted.
        font.setColor(1f, 1f, 1f, 1f);
        batch.end();
    }

    /**
     * The track of the screen shown (the options menu keeps the one below it): the chosen menu
     * theme, the chosen gameplay theme while RUNNING or PAUSED, the death theme on DEATH_SCREEN.
     * Each loops; its volume is master times the music volume of its group.
     */
    void updateMusic() {
        // While the options are open, the music of the screen below is kept.
        ScreenState shown = screen == ScreenState.OPTIONS_MENU ? optionsReturn : screen;
        boolean gameplay = shown == ScreenState.RUNNING || shown == ScreenState.PAUSED || shown == ScreenState.DEATH_SCREEN;
        String path = null;
        // With global audio off, or the group's music off, path stays null and the track below is
        // stopped.
        if (options.globalAudio && (gameplay ? options.gameplayMusicEnabled : options.menuMusicEnabled)) {
            if (shown == ScreenState.DEATH_SCREEN) {
                path = existingTrack(GameConstants.deathThemeWavPath, GameConstants.deathThemeOggPath);
            } else if (gameplay) {
                String key = options.gameplayTheme.themeKey;
                path = existingTrack(String.format(GameConstants.themeWavPattern, key),
                    String.format(GameConstants.themeOggPattern, key));
            } else {
                path = existingTrack(options.menuTheme.getWavPath(), options.menuTheme.getOggPath());
            }
        }
        // Restarts only when the chosen file changes, so the same track keeps playing across
        // frames and screens, for example from the start menu into its options.
        if (path == null ? musicPath != null : !path.equals(musicPath)) {
            stopMusic();
            musicPath = path;
            if (path != null) {
                Gdx.app.log(logTag, "music: " + path);
                try {
                    // musicPath is already set when loading fails, so the failed file is not
                    // retried every frame; it is tried again only after the path changes.
                    music = Gdx.audio.newMusic(Gdx.files.internal(path));
                    music.setLooping(true);
                    music.play();
                } catch (RuntimeException exception) {
                    Gdx.app.error(logTag, "failed to load music: " + path, exception);
                    music = null;
                }
            }
        }
        if (music != null) {
            // Set every frame so volume changes apply at once: master 0.8 times group volume 0.5
            // plays at 0.4.
            music.setVolume(options.masterVolume * (gameplay ? options.gameplayMusicVolume : options.menuMusicVolume));
        }
    }

    /** The .wav file when it exists, else the .ogg, else null. */
    private static String existingTrack(String wavPath, String oggPath) {
        FileHandle track = FileLookup.resolveFirstExisting(wavPath, oggPath);
        // existence is checked again here, so a handle for a file that is absent still yields
        // null.
        return track != null && track.exists() ? track.path() : null;
    }

    private void stopMusic() {
        if (music != null) {
            music.stop();
            music.dispose();
        }
        // Clearing musicPath makes the next updateMusic start the chosen track afresh.
        music = null;
        musicPath = null;
    }

    private void startRun() {
        // The old game is disposed before the new one is built, so only one Game holds resources
        // at a time.
        disposeGame();
        // A new game replaces the savegame ("Start NEW GAME to overwrite?").
        LocalFiles.deleteLocal(GameConstants.savegamePath);
        game = new Game(worldSeed, perk, difficulty, true, configs);
        beginRun();
    }

    /** CONTINUE and the console's load. A missing or damaged save is logged by SaveFile and changes nothing. */
    private void continueSavedGame() {
        SaveData save = SaveFile.readSave(GameConstants.savegamePath);
        if (save == null) {
            Gdx.app.error(logTag, "No loadable savegame at " + SaveFile.resolvePath(GameConstants.savegamePath));
            return;
        }
        disposeGame();
        game = Game.fromSave(save, configs);
        // A restart replays the continued run's seed, perk and difficulty.
        worldSeed = game.seed;
        perk = game.perk;
        difficulty = game.difficulty;
        beginRun();
    }

    private void beginRun() {
        // These references let the emergency save reach the run without going through game.
        world = game.world;
        player = game.player;
        game.furnitureSprites = textures == null ? null : textures.furnitureSprites;
        game.textures = textures;
        // A save from a multiplayer run throws here; a solo save goes through
        // saveGameToDefaultSlot.
        game.saveHook = () -> {
            if (game.multiplayer != null) {
                throw new IllegalStateException("A multiplayer run is not saved.");
            }
            saveGameToDefaultSlot();
        };
        // The save is checked for readability right away so a failing load is reported at once;
        // the actual swap waits for the next frame's loadRequested check.
        game.loadHook = () -> {
            if (SaveFile.readSave(GameConstants.savegamePath) == null) {
                throw new IllegalStateException("No loadable savegame.");
            }
            loadRequested = true;
        };
        newGamePending = false;
        restartWarningOpen = false;
        seedEditing = false;
        // The clock starts from the run's recorded progress, so a continued run keeps its elapsed
        // time.
        runTimeSeconds = game.runProgress.getElapsedSeconds();
        runStartedForPersistence = true;
        screen = ScreenState.RUNNING;
    }

    /** The run ends: it goes into the highscores, the death texts are built and the savegame is removed. */
    void onPlayerDeath() {
        // The screen switches first, so the next frame neither updates the dead run nor calls this
        // again.
        screen = ScreenState.DEATH_SCREEN;
        RunRecord record = game.buildRunRecord();
        // A missing or unreadable highscore file starts a fresh, empty bundle.
        ChunkBundle bundle = HighscoreStorage.loadHighscores(GameConstants.highscorePath);
        if (bundle == null) {
            bundle = new ChunkBundle();
        }
        bundle.chunks.add(record);
        // The new run is trimmed together with the older ones, so at most 100 runs are stored.
        RunList.trimRuns(bundle, 100);
        HighscoreStorage.saveHighscores(GameConstants.highscorePath, bundle);
        deathCause = DeathMessages.describeDeathWithSource(game.player.getLastDamageType(), game.player.getDamageSource());
        deathSource = DeathMessages.describeWeapon(game.player.getDamageSource());
        // The rank is taken after adding and trimming, so it is the run's place in the stored
        // list.
        deathDetails = game.buildDeathDetails(RunList.rankOf(bundle, record));
        deathScroll = 0;
        // A dead run cannot be continued; a multiplayer run never wrote the (solo) savegame.
        if (game.multiplayer == null) {
            LocalFiles.deleteLocal(GameConstants.savegamePath);
        }
    }

    private void openHighscores() {
        // The list is reloaded from disk on every opening, so it includes a run that just ended.
        highscores = HighscoreStorage.loadHighscores(GameConstants.highscorePath);
        // toCsvRows sorts and trims the bundle in place, so row i is highscores.chunks[i].
        highscoreRows = RunCsvExporter.toCsvRows(highscores, 100);
        highscoreScroll = 0;
        runDetailsOpen = false;
        screen = ScreenState.HIGHSCORES;
    }

    /** A click on a highscore row opens its details; while they are open every click is theirs. */
    boolean onHighscoreClick(ScreenLayout layout, int mouseX, int mouseY) {
        MoveResolver.Result hit = highscoreClicks.resolve(layout, mouseX, mouseY, runDetailsOpen, highscoreRows,
            highscoreScroll);
        // The details take every click, and only their close hit clears them; the list below gets
        // none of these clicks.
        if (runDetailsOpen) {
            // open: the click is on CLOSE or outside the details.
            if (hit.open) {
                runDetailsOpen = false;
            }
            return true;
        }
        // A miss returns false, so render passes the click on to the menu, for example to the back
        // button.
        if (!hit.found) {
            return false;
        }
        // hit.index is the 0-based row of the list; the title shows it 1-based, so index 0 becomes
        // rank 1.
        int row = hit.index;
        // findEntry's third argument is the 0-based list position; its second is not used.
        RunRecord record = RunDetailsFormatter.findEntry(highscores, row + 1, row);
        runDetailsTitle = RunDetailsFormatter.rankTitle(row + 1);
        runDetailsLines = RunDetailsFormatter.buildDetails(record);
        runDetailsScroll = 0;
        runDetailsOpen = true;
        return true;
    }

    private void returnToMainMenu() {
        restartWarningOpen = false;
        // The autosave must run before disposeGame, which sets game to null.
        autosave();
        disposeGame();
        screen = ScreenState.START_MENU;
    }

    /** Leaving a run (main menu, closing the window) saves it when its autoSave flag is on. */
    private void autosave() {
        if (game != null && game.options.autoSave) {
            saveGameToDefaultSlot();
        }
    }

    private void disposeGame() {
        if (game != null) {
            game.dispose();
        }
        game = null;
        world = null;
        player = null;
        // Cleared so the emergency save skips the menus until beginRun sets it again.
        runStartedForPersistence = false;
    }

    boolean onScroll(float amountX, float amountY) {
        // The resolver decides which list or camera the wheel moves, from the screen, the options
        // tab, the encyclopedia and a free camera.
        InputActionResolver.ScrollAction action = InputActionResolver.resolveScrollAction(false, amountY, screen,
            options.tab, encyclopediaOpen, game != null && game.freeCamera);
        // Each offset is clamped by the next frame's ScreenDataBuilder pass.
        int step = InputActionResolver.roundAwayFromZero(amountY);
        if (action == InputActionResolver.ScrollAction.OPTIONS_CONTROLS) {
            controlsScroll += step;
            return true;
        }
        if (action == InputActionResolver.ScrollAction.DEATH_STATS) {
            deathScroll += step;
            return true;
        }
        if (action == InputActionResolver.ScrollAction.HIGHSCORES) {
            if (runDetailsOpen) {
                runDetailsScroll += step;
            } else {
                highscoreScroll += step;
            }
            return true;
        }
        if (action == InputActionResolver.ScrollAction.ENCYCLOPEDIA) {
            // The encyclopedia offset is clamped at once against the filtered entries, unlike the
            // menu lists clamped by the next drawScreen.
            encyclopediaState.scrollOffset = EncyclopediaView.clampFilteredScrollOffset(encyclopediaLayout(),
                encyclopedia.entries, encyclopediaState.scrollOffset + step, encyclopediaState.text.toString());
            return true;
        }
        if (action == InputActionResolver.ScrollAction.FREE_CAMERA_ZOOM) {
            // The zoom receives the raw wheel amount, not the whole step.
            game.zoomFreeCamera(amountY);
            return true;
        }
        // HOTBAR is also what the menus fall back to, so only a running game takes it.
        if (action == InputActionResolver.ScrollAction.HOTBAR && screen == ScreenState.RUNNING && game != null) {
            game.scrollHotbar(step);
            return true;
        }
        // Returning false tells the forwarder the event was not used.
        return false;
    }

    boolean onKeyTyped(char character) {
        // The console length is passed only while the console is open; otherwise it counts as 0.
        boolean console = game != null && game.consoleOpen;
        InputActionResolver.KeyAction action = InputActionResolver.resolveKeyAction(character, screen, joinPromptOpen,
            seedEditing, seedInput.length(), encyclopediaOpen, console, console ? game.history.length() : 0, 96);
        if (action == InputActionResolver.KeyAction.MULTIPLAYER_JOIN) {
            // Enter, Backspace and Esc arrive as control characters; handleJoinPromptKeys takes them.
            if (!InputActionResolver.isControlChar(character) && joinAddress.length() < 64) {
                joinAddress.append(character);
            }
        } else if (action == InputActionResolver.KeyAction.SEED_APPEND) {
            // The resolver receives the current seedInput length, so any limit on the field is
            // applied there.
            seedInput.append(character);
        } else if (action == InputActionResolver.KeyAction.ENCYCLOPEDIA) {
            // The 48-character cap is fixed inside typeChar.
            InputController.typeChar(encyclopediaLayout(), encyclopedia.entries, encyclopediaState, character, 48);
        } else if (action == InputActionResolver.KeyAction.DEVELOPER_CONSOLE_APPEND) {
            game.typeConsoleChar(character);
        }
        // Any resolved action counts as used, even when the character itself was dropped.
        return action != InputActionResolver.KeyAction.NONE;
    }

    private boolean hasSavegame() {
        // A plain existence check; a damaged save still counts here, and only continueSavedGame's
        // read can tell.
        return LocalFiles.exists2(GameConstants.savegamePath);
    }

    private void applyDisplayMode() {
        if (options.displayMode == DisplayMode.FULLSCREEN) {
            // When no fullscreen mode is picked the display stays as it is.
            Graphics.DisplayMode best = LaunchSupport.pickBestDisplayMode(Gdx.graphics.getDisplayMode(), Gdx.graphics.getDisplayModes());
            if (best != null) {
                Gdx.graphics.setFullscreenMode(best);
            }
        } else {
            Gdx.graphics.setWindowedMode(options.windowWidth, options.windowHeight);
        }
        // VSync is applied again after every mode switch so the chosen option holds in the new
        // mode.
        Gdx.graphics.setVSync(options.vsync);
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
        // The bindings array is taken from the config as is; later rebinds write into that array.
        options.bindings = config.keyCodes;
    }

    /** The menu state as a RuntimeConfig; before create() has run, the startup defaults. */
    private RuntimeConfig currentRuntimeConfig() {
        // A null bindings array marks options as never filled; the first call, from loadSettings,
        // writes the defaults, and every later call only reads the state.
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
            // The display mode default follows the window as launched.
            options.displayMode = Gdx.graphics.isFullscreen() ? DisplayMode.FULLSCREEN : DisplayMode.WINDOWED;
            options.speed = MinimapMode.NORMAL;
            options.detail = ChunkMode.NORMAL;
            options.presentMode = PresentMode.ASYNC;
            int[] largest = LaunchSupport.computeDefaultWindowSize(Gdx.graphics.getDisplayMode(), 960, 540, 64, 96);
            // The largest window the options allow, computed from the current display mode.
            options.maxWidth = largest[0];
            options.maxHeight = largest[1];
            // The window size is at least 960 by 540: a launched 800x600 window becomes 960x600.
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
        // Written after every change the menus make, so the file always holds the latest menu
        // state.
        RuntimeConfigIo.save(GameConstants.userRuntimeConfigPath, currentRuntimeConfig(), logTag);
    }

    @Override
    public void dispose() {
        // The autosave must come before disposeGame, which drops the game; each GL resource below
        // is null-checked in case create did not finish.
        autosave();
        disposeGame();
        stopMusic();
        if (encyclopedia != null) {
            // Clears the cache held by the encyclopedia's clock, which exists only if the
            // encyclopedia was opened.
            encyclopedia.clock.clearCache();
        }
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
        // A multiplayer run is not saved: it would replace the solo savegame.
        if (game == null || game.player.isDead() || game.multiplayer != null) {
            // A dead player is never saved, so a finished run cannot be continued.
            return;
        }
        SaveFile.writeSave(GameConstants.savegamePath, game.buildSaveData());
    }
}
