/*
 * Draws a list of flares as filled rectangles with a libGDX ShapeRenderer, turning world units
 * into pixels through ppm. drawAll works out each flare's pixel box from its kind, culls it
 * through the optional viewport and occluder callbacks, and decodes its color and fade. It then
 * hands off to drawFlare, which layers shadow, body and highlight rectangles. The caller must
 * already have begun the renderer in a filled shape mode.
 */
package game.render;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

import java.util.List;

public final class FlareRenderer {
    @FunctionalInterface
    public interface Occluder {
        boolean isHidden(float x, float y);
    }

    @FunctionalInterface
    public interface ViewportCheck {
        boolean isVisible(float left, float bottom, float right, float top, float margin);
    }

    private FlareRenderer() {
    }

    public static void drawAll(ShapeRenderer renderer, List<Flare> flares, float ppm, ViewportCheck viewport, Occluder occluder) {
        float w;
        float h;
        float by;
        float bx;
        float cx;
        float cy;
        float s;
        // Null or empty input, or a non-positive pixels-per-metre, draws nothing.
        if (renderer == null || flares == null || flares.isEmpty() || ppm <= 0.0f) {
            return;
        }
        for (Flare p : flares) {
            // Life runs from 1 at birth down to 0 at end of lifetime. For example, age 0.3 with
            // lifetime 1.2 gives 0.75.
            float life = 1.0f - FlareRenderer.clamp01(p.age / Math.max(0.01f, p.lifetime));
            // The kind's base size is a floor for tiny flares. For example, a jet with size 0.1 at
            // ppm 32 gives max(1.5, 3) = 3, then height max(1, round(1.02)) = 1.
            s = Math.max(FlareRenderer.baseSize(p.kind), Math.round(p.size * ppm));
            w = s;
            h = s;
            // Kinds 3, 4, 7 and 6 (jet, spark, drop, smoke) are stretched on both axes. Torch and
            // ember (2, 5) only widen by scale, and puffs stay square.
            if (p.kind == 3) {
                w = Math.max(3.0f, Math.round(s * p.scale));
                h = Math.max(1.0f, Math.round(s * 0.34f));
            } else if (p.kind == 4) {
                w = Math.max(3.0f, Math.round(s * p.scale));
                h = Math.max(1.0f, Math.round(s * 0.46f));
            } else if (p.kind == 7) {
                w = Math.max(2.0f, Math.round(s * p.scale));
                h = Math.max(2.0f, Math.round(s * 0.58f));
            } else if (p.kind == 6) {
                w = Math.max(2.0f, Math.round(s * p.scale));
                h = Math.max(3.0f, Math.round(s * 1.32f));
            } else if (p.kind == 2) {
                w = Math.max(3.0f, Math.round(s * p.scale));
            } else if (p.kind == 5) {
                w = Math.max(3.0f, Math.round(s * p.scale));
            }
            cx = Math.round(p.x * ppm);
            cy = Math.round(p.y * ppm);
            bx = cx - w * 0.5f;
            by = cy - h * 0.5f;
            // The viewport check uses pixel bounds with an 8-pixel margin, while the occluder
            // below gets the flare's world position.
            if (viewport != null && !viewport.isVisible(bx, by, bx + w, by + h, 8.0f)) continue;
            if (occluder != null && occluder.isHidden(p.x, p.y)) continue;
            // color is packed as RGBA8888
            float red = (p.color >>> 24) / 255.0f;
            float green = (p.color >>> 16 & 0xFF) / 255.0f;
            float blue = (p.color >>> 8 & 0xFF) / 255.0f;
            // Alpha from the color is floored at 0.12 before the kind's fade is applied, so a
            // fully transparent color still shows.
            float alpha = Math.max(0.12f, (p.color & 0xFF) / 255.0f) * FlareRenderer.alphaFor(p.kind, life);
            FlareRenderer.drawFlare(renderer, p, bx, by, cx, cy, w, h, red, green, blue, alpha);
        }
    }

    /**
     * Torches are drawn as three unrotated rectangles. Every other kind is drawn rotated about its
     * own center: a shadow, then the body, then a jet core or ember/smoke highlight where one
     * applies.
     */
    private static void drawFlare(ShapeRenderer renderer, Flare p, float bx, float by, float cx, float cy, float w, float h, float red, float green, float blue, float alpha) {
        if (p.kind == 2) {
            // The torch shadow is the body color darkened to 44%, offset one pixel right and one
            // down.
            renderer.setColor(red * 0.44f, green * 0.44f, blue * 0.44f, alpha * 0.24f);
            renderer.rect(bx + 1.0f, by - 1.0f, w, h);
            renderer.setColor(red, green, blue, alpha * 0.72f);
            renderer.rect(bx, by, w, h);
            renderer.setColor(FlareRenderer.brighten(red, 1.12f), FlareRenderer.brighten(green, 1.12f), FlareRenderer.brighten(blue, 1.12f), alpha * 0.28f);
            // The highlight strip starts 58% up the box and covers about half its width.
            renderer.rect(bx, by + h * 0.58f, Math.max(1.0f, w * 0.55f), Math.max(1.0f, h * 0.28f));
            return;
        }
        // Jets point along their velocity; other kinds use their stored angle.
        float angle = p.kind == 3 ? FlareRenderer.angleDegrees(p.vx, p.vy) : p.angle;
        // Jets and smoke get no black drop shadow.
        if (p.kind != 3 && p.kind != 6) {
            renderer.setColor(0.0f, 0.0f, 0.0f, alpha * 0.24f);
            FlareRenderer.drawRotatedRect(renderer, bx + 1.0f, by - 1.0f, w, h, angle);
        }
        renderer.setColor(red, green, blue, alpha);
        FlareRenderer.drawRotatedRect(renderer, bx, by, w, h, angle);
        if (p.kind == 3) {
            renderer.setColor(1.0f, 0.96f, 0.72f, alpha * 0.86f);
            float cw = Math.max(1.0f, w * 0.48f);
            // The jet core is a one-pixel-high pale-yellow line about half the body width,
            // centered on the flare.
            FlareRenderer.drawRotatedRect(renderer, cx - cw * 0.5f, cy - 0.5f, cw, 1.0f, angle);
        } else if (p.kind == 5 || p.kind == 6) {
            renderer.setColor(FlareRenderer.brighten(red, 1.24f), FlareRenderer.brighten(green, 1.24f), FlareRenderer.brighten(blue, 1.24f), alpha * 0.72f);
            float tw = Math.max(1.0f, w * 0.34f);
            float th = Math.max(1.0f, h * 0.24f);
            // The highlight sits in the top-left corner, a third of the width and a quarter of the
            // height.
            FlareRenderer.drawRotatedRect(renderer, bx, by + h - th, tw, th, angle);
        }
    }

    private static void drawRotatedRect(ShapeRenderer renderer, float bx, float by, float w, float h, float angle) {
        // The origin is half the size from the corner, so the rotation turns the box about its
        // center.
        renderer.rect(bx, by, w * 0.5f, h * 0.5f, w, h, 1.0f, 1.0f, angle);
    }

    /**
     * Torches fade quadratically (life 0.5 gives 0.19). Jets stay opaque until life drops below
     * about 0.56, and all other kinds until about 0.74.
     */
    private static float alphaFor(int kind, float life) {
        if (kind == 2) {
            return life * life * 0.76f;
        }
        if (kind == 3) {
            return Math.min(1.0f, life * 1.8f);
        }
        return Math.min(1.0f, life * 1.35f);
    }

    private static float baseSize(int kind) {
        if (kind == 3 || kind == 6) {
            return 1.5f;
        }
        if (kind == 2) {
            return 3.2f;
        }
        return 2.4f;
    }

    private static float angleDegrees(float x, float y) {
        return (float)Math.toDegrees(Math.atan2(y, x));
    }

    private static float brighten(float v, float mul) {
        return Math.min(1.0f, Math.max(0.0f, v * mul));
    }

    private static float clamp01(float value) {
        return Math.max(0.0f, Math.min(1.0f, value));
    }
}
