/*
 * Lenient string-to-enum parsers: each trims and upper-cases its input and, instead of throwing on
 * empty or unknown input, returns null, or NEUTRAL for factions.
 */
package game.render;

public final class EnumParser {
	private EnumParser() {
	}

	/**
	 * NaN and both infinities are replaced by the fallback.
	 */
	public static float finiteOr(float value, float fallback) {
		return Float.isFinite(value) ? value : fallback;
	}

	public static WeaponType parseDirection(String value) {
		// A whitespace-only string passes this check, trims to empty and fails valueOf, so it also
		// returns null.
		if (value == null || value.isEmpty()) {
			return null;
		}
		try {
			return WeaponType.valueOf(value.trim().toUpperCase());
		} catch (IllegalArgumentException ignored) {
			return null;
		}
	}

	public static EquipSlot parseArmorSlot(String value) {
		if (value == null || value.isEmpty()) {
			return null;
		}
		String normalized = value.trim().toUpperCase();
		// LEGS is accepted as an alias for LEG_ARMOR before the exact-name lookup.
		if ("LEGS".equals(normalized)) {
			return EquipSlot.LEG_ARMOR;
		}
		try {
			return EquipSlot.valueOf(normalized);
		} catch (IllegalArgumentException ignored) {
			return null;
		}
	}

	public static EntityType parseKind(String value) {
		if (value == null || value.isEmpty()) {
			return null;
		}
		try {
			return EntityType.valueOf(value.trim().toUpperCase());
		} catch (IllegalArgumentException ignored) {
			return null;
		}
	}

	public static Faction parseAlignment(String value) {
		if (value == null || value.isEmpty()) {
			return Faction.NEUTRAL;
		}
		try {
			return Faction.valueOf(value.trim().toUpperCase());
		} catch (IllegalArgumentException ignored) {
			return Faction.NEUTRAL;
		}
	}
}
