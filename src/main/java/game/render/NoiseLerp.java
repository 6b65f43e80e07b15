package game.render;

import java.util.function.LongToDoubleFunction;

/**
 * Provides tiny helpers for mapping deterministic hashes through a noise sampler onto
 * interpolation ranges.
 */
public final class NoiseLerp {

    private NoiseLerp() {
    }

    /**
     * Samples a noise value and interpolates it to the provided range.
     *
     * @param seed       world seed
     * @param channel    channel mixed into the second key component
     * @param a          first coordinate component
     * @param b          second coordinate component
     * @param low        lower bound of the target range
     * @param high       upper bound of the target range
     * @param fieldNoise sampler returning normalized noise
     * @return interpolated value
     */
    public static float sampleRange(long seed, int channel, long a, long b, float low, float high, LongToDoubleFunction fieldNoise) {
        // Here channel is XORed into b before hashing. sampleWeighted XORs it after hashing, so
        // equal inputs give different keys in the two methods.
        long key = Hashing.hash(seed ^ 0x61e5a9b7L, a, b ^ channel);
        float n = (float) fieldNoise.applyAsDouble(key);
        // n = 0.5 with range 2..6 gives 4. An n outside 0..1 extrapolates past the bounds.
        return low + n * (high - low);
    }

    /**
     * Samples the noise field, maps it onto 0.34..0.86 and applies a weight.
     *
     * @param seed        world seed
     * @param channel     channel mixed into the hashed key
     * @param key01       first noise key component
     * @param key02       second noise key component
     * @param low         unused
     * @param high        unused
     * @param weight      multiplier applied to the sampled value
     * @param fieldNoise  sampler returning normalized noise
     * @return weighted noise
     */
    public static float sampleWeighted(long seed, int channel, long key01, long key02, float low, float high, float weight, LongToDoubleFunction fieldNoise) {
        long k = Hashing.hash(seed ^ 0x5cf9d1a7L, key01, key02) ^ channel;
        // A sample in 0..1 maps to 0.34..0.86. For example, 0.5 gives 0.6, and weight 2 then gives
        // 1.2.
        float n = 0.34f + 0.52f * (float) fieldNoise.applyAsDouble(k);
        return weight * n;
    }

    /**
     * Samples a noise value, interpolates it to the provided range and scales the result.
     *
     * @param seed      world seed
     * @param a         first coordinate component
     * @param b         second coordinate component
     * @param low       lower bound
     * @param high      upper bound
     * @param weight    weight multiplied after the interpolated value
     * @param fieldNoise sampler returning normalized noise
     * @return scaled interpolated value
     */
    public static float sampleScaled(long seed, long a, long b, float low, float high, float weight, LongToDoubleFunction fieldNoise) {
        long k = Hashing.hash(seed ^ 0x699d0eb7L, a, b);
        // Sample 0.25 over 1..5 gives 2, and weight 3 then gives 6. The weight scales after
        // interpolation, so it also scales low.
        float v = low + (float) fieldNoise.applyAsDouble(k) * (high - low);
        return v * weight;
    }
}
