/*
 * Reads and writes the runtime settings JSON through libGDX file handles. load picks a file,
 * trying the local path first and then a ../ variant for config/ paths, parses startMenu and
 * options.audio, video and controls, and lays each key it finds over values copied from a fallback
 * config. save builds the same layout by hand, clamping volumes and window size, and overwrites
 * the chosen file. Both log errors under the caller's tag instead of throwing.
 */
package game.render;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

public final class RuntimeConfigIo {
    private RuntimeConfigIo() {}

    /**
     * Returns null, not the fallback, when the file is missing or anything throws, so the caller
     * decides what to use. A section that is absent or not an object keeps the fallback's values.
     */
    public static RuntimeConfig load(String configPath, RuntimeConfig fallback, String logTag) {
        try {
            FileHandle file = findConfigFile(configPath);
            if (file == null || !file.exists()) {
                return null;
            }

            if (!configPath.equals(file.path())) {
                Gdx.app.log(logTag, "Loading user runtime config via fallback path: " + file.path());
            }

            JsonValue root = new JsonReader().parse(file);
            // libGDX get returns null for an absent key, and the isObject checks below skip values
            // that are not objects.
            JsonValue startMenu = root.get("startMenu");
            JsonValue options = root.get("options");
            JsonValue audio = options == null ? null : options.get("audio");
            JsonValue video = options == null ? null : options.get("video");
            JsonValue controls = options == null ? null : options.get("controls");

            long seed = fallback.seed;
            // A null perk or difficulty in the fallback gets a default here, so .name() below
            // always has a value to call on.
            Perk inventory = fallback.inventory == null ? Perk.SCAVENGER : fallback.inventory;
            Difficulty difficulty = fallback.difficulty == null ? Difficulty.MEDIUM : fallback.difficulty;

            if (startMenu != null && startMenu.isObject()) {
                seed = startMenu.getLong("seed", seed);
                // When the key is missing, the current name is passed in, so parsing returns the
                // unchanged value.
                inventory = ParseUtils.parseSetting(startMenu.getString("inventory", inventory.name()), inventory);
                difficulty = ParseUtils.parseGameMode(startMenu.getString("difficulty", difficulty.name()), difficulty);
            }

            boolean audioEnabled = fallback.audioEnabled;
            float masterVolume = fallback.masterVolume;
            boolean effectsEnabled = fallback.effectsEnabled;
            float effectsVolume = fallback.effectsVolume;
            boolean menuMusicEnabled = fallback.menuMusicEnabled;
            float menuMusicVolume = fallback.menuMusicVolume;
            MusicTrack menuMusicTheme = fallback.menuMusicTheme;
            boolean gameplayMusicEnabled = fallback.gameplayMusicEnabled;
            float gameplayMusicVolume = fallback.gameplayMusicVolume;
            Scenario gameplayMusicTheme = fallback.gameplayMusicTheme;
            if (audio != null && audio.isObject()) {
                audioEnabled = audio.getBoolean("enabled", audioEnabled);
                // Example: a stored 1.4 becomes 1.0 and -0.2 becomes 0.
                masterVolume = clampVolume(audio.getFloat("masterVolume", masterVolume));
                effectsEnabled = audio.getBoolean("effectsEnabled", effectsEnabled);
                effectsVolume = clampVolume(audio.getFloat("effectsVolume", effectsVolume));
                menuMusicEnabled = audio.getBoolean("menuMusicEnabled", menuMusicEnabled);
                menuMusicVolume = clampVolume(audio.getFloat("menuMusicVolume", menuMusicVolume));

                // A true menuMusicUseAlternativeTheme makes MISSION_BRIEFING the fallback that
                // MusicTrack.fromName receives alongside menuMusicTheme.
                MusicTrack menuFallback = audio.getBoolean("menuMusicUseAlternativeTheme", false)
                        ? MusicTrack.MISSION_BRIEFING
                        : menuMusicTheme;
                JsonValue menuThemeValue = audio.get("menuMusicTheme");
                menuMusicTheme = MusicTrack.fromName(menuThemeValue == null ? null : menuThemeValue.asString(), menuFallback);

                gameplayMusicEnabled = audio.getBoolean("gameplayMusicEnabled", gameplayMusicEnabled);
                gameplayMusicVolume = clampVolume(audio.getFloat("gameplayMusicVolume", gameplayMusicVolume));

                Scenario gameplayFallback;
                // When gameplayMusicUseNewThemeSystem is present, true picks JUNGLE_WARFARE and
                // false picks ASHEN_DEPTHS as the fallback; when it is absent, the current theme
                // is the fallback for gameplayMusicTheme.
                JsonValue gameplaySwitchValue = audio.get("gameplayMusicUseNewThemeSystem");
                if (gameplaySwitchValue == null) {
                    gameplayFallback = gameplayMusicTheme;
                } else {
                    gameplayFallback = gameplaySwitchValue.asBoolean()
                            ? Scenario.JUNGLE_WARFARE
                            : Scenario.ASHEN_DEPTHS;
                }
                JsonValue gameplayThemeValue = audio.get("gameplayMusicTheme");
                gameplayMusicTheme = Scenario.fromNameOrDefault(gameplayThemeValue == null ? null : gameplayThemeValue.asString(), gameplayFallback);
            }

            ProfilePreset profile = fallback.profile;
            DisplayMode displayMode = fallback.displayMode;
            boolean vsyncEnabled = fallback.vsyncEnabled;
            boolean fpsCounterEnabled = fallback.fpsCounterEnabled;
            MinimapMode minimapMode = fallback.minimapMode;
            ChunkMode chunkMode = fallback.chunkMode;
            PresentMode presentMode = fallback.presentMode;
            int windowedWidth = fallback.windowedWidth;
            int windowedHeight = fallback.windowedHeight;
            int[] keyCodes = KeyBindings.withDefaults(fallback.keyCodes);

            if (video != null && video.isObject()) {
                // If a video section exists, the fallback's enum values must be non-null, since
                // .name() is called on them; a null ends in the catch below.
                profile = ParseUtils.parseEnumValue(video.getString("profile", profile.name()), profile);
                displayMode = ParseUtils.parseEnumValue(video.getString("displayMode", displayMode.name()), displayMode);
                vsyncEnabled = video.getBoolean("vsyncEnabled", vsyncEnabled);
                fpsCounterEnabled = video.getBoolean("fpsCounterEnabled", fpsCounterEnabled);
                minimapMode = ParseUtils.parseEnumValue(video.getString("minimapMode", minimapMode.name()), minimapMode);
                chunkMode = ParseUtils.parseEnumValue(video.getString("chunkMode", chunkMode.name()), chunkMode);
                presentMode = ParseUtils.parseEnumValue(video.getString("presentMode", presentMode.name()), presentMode);
                // Example: a stored width of 800 loads as 960, and a height of 480 loads as 540.
                windowedWidth = Math.max(960, video.getInt("windowedWidth", windowedWidth));
                windowedHeight = Math.max(540, video.getInt("windowedHeight", windowedHeight));
            }

            if (controls != null && controls.isObject()) {
                // Covers the eleven actions 0-10; an action with no entry keeps its fallback key.
                for (int i = 0; i < 11; i++) {
                    String actionKey = KeyBindings.actionId(i);
                    JsonValue keyValue = controls.get(actionKey);
                    if (keyValue == null) {
                        continue;
                    }
                    int fallbackKey = keyCodes[i];
                    int parsed;
                    // A string goes to parseKey with the current key as its fallback, a number
                    // goes through keyOrDefault for that action, and any other JSON type keeps the
                    // current key.
                    if (keyValue.isString()) {
                        parsed = KeyBindings.parseKey(keyValue.asString(), fallbackKey);
                    } else if (keyValue.isLong() || keyValue.isDouble()) {
                        parsed = KeyBindings.keyOrDefault(i, keyValue.asInt());
                    } else {
                        parsed = fallbackKey;
                    }
                    keyCodes[i] = parsed;
                }
            }

            return new RuntimeConfig(seed, inventory, difficulty, audioEnabled, masterVolume, effectsEnabled,
                    effectsVolume, menuMusicEnabled, menuMusicVolume, menuMusicTheme, gameplayMusicEnabled,
                    gameplayMusicVolume, gameplayMusicTheme, profile, displayMode, vsyncEnabled, fpsCounterEnabled,
                    minimapMode, chunkMode,
                    presentMode, windowedWidth, windowedHeight, keyCodes);
        } catch (Exception ex) {
            // Any failure, including a null fallback or a parse error, is logged and turned into a
            // null result.
            Gdx.app.error(logTag, "Could not load user runtime config from " + configPath, ex);
            return null;
        }
    }

    /**
     * Does nothing only when configPath is null or blank. Otherwise it writes to the existing
     * local file, else the existing ../ file, else the local path, which is created.
     */
    public static void save(String configPath, RuntimeConfig config, String logTag) {
        try {
            FileHandle file = findExistingConfig(configPath);

            if (file == null) {
                return;
            }

            if (!configPath.equals(file.path())) {
                Gdx.app.log(logTag, "Saving user runtime config via fallback path: " + file.path());
            }

            // Creating missing parent directories lets writeString make the file on a first save.
            FileHandle parent = file.parent();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }

            // Built by hand: enum and theme values are written as bare names or ids, and only key
            // names get escaped.
            StringBuilder json = new StringBuilder(1152);
            json.append("{\n");

            json.append("  \"startMenu\": {\n");
            json.append("    \"seed\": ").append(config.seed).append(",\n");
            // Null enum settings are saved as fixed defaults, so the file always holds a parseable
            // name.
            json.append("    \"inventory\": \"").append((config.inventory == null ? Perk.SCAVENGER : config.inventory).name()).append("\",\n");
            json.append("    \"difficulty\": \"").append((config.difficulty == null ? Difficulty.MEDIUM : config.difficulty).name()).append("\"\n");
            json.append("  },\n");

            json.append("  \"options\": {\n");
            json.append("    \"audio\": {\n");
            json.append("      \"enabled\": ").append(config.audioEnabled).append(",\n");
            json.append("      \"masterVolume\": ").append(clampVolume(config.masterVolume)).append(",\n");
            json.append("      \"effectsEnabled\": ").append(config.effectsEnabled).append(",\n");
            json.append("      \"effectsVolume\": ").append(clampVolume(config.effectsVolume)).append(",\n");
            json.append("      \"menuMusicEnabled\": ").append(config.menuMusicEnabled).append(",\n");
            json.append("      \"menuMusicVolume\": ").append(clampVolume(config.menuMusicVolume)).append(",\n");
            MusicTrack menuTheme = config.menuMusicTheme;
            // The music themes are written by their key and id fields, which load reads back
            // through fromName and fromNameOrDefault.
            json.append("      \"menuMusicTheme\": \"").append(menuTheme.key).append("\",\n");
            json.append("      \"gameplayMusicEnabled\": ").append(config.gameplayMusicEnabled).append(",\n");
            json.append("      \"gameplayMusicVolume\": ").append(clampVolume(config.gameplayMusicVolume)).append(",\n");
            Scenario scenario = config.gameplayMusicTheme;
            json.append("      \"gameplayMusicTheme\": \"").append(scenario.id).append("\"\n");
            json.append("    },\n");

            json.append("    \"video\": {\n");
            json.append("      \"profile\": \"").append((config.profile == null ? ProfilePreset.BALANCED : config.profile).name()).append("\",\n");
            json.append("      \"displayMode\": \"").append((config.displayMode == null ? DisplayMode.FULLSCREEN : config.displayMode).name()).append("\",\n");
            json.append("      \"vsyncEnabled\": ").append(config.vsyncEnabled).append(",\n");
            json.append("      \"fpsCounterEnabled\": ").append(config.fpsCounterEnabled).append(",\n");
            json.append("      \"minimapMode\": \"").append((config.minimapMode == null ? MinimapMode.NORMAL : config.minimapMode).name()).append("\",\n");
            json.append("      \"chunkMode\": \"").append((config.chunkMode == null ? ChunkMode.NORMAL : config.chunkMode).name()).append("\",\n");
            json.append("      \"presentMode\": \"").append((config.presentMode == null ? PresentMode.ASYNC : config.presentMode).name()).append("\",\n");
            // Window size gets the same 960x540 floor that load applies.
            json.append("      \"windowedWidth\": ").append(Math.max(960, config.windowedWidth)).append(",\n");
            json.append("      \"windowedHeight\": ").append(Math.max(540, config.windowedHeight)).append("\n");
            json.append("    },\n");

            int[] keyCodes = KeyBindings.withDefaults(config.keyCodes);
            json.append("    \"controls\": {\n");
            for (int i = 0; i < 11; i++) {
                String actionKey = KeyBindings.actionId(i);
                // When a code has no name, the default key's name for that action is written
                // instead.
                String keyName = Input.Keys.toString(keyCodes[i]);
                if (keyName == null || keyName.trim().isEmpty()) {
                    keyName = Input.Keys.toString(KeyBindings.defaultKeys()[i]);
                }
                // Key names such as the backslash key must be escaped inside a JSON string.
                String escapedKeyName = keyName == null ? null : keyName.replace("\\", "\\\\").replace("\"", "\\\"");
                json.append("      \"").append(actionKey).append("\": \"").append(escapedKeyName).append("\"");
                // Every entry except the last, index 10, gets a trailing comma, keeping the object
                // valid JSON.
                if (i < 10) {
                    json.append(",");
                }
                json.append("\n");
            }
            json.append("    }\n");
            json.append("  }\n");

            json.append("}\n");

            // Passing false overwrites rather than appends, and the text is encoded as UTF-8.
            file.writeString(json.toString(), false, "UTF-8");
        } catch (Exception ex) {
            Gdx.app.error(logTag, "Could not save user runtime config to " + configPath, ex);
        }
    }

    /**
     * Prefers the path relative to the local root, then the ../ variant. If neither exists, it
     * returns the local handle, which load then rejects through exists().
     */
    private static FileHandle findConfigFile(String configPath) {
        if (configPath == null || configPath.isBlank()) return null;
        FileHandle local = Gdx.files.local(configPath);
        if (local != null && local.exists()) {
            return local;
        }
        FileHandle parent = fallbackHandle(configPath);
        if (parent != null && parent.exists()) {
            return parent;
        }
        return local;
    }

    private static FileHandle findExistingConfig(String configPath) {
        if (configPath == null || configPath.isBlank()) {
            return null;
        }
        FileHandle local = Gdx.files.local(configPath);
        if (local != null && local.exists()) {
            return local;
        }
        FileHandle parent = fallbackHandle(configPath);
        if (parent != null && parent.exists()) {
            return parent;
        }
        return local;
    }

    /**
     * Only paths under config/ get a parent-directory variant; backslashes are turned into slashes
     * first, so config\settings.json becomes ../config/settings.json.
     */
    private static FileHandle fallbackHandle(String configPath) {
        if (configPath == null || configPath.isBlank()) {
            return null;
        }
        String normalized = configPath.replace('\\', '/');
        if (!normalized.startsWith("config/")) {
            return null;
        }
        return Gdx.files.local("../" + normalized);
    }

    /**
     * NaN passes through unchanged, because both comparisons are false.
     */
    private static float clampVolume(float volume) {
        if (volume < 0f) return 0f;
        if (volume > 1f) return 1f;
        return volume;
    }
}
