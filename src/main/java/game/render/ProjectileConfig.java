/*
 * Reads per-type trigger modes and fuse times from a JSON asset's "triggers" array into enum maps.
 * It also resolves a type's effective value, falling back to the enum defaults when the map has no
 * usable entry. Each loader parses the file on its own and returns an empty or partial map instead
 * of throwing, logging failures under the given tag.
 */
package game.render;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import java.util.EnumMap;
import java.util.Map;

public final class ProjectileConfig {

	private ProjectileConfig() {}

	public static Map<ProjectileType, TriggerMode> loadTriggers(String internalPath, String logTag) {
		Map<ProjectileType, TriggerMode> result = new EnumMap<>(ProjectileType.class);
		try {
			FileHandle file = Gdx.files.internal(internalPath);
			// A missing file is not an error; the empty map means the enum defaults apply later.
			if (!file.exists()) {
				return result;
			}

			JsonValue root = new JsonReader().parse(file);
			JsonValue triggers = root.get("triggers");
			if (triggers == null || !triggers.isArray()) {
				return result;
			}

			for (JsonValue entry = triggers.child; entry != null; entry = entry.next) {
				String typeStr = entry.getString("type", null);
				String modeStr = entry.getString("trigger", null);
				// Entries missing either key are skipped, and unparsable names are dropped below.
				// A repeated type keeps the last value read.
				if (typeStr == null || modeStr == null) {
					continue;
				}

				ProjectileType type = ParseUtils.parseItemKind(typeStr);
				TriggerMode mode = ParseUtils.parseToolKind(modeStr);
				if (type != null && mode != null) {
					result.put(type, mode);
				}
			}
		} catch (Exception ex) {
			// Entries stored before the failure are still returned.
			Gdx.app.error(logTag, "Could not load projectile config from " + internalPath, ex);
		}
		return result;
	}

	public static Map<ProjectileType, Float> loadFuseTimes(String internalPath, String logTag) {
		Map<ProjectileType, Float> result = new EnumMap<>(ProjectileType.class);
		try {
			FileHandle file = Gdx.files.internal(internalPath);
			if (!file.exists()) {
				return result;
			}

			JsonValue root = new JsonReader().parse(file);
			JsonValue triggers = root.get("triggers");
			if (triggers == null || !triggers.isArray()) {
				return result;
			}

			for (JsonValue entry = triggers.child; entry != null; entry = entry.next) {
				String typeStr = entry.getString("type", null);
				if (typeStr == null) continue;
				ProjectileType type = ParseUtils.parseItemKind(typeStr);
				if (type == null) continue;
				float fuse = entry.getFloat("fuseTime", -1f);
				// Times of 0.01 or less are left out, including the -1 used when fuseTime is
				// absent, so the type default applies.
				if (fuse > 0.01f) {
					result.put(type, fuse);
				}
			}
		} catch (Exception ex) {
			Gdx.app.error(logTag, "Could not load projectile fuse config from " + internalPath, ex);
		}
		return result;
	}

	public static TriggerMode triggerFor(ProjectileType type, Map<ProjectileType, TriggerMode> mapByType) {
		// A null type resolves to TIMER whatever the map holds.
		if (type == null) return TriggerMode.TIMER;
		if (mapByType == null) return type.defaultTrigger;
		TriggerMode mode = mapByType.get(type);
		return (mode == null) ? type.defaultTrigger : mode;
	}

	public static float fuseTimeFor(ProjectileType type, Map<ProjectileType, Float> mapByType) {
		if (type == null) return 0.5f;
		if (mapByType == null) return type.defaultFuseTime;
		Float fuse = mapByType.get(type);
		// For example, a stored 0.005 counts as absent and the type default wins.
		return (fuse == null || fuse <= 0.01f) ? type.defaultFuseTime : fuse;
	}
}
