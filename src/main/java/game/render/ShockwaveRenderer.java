/*
 * Draws each live shockwave as red filled tiles over the non-empty cells it covers, fading with
 * age. For each wave it culls against the view through VisibilityTest and walks the tiles of its
 * bounding square. It keeps tiles whose centres lie inside the circle and are not empty, and thins
 * the outer ring with per-tile noise. The caller owns begin and end on the ShapeRenderer; this
 * method only sets colours and queues rectangles.
 */
package game.render;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

import java.util.List;

public final class ShockwaveRenderer {

    @FunctionalInterface
    public interface VisibilityTest {
        /**
         * Receives the wave's bounds and a margin; returning false skips that wave entirely.
         */
        boolean isVisible(float worldLeft, float worldBottom, float worldRight, float worldTop, float margin);
    }

    @FunctionalInterface
    public interface TileLookup {
        Material get(int x, int y);
    }

    private ShockwaveRenderer() {
    }

    public static void render(ShapeRenderer shapeRenderer,
                              List<Shockwave> shockwaves,
                              float blockSize,
                              float buildHeight,
                              long worldSeed,
                              VisibilityTest visibilityTest,
                              TileLookup tileLookup) {
        if (shapeRenderer == null || shockwaves == null || shockwaves.isEmpty()) return;
        if (blockSize <= 0f || visibilityTest == null || tileLookup == null) return;

        for (Shockwave shockwave : shockwaves) {
            // Example: an age of 0.39 with a 0.78 lifetime gives fade 0.5 and an ease-out factor
            // of about 0.71.
            float normalized = clamp01(shockwave.age / shockwave.lifetime);
            float fade = 1f - normalized;
            if (fade <= 0.001f) continue;

            float easeOut = (float) Math.sqrt(fade);
            float radius = Math.max(0.8f, shockwave.radius);

            float shockwaveLeft = shockwave.centerX - radius;
            float shockwaveBottom = shockwave.centerY - radius;
            float shockwaveRight = shockwave.centerX + radius;
            float shockwaveTop = shockwave.centerY + radius;

            if (!visibilityTest.isVisible(shockwaveLeft, shockwaveBottom, shockwaveRight, shockwaveTop, 0.2f)) {
                continue;
            }

            int minX = (int) Math.floor(shockwaveLeft);
            int maxX = (int) Math.ceil(shockwaveRight);
            int minY = (int) Math.floor(shockwaveBottom);
            int maxY = (int) Math.ceil(shockwaveTop);
            float radiusSquared = radius * radius;

            for (int y = minY; y <= maxY; y++) {
                for (int x = minX; x <= maxX; x++) {
                    // Distance is measured to the tile centre, so a tile counts only when its
                    // middle lies inside the radius.
                    float dx = x + 0.5f - shockwave.centerX;
                    float dy = y + 0.5f - shockwave.centerY;
                    float distanceSquared = dx * dx + dy * dy;
                    if (distanceSquared > radiusSquared) continue;

                    float distance = (float) Math.sqrt(distanceSquared);
                    float radiusNorm = distance / radius;
                    float edgeBoost = 1f - radiusNorm;
                    edgeBoost = edgeBoost * edgeBoost;

                    Material material = tileLookup.get(x, y);
                    if (material == Material.EMPTY) continue;

                    // The noise depends only on the seeds and the tile coordinates, not on time,
                    // so the same tiles stay skipped from frame to frame.
                    long hash = Hashing.hash(worldSeed ^ shockwave.seed, x, y);
                    float noise = hashToUnit(hash);

                    // Tiles further out are skipped more often, giving a ragged edge.
                    float ringGate = clamp01((radiusNorm - 0.25f) / 0.75f);
                    // The gate is zero within a quarter of the radius, so the core is never
                    // thinned. At the rim, tiles with noise below 0.62 are dropped.
                    if (noise < ringGate * 0.62f) continue;

                    // Near the centre of a fresh wave this ranges from about 0.59 to 0.99,
                    // depending on noise.
                    float alpha = 0.78f * easeOut * (0.45f + 0.55f * edgeBoost) * (0.76f + noise * 0.52f);
                    if (alpha < 0.01f) continue;

                    shapeRenderer.setColor(1f, 0.05f, 0.05f, alpha);
                    // Tile indices multiplied by blockSize give the rectangle in drawing units.
                    shapeRenderer.rect(x * blockSize, y * blockSize, blockSize, blockSize);
                }
            }
        }
    }

    private static float clamp01(float value) {
        return Math.max(0f, Math.min(1f, value));
    }

    // Maps the upper 53 bits of the hash to [0, 1).
    private static float hashToUnit(long hash) {
        long bits = (hash >>> 11) & 0x1FFF_FFFF_FFFF_FFL;
        return (float) ((double) bits * (1.0d / (double) (1L << 53)));
    }
}
