/*
 * Advances one unit by one time step. It first lowers the turn cooldown and works out grounding
 * and heading. A grounded unit then deals with a wall or drop ahead through the optional
 * callbacks. Next, gravity or flying climb is applied to velY, and finally the unit moves on X and
 * then on Y through moveAxis. All collision goes through the caller's BoundsTest. All state lives
 * on the GameObject (position, velocities and turnCooldown), which is updated in place. Jump,
 * dash, hop and turn effects belong to the callbacks; this class only decides when to ask for
 * them.
 */
package game.render;

import com.badlogic.gdx.math.MathUtils;

/**
 * Moves a unit by its velocity with collision: gravity (flyers hold or chase the target's height
 * instead), obstacle handling while walking, then an X move and a Y move that stop at solid
 * ground. Facing itself is left to the caller.
 */
public final class MovementController {
    /**
     * Downward acceleration per second, applied only to units that do not fly.
     */
    private static final float GRAVITY = 35f;
    /**
     * Cap on downward speed, so gravity never takes velY below -30.
     */
    private static final float MAX_FALL_SPEED = 30f;
    /**
     * Vertical speed a pursuing flyer aims for at full dy, before speedScale is applied.
     */
    private static final float FLY_CLIMB_SPEED = 4f;
    // Longest single collision step, so a fast unit cannot pass through a one-cell wall.
    private static final float MAX_STEP = 0.2f;

    private MovementController() {
    }

    /** Delays before a unit may turn again: wandering and chasing. */
    public static final class MoveConfig {
        public final float turnDelay;
        public final float chaseTurnDelay;

        public MoveConfig(float turnDelay, float chaseTurnDelay) {
            this.turnDelay = turnDelay;
            this.chaseTurnDelay = chaseTurnDelay;
        }
    }

    /**
     * One step's input: time, speed scale, whether the unit pursues, the planned horizontal
     * offset, and the offset to the target.
     */
    public static final class StateInput {
        public final float dt;
        public final float speedScale;
        public final boolean pursuing;
        public final float plannedDx;
        public final float dx;
        public final float dy;

        public StateInput(float dt, float speedScale, boolean pursuing, float plannedDx, float dx, float dy) {
            this.dt = dt;
            this.speedScale = speedScale;
            this.pursuing = pursuing;
            this.plannedDx = plannedDx;
            this.dx = dx;
            this.dy = dy;
        }
    }

    @FunctionalInterface
    public interface BoundsTest {
        boolean isBlocked(float x, float y, float w, float h);
    }

    @FunctionalInterface
    public interface SupportCheck {
        boolean isSupportCell(int cellX, int cellY);
    }

    /** Jumps a wall ahead; true when a jump was started. */
    @FunctionalInterface
    public interface AttackAction {
        boolean canWallJump(GameObject unit, float speedScale, boolean chase, float dx);
    }

    /** Second way past a wall ahead (climb or dash); true when it was taken. */
    @FunctionalInterface
    public interface SpecialAttackAction {
        boolean canDash(GameObject unit, float speedScale, boolean chase, float dx, float dy);
    }

    /** Hops a gap ahead; true when a hop was started. */
    @FunctionalInterface
    public interface FallbackAttackAction {
        boolean canHop(GameObject unit, float speedScale, boolean chase, float dx);
    }

    /** Turns the unit around unless its cooldown forbids it; true when it turned. */
    @FunctionalInterface
    public interface FlipAction {
        boolean tryTurnAround(GameObject unit, float cooldown);
    }

    /** Horizontal velocity for a unit heading in direction (+1 or -1) at the given speed. */
    @FunctionalInterface
    public interface DirectionProbe {
        float computeVelocity(GameObject unit, int direction, boolean engage, float speed);
    }

    /**
     * Does nothing for a missing unit, input, config or bounds test, or a dt of zero or less.
     * Missing optional callbacks are skipped. Only a unit that is not pursuing turns back at a
     * wall it cannot pass or at a drop it cannot hop; a pursuer walks off the drop.
     */
    public static void moveAndCollide(GameObject e, StateInput in, MoveConfig cfg, BoundsTest blocked,
                                      SupportCheck support, AttackAction wallJump, SpecialAttackAction dash,
                                      FallbackAttackAction hop, FlipAction turn, DirectionProbe probe) {
        if (e == null || in == null || cfg == null || blocked == null || !(in.dt > 0f)) return;
        float dt = in.dt;
        // Counts down on every step, even when no turn is attempted, and stops at 0.
        e.turnCooldown = Math.max(0f, e.turnCooldown - dt);

        boolean flying = isFlying(e);
        // Probes 0.06 below the feet. Flyers are never grounded, so they skip the wall and drop
        // handling.
        boolean grounded = !flying && blocked.isBlocked(e.x, e.y - 0.06f, e.width, e.height);
        // The planned offset gives the direction while pursuing, the velocity otherwise.
        int dir;
        if (in.pursuing && Math.abs(in.plannedDx) > 0.05f) {
            dir = in.plannedDx >= 0f ? 1 : -1;
        } else {
            // Without a pursuit offset, a velX smaller than 0.01 in size counts as standing still,
            // which skips the obstacle checks.
            dir = e.velX > 0.01f ? 1 : (e.velX < -0.01f ? -1 : 0);
        }

        if (grounded && dir != 0) {
            boolean passable = true;
            // The wall probe sits 0.12 ahead. The wall jump is asked first, and the dash only when
            // no jump was started.
            if (blocked.isBlocked(e.x + dir * 0.12f, e.y, e.width, e.height)) {
                passable = (wallJump != null && wallJump.canWallJump(e, in.speedScale, in.pursuing, in.plannedDx))
                        || (dash != null && dash.canDash(e, in.speedScale, in.pursuing, in.plannedDx, in.dy));
            } else if (support != null && !hasSupportAhead(e, dir, support)) {
                // hop is asked even while pursuing, so a pursuer may still hop a gap; if it does
                // not, it walks on and falls.
                passable = (hop != null && hop.canHop(e, in.speedScale, in.pursuing, in.plannedDx)) || in.pursuing;
            }
            // A turn is asked only of a unit that is not pursuing. When tryTurnAround refuses, the
            // unit keeps its velocity and walks into the wall or off the drop.
            if (!passable && !in.pursuing && turn != null && turn.tryTurnAround(e, cfg.turnDelay)) {
                // Keep the pace, now in the new facing.
                e.velX = probe != null
                        ? probe.computeVelocity(e, e.stackLimit >= 0 ? 1 : -1, false, Math.abs(e.velX))
                        : -e.velX;
            }
        }

        if (flying) {
            // dy is clamped to -1..1 first, so dy 3 with speedScale 1 aims for 4 and dy 0.5 aims
            // for 2. A flyer that is not pursuing eases toward hovering.
            float climb = in.pursuing ? MathUtils.clamp(in.dy, -1f, 1f) * FLY_CLIMB_SPEED * in.speedScale : 0f;
            e.velY = Steering2.easedLerp(e.velY, climb, dt, 0f);
        } else {
            // Example: from rest with dt 0.016, velY becomes -0.56, and it reaches -30 after about
            // 0.86 seconds of falling.
            e.velY = Math.max(e.velY - GRAVITY * dt, -MAX_FALL_SPEED);
        }

        // X moves before Y, each axis on its own, so a unit blocked sideways still falls and a
        // unit on the floor still walks. Only the blocked axis loses its velocity.
        if (moveAxis(e, e.velX * dt, true, blocked)) {
            e.velX = 0f;
        }
        if (moveAxis(e, e.velY * dt, false, blocked)) {
            e.velY = 0f;
        }
    }

    /** NPC kinds that do not fall: drones, airborne enemy types and the boss helicopter. */
    private static boolean isFlying(GameObject e) {
        if (e.flying) return true;
        return e.kind == EntityType.NPC && (EnemyTypes.isDrone(e.depth)
                || EnemyType.isAirborneTypeId(e.depth) || EnemyTypes.isBossHelicopter(e.depth));
    }

    /** True when a support cell lies under the body one step ahead, at feet level or one below. */
    private static boolean hasSupportAhead(GameObject e, int dir, SupportCheck support) {
        // Looks 0.2 past the half width in the heading; for example, x 5.0, width 0.8 and dir 1
        // give 5.6, which is cell 5.
        int cellX = MathUtils.floor(e.x + dir * (e.width * 0.5f + 0.2f));
        // The 0.08 offset puts the feet cell under a unit standing on a cell top, so y 3.0 gives
        // cell 2. Cell 1 is checked too, so a one-cell step down still counts as support.
        int feetY = MathUtils.floor(e.y - 0.08f);
        return support.isSupportCell(cellX, feetY) || support.isSupportCell(cellX, feetY - 1);
    }

    /**
     * Moves along one axis in steps of at most MAX_STEP and stops before the first blocked step.
     * Returns true when something was hit.
     */
    private static boolean moveAxis(GameObject e, float distance, boolean horizontal, BoundsTest blocked) {
        if (distance == 0f) return false;
        // Example: a distance of 0.5 takes ceil(2.5) = 3 steps of about 0.167 each.
        int steps = Math.max(1, MathUtils.ceil(Math.abs(distance) / MAX_STEP));
        float step = distance / steps;
        for (int i = 0; i < steps; i++) {
            float nx = horizontal ? e.x + step : e.x;
            float ny = horizontal ? e.y : e.y + step;
            // The unit stays at the last free position, so it can stop up to one step short of
            // contact.
            if (blocked.isBlocked(nx, ny, e.width, e.height)) return true;
            e.x = nx;
            e.y = ny;
        }
        return false;
    }
}
