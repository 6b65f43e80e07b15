/*
 * Reads a JSON asset of grenade entries and turns it into per-weapon-type mode lists, default mode
 * indices and explosion radii. loadGrenadeConfig walks the "grenades" array and uses
 * parseGrenadeType to keep only the types the caller's predicate accepts. It uses parseGrenadeMode
 * to turn each mode into a GrenadeMode, and stores the results in the three EnumMaps of a fresh
 * GrenadeConfig. A missing file or wrong JSON shape gives an empty config, and a thrown exception
 * is logged and leaves whatever was stored before it.
 */
package game.render;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

public final class GrenadeConfigLoader {
    private GrenadeConfigLoader() {
    }

    /**
     * An entry is stored only when at least one of its modes parses, so any type present in
     * explosionRadius or defaultModeIndex also has a mode list.
     */
    public static GrenadeConfig loadGrenadeConfig(String assetPath, Predicate<WeaponType> grenadeTypePredicate, String logTag) {
        GrenadeConfig config = new GrenadeConfig();
        if (grenadeTypePredicate == null) return config;
        try {
            FileHandle handle = Gdx.files.internal(assetPath);
            if (!handle.exists()) return config;
            JsonValue root = new JsonReader().parse(handle);
            JsonValue grenades = root.get("grenades");
            if (grenades == null || !grenades.isArray()) return config;

            // A later entry for the same type replaces the earlier mode list and default index,
            // but keeps the earlier radius when its own radius is invalid.
            for (JsonValue entry = grenades.child; entry != null; entry = entry.next) {
                WeaponType grenadeType = parseGrenadeType(entry.getString("action", null), grenadeTypePredicate);
                if (grenadeType == null) continue;
                JsonValue modes = entry.get("modes");
                if (modes == null || !modes.isArray()) continue;
                List<GrenadeMode> parsedModes = new ArrayList<>();
                for (JsonValue mode = modes.child; mode != null; mode = mode.next) {
                    GrenadeMode parsedMode = parseGrenadeMode(mode);
                    if (parsedMode != null) parsedModes.add(parsedMode);
                }
                if (!parsedModes.isEmpty()) {
                    config.modesByType.put(grenadeType, parsedModes);
                    float radius = entry.getFloat("explosionRadius", Float.NaN);
                    if (Float.isFinite(radius) && radius > 0f) config.explosionRadius.put(grenadeType, radius);
                    // The default index is clamped into the list's range; with 3 parsed modes,
                    // defaultMode 5 becomes 2 and -1 becomes 0.
                    int defaultIndex = entry.getInt("defaultMode", 0);
                    if (defaultIndex < 0) defaultIndex = 0;
                    else if (defaultIndex >= parsedModes.size()) defaultIndex = parsedModes.size() - 1;
                    config.defaultModeIndex.put(grenadeType, defaultIndex);
                }
            }
        } catch (Exception e) {
            Gdx.app.error(logTag, "Could not load grenade mode config from " + assetPath, e);
        }
        return config;
    }

    /**
     * The name is trimmed and upper-cased before the enum lookup. Unknown names and types the
     * predicate rejects both return null, and the caller then skips the entry.
     */
    private static WeaponType parseGrenadeType(String value, Predicate<WeaponType> action) {
        if (value == null) return null;
        try {
            WeaponType type = WeaponType.valueOf(value.trim().toUpperCase(Locale.ROOT));
            return action.test(type) ? type : null;
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    /**
     * A mode is either a bare string or an object. For an object, "mode" is used and "trigger" is
     * the fallback when "mode" is absent or empty. A non-finite or non-positive fuse time is
     * stored as NaN.
     */
    private static GrenadeMode parseGrenadeMode(JsonValue modeValue) {
        if (modeValue == null) return null;
        if (modeValue.isString()) {
            TriggerMode trigger = ParseUtils.parseToolKind(modeValue.asString());
            return trigger == null ? null : new GrenadeMode(trigger, Float.NaN, "");
        }
        String triggerText = modeValue.getString("mode", null);
        if (triggerText == null || triggerText.isEmpty()) triggerText = modeValue.getString("trigger", null);
        TriggerMode trigger = ParseUtils.parseToolKind(triggerText);
        if (trigger == null) return null;
        float fuseTime = modeValue.getFloat("fuseTime", Float.NaN);
        if (!Float.isFinite(fuseTime) || fuseTime <= 0f) fuseTime = Float.NaN;
        String label = modeValue.getString("label", "");
        return new GrenadeMode(trigger, fuseTime, label);
    }

    /**
     * All three maps are keyed by the same grenade types. defaultModeIndex values always index
     * into the matching modesByType list.
     */
    public static final class GrenadeConfig {
        public final Map<WeaponType, List<GrenadeMode>> modesByType = new EnumMap<>(WeaponType.class);
        public final Map<WeaponType, Integer> defaultModeIndex = new EnumMap<>(WeaponType.class);
        public final Map<WeaponType, Float> explosionRadius = new EnumMap<>(WeaponType.class);
    }

    public static final class GrenadeMode {
        public final TriggerMode trigger;
        public final float fuseTime;
        public final String label;

        /**
         * A null trigger becomes TIMER and a null label becomes an empty string, so neither field
         * is ever null.
         */
        public GrenadeMode(TriggerMode trigger, float fuseTime, String label) {
            this.trigger = trigger == null ? TriggerMode.TIMER : trigger;
            this.fuseTime = fuseTime;
            this.label = label == null ? "" : label.trim();
        }
    }
}
