/*
 * Reads JSON asset files through libGDX internal file handles and turns them into settings objects
 * for camera zoom, menus, audio, player stats and NPCs. Every loader follows the same path: start
 * from built-in or createDefault values, return them unchanged when the file is missing, otherwise
 * parse it and override one field per key, passing the current value as the fallback so absent
 * keys keep their defaults. Values are range-checked as they are read. Any exception is logged
 * under the caller's tag, and the values assigned before the failure are returned.
 */
package game.render;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import java.util.EnumMap;

public final class ConfigLoader {
   /**
    * All members are static, so no instances are made.
    */
   private ConfigLoader() {
   }

   /**
    * Returns the player-mode and free-mode zoom levels as a FloatPair. Both keys may sit under a
    * "worldScale" object or at the root; each read value passes through ParseUtils.clampZoom with
    * the starting value as its fallback.
    */
   public static FloatPair loadCameraConfig(String path, float defaultPlayerMode, float defaultFreeMode, String logTag) {
      float playerMode = 6.2F;
      float freeMode = 4.8F;

      try {
         FileHandle cameraFile = Gdx.files.internal(path);
         // An absent file is not treated as an error: the starting pair is returned without
         // logging.
         if (!cameraFile.exists()) {
            return new FloatPair(playerMode, freeMode);
         }

         JsonValue root = new JsonReader().parse(cameraFile);
         JsonValue config = root.get("worldScale");
         // With no "worldScale" wrapper, the settings are read from the top-level object.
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

   /**
    * Reads the boot-menu, intro-splash and pause-menu flags plus the start inventory and
    * difficulty, all from top-level keys with no wrapper object, and returns them as a
    * SpawnProfile in that order. Each flag is true when its key is absent.
    */
   public static SpawnProfile loadMenuConfig(
      String path,
      boolean defaultStartMenu,
      boolean defaultIntroSplash,
      boolean defaultPauseMenu,
      Perk defaultStartInventory,
      Difficulty defaultDifficulty,
      String logTag
   ) {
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
         // A missing key hands the literal names "SCAVENGER" or "MEDIUM" to the parsers rather
         // than the caller's values; the caller's values are passed only as the parsers'
         // fallbacks.
         selectedStartInventory = ParseUtils.parseSetting(root.getString("defaultStartInventory", "SCAVENGER"), selectedStartInventory);
         selectedDifficulty = ParseUtils.parseGameMode(root.getString("defaultDifficulty", "MEDIUM"), selectedDifficulty);
      } catch (Exception e) {
         // On failure, the flags and selections read so far are kept and the rest stay at their
         // starting values.
         Gdx.app.error(logTag, "Could not load menu config from " + path, e);
      }

      return new SpawnProfile(showStartMenuOnBoot, showIntroSplash, showPauseMenu, selectedStartInventory, selectedDifficulty);
   }

   /**
    * Builds an AudioConfig from an optional "audio" wrapper or from the root. The effects,
    * menu-music and gameplay-music groups can each be written as a nested object with "enabled"
    * and "volume", or as flat prefixed keys such as "effectsVolume"; the object form wins when
    * present. Every volume is clamped to [0, 1], e.g. 1.4 becomes 1.0 and -0.2 becomes 0.0.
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
         // A missing file yields the built-in set: audio on, master 0.85, effects 1.0, menu music
         // 0.55, gameplay music 0.42.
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
         JsonValue effects = config.get("effects");
         // Because of the isObject check, an "effects" key holding a scalar is ignored and the
         // flat keys are read instead of failing.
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

         // The fallback menu theme comes from a boolean switch: "menuMusicUseAlternativeTheme"
         // true selects MISSION_BRIEFING, while false or absent selects ORIGINAL_SIGNAL.
         MusicTrack defaultMenuTheme = config.getBoolean("menuMusicUseAlternativeTheme", false)
            ? MusicTrack.MISSION_BRIEFING
            : MusicTrack.ORIGINAL_SIGNAL;
         // When "menuMusicTheme" is absent, null is passed, and MusicTrack.fromName receives the
         // switch-derived theme as its fallback.
         menuMusicTheme = MusicTrack.fromName(config.get("menuMusicTheme") == null ? null : config.get("menuMusicTheme").asString(), defaultMenuTheme);
         JsonValue gameplayMusic = config.get("gameplayMusic");
         if (gameplayMusic != null && gameplayMusic.isObject()) {
            gameplayMusicEnabled = gameplayMusic.getBoolean("enabled", gameplayMusicEnabled);
            gameplayVolume = MathUtils.clamp(gameplayMusic.getFloat("volume", gameplayVolume), 0.0F, 1.0F);
         } else {
            gameplayMusicEnabled = config.getBoolean("gameplayMusicEnabled", gameplayMusicEnabled);
            gameplayVolume = MathUtils.clamp(config.getFloat("gameplayMusicVolume", gameplayVolume), 0.0F, 1.0F);
         }

         // This switch defaults to true, so with no key JUNGLE_WARFARE is the fallback theme; an
         // explicit false selects ASHEN_DEPTHS.
         Scenario defaultGameplayTheme = config.getBoolean("gameplayMusicUseNewThemeSystem", true)
            ? Scenario.JUNGLE_WARFARE
            : Scenario.ASHEN_DEPTHS;
         // Same pattern as the menu theme: a missing "gameplayMusicTheme" passes null to
         // Scenario.fromNameOrDefault along with the switch-derived fallback.
         gameplayMusicTheme = Scenario.fromNameOrDefault(
            config.get("gameplayMusicTheme") == null ? null : config.get("gameplayMusicTheme").asString(), defaultGameplayTheme
         );
      } catch (Exception e) {
         // Fields set before the exception keep their file values, and the constructor call below
         // still runs with that mix.
         Gdx.app.error(logTag, "Could not load audio config from " + path, e);
      }

      return new AudioConfig(
         audioEnabled, masterVolume, effectsEnabled, effectsVolume, menuMusicEnabled, menuVolume, menuMusicTheme, gameplayMusicEnabled, gameplayVolume, gameplayMusicTheme
      );
   }

    /**
     * Fills a PlayerStats from a "player" object or from the root, starting with
     * PlayerStats.createDefault(). JSON keys are tied to fields only by the line they share, not
     * by matching names: "maxStep" sets crouchSpeed and "groundAccel" sets jumpHeight, so renaming
     * either side means editing that one line. Each float goes through ParseUtils.positiveOr or
     * nonNegativeOr with the current field as its fallback.
     */
    public static PlayerStats loadPlayerConfig(String assetPath, String logTag) {
        PlayerStats config = PlayerStats.createDefault();
        try {
            FileHandle handle = Gdx.files.internal(assetPath);
            if (!handle.exists()) return config;
            JsonValue root = new JsonReader().parse(handle);
            JsonValue player = root.get("player");
            if (player == null) player = root;

            // Health is floored at 1, so 0 or -5 in the file both give 1.
            config.maxHealth = Math.max(1, player.getInt("maxHealth", config.maxHealth));
            config.width = ParseUtils.positiveOr(player.getFloat("width", config.width), config.width);
            config.height = ParseUtils.positiveOr(player.getFloat("height", config.height), config.height);
            config.crouchSpeed = ParseUtils.positiveOr(player.getFloat("maxStep", config.crouchSpeed), config.crouchSpeed);
            config.stepHeight = ParseUtils.positiveOr(player.getFloat("maxMoveSpeed", config.stepHeight), config.stepHeight);
            config.jumpHeight = ParseUtils.positiveOr(player.getFloat("groundAccel", config.jumpHeight), config.jumpHeight);
            config.jumpCooldown = ParseUtils.positiveOr(player.getFloat("airAccel", config.jumpCooldown), config.jumpCooldown);
            // After the non-negative check, the value is clamped to [0.2, 1]: 1.5 becomes 1.0 and
            // 0.05 becomes 0.2.
            config.airControl = MathUtils.clamp(ParseUtils.nonNegativeOr(player.getFloat("backwardMoveSpeedMultiplier", config.airControl), config.airControl), 0.2f, 1f);
            config.slideSpeed = ParseUtils.positiveOr(player.getFloat("groundFriction", config.slideSpeed), config.slideSpeed);
            config.gravity = ParseUtils.positiveOr(player.getFloat("gravity", config.gravity), config.gravity);
            config.climbSpeed = ParseUtils.positiveOr(player.getFloat("jumpSpeed", config.climbSpeed), config.climbSpeed);
            config.swimSpeed = ParseUtils.positiveOr(player.getFloat("maxFallSpeed", config.swimSpeed), config.swimSpeed);
            config.fallDamageThreshold = ParseUtils.positiveOr(player.getFloat("liquidBaseMoveSpeed", config.fallDamageThreshold), config.fallDamageThreshold);
            config.dashDistance = ParseUtils.positiveOr(player.getFloat("liquidBaseAccel", config.dashDistance), config.dashDistance);
            config.wallJumpSpeed = ParseUtils.positiveOr(player.getFloat("liquidBaseDrag", config.wallJumpSpeed), config.wallJumpSpeed);
            config.breathCapacity = ParseUtils.positiveOr(player.getFloat("liquidSwimStrokeSpeed", config.breathCapacity), config.breathCapacity);
            config.staminaMax = ParseUtils.positiveOr(player.getFloat("liquidSwimHoldThrust", config.staminaMax), config.staminaMax);
            config.staminaRegen = ParseUtils.positiveOr(player.getFloat("liquidMaxAscendSpeed", config.staminaRegen), config.staminaRegen);
            config.carryLimit = ParseUtils.positiveOr(player.getFloat("liquidMaxDescendSpeed", config.carryLimit), config.carryLimit);
            config.reachDistance = ParseUtils.positiveOr(player.getFloat("liquidBuoyancyAdjust", config.reachDistance), config.reachDistance);
            config.walkSpeedBonus = ParseUtils.positiveOr(player.getFloat("stepUpMaxHeight", config.walkSpeedBonus), config.walkSpeedBonus);
            config.bleedRate = ParseUtils.positiveOr(player.getFloat("stepUpIncrement", config.bleedRate), config.bleedRate);
            config.poisonRate = ParseUtils.positiveOr(player.getFloat("jetpackActivationHold", config.poisonRate), config.poisonRate);
            config.visionRange = ParseUtils.positiveOr(player.getFloat("jetpackThrust", config.visionRange), config.visionRange);
            config.noiseRadius = ParseUtils.positiveOr(player.getFloat("maxJetpackAscendSpeed", config.noiseRadius), config.noiseRadius);
            config.sprintDuration = ParseUtils.nonNegativeOr(player.getFloat("safeLandingSpeed", config.sprintDuration), config.sprintDuration);
            config.minHitDamage = ParseUtils.positiveOr(player.getFloat("fallDamagePerSpeed", config.minHitDamage), config.minHitDamage);
            config.maxHitDamage = ParseUtils.positiveOr(player.getFloat("powderPushMaxHeight", config.maxHitDamage), config.maxHitDamage);
            config.knockbackForce = ParseUtils.positiveOr(player.getFloat("powderSidePushMax", config.knockbackForce), config.knockbackForce);
            config.aimSway = ParseUtils.positiveOr(player.getFloat("powderSideImpulse", config.aimSway), config.aimSway);
            config.recoilKick = ParseUtils.positiveOr(player.getFloat("powderUpImpulse", config.recoilKick), config.recoilKick);
            config.reloadTime = ParseUtils.positiveOr(player.getFloat("powderSideImpulseMax", config.reloadTime), config.reloadTime);
            config.spreadAngle = ParseUtils.positiveOr(player.getFloat("powderUpImpulseMax", config.spreadAngle), config.spreadAngle);
            config.hotbarSlots = Math.max(1, player.getInt("powderCrushDamage", config.hotbarSlots));
            config.pickupRange = ParseUtils.nonNegativeOr(player.getFloat("powderCrushDamageCooldown", config.pickupRange), config.pickupRange);
            // Rows are floored at 8, so a file value of 4 still gives 8. This must run before the
            // next line, which uses the new row count as its upper bound.
            config.inventoryRows = Math.max(8, player.getInt("inventorySlots", config.inventoryRows));
            // Columns come from the "hotbarSlots" key, defaulting to the smaller of the current
            // columns and rows, then clamped to [1, rows]. With 8 rows, a file value of 12 gives 8
            // and 0 gives 1.
            config.inventoryColumns = MathUtils.clamp(player.getInt("hotbarSlots", Math.min(config.inventoryColumns, config.inventoryRows)), 1, config.inventoryRows);
            // Equipment is merged last; when the key is absent, null is passed and the helper
            // returns without changes.
            loadEquipmentModifiers(player.get("equipment"), config);
        } catch (Exception e) {
            // Any field assigned before the failure keeps its file value, and the same config
            // object is returned below.
            Gdx.app.error(logTag, "Could not load player config from " + assetPath, e);
        }
        return config;
    }

    /**
     * Fills an NpcConfig from an "npc" object or from the root, starting with
     * NpcConfig.createDefaults(). Spawn chances are kept within [0, 1], speeds and timings pass
     * positive or non-negative checks, and each min/max pair is put back in order once all values
     * are read.
     */
    public static NpcConfig loadNpcConfig(String assetPath, String logTag) {
        NpcConfig config = NpcConfig.createDefaults();
        try {
            FileHandle handle = Gdx.files.internal(assetPath);
            if (!handle.exists()) return config;
            JsonValue root = new JsonReader().parse(handle);
            JsonValue npc = root.get("npc");
            if (npc == null) npc = root;

            // The NPC cap never drops below 8, e.g. 3 in the file gives 8.
            config.maxNpcs = Math.max(8, npc.getInt("maxNpcs", config.maxNpcs));
            // Each chance is first checked to be non-negative and then clamped, so 1.3 becomes
            // 1.0.
            config.bossSpawnChance = MathUtils.clamp(ParseUtils.nonNegativeOr(npc.getFloat("bossSpawnChance", config.bossSpawnChance), config.bossSpawnChance), 0f, 1f);
            config.bossSpawnChanceIfNone = MathUtils.clamp(ParseUtils.nonNegativeOr(npc.getFloat("bossSpawnChanceIfNone", config.bossSpawnChanceIfNone), config.bossSpawnChanceIfNone), 0f, 1f);
            config.droneSpawnChance = MathUtils.clamp(ParseUtils.nonNegativeOr(npc.getFloat("droneSpawnChance", config.droneSpawnChance), config.droneSpawnChance), 0f, 1f);
            config.spiderSpawnChance = MathUtils.clamp(ParseUtils.nonNegativeOr(npc.getFloat("spiderSpawnChance", config.spiderSpawnChance), config.spiderSpawnChance), 0f, 1f);
            config.ninjaSpawnChance = MathUtils.clamp(ParseUtils.nonNegativeOr(npc.getFloat("ninjaSpawnChance", config.ninjaSpawnChance), config.ninjaSpawnChance), 0f, 1f);
            config.jokerSpawnChance = MathUtils.clamp(ParseUtils.nonNegativeOr(npc.getFloat("jokerSpawnChance", config.jokerSpawnChance), config.jokerSpawnChance), 0f, 1f);
            config.walkSpeed = ParseUtils.positiveOr(npc.getFloat("walkSpeed", config.walkSpeed), config.walkSpeed);
            config.droneSpeedMultiplier = ParseUtils.positiveOr(npc.getFloat("droneSpeedMultiplier", config.droneSpeedMultiplier), config.droneSpeedMultiplier);
            config.thinkMin = ParseUtils.positiveOr(npc.getFloat("thinkMin", config.thinkMin), config.thinkMin);
            config.thinkMax = ParseUtils.positiveOr(npc.getFloat("thinkMax", config.thinkMax), config.thinkMax);
            config.fireRangeMin = ParseUtils.nonNegativeOr(npc.getFloat("fireRangeMin", config.fireRangeMin), config.fireRangeMin);
            config.fireRangeMax = ParseUtils.positiveOr(npc.getFloat("fireRangeMax", config.fireRangeMax), config.fireRangeMax);
            config.fireCooldownMin = ParseUtils.positiveOr(npc.getFloat("fireCooldownMin", config.fireCooldownMin), config.fireCooldownMin);
            config.fireCooldownMax = ParseUtils.positiveOr(npc.getFloat("fireCooldownMax", config.fireCooldownMax), config.fireCooldownMax);
            // These repairs run after all six reads, so they compare final values. A max below its
            // min is raised to the min, e.g. thinkMin 2 and thinkMax 1 give thinkMax 2. An
            // exception above skips them.
            if (config.thinkMax < config.thinkMin) config.thinkMax = config.thinkMin;
            if (config.fireRangeMax < config.fireRangeMin) config.fireRangeMax = config.fireRangeMin;
            if (config.fireCooldownMax < config.fireCooldownMin) config.fireCooldownMax = config.fireCooldownMin;
        } catch (Exception e) {
            Gdx.app.error(logTag, "Could not load npc config from " + assetPath, e);
        }
        return config;
    }

    /**
     * Merges per-item tuning from the "equipment" object into config.modifiers. Each child's name
     * is parsed as an Item; names that don't parse, and items without a slot, are skipped. Values
     * start from the existing modifier or from the item's base values, and each key overrides one
     * field. A fresh copy is stored per item, so a later entry naming the same item replaces the
     * stored value.
     */
    private static void loadEquipmentModifiers(JsonValue equipment, PlayerStats config) {
        // Missing or non-object equipment leaves the config unchanged.
        if (equipment == null || !equipment.isObject()) return;
        for (JsonValue entry = equipment.child; entry != null; entry = entry.next) {
            Item item = ParseUtils.parseMaterial(entry.name);
            if (item == null || !item.hasSlot()) continue;

            WeaponTuning modifier = config.getModifier(item);
            if (modifier == null) {
                // No existing modifier: start from the item's base values with neutral multipliers
                modifier = new WeaponTuning(
                        item.armor,
                        item.protectionFactor,
                        1.0f,
                        1.0f,
                        1.0f,
                        1.0f,
                        1.0f,
                        1.0f,
                        1.0f,
                        1.0f,
                        1.0f,
                        1.0f
                );
            } else {
                // Edits go to a copy, so the object returned by getModifier is not changed in
                // place.
                modifier = modifier.copy();
            }
            // As with player stats, keys map to fields by line, e.g. "armorPoints" sets slotCount,
            // floored at 0.
            modifier.slotCount = Math.max(0, entry.getInt("armorPoints", modifier.slotCount));
            // These direct field writes skip the constructor's clampScale, so values here can
            // briefly fall outside [0.1, 3].
            modifier.recoilScale = ParseUtils.nonNegativeOr(entry.getFloat("fallDamageMultiplier", modifier.recoilScale), modifier.recoilScale);
            modifier.spreadScale = ParseUtils.nonNegativeOr(entry.getFloat("jumpSpeedMultiplier", modifier.spreadScale), modifier.spreadScale);
            modifier.reloadScale = ParseUtils.nonNegativeOr(entry.getFloat("moveSpeedMultiplier", modifier.reloadScale), modifier.reloadScale);
            modifier.fireRateScale = ParseUtils.nonNegativeOr(entry.getFloat("accelerationMultiplier", modifier.fireRateScale), modifier.fireRateScale);
            modifier.damageScale = ParseUtils.nonNegativeOr(entry.getFloat("pickupRangeMultiplier", modifier.damageScale), modifier.damageScale);
            modifier.rangeScale = ParseUtils.nonNegativeOr(entry.getFloat("meleeCooldownMultiplier", modifier.rangeScale), modifier.rangeScale);
            modifier.speedScale = ParseUtils.nonNegativeOr(entry.getFloat("rangedCooldownMultiplier", modifier.speedScale), modifier.speedScale);
            modifier.homingScale = ParseUtils.nonNegativeOr(entry.getFloat("rangedSpreadMultiplier", modifier.homingScale), modifier.homingScale);
            modifier.blastScale = ParseUtils.nonNegativeOr(entry.getFloat("heatDamageMultiplier", modifier.blastScale), modifier.blastScale);
            modifier.cooldownScale = ParseUtils.nonNegativeOr(entry.getFloat("acidDamageMultiplier", modifier.cooldownScale), modifier.cooldownScale);
            modifier.aimScale = ParseUtils.nonNegativeOr(entry.getFloat("groundGasDamageMultiplier", modifier.aimScale), modifier.aimScale);

            if (item == null || modifier == null) continue;
            // The map is created on the first stored entry, keyed by Item through EnumMap.
            if (config.modifiers == null) {
                config.modifiers = new EnumMap<>(Item.class);
            }
            // Storing a copy re-runs the WeaponTuning constructor, which re-applies clampScale: a
            // file multiplier of 0 is stored as 0.1, and 5 is stored as 3.0.
            config.modifiers.put(item, modifier.copy());
        }
    }
}
