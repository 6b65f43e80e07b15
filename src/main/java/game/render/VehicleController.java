/*
 * Turns one frame of raw vehicle input into a reused ControlState. applyInput copies the axes and
 * flags, handles a lost or changed vehicle through the VehicleHost, then clears inputs by vehicle
 * type, host traction and MECH timer state. The host answers the submersion, movement and traction
 * checks and receives the reset, dirty, blocked and recoil callbacks. CooldownTimer fields carry
 * the MECH countdowns across calls. The same ControlState object is returned every call and
 * overwritten by the next one.
 */
package game.render;

/**
 * Coordinates vehicle input state; gameplay mutation stays behind {@link VehicleHost}.
 */
public final class VehicleController {
    public interface VehicleHost {
        void syncVehicle(GameObject vehicle);
        boolean isSubmerged(GameObject vehicle);
        boolean allowMovement(GameObject vehicle, float dt, float steer, float throttle);
        boolean hasTraction(GameObject vehicle, float wear);
        void onBlocked(GameObject vehicle);
        void applyRecoil(GameObject vehicle);
        void resetTimers();
        void markDirty();
    }

    public static final class ControlState {
        public float steer;
        public float throttle;
        public boolean jumping;
        public boolean braking;
        public long vehicleId;

        ControlState() {}
    }

    private final ControlState state = new ControlState();

    /**
     * If player, timers or host is null, the returned state just mirrors the raw arguments.
     */
    public ControlState applyInput(GameObject vehicle, Player player, float dt, float steer, float throttle, boolean jumpHeld, boolean attackHeld, boolean jumping, boolean braking, long lastVehicleId, CooldownTimer timers, VehicleHost host) {
        state.steer = steer;
        state.throttle = throttle;
        state.jumping = jumping;
        state.braking = braking;
        state.vehicleId = lastVehicleId;
        if (player == null || timers == null || host == null) return state;
        if (vehicle == null) {
            // The reset runs only when lastVehicleId is non-negative, so passing back the returned
            // -1 keeps it from repeating.
            if (lastVehicleId >= 0L) {
                state.vehicleId = -1L;
                host.resetTimers();
                host.markDirty();
                timers.reset();
            }
            return state;
        }

        host.syncVehicle(vehicle);
        // A different vehicle.id marks the host dirty and restarts timers.
        if (lastVehicleId != vehicle.id) {
            state.vehicleId = vehicle.id;
            host.markDirty();
            timers.reset();
        }

        VehicleType type = VehicleTypes.typeOf(vehicle.depth);
        // Steering beyond a 0.08 dead zone stores a sign of 1 or -1 in stackLimit. Inside the dead
        // zone the previous value is kept.
        if (state.steer > 0.08F) vehicle.stackLimit = 1;
        else if (state.steer < -0.08F) vehicle.stackLimit = -1;

        if (type == VehicleType.HOVER_TANK) {
            state.throttle = 0.0F;
            state.jumping = false;
            state.braking = false;
        }
        if (type == VehicleType.SUBMARINE_POD) {
            if (!host.isSubmerged(vehicle)) {
                // Only positive throttle is clamped, so a surfaced pod may still steer and
                // reverse.
                if (state.throttle > 0.0F) state.throttle = 0.0F;
                state.jumping = false;
                state.braking = false;
            }
            if (!host.allowMovement(vehicle, dt, state.steer, state.throttle)) {
                state.steer = 0.0F;
                state.throttle = 0.0F;
                state.jumping = false;
                state.braking = false;
            }
        }

        // Wear scales with load. For example, an EARTHDRILL with steer 0.5, throttle -1 and dt
        // 0.02 gives 0.58 * 1.5 * 0.02 = 0.0174.
        float load = Math.abs(state.steer) + Math.abs(state.throttle);
        if (load > 0.001F && type != VehicleType.SUBMARINE_POD) {
            float wear = speedFactorFor(type) * load * dt;
            if (!host.hasTraction(vehicle, wear)) {
                state.steer = 0.0F;
                state.throttle = 0.0F;
                state.jumping = false;
                state.braking = false;
            }
        }

        if (type == VehicleType.MECH) {
            // When flashTime reaches zero, cycleTime refills to 2.70. For example, flashTime 0.01
            // with dt 0.02 clamps to 0 and triggers the refill.
            if (timers.flashTime > 0.0F) {
                timers.flashTime = Math.max(0.0F, timers.flashTime - Math.max(0.0F, dt));
                if (timers.flashTime <= 0.0F) timers.cycleTime = 2.70F;
            }
            // Holding jump in the air drains cycleTime at a traction cost of 7 per second. At
            // zero, flashTime 3.60 locks jumping and recoil fires once.
            if (!player.onGround && jumpHeld) {
                if (timers.flashTime > 0.0F || timers.cycleTime <= 0.0F) {
                    state.jumping = false;
                    state.braking = false;
                } else if (!host.hasTraction(vehicle, 7.0F * dt)) {
                    state.jumping = false;
                    state.braking = false;
                    if (attackHeld) host.onBlocked(vehicle);
                } else {
                    timers.cycleTime = Math.max(0.0F, timers.cycleTime - Math.max(0.0F, dt));
                    if (timers.cycleTime <= 0.0F) {
                        timers.cycleTime = 0.0F;
                        timers.flashTime = 3.60F;
                        state.jumping = false;
                        state.braking = false;
                        host.applyRecoil(vehicle);
                    }
                }
            }
        } else {
            timers.reset();
        }

        return state;
    }

    /**
     * Expresses the airborne MECH step through CooldownTimer helpers: an active timer blocks, and
     * a true tickCycle fires recoil.
     */
    private void applyTimedStep(GameObject vehicle, float dt, boolean attackHeld, CooldownTimer timers, VehicleHost host) {
        if (timers.isActive()) {
            state.jumping = false;
            state.braking = false;
            return;
        }
        if (!host.hasTraction(vehicle, 7.0F * dt)) {
            state.jumping = false;
            state.braking = false;
            if (attackHeld) host.onBlocked(vehicle);
            return;
        }
        if (timers.tickCycle(dt)) {
            state.jumping = false;
            state.braking = false;
            host.applyRecoil(vehicle);
        }
    }

    /**
     * Gives the wear multiplier per type, with 0.85 for any unlisted type. HOVER_TANK's 1.70 only
     * ever scales steering, because its throttle is zeroed earlier.
     */
    private static float speedFactorFor(VehicleType type) {
        if (type == VehicleType.MECH) return 0.65F;
        if (type == VehicleType.EARTHDRILL) return 0.58F;
        if (type == VehicleType.HOVER_TANK) return 1.70F;
        return 0.85F;
    }
}
