/*
 * Runs launcher checks and reads startup settings. It turns a test-world start argument into a
 * system property, and it reads the present mode and window settings from a user runtime JSON file
 * using regular expressions. It computes window sizes, picks a display mode, and sets the taskbar
 * icon. Before launch it checks that every required config, icon, artwork, music and sound asset
 * exists. Lookups go through resourceExists and readTextResource, which search the classpath, the
 * working directory and an assets directory in that order. Every missing file is collected into
 * one list, which is shown in a Swing dialog or on stderr before an exception stops startup.
 */
package game.render;

import com.badlogic.gdx.Graphics;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public final class LaunchSupport {
    /**
     * Ordered from smallest to largest; applyTaskbarIcon walks the filtered list from the end, so
     * this order decides which size is tried first.
     */
    public static final String[] windowIconPaths = new String[]{"randalo16.png", "randalo32.png", "randalo64.png", "randalo128.png", "randalo256.png"};
    private static String audioDisableProperty = "randalo.audio.disable";
    private static String forceWindowedProperty = "randalo.present.forceWindowed";
    private static String forceFullscreenProperty = "randalo.present.forceFullscreen";
    private static String presentModeProperty = "randalo.present.mode";
    private static String glfwAsyncProperty = "randalo.present.glfwAsync";
    private static String box2dTestProperty = "randalo.box2d.test";
    private static String worldTestProperty = "randalo.world.test";
    private static int minWindowWidth = 960;
    private static int minWindowHeight = 540;
    private static int windowWidthMargin = 64;
    private static int windowHeightMargin = 96;
    private static final String userRuntimeConfigFile = "config/user_runtime.json";
    /**
     * Checked as given by collectMissingResources; weapons.json is read again during validation to
     * gather extra sound ids.
     */
    private static final String[] configResources = {"config/audio.json", "config/camera.json", "config/death_causes.json",
            "config/door_dials_templates.json", "config/menus.json", "config/npc.json", "config/player.json",
            "config/player_def.json", "config/projectiles.json", "config/reactions.json", "config/recipes.json",
            "config/structures.json", "config/weapons.json"};
    private static final String[] iconResources = {"icons/materials_grid.png", "icons/tools_grid.png", "icons/weapons_grid.png",
            "icons/throwables_grid.png", "icons/consumables_grid.png", "icons/equipment_grid.png",
            "icons/death_causes_atlas.png", "icons/world_entities_atlas.png", "icons/player_faces.png",
            "icons/fallback_item.png"};
    private static final int styleIconCount = 28;
    private static final String styleIconPrefix = "icons/npc_style_";
    private static final String styleIconSuffix = ".png";
    private static final String[] artworkResources = {"artwork/logo_intro.png", "artwork/menu_frame.png", "artwork/score_frame.png",
            "artwork/logo_text_free.png", "artwork/you_died.png"};
    /**
     * Stored without extension; collectMissingAudio accepts either an .ogg or a .wav file for
     * each, at these paths rather than under sfx/.
     */
    private static final String[] musicTracks = {"music/start_menu_theme", "music/start_menu_theme_alt",
            "music/start_menu_theme_night_ops", "music/death_theme", "music/theme_a/gameplay_theme",
            "music/theme_b/gameplay_theme", "music/theme_c/gameplay_theme", "music/theme_d/gameplay_theme",
            "music/theme_e/gameplay_theme", "music/theme_f/gameplay_theme", "music/theme_g/gameplay_theme",
            "music/theme_h/gameplay_theme", "music/theme_i/gameplay_theme", "music/theme_j/gameplay_theme"};
    /**
     * Bare ids: collectMissingSfx looks each up as sfx/<id>.wav or sfx/<id>.ogg after merging in
     * the weapon sounds from config/weapons.json.
     */
    private static final String[] sfxIds = {"explosion_shrapnel", "explosion_grenade", "explosion_launcher",
            "explosion_molotov", "explosion_smoke", "explosion_generic", "explosion_mine", "explosion_mine_landmine",
            "explosion_mine_claymore", "explosion_mine_tripwire", "electric_arc", "chest_open", "chest_close",
            "chest_transfer", "chest_sort", "spawner_toggle_on", "spawner_toggle_off", "npc_interact_friend",
            "npc_interact_neutral", "npc_interact_enemy", "enemy_alert", "npc_alert_burrower", "npc_attack_burrower",
            "npc_alert_demolitionist", "npc_alert_hazmat", "npc_alert_sapper", "npc_alert_incinerator",
            "npc_alert_heavy_gunner", "acid_ambient", "fire_ambient", "gas_hiss", "homing_lock_beep",
            "liquid_flow_ambient", "npc_hit_flesh", "npc_hit_drone", "npc_die_flesh", "npc_die_flesh_2",
            "npc_die_flesh_3", "npc_die_drone", "player_hurt", "weapon_empty", "pickup_item", "medkit_use",
            "tool_pickaxe", "tool_drill", "tool_shovel", "tool_machete", "tool_whip", "jetpack_loop", "microcraft_loop",
            "gun_minigun_spinup", "gun_minigun_loop", "gun_minigun_spindown", "airstrike_call", "airstrike_dry",
            "player_step_hard", "player_step_soft", "player_step_grit", "player_step_wood", "player_step_wet",
            "player_land_hard", "player_land_soft", "player_land_grit", "player_land_wood", "player_land_wet",
            "player_liquid_enter"};

    private LaunchSupport() {
    }

    /**
     * Sets the property to true when any argument, trimmed and lower-cased, equals --testworld or
     * -testworld, so " -TestWorld " matches. A null or empty args array or a blank property name
     * does nothing. Null entries are skipped, and each matching argument sets the property again
     * and logs its own line.
     */
    public static void applyStartParameter(String[] args, String testWorldProperty) {
        if (args != null && args.length != 0) {
            if (!testWorldProperty.isBlank()) {
                String[] candidates = args;
                int count = args.length;

                for(int i = 0; i < count; ++i) {
                    String arg;
                    if ((arg = candidates[i]) != null) {
                        String token;
                        if ("--testworld".equals(token = arg.trim().toLowerCase()) || "-testworld".equals(token)) {
                            System.setProperty(testWorldProperty, "true");
                            System.out.println("[Launcher] Test world enabled via start parameter: " + arg);
                        }

                    }
                }

            }
        }
    }

    /**
     * Runs every check before reporting, so the message names all missing files at once, in the
     * order checked. When anything is missing it always ends by throwing IllegalStateException
     * with the same text, after either the dialog or the stderr fallback, so startup cannot
     * continue.
     */
    public static void validateRequiredResources() {
        List<String> missing = new ArrayList<>();
        collectMissingResources(configResources, missing);
        collectMissingResources(iconResources, missing);
        addMissingStyleIcons(missing);
        collectMissingResources(artworkResources, missing);
        collectMissingAudio(musicTracks, missing);
        collectMissingSfx(missing);

        if (missing.isEmpty()) {
            return;
        }

        StringBuilder sb;
        sb = new StringBuilder(512);
        sb.append("Missing required game resources:\n\n");
        Iterator<String> iterator = missing.iterator();

        while(iterator.hasNext()) {
            sb.append("- ").append(iterator.next()).append('\n');
        }

        sb.append("\nPlease verify your installation/assets.");
        String message;
        String details = message = sb.toString();

        // Message type 0 is JOptionPane.ERROR_MESSAGE. Showing a dialog can fail, for example in a
        // headless environment; any Throwable is caught so the text still reaches stderr and the
        // throw below still happens.
        try {
            JTextArea area;
            (area = new JTextArea(details, 18, 64)).setEditable(false);
            area.setLineWrap(true);
            area.setWrapStyleWord(true);
            JOptionPane.showMessageDialog(null, new JScrollPane(area), "Randalo: Missing Resources", 0);
        } catch (Throwable e) {
            System.err.println("[Launcher] Required resource validation failed.");
            System.err.println(details);
        }
        throw new IllegalStateException(message);
    }

    /**
     * Returns three states. True comes from ASYNC, 1, TRUE, ON or YES, and false from STABLE, 0,
     * FALSE, OFF or NO. Null comes from null or any other text, so callers can tell "not set" from
     * an explicit choice. Input is trimmed and upper-cased first, so " async " gives true and
     * "maybe" gives null.
     */
    public static Boolean parseAsyncFlag(String raw) {
        Boolean result;
        if (raw == null) {
            result = null;
        } else {
            String value;
            if (!"ASYNC".equals(value = raw.trim().toUpperCase()) && !"1".equals(value) && !"TRUE".equals(value) && !"ON".equals(value) && !"YES".equals(value)) {
                if (!"STABLE".equals(value) && !"0".equals(value) && !"FALSE".equals(value) && !"OFF".equals(value) && !"NO".equals(value)) {
                    result = null;
                } else {
                    result = false;
                }
            } else {
                result = true;
            }
        }

        return result;
    }

    /**
     * A missing property yields false. Unlike parseAsyncFlag, only 1, true, yes and on (trimmed,
     * any case) count as true; every other value, including "async", is false.
     */
    public static boolean readFlagProperty(String property) {
        String raw;
        if ((raw = System.getProperty(property)) == null) {
            return false;
        } else {
            String v;
            return !"1".equals(v = raw.trim()) && !"true".equalsIgnoreCase(v) && !"yes".equalsIgnoreCase(v) && !"on".equalsIgnoreCase(v) ? false : true;
        }
    }

    /**
     * Takes the first "presentMode": "..." pair from the file located by userRuntimeConfigPath,
     * matching the key case-insensitively (flag 2). The value goes through parseAsyncFlag, so a
     * missing file, a missing key, an unknown value or any read error all give null.
     */
    public static Boolean readPresentModeFromConfig() {
        try {
            Path path;
            if (!Files.exists(path = userRuntimeConfigPath())) {
                return null;
            } else {
                String json = new String(Files.readAllBytes(path), StandardCharsets.UTF_8);
                Matcher m;
                // The value group stops at the first quote character, so a value holding an
                // escaped quote is cut off there.
                if ((m = Pattern.compile("\"presentMode\"\\s*:\\s*\"([^\"]+)\"", 2).matcher(json)).find()) {
                    return parseAsyncFlag(m.group(1));
                } else {
                    return null;
                }
            }
        } catch (Throwable ignored) {
            return null;
        }
    }

    // The arguments are not used; the fallback size is always 960x540.
    public static LaunchSupport.WindowSettings readWindowSettings(int fallbackWidth, int fallbackHeight) {
        // Returns null when the file is missing, has no displayMode string, or cannot be read.
        // Only the text WINDOWED, in any case, gives windowed = true; any other displayMode value
        // means not windowed.
        try {
            Path path;
            if (!Files.exists(path = userRuntimeConfigPath())) {
                return null;
            } else {
                String json = new String(Files.readAllBytes(path), StandardCharsets.UTF_8);
                String displayMode;
                if ((displayMode = firstRegexGroup(json, "\"displayMode\"\\s*:\\s*\"([^\"]+)\"")) == null) {
                    return null;
                } else {
                    boolean windowed = "WINDOWED".equalsIgnoreCase(displayMode.trim());
                    // The patterns accept only unsigned digits, so a negative size never matches
                    // and falls back. A digit run too long for int makes parseInt fail and also
                    // falls back: "windowedWidth": 99999999999 gives 960.
                    int w = parseIntOrDefault(firstRegexGroup(json, "\"windowedWidth\"\\s*:\\s*(\\d+)"), 960);
                    int h = parseIntOrDefault(firstRegexGroup(json, "\"windowedHeight\"\\s*:\\s*(\\d+)"), 540);
                    return new LaunchSupport.WindowSettings(windowed, w, h);
                }
            }
        } catch (Throwable e) {
            return null;
        }
    }

    // Only the desktop mode is used; limits and margins are fixed.
    public static int[] computeDefaultWindowSize(Graphics.DisplayMode desktopMode, int clampWidth, int clampHeight, int widthMargin, int heightMargin) {
        // With no desktop mode the result is 1600x900. Otherwise it is the desktop size minus
        // fixed margins, floored at 960x540. A 1365x768 desktop gives 1301 and 672, and & -2
        // clears the lowest bit so both are even: 1300x672.
        if (desktopMode == null) {
            return new int[]{1600, 900};
        } else {
            int width = Math.max(960, desktopMode.width - 64);
            int height = Math.max(540, desktopMode.height - 96);
            return new int[]{width & -2, height & -2};
        }
    }

    // Minimum size and desktop margins are fixed; the last four arguments are not used.
    public static int[] computeClampedWindowSize(Graphics.DisplayMode desktopMode, int width, int height, int minWidth, int minHeight, int widthMargin, int heightMargin) {
        // Raises the request to at least 960x540. When a desktop mode is known it then caps the
        // request at the desktop size minus margins, so on a 1920x1080 desktop 2000x500 becomes
        // 1856x540. The cap is itself floored at 960x540, so the floor wins on small desktops.
        // Both values are finally rounded down to even numbers.
        int clampedWidth = Math.max(960, width);
        int clampedHeight = Math.max(540, height);
        if (desktopMode != null) {
            int maxWidth = Math.max(960, desktopMode.width - 64);
            int maxHeight = Math.max(540, desktopMode.height - 96);
            clampedWidth = Math.min(clampedWidth, maxWidth);
            clampedHeight = Math.min(clampedHeight, maxHeight);
        }

        return new int[]{clampedWidth & -2, clampedHeight & -2};
    }

    public static String describeDisplayMode(Graphics.DisplayMode mode) {
        // Formats as WIDTHxHEIGHT@RATEHz, for example 1920x1080@60Hz, or n/a for null.
        return mode == null ? "n/a" : mode.width + "x" + mode.height + "@" + mode.refreshRate + "Hz";
    }

    /**
     * Prefers the highest refresh rate of at least 60 Hz. Among equal rates it keeps the mode
     * whose width-plus-height distance from the current mode is smallest, and an exact tie keeps
     * the earlier mode. With current 1920x1080 and modes 1280x720@144 then 2560x1440@144, both are
     * 1000 away, so 1280x720 stays. If no mode reaches 60 Hz it returns the fastest mode. With no
     * usable modes it returns current, which may be null.
     */
    public static Graphics.DisplayMode pickBestDisplayMode(Graphics.DisplayMode current, Graphics.DisplayMode[] displayModes) {
        if (displayModes != null && displayModes.length != 0) {
            Graphics.DisplayMode best = null;
            Graphics.DisplayMode fallbackFastest = null;
            // A null current makes distances measure from 0x0, so smaller modes win ties on
            // refresh rate.
            int currentWidth = current == null ? 0 : current.width;
            int currentHeight = current == null ? 0 : current.height;
            Graphics.DisplayMode[] modes;
            int count = (modes = displayModes).length;

            for(int i = 0; i < count; ++i) {
                Graphics.DisplayMode mode;
                if ((mode = modes[i]) != null) {
                    if (fallbackFastest == null || mode.refreshRate > fallbackFastest.refreshRate) {
                        fallbackFastest = mode;
                    }

                    if (mode.refreshRate >= 60) {
                        if (best == null) {
                            best = mode;
                        } else if (mode.refreshRate > best.refreshRate) {
                            best = mode;
                        } else if (mode.refreshRate == best.refreshRate) {
                            int bestDelta = Math.abs(best.width - currentWidth) + Math.abs(best.height - currentHeight);
                            int modeDelta = Math.abs(mode.width - currentWidth) + Math.abs(mode.height - currentHeight);
                            if (modeDelta < bestDelta) {
                                best = mode;
                            }
                        }
                    }
                }
            }

            if (best != null) {
                return best;
            } else {
                return fallbackFastest != null ? fallbackFastest : current;
            }
        } else {
            return current;
        }
    }

    /**
     * Keeps candidates, in their given order, that are non-null, not blank and found by the
     * loader. Returns a new empty array when the loader or the candidates are null or empty.
     */
    public static String[] filterExistingResources(ClassLoader loader, String... candidates) {
        if (loader != null && candidates != null && candidates.length != 0) {
            ArrayList<String> out = new ArrayList<>(candidates.length);
            String[] items = candidates;
            int count = candidates.length;

            for(int i = 0; i < count; ++i) {
                String candidate;
                if ((candidate = items[i]) != null && !candidate.trim().isEmpty() && loader.getResource(candidate) != null) {
                    out.add(candidate);
                }
            }

            return (String[])out.toArray(new String[0]);
        } else {
            return new String[0];
        }
    }

    /**
     * Works through reflection, so the method returns with no change when java.awt.Taskbar is
     * absent or unsupported, or when any step fails; every Throwable is swallowed. Icon files come
     * only from the given loader, and logo.png is tried when no window icon can be decoded.
     */
    public static void applyTaskbarIcon(ClassLoader loader) {
        if (loader == null) {
            return;
        } else {
            try {
                Class<?> taskbarClass;
                Boolean supported;
                if (!Boolean.TRUE.equals(supported = (Boolean)(taskbarClass = Class.forName("java.awt.Taskbar")).getMethod("isTaskbarSupported").invoke((Object)null))) {
                    return;
                }

                Object taskbar = taskbarClass.getMethod("getTaskbar").invoke((Object)null);
                Method setIconImage = taskbarClass.getMethod("setIconImage", Image.class);
                BufferedImage icon = null;
                String[] available;
                // Prefer the largest icon that can be read.
                for (int i = (available = filterExistingResources(loader, windowIconPaths)).length - 1; i >= 0; i--) {
                    // A null stream, or an image ImageIO cannot decode, moves on to the next
                    // smaller size. Try-with-resources closes the stream either way, and the break
                    // is reached only after a successful read.
                    try (InputStream in = loader.getResourceAsStream(available[i])) {
                        if (in == null || (icon = ImageIO.read(in)) == null) {
                            continue;
                        }
                    }
                    break;
                }

                if (icon == null) {
                    try (InputStream in = loader.getResourceAsStream("logo.png")) {
                        if (in != null) {
                            icon = ImageIO.read(in);
                        }
                    }
                }

                if (icon != null) {
                    setIconImage.invoke(taskbar, icon);
                }
            } catch (Throwable e) {
            }

        }
    }

    /**
     * Checks icons/npc_style_0.png through icons/npc_style_27.png, 28 files in all.
     */
    private static void addMissingStyleIcons(List<String> missing) {
        for(int i = 0; i < 28; ++i) {
            String path;
            if (!resourceExists(path = "icons/npc_style_" + i + ".png")) {
                missing.add(path);
            }
        }

    }

    private static void collectMissingResources(String[] resources, List<String> missing) {
        if (resources != null) {
            String[] items = resources;
            int count = resources.length;

            for(int i = 0; i < count; ++i) {
                String resource;
                if ((resource = items[i]) != null && !resource.isBlank() && !resourceExists(resource)) {
                    missing.add(resource);
                }
            }

        }
    }

    /**
     * Null or blank ids are skipped. An id is reported only when neither extension exists, as a
     * single entry written id.(ogg|wav).
     */
    private static void collectMissingAudio(String[] soundIds, List<String> missing) {
        if (soundIds != null) {
            String[] items = soundIds;
            int count = soundIds.length;

            for(int i = 0; i < count; ++i) {
                String id;
                if ((id = items[i]) != null && !id.isBlank() && !resourceExists(id + ".ogg") && !resourceExists(id + ".wav")) {
                    missing.add(id + ".(ogg|wav)");
                }
            }

        }
    }

    /**
     * Turns backslashes into slashes, then looks in three places in turn: this class's classpath,
     * the path relative to the working directory, and the same path under an assets directory.
     * Null or blank paths count as absent.
     */
    private static boolean resourceExists(String resourcePath) {
        if (resourcePath != null && !resourcePath.isBlank()) {
            String normalized;
            ClassLoader cl;
            if ((cl = LaunchSupport.class.getClassLoader()).getResource(normalized = resourcePath.replace('\\', '/')) != null) {
                return true;
            } else if (Files.exists(Paths.get(normalized))) {
                return true;
            } else {
                Path assetsPath;
                return Files.exists(assetsPath = Paths.get("assets").resolve(normalized));
            }
        } else {
            return false;
        }
    }

    /**
     * The LinkedHashSet drops duplicates between the fixed list and the weapon config while
     * keeping first-seen order, so each sound is checked and reported once.
     */
    private static void collectMissingSfx(List<String> missing) {
        Set<String> soundIds = new LinkedHashSet<>();
        String[] ids;
        int count = (ids = sfxIds).length;

        for(int i = 0; i < count; ++i) {
            String soundId;
            if ((soundId = ids[i]) != null && !soundId.isBlank()) {
                soundIds.add(soundId.trim());
            }
        }

        collectSoundIdsFromWeapons(soundIds);
        Iterator<String> iterator = soundIds.iterator();

        while(iterator.hasNext()) {
            String soundId;
            String wavPath = "sfx/" + (soundId = iterator.next()) + ".wav";
            String oggPath = "sfx/" + soundId + ".ogg";
            if (!resourceExists(wavPath) && !resourceExists(oggPath)) {
                missing.add("sfx/" + soundId + ".(wav|ogg)");
            }
        }

    }

    /**
     * Adds the sounds named by shotSound, reloadSound and drySound anywhere in the weapons config.
     * If the file cannot be read or is blank, nothing is added.
     */
    private static void collectSoundIdsFromWeapons(Set<String> out) {
        String json;
        if ((json = readTextResource("config/weapons.json")) != null && !json.isBlank()) {
            collectJsonStringValues(json, "shotSound", out);
            collectJsonStringValues(json, "reloadSound", out);
            collectJsonStringValues(json, "drySound", out);
        }
    }

    /**
     * Uses a regex over the raw text, not a JSON parser. Every "field": "value" pair matches, at
     * any nesting and with the key in any case, while non-string values such as numbers or null
     * are not matched. Pattern.quote keeps regex characters in the field name literal. Values are
     * trimmed, and blank ones are skipped.
     */
    private static void collectJsonStringValues(String json, String fieldName, Set<String> out) {
        if (json != null && !fieldName.isBlank() && out != null) {
            Pattern pattern;
            Matcher matcher = (pattern = Pattern.compile("\"" + Pattern.quote(fieldName) + "\"\\s*:\\s*\"([^\"]+)\"", 2)).matcher(json);

            while(matcher.find()) {
                String value;
                if ((value = matcher.group(1)) != null && !(value = value.trim()).isBlank()) {
                    out.add(value);
                }
            }

        }
    }

    /**
     * Tries the classpath first, and any failure there is swallowed. The same path is then tried
     * relative to the working directory and under assets. Returns null when none exists or reading
     * fails.
     */
    private static String readTextResource(String resourcePath) {
        if (resourcePath.isBlank()) {
            return null;
        } else {
            String normalized = resourcePath.replace('\\', '/');

            try (InputStream in = LaunchSupport.class.getClassLoader().getResourceAsStream(normalized)) {
                if (in != null) {
                    return new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
            } catch (Throwable e) {
            }

            try {
                Path direct;
                if (Files.exists(direct = Paths.get(normalized))) {
                    return Files.readString(direct, StandardCharsets.UTF_8);
                } else {
                    Path fallback;
                    return Files.exists(fallback = Paths.get("assets").resolve(normalized)) ? Files.readString(fallback, StandardCharsets.UTF_8) : null;
                }
            } catch (Throwable e) {
                return null;
            }
        }
    }

    private static void showErrorDialog(String message) {
        try {
            JTextArea area;
            (area = new JTextArea(message, 18, 64)).setEditable(false);
            area.setLineWrap(true);
            area.setWrapStyleWord(true);
            JOptionPane.showMessageDialog(null, new JScrollPane(area), "Randalo: Missing Resources", 0);
        } catch (Throwable e) {
            System.err.println("[Launcher] Required resource validation failed.");
            System.err.println(message);
        }

    }

    /**
     * Case-insensitive and first match only; the regex must define capturing group 1, and no match
     * gives null.
     */
    private static String firstRegexGroup(String input, String regex) {
        Matcher matcher;
        return !(matcher = Pattern.compile(regex, 2).matcher(input)).find() ? null : matcher.group(1);
    }

    /**
     * Trims before parsing; null, non-numeric or out-of-range text gives the fallback.
     */
    private static int parseIntOrDefault(String raw, int fallback) {
        if (raw == null) {
            return fallback;
        } else {
            try {
                return Integer.parseInt(raw.trim());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }
    }

    /**
     * Looks for config/user_runtime.json in the working directory, then in its parent directory.
     * When neither exists it still returns the working-directory path, and the callers'
     * Files.exists check turns that case into null.
     */
    private static Path userRuntimeConfigPath() {
        Path primary = Paths.get("config/user_runtime.json");
        if (Files.exists(primary)) {
            return primary;
        } else {
            String normalized;
            return !(normalized = "config/user_runtime.json".replace('\\', '/')).startsWith("config/")
                    ? primary
                    : (Files.exists(Paths.get("..", normalized)) ? Paths.get("..", normalized) : primary);
        }
    }

    /**
     * Immutable result of readWindowSettings; the size fields hold the windowed size even when
     * windowed is false.
     */
    public static final class WindowSettings {
        public final boolean windowed;
        public final int windowedWidth;
        public final int windowedHeight;

        public WindowSettings(boolean windowed, int windowedWidth, int windowedHeight) {
            this.windowed = windowed;
            this.windowedWidth = windowedWidth;
            this.windowedHeight = windowedHeight;
        }
    }
}
