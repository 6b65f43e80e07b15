/*
 * Computes where a particle spawns and how big it is by scaling the facing vector with a range
 * factor and adding the weighted target position. With a target the range uses a caller band and a
 * minimum radius of 0.14, while idle uses a fixed 0.92..1.08 band.
 */
package game.render;

public final class ParticleParams {
    private ParticleParams() {
    }

    public static SpawnPoint compute(boolean hasTarget, float faceX, float faceY, float targetX, float targetY,
                                     float targetRange, float baseRadius, float idleRangeScale,
                                     float rangeScaleMin, float rangeScaleMax, float baseRadiusScale,
                                     float spread, float radiusScale, float targetWeightX, float targetWeightY) {
        float scale;
        float radius;
        if (hasTarget) {
            // spread picks a point between rangeScaleMin and rangeScaleMax, and lerp does not
            // clamp, so values outside 0..1 extrapolate.
            scale = targetRange * lerp(rangeScaleMin, rangeScaleMax, spread);
            radius = Math.max(0.14F,
                    baseRadius * baseRadiusScale * lerp(0.92F, 1.08F, radiusScale));
        } else {
            scale = targetRange * idleRangeScale * lerp(0.92F, 1.08F, spread);
            // Idle radius is 92% of baseRadius but never below 0.12, so a base of 0.1 gives 0.12.
            radius = Math.max(0.12F, baseRadius * 0.92F);
        }
        float particleX = faceX * scale + targetX * targetWeightX;
        float particleY = faceY * scale + targetY * targetWeightY;
        return new SpawnPoint(particleX, particleY, radius);
    }

    private static float lerp(float start, float end, float t) {
        return start + (end - start) * t;
    }

    public static final class SpawnPoint {
        public final float x;
        public final float y;
        public final float radius;

        public SpawnPoint(float x, float y, float radius) {
            this.x = x;
            this.y = y;
            this.radius = radius;
        }
    }
}
