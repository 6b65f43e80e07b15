/*
 * Advances a vehicle's fuel and durability by one step. The fractional accumulator lifeTimer turns
 * a continuous burn rate into whole-unit changes of kills, which are bounded by 0 and deaths.
 * scoreTime drains by a load-dependent penalty, clamped to [0, rangeX]. The result reports whether
 * the units ran out or durability reached zero.
 */
package game.render;

import com.badlogic.gdx.math.MathUtils;

public final class VehicleStep {
    private VehicleStep() {}

    /**
     * finished is true when either depleted or stalled is true.
     */
    public static final class StepResult {
        public final boolean depleted;
        private boolean stalled;
        public final boolean finished;

        private StepResult(boolean depleted, boolean stalled) {
            this.depleted = depleted;
            this.stalled = stalled;
            finished = depleted || stalled;
        }

        public static StepResult of(boolean depleted, boolean stalled) {
            return new StepResult(depleted, stalled);
        }
    }

    public static StepResult update(GameObject vehicle, float dt, float inputX, float inputY, float surfaceContact, boolean grounded, float terrainHeight) {
        // A null vehicle or non-positive dt returns a neutral result and changes nothing.
        if (vehicle == null || dt <= 0f) return StepResult.of(false, false);

        float absInputX = Math.abs(inputX);
        float absInputY = Math.abs(inputY);
        boolean mounted = surfaceContact >= 0.3f;
        // Terrain height divided by 38, clamped to [0, 2.2].
        float movementRate = MathUtils.clamp(terrainHeight / Math.max(1f, 38f), 0f, 2.2f);
        // Being mounted needs a surface contact of at least 0.3. Mounted and grounded, the burn is
        // 0.62 scaled by input; for example, inputs (1, 0) give 0.62 × 1.28 ≈ 0.79 per second.
        // Otherwise the burn is 1.8 less 0.35 recovery, so 1.45 per second net.
        float fuelBurn = mounted && grounded ? 0.62f * (1f + (absInputX + absInputY) * 0.28f) : 1.8f;
        float fuelBurnPenalty = mounted && grounded ? 0.24f + movementRate * 0.95f + (absInputX + absInputY) * 0.85f : 2.8f;
        float fuelRecovery = mounted && grounded ? 0f : 0.35f;
        // Durability recovers only when mounted, grounded and on terrain lower than 5.5.
        float durabilityRecovery = mounted && grounded && terrainHeight < 5.5f ? 0.75f : 0f;

        // Whole units are taken from or given back to the counter as the accumulator crosses +/-1.
        vehicle.lifeTimer += (fuelBurn - fuelRecovery) * dt;
        // Both loops stop at their bound, 0 or deaths, so the accumulator can stay beyond ±1 while
        // capped.
        while (vehicle.lifeTimer >= 1f && vehicle.kills > 0) {
            vehicle.lifeTimer -= 1f;
            vehicle.kills -= 1;
        }
        while (vehicle.lifeTimer <= -1f && vehicle.kills < vehicle.deaths) {
            vehicle.lifeTimer += 1f;
            vehicle.kills += 1;
        }

        // Example: dt 0.5, penalty 2.8 and no recovery lower scoreTime by 1.4. Anything at or
        // below 0.001 counts as stalled.
        vehicle.scoreTime = Math.max(0f, Math.min(vehicle.rangeX, vehicle.scoreTime - dt * fuelBurnPenalty + dt * durabilityRecovery));
        boolean depleted = vehicle.kills <= 0;
        boolean stalled = vehicle.scoreTime <= 0.001f;
        return StepResult.of(depleted, stalled);
    }
}
