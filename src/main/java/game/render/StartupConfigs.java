/*
 * Loads six startup configurations from fixed JSON assets under config/ and returns them together
 * in one ConfigBundle. Each loader gets its own path, built-in defaults and the same log tag; the
 * caller supplies only the recipe fallback. config/recipes.json is read twice: once for the recipe
 * tables and once by ArmorUpgrades.load.
 */
package game.render;

import game.render.RecipeConfigLoader.RecipeConfig;

public final class StartupConfigs {
    private static final String logTag = "RandaloStarter";

    private StartupConfigs() {}

    /**
     * fallbackRecipes may be null; RecipeConfigLoader then falls back to an empty RecipeConfig.
     */
    public static ConfigBundle loadConfigs(RecipeConfig fallbackRecipes) {
        SpawnProfile menus = ConfigLoader.loadMenuConfig("config/menus.json", true, true, true, Perk.SCAVENGER, Difficulty.MEDIUM, "RandaloStarter");
        PlayerStats player = ConfigLoader.loadPlayerConfig("config/player.json", "RandaloStarter");
        NpcConfig npc = ConfigLoader.loadNpcConfig("config/npc.json", "RandaloStarter");
        RecipeConfig recipes = RecipeConfigLoader.loadRecipes("config/recipes.json", fallbackRecipes, "RandaloStarter");
        ArmorUpgrades recipeData = ArmorUpgrades.load("config/recipes.json", ArmorUpgrades.defaults(), "RandaloStarter");
        AudioConfig audio = ConfigLoader.loadAudioConfig("config/audio.json", 0.85f, 1.0f, 0.55f, 0.42f, "RandaloStarter");

        return new ConfigBundle(menus, player, npc, recipes, recipeData, audio);
    }

    /**
     * Holds the six loaded results. The constructor stores the given references directly, without
     * copying them.
     */
    public static final class ConfigBundle {
        public final SpawnProfile menus;
        public final PlayerStats player;
        public final NpcConfig npc;
        public final RecipeConfig recipes;
        public final ArmorUpgrades recipeData;
        public final AudioConfig audio;

        public ConfigBundle(SpawnProfile menus,
                            PlayerStats player,
                            NpcConfig npc,
                            RecipeConfig recipes,
                            ArmorUpgrades recipeData,
                            AudioConfig audio) {
            this.menus = menus;
            this.player = player;
            this.npc = npc;
            this.recipes = recipes;
            this.recipeData = recipeData;
            this.audio = audio;
        }
    }
}
