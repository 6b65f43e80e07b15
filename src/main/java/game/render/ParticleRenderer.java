/*
 * Converts debris particles and ember motes from world units into pixel rectangles and passes
 * colour, alpha, position and size to a host Drawer. Each item is first skipped if the host
 * reports its tile hidden, then sized and positioned in pixels and culled against the view before
 * drawing. Alpha fades with age, from full at spawn toward a floor when the lifetime is used up.
 */
package game.render;

import java.util.List;

public final class ParticleRenderer {

    private ParticleRenderer() {
    }

    // Host renders the actual pixels; it receives each cell's color, alpha, position and size.
    @FunctionalInterface
    public interface Drawer {
        void draw(float r, float g, float b, float a, float x, float y, float width, float height);
    }

    @FunctionalInterface
    public interface HiddenCheck {
        boolean isHidden(float tileX, float tileY);
    }

    @FunctionalInterface
    public interface VisibleCheck {
        boolean isVisible(float minX, float minY, float maxX, float maxY, float margin);
    }

    public static void drawDebris(List<Particle> debris, float pixelsPerUnit,
                                  HiddenCheck hiddenTest, VisibleCheck visibleTest, Drawer drawer) {
        if (debris == null || debris.isEmpty() || pixelsPerUnit <= 0f || hiddenTest == null || visibleTest == null || drawer == null) {
            return;
        }
        for (int i = 0; i < debris.size(); i++) {
            Particle particle = debris.get(i);
            if (hiddenTest.isHidden(particle.x, particle.y)) {
                continue;
            }
            // The colour is unpacked as four bytes, high to low. The first three become r, g and
            // b, and the low byte is mapped into 0.65–1 as a brightness factor h.
            int color = particle.substance.color;
            float r = (color >>> 24) / 255f;
            float g = ((color >>> 16) & 0xFF) / 255f;
            float b = ((color >>> 8) & 0xFF) / 255f;
            float h = ((color & 0xFF) / 255f) * 0.35f + 0.65f;
            float life = 1f - clamp01(particle.age / Math.max(0.001f, particle.lifetime));
            // Alpha blends from h·0.35 at end of life to h at spawn. With a low byte of 255 at
            // half life, the result is 0.35 + 0.5·0.65 = 0.675.
            float alpha = h * (0.35f + life * 0.65f);
            // Pixel size is rounded and never under 2. For example, a radius of 0.2 at 16 pixels
            // per unit gives round(3.2) = 3.
            float size = Math.max(2f, Math.round(particle.radius * pixelsPerUnit));
            // Positions are rounded so each square is centred on the particle and snapped to whole
            // pixels.
            float x = Math.round(particle.x * pixelsPerUnit - size * 0.5f);
            float y = Math.round(particle.y * pixelsPerUnit - size * 0.5f);
            if (!visibleTest.isVisible(x, y, x + size, y + size, 4f)) {
                continue;
            }
            drawer.draw(r, g, b, alpha, x, y, size, size);
        }
    }

    public static void drawEmbers(List<Mote> embers, float pixelsPerUnit,
                                  HiddenCheck hiddenTest, VisibleCheck visibleTest, Drawer drawer) {
        if (embers == null || embers.isEmpty() || pixelsPerUnit <= 0f || hiddenTest == null || visibleTest == null || drawer == null) {
            return;
        }
        for (int i = 0; i < embers.size(); i++) {
            Mote mote = embers.get(i);
            if (hiddenTest.isHidden(mote.x, mote.y)) {
                continue;
            }
            // The 0.001 floor keeps a zero lifetime from dividing by zero.
            float life = 1f - clamp01(mote.age / Math.max(0.001f, mote.lifetime));
            float size = Math.max(2.5f, Math.round(mote.size * pixelsPerUnit));
            float x = Math.round(mote.x * pixelsPerUnit - size * 0.5f);
            float y = Math.round(mote.y * pixelsPerUnit - size * 0.5f);
            if (!visibleTest.isVisible(x, y, x + size, y + size, 3f)) {
                continue;
            }
            float glow = 0.4f + life * 0.6f;
            // Each ember is drawn twice. The outer square shifts from orange toward red and loses
            // alpha as it ages; a smaller core, 48% of the size with a minimum of 1, is centred
            // inside it with its own glow fade.
            drawer.draw(1f, 0.50f + 0.35f * life, 0.05f, 0.78f * (0.25f + 0.75f * life), x, y, size, size);
            float core = Math.max(1f, size * 0.48f);
            drawer.draw(1f, 0.90f, 0.35f, 0.55f * glow, x + (size - core) * 0.5f, y + (size - core) * 0.5f, core, core);
        }
    }

    private static float clamp01(float value) {
        if (value <= 0f) {
            return 0f;
        }
        return value >= 1f ? 1f : value;
    }
}
