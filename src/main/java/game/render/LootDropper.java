package game.render;

/**
 * Tries to drop one loot item into a chunk.
 */
public final class LootDropper {

	@FunctionalInterface
	public interface RandomRoll {
		double random01(long seed);
	}

	@FunctionalInterface
	public interface PlacementCheck {
		/** Returns true if an entity can be placed at (centerX, baseY) with width/height. */
		boolean canPlace(float centerX, int baseY, float width, float height);
	}

	@FunctionalInterface
	public interface ItemSpawner {
		void spawn(float x, float y, float w, float h, long seed);
	}

	@FunctionalInterface
	public interface ColumnFinder {
		/** Find a plausible interior floor Y for a column, or Integer.MIN_VALUE if none. */
		int find(Chunk c, int lx, int maxClimb);
	}

	private LootDropper() {}

	public static void trySpawn(
			Chunk chunk,
			float itemW,
			float itemH,
			long seed,
			float spawnChance,
			RandomRoll roll,
			ColumnFinder columnFinder,
			PlacementCheck placementCheck,
			ItemSpawner spawner) {
		if (chunk == null || roll == null || columnFinder == null || placementCheck == null || spawner == null) return;

		// Fixed spawn chance.
		double r = roll.random01(seed);
		if (r > 0.44f) return;

		// There are 28 columns stepped by 11. Since 28 and 11 share no factor, i * 11 mod 28
		// visits every column once, and lx covers 2 to 29.
		final int cols = Math.max(1, 28);
		// Start column derived from the seed.
		final int start = Math.floorMod((int) (seed >>> 11), cols);
		int step = 11;
		if (step >= cols) step = cols - 1;
		if (step <= 0) step = 1;

		final float w = Math.max(2.2f, itemW * 0.82f);
		final float h = Math.max(1.6f, itemH * 0.92f);
		// Example: itemH 2 gives h 1.84 and maxClimb ceil(2.04) = 3.
		final int maxClimb = Math.max(3, (int) Math.ceil(h + 0.20f));

		for (int i = 0; i < cols; i++) {
			// Skip the two leftmost columns.
			int lx = 2 + Math.floorMod(start + i * step, cols);
			int floorY = columnFinder.find(chunk, lx, maxClimb);
			if (floorY == Integer.MIN_VALUE) continue;

			// chunkX << 5 is chunkX * 32, and the added 0.5 centres the item on its column.
			float cx = (chunk.chunkX << 5) + lx + 0.5f;
			if (!placementCheck.canPlace(cx, floorY, w, h)) continue;

			// The sub-seed depends on column and floor, so different spots get different seeds.
			long subSeed = Hashing.hash(seed ^ 0x4A2DF3C1L, lx, floorY);
			spawner.spawn(cx, floorY, w, h, subSeed);
			return;
		}
	}
}
