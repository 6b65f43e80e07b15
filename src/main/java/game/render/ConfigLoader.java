package game.render;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

/**
 * Reads JSON settings from internal files. A missing file returns the built-in defaults. On an
 * exception the error is logged under logTag, and values read before the failure are still
 * returned.
 */
public final class ConfigLoader {
   private ConfigLoader() {
   }

   /**
    * Keys may sit under a "worldScale" object or at the root. Missing keys keep 6.2 and 4.8, which
    * also serve as the clampZoom fallbacks.
    */
   public static FloatPair loadCameraConfig(String path, float defaultPlayerMode, float defaultFreeMode, String logTag) {
      float playerMode = 6.2F;
      float freeMode = 4.8F;

      try {
         FileHandle cameraFile = Gdx.files.internal(path);
         if (!cameraFile.exists()) {
            return new FloatPair(playerMode, freeMode);
         }

         JsonValue root = new JsonReader().parse(cameraFile);
         JsonValue config = root.get("worldScale");
         if (config == null) {
            config = root;
         }

         playerMode = ParseUtils.clampZoom(config.getFloat("playerMode", playerMode), playerMode);
         freeMode = ParseUtils.clampZoom(config.getFloat("freeMode", freeMode), freeMode);
      } catch (Exception e) {
         Gdx.app.error(logTag, "Could not load camera config from " + path, e);
      }

      return new FloatPair(playerMode, freeMode);
   }

   public static SpawnProfile loadMenuConfig(
      String path,
      boolean defaultStartMenu,
      boolean defaultIntroSplash,
      boolean defaultPauseMenu,
      Perk defaultStartInventory,
      Difficulty defaultDifficulty,
      String logTag
   ) {
      // A missing file or missing keys leave all three flags true.
      boolean showStartMenuOnBoot = true;
      boolean showIntroSplash = true;
      boolean showPauseMenu = true;
      Perk selectedStartInventory = defaultStartInventory;
      Difficulty selectedDifficulty = defaultDifficulty;

      try {
         FileHandle menuFile = Gdx.files.internal(path);
         if (!menuFile.exists()) {
            return new SpawnProfile(showStartMenuOnBoot, showIntroSplash, showPauseMenu, selectedStartInventory, selectedDifficulty);
         }

         JsonValue root = new JsonReader().parse(menuFile);
         showStartMenuOnBoot = root.getBoolean("showStartMenuOnBoot", true);
         showIntroSplash = root.getBoolean("showIntroSplash", true);
         showPauseMenu = root.getBoolean("showPauseMenu", true);
         // A missing key parses the strings "SCAVENGER" and "MEDIUM", with the passed defaults
         // given to ParseUtils as the fallback.
         selectedStartInventory = ParseUtils.parseSetting(root.getString("defaultStartInventory", "SCAVENGER"), selectedStartInventory);
         selectedDifficulty = ParseUtils.parseGameMode(root.getString("defaultDifficulty", "MEDIUM"), selectedDifficulty);
      } catch (Exception e) {
         Gdx.app.error(logTag, "Could not load menu config from " + path, e);
      }

      return new SpawnProfile(showStartMenuOnBoot, showIntroSplash, showPauseMenu, selectedStartInventory, selectedDifficulty);
   }

   /**
    * Keys may sit under "audio" or at the root. Every volume is clamped to [0,1], e.g. 1.4 becomes
    * 1.0.
    */
   public static AudioConfig loadAudioConfig(
      String path,
      float defaultMenuMusicVolume,
      float defaultGameplayMusicVolume,
      float defaultMasterVolume,
      float defaultEffectsVolume,
      String logTag
   ) {
      boolean audioEnabled = true;
      float masterVolume = 0.85F;
      boolean effectsEnabled = true;
      float effectsVolume = 1.0F;
      boolean menuMusicEnabled = true;
      float menuVolume = 0.55F;
      MusicTrack menuMusicTheme = MusicTrack.ORIGINAL_SIGNAL;
      boolean gameplayMusicEnabled = true;
      float gameplayVolume = 0.42F;
      Scenario gameplayMusicTheme = Scenario.JUNGLE_WARFARE;

      try {
         FileHandle audioFile = Gdx.files.internal(path);
         if (!audioFile.exists()) {
            return new AudioConfig(
               audioEnabled,
               masterVolume,
               effectsEnabled,
               effectsVolume,
               menuMusicEnabled,
               menuVolume,
               menuMusicTheme,
               gameplayMusicEnabled,
               gameplayVolume,
               gameplayMusicTheme
            );
         }

         JsonValue root = new JsonReader().parse(audioFile);
         JsonValue config = root.get("audio");
         if (config == null) {
            config = root;
         }

         audioEnabled = config.getBoolean("enabled", audioEnabled);
         masterVolume = MathUtils.clamp(config.getFloat("masterVolume", masterVolume), 0.0F, 1.0F);
         // A nested "effects" object wins, and the flat effectsEnabled/effectsVolume keys are read
         // only when it is absent or not an object. Menu and gameplay music follow the same rule.
         JsonValue effects = config.get("effects");
         if (effects != null && effects.isObject()) {
            effectsEnabled = effects.getBoolean("enabled", effectsEnabled);
            effectsVolume = MathUtils.clamp(effects.getFloat("volume", effectsVolume), 0.0F, 1.0F);
         } else {
            effectsEnabled = config.getBoolean("effectsEnabled", effectsEnabled);
            effectsVolume = MathUtils.clamp(config.getFloat("effectsVolume", effectsVolume), 0.0F, 1.0F);
         }

         JsonValue menuMusic = config.get("menuMusic");
         if (menuMusic != null && menuMusic.isObject()) {
            menuMusicEnabled = menuMusic.getBoolean("enabled", menuMusicEnabled);
            menuVolume = MathUtils.clamp(menuMusic.getFloat("volume", menuVolume), 0.0F, 1.0F);
         } else {
            menuMusicEnabled = config.getBoolean("menuMusicEnabled", menuMusicEnabled);
            menuVolume = MathUtils.clamp(config.getFloat("menuMusicVolume", menuVolume), 0.0F, 1.0F);
         }

         // This flag only chooses the fallback that fromName receives along with any
         // menuMusicTheme string.
         MusicTrack defaultMenuTheme = config.getBoolean("menuMusicUseAlternativeTheme", false)
            ? MusicTrack.MISSION_BRIEFING
            : MusicTrack.ORIGINAL_SIGNAL;
         menuMusicTheme = MusicTrack.fromName(config.get("menuMusicTheme") == null ? null : config.get("menuMusicTheme").asString(), defaultMenuTheme);
         JsonValue gameplayMusic = config.get("gameplayMusic");
         if (gameplayMusic != null && gameplayMusic.isObject()) {
            gameplayMusicEnabled = gameplayMusic.getBoolean("enabled", gameplayMusicEnabled);
            gameplayVolume = MathUtils.clamp(gameplayMusic.getFloat("volume", gameplayVolume), 0.0F, 1.0F);
         } else {
            gameplayMusicEnabled = config.getBoolean("gameplayMusicEnabled", gameplayMusicEnabled);
            gameplayVolume = MathUtils.clamp(config.getFloat("gameplayMusicVolume", gameplayVolume), 0.0F, 1.0F);
         }

         // The flag defaults to true, which makes JUNGLE_WARFARE the fallback; false picks
         // ASHEN_DEPTHS.
         Scenario defaultGameplayTheme = config.getBoolean("gameplayMusicUseNewThemeSystem", true)
            ? Scenario.JUNGLE_WARFARE
            : Scenario.ASHEN_DEPTHS;
         gameplayMusicTheme = Scenario.fromNameOrDefault(
            config.get("gameplayMusicTheme") == null ? null : config.get("gameplayMusicTheme").asString(), defaultGameplayTheme
         );
      } catch (Exception e) {
         Gdx.app.error(logTag, "Could not load audio config from " + path, e);
      }

      return new AudioConfig(
         audioEnabled, masterVolume, effectsEnabled, effectsVolume, menuMusicEnabled, menuVolume, menuMusicTheme, gameplayMusicEnabled, gameplayVolume, gameplayMusicTheme
      );
   }
}
