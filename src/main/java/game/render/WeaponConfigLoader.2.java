package game.render;

import com.badlogic.gdx.math.MathUtils;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Turns the grenade config into a loadout and applies each weapon's default mode to the caller's
 * trigger and fuse maps.
 */
public final class WeaponConfigLoader {
	private WeaponConfigLoader() {}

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

		// EnumMaps keep their entries in enum order and reject null keys.
		Map<WeaponType,   List<GrenadeConfigLoader.GrenadeMode>> levels     = new EnumMap<>(WeaponType.class);
		Map<WeaponType,   Integer>             levelIndex = new EnumMap<>(WeaponType.class);
		Map<ProjectileType, Float>              durations  = new EnumMap<>(ProjectileType.class);

		// Read the raw grenade config (modes, default indices, explosion radius)
		GrenadeConfigLoader.GrenadeConfig cfg = GrenadeConfigLoader.loadGrenadeConfig(
			configInternalPath, isStructurallyValid, logTag);

		// ── Populate levels, active indices and radius ───────────────────────

		if (cfg.modesByType != null && !cfg.modesByType.isEmpty()) {
			// A missing or empty mode table leaves all three maps empty and leaves triggers and
			// fuseTimes untouched.
			for (Map.Entry<WeaponType, List<GrenadeConfigLoader.GrenadeMode>> entry : cfg.modesByType.entrySet()) {
				WeaponType                      weapon = entry.getKey();
				List<GrenadeConfigLoader.GrenadeMode> modes  = entry.getValue();
				// Weapons with no modes are skipped, so they get neither a level list nor an
				// index.
				if (weapon == null || modes == null || modes.isEmpty()) continue;

				levels.put(weapon, modes);

				int defaultIdx = cfg.defaultModeIndex.getOrDefault(weapon, 0);
				// An out-of-range default is clamped: with 3 modes, 7 becomes 2 and -1 becomes 0.
				int clampedIdx = MathUtils.clamp(defaultIdx, 0, modes.size() - 1);
				applyLevel(weapon, clampedIdx, modes, levelIndex, triggers, fuseTimes);
			}

			// Radius table: per-weapon value from JSON -> per ProjectileType
			for (Map.Entry<WeaponType, Float> entry : cfg.explosionRadius.entrySet()) {
				WeaponType weapon = entry.getKey();
				Float      radius = entry.getValue();
				ProjectileType type = ShotProjectileMapper.toProjectile(weapon);
				// Only weapons that map to a ProjectileType and have a finite, positive radius get
				// an entry.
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

		// levelIndex must already be within the list, because the caller clamps it.
		GrenadeConfigLoader.GrenadeMode mode = modes.get(levelIndex);
		ProjectileType type = ShotProjectileMapper.toProjectile(weapon);
		// If any of these is null, nothing is recorded, not even the index, so levels can hold a
		// weapon that levelIndex lacks.
		if (mode == null || type == null || triggers == null || fuseTimes == null) return;

		index.put(weapon, levelIndex);
		triggers.put(type, mode.trigger);
		// Contact modes never read a fuse, so their fuse entry is left as it was.
		if (mode.trigger == TriggerMode.CONTACT) return;

		// A non-finite or non-positive mode fuse falls back to the map value or the type default,
		// and the result is floored at 0.05.
		float fuse = (Float.isFinite(mode.fuseTime) && mode.fuseTime > 0f)
				? mode.fuseTime
				: ProjectileConfig.fuseTimeFor(type, fuseTimes);
		fuseTimes.put(type, Math.max(0.05f, fuse));
	}

}
