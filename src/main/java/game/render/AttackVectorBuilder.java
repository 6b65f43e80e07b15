/*
 * Normalizes the aim direction, rotates it by a random spread angle, and packs the result with the
 * inherited speed and the cooldown multiplier into an immutable AttackVector.
 */
package game.render;

import com.badlogic.gdx.math.MathUtils;

/**
 * Shot vector for an enemy's plain (non-launcher) attack (AttackExecutor).
 */
public final class AttackVectorBuilder {
    private AttackVectorBuilder() {
    }

    public static final class AttackVector {
        /** Shot direction after spread, unit length. */
        public final float vx;
        public final float vy;
        /** Speed the shot inherits from the shooter's motion along that direction. */
        public final float vz;
        public final boolean active;
        /** Cooldown multiplier. */
        public final float scale;

        AttackVector(float vx, float vy, float vz, boolean active, float scale) {
            this.vx = vx;
            this.vy = vy;
            this.vz = vz;
            this.active = active;
            this.scale = scale;
        }
    }

    /**
     * A direction under 0.0001 long gives an inactive vector. Otherwise the direction is turned by
     * a random angle of up to baseSpread × spreadScale × the mean of spreadScaleX and spreadScaleY
     * / accuracy radians either way (accuracy floored at 0.1); a precise shot gets no spread. vz is
     * inheritFactor times the shooter's velocity along the shot. The cooldown multiplier is
     * delayScale, floored at minScale. weapon, hasSpec and the target point are not read.
     */
    public static AttackVector buildAttackVector(boolean precise, WeaponType weapon, boolean hasSpec,
                                                 float spreadScale, float accuracy, float delayScale,
                                                 float dirX, float dirY, float shooterVelX, float shooterVelY,
                                                 float targetX, float targetY, float inheritFactor,
                                                 float spreadScaleX, float spreadScaleY, float baseSpread, float minScale) {
        // Computed before the length check, so even an inactive vector carries the cooldown
        // multiplier.
        float scale = Math.max(minScale, delayScale);
        float len = (float) Math.sqrt(dirX * dirX + dirY * dirY);
        // Written as a negated >= so that a NaN length also takes the inactive path.
        if (!(len >= 0.0001f)) {
            return new AttackVector(0f, 0f, 0f, false, scale);
        }
        float ux = dirX / len;
        float uy = dirY / len;
        // Example: baseSpread 0.1, spreadScale 1, spreadScaleX 1, spreadScaleY 0.5 and accuracy
        // 0.05 (floored to 0.1) give 0.1 × 1 × 0.75 / 0.1 = 0.75 radians.
        float spread = precise ? 0f
                : baseSpread * spreadScale * (spreadScaleX + spreadScaleY) * 0.5f / Math.max(0.1f, accuracy);
        float angle = MathUtils.random(-spread, spread);
        float cos = MathUtils.cos(angle);
        float sin = MathUtils.sin(angle);
        // A plain 2D rotation, so the unit length of (ux, uy) is kept.
        float vx = ux * cos - uy * sin;
        float vy = ux * sin + uy * cos;
        // Dot product of shooter velocity and shot direction: velocity (2, 0), shot (1, 0) and
        // inheritFactor 0.5 give vz 1. A shooter moving away from the shot direction gives a
        // negative value.
        float inherited = (shooterVelX * vx + shooterVelY * vy) * inheritFactor;
        return new AttackVector(vx, vy, inherited, true, scale);
    }
}
