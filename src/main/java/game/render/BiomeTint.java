/*
 * Keeps a smoothed RGB tint that follows the biomes around the player. Each update samples tile
 * names at evenly spaced x positions, weights nearer samples more heavily and averages their
 * colours into a target. It then eases the current colour toward that target at a rate that does
 * not depend on frame rate. The tint starts white, resets to white, and is read through the public
 * fields or the getters.
 */
package game.render;

public final class BiomeTint {
    private final int sampleCount;

    private final int sampleStep;

    private final float blendRate;

    public float currentR = 1.0f;
    public float currentG = 1.0f;
    public float currentB = 1.0f;

    public BiomeTint(int sampleCount, int sampleStep, float blendRate) {
        // The count and step are floored at 1 and the rate at 0, so update always takes at least
        // one sample.
        this.sampleCount = Math.max(1, sampleCount);
        this.sampleStep = Math.max(1, sampleStep);
        this.blendRate = Math.max(0.0f, blendRate);
    }

    public void reset() {
        currentR = 1.0f;
        currentG = 1.0f;
        currentB = 1.0f;
    }

    /**
     * Null chunks snap the tint back to white instead of easing toward it.
     */
    public void update(float deltaSeconds, ChunkManager chunks, float playerWorldX) {
        if (chunks == null) {
            reset();
            return;
        }

        // For an even count the samples sit one step further left; for example, a count of 4 gives
        // offsets -2 to 1.
        int center = sampleCount / 2;
        float targetR = 0.0f;
        float targetG = 0.0f;
        float targetB = 0.0f;
        float weightTotal = 0.0f;
        int baseX = Math.round(playerWorldX);

        for (int i = 0; i < sampleCount; i++) {
            int offset = i - center;
            int rgb = biomeColor(chunks.getTileName(baseX + offset * sampleStep));
            // Weight falls with distance in steps: offsets 0, 1 and 2 weigh 1, about 0.58 and
            // about 0.41.
            float weight = 1.0f / (1.0f + Math.abs(offset) * 0.72f);
            targetR += (((rgb >>> 16) & 0xFF) / 255.0f) * weight;
            targetG += (((rgb >>> 8) & 0xFF) / 255.0f) * weight;
            targetB += ((rgb & 0xFF) / 255.0f) * weight;
            weightTotal += weight;
        }

        if (weightTotal <= 0.0f) return;
        targetR /= weightTotal;
        targetG /= weightTotal;
        targetB /= weightTotal;

        float dt = Math.max(0.0f, deltaSeconds);
        // Exponential smoothing: a rate of 3 and a 1/60 s frame move 1 - e^-0.05 ≈ 4.9 percent of
        // the way. A rate of 0, or a zero or negative delta, leaves the colour unchanged.
        float amount = clamp01(1.0f - (float) Math.exp(-blendRate * dt));
        currentR = lerp(currentR, targetR, amount);
        currentG = lerp(currentG, targetG, amount);
        currentB = lerp(currentB, targetB, amount);
    }

    public float getCurrentR() { return currentR; }
    public float getCurrentG() { return currentG; }
    public float getCurrentB() { return currentB; }

    /**
     * Null and unlisted names give white, the neutral tint.
     */
    private static int biomeColor(String biome) {
        if (biome == null) return 0xFFFFFF;
        switch (biome) {
            case "DESERT": return 0xF2D8A6;
            case "PLAINS": return 0xD8F1B8;
            case "FOREST": return 0xBFECC4;
            case "JUNGLE": return 0xAEE6B6;
            case "JUNGLE_CANOPY": return 0x97DFA9;
            case "SAVANNA": return 0xE5D89B;
            case "SWAMP": return 0xB6D3AA;
            case "MARSH": return 0xABC79C;
            case "WATER": return 0xBBDFFF;
            case "FROZEN_LAKE": return 0xD3E9FF;
            case "ROCKY": return 0xCCD8E4;
            case "FROZEN": return 0xDBECFF;
            case "VOLCANIC": return 0xB9A39A;
            case "ASHLAND": return 0xC2BBB5;
            case "SALT_FLATS": return 0xEEE6D2;
            case "RED_CANYON": return 0xE1B39A;
            case "CRYSTAL_CAVERNS": return 0xCDE8F1;
            case "TOXIC": return 0xC7DDAA;
            case "INDUSTRIAL_RUINS": return 0xC8CBD1;
            default: return 0xFFFFFF;
        }
    }

    private static float lerp(float a, float b, float t) {
        return a + (b - a) * t;
    }
    private static float clamp01(float value) {
        return Math.max(0.0f, Math.min(1.0f, value));
    }
}
