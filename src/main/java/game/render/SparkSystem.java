/*
 * Runs short-lived spark debris thrown sideways from a moving point, from spawning through physics
 * to shape drawing. spawnSparks builds sparks relative to the emitter's velocity direction and
 * caps the list at 220 by evicting the oldest. updateSparks ages them against depth, applies
 * gravity, and bounces or stops them on solid tiles. drawSparks renders each survivor as three
 * rotated rectangles in one ShapeRenderer batch.
 */
package game.render;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;

import java.util.List;
import java.util.Random;

public final class SparkSystem {

    private SparkSystem() {
    }

    public static void spawnSparks(List<Ember> sparks, int tip, Random rng, float x, float y, float vx, float vy,
                                   float launcherBoostX, float launcherBoostY, int count) {
        if (sparks == null || rng == null || count <= 0) {
            return;
        }
        // The emitter direction is normalised, with (1, 0) as the fallback when nearly still. (px,
        // py) is that direction turned a quarter turn counterclockwise.
        float speed = (float) Math.sqrt(vx * vx + vy * vy);
        float nx = speed < 0.001f ? 1f : vx / speed;
        float ny = speed < 0.001f ? 0f : vy / speed;
        float px = -ny;
        float py = nx;

        for (int i = 0; i < count; i++) {
            if (sparks.size() >= 220) {
                sparks.remove(0);
            }
            float lateral = (rng.nextFloat() - 0.5f) * 0.14f;
            float backward = (rng.nextFloat() - 0.5f) * 0.10f;
            // Sparks start 0.16 units to the perpendicular side and 0.08 behind, plus jitter. For
            // example, with vx = 10 and vy = 0 the direction is (1, 0) and the perpendicular is
            // (0, 1), so sparks appear above and behind.
            float sx = x + px * (lateral + 0.16f) - nx * (backward + 0.08f);
            float sy = y + py * (lateral + 0.16f) - ny * (backward + 0.08f);
            float side = 5.2f + rng.nextFloat() * 4.4f;
            float forward = 0.6f + rng.nextFloat() * 2.0f;
            float upward = 1.8f + rng.nextFloat() * 2.6f;
            // Velocity is mostly sideways (5.2–9.6), partly backward (0.6–2.6) and partly upward
            // (1.8–4.4), plus 48% of the horizontal and 22% of the vertical launcher boost.
            float sVx = px * side - nx * forward + launcherBoostX * 0.48f;
            float sVy = py * side - ny * forward + upward + launcherBoostY * 0.22f;
            float rotation = rng.nextFloat() * 360f;
            float angular = (rng.nextFloat() - 0.5f) * 720f;
            float width = 0.17f + rng.nextFloat() * 0.05f;
            float height = 0.07f + rng.nextFloat() * 0.02f;
            float depth = 0.95f + rng.nextFloat() * 0.55f;
            sparks.add(new Ember(sx, sy, sVx, sVy, rotation, angular, width, height, depth, 0xc39a_4eff));
        }
    }

    public static void updateSparks(List<Ember> sparks, float delta, SolidTest solidTest) {
        if (sparks == null || sparks.isEmpty() || delta <= 0f || solidTest == null) {
            return;
        }

        for (int i = sparks.size() - 1; i >= 0; i--) {
            Ember spark = sparks.get(i);
            spark.age += delta;
            // depth acts as the lifetime here, and the same field normalises the fade in
            // drawSparks.
            if (spark.age >= spark.depth) {
                sparks.remove(i);
                continue;
            }

            spark.velY -= 26f * delta;
            float nextX = spark.x + spark.velX * delta;
            float nextY = spark.y + spark.velY * delta;
            int tileX = MathUtils.floor(nextX);
            int tileY = MathUtils.floor(nextY);
            // Collision is checked on the tile holding the next position.
            if (solidTest.isSolid(tileX, tileY)) {
                // A falling spark is snapped just above the tile top and bounces at 22% of its
                // speed. For example, velY -5 becomes 1.1, while -2 becomes 0.44, which is under
                // 0.6 and is zeroed so the spark rests.
                if (spark.velY < 0f) {
                    nextY = tileY + 1.02f;
                    spark.velY = -spark.velY * 0.22f;
                    spark.velX *= 0.62f;
                    spark.accelY *= 0.58f;
                    if (Math.abs(spark.velY) < 0.6f) {
                        spark.velY = 0f;
                    }
                } else {
                    // If the spark is not falling, only the horizontal move is cancelled, with an
                    // 18% reversed rebound; the vertical move still goes ahead.
                    nextX = spark.x;
                    spark.velX *= -0.18f;
                    spark.accelY *= 0.72f;
                }
            }
            spark.x = nextX;
            spark.y = nextY;
            // accelX accumulates accelY each frame and is passed to rect as the rotation. accelY
            // is damped on bounces and decays only while velY is zero.
            spark.accelX += spark.accelY * delta;
            spark.velX *= (float) Math.pow(0.991f, delta * 60f);
            if (spark.velY == 0f) {
                spark.accelY *= (float) Math.pow(0.98f, delta * 60f);
            }
        }
    }

    public static void drawSparks(List<Ember> sparks, ShapeRenderer renderer, Matrix4 projection, float ppu,
                                  VisibilityTest visibilityTest, HiddenTest hiddenTest) {
        if (sparks == null || sparks.isEmpty() || renderer == null || projection == null || visibilityTest == null || hiddenTest == null || ppu <= 0f) {
            return;
        }

        // The projection must be set before begin, and one begin/end pair wraps all sparks in a
        // single filled batch.
        renderer.setProjectionMatrix(projection);
        renderer.begin(ShapeRenderer.ShapeType.Filled);
        for (int i = 0; i < sparks.size(); i++) {
            Ember spark = sparks.get(i);
            if (hiddenTest.isHidden(spark.x, spark.y)) {
                continue;
            }
            // The fade factor runs from 1 at spawn to 0 at end of life, with a 0.01 floor on depth
            // so it never divides by zero.
            float life = 1f - clamp01(spark.age / Math.max(0.01f, spark.depth));
            float halfWidth = spark.width;
            float halfHeight = spark.height;
            if (!visibilityTest.isVisible(spark.x - halfWidth, spark.y - halfHeight, spark.x + halfWidth, spark.y + halfHeight, 0.4f)) {
                continue;
            }

            // The tag's bytes, high to low, feed setColor's four arguments in order. Only the low
            // byte fades with life, keeping 24% at end of life.
            float alpha = (spark.tag >>> 24) / 255f;
            float red = ((spark.tag >>> 16) & 0xFF) / 255f;
            float green = ((spark.tag >>> 8) & 0xFF) / 255f;
            float blue = (spark.tag & 0xFF) / 255f * (0.24f + 0.76f * life);

            float widthPx = Math.max(2f, Math.round(halfWidth * ppu));
            float heightPx = Math.max(2f, Math.round(halfHeight * ppu));
            float centerX = spark.x * ppu;
            float centerY = spark.y * ppu;
            float originX = Math.round(centerX - widthPx * 0.5f);
            float originY = Math.round(centerY - heightPx * 0.5f);

            // There are three passes, each rotated about its own centre. First a darker copy
            // offset one pixel right and down, then the main rectangle, then a one-pixel-tall
            // brighter strip at the top, 42% of the width.
            renderer.setColor(alpha * 0.42f, red * 0.32f, green * 0.22f, blue * 0.85f);
            renderer.rect(originX + 1f, originY - 1f, widthPx, heightPx, widthPx * 0.5f, heightPx * 0.5f, 1f, 1f, spark.accelX);
            renderer.setColor(alpha, red, green, blue);
            renderer.rect(originX, originY, widthPx, heightPx, widthPx * 0.5f, heightPx * 0.5f, 1f, 1f, spark.accelX);
            renderer.setColor(Math.min(1f, alpha * 1.25f), Math.min(1f, red * 1.25f), Math.min(1f, green * 1.22f), blue * 0.65f);
            renderer.rect(originX, originY + Math.max(1f, heightPx - 1f), Math.max(1f, widthPx * 0.42f), 1f, widthPx * 0.5f, heightPx * 0.5f, 1f, 1f, spark.accelX);
        }
        renderer.end();
    }

    private static float clamp01(float value) {
        return value < 0f ? 0f : (value > 1f ? 1f : value);
    }

    @FunctionalInterface
    public interface SolidTest {
        boolean isSolid(int x, int y);
    }

    @FunctionalInterface
    public interface VisibilityTest {
        boolean isVisible(float minX, float minY, float maxX, float maxY, float padding);
    }

    @FunctionalInterface
    public interface HiddenTest {
        boolean isHidden(float x, float y);
    }
}
