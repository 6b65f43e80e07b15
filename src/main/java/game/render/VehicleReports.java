/*
 * Turns a vehicle plus heat and depth readings into a Status of ratios, visibility flags and a
 * two-letter mode label for display. fillStatus writes into a caller-supplied Status so one
 * instance can be reused; buildStatus allocates a fresh one. Every ratio is clamped to [0, 1]. A
 * null vehicle gives zero ratios, hidden health, ammo and fuel, and the "EN" label.
 */
package game.render;

public final class VehicleReports {
    private VehicleReports() {
    }

    private static Status buildStatus(GameObject vehicle, float currentHeat, float maxHeat, float overdrive, float effectiveMaxHeat,
                                      float depthLimit, float criticalDepth) {
        Status out = new Status();
        return fillStatus(out, vehicle, currentHeat, maxHeat, overdrive, effectiveMaxHeat, depthLimit, criticalDepth);
    }

    public static Status fillStatus(Status out, GameObject vehicle, float currentHeat, float maxHeat, float overdrive,
                                    float effectiveMaxHeat, float depthLimit, float criticalDepth) {
        // A null target throws instead of allocating, so callers must supply their own instance.
        if (out == null) {
            throw new IllegalArgumentException("result must not be null");
        }
        boolean vehiclePresent = vehicle != null;
        VehicleType type = vehicle == null ? null : VehicleTypes.typeOf(vehicle.depth);
        // Pressure shows for any present vehicle except the submarine pod.
        boolean pressurize = vehicle != null && type != VehicleType.SUBMARINE_POD;
        // A maximum of zero or less gives 0 instead of dividing. For example, 30 of 120 heat gives
        // 0.25.
        float heatRatio = maxHeat <= 0.0f ? 0.0f : clamp01(currentHeat / maxHeat);
        boolean overdriveVisible = overdrive > 0.001f;
        boolean isMech = type == VehicleType.MECH;
        // Only a mech with a positive depthLimit gets a ratio, effectiveMaxHeat / depthLimit; all
        // others get 0.
        float overdriveRatio = isMech && !(depthLimit <= 0.0f) ? clamp01(effectiveMaxHeat / depthLimit) : 0.0f;
        boolean depthForeman = isMech && criticalDepth > 0.001f;
        float healthRatio = 0.0f;
        if (vehicle != null) {
            // Same max-hull rule as VehicleRepairs.effectiveMaxHull. A max of zero or less shows
            // full health rather than dividing by zero.
            int max = vehicle.ticks > 0 ? vehicle.ticks : VehicleTypes.hullCapacity(vehicle.depth);
            healthRatio = max <= 0 ? 1.0f : clamp01((float) vehicle.health / (float) max);
        }
        // Ammo is kills over deaths and fuel is scoreTime over rangeX, and each is shown only when
        // its denominator is positive.
        boolean hasAmmo = vehicle != null && vehicle.deaths > 0;
        float ammoRatio = hasAmmo ? clamp01((float) vehicle.kills / (float) vehicle.deaths) : 0.0f;
        boolean hasFuel = vehicle != null && vehicle.rangeX > 0.0f;
        float fuelRatio = hasFuel ? clamp01(vehicle.scoreTime / vehicle.rangeX) : 0.0f;
        String modeLabel = type == VehicleType.EARTHDRILL ? "FU" : type == VehicleType.SUBMARINE_POD ? "PR" : "EN";
        // Argument order matters: isMech fills showSafeDepth and vehiclePresent fills showHealth.
        return out.set(heatRatio, pressurize, overdriveVisible, overdriveRatio, isMech, depthForeman, healthRatio,
            vehiclePresent, ammoRatio, hasAmmo, fuelRatio, hasFuel, modeLabel);
    }

    private static float clamp01(float value) {
        if (value <= 0.0f) {
            return 0.0f;
        }
        if (value >= 1.0f) {
            return 1.0f;
        }
        return value;
    }

    /**
     * Public mutable fields read by the display; set overwrites every one of them and returns
     * this.
     */
    public static final class Status {
        public float heatRatio;
        public boolean showPressure;
        public boolean showOverdrive;
        public float overdriveRatio;
        public boolean showSafeDepth;
        public boolean showDepthForeman;
        public boolean showHealth;
        public float healthRatio;
        public boolean showAmmo;
        public float ammoRatio;
        public boolean showFuel;
        public float fuelRatio;
        public String modeLabel;

        Status set(float heatRatio, boolean showPressure, boolean showOverdrive, float overdriveRatio,
                   boolean showSafeDepth, boolean showDepthForeman, float healthRatio,
                   boolean showHealth, float ammoRatio, boolean showAmmo, float fuelRatio,
                   boolean showFuel, String modeLabel) {
            this.heatRatio = heatRatio;
            this.showPressure = showPressure;
            this.showOverdrive = showOverdrive;
            this.overdriveRatio = overdriveRatio;
            this.showSafeDepth = showSafeDepth;
            this.showDepthForeman = showDepthForeman;
            this.showHealth = showHealth;
            this.healthRatio = healthRatio;
            this.showAmmo = showAmmo;
            this.ammoRatio = ammoRatio;
            this.showFuel = showFuel;
            this.fuelRatio = fuelRatio;
            this.modeLabel = modeLabel;
            return this;
        }
    }
}
