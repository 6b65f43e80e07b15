/*
 * Prepares the current vehicle each frame before input is applied. It starts the host frame,
 * fetches the vehicle, applies the submarine and microcraft special cases, refreshes the vehicle
 * and releases grip for a grounded MECH. The returned vehicle can differ from the one first
 * fetched, because a microcraft step may change what currentVehicle reports, so the refresh and
 * the MECH check use the re-fetched one.
 */
package game.render;

/**
 * Prepares the current vehicle before input is applied; mutation goes through {@link SetupHost}.
 */
public final class VehicleSetup {
    public interface SetupHost {
        void beginFrame();
        GameObject currentVehicle();
        boolean isSubmerged(GameObject vehicle);
        void stepMicrocraft(GameObject vehicle, float steerAxis, float pitchAxis, float lookAxis, float boostAxis);
        void refreshVehicle(GameObject vehicle);
        void releaseGrip();
    }

    public static GameObject prepareVehicle(Player player, float sensorX, float sensorY, SetupHost host) {
        if (player == null || host == null) return null;
        host.beginFrame();
        GameObject vehicle = host.currentVehicle();
        if (isVehicleOfType(vehicle, VehicleType.SUBMARINE_POD) && !host.isSubmerged(vehicle)) {
            // Out of water, the submarine caps the player's vy at -8.5.
            player.vy = Math.min(player.vy, -8.5F);
        }
        if (isVehicleOfType(vehicle, VehicleType.MICROCRAFT)) {
            // Sensor X and Y drive the steer and pitch axes, while the player's velocity feeds the
            // look and boost axes.
            host.stepMicrocraft(vehicle, sensorX, sensorY, player.vx, player.vy);
            vehicle = host.currentVehicle();
        }
        host.refreshVehicle(vehicle);
        if (isVehicleOfType(vehicle, VehicleType.MECH) && player.onGround) {
            host.releaseGrip();
        }
        return vehicle;
    }

    private static boolean isVehicleOfType(GameObject vehicle, VehicleType type) {
        return vehicle != null && VehicleTypes.typeOf(vehicle.depth) == type;
    }
}
