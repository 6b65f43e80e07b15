/*
 * Keeps a vehicle's ammo and fuel in GameObject fields. deaths holds the ammo cap and kills the
 * rounds left, rangeX holds the fuel cap and scoreTime the fuel left, and rangeY defaults to 0.70.
 * Both spend methods call refreshVehicle first. That refills a vehicle whose four values are all
 * non-positive to its type's capacities, and otherwise clamps current values into [0, cap]. A
 * spend then takes the whole amount or leaves the stock as it is.
 */
package game.render;

public final class VehicleResources {
    private VehicleResources() {
    }

    public static void resetVehicle(GameObject vehicle) {
        if (!isVehicle(vehicle)) {
            return;
        }
        // Negative type capacities are floored at 0.
        int ammoCap = Math.max(0, VehicleTypes.ammoCapacity(vehicle.depth));
        float fuelCap = Math.max(0.0f, VehicleTypes.fuelCapacity(vehicle.depth));
        vehicle.deaths = ammoCap;
        vehicle.rangeX = fuelCap;
        vehicle.kills = ammoCap;
        vehicle.scoreTime = fuelCap;
        vehicle.rangeY = 0.70f;
    }

    public static void refreshVehicle(GameObject vehicle) {
        if (!isVehicle(vehicle)) {
            return;
        }
        int ammoCap = Math.max(0, VehicleTypes.ammoCapacity(vehicle.depth));
        float fuelCap = Math.max(0.0f, VehicleTypes.fuelCapacity(vehicle.depth));
        // The vehicle is refilled only when all four values are non-positive. If any one is
        // positive, the values are kept and only clamped.
        boolean looksUninitialized = vehicle.deaths <= 0
            && vehicle.rangeX <= 0.0f
            && vehicle.kills <= 0
            && vehicle.scoreTime <= 0.0f;
        if (looksUninitialized) {
            resetVehicle(vehicle);
            return;
        }
        if (vehicle.rangeY <= 0.0f) {
            vehicle.rangeY = 0.70f;
        }
        clampAmmo(vehicle, ammoCap);
        clampFuel(vehicle, fuelCap);
    }

    public static boolean spendAmmo(GameObject vehicle, int amount) {
        // Non-positive amounts succeed at once, before the vehicle is checked, so a null vehicle
        // passes here.
        if (amount <= 0) {
            return true;
        }
        refreshVehicle(vehicle);
        if (!isVehicle(vehicle)) {
            return false;
        }
        // A stored cap of 0, as the earthdrill gets, means any positive spend fails.
        if (vehicle.deaths <= 0 || vehicle.kills < amount) {
            return false;
        }
        vehicle.kills = Math.max(0, vehicle.kills - amount);
        return true;
    }

    public static boolean spendFuel(GameObject vehicle, float amount) {
        if (amount <= 0.0f) {
            return true;
        }
        refreshVehicle(vehicle);
        if (!isVehicle(vehicle)) {
            return false;
        }
        if (vehicle.rangeX <= 0.0f) {
            return false;
        }
        // The 0.0001 tolerance lets a spend just above what remains succeed: with 5.0 left,
        // spending 5.00005 passes and leaves 0.
        if (vehicle.scoreTime + 0.0001f < amount) {
            return false;
        }
        vehicle.scoreTime = Math.max(0.0f, vehicle.scoreTime - amount);
        return true;
    }

    private static void clampAmmo(GameObject vehicle, int ammoCap) {
        // A type capacity of 0 clears both the cap and the rounds left, even if they were
        // positive.
        if (ammoCap == 0) {
            vehicle.deaths = 0;
            vehicle.kills = 0;
            return;
        }
        // Only a missing stored cap is replaced by the type cap. A positive stored cap is kept
        // even if it differs.
        if (vehicle.deaths <= 0) {
            vehicle.deaths = ammoCap;
        }
        if (vehicle.kills > vehicle.deaths) {
            vehicle.kills = vehicle.deaths;
        } else if (vehicle.kills < 0) {
            vehicle.kills = 0;
        }
    }

    private static void clampFuel(GameObject vehicle, float fuelCap) {
        if (fuelCap <= 0.0f) {
            vehicle.rangeX = 0.0f;
            vehicle.scoreTime = 0.0f;
            return;
        }
        if (vehicle.rangeX <= 0.0f) {
            vehicle.rangeX = fuelCap;
        }
        if (vehicle.scoreTime > vehicle.rangeX) {
            vehicle.scoreTime = vehicle.rangeX;
        } else if (vehicle.scoreTime < 0.0f) {
            vehicle.scoreTime = 0.0f;
        }
    }

    public static boolean isVehicle(GameObject vehicle) {
        return vehicle != null && vehicle.kind == EntityType.VEHICLE;
    }
}
