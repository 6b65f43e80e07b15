/*
 * Lays out and draws a HUD list of recent pickups. buildPanel measures the first rows' labels and
 * returns a Metrics describing the panel's position, size and row count. drawPanelFrame,
 * drawItemBars and drawItemRows each take that Metrics with the same list and draw at most maxRows
 * rows from the top down. Each row's opacity comes from its fade value, and rows with fade of 5.2
 * or more are skipped.
 */
package game.render;

import com.badlogic.gdx.graphics.g2d.BitmapFont;

import java.util.Locale;

/**
 * HUD panel that lists recent item pickups (icon + name + count).
 */
public final class ItemPanel {
    private ItemPanel() {}

    /**
     * Compute panel layout metrics.
     * @param recentItems entries to show (may be empty)
     * @param hotbarTop if set, the panel starts 8 units past this y coordinate
     * @param screenW screen width
     * @param screenH screen height
     * @param initialLayout measures the width of a row's text
     * @return the layout, or null when there is nothing to show or no row fits
     */
    public static Metrics buildPanel(java.util.List<RecentEntry> recentItems, int hudScale, float cameraZoom,
                                     float minimapX, float minimap, float playerLevel,
                                     float scaleLevel, float mMinimapRadx, float mMinimapRady, Float hotbarTop,
                                     float screenW, float screenH, HudLayout.LayoutMetrics initialLayout) {
        if (recentItems == null || recentItems.isEmpty()) {
            return null;
        }
        // Never more than five rows.
        int maxRows = Math.min(5, recentItems.size());
        if (maxRows <= 0) {
            return null;
        }

        float maxTextWidth = 0f;
        for (int i = 0; i < maxRows; i++) {
            RecentEntry entry = recentItems.get(i);
            // Only the rows that will be shown are measured; initialLayout must be non-null.
            float width = initialLayout.width(describeItem(entry));
            maxTextWidth = Math.max(maxTextWidth, width);
        }
        // Width is text plus 38, kept between 190 and 310: widest label 100 gives 190, 200 gives
        // 238, and 300 gives 310.
        float panelW = Math.max(190f, Math.min(310f, maxTextWidth + 38f));
        float rowH = 20f;
        float pad = 8f;
        float iconSize = 14f;
        // Five rows give 8+8+5×20 = 116.
        float panelH = pad * 2f + rowH * maxRows;

        // Anchor the item list at the right edge, past the hotbar when one is given.
        float baseX = screenW - 10f - panelW;
        float startY = 10f;
        if (hotbarTop != null) {
            // A hotbar top below 2 still leaves the panel at the 10-unit margin.
            startY = Math.max(10f, hotbarTop + 8f);
        }

        // When the panel would cross the 10-unit top margin, rows are dropped. For example,
        // screenH 200 and startY 100 give floor(74/20) = 3 rows and height 76. If not even one row
        // fits, null is returned.
        if (startY + panelH > screenH - 10f) {
            int fitRows = Math.max(0, Math.min((int)Math.floor((screenH - 10f - startY - pad * 2f) / rowH), maxRows));
            if (fitRows <= 0) {
                return null;
            }
            maxRows = fitRows;
            panelH = pad * 2f + rowH * maxRows;
        }

        return new Metrics(baseX, startY, panelW, panelH, rowH, pad, iconSize, maxRows);
    }

    /** Draw the static panel background and row separators. */
    public static void drawPanelFrame(com.badlogic.gdx.graphics.glutils.ShapeRenderer s, Metrics m) {
        if (m == null) return;
        s.setColor(0.22f, 0.24f, 0.30f, 1f);
        s.rect(m.x, m.y, m.w, m.h);
        for (int i = 1; i < m.maxRows; i++) {
            // Separators sit between rows, counted down from the top inner padding, so there are
            // maxRows-1 lines.
            float lineY = m.y + m.h - m.pad - i * m.rowH;
            s.line(m.x + 2f, lineY, m.x + m.w - 2f, lineY);
        }
    }

    /**
     * Draw per-row highlight bars and icon backdrop.
     */
    public static void drawItemBars(com.badlogic.gdx.graphics.glutils.ShapeRenderer s, Metrics m,
                                    java.util.List<RecentEntry> recentItems, float planetProgress) {
        if (m == null || recentItems == null || recentItems.isEmpty()) return;
        s.setColor(0.05f, 0.05f, 0.08f, 0.78f);
        s.rect(m.x, m.y, m.w, m.h);
        int rows = Math.min(m.maxRows, recentItems.size());
        for (int i = 0; i < rows; i++) {
            RecentEntry entry = recentItems.get(i);
            // Opacity is 1 at fade 0, 0.5 at fade 2.6 and 0 from 5.2 on; fully faded rows draw
            // nothing.
            float a = 1f - clamp01(entry.fade / 5.2f);
            if (a <= 0f) continue;
            // Bottom edge of row i, with row 0 at the top of the panel.
            float rowY = m.y + m.h - m.pad - (i + 1) * m.rowH;
            s.setColor(0.16f, 0.18f, 0.24f, 0.12f + a * 0.18f);
            s.rect(m.x + 2f, rowY, m.w - 4f, m.rowH - 1f);
            float iconX = m.x + m.pad;
            float iconY = rowY + (m.rowH - m.iconSize) * 0.5f;
            s.setColor(0.09f, 0.10f, 0.14f, 0.52f);
            s.rect(iconX, iconY, m.iconSize, m.iconSize);
        }
    }

    /**
     * Draw item icons and text rows.
     */
    public static void drawItemRows(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, BitmapFont font,
                                    Metrics m, java.util.List<RecentEntry> recentItems, float planetProgress,
                                    TextFitter fitter, ItemRowDrawer drawer) {
        if (m == null || recentItems == null || recentItems.isEmpty()) return;
        int rows = Math.min(m.maxRows, recentItems.size());
        for (int i = 0; i < rows; i++) {
            RecentEntry entry = recentItems.get(i);
            float a = 1f - clamp01(entry.fade / 5.2f);
            if (a <= 0f) continue;
            float rowY = m.y + m.h - m.pad - (i + 1) * m.rowH;
            float iconX = m.x + m.pad;
            // Icons and text never fall fully transparent while shown: icon alpha runs from 0.32
            // to 1 and text alpha from 0.34 to 1.
            drawer.draw(iconX, rowY + (m.rowH - m.iconSize) * 0.5f, m.iconSize, entry.source, 0.32f + a * 0.68f);
            String text = describeItem(entry);
            float textX = iconX + m.iconSize + 6f;
            // Space left after padding, icon and a 6-unit gap; at panel width 190 that is 190 - 28
            // - 8 = 154.
            float textW = m.w - (textX - m.x) - m.pad;
            String fitted = fitter.fit(text, textW);
            // Centres the font's cap height within the row, shifted down by one unit.
            float textY = rowY + (m.rowH + font.getCapHeight()) * 0.5f - 1f;
            font.setColor(1f, 1f, 1f, 0.34f + a * 0.66f);
            font.draw(batch, fitted, textX, textY);
        }
        // Restores opaque white so the last row's alpha does not carry over to later text drawn
        // with this font.
        font.setColor(1f, 1f, 1f, 1f);
    }

    @FunctionalInterface
    public interface TextFitter {
        String fit(String text, float width);
    }

    @FunctionalInterface
    public interface ItemRowDrawer {
        void draw(float x, float y, float size, Item source, float alpha);
    }

    @FunctionalInterface
    public interface WidthMeasurer {
        float width(String text);
    }

    private static float clamp01(float v) {
        if (v < 0f) return 0f;
        if (v > 1f) return 1f;
        return v;
    }

    /** Human readable label for an item pickup notification. */
    public static String describeItem(RecentEntry entry) {
        if (entry == null || entry.source == null) {
            return "+1 ITEM";
        }
        String name = entry.source.getDisplayName();
        if (name == null || name.isEmpty()) {
            name = entry.source.name();
        }
        return "+" + Math.max(1, entry.weight) + " " + name.toUpperCase(Locale.ROOT);
    }
}
