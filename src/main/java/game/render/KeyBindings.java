/*
 * Maps eleven input actions to libGDX key codes by index. ACTION_IDS, ACTION_LABELS and
 * DEFAULT_KEYS are parallel arrays in action order. Saved bindings are merged over the defaults,
 * each key is checked by isBindable, and parseKey and keyName convert between text and key codes.
 */
package game.render;

import com.badlogic.gdx.Input;

import java.util.Locale;

public final class KeyBindings {
    private static int ACTION_MOVE_LEFT = 0;
    private static int ACTION_MOVE_RIGHT = 1;
    private static int ACTION_DIVE = 2;
    private static int ACTION_JUMP = 3;
    private static int ACTION_INTERACT = 4;
    private static int ACTION_DROP = 5;
    private static int ACTION_HEAL = 6;
    private static int ACTION_RELOAD = 7;
    private static int ACTION_MINIMAP = 8;
    private static int ACTION_CINEMATIC = 9;
    private static int ACTION_GRAB = 10;
    private static int ACTION_COUNT = 11;

    private static final String[] ACTION_IDS = {
            "moveLeft", "moveRight", "diveDown", "jump", "interact",
            "drop", "heal", "reload", "minimap", "cinematic", "grabCarry"
    };

    private static final String[] ACTION_LABELS = {
            "Move Left", "Move Right", "Move Down / Dive", "Jump", "Interact",
            "Drop Item", "Heal", "Reload", "Toggle Minimap", "Cinematic Mode", "Grab/Carry"
    };

    private static final int[] DEFAULT_KEYS = {
            Input.Keys.A, Input.Keys.D, Input.Keys.S, Input.Keys.SPACE, Input.Keys.E,
            Input.Keys.G, Input.Keys.H, Input.Keys.R, Input.Keys.M, Input.Keys.F10,
            Input.Keys.CONTROL_LEFT
    };

    private KeyBindings() {
    }

    /**
     * Returns a fresh copy each call, so callers may edit it without changing DEFAULT_KEYS.
     */
    public static int[] defaultKeys() {
        int[] keys = new int[ACTION_COUNT];
        System.arraycopy(DEFAULT_KEYS, 0, keys, 0, ACTION_COUNT);
        return keys;
    }

    /**
     * Missing entries in a shorter saved array keep their defaults and extra entries are ignored.
     * Each unbindable saved key is replaced by that action's default, and null gives all defaults.
     */
    public static int[] withDefaults(int[] saved) {
        int[] keys = defaultKeys();
        if (saved == null) {
            return keys;
        }
        int limit = Math.min(saved.length, ACTION_COUNT);
        for (int i = 0; i < limit; i++) {
            keys[i] = keyOrDefault(i, saved[i]);
        }
        return keys;
    }

    /**
     * Out-of-range actions give Input.Keys.UNKNOWN, which isBindable itself rejects.
     */
    public static int keyOrDefault(int action, int key) {
        if (action < 0 || action >= ACTION_COUNT) {
            return Input.Keys.UNKNOWN;
        }
        return isBindable(key) ? key : DEFAULT_KEYS[action];
    }

    /**
     * Accepts codes 0..255 except UNKNOWN, ESCAPE and ENTER.
     */
    public static boolean isBindable(int key) {
        return key >= 0
                && key <= 255
                && key != Input.Keys.UNKNOWN
                && key != Input.Keys.ESCAPE
                && key != Input.Keys.ENTER;
    }

    public static String actionId(int action) {
        return action >= 0 && action < ACTION_COUNT ? ACTION_IDS[action] : "";
    }

    public static String actionLabel(int action) {
        return action >= 0 && action < ACTION_COUNT ? ACTION_LABELS[action] : "";
    }

    /**
     * Tries a libGDX key name first, then a decimal code: "SPACE" resolves by name and "62" by
     * number. Unlike keyOrDefault, an unbindable result gives the caller's fallback rather than
     * the action default.
     */
    public static int parseKey(String value, int fallback) {
        if (value == null) {
            return fallback;
        }
        String trimmed = value.trim();
        if (trimmed.isEmpty()) {
            return fallback;
        }
        try {
            int named = Input.Keys.valueOf(trimmed);
            // unknown key names yield -1, so fall through to a numeric key code
            if (named != -1) {
                return keyOrFallback(named, fallback);
            }
        } catch (Exception ignored) {
        }
        try {
            return keyOrFallback(Integer.parseInt(trimmed), fallback);
        } catch (Exception ignored) {
        }
        return fallback;
    }

    /**
     * Unknown or blank names show as "-". Other names are upper-cased with Locale.ROOT, so the
     * result does not depend on the system locale.
     */
    public static String keyName(int key) {
        String name = Input.Keys.toString(key);
        if (name == null || name.trim().isEmpty() || "unknown".equalsIgnoreCase(name)) {
            return "-";
        }
        return name.toUpperCase(Locale.ROOT);
    }

    private static int keyOrFallback(int key, int fallback) {
        return isBindable(key) ? key : fallback;
    }
}
