package game.render;

public final class ShotPlanner {
    private ShotPlanner() {}

    public static final class Emission {
        public final int count;
        public final float x;
        public final float y;

        public Emission(int count, float x, float y) {
            this.count = count;
            this.x = x;
            this.y = y;
        }
    }

    public static Emission planEmission(GameObject vehicle, float targetDx, float targetDy, float lastDx, float lastDy, float targetX, float targetY, float playerX, float playerY, float combatRange, int maxShots) {
        if (vehicle == null || maxShots <= 0) return null;
        float targetDistance = (float) Math.sqrt(targetDx * targetDx + targetDy * targetDy);
        // The target must be at least 5.5 away and at least 2.6 farther than the last offset.
        if (targetDistance < 5.5f) return null;
        float lastDistance = (float) Math.sqrt(lastDx * lastDx + lastDy * lastDy);
        if (targetDistance - lastDistance < 2.6f) return null;

        float horizontal = Math.abs(targetDx);
        float vertical = Math.abs(targetDy);
        float lastHorizontal = Math.abs(lastDx);
        float lastVertical = Math.abs(lastDy);
        // One axis must reach 3.8, with the previous offset on that axis at most 32% of it.
        boolean directionalTarget = (horizontal >= 3.8f && lastHorizontal <= horizontal * 0.32f)
            || (vertical >= 3.8f && lastVertical <= vertical * 0.32f);
        if (!directionalTarget) return null;

        float ratio = clampUnit(targetDistance / Math.max(1f, combatRange));
        // Scales with distance over range, where range is at least 1. Count is at least 1. With 6
        // shots, distance 10 and range 20, the count is 3.
        int count = Math.max(1, Math.round(maxShots * ratio));

        // Uses the vertical sign when dx is 0. A signum of 0 puts the exit at the centre.
        float side = Math.signum(targetDx == 0f ? targetDy : targetDx);
        float exitX = vehicle.x + side * vehicle.width * 0.22f;
        float exitY = vehicle.y + vehicle.height * 0.52f;

        return new Emission(count, exitX, exitY);
    }

    public static float scaleByTuning(float value, VehicleTuning config) {
        // The scale floor of 0.2 holds even for tiny config values. The result is never below 1.
        float scale = config == null ? 1f : Math.max(0.2f, config.widthScale * config.speedScale);
        return Math.max(1f, value * scale);
    }

    private static float clampUnit(float value) {
        if (value <= 0f) return 0f;
        if (value >= 1f) return 1f;
        return value;
    }
}
