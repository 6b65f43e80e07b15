/*
 * Turns loose text settings into enum constants, clamped or validated floats, and packed ARGB
 * colors, giving null or the caller's default instead of throwing on bad input. Each enum parser
 * trims the text, uppercases it with Locale.ROOT, passes it to valueOf and treats the resulting
 * IllegalArgumentException as "no match". All methods are static and keep no state, so they can be
 * called in any order.
 */
package game.render;

import java.util.Locale;
import java.util.function.Predicate;

public final class ParseUtils {
    private ParseUtils() {}

    public static Item parseMaterial(String raw) {
        if (raw == null) return null;
        try {
            // Locale.ROOT keeps uppercasing the same on every system locale, which matters because
            // valueOf needs an exact constant name.
            String normalized = raw.trim().toUpperCase(Locale.ROOT);
            // Aliases are rewritten to the Item constant name before lookup, e.g. " bauxite "
            // becomes "BAUXITE" and then "BAUXIT".
            if ("DIAMOND_ORE".equals(normalized)) {
                normalized = "DIAMOND";
            } else if ("ALUMINIUM_ORE".equals(normalized) || "ALUMINUM_ORE".equals(normalized) || "BAUXITE".equals(normalized)) {
                normalized = "BAUXIT";
            } else if ("ALUMINIUM_INGOT".equals(normalized)) {
                normalized = "ALUMINUM_INGOT";
            }
            // An unknown or empty name throws IllegalArgumentException, which the catch turns into
            // null.
            return Item.valueOf(normalized);
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    public static Perk parseSetting(String raw, Perk defaultValue) {
        if (raw == null) return defaultValue;
        try {
            return Perk.valueOf(raw.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ignored) {
            return defaultValue;
        }
    }

    public static Difficulty parseGameMode(String raw, Difficulty defaultValue) {
        if (raw == null) return defaultValue;
        try {
            // Hyphens and spaces become underscores, so "god-mode" or "God Mode" reach "GOD_MODE",
            // while "godmode" needs the special case below.
            String normalized = raw.trim()
                    .toUpperCase(Locale.ROOT)
                    .replace('-', '_')
                    .replace(' ', '_');
            if ("GODMODE".equals(normalized)) {
                normalized = "GOD_MODE";
            }
            return Difficulty.valueOf(normalized);
        } catch (IllegalArgumentException ignored) {
            return defaultValue;
        }
    }

    public static <T extends Enum<T>> T parseEnumValue(String raw, T defaultValue) {
        if (raw == null || defaultValue == null) {
            return defaultValue;
        }
        try {
            // getDeclaringClass rather than getClass finds the enum type even when the default
            // constant has its own class body; a null default returns early because no type can be
            // found.
            Class<T> enumClass = defaultValue.getDeclaringClass();
            return Enum.valueOf(enumClass, raw.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ignored) {
            return defaultValue;
        }
    }

    public static float clampZoom(float value, float defaultValue) {
        if (Float.isNaN(value) || Float.isInfinite(value)) {
            return defaultValue;
        }
        // Finite values are clamped to [2, 16], e.g. 1.5 gives 2 and 20 gives 16, but a NaN or
        // infinite input returns the default unclamped.
        if (value < 2f) {
            return 2f;
        }
        if (value > 16f) {
            return 16f;
        }
        return value;
    }

    public static WeaponType parseFilteredBlockKind(
            String raw,
            Predicate<WeaponType> filter
    ) {
        if (raw == null || filter == null) {
            return null;
        }
        try {
            WeaponType action = WeaponType.valueOf(raw.trim().toUpperCase(Locale.ROOT));
            // A valid name that the filter rejects also gives null, so callers cannot tell it from
            // an unknown name.
            if (filter.test(action)) {
                return action;
            }
            return null;
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    public static int parseArgbColor(String raw, int defaultColor) {
        if (raw == null || raw.isEmpty()) {
            return defaultColor;
        }
        String normalized = raw.trim();
        // A "#" prefix, a "0x"/"0X" prefix, or both in that order are stripped, leaving exactly
        // eight hex digits in AARRGGBB order.
        if (normalized.startsWith("#")) {
            normalized = normalized.substring(1);
        }
        if (normalized.startsWith("0x") || normalized.startsWith("0X")) {
            normalized = normalized.substring(2);
        }
        if (normalized.length() != 8) {
            return defaultColor;
        }
        try {
            // Parsing as long lets values above 7FFFFFFF through; the cast keeps the low 32 bits,
            // e.g. "FF000000" gives 4278190080 and then -16777216.
            long value = Long.parseLong(normalized, 16);
            return (int) value;
        } catch (NumberFormatException ignored) {
            return defaultColor;
        }
    }

    public static float positiveOr(float value, float fallback) {
        // Zero counts as invalid here, unlike nonNegativeOr below, which keeps it.
        if (Float.isNaN(value) || Float.isInfinite(value) || value <= 0f) {
            return fallback;
        }
        return value;
    }

    public static float nonNegativeOr(float value, float fallback) {
        if (Float.isNaN(value) || Float.isInfinite(value) || value < 0f) {
            return fallback;
        }
        return value;
    }

    public static ProjectileType parseItemKind(String raw) {
        if (raw == null) {
            return null;
        }
        try {
            return ProjectileType.valueOf(raw.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    public static TriggerMode parseToolKind(String raw) {
        if (raw == null) {
            return null;
        }
        try {
            return TriggerMode.valueOf(raw.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }
}
