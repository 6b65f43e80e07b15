/*
 * Models how a carried object behaves, in three phases: the moment it is picked up, while it is
 * carried, and when it is thrown or dropped. lerpTowardsHolder eases the object toward a hand
 * point on the side of the player that faces the target, and keeps its velocity, stepTimer and
 * cooldown in step with that movement. throwAt either softens the object's motion or launches it
 * at the target cell. Speed limits come from FluidStateUtil and depend on the object's massClass.
 * tintForWeight shrinks the size scales of a VehicleTuning more strongly the heavier the held
 * object is.
 */
package game.render;

import com.badlogic.gdx.math.MathUtils;

public final class CarryPhysics {
    private CarryPhysics() {}

    /**
     * Outcome of throwAt. success is false only when the object or the thrower is null, and
     * powerful is true only for a powerful throw that went through.
     */
    public static final class ThrowResult {
        public final boolean success;
        public final boolean powerful;

        public ThrowResult(boolean success, boolean powerful) {
            this.success = success;
            this.powerful = powerful;
        }
    }

    /**
     * Returns a new tuning whose width, height and depth scales are multiplied by factors
     * interpolated by weight; all other fields are copied. A null tuning falls back to DEFAULT,
     * and a null held object returns the tuning unchanged. For a boulder, massClass 2 gives w =
     * 1.0, so the factors are 0.55, 0.46 and 0.38; class 0 gives w = 0.22, so the width factor is
     * 0.90 - 0.35 * 0.22 = 0.823.
     */
    public static VehicleTuning tintForWeight(VehicleTuning t, GameObject held) {
        VehicleTuning tuning = t == null ? VehicleTuning.DEFAULT : t;
        if (held == null) return tuning;
        int fillLevel = massClass(held);
        float w = weightFactor(fillLevel);
        if (w <= 0f) return tuning;
        float wScale = MathUtils.lerp(0.90f, 0.55f, w);
        float hScale = MathUtils.lerp(0.86f, 0.46f, w);
        float dScale = MathUtils.lerp(0.84f, 0.38f, w);
        return new VehicleTuning(
                tuning.widthScale * wScale, tuning.heightScale * hScale, tuning.depthScale * dScale,
                tuning.allowsJetpack, tuning.hovering, tuning.lowerRange, tuning.upperRange, tuning.speedScale);
    }

    /**
     * Class 2, which every boulder gets, and any unlisted value fall to the default of 1.0, the
     * strongest shrink.
     */
    private static float weightFactor(int fillLevel) {
        switch (fillLevel) {
            case 3: return 0.32f;
            case 1: return 0.66f;
            case 0: return 0.22f;
            default: return 1.0f;
        }
    }

    /**
     * Called at pickup so that a moving object settles into the hand. It keeps a quarter of its
     * velocity and 18% of its cooldown.
     */
    public static void dampen(GameObject held) {
        if (held == null) return;
        held.velX *= 0.25f;
        held.velY *= 0.25f;
        held.cooldown *= 0.18f;
    }

    public static void lerpTowardsHolder(GameObject held, Player player,
                                          float dt, int targetX, int targetY) {
        if (held == null || player == null || player.isDead()) return;
        float holderX = player.getCenterX();
        // Aims from a point at 56% of the player's height, roughly chest level, toward the centre
        // of the target cell.
        float holderY = player.y + player.profile.height * 0.56f;
        float dirX = targetX + 0.5f - holderX;
        float dirY = targetY + 0.5f - holderY;
        float dist2 = dirX * dirX + dirY * dirY;
        // A target closer than 0.05 units (0.05² = 0.0025) would give an unstable direction. The
        // aim then falls back to straight left or right, following the sign of the player's
        // horizontal velocity.
        if (dist2 < 0.0025f) { dirX = player.vx >= 0f ? 1f : -1f; dirY = 0f; dist2 = 1f; }
        float invLen = 1f / (float) Math.sqrt(dist2);
        float aimX = dirX * invLen; float aimY = dirY * invLen;
        // Places the object beyond both half-widths plus a 0.20 gap, so the object and the player
        // do not overlap.
        float offset = player.profile.width * 0.56f + held.width * 0.56f + 0.20f;
        float handX = holderX + aimX * offset;
        // The hand stays near mid-height and rises by up to 0.10 only when the aim points upward.
        float handY = player.y + player.profile.height * 0.50f + 0.04f + Math.max(0f, aimY) * 0.10f;
        // The 0.001 floor keeps the implied-velocity division below finite even when dt is zero.
        float safeDt = Math.max(0.001f, dt);
        float prevX = held.x; float prevY = held.y;
        // Frame-rate-based follow strength. At dt = 0.016 the blend is 0.264; at dt of 0.0606 or
        // more it reaches 1 and the object snaps to the hand; it never falls below 0.12.
        float blend = MathUtils.clamp(safeDt * 16.5f, 0.12f, 1f);
        held.x = MathUtils.lerp(held.x, handX, blend);
        held.y = MathUtils.lerp(held.y, handY, blend);
        float impliedVX = (held.x - prevX) / safeDt;
        float impliedVY = (held.y - prevY) / safeDt;
        int fillLevel = massClass(held);
        // The x and y caps that FluidStateUtil gives for the mass class bound the carried
        // velocity. The same caps are used as throw limits in throwAt.
        float xCap = FluidStateUtil.getRadius(fillLevel, 0, 1, 3), yCap = FluidStateUtil.getMaxTemperature(fillLevel, 0, 1, 3);
        held.velX = MathUtils.clamp(MathUtils.lerp(held.velX, impliedVX, blend), -xCap, xCap);
        held.velY = MathUtils.clamp(MathUtils.lerp(held.velY, impliedVY, blend), -yCap, yCap);
        // Eases stepTimer and cooldown toward zero at slightly less than the position blend, so
        // they settle while the object is carried.
        held.stepTimer = MathUtils.lerpAngleDeg(held.stepTimer, 0f, blend * 0.92f);
        held.cooldown = MathUtils.lerp(held.cooldown, 0f, blend * 0.94f);
    }

    public static ThrowResult throwAt(GameObject held, Player thrower,
                                       int targetX, int targetY, boolean powerful, float strength) {
        if (held == null || thrower == null) return new ThrowResult(false, false);
        // A gentle release keeps only 35% of the horizontal speed and of the cooldown and leaves
        // velY untouched, so the object drops.
        if (!powerful) {
            held.velX *= 0.35f; held.cooldown *= 0.35f;
            return new ThrowResult(true, false);
        }
        float targetCenterX = targetX + 0.5f;
        float targetCenterY = targetY + 0.5f;
        float dirX = targetCenterX - held.x;
        float dirY = targetCenterY - (held.y + held.height * 0.5f);
        float dist2 = dirX * dirX + dirY * dirY;
        // Same zero-length fallback as in lerpTowardsHolder, with a tighter threshold of 0.01
        // units.
        if (dist2 < 0.0001f) { dirX = thrower.vx >= 0f ? 1f : -1f; dirY = 0f; dist2 = 1f; }
        float invLen = 1f / (float) Math.sqrt(dist2);
        float aimX = dirX * invLen; float aimY = dirY * invLen;
        int fillLevel = massClass(held);
        float xSpeedCap = FluidStateUtil.getRadius(fillLevel, 0, 1, 3);
        float ySpeedCap = FluidStateUtil.getMaxTemperature(fillLevel, 0, 1, 3);
        // The base speed grows with the x cap and shrinks as FluidStateUtil's speed multiplier
        // rises. The multiplier is floored at 0.15 so the divisor stays above 0.48.
        float throwSpeed = xSpeedCap * 2.752f / (0.48f + Math.max(0.15f, FluidStateUtil.getSpeedMultiplier(fillLevel, 0, 1, 3)) * 0.14f);
        // strength is floored at 0.05, and the result is never below 6.2, so even a weak thrower
        // gives a usable throw.
        throwSpeed = Math.max(6.2f, throwSpeed * Math.max(0.05f, strength));
        held.velX = aimX * throwSpeed + thrower.vx * 0.42f;
        // Adds a fixed lift of 2.04, plus 18% of the thrower's vertical speed, counted only when
        // that speed is upward.
        held.velY = aimY * throwSpeed + 2.04f + Math.max(0f, thrower.vy * 0.18f);
        held.velX = MathUtils.clamp(held.velX, -xSpeedCap, xSpeedCap);
        // The upward limit can exceed the y cap for strong throws. For example, with throwSpeed 10
        // it is at least 0.9 * 10 + 2 = 11.
        held.velY = MathUtils.clamp(held.velY, -ySpeedCap, Math.max(ySpeedCap * 0.92f, throwSpeed * 0.90f + 2.00f));
        // Converts the launch velocity into cooldown, weighting horizontal speed more than
        // vertical, then bounds it to ±240.
        held.cooldown += held.velX * 5.2f + held.velY * 1.5f;
        held.cooldown = MathUtils.clamp(held.cooldown, -240f, 240f);
        return new ThrowResult(true, true);
    }

    public static int massClass(GameObject held) {
        // Boulders always count as class 2. Every other object takes its class from the packed
        // depth field, in the range 0 to 3.
        if (held != null && held.kind == EntityType.BOULDER) return 2;
        return FluidStateUtil.unpackLevel(held.depth, 0, 3);
    }
}
