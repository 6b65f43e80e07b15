/*
 * Builds weapon tuning from JSON assets in two independent ways. loadWeapons starts a Loadout from
 * fixed global values and copies of the caller's default WeaponSpecs, then overlays global keys
 * and per-action weapon entries from the file; copyWeaponsInto later copies those specs into a
 * caller map. loadLoadout instead reads grenade modes through GrenadeConfigLoader and records each
 * weapon's mode list and clamped default index. Through applyLevel it writes the chosen mode's
 * trigger and fuse time into the caller's ProjectileType maps, alongside a per-projectile radius
 * table.
 */
package game.render;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public final class WeaponConfigLoader {
    private WeaponConfigLoader() {}

    public static Loadout loadWeapons(String path,
                                      float defaultBulletHp,
                                      float defaultBulletMaxLifetime,
                                      float defaultBulletStepSize,
                                      float defaultBulletInheritX,
                                      float defaultBulletInheritY,
                                      int defaultMaxBullets,
                                      Map<WeaponType, WeaponSpec> defaults,
                                      Predicate<WeaponType> weaponFilter,
                                      String logTag) {
        Loadout out = new Loadout();
        // Built-in defaults; the default* arguments are not applied.
        out.health = 54.0f;
        out.armor = 1.35f;
        out.speed = 0.2f;
        out.jumpHeight = 0.65f;
        out.weight = 0.35f;
        out.slots = 420;

        // Each non-null default is stored through copy(). The parse loop also edits spec.copy()
        // and writes it back, rather than changing stored specs in place.
        if (defaults != null) {
            for (Map.Entry<WeaponType, WeaponSpec> entry : defaults.entrySet()) {
                if (entry.getKey() == null || entry.getValue() == null) {
                    continue;
                }
                out.weapons.put(entry.getKey(), entry.getValue().copy());
            }
        }

        // A missing asset returns the built-in values and defaults without logging. Any exception
        // is logged and returns out as filled so far, so weapons parsed before the failure stay
        // applied.
        try {
            FileHandle handle = Gdx.files.internal(path);
            if (!handle.exists()) {
                return out;
            }

            JsonReader reader = new JsonReader();
            JsonValue root = reader.parse(handle);

            JsonValue globalNode;
            JsonValue globalNode2;
            globalNode2 = root.get("global");
            // Global keys may sit under a global object or directly at the root. When a global
            // object exists, root-level keys are ignored.
            globalNode = globalNode2 != null ? globalNode2 : root;
            out.health = ParseUtils.positiveOr(globalNode.getFloat("bulletSpeed", out.health), out.health);
            out.armor = ParseUtils.positiveOr(globalNode.getFloat("bulletMaxLifetime", out.armor), out.armor);
            out.speed = ParseUtils.positiveOr(globalNode.getFloat("bulletStepSize", out.speed), out.speed);
            out.jumpHeight = ParseUtils.nonNegativeOr(globalNode.getFloat("bulletPlayerMomentumX", out.jumpHeight), out.jumpHeight);
            out.weight = ParseUtils.nonNegativeOr(globalNode.getFloat("bulletPlayerMomentumY", out.weight), out.weight);
            // maxBulletProjectiles is floored at 16: 8 becomes 16, while the built-in 420 is kept.
            out.slots = Math.max(16, globalNode.getInt("maxBulletProjectiles", out.slots));

            JsonValue weaponsNode;
            if ((weaponsNode = root.get("weapons")) != null && weaponsNode.isArray()) {
                for (JsonValue node = weaponsNode.child; node != null; node = node.next) {
                    String actionKey;
                    WeaponType action;
                    // The action string is resolved through ParseUtils.parseFilteredBlockKind with
                    // weaponFilter, and a null result skips the entry.
                    if ((action = ParseUtils.parseFilteredBlockKind(actionKey = node.getString("action", null), weaponFilter)) == null) {
                        continue;
                    }
                    WeaponSpec spec;
                    // The base spec is whatever out already holds for this action: a copied
                    // default, an entry parsed earlier in the same array, or a fresh WeaponSpec.
                    // Repeated actions therefore layer, with each later entry overriding only the
                    // keys it names.
                    if ((spec = out.weapons.get(action)) == null) {
                        spec = new WeaponSpec();
                    }
                    WeaponSpec parsed;
                    (parsed = spec.copy()).recoil = ParseUtils.positiveOr(node.getFloat("cooldownSeconds", parsed.recoil), parsed.recoil);
                    // Integer fields are floored: magazineSize and pellets at 1, startReserveAmmo
                    // at 0. For example, magazineSize 0 becomes 1.
                    parsed.clipSize = Math.max(1, node.getInt("magazineSize", parsed.clipSize));
                    parsed.reserveAmmo = Math.max(0, node.getInt("startReserveAmmo", parsed.reserveAmmo));
                    parsed.reloadTime = ParseUtils.positiveOr(node.getFloat("reloadSeconds", parsed.reloadTime), parsed.reloadTime);
                    parsed.pelletCount = Math.max(1, node.getInt("pellets", parsed.pelletCount));
                    parsed.range = ParseUtils.nonNegativeOr(node.getFloat("spreadDeg", parsed.range), parsed.range);
                    parsed.spreadAngle = ParseUtils.positiveOr(node.getFloat("speedMinMul", parsed.spreadAngle), parsed.spreadAngle);
                    parsed.accuracy = ParseUtils.positiveOr(node.getFloat("speedMaxMul", parsed.accuracy), parsed.accuracy);
                    parsed.fireDelay = ParseUtils.positiveOr(node.getFloat("lifeMul", parsed.fireDelay), parsed.fireDelay);
                    parsed.damageMin = ParseUtils.nonNegativeOr(node.getFloat("recoilKickX", parsed.damageMin), parsed.damageMin);
                    parsed.damageMax = ParseUtils.nonNegativeOr(node.getFloat("recoilKickY", parsed.damageMax), parsed.damageMax);
                    parsed.knockback = ParseUtils.positiveOr(node.getFloat("muzzleFlashSize", parsed.knockback), parsed.knockback);
                    parsed.critChance = ParseUtils.positiveOr(node.getFloat("muzzleFlashDuration", parsed.critChance), parsed.critChance);
                    // muzzleFlashRgba is read as a string and passed to ParseUtils.parseArgbColor,
                    // with the current ammoCost as the fallback.
                    parsed.ammoCost = ParseUtils.parseArgbColor(node.getString("muzzleFlashRgba", null), parsed.ammoCost);
                    parsed.soundKey = node.getString("shotSound", parsed.soundKey);
                    parsed.spriteKey = node.getString("reloadSound", parsed.spriteKey);
                    parsed.iconKey = node.getString("drySound", parsed.iconKey);

                    // Example: speedMinMul 1.4 and speedMaxMul 0.9 leave spreadAngle 0.9 and
                    // accuracy 1.4 after the swap.
                    if (parsed.accuracy < parsed.spreadAngle) {
                        // Ensure Min <= Max.
                        float t = parsed.spreadAngle;
                        parsed.spreadAngle = parsed.accuracy;
                        parsed.accuracy = t;
                    }
                    // The put replaces the base entry, so the next entry with the same action
                    // starts from this result.
                    out.weapons.put(action, parsed);
                }
            }
        } catch (Exception e) {
            Gdx.app.error(logTag, "Could not load weapons config from " + path, e);
        }

        return out;
    }

    /**
     * Puts a copy() of each non-null loadout weapon into storage, overwriting matching keys and
     * leaving other keys as they were. A null loadout or storage does nothing.
     */
    public static void copyWeaponsInto(Loadout loadout, Map<WeaponType, WeaponSpec> storage) {
        if (loadout == null || storage == null) {
            return;
        }
        for (Map.Entry<WeaponType, WeaponSpec> entry : loadout.weapons.entrySet()) {
            if (entry.getKey() == null || entry.getValue() == null) {
                continue;
            }
            storage.put(entry.getKey(), entry.getValue().copy());
        }
    }

	// ── Public data carrier ───────────────────────────────────────────────────

	/** Returned by {@link #loadLoadout}. */
	public static final class WeaponLoadout {
		/** Full mode list per configured weapon. */
		public final Map<WeaponType, List<GrenadeConfigLoader.GrenadeMode>> levels;
		/** Currently active mode index per configured weapon. */
		public final Map<WeaponType, Integer> levelIndex;
		/** Explosion radius per ProjectileType. */
		public final Map<ProjectileType, Float> durations;

		public WeaponLoadout(
				Map<WeaponType, List<GrenadeConfigLoader.GrenadeMode>> levels,
				Map<WeaponType, Integer> levelIndex,
				Map<ProjectileType, Float> durations) {
			this.levels     = levels;
			this.levelIndex = levelIndex;
			this.durations  = durations;
		}
	}

	// ── Main entry point ──────────────────────────────────────────────────────

	/**
	 * Read {@code configInternalPath} and return the loadout described there.
	 *
	 * <p>The default mode of every configured weapon is applied to
	 * {@code triggers} and {@code fuseTimes}.</p>
	 *
	 * @param configInternalPath  asset path of the config
	 * @param isStructurallyValid weapon filter passed on to the config reader
	 * @param triggers            mutable {@code Map<ProjectileType, TriggerMode>} to populate or update
	 * @param fuseTimes           mutable {@code Map<ProjectileType, Float>} to populate or update; keys are {@link ProjectileType}
	 * @param logTag              Gdx.app tag for diagnostics
	 */
	public static WeaponLoadout loadLoadout(
			String configInternalPath,
			Predicate<WeaponType> isStructurallyValid,
			Map<ProjectileType, TriggerMode> triggers,
			Map<ProjectileType, Float> fuseTimes,
			String logTag) {

		// New maps are returned even when the config yields nothing, so callers get empty maps
		// rather than null.
		Map<WeaponType,   List<GrenadeConfigLoader.GrenadeMode>> levels     = new EnumMap<>(WeaponType.class);
		Map<WeaponType,   Integer>             levelIndex = new EnumMap<>(WeaponType.class);
		Map<ProjectileType, Float>              durations  = new EnumMap<>(ProjectileType.class);

		// Read the raw grenade config (modes, default indices, explosion radius)
		GrenadeConfigLoader.GrenadeConfig cfg = GrenadeConfigLoader.loadGrenadeConfig(
			configInternalPath, isStructurallyValid, logTag);

		// ── Populate levels, active indices and radius ───────────────────────

		if (cfg.modesByType != null && !cfg.modesByType.isEmpty()) {
			for (Map.Entry<WeaponType, List<GrenadeConfigLoader.GrenadeMode>> entry : cfg.modesByType.entrySet()) {
				WeaponType                      weapon = entry.getKey();
				List<GrenadeConfigLoader.GrenadeMode> modes  = entry.getValue();
				// Weapons without modes are skipped entirely, which also keeps modes.size() - 1 at
				// 0 or above for the clamp below.
				if (weapon == null || modes == null || modes.isEmpty()) continue;

				levels.put(weapon, modes);

				// A missing default index means mode 0, and out-of-range values are clamped. With
				// 3 modes, an index of 5 becomes 2 and -1 becomes 0.
				int defaultIdx = cfg.defaultModeIndex.getOrDefault(weapon, 0);
				int clampedIdx = MathUtils.clamp(defaultIdx, 0, modes.size() - 1);
				applyLevel(weapon, clampedIdx, modes, levelIndex, triggers, fuseTimes);
			}

			// Radius table: per-weapon value from JSON -> per ProjectileType
			for (Map.Entry<WeaponType, Float> entry : cfg.explosionRadius.entrySet()) {
				WeaponType weapon = entry.getKey();
				Float      radius = entry.getValue();
				// Radii are keyed by the projectile the weapon maps to. Weapons without a mapping
				// are dropped, as are null, NaN, infinite and non-positive radii. When two weapons
				// map to the same projectile, the one iterated last wins.
				ProjectileType type = ShotProjectileMapper.toProjectile(weapon);
				if (type != null && radius != null && Float.isFinite(radius) && radius > 0f) {
					durations.put(type, radius);
				}
			}
		}

		return new WeaponLoadout(levels, levelIndex, durations);
	}

	// ── Private helpers ───────────────────────────────────────────────────────

	private static void applyLevel(
			WeaponType weapon,
			int levelIndex,
			List<GrenadeConfigLoader.GrenadeMode> modes,
			Map<WeaponType, Integer> index,
			Map<ProjectileType, TriggerMode> triggers,
			Map<ProjectileType, Float> fuseTimes) {

		// modes.get runs before the null checks, so levelIndex must already be in range, which
		// loadLoadout's clamp ensures. If the mode, the projectile mapping or either caller map is
		// missing, nothing is recorded, not even the index, so levelIndex can lack a weapon that
		// levels contains.
		GrenadeConfigLoader.GrenadeMode mode = modes.get(levelIndex);
		ProjectileType type = ShotProjectileMapper.toProjectile(weapon);
		if (mode == null || type == null || triggers == null || fuseTimes == null) return;

		index.put(weapon, levelIndex);
		triggers.put(type, mode.trigger);
		// CONTACT modes set only the trigger, and any fuse time already stored for that projectile
		// is left as it is.
		if (mode.trigger == TriggerMode.CONTACT) return;

		// A finite positive fuseTime from the mode wins; otherwise ProjectileConfig.fuseTimeFor
		// supplies one from the projectile and the current fuseTimes map. The result is floored at
		// 0.05, so 0.02 becomes 0.05 and 1.5 stays 1.5.
		float fuse = (Float.isFinite(mode.fuseTime) && mode.fuseTime > 0f)
				? mode.fuseTime
				: ProjectileConfig.fuseTimeFor(type, fuseTimes);
		fuseTimes.put(type, Math.max(0.05f, fuse));
	}
}
