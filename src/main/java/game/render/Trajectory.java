/*
 * Aims a shot without keeping any state. computeTrajectory writes into a TrajectoryResult the
 * caller owns and may reuse. It turns the muzzle-to-target offset into a unit direction, turns
 * that direction by a random spread and scales it by a random speed. Both random parts come from
 * MathUtils, so two calls with equal arguments usually differ.
 */
package game.render;

import com.badlogic.gdx.math.MathUtils;

/**
 * Shot direction and velocity from a muzzle to a target, with spread from accuracy (UnitUpdater).
 */
public final class Trajectory {
    // Spread at accuracy 0, in degrees either way; accuracy 1 shoots straight.
    private static final float MAX_SPREAD_DEG = 30f;

    private Trajectory() {
    }

    /** Reused by its owner; each computeTrajectory call overwrites every field. */
    public static final class TrajectoryResult {
        public boolean valid;
        public int facing;
        public float velX;
        public float velY;
        public float dirX;
        public float dirY;
    }

    /**
     * A target under 0.0001 from the muzzle gives an invalid result with the facing unchanged.
     * Otherwise facing turns to the target once |dirX| exceeds 0.08, the direction is turned by a
     * random angle of up to (1 - accuracy) × 30 degrees either way, and the velocity is that
     * direction times speed times a random factor in [minSpeedScale, maxSpeedScale]. leadTime and
     * the three base speeds are not read.
     */
    public static void computeTrajectory(float originX, float originY, float targetX, float targetY, int facing,
                                         float accuracy, float leadTime, float baseSpeedA, float baseSpeedB,
                                         float speed, float baseSpeedC, float minSpeedScale, float maxSpeedScale,
                                         TrajectoryResult out) {
        // A null result object means nothing is written and nothing is returned.
        if (out == null) return;
        float dx = targetX - originX;
        float dy = targetY - originY;
        float len = (float) Math.sqrt(dx * dx + dy * dy);
        // The facing is copied first, so the invalid path below still reports the facing passed
        // in.
        out.facing = facing;
        // The negated test also sends a NaN length down this path, because NaN fails every
        // comparison.
        if (!(len >= 0.0001f)) {
            out.valid = false;
            out.velX = 0f;
            out.velY = 0f;
            out.dirX = 0f;
            out.dirY = 0f;
            return;
        }
        float ux = dx / len;
        float uy = dy / len;
        // A dead zone of 0.08 keeps the old facing for near-vertical shots, such as ux 0.05.
        if (ux > 0.08f) {
            out.facing = 1;
        } else if (ux < -0.08f) {
            out.facing = -1;
        }
        // Accuracy is clamped to [0, 1], so accuracy 0.5 gives a spread of 15 degrees and an angle
        // drawn from [-15, 15].
        float spread = (1f - MathUtils.clamp(accuracy, 0f, 1f)) * MAX_SPREAD_DEG;
        float angle = MathUtils.random(-spread, spread) * MathUtils.degreesToRadians;
        float cos = MathUtils.cos(angle);
        float sin = MathUtils.sin(angle);
        // A plain 2D rotation keeps the direction at unit length, so only shotSpeed sets the
        // velocity's size.
        out.dirX = ux * cos - uy * sin;
        out.dirY = ux * sin + uy * cos;
        // The bounds are sorted, so swapped scale limits still work: speed 10 with scales 0.9 and
        // 1.1 gives a speed between 9 and 11.
        float shotSpeed = speed * MathUtils.random(Math.min(minSpeedScale, maxSpeedScale), Math.max(minSpeedScale, maxSpeedScale));
        out.velX = out.dirX * shotSpeed;
        out.velY = out.dirY * shotSpeed;
        out.valid = true;
    }
}
