/*
 * Lists the menu music tracks. Each has a lookup key, a display title and an asset path stem;
 * getOggPath and getWavPath add the file extension to the stem. next cycles through the tracks in
 * declaration order, and fromName resolves a stored name back to a track.
 */
package game.render;

public enum MusicTrack {
    ORIGINAL_SIGNAL("original_signal", "Original Signal", "music/start_menu_theme"),
    MISSION_BRIEFING("mission_briefing", "Steel Offensive", "music/start_menu_theme_alt"),
    NIGHT_OPERATIONS("night_operations", "Dead Frequency", "music/start_menu_theme_night_ops");

    public final String key;
    public final String title;
    private final String pathStem;

    MusicTrack(String key, String title, String pathStem) {
        this.key = key;
        this.title = title;
        this.pathStem = pathStem;
    }

    public String getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }

    public String getOggPath() {
        return pathStem + ".ogg";
    }

    public String getWavPath() {
        return pathStem + ".wav";
    }

    /** Next track, wrapping around after the last one. */
    public MusicTrack next() {
        MusicTrack[] tracks = values();
        // The modulo wraps the last track to the first. For example, NIGHT_OPERATIONS has ordinal
        // 2, and (2 + 1) % 3 = 0 gives ORIGINAL_SIGNAL.
        return tracks[(ordinal() + 1) % tracks.length];
    }

    /** Matches the key or the constant name, ignoring case; falls back to the default or the first track. */
    public static MusicTrack fromName(String name, MusicTrack defaultTrack) {
        if (name != null) {
            // Trimming lets padded input match. For example, " Night_Operations " matches the
            // constant name regardless of case.
            String trimmed = name.trim();
            for (MusicTrack track : values()) {
                if (track.key.equalsIgnoreCase(trimmed) || track.name().equalsIgnoreCase(trimmed)) {
                    return track;
                }
            }
        }
        // Reached for null input or when nothing matches.
        return defaultTrack == null ? ORIGINAL_SIGNAL : defaultTrack;
    }
}
