/*
 * Spawns and draws smoke puffs for badly damaged vehicles. spawnSmoke appends puffs to a list the
 * caller owns, capped at 360 entries, with positions multiplied by zoom. A lower health ratio
 * gives more, larger and darker-tinted puffs. drawSmoke reads the same list, culls each puff with
 * a Viewport and an Occluder, and sends one tinted square per puff to a QuadDrawer. Neither method
 * moves, ages or removes puffs.
 */
package game.render;

import com.badlogic.gdx.math.MathUtils;

import java.util.List;
import java.util.Random;

public final class DebrisEffectsKt {
    private DebrisEffectsKt() {
    }

    /**
     * Health ratio at or below which a vehicle smokes. It is also the span over which urgency
     * rises from 0 to 1.
     */
    private static final float smokeThreshold = 0.25f;
    private static final float baseSize = 8f;
    private static final float spreadSize = 42f;
    private static final float lowerBand = 0.55f;
    private static final float sizeGrowth = 1.25f;
    /**
     * Cap on the shared puff list. Once the list holds this many, the rest of a burst is dropped;
     * older puffs are never replaced.
     */
    private static final int maxSmoke = 360;

    @FunctionalInterface
    public interface Viewport {
        /**
         * Receives the puff's rounded square in zoomed units, with 10 passed as the margin.
         */
        boolean isVisible(float minX, float minY, float maxX, float maxY, float margin);
    }

    @FunctionalInterface
    public interface Occluder {
        /**
         * Called with the puff position divided by zoom, which is back in unzoomed units.
         */
        boolean isHidden(float worldX, float worldY);
    }

    @FunctionalInterface
    public interface QuadDrawer {
        void draw(float red, float green, float blue, float alpha, float x, float y, float width, float height);
    }

    public static void spawnSmoke(
        List<SmokePuff> target,
        GameObject source,
        float intensity,
        float zoom,
        Random random
    ) {
        if (source == null || intensity <= 0f || target == null || random == null) return;
        if (source.kind != EntityType.VEHICLE) return;
        // ticks is the divisor of the health ratio, so a zero or negative value produces no smoke,
        // just as zero or negative health does.
        if (source.ticks <= 0 || source.health <= 0) return;
        float remaining = clamp01(source.health / (float) source.ticks);
        if (remaining > smokeThreshold) return;

        // Example: health 10 and ticks 100 give remaining 0.1, so urgency is (0.25 - 0.1) / 0.25 =
        // 0.6. spawnBase is then 8 + 34 * 0.6 = 28.4, and intensity 0.5 yields 14 puffs plus a 20%
        // chance of a fifteenth.
        float urgency = clamp01((smokeThreshold - remaining) / Math.max(0.0001f, smokeThreshold));
        float spawnBase = baseSize + 34f * urgency;
        int spawnCount = (int) (spawnBase * intensity);
        // The fractional part becomes the chance of one extra puff.
        if (random.nextFloat() < (spawnBase * intensity) - spawnCount) {
            spawnCount += 1;
        }
        if (spawnCount <= 0) return;

        // source.x is the horizontal centre and source.y the bottom edge. Both are scaled by zoom.
        float left = (source.x - source.width * 0.5f) * zoom;
        float bottom = source.y * zoom;
        float width = source.width * zoom;
        float height = source.height * zoom;
        VehicleType type = VehicleTypes.typeOf(source.depth);

        for (int i = 0; i < spawnCount; i++) {
            if (target.size() >= maxSmoke) break;

            // The default spot lies in the middle 64% of the width and from 54% to 96% of the
            // height. The vehicle types below override it.
            float offsetX = left + width * (0.18f + random.nextFloat() * 0.64f);
            float offsetY = bottom + height * (0.54f + random.nextFloat() * 0.42f);
            if (type == VehicleType.MICROCRAFT) {
                // The sign of stackLimit picks the left (20%) or right (80%) side of the width,
                // with a jitter of up to 5% of the width either way.
                float side = source.stackLimit >= 0 ? 0.2f : 0.8f;
                offsetX = left + width * side + (random.nextFloat() - 0.5f) * width * 0.1f;
                offsetY = bottom + height * (0.44f + random.nextFloat() * 0.24f);
            } else if (type == VehicleType.HOVER_TANK) {
                offsetX = left + width * (0.32f + random.nextFloat() * 0.36f);
                offsetY = bottom + height * (0.62f + random.nextFloat() * 0.24f);
            } else if (type == VehicleType.MECH) {
                offsetY = bottom + height * (0.72f + random.nextFloat() * 0.18f);
            } else if (type == VehicleType.EARTHDRILL) {
                offsetY = bottom + height * (0.6f + random.nextFloat() * 0.2f);
            }

            // Higher urgency widens sideways drift, speeds the rise, enlarges puffs and lightens
            // the tint. Urgency is also stored as the puff's glow, which drawSmoke uses for alpha.
            float drift = (random.nextFloat() - 0.5f) * (8f + 12f * urgency);
            float riseSpeed = 8f + random.nextFloat() * (14f + 10f * urgency);
            float lifespan = 0.55f + random.nextFloat() * 0.7f;
            float initialSize = 1.3f + random.nextFloat() * (1.8f + 2.2f * urgency);
            float tint = 0.1f + random.nextFloat() * (0.22f + 0.22f * urgency);
            target.add(new SmokePuff(offsetX, offsetY, drift, riseSpeed, initialSize, lifespan, tint, urgency));
        }
    }

    public static void drawSmoke(
        List<SmokePuff> particles,
        float zoom,
        Viewport viewport,
        Occluder occluder,
        QuadDrawer drawer
    ) {
        if (particles == null || particles.isEmpty() || viewport == null || occluder == null || drawer == null) return;

        for (SmokePuff puff : particles) {
            // SmokePuff floors lifespan at 0.2, so this ratio never divides by zero.
            float age = clamp01(puff.age / puff.lifespan);
            // Example: a fresh puff with glow 1 starts at alpha 0.72. Halfway through its life
            // with glow 0, it is at 0.17.
            float alpha = (1f - age) * (0.34f + 0.38f * puff.glow);
            float halfSize = puff.size * 0.5f;
            // Rounding snaps the square to whole units before both the visibility test and
            // drawing.
            float x = Math.round(puff.x - halfSize);
            float y = Math.round(puff.y - halfSize);
            if (!viewport.isVisible(x, y, x + puff.size, y + puff.size, 10f)) continue;
            if (occluder.isHidden(puff.x / Math.max(0.0001f, zoom), puff.y / Math.max(0.0001f, zoom))) continue;

            // Young puffs are pulled slightly toward a warm grey, by up to 25% for red, 18% for
            // green and 12% for blue. At the end of life the colour is the tint alone.
            float warmth = 1f - age;
            float red = MathUtils.lerp(puff.tint, 0.32f, warmth * 0.25f);
            float green = MathUtils.lerp(puff.tint, 0.30f, warmth * 0.18f);
            float blue = MathUtils.lerp(puff.tint, 0.28f, warmth * 0.12f);
            drawer.draw(red, green, blue, alpha, x, y, puff.size, puff.size);
        }
    }

    /**
     * NaN fails both tests and is returned unchanged.
     */
    public static float clamp01(float value) {
        if (value <= 0f) {
            return 0f;
        }
        if (value >= 1f) {
            return 1f;
        }
        return value;
    }
}
