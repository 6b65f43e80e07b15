/*
 * Draws an in-game encyclopedia panel and turns pointer and keyboard input into new selection and
 * scroll values for it. The left column is a scrollable tree list with expand-all, collapse-all
 * and search controls. The right column shows the selected entry's icon, title, ammo, stats,
 * sources, recipes, usage and notes. The view keeps no state of its own: the caller owns the
 * selection index, scroll offset, search query and the entries, passes them in each frame, and
 * applies what comes back. The only state the code changes is the entries' expanded flags. Nearly
 * every operation first flattens the tree with buildVisibleRows, so every index here refers to
 * that flat list. render and the hit tests each rebuild the same geometry from the ScreenLayout
 * through panelBounds, so a layout change must be made in both places.
 */
package game.render;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Align;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class EncyclopediaView {
    /**
     * Private constructor, so no other class can create an instance; every member is a static
     * helper or a nested type.
     */
    private EncyclopediaView() {
    }

    /**
     * Gap between the layout edge and the panel. panelBounds subtracts it twice from each
     * dimension, and PanelBounds fixes the panel's left and lower edges at this value.
     */
    private static final float MARGIN = 18f;
    /**
     * Inset from the panel edge to the list and detail columns. With MARGIN 18, the list box
     * starts at x 30.
     */
    private static final float PADDING = 12f;
    private static final float TITLE_BAR_HEIGHT = 38f;
    private static final float MAX_LIST_WIDTH = 760f;
    private static final float MIN_LIST_WIDTH = 340f;
    /**
     * The list takes this share of the panel width, clamped to MIN_LIST_WIDTH..MAX_LIST_WIDTH. A
     * 1244-wide panel gives 622, a 600-wide panel gives 340, and a 2000-wide panel gives 760.
     */
    private static final float LIST_WIDTH_FRACTION = 0.50f;
    /**
     * Height of one list row. Row hit testing, scroll capacity and row drawing all divide or step
     * by this value, so changing it changes all three together.
     */
    private static final float ROW_HEIGHT = 28f;
    private static final float DETAIL_INSET = 36f;
    private static final float SEARCH_Y_OFFSET = 4f;
    private static final float SEARCH_FIELD_WIDTH = 134f;
    private static final float SEARCH_FIELD_HEIGHT = 28f;
    private static final float SCROLLBAR_WIDTH = 10f;
    private static final float TEXT_WRAP_ALIGN = 8f;
    private static final float MIN_ARROW_WIDTH = 20f;
    private static final float SECTION_GAP = 14f;
    private static final float PADDING_SMALL = 12f;
    private static final float TOOLBAR_WIDTH = 116f;
    private static final float BUTTON_HEIGHT = 28f;
    private static final float BUTTON_WIDTH = 32f;
    private static final float CLOSE_BUTTON_HEIGHT = 28f;
    private static final float SMALL_GAP = 6f;
    private static final float ICON_GAP = 14f;
    private static final float LINE_HEIGHT = 18f;
    private static final float DETAIL_BLOCK_HEIGHT = 46f;
    /**
     * Multiplier applied to the font's current scale only while the selected entry's title is
     * drawn. The scale is restored right after.
     */
    private static final float DETAIL_TEXT_SCALE = 1.28f;
    private static final float SCROLL_THUMB_WIDTH = 10f;
    private static final float SCROLL_THUMB_INSET = 7f;
    private static final float TEXT_BASELINE_NUDGE = -1f;
    private static final float ENTRY_PADDING = 16f;
    private static final float ROW_TEXT_INSET = 18f;
    private static final float ROW_TEXT_PADDING = 16f;
    private static final float TEXT_INDENT = 14f;
    private static final float HEADER_TEXT_GAP = 18f;
    private static final float ITEM_SECTION_GAP = 24f;
    /**
     * Craft box height as a fraction of its width, before craftBoxHeight clamps the result to
     * CRAFT_BOX_MIN..CRAFT_BOX_MAX.
     */
    private static final float CRAFT_BOX_RATIO = 0.44f;
    private static final float CRAFT_BOX_MIN = 74f;
    private static final float CRAFT_BOX_MAX = 176f;
    private static final float SLOT_TEXT_GAP = 16f;
    private static final float ICON_SIZE = 22f;
    /**
     * Clamp range for an ingredient slot's width, so short and long counts both give slots of
     * bounded size.
     */
    private static final float INGREDIENT_MIN_WIDTH = 120f;
    private static final float INGREDIENT_MAX_WIDTH = 186f;
    /**
     * Height of every ingredient slot. IngredientSlot stores this value whatever height it is
     * given.
     */
    private static final float SLOT_HEIGHT = 40f;
    private static final float SLOT_INSET = 8f;
    private static final float SLOT_GAP_SMALL = 10f;
    private static final float SLOT_ROW_GAP = 14f;
    private static final float SLOT_ICON_GAP = 10f;
    /**
     * Size of each recipe's list button, right-aligned on the recipe's label line.
     */
    private static final float ROW_BUTTON_WIDTH = 104f;
    private static final float ROW_BUTTON_HEIGHT_LARGE = 24f;
    private static final float CRAFT_BLOCK_INSET = 8f;
    private static final float CRAFT_BLOCK_GAP = 6f;
    private static final float CRAFT_BLOCK_PAD = 10f;
    private static final float CRAFT_LABEL_GAP = 3f;
    private static final float CRAFT_TEXT_LINE = 18f;

    /**
     * Callback render uses to ask how many batches of a recipe the caller has already planned for
     * the selected item. A negative answer counts as zero, and a positive count N turns the button
     * label into "+ LIST xN".
     */
    @FunctionalInterface
    public interface PlannedBatchCounter {
        int plannedBatches(Item item, EncyclopediaEntry.Recipe recipe);
    }

    /**
     * Outcome of handlePointerPress. It carries the new selection and scroll plus at most one
     * request: close, clear search, thumb drag start, previous, next, or a recipe target. The
     * caller applies it.
     */
    public static final class ClickResult {
        /**
         * Index into the flattened visible rows under the current query, not into the top-level
         * entries list.
         */
        public final int selectedIndex;
        public final int scrollOffset;
        public final boolean closeRequested;
        public final boolean clearSearchRequested;
        public final boolean thumbDragStarted;
        /**
         * Distance from the thumb's lower y edge to the pointer at press time. Pass it back to
         * scrollFromThumbDragFiltered during the drag so the thumb keeps the same grab point under
         * the pointer.
         */
        public final float thumbDragOffset;
        public final boolean previousRequested;
        public final boolean nextRequested;
        /**
         * item and recipe are set together, and only when a recipe's list button is pressed. item
         * is then the selected entry's output item.
         */
        public final Item item;
        public final EncyclopediaEntry.Recipe recipe;

        /**
         * Short form for results with no clear-search, arrow or recipe data.
         */
        public ClickResult(int selectedIndex, int scrollOffset, boolean closeRequested, boolean thumbDragStarted, float thumbDragOffset) {
            this(selectedIndex, scrollOffset, closeRequested, false, thumbDragStarted, thumbDragOffset, false, false);
        }

        public ClickResult(int selectedIndex, int scrollOffset, boolean closeRequested, boolean clearSearchRequested,
                           boolean thumbDragStarted, float thumbDragOffset, boolean previousRequested, boolean nextRequested) {
            this(selectedIndex, scrollOffset, closeRequested, clearSearchRequested, thumbDragStarted, thumbDragOffset, previousRequested, nextRequested, null, null);
        }

        ClickResult(int selectedIndex, int scrollOffset, boolean closeRequested, boolean clearSearchRequested,
                    boolean thumbDragStarted, float thumbDragOffset, boolean previousRequested, boolean nextRequested,
                    Item item, EncyclopediaEntry.Recipe recipe) {
            this.selectedIndex = selectedIndex;
            // A negative scroll is stored as 0. No upper bound is applied here, so an oversize
            // value survives until a clamp helper runs.
            this.scrollOffset = Math.max(0, scrollOffset);
            this.closeRequested = closeRequested;
            this.clearSearchRequested = clearSearchRequested;
            this.thumbDragStarted = thumbDragStarted;
            this.thumbDragOffset = thumbDragOffset;
            this.previousRequested = previousRequested;
            this.nextRequested = nextRequested;
            this.item = item;
            this.recipe = recipe;
        }

        /**
         * Builds a recipe result with every request flag false and no thumb drag.
         */
        static ClickResult of(int selectedIndex, int scrollOffset, Item item, EncyclopediaEntry.Recipe recipe) {
            return new ClickResult(selectedIndex, scrollOffset, false, false, false, 0f, false, false, item, recipe);
        }
    }

    /**
     * Callback that draws an item icon as a square of side size with its corner at x, y. Every
     * call made by render happens inside the SpriteBatch text pass.
     */
    @FunctionalInterface
    public interface ItemIconDrawer {
        void draw(float x, float y, float size, Item item);
    }

    /**
     * Same as ItemIconDrawer, but keyed by an icon path. drawEntryIconIfAny uses it only when an
     * entry has no output item or no item drawer was given.
     */
    @FunctionalInterface
    public interface NamedIconDrawer {
        void draw(float x, float y, float size, String iconPath);
    }

    /**
     * needsExtraSpace decides whether a craft box is reserved below the detail title. drawBackdrop
     * then paints into that box during the text pass, receiving the same rectangle that was filled
     * behind it.
     */
    public interface DetailHooks {
        boolean needsExtraSpace(EncyclopediaEntry entry);

        void drawBackdrop(SpriteBatch batch, EncyclopediaEntry entry, float boxX, float boxY, float boxWidth, float boxHeight);
    }

    /**
     * The private wrappers pass an empty query, which means no filter: rows then follow the
     * expanded flags.
     */
    private static int clampScrollOffset(ScreenLayout layout, List<EncyclopediaEntry> entries, int scrollOffset) {
        return clampFilteredScrollOffset(layout, entries, scrollOffset, "");
    }

    /** True when the point lies on the search field but not on its clear button. */
    public static boolean isSearchFieldHit(ScreenLayout layout, int screenX, int screenY, String searchQuery) {
        if (layout == null) {
            return false;
        }
        PanelBounds bounds = panelBounds(layout);
        // List width and height are derived with the same formulas render and handlePointerPress
        // use, so this hit region matches the drawn field exactly.
        FloatQuad search = searchBoxRect(bounds.left + PADDING, bounds.top + PADDING,
            Math.min(MAX_LIST_WIDTH, Math.max(MIN_LIST_WIDTH, bounds.width * LIST_WIDTH_FRACTION)),
            Math.max(80f, bounds.height - TITLE_BAR_HEIGHT - 2f * PADDING));
        if (!containsPoint(search, screenX, screenY)) {
            return false;
        }
        // The clear button exists only while the normalized query is non-blank. With a blank
        // query, the whole field counts as a hit.
        FloatQuad clearSearch = isSearchActive(searchQuery) ? clearSearchButtonRect(search) : null;
        if (clearSearch != null && containsPoint(clearSearch, screenX, screenY)) {
            return false;
        }
        return true;
    }

    /**
     * The upper limit is the row count minus the rows that fit. With 40 rows and 19 that fit,
     * scroll is clamped to 0..21; when every row fits, the result is always 0.
     */
    public static int clampFilteredScrollOffset(ScreenLayout layout, List<EncyclopediaEntry> entries, int scrollOffset, String searchQuery) {
        List<VisibleRow> rows = buildVisibleRows(entries, searchQuery);
        int visible = visibleRowCount(layout);
        int max = Math.max(0, rows.size() - visible);
        return MathUtils.clamp(scrollOffset, 0, max);
    }

    private static int clampIndex(List<EncyclopediaEntry> entries, int index) {
        return clampFilteredIndex(entries, index, "");
    }

    /**
     * With no rows the result is 0, so callers still get a usable index. Otherwise the index is
     * clamped to 0..size-1.
     */
    public static int clampFilteredIndex(List<EncyclopediaEntry> entries, int index, String searchQuery) {
        List<VisibleRow> rows = buildVisibleRows(entries, searchQuery);
        if (rows.isEmpty()) {
            return 0;
        }
        return MathUtils.clamp(index, 0, rows.size() - 1);
    }

    private static String entryTextAt(List<EncyclopediaEntry> entries, int index) {
        return entryTextAtFiltered(entries, index, "");
    }

    /**
     * Returns the row's name, the key findEntryByName matches, not its displayed title. Returns an
     * empty string when nothing is listed or the name is null.
     */
    public static String entryTextAtFiltered(List<EncyclopediaEntry> entries, int index, String searchQuery) {
        List<VisibleRow> rows = buildVisibleRows(entries, searchQuery);
        if (rows.isEmpty()) {
            return "";
        }
        EncyclopediaEntry entry = rows.get(MathUtils.clamp(index, 0, rows.size() - 1)).entry;
        return entry == null || entry.name == null ? "" : entry.name;
    }

    private static int findEntryIndexOrDefault(List<EncyclopediaEntry> entries, String name, int fallback) {
        return findEntryIndexOrDefault(entries, name, fallback, "");
    }

    /**
     * The name is looked up across the whole tree, ignoring the query, and that lookup expands
     * every ancestor of the match. If the current query still hides the entry,
     * indexOfEntryFiltered gives -1 and the clamped fallback is used instead.
     */
    public static int findEntryIndexOrDefault(List<EncyclopediaEntry> entries, String name, int fallback, String searchQuery) {
        EncyclopediaEntry entry = findEntryByName(entries, name);
        if (entry == null) {
            return clampFilteredIndex(entries, fallback, searchQuery);
        }
        int index = indexOfEntryFiltered(entries, entry, searchQuery);
        return index < 0 ? clampFilteredIndex(entries, fallback, searchQuery) : index;
    }

    private static int moveSelection(List<EncyclopediaEntry> entries, int selectedIndex, int delta) {
        return moveSelectionFiltered(entries, selectedIndex, delta, "");
    }

    /**
     * There is no wrap-around: moving up from 0 stays at 0, and moving down from the last row
     * stays on it. A delta of 0 only re-clamps the index.
     */
    public static int moveSelectionFiltered(List<EncyclopediaEntry> entries, int selectedIndex, int delta, String searchQuery) {
        if (delta == 0) {
            return clampFilteredIndex(entries, selectedIndex, searchQuery);
        }
        return clampFilteredIndex(entries, selectedIndex + delta, searchQuery);
    }

    private static int ensureVisibleScroll(ScreenLayout layout, List<EncyclopediaEntry> entries, int scrollOffset, int selectedIndex) {
        return ensureVisibleScrollFiltered(layout, entries, scrollOffset, selectedIndex, "");
    }

    /**
     * Moves the scroll the minimum amount that brings the selected row into view. With 40 rows, 19
     * visible and scroll 0, selecting row 25 gives 25 - 19 + 1 = 7, so rows 7..25 show. Selecting
     * row 3 while scrolled to 7 gives 3.
     */
    public static int ensureVisibleScrollFiltered(ScreenLayout layout, List<EncyclopediaEntry> entries, int scrollOffset, int selectedIndex, String searchQuery) {
        List<VisibleRow> rows = buildVisibleRows(entries, searchQuery);
        if (rows.isEmpty()) {
            return 0;
        }
        selectedIndex = MathUtils.clamp(selectedIndex, 0, rows.size() - 1);
        // At least one row is treated as visible, so a tiny panel still keeps the selection on
        // screen.
        int visible = Math.max(1, visibleRowCount(layout));
        int max = Math.max(0, rows.size() - visible);
        int next = MathUtils.clamp(scrollOffset, 0, max);
        if (selectedIndex < next) {
            next = selectedIndex;
        } else if (selectedIndex >= next + visible) {
            next = selectedIndex - visible + 1;
        }
        return MathUtils.clamp(next, 0, max);
    }

    private static int collapseOrSelectParent(List<EncyclopediaEntry> entries, int selectedIndex) {
        return collapseOrSelectParentFiltered(entries, selectedIndex, "");
    }

    /**
     * If the selected row is an expanded category with children, collapses it. Otherwise moves to
     * the nearest row above that is one level shallower. Example: with rows A(depth 0), B(1), C(2)
     * and C selected at index 2, the upward search stops at B, index 1.
     */
    public static int collapseOrSelectParentFiltered(List<EncyclopediaEntry> entries, int selectedIndex, String searchQuery) {
        List<VisibleRow> rows = buildVisibleRows(entries, searchQuery);
        if (rows.isEmpty()) {
            return 0;
        }
        int idx = MathUtils.clamp(selectedIndex, 0, rows.size() - 1);
        VisibleRow row = rows.get(idx);
        EncyclopediaEntry entry = row.entry;
        // Collapsing is skipped while searching, because filtered rows ignore expanded flags and
        // the list would not change.
        if (!isSearchActive(searchQuery) && entry != null && entry.expandable && entry.expanded && !entry.children.isEmpty()) {
            entry.setExpanded(false);
            // The collapsed category keeps its index, since only rows after it disappear. The
            // rebuild only provides the new size for the clamp.
            rows = buildVisibleRows(entries, searchQuery);
            return rows.isEmpty() ? 0 : MathUtils.clamp(idx, 0, rows.size() - 1);
        }
        if (row.depth <= 0) {
            return idx;
        }
        int targetDepth = row.depth - 1;
        for (int i = idx - 1; i >= 0; i--) {
            if (rows.get(i).depth == targetDepth) {
                return i;
            }
        }
        // Top-level rows, and rows with no shallower row above them, keep the current index.
        return idx;
    }

    private static int expandOrSelectNext(List<EncyclopediaEntry> entries, int selectedIndex) {
        return expandOrSelectNextFiltered(entries, selectedIndex, "");
    }

    /**
     * A collapsed category with children is expanded and stays selected. An already expanded
     * category, or any category while searching, moves to the row right after it, which is its
     * first listed child when one is listed. Leaves and childless categories do not move.
     */
    public static int expandOrSelectNextFiltered(List<EncyclopediaEntry> entries, int selectedIndex, String searchQuery) {
        List<VisibleRow> rows = buildVisibleRows(entries, searchQuery);
        if (rows.isEmpty()) {
            return 0;
        }
        int idx = MathUtils.clamp(selectedIndex, 0, rows.size() - 1);
        VisibleRow row = rows.get(idx);
        EncyclopediaEntry entry = row.entry;
        if (entry != null && entry.expandable && !entry.children.isEmpty()) {
            if (!isSearchActive(searchQuery) && !entry.expanded) {
                entry.setExpanded(true);
                return idx;
            }
            int next = idx + 1;
            if (next < rows.size()) {
                return next;
            }
        }
        return idx;
    }

    /**
     * Walks each top-level entry and, through setExpandedRecursive, every expandable descendant.
     * Children of a non-expandable entry are never visited.
     */
    public static void setAllExpanded(List<EncyclopediaEntry> entries, boolean expanded) {
        if (entries == null || entries.isEmpty()) {
            return;
        }
        for (int i = 0; i < entries.size(); i++) {
            setExpandedRecursive(entries.get(i), expanded);
        }
    }

    /**
     * Tests controls in a fixed priority order and returns on the first hit: close, arrows, expand
     * all, collapse all, clear search, scrollbar, detail panel recipes, then list rows. A miss
     * returns the current selection with a clamped scroll. Expand all, collapse all and category
     * clicks change the entries' expanded flags in place.
     */
    public static ClickResult handlePointerPress(ScreenLayout layout, int screenX, int screenY, List entries, int scrollOffset, int selectedIndex,
                                                 BitmapFont font, GlyphLayout glyph, String searchQuery, Map stats, Map weaponsByDamageType,
                                                 Map grenades, BiomeBackground bgSpriteManager, boolean showLeftArrow, boolean showRightArrow,
                                                 boolean craftEnabled) {
        if (layout == null) {
            // Without a layout nothing can be hit, so the selection is echoed back with a
            // non-negative scroll.
            return new ClickResult(selectedIndex, Math.max(0, scrollOffset), false, false, 0f);
        }
        FloatQuad close = closeButtonRect(layout);
        FloatQuad left = leftButtonRect(layout);
        FloatQuad right = rightButtonRect(layout);
        if (containsPoint(close, screenX, screenY)) {
            return new ClickResult(selectedIndex, Math.max(0, scrollOffset), true, false, 0f);
        }
        // The arrows count only while shown, so a press on a hidden arrow's area falls through to
        // later tests.
        if (showLeftArrow && containsPoint(left, screenX, screenY)) {
            return new ClickResult(selectedIndex, Math.max(0, scrollOffset), false, false, false, 0f, true, false);
        }
        if (showRightArrow && containsPoint(right, screenX, screenY)) {
            return new ClickResult(selectedIndex, Math.max(0, scrollOffset), false, false, false, 0f, false, true);
        }
        // The rows are built once here, before any toggle. The row index from rowIndexAt refers to
        // this snapshot.
        List<VisibleRow> visibleRows = buildVisibleRows(entries, searchQuery);
        int scroll = clampFilteredScrollOffset(layout, entries, scrollOffset, searchQuery);
        float panelLeft = panelBounds(layout).left;
        float panelTop = panelBounds(layout).top;
        float panelWidth = panelBounds(layout).width;
        float panelHeight = panelBounds(layout).height;

        float contentLeft = panelLeft + PADDING;
        float contentTop = panelTop + PADDING;
        float listWidth = Math.min(MAX_LIST_WIDTH, Math.max(MIN_LIST_WIDTH, panelWidth * LIST_WIDTH_FRACTION));
        float listHeight = Math.max(80f, panelHeight - TITLE_BAR_HEIGHT - 2f * PADDING);
        FloatQuad expandAll = expandAllButtonRect(contentLeft, contentTop);
        FloatQuad collapseAll = collapseAllButtonRect(contentLeft, contentTop, listWidth);
        FloatQuad search = searchBoxRect(contentLeft, contentTop, listWidth, listHeight);
        FloatQuad clearSearch = normalizeSearch(searchQuery).isEmpty() ? null : clearSearchButtonRect(search);

        if (containsPoint(expandAll, screenX, screenY)) {
            // The selection is kept as a number: it is only clamped to the new row count and then
            // scrolled into view.
            setAllExpanded(entries, true);
            int clamped = clampFilteredIndex(entries, selectedIndex, searchQuery);
            int nextScroll = ensureVisibleScrollFiltered(layout, entries, clampFilteredScrollOffset(layout, entries, scroll, searchQuery), clamped, searchQuery);
            return new ClickResult(clamped, nextScroll, false, false, 0f);
        }
        if (containsPoint(collapseAll, screenX, screenY)) {
            setAllExpanded(entries, false);
            int clamped = clampFilteredIndex(entries, selectedIndex, searchQuery);
            int nextScroll = ensureVisibleScrollFiltered(layout, entries, clampFilteredScrollOffset(layout, entries, scroll, searchQuery), clamped, searchQuery);
            return new ClickResult(clamped, nextScroll, false, false, 0f);
        }
        if (clearSearch != null && containsPoint(clearSearch, screenX, screenY)) {
            return new ClickResult(selectedIndex, Math.max(0, scroll), false, true, false, 0f, false, false);
        }

        // These list geometry steps repeat render's, so the scrollbar and rows are tested exactly
        // where they were drawn.
        float listTop = listContentY(contentTop, listHeight);
        float listVisibleHeight = listVisibleHeight(listHeight);
        ScrollLayout scrollLayout = buildScrollLayout(contentLeft, listTop, listWidth, listVisibleHeight, visibleRows.size(), visibleRowCount(layout), scroll);
        // The scrollbar region is SCROLLBAR_WIDTH wide from trackX and spans the track height. It
        // exists only when there are more rows than fit.
        if (scrollLayout.visible && screenX >= scrollLayout.trackX && screenX <= scrollLayout.trackX + SCROLLBAR_WIDTH
            && screenY >= scrollLayout.trackY && screenY <= scrollLayout.trackY + scrollLayout.trackHeight) {
            if (screenY >= scrollLayout.thumbY && screenY <= scrollLayout.thumbY + scrollLayout.thumbHeight) {
                // Example: a thumb with lower edge at 375.4 pressed at y 400 gives an offset of
                // 24.6, which the drag then subtracts from each pointer y.
                float dragOffset = screenY - scrollLayout.thumbY;
                return new ClickResult(selectedIndex, scroll, false, true, dragOffset);
            }
            // A click on the track jumps straight to that position.
            int jumpScroll = scrollOffsetForThumb(screenY, scrollLayout);
            return new ClickResult(selectedIndex, jumpScroll, false, false, 0f);
        }

        // Returns a target only when the selected entry has recipes, and only for a list button or
        // an ingredient slot.
        HitTarget hit = hitTestDetailPanel(layout, screenX, screenY, entries, selectedIndex, font, glyph, searchQuery,
            stats, weaponsByDamageType, grenades, bgSpriteManager, craftEnabled);
        // A list button press forwards the entry's item and the recipe. Selection and scroll are
        // left unchanged.
        if (hit != null && hit.recipeOutput != null && hit.entryItem != null) {
            return new ClickResult(selectedIndex, scroll, false, false, false, 0f, false, false, hit.entryItem, hit.recipeOutput);
        }
        if (hit != null && hit.ingredientItem != null) {
            // Looks for the leaf entry whose output is that exact item object. The lookup expands
            // that entry's ancestors. If the current query filters the entry out, or no entry is
            // found, the selection stays where it was.
            EncyclopediaEntry target = findEntryByItem(entries, hit.ingredientItem);
            if (target != null) {
                int index = indexOfEntryFiltered(entries, target, searchQuery);
                if (index >= 0) {
                    int nextScroll = ensureVisibleScrollFiltered(layout, entries, scroll, index, searchQuery);
                    return new ClickResult(index, nextScroll, false, false, 0f);
                }
            }
            return new ClickResult(selectedIndex, scroll, false, false, 0f);
        }

        // rowIndexAt already adds the scroll, so row is an absolute index into visibleRows.
        int row = rowIndexAt(layout, screenX, screenY, visibleRows, scroll, scrollLayout, listTop, listVisibleHeight);
        if (row >= 0 && row < visibleRows.size()) {
            EncyclopediaEntry entry = visibleRows.get(row).entry;
            // Without a search, a category click toggles the field directly and also selects the
            // clicked row. The row keeps its index because only rows after it change.
            if (entry.expandable && !isSearchActive(searchQuery)) {
                entry.expanded = !entry.expanded;
                List<VisibleRow> rows = buildVisibleRows(entries, searchQuery);
                if (rows.isEmpty()) {
                    return new ClickResult(0, 0, false, false, 0f);
                }
                int clamped = MathUtils.clamp(row, 0, rows.size() - 1);
                int nextScroll = ensureVisibleScrollFiltered(layout, entries, clampFilteredScrollOffset(layout, entries, scroll, searchQuery), clamped, searchQuery);
                return new ClickResult(clamped, nextScroll, false, false, 0f);
            }
            // Leaf clicks, and any click while searching, just select the row and leave the scroll
            // unchanged.
            return new ClickResult(row, scroll, false, false, 0f);
        }

        return new ClickResult(selectedIndex, scroll, false, false, 0f);
    }

    private static int scrollFromThumbDrag(ScreenLayout layout, List<EncyclopediaEntry> entries, int currentScroll, int screenY,
                                           float thumbDragOffset) {
        return scrollFromThumbDragFiltered(layout, entries, currentScroll, screenY, thumbDragOffset, "");
    }

    /**
     * Converts a dragged thumb position back to a scroll offset. Returns 0 when there is no
     * scrollbar or the thumb fills the track. Example: with track travel 302.4 and a maximum
     * offset of 21, a thumb origin halfway down the travel gives progress 0.5 and
     * MathUtils.round(10.5) = 11.
     */
    public static int scrollFromThumbDragFiltered(ScreenLayout layout, List<EncyclopediaEntry> entries, int currentScroll, int screenY,
                                                  float thumbDragOffset, String searchQuery) {
        if (layout == null) {
            return Math.max(0, currentScroll);
        }
        List<VisibleRow> rows = buildVisibleRows(entries, searchQuery);
        float panelLeft = panelBounds(layout).left;
        float panelTop = panelBounds(layout).top;
        float panelWidth = panelBounds(layout).width;
        float panelHeight = panelBounds(layout).height;
        float contentLeft = panelLeft + PADDING;
        float contentTop = panelTop + PADDING;
        float listWidth = Math.min(MAX_LIST_WIDTH, Math.max(MIN_LIST_WIDTH, panelWidth * LIST_WIDTH_FRACTION));
        float listHeight = Math.max(80f, panelHeight - TITLE_BAR_HEIGHT - 2f * PADDING);
        float listTop = listContentY(contentTop, listHeight);
        float listVisibleHeight = listVisibleHeight(listHeight);
        int scroll = clampFilteredScrollOffset(layout, entries, currentScroll, searchQuery);
        ScrollLayout sl = buildScrollLayout(contentLeft, listTop, listWidth, listVisibleHeight, rows.size(), visibleRowCount(layout), scroll);
        if (!sl.visible || sl.maxScrollOffset <= 0) {
            return 0;
        }
        float thumbTravel = Math.max(0f, sl.trackHeight - sl.thumbHeight);
        if (thumbTravel <= 0f) {
            return 0;
        }
        // The thumb origin is the pointer minus the grab offset, clamped to the travel range.
        // Dragging past either end therefore pins to the first or last scroll position.
        float top = MathUtils.clamp(screenY - thumbDragOffset, sl.trackY, sl.trackY + thumbTravel);
        // The progress is inverted because the thumb at its highest y shows row 0.
        float progress = 1f - ((top - sl.trackY) / thumbTravel);
        return MathUtils.round(progress * sl.maxScrollOffset);
    }

    /**
     * Draws one frame in four passes: filled shapes, outlines, then text and icons, then an
     * optional tooltip with its own shape and batch passes so it lies on top. Each ShapeRenderer
     * or SpriteBatch pass ends before the next begins. Recipe geometry is computed before the
     * first pass, so backgrounds, outlines and text all share the same rectangles.
     */
    public static void render(ShapeRenderer shapeRenderer, SpriteBatch batch, BitmapFont font, GlyphLayout glyph, ScreenLayout layout,
                              int mouseX, int mouseY, List<EncyclopediaEntry> entries, int scrollOffset, int selectedIndex,
                              ItemIconDrawer itemIconDrawer, NamedIconDrawer iconDrawer, String searchQuery, DetailHooks detailHooks,
                              Map<WeaponType, WeaponSpec> stats, Map<WeaponType, List<GrenadeConfigLoader.GrenadeMode>> weaponsByDamageType, Map<ProjectileType, Float> grenades,
                              boolean showLeftArrow, boolean showRightArrow, boolean craftEnabled, PlannedBatchCounter plannedBatchCounter) {
        // If any drawing object or the layout is missing, nothing is drawn at all.
        if (shapeRenderer == null || batch == null || font == null || glyph == null || layout == null) {
            return;
        }

        List<VisibleRow> visibleRows = buildVisibleRows(entries, searchQuery);
        // The selection is clamped only locally; the caller's value is not written back.
        int selected = visibleRows.isEmpty() ? 0 : MathUtils.clamp(selectedIndex, 0, visibleRows.size() - 1);
        int scroll = clampFilteredScrollOffset(layout, entries, scrollOffset, searchQuery);

        float panelLeft = panelBounds(layout).left;
        // panelBounds' top is used as the lower y edge. y grows upward here, so the title bar sits
        // just below panelTop and the first list row at the highest y.
        float panelBottom = panelBounds(layout).top;
        float panelWidth = panelBounds(layout).width;
        float panelHeight = panelBounds(layout).height;
        float panelRight = panelLeft + panelWidth;
        float panelTop = panelBottom + panelHeight;
        float contentLeft = panelLeft + PADDING;
        float contentTop = panelBottom + PADDING;
        float listWidth = Math.min(MAX_LIST_WIDTH, Math.max(MIN_LIST_WIDTH, panelWidth * LIST_WIDTH_FRACTION));
        float listHeight = Math.max(80f, panelHeight - TITLE_BAR_HEIGHT - 2f * PADDING);
        float listTop = listContentY(contentTop, listHeight);
        float listVisibleHeight = listVisibleHeight(listHeight);
        FloatQuad allExpand = expandAllButtonRect(contentLeft, contentTop);
        FloatQuad allCollapse = collapseAllButtonRect(contentLeft, contentTop, listWidth);
        FloatQuad search = searchBoxRect(contentLeft, contentTop, listWidth, listHeight);
        String query = normalizeSearch(searchQuery);
        FloatQuad clearSearch = query.isEmpty() ? null : clearSearchButtonRect(search);
        boolean searchHovered = containsPoint(search, mouseX, mouseY);
        ScrollLayout scrollLayout = buildScrollLayout(contentLeft, listTop, listWidth, listVisibleHeight, visibleRows.size(), visibleRowCount(layout), scroll);
        float listRight = scrollLayout.listRight;
        float detailLeft = contentLeft + listWidth + SECTION_GAP;
        // The detail column fills the panel to the right of the list plus SECTION_GAP, and is at
        // least 140 wide.
        float detailWidth = Math.max(140f, panelRight - PADDING - detailLeft);

        float craftTop = 0f;
        float craftBottom = 0f;
        float craftLeft = 0f;
        float craftWidth = 0f;
        float craftHeight = 0f;
        EncyclopediaEntry selectedEntry = visibleRows.isEmpty() ? null : visibleRows.get(selected).entry;
        // The craft box is reserved only when hooks are given and they ask for space for this
        // entry.
        boolean craftPanelVisible = selectedEntry != null && detailHooks != null && detailHooks.needsExtraSpace(selectedEntry);
        if (selectedEntry != null && craftPanelVisible) {
            // contentBottom lies 16 below the detail column's upper edge and is the title's y.
            // Text below it then steps toward smaller y.
            float contentBottom = contentTop + listHeight - 16f;
            float innerTop = contentBottom - 28f;
            boolean hasOutputIcon = selectedEntry.output != null && itemIconDrawer != null
                || selectedEntry.iconPath != null && !selectedEntry.iconPath.isEmpty() && iconDrawer != null;
            if (hasOutputIcon) {
                // When the entry has an icon, the 46-high icon pushes the first text line down to
                // contentBottom - 39.
                innerTop = Math.min(innerTop, contentBottom - DETAIL_BLOCK_HEIGHT + 7f);
            }
            float craftInnerTop = innerTop - 14f;
            craftLeft = detailLeft + 18f;
            float craftAvailableHeight = craftInnerTop - (contentTop + 16f);
            craftWidth = Math.max(90f, detailWidth - 36f);
            // The craft box sits below the title area. A width of 300 with enough room gives
            // height 132, and craftBottom, 24 below the box, is where the ammo line and stats
            // start.
            craftHeight = craftBoxHeight(craftWidth, craftAvailableHeight);
            craftTop = craftInnerTop - craftHeight;
            craftBottom = craftTop - ITEM_SECTION_GAP;
        }

        // describe returns lines that the text pass later casts to String one by one.
        List<?> stats2 = selectedEntry == null ? Collections.emptyList()
            : ItemDetails.describe(selectedEntry.output, stats, weaponsByDamageType, grenades);
        List<RecipeBlock> recipeBlocks = new ArrayList<>();
        // This pre-pass repeats the vertical stacking the text pass performs (title, optional
        // craft box, ammo line, stats, sources) so the recipe rectangles are known before any
        // shape is filled. The text pass later draws the Crafting header at this same y, so a
        // spacing change must be made in both places.
        if (selectedEntry != null && selectedEntry.recipes != null && !selectedEntry.recipes.isEmpty()) {
            float detailX = detailLeft + 18f;
            float textWidth = Math.max(90f, detailWidth - 36f);
            float contentBottom = contentTop + listHeight - 16f;
            float innerTop = contentBottom - 28f;
            boolean hasOutputIcon = selectedEntry.output != null && itemIconDrawer != null
                || selectedEntry.iconPath != null && !selectedEntry.iconPath.isEmpty() && iconDrawer != null;
            if (hasOutputIcon) {
                innerTop = Math.min(innerTop, contentBottom - DETAIL_BLOCK_HEIGHT + 7f);
            }
            // Mirror the vertical layout of the detail text to find where the recipes start.
            float textStartY = craftPanelVisible ? craftBottom : innerTop - ICON_GAP;
            Item reloadAmmo = selectedEntry.output == null ? null : Item.findAmmoFor(selectedEntry.output.action);
            if (reloadAmmo != null && itemIconDrawer != null) {
                textStartY -= ITEM_SECTION_GAP;
            }
            if (!stats2.isEmpty()) {
                textStartY = textStartY - HEADER_TEXT_GAP - stats2.size() * 16f - ITEM_SECTION_GAP;
            }
            String sources = selectedEntry.notes == null ? "" : selectedEntry.notes.trim();
            if (!sources.isEmpty()) {
                float sourcesY = textStartY - HEADER_TEXT_GAP;
                // The wrapped height depends on the text width, so the sources are measured with
                // wrapping at that width to find how far the recipes start below them.
                glyph.setText(font, sources, font.getColor(), textWidth, Align.left, true);
                textStartY = sourcesY - (Math.max(14f, glyph.height) + ITEM_SECTION_GAP);
            }
            // The blocks' label, button and slot coordinates feed the filled pass, the outline
            // pass and the text pass alike.
            recipeBlocks = layoutRecipeBlocks(selectedEntry.recipes, detailX, textWidth, textStartY, font, glyph);
        }

        // Filled pass: panel background, title bar, list box, toolbar strip, buttons, detail box,
        // craft box, recipe buttons and slots, rows, scrollbar and window buttons.
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        shapeRenderer.setColor(0.03f, 0.03f, 0.04f, 0.96f);
        shapeRenderer.rect(panelLeft, panelBottom, panelWidth, panelHeight);
        shapeRenderer.setColor(0.18f, 0.20f, 0.26f, 0.96f);
        shapeRenderer.rect(panelLeft + 2f, panelTop - TITLE_BAR_HEIGHT - 2f, panelWidth - 4f, TITLE_BAR_HEIGHT);
        shapeRenderer.setColor(0.08f, 0.09f, 0.11f, 0.96f);
        shapeRenderer.rect(contentLeft, contentTop, listWidth, listHeight);
        shapeRenderer.setColor(0.11f, 0.12f, 0.16f, 0.96f);
        // A 36-high strip along the list box's lower edge holds the ALL +, search and ALL -
        // controls. The list rows start above it.
        shapeRenderer.rect(contentLeft + 1f, contentTop + 1f, listWidth - 2f, 36f);
        boolean allExpandHovered = containsPoint(allExpand, mouseX, mouseY);
        boolean allCollapseHovered = containsPoint(allCollapse, mouseX, mouseY);
        shapeRenderer.setColor(allExpandHovered ? 0.30f : 0.22f, allExpandHovered ? 0.35f : 0.26f, allExpandHovered ? 0.46f : 0.33f, 0.98f);
        shapeRenderer.rect(allExpand.x, allExpand.y, allExpand.width, allExpand.height);
        shapeRenderer.setColor(allCollapseHovered ? 0.32f : 0.24f, allCollapseHovered ? 0.31f : 0.24f, allCollapseHovered ? 0.34f : 0.27f, 0.98f);
        shapeRenderer.rect(allCollapse.x, allCollapse.y, allCollapse.width, allCollapse.height);
        shapeRenderer.setColor(searchHovered ? 0.20f : 0.16f, searchHovered ? 0.25f : 0.19f, searchHovered ? 0.34f : 0.27f, 0.98f);
        shapeRenderer.rect(search.x, search.y, search.width, search.height);
        if (clearSearch != null) {
            boolean clearHovered = containsPoint(clearSearch, mouseX, mouseY);
            shapeRenderer.setColor(clearHovered ? 0.34f : 0.26f, clearHovered ? 0.28f : 0.22f, clearHovered ? 0.31f : 0.24f, 0.98f);
            shapeRenderer.rect(clearSearch.x, clearSearch.y, clearSearch.width, clearSearch.height);
        }
        shapeRenderer.setColor(0.08f, 0.09f, 0.11f, 0.96f);
        shapeRenderer.rect(detailLeft, contentTop, detailWidth, listHeight);
        if (craftPanelVisible && craftWidth > 0f && craftHeight > 0f) {
            shapeRenderer.setColor(0.06f, 0.07f, 0.10f, 0.96f);
            shapeRenderer.rect(craftLeft, craftTop, craftWidth, craftHeight);
        }
        for (int i = 0; i < recipeBlocks.size(); i++) {
            RecipeBlock block = recipeBlocks.get(i);
            // Recipe buttons are laid out in every case but drawn only when crafting is enabled.
            // The hit test applies the same check.
            if (craftEnabled && block.craftButtonRect != null) {
                boolean craftHovered = containsPoint(block.craftButtonRect, mouseX, mouseY);
                shapeRenderer.setColor(craftHovered ? 0.24f : 0.15f, craftHovered ? 0.46f : 0.31f, craftHovered ? 0.29f : 0.20f, 0.98f);
                shapeRenderer.rect(block.craftButtonRect.x, block.craftButtonRect.y, block.craftButtonRect.width, block.craftButtonRect.height);
            }
            for (int s = 0; s < block.slots.size(); s++) {
                IngredientSlot slot = block.slots.get(s);
                shapeRenderer.setColor(0.12f, 0.14f, 0.20f, 0.96f);
                shapeRenderer.rect(slot.slotX, slot.slotY, slot.slotWidth, slot.slotHeight);
            }
        }

        int rowCapacity = visibleRowCount(layout);
        // Draws rows from the scroll offset up to the row capacity. rowY is each row's upper edge
        // and drops by ROW_HEIGHT per row.
        int end = Math.min(visibleRows.size(), scroll + rowCapacity);
        for (int row = scroll; row < end; row++) {
            float rowY = listTop + listVisibleHeight - ((row - scroll) * ROW_HEIGHT);
            // Each row's rectangle is inset 2 at the left, starts 2 above the row's lower edge and
            // is 3 shorter than the row. This leaves a visible gap between rows, and the width is
            // never below 20.
            FloatQuad rowRect = new FloatQuad(contentLeft + 2f, rowY - ROW_HEIGHT + 2f, Math.max(20f, listRight - contentLeft - 4f), ROW_HEIGHT - 3f);
            boolean selectedRow = row == selected;
            boolean hovered = mouseX >= contentLeft && mouseX <= listRight && mouseY >= rowY - ROW_HEIGHT && mouseY <= rowY;
            // The selected colour wins over the hover colour when both apply.
            if (selectedRow) {
                shapeRenderer.setColor(0.28f, 0.34f, 0.48f, 0.96f);
            } else if (hovered) {
                shapeRenderer.setColor(0.19f, 0.22f, 0.30f, 0.96f);
            } else {
                shapeRenderer.setColor(0.11f, 0.12f, 0.16f, 0.96f);
            }
            shapeRenderer.rect(rowRect.x, rowRect.y, rowRect.width, rowRect.height);
        }
        if (scrollLayout.visible) {
            boolean thumbHovered = mouseX >= scrollLayout.trackX && mouseX <= scrollLayout.trackX + SCROLLBAR_WIDTH && mouseY >= scrollLayout.thumbY && mouseY <= scrollLayout.thumbY + scrollLayout.thumbHeight;
            shapeRenderer.setColor(0.13f, 0.14f, 0.18f, 0.95f);
            shapeRenderer.rect(scrollLayout.trackX, scrollLayout.trackY, SCROLLBAR_WIDTH, scrollLayout.trackHeight);
            shapeRenderer.setColor(thumbHovered ? 0.60f : 0.48f, thumbHovered ? 0.64f : 0.56f, thumbHovered ? 0.74f : 0.66f, 0.98f);
            shapeRenderer.rect(scrollLayout.trackX + 1f, scrollLayout.thumbY, SCROLLBAR_WIDTH - 2f, scrollLayout.thumbHeight);
        }

        FloatQuad close = closeButtonRect(layout);
        FloatQuad left = leftButtonRect(layout);
        FloatQuad right = rightButtonRect(layout);
        boolean closeHovered = containsPoint(close, mouseX, mouseY);
        boolean leftHovered = showLeftArrow && containsPoint(left, mouseX, mouseY);
        boolean rightHovered = showRightArrow && containsPoint(right, mouseX, mouseY);
        shapeRenderer.setColor(closeHovered ? 0.35f : 0.25f, 0.23f, 0.24f, 0.98f);
        shapeRenderer.rect(close.x, close.y, close.width, close.height);
        if (showLeftArrow) {
            shapeRenderer.setColor(leftHovered ? 0.31f : 0.24f, leftHovered ? 0.35f : 0.28f, leftHovered ? 0.46f : 0.36f, 0.98f);
            shapeRenderer.rect(left.x, left.y, left.width, left.height);
        }
        if (showRightArrow) {
            shapeRenderer.setColor(rightHovered ? 0.31f : 0.24f, rightHovered ? 0.35f : 0.28f, rightHovered ? 0.46f : 0.36f, 0.98f);
            shapeRenderer.rect(right.x, right.y, right.width, right.height);
        }
        shapeRenderer.end();

        // Outline pass: borders drawn over the shapes filled above.
        shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
        shapeRenderer.setColor(0.66f, 0.70f, 0.78f, 1f);
        shapeRenderer.rect(panelLeft, panelBottom, panelWidth, panelHeight);
        shapeRenderer.rect(contentLeft, contentTop, listWidth, listHeight);
        shapeRenderer.rect(allExpand.x, allExpand.y, allExpand.width, allExpand.height);
        shapeRenderer.rect(allCollapse.x, allCollapse.y, allCollapse.width, allCollapse.height);
        shapeRenderer.setColor(searchHovered ? 0.60f : 0.42f, searchHovered ? 0.86f : 0.68f, searchHovered ? 0.94f : 0.82f, 1f);
        shapeRenderer.rect(search.x, search.y, search.width, search.height);
        shapeRenderer.setColor(0.66f, 0.70f, 0.78f, 1f);
        if (clearSearch != null) {
            shapeRenderer.rect(clearSearch.x, clearSearch.y, clearSearch.width, clearSearch.height);
        }
        if (scrollLayout.visible) {
            shapeRenderer.rect(scrollLayout.trackX, scrollLayout.trackY, SCROLLBAR_WIDTH, scrollLayout.trackHeight);
            shapeRenderer.rect(scrollLayout.trackX + 1f, scrollLayout.thumbY, SCROLLBAR_WIDTH - 2f, scrollLayout.thumbHeight);
        }
        shapeRenderer.rect(detailLeft, contentTop, detailWidth, listHeight);
        if (craftPanelVisible && craftWidth > 0f && craftHeight > 0f) {
            shapeRenderer.rect(craftLeft, craftTop, craftWidth, craftHeight);
        }
        for (int i = 0; i < recipeBlocks.size(); i++) {
            RecipeBlock block = recipeBlocks.get(i);
            if (craftEnabled && block.craftButtonRect != null) {
                shapeRenderer.rect(block.craftButtonRect.x, block.craftButtonRect.y, block.craftButtonRect.width, block.craftButtonRect.height);
            }
            for (int s = 0; s < block.slots.size(); s++) {
                IngredientSlot slot = block.slots.get(s);
                shapeRenderer.rect(slot.slotX, slot.slotY, slot.slotWidth, slot.slotHeight);
            }
        }
        shapeRenderer.rect(close.x, close.y, close.width, close.height);
        if (showLeftArrow) {
            shapeRenderer.rect(left.x, left.y, left.width, left.height);
        }
        if (showRightArrow) {
            shapeRenderer.rect(right.x, right.y, right.width, right.height);
        }
        shapeRenderer.end();

        // Text pass: everything below draws through the SpriteBatch, including the icon callbacks
        // and drawBackdrop.
        batch.begin();
        font.setColor(0.98f, 0.92f, 0.88f, 1f);
        font.draw(batch, "E N C Y C L O P E D I A", panelLeft + PADDING, panelTop - 12f);

        font.setColor(0.90f, 0.91f, 0.96f, 1f);
        drawCenteredLabel(batch, font, glyph, "ALL +", allExpand);
        drawCenteredLabel(batch, font, glyph, "ALL -", allCollapse);
        font.setColor(0.84f, 0.88f, 0.96f, 1f);
        String searchLabel = query.isEmpty() ? "Search..." : "Search: " + query;
        // The text width leaves 6 of padding on each side, plus the clear button and a 4 gap when
        // that button is shown.
        float searchTextWidth = Math.max(20f, search.width - 12f - (clearSearch == null ? 0f : clearSearch.width + 4f));
        String searchVisible = ellipsize(font, glyph, searchLabel, searchTextWidth);
        float searchTextX = search.x + 6f;
        float searchTextY = search.y + search.height - 9f;
        font.draw(batch, searchVisible, searchTextX, searchTextY);
        // Blinking caret, toggled every half second.
        if (((System.nanoTime() / 500000000L) & 1L) == 0L) {
            glyph.setText(font, searchVisible);
            // The caret follows the visible text but is capped at the field's text limit, so it
            // never runs into the clear button.
            float caretX = Math.min(search.x + search.width - 6f - (clearSearch == null ? 0f : clearSearch.width + 4f) - 4f,
                searchTextX + glyph.width + 2f);
            font.setColor(0.58f, 0.90f, 0.96f, 1f);
            font.draw(batch, "|", caretX, searchTextY);
        }
        if (clearSearch != null) {
            font.setColor(0.95f, 0.88f, 0.88f, 1f);
            drawCenteredLabel(batch, font, glyph, "X", clearSearch);
        }
        font.setColor(0.98f, 0.92f, 0.88f, 1f);
        if (showLeftArrow) {
            drawCenteredLabel(batch, font, glyph, "<", left);
        }
        if (showRightArrow) {
            drawCenteredLabel(batch, font, glyph, ">", right);
        }
        font.draw(batch, "CLOSE", close.x + 26f, close.y + close.height - 9f);

        for (int row = scroll; row < end; row++) {
            VisibleRow visibleRow = visibleRows.get(row);
            EncyclopediaEntry entry = visibleRow.entry;
            float rowY = listTop + listVisibleHeight - ((row - scroll) * ROW_HEIGHT);
            float textY = rowY - 9f;
            // Each depth level indents the row text by 14, so a depth-2 row starts at contentLeft
            // + 36.
            float indent = contentLeft + 8f + visibleRow.depth * TEXT_INDENT;
            String marker = entryMarker(entry);
            float markerWidth = textWidth(font, glyph, marker);
            float iconX = indent + markerWidth + 4f;
            float iconSize = 18f;
            float textStart = iconX;
            float textEnd = listRight - 6f;
            // The 18-square icon sits 5 above the row's lower edge. When one is drawn, the text
            // moves right by 23.
            if (drawEntryIconIfAny(entry, textStart, rowY - ROW_HEIGHT + 5f, iconSize, itemIconDrawer, iconDrawer)) {
                textStart += iconSize + 5f;
            }
            // The text always gets at least 60 of width, even when the icon and indent leave less.
            String entryText = ellipsize(font, glyph, entry.title, Math.max(60f, textEnd - textStart));
            font.setColor(row == selected ? 1f : 0.90f, row == selected ? 0.94f : 0.88f, row == selected ? 0.90f : 0.84f, 1f);
            font.draw(batch, marker, indent, textY);
            font.draw(batch, entryText, textStart, textY);
        }

        String tooltipText = null;
        float tooltipX = 0f;
        float tooltipY = 0f;

        if (selectedEntry != null) {
            float titleX = detailLeft + 18f;
            float titleAvailable = Math.max(90f, detailWidth - 36f);
            float contentBottom = contentTop + listHeight - 16f;
            float textX = titleX;
            float titleY = contentBottom;
            float nextY = contentBottom - 28f;
            // The detail icon is 46 square. When it is drawn, the title shifts right by 56 and the
            // next line drops to the icon's lower y.
            if (drawEntryIconIfAny(selectedEntry, titleX, contentBottom - DETAIL_BLOCK_HEIGHT + 7f, DETAIL_BLOCK_HEIGHT, itemIconDrawer, iconDrawer)) {
                float iconY = contentBottom - DETAIL_BLOCK_HEIGHT + 7f;
                textX += 56f;
                nextY = Math.min(nextY, iconY);
                titleY = contentBottom + TEXT_BASELINE_NUDGE;
            }
            font.setColor(0.96f, 0.92f, 0.88f, 1f);
            float oldScaleX = font.getData().scaleX;
            float oldScaleY = font.getData().scaleY;
            // The title scale is applied only around this draw and restored immediately after, so
            // later glyph measurements use the normal size.
            font.getData().setScale(oldScaleX * DETAIL_TEXT_SCALE, oldScaleY * DETAIL_TEXT_SCALE);
            String title = ellipsize(font, glyph, selectedEntry.title, Math.max(40f, (titleX + titleAvailable - textX) / DETAIL_TEXT_SCALE));
            font.draw(batch, title, textX, titleY);
            font.getData().setScale(oldScaleX, oldScaleY);
            nextY -= 14f;

            // The backdrop fills the same box the filled pass painted, and the text continues 24
            // below it.
            if (craftPanelVisible && craftWidth > 0f && craftHeight > 0f && detailHooks != null) {
                detailHooks.drawBackdrop(batch, selectedEntry, craftLeft, craftTop, craftWidth, craftHeight);
                nextY = craftTop - ITEM_SECTION_GAP;
            }

            Item ammo = selectedEntry.output == null ? null : Item.findAmmoFor(selectedEntry.output.action);
            if (ammo != null && itemIconDrawer != null) {
                float ammoY = nextY;
                float ammoX = titleX;
                float ammoSize = 16f;
                itemIconDrawer.draw(ammoX, ammoY - ammoSize + 3f, ammoSize, ammo);
                font.setColor(0.78f, 0.82f, 0.90f, 1f);
                font.draw(batch, "Ammo: " + ammo.getDisplayName(), ammoX + ammoSize + 6f, ammoY);
                nextY -= ITEM_SECTION_GAP;
            }

            if (!stats2.isEmpty()) {
                font.setColor(0.76f, 0.82f, 0.92f, 1f);
                font.draw(batch, "Stats", titleX, nextY);
                float lineY = nextY - HEADER_TEXT_GAP;
                font.setColor(0.90f, 0.88f, 0.86f, 1f);
                // Each non-empty stats line sits 16 below the previous one. Null or empty lines
                // are skipped without taking space.
                for (int i = 0; i < stats2.size(); i++) {
                    String line = (String) stats2.get(i);
                    if (line == null || line.isEmpty()) {
                        continue;
                    }
                    font.draw(batch, line, titleX, lineY);
                    lineY -= 16f;
                }
                nextY = lineY - ITEM_SECTION_GAP;
            }

            String sources = selectedEntry.notes == null ? "" : selectedEntry.notes.trim();
            if (!sources.isEmpty()) {
                font.setColor(0.76f, 0.82f, 0.92f, 1f);
                font.draw(batch, "Sources", titleX, nextY);
                float sourcesY = nextY - HEADER_TEXT_GAP;
                font.setColor(0.90f, 0.88f, 0.86f, 1f);
                // The wrapped sources are measured before drawing so the next section moves down
                // by their real height, at least 14.
                glyph.setText(font, sources, font.getColor(), titleAvailable, Align.left, true);
                font.draw(batch, sources, titleX, sourcesY, titleAvailable, Align.left, true);
                nextY = sourcesY - (Math.max(14f, glyph.height) + ITEM_SECTION_GAP);
            }

            String hoverText = null;
            if (selectedEntry.recipes != null && !selectedEntry.recipes.isEmpty()) {
                font.setColor(0.76f, 0.82f, 0.92f, 1f);
                font.draw(batch, "Crafting", titleX, nextY);

                for (int i = 0; i < recipeBlocks.size(); i++) {
                    RecipeBlock block = recipeBlocks.get(i);
                    EncyclopediaEntry.Recipe recipe = block.output;
                    if (recipe == null) {
                        continue;
                    }
                    // A blank machine name falls back to "Crafting". An output amount above 1
                    // appends it, for example " x4".
                    String recipeTitle = (recipe.machineName == null || recipe.machineName.trim().isEmpty()) ? "Crafting" : recipe.machineName.trim();
                    if (recipe.outputAmount > 1) {
                        recipeTitle += " x" + recipe.outputAmount;
                    }
                    font.setColor(0.82f, 0.86f, 0.93f, 1f);
                    font.draw(batch, recipeTitle, block.labelX, block.labelY);

                    if (craftEnabled && block.craftButtonRect != null) {
                        int planned = plannedBatchCounter == null ? 0
                            : Math.max(0, plannedBatchCounter.plannedBatches(selectedEntry.output, recipe));
                        String craftLabel = planned > 0 ? "+ LIST x" + planned : "+ LIST";
                        font.setColor(0.94f, 0.96f, 0.94f, 1f);
                        drawCenteredLabel(batch, font, glyph, craftLabel, block.craftButtonRect);
                    }

                    for (int s = 0; s < block.slots.size(); s++) {
                        IngredientSlot slot = block.slots.get(s);
                        EncyclopediaEntry.Ingredient ingredient = slot.ingredient;
                        if (ingredient == null || ingredient.item == null) {
                            continue;
                        }
                        float iconX = slot.slotX + 10f;
                        // The icon is centred vertically in the slot: (40 - 22) / 2 puts it 9
                        // above the slot's lower edge.
                        float iconY = slot.slotY + (slot.slotHeight - ICON_SIZE) * 0.5f;
                        if (itemIconDrawer != null) {
                            itemIconDrawer.draw(iconX, iconY, ICON_SIZE, ingredient.item);
                        }

                        String countText = "x" + ingredient.count;
                        font.setColor(0.90f, 0.88f, 0.86f, 1f);
                        font.draw(batch, countText, iconX + ICON_SIZE + 6f, slot.slotY + (slot.slotHeight + font.getCapHeight()) * 0.5f + TEXT_BASELINE_NUDGE);

                        // A hovered slot sets the tooltip text to the item name and count. If more
                        // than one slot matches, the last one checked wins.
                        if (mouseX >= slot.slotX && mouseX <= slot.slotX + slot.slotWidth
                            && mouseY >= slot.slotY && mouseY <= slot.slotY + slot.slotHeight) {
                            hoverText = ingredient.item.getDisplayName() + " x" + ingredient.count;
                        }
                    }
                }

                // The Use section starts 10 below the lowest slot of any recipe. If no recipe has
                // slots, it starts 18 below the Crafting header instead.
                if (!recipeBlocks.isEmpty()) {
                    float lastY = Float.MAX_VALUE;
                    for (int i = 0; i < recipeBlocks.size(); i++) {
                        RecipeBlock block = recipeBlocks.get(i);
                        for (int s = 0; s < block.slots.size(); s++) {
                            lastY = Math.min(lastY, block.slots.get(s).slotY);
                        }
                    }
                    if (lastY == Float.MAX_VALUE) {
                        lastY = nextY - HEADER_TEXT_GAP;
                    }
                    nextY = lastY - SLOT_GAP_SMALL;
                } else {
                    nextY -= HEADER_TEXT_GAP;
                }
            }

            font.setColor(0.76f, 0.82f, 0.92f, 1f);
            font.draw(batch, "Use", titleX, nextY);
            float useY = nextY - HEADER_TEXT_GAP;
            String useText = selectedEntry.summary == null ? "" : selectedEntry.summary.trim();
            // Empty usage and notes text fall back to fixed placeholder sentences, so both
            // sections are always drawn.
            if (useText.isEmpty()) {
                useText = "No usage description yet.";
            }
            font.setColor(0.90f, 0.88f, 0.86f, 1f);
            glyph.setText(font, useText, font.getColor(), titleAvailable, Align.left, true);
            font.draw(batch, useText, titleX, useY, titleAvailable, Align.left, true);
            // Notes start below the wrapped usage text, using its measured height with a minimum
            // of 14.
            float notesY = useY - Math.max(14f, glyph.height) - ITEM_SECTION_GAP;

            font.setColor(0.76f, 0.82f, 0.92f, 1f);
            font.draw(batch, "Notes", titleX, notesY);
            float notesTextY = notesY - HEADER_TEXT_GAP;
            String notes = selectedEntry.details == null ? "" : selectedEntry.details.trim();
            if (notes.isEmpty()) {
                notes = "No additional notes yet.";
            }
            font.setColor(0.86f, 0.86f, 0.88f, 1f);
            font.draw(batch, notes, titleX, notesTextY, titleAvailable, Align.left, true);

            if (hoverText != null && !hoverText.isEmpty()) {
                glyph.setText(font, hoverText);
                tooltipText = hoverText;
                // The tooltip is kept inside the detail column: it starts no further left than 8
                // past the column's left edge, and no further right than the column's right edge
                // minus the text width and 24.
                tooltipX = MathUtils.clamp(mouseX + 14f, detailLeft + 8f, detailLeft + detailWidth - glyph.width - 16f - 8f);
                tooltipY = MathUtils.clamp(mouseY + 16f, contentTop + 18f, contentTop + listHeight - 8f);
            }
        }

        // The font colour is reset to white so later users of the shared font start from white.
        font.setColor(1f, 1f, 1f, 1f);
        batch.end();

        if (tooltipText != null && !tooltipText.isEmpty()) {
            glyph.setText(font, tooltipText);
            float tipWidth = glyph.width + 16f;
            float tipHeight = glyph.height + 12f;
            float tipX = tooltipX;
            // The tooltip box extends below tooltipY by the text height, and the text is drawn 3
            // above tooltipY.
            float tipY = tooltipY - glyph.height - 6f + 2f;
            shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
            shapeRenderer.setColor(0.06f, 0.07f, 0.10f, 0.94f);
            shapeRenderer.rect(tipX, tipY, tipWidth, tipHeight);
            shapeRenderer.end();
            shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
            shapeRenderer.setColor(0.66f, 0.70f, 0.78f, 0.96f);
            shapeRenderer.rect(tipX, tipY, tipWidth, tipHeight);
            shapeRenderer.end();
            batch.begin();
            font.setColor(0.95f, 0.93f, 0.89f, 1f);
            font.draw(batch, tooltipText, tipX + 8f, tooltipY + 3f);
            font.setColor(1f, 1f, 1f, 1f);
            batch.end();
        }
    }

    /**
     * Capacity comes from the panel height alone. A 720-high layout gives a 684 panel; max(120,
     * 684 - 24 - 38 - 24) = 598, minus 40 is 558, and floor(558 / 28) gives 19 rows. A null layout
     * gives 1.
     */
    private static int visibleRowCount(ScreenLayout layout) {
        if (layout == null) {
            return 1;
        }
        float listVisibleHeight = listVisibleHeight(Math.max(120f, panelBounds(layout).height - 2f * PADDING - TITLE_BAR_HEIGHT - 24f));
        return Math.max(1, (int) Math.floor(listVisibleHeight / ROW_HEIGHT));
    }

    /**
     * Returns an absolute row index, or -1 when the point is outside the row area or below the
     * last row.
     */
    private static int rowIndexAt(ScreenLayout layout, int screenX, int screenY, List<VisibleRow> rows, int scrollOffset, ScrollLayout scrollLayout, float listTop, float listVisibleHeight) {
        if (layout == null || rows == null || rows.isEmpty()) {
            return -1;
        }

        float panelLeft = panelBounds(layout).left;
        float panelWidth = panelBounds(layout).width;
        float contentLeft = panelLeft + PADDING;
        float listWidth = Math.min(MAX_LIST_WIDTH, Math.max(MIN_LIST_WIDTH, panelWidth * LIST_WIDTH_FRACTION));
        float listRight = scrollLayout == null ? contentLeft + listWidth : scrollLayout.listRight;
        if (screenX < contentLeft || screenX > listRight || screenY < listTop || screenY > listTop + listVisibleHeight) {
            return -1;
        }

        // Counts rows downward from the area's upper edge. With listTop 70 and a visible height of
        // 582, y 600 gives floor(52 / 28) = 1, which becomes 6 at scroll 5.
        int row = (int) Math.floor((listTop + listVisibleHeight - screenY) / ROW_HEIGHT);
        if (row < 0) {
            return -1;
        }
        int actual = scrollOffset + row;
        if (actual < 0 || actual >= rows.size()) {
            return -1;
        }
        return actual;
    }

    /**
     * Example: 40 rows with 19 visible gives maxScroll 21. With a list width of 622 at contentLeft
     * 30 and listTop 70, the track is at x 639, y 73, height 576, the thumb height is 576 * 19 /
     * 40 = 273.6, and at scroll 0 thumbY is 73 + 302.4 = 375.4.
     */
    private static ScrollLayout buildScrollLayout(float contentLeft, float listTop, float listWidth, float listVisibleHeight, int rowCount, int visibleRows, int currentScroll) {
        int safeVisible = Math.max(1, visibleRows);
        int maxScroll = Math.max(0, rowCount - safeVisible);
        boolean visible = maxScroll > 0;
        // When the scrollbar shows, the row area ends 16 earlier to make room for it; otherwise it
        // ends 2 short of the list box.
        float listRight = visible ? contentLeft + listWidth - SCROLLBAR_WIDTH - SMALL_GAP : contentLeft + listWidth - 2f;
        if (!visible) {
            return new ScrollLayout(false, 0, listRight, 0f, 0f, 0f, 0f, 0f);
        }

        float trackX = contentLeft + listWidth - SCROLLBAR_WIDTH - 3f;
        float trackY = listTop + 3f;
        float trackHeight = Math.max(18f, listVisibleHeight - 6f);
        // The thumb is sized by the share of rows visible, at least 18 and never taller than the
        // track.
        float thumbHeight = Math.min(trackHeight, Math.max(18f, trackHeight * (rowCount <= 0 ? 1f : MathUtils.clamp((float) safeVisible / (float) rowCount, 0f, 1f))));
        float thumbTravel = Math.max(0f, trackHeight - thumbHeight);
        float progress = maxScroll <= 0 ? 0f : MathUtils.clamp((float) currentScroll / (float) maxScroll, 0f, 1f);
        // thumbY is the thumb's lower edge. Progress 0 puts the thumb at the top of its travel.
        float thumbY = trackY + thumbTravel * (1f - progress);
        return new ScrollLayout(true, maxScroll, listRight, trackX, trackY, trackHeight, thumbY, thumbHeight);
    }

    /**
     * A track click maps the pointer's position over the whole track height to a scroll offset.
     * With the track at 73 and height 576, a click at 361 gives (649 - 361) / 576 = 0.5, which
     * rounds to 11 out of 21.
     */
    private static int scrollOffsetForThumb(int screenY, ScrollLayout layout) {
        if (layout == null || !layout.visible || layout.maxScrollOffset <= 0 || layout.trackHeight <= 0f) {
            return 0;
        }
        float thumbTop = MathUtils.clamp(screenY, layout.trackY, layout.trackY + layout.trackHeight);
        float progress = (layout.trackY + layout.trackHeight - thumbTop) / layout.trackHeight;
        progress = MathUtils.clamp(progress, 0f, 1f);
        return MathUtils.round(progress * layout.maxScrollOffset);
    }

    /**
     * Rebuilds the detail column's vertical stack in the same order render uses (icon, optional
     * craft box, ammo line, stats, sources) to find where the recipe blocks start. It then tests
     * each block's list button before that block's slots.
     */
    private static HitTarget hitTestDetailPanel(ScreenLayout layout, int screenX, int screenY, List<EncyclopediaEntry> entries,
                                                int selectedIndex, BitmapFont font, GlyphLayout glyph, String searchQuery,
                                                Map<WeaponType, WeaponSpec> stats, Map<WeaponType, List<GrenadeConfigLoader.GrenadeMode>> weaponsByDamageType,
                                                Map<ProjectileType, Float> grenades, DetailHooks detailHooks, boolean craftEnabled) {
        if (layout == null || entries == null || entries.isEmpty() || font == null || glyph == null) {
            return null;
        }
        List<VisibleRow> visibleRows = buildVisibleRows(entries, searchQuery);
        if (visibleRows.isEmpty()) {
            return null;
        }
        EncyclopediaEntry entry = visibleRows.get(MathUtils.clamp(selectedIndex, 0, visibleRows.size() - 1)).entry;
        if (entry == null || entry.recipes == null || entry.recipes.isEmpty()) {
            return null;
        }

        float panelLeft = panelBounds(layout).left;
        float panelBottom = panelBounds(layout).top;
        float panelWidth = panelBounds(layout).width;
        float panelHeight = panelBounds(layout).height;
        float detailLeft = panelLeft + PADDING + Math.min(MAX_LIST_WIDTH, Math.max(MIN_LIST_WIDTH, panelWidth * LIST_WIDTH_FRACTION)) + SECTION_GAP;
        float contentTop = panelBottom + PADDING;
        float detailWidth = Math.max(140f, panelLeft + panelWidth - PADDING - detailLeft);
        float listHeight = Math.max(80f, panelHeight - TITLE_BAR_HEIGHT - 2f * PADDING);

        float detailX = detailLeft + 18f;
        float textWidth = Math.max(90f, detailWidth - 36f);
        float contentBottom = contentTop + listHeight - 16f;
        float innerTop = contentBottom - 28f;
        // Here icon presence depends only on the entry having an item or a non-empty icon path.
        boolean hasOutputIcon = entry.output != null || entry.iconPath != null && !entry.iconPath.isEmpty();
        if (hasOutputIcon) {
            innerTop = Math.min(innerTop, contentBottom - DETAIL_BLOCK_HEIGHT + 7f);
        }
        float textY = innerTop - ICON_GAP;

        // The craft box height here is derived from the text width and the height remaining above
        // the column's lower margin.
        if (detailHooks != null && detailHooks.needsExtraSpace(entry)) {
            textY -= craftBoxHeight(textWidth, textY - (contentTop + 16f)) + ITEM_SECTION_GAP;
        }

        Item ammo = entry.output == null ? null : Item.findAmmoFor(entry.output.action);
        if (ammo != null) {
            textY -= ITEM_SECTION_GAP;
        }
        List<?> stats2 = ItemDetails.describe(entry.output, stats, weaponsByDamageType, grenades);
        if (!stats2.isEmpty()) {
            textY = textY - HEADER_TEXT_GAP - stats2.size() * 16f - ITEM_SECTION_GAP;
        }

        String sources = entry.notes == null ? "" : entry.notes.trim();
        if (!sources.isEmpty()) {
            float sourcesY = textY - HEADER_TEXT_GAP;
            glyph.setText(font, sources, font.getColor(), textWidth, Align.left, true);
            textY = sourcesY - (Math.max(14f, glyph.height) + ITEM_SECTION_GAP);
        }

        List<RecipeBlock> blocks = layoutRecipeBlocks(entry.recipes, detailX, textWidth, textY, font, glyph);
        for (int i = 0; i < blocks.size(); i++) {
            RecipeBlock block = blocks.get(i);
            // The list button is checked first, and only when crafting is enabled. It yields the
            // entry's item together with the recipe.
            if (craftEnabled && block.craftButtonRect != null && containsPoint(block.craftButtonRect, screenX, screenY)) {
                return new HitTarget(null, entry.output, block.output);
            }
            for (int s = 0; s < block.slots.size(); s++) {
                IngredientSlot slot = block.slots.get(s);
                EncyclopediaEntry.Ingredient ingredient = slot.ingredient;
                if (ingredient != null && ingredient.item != null
                    && screenX >= slot.slotX && screenX <= slot.slotX + slot.slotWidth
                    && screenY >= slot.slotY && screenY <= slot.slotY + slot.slotHeight) {
                    // An ingredient hit carries only the item. handlePointerPress turns it into a
                    // jump to that item's entry.
                    return new HitTarget(ingredient.item, null, null);
                }
            }
        }
        return null;
    }

    /**
     * Collects the names of every leaf producing this item, then picks the shortest one inside the
     * item's category prefix, falling back to the shortest overall. Returns null when no leaf
     * matches.
     */
    private static EncyclopediaEntry findEntryByItem(List<EncyclopediaEntry> entries, Item item) {
        if (entries == null || entries.isEmpty() || item == null) {
            return null;
        }
        List<String> matches = new ArrayList<>();
        for (int i = 0; i < entries.size(); i++) {
            collectEntryNames(entries.get(i), item, matches);
        }
        if (matches.isEmpty()) {
            return null;
        }
        String prefix = itemCategoryPrefix(item);
        String path = shortestMatchingName(matches, prefix);
        if (path == null || path.isEmpty()) {
            return null;
        }
        return findEntryByName(entries, path);
    }

    /**
     * Only leaves whose output is the same object as the item are matched. Categories are walked
     * into but never matched themselves.
     */
    private static void collectEntryNames(EncyclopediaEntry entry, Item item, List<String> names) {
        if (entry == null || item == null || names == null) {
            return;
        }
        if (!entry.expandable && entry.output == item) {
            String name = entry.name == null ? "" : entry.name.trim();
            if (!name.isEmpty()) {
                names.add(name);
            }
        }
        if (!entry.expandable) {
            return;
        }
        List<EncyclopediaEntry> children = entry.children;
        for (int i = 0; i < children.size(); i++) {
            collectEntryNames(children.get(i), item, names);
        }
    }

    /**
     * The needle is trimmed, but entry names are compared exactly as stored. Top-level entries are
     * searched in order and the first match wins.
     */
    private static EncyclopediaEntry findEntryByName(List<EncyclopediaEntry> entries, String name) {
        if (entries == null || entries.isEmpty() || name == null || name.trim().isEmpty()) {
            return null;
        }
        String needle = name.trim();
        for (int i = 0; i < entries.size(); i++) {
            EncyclopediaEntry entry = findEntryInTree(entries.get(i), needle);
            if (entry != null) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Depth-first search. On the way back from a match, each ancestor on the path is expanded, so
     * the found entry becomes reachable in unfiltered rows; callers rely on this before indexing
     * it.
     */
    private static EncyclopediaEntry findEntryInTree(EncyclopediaEntry entry, String name) {
        if (entry == null || name == null) {
            return null;
        }
        if (name.equals(entry.name)) {
            return entry;
        }
        if (!entry.expandable) {
            return null;
        }
        List<EncyclopediaEntry> children = entry.children;
        for (int i = 0; i < children.size(); i++) {
            EncyclopediaEntry found = findEntryInTree(children.get(i), name);
            if (found != null) {
                entry.setExpanded(true);
                return found;
            }
        }
        return null;
    }

    /**
     * WEAPON and THROWABLE share one prefix. A null item or category gives an empty prefix, which
     * means no preference.
     */
    private static String itemCategoryPrefix(Item item) {
        if (item == null) {
            return "";
        }
        if (item.category == null) {
            return "";
        }
        switch (item.category) {
            case MATERIAL:
                return "items.materials.";
            case AMMO:
                return "items.ammo.";
            case WEAPON:
            case THROWABLE:
                return "items.weapons.";
            case TOOL:
                return "items.tools.";
            case EQUIPMENT:
                return "items.armor.";
            case CONSUMABLE:
                return "items.consumables.";
            default:
                return "items.";
        }
    }

    /**
     * A shorter name inside the preferred prefix wins over any name outside it. Example: with
     * prefix "items.ammo." and matches "x.a" and "items.ammo.long.a", the longer prefixed name is
     * returned. Blank names are ignored, and if every name is blank the result is an empty string.
     */
    private static String shortestMatchingName(List<String> matches, String prefix) {
        if (matches.isEmpty()) {
            return "";
        }
        String preferredPrefix = prefix == null ? "" : prefix.trim();
        String shortest = null;
        String shortestPreferred = null;
        for (int i = 0; i < matches.size(); i++) {
            String name = matches.get(i);
            if (name == null || name.trim().isEmpty()) {
                continue;
            }
            String trimmed = name.trim();
            if (shortest == null || trimmed.length() < shortest.length()) {
                shortest = trimmed;
            }
            if (!preferredPrefix.isEmpty() && trimmed.startsWith(preferredPrefix)) {
                if (shortestPreferred == null || trimmed.length() < shortestPreferred.length()) {
                    shortestPreferred = trimmed;
                }
            }
        }
        if (shortestPreferred != null) {
            return shortestPreferred;
        }
        return shortest == null ? "" : shortest;
    }

    private static int indexOfEntry(List<EncyclopediaEntry> entries, EncyclopediaEntry target) {
        return indexOfEntryFiltered(entries, target, "");
    }

    /**
     * Matches by identity in freshly built rows. Returns -1 when the query or the collapsed state
     * hides the target.
     */
    private static int indexOfEntryFiltered(List<EncyclopediaEntry> entries, EncyclopediaEntry target, String searchQuery) {
        if (entries == null || target == null) {
            return -1;
        }
        List<VisibleRow> rows = buildVisibleRows(entries, searchQuery);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).entry == target) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A blank query walks the tree following expanded flags. A non-blank query keeps only matching
     * entries and ignores expanded flags.
     */
    private static ArrayList<VisibleRow> buildVisibleRows(List<EncyclopediaEntry> entries, String searchQuery) {
        ArrayList<VisibleRow> out = new ArrayList<>();
        if (entries == null || entries.isEmpty()) {
            return out;
        }
        String query = normalizeSearch(searchQuery);
        boolean filterMode = !query.isEmpty();
        for (int i = 0; i < entries.size(); i++) {
            if (filterMode) {
                appendMatchingRows(entries.get(i), 0, query, out);
            } else {
                appendVisibleRows(entries.get(i), 0, out);
            }
        }
        return out;
    }

    /**
     * Pre-order walk: each entry is followed by its children, but only while it is expandable and
     * expanded.
     */
    private static void appendVisibleRows(EncyclopediaEntry entry, int depth, ArrayList<VisibleRow> out) {
        if (entry == null || out == null) {
            return;
        }
        out.add(new VisibleRow(entry, depth));
        if (!entry.expandable || !entry.expanded) {
            return;
        }
        List<EncyclopediaEntry> children = entry.children;
        for (int i = 0; i < children.size(); i++) {
            appendVisibleRows(children.get(i), depth + 1, out);
        }
    }

    /**
     * Children are gathered into a temporary list first, because the parent row must precede them
     * but whether the parent appears is known only after all children have been checked. A
     * matching category shows only its matching descendants, not all of its children.
     */
    private static boolean appendMatchingRows(EncyclopediaEntry entry, int depth, String query, ArrayList<VisibleRow> out) {
        if (entry == null) {
            return false;
        }
        boolean selfMatches = matchesSearch(entry, query);
        if (!entry.expandable) {
            if (selfMatches) {
                out.add(new VisibleRow(entry, depth));
                return true;
            }
            return false;
        }

        // A category stays visible when it matches itself or any descendant matches.
        ArrayList<VisibleRow> childRows = new ArrayList<>();
        boolean childMatches = false;
        List<EncyclopediaEntry> children = entry.children;
        for (int i = 0; i < children.size(); i++) {
            boolean child = appendMatchingRows(children.get(i), depth + 1, query, childRows);
            childMatches |= child;
        }
        if (selfMatches || childMatches) {
            out.add(new VisibleRow(entry, depth));
            out.addAll(childRows);
            return true;
        }
        return false;
    }

    /**
     * Searches title, summary, details, name and notes. A match in any one of them is enough.
     */
    private static boolean matchesSearch(EncyclopediaEntry entry, String query) {
        if (entry == null || query == null || query.isEmpty()) {
            return false;
        }
        return containsIgnoreCase(entry.title, query)
            || containsIgnoreCase(entry.summary, query)
            || containsIgnoreCase(entry.details, query)
            || containsIgnoreCase(entry.name, query)
            || containsIgnoreCase(entry.notes, query);
    }

    /**
     * Only the text is lowercased here, so the query must already be lowercase; normalizeSearch
     * guarantees that for every caller.
     */
    private static boolean containsIgnoreCase(String text, String query) {
        if (text == null || text.isEmpty() || query == null || query.isEmpty()) {
            return false;
        }
        return text.toLowerCase(Locale.ROOT).contains(query);
    }

    private static boolean isSearchActive(String searchQuery) {
        return !normalizeSearch(searchQuery).isEmpty();
    }

    /**
     * Whitespace-only and null queries become empty, which every caller treats as no search.
     */
    private static String normalizeSearch(String searchQuery) {
        if (searchQuery == null) {
            return "";
        }
        return searchQuery.trim().toLowerCase(Locale.ROOT);
    }

    private static void setExpandedRecursive(EncyclopediaEntry entry, boolean expanded) {
        if (entry == null || !entry.expandable) {
            return;
        }
        entry.setExpanded(expanded);
        List<EncyclopediaEntry> children = entry.children;
        for (int i = 0; i < children.size(); i++) {
            setExpandedRecursive(children.get(i), expanded);
        }
    }

    /**
     * Stacks recipe blocks downward from startY. Each block has its label 18 below the previous
     * position, a line of slots 54 below the label, and the next block 34 below the lowest slot,
     * or 24 below the label when the recipe has no slots.
     */
    private static ArrayList<RecipeBlock> layoutRecipeBlocks(List<EncyclopediaEntry.Recipe> recipes, float detailX, float textWidth, float startY,
                                                             BitmapFont font, GlyphLayout glyph) {
        ArrayList<RecipeBlock> out = new ArrayList<>();
        if (recipes == null || recipes.isEmpty() || font == null || glyph == null) {
            return out;
        }

        float rightLimit = detailX + Math.max(90f, textWidth);
        float rowY = startY - 18f;

        for (int r = 0; r < recipes.size(); r++) {
            EncyclopediaEntry.Recipe recipe = recipes.get(r);
            if (recipe == null) {
                continue;
            }
            ArrayList<IngredientSlot> slots = new ArrayList<>();
            float rowX = detailX;
            float slotY = rowY - SLOT_HEIGHT - SLOT_ROW_GAP;
            int row = 0;
            if (recipe.ingredients != null) {
                for (int i = 0; i < recipe.ingredients.size(); i++) {
                    EncyclopediaEntry.Ingredient ingredient = recipe.ingredients.get(i);
                    if (ingredient == null || ingredient.item == null) {
                        continue;
                    }
                    float slotWidth = ingredientSlotWidth(ingredient, font, glyph);
                    // Wrap to a new line of slots when the next one would overflow.
                    if (row > 0 && rowX + slotWidth > rightLimit) {
                        rowX = detailX;
                        slotY -= SLOT_HEIGHT + SLOT_GAP_SMALL;
                    }
                    slots.add(new IngredientSlot(ingredient, rowX, slotY, slotWidth, SLOT_HEIGHT));
                    rowX += slotWidth + SLOT_INSET;
                    row++;
                }
            }

            // The button is right-aligned at rightLimit and spans from 19 below the label y to 5
            // above it.
            FloatQuad output = new FloatQuad(rightLimit - ROW_BUTTON_WIDTH, rowY - ROW_BUTTON_HEIGHT_LARGE + 5f, ROW_BUTTON_WIDTH, ROW_BUTTON_HEIGHT_LARGE);
            out.add(new RecipeBlock(recipe, detailX, rowY, output, slots));
            if (slots.isEmpty()) {
                rowY -= ROW_BUTTON_HEIGHT_LARGE;
            } else {
                float minY = Float.MAX_VALUE;
                for (int i = 0; i < slots.size(); i++) {
                    minY = Math.min(minY, slots.get(i).slotY);
                }
                rowY = minY - SLOT_GAP_SMALL - ROW_BUTTON_HEIGHT_LARGE;
            }
        }
        return out;
    }

    /**
     * The width is the slot padding, icon, gap and measured count text: 48 plus the text width,
     * clamped to 120..186. Short counts therefore all give 120. A count below 1 is measured as 1.
     */
    private static float ingredientSlotWidth(EncyclopediaEntry.Ingredient ingredient, BitmapFont font, GlyphLayout glyph) {
        if (ingredient == null || font == null || glyph == null) {
            return INGREDIENT_MIN_WIDTH;
        }
        String count = "x" + Math.max(1, ingredient.count);
        glyph.setText(font, count);
        float countWidth = glyph.width;
        float width = 2f * SLOT_INSET + ICON_SIZE + SLOT_ICON_GAP + countWidth;
        return MathUtils.clamp(width, INGREDIENT_MIN_WIDTH, INGREDIENT_MAX_WIDTH);
    }

    /**
     * Examples: a width of 300 gives 132, or less if the available height is smaller; a width of
     * 90 gives 39.6, raised to 74; a width of 500 gives 220, capped at 176. The result is never
     * below 42.
     */
    private static float craftBoxHeight(float width, float availableHeight) {
        float height = Math.max(42f, Math.max(width, 90f) * CRAFT_BOX_RATIO);
        height = MathUtils.clamp(height, CRAFT_BOX_MIN, CRAFT_BOX_MAX);
        return Math.max(42f, Math.min(height, Math.max(42f, availableHeight)));
    }

    /**
     * Because every caller passes a listHeight of at least 80, the rows start 40 above the list
     * box's lower edge, clear of the toolbar strip.
     */
    private static float listContentY(float panelTop, float listHeight) {
        return panelTop + Math.min(TITLE_BAR_HEIGHT + 2f, Math.max(0f, listHeight - 24f));
    }

    /**
     * Removes the 36 toolbar strip and a 4 gap, but keeps room for at least two rows.
     */
    private static float listVisibleHeight(float listHeight) {
        return Math.max(ROW_HEIGHT * 2f, listHeight - 36f - 4f);
    }

    /**
     * ALL + sits 10 in from the list box's left edge and 4 above its lower edge.
     */
    private static FloatQuad expandAllButtonRect(float panelLeft, float panelTop) {
        return new FloatQuad(panelLeft + 10f, panelTop + SEARCH_Y_OFFSET, SEARCH_FIELD_WIDTH, SEARCH_FIELD_HEIGHT);
    }

    /**
     * ALL - mirrors ALL +, sitting 10 in from the list box's right edge.
     */
    private static FloatQuad collapseAllButtonRect(float panelLeft, float panelTop, float listWidth) {
        return new FloatQuad(panelLeft + listWidth - SEARCH_FIELD_WIDTH - 10f, panelTop + SEARCH_Y_OFFSET, SEARCH_FIELD_WIDTH, SEARCH_FIELD_HEIGHT);
    }

    /**
     * The field fills the space between the two buttons with an 8 gap on each side, and is never
     * narrower than 52. A list width of 622 gives 318; the minimum list width of 340 would give
     * 36, so 52 is used.
     */
    private static FloatQuad searchBoxRect(float panelLeft, float panelTop, float listWidth, float listHeight) {
        FloatQuad allExpand = expandAllButtonRect(panelLeft, panelTop);
        FloatQuad allCollapse = collapseAllButtonRect(panelLeft, panelTop, listWidth);
        float left = allExpand.x + allExpand.width + SMALL_GAP + 2f;
        float right = allCollapse.x - SMALL_GAP - 2f;
        return new FloatQuad(left, panelTop + SEARCH_Y_OFFSET, Math.max(52f, right - left), SEARCH_FIELD_HEIGHT);
    }

    /**
     * For a 28-high field, the clear button is 20 wide and 22 high, 3 in from the field's right
     * edge and centred vertically.
     */
    private static FloatQuad clearSearchButtonRect(FloatQuad search) {
        if (search == null) {
            return null;
        }
        float height = Math.max(14f, search.height - 6f);
        float width = Math.min(20f, height + 2f);
        return new FloatQuad(search.x + search.width - width - 3f, search.y + (search.height - height) * 0.5f, width, height);
    }

    /**
     * The close button is 116 wide, 8 in from the panel's right edge and 6 below its upper edge.
     */
    private static FloatQuad closeButtonRect(ScreenLayout layout) {
        float panelRight = panelBounds(layout).left + panelBounds(layout).width;
        float panelBottom = panelBounds(layout).top;
        float width = TOOLBAR_WIDTH;
        float left = panelRight - width - 8f;
        float top = panelBottom + panelBounds(layout).height - CLOSE_BUTTON_HEIGHT - SMALL_GAP;
        return new FloatQuad(left, top, width, CLOSE_BUTTON_HEIGHT);
    }

    /**
     * The previous arrow ends 44 left of the close button, which leaves a 6 gap before the next
     * arrow.
     */
    private static FloatQuad leftButtonRect(ScreenLayout layout) {
        FloatQuad close = closeButtonRect(layout);
        float left = close.x - SMALL_GAP - 2f * BUTTON_WIDTH - SMALL_GAP;
        return new FloatQuad(left, close.y, BUTTON_WIDTH, BUTTON_HEIGHT);
    }

    /**
     * The next arrow ends 6 left of the close button.
     */
    private static FloatQuad rightButtonRect(ScreenLayout layout) {
        FloatQuad close = closeButtonRect(layout);
        float left = close.x - SMALL_GAP - BUTTON_WIDTH;
        return new FloatQuad(left, close.y, BUTTON_WIDTH, BUTTON_HEIGHT);
    }

    /**
     * Panel geometry depends only on the layout margins, never on the window itself. It is at
     * least 300 by 240, and a null layout gives exactly that size. Example: x 0 and
     * width 1280 give maxRight = max(1280, 0 + 1280) = 1280, so the width is 1280 - 2 * 18 =
     * 1244.
     */
    private static PanelBounds panelBounds(ScreenLayout layout) {
        if (layout == null) {
            return new PanelBounds(MARGIN, MARGIN, 300f, 240f);
        }
        float maxRight = Math.max(layout.width, layout.x * 2f + layout.width);
        float maxBottom = Math.max(layout.height, layout.y * 2f + layout.height);
        float width = Math.max(300f, maxRight - 2f * MARGIN);
        float height = Math.max(240f, maxBottom - 2f * MARGIN);
        return new PanelBounds(MARGIN, MARGIN, width, height);
    }

    /**
     * Every FloatQuad in this class stores x, y, width, height. The test
     * therefore adds the width and height to the origin, and both edges count as inside.
     */
    private static boolean containsPoint(FloatQuad rect, int x, int y) {
        return rect != null && x >= rect.x && x <= rect.x + rect.width && y >= rect.y && y <= rect.y + rect.height;
    }

    /**
     * The label is centred horizontally and placed so the text block sits centred vertically,
     * nudged 2 down.
     */
    private static void drawCenteredLabel(SpriteBatch batch, BitmapFont font, GlyphLayout glyph, String text, FloatQuad rect) {
        if (batch == null || font == null || glyph == null || rect == null || text == null) {
            return;
        }
        glyph.setText(font, text);
        float x = rect.x + (rect.width - glyph.width) * 0.5f;
        float y = rect.y + (rect.height + glyph.height) * 0.5f - 2f;
        font.draw(batch, text, x, y);
    }

    /**
     * The shared GlyphLayout is overwritten by every measurement, so its width is read immediately
     * after setText.
     */
    private static float textWidth(BitmapFont font, GlyphLayout glyph, String text) {
        if (font == null || glyph == null || text == null || text.isEmpty()) {
            return 0f;
        }
        glyph.setText(font, text);
        return glyph.width;
    }

    /**
     * Returns the text unchanged when it fits, or the suffix alone when even the suffix does not
     * fit. Otherwise it returns the longest prefix that fits with the suffix appended, which needs
     * about log2 of the text length measurements.
     */
    private static String ellipsize(BitmapFont font, GlyphLayout glyph, String text, float width) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        glyph.setText(font, text);
        if (glyph.width <= width) {
            return text;
        }
        String suffix = "...";
        glyph.setText(font, suffix);
        if (glyph.width >= width) {
            return suffix;
        }
        // Binary search for the longest prefix that still fits with the suffix.
        int low = 0;
        int high = text.length();
        int best = 0;
        while (low <= high) {
            int mid = (low + high) >>> 1;
            String candidate = text.substring(0, mid) + suffix;
            glyph.setText(font, candidate);
            if (glyph.width <= width) {
                best = mid;
                low = mid + 1;
            } else {
                high = mid - 1;
            }
        }
        return text.substring(0, best) + suffix;
    }

    /**
     * Per-frame layout of one recipe: its label position, list button rectangle and ingredient
     * slots. It is rebuilt on each render and each hit test.
     */
    static final class RecipeBlock {
        final EncyclopediaEntry.Recipe output;
        final float labelX;
        final float labelY;
        final FloatQuad craftButtonRect;
        final List<IngredientSlot> slots;

        RecipeBlock(EncyclopediaEntry.Recipe output, float labelX, float labelY, FloatQuad craftButtonRect, List<IngredientSlot> slots) {
            this.output = output;
            this.labelX = labelX;
            this.labelY = labelY;
            this.craftButtonRect = craftButtonRect;
            this.slots = slots;
        }
    }

    /**
     * Position and size of one ingredient box. The stored height is always SLOT_HEIGHT, whatever
     * height is passed.
     */
    static final class IngredientSlot {
        final EncyclopediaEntry.Ingredient ingredient;
        final float slotX;
        final float slotY;
        final float slotWidth;
        final float slotHeight;

        IngredientSlot(EncyclopediaEntry.Ingredient ingredient, float slotX, float slotY, float slotWidth, float slotHeight) {
            this.ingredient = ingredient;
            this.slotX = slotX;
            this.slotY = slotY;
            this.slotWidth = slotWidth;
            this.slotHeight = SLOT_HEIGHT;
        }
    }

    /**
     * Either ingredientItem alone, for a slot hit, or entryItem with recipeOutput, for a list
     * button hit.
     */
    static final class HitTarget {
        final Item ingredientItem;
        final Item entryItem;
        final EncyclopediaEntry.Recipe recipeOutput;

        HitTarget(Item ingredientItem, Item entryItem, EncyclopediaEntry.Recipe recipeOutput) {
            this.ingredientItem = ingredientItem;
            this.entryItem = entryItem;
            this.recipeOutput = recipeOutput;
        }
    }

    /**
     * One flattened list row. depth drives the text indent and the parent lookup, and is never
     * negative.
     */
    static final class VisibleRow {
        final EncyclopediaEntry entry;
        final int depth;

        VisibleRow(EncyclopediaEntry entry, int depth) {
            this.entry = entry;
            this.depth = Math.max(0, depth);
        }
    }

    /**
     * Categories never get an icon. An output item is preferred over an icon path. The result
     * tells the caller whether to shift the text past the icon.
     */
    private static boolean drawEntryIconIfAny(EncyclopediaEntry entry, float x, float y, float size, ItemIconDrawer itemIconDrawer, NamedIconDrawer iconDrawer) {
        if (entry == null || entry.expandable) {
            return false;
        }
        if (entry.output != null && itemIconDrawer != null) {
            itemIconDrawer.draw(x, y, size, entry.output);
            return true;
        }
        if (entry.iconPath != null && !entry.iconPath.isEmpty() && iconDrawer != null) {
            iconDrawer.draw(x, y, size, entry.iconPath);
            return true;
        }
        return false;
    }

    /**
     * Expanded categories show "[-]", collapsed ones "[+]", leaves a bullet, and a null entry a
     * space. The marker's width sets where the icon and text begin.
     */
    private static String entryMarker(EncyclopediaEntry entry) {
        if (entry == null) {
            return " ";
        }
        if (entry.expandable) {
            return entry.expanded ? "[-]" : "[+]";
        }
        return "•";
    }

    /**
     * left and top are always MARGIN whatever is passed. Callers treat top as the lower y edge and
     * add height to it to get the upper edge.
     */
    static final class PanelBounds {
        final float left;
        final float top;
        final float width;
        final float height;

        PanelBounds(float left, float top, float width, float height) {
            this.left = MARGIN;
            this.top = MARGIN;
            this.width = width;
            this.height = height;
        }
    }

    /**
     * When visible is false, only listRight carries a meaningful value; the track and thumb fields
     * are zero.
     */
    static final class ScrollLayout {
        final boolean visible;
        final int maxScrollOffset;
        final float listRight;
        final float trackX;
        final float trackY;
        final float trackHeight;
        final float thumbY;
        final float thumbHeight;

        ScrollLayout(boolean visible, int maxScrollOffset, float listRight, float trackX, float trackY, float trackHeight, float thumbY, float thumbHeight) {
            this.visible = visible;
            // A negative maximum is stored as 0, so the scroll helpers can test maxScrollOffset <=
            // 0 to mean no scrolling.
            this.maxScrollOffset = Math.max(0, maxScrollOffset);
            this.listRight = listRight;
            this.trackX = trackX;
            this.trackY = trackY;
            this.trackHeight = trackHeight;
            this.thumbY = thumbY;
            this.thumbHeight = thumbHeight;
        }
    }
}
