package game.render;

import com.badlogic.gdx.math.MathUtils;

/**
 * Small utility to compute where a room should be placed within a chunk cell.
 *
 * It does no editing of chunks; it only returns a planned layout suitable for the generator to apply.
 */
public final class RoomPlacer {
	private RoomPlacer() {}

	@FunctionalInterface
	public interface DensitySampler {
		double sample(long seed);
	}

	@FunctionalInterface
	public interface SurfaceProbe {
		/** Returns the surface height at the given world x. */
		int surfaceYAt(int worldX);
	}

	/** Validate local geometry around a candidate room. */
	@FunctionalInterface
	public interface ShapeValidator {
		boolean looksLike(int left, int right, int ceilingY, int bottomY);
	}

	/**
	 * Built by place(): anchorY holds the room ceiling, ceilingY the last door-run row, and
	 * doorFloorY the first door-run row.
	 */
	public static final class Placement {
		private long hash;
		public final int anchorX;
		public final int anchorY;
		public final int left;
		public final int right;
		public final int bottom;
		public final boolean flipped;
		public final int doorX;
		public final int doorY;
		public final int ceilingY;
		public final int variant;
		public final int doorFloorY;
		public final int[] chestXs;

		public Placement(
				long hash,
				int anchorX,
				int anchorY,
				int left,
				int right,
				int bottom,
				boolean flipped,
				int doorX,
				int doorY,
				int ceilingY,
				int variant,
				int doorFloorY,
				int[] chestXs) {
			this.hash = hash;
			this.anchorX = anchorX;
			this.anchorY = anchorY;
			this.left = left;
			this.right = right;
			this.bottom = bottom;
			this.flipped = flipped;
			this.doorX = doorX;
			this.doorY = doorY;
			this.ceilingY = ceilingY;
			this.variant = variant;
			this.doorFloorY = doorFloorY;
			this.chestXs = chestXs;
		}
	}

	public static final class PlacementSettings {
		public long seed;
		public int blockWidth;        // cell width in blocks
		public int verticalSpan;      // cell vertical span in blocks
		public float spawnChance;
		public int roomMinWidth;
		public int roomMinHeight;
		public int roomPadding;       // added on each side of the room
		public int edgeMargin;        // keep away from cell borders
		public int minDepth;          // how far below surface the room ceiling should be
		public int maxDepth;
		public int maxRunLength;
		public int variantCount;      // number of room variants to pick from
		public int minSurfaceGap;     // extra margin to avoid room ceiling appearing too close to surface
	}

	/**
	 * Compute a planned layout for a single chunk cell.
	 * Returns {@code null} if ineligible.
	 */
	public static Placement place(
			Chunk c,
			PlacementSettings s,
			DensitySampler noise,
			SurfaceProbe surfaceShallow,
			ShapeValidator looksLikeCave) {
		if (c == null || s == null || noise == null || surfaceShallow == null || looksLikeCave == null) return null;

		// StructureFit.cellOverlaps repeats these salts and steps, so change both together.
		long base = s.seed ^ 0x5A71D3C1L;
		long roll = Hashing.hash(base, c.chunkX, c.chunkY);
		long h = roll ^ 0x6F1BD2A4L;
		if (noise.sample(h) > s.spawnChance) return null;

		// Determine requested footprint
		int roomW = s.roomMinWidth + 2 * s.roomPadding;
		int roomH = s.roomMinHeight + 2 * s.roomPadding;
		int halfW = roomW / 2;

		int cellLeft = c.chunkX * s.blockWidth;
		int cellRight = cellLeft + s.blockWidth - 1;

		// Keep the room away from the cell border so the pocket feels contained.
		int margin = halfW + s.edgeMargin + 2;
		// Doubled, the margin must stay under blockWidth so the anchor range keeps at least 2
		// columns. Example: roomW 8 and edgeMargin 2 give a margin of 8, so a 32-wide cell puts
		// anchorX at cellLeft+8 to cellLeft+24.
		if ((margin << 1) >= s.blockWidth) return null; // cell too narrow

		// Pick anchor X from the hash bits.
		int anchorX = cellLeft + margin + Math.floorMod((int) (h >>> 9), (s.blockWidth - (margin << 1) + 1));

		// Surface references
		final int surface = surfaceShallow.surfaceYAt(anchorX);
		// A maxDepth below minDepth collapses the depth to minDepth.
		final int depthRange = Math.max(1, s.maxDepth - s.minDepth + 1);
		final int rawDepth = s.minDepth + Math.floorMod((int) (h >>> 17), depthRange);


		// Layout
		final int cellTop = c.chunkY * s.verticalSpan;

		// Example: span 32 and roomH 10 allow ceilings from cellTop+3 to cellTop+18, so bottom
		// stays at or before cellTop+27.
		int minY = cellTop + 3;
		int maxY = cellTop + s.verticalSpan - roomH - 4;
		if (maxY < minY) return null;

		int ceiling = surface - rawDepth;
		// Clamping can pull the ceiling near the surface. With surface 100 and gap 4, only
		// ceilings of 95 or less pass.
		ceiling = MathUtils.clamp(ceiling, minY, maxY);

		// Reject rooms whose ceiling is too close to the surface.
		if (s.minSurfaceGap > 0 && ceiling >= surface - s.minSurfaceGap) return null;

		// Room rectangle centred on the anchor
		int left = anchorX - halfW;
		int right = left + roomW - 1;
		int bottom = ceiling + roomH - 1;

		// Ensure we are fully inside the cell bounds (respect margin)
		if (left < cellLeft + 1) return null;
		if (right > cellRight - 1) return null;

		// Quick shape validation.
		if (!looksLikeCave.looksLike(left, right, ceiling, bottom)) return null;

		boolean flipped = ((h >>> 33) & 1L) == 0L;
		int door = flipped ? left : right;

		// Vertical band reserved for the entrance.
		int doorY = ceiling + 1;
		// The run starts one row past the ceiling, spans at most maxRunLength rows and ends before
		// bottom, and it needs at least 2 rows. Example: ceiling 40, run 4 and bottom 49 give rows
		// 41 to 44.
		int doorCeil = Math.min(bottom - 1, doorY + s.maxRunLength - 1);
		if (doorCeil <= doorY) return null;

		int variant = Math.floorMod((int) (h >>> 41), Math.max(1, s.variantCount));

		// Candidate chest columns: the anchor, then the side away from the door, then the door side.
		final int offsetA = 2;
		final int offsetB = 2;
		// Callers take the first column that fits.
		int[] chestXs = new int[]{
				anchorX,
				flipped ? right - offsetB : left + 2,
				flipped ? left + offsetA : right - offsetA
		};

		return new Placement(h, anchorX, ceiling, left, right, bottom, flipped, door, doorY, doorCeil, variant, doorY, chestXs);
	}
}
