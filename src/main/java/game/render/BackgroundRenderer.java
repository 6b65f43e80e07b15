/*
 * Paints a procedural sky behind the scene in one libGDX ShapeRenderer pass. It draws opaque
 * vertical colour bands first, then a blended layer of stars, cloud puffs, wind streaks and hill
 * silhouettes, but only when that upper layer reaches the screen. Every feature is placed by
 * hashing the seed with a grid column (and a row, for clouds), so the same seed and camera always
 * give the same picture without stored state. Heights are given in layer units and become screen
 * pixels by multiplying by layerHeightWorld and dividing by the per-pixel scale. Horizontal
 * positions are offset by the camera times a per-layer parallax factor, and colours are multiplied
 * by the caller's tint.
 */
package game.render;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Matrix4;

public final class BackgroundRenderer {
    /**
     * Each band steps this many screen units, while the drawn rect is 4.5 tall, so adjacent bands
     * overlap.
     */
    private static final float BAND_HEIGHT = 4f;
    private static final float SKY_CELL_SIZE = 17f;
    private static final float SKY_STAR_SPACING = SKY_CELL_SIZE;
    private static final float STREAK_PARALLAX = 0.11f;
    private static final float HILL_PARALLAX = 0.24f;
    /**
     * Layer-unit height where cloud rows begin; row 0 sits just above it.
     */
    private static final float STRATOS_START_WORLD_Y = 265f;
    /**
     * Layer-unit height compared against the screen top to decide whether the blended layer is
     * drawn at all.
     */
    private static final float STRATOS_VISUAL_LIMIT_WS = 265f;
    private static final float STRATOS_CLOUD_COLUMN_SPACING = 46f;
    private static final float STRATOS_CLOUD_ROW_SPACING = 56f;
    /**
     * Fraction of cloud cells left empty: a cell draws only when its hash is at least this value.
     */
    private static final float STRATOS_CLOUD_DENSITY = 0.58f;
    private static final float STREAK_SPACING = 180f;
    private static final float HILL_SPACING = 260f;

    private BackgroundRenderer() {}

    /**
     * Begins and ends the ShapeRenderer batch itself, so it must not be called while that renderer
     * is already between begin and end.
     */
    public static void render(ShapeRenderer shapes, Matrix4 projection,
                              float width, float height,
                              float unitsPerWorldY, float layerHeightWorld,
                              float cameraWorldX,
                              float cameraWorldY, float cameraHeightWorld,
                              long seed, long animationFrame,
                              float tintR, float tintG, float tintB) {
        // A null renderer or matrix, or a zero or negative size or scale, draws nothing; the
        // positive-scale checks also keep the later divisions finite.
        if (shapes == null || projection == null
                || width <= 0.0f || height <= 0.0f
                || unitsPerWorldY <= 0.0f || layerHeightWorld <= 0.0f) {
            return;
        }

        // World y at the bottom screen edge: the camera centre minus half the view height.
        float baseWorldY = cameraWorldY - cameraHeightWorld * 0.5f;
        // A screen y becomes a world y by multiplying by this scale; for example, screen y 100 at
        // scale 0.5 lies 50 world units above baseWorldY.
        float unitsPerPixel = unitsPerWorldY;

        shapes.setProjectionMatrix(projection);
        shapes.begin(ShapeRenderer.ShapeType.Filled);

        drawGradientBands(shapes, width, height, unitsPerPixel, layerHeightWorld, baseWorldY,
                tintR, tintG, tintB);

        float stratosVisualThreshold = STRATOS_VISUAL_LIMIT_WS;
        // Screen y of the layer threshold. For example, threshold 265, layer height 1, base 200
        // and scale 0.5 give (265 - 200) / 0.5 = 130, so the layer is drawn only when the screen
        // is taller than 130.
        float stratosY = (stratosVisualThreshold * layerHeightWorld - baseWorldY) / unitsPerPixel;
        if (stratosY < height) {
            // Stars, clouds and streaks use alpha below 1, so blending is switched on just for
            // this layer; the bands drawn before it are opaque.
            Gdx.gl.glEnable(GL20.GL_BLEND);
            Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
            drawLayer(shapes,
                    width, height,
                    unitsPerPixel, layerHeightWorld, baseWorldY,
                    cameraWorldX,
                    seed, animationFrame,
                    tintR, tintG, tintB);
            // ShapeRenderer batches vertices, so the queued layer shapes are flushed while
            // blending is still on; disabling blending first would let them be drawn without it.
            shapes.flush();
            Gdx.gl.glDisable(GL20.GL_BLEND);
        }

        shapes.end();
    }

    /**
     * Fills the screen from bottom to top with strips whose colour depends on each strip's height
     * in layer units, so the gradient shifts as the camera climbs.
     */
    private static void drawGradientBands(ShapeRenderer shapes, float width, float height,
                                          float unitsPerPixel, float layerHeightWorld,
                                          float baseWorldY, float tintR, float tintG, float tintB) {
        for (float y = 0; y < height; y += BAND_HEIGHT) {
            // Layer-unit height of this strip's lower edge.
            float worldY = (baseWorldY + y * unitsPerPixel) / layerHeightWorld;
            // Brightness ramps from 0 at layer height -40 to 1 at 90, and squaring it keeps low
            // strips dark longer; for example, height 25 gives alpha 0.5 and curve 0.25.
            float alpha = clamp01((worldY + 40f) / 130f);
            float curve = alpha * alpha;
            // Below layer height 2 the curve is darkened further, down to 0.42 of itself once the
            // strip is 95 units below.
            if (worldY < 2f) {
                float fringe = clamp01((2f - worldY) / 95f);
                curve *= lerp(1.0f, 0.42f, fringe);
            }

            // With curve 0.25 and full tint, red is 0.03 + 0.53 * 0.25 ≈ 0.16; tints above 1 are
            // clamped when the colour is set.
            float red = lerp(0.03f, 0.56f, curve) * tintR;
            float green = lerp(0.03f, 0.76f, curve) * tintG;
            float blue = lerp(0.06f, 0.97f, curve) * tintB;
            shapes.setColor(clamp01(red), clamp01(green), clamp01(blue), 1f);
            // The strip is 4.5 tall against a step of 4, so each one overlaps the next by half a
            // unit.
            shapes.rect(0, y, width, 4.5f);
        }
    }

    /**
     * Draws the blended sub-layers back to front: stars, then clouds, then streaks, with hills on
     * top.
     */
    private static void drawLayer(ShapeRenderer shapes, float width, float height,
                                  float unitsPerPixel, float layerHeightWorld, float baseWorldY,
                                  float cameraWorldX, long seed, long animationFrame,
                                  float tintR, float tintG, float tintB) {
        // Screen pixels per layer unit, which is the layer height divided by the per-pixel scale;
        // every sub-layer uses it to size features and offset them horizontally.
        float unitsPerWorldY = layerHeightWorld / unitsPerPixel;
        // Treats the frame counter as running at 60 frames per second to drive time-based drift.
        float seconds = animationFrame / 60f;
        drawStarDots(shapes, width, height, unitsPerWorldY, baseWorldY, unitsPerPixel, layerHeightWorld, cameraWorldX, seed);
        drawCloudLayer(shapes, width, height, unitsPerWorldY, baseWorldY, unitsPerPixel, layerHeightWorld, cameraWorldX, seed, tintR, tintG, tintB);
        drawWindStreaks(shapes, width, height, unitsPerWorldY, baseWorldY, unitsPerPixel, layerHeightWorld, cameraWorldX, seed, seconds, tintR, tintG, tintB);
        drawHills(shapes, width, height, unitsPerWorldY, baseWorldY, unitsPerPixel, layerHeightWorld, cameraWorldX, seed, seconds);
    }

    /**
     * Places one star per SKY_STAR_SPACING column; stars shift at 0.07 of the camera's x, far
     * slower than clouds.
     */
    private static void drawStarDots(ShapeRenderer shapes, float width, float height,
                                     float unitsPerWorldY, float baseWorldY, float unitsPerPixel,
                                     float layerHeightWorld, float cameraWorldX, long seed) {
        float drift = cameraWorldX * 0.07f;
        // Half the screen width in world units; the 0.001 floor keeps the division finite.
        float halfWorldWidth = width / Math.max(0.001f, unitsPerWorldY) * 0.5f;
        // One extra column on each side, so stars whose jitter carries them onto the screen are
        // still visited.
        int startColumn = (int) Math.floor((drift - halfWorldWidth) / SKY_STAR_SPACING) - 1;
        int endColumn = (int) Math.ceil((drift + halfWorldWidth) / SKY_STAR_SPACING) + 1;
        for (int col = startColumn; col <= endColumn; col++) {
            // The XOR constant separates the star stream from the streak and hill streams, which
            // hash the same column numbers.
            long cell = hash(seed ^ 0x6f21ca35L, col);
            float offsetX = hashToUnit(cell) * 9f;
            float worldX = col * SKY_STAR_SPACING + offsetX;
            // Different shifts of the same hash give independent-looking values for jitter,
            // height, size and brightness.
            float worldY = 356f + hashToUnit(cell >>> 17) * 145f;
            // Screen centre plus the star's world offset from the drifted camera, scaled to
            // pixels.
            float x = width * 0.5f + (worldX - drift) * unitsPerWorldY;
            float y = project(worldY, layerHeightWorld, unitsPerPixel, baseWorldY);
            // Stars more than 3 pixels beyond either side, or off the bottom or top, are skipped.
            if (x < -3f || x > width + 3f || y < 0f || y > height) {
                continue;
            }
            // About one column in four, where two hash bits are both zero, gets a larger star with
            // a horizontal glint bar.
            boolean brightStar = ((cell >>> 33) & 3L) == 0L;
            float size = brightStar ? 2.2f : 1.2f;
            float brightness = 0.16f + hashToUnit(cell >>> 41) * 0.18f;
            shapes.setColor(0.90f, 0.96f, 1.00f, brightness);
            shapes.rect(x, y, size, size);
            if (brightStar) {
                shapes.rect(x - 2.2f, y + size * 0.35f, size * 3f, Math.max(1f, size * 0.35f));
            }
        }
    }

    /**
     * Lays clouds on a grid of rows starting at STRATOS_START_WORLD_Y, visiting only the rows the
     * visible height range needs; clouds move with the camera with no parallax.
     */
    private static void drawCloudLayer(ShapeRenderer shapes, float width, float height,
                                       float unitsPerWorldY, float baseWorldY, float unitsPerPixel,
                                       float layerHeightWorld, float cameraWorldX, long seed,
                                       float tintR, float tintG, float tintB) {
        // Layer-unit heights at the bottom (worldTop) and the top (worldBottom) of the screen.
        float worldTop = baseWorldY / layerHeightWorld;
        float worldBottom = (baseWorldY + height * unitsPerPixel) / layerHeightWorld;
        float halfWorldWidth = width / Math.max(0.001f, unitsPerWorldY) * 0.5f;
        int startColumn = (int) Math.floor((cameraWorldX - halfWorldWidth) / STRATOS_CLOUD_COLUMN_SPACING) - 1;
        int endColumn = (int) Math.ceil((cameraWorldX + halfWorldWidth) / STRATOS_CLOUD_COLUMN_SPACING) + 1;
        // Rows are clamped to 0 so no cloud row starts below STRATOS_START_WORLD_Y, and endRow
        // never falls below startRow.
        int startRow = Math.max(0, (int) Math.floor((worldTop - STRATOS_START_WORLD_Y) / STRATOS_CLOUD_ROW_SPACING) - 1);
        int endRow = Math.max(startRow,
                (int) Math.ceil((worldBottom - STRATOS_START_WORLD_Y) / STRATOS_CLOUD_ROW_SPACING) + 1);
        for (int row = startRow; row <= endRow; row++) {
            // Each row gets its own seed, so columns with the same number differ between rows.
            long rowSeed = seed ^ (0x31D7AD67L + row * 0x6E624EB7L);
            for (int col = startColumn; col <= endColumn; col++) {
                long cell = hash(rowSeed, col);
                // About 58 percent of cells stay empty.
                if (hashToUnit(cell >>> 8) < STRATOS_CLOUD_DENSITY) {
                    continue;
                }
                // Jitters each cloud up to 9 world units either side of its column.
                float worldX = col * STRATOS_CLOUD_COLUMN_SPACING + (hashToUnit(cell) - 0.5f) * 18f;
                float worldY = STRATOS_START_WORLD_Y + row * STRATOS_CLOUD_ROW_SPACING
                        + 5f + hashToUnit(cell >>> 19) * 35f;
                float x = width * 0.5f + (worldX - cameraWorldX) * unitsPerWorldY;
                float y = project(worldY, layerHeightWorld, unitsPerPixel, baseWorldY);
                // The margins are wide because puffs are centred on x, y and reach sideways by
                // about half their pixel width.
                if (x < -180f || x > width + 180f || y < -30f || y > height + 30f) {
                    continue;
                }
                float cloudWidth = 18f + hashToUnit(cell >>> 31) * 28f;
                float cloudHeight = 3.2f + hashToUnit(cell >>> 43) * 5.2f;
                float alpha = 0.28f + hashToUnit(cell >>> 51) * 0.17f;
                // World-unit sizes are scaled to pixels here, so puffs zoom with the view.
                drawCloudPuff(shapes, x, y, cloudWidth * unitsPerWorldY, cloudHeight * unitsPerWorldY, alpha,
                        tintR, tintG, tintB, cell);
            }
        }
    }

    /**
     * Builds a blocky cloud from overlapping rects: a dim lower shadow, a bright body with two top
     * bumps, and faint side wisps. The height of one bump varies with another slice of the cell
     * hash.
     */
    private static void drawCloudPuff(ShapeRenderer shapes, float x, float y,
                                      float width, float height, float alpha,
                                      float tintR, float tintG, float tintB,
                                      long cell) {
        // Pulls the tint toward white, so a tint of 1 gives 1.0 and a tint of 0 still gives a pale
        // 0.12.
        float cloudR = clamp01((0.88f * tintR) + 0.12f);
        float cloudG = clamp01((0.91f * tintG) + 0.09f);
        float cloudB = clamp01((0.96f * tintB) + 0.04f);
        // The shadow is darker and under half the puff's alpha, and it is drawn first so the body
        // covers its top.
        shapes.setColor(cloudR * 0.72f, cloudG * 0.76f, cloudB * 0.82f, alpha * 0.48f);
        shapes.rect(x - width * 0.48f, y - height * 0.48f, width, height * 0.72f);
        shapes.setColor(cloudR, cloudG, cloudB, alpha);
        shapes.rect(x - width * 0.40f, y, width * 0.76f, height * 0.62f);
        shapes.rect(x - width * 0.24f, y + height * 0.42f, width * 0.28f, height * (0.55f + hashToUnit(cell >>> 24) * 0.30f));
        shapes.rect(x + width * 0.08f, y + height * 0.24f, width * 0.22f, height * 0.56f);
        shapes.setColor(cloudR, cloudG, cloudB, alpha * 0.52f);
        shapes.rect(x - width * 0.52f, y - height * 0.16f, width * 0.20f, height * 0.38f);
        shapes.rect(x + width * 0.32f, y - height * 0.10f, width * 0.24f, height * 0.32f);
    }

    /**
     * Draws sparse diagonal streaks at 0.11 of the camera's x that also slide over time, each as
     * two faint thick lines.
     */
    private static void drawWindStreaks(ShapeRenderer shapes, float width, float height,
                                        float unitsPerWorldY, float baseWorldY, float unitsPerPixel,
                                        float layerHeightWorld, float cameraWorldX, long seed,
                                        float seconds,
                                        float tintR, float tintG, float tintB) {
        // Subtracting time makes the streak field scroll at 0.12 world units per second even when
        // the camera stands still.
        float drift = cameraWorldX * STREAK_PARALLAX - seconds * 0.12f;
        float halfWorldWidth = width / Math.max(0.001f, unitsPerWorldY) * 0.5f;
        int startColumn = (int) Math.floor((drift - halfWorldWidth) / STREAK_SPACING) - 1;
        int endColumn = (int) Math.ceil((drift + halfWorldWidth) / STREAK_SPACING) + 1;
        for (int col = startColumn; col <= endColumn; col++) {
            long cell = hash(seed ^ 0x4b82f9a1L, col);
            // Columns whose hash is under 0.44 stay empty.
            if (hashToUnit(cell) < 0.44f) {
                continue;
            }
            float worldX = col * STREAK_SPACING;
            float worldY = 322f + hashToUnit(cell >>> 15) * 100f;
            float x = width * 0.5f + (worldX - drift) * unitsPerWorldY;
            float y = project(worldY, layerHeightWorld, unitsPerPixel, baseWorldY);
            float streakWidth = 32f + hashToUnit(cell >>> 29) * 48f;
            float streakHeight = 4f + hashToUnit(cell >>> 41) * 11f;
            float ww = streakWidth * unitsPerWorldY;
            float hh = streakHeight * unitsPerWorldY;
            // Uses the pixel width as the margin on each side, since the line spans half of it
            // either way.
            if (x + ww < 0f || x - ww > width || y < 0f || y > height) {
                continue;
            }
            shapes.setColor(clamp01(0.88f * tintR), clamp01(0.92f * tintG), clamp01(0.98f * tintB), 0.10f);
            // Line thickness follows the zoom but never drops below one pixel.
            shapes.rectLine(x - ww * 0.5f, y - hh * 0.5f, x + ww * 0.5f, y + hh * 0.5f, Math.max(1f, unitsPerWorldY * 0.42f));
            shapes.setColor(clamp01(0.94f * tintR), clamp01(0.96f * tintG), clamp01(1.00f * tintB), 0.065f);
            // A thinner, fainter highlight 3 pixels above the main stroke.
            shapes.rectLine(x - ww * 0.48f, y - hh * 0.5f + 3f, x + ww * 0.42f, y + hh * 0.42f + 3f, Math.max(1f, unitsPerWorldY * 0.24f));
        }
    }

    /**
     * Draws dark cross-shaped silhouettes at 0.24 of the camera's x, drifting over time faster
     * than the streaks; they ignore the tint.
     */
    private static void drawHills(ShapeRenderer shapes, float width, float height,
                                  float unitsPerWorldY, float baseWorldY, float unitsPerPixel,
                                  float layerHeightWorld, float cameraWorldX, long seed,
                                  float seconds) {
        // Drifts 0.72 world units per second, six times the streak speed.
        float drift = cameraWorldX * HILL_PARALLAX - seconds * 0.72f;
        float halfWorldWidth = width / Math.max(0.001f, unitsPerWorldY) * 0.5f;
        int startColumn = (int) Math.floor((drift - halfWorldWidth) / HILL_SPACING) - 1;
        int endColumn = (int) Math.ceil((drift + halfWorldWidth) / HILL_SPACING) + 1;
        for (int col = startColumn; col <= endColumn; col++) {
            long cell = hash(seed ^ 0x19ac4e73L, col);
            // Columns whose hash is under 0.58 stay empty.
            if (hashToUnit(cell) < 0.58f) {
                continue;
            }
            float worldX = col * HILL_SPACING;
            float worldY = 334f + hashToUnit(cell >>> 18) * 86f;
            float x = width * 0.5f + (worldX - drift) * unitsPerWorldY;
            float y = project(worldY, layerHeightWorld, unitsPerPixel, baseWorldY);
            if (x < -20f || x > width + 20f || y < 0f || y > height) {
                continue;
            }
            // Size scales with zoom but never drops below 2 pixels.
            float radius = Math.max(2f, unitsPerWorldY * (1.5f + hashToUnit(cell >>> 35) * 1.2f));
            shapes.setColor(0.12f, 0.17f, 0.21f, 0.34f);
            // A wide horizontal bar, then a tall vertical bar and a small block up and to the
            // left.
            shapes.rect(x - radius * 2.8f, y - radius * 0.32f, radius * 5.6f, radius * 0.64f);
            shapes.rect(x - radius * 0.65f, y - radius * 1.65f, radius * 1.3f, radius * 3.3f);
            shapes.rect(x - radius * 2.0f, y + radius * 0.35f, radius * 0.72f, radius * 0.75f);
        }
    }

    /**
     * Inverse of the band mapping: layer-unit height times layer height gives world y, and its
     * offset from the bottom edge divided by the per-pixel scale gives screen y.
     */
    private static float project(float worldY, float layerHeightWorld, float unitsPerPixel,
                                 float baseWorldY) {
        return (worldY * layerHeightWorld - baseWorldY) / unitsPerPixel;
    }

    /**
     * SplitMix64-style mixing of the seed plus value times the golden-ratio constant; neighbouring
     * columns get unrelated bits, and equal inputs always give the same output.
     */
    private static long hash(long seed, long value) {
        long z = seed + value * 0x9E3779B97F4A7C15L;
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        return z ^ (z >>> 31);
    }

    /**
     * Takes the low 24 bits and divides by their maximum, giving a value from 0 to 1 inclusive;
     * callers shift the hash first to read other bits.
     */
    private static float hashToUnit(long hash) {
        return (hash & 0xFFFFFF) / 16777215f;
    }

    private static float lerp(float a, float b, float t) {
        return a + (b - a) * t;
    }

    /**
     * Clamps to [0, 1]; colour components pass through it before reaching setColor.
     */
    private static float clamp01(float v) {
        return Math.max(0f, Math.min(1f, v));
    }
}
