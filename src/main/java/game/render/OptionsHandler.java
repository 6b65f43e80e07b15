/*
 * Applies one options-menu action to a caller-owned OptionsState in place and reports through an
 * OptionsResult what the caller must refresh. Each action edits a setting (tab, binding row, video
 * mode, audio level or music theme) and raises flags. displayChanged covers video settings that
 * need reapplying and audioChanged covers sound. themeChanged and gameplayThemeChanged cover track
 * swaps, and settingsChanged marks anything that should be saved. The handler keeps one
 * OptionsResult and resets it on every apply, so callers must read it before the next call.
 */
package game.render;

public final class OptionsHandler {
    /**
     * A bindIndex of -1 means no control is waiting for a key. Volumes are kept within 0 to 1 by
     * clamp01 whenever they are stepped.
     */
    public static final class OptionsState {
        public OptionsTab tab;
        public int bindIndex;
        public int scrollOffset;
        public int[] bindings;
        public ProfilePreset quality;
        public DisplayMode displayMode;
        public MinimapMode speed;
        public ChunkMode detail;
        public PresentMode presentMode;
        public boolean vsync;
        public boolean showFps;
        public int windowWidth;
        public int windowHeight;
        public boolean windowSizeLocked;
        public int maxWidth;
        public int maxHeight;
        public boolean globalAudio;
        public float masterVolume;
        public boolean effectsEnabled;
        public float effectsVolume;
        public boolean menuMusicEnabled;
        public float menuMusicVolume;
        public MusicTrack menuTheme;
        public boolean gameplayMusicEnabled;
        public float gameplayMusicVolume;
        public Scenario gameplayTheme;
    }

    /**
     * handled is true for any recognized action, and the other flags say what changed.
     * closeRequested asks the caller to leave the options menu.
     */
    public static final class OptionsResult {
        public boolean handled;
        public boolean closeRequested;
        public boolean displayChanged;
        public boolean audioChanged;
        public boolean themeChanged;
        public boolean gameplayThemeChanged;
        public boolean settingsChanged;

        void reset() {
            handled = false;
            closeRequested = false;
            displayChanged = false;
            audioChanged = false;
            themeChanged = false;
            gameplayThemeChanged = false;
            settingsChanged = false;
        }
    }

    private final OptionsResult result = new OptionsResult();

    /**
     * A null action or state returns the reset result with handled false. So does any action
     * without a case here, through the default branch.
     */
    public OptionsResult apply(MenuRenderer.MenuAction action, OptionsState state) {
        result.reset();
        if (action == null || state == null) {
            return result;
        }
        switch (action) {
            // Leaving the menu clears bindIndex so no rebind stays pending when it reopens.
            case OPTIONS_BACK -> {
                result.closeRequested = true;
                state.bindIndex = -1;
            }
            case OPTIONS_TAB_AUDIO -> selectTab(state, OptionsTab.AUDIO);
            case OPTIONS_TAB_VIDEO -> selectTab(state, OptionsTab.VIDEO);
            // Unlike selectTab, opening the controls tab keeps bindIndex and resets only the
            // scroll.
            case OPTIONS_TAB_CONTROLS -> {
                state.tab = OptionsTab.CONTROLS;
                state.scrollOffset = 0;
            }
            // Each binding row sets a fixed bindIndex. Dive down uses 2, between move right (1)
            // and jump (3).
            case OPTIONS_CONTROLS_BIND_MOVE_LEFT -> state.bindIndex = 0;
            case OPTIONS_CONTROLS_BIND_MOVE_RIGHT -> state.bindIndex = 1;
            case OPTIONS_CONTROLS_BIND_JUMP -> state.bindIndex = 3;
            case OPTIONS_CONTROLS_BIND_INTERACT -> state.bindIndex = 4;
            case OPTIONS_CONTROLS_BIND_DROP -> state.bindIndex = 5;
            case OPTIONS_CONTROLS_BIND_HEAL -> state.bindIndex = 6;
            case OPTIONS_CONTROLS_BIND_RELOAD -> state.bindIndex = 7;
            case OPTIONS_CONTROLS_BIND_MINIMAP -> state.bindIndex = 8;
            case OPTIONS_CONTROLS_BIND_CINEMATIC -> state.bindIndex = 9;
            case OPTIONS_CONTROLS_BIND_GRAB_CARRY -> state.bindIndex = 10;
            case OPTIONS_CONTROLS_BIND_DIVE_DOWN -> state.bindIndex = 2;
            case OPTIONS_CONTROLS_RESET_DEFAULTS -> {
                // Replaces the whole bindings array with KeyBindings.defaultKeys() and cancels any
                // pending rebind.
                state.bindings = KeyBindings.defaultKeys();
                state.bindIndex = -1;
                result.settingsChanged = true;
            }
            case OPTIONS_VIDEO_PROFILE_CYCLE -> {
                state.quality = nextQuality(state.quality);
                result.displayChanged = true;
                result.settingsChanged = true;
            }
            case OPTIONS_VIDEO_DISPLAY_CYCLE -> {
                toggleFullscreen(state);
                result.displayChanged = true;
                result.settingsChanged = true;
            }
            case OPTIONS_VIDEO_VSYNC_TOGGLE -> {
                state.vsync = !state.vsync;
                result.displayChanged = true;
                result.settingsChanged = true;
            }
            // The FPS display and the present mode raise only settingsChanged, so the display is
            // not reapplied for them.
            case OPTIONS_VIDEO_FPS_TOGGLE -> {
                state.showFps = !state.showFps;
                result.settingsChanged = true;
            }
            case OPTIONS_VIDEO_MINIMAP_CYCLE -> {
                state.speed = nextSpeed(state.speed);
                result.displayChanged = true;
                result.settingsChanged = true;
            }
            case OPTIONS_VIDEO_CHUNK_CYCLE -> {
                state.detail = nextDetail(state.detail);
                result.displayChanged = true;
                result.settingsChanged = true;
            }
            case OPTIONS_VIDEO_PRESENT_CYCLE -> {
                // Two-way toggle: ASYNC becomes STABLE, and anything else, including null, becomes
                // ASYNC.
                state.presentMode = state.presentMode == PresentMode.ASYNC ? PresentMode.STABLE : PresentMode.ASYNC;
                result.settingsChanged = true;
            }
            case OPTIONS_TOGGLE_GLOBAL -> {
                state.globalAudio = !state.globalAudio;
                result.audioChanged = true;
                result.settingsChanged = true;
            }
            // Volumes move in 0.05 steps clamped to 0..1. For example, 0.98 + 0.05 gives 1.0 and
            // 0.02 - 0.05 gives 0.0.
            case OPTIONS_MASTER_MINUS -> {
                state.masterVolume = clamp01(state.masterVolume - 0.05f);
                result.audioChanged = true;
                result.settingsChanged = true;
            }
            case OPTIONS_MASTER_PLUS -> {
                state.masterVolume = clamp01(state.masterVolume + 0.05f);
                result.audioChanged = true;
                result.settingsChanged = true;
            }
            // Effects settings raise only settingsChanged, never audioChanged.
            case OPTIONS_TOGGLE_EFFECTS -> {
                state.effectsEnabled = !state.effectsEnabled;
                result.settingsChanged = true;
            }
            case OPTIONS_EFFECTS_MINUS -> {
                state.effectsVolume = clamp01(state.effectsVolume - 0.05f);
                result.settingsChanged = true;
            }
            case OPTIONS_EFFECTS_PLUS -> {
                state.effectsVolume = clamp01(state.effectsVolume + 0.05f);
                result.settingsChanged = true;
            }
            case OPTIONS_TOGGLE_MENU_MUSIC -> {
                state.menuMusicEnabled = !state.menuMusicEnabled;
                result.audioChanged = true;
                result.settingsChanged = true;
            }
            case OPTIONS_MENU_MUSIC_MINUS -> {
                state.menuMusicVolume = clamp01(state.menuMusicVolume - 0.05f);
                result.audioChanged = true;
                result.settingsChanged = true;
            }
            case OPTIONS_MENU_MUSIC_PLUS -> {
                state.menuMusicVolume = clamp01(state.menuMusicVolume + 0.05f);
                result.audioChanged = true;
                result.settingsChanged = true;
            }
            case OPTIONS_CYCLE_MENU_THEME -> {
                // Calls next() on the current track, so menuTheme must be non-null here. The same
                // holds for gameplayTheme below.
                state.menuTheme = state.menuTheme.next();
                result.themeChanged = true;
                result.audioChanged = true;
                result.settingsChanged = true;
            }
            case OPTIONS_TOGGLE_GAMEPLAY_MUSIC -> {
                state.gameplayMusicEnabled = !state.gameplayMusicEnabled;
                result.audioChanged = true;
                result.settingsChanged = true;
            }
            case OPTIONS_GAMEPLAY_MUSIC_MINUS -> {
                state.gameplayMusicVolume = clamp01(state.gameplayMusicVolume - 0.05f);
                result.audioChanged = true;
                result.settingsChanged = true;
            }
            case OPTIONS_GAMEPLAY_MUSIC_PLUS -> {
                state.gameplayMusicVolume = clamp01(state.gameplayMusicVolume + 0.05f);
                result.audioChanged = true;
                result.settingsChanged = true;
            }
            case OPTIONS_CYCLE_GAMEPLAY_THEME -> {
                state.gameplayTheme = state.gameplayTheme.next();
                result.gameplayThemeChanged = true;
                result.audioChanged = true;
                result.settingsChanged = true;
            }
            default -> {
                return result;
            }
        }
        result.handled = true;
        return result;
    }

    /**
     * Switching to the audio or video tab drops any pending rebind and scrolls back to the top.
     */
    private static void selectTab(OptionsState state, OptionsTab tab) {
        state.tab = tab;
        state.bindIndex = -1;
        state.scrollOffset = 0;
    }

    /**
     * Leaving fullscreen leaves the window size untouched. Entering fullscreen first copies
     * maxWidth and maxHeight into the window size, raised to at least 960x540, unless
     * windowSizeLocked is set. For example, a maximum of 1920x1080 stays 1920x1080 and 800x600
     * becomes 960x600.
     */
    private static void toggleFullscreen(OptionsState state) {
        if (state.displayMode == DisplayMode.FULLSCREEN) {
            state.displayMode = DisplayMode.WINDOWED;
        } else {
            if (!state.windowSizeLocked) {
                state.windowWidth = Math.max(960, state.maxWidth);
                state.windowHeight = Math.max(540, state.maxHeight);
            }
            state.displayMode = DisplayMode.FULLSCREEN;
        }
    }

    /**
     * Cycles QUALITY, BALANCED, PERFORMANCE and back. Any other value, including null, restarts at
     * QUALITY.
     */
    private static ProfilePreset nextQuality(ProfilePreset preset) {
        if (preset == ProfilePreset.QUALITY) {
            return ProfilePreset.BALANCED;
        }
        if (preset == ProfilePreset.BALANCED) {
            return ProfilePreset.PERFORMANCE;
        }
        return ProfilePreset.QUALITY;
    }

    /**
     * Same pattern: FAST, NORMAL, SLOW, and any other value restarts at FAST. nextDetail cycles
     * HIGH, NORMAL, LOW the same way.
     */
    private static MinimapMode nextSpeed(MinimapMode mode) {
        if (mode == MinimapMode.FAST) {
            return MinimapMode.NORMAL;
        }
        if (mode == MinimapMode.NORMAL) {
            return MinimapMode.SLOW;
        }
        return MinimapMode.FAST;
    }

    private static ChunkMode nextDetail(ChunkMode mode) {
        if (mode == ChunkMode.HIGH) {
            return ChunkMode.NORMAL;
        }
        if (mode == ChunkMode.NORMAL) {
            return ChunkMode.LOW;
        }
        return ChunkMode.HIGH;
    }

    /**
     * Values already inside 0..1 are returned unchanged.
     */
    private static float clamp01(float value) {
        return Math.max(0f, Math.min(1f, value));
    }
}
