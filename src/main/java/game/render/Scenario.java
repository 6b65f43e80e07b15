/*
 * Selectable scenarios, each with a lowercase id, a display name, a theme key and a locked flag,
 * plus cycling through them and lookup by text. Only ASHEN_DEPTHS is unlocked.
 */
package game.render;

public enum Scenario {
    ASHEN_DEPTHS("ashen_depths", "Ashen Depths", "theme_a", false),
    JUNGLE_WARFARE("jungle_warfare", "Jungle Warfare", "theme_b", true),
    IRON_PURSUIT("iron_pursuit", "Iron Pursuit", "theme_c", true),
    NEON_SIEGE("neon_siege", "Neon Siege", "theme_d", true),
    DUST_REQUIEM("dust_requiem", "Dust Requiem", "theme_e", true),
    CRYO_STATIC("cryo_static", "Cryo Static", "theme_f", true),
    INFERNO_PROTOCOL("inferno_protocol", "Inferno Protocol", "theme_g", true),
    TOXIC_PULSE("toxic_pulse", "Toxic Pulse", "theme_h", true),
    LAST_BATTALION("last_battalion", "Last Battalion", "theme_i", true),
    VOID_RUNNER("void_runner", "Void Runner", "theme_j", true);
    public final String id;
    public final String displayName;
    public final String themeKey;
    public final boolean locked;
    Scenario(String id, String displayName, String themeKey, boolean locked) {
        this.id = id;
        this.displayName = displayName;
        this.themeKey = themeKey;
        this.locked = locked;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getThemeKey() {
        return themeKey;
    }

    public boolean isLocked() {
        return locked;
    }

    /**
     * Wraps around, so VOID_RUNNER is followed by ASHEN_DEPTHS; locked entries are not skipped.
     */
    public Scenario next() {
        Scenario[] all = values();
        return all[(ordinal() + 1) % all.length];
    }

    /**
     * Trims the text and matches either the id or the constant name, ignoring case, so "
     * Neon_Siege " and "neon_siege" both give NEON_SIEGE. Null or unmatched text returns the
     * fallback, and a null fallback gives JUNGLE_WARFARE.
     */
    public static Scenario fromNameOrDefault(String raw, Scenario fallback) {
        if (raw != null) {
            String key = raw.trim();
            for (Scenario scenario : values()) {
                if (scenario.id.equalsIgnoreCase(key) || scenario.name().equalsIgnoreCase(key)) {
                    return scenario;
                }
            }
        }
        return fallback == null ? JUNGLE_WARFARE : fallback;
    }
}
