/*
 * Lays out and draws a small panel of timed status effects, one row per effect, each with a label
 * and a meter that shrinks as time runs out. computeLayout sizes the panel from the widest label
 * and places it beside the log panel. The draw methods then take that layout and the same list.
 * drawPanelFrame and drawEffectBars draw into a ShapeRenderer the caller has already begun, and
 * drawEffectLabels into a batch the caller has already begun.
 */
package game.render;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

import java.util.List;
import java.util.Locale;

public final class StatusPanelDrawer {
    @FunctionalInterface
    public interface TextMeasurer {
        float width(String text);
    }

    @FunctionalInterface
    public interface TextFitter {
        String fit(String text, float maxWidth);
    }

    /**
     * Mutable so one instance can be re-timed each frame. remaining is kept at zero or above and
     * duration at 0.0001 or above, so the progress division never divides by zero.
     */
    public static final class StatusEffect {
        public final String label;
        public float remaining;
        public float duration;
        public final float colorR;
        public final float colorG;
        public final float colorB;

        public StatusEffect(String label, float remaining, float duration, float colorR, float colorG, float colorB) {
            this.label = label;
            this.remaining = Math.max(0f, remaining);
            this.duration = Math.max(0.0001f, duration);
            this.colorR = colorR;
            this.colorG = colorG;
            this.colorB = colorB;
        }

        public final void setTiming(float remaining, float duration) {
            this.remaining = Math.max(0f, remaining);
            this.duration = Math.max(0.0001f, duration);
        }
    }

    private StatusPanelDrawer() {
    }

    public static PanelLayout2 computeLayout(List effects, PanelLayout2 logLayout,
                                         Anchor playerScreen, int maxEffects, float minWidth, float maxWidth,
                                         float rowH, float padX, float padY, float anchorGap, HudLayout.LayoutMetrics measurer) {
        // With no effects or no anchor there is no panel, and null is returned.
        if (effects == null || effects.isEmpty() || playerScreen == null) return null;
        // At most four rows are shown, however many effects there are.
        int rows = Math.min(4, effects.size());
        if (rows <= 0) return null;

        float bestTextW = 0f;
        for (int index = 0; index < rows; index++) {
            // Measures the same formatted text that drawEffectLabels prints.
            bestTextW = Math.max(bestTextW, measurer.width(formatLabel((StatusEffect) effects.get(index))));
        }

        // Width is the label width plus 36, held between 132 and 190, so a 120-wide label gives
        // 156. Height is 14 plus 20 per row, so three rows give 74.
        float panelW = Math.max(132f, Math.min(190f, bestTextW + 14f + 22f));
        float panelH = 14f + rows * 20f;
        float logX = logLayout != null ? logLayout.panelX : playerScreen.x;
        float logY = logLayout != null ? logLayout.panelY : playerScreen.y;
        // Placed to the left of the log panel, kept inside the screen anchor
        float px = logX - 7f - panelW;
        float py = logY;
        // Keeps the panel at least 10 from the left edge, and keeps its top no higher than the
        // anchor's top. maxY never goes below 10.
        if (px < 10f) px = 10f;
        float maxY = Math.max(10f, playerScreen.y + playerScreen.height - panelH);
        if (py > maxY) py = maxY;
        return new PanelLayout2(px, py, panelW, panelH, 20f, 7f, rows);
    }

    /**
     * Outlines the panel and draws a separator between each pair of rows, at the same heights
     * drawEffectBars uses for row edges.
     */
    public static void drawPanelFrame(ShapeRenderer shapes, PanelLayout2 panel) {
        if (shapes == null || panel == null) return;
        shapes.setColor(0.22f, 0.28f, 0.34f, 1f);
        shapes.rect(panel.panelX, panel.panelY, panel.panelWidth, panel.panelHeight);
        for (int row = 1; row < panel.maxRows; row++) {
            float lineY = panel.panelY + panel.panelHeight - panel.padding - row * panel.rowHeight;
            shapes.line(panel.panelX + 2f, lineY, panel.panelX + panel.panelWidth - 2f, lineY);
        }
    }

    public static void drawEffectBars(ShapeRenderer shapes, PanelLayout2 panel, List<StatusEffect> effects) {
        if (shapes == null || panel == null || effects == null || effects.isEmpty()) return;
        // The background is filled first so the rows and meters draw over it.
        shapes.setColor(0.06f, 0.08f, 0.10f, 0.82f);
        shapes.rect(panel.panelX, panel.panelY, panel.panelWidth, panel.panelHeight);
        int rows = Math.min(panel.maxRows, effects.size());
        for (int row = 0; row < rows; row++) {
            StatusEffect effect = effects.get(row);
            // Row 0 is the top row, and each row's bottom edge is one rowHeight further down from
            // the padded top.
            float barY = panel.panelY + panel.panelHeight - panel.padding - (row + 1) * panel.rowHeight;
            float rowX = panel.panelX + 2f;
            float rowW = panel.panelWidth - 4f;
            // One unit shorter than the row, so neighbouring rows keep a gap.
            float rowH = panel.rowHeight - 1f;
            shapes.setColor(0.16f, 0.19f, 0.24f, 0.75f);
            shapes.rect(rowX, barY, rowW, rowH);

            // The meter runs along the bottom of the row, about a quarter of the row's height and
            // at least 3 tall.
            float meterH = Math.max(3f, rowH * 0.26f);
            float meterY = barY + 2f;
            float meterX = rowX + 4f;
            float meterW = Math.max(8f, rowW - 8f);
            // Remaining time over duration, clamped to 0–1. For example, 1.5 left of 3 fills half
            // the meter width.
            float progress = clamp01(effect.remaining / effect.duration);
            shapes.setColor(0.06f, 0.08f, 0.12f, 0.95f);
            shapes.rect(meterX, meterY, meterW, meterH);
            shapes.setColor(effect.colorR, effect.colorG, effect.colorB, 0.95f);
            shapes.rect(meterX, meterY, meterW * progress, meterH);
        }
    }

    /**
     * Prints each label in its padded row, trimmed by the caller's fitter to the width between the
     * left and right padding.
     */
    public static void drawEffectLabels(SpriteBatch batch, BitmapFont font, PanelLayout2 panel, List<StatusEffect> effects,
                                        TextFitter fitter) {
        if (batch == null || font == null || panel == null || effects == null || effects.isEmpty()) return;
        int rows = Math.min(panel.maxRows, effects.size());
        for (int row = 0; row < rows; row++) {
            StatusEffect effect = effects.get(row);
            float rowY = panel.panelY + panel.panelHeight - panel.padding - (row + 1) * panel.rowHeight;
            String text = formatLabel(effect);
            float x = panel.panelX + panel.padding;
            text = fitter.fit(text, panel.panelWidth - panel.padding * 2f);
            float y = rowY + panel.rowHeight - 4f;
            font.setColor(0.90f, 0.95f, 1f, 1f);
            font.draw(batch, text, x, y);
        }
        // Leaves the shared font white for later text.
        font.setColor(1f, 1f, 1f, 1f);
    }

    public static String formatLabel(StatusEffect effect) {
        // ROOT keeps upper-casing independent of the user's locale, and US forces a dot as the
        // decimal point. A "Slow" effect with 2.34 left reads "SLOW 2.3s", and a null effect reads
        // "EFFECT 0.0s".
        String label = effect == null || effect.label == null ? "EFFECT" : effect.label.toUpperCase(Locale.ROOT);
        float remaining = effect == null ? 0f : Math.max(0f, effect.remaining);
        return label + " " + String.format(Locale.US, "%.1fs", remaining);
    }

    private static float clamp01(float value) {
        if (value <= 0f) return 0f;
        if (value >= 1f) return 1f;
        return value;
    }
}
