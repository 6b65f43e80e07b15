/*
 * Builds and draws a HUD panel that sums the ingredients of the planned recipe entries and
 * compares each total with the amount available. buildLayout turns an Inventory, an optional
 * inspected recipe and the screen size into an immutable PanelLayout holding rows and button
 * rectangles. hitTest, drawPanel, drawPanelBounds and drawLabels all read that same layout, so a
 * click maps to the rectangles that were drawn. Drawing is split into a filled ShapeRenderer pass,
 * an outline pass and a SpriteBatch text pass. The class keeps no state of its own; the only
 * shared state is the totals cache and dirty flag stored on the Inventory.
 */
package game.render;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Material list HUD panel: layout, hit testing and drawing. */
public final class MaterialListPanel {
    /**
     * buildLayout clamps the panel width between 180 and this cap; on narrower screens the width
     * shrinks toward 180.
     */
    private static final float PANEL_MAX_WIDTH = 420f;
    private static final float ROW_GAP = 10f;
    private static final float HEADER_HEIGHT = 34f;
    private static final float SUB_HEADER_HEIGHT = 38f;
    private static final float ROW_HEIGHT = 25f;
    private static final float FOOTER_HEIGHT = 18f;
    private static final float WIDE_BUTTON_WIDTH = 72f;
    private static final float BUTTON_HEIGHT = 26f;
    private static final float ADD_BUTTON_WIDTH = 78f;
    private static final float SMALL_BUTTON_HEIGHT = 28f;
    private static final float SMALL_BUTTON_WIDTH = 30f;
    private static final float BUTTON_GAP = 8f;
    private static final float TOGGLE_WIDTH = 22f;
    private static final float TOGGLE_HEIGHT = 32f;
    private static final float BORDER = 2f;
    private static final float FOOTER_ROW_HEIGHT = 24f;
    /**
     * Rows beyond this count are cut from the layout and reported as hiddenCount in a footer line.
     */
    private static final int MAX_VISIBLE_ROWS = 12;
    /**
     * These callbacks keep the panel free of item storage and font measurement; callers pass their
     * lookups and draw routines in.
     */
    @FunctionalInterface public interface CountProvider { int count(Item item); }
    @FunctionalInterface public interface RectDrawer { void draw(float x, float y, float w, float h); }
    @FunctionalInterface public interface TextWidthMeasurer { float width(String text); }
    @FunctionalInterface public interface ItemDrawer { void draw(float x, float y, float size, Item item); }
    @FunctionalInterface public interface TextFitter { String fit(String text, float maxWidth); }
    public enum Action { NONE, ADD_RECIPE, REMOVE_RECIPE, CLEAR, TOGGLE }

    /**
     * One line of the list: an item, the amount held and the amount needed. Negative inputs are
     * stored as 0.
     */
    public static final class MaterialRow {
        public final Item item;
        public final int available;
        public final int required;
        MaterialRow(Item item, int available, int required) {
            this.item = item;
            this.available = Math.max(0, available);
            this.required = Math.max(0, required);
        }
    }

    /**
     * Immutable snapshot produced by buildLayout. A button rectangle is null when its button is
     * absent: clear when nothing is planned, and add and remove when no recipe is inspected.
     */
    public static final class PanelLayout {
        public final float x;
        public final float y;
        public final float width;
        public final float height;
        public final Inventory.Recipe recipe;
        public final int batchCount;
        public final int listCount;
        public final List<MaterialRow> rows;
        public final int hiddenCount;
        public final boolean collapsed;
        public final Rect toggleButton;
        public final Rect addButton;
        public final Rect removeButton;
        public final Rect clearButton;

        PanelLayout(float x, float y, float width, float height, Inventory.Recipe recipe, int batchCount,
                    int listCount, List<MaterialRow> rows, int hiddenCount, boolean collapsed,
                    Rect toggleButton, Rect addButton, Rect removeButton, Rect clearButton) {
            this.x = x; this.y = y; this.width = width; this.height = height;
            this.recipe = recipe; this.batchCount = batchCount; this.listCount = listCount;
            this.rows = rows; this.hiddenCount = hiddenCount; this.collapsed = collapsed;
            this.toggleButton = toggleButton; this.addButton = addButton;
            this.removeButton = removeButton; this.clearButton = clearButton;
        }

        /**
         * The toggle counts as inside even when the panel is collapsed, because it stays on
         * screen. Otherwise the full panel rectangle is tested, with edges included.
         */
        public boolean containsPoint(float mx, float my) {
            if (toggleButton != null && toggleButton.contains(mx, my)) return true;
            if (collapsed) return false;
            return mx >= x && mx <= x + width && my >= y && my <= y + height;
        }
    }

    private MaterialListPanel() {}

    /**
     * Returns null when there is no inventory, or when nothing is planned and no recipe is
     * inspected, so callers must treat null as "no panel". Totals come from the inventory cache
     * and are expanded by CraftingPlanner against the available counts to form rows. Sizes and
     * positions then follow from the row count, whether a recipe is inspected, and the collapsed
     * flag.
     */
    public static PanelLayout buildLayout(Inventory inventory, Inventory.Recipe inspectedRecipe,
                                          CountProvider available, CraftingPlanner.RecipeSource recipes,
                                          boolean collapsed, float worldWidth, float worldHeight,
                                          float margin, float bottomReservedHeight) {
        if (inventory == null || (inventory.entries.isEmpty() && inspectedRecipe == null)) return null;
        List<MaterialRow> allRows = new ArrayList<>();
        Map<Item, Integer> totals;
        // The cached totals are reused until inventory.dirty is set again. The rebuilt map is
        // unmodifiable and is shared through the inventory.
        if (!inventory.dirty) {
            totals = inventory.cachedTotals;
        } else {
            // Rebuild the cached per-item totals: ingredient count times planned quantity, capped at Integer.MAX_VALUE.
            LinkedHashMap<Item, Integer> summed = new LinkedHashMap<>();
            for (Inventory.Entry planned : inventory.entries.values()) {
                for (Inventory.Component ingredient : planned.recipe.ingredients) {
                    // The multiplication is done in long. For example, an amount of 64 times
                    // 40,000,000 planned batches is 2,560,000,000, which is capped instead of
                    // wrapping to a negative int.
                    long product = (long) ingredient.amount * planned.count;
                    int amount = product >= Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) product;
                    summed.put(ingredient.item, Inventory.saturatingAdd(summed.getOrDefault(ingredient.item, 0), amount));
                }
            }
            inventory.cachedTotals = Collections.unmodifiableMap(summed);
            inventory.dirty = false;
            totals = inventory.cachedTotals;
        }
        // A null provider means zero held for every item, both in the expansion and in each row's
        // available value.
        for (Map.Entry<Item,Integer> entry : CraftingPlanner.expandRequirements(totals,
                item -> available == null ? 0 : available.count(item), recipes).entrySet()) {
            int have = available == null ? 0 : available.count(entry.getKey());
            allRows.add(new MaterialRow(entry.getKey(), have, entry.getValue()));
        }
        int visibleCount = Math.min(MAX_VISIBLE_ROWS, allRows.size());
        // Rows past the limit are left out of this copy, which also keeps the layout independent
        // of allRows.
        List<MaterialRow> rows = new ArrayList<>(allRows.subList(0, visibleCount));
        int hidden = Math.max(0, allRows.size() - visibleCount);
        // At least one row of height is kept, so an empty list still has room for the "No
        // materials planned" text.
        float rowsHeight = Math.max(ROW_HEIGHT, visibleCount * ROW_HEIGHT);
        // Example: five rows, a recipe inspected and nothing hidden give 34 + 20 + 38 + 125 = 217.
        float height = HEADER_HEIGHT + ROW_GAP * 2f + (inspectedRecipe == null ? 0f : SUB_HEADER_HEIGHT)
                + rowsHeight + (hidden > 0 ? FOOTER_HEIGHT : 0f);
        // Example: worldWidth 1280 and margin 10 give width 420 and expandedX 850. worldWidth 300
        // gives width 280 and expandedX 10.
        float width = Math.min(PANEL_MAX_WIDTH, Math.max(180f, worldWidth - margin * 2f));
        float expandedX = Math.max(margin, worldWidth - width - margin);
        // When collapsed the panel sits just past the right edge; only the toggle stays on screen.
        float x = collapsed ? worldWidth + 2f : expandedX;

        // The panel top (y + height) sits margin below worldHeight. When any height is reserved, y
        // drops further by that height plus one footer row, and y never goes below margin.
        // Example: worldHeight 720, height 217, margin 10 and reserved 60 give 720 - 217 - 10 - 60
        // - 24 = 409.
        float y = Math.max(margin, worldHeight - height - margin - Math.max(0f, bottomReservedHeight) - (bottomReservedHeight > 0f ? FOOTER_ROW_HEIGHT : 0f));
        // When collapsed, the toggle touches the right screen edge at worldWidth - 22. When
        // expanded, it sits 2 units left of the panel, for example at 850 - 2 - 22 = 826. In both
        // cases its top lines up with the panel top.
        Rect toggle = new Rect(collapsed ? worldWidth - TOGGLE_WIDTH : Math.max(0f, expandedX - BORDER - TOGGLE_WIDTH), y + height - TOGGLE_HEIGHT, TOGGLE_WIDTH, TOGGLE_HEIGHT);
        // Clear exists only when something is planned. When the panel is collapsed, clear moves
        // off screen with it, and hitTest ignores it.
        Rect clear = inventory.entries.isEmpty() ? null
            : new Rect(x + width - ROW_GAP - WIDE_BUTTON_WIDTH, y + height - ROW_GAP - BUTTON_HEIGHT,
            WIDE_BUTTON_WIDTH, BUTTON_HEIGHT);
        Rect add = null, remove = null;
        if (inspectedRecipe != null) {
            // Add and remove sit inside the sub-header strip, 5 units above its lower edge.
            float subY = y + height - ROW_GAP - HEADER_HEIGHT - SUB_HEADER_HEIGHT + 5f;
            add = new Rect(x + width - ROW_GAP - ADD_BUTTON_WIDTH, subY, ADD_BUTTON_WIDTH, SMALL_BUTTON_HEIGHT);
            // Remove lies 8 units to the left of add.
            remove = new Rect(add.x - BUTTON_GAP - SMALL_BUTTON_WIDTH, subY, SMALL_BUTTON_WIDTH, SMALL_BUTTON_HEIGHT);
        }
        // batchCount is the inspected recipe's planned count and listCount the inventory's total
        // planned count, both taken from Inventory.
        return new PanelLayout(x, y, width, height, inspectedRecipe, inventory.countOf(inspectedRecipe),
                inventory.totalCount(), rows, hidden, collapsed, toggle, add, remove, clear);
    }

    /**
     * Checks run in a fixed order: toggle first, then nothing else while collapsed, then add,
     * remove and clear. The first rectangle that contains the point wins.
     */
    public static Action hitTest(PanelLayout layout, float worldX, float worldY) {
        if (layout == null) return Action.NONE;
        if (layout.toggleButton != null && layout.toggleButton.contains(worldX, worldY)) return Action.TOGGLE;
        if (layout.collapsed) return Action.NONE;
        if (layout.addButton != null && layout.addButton.contains(worldX, worldY)) return Action.ADD_RECIPE;
        if (layout.removeButton != null && layout.removeButton.contains(worldX, worldY)) return Action.REMOVE_RECIPE;
        if (layout.clearButton != null && layout.clearButton.contains(worldX, worldY)) return Action.CLEAR;
        return Action.NONE;
    }

    /**
     * Filled-shape pass: toggle, background, header band, row backgrounds and buttons. The mouse
     * position is used only for the hover tint. When collapsed, only the toggle is drawn.
     */
    public static void drawPanel(ShapeRenderer shapes, PanelLayout layout, float mx, float my) {
        if (shapes == null || layout == null) return;
        drawStepper(shapes, layout.toggleButton, mx, my, layout.collapsed);
        if (layout.collapsed) return;
        shapes.setColor(0.025f, 0.035f, 0.052f, 0.94f);
        shapes.rect(layout.x, layout.y, layout.width, layout.height);
        shapes.setColor(0.14f, 0.17f, 0.23f, 0.98f);
        // The header band reaches past the header up to the panel top, so no background strip
        // shows above it.
        shapes.rect(layout.x, layout.y + layout.height - ROW_GAP - HEADER_HEIGHT, layout.width, HEADER_HEIGHT + ROW_GAP);
        float contentTop = contentTop(layout);
        for (int i = 0; i < layout.rows.size(); i++) {
            MaterialRow row = layout.rows.get(i);
            // Row i extends downward from contentTop, so row 0's base is contentTop - 25.
            // drawLabels uses the same formula, so the text lines up with these backgrounds.
            float ry = contentTop - (i + 1) * ROW_HEIGHT;
            boolean ready = row.available >= row.required;
            shapes.setColor(i % 2 == 0 ? 0.055f : 0.07f, i % 2 == 0 ? 0.065f : 0.08f,
                    i % 2 == 0 ? 0.09f : 0.11f, 0.96f);
            // Rows are 2 units shorter than ROW_HEIGHT, leaving a gap between neighbours. The
            // shade alternates between even and odd rows.
            shapes.rect(layout.x + ROW_GAP, ry, layout.width - ROW_GAP * 2f, ROW_HEIGHT - 2f);
            // Status stripe: green when enough material is available, red otherwise.
            shapes.setColor(ready ? 0.18f : 0.42f, ready ? 0.48f : 0.13f, ready ? 0.25f : 0.12f, 0.95f);
            shapes.rect(layout.x + ROW_GAP, ry, 3f, ROW_HEIGHT - 2f);
            shapes.setColor(0.10f, 0.11f, 0.14f, 0.96f);
            // A 20 by 20 square behind the icon; drawLabels draws the 18-size icon 1 unit inside
            // it.
            shapes.rect(layout.x + ROW_GAP + 7f, ry + 2f, ROW_HEIGHT - 5f, ROW_HEIGHT - 5f);
        }
        drawButton(shapes, layout.addButton, mx, my, 0.16f, 0.34f, 0.20f);
        drawButton(shapes, layout.removeButton, mx, my, 0.34f, 0.20f, 0.12f);
        drawButton(shapes, layout.clearButton, mx, my, 0.34f, 0.10f, 0.10f);
    }

    /**
     * Outline pass: shapes only supplies the colour, and frame draws each outline. The toggle is
     * outlined even when the panel is collapsed.
     */
    public static void drawPanelBounds(ShapeRenderer shapes, PanelLayout layout, RectDrawer frame) {
        if (shapes == null || layout == null || frame == null) return;
        shapes.setColor(0.34f, 0.39f, 0.50f, 1f);
        drawBox(frame, layout.toggleButton);
        if (layout.collapsed) return;
        shapes.setColor(0.48f, 0.54f, 0.66f, 1f);
        frame.draw(layout.x, layout.y, layout.width, layout.height);
        shapes.setColor(0.28f, 0.32f, 0.40f, 1f);
        drawBox(frame, layout.addButton); drawBox(frame, layout.removeButton); drawBox(frame, layout.clearButton);
    }

    /**
     * Text pass: title, clear label, recipe sub-header, row names and amounts, and the
     * hidden-count footer. Returns early when the panel is collapsed or a required argument is
     * null; icons may be null.
     */
    public static void drawLabels(SpriteBatch batch, BitmapFont font, PanelLayout layout,
                                  TextFitter fit, TextWidthMeasurer width, ItemDrawer icons) {
        if (batch == null || font == null || layout == null || fit == null || width == null) return;
        if (layout.collapsed) return;
        float capHeight = font.getCapHeight();
        float titleY = layout.y + layout.height - ROW_GAP - (HEADER_HEIGHT - capHeight) * 0.5f;
        font.setColor(0.91f, 0.94f, 1f, 1f);
        String title = "MATERIAL LIST  x" + layout.listCount;
        // The title may extend to 8 units before clear, or to the right padding when there is no
        // clear, and never has less than 40. Example: x 850 and width 420 put clear at 1188,
        // giving 1188 - 8 - 850 - 10 = 320.
        float titleMax = Math.max(40f, (layout.clearButton == null ? layout.x + layout.width - ROW_GAP : layout.clearButton.x - 8f) - layout.x - ROW_GAP);
        font.draw(batch, fit.fit(title, titleMax), layout.x + ROW_GAP, titleY);
        drawButtonLabel(batch, font, layout.clearButton, "CLEAR", width);
        if (layout.recipe != null) {
            float subY = layout.y + layout.height - ROW_GAP - HEADER_HEIGHT - (SUB_HEADER_HEIGHT - capHeight) * 0.5f;
            String recipeText = layout.recipe.output.getDisplayName() + (layout.recipe.outputAmount > 1 ? " x" + layout.recipe.outputAmount : "");
            String batchText = layout.batchCount > 0 ? "  [x" + layout.batchCount + "]" : "";
            // buildLayout always creates removeButton when it sets recipe, so reading its x is
            // fine here. With x 850 and width 420, remove sits at 1144, leaving 1144 - 850 - 10 -
            // 6 = 278 for the text.
            float textMax = layout.removeButton.x - layout.x - ROW_GAP - 6f;
            font.setColor(0.84f, 0.78f, 0.58f, 1f);
            font.draw(batch, fit.fit(recipeText + batchText, textMax), layout.x + ROW_GAP, subY);
            drawButtonLabel(batch, font, layout.removeButton, "-", width);
            drawButtonLabel(batch, font, layout.addButton, "+ LIST", width);
        }
        float top = contentTop(layout);
        if (layout.rows.isEmpty()) {
            font.setColor(0.58f, 0.63f, 0.71f, 1f);
            font.draw(batch, "No materials planned", layout.x + ROW_GAP, top - (ROW_HEIGHT - capHeight) * 0.5f);
        } else {
            for (int i = 0; i < layout.rows.size(); i++) {
                MaterialRow row = layout.rows.get(i);
                float ry = top - (i + 1) * ROW_HEIGHT;
                float iconX = layout.x + ROW_GAP + 8f, iconY = ry + 3f;
                if (icons != null) icons.draw(iconX, iconY, 18f, row.item);
                String amount = row.available + " / " + row.required;
                float amountW = width.width(amount);
                // The amount is right-aligned 16 units from the panel edge. The name gets the
                // space between the icon and 8 units before the amount, with a minimum of 20.
                float amountX = layout.x + layout.width - ROW_GAP - 6f - amountW;
                float labelX = iconX + 18f + 7f;
                float labelMax = Math.max(20f, amountX - labelX - 8f);
                font.setColor(0.88f, 0.90f, 0.94f, 1f);
                font.draw(batch, fit.fit(row.item.getDisplayName(), labelMax), labelX, ry + (ROW_HEIGHT + capHeight) * 0.5f - 2f);
                boolean ready = row.available >= row.required;
                font.setColor(ready ? 0.46f : 0.96f, ready ? 0.86f : 0.42f, ready ? 0.56f : 0.38f, 1f);
                font.draw(batch, amount, amountX, ry + (ROW_HEIGHT + capHeight) * 0.5f - 2f);
            }
        }
        if (layout.hiddenCount > 0) {
            font.setColor(0.62f, 0.68f, 0.76f, 1f);
            // The footer is drawn near the panel bottom, inside the FOOTER_HEIGHT that buildLayout
            // added because rows were hidden.
            font.draw(batch, "+ " + layout.hiddenCount + " more materials", layout.x + ROW_GAP, layout.y + ROW_GAP + capHeight);
        }
        // Resets the font colour to white so later text drawn with the same font is not tinted.
        font.setColor(1f, 1f, 1f, 1f);
    }

    /**
     * Returns the y where the first row starts: the panel top minus the gap and header, and minus
     * the sub-header when a recipe is inspected. Example: y 409 and height 217 with a recipe give
     * 409 + 217 - 10 - 34 - 38 = 544.
     */
    public static float contentTop(PanelLayout layout) {
        float supportedHeight = HEADER_HEIGHT;
        return layout.y + layout.height - ROW_GAP - supportedHeight - (layout.recipe == null ? 0f : SUB_HEADER_HEIGHT);
    }

    /**
     * A hovered button gets 0.16 added to each channel, capped at 1, so its base colour just
     * brightens.
     */
    public static void drawButton(ShapeRenderer shapes, Rect r, float mx, float my, float redB, float greenB, float blueB) {
        if (r == null) return;
        boolean hot = r.contains(mx, my);
        float attention = hot ? 0.16f : 0f;
        shapes.setColor(Math.min(1f, redB + attention), Math.min(1f, greenB + attention), Math.min(1f, blueB + attention), 0.98f);
        shapes.rect(r.x, r.y, r.width, r.height);
    }

    /**
     * Draws the toggle background and an arrow built from five rod-sized squares in a chevron plus
     * a two-rod shaft. rod is an eighth of the width, rounded down and at least 1; a 22-wide
     * toggle gives rod 2.
     */
    private static void drawStepper(ShapeRenderer shapes, Rect r, float mx, float my, boolean collapsed) {
        if (shapes == null || r == null) return;
        boolean hot = r.contains(mx, my);
        shapes.setColor(hot ? 0.18f : 0.08f, hot ? 0.24f : 0.09f, hot ? 0.34f : 0.12f, 0.98f);
        shapes.rect(r.x, r.y, r.width, r.height);
        float rod = Math.max(1f, (float) Math.floor(r.width / 8f));
        float cx = r.x + r.width * 0.5f, cy = r.y + r.height * 0.5f;
        // When collapsed, the chevron arms spread to the right of the tip at cx, so the arrow
        // points left. When expanded, the arms and shaft lie to the left, so the arrow points
        // right.
        float span = collapsed ? 1f : -1f;
        shapes.setColor(0.92f, 0.94f, 0.98f, 0.98f);
        for (int i = -2; i <= 2; i++) shapes.rect(cx + span * Math.abs(i) * rod - rod * 0.5f, cy + i * rod - rod * 0.5f, rod, rod);
        shapes.rect(cx - (collapsed ? 0f : rod * 2f), cy - rod * 0.5f, rod * 2f, rod);
    }

    /**
     * frame must not be null; only a null rectangle is skipped.
     */
    public static void drawBox(RectDrawer frame, Rect r) {
        if (r != null) frame.draw(r.x, r.y, r.width, r.height);
    }

    /**
     * Centres the text horizontally using the measurer, and vertically using the font cap height,
     * shifted 1 unit down.
     */
    private static void drawButtonLabel(SpriteBatch batch, BitmapFont font, Rect r, String text, TextWidthMeasurer width) {
        if (r == null) return;
        float textW = width.width(text), x = r.x + (r.width - textW) * 0.5f;
        float y = r.y + (r.height + font.getCapHeight()) * 0.5f - 1f;
        font.setColor(0.96f, 0.96f, 0.98f, 1f);
        font.draw(batch, text, x, y);
    }
}
