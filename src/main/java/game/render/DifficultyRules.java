package game.render;

import java.util.Map;

/**
 * Difficulty tuning helpers.
 */
public final class DifficultyRules {
	private DifficultyRules() {}

	public static float healthScale(Difficulty d) {
		// A null difficulty and GOD_MODE both get the default of 0.64.
		if (d == null) return 0.64f;
		switch (d) {
			case HARD:     return 0.56f;
			case EASY:     return 0.8f;
			case PEACEFUL: return 1.01f;
			case QUIET:    return 1.02f;
			case GOD_MODE: return 0.64f;
			default:       return 0.64f;
		}
	}

	public static float damageScale(Difficulty d) {
		if (d == null) return 0.85f;
		switch (d) {
			case HARD:     return 0.78f;
			case EASY:     return 0.95f;
			case PEACEFUL: return 1.02f;
			case QUIET:    return 1.03f;
			case GOD_MODE: return 0.85f;
			default:       return 0.85f;
		}
	}

	/** Safe division that avoids divide-by-zero. */
	public static long safeDivide(long total, long chunks) {
		// Zero or negative chunks return total unchanged.
		if (chunks <= 0L) return total;
		return total / chunks;
	}

	/**
	 * Compare-and-put helper.
	 * Returns true when the value changed and was inserted/updated.
	 */
	public static boolean putIfChanged(Map<Long, Long> target, long key, long value) {
		if (target == null) return true;
		Long prev = target.get(key);
		// prev unboxes for the comparison, so equal values are seen as unchanged.
		if (prev == null || prev != value) {
			target.put(key, value);
			return true;
		}
		return false;
	}

	public static final class RollResult {
		public final int primarySlot;
		public final int secondarySlot;
		public final boolean active;
		public final boolean doubled;
		public RollResult(int primarySlot, int secondarySlot, boolean active, boolean doubled) {
			this.primarySlot = primarySlot;
			this.secondarySlot = secondarySlot;
			this.active = active;
			this.doubled = doubled;
		}
		public int getPrimarySlot() { return primarySlot; }
		public int getSecondarySlot() { return secondarySlot; }
		public boolean isActive() { return active; }
		public boolean isDoubled() { return doubled; }
	}

	/** Picks a slot in [2, width-3] from the seed bits. */
	public static int pickInRange(long seed, int width, int shift) {
		// The result lies in [2, 2 + max). Example: width 32 gives max 28 and slots 2 to 29; width
		// 5 or less always gives 2.
		int max = Math.max(1, width - 4);
		return 2 + Math.floorMod((int) (seed >>> shift), max);
	}

	/**
	 * Computes the roll outcome from a hash and the given chances.
	 * Returns active=false when the base probability isn't met.
	 */
	public static RollResult rollSpawn(double roll01, long sub, int width, float baseChance, float doubleChance) {
		// Rolls below baseChance return inactive. The two slots read different bits of sub, and
		// doubling also needs them to differ.
		if (roll01 < baseChance) return new RollResult(0, 0, false, false);
		int p = pickInRange(sub, width, 9);
		int s = pickInRange(sub, width, 27);
		boolean dbl = roll01 > doubleChance && s != p;
		return new RollResult(p, s, true, dbl);
	}
}
