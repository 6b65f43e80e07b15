/*
 * Turns a raw enum-style name into a display label by trimming, upper-casing and replacing
 * underscores with spaces, giving "-" for null or blank input.
 */
package game.render;

import java.util.Locale;

public final class EnumNames {
	private EnumNames() {
	}

	public static String enumToLabel(String raw) {
		if (raw == null || raw.trim().isEmpty()) {
			return "-";
		}
		String normalized = raw.trim().toUpperCase(Locale.ROOT);
		try {
			return Perk.valueOf(normalized).name().replace('_', ' ');
		} catch (IllegalArgumentException ex) {
			return normalized.replace('_', ' ');
		}
	}
}
