/*
 * Builds a fixed palette of placeable materials, arranges it into labeled rows of square cells,
 * and draws and hit-tests that palette inside a panel. Construction fills the material order and
 * each material's group and column index once. layout must then be called with the panel rectangle
 * so cellX and cellY hold screen positions, which materialAt and the draw methods read. Rows run
 * downward from the panel top, one row per group, each under a label band and separated by
 * groupGap. preferredWidth and preferredHeight give the panel size these rows need, so a caller
 * can size the panel before calling layout.
 */
package game.render;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

import java.util.ArrayList;
import java.util.List;

public final class Layout {
    /**
     * Supplies the pixel width of a label so preferredWidth can widen the panel for long group
     * names; when it is null, labels are ignored in that width.
     */
    @FunctionalInterface
    public interface TextMeasurer {
        float width(String text);
    }

    /**
     * Fills an axis-aligned rectangle in the shape colour set just before the call; drawPanel
     * routes all its filled rectangles through it.
     */
    @FunctionalInterface
    public interface RectDrawer {
        void draw(float x, float y, float width, float height);
    }

    public final float padding;
    public final float cellSize;
    private final float cellGap;
    public final float groupGap;
    private final float labelHeight;
    public final float headerHeight;
    private final TextMeasurer widthMeasurer;

    /**
     * Palette order: each group's materials are contiguous, groups follow the order they were
     * built, and each material appears at most once.
     */
    public final Material[] materials;
    /**
     * Index into materials where each group begins; groupLabels uses the same group indexing.
     */
    public final int[] groupStarts;
    public final String[] groupLabels;
    /**
     * Cell count per group; the largest one is the column count of the widest row.
     */
    private final int[] groupSizes;
    /**
     * For each material, the index of its group and so of its row, parallel to materials.
     */
    private final int[] materialGroup;
    /**
     * Column of each material inside its row, starting at 0.
     */
    private final int[] columnIndex;
    /**
     * Lower-left corner of each material's cell; all zero until layout is called.
     */
    public final float[] cellX;
    public final float[] cellY;

    /**
     * Panel rectangle from the latest layout call; groupTop and the draw methods read it.
     */
    public float originX;
    public float originY;
    public float panelWidth;
    public float panelHeight;

    // The size arguments are ignored; the layout always uses fixed dimensions.
    public Layout(
        float padding,
        float cellSize,
        float cellGap,
        float groupGap,
        float labelHeight,
        float headerHeight,
        TextMeasurer widthMeasurer
    ) {
        this.padding = 10f;
        this.cellSize = 24f;
        this.cellGap = 6f;
        this.groupGap = 10f;
        this.labelHeight = 22f;
        this.headerHeight = 12f;
        this.widthMeasurer = widthMeasurer;

        // The group data depends only on the Material enum, so every instance builds the same
        // palette.
        LayoutData data = buildLayout();
        this.materials = data.materials;
        this.groupStarts = data.groupStarts;
        this.groupLabels = data.groupLabels;
        this.groupSizes = data.groupSizes;
        this.materialGroup = data.materialGroup;
        this.columnIndex = data.columnIndex;
        this.cellX = new float[this.materials.length];
        this.cellY = new float[this.materials.length];
    }

    /**
     * Width is the widest row of cells or the widest label, whichever is larger, plus padding on
     * both sides. For a widest group of 13 cells and no wider label: 13*24 + 12*6 = 384, plus 20
     * gives 404. With no materials only the padding, 20, remains.
     */
    public final float preferredWidth() {
        if (materials.length == 0) {
            return padding * 2f;
        }

        int maxCols = 0;
        for (int size : groupSizes) {
            maxCols = Math.max(maxCols, size);
        }
        // Gaps fall only between cells, so n cells need n-1 gaps; Math.max keeps zero columns from
        // giving a negative gap.
        float gridWidth = maxCols * cellSize + Math.max(0, maxCols - 1) * cellGap;
        float checkboxRow = 0f;

        if (widthMeasurer != null) {
            for (String label : groupLabels) {
                checkboxRow = Math.max(checkboxRow, widthMeasurer.width(label));
            }
        }

        return Math.max(gridWidth, checkboxRow) + padding * 2f;
    }

    /**
     * Each group takes a label band plus one cell row, with groupGap between neighbouring groups;
     * the header row and three paddings are added on top. For 3 groups: 3*(22+24) + 2*10 = 158,
     * plus 12 and 30 gives 200.
     */
    public final float preferredHeight() {
        float labelsAndGaps = 0f;
        if (groupStarts.length > 0) {
            labelsAndGaps = groupStarts.length * (labelHeight + cellSize)
                + Math.max(0, groupStarts.length - 1) * groupGap;
        }
        return labelsAndGaps + headerHeight + padding * 3f;
    }

    /**
     * Must run before materialAt or any draw call, and again whenever the panel moves or resizes;
     * returns this so it can be chained after construction.
     */
    public final Layout layout(float originX, float originY, float panelWidth, float panelHeight) {
        this.originX = originX;
        this.originY = originY;
        this.panelWidth = panelWidth;
        this.panelHeight = panelHeight;

        // Rows are stacked from the panel top: with originY + panelHeight = 500, group 1's top is
        // 500 - 10 - 56 = 434, and its cells' bottom edge is 434 - 22 - 24 = 388.
        for (int i = 0; i < materials.length; i++) {
            // For example, the cell in column 2 starts at originX + 10 + 2*(24+6) = originX + 70.
            cellX[i] = originX + padding + columnIndex[i] * (cellSize + cellGap);
            // Each group's row of cells sits below its label.
            cellY[i] = groupTop(materialGroup[i]) - labelHeight - cellSize;
        }
        return this;
    }

    /**
     * Returns the first material, in palette order, whose cell contains the point, edges included,
     * or null when the point lies outside every cell; it reads the positions from the last layout
     * call.
     */
    public final Material materialAt(float x, float y) {
        for (int i = 0; i < materials.length; i++) {
            if (x >= cellX[i] && x <= cellX[i] + cellSize && y >= cellY[i] && y <= cellY[i] + cellSize) {
                return materials[i];
            }
        }
        return null;
    }

    /**
     * Fills the panel background at the given alpha, then draws every material as a shaded cube
     * icon in its cell; a null renderer draws nothing.
     */
    public final void drawCells(ShapeRenderer shape, float panelAlpha) {
        if (shape == null) {
            return;
        }
        shape.setColor(0.08f, 0.08f, 0.10f, panelAlpha);
        shape.rect(originX, originY, panelWidth, panelHeight);

        for (int i = 0; i < materials.length; i++) {
            drawIcon(shape, cellX[i], cellY[i], cellSize, materials[i].color);
        }
    }

    /**
     * Draws the panel backing, a frame around each cell, separator lines between groups and the
     * reset-button background; nothing is drawn if either the renderer or the drawer is null.
     */
    public final void drawPanel(
        ShapeRenderer shape,
        Material selected,
        float resetX,
        float resetY,
        float resetWidth,
        RectDrawer fillRect
    ) {
        if (shape == null || fillRect == null) {
            return;
        }

        shape.setColor(0.22f, 0.24f, 0.30f, 1f);
        fillRect.draw(originX, originY, panelWidth, panelHeight);

        for (int i = 0; i < materials.length; i++) {
            // The selected material's frame is white and every other frame dark grey; the
            // comparison is by identity, so a null selection leaves all frames grey.
            shape.setColor(
                materials[i] == selected ? 1f : 0.2f,
                materials[i] == selected ? 1f : 0.2f,
                materials[i] == selected ? 1f : 0.2f,
                1f
            );
            // Grown by one unit on each side, so it shows as a border around the icon drawn over
            // it.
            fillRect.draw(cellX[i] - 1f, cellY[i] - 1f, cellSize + 2f, cellSize + 2f);
        }

        shape.setColor(0.25f, 0.25f, 0.28f, 1f);
        // Starts at 1 because a separator is only needed above each group after the first.
        for (int group = 1; group < groupStarts.length; group++) {
            // The previous row ends groupGap above this group's top, so adding half the gap
            // centres the line in that gap.
            float yLine = groupTop(group) + groupGap * 0.5f;
            shape.line(originX + padding, yLine, originX + panelWidth - padding, yLine);
        }

        shape.setColor(0.22f, 0.22f, 0.24f, 1f);
        // Its height is headerHeight, the row that preferredHeight reserves.
        fillRect.draw(resetX, resetY, resetWidth, headerHeight);
    }

    /**
     * Draws each group's label at the left padding, 2 units below the top of its group's band; a
     * null batch or font draws nothing.
     */
    public final void drawLabels(SpriteBatch batch, BitmapFont font) {
        if (batch == null || font == null) {
            return;
        }

        for (int group = 0; group < groupStarts.length; group++) {
            font.draw(batch, groupLabels[group], originX + padding, groupTop(group) - 2f);
        }
    }

    /**
     * Top edge of a group's band, counted down from the panel top by one label band, one cell row
     * and one gap per earlier group; with the fixed sizes each group sits 56 units lower than the
     * one before.
     */
    public float groupTop(int group) {
        return originY + panelHeight - padding
            - group * (labelHeight + cellSize + groupGap);
    }

    /**
     * Named groups come first in the listed order, then four catch-all groups take any placeable
     * material not yet used, one per phase, in enum order. Because each material is flagged once
     * placed, a material listed twice lands only in its first group, so COAL appears under
     * POWDER:FUEL and not under SOLID:ORE.
     */
    private static LayoutData buildLayout() {
        List<Material> mats = new ArrayList<>();
        List<Integer> groups = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        // Indexed by enum ordinal and shared by every group call, so the whole palette holds each
        // material at most once.
        boolean[] used = new boolean[Material.values().length];

        addGroup(mats, groups, labels, used, "POWDER:NAT",
            Material.SAND, Material.GRAVEL, Material.CLAY, Material.SNOW
        );
        addGroup(mats, groups, labels, used, "POWDER:FUEL",
            Material.COAL, Material.SULFUR
        );
        addGroup(mats, groups, labels, used, "LIQUID:BASE",
            Material.WATER, Material.LAVA, Material.BLOOD
        );
        addGroup(mats, groups, labels, used, "LIQUID:CHEM",
            Material.OIL, Material.HEAVY_OIL, Material.NAPALM_GEL, Material.GASOLINE
        );
        addGroup(mats, groups, labels, used, "LIQUID:ACID",
            Material.WEAK_ACID, Material.ACID, Material.STRONG_ACID, Material.LYE
        );
        addGroup(mats, groups, labels, used, "LIQUID:SPECIAL",
            Material.CRYO_FLUID, Material.RADIOACTIVE_SLUDGE, Material.NEUROTOXIN_FLUID, Material.ELECTROLYTE
        );
        addGroup(mats, groups, labels, used, "SOLID:HAZARD",
            Material.FROZEN_RADIOACTIVE_SLUDGE
        );
        addGroup(mats, groups, labels, used, "GAS",
            Material.SMOKE, Material.TEAR_GAS, Material.MUSTARD_GAS, Material.STEAM,
            Material.FIRE, Material.ELECTRICITY, Material.PROPANE
        );
        addGroup(mats, groups, labels, used, "SOLID:NATURE",
            Material.DIRT, Material.GRASS, Material.LEAF, Material.DRY_LEAF, Material.CAVE_SHRUB, Material.FLOWER,
            Material.FLOWER_RED, Material.FLOWER_YELLOW, Material.FLOWER_BLUE, Material.FLOWER_PURPLE
        );
        addGroup(mats, groups, labels, used, "SOLID:WOOD",
            Material.WOOD, Material.OAK_WOOD, Material.BIRCH_WOOD, Material.PINE_WOOD, Material.JUNGLE_WOOD
        );
        addGroup(mats, groups, labels, used, "SOLID:STONE",
            Material.STONE, Material.ROCK, Material.NATURAL_STONE, Material.LIMESTONE, Material.BRICK, Material.OBSIDIAN,
            Material.BASALT, Material.GRANITE, Material.SLATE
        );
        addGroup(mats, groups, labels, used, "SOLID:ICE",
            Material.ICE, Material.PACK_ICE
        );
        addGroup(mats, groups, labels, used, "SOLID:ORE",
            Material.COAL, Material.COPPER_ORE, Material.IRON_ORE, Material.GOLD_ORE, Material.SILVER_ORE,
            Material.TIN_ORE, Material.BAUXIT, Material.NICKEL_ORE, Material.COBALT_ORE, Material.TITANIUM_ORE,
            Material.PLATINUM_ORE, Material.URANIUM_ORE, Material.DIAMOND_ORE, Material.CRYSTAL
        );

        addTypeGroup(mats, groups, labels, used, "POWDER:OTHER", Phase.POWDER);
        addTypeGroup(mats, groups, labels, used, "LIQUID:OTHER", Phase.LIQUID);
        addTypeGroup(mats, groups, labels, used, "GAS:OTHER", Phase.GAS);
        addTypeGroup(mats, groups, labels, used, "SOLID:OTHER", Phase.SOLID);
        return LayoutData.create(mats, groups, labels);
    }

    /**
     * Appends the listed materials that are placeable and not yet used, in the given order; the
     * group's start and label are recorded only if at least one material was added, so a group
     * with nothing new leaves no empty row.
     */
    private static void addGroup(
        List<Material> materials,
        List<Integer> groups,
        List<String> labels,
        boolean[] used,
        String groupName,
        Material... ordered
    ) {
        int start = materials.size();
        for (Material material : ordered) {
            if (isPlaceable(material) && !used[material.ordinal()]) {
                materials.add(material);
                used[material.ordinal()] = true;
            }
        }
        if (materials.size() > start) {
            groups.add(start);
            labels.add(groupName);
        }
    }

    /**
     * Works like addGroup but takes every remaining placeable material of the given phase, in enum
     * declaration order.
     */
    private static void addTypeGroup(
        List<Material> materials,
        List<Integer> groups,
        List<String> labels,
        boolean[] used,
        String groupName,
        Phase type
    ) {
        int start = materials.size();
        for (Material material : Material.values()) {
            if (isPlaceable(material) && material.phase == type && !used[material.ordinal()]) {
                materials.add(material);
                used[material.ordinal()] = true;
            }
        }
        if (materials.size() > start) {
            groups.add(start);
            labels.add(groupName);
        }
    }

    /**
     * Every material except EMPTY and BEDROCK can be offered in the palette.
     */
    private static boolean isPlaceable(Material material) {
        return material != Material.EMPTY && material != Material.BEDROCK;
    }

    /**
     * Draws an isometric cube as a bright top rhombus and two darker side faces, all shaded from
     * one packed colour.
     */
    private static void drawIcon(ShapeRenderer shape, float x, float y, float size, int colorRgba) {
        // The colour is packed as RGBA with red in the top byte; the unsigned shift and mask
        // extract each byte as 0..255.
        float cr = ((colorRgba >>> 24) & 255) / 255f;
        float cg = ((colorRgba >>> 16) & 255) / 255f;
        float cb = ((colorRgba >>> 8) & 255) / 255f;
        float ca = (colorRgba & 255) / 255f;
        // A zero alpha byte is treated as fully opaque, so such materials still get a visible
        // icon.
        if (ca <= 0f) {
            ca = 1f;
        }

        // The top face is brightened by 18%, the left face darkened to 92% and the right face to
        // 72%, so the three faces get distinct shades; scaleShade clamps each result to 0..1.
        float topR = scaleShade(cr, 1.18f);
        float topG = scaleShade(cg, 1.18f);
        float topB = scaleShade(cb, 1.18f);
        float leftR = scaleShade(cr, 0.92f);
        float leftG = scaleShade(cg, 0.92f);
        float leftB = scaleShade(cb, 0.92f);
        float rightR = scaleShade(cr, 0.72f);
        float rightG = scaleShade(cg, 0.72f);
        float rightB = scaleShade(cb, 0.72f);

        float margin = 2f;
        float drawSize = size - margin * 2f;
        float cx = x + size * 0.5f;
        float topY = y + size - 1.5f;
        float half = drawSize * 0.5f;
        // The top rhombus is flattened, with a half-height of 46% of its half-width, and the sides
        // drop a little over twice that. For a 24-unit cell: drawSize 20, half 10, h 4.6,
        // sideDepth 9.43.
        float h = half * 0.46f;
        float sideDepth = h * 2.05f;

        float rx = cx + half;
        float ry = topY - h;
        float by = topY - h * 2f;
        float lx = cx - half;

        float toppy = ry - sideDepth;
        float sidey = by - sideDepth;
        float least = ry - sideDepth;

        // The top rhombus is split into two triangles along its vertical diagonal, from the top
        // point to the bottom point by.
        shape.setColor(topR, topG, topB, ca);
        shape.triangle(cx, topY, rx, ry, cx, by);
        shape.triangle(cx, topY, cx, by, lx, ry);

        shape.setColor(leftR, leftG, leftB, ca);
        shape.triangle(lx, ry, cx, by, cx, sidey);
        shape.triangle(lx, ry, cx, sidey, lx, least);

        shape.setColor(rightR, rightG, rightB, ca);
        shape.triangle(rx, ry, cx, by, cx, sidey);
        shape.triangle(rx, ry, cx, sidey, rx, toppy);
    }

    /**
     * Multiplies a colour channel by the factor and clamps it to 0..1; for example 0.9 * 1.18 =
     * 1.062 becomes 1.
     */
    public static float scaleShade(float component, float factor) {
        return Math.max(0f, Math.min(1f, component * factor));
    }

    /**
     * Holds the arrays built once from the group lists, which the Layout constructor takes over.
     */
    static final class LayoutData {
        final Material[] materials;
        final int[] groupStarts;
        final String[] groupLabels;
        final int[] groupSizes;
        final int[] materialGroup;
        final int[] columnIndex;

        LayoutData(
            Material[] materials,
            int[] groupStarts,
            String[] groupLabels,
            int[] groupSizes,
            int[] materialGroup,
            int[] columnIndex
        ) {
            this.materials = materials;
            this.groupStarts = groupStarts;
            this.groupLabels = groupLabels;
            this.groupSizes = groupSizes;
            this.materialGroup = materialGroup;
            this.columnIndex = columnIndex;
        }

        /**
         * Converts the lists to arrays and derives each group's size and each material's group and
         * column. A group runs from its start to the next group's start, and the last group runs
         * to the end of materials. Example: starts 0, 4, 6 over 9 materials give sizes 4, 2, 3,
         * and material 5 gets group 1, column 1.
         */
        static LayoutData create(List<Material> materials, List<Integer> groups, List<String> labels) {
            Material[] mats = materials.toArray(new Material[0]);
            int[] starts = new int[groups.size()];
            for (int i = 0; i < groups.size(); i++) {
                starts[i] = groups.get(i);
            }

            int[] sizes = new int[starts.length];
            int[] materialGroup = new int[mats.length];
            int[] columnIndex = new int[mats.length];

            for (int i = 0; i < starts.length; i++) {
                int start = starts[i];
                int end = i + 1 < starts.length ? starts[i + 1] : mats.length;
                sizes[i] = Math.max(0, end - start);
                for (int index = start; index < end; index++) {
                    materialGroup[index] = i;
                    columnIndex[index] = index - start;
                }
            }
            return new LayoutData(mats, starts, labels.toArray(new String[0]), sizes, materialGroup, columnIndex);
        }
    }
}
