/*
 * Builds a flat array of x,y pairs for minimap markers: the living player first, then each active
 * NPC or turret with health above zero. Each y value sits a fixed fraction of the body's height
 * above its base. The array is trimmed to the points actually written.
 */
package game.render;

import java.util.Arrays;
import java.util.List;

public final class MinimapPoints {
	private static final float PLAYER_Y_FRAC = 0.58f;
	private static final float TURRET_Y_FRAC = 0.52f;
	private static final float NPC_Y_FRAC = 0.56f;

	private MinimapPoints() {
	}

	public static int[] buildPoints(Player player, List<GameObject> entities) {
		// The initial capacity holds one pair per entity plus the player, with a minimum of 2; for
		// example, 5 entities give 12 ints.
		int[] points = new int[Math.max(2, ((entities == null ? 0 : entities.size()) + 1) << 1)];
		int n = 0;

		if (player != null && !player.isDead()) {
			points[n++] = Math.round(player.getCenterX());
			points[n++] = Math.round(player.y + player.profile.height * PLAYER_Y_FRAC);
		}

		if (entities != null) {
			for (GameObject entity : entities) {
				if (entity == null || entity.health <= 0 || !entity.active) {
					continue;
				}
				if (entity.kind != EntityType.NPC && entity.kind != EntityType.TURRET) {
					continue;
				}
				if (n + 2 > points.length) {
					// When the next pair would not fit, the array grows by half its length, or by
					// at least 8.
					points = Arrays.copyOf(points, points.length + Math.max(8, points.length / 2));
				}
				points[n++] = Math.round(entity.x);
				float yFrac = entity.kind == EntityType.TURRET ? TURRET_Y_FRAC : NPC_Y_FRAC;
				points[n++] = Math.round(entity.y + entity.height * yFrac);
			}
		}

		if (n <= 0) {
			// With no markers, the result is an empty array.
			return new int[0];
		}

		return Arrays.copyOf(points, n);
	}
}
