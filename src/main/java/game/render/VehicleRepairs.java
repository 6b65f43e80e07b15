/*
 * Restores a vehicle's hull in per-type steps up to a maximum. The maximum is ticks when positive,
 * and otherwise the type's hull capacity. The first repair writes that maximum into ticks, so
 * later repairs keep using it.
 */
package game.render;

public final class VehicleRepairs {
    private VehicleRepairs() {
    }

    public static boolean isDamaged(GameObject vehicle) {
        // Vehicles that are inactive or at zero health are never reported as damaged.
        if (!isVehicle(vehicle) || !vehicle.active || vehicle.health <= 0) {
            return false;
        }
        int max = effectiveMaxHull(vehicle);
        return vehicle.health < max;
    }

    public static int repairVehicle(GameObject vehicle) {
        if (!isVehicle(vehicle) || vehicle.health <= 0) {
            return 0;
        }
        // Example: a hover tank with health 100 and ticks 0 gets max 112 written to ticks. It is
        // missing 12 and its step is 20, so it gains 12 and 12 is returned.
        int max = ensureMaxHull(vehicle);
        int missing = Math.max(0, max - vehicle.health);
        if (missing <= 0) {
            return 0;
        }
        int amount = Math.min(missing, repairStepFor(vehicle.depth));
        vehicle.health = Math.min(max, vehicle.health + amount);
        return amount;
    }

    public static int repairTicks(GameObject vehicle) {
        if (!isVehicle(vehicle)) {
            // Anything that is not a vehicle gets the same 12 as the default type case.
            return 12;
        }
        return repairTicksFor(vehicle.depth);
    }

    public static int effectiveMaxHull(GameObject vehicle) {
        if (!isVehicle(vehicle)) {
            return 0;
        }
        return vehicle.ticks > 0 ? vehicle.ticks : VehicleTypes.hullCapacity(vehicle.depth);
    }

    private static int ensureMaxHull(GameObject vehicle) {
        int max = effectiveMaxHull(vehicle);
        if (max <= 0) {
            // The floor of 1 keeps the value written to ticks positive.
            max = 1;
        }
        if (vehicle.ticks <= 0) {
            vehicle.ticks = max;
        }
        return max;
    }

    private static int repairStepFor(int depth) {
        return switch (VehicleTypes.typeOf(depth)) {
            case MICROCRAFT -> 6;
            case SUBMARINE_POD -> 18;
            case HOVER_TANK -> 20;
            case EARTHDRILL -> 24;
            case MECH -> 28;
            default -> 12;
        };
    }

    private static int repairTicksFor(int depth) {
        return switch (VehicleTypes.typeOf(depth)) {
            case MICROCRAFT -> 6;
            case SUBMARINE_POD -> 12;
            case HOVER_TANK -> 14;
            case EARTHDRILL -> 16;
            case MECH -> 18;
            default -> 12;
        };
    }

    public static boolean isVehicle(GameObject vehicle) {
        return vehicle != null && vehicle.kind == EntityType.VEHICLE;
    }
}
