/*
 * Answers village questions for one 32-by-32 chunk: whether any of its cells is a village cell,
 * which floor height in a column sits best among village cells, and how many living neutral NPCs
 * are inside the chunk or near a point. The caller supplies the village map and the support test
 * as callbacks, and nothing is kept between calls.
 */
package game.render;

import com.badlogic.gdx.math.MathUtils;

import java.util.List;

/** Village proximity helpers. */
public final class VillageQuery {
	private VillageQuery() {}

	@FunctionalInterface
	public interface SupportCheck {
		boolean isSupport(Material material);
	}

	@FunctionalInterface
	public interface VillageCells {
		boolean isVillageCell(int worldX, int worldY);
	}

	/** Returns true when any cell of the chunk is a village cell. */
	public static boolean hasVillageCell(Chunk chunk, VillageCells cells) {
		if (chunk == null || cells == null) return false;

		// Scans up to 1024 cells and stops at the first village cell.
		int startX = chunk.chunkX << 5;
		int startY = chunk.chunkY << 5;
		for (int ly = 0; ly < 32; ly++) {
			int wy = startY + ly;
			for (int lx = 0; lx < 32; lx++) {
				if (cells.isVillageCell(startX + lx, wy)) return true;
			}
		}
		return false;
	}

	/**
	 * Finds a reasonable surface landing near mapped village cells.
	 */
	public static int findVillageSpot(Chunk chunk, int localX, float radiusTiles, VillageCells cells, SupportCheck support) {
		if (chunk == null || cells == null || support == null) return Integer.MIN_VALUE;
		if (localX <= 1 || localX >= 30) return Integer.MIN_VALUE;

		int chunkBaseY = chunk.chunkY << 5;
		int worldX = (chunk.chunkX << 5) + localX;
		// Free height above the floor, at least 3; for example radius 4.5 gives ceil(4.7) = 5.
		int required = Math.max(3, MathUtils.ceil(radiusTiles + 0.2f));

		int bestY = Integer.MIN_VALUE;
		int bestScore = Integer.MIN_VALUE;

		for (int localY = 2; localY < 30; localY++) {
			Material below = Material.fromId(chunk.getCell(localX, localY - 1));
			if (!support.isSupport(below)) continue;

			boolean clear = true;
			for (int dy = 0; dy < required; dy++) {
				Material a = Material.fromId(chunk.getCell(localX, localY + dy));
				if (a != Material.EMPTY) {
					clear = false;
					break;
				}
			}
			if (!clear) continue;

			int worldY = chunkBaseY + localY;
			int villageCount = 0;

			// Counts village cells in a 5-by-5 window, from one row below the floor to three rows
			// above it; spots with fewer than 3 hits are skipped.
			for (int dx = -2; dx <= 2; dx++) {
				for (int dy = -1; dy <= 3; dy++) {
					if (cells.isVillageCell(worldX + dx, worldY + dy)) villageCount++;
				}
			}
			if (villageCount < 3) continue;

			// Each village cell adds 6 and worldY adds at most 22; for example 4 cells at worldY
			// 40 score 24 + 22 = 46. The strict comparison keeps the earlier, lower Y on ties.
			int score = villageCount * 6 + Math.min(22, worldY);
			if (score > bestScore) {
				bestScore = score;
				bestY = worldY;
			}
		}

		return bestY;
	}

	/** Counts villagers inside a chunk's world bounds. */
	public static int countVillagers(List<GameObject> world, int chunkX, int chunkY, int chunkMinX, int chunkMinY) {
		if (world == null || world.isEmpty()) return 0;

		// Bounds are half-open, so an NPC whose x equals maxX belongs to the next chunk; the test
		// uses x and the vertical centre.
		int minX = chunkX << 5;
		int maxX = minX + 32;
		int minY = chunkY << 5;
		int maxY = minY + 32;
		int n = 0;

		for (int i = 0; i < world.size(); i++) {
			GameObject e = world.get(i);
			if (e == null) continue;
			if (e.kind != EntityType.NPC || e.team != Faction.NEUTRAL || e.health <= 0) continue;

			float cx = e.x;
			float cy = e.y + e.height * 0.5f;
			if (cx < minX || cx >= maxX) continue;
			if (cy < minY || cy >= maxY) continue;
			n++;
		}

		return n;
	}

	public static boolean isVillagerNear(List<GameObject> world, float x, float y, float r) {
		if (world == null || world.isEmpty()) return false;
		// Radius is raised to at least 1, and squared distances are compared, so no square root is
		// needed.
		float rr = Math.max(1.0f, r);
		float rSq = rr * rr;

		for (int i = 0; i < world.size(); i++) {
			GameObject e = world.get(i);
			if (e == null) continue;
			if (e.kind != EntityType.NPC || e.team != Faction.NEUTRAL || e.health <= 0) continue;
			float dx = e.x - x;
			float dy = (e.y + e.height * 0.5f) - y;
			if (dx * dx + dy * dy <= rSq) return true;
		}

		return false;
	}
}
