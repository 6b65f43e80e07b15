/*
 * Loads, caches and describes libGDX sound effects by string key. loadSound resolves a key to an
 * internal asset under basePath, preferring .wav over .ogg, creates the Sound once and keeps it in
 * cache. hasSound answers existence questions from the resolved map and probes the files only on
 * the first ask. preload warms the cache from weapon specs, the fixed soundNames list and any
 * extra keys. The static volumeFor and pitchFor derive loudness and a jittered pitch from key
 * prefix and suffix rules, and dispose releases every cached Sound and clears both maps.
 */
package game.render;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.MathUtils;

import java.util.HashMap;
import java.util.Map;

public final class SoundBank {
    /**
     * Keys that preload always loads; each maps to basePath + key + .wav or .ogg.
     */
    public static final String[] soundNames = {
            "airstrike_call",
            "airstrike_dry",
            "weapon_empty",
            "explosion_shrapnel",
            "explosion_grenade",
            "explosion_launcher",
            "explosion_molotov",
            "explosion_smoke",
            "explosion_generic",
            "explosion_mine",
            "explosion_mine_landmine",
            "explosion_mine_claymore",
            "explosion_mine_tripwire",
            "electric_arc",
            "chest_open",
            "chest_close",
            "chest_transfer",
            "chest_sort",
            "spawner_toggle_on",
            "spawner_toggle_off",
            "npc_interact_friend",
            "npc_interact_neutral",
            "npc_interact_enemy",
            "enemy_alert",
            "npc_alert_burrower",
            "npc_attack_burrower",
            "npc_alert_demolitionist",
            "npc_alert_hazmat",
            "npc_alert_sapper",
            "npc_alert_incinerator",
            "npc_alert_heavy_gunner",
            "acid_ambient",
            "fire_ambient",
            "liquid_flow_ambient",
            "gas_hiss",
            "homing_lock_beep",
            "npc_hit_flesh",
            "npc_hit_drone",
            "npc_hit_turret",
            "npc_die_flesh",
            "npc_die_flesh_2",
            "npc_die_flesh_3",
            "npc_die_drone",
            "player_hurt",
            "pickup_item",
            "medkit_use",
            "tool_pickaxe",
            "tool_drill",
            "tool_shovel",
            "tool_machete",
            "tool_whip",
            "jetpack_loop",
            "microcraft_loop",
            "gun_minigun_spinup",
            "gun_minigun_loop",
            "gun_minigun_spindown",
            "weapon_unload",
            "player_step_hard",
            "player_step_soft",
            "player_step_grit",
            "player_step_wood",
            "player_step_wet",
            "player_land_hard",
            "player_land_soft",
            "player_land_grit",
            "player_land_wood",
            "player_land_wet",
            "player_liquid_enter"
    };

    /**
     * Loaded sounds by key; the bank owns them and releases them in dispose.
     */
    public final Map<String, Sound> cache = new HashMap<>();
    /**
     * Whether a key's file was found: hasSound stores true or false here, while loadSound stores
     * only true.
     */
    public final Map<String, Boolean> resolved = new HashMap<>();
    private final String basePath;

    public SoundBank(String basePath) {
        // basePath is prefixed verbatim, so it must be empty or end with a separator for keys to
        // land inside the intended folder; null is treated as empty.
        this.basePath = basePath == null ? "" : basePath;
    }

    /**
     * Returns the cached Sound if present. A key with no file logs an error and returns null
     * without remembering the miss, so each later call probes the files and logs again. A file
     * that fails to load logs the exception and also returns null.
     */
    public Sound loadSound(String key) {
        if (key == null || key.isEmpty()) return null;
        Sound cached = cache.get(key);
        if (cached != null) return cached;

        FileHandle file = findFile(key);
        if (file == null) {
            Gdx.app.error("SFX", "missing required sound: " + key);
            return null;
        }

        try {
            Sound sound = Gdx.audio.newSound(file);
            // Recording success in resolved lets hasSound answer without touching the filesystem.
            cache.put(key, sound);
            resolved.put(key, true);
            return sound;
        } catch (RuntimeException exception) {
            Gdx.app.error("SFX", "failed to load sound: " + file.path(), exception);
            return null;
        }
    }

    /**
     * Memoises the result, so a file that appears after the first query is not seen until dispose
     * clears resolved.
     */
    public boolean hasSound(String key) {
        if (key == null || key.isEmpty()) return false;
        Boolean resolvedState = resolved.get(key);
        if (resolvedState != null) return resolvedState;
        boolean exists = findFile(key) != null;
        resolved.put(key, exists);
        return exists;
    }

    /**
     * Each weapon's soundKey, spriteKey and iconKey goes through loadSound; null specs are
     * skipped, and null or empty keys return at once inside loadSound. Any key with neither a .wav
     * nor an .ogg logs a missing-sound error.
     */
    public void preload(Iterable<WeaponSpec> stats, String... extraSoundKeys) {
        if (stats != null) {
            for (WeaponSpec current : stats) {
                if (current != null) {
                    loadSound(current.soundKey);
                    loadSound(current.spriteKey);
                    loadSound(current.iconKey);
                }
            }
        }

        for (String key : soundNames) {
            loadSound(key);
        }

        // A varargs call with no extras passes an empty array; the null check covers an explicit
        // null.
        if (extraSoundKeys != null) {
            for (String current : extraSoundKeys) {
                loadSound(current);
            }
        }
    }

    /**
     * Loudness is tier × baseVolume × overallVolume, clamped to 0..1. For example, player_step_wet
     * at base 1 and overall 0.5 gives 0.24 × 0.5 = 0.12, while an explosion at base 1.2 clamps to
     * 1. A null or empty key is silent.
     */
    public static float volumeFor(String key, float baseVolume, float overallVolume) {
        if (key == null || key.isEmpty()) return 0f;

        float tier;
        // Branches are tried in order and the first match wins, so exact names must stay above the
        // generic suffix tests.
        if (key.startsWith("explosion_")) {
            tier = 1.0f;
        } else if (key.startsWith("electric_")) {
            tier = 0.78f;
        } else if (key.startsWith("chest_")) {
            tier = 0.68f;
        } else if (key.startsWith("workbench_") || key.startsWith("anvil_")) {
            tier = 0.64f;
        } else if (key.startsWith("spawner_")) {
            tier = 0.72f;
        } else if (key.startsWith("npc_interact_")) {
            tier = 0.74f;
        } else if (key.startsWith("npc_hit_")) {
            tier = 0.80f;
        } else if (key.startsWith("npc_die_")) {
            tier = 0.94f;
        } else if ("player_hurt".equals(key)) {
            tier = 0.86f;
        } else if (key.startsWith("player_step_")) {
            tier = 0.24f;
        } else if (key.startsWith("player_land_")) {
            tier = 0.36f;
        } else if ("player_liquid_enter".equals(key)) {
            tier = 0.44f;
        } else if (key.startsWith("tool_")) {
            tier = 0.78f;
        } else if ("medkit_use".equals(key)) {
            tier = 0.72f;
        } else if ("pickup_item".equals(key)) {
            tier = 0.58f;
        } else if ("jetpack_loop".equals(key)) {
            tier = 0.52f;
        } else if ("fire_ambient".equals(key)) {
            tier = 0.30f;
        } else if ("acid_ambient".equals(key)) {
            tier = 0.26f;
        } else if ("liquid_flow_ambient".equals(key)) {
            tier = 0.27f;
        } else if ("microcraft_loop".equals(key)) {
            tier = 0.48f;
        } else if ("gas_hiss".equals(key)) {
            tier = 0.44f;
        } else if ("homing_lock_beep".equals(key)) {
            tier = 0.58f;
        } else if ("gun_minigun_spinup".equals(key)) {
            tier = 0.60f;
        } else if ("gun_minigun_loop".equals(key)) {
            tier = 0.54f;
        } else if ("gun_minigun_spindown".equals(key)) {
            tier = 0.52f;
        } else if ("weapon_unload".equals(key)) {
            tier = 0.62f;
        } else if ("weapon_empty".equals(key)) {
            tier = 0.66f;
        } else if (key.contains("laser")) {
            tier = 0.76f;
        } else if ("gun_flamethrower_shot".equals(key)) {
            tier = 0.42f;
        } else if (key.endsWith("_shot")) {
            tier = 0.95f;
        } else if (key.endsWith("_reload")) {
            tier = 0.60f;
        } else if (key.endsWith("_dry")) {
            tier = 0.62f;
        } else if ("airstrike_call".equals(key)) {
            tier = 0.90f;
        } else if ("airstrike_dry".equals(key)) {
            tier = 0.70f;
        } else {
            tier = 0.8f;
        }

        return MathUtils.clamp(tier * baseVolume * overallVolume, 0f, 1f);
    }

    /**
     * Starts from 1 plus a uniform jitter within ±pitchRange(key), adds fixed per-key offsets, and
     * clamps to 0.72..1.35. Example: gun_minigun_loop has range 0.015 because it contains minigun,
     * plus an offset of -0.16, so its pitch falls in 0.825..0.855. A null or empty key returns
     * exactly 1 with no jitter.
     */
    public static float pitchFor(String key) {
        if (key == null || key.isEmpty()) return 1f;
        float jitter = MathUtils.random(-pitchRange(key), pitchRange(key));
        float pitch = 1f + jitter;

        // Unlike the chain in volumeFor, these adjustments are independent ifs, so one key can
        // collect several offsets.
        if (key.contains("flamethrower") && key.endsWith("_shot")) {
            pitch -= 0.08f;
        }
        if (key.startsWith("electric_")) {
            pitch += 0.06f;
        }
        if (key.contains("laser") && key.endsWith("_shot")) {
            pitch += 0.04f;
        }
        if (key.contains("minigun") && key.endsWith("_shot")) {
            pitch -= 0.09f;
        }
        if ("gun_minigun_spinup".equals(key)) {
            pitch -= 0.12f;
        }
        if ("microcraft_loop".equals(key)) {
            pitch -= 0.08f;
        }
        if ("npc_hit_turret".equals(key)) {
            pitch -= 0.10f;
        }
        if ("gun_minigun_loop".equals(key)) {
            pitch -= 0.16f;
        }
        if ("gun_minigun_spindown".equals(key)) {
            pitch -= 0.10f;
        }
        // Surface suffixes from step and land keys shift pitch: wet lower, wood higher, grit
        // slightly lower. For example, player_step_wet with jitter ±0.07 ends in 0.87..1.01.
        if (key.endsWith("_wet")) {
            pitch -= 0.06f;
        } else if (key.endsWith("_wood")) {
            pitch += 0.03f;
        } else if (key.endsWith("_grit")) {
            pitch -= 0.02f;
        }
        return MathUtils.clamp(pitch, 0.72f, 1.35f);
    }

    /**
     * The bank stays usable after dispose: with both maps cleared, the next loadSound creates the
     * Sound again.
     */
    public void dispose() {
        for (Sound sound : cache.values()) {
            // Null values are skipped; loadSound stores only sounds it created successfully.
            if (sound != null) sound.dispose();
        }
        cache.clear();
        resolved.clear();
    }

    private FileHandle findFile(String key) {
        // A .wav file wins over an .ogg with the same key; a key with neither resolves to null.
        FileHandle preferred = Gdx.files.internal(basePath + key + ".wav");
        if (preferred.exists()) return preferred;

        FileHandle ogg = Gdx.files.internal(basePath + key + ".ogg");
        if (ogg.exists()) return ogg;

        return null;
    }

    /**
     * Repeats the tier table of volumeFor branch for branch, so a change to either table needs the
     * same change in the other for them to agree.
     */
    private static float baseVolume(String key) {
        if (key.startsWith("explosion_")) {
            return 1.0f;
        }
        if (key.startsWith("electric_")) {
            return 0.78f;
        }
        if (key.startsWith("chest_")) {
            return 0.68f;
        }
        if (key.startsWith("workbench_") || key.startsWith("anvil_")) {
            return 0.64f;
        }
        if (key.startsWith("spawner_")) {
            return 0.72f;
        }
        if (key.startsWith("npc_interact_")) {
            return 0.74f;
        }
        if (key.startsWith("npc_hit_")) {
            return 0.80f;
        }
        if (key.startsWith("npc_die_")) {
            return 0.94f;
        }
        if ("player_hurt".equals(key)) {
            return 0.86f;
        }
        if (key.startsWith("player_step_")) {
            return 0.24f;
        }
        if (key.startsWith("player_land_")) {
            return 0.36f;
        }
        if ("player_liquid_enter".equals(key)) {
            return 0.44f;
        }
        if (key.startsWith("tool_")) {
            return 0.78f;
        }
        if ("medkit_use".equals(key)) {
            return 0.72f;
        }
        if ("pickup_item".equals(key)) {
            return 0.58f;
        }
        if ("jetpack_loop".equals(key)) {
            return 0.52f;
        }
        if ("fire_ambient".equals(key)) {
            return 0.30f;
        }
        if ("acid_ambient".equals(key)) {
            return 0.26f;
        }
        if ("liquid_flow_ambient".equals(key)) {
            return 0.27f;
        }
        if ("microcraft_loop".equals(key)) {
            return 0.48f;
        }
        if ("gas_hiss".equals(key)) {
            return 0.44f;
        }
        if ("homing_lock_beep".equals(key)) {
            return 0.58f;
        }
        if ("gun_minigun_spinup".equals(key)) {
            return 0.60f;
        }
        if ("gun_minigun_loop".equals(key)) {
            return 0.54f;
        }
        if ("gun_minigun_spindown".equals(key)) {
            return 0.52f;
        }
        if ("weapon_unload".equals(key)) {
            return 0.62f;
        }
        if ("weapon_empty".equals(key)) {
            return 0.66f;
        }
        if (key.contains("laser")) {
            return 0.76f;
        }
        if ("gun_flamethrower_shot".equals(key)) {
            return 0.42f;
        }
        if (key.endsWith("_shot")) {
            return 0.95f;
        }
        if (key.endsWith("_reload")) {
            return 0.60f;
        }
        if (key.endsWith("_dry")) {
            return 0.62f;
        }
        if ("airstrike_call".equals(key)) {
            return 0.90f;
        }
        if ("airstrike_dry".equals(key)) {
            return 0.70f;
        }
        return 0.8f;
    }

    /**
     * Half-width of the random pitch jitter in pitchFor; the first match wins, so minigun keys
     * take 0.015 before the npc_ and suffix rules, and homing_lock_beep has the tightest range at
     * 0.005.
     */
    private static float pitchRange(String key) {
        if (key.startsWith("explosion_")) {
            return 0.02f;
        }
        if (key.startsWith("electric_")) {
            return 0.04f;
        }
        if (key.startsWith("chest_") || key.startsWith("spawner_")) {
            return 0.015f;
        }
        if (key.startsWith("workbench_")) {
            return 0.02f;
        }
        if (key.startsWith("anvil_")) {
            return 0.015f;
        }
        if ("player_hurt".equals(key)) {
            return 0.04f;
        }
        if (key.startsWith("player_step_")) {
            return 0.07f;
        }
        if (key.startsWith("player_land_")) {
            return 0.05f;
        }
        if ("player_liquid_enter".equals(key) || key.startsWith("tool_")) {
            return 0.04f;
        }
        if ("medkit_use".equals(key)) {
            return 0.03f;
        }
        if ("pickup_item".equals(key)) {
            return 0.05f;
        }
        if ("jetpack_loop".equals(key)) {
            return 0.02f;
        }
        if ("fire_ambient".equals(key)) {
            return 0.018f;
        }
        if ("acid_ambient".equals(key)) {
            return 0.012f;
        }
        if ("liquid_flow_ambient".equals(key)) {
            return 0.015f;
        }
        if ("microcraft_loop".equals(key)) {
            return 0.012f;
        }
        if ("gas_hiss".equals(key)) {
            return 0.02f;
        }
        if ("homing_lock_beep".equals(key)) {
            return 0.005f;
        }
        if ("weapon_unload".equals(key) || "weapon_empty".equals(key)) {
            return 0.012f;
        }
        if (key.contains("minigun")) {
            return 0.015f;
        }
        // Any npc_ key not caught earlier, such as hits, deaths, alerts and interactions, gets
        // 0.02.
        if (key.startsWith("npc_")) {
            return 0.02f;
        }
        if (key.endsWith("_reload")) {
            return 0.015f;
        }
        if (key.endsWith("_dry")) {
            return 0.01f;
        }
        if (key.contains("laser")) {
            return 0.05f;
        }
        if (key.contains("flamethrower")) {
            return 0.02f;
        }
        // A key that matches no rule jitters by ±0.03.
        return 0.03f;
    }
}
