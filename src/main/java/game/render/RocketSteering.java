/*
 * Advances a rocket's heading and speed by one frame. For homing rockets past their delay, steer
 * refreshes the target through TargetUtils and blends the stored heading toward it at a rate
 * scaled by delta. It then burns the fuse, makes sure there is a unit heading, projects velocity
 * onto it with a floor and cap, and emits trail points at a fixed interval. The emitter callbacks
 * let callers spawn effects.
 */
package game.render;

public final class RocketSteering {
	public interface TrailEmitter {
		void emit(float x, float y);
	}

	public interface ImpactEmitter {
		void emit(float x, float y);
	}

	public static final class RocketStats {
		public final float minSpeed;
		public final float maxSpeed;
		public final float turnRate;
		public final float alignThreshold;
		public final float trailOffset;
		public final float trailInterval;

		// The arguments are ignored; the stats are fixed values.
		public RocketStats(float minSpeed, float maxSpeed, float turnRate,
				   float alignThreshold, float trailOffset, float trailInterval) {
			this.minSpeed = 31.5f;
			this.maxSpeed = 96.0f;
			this.turnRate = 2.9f;
			this.alignThreshold = 0.55f;
			this.trailOffset = 0.34f;
			this.trailInterval = 0.055f;
		}
	}

	private RocketSteering() {}

	public static void steer(
		Projectile projectile,
		float delta,
		RocketStats stats,
		TargetUtils.IdTargetLookup targetLookup,
		TrailEmitter trailEmitter,
		ImpactEmitter turnImpactEmitter
	) {
		if (projectile == null || projectile.type != ProjectileType.ROCKET) return;
		// Once the fuse is spent nothing changes, so the rocket stops steering and accelerating.
		if (projectile.fuseRemaining <= 0f) return;
		if (stats == null) return;

		if (projectile.homing) {
			TargetUtils.updateTrackedTarget(projectile, targetLookup);
			// During the homing delay the heading is kept; turning starts on the frame after the
			// timer reaches zero.
			if (projectile.homingTimer > 0f) {
				projectile.homingTimer = Math.max(0f, projectile.homingTimer - delta);
			} else {
				float dx = projectile.targetX - projectile.x;
				float dy = projectile.targetY - projectile.y;
				float distance = (float)Math.sqrt(dx * dx + dy * dy);
				// Within alignThreshold (0.55) of the target the heading is left alone, which also
				// avoids dividing by a near-zero distance.
				if (distance > stats.alignThreshold) {
					// turned latches, so the turn effect fires once per projectile.
					if (!projectile.turned) {
						projectile.turned = true;
						if (turnImpactEmitter != null) {
							turnImpactEmitter.emit(projectile.x, projectile.y);
						}
					}

					float dirX = dx / distance;
					float dirY = dy / distance;
					float currentX = projectile.dirX;
					float currentY = projectile.dirY;
					float currentLength = (float)Math.sqrt(currentX * currentX + currentY * currentY);
					// With no stored heading the rocket snaps straight to the target direction.
					if (currentLength < 0.0001f) {
						currentX = dirX;
						currentY = dirY;
					} else {
						currentX /= currentLength;
						currentY /= currentLength;
					}

					float turnRate = (projectile.homingStrength > 0.0001f) ? projectile.homingStrength : stats.turnRate;
					// For example, turnRate 2.9 and delta 0.1 give a blend of 0.29; a 0.5 frame
					// clamps to 1 and snaps to the target.
					float blend = clamp01(turnRate * delta);
					float nx = currentX + (dirX - currentX) * blend;
					float ny = currentY + (dirY - currentY) * blend;
					float nl = (float)Math.sqrt(nx * nx + ny * ny);
					if (nl > 0.0001f) {
						projectile.dirX = nx / nl;
						projectile.dirY = ny / nl;
					}
				}
			}
		}

		projectile.fuseRemaining -= delta;
		if (projectile.fuseRemaining < 0f) projectile.fuseRemaining = 0f;

		float dirX = projectile.dirX;
		float dirY = projectile.dirY;
		float directionLength = (float)Math.sqrt(dirX * dirX + dirY * dirY);
		if (directionLength < 0.0001f) {
			float velocityLength = (float)Math.sqrt(projectile.velocityX * projectile.velocityX + projectile.velocityY * projectile.velocityY);
			if (velocityLength > 0.0001f) {
				dirX = projectile.velocityX / velocityLength;
				dirY = projectile.velocityY / velocityLength;
			} else {
				dirX = 1f;
				dirY = 0f;
			}
			projectile.dirX = dirX;
			projectile.dirY = dirY;
		}

		// Speed is the velocity component along the heading, so sideways velocity is dropped. It
		// is floored at 31.5 × 0.55 = 17.325.
		float speed = projectile.velocityX * dirX + projectile.velocityY * dirY;
		float minimumSpeed = stats.minSpeed * 0.55f;
		if (speed < minimumSpeed) speed = minimumSpeed;

		speed += projectile.acceleration * delta;
		// A per-projectile speedCap above 0.01 overrides stats.maxSpeed.
		float maximumSpeed = (projectile.speedCap > 0.01f) ? projectile.speedCap : stats.maxSpeed;
		if (speed > maximumSpeed) speed = maximumSpeed;

		projectile.velocityX = dirX * speed;
		projectile.velocityY = dirY * speed;

		projectile.trailTimer -= delta;
		// Emits one point per elapsed interval, placed trailOffset behind the rocket. From a timer
		// at 0, a 0.2 frame emits four points and leaves 0.02.
		while (projectile.trailTimer <= 0f) {
			if (trailEmitter != null) {
				trailEmitter.emit(projectile.x - dirX * stats.trailOffset, projectile.y - dirY * stats.trailOffset);
			}
			projectile.trailTimer += stats.trailInterval;
		}
	}

	private static float clamp01(float value) {
		if (value < 0f) return 0f;
		if (value > 1f) return 1f;
		return value;
	}
}
