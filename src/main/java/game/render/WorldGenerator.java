/*
 * Builds terrain by recomputing every answer from the seed and coordinates through hashed value
 * noise. ground() gives a column's surface from height noise plus nearby biome offsets, and
 * biome() picks its climate. terrainAt() layers each cell, plantAt() adds trees and plants in open
 * air, and siteIn() places at most one structure per region. generate() runs these over a 32 by 32
 * chunk, and the single-cell queries repeat the same steps so they agree with what generate
 * writes. Structures overwrite everything inside their box.
 */
package game.render;

/**
 * Deterministic terrain from a world seed, with y growing upward. Each column has a biome and a
 * surface height; below the surface come the biome's top cell, its soil, then rock bands with ore
 * pockets, caves (some flooded, with lava at depth) and a bedrock floor. Columns whose surface is
 * under sea level hold a lake, and trees and plants stand on the ground. With structures on, each
 * region of 256 columns may hold one structure. Nothing is cached, so loader threads can share an
 * instance.
 */
public final class WorldGenerator {
    public enum Structure {
        WORKSHOP,
        RESEARCH_LAB,
        REFINERY
    }

    /**
     * This is the chunk edge in cells; cells are stored row by row, with index lx + ly * SIZE.
     */
    private static final int SIZE = 32;
    /**
     * Any column whose ground lies below this row is filled with its biome's fluid up to this row.
     */
    private static final int SEA_LEVEL = 0;
    /**
     * The bedrock top varies per column from this row up to three rows above it.
     */
    private static final int BEDROCK_Y = -640;
    /**
     * Flooded caves below this row hold lava, and rock below LAVA_Y + 60 (row -360) is basalt.
     */
    private static final int LAVA_Y = -420;
    /**
     * Caves start this many rows under the surface, so the ground stays closed.
     */
    private static final int CRUST = 10;
    /**
     * With the ground at row 20, rows 13 and up start revealed and row 12 and below start hidden.
     */
    private static final int REVEAL_DEPTH = 8;
    /**
     * REGION is a multiple of SIZE, so every chunk lies inside exactly one region.
     */
    private static final int REGION = 256;
    /**
     * Crowns reach two columns from the trunk, so generation looks two columns past each side.
     */
    private static final int TREE_REACH = 2;

    /**
     * Each noise field gets its own salt, so the fields stay independent under the same seed.
     */
    private static final long SALT_HEIGHT = 0x51A7C3E1L;
    private static final long SALT_HILLS = 0x2B9D04F7L;
    private static final long SALT_HEAT = 0x6E31A95DL;
    private static final long SALT_WET = 0x13F8C26BL;
    private static final long SALT_ODD = 0x7C45E0B3L;
    private static final long SALT_LAKE = 0x3AD6917FL;
    private static final long SALT_SOIL = 0x48E2B75DL;
    private static final long SALT_TUNNEL = 0x1D9F6A23L;
    private static final long SALT_CAVERN = 0x65B3C80FL;
    private static final long SALT_FLOOD = 0x0F7A2E59L;
    private static final long SALT_ORE = 0x59C1D34BL;
    private static final long SALT_ORE_KIND = 0x24E87B19L;
    private static final long SALT_BAND = 0x3E6B52A7L;
    private static final long SALT_BEDROCK = 0x71D0A4C5L;
    private static final long SALT_TREE = 0x0B5E93F1L;
    private static final long SALT_PLANT = 0x6A2C17E9L;
    private static final long SALT_SITE = 0x2F94B60DL;
    private static final long SALT_VARIANT = 0x5D3A81C7L;

    /**
     * Ores in order of the depth under the surface where they start; a pocket picks any ore
     * already started at its depth.
     */
    private static final Material[] ORES = {
            Material.COAL, Material.COPPER_ORE, Material.TIN_ORE, Material.IRON_ORE, Material.LEAD_ORE,
            Material.SILVER_ORE, Material.NICKEL_ORE, Material.BAUXIT, Material.GOLD_ORE, Material.COBALT_ORE,
            Material.URANIUM_ORE, Material.TITANIUM_ORE, Material.PLATINUM_ORE, Material.DIAMOND_ORE
    };
    /**
     * This array runs in parallel with ORES and must keep the same length and ascending order,
     * because the count in terrainAt stops at the first deeper entry.
     */
    private static final int[] ORE_DEPTH = {0, 0, 10, 30, 60, 90, 120, 120, 180, 220, 260, 330, 400, 480};

    private final boolean structures;

    public WorldGenerator(boolean structures) {
        this.structures = structures;
    }

    /**
     * Fills both buffers of the chunk through setCells.
     */
    public void generate(Chunk chunk, long seed) {
        // These are the world coordinates of the chunk's lower-left cell.
        int baseX = chunk.chunkX * SIZE;
        int baseY = chunk.chunkY * SIZE;
        // The window holds 36 columns: index i is world column baseX - 2 + i, so local column lx
        // sits at lx + 2 and trees rooted just outside the chunk can still reach in.
        int span = SIZE + 2 * TREE_REACH;
        int[] surface = new int[span];
        Biome[] biomes = new Biome[span];
        for (int i = 0; i < span; i++) {
            surface[i] = ground(seed, baseX - TREE_REACH + i);
            biomes[i] = biome(seed, baseX - TREE_REACH + i);
        }
        short[] cells = new short[SIZE * SIZE];
        for (int ly = 0; ly < SIZE; ly++) {
            for (int lx = 0; lx < SIZE; lx++) {
                int x = baseX + lx;
                int y = baseY + ly;
                int col = lx + TREE_REACH;
                Material m = terrainAt(seed, x, y, surface[col], biomes[col]);
                // terrainAt returns EMPTY above the ground only above sea level, so plants and
                // trees never grow in lakes or caves.
                if (m == Material.EMPTY && y > surface[col]) {
                    m = plantAt(seed, x, y, col, surface, biomes);
                }
                cells[lx + ly * SIZE] = m.id;
            }
        }
        if (structures) {
            // Because the chunk sits inside one region, this loop always runs exactly once.
            for (int region = Math.floorDiv(baseX, REGION); region <= Math.floorDiv(baseX + SIZE - 1, REGION); region++) {
                Site site = siteIn(seed, region);
                if (site == null) {
                    continue;
                }
                // The site box is clipped to the chunk; when they do not overlap, the ranges are
                // empty and nothing is written.
                for (int y = Math.max(baseY, site.bottom); y <= Math.min(baseY + SIZE - 1, site.top); y++) {
                    for (int x = Math.max(baseX, site.left); x <= Math.min(baseX + SIZE - 1, site.right); x++) {
                        // Structure cells replace terrain, trees and plants alike, which matches
                        // isPassable checking the site first.
                        cells[(x - baseX) + (y - baseY) * SIZE] = site.cellAt(x, y).id;
                    }
                }
            }
        }
        chunk.setCells(cells);
    }

    /**
     * The biome name of column x, such as "PLAINS" or "DESERT".
     */
    public String getName(long seed, int x) {
        return biome(seed, x).name();
    }

    /**
     * The y of the top cell one stands on in column x: the ground, or on a frozen lake the ice at
     * sea level over it.
     */
    public int getLayer(long seed, int x) {
        int ground = ground(seed, x);
        // A frozen lake whose ground is at -10 reports 0, the row where terrainAt places the ice.
        return biome(seed, x) == Biome.FROZEN_LAKE ? Math.max(ground, SEA_LEVEL) : ground;
    }

    /**
     * The y of the top ground cell of column x. Biome height offsets and roughness are averaged
     * over nearby columns, so the ground slopes between biomes instead of stepping.
     */
    private static int ground(long seed, int x) {
        // The base height blends a wide and a medium scale; the hill noise is shifted so it swings
        // around 0 and can raise or lower the ground.
        double base = noise1(seed, SALT_HEIGHT, x, 512) * 0.7 + noise1(seed, SALT_HEIGHT, x, 128) * 0.3;
        double hills = noise1(seed, SALT_HILLS, x, 40) * 0.7 + noise1(seed, SALT_HILLS, x, 12) * 0.3 - 0.5;
        float offset = 0f;
        float rough = 0f;
        // Five biomes are sampled, at offsets -48, -24, 0, 24 and 48, each weighted 1/5.
        for (int d = -48; d <= 48; d += 24) {
            Biome b = biome(seed, x + d);
            offset += b.offset / 5f;
            rough += b.roughness / 5f;
        }
        // Base 0.5 with no offset or hills gives row 6. Base 0.75, offset 4, hills 0.25 and
        // roughness 1 give 6 + 12 + 4 + 5 = 27.
        return (int) Math.floor(6 + (base - 0.5) * 48 + offset + hills * rough * 20);
    }

    public boolean isCave(long seed, int x, int y) {
        // This is also true for flooded caves, since only cave() decides it.
        return cave(seed, x, y, ground(seed, x));
    }

    /**
     * True where the generator places a body of liquid: a lake up to sea level or a flooded cave.
     */
    public boolean isWater(long seed, int x, int y) {
        int surface = ground(seed, x);
        // Above the ground, every lake counts up to sea level, whatever the biome's fluid is.
        if (y > surface) {
            return y <= SEA_LEVEL;
        }
        return cave(seed, x, y, surface) && caveFluid(seed, x, y) != null;
    }

    /**
     * True where the generated cell is open: air, liquid, gas, or a structure's interior.
     */
    public boolean isPassable(long seed, int x, int y) {
        // A structure's own cell decides first, as it does in generate.
        Site site = siteAt(seed, x, y);
        if (site != null) {
            return !site.cellAt(x, y).isSolid();
        }
        int surface = ground(seed, x);
        Material m = terrainAt(seed, x, y, surface, biome(seed, x));
        if (m == Material.EMPTY && y > surface) {
            // This builds the same window layout as generate, but 5 columns wide with x at index
            // TREE_REACH.
            int[] grounds = new int[2 * TREE_REACH + 1];
            Biome[] biomes = new Biome[grounds.length];
            for (int i = 0; i < grounds.length; i++) {
                grounds[i] = ground(seed, x - TREE_REACH + i);
                biomes[i] = biome(seed, x - TREE_REACH + i);
            }
            m = plantAt(seed, x, y, TREE_REACH, grounds, biomes);
        }
        // Powder cells count as blocked even though they are not solid.
        return !m.isSolid() && !m.isPowder();
    }

    /**
     * Cells above and just under the surface start revealed; deeper ones start hidden.
     */
    public boolean isRevealed(long seed, int x, int y) {
        return y > ground(seed, x) - REVEAL_DEPTH;
    }

    /**
     * Building is allowed outside structures and above the bedrock floor.
     */
    public boolean isBuildable(long seed, int x, int y) {
        // Only bedrock rows and structure boxes are refused; caves, lakes and ore are all
        // buildable.
        return siteAt(seed, x, y) == null && y > bedrockLine(seed, x);
    }

    /**
     * Research labs and refineries are sealed; their cells, walls included, are locked.
     */
    public boolean isLocked(long seed, int x, int y) {
        Site site = siteAt(seed, x, y);
        // The whole box is locked, interior included, not just the walls.
        return site != null && site.type != Structure.WORKSHOP;
    }

    /**
     * This is always false with structures off, because siteAt then returns null.
     */
    public boolean hasStructureAt(long seed, int x, int y, Structure type) {
        Site site = siteAt(seed, x, y);
        return site != null && site.type == type;
    }

    /**
     * This is true for an empty area or with structures off, since every flag stays false.
     */
    public boolean isAreaClear(long seed, int x, int y, int w, int h) {
        for (boolean flag : getAreaFlags(seed, x, y, w, h)) {
            if (flag) {
                return false;
            }
        }
        return true;
    }

    /**
     * One flag per Structure ordinal, set when a structure of that kind overlaps the w by h area
     * whose lower left cell is x,y.
     */
    public boolean[] getAreaFlags(long seed, int x, int y, int w, int h) {
        boolean[] flags = new boolean[Structure.values().length];
        if (!structures || w <= 0 || h <= 0) {
            return flags;
        }
        int right = x + w - 1;
        int top = y + h - 1;
        // The overlap test is inclusive on all four sides, so an area touching a wall cell counts.
        for (int region = Math.floorDiv(x, REGION); region <= Math.floorDiv(right, REGION); region++) {
            Site site = siteIn(seed, region);
            if (site != null && site.left <= right && site.right >= x && site.bottom <= top && site.top >= y) {
                flags[site.type.ordinal()] = true;
            }
        }
        return flags;
    }

    /**
     * Everything but plants and structures: bedrock, lakes, caves, soil, rock and ores.
     */
    private static Material terrainAt(long seed, int x, int y, int surface, Biome biome) {
        // Bedrock is tested first, so it wins over lakes, caves and ore.
        if (y <= bedrockLine(seed, x)) {
            return Material.BEDROCK;
        }
        if (y > surface) {
            if (y > SEA_LEVEL) {
                return Material.EMPTY;
            }
            // Each biome's lake uses its own fluid; a frozen lake gets a single row of ice at sea
            // level.
            return biome == Biome.FROZEN_LAKE && y == SEA_LEVEL ? Material.ICE : biome.fluid;
        }
        // Caves never start within CRUST (10) rows of the surface, while soil reaches at most 7
        // rows down, so caves never cut into soil.
        if (cave(seed, x, y, surface)) {
            Material fluid = caveFluid(seed, x, y);
            return fluid == null ? Material.EMPTY : fluid;
        }
        int depth = surface - y;
        if (depth == 0) {
            // Lake beds get soil rather than grass or snow.
            return surface < SEA_LEVEL ? biome.filler : biome.top;
        }
        // The noise lies in [0, 1), so the soil depth runs from 3 to 7 rows.
        if (depth <= 3 + (int) (noise1(seed, SALT_SOIL, x, 24) * 5)) {
            return biome.filler;
        }
        // Crystal caverns grow crystal where other land grows ore.
        if (biome == Biome.CRYSTAL_CAVERNS && noise2(seed, SALT_ORE, x, y, 5) > 0.80) {
            return noise2(seed, SALT_ORE_KIND, x, y, 3) > 0.8 ? Material.LUMEN_CRYSTAL : Material.CRYSTAL;
        }
        if (noise2(seed, SALT_ORE, x, y, 5) > 0.86) {
            int started = 0;
            // Depth is at least 1 here and two ores start at 0, so started is at least 2 and the
            // modulo below never divides by 0. At depth 45, four ores qualify: coal, copper, tin
            // and iron.
            while (started < ORES.length && ORE_DEPTH[started] <= depth) {
                started++;
            }
            // One kind per 8x8 block, so a pocket is mostly a single ore.
            long kind = Hashing.hash(seed ^ SALT_ORE_KIND, Math.floorDiv(x, 8), Math.floorDiv(y, 8));
            // floorMod keeps the index non-negative when the hash is negative.
            return ORES[(int) Math.floorMod(kind, (long) started)];
        }
        if (y < LAVA_Y + 60) {
            return Material.BASALT;
        }
        // Between rows -360 and -160 the rock alternates in broad bands; above -160 it is plain
        // stone.
        if (y < -160) {
            return noise2(seed, SALT_BAND, x, y, 32) > 0.5 ? Material.GRANITE : Material.SLATE;
        }
        return Material.STONE;
    }

    /**
     * Winding tunnels follow a contour of one noise field and caverns fill the peaks of another;
     * both widen slowly with depth.
     */
    private static boolean cave(long seed, int x, int y, int surface) {
        int depth = surface - y;
        // The margin of 8 rows keeps caves above the bedrock, whose top is at most BEDROCK_Y + 3.
        if (depth < CRUST || y <= BEDROCK_Y + 8) {
            return false;
        }
        // The widening reaches its cap of 0.03 at depth 240.
        double widen = Math.min(0.03, depth / 8000.0);
        // Doubling y makes the noise change twice as fast vertically, so tunnels run flatter than
        // they are long. The band around 0.5 is 0.012 wide near the top and 0.022 at full depth.
        if (Math.abs(noise2(seed, SALT_TUNNEL, x, y * 2, 64) - 0.5) < 0.012 + widen / 3) {
            return true;
        }
        // The cavern threshold falls from 0.76 to 0.73 with depth, so deep caverns are larger.
        return noise2(seed, SALT_CAVERN, x, y, 24) > 0.76 - widen;
    }

    /**
     * Caves from 40 rows under sea level are flooded in patches: water, or lava below LAVA_Y.
     */
    private static Material caveFluid(long seed, int x, int y) {
        // Caves above row -40 are never flooded; below it, only where the flood noise reaches
        // 0.62.
        if (y > SEA_LEVEL - 40 || noise2(seed, SALT_FLOOD, x, y, 80) < 0.62) {
            return null;
        }
        return y < LAVA_Y ? Material.LAVA : Material.WATER;
    }

    private static int bedrockLine(long seed, int x) {
        // floorMod by 4 adds 0 to 3 rows to BEDROCK_Y, per column.
        return BEDROCK_Y + (int) Math.floorMod(Hashing.hash(seed ^ SALT_BEDROCK, x, 0), 4L);
    }

    /**
     * Trunks and leaf crowns of trees rooted up to two columns away, then a plant on the ground.
     */
    private static Material plantAt(long seed, int x, int y, int col, int[] surface, Biome[] biomes) {
        for (int dx = -TREE_REACH; dx <= TREE_REACH; dx++) {
            // Every column within reach is checked, so a crown can reach in from a tree two
            // columns away.
            int height = treeHeight(seed, x + dx, surface[col + dx], biomes[col + dx]);
            if (height == 0) {
                continue;
            }
            // dy is measured from the crown's middle row, surface + height. The trunk fills the
            // rows from surface + 1 up to just below it.
            int dy = y - (surface[col + dx] + height);
            // Only the tree rooted in this very column can place trunk here; neighbours contribute
            // only leaves.
            if (dx == 0 && dy < 0) {
                return biomes[col].wood;
            }
            // The crown is 5 wide at dy -1 and 0 and 3 wide at dy 1. With height 4 on ground 10,
            // the trunk fills rows 11 to 13, leaves flank row 13, row 14 is 5 wide and row 15 is 3
            // wide.
            if (dy >= -1 && dy <= 1 && Math.abs(dx) <= (dy == 1 ? 1 : 2)) {
                return Material.LEAF;
            }
        }
        Biome biome = biomes[col];
        // A plant sits only on the row directly above dry ground, where the ground is at or above
        // sea level.
        if (y != surface[col] + 1 || biome.plant == null || surface[col] < SEA_LEVEL) {
            return Material.EMPTY;
        }
        long roll = Hashing.hash(seed ^ SALT_PLANT, x, 0);
        // plantPermille is counted out of 1000 hash buckets, so plains use 90 of them.
        return Math.floorMod(roll, 1000L) < biome.plantPermille ? biome.plant : Material.EMPTY;
    }

    /**
     * Trees may root every fourth column on dry ground; 0 means no tree.
     */
    private static int treeHeight(long seed, int x, int surface, Biome biome) {
        // floorMod makes negative columns qualify too: -4 and -8 can hold trees, -3 cannot.
        if (biome.wood == null || surface < SEA_LEVEL || Math.floorMod(x, 4) != 0) {
            return 0;
        }
        long roll = Hashing.hash(seed ^ SALT_TREE, x, 0);
        if (Math.floorMod(roll, 1000L) >= biome.treePermille) {
            return 0;
        }
        // Higher hash bits add 0 to 3 rows, so forest trees are 4 to 7 tall and jungle trees 8 to
        // 11.
        return (biome == Biome.JUNGLE_CANOPY ? 10 : biome == Biome.JUNGLE ? 8 : 4) + (int) Math.floorMod(roll >>> 20, 4L);
    }

    /**
     * Heat and moisture vary slowly along x and pick the climate; two rarer fields put lakes and
     * volcanic or toxic land on top of it.
     */
    private static Biome biome(long seed, int x) {
        double heat = noise1(seed, SALT_HEAT, x, 480) * 0.75 + noise1(seed, SALT_HEAT, x, 130) * 0.25;
        double wet = noise1(seed, SALT_WET, x, 400) * 0.75 + noise1(seed, SALT_WET, x, 110) * 0.25;
        double odd = noise1(seed, SALT_ODD, x, 350);
        // A third slow field splits a climate into its variants.
        double variant = noise1(seed, SALT_VARIANT, x, 340);
        // The order of checks matters: odd land overrides lakes, and lakes override the climate.
        if (odd > 0.85) {
            if (heat > 0.5) {
                return odd > 0.92 ? Biome.VOLCANIC : Biome.ASHLAND;
            }
            return variant > 0.6 ? Biome.INDUSTRIAL_RUINS : Biome.TOXIC;
        }
        if (noise1(seed, SALT_LAKE, x, 300) > 0.8) {
            // Heat 0.3 in a lake zone gives FROZEN_LAKE, and heat 0.5 gives WATER.
            return heat < 0.38 ? Biome.FROZEN_LAKE : Biome.WATER;
        }
        if (heat < 0.38) {
            return Biome.FROZEN;
        }
        if (heat > 0.62) {
            if (wet < 0.42) {
                // Hot, dry land splits three ways by variant: salt flats below 0.25, red canyon
                // above 0.75, and desert between.
                return variant < 0.25 ? Biome.SALT_FLATS : variant > 0.75 ? Biome.RED_CANYON : Biome.DESERT;
            }
            return wet < 0.58 ? Biome.SAVANNA : wet > 0.7 ? Biome.JUNGLE_CANOPY : Biome.JUNGLE;
        }
        if (wet < 0.35) {
            return variant < 0.3 ? Biome.ROCKY_LIGHT : variant > 0.75 ? Biome.CRYSTAL_CAVERNS : Biome.ROCKY;
        }
        // Wet 0.7 is not below 0.5 or 0.65 and not above 0.78, so it gives SWAMP.
        return wet < 0.5 ? Biome.PLAINS : wet < 0.65 ? Biome.FOREST : wet > 0.78 ? Biome.MARSH : Biome.SWAMP;
    }

    /**
     * Value noise in [0, 1): hashed lattice values every scale cells, smoothly interpolated.
     */
    private static double noise1(long seed, long salt, int x, int scale) {
        int cell = Math.floorDiv(x, scale);
        // With scale 128 and x 192, cell is 1 and t is fade(0.5) = 0.5, halfway between lattice
        // points 1 and 2.
        double t = fade((x - (double) cell * scale) / scale);
        double a = lattice(seed, salt, cell, 0L);
        return a + (lattice(seed, salt, cell + 1L, 0L) - a) * t;
    }

    /**
     * This is the two-dimensional form of noise1: it blends four lattice corners, along x first
     * and then along y.
     */
    private static double noise2(long seed, long salt, int x, int y, int scale) {
        int cx = Math.floorDiv(x, scale);
        int cy = Math.floorDiv(y, scale);
        double tx = fade((x - (double) cx * scale) / scale);
        double ty = fade((y - (double) cy * scale) / scale);
        double a = lattice(seed, salt, cx, cy);
        double b = lattice(seed, salt, cx + 1L, cy);
        double c = lattice(seed, salt, cx, cy + 1L);
        double d = lattice(seed, salt, cx + 1L, cy + 1L);
        double low = a + (b - a) * tx;
        double high = c + (d - c) * tx;
        return low + (high - low) * ty;
    }

    private static double lattice(long seed, long salt, long x, long y) {
        // top 53 bits mapped to [0, 1)
        return (Hashing.hash(seed ^ salt, x, y) >>> 11) * 0x1.0p-53;
    }

    private static double fade(double t) {
        // This maps 0 to 0, 0.5 to 0.5 and 1 to 1, with a flat slope at both ends, so the blends
        // show no kinks at lattice points.
        return t * t * (3 - 2 * t);
    }

    private Site siteAt(long seed, int x, int y) {
        if (!structures) {
            return null;
        }
        Site site = siteIn(seed, Math.floorDiv(x, REGION));
        // Site bounds are inclusive on all sides; only x's own region is checked, which works
        // because siteIn keeps every site inside its region.
        return site != null && x >= site.left && x <= site.right && y >= site.bottom && y <= site.top ? site : null;
    }

    /**
     * About half the regions hold a structure, kept 16 columns clear of the region's edges. A
     * workshop stands on the ground (or on the water at sea level); labs and refineries are
     * buried deeper.
     */
    private Site siteIn(long seed, int region) {
        long h = Hashing.hash(seed ^ SALT_SITE, region, 0);
        // Hash values 0 to 54 out of 100 give a structure.
        if (Math.floorMod(h, 100L) >= 55) {
            return null;
        }
        // Separate hash bits set the kind, a width of 14 to 22 and a height of 8 to 10.
        Structure type = Structure.values()[(int) Math.floorMod(h >>> 8, 3L)];
        int width = 14 + (int) Math.floorMod(h >>> 16, 9L);
        int height = 8 + (int) Math.floorMod(h >>> 24, 3L);
        // left runs from region start + 16 up to region start + 239 - width, so the right edge is
        // at most column 238 of the region.
        int left = region * REGION + 16 + (int) Math.floorMod(h >>> 32, (long) (REGION - 32 - width));
        // Ground is sampled at the middle column only, so a workshop can float over dips or sink
        // into slopes.
        int ground = ground(seed, left + width / 2);
        int bottom = switch (type) {
            // A workshop's floor sits on the top ground row, or at sea level over lower ground.
            case WORKSHOP -> Math.max(ground, SEA_LEVEL);
            // Labs sit 40 to 79 rows below the ground and refineries 90 to 169, per the modulo
            // ranges.
            case RESEARCH_LAB -> ground - 40 - (int) Math.floorMod(h >>> 40, 40L);
            case REFINERY -> ground - 90 - (int) Math.floorMod(h >>> 48, 80L);
        };
        return new Site(type, left, bottom, left + width - 1, bottom + height - 1);
    }

    private static final class Site {
        final Structure type;
        final int left;
        final int bottom;
        final int right;
        final int top;

        Site(Structure type, int left, int bottom, int right, int top) {
            this.type = type;
            this.left = left;
            this.bottom = bottom;
            this.right = right;
            this.top = top;
        }

        /**
         * A one-cell shell round an empty room. Workshops have a doorway three cells high in each
         * side wall; refineries keep a pool of oil on the floor.
         */
        Material cellAt(int x, int y) {
            if (x == left || x == right || y == bottom || y == top) {
                // The doorway fills rows bottom + 1 to bottom + 3, right above the floor.
                boolean door = type == Structure.WORKSHOP && (x == left || x == right) && y > bottom && y <= bottom + 3;
                if (door) {
                    return Material.EMPTY;
                }
                return type == Structure.WORKSHOP ? Material.BRICK
                        : type == Structure.RESEARCH_LAB ? Material.CONCRETE : Material.STEEL;
            }
            // Oil fills rows bottom + 1 and bottom + 2, from left + 3 to right - 3, leaving a gap
            // of two cells on each side.
            if (type == Structure.REFINERY && y <= bottom + 2 && x > left + 2 && x < right - 2) {
                return Material.OIL;
            }
            return Material.EMPTY;
        }
    }

    /**
     * The constructor arguments give, in order: top cell, soil, lake fluid, height offset, hill
     * roughness, tree wood or null, tree chance per mille, plant or null, and plant chance per
     * mille.
     */
    private enum Biome {
        PLAINS(Material.GRASS, Material.DIRT, Material.WATER, 2, 0.5f, null, 0, Material.FLOWER, 90),
        FOREST(Material.GRASS, Material.DIRT, Material.WATER, 4, 0.8f, Material.OAK_WOOD, 450, Material.FLOWER_RED, 40),
        JUNGLE(Material.GRASS, Material.DIRT, Material.WATER, 6, 1.0f, Material.JUNGLE_WOOD, 700, Material.HANGING_FERN, 120),
        SAVANNA(Material.GRASS, Material.DIRT, Material.WATER, 2, 0.4f, Material.WOOD, 120, Material.YUCCA, 40),
        DESERT(Material.SAND, Material.SANDSTONE, Material.WATER, 3, 0.6f, null, 0, Material.CACTUS, 35),
        SWAMP(Material.MOSS_MAT, Material.DIRT, Material.WATER, -3, 0.3f, Material.WOOD, 150, Material.CATTAIL, 160),
        FROZEN(Material.SNOW, Material.DIRT, Material.WATER, 6, 0.9f, Material.PINE_WOOD, 300, Material.FROST_LICHEN, 30),
        ROCKY(Material.NATURAL_STONE, Material.ROCK, Material.WATER, 14, 1.8f, null, 0, Material.CAVE_SHRUB, 25),
        VOLCANIC(Material.BASALT, Material.OBSIDIAN, Material.LAVA, 8, 1.4f, null, 0, null, 0),
        TOXIC(Material.DIRT, Material.DIRT, Material.RADIOACTIVE_SLUDGE, -3, 0.5f, null, 0, Material.TOXIC_FUNGUS, 80),
        WATER(Material.SAND, Material.SAND, Material.WATER, -22, 0.3f, null, 0, null, 0),
        FROZEN_LAKE(Material.GRAVEL, Material.DIRT, Material.WATER, -16, 0.3f, null, 0, null, 0),
        JUNGLE_CANOPY(Material.GRASS, Material.DIRT, Material.WATER, 7, 1.1f, Material.JUNGLE_WOOD, 850, Material.HANGING_FERN, 160),
        MARSH(Material.GRASS, Material.CLAY, Material.WATER, -6, 0.2f, null, 0, Material.REED, 220),
        ROCKY_LIGHT(Material.LIMESTONE, Material.NATURAL_STONE, Material.WATER, 10, 1.3f, null, 0, Material.AGAVE, 25),
        ASHLAND(Material.GRAVEL, Material.BASALT, Material.WATER, 5, 0.9f, null, 0, null, 0),
        SALT_FLATS(Material.NITRATE, Material.SANDSTONE, Material.WATER, 1, 0.1f, null, 0, Material.TUMBLEWEED, 10),
        RED_CANYON(Material.SANDSTONE, Material.CLAY, Material.WATER, 12, 2.2f, null, 0, Material.BARREL_CACTUS, 30),
        CRYSTAL_CAVERNS(Material.NATURAL_STONE, Material.SLATE, Material.WATER, 5, 1.2f, null, 0, Material.ORE_BLOOM, 40),
        INDUSTRIAL_RUINS(Material.CONCRETE, Material.DIRT, Material.WATER, 1, 0.4f, null, 0, Material.CAVE_SHRUB, 30);

        final Material top;
        final Material filler;
        /**
         * Fills this biome's columns from the ground up to sea level.
         */
        final Material fluid;
        /**
         * ground() averages offset and roughness over five nearby columns, so one narrow biome
         * shifts the ground only by a fifth of its values.
         */
        final int offset;
        final float roughness;
        final Material wood;
        /**
         * This is counted out of 1000 hash buckets, and only columns with x divisible by 4 roll at
         * all.
         */
        final int treePermille;
        final Material plant;
        final int plantPermille;

        Biome(Material top, Material filler, Material fluid, int offset, float roughness,
              Material wood, int treePermille, Material plant, int plantPermille) {
            this.top = top;
            this.filler = filler;
            this.fluid = fluid;
            this.offset = offset;
            this.roughness = roughness;
            this.wood = wood;
            this.treePermille = treePermille;
            this.plant = plant;
            this.plantPermille = plantPermille;
        }
    }
}
