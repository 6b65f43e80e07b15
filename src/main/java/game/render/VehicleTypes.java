/*
 * Maps a vehicle's depth value to one of five types and holds the per-type tables other classes
 * read: display name, size and speed multipliers, tuning, hull, ammo, fuel and handling rate.
 * typeOf is the single mapping, and every public lookup switches on its result, so the tables
 * agree on which type a depth means. The private hash helpers reduce a seed, chunk coordinates and
 * a salt to the same 0–4 range.
 */
package game.render;

public final class VehicleTypes {
    /**
     * These indices match the cases in typeOf.
     */
    private static int MICROCRAFT_INDEX = 0;
    private static int EARTHDRILL_INDEX = 1;
    private static int MECH_INDEX = 2;
    private static int HOVER_TANK_INDEX = 3;
    private static int SUBMARINE_POD_INDEX = 4;
    private static int TYPE_COUNT = 5;
    private static final float MICROCRAFT_SIZE_SCALE = 1.06f;
    private static final float MICROCRAFT_SPEED_SCALE = 0.72f;
    private static final float HOVER_TANK_SIZE_SCALE = 1.64f;
    private static final float HOVER_TANK_SPEED_SCALE = 0.92f;
    private static final float SUBMARINE_POD_SIZE_SCALE = 1.58f;
    private static final float SUBMARINE_POD_SPEED_SCALE = 0.86f;
    private static final float EARTHDRILL_SIZE_SCALE = 1.48f;
    private static final float EARTHDRILL_SPEED_SCALE = 0.90f;
    private static final float MECH_SIZE_SCALE = 1.34f;
    private static final float MECH_SPEED_SCALE = 1.30f;

    private VehicleTypes() {
    }

    private static int typeFromHash(long hash) {
        // Folding the high bits into the low ones before the modulo lets all 64 bits affect the
        // result. floorMod keeps it in 0–4 even for negative hashes.
        return Math.floorMod((int) (hash ^ (hash >>> 33)), 5);
    }

    private static int typeHash(long worldSeed, int snappedCx, int snappedCy, long saltVariant) {
        long h = Hashing.hash(worldSeed ^ 0x57C2D8A1L, snappedCx, snappedCy);
        // The salt is split into its low and high 32-bit halves so both halves feed the hash.
        h = Hashing.hash(h ^ 0x319FA2B7L, (int) saltVariant, (int) (saltVariant >>> 32));
        return Math.floorMod((int) (h ^ (h >>> 33)), 5);
    }

    public static VehicleType typeOf(int depth) {
        // floorMod maps negative depths into 0–4 too: depth −1 gives 4, the submarine pod, and
        // depth 7 gives 2, the mech.
        return switch (Math.floorMod(depth, 5)) {
            case 1 -> VehicleType.EARTHDRILL;
            case 2 -> VehicleType.MECH;
            case 3 -> VehicleType.HOVER_TANK;
            case 4 -> VehicleType.SUBMARINE_POD;
            default -> VehicleType.MICROCRAFT;
        };
    }

    public static String typeName(int depth) {
        return switch (typeOf(depth)) {
            case HOVER_TANK -> "HOVER TANK";
            case SUBMARINE_POD -> "SUB POD";
            case EARTHDRILL -> "EARTHDRILL";
            case MECH -> "MECH";
            default -> "MICROCRAFT";
        };
    }

    public static float scaleSize(float baseSize, int depth) {
        float sizeScale = switch (typeOf(depth)) {
            case HOVER_TANK -> HOVER_TANK_SIZE_SCALE;
            case SUBMARINE_POD -> SUBMARINE_POD_SIZE_SCALE;
            case EARTHDRILL -> EARTHDRILL_SIZE_SCALE;
            case MECH -> MECH_SIZE_SCALE;
            default -> MICROCRAFT_SIZE_SCALE;
        };
        float minSize = 2.8f;
        float maxSize = 6.8f;
        // For a hover tank, base 4 gives 6.56, but base 5 gives 8.2, which is clamped to 6.8.
        return clamp(baseSize * sizeScale, minSize, maxSize);
    }

    public static float scaleSpeed(float baseSpeed, int depth) {
        float speedScale = switch (typeOf(depth)) {
            case HOVER_TANK -> HOVER_TANK_SPEED_SCALE;
            case SUBMARINE_POD -> SUBMARINE_POD_SPEED_SCALE;
            case EARTHDRILL -> EARTHDRILL_SPEED_SCALE;
            case MECH -> MECH_SPEED_SCALE;
            default -> MICROCRAFT_SPEED_SCALE;
        };
        float minSpeed = 2.4f;
        float maxSpeed = 7.4f;
        // For a microcraft, base 3 gives 2.16, which is raised to the 2.4 floor.
        return clamp(baseSpeed * speedScale, minSpeed, maxSpeed);
    }

    public static float clamp(float value, float min, float max) {
        // If min is greater than max, this returns min.
        return Math.max(min, Math.min(max, value));
    }

    public static VehicleTuning specOf(int depth) {
        // The hover tank passes four more constructor values than the other types, and the default
        // passes only the first eight.
        return switch (typeOf(depth)) {
            case MICROCRAFT -> new VehicleTuning(1.30f, 1.24f, 1.0f, false, true, 8.4f, 8.8f, 1.45f, 0.44f, 1.95f, 1.30f, 0.35f);
            case HOVER_TANK -> new VehicleTuning(0.98f, 1.08f, 1.00f, false, true, 9.4f, 9.8f, 1.24f, 0.95f, 1.30f, 1.85f, -0.55f, 3, 1.12f, 18.0f, 32.0f);
            case SUBMARINE_POD -> new VehicleTuning(1.02f, 1.10f, 1.00f, false, true, 7.8f, 7.0f, 1.12f, 1.55f, 0.86f, 2.05f, -1.10f);
            case EARTHDRILL -> new VehicleTuning(0.92f, 1.06f, 1.00f, false, false, 12.0f, 12.0f, 1.00f, 0.38f, 1.42f, 0.72f, 1.15f);
            case MECH -> new VehicleTuning(0.98f, 1.12f, 1.35f, true, false, 12.0f, 12.0f, 1.00f, 0.52f, 1.30f, 0.86f, 0.70f);
            default -> new VehicleTuning(1.30f, 1.24f, 1.0f, false, true, 8.4f, 8.8f, 1.45f);
        };
    }

    public static int hullCapacity(int depth) {
        return switch (typeOf(depth)) {
            case HOVER_TANK -> 112;
            case SUBMARINE_POD -> 96;
            case EARTHDRILL -> 140;
            case MECH -> 165;
            // The default case covers the microcraft, with hull 20.
            default -> 20;
        };
    }

    public static int ammoCapacity(int depth) {
        return switch (typeOf(depth)) {
            case HOVER_TANK -> 180;
            case SUBMARINE_POD -> 150;
            // An ammo capacity of 0 makes VehicleResources clear the ammo fields for every
            // earthdrill.
            case EARTHDRILL -> 0;
            case MECH -> 240;
            default -> 280;
        };
    }

    public static float fuelCapacity(int depth) {
        return switch (typeOf(depth)) {
            case HOVER_TANK -> 300f;
            case SUBMARINE_POD -> 180f;
            case EARTHDRILL -> 320f;
            case MECH -> 360f;
            default -> 420f;
        };
    }

    public static float handlingRate(int depth, float baseRate) {
        // Each type has its own floor. A mech with base 1.0 gets 0.035, but base 0.4 gives 0.014,
        // which is raised to 0.02.
        return switch (typeOf(depth)) {
            case MICROCRAFT -> Math.max(0.06f, baseRate * 0.34f);
            case HOVER_TANK -> Math.max(0.04f, baseRate * 0.22f);
            case SUBMARINE_POD -> Math.max(0.02f, baseRate * 0.16f);
            case EARTHDRILL -> Math.max(0.08f, baseRate * 0.34f);
            case MECH -> Math.max(0.02f, baseRate * 0.035f);
            default -> Math.max(0.06f, baseRate * 0.34f);
        };
    }
}
