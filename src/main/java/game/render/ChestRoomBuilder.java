package game.render;

/**
 * Chest-room assembly: validates the door spot, carves the pocket, closes the
 * door structure when needed, and tries to place a lootable chest inside or
 * falls back to the room anchor.
 */
public final class ChestRoomBuilder {
	private ChestRoomBuilder() {}

	@FunctionalInterface
	public interface OverlapTest {
		/** Returns true if something occupies the rectangle footprint. */
		boolean hasOverlap(float centreX, float topY, float width, float height);
	}

	@FunctionalInterface
	public interface DoorGate {
		/** Returns true if another entity of the kind may be spawned. */
		boolean ensure(EntityType kind);
	}

	@FunctionalInterface
	public interface Carver {
		/** Carves the room and its door column. */
		void carve(int left, int right, int ceilingY, int bottomY, int door, int doorY, int runCeil, boolean flipped);
	}

	@FunctionalInterface
	public interface RoomEntitySpawner {
		/** Spawns the door entity for the pocket. Returns the door or null if blocked. */
		GameObject spawn(int doorX, int doorY, int runCeil, int variant);
	}

	@FunctionalInterface
	public interface DoorCloser {
		/** Restores a closed door structure when the door was spawned closed. */
		void close(int doorX, int doorY, int runCeil);
	}

	@FunctionalInterface
	public interface PlacementCheck {
		/** Returns true if a chest fits in the rectangle. */
		boolean canPlace(float centreX, float footY, float width, float height);
	}

	@FunctionalInterface
	public interface ChestSpawner {
		/** Spawns a chest entity. */
		void spawn(EntityType kind, float centreX, float footY, float width, float height, int track);
	}

	/**
	 * Mutable bundle of delegates used to assemble a chest room.
	 */
	public static final class Context {
		public OverlapTest overlapCheck;
		public DoorGate doorGate;
		public Carver carver;
		public RoomEntitySpawner roomSpawner;
		public DoorCloser doorCloser;
		public PlacementCheck placementCheck;
		public ChestSpawner chestSpawner;
		public ChestSpawner fallbackChestSpawner;
	}

	/**
	 * Attempts to build a chest room. Returns true once a chest has been spawned.
	 */
	public static boolean buildChestRoom(RoomPlacer.Placement placement, float doorWidth, float chestWidth, float chestHeight, Context ctx) {
		if (placement == null || ctx == null) return false;
		// All delegates are checked up front so a missing one cannot stop the build after carving.
		if (!hasAllParts(ctx)) return false;

		// Avoid duplicate doors sitting on top of existing structures.
		float doorCentreX = placement.doorX + 0.5f;
		// ceilingY here is the last row of the door run, so this is the run's height: rows 41 to
		// 44 give 4.
		float doorInteriorH = placement.ceilingY - placement.doorY + 1;
		if (ctx.overlapCheck.hasOverlap(doorCentreX, placement.doorY, doorWidth, doorInteriorH)) return false;

		// Both rejections come before carving, so a refused room leaves the terrain untouched.
		if (!ctx.doorGate.ensure(EntityType.PUZZLE_DOOR)) return false;

		// anchorY is the room ceiling and ceilingY the end of the door run, which the carver takes
		// as runCeil.
		ctx.carver.carve(
				placement.left,
				placement.right,
				placement.anchorY,
				placement.bottom,
				placement.doorX,
				placement.doorY,
				placement.ceilingY,
				placement.flipped
		);

		GameObject spawned = ctx.roomSpawner.spawn(placement.doorX, placement.doorY, placement.ceilingY, placement.variant);
		// A null door skips closing, but the chest is still placed.
		if (spawned != null && !spawned.opened) {
			ctx.doorCloser.close(placement.doorX, placement.doorY, placement.ceilingY);
		}

		// The first column that passes canPlace wins. doorFloorY equals doorY in placements from
		// RoomPlacer.place.
		for (int ax : placement.chestXs) {
			float spawnX = ax + 0.5f;
			if (ctx.placementCheck.canPlace(spawnX, placement.doorFloorY, chestWidth, chestHeight)) {
				// Chests use track 20 on both paths.
				ctx.chestSpawner.spawn(EntityType.LOOT_CHEST, spawnX, placement.doorFloorY, chestWidth, chestHeight, 20);
				return true;
			}
		}

		// Fallback: place the chest at the room anchor.
		float fallbackX = placement.anchorX + 0.5f;
		// The fallback skips canPlace, so once carving has happened this method always returns
		// true.
		ctx.fallbackChestSpawner.spawn(EntityType.LOOT_CHEST, fallbackX, placement.doorFloorY, chestWidth, chestHeight, 20);
		return true;
	}

	private static boolean hasAllParts(Context ctx) {
		return ctx.overlapCheck != null
				&& ctx.doorGate != null
				&& ctx.carver != null
				&& ctx.roomSpawner != null
				&& ctx.doorCloser != null
				&& ctx.placementCheck != null
				&& ctx.chestSpawner != null
				&& ctx.fallbackChestSpawner != null;
	}
}
