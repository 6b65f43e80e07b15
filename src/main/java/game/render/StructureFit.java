package game.render;

import com.badlogic.gdx.math.MathUtils;

/**
 * Structure-fit test: tells whether a rectangle would land inside a predicted
 * structure pocket instead of open terrain.
 *
 * Algorithm (per spawn rectangle):
 * 1) Identify which chunk cells overlap the rect's footprint.
 * 2) For each overlapping cell, reproduce the room placement using the same
 *    seed & settings as {@link RoomPlacer}.
 * 3) Confirm the candidate's shape check agrees.
 * 4) If the spawn rectangle intersects that mapped pocket, we treat it as a structure hit.
 */
public final class StructureFit {
	private StructureFit() {}

	@FunctionalInterface
	public interface DensitySampler {
		double sample(long seed);
	}

	@FunctionalInterface
	public interface SurfaceSampler {
		/** Should return the surface Y that would be used by RoomPlacer for this world X. */
		int surfaceYAt(int worldX);
	}

	@FunctionalInterface
	public interface ShapeValidator {
		boolean looksLike(int left, int right, int ceilingY, int bottomY);
	}

	public static final class StructureSettings {
		public long seed;
		public int blockWidth;
		public int verticalSpan;
		public float spawnChance;
		public int roomMinWidth;
		public int roomMinHeight;
		public int roomPadding;
		public int edgeMargin;
		public int minDepth;
		public int maxDepth;
	}

	/** Returns true when the given world-space rect intersects any predicted structure pocket. */
	public static boolean overlapsStructure(
			float centerX,
			float top,
			float width,
			float height,
			StructureSettings s,
			DensitySampler noise,
			SurfaceSampler surfaceShallow,
			ShapeValidator looksLikeCave) {
		if (noise == null || surfaceShallow == null || looksLikeCave == null) return false;

		float halfW = width * 0.5f;
		float left = centerX - halfW;
		float right = centerX + halfW;
		float bottom = top + height;

		// Cells are found by floor division so negative coordinates map correctly. Example:
		// blockWidth 32 with left 30.5 and right 33.5 checks cells 0 and 1. A right edge exactly
		// on a border also scans the next cell.
		int startCellX = Math.floorDiv((int) Math.floor(left), s.blockWidth);
		int endCellX = Math.floorDiv((int) Math.floor(right), s.blockWidth);
		int startCellY = Math.floorDiv((int) Math.floor(top), s.verticalSpan);
		int endCellY = Math.floorDiv((int) Math.floor(bottom), s.verticalSpan);

		for (int cy = startCellY; cy <= endCellY; cy++) {
			for (int cx = startCellX; cx <= endCellX; cx++) {
				if (cellOverlaps(cx, cy, left, right, top, bottom, s, noise, surfaceShallow, looksLikeCave)) return true;
			}
		}
		return false;
	}

	private static boolean cellOverlaps(
			int cx,
			int cy,
			float left,
			float right,
			float top,
			float bottom,
			StructureSettings s,
			DensitySampler noise,
			SurfaceSampler surfaceShallow,
			ShapeValidator looksLikeCave) {
		// Salts, bit shifts and bounds must match RoomPlacer.place so the predicted pocket equals
		// the placed one.
		long base = s.seed ^ 0x5A71D3C1L;
		long h = Hashing.hash(base, cx, cy) ^ 0x6F1BD2A4L;
		// Samples above spawnChance mean no room in this cell, the same cut place() makes.
		if (noise.sample(h) > s.spawnChance) return false;

		int roomW = s.roomMinWidth + 2 * s.roomPadding;
		int roomH = s.roomMinHeight + 2 * s.roomPadding;
		int halfW = roomW / 2;

		int cellLeft = cx * s.blockWidth;
		int cellRight = cellLeft + s.blockWidth - 1;
		int margin = halfW + s.edgeMargin + 2;
		if ((margin << 1) >= s.blockWidth) return false;

		int anchorX = cellLeft + margin + Math.floorMod((int) (h >>> 9), (s.blockWidth - (margin << 1) + 1));
		int surface = surfaceShallow.surfaceYAt(anchorX);

		int depthRange = Math.max(1, s.maxDepth - s.minDepth + 1);
		int rawDepth = s.minDepth + Math.floorMod((int) (h >>> 17), depthRange);

		int cellTop = cy * s.verticalSpan;
		int minY = cellTop + 3;
		int maxY = cellTop + s.verticalSpan - roomH - 4;
		if (maxY < minY) return false;
		// No minSurfaceGap or door-run test is applied here, so a cell that place() rejects on
		// those grounds still counts.
		int ceiling = MathUtils.clamp(surface - rawDepth, minY, maxY);

		int leftRect = anchorX - halfW;
		int rightRect = leftRect + roomW - 1;
		int bottomRect = ceiling + roomH - 1;
		if (leftRect < cellLeft + 1) return false;
		if (rightRect > cellRight - 1) return false;

		if (!looksLikeCave.looksLike(leftRect, rightRect, ceiling, bottomRect)) return false;

		// Check proper rectangle overlap between world rect and the predicted pocket rect
		if (right <= leftRect) return false;
		// The pocket covers [leftRect, rightRect + 1) by [ceiling, bottomRect + 1). Edges that
		// only touch do not count as overlap.
		if (left >= rightRect + 1f) return false;
		if (bottom <= ceiling) return false;
		if (top >= bottomRect + 1f) return false;

		return true;
	}
}
