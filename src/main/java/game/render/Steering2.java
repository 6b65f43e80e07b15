package game.render;

import com.badlogic.gdx.math.MathUtils;

/**
 * Computes "steering" forces for entities based on simple heuristics.
 * This includes logic for following, blocking, flanking, or retreating from targets.
 */
public final class Steering2 {
    private Steering2() {}

    /**
     * Computes the steering force (acceleration/direction) for an entity based on its current context.
     * @param self The entity being steered.
     * @param params The parameters describing the current steering context.
     * @param accel The base acceleration speed.
     * @param tuning Currently unused.
     * @param followExtra Supplies a per-entity responsiveness value used while following.
     * @param notNpcSample Seeded sampler used to pick a side in corridors.
     * @param trailPass Decides whether a neutral entity moves.
     * @param trailJitter Force scale for neutral movement.
     * @return A signed force value indicating movement intent and strength.
     */
    public static float computeForce(GameObject self,
                                     SteeringParams params,
                                     float accel,
                                     float tuning,
                                     ForceResolver followExtra,
                                     SampleSource notNpcSample,
                                     PassCheck trailPass,
                                     ForceScale trailJitter) {
        // Validation
        if (self == null || followExtra == null || notNpcSample == null) return 0f;
        // Sprinting logic (overrides other behavior)
        if (params.sprinting) {
            // Sprinting takes precedence over following, engagement and idle movement, and it
            // reacts only to lateralOffset.
            float lateral = Math.abs(params.lateralOffset);
            // The dead zone scales with width but never drops below 0.42 (heavy) or 0.65. With
            // width 2 it is 0.56 heavy and 1.1 otherwise. Inside it the facing in stackLimit is
            // left unchanged.
            float deadZone = params.heavy ? Math.max(0.42f, self.width * 0.28f) : Math.max(0.65f, self.width * 0.55f);
            if (lateral <= deadZone) return 0f;
            int direction = params.lateralOffset >= 0f ? 1 : -1;
            self.stackLimit = direction;
            float t = MathUtils.clamp((lateral - deadZone) / (params.heavy ? 4.8f : 6f), 0f, 1f);
            float sprintBoost = params.heavy ? 1.28f : 1f;
            // Light sprinters range from 0.62 to 1.40 times accel, and heavy ones from about 0.79
            // to 2.05 (1.28 × 0.62..1.60). Example: light, width 1, offset 3.65 gives t = 3 / 6 =
            // 0.5 and a force of 1.01 × accel.
            return direction * accel * sprintBoost * (0.62f + t * (params.heavy ? 0.98f : 0.78f));
        }
        // Following logic
        if (params.chasing && !params.engaged) {
            float extra = followExtra.resolve(self);
            float heading = params.heading;
            float distance = params.distance;
            // Corridor logic: aim at a seeded side of the target
            if (params.corridor && params.cornered) {
                // The same seed with the same sampler picks the same side, and samples below 0.5
                // pick -1.
                int wall = notNpcSample.sample(params.seed) < 0.5 ? -1 : 1;
                // Width 0.5 clamps up to 0.95, width 1 gives 1.55, and width 2 clamps down to
                // 1.65.
                float bias = MathUtils.clamp(self.width * 1.55f, 0.95f, 1.65f);
                // Only the local heading and distance change here. The blocked branches below
                // still read params.heading and params.distance.
                heading = params.targetX + wall * bias - self.x;
                distance = Math.abs(heading);
            }
            // Blocked: flank, retreat, or hold
            if (params.blocked) {
                if (params.flanking) {
                    // Flanking moves against the sign of the heading.
                    int flankDirection = params.heading >= 0f ? -1 : 1;
                    self.stackLimit = flankDirection;
                    // Overshoot grows as the target gets closer than maxDistance: maxDistance 4
                    // and distance 1 give 0.75. The 0.8 floor keeps the divisor positive.
                    float overshoot = MathUtils.clamp((params.maxDistance - params.distance) / Math.max(0.8f, params.maxDistance), 0f, 1f);
                    return flankDirection * accel * (0.74f + extra * 0.24f + overshoot * 0.56f);
                }
                // Move along the heading, faster the further beyond the minimum distance
                if (params.retreating) {
                    int retreatDirection = params.heading >= 0f ? 1 : -1;
                    self.stackLimit = retreatDirection;
                    // The divisor runs from 5.8 (extra 0) down to 3.8 (extra of about 4.17 or
                    // more), so it never reaches zero. A higher extra saturates the ramp sooner.
                    float approachAboveMinimum = MathUtils.clamp((params.distance - params.minDistance) / (5.8f - clamp01(extra * 0.24f) * 2f), 0f, 1f);
                    return retreatDirection * accel * (0.66f + extra * 0.42f + approachAboveMinimum * 0.7f);
                }
                // Otherwise, hold position but "face" the target
                if (Math.abs(params.heading) > 0.2f) {
                    // The 0.2 threshold keeps tiny headings from flipping the facing.
                    self.stackLimit = params.heading >= 0f ? 1 : -1;
                }
                return 0f;
            }
            // Follow distance threshold
            float followDistance = Math.max(0.55f, self.width * 0.46f);
            // In corridors the follow gap never drops below 0.72. Width 2 gives max(0.55, 0.92) =
            // 0.92 everywhere.
            if (params.corridor) followDistance = Math.max(followDistance, 0.72f);
            if (distance <= followDistance) return 0f;
            // Move toward target if beyond follow distance
            int followDirection = heading >= 0f ? 1 : -1;
            self.stackLimit = followDirection;
            // Example: extra 0, distance 3.82 and follow distance 0.92 give excess 2.9 / 5.8 =
            // 0.5, for a force of (0.82 + 0.41) × accel.
            float excess = MathUtils.clamp((distance - followDistance) / (5.8f - clamp01(extra * 0.24f) * 2f), 0f, 1f);
            float responsivenessBoost = 0.82f + extra * 0.55f;
            float force = followDirection * accel * (responsivenessBoost + excess * 0.82f);
            // In a corridor, face along the unadjusted heading
            if (params.corridor && Math.abs(params.heading) > 0.08f) {
                // This facing uses the unadjusted heading, so it can differ from the movement
                // chosen from the corridor side.
                self.stackLimit = params.heading >= 0f ? 1 : -1;
            }
            return force;
        }
        // Engaged enemies hold position but may turn to face the heading
        if (params.engaged && self.team == Faction.ENEMY) {
            // Engaged enemies never move here. Engaged entities of other teams fall through to
            // neutral or default movement.
            if (params.cornered && Math.abs(params.heading) > 0.2f) {
                self.stackLimit = params.heading >= 0f ? 1 : -1;
            }
            return 0f;
        }
        // Neutral/trail movement
        if (self.team == Faction.NEUTRAL && trailPass != null && trailJitter != null) {
            boolean pass = trailPass.resolve(self, params.heading);
            if (!pass) return 0f;
            // Both this branch and the default below reuse the last facing in stackLimit, so a
            // facing of 0 yields no force.
            return self.stackLimit * accel * trailJitter.resolve(self);
        }
        // Default: slow, passive movement
        return self.stackLimit * accel * 0.6f;
    }

    /**
     * Moves a current value toward a target value by a delta-dependent amount,
     * snapping results very close to zero to zero.
     */
    public static float easedLerp(float current, float target, float delta, float tuning) {
        // With tuning 0 the rate is 16 per second. A delta of 1/60 gives a blend of about 0.27,
        // and a delta of 0.0625 or more jumps straight to the target. Tuning below about -2.91
        // makes the blend 0 and freezes the value.
        float blend = clamp01(delta * (16f + tuning * 5.5f));
        float next = lerp(current, target, blend);
        // Any result within 0.02 of zero becomes exactly 0, even when the target itself is a small
        // nonzero value.
        if (Math.abs(next) < 0.02f) return 0f;
        return next;
    }

    static float clamp01(float value) {
        // NaN passes through unchanged because both comparisons are false.
        return value < 0f ? 0f : (value > 1f ? 1f : value);
    }
    private static float lerp(float a, float b, float t) {
        return a + (b - a) * t;
    }

    /**
     * Holds and organizes all parameters relevant to a steering calculation.
     * Used as input to {@link #computeForce}.
     */
    public static final class SteeringParams {
        public final boolean sprinting;
        public final boolean heavy;
        public final float lateralOffset;
        public final boolean chasing;
        public final boolean blocked;
        public final boolean flanking;
        public final boolean retreating;
        public final float heading;
        public final float distance;
        public final float maxDistance;
        public final float minDistance;
        public final boolean corridor;
        public final boolean engaged;
        public final boolean cornered;
        public final float targetX;
        public final long seed;

        public SteeringParams(boolean sprinting,
                              boolean heavy,
                              float lateralOffset,
                              boolean chasing,
                              boolean blocked,
                              boolean flanking,
                              boolean retreating,
                              float heading,
                              float distance,
                              float maxDistance,
                              float minDistance,
                              boolean corridor,
                              boolean engaged,
                              boolean cornered,
                              float targetX,
                              long seed) {
            this.sprinting = sprinting;
            this.heavy = heavy;
            this.lateralOffset = lateralOffset;
            this.chasing = chasing;
            this.blocked = blocked;
            this.flanking = flanking;
            this.retreating = retreating;
            this.heading = heading;
            this.distance = distance;
            this.maxDistance = maxDistance;
            this.minDistance = minDistance;
            this.corridor = corridor;
            this.engaged = engaged;
            this.cornered = cornered;
            this.targetX = targetX;
            this.seed = seed;
        }
    }

    @FunctionalInterface
    /**
     * Supplies a per-entity responsiveness value used while following.
     */
    public interface ForceResolver {
        float resolve(GameObject self);
    }

    @FunctionalInterface
    /**
     * Samples a value from a seed; used to pick a side in corridors.
     */
    public interface SampleSource {
        double sample(long seed);
    }

    @FunctionalInterface
    /**
     * Decides whether a neutral entity moves, given the current heading.
     */
    public interface PassCheck {
        boolean resolve(GameObject self, float heading);
    }

    @FunctionalInterface
    /**
     * Scales the force of a moving neutral entity.
     */
    public interface ForceScale {
        float resolve(GameObject self);
    }
}
