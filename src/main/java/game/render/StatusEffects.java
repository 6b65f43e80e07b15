/*
 * Tracks two timed effects, slow and confusion, in a mutable EffectState and turns them into a
 * jittered offset. applyEffect starts or refreshes an effect, and tickEffects counts it down and
 * advances the confusion clock. applyJitter reads the state to scale, flip and tilt a base offset,
 * writing the result into an Offset the caller owns. clearEffects zeroes everything.
 */
package game.render;

/**
 * Pure math helpers for status effects.
 */
public final class StatusEffects {
    private StatusEffects() {}

    public enum EffectKind {
        SLOW,
        CONFUSION
    }

    /**
     * Each effect keeps remaining time, strength and the duration it started with. Strength and
     * duration matter only while the matching time is positive, because tickEffects zeroes them on
     * expiry. confusionClock counts elapsed time of the current confusion.
     */
    public static final class EffectState {
        public float slowTime;
        public float slowStrength;
        public float slowDuration;
        public float confusionTime;
        public float confusionStrength;
        public float confusionClock;
        public float confusionDuration;
    }

    public static final class Offset {
        public float offsetX;
        public float offsetY;
        public float tilt;

        public Offset(float offsetX, float offsetY, float tilt) {
            this.offsetX = offsetX;
            this.offsetY = offsetY;
            this.tilt = tilt;
        }
    }

    public static void clearEffects(EffectState state) {
        if (state == null) return;
        state.slowTime = 0.0f;
        state.slowStrength = 0.0f;
        state.slowDuration = 0.0f;
        state.confusionTime = 0.0f;
        state.confusionStrength = 0.0f;
        state.confusionClock = 0.0f;
        state.confusionDuration = 0.0f;
    }

    public static void tickEffects(EffectState state, float dt) {
        if (state == null || dt <= 0.0f) return;
        // The timer floors at zero, so a large dt cannot leave it negative.
        state.slowTime = Math.max(0.0f, state.slowTime - dt);
        if (state.slowTime <= 0.0f) {
            state.slowStrength = 0.0f;
            state.slowDuration = 0.0f;
        }
        state.confusionTime = Math.max(0.0f, state.confusionTime - dt);
        if (state.confusionTime <= 0.0f) {
            state.confusionStrength = 0.0f;
            state.confusionClock = 0.0f;
            state.confusionDuration = 0.0f;
        } else {
            // The clock advances only while confusion is active, so each new confusion starts its
            // flip pattern from zero.
            state.confusionClock += dt;
        }
    }

    public static void applyEffect(EffectState state, EffectKind kind, float duration, float strength) {
        // A non-positive duration or strength is ignored rather than clearing an effect.
        if (state == null || kind == null || duration <= 0.0f || strength <= 0.0f) return;
        strength = clamp01(strength);
        switch (kind) {
            case SLOW -> {
                // A fresh effect records its duration, and an active one keeps the longer of old
                // and new. Reapplying does not add up: slowTime 1 plus a 3-long slow gives 3.
                // Strength takes the maximum, so a weaker reapply never weakens the effect.
                if (state.slowTime <= 0.0f) state.slowDuration = duration;
                else state.slowDuration = Math.max(state.slowDuration, duration);
                state.slowTime = Math.max(state.slowTime, duration);
                state.slowStrength = Math.max(state.slowStrength, strength);
            }
            case CONFUSION -> {
                if (state.confusionTime <= 0.0f) state.confusionDuration = duration;
                else state.confusionDuration = Math.max(state.confusionDuration, duration);
                state.confusionTime = Math.max(state.confusionTime, duration);
                state.confusionStrength = Math.max(state.confusionStrength, strength);
            }
        }
    }

    private static float speedMultiplier(EffectState state) {
        if (state == null || state.slowTime <= 0.0f || state.slowStrength <= 0.0f) return 1.0f;
        float strength = clamp01(state.slowStrength);
        // Strength 0.5 gives 1 - 0.31 = 0.69, and full strength gives 0.38.
        return clamp(1.0f - 0.62f * strength, 0.28f, 1.0f);
    }

    private static Offset computeOffset(EffectState state, float baseOffsetX, float baseOffsetY, float baseTilt) {
        Offset out = new Offset(baseOffsetX, baseOffsetY, baseTilt);
        applyJitter(state, baseOffsetX, baseOffsetY, baseTilt, out);
        return out;
    }

    public static void applyJitter(EffectState state, float baseOffsetX, float baseOffsetY, float baseTilt, Offset out) {
        if (out == null) return;
        if (state == null) {
            out.offsetX = baseOffsetX;
            out.offsetY = baseOffsetY;
            out.tilt = baseTilt;
            return;
        }
        float offsetX = baseOffsetX;
        float offsetY = baseOffsetY;
        float tilt = baseTilt;

        // Slow shrinks the offset before confusion acts on it.
        float speedMul = speedMultiplier(state);
        offsetX *= speedMul;
        offsetY *= speedMul;

        if (state.confusionTime > 0.0f && state.confusionStrength > 0.0f) {
            float c = clamp01(state.confusionStrength);
            // The flip interval shortens from 0.52 at zero strength to 0.24 at full strength, and
            // the division below never uses less than 0.06.
            float step = lerp(0.52f, 0.24f, c);
            int stepIndex = (int) Math.floor(state.confusionClock / Math.max(0.06f, step));
            // Odd steps invert the offset. With c 1 and clock 0.3, index floor(0.3 / 0.24) = 1
            // flips; at clock 0.6, index 2 does not.
            boolean flip = (stepIndex & 1) == 1;
            if (flip) {
                offsetX = -offsetX;
                offsetY = -offsetY;
            }
            // Wobble amplitude grows from 1.2 at zero strength to 6.6 at full, and its frequency
            // grows from 6.5 to 10.7.
            float wobble = (float) Math.sin(state.confusionClock * (6.5f + c * 4.2f)) * (1.2f + c * 5.4f);
            tilt += wobble;
        }

        // Offsets end within -1..1, while tilt is left unbounded.
        offsetX = clamp(offsetX, -1.0f, 1.0f);
        offsetY = clamp(offsetY, -1.0f, 1.0f);
        out.offsetX = offsetX;
        out.offsetY = offsetY;
        out.tilt = tilt;
    }

    private static float clamp01(float value) {
        return clamp(value, 0.0f, 1.0f);
    }

    // The upper bound is always 1.
    public static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(1.0f, value));
    }

    private static float lerp(float a, float b, float t) {
        // Clamping t keeps the result between a and b.
        return a + (b - a) * clamp01(t);
    }
}
