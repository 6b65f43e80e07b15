/*
 * Loads textures and cuts them into regions for item icons and numbered style sheets, and paints a
 * small icon strip in code. loadTexture opens an internal file with nearest filtering.
 * loadStyleAtlas calls it for each numbered sheet and splits every sheet into a grid of 32x32
 * regions kept in a StyleAtlas. buildItemRegions cuts fixed 16x16 cells from seven item sheets
 * through putRegion into an EnumMap keyed by Item, which regionOrDefault then reads with a
 * fallback. createIconTexture draws a seven-cell strip into a Pixmap with the private draw
 * helpers. Each region points into a texture that must outlive it and that callers dispose.
 */
package game.render;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.util.EnumMap;
import java.util.Map;

/**
 * Static helpers only; the class keeps no fields, so calls share no state and may come in any
 * order once libGDX's file and graphics back ends are up.
 */
public final class ItemIcons {
    /**
     * Private so the class is never instantiated.
     */
    private ItemIcons() {
    }

    /**
     * Returns null instead of throwing when the path is null or empty or no internal file exists
     * there, so callers must null-check. The texture is not tracked here; whoever receives it must
     * dispose it.
     */
    public static Texture loadTexture(String path) {
        if (path == null || path.isEmpty() || !Gdx.files.internal(path).exists()) {
            return null;
        }
        Texture t = new Texture(Gdx.files.internal(path));
        // Nearest filtering on both minification and magnification keeps pixel edges sharp when
        // sprites are scaled, instead of blending neighbouring texels.
        t.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
        return t;
    }

    // Always loads 28 style sheets cut into 32x32 frames; the numeric arguments are not used.
    public static StyleAtlas loadStyleAtlas(int styleCount,
                                            int frameCols,
                                            int frameRows,
                                            String pathPrefix,
                                            String pathSuffix) {
        Texture[] textures = new Texture[28];
        TextureRegion[][][] frames = new TextureRegion[28][][];
        // Sheet paths are built by plain concatenation: prefix P and suffix S give P0S, P1S and so
        // on up to P27S.
        for (int style = 0; style < 28; style++) {
            String path = pathPrefix + style + pathSuffix;
            Texture sheet = loadTexture(path);
            if (sheet == null) {
                // Loading stops at the first missing sheet, so a partial atlas is never returned.
                throw new IllegalStateException("Missing NPC style atlas: " + path);
            }
            textures[style] = sheet;
            // Sizes must be whole multiples of 32; for example 96x128 passes and gives 3 columns
            // and 4 rows, while 100x128 throws.
            if ((sheet.getWidth() % 32) != 0 || (sheet.getHeight() % 32) != 0) {
                throw new IllegalStateException("Invalid NPC style atlas dimensions for: " + path);
            }
            int cols = sheet.getWidth() / 32;
            int rows = sheet.getHeight() / 32;
            // At least two frame columns are required. There is no matching minimum on rows, so a
            // 64x32 sheet passes with one row.
            if (cols < 2) {
                throw new IllegalStateException("NPC style atlas has too few columns (found " + cols + ", need at least " + 2 + "): " + path);
            }
            // Rows and columns come from this sheet's own size, so different styles may have
            // different grid sizes; callers must read each style's lengths rather than assume one
            // shape.
            frames[style] = new TextureRegion[rows][];
            // split returns regions that share the sheet's texture; nothing is copied, so
            // disposing textures[style] invalidates every frame of that style.
            TextureRegion[][] split = TextureRegion.split(sheet, 32, 32);
            // split is checked row by row and cell by cell, and the call throws on any short row
            // or null cell, so a returned atlas has a non-null region at every row and column of
            // every style.
            if (split.length < rows) {
                throw new IllegalStateException("NPC style atlas has too few rows: " + path);
            }
            for (int row = 0; row < rows; row++) {
                if (split[row] == null || split[row].length < cols) {
                    throw new IllegalStateException("NPC style atlas has too few columns in row " + row + ": " + path);
                }
                frames[style][row] = new TextureRegion[cols];
                for (int col = 0; col < cols; col++) {
                    frames[style][row][col] = split[row][col];
                    if (frames[style][row][col] == null) {
                        throw new IllegalStateException("NPC style atlas contains null frame at style " + style + " row " + row + " col " + col + ": " + path);
                    }
                }
            }
        }
        return new StyleAtlas(textures, frames);
    }

    /**
     * Package-private helper that adds one square cell, addressed as column then row, to the map.
     * It returns silently when the key or sheet is null or the cell falls outside the sheet, so
     * such items stay absent from the map.
     */
    static void putRegion(Map<Item, TextureRegion> target, Item key, Texture sheet, int col, int row, int tileSize) {
        if (key == null || sheet == null) {
            return;
        }
        int x = col * tileSize;
        int y = row * tileSize;
        // Bounds example with tileSize 16 on a 128x32 sheet: column 7, row 1 gives x=112, y=16,
        // and 128 and 32 both fit, so it is added. Column 8 gives x=128 and 144 > 128, so it is
        // skipped. A negative column or row is also skipped.
        if (x < 0 || y < 0 || x + tileSize > sheet.getWidth() || y + tileSize > sheet.getHeight()) {
            return;
        }
        // A later call with the same key replaces the earlier region, because Map.put overwrites.
        target.put(key, new TextureRegion(sheet, x, y, tileSize, tileSize));
    }

    /**
     * Returns null for a null key even when a fallback is given. A null map, or a key with no
     * region (for example one skipped by putRegion), yields the fallback, which may itself be
     * null.
     */
    public static TextureRegion regionOrDefault(Item key, Map<Item, TextureRegion> map, TextureRegion fallback) {
        if (key == null) {
            return null;
        }
        if (map != null) {
            TextureRegion region = map.get(key);
            if (region != null) {
                return region;
            }
        }
        return fallback;
    }

    /**
     * Pairs each loaded sheet with its frames: textures[s] backs every region in regions[s],
     * indexed as regions[style][row][col]. The arrays are stored as given, not copied, so changes
     * made through either reference are seen by both.
     */
    public static final class StyleAtlas {
        public final Texture[] textures;
        public final TextureRegion[][][] regions;

        public StyleAtlas(Texture[] textures, TextureRegion[][][] regions) {
            this.textures = textures;
            this.regions = regions;
        }
    }

    // Icons are always drawn into 16-pixel cells; the argument is not used.
    public static Texture createIconTexture(int tile) {
        int size = Math.max(8, 16);
        int cellSize = size;
        // With 16-pixel cells the strip is 112x16: four tinted panels in cells 0 to 3, then the
        // spark, triangle and block icons in cells 4, 5 and 6.
        Pixmap pix = new Pixmap(cellSize * 7, cellSize, Pixmap.Format.RGBA8888);
        // Blending is turned off for the clear so the fully transparent colour is written into
        // every pixel. Under SourceOver, a fill with zero alpha would leave the pixels unchanged.
        pix.setBlending(Pixmap.Blending.None);
        pix.setColor(0x00000000);
        pix.fill();
        // SourceOver is restored before drawing so translucent colours, such as the triangle's
        // partly transparent fill, blend over what is already drawn.
        pix.setBlending(Pixmap.Blending.SourceOver);

        int[] faceTints = {0x35C8D4FF, 0xE4A23AFF, 0x4D76DFFF, 0xD94B47FF};
        for (int i = 0; i < faceTints.length; i++) {
            int ox = i * cellSize;
            drawPanel(pix, ox, cellSize, faceTints[i]);
        }

        drawSpark(pix, 4 * cellSize, cellSize);
        drawTriangleIcon(pix, 5 * cellSize, cellSize);
        drawBlockIcon(pix, 6 * cellSize, cellSize);

        // The Texture constructor uploads the pixel data, so the Pixmap can be disposed right
        // after. The returned texture belongs to the caller.
        Texture out = new Texture(pix);
        out.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
        pix.dispose();
        return out;
    }

    /**
     * Draws a bordered, tinted panel in one cell; ox is the cell's left edge and y grows downward,
     * as in Pixmap. scale is size/16 but never below 1: 16 gives 1 and 32 gives 2.
     */
    private static void drawPanel(Pixmap pix, int ox, int size, int baseFill) {
        int scale = Math.max(1, size / 16);
        int panelX = ox + (2 * scale);
        int panelY = 3 * scale;
        // At size 16 and scale 1: w = min(16 - 3, 12) = 12 and h = min(16 - 5, 10) = 10, so for
        // ox=0 the panel fills (2,3) to (13,12).
        int w = Math.min(size - panelY, 12 * scale);
        int h = Math.min(size - (5 * scale), 10 * scale);
        pix.setColor(0x18202AFF);
        // The dark rectangle is drawn first and one scale unit larger on every side (for ox=0,
        // 14x12 at (1,2)); the tint drawn over it leaves that margin as an outline.
        pix.fillRectangle(panelX - scale, panelY - scale, w + (2 * scale), h + (2 * scale));
        pix.setColor(baseFill);
        pix.fillRectangle(panelX, panelY, w, h);
        pix.setColor(0xD8EDF0FF);
        // The light strip's width is the value in panelY, 3*scale, so at scale 1 it is a 3x2 block
        // at (ox+4, 5).
        pix.fillRectangle(panelX + (2 * scale), panelY + (2 * scale), panelY, 2 * scale);
        pix.setColor(0x26313CFF);
        // Two dark marks are drawn over the tint: a 7x1 bar at (ox+4, 9) and a 2x2 square at
        // (ox+10, 5), at scale 1.
        pix.fillRectangle(panelX + (2 * scale), panelY + (6 * scale), 7 * scale, scale);
        pix.fillRectangle(panelX + (8 * scale), panelY + (2 * scale), 2 * scale, 2 * scale);
    }

    /**
     * Draws a diagonal bolt from (ox+4, 12) up to (ox+11, 3) at scale 1, layered as a thick dark
     * stroke, a narrower green one and a bright single-pixel core.
     */
    private static void drawSpark(Pixmap pix, int ox, int size) {
        int scale = Math.max(1, size / 16);
        int x0 = ox + (4 * scale);
        int y0 = 12 * scale;
        int x1 = ox + (11 * scale);
        int y1 = 3 * scale;
        pix.setColor(0x14252AFF);
        // The dark pass draws five parallel lines shifted horizontally by -2 to +2 units. The
        // green pass (-1 to +1) and the single core line then overdraw the middle, so only the
        // outer lines stay dark as an outline.
        for (int t = -2 * scale; t <= 2 * scale; t += scale) {
            pix.drawLine(x0 + t, y0, x1 + t, y1);
        }
        pix.setColor(0x45C987FF);
        for (int t = -1 * scale; t <= 1 * scale; t += scale) {
            pix.drawLine(x0 + t, y0, x1 + t, y1);
        }
        pix.setColor(0xBAFFD8FF);
        pix.drawLine(x0, y0, x1, y1);
        pix.setColor(0xD7E8E1FF);
        // The end caps are 3*scale wide, the value in y1, and 2*scale tall: one at (x0-1, 11) and
        // one at (x1-1, 3) for scale 1.
        pix.fillRectangle(x0 - scale, y0 - scale, y1, 2 * scale);
        pix.fillRectangle(x1 - scale, y1, y1, 2 * scale);
    }

    /**
     * Shares its base layout with drawBlockIcon and differs only in colours and the final shape.
     * The layout is a 14x2 dark bar at y=4, two 4x1 highlights at y=3 on its ends, an 8x7 dark
     * body outline at (ox+4, 4), and a 2x2 centre mark at (ox+7, 7), at scale 1.
     */
    private static void drawTriangleIcon(Pixmap pix, int ox, int size) {
        int scale = Math.max(1, size / 16);
        int ax = ox + (5 * scale);
        int ay = 5 * scale;
        pix.setColor(0x17242AFF);
        pix.fillRectangle(ox + (1 * scale), 4 * scale, 14 * scale, 2 * scale);
        pix.fillRectangle(ax - scale, ay - scale, 8 * scale, 7 * scale);
        pix.setColor(0x6D858CFF);
        pix.fillRectangle(ox + (1 * scale), 3 * scale, 4 * scale, scale);
        pix.fillRectangle(ox + (11 * scale), 3 * scale, 4 * scale, scale);
        pix.setColor(0x33464CFF);
        // The inner body's height is ay, 5*scale, so at scale 1 it covers 6x5 pixels from (ox+5,
        // 5), inside the outline drawn above.
        pix.fillRectangle(ax, ay, 6 * scale, ay);
        pix.setColor(0x45D8D2FF);
        pix.fillRectangle(ox + (7 * scale), 7 * scale, 2 * scale, 2 * scale);
        pix.setColor(0x76F5C8AA);
        // The triangle points downward, because y grows down: its base runs from (ox+6, 11) to
        // (ox+10, 11) and its tip is at (ox+8, 15). Its colour's alpha 0xAA lets the pixels below
        // show through under SourceOver.
        pix.fillTriangle(ox + (6 * scale), 11 * scale, ox + (10 * scale), 11 * scale, ox + (8 * scale), 15 * scale);
    }

    /**
     * Same base layout as drawTriangleIcon in other colours. It then adds a horizontal bar on the
     * right in place of the triangle.
     */
    private static void drawBlockIcon(Pixmap pix, int ox, int size) {
        int scale = Math.max(1, size / 16);
        int ax = ox + (5 * scale);
        int ay = 5 * scale;
        pix.setColor(0x171D20FF);
        pix.fillRectangle(ox + (1 * scale), 4 * scale, 14 * scale, 2 * scale);
        pix.fillRectangle(ax - scale, ay - scale, 8 * scale, 7 * scale);
        pix.setColor(0x8B817AFF);
        pix.fillRectangle(ox + (1 * scale), 3 * scale, 4 * scale, scale);
        pix.fillRectangle(ox + (11 * scale), 3 * scale, 4 * scale, scale);
        pix.setColor(0x71382CFF);
        pix.fillRectangle(ax, ay, 6 * scale, ay);
        pix.setColor(0xFF5C36FF);
        pix.fillRectangle(ox + (7 * scale), 7 * scale, 2 * scale, 2 * scale);
        pix.setColor(0x22282BFF);
        // The bar is 5*scale wide, the value in ay, starting at (ox+10, 10). The orange 1-unit
        // cell at ox+14 then repaints its right end.
        pix.fillRectangle(ox + (10 * scale), 10 * scale, ay, 2 * scale);
        pix.setColor(0xE09055FF);
        pix.fillRectangle(ox + (14 * scale), 10 * scale, scale, 2 * scale);
    }

    /**
     * Builds a map from Item to one 16x16 cell of the matching sheet; the arguments to putRegion
     * are column first, then row. A null sheet, or a cell beyond a sheet's size, leaves those
     * items out of the map, and regionOrDefault then supplies the caller's fallback.
     */
    public static Map<Item, TextureRegion> buildItemRegions(

                                                            Texture toolsSheet,
                                                            Texture weaponsSheet,
                                                            Texture throwablesSheet,
                                                            Texture consumablesSheet,
                                                            Texture keysSheet,
                                                            Texture materialsSheet,
                                                            Texture equipmentSheet,
                                                            int itemTile) {
        // EnumMap requires non-null Item keys and iterates in the enum's declared order.
        EnumMap<Item, TextureRegion> map = new EnumMap<>(Item.class);

        // Item sheets always use 16-pixel cells; itemTile is not used.
        int itemCellSize = 16;
        // Tool sheet: base tools sit on row 0 and the tiered upgrades on rows 1 and 2.
        putRegion(map, Item.PICKAXE, toolsSheet, 0, 0, itemCellSize);
        putRegion(map, Item.TITANIUM_PICKAXE, toolsSheet, 0, 1, itemCellSize);
        putRegion(map, Item.COBALT_PICKAXE, toolsSheet, 1, 1, itemCellSize);
        putRegion(map, Item.PLATINUM_PICKAXE, toolsSheet, 2, 1, itemCellSize);
        putRegion(map, Item.DRILL, toolsSheet, 5, 0, itemCellSize);
        putRegion(map, Item.AXE, toolsSheet, 6, 0, itemCellSize);
        putRegion(map, Item.TITANIUM_AXE, toolsSheet, 6, 1, itemCellSize);
        putRegion(map, Item.COBALT_AXE, toolsSheet, 7, 1, itemCellSize);
        putRegion(map, Item.PLATINUM_AXE, toolsSheet, 8, 1, itemCellSize);
        putRegion(map, Item.SHOVEL, toolsSheet, 1, 0, itemCellSize);
        putRegion(map, Item.TITANIUM_SHOVEL, toolsSheet, 3, 1, itemCellSize);
        putRegion(map, Item.COBALT_SHOVEL, toolsSheet, 4, 1, itemCellSize);
        putRegion(map, Item.PLATINUM_SHOVEL, toolsSheet, 5, 1, itemCellSize);
        putRegion(map, Item.MACHETE, toolsSheet, 2, 0, itemCellSize);
        putRegion(map, Item.TITANIUM_MACHETE, toolsSheet, 0, 2, itemCellSize);
        putRegion(map, Item.COBALT_MACHETE, toolsSheet, 1, 2, itemCellSize);
        putRegion(map, Item.PLATINUM_MACHETE, toolsSheet, 2, 2, itemCellSize);
        putRegion(map, Item.WHIP, toolsSheet, 4, 0, itemCellSize);

        // Weapon sheet rows 0, 1 and 4 hold the weapons; rows 2 and 3 hold their ammunition and
        // fuels.
        putRegion(map, Item.FLAMETHROWER, weaponsSheet, 0, 0, itemCellSize);
        putRegion(map, Item.PISTOL, weaponsSheet, 1, 0, itemCellSize);
        putRegion(map, Item.REVOLVER, weaponsSheet, 6, 1, itemCellSize);
        putRegion(map, Item.MP, weaponsSheet, 5, 1, itemCellSize);
        putRegion(map, Item.RIFLE, weaponsSheet, 2, 0, itemCellSize);
        putRegion(map, Item.SNIPER_RIFLE, weaponsSheet, 4, 1, itemCellSize);
        putRegion(map, Item.MACHINE_GUN, weaponsSheet, 2, 1, itemCellSize);
        putRegion(map, Item.MINIGUN, weaponsSheet, 1, 1, itemCellSize);
        putRegion(map, Item.SHOTGUN, weaponsSheet, 3, 0, itemCellSize);
        putRegion(map, Item.AUTO_SHOTGUN, weaponsSheet, 2, 4, itemCellSize);
        putRegion(map, Item.LASER_GUN, weaponsSheet, 4, 0, itemCellSize);
        putRegion(map, Item.TASER, weaponsSheet, 3, 1, itemCellSize);
        putRegion(map, Item.RAILGUN, weaponsSheet, 0, 1, itemCellSize);
        putRegion(map, Item.EM_PENETRATOR, weaponsSheet, 5, 4, itemCellSize);
        putRegion(map, Item.GRENADE_LAUNCHER, weaponsSheet, 5, 0, itemCellSize);
        putRegion(map, Item.AUTO_GRENADE_LAUNCHER, weaponsSheet, 3, 4, itemCellSize);
        putRegion(map, Item.MORTAR, weaponsSheet, 0, 4, itemCellSize);
        putRegion(map, Item.ROCKET_LAUNCHER, weaponsSheet, 6, 0, itemCellSize);
        putRegion(map, Item.AUTO_ROCKET_LAUNCHER, weaponsSheet, 4, 4, itemCellSize);
        putRegion(map, Item.AIRSTRIKE_REMOTE, weaponsSheet, 7, 0, itemCellSize);
        putRegion(map, Item.HOMING_ROCKET_LAUNCHER, weaponsSheet, 7, 1, itemCellSize);
        putRegion(map, Item.FLAME_FUEL, weaponsSheet, 0, 2, itemCellSize);
        putRegion(map, Item.PISTOL_AMMO, weaponsSheet, 1, 2, itemCellSize);
        putRegion(map, Item.REVOLVER_AMMO, weaponsSheet, 6, 3, itemCellSize);
        putRegion(map, Item.RIFLE_AMMO, weaponsSheet, 2, 2, itemCellSize);
        putRegion(map, Item.SNIPER_AMMO, weaponsSheet, 4, 3, itemCellSize);
        putRegion(map, Item.MINIGUN_BELT, weaponsSheet, 1, 3, itemCellSize);
        putRegion(map, Item.SHOTGUN_SHELLS, weaponsSheet, 3, 2, itemCellSize);
        putRegion(map, Item.LASER_CELLS, weaponsSheet, 4, 2, itemCellSize);
        putRegion(map, Item.TASER_CARTRIDGES, weaponsSheet, 3, 3, itemCellSize);
        putRegion(map, Item.RAIL_SLUGS, weaponsSheet, 0, 3, itemCellSize);
        putRegion(map, Item.PENETRATOR_DARTS, weaponsSheet, 6, 4, itemCellSize);
        putRegion(map, Item.DRILL_FUEL, weaponsSheet, 2, 3, itemCellSize);
        putRegion(map, Item.GRENADE_ROUNDS, weaponsSheet, 5, 2, itemCellSize);
        putRegion(map, Item.MORTAR_SHELLS, weaponsSheet, 1, 4, itemCellSize);
        putRegion(map, Item.ROCKET_AMMO, weaponsSheet, 6, 2, itemCellSize);
        putRegion(map, Item.AIRSTRIKE_CHARGE, weaponsSheet, 7, 2, itemCellSize);
        putRegion(map, Item.HOMING_ROCKET_AMMO, weaponsSheet, 7, 3, itemCellSize);

        // Throwables sheet: mostly grenades and explosives, plus several station kits, the toolbox
        // and the turret, on rows 0 to 2.
        putRegion(map, Item.GRENADE, throwablesSheet, 0, 0, itemCellSize);
        putRegion(map, Item.STUN_GRENADE, throwablesSheet, 8, 0, itemCellSize);
        putRegion(map, Item.THERMITE_GRENADE, throwablesSheet, 9, 0, itemCellSize);
        putRegion(map, Item.ELECTRIC_GRENADE, throwablesSheet, 4, 0, itemCellSize);
        putRegion(map, Item.ACID_GRENADE, throwablesSheet, 5, 0, itemCellSize);
        putRegion(map, Item.THROWING_STAR, throwablesSheet, 0, 1, itemCellSize);
        putRegion(map, Item.THROWING_KNIFE, throwablesSheet, 1, 1, itemCellSize);
        putRegion(map, Item.FURNACE_KIT, throwablesSheet, 2, 1, itemCellSize);
        putRegion(map, Item.ANVIL_KIT, throwablesSheet, 3, 1, itemCellSize);
        putRegion(map, Item.WORKBENCH_KIT, throwablesSheet, 4, 1, itemCellSize);
        putRegion(map, Item.ADVANCED_WORKBENCH_KIT, throwablesSheet, 6, 1, itemCellSize);
        putRegion(map, Item.AMMO_PRESS_KIT, throwablesSheet, 5, 1, itemCellSize);
        putRegion(map, Item.TOOLBOX, throwablesSheet, 8, 1, itemCellSize);
        putRegion(map, Item.FRIENDLY_TURRET, throwablesSheet, 10, 0, itemCellSize);
        putRegion(map, Item.DYNAMITE, throwablesSheet, 6, 0, itemCellSize);
        putRegion(map, Item.C4, throwablesSheet, 7, 0, itemCellSize);
        // C4_REMOTE is read from weaponsSheet at column 7, row 0, the same cell given to
        // AIRSTRIKE_REMOTE, so both items get the same icon, and it is missing if weaponsSheet is
        // null even when throwablesSheet is present.
        putRegion(map, Item.C4_REMOTE, weaponsSheet, 7, 0, itemCellSize);
        putRegion(map, Item.HEAVY_DEMOLITION_CHARGE, throwablesSheet, 1, 2, itemCellSize);
        putRegion(map, Item.MOLOTOV, throwablesSheet, 1, 0, itemCellSize);
        putRegion(map, Item.SMOKE_BOMB, throwablesSheet, 2, 0, itemCellSize);
        putRegion(map, Item.TEAR_GAS_GRENADE, throwablesSheet, 9, 1, itemCellSize);
        putRegion(map, Item.MUSTARD_GAS_GRENADE, throwablesSheet, 10, 1, itemCellSize);
        putRegion(map, Item.SHRAPNEL_GRENADE, throwablesSheet, 3, 0, itemCellSize);
        putRegion(map, Item.CLUSTER_GRENADE, throwablesSheet, 0, 2, itemCellSize);

        // The consumables, keys, materials and equipment groups below each read only their own
        // sheet.
        putRegion(map, Item.PAINKILLER, consumablesSheet, 0, 1, itemCellSize);
        putRegion(map, Item.BANDAGE, consumablesSheet, 1, 1, itemCellSize);
        putRegion(map, Item.SMALL_MEDKIT, consumablesSheet, 2, 1, itemCellSize);
        putRegion(map, Item.LARGE_MEDKIT, consumablesSheet, 3, 1, itemCellSize);
        putRegion(map, Item.WATER_BUCKET, consumablesSheet, 1, 0, itemCellSize);
        putRegion(map, Item.LAVA_BUCKET, consumablesSheet, 3, 0, itemCellSize);
        putRegion(map, Item.FIRE_CHARGE, consumablesSheet, 2, 0, itemCellSize);

        putRegion(map, Item.CYAN_KEYCARD, keysSheet, 0, 0, itemCellSize);
        putRegion(map, Item.AMBER_KEYCARD, keysSheet, 1, 0, itemCellSize);
        putRegion(map, Item.BLUE_KEYCARD, keysSheet, 2, 0, itemCellSize);
        putRegion(map, Item.RED_KEYCARD, keysSheet, 3, 0, itemCellSize);
        putRegion(map, Item.GLOW_STICK, keysSheet, 4, 0, itemCellSize);
        putRegion(map, Item.SCOUT_DRONE, keysSheet, 5, 0, itemCellSize);
        putRegion(map, Item.ATTACK_DRONE, keysSheet, 6, 0, itemCellSize);

        // Materials sheet: raw blocks, flowers, ores, ingots, weapon parts and gems are spread
        // over rows 0 to 6, not always grouped by row.
        putRegion(map, Item.DIRT, materialsSheet, 0, 0, itemCellSize);
        putRegion(map, Item.STONE, materialsSheet, 1, 0, itemCellSize);
        putRegion(map, Item.SAND, materialsSheet, 2, 0, itemCellSize);
        putRegion(map, Item.GLASS, materialsSheet, 4, 2, itemCellSize);
        putRegion(map, Item.GRAVEL, materialsSheet, 3, 0, itemCellSize);
        putRegion(map, Item.WOOD, materialsSheet, 4, 0, itemCellSize);
        putRegion(map, Item.LEAF, materialsSheet, 5, 0, itemCellSize);
        putRegion(map, Item.LEATHER, materialsSheet, 3, 2, itemCellSize);
        putRegion(map, Item.FLOWER_PINK, materialsSheet, 0, 3, itemCellSize);
        putRegion(map, Item.FLOWER_RED, materialsSheet, 1, 3, itemCellSize);
        putRegion(map, Item.FLOWER_YELLOW, materialsSheet, 2, 3, itemCellSize);
        putRegion(map, Item.FLOWER_BLUE, materialsSheet, 3, 3, itemCellSize);
        putRegion(map, Item.FLOWER_PURPLE, materialsSheet, 4, 3, itemCellSize);
        putRegion(map, Item.COAL, materialsSheet, 6, 0, itemCellSize);
        putRegion(map, Item.SULFUR, materialsSheet, 7, 0, itemCellSize);
        putRegion(map, Item.NITRATE, materialsSheet, 4, 6, itemCellSize);
        putRegion(map, Item.COPPER_ORE, materialsSheet, 0, 1, itemCellSize);
        putRegion(map, Item.IRON_ORE, materialsSheet, 1, 1, itemCellSize);
        putRegion(map, Item.GOLD_ORE, materialsSheet, 2, 1, itemCellSize);
        putRegion(map, Item.SILVER_ORE, materialsSheet, 3, 1, itemCellSize);
        putRegion(map, Item.LEAD_ORE, materialsSheet, 5, 6, itemCellSize);
        putRegion(map, Item.TIN_ORE, materialsSheet, 4, 1, itemCellSize);
        putRegion(map, Item.BAUXIT, materialsSheet, 5, 2, itemCellSize);
        putRegion(map, Item.NICKEL_ORE, materialsSheet, 5, 1, itemCellSize);
        putRegion(map, Item.COBALT_ORE, materialsSheet, 6, 1, itemCellSize);
        putRegion(map, Item.TITANIUM_ORE, materialsSheet, 7, 1, itemCellSize);
        putRegion(map, Item.PLATINUM_ORE, materialsSheet, 0, 2, itemCellSize);
        putRegion(map, Item.URANIUM_ORE, materialsSheet, 1, 2, itemCellSize);
        putRegion(map, Item.COPPER_INGOT, materialsSheet, 0, 4, itemCellSize);
        putRegion(map, Item.IRON_INGOT, materialsSheet, 1, 4, itemCellSize);
        putRegion(map, Item.GOLD_INGOT, materialsSheet, 2, 4, itemCellSize);
        putRegion(map, Item.SILVER_INGOT, materialsSheet, 3, 4, itemCellSize);
        putRegion(map, Item.LEAD_INGOT, materialsSheet, 6, 6, itemCellSize);
        putRegion(map, Item.BRASS_INGOT, materialsSheet, 7, 6, itemCellSize);
        putRegion(map, Item.TIN_INGOT, materialsSheet, 4, 4, itemCellSize);
        putRegion(map, Item.ALUMINUM_INGOT, materialsSheet, 6, 3, itemCellSize);
        putRegion(map, Item.NICKEL_INGOT, materialsSheet, 5, 4, itemCellSize);
        putRegion(map, Item.STAINLESS_INGOT, materialsSheet, 7, 2, itemCellSize);
        putRegion(map, Item.COBALT_INGOT, materialsSheet, 6, 4, itemCellSize);
        putRegion(map, Item.TITANIUM_INGOT, materialsSheet, 7, 4, itemCellSize);
        putRegion(map, Item.PLATINUM_INGOT, materialsSheet, 0, 5, itemCellSize);
        putRegion(map, Item.URANIUM_INGOT, materialsSheet, 1, 5, itemCellSize);
        putRegion(map, Item.WEAPON_FRAME, materialsSheet, 2, 5, itemCellSize);
        putRegion(map, Item.WEAPON_BARREL, materialsSheet, 6, 5, itemCellSize);
        putRegion(map, Item.TRIGGER_GROUP, materialsSheet, 7, 5, itemCellSize);
        putRegion(map, Item.WEAPON_SIGHT, materialsSheet, 5, 3, itemCellSize);
        putRegion(map, Item.MECHANICAL_PARTS, materialsSheet, 3, 5, itemCellSize);
        putRegion(map, Item.OPTICAL_MODULE, materialsSheet, 4, 5, itemCellSize);
        putRegion(map, Item.ENERGY_CORE, materialsSheet, 5, 5, itemCellSize);
        putRegion(map, Item.GUNPOWDER, materialsSheet, 0, 6, itemCellSize);
        putRegion(map, Item.PRIMER, materialsSheet, 1, 6, itemCellSize);
        putRegion(map, Item.EMPTY_CASING, materialsSheet, 2, 6, itemCellSize);
        putRegion(map, Item.EMPTY_SHOT_SHELL, materialsSheet, 3, 6, itemCellSize);
        putRegion(map, Item.DIAMOND, materialsSheet, 2, 2, itemCellSize);
        putRegion(map, Item.CRYSTAL, materialsSheet, 6, 2, itemCellSize);

        // Equipment sheet: armour sets, masks, goggles, pouches and mobility gear on rows 0 to 5.
        putRegion(map, Item.LEATHER_HELMET, equipmentSheet, 0, 0, itemCellSize);
        putRegion(map, Item.LEATHER_CHESTPLATE, equipmentSheet, 1, 0, itemCellSize);
        putRegion(map, Item.LEATHER_LEGGINGS, equipmentSheet, 2, 0, itemCellSize);
        putRegion(map, Item.TACTICAL_BOOTS, equipmentSheet, 3, 0, itemCellSize);
        putRegion(map, Item.SMALL_BACKPACK, equipmentSheet, 4, 0, itemCellSize);
        putRegion(map, Item.LARGE_BACKPACK, equipmentSheet, 4, 3, itemCellSize);
        putRegion(map, Item.WORK_GLOVES, equipmentSheet, 5, 0, itemCellSize);
        putRegion(map, Item.SHOOTING_GLOVES, equipmentSheet, 2, 3, itemCellSize);
        putRegion(map, Item.THROW_GLOVES, equipmentSheet, 7, 4, itemCellSize);
        putRegion(map, Item.IRON_HELMET, equipmentSheet, 6, 0, itemCellSize);
        putRegion(map, Item.IRON_CHESTPLATE, equipmentSheet, 7, 0, itemCellSize);
        putRegion(map, Item.IRON_LEGGINGS, equipmentSheet, 0, 1, itemCellSize);
        putRegion(map, Item.IRON_BOOTS, equipmentSheet, 1, 1, itemCellSize);
        putRegion(map, Item.TITAN_HELMET, equipmentSheet, 2, 1, itemCellSize);
        putRegion(map, Item.TITAN_CHESTPLATE, equipmentSheet, 3, 1, itemCellSize);
        putRegion(map, Item.TITAN_LEGGINGS, equipmentSheet, 4, 1, itemCellSize);
        putRegion(map, Item.TITAN_BOOTS, equipmentSheet, 5, 1, itemCellSize);
        putRegion(map, Item.COBALT_HELMET, equipmentSheet, 0, 2, itemCellSize);
        putRegion(map, Item.COBALT_CHESTPLATE, equipmentSheet, 1, 2, itemCellSize);
        putRegion(map, Item.COBALT_LEGGINGS, equipmentSheet, 2, 2, itemCellSize);
        putRegion(map, Item.COBALT_BOOTS, equipmentSheet, 3, 2, itemCellSize);
        putRegion(map, Item.PLATINUM_HELMET, equipmentSheet, 4, 2, itemCellSize);
        putRegion(map, Item.PLATINUM_CHESTPLATE, equipmentSheet, 5, 2, itemCellSize);
        putRegion(map, Item.PLATINUM_LEGGINGS, equipmentSheet, 6, 2, itemCellSize);
        putRegion(map, Item.PLATINUM_BOOTS, equipmentSheet, 7, 2, itemCellSize);
        putRegion(map, Item.STEALTH_HELMET, equipmentSheet, 3, 4, itemCellSize);
        putRegion(map, Item.STEALTH_CHESTPLATE, equipmentSheet, 4, 4, itemCellSize);
        putRegion(map, Item.STEALTH_LEGGINGS, equipmentSheet, 5, 4, itemCellSize);
        putRegion(map, Item.STEALTH_BOOTS, equipmentSheet, 6, 4, itemCellSize);
        putRegion(map, Item.DIVING_MASK, equipmentSheet, 6, 1, itemCellSize);
        putRegion(map, Item.GAS_MASK, equipmentSheet, 7, 1, itemCellSize);
        putRegion(map, Item.SPECIAL_GOGGLES, equipmentSheet, 5, 3, itemCellSize);
        putRegion(map, Item.XRAY_GOGGLES, equipmentSheet, 1, 3, itemCellSize);
        putRegion(map, Item.EXO_LEGS, equipmentSheet, 0, 3, itemCellSize);
        putRegion(map, Item.SPRINT_BRACES, equipmentSheet, 0, 4, itemCellSize);
        putRegion(map, Item.SHOCK_DAMPERS, equipmentSheet, 1, 4, itemCellSize);
        putRegion(map, Item.TOXIC_WADERS, equipmentSheet, 2, 4, itemCellSize);
        putRegion(map, Item.COMBINED_POUCH, equipmentSheet, 3, 3, itemCellSize);
        putRegion(map, Item.AMMO_POUCH, equipmentSheet, 6, 3, itemCellSize);
        putRegion(map, Item.BANDAGE_POUCH, equipmentSheet, 7, 3, itemCellSize);
        putRegion(map, Item.PARACHUTE, equipmentSheet, 0, 5, itemCellSize);
        putRegion(map, Item.AUXILIARY_JETPACK, equipmentSheet, 1, 5, itemCellSize);

        // The regions reference the passed sheets rather than copies, so those textures must stay
        // undisposed while the map is in use.
        return map;
    }
}
