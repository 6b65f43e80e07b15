/*
 * Holds one set of runtime settings in final fields: the world seed, perk, difficulty, audio
 * levels and music themes, video options and key bindings. RuntimeConfigIo builds it by laying
 * JSON values over a fallback instance and writes it back out in the same layout. The constructor
 * stores each value as given, except the two music themes, which get defaults when null, and the
 * key codes, which pass through KeyBindings.withDefaults.
 */
package game.render;

public final class RuntimeConfig {
    public final long seed;
    public final Perk inventory;
    public final Difficulty difficulty;
    public final boolean audioEnabled;
    /**
     * Volumes are not clamped here; RuntimeConfigIo limits them to the 0-1 range on load and on
     * save.
     */
    public final float masterVolume;
    public final boolean effectsEnabled;
    public final float effectsVolume;
    public final boolean menuMusicEnabled;
    public final float menuMusicVolume;
    public final MusicTrack menuMusicTheme;
    public final boolean gameplayMusicEnabled;
    public final float gameplayMusicVolume;
    public final Scenario gameplayMusicTheme;
    public final ProfilePreset profile;
    public final DisplayMode displayMode;
    public final boolean vsyncEnabled;
    public final boolean fpsCounterEnabled;
    public final MinimapMode minimapMode;
    public final ChunkMode chunkMode;
    public final PresentMode presentMode;
    /**
     * Not bounded here; RuntimeConfigIo raises them to at least 960x540 on load and on save.
     */
    public final int windowedWidth;
    public final int windowedHeight;
    /**
     * Indexed by action; RuntimeConfigIo reads and writes indices 0 through 10.
     */
    public final int[] keyCodes;

    public RuntimeConfig(long seed,
                         Perk inventory,
                         Difficulty difficulty,
                         boolean audioEnabled,
                         float masterVolume,
                         boolean effectsEnabled,
                         float effectsVolume,
                         boolean menuMusicEnabled,
                         float menuMusicVolume,
                         MusicTrack menuMusicTheme,
                         boolean gameplayMusicEnabled,
                         float gameplayMusicVolume,
                         Scenario gameplayMusicTheme,
                         ProfilePreset profile,
                         DisplayMode displayMode,
                         boolean vsyncEnabled,
                         boolean fpsCounterEnabled,
                         MinimapMode minimapMode,
                         ChunkMode chunkMode,
                         PresentMode presentMode,
                         int windowedWidth,
                         int windowedHeight,
                         int[] keyCodes) {
        this.seed = seed;
        this.inventory = inventory;
        this.difficulty = difficulty;
        this.audioEnabled = audioEnabled;
        this.masterVolume = masterVolume;
        this.effectsEnabled = effectsEnabled;
        this.effectsVolume = effectsVolume;
        this.menuMusicEnabled = menuMusicEnabled;
        this.menuMusicVolume = menuMusicVolume;
        // Defaulting here lets the writer read menuMusicTheme.key and gameplayMusicTheme.id
        // without null checks.
        this.menuMusicTheme = menuMusicTheme == null ? MusicTrack.ORIGINAL_SIGNAL : menuMusicTheme;
        this.gameplayMusicEnabled = gameplayMusicEnabled;
        this.gameplayMusicVolume = gameplayMusicVolume;
        this.gameplayMusicTheme = gameplayMusicTheme == null ? Scenario.JUNGLE_WARFARE : gameplayMusicTheme;
        // The remaining enum settings may stay null; the writer substitutes a default for each of
        // them.
        this.profile = profile;
        this.displayMode = displayMode;
        this.vsyncEnabled = vsyncEnabled;
        this.fpsCounterEnabled = fpsCounterEnabled;
        this.minimapMode = minimapMode;
        this.chunkMode = chunkMode;
        this.presentMode = presentMode;
        this.windowedWidth = windowedWidth;
        this.windowedHeight = windowedHeight;
        this.keyCodes = KeyBindings.withDefaults(keyCodes);
    }
}
