/*
 * Separates one GameObject, npc, from each overlapping NPC in a list and then adjusts their
 * velocities. Boxes are axis-aligned, with x as the horizontal centre and y as the bottom edge.
 * Each overlap is resolved along its shallower axis, with the push split by inverse-mass ratio, or
 * given wholly to the enemy when npcBumpActive is set. If the BlockTest reports either moved box
 * blocked, both positions are restored. Otherwise pushHorizontal or pushVertical changes
 * velocities and may report impulses for npc through PushListener.
 */
package game.render;

import com.badlogic.gdx.math.MathUtils;

import java.util.List;

public final class CollisionResolver {
	@FunctionalInterface
	public interface PushListener {
		void apply(GameObject value, int packed, float velX, float velY);
	}

	private CollisionResolver() {}

	public static void resolveOverlaps(GameObject npc, List<GameObject> npcs, int ammoId, boolean npcBumpActive, float maxMobVelX, ContainerSeparator.BlockTest blocks, PushListener pushListener) {
		if (npc == null || npcs == null || npcs.isEmpty() || blocks == null || pushListener == null) return;

		float npcHalf = npc.width * 0.5F;
		float npcCenterX = npc.x;
		float npcCenterY = npc.y + npc.height * 0.5F;
		float speedMultiplier = FluidStateUtil.getSpeedMultiplier(ammoId, 0, 1, 3);
		// Mass is the inverse of the speed multiplier, floored at 0.05, so a multiplier of 0 or
		// below gives a mass of 20 and 2.0 gives 0.5.
		float npcMass = 1.0F / Math.max(0.05F, speedMultiplier);
		float npcWidth = FluidStateUtil.getRadius(ammoId, 0, 1, 3);
		float npcFall = FluidStateUtil.getMaxTemperature(ammoId, 0, 1, 3);
		for (int candidateIndex = 0; candidateIndex < npcs.size(); candidateIndex++) {
			GameObject enemy;
			if ((enemy = npcs.get(candidateIndex)) == null
					|| enemy.kind != EntityType.NPC
					|| enemy.health <= 0
					|| !enemy.active) continue;
			float enemyHalf = enemy.width * 0.5F;
			float enemyCenterX = enemy.x;
			float enemyCenterY = enemy.y + enemy.height * 0.5F;
			// Horizontal extents are centre ± half width, while vertical extents run from y to y +
			// height. For example, centres 0 and 0.8 with widths 1 give min(0.5, 1.3) - max(-0.5,
			// 0.3) = 0.2.
			float overlapX = Math.min(npcCenterX + npcHalf, enemyCenterX + enemyHalf) - Math.max(npcCenterX - npcHalf, enemyCenterX - enemyHalf);
			float overlapY = Math.min(npc.y + npc.height, enemy.y + enemy.height) - Math.max(npc.y, enemy.y);
			// Edge contact gives an overlap of exactly 0 and is skipped.
			if (overlapX <= 0.0F || overlapY <= 0.0F) continue;
			// The enemy's mass uses the same inverse rule, applied to a per-type factor chosen
			// from enemy.depth, so a boss grenadier with factor 2.8 gets mass ≈ 0.357.
			float enemyMass = 1.0F / Math.max(0.05F, EnemyTypes.isBossGrenadier(enemy.depth) ? 2.8F : EnemyTypes.isDrone(enemy.depth) ? 1.4F : EnemyTypes.isSpider(enemy.depth) ? 0.9F : 1.2F);
			float totalMass;
			if ((totalMass = npcMass + enemyMass) <= 0.0F) continue;
			float npcSavedX = npc.x;
			float npcSavedY = npc.y;
			float enemySavedX = enemy.x;
			float enemySavedY = enemy.y;
			float enemyPush;
			float selfPush;
			float direction;
			boolean separatedHorizontally;
			// The axis with the smaller penetration is resolved, and a tie goes to the vertical
			// branch.
			if ((separatedHorizontally = overlapX < overlapY)) {
				float directionX;
				// The 0.001 margin moves the boxes just past contact, so the same pair does not
				// register a zero-width overlap again.
				float gap = overlapX + 0.001F;
				directionX = enemyCenterX <= npcCenterX ? -1.0F : 1.0F;
				// Example: with npcMass 1, a spider mass of 1/0.9 ≈ 1.111 and a gap of 0.5, the
				// enemy moves 0.5·1.111/2.111 ≈ 0.263 away, and npc moves the remaining ≈ 0.237
				// the other way.
				selfPush = npcBumpActive ? gap : gap * (enemyMass / totalMass);
				enemyPush = npcBumpActive ? 0.0F : gap - selfPush;
				enemy.x += directionX * selfPush;
				if (!npcBumpActive) {
					npc.x -= directionX * enemyPush;
				}
				direction = directionX;
			} else {
				float directionY;
				float gap = overlapY + 0.001F;
				directionY = enemyCenterY <= npcCenterY ? -1.0F : 1.0F;
				selfPush = npcBumpActive ? gap : gap * (enemyMass / totalMass);
				enemyPush = npcBumpActive ? 0.0F : gap - selfPush;
				enemy.y += directionY * selfPush;
				if (!npcBumpActive) {
					npc.y -= directionY * enemyPush;
				}
				direction = directionY;
			}
			// Only npc is tested when it was moved, which happens when bump is inactive.
			boolean enemyCollides = blocks.isBlocked(enemy.x, enemy.y, enemy.width, enemy.height);
			boolean npcCollides = !npcBumpActive && blocks.isBlocked(npc.x, npc.y, npc.width, npc.height);
			// A blocked result undoes this pair's displacement and skips any velocity change for
			// it.
			if (enemyCollides || npcCollides) {
				enemy.x = enemySavedX;
				enemy.y = enemySavedY;
				if (!npcBumpActive) {
					npc.x = npcSavedX;
					npc.y = npcSavedY;
				}
				continue;
			}

			// The enemy's horizontal speed cap never drops below 8, and maxMobVelX of 4 gives 12.
			float speedCap = Math.max(8.0F, maxMobVelX * 3.0F);
			if (separatedHorizontally) {
				pushHorizontal(npc, enemy, ammoId, npcBumpActive, overlapX, direction, speedMultiplier, npcWidth, speedCap, pushListener);
			} else {
				pushVertical(npc, enemy, ammoId, npcBumpActive, overlapY, direction, speedMultiplier, npcFall, pushListener);
			}
			// The npc centre is refreshed because npc may have moved, and later candidates must
			// measure against its new position.
			npcCenterX = npc.x;
			npcCenterY = npc.y + npc.height * 0.5F;
		}
	}

	/**
	 * With bump active the push is applied even when the two are separating. Velocities change
	 * only while they are closing, when relVel·direction > 0.
	 */
	private static void pushHorizontal(GameObject npc, GameObject enemy, int ammoId, boolean npcBumpActive, float overlap, float direction, float speedMultiplier, float mobWidth, float speedCap, PushListener listener) {
		float relVel = npc.velX - enemy.velX;
		// wall points from the enemy back toward npc, which is the direction any listener impulse
		// on npc takes.
		float wall = -direction;
		if (npcBumpActive) {
			// Example: an overlap of 0.5 gives max(0.05, 0.08) = 0.08, scaled by a multiplier no
			// smaller than 0.9.
			float push = wall * Math.max(0.05F, overlap * 0.16F) * Math.max(0.9F, speedMultiplier);
			listener.apply(npc, ammoId, push, 0.0F);
		}
		if (relVel * direction <= 0.0F) return;
		if (npcBumpActive) {
			float recoil = wall * Math.max(0.05F, Math.abs(relVel) * 0.09F) * Math.max(0.9F, speedMultiplier);
			listener.apply(npc, ammoId, recoil, 0.0F);
			npc.velX = MathUtils.clamp(npc.velX, -mobWidth, mobWidth);
		} else {
			npc.velX = MathUtils.clamp(npc.velX - direction * 0.28F, -mobWidth, mobWidth);
		}
		// The enemy is kicked 0.22 further along direction, away from npc, and clamped to
		// ±speedCap.
		enemy.velX = MathUtils.clamp(enemy.velX + direction * 0.22F, -speedCap, speedCap);
	}

	private static void pushVertical(GameObject npc, GameObject enemy, int ammoId, boolean npcBumpActive, float overlap, float direction, float speedMultiplier, float mobFall, PushListener listener) {
		float relVel = npc.velY - enemy.velY;
		float wall = -direction;
		if (npcBumpActive) {
			float push = wall * Math.max(0.04F, overlap * 0.12F) * Math.max(0.9F, speedMultiplier);
			listener.apply(npc, ammoId, 0.0F, push);
		}
		if (relVel * direction <= 0.0F) return;
		if (npcBumpActive) {
			float recoil = wall * Math.max(0.04F, Math.abs(relVel) * 0.08F) * Math.max(0.9F, speedMultiplier);
			listener.apply(npc, ammoId, 0.0F, recoil);
			npc.velY = MathUtils.clamp(npc.velY, -mobFall, mobFall);
		} else {
			npc.velY = MathUtils.clamp(npc.velY - direction * 0.24F, -mobFall, mobFall);
		}
		// The enemy's vertical speed is clamped asymmetrically, to a range of -64 to 18.
		enemy.velY = MathUtils.clamp(enemy.velY + direction * 0.18F, -64.0F, 18.0F);
	}
}
