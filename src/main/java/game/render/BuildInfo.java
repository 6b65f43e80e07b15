package game.render;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

/**
 * Resolves runtime build metadata (version and codename) from launcher properties.
 * When {@code randalo.version} is set to something other than DEV, that value is used directly.
 * Otherwise development runs display {@code DEV - <codename>} where the codename comes
 * from the installer counter file.
 */
public final class BuildInfo {

    /**
     * Twenty-six names, used in order. After ZULU they repeat with a cycle suffix.
     */
    private static final String[] CODENAMES = {
            "ALPHA", "BRAVO", "CHARLIE", "DELTA",
            "ECHO", "FOXTROT", "GOLF", "HOTEL",
            "INDIA", "JULIETT", "KILO", "LIMA",
            "MIKE", "NOVEMBER", "OSCAR", "PAPA",
            "QUEBEC", "ROMEO", "SIERRA", "TANGO",
            "UNIFORM", "VICTOR", "WHISKEY", "XRAY",
            "YANKEE", "ZULU"
    };

    private BuildInfo() {
        // utility class
    }

    /** Returns the version label displayed in menus. */
    public static String getVersion() {
        String provided = System.getProperty("randalo.version", "").trim();
        // Any case of "dev" counts as unset. Other values are shown upper-cased.
        if (!provided.isEmpty() && !"DEV".equalsIgnoreCase(provided)) {
            return provided.toUpperCase(Locale.ROOT);
        }

        String alpha = readAlphaName();
        if (alpha != null && !alpha.isEmpty()) {
            return "DEV - " + alpha;
        }
        return "DEV";
    }

    /**
     * Indicates whether the current build was packaged via the installer.
     */
    public static boolean isInstaller() {
        // Only 1, true, yes and on count, in any case. Everything else is false.
        String raw = System.getProperty("randalo.installer", "").trim();
        if (raw.isEmpty()) {
            return false;
        }
        String normalized = raw.toLowerCase(Locale.ROOT);
        return "1".equals(normalized)
                || "true".equals(normalized)
                || "yes".equals(normalized)
                || "on".equals(normalized);
    }

    /**
     * Returns {@code true} when {@code randalo.version} holds a value other than DEV.
     */
    public static boolean isReleaseBuild() {
        String provided = System.getProperty("randalo.version", "").trim();
        return !provided.isEmpty() && !"DEV".equalsIgnoreCase(provided);
    }

    /**
     * Indicates whether this process was launched through {@code jpackage}.
     */
    public static boolean isLaunchedByJpackage() {
        // Either property being non-blank is enough.
        String appPath = System.getProperty("jpackage.app-path", "").trim();
        if (!appPath.isEmpty()) {
            return true;
        }
        String appLauncher = System.getProperty("jpackage.app-launcher", "").trim();
        return !appLauncher.isEmpty();
    }

    private static String readAlphaName() {
        try {
            // Relative to the process working directory.
            Path counter = Path.of("installer", ".alpha-counter");
            if (!Files.exists(counter)) {
                return null;
            }
            String raw = Files.readString(counter).trim();
            // An empty file counts as 0. Non-numeric text throws and falls through to plain DEV.
            int number = raw.isEmpty() ? 0 : Integer.parseInt(raw);
            // The codename is the one after the stored count: 0 gives ALPHA, and 26 gives index
            // 27, which is ALPHA-2.
            return codenameFor(Math.max(1, number + 1));
        } catch (Exception ignored) {
            return null;
        }
    }

    private static String codenameFor(int index) {
        int safe = Math.max(1, index);
        // Example: index 52 gives position 51 % 26 = 25, which is ZULU, in cycle 2, so the name is
        // ZULU-2.
        int zeroBased = (safe - 1) % CODENAMES.length;
        int cycle = ((safe - 1) / CODENAMES.length) + 1;
        String name = CODENAMES[zeroBased];
        if (cycle <= 1) {
            return name;
        }
        return name + "-" + cycle;
    }
}
