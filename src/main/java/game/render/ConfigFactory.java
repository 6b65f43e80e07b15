/*
 * Turns a save record that may be null into two plain holder objects, filling each field from the
 * save or from a default. Defaults come either from the caller's arguments or from fixed values in
 * the code. Every method is static and keeps no state, so calls can come in any order; clearAll is
 * a separate helper that empties several collections in one call.
 */
package game.render;

import java.util.Collection;

/**
 * Small save/session helpers.
 */
public final class ConfigFactory {
    private ConfigFactory() {}

    public static SpawnOptions createOptions(SaveData data, long fallbackSeed,
                                                       Perk profile, Difficulty difficulty) {
        SpawnOptions options = new SpawnOptions();
        // A saved seed of 0 counts as unset, so a missing save and a zero seed both take
        // fallbackSeed.
        options.seed = data == null || data.randomSeed == 0L ? fallbackSeed : data.randomSeed;
        options.difficulty = profile == null ? Perk.SCAVENGER : profile;
        options.mapSize = difficulty == null ? Difficulty.MEDIUM : difficulty;
        // A negative gridSize becomes 0, as does a missing save.
        options.playerCount = data == null ? 0 : Math.max(0, data.gridSize);
        // These five flags are false without a save, while showHud and autoSave below are true
        // without one.
        options.allowBuild = data != null && data.flagI;
        options.allowDestroy = data != null && data.flagK;
        options.allowTrade = data != null && data.flagL;
        options.allowSpawn = data != null && data.flagM;
        options.fastStart = data != null && data.flagT;
        options.showHud = data == null || data.flagU;
        options.autoSave = data == null || data.flagJ;
        return options;
    }

    public static PhysicsState createMovement(SaveData data, float asteroidBase,
                                                        float baseSize, float asteroidWidth,
                                                        float asteroidHeight, float minAsteroidHeight) {
        PhysicsState out = new PhysicsState();
        // flagEb picks the branch: when set, saved sizes and offsets are preferred; otherwise
        // every size is computed from the arguments and both offsets are zero.
        boolean asteroid = data != null && data.flagEb;
        out.enabled = asteroid;
        out.baseSize = asteroid ? asteroidBase : baseSize;
        if (asteroid) {
            // Nested finiteOr calls give width its fallback order: cameraScale, then cameraX, then
            // asteroidWidth times the chosen base size. Height follows the same pattern with
            // viewWidth, cameraY and asteroidHeight.
            out.width = EnumParser.finiteOr(data.cameraScale, EnumParser.finiteOr(data.cameraX, asteroidWidth * out.baseSize));
            out.height = EnumParser.finiteOr(data.viewWidth, EnumParser.finiteOr(data.cameraY, asteroidHeight * out.baseSize));
            out.startWidth = EnumParser.finiteOr(data.cameraX, out.width);
            out.startHeight = EnumParser.finiteOr(data.cameraY, out.height);
            // In this branch only startHeight is raised to minAsteroidHeight; width and height
            // keep what the chain produced.
            if (out.startHeight < minAsteroidHeight) out.startHeight = minAsteroidHeight;
            out.offsetX = EnumParser.finiteOr(data.viewHeight, 0.0f);
            out.offsetY = EnumParser.finiteOr(data.viewScale, 0.0f);
        } else {
            out.width = asteroidWidth * out.baseSize;
            out.height = asteroidHeight * out.baseSize;
            // Raised before the start values copy it, so both height and startHeight end at least
            // at minAsteroidHeight. For example, asteroidHeight 2 and baseSize 3 give 6, and a
            // minimum of 8 lifts both to 8.
            if (out.height < minAsteroidHeight) out.height = minAsteroidHeight;
            out.startWidth = out.width;
            out.startHeight = out.height;
            out.offsetX = 0.0f;
            out.offsetY = 0.0f;
        }
        return out;
    }

    @SafeVarargs
    public static void clearAll(Collection<?>... collections) {
        for (Collection<?> collection : collections) {
            if (collection != null) collection.clear();
        }
    }

    public static final class SpawnOptions {
        public long seed;
        public Perk difficulty;
        public Difficulty mapSize;
        public int playerCount;
        public boolean allowBuild;
        public boolean allowDestroy;
        public boolean allowTrade;
        public boolean allowSpawn;
        public boolean fastStart;
        public boolean showHud;
        public boolean autoSave;
    }

    public static final class PhysicsState {
        public boolean enabled;
        public float baseSize;
        public float width;
        public float height;
        public float startWidth;
        public float startHeight;
        public float offsetX;
        public float offsetY;
    }
}
