/*
 * Lays out and draws the HUD log panel in three passes over one shared PanelLayout2. buildPanel
 * sizes and places the panel from the entries and the player anchor. The caller then runs
 * drawGrid, drawEntryBars and drawEntryText with renderers it has already set up. Every pass reads
 * entries from index 0 onward and draws index 0 in the top row. Bars and text take the same
 * fadeTime, so a line's bar and its text vanish together. Text measuring and fitting come in
 * through the two callbacks, so the layout step needs no font.
 */
package game.render;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

import java.util.List;

/**
 * HUD panel that lists the newest log lines left of the player status panel. Rows count down from
 * the top inside the padding and fade out as their entry ages.
 */
public final class LogPanelRenderer {
    /**
     * Returns the drawn width of a line; buildPanel measures only the rows that will be shown.
     */
    @FunctionalInterface
    public interface TextWidth {
        float width(String text);
    }

    /**
     * This callback is optional: when drawEntryText gets null, it draws the text unshortened and
     * the text may run past the panel.
     */
    @FunctionalInterface
    public interface TextFitter {
        String fit(String text, float maxWidth);
    }

    private LogPanelRenderer() {
    }

    /**
     * Returns null without entries or a player anchor. Width is the widest shown line plus padding
     * on both sides, clamped to minWidth..maxWidth; height is padY * 2 + rows * rowH. The panel
     * sits anchorGap left of the anchor, bottom-aligned with it, and at least 10 from the left and
     * bottom edges.
     */
    public static PanelLayout2 buildPanel(List<LogEntry> entries, Anchor playerScreen, int maxRows,
                                          float minWidth, float maxWidth, float rowH, float padX,
                                          float padY, float anchorGap, TextWidth measurer) {
        if (entries == null || entries.isEmpty() || playerScreen == null) return null;
        // Only the first maxRows entries are shown, so a long log adds no extra rows; a maxRows of
        // zero or less yields no panel.
        int rows = Math.min(maxRows, entries.size());
        if (rows <= 0) return null;

        // Example: a widest line of 180 with padX 8 gives 196, which stays as is for minWidth 120
        // and maxWidth 300. If minWidth is above maxWidth, minWidth wins because it is applied
        // last.
        float bestTextW = 0f;
        for (int index = 0; index < rows; index++) {
            bestTextW = Math.max(bestTextW, measure(measurer, entries.get(index)));
        }
        float panelW = Math.max(minWidth, Math.min(maxWidth, bestTextW + padX * 2f));
        // Example: padY 6 and 5 rows of 18 give 12 + 90 = 102.
        float panelH = padY * 2f + rows * rowH;
        // With anchor x 400 and anchorGap 12, a 196-wide panel starts at 192. Near the left edge
        // it is pushed to 10 and may then overlap the anchor.
        float px = Math.max(10f, playerScreen.x - anchorGap - panelW);
        float py = Math.max(10f, playerScreen.y);
        return new PanelLayout2(px, py, panelW, panelH, rowH, padY, rows);
    }

    /**
     * Outline pass: the frame and a separator at the top of each row after the first, as the
     * status panel draws its own.
     */
    public static void drawGrid(ShapeRenderer shapes, PanelLayout2 panel) {
        StatusPanelDrawer.drawPanelFrame(shapes, panel);
    }

    /**
     * Fill pass: the background and one bar per visible row. An entry whose age reaches fadeTime
     * is skipped.
     */
    public static void drawEntryBars(ShapeRenderer shapes, PanelLayout2 panel, List<LogEntry> entries,
                                     float fadeTime) {
        if (shapes == null || panel == null || entries == null || entries.isEmpty()) return;
        // The background is drawn even when every row has faded, so the panel stays visible for as
        // long as buildPanel returns one.
        shapes.setColor(0.05f, 0.05f, 0.08f, 0.78f);
        shapes.rect(panel.panelX, panel.panelY, panel.panelWidth, panel.panelHeight);
        int rows = Math.min(panel.maxRows, entries.size());
        for (int row = 0; row < rows; row++) {
            // A faded row is skipped but keeps its slot, so the rows below it do not move up.
            float a = alpha(entries.get(row), fadeTime);
            if (a <= 0f) continue;
            float rowY = rowY(panel, row);
            // Bar alpha runs from 0.30 for a new entry down to 0.12 near fadeTime; at age 1.5 with
            // fadeTime 3 it is 0.21.
            shapes.setColor(0.16f, 0.18f, 0.24f, 0.12f + a * 0.18f);
            // The bar is inset 2 on each side and drawn 1 short in height, which leaves a thin gap
            // between neighbouring bars.
            shapes.rect(panel.panelX + 2f, rowY, panel.panelWidth - 4f, panel.rowHeight - 1f);
        }
    }

    /**
     * Text pass: each visible line fitted to the panel width minus the padding on both sides. The
     * font colour is reset to white afterwards.
     */
    public static void drawEntryText(SpriteBatch batch, BitmapFont font, PanelLayout2 panel,
                                     List<LogEntry> entries, float fadeTime, TextFitter fitter) {
        if (batch == null || font == null || panel == null || entries == null || entries.isEmpty()) return;
        int rows = Math.min(panel.maxRows, entries.size());
        for (int row = 0; row < rows; row++) {
            LogEntry entry = entries.get(row);
            float a = alpha(entry, fadeTime);
            if (a <= 0f) continue;
            // entry.text itself is never null, because LogEntry stores an empty string instead.
            String text = entry == null ? "" : entry.text;
            if (fitter != null) {
                text = fitter.fit(text, panel.panelWidth - panel.padding * 2f);
            }
            // Puts the top of the capitals half a cap height above the row's middle, so capitals
            // sit centred, then moves the text 1 lower.
            float textY = rowY(panel, row) + (panel.rowHeight + font.getCapHeight()) * 0.5f - 1f;
            // Text alpha never drops below 0.34 while a line is shown, so the line stays legible
            // until it disappears at fadeTime; at a = 0.5 the alpha is 0.67.
            font.setColor(0.90f, 0.95f, 1f, 0.34f + a * 0.66f);
            font.draw(batch, text, panel.panelX + panel.padding, textY);
        }
        // BitmapFont colour persists across draws, so without this reset the last row's faded
        // colour would tint later text.
        font.setColor(1f, 1f, 1f, 1f);
    }

    private static float rowY(PanelLayout2 panel, int row) {
        // Row 0's bottom edge is one row height below the top padding, and each later row is one
        // row height lower, with no gap between rows.
        return panel.panelY + panel.panelHeight - panel.padding - (row + 1) * panel.rowHeight;
    }

    /**
     * 1 for a new entry, falling to 0 at fadeTime. A missing entry or a fadeTime of 0 or less
     * counts as fully visible.
     */
    private static float alpha(LogEntry entry, float fadeTime) {
        // Example: age 1.5 with fadeTime 3 gives 0.5; a negative age is clamped to full
        // visibility.
        if (entry == null || fadeTime <= 0f) return 1f;
        return 1f - Math.max(0f, Math.min(1f, entry.age / fadeTime));
    }

    private static float measure(TextWidth measurer, LogEntry entry) {
        // A missing measurer makes every width 0, so the panel width falls back to 2 * padX,
        // clamped to minWidth.
        if (measurer == null || entry == null) return 0f;
        return measurer.width(entry.text);
    }
}
