package game.render;

import com.badlogic.gdx.math.MathUtils;

/**
 * Per-frame unit movement: picks a chase, keep-distance or wander velocity, updates facing,
 * runs collision movement and recovers units that got stuck against an obstacle.
 */
public final class MovementUpdater {
    /**
     * Callback interface providing access to simulation state and utilities.
     */
    public interface MovementCallbacks {
        GameObject findTarget(GameObject enemy, float x, float y, float radius);

        boolean canStepTo(GameObject enemy, float dx, float dy);

        StanceProfile getStanceProfile(GameObject enemy);

        boolean hasStance(GameObject enemy, StanceProfile profile);

        float preferredDistance(GameObject enemy, StanceProfile profile);

        void setCrouching(GameObject entity, boolean crouch);

        void slideAlong(GameObject entity, float dt, float maxSpeed, boolean blocked);

        boolean hasLineOfSight(float fromX, float fromY, float toX, float toY);

        boolean tryTurnAround(GameObject enemy, float cooldown);

        int chooseDirection(GameObject enemy, boolean chasing, float range);

        double sampleRandom(long seed);

        float getAggression(GameObject enemy);

        boolean shouldWander(GameObject enemy, float dx);

        float computeSpeedCap(GameObject enemy);

        void updateIdle(GameObject enemy, float dt, float speed);

        boolean isBlocked(float x, float y, float w, float h);

        boolean isSupportCell(int ix, int iy);

        boolean canWallJump(GameObject enemy, float speedScale, boolean chase, float dx);

        boolean canDash(GameObject enemy, float speedScale, boolean chase, float dx, float dy);

        boolean canHop(GameObject enemy, float speedScale, boolean chase, float dx);

        float computeVelocity(GameObject enemy, int slots, boolean engage, float speed);

        void playIdle(GameObject enemy);

        void playWalk(GameObject enemy);
    }

    /**
     * Update a unit's movement for one frame.
     *
     * @param e            the unit
     * @param a            the current action
     * @param dt           time delta (seconds)
     * @param hasTarget    whether an explicit target was provided
     * @param targetX      target X position
     * @param targetY      target Y position
     * @param sightTargetY Y position used for the line-of-sight test
     * @param tick         per-frame seed component
     * @param worldSeed    world's base seed
     * @param visionRange  range used to look for nearby targets
     * @param moveSpeed    base movement speed
     * @param minIdleDelay minimum delay between idle facing decisions
     * @param maxIdleDelay maximum delay between idle facing decisions
     * @param reservedA    not used
     * @param reservedB    not used
     * @param cfg          movement configuration
     * @param cb           simulation callbacks
     */
    public static void updateMovement(
            GameObject e,
            UnitActions.ActionResult a,
            float dt,
            boolean hasTarget,
            float targetX,
            float targetY,
            float sightTargetY,
            long tick,
            long worldSeed,
            float visionRange,
            float moveSpeed,
            float minIdleDelay,
            float maxIdleDelay,
            float reservedA,
            float reservedB,
            MovementController.MoveConfig cfg,
            MovementCallbacks cb
    ) {
        // Any missing argument makes the whole frame a no-op, so no timers advance and nothing is
        // animated.
        if (e == null || a == null || cb == null || cfg == null) return;

        // Offset to the explicit target, if any
        float dx = 0f;
        float dy = 0f;
        if (hasTarget) {
            dx = targetX - e.x;
            dy = targetY - e.y;
        }

        // Friendly units that engage nearby foes aim at a unit found around themselves. onGround is
        // that engage flag on friendly NPCs (the save keeps it for FRIEND objects only).
        boolean assisting = hasTarget && e.team == Faction.FRIEND && e.onGround;
        GameObject nearbyTarget = null;
        float nearbyDx = 0f;
        if (assisting) {
            // The search radius never drops below 26. A visionRange of 10 gives 26, and a
            // visionRange of 20 gives 27.
            float radius = Math.max(visionRange * 1.35f, 26f);
            // The probe point sits at 56% of the unit's height rather than at its feet.
            nearbyTarget = cb.findTarget(e, e.x, e.y + e.height * 0.56f, radius);
            if (nearbyTarget != null) {
                nearbyDx = nearbyTarget.x - e.x;
            }
        }
        boolean hasNearbyTarget = assisting && nearbyTarget != null;
        float aimDx = hasNearbyTarget ? nearbyDx : dx;
        // Chasing needs an explicit target, a non-passive (not suppressed) action, and canStepTo
        // agreeing with the offset.
        boolean chasing = !a.suppressed && hasTarget && cb.canStepTo(e, dx, dy);

        // Preferred distance band while chasing
        StanceProfile stance = cb.getStanceProfile(e);
        boolean hasStance = chasing && cb.hasStance(e, stance);
        float preferredDistance = hasStance ? cb.preferredDistance(e, stance) : 0f;
        // The band is centered on the stance distance. A preferred distance of 4 gives 2.75 to
        // 5.05. Without a stance the bounds still exist, but tooClose and tooFar stay false.
        float minDistance = Math.max(1.8f, preferredDistance - 1.25f);
        float maxDistance = preferredDistance + 1.05f;
        float absDx = Math.abs(dx);
        boolean tooClose = hasStance && absDx < minDistance;
        boolean tooFar = hasStance && absDx > maxDistance;
        boolean engaged = assisting || chasing;
        boolean pursuing = assisting || chasing;
        // When too close, the plan points away from the target so the unit backs off.
        float plannedDx = tooClose ? -dx : hasNearbyTarget ? nearbyDx : dx;

        // Crouching is set before the slide branch (elevated units, i.e. spiders), so it also
        // applies while sliding.
        cb.setCrouching(e, chasing);
        if (a.elevated) {
            cb.slideAlong(e, dt, a.speedScale * a.targetY, hasTarget && !a.finished);
            return;
        }

        float speed = moveSpeed * a.speedScale * a.targetY;
        boolean planPursuit = !a.finished && !a.flanked && !a.exposed && chasing && hasStance
                && !SquadLogic.isActiveNpc(e);

        // Line of sight is only re-tested when its timer runs out
        boolean canSee;
        // A negative dt is treated as zero so the timer never grows.
        e.sightTimer = Math.max(0f, e.sightTimer - Math.max(0f, dt));
        if (planPursuit) {
            if (e.sightTimer <= 0f) {
                e.hasSight = cb.hasLineOfSight(e.x + e.stackLimit * e.width * 0.18f, e.y + e.height * 0.62f,
                        targetX, sightTargetY);
                // The recheck interval is 0.18 to 0.2675 s, chosen by the low three bits of
                // id. This staggers the tests between units.
                e.sightTimer = (e.id & 7L) * 0.0125f + 0.18f;
            }
            canSee = e.hasSight;
        } else {
            // Resetting here makes the first frame of a new pursuit run the line-of-sight test
            // immediately.
            e.hasSight = false;
            e.sightTimer = 0f;
            canSee = false;
        }

        if (planPursuit) {
            // This first pass only refines plannedDx, which feeds chooseDirection below. Velocity
            // is planned in the second pass.
            plannedDx = PursuitPlanner.plan(e, nearbyTarget, chasing, hasStance, canSee, dx, minDistance,
                    maxDistance, speed, 0f, plannedDx, tick, worldSeed).desiredDx;
        }

        // Facing decisions
        long facingSeed = Hashing.hash(worldSeed ^ 0x5de1ba11L, e.id, tick);
        float decisionScale = a.targetX;
        float turnDelay = cfg.turnDelay;
        float chaseTurnDelay = cfg.chaseTurnDelay;
        e.decisionTimer -= dt;
        if (e.decisionTimer <= 0f) {
            if (engaged) {
                if (!tooClose && Math.abs(dx) > 0.55f) {
                    // Facing snaps here directly, bypassing turnCooldown, unless the unit is
                    // backing off or nearly on top of the target.
                    e.stackLimit = dx >= 0f ? 1 : -1;
                }
                float base = chasing ? 0.09f : 0.13f;
                float spread = chasing ? 0.14f : 0.2f;
                // For a sample s, the delay is (0.09 + 0.14·s)·decisionScale while chasing, and
                // (0.13 + 0.2·s)·decisionScale otherwise.
                e.decisionTimer = (base + (float) cb.sampleRandom(facingSeed ^ 0x4d7f3b9aL) * spread) * decisionScale;
            } else {
                if (cb.sampleRandom(facingSeed ^ 0x2ab9f1c3L) > 0.78) {
                    cb.tryTurnAround(e, turnDelay);
                }
                float base = minIdleDelay;
                float spread = maxIdleDelay - minIdleDelay;
                // Neutral units hesitate longer. For example, idle delays of 1 to 3 become a base
                // of 1.45 with a spread of 3.2.
                if (e.team == Faction.NEUTRAL) {
                    base *= 1.45f;
                    spread *= 1.6f;
                }
                e.decisionTimer = (base + (float) cb.sampleRandom(facingSeed ^ 0x7f43c1d5L) * spread) * decisionScale;
            }
        }
        int facing = cb.chooseDirection(e, pursuing, plannedDx);
        // Facing from chooseDirection only applies once turnCooldown has run out. Applying it
        // restarts the cooldown.
        if (facing != e.stackLimit && e.turnCooldown <= 0f) {
            e.stackLimit = facing;
            e.turnCooldown = pursuing ? chaseTurnDelay : turnDelay;
        }

        if (!a.flanked && !a.exposed) {
            boolean flying = a.tileBlocked;
            boolean passive = a.suppressed;
            long steerSeed = Hashing.hash(worldSeed ^ 0x29b15f77L, e.id, 0L);

            // Desired horizontal velocity
            float vx;
            if (assisting) {
                float absAim = Math.abs(aimDx);
                // With a nearby target, speed ramps from 0.62 to 1.6 of speed, times a 1.28 boost,
                // over 4.8 units past the dead zone. Example: speed 5 and 2.4 units past the dead
                // zone give t = 0.5 and vx ≈ 7.1.
                float deadZone = hasNearbyTarget ? Math.max(0.42f, e.width * 0.28f) : Math.max(0.65f, e.width * 0.55f);
                if (absAim <= deadZone) {
                    vx = 0f;
                } else {
                    e.stackLimit = aimDx >= 0f ? 1 : -1;
                    float t = MathUtils.clamp((absAim - deadZone) / (hasNearbyTarget ? 4.8f : 6.0f), 0f, 1f);
                    float boost = hasNearbyTarget ? 1.28f : 1.0f;
                    vx = e.stackLimit * speed * boost * (0.62f + t * (hasNearbyTarget ? 0.98f : 0.78f));
                }
            } else if (chasing && !passive) {
                float aggression = cb.getAggression(e);
                float steerDx = dx;
                float steerAbsDx = absDx;
                if (flying && hasTarget) {
                    // Flyers hover to one side of the target
                    int side = cb.sampleRandom(steerSeed) < 0.5 ? -1 : 1;
                    float offset = MathUtils.clamp(e.width * 1.55f, 0.95f, 1.65f);
                    steerDx = targetX + side * offset - e.x;
                    steerAbsDx = Math.abs(steerDx);
                }
                if (hasStance) {
                    if (tooClose) {
                        // Backing off faces away from the target. The speed factor grows by up to
                        // 0.56 the deeper the unit is inside minDistance.
                        e.stackLimit = dx >= 0f ? -1 : 1;
                        float factor = 0.74f + aggression * 0.24f
                                + MathUtils.clamp((minDistance - absDx) / Math.max(0.8f, minDistance), 0f, 1f) * 0.56f;
                        vx = e.stackLimit * speed * factor;
                    } else if (!tooFar) {
                        // Inside the band the unit holds position, turning to the target only when
                        // it is more than 0.2 away.
                        if (Math.abs(dx) > 0.2f) {
                            e.stackLimit = dx >= 0f ? 1 : -1;
                        }
                        vx = 0f;
                    } else {
                        e.stackLimit = dx >= 0f ? 1 : -1;
                        float factor = 0.66f + aggression * 0.42f + MathUtils.clamp((absDx - maxDistance)
                                / (5.8f - Steering2.clamp01(aggression * 0.24f) * 2.0f), 0f, 1f) * 0.7f;
                        vx = e.stackLimit * speed * factor;
                    }
                } else {
                    float deadZone = Math.max(0.55f, e.width * 0.46f);
                    if (flying) {
                        deadZone = Math.max(deadZone, 0.72f);
                    }
                    if (steerAbsDx <= deadZone) {
                        vx = 0f;
                    } else {
                        e.stackLimit = steerDx >= 0f ? 1 : -1;
                        float factor = 0.82f + aggression * 0.55f + MathUtils.clamp((steerAbsDx - deadZone)
                                / (5.8f - Steering2.clamp01(aggression * 0.24f) * 2.0f), 0f, 1f) * 0.82f;
                        float chaseVx = e.stackLimit * speed * factor;
                        // The flyer steers toward the side offset but keeps facing the real
                        // target.
                        if (flying && Math.abs(dx) > 0.08f) {
                            e.stackLimit = dx >= 0f ? 1 : -1;
                        }
                        vx = chaseVx;
                    }
                }
            } else if (passive && e.team == Faction.ENEMY) {
                if (hasTarget && Math.abs(dx) > 0.2f) {
                    e.stackLimit = dx >= 0f ? 1 : -1;
                }
                vx = 0f;
            } else {
                // Neutrals move only when shouldWander allows it, at computeSpeedCap of speed.
                // Other idle units walk at 60% speed in their current direction.
                vx = e.team == Faction.NEUTRAL
                        ? cb.shouldWander(e, dx) ? e.stackLimit * speed * cb.computeSpeedCap(e) : 0f
                        : e.stackLimit * speed * 0.6f;
            }

            if (planPursuit) {
                // The second pass receives the computed vx, and both its velocity and desired
                // offset replace the local ones.
                PursuitPlanner.Plan plan = PursuitPlanner.plan(e, nearbyTarget, chasing, hasStance, canSee, dx,
                        minDistance, maxDistance, speed, vx, plannedDx, tick, worldSeed);
                vx = plan.velocityX;
                plannedDx = plan.desiredDx;
            }

            // Squad members are pulled towards their formation slot
            float anchorX = hasTarget ? targetX : e.x;
            float steeredVx;
            if (!SquadLogic.isActiveNpc(e)) {
                steeredVx = vx;
            } else {
                float slotDx = anchorX + SquadLogic.getOffset(SquadLogic.getSquad(e)) - e.x;
                // Within 1.35 of its slot, a member moves at 22% of vx. Farther away it blends 35%
                // of vx with 65% of a pull toward the slot. Example: slotDx 4 and speed 5 give a
                // pull of 4.6, adding 2.99.
                steeredVx = Math.abs(slotDx) <= 1.35f ? vx * 0.22f
                        : vx * 0.35f + Math.signum(slotDx) * Math.max(1.8f, Math.min(speed, Math.abs(slotDx) * 1.15f)) * 0.65f;
            }

            // Easing velocity for smooth control
            e.velX = Steering2.easedLerp(e.velX, steeredVx, dt, a.speedScale);

            // Perform collision detection and update
            MovementController.moveAndCollide(e,
                    new MovementController.StateInput(dt, a.speedScale, pursuing, plannedDx, dx, dy),
                    cfg,
                    cb::isBlocked,
                    cb::isSupportCell,
                    cb::canWallJump,
                    cb::canDash,
                    cb::canHop,
                    cb::tryTurnAround,
                    cb::computeVelocity);

            // Stuck detection: pushing on the ground without moving forward
            boolean grounded = cb.isBlocked(e.x, e.y - 0.06f, e.width, e.height);
            boolean stuck = false;
            float step = Math.max(0f, dt);
            e.unstickCooldown = Math.max(0f, e.unstickCooldown - step);
            // The first frame only records the position, so no movement is measured against a
            // stale lastX.
            if (!e.positionTracked) {
                e.lastX = e.x;
                e.positionTracked = true;
            } else {
                float moved = Math.abs(e.x - e.lastX);
                e.lastX = e.x;
                boolean pushing = pursuing && grounded && Math.abs(steeredVx) >= 0.55f;
                // Progress must be at least 16% of the expected travel, with a floor of 0.006. At
                // vx 3 and dt 1/60, 0.008 is needed.
                boolean progressed = moved >= Math.max(0.006f, Math.abs(steeredVx) * step * 0.16f);
                if (pushing && !progressed) {
                    e.stuckTime += step;
                    // Recovery fires after 0.52 s of stalled pushing, at most once per 0.42 s
                    // cooldown. It clears navigation state so it restarts.
                    if (!(e.stuckTime < 0.52f) && !(e.unstickCooldown > 0f)) {
                        e.stuckTime = 0f;
                        e.unstickCooldown = 0.42f;
                        // ammo, reloadTicks and moveSpeed hold the path state (ResultApplier,
                        // AvoidanceSteer).
                        e.ammo = 0;
                        e.reloadTicks = 0;
                        e.moveSpeed = 0f;
                        e.turnCooldown = 0f;
                        stuck = true;
                    }
                } else {
                    // Stall time drains 2.5 times faster than it builds up.
                    e.stuckTime = Math.max(0f, e.stuckTime - step * 2.5f);
                }
            }
            if (stuck) {
                // A stuck unit gets a forced dash attempt, treated as a chase.
                cb.canDash(e, a.speedScale, true, plannedDx, dy);
            }

            if (a.finished) {
                return;
            }
            // Ground walkers play the walk animation. Flying units, hovering ones (hasCover, the
            // boss helicopter) and burrowers play idle instead.
            if (!a.tileBlocked && !a.hasCover && a.tile != EnemyType.BURROWER) {
                cb.playWalk(e);
                return;
            }
            cb.playIdle(e);
            return;
        }

        // Fleeing (flanked) and panicking (exposed) units go through updateIdle, with 8% extra speed
        // while panicking.
        cb.updateIdle(e, dt, a.speedScale * a.targetY * (a.exposed ? 1.08f : 1.0f));
        if (!a.finished) cb.playWalk(e);
    }
}
