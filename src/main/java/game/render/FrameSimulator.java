/*
 * Runs one player frame. It resolves movement input, lets vehicle control override it, steps
 * player physics with the hazard tuning and notifies the context. It then prepares vehicle state
 * from the pre-physics velocity and updates the camera pose. One SimulationResult per instance is
 * reset and reused on every call, so callers must read it before the next simulate.
 */
package game.render;

public final class FrameSimulator {
    private final MovementResolver trajectory = new MovementResolver();
    private final VehicleController boulderStepper = new VehicleController();
    private final VehicleSetup trailTracker = new VehicleSetup();
    private final PoseCalculator cameraRig = new PoseCalculator();
    private final SimulationResult result = new SimulationResult();

    /**
     * Supplied by the caller: whether the scene is active, the boulder passed to vehicle control,
     * the hazard tuning, and a hook that runs after physics with the final inputs.
     */
    public interface SimulationContext {
        boolean isActive();
        GameObject getBoulder();
        VehicleTuning getHazards();
        void onStepApplied(float delta, float moveX, float jumpValue, float moveZ,
                           boolean braking, boolean jumping);
    }

    public FrameSimulator() {
    }

    public final SimulationResult simulate(Player player,
                              StatusEffects.EffectState movementState,
                              ChunkManager world,
                              float delta,
                              float scrollY,
                              float cameraFallbackX,
                              boolean left,
                              boolean right,
                              boolean jumpHeld,
                              boolean dive,
                              boolean fly,
                              boolean climbing,
                              long nowMs,
                              CooldownTimer cooldownTimer,
                              VehicleController.VehicleHost vehicleHost,
                              VehicleSetup.SetupHost setupHost,
                              PoseCalculator.PoseSink poseSink,
                              SimulationContext context) {
        // Resetting first means an early return still reports active false, zero camera values and
        // timeMillis equal to nowMs.
        resetResult(nowMs);
        if (player == null || world == null || context == null) {
            return result;
        }

        // Health, grounded flag, vertical speed and position are captured before physics so the
        // pose update can compare before and after.
        int prevHealth = player.health;
        boolean prevGrounded = player.onGround;
        boolean active = context.isActive();
        float startVelocityY = player.vy;
        float playerX1 = player.getCenterX();
        float playerY1 = player.y;

        // The camera target is the position before physics.
        result.active = true;
        result.cameraTargetX = playerX1;
        result.cameraTargetY = playerY1;

        MovementResolver.MoveResult move = trajectory.compute(player, movementState, cameraFallbackX,
                left, right, dive, jumpHeld, fly, climbing);
        float moveX = move.moveX;
        float moveZ = move.moveZ;
        float jump = move.moveY;
        boolean jumped = move.jump;
        boolean isClimbing = move.crouch;

        // Vehicle control can replace the movement, jump and climbing values. Its throttle is the
        // vertical key axis (physics' aimY); the aim tilt (moveZ) stays the movement step's.
        // Its jumpHeld is the held jump key, which drains the mech's jets.
        VehicleController.ControlState control = boulderStepper.applyInput(context.getBoulder(), player,
                delta, moveX, jump, jumpHeld, fly, jumped, isClimbing, nowMs, cooldownTimer, vehicleHost);
        moveX = control.steer;
        jump = control.throttle;
        jumped = control.jumping;
        isClimbing = control.braking;
        // timeMillis is overwritten with the control's vehicleId, replacing the nowMs stored by
        // resetResult.
        result.timeMillis = control.vehicleId;

        VehicleTuning environmentRules = context.getHazards();
        // Velocity is captured before the physics step because prepareVehicle runs after it.
        float preVx = player.vx;
        float preVy = player.vy;
        // A null hazard tuning falls back to VehicleTuning.DEFAULT.
        player.updatePhysics(world, delta, moveX, moveZ, jump, isClimbing, jumped,
                environmentRules == null ? VehicleTuning.DEFAULT : environmentRules);
        context.onStepApplied(delta, moveX, jump, moveZ, isClimbing, jumped);

        VehicleSetup.prepareVehicle(player, preVx, preVy, setupHost);

        PoseCalculator.PoseState pose = cameraRig.update(player, delta, scrollY, prevHealth, prevGrounded,
                active, startVelocityY, playerX1, poseSink);
        // hitWall reports the pose's grounded flag.
        result.hitWall = pose.grounded;
        result.cameraOffsetX = pose.offsetX;
        result.cameraOffsetY = pose.offsetY;
        return result;
    }

    private void resetResult(long nowMs) {
        result.active = false;
        result.hitWall = false;
        result.cameraTargetX = 0.0f;
        result.cameraTargetY = 0.0f;
        result.cameraOffsetX = 0.0f;
        result.cameraOffsetY = 0.0f;
        result.timeMillis = nowMs;
    }

    /**
     * The package-private constructor means only this package creates results.
     */
    public static final class SimulationResult {
        public boolean active;
        public boolean hitWall;
        public float cameraTargetX;
        public float cameraTargetY;
        public float cameraOffsetX;
        public float cameraOffsetY;
        public long timeMillis;

        SimulationResult() {
        }
    }
}
