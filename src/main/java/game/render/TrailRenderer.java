/*
 * Keeps a short trail of shards and draws each visible one as a fading triangle with a glow circle
 * on top. Callers add shards with addTrailParticle, age them each frame with updateTrail and draw
 * them with drawTrail. drawTrail culls with a caller-supplied VisibilityCheck and draws every
 * shape in one filled ShapeRenderer pass.
 */
package game.render;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Matrix4;

import java.util.List;

public final class TrailRenderer {

    private TrailRenderer() {
    }

    public static void addTrailParticle(List<Shard> trail, int maxPoints,
                                        float x, float y, float dirX, float dirY,
                                        float spread, float life, int color) {
        if (trail == null) {
            return;
        }
        // Drops the front entry whenever the list holds more than 96, so the trail settles at 97
        // shards.
        if (trail.size() > 96) {
            trail.remove(0);
        }
        trail.add(new Shard(x, y, dirX, dirY, spread, life, color));
    }

    public static void updateTrail(List<Shard> trail, float delta) {
        if (trail == null || trail.isEmpty()) {
            return;
        }
        // Walks backwards so removal never skips an entry; a shard expires when its age reaches
        // its thickness field.
        for (int i = trail.size() - 1; i >= 0; i--) {
            Shard point = trail.get(i);
            point.age += delta;
            if (point.age >= point.thickness) {
                trail.remove(i);
            }
        }
    }

    public static void drawTrail(List<Shard> trail, ShapeRenderer shapes, Matrix4 projectionMatrix, float scale, VisibilityCheck visibility) {
        if (trail == null || trail.isEmpty() || shapes == null || projectionMatrix == null) {
            return;
        }
        shapes.setProjectionMatrix(projectionMatrix);
        shapes.begin(ShapeRenderer.ShapeType.Filled);
        for (int i = 0; i < trail.size(); i++) {
            Shard point = trail.get(i);
            // Fade runs from 1 at birth to 0 at expiry, with the divisor floored at 0.01. At age
            // 0.3 of a 0.6 thickness, fade is 0.5 and size is minSize × 0.935.
            float age01 = clamp01(point.age / Math.max(0.01F, point.thickness));
            float fade = 1f - age01;
            float size = point.minSize * lerp(0.72f, 1.15f, fade);
            // Culling uses unscaled coordinates; scale is applied only afterwards, for drawing.
            if (!visibility.isVisible(
                    point.x - size,
                    point.y - size,
                    point.x + size,
                    point.y + size,
                    0.80f
            )) {
                continue;
            }

            float bodySize = scale * point.minSize * lerp(0.72f, 1.15f, fade);
            float drawX = point.x * scale;
            float drawY = point.y * scale;
            // (nx, ny) is the direction turned 90 degrees; the tip lies 0.8 bodySize ahead and the
            // base corners 0.45 bodySize to each side.
            float nx = -point.dirY;
            float ny = point.dirX;

            float px = drawX + point.dirX * bodySize * 0.8f;
            float py = drawY + point.dirY * bodySize * 0.8f;
            float lx = drawX + nx * bodySize * 0.45f;
            float ly = drawY + ny * bodySize * 0.45f;
            float rx = drawX - nx * bodySize * 0.45f;
            float ry = drawY - ny * bodySize * 0.45f;

            // colour is packed as 0xRRGGBBAA. Alpha falls from full at birth to 40% at expiry.
            float red = ((point.colour >>> 24) & 0xff) / 255f;
            float green = ((point.colour >>> 16) & 0xff) / 255f;
            float blue = ((point.colour >>> 8) & 0xff) / 255f;
            float alpha = (point.colour & 0xff) / 255f;
            shapes.setColor(red, green, blue, alpha * (0.4f + 0.6f * fade));
            shapes.triangle(lx, ly, rx, ry, px, py);

            // The glow circle has a fixed pale colour and fades to clear at expiry.
            shapes.setColor(1f, 0.95f, 0.80f, 0.70f * fade);
            shapes.circle(drawX, drawY, bodySize * 0.24f, 12);
        }
        shapes.end();
    }

    private static float clamp01(float value) {
        if (value < 0f) {
            return 0f;
        }
        if (value > 1f) {
            return 1f;
        }
        return value;
    }

    private static float lerp(float a, float b, float t) {
        return a + (b - a) * t;
    }

    /**
     * Called with each shard's box and a padding of 0.80; returning false skips that shard.
     */
    @FunctionalInterface
    public interface VisibilityCheck {
        boolean isVisible(float minX, float minY, float maxX, float maxY, float padding);
    }
}
