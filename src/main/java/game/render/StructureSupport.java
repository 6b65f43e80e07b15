package game.render;

/**
 * Helpers that find floor spots near mapped structure cells.
 */
public final class StructureSupport {
	private StructureSupport() {}

	@FunctionalInterface
	public interface SupportCheck {
		boolean isSupport(Material material);
	}

	@FunctionalInterface
	public interface StructureCells {
		boolean isStructureCellAt(int worldX, int worldY);
	}

	/**
	 * Scans the column to find the best-scoring floor Y.
	 *
	 * <p>The method prefers floors that sit near mapped structure cells.
	 *
	 * @param c          chunk containing the column
	 * @param localX     local X inside the chunk
	 * @param neededFree minimum vertical free space above the source block
	 * @param cells      mapped structure cells to bias the location
	 * @param supportCheck tile support filter
	 * @return Y of the best floor, or {@link Integer#MIN_VALUE} if no ideal spot is found
	 */
	public static int findSupportY(Chunk c, int localX, int neededFree, StructureCells cells, SupportCheck supportCheck) {
		if (c == null || cells == null || supportCheck == null) return Integer.MIN_VALUE;
		// Only local columns 2 to 29 are scanned, and rows 2 to 29 likewise, so y - 1 is never
		// below 1.
		if (localX <= 1 || localX >= 30) return Integer.MIN_VALUE;

		int chunkBaseY = (c.chunkY << 5);
		int required = Math.max(2, neededFree);
		final int startY = 2;
		final int endY = 30;

		int bestY = Integer.MIN_VALUE;
		int bestScore = Integer.MIN_VALUE;
		final int targetX = (c.chunkX << 5) + localX;

		for (int y = startY; y < endY; y++) {
			short belowRaw = c.getCell(localX, y - 1);
			Material below = Material.fromId(belowRaw);
			if (!supportCheck.isSupport(below)) continue;

			boolean free = true;
			for (int k = 0; k < required; k++) {
				int ay = y + k;
				Material a = Material.fromId(c.getCell(localX, ay));
				if (a != Material.EMPTY) {
					free = false;
					break;
				}
			}
			if (!free) continue;

			int worldY = chunkBaseY + y;
			if (!isStructureNear(targetX + 0.5f, worldY, cells)) continue;
			if (!hasStructureBand(targetX, worldY, required, cells)) continue;

			int nearby = countStructureCells(targetX, worldY, cells);
			if (nearby < 8) continue;
			int depthBias = Math.max(0, 32 - y);
			// The score is 4 per nearby cell plus 32 - y. Example: 10 cells at y 5 give 67. Strict
			// > keeps the lowest y on ties.
			int score = (nearby << 2) + depthBias;
			if (score > bestScore) {
				bestScore = score;
				bestY = worldY;
			}
		}

		return bestY;
	}

	/**
	 * Returns true if enough mapped structure cells exist close to the candidate footprint.
	 */
	public static boolean isStructureNear(float targetX, float groundY, StructureCells cells) {
		if (cells == null) return false;

		// Math.round rounds halves up, so a column centre like 10.5 lands on 11.
		int ix = Math.round(targetX);
		int iy = Math.round(groundY);
		int total = 0;
		int hit = 0;

		for (int dx = -2; dx <= 2; dx++) {
			for (int dy = -1; dy <= 3; dy++) {
				total++;
				if (cells.isStructureCellAt(ix + dx, iy + dy)) hit++;
			}
		}

		// total is always 25, and 3 or 4 hits fall under 0.20, so in effect at least 5 of the 25
		// cells must hit.
		if (hit >= 5) return true;
		if (total <= 0) return false;
		if (hit < 3) return false;
		return hit / (float) total >= 0.20f;
	}

	private static boolean hasStructureBand(int targetX, int ground, int required, StructureCells cells) {
		// The band is 9 rows, starting required rows past ground, and 5 columns wide; 3 hits end
		// the scan.
		int top = ground + Math.max(1, required);
		int bottom = top + 8;
		int hits = 0;

		for (int y = top; y <= bottom; y++) {
			for (int dx = -2; dx <= 2; dx++) {
				if (cells.isStructureCellAt(targetX + dx, y)) {
					hits++;
					if (hits >= 3) return true;
				}
			}
		}
		return false;
	}

	private static int countStructureCells(int tx, int groundY, StructureCells cells) {
		int hits = 0;

		for (int dy = -2; dy <= 4; dy++) {
			for (int dx = -3; dx <= 3; dx++) {
				// Skip the footprint right around the floor spot.
				if (Math.abs(dx) <= 1 && dy >= 0 && dy <= 2) continue;
				if (cells.isStructureCellAt(tx + dx, groundY + dy)) hits++;
			}
		}

		return hits;
	}
}
