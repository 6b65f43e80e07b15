/*
 * Advances one GameObject, container, by a frame using callbacks from a MoveHandler. step first
 * ensures ticks and health are initialised from the level unpacked from depth, and kills the
 * container when health is not positive. It then calls advance and takes one of three paths. A
 * sealed container only eases its velocities and cooldown toward zero. A container with a body in
 * the BodyRegistry gets clamping and fall damage from the registry's pending impact. Any other
 * container is integrated here with damping, gravity, substepped sweeps, bounces, wall bracing and
 * settling. cooldown acts as a spin rate that is integrated into stepTimer.
 */
package game.render;

import com.badlogic.gdx.math.MathUtils;

public final class MovementSolver {
	public interface MoveHandler {
		boolean isGrounded(GameObject value);
		void kill(GameObject value, String reason, boolean impactSplash);
		void advance(GameObject value, float dt);
		float getWeight(GameObject value);
		void spawnDamage(GameObject source, int amount, float x, float y, float velX, float velY, String flavor);
		void applyCondition(GameObject value, int packed);
		boolean isBlocked(float x, float y, float width, float height);
		float getFriction(GameObject value);
		float sweep(GameObject value, float delta, boolean horizontal);
		int getContacts(GameObject value);
		boolean hasFloorAt(GameObject value, float x, float y);
		void applyStep(GameObject value, int packed, float floor);
	}

	public final void step(GameObject container, float dt, boolean sealed, boolean deepWater, BodyRegistry world, MoveHandler runtime) {
		if (container == null || runtime == null) return;

		int depth = container.depth;
		int level = FluidStateUtil.unpackLevel(depth, 0, 3);
		// ticks of zero or less is refilled with the level's capacity, and health is seeded with
		// it only when health is also not positive, so such a container starts at full capacity
		// instead of being killed below.
		if (container.ticks <= 0) {
			container.ticks = FluidStateUtil.getCapacity(level, 0, 1, 3);
			if (container.health <= 0) container.health = container.ticks;
		}
		if (container.health <= 0) {
			runtime.kill(container, "container rupture", true);
			return;
		}

		runtime.advance(container, dt);
		// Health is checked again after advance, and a container with no health left gets no
		// further motion this frame.
		if (container.health <= 0)  return;
		if (sealed) {
			// Each frame removes a dt·18 share of the remaining velocity: 0.3 at dt = 1/60, and
			// the value snaps to zero once dt reaches 1/18.
			container.velX = MathUtils.lerp(container.velX, 0.0F, Math.min(1.0F, dt * 18.0F));
			container.velY = MathUtils.lerp(container.velY, 0.0F, Math.min(1.0F, dt * 18.0F));
			container.cooldown = MathUtils.lerp(container.cooldown, 0.0F, Math.min(1.0F, dt * 20.0F));
			return;
		}

		// A registered body is moved elsewhere, so only clamping and impact handling run here.
		if (world != null && world.hasBody(container.id)) {
			resolveFall(container, level, world, runtime);
			return;
		}

		resolveMotion(container, dt, level, runtime);
	}

	private static void resolveFall(GameObject container, int level, BodyRegistry world, MoveHandler runtime) {
		float maxSpeedX = FluidStateUtil.getRadius(level, 0, 1, 3);
		float maxFallSpeed = FluidStateUtil.getMaxTemperature(level, 0, 1, 3);
		container.velX = MathUtils.clamp(container.velX, -maxSpeedX, maxSpeedX);
		container.velY = MathUtils.clamp(container.velY, -maxFallSpeed, maxFallSpeed);
		container.cooldown = MathUtils.clamp(container.cooldown, -260.0F, 260.0F);

		// The pending impact is scaled by the handler's weight and compared with 92% of the
		// level's terminal value, and an airborne container at or past that value is killed
		// outright.
		float pendingImpact = world.takeImpact(container.id);
		float terminalVel = Falloff.scaleWithOffset(level);
		float kineticRatio = pendingImpact * runtime.getWeight(container);
		boolean standing;
		if (!(standing = runtime.isGrounded(container)) && kineticRatio >= terminalVel * 0.92F) {
			runtime.kill(container, "fall impact", false);
			return;
		}

		// Impacts from half the kill threshold upward deal damage. Example: a ratio of 0.75 gives
		// 0.75^1.24 ≈ 0.700, so with 100 ticks airborne damage is round(0.700·100·0.68) = 48 and
		// standing damage is round(47.6·0.24) = 11. A standing container is never killed here,
		// because its ratio is clamped to 1.
		if (kineticRatio >= terminalVel * 0.92F * 0.5F) {
			float ratio = MathUtils.clamp(kineticRatio / Math.max(0.01F, terminalVel * 0.92F), 0.0F, 1.0F);
			float ratioExp = (float)Math.pow(ratio, 1.24F);
			float multiplier = standing ? 0.24F : 1.0F;
			int maxDmg = container.ticks;
			int dmg = Math.max(1, Math.round(ratioExp * maxDmg * 0.68F * multiplier));
			runtime.spawnDamage(container, dmg, container.x, container.y + container.height * 0.35F, 0.0F, -1.0F, "fall impact");
			// applyCondition is skipped when health is no longer positive.
			if (container.health <= 0) return;
		}
		runtime.applyCondition(container, level);
	}

	private static void resolveMotion(GameObject container, float dt, int level, MoveHandler runtime) {
		float drag = FluidStateUtil.getDrag(level, 0, 1, 3);
		float tilt = FluidStateUtil.getMass(level, 0, 1, 3);
		float jiggle = FluidStateUtil.getFriction(level, 0, 1, 3);
		float distress = FluidStateUtil.getRadius(level, 0, 1, 3);
		float damageVelocity = Falloff.scaleWithOffset(level);
		// The spin decays by 1/(1+2dt), about 0.968 at dt = 1/60, before it is integrated into
		// stepTimer. stepTimer is held within ±86, and cooldown is zeroed only when it would push
		// further past that limit.
		float floor = 1.0F / (1.0F + dt * 2.0F);
		container.cooldown = container.cooldown * floor;
		container.stepTimer += container.cooldown * dt;
		if (container.stepTimer > 86.0F) {
			container.stepTimer = 86.0F;
			if (container.cooldown > 0.0F) {
				container.cooldown = 0.0F;
			}
		} else if (container.stepTimer < -86.0F) {
			container.stepTimer = -86.0F;
			if (container.cooldown < 0.0F) {
				container.cooldown = 0.0F;
			}
		}
		// A container that starts inside something is lifted in steps of 0.24 up to 14 times, a
		// maximum of 3.36 units, and takes the first free height. If no step is free, it stays
		// where it is.
		if (runtime.isBlocked(container.x, container.y, container.width, container.height)) {
			for (int climb = 1; climb <= 14; climb++) {
				float lift = container.y + (float)climb * 0.24F;
				if (!runtime.isBlocked(container.x, lift, container.width, container.height)) {
					container.y = lift;
					container.velY = Math.max(0.0F, container.velY);
					break;
				}
			}
		}
		float groundResponse = jiggle;
		float airResponse = jiggle * 0.55F;
		// Implicit damping of the form 1/(1+k·dt) shrinks velocity without flipping its sign.
		// Horizontal velocity always uses the full friction value, and vertical velocity always
		// uses 55% of it, regardless of contact.
		float groundDamp = 1.0F / (1.0F + groundResponse * dt);
		float airDamp = 1.0F / (1.0F + airResponse * dt);
		container.velX = container.velX * groundDamp;
		container.velY = container.velY * airDamp;
		float liftCap = FluidStateUtil.getMaxTemperature(level, 0, 1, 3);
		float gravityPull = 26.0F;
		float computedGravity;
		// A friction value above 0.01 thins gravity and lowers the fall cap. For example, 0.5
		// scales gravity by 0.555 and caps the fall at max(1.65, 0.59·liftCap), on top of extra
		// damping.
		if ((computedGravity = runtime.getFriction(container)) > 0.01F) {
			float sinkage = MathUtils.lerp(1.0F, 0.11F, computedGravity);
			float terminalMuck = Math.max(1.65F, liftCap * MathUtils.lerp(1.0F, 0.18F, computedGravity));
			container.velX = container.velX * (1.0F / (1.0F + computedGravity * 2.2F * dt));
			container.velY = container.velY * (1.0F / (1.0F + computedGravity * 4.0F * dt));
			container.velY = Math.max(container.velY - gravityPull * sinkage * dt, -terminalMuck);
		} else {
			container.velY = Math.max(container.velY - gravityPull * dt, -liftCap);
		}
		container.velX = MathUtils.clamp(container.velX, -distress, distress);
		float speed = Math.max(Math.abs(container.velX), Math.abs(container.velY));
		// split the frame into 1..7 substeps of roughly 0.22 units of travel each
		int steps;
		// Example: a speed of 20 at dt = 1/60 gives 0.333/0.22 ≈ 1.52, so 2 substeps. Beyond 7
		// substeps' worth of speed, each slice travels more than 0.22.
		steps = MathUtils.clamp((int)Math.ceil(speed * dt / 0.22F), 1, 7);
		float slice = dt / (float)steps;
		boolean restingOnGround = false;
		for (int sub = 0; sub < steps; sub++) {
			float dx = container.velX * slice;
			float movedX = runtime.sweep(container, dx, true);
			// sweep returns the distance actually moved, so a shortfall over 0.0005 counts as a
			// hit. The speed is measured before it bounces back at drag·0.84, and the spin kick
			// opposes the motion with a minimum of 8.
			if (Math.abs(movedX - dx) > 0.0005F) {
				float impactX = Math.abs(container.velX);
				container.velX = -container.velX * (drag * 0.84F);
				float urgeX = dx >= 0.0F ? -1.0F : 1.0F;
				container.cooldown += urgeX * Math.max(impactX * 7.5F, 8.0F);
				if (impactX >= damageVelocity * 1.05F) {
					runtime.kill(container, "impact", false);
					return;
				}
			}
			float dy = container.velY * slice;
			float movedY = runtime.sweep(container, dy, false);
			if (Math.abs(movedY - dy) > 0.0005F) {
				float impactY = Math.abs(container.velY);
				// A blocked downward move is a landing. It kills the container when the speed
				// reaches damageVelocity and isGrounded is false. Otherwise the container bounces
				// up at impactY·drag, or stops at speeds of 1 or below.
				if (dy <= 0.0F) {
					restingOnGround = true;
					if (impactY >= damageVelocity && !runtime.isGrounded(container)) {
						runtime.kill(container, "fall impact", false);
						return;
					}
					container.velY = impactY > 1.0F ? impactY * drag : 0.0F;
					float urgeY = container.velX >= 0.0F ? 1.0F : -1.0F;
					container.cooldown += urgeY * Math.max(impactY * 7.5F * 0.7F, 6.0F);
				} else {
					// A blocked upward move sends the container back down at 72% of drag.
					container.velY = -Math.abs(container.velY) * (drag * 0.72F);
				}
			}
			// restingOnGround stays set for the remaining substeps once any landing occurs.
			if (restingOnGround) {
				int contacts = runtime.getContacts(container);
				boolean leftWall = (contacts & 1) != 0;
				boolean floorContact = (contacts & 2) != 0;
				boolean rightWall = (contacts & 4) != 0;
				// Bit 1 marks the left wall, bit 2 the floor and bit 4 the right wall. Bracing
				// means the floor bit is clear and exactly one wall bit is set: the container is
				// pushed and spun away from that wall, and its vertical speed is kept at -0.35 or
				// below.
				boolean bracing = !floorContact && (leftWall ^ rightWall);
				if (bracing) {
					float wallSign = leftWall ? 1.0F : -1.0F;
					float triggerSpin = 210.0F + Math.abs(container.velX) * 6.0F;
					container.cooldown += wallSign * triggerSpin * slice;
					container.velX += wallSign * 11.0F * slice;
					container.velY = Math.min(container.velY, -0.35F);
					container.velX = container.velX * Math.max(0.0F, 1.0F - tilt * 0.45F * slice);
				} else {
					// Rolling spin follows horizontal speed, and the level's tilt value brakes the
					// roll.
					container.cooldown += container.velX * 12.0F * slice;
					container.velX = container.velX * Math.max(0.0F, 1.0F - tilt * slice);
				}
				if (Math.abs(container.velX) < 0.015F) {
					container.velX = 0.0F;
				}
			} else if (Math.abs(container.velX) > 0.06F) {
				container.cooldown += container.velX * 4.0F * slice;
			}
			container.velX = MathUtils.clamp(container.velX, -distress, distress);
			container.cooldown = MathUtils.clamp(container.cooldown, -260.0F, 260.0F);
		}
		// hasFloorAt marks the container as resting when no landing was swept this frame.
		if (!restingOnGround && runtime.hasFloorAt(container, container.x, container.y)) {
			restingOnGround = true;
		}
		if (restingOnGround && Math.abs(container.velY) < 0.08F) {
			container.velY = 0.0F;
		}
		if (Math.abs(container.velX) < 0.01F) {
			container.velX = 0.0F;
		}
		if (Math.abs(container.velY) < 0.01F && restingOnGround) {
			container.velY = 0.0F;
		}
		// A nearly still container on the ground loses spin by 1 - 4.8dt per frame, about 0.92 at
		// dt = 1/60, down to zero once dt reaches about 0.208.
		if (restingOnGround && Math.abs(container.velX) < 0.16F && Math.abs(container.velY) < 0.18F) {
			float settle = Math.max(0.0F, 1.0F - 4.8F * dt);
			container.cooldown *= settle;
			if (Math.abs(container.cooldown) < 0.05F) {
				container.cooldown = 0.0F;
			}
		}

		// The drag value is passed as applyStep's floor argument, followed by applyCondition for
		// the level.
		runtime.applyStep(container, level, drag);
		runtime.applyCondition(container, level);
	}

}
