package game.render;

import java.util.List;

/**
 * Spawns door and chest entities for the generator.
 */
public final class DoorSpawner {
	private DoorSpawner() {}

	@FunctionalInterface
	public interface SpawnGate {
		boolean ensure(EntityType kind);
	}

	@FunctionalInterface
	public interface IdSource {
		long nextId();
	}

	@FunctionalInterface
	public interface EntityFinder {
		GameObject find(int doorX, int doorTop, int doorFloorY);
	}

	@FunctionalInterface
	public interface EntitySpawner {
		void spawn(float x, float y, float w, float h, int track);
	}

	@FunctionalInterface
	public interface OverlapCheck {
		boolean hasOverlap(float centreX, float top, float width, float height);
	}

	/**
	 * Spawns an entity of the given kind and adds it to the world.
	 *
	 * @return the created GameObject, or null if blocked by limits
	 */
	public static GameObject spawnEntity(
			List<GameObject> world,
			EntityType kind,
			float x,
			float y,
			float w,
			float h,
			int track,
			SpawnGate gate,
			IdSource ids) {
		if (kind == null || world == null || gate == null || ids == null) return null;
		// The gate is checked before nextId, so a blocked spawn uses no id.
		if (!gate.ensure(kind)) return null;

		// Every entity made here starts NEUTRAL; only doors and chests get their state reset.
		GameObject e = new GameObject(ids.nextId(), kind, x, y, w, h, track, Faction.NEUTRAL);
		if (kind == EntityType.PUZZLE_DOOR) {
			e.active = true;
			e.velX = 0f;
			e.velY = 0f;
			e.coolTimer = 0f;
		} else if (kind == EntityType.LOOT_CHEST) {
			e.active = true;
			e.velX = 0f;
			e.velY = 0f;
			e.opened = false;
			e.locked = false;
		}
		world.add(e);
		return e;
	}

	/**
	 * Finds (or spawns) a puzzle door at the given anchor.
	 *
	 * <p>This helper centralises the generator's door-validation flow:
	 * <ol>
	 *   <li>Reuse an existing door entity if one exists at the door anchor.</li>
	 *   <li>Spawn a new door and try again.</li>
	 *   <li>Check the door bounds for overlaps (handled by the supplied overlap check).</li>
	 *   <li>Spawn a PUZZLE_DOOR entity object if no blockers are present.</li>
	 * </ol>
	 *
	 * @return the found or created door, or null if a door should not be placed
	 */
	public static GameObject findOrSpawnDoor(
			List<GameObject> world,
			int doorX,
			int doorTop,
			int doorFloor,
			int track,
			float doorWidth,
			EntityFinder finder,
			EntitySpawner spawner,
			OverlapCheck overlapCheck,
			SpawnGate gate,
			IdSource ids) {
		if (world == null || finder == null || spawner == null || overlapCheck == null || gate == null || ids == null) return null;

		GameObject door = finder.find(doorX, doorTop, doorFloor);
		if (door != null) return door;

		float doorCentreX = doorX + 0.5f;
		// Rows are inclusive: top 10 and floor 14 give height 5. The x centre sits in the middle
		// of the column.
		float doorH = doorFloor - doorTop + 1;

		// The spawner may add the door by its own route; the second find picks it up so no
		// duplicate is made.
		spawner.spawn(doorCentreX, doorTop, doorWidth, doorH, track);
		GameObject present = finder.find(doorX, doorTop, doorFloor);
		if (present != null) return present;

		// If something is blocking the door, don't spawn a duplicate.
		if (overlapCheck.hasOverlap(doorCentreX, doorTop, doorWidth, doorH)) return null;

		// This is reached only when the spawner left no door the finder can see and the footprint
		// is clear. The result is still null if the gate refuses.
		return spawnEntity(world, EntityType.PUZZLE_DOOR, doorCentreX, doorTop, doorWidth, doorH, track, gate, ids);
	}
}
