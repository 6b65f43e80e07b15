/*
 * Draws a terrain preview behind encyclopedia entries whose name starts with "world.biomes.".
 * drawBackdrop turns the entry name into an upper-case biome key and reads the world seed from the
 * supplier. A seed change disposes every cached texture and anchor. For each key, buildTexture
 * runs once: findOffset scans x positions outward from 0 until the generator reports that biome
 * there. The method then samples 220 columns by 92 rows around that column through a ChunkSource
 * and colours each tile. The texture is kept in textureCache until the seed changes or clearCache
 * runs.
 */
package game.render;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.LongSupplier;

/**
 * Renders small biome preview textures for the encyclopedia UI.
 */
public final class BiomeBackground implements EncyclopediaView.DetailHooks {
    /**
     * Only entry names beginning with this prefix yield a biome key; anything else gets no
     * backdrop and no extra space.
     */
    private static final String BIOME_PREFIX = "world.biomes.";

    // Drawing sizes and sampling constants.
    private static final int TILE_WIDTH = 320;
    private static final int TILE_HEIGHT = 96;

    /**
     * Number of world columns in a preview, centred on the anchor column found by findOffset.
     */
    private static final int SPAN = 220;
    /**
     * Added to the surface height to get the world row drawn in the top pixel row.
     */
    private static final int BASE_OFFSET = 58;
    private static final int MARGIN = 34;
    /**
     * Widest horizontal distance tileAt searches for a solid neighbour when a cell is cave or
     * water.
     */
    private static final int RADIUS = 6;

    /**
     * findOffset probes 0, ±24, ±48 … up to ±219984, which is 9167 positions on each side, with 0
     * probed once.
     */
    private static final int MAX_SHIFT = 220_000;
    private static final int SHIFT_STEP = 24;

    private final WorldGenerator worldGen = new WorldGenerator(false);
    private final LongSupplier seedSupplier;
    private final Map<String, Texture> textureCache = new HashMap<>();
    /**
     * Biome key to anchor x column, filled by findOffset; it is cleared together with the textures
     * on a seed change or clearCache.
     */
    public final Map<String, Integer> offsetCache = new HashMap<>();
    /**
     * Long.MIN_VALUE acts as "no seed yet", so the first real seed goes through the reset in
     * updateSeed.
     */
    private long seed = Long.MIN_VALUE;

    public BiomeBackground(LongSupplier seedSupplier) {
        this.seedSupplier = seedSupplier;
    }

    @Override
    public boolean needsExtraSpace(EncyclopediaEntry entry) {
        // Reports extra space exactly when drawBackdrop could find a biome key, so layout and
        // drawing agree on which entries get a preview.
        return biomeKey(entry) != null;
    }

    @Override
    public void drawBackdrop(SpriteBatch batch, EncyclopediaEntry entry, float x, float y, float width, float height) {
        if (batch == null || entry == null || width <= 1f || height <= 1f) {
            return;
        }
        String biomeKey = biomeKey(entry);
        if (biomeKey == null || biomeKey.isEmpty()) {
            return;
        }
        // A null supplier is treated as seed 0.
        long worldSeed = seedSupplier == null ? 0L : seedSupplier.getAsLong();
        // Must run before the cache lookup so that a texture built for an earlier seed is disposed
        // rather than drawn.
        updateSeed(worldSeed);
        Texture texture = textureCache.get(biomeKey);
        if (texture == null) {
            texture = buildTexture(worldSeed, biomeKey);
            textureCache.put(biomeKey, texture);
        }
        if (texture == null) {
            return;
        }
        batch.draw(texture, x, y, width, height);
    }

    public void clearCache() {
        disposeTextures();
        offsetCache.clear();
    }

    private void updateSeed(long worldSeed) {
        if (this.seed == worldSeed) {
            return;
        }
        this.seed = worldSeed;
        disposeTextures();
        offsetCache.clear();
    }

    /**
     * Frees GPU textures only; offsetCache is left alone, so anchors are reused on the next build
     * unless the seed changed.
     */
    public void disposeTextures() {
        if (textureCache.isEmpty()) {
            return;
        }
        for (Texture texture : textureCache.values()) {
            if (texture != null) {
                texture.dispose();
            }
        }
        textureCache.clear();
    }

    private Texture buildTexture(long worldSeed, String biomeKey) {
        int anchorX = findOffset(worldSeed, biomeKey);
        int surface = worldGen.getLayer(worldSeed, anchorX);
        // Centres the span on the anchor: startX = anchorX - 110, so columns anchorX-110 …
        // anchorX+109 are sampled.
        int startX = anchorX - (SPAN / 2);
        int startY = surface + BASE_OFFSET;

        ChunkSource source = new ChunkSource(worldGen, worldSeed);
        Pixmap pixmap = new Pixmap(TILE_WIDTH, TILE_HEIGHT, Pixmap.Format.RGBA8888);
        try {
            // Pixel column px maps to startX + round(px/319 × 219), so px 0 hits startX and px 319
            // hits startX+219; for px 160, 160/319 × 219 ≈ 109.84, which rounds to anchorX.
            final int worldSpanX = SPAN - 1;
            // Pixel row 0 samples startY and row 95 samples startY-92, so world y decreases down
            // the image.
            final int worldSpanY = 92;
            final int texMaxX = TILE_WIDTH - 1;
            final int texMaxY = TILE_HEIGHT - 1;
            for (int py = 0; py < TILE_HEIGHT; py++) {
                int worldY = Math.round(startY - (py / (float) texMaxY) * worldSpanY);
                for (int px = 0; px < TILE_WIDTH; px++) {
                    int worldX = Math.round(startX + (px / (float) texMaxX) * worldSpanX);
                    Material material = tileAt(source, worldSeed, worldX, worldY);
                    int color = colorFor(material, biomeKey, worldY, surface);
                    pixmap.drawPixel(px, py, color);
                }
            }
            Texture texture = new Texture(pixmap);
            // Nearest filtering keeps tile edges sharp when the 320×96 texture is stretched to the
            // backdrop size.
            texture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
            return texture;
        } finally {
            // The pixmap is freed once its data is in the texture, and also when building throws.
            pixmap.dispose();
        }
    }

    private int colorFor(Material material, String biomeKey, int worldY, int surfaceHeight) {
        // Empty cells are filled with the biome's own two-colour gradient rather than a material
        // colour.
        if (material == null || material == Material.EMPTY) {
            return colorForName(biomeKey, worldY, surfaceHeight);
        }
        int base = material.color;
        // Depth below the surface darkens linearly: shade = 1 - depth/180, floored at 0.5, so
        // depth 45 gives 0.75 and depth 90 or more gives 0.5; cells at or above the surface keep
        // full brightness.
        float depth = Math.max(0, surfaceHeight - worldY);
        float shade = MathUtils.clamp(1f - depth / 180f, 0.5f, 1f);
        if (material.isLiquid()) {
            shade = Math.min(1f, shade + 0.08f);
        }
        return scaleColor(base, shade);
    }

    private int colorForName(String biomeKey, int worldY, int surfaceHeight) {
        int primary = primaryColor(biomeKey);
        int secondary = secondaryColor(biomeKey);
        // blend is 0 up to six rows below the surface height and reaches 1 at 42 above it; for
        // example, worldY = surface+18 gives 24/48 = 0.5. Argument order means 0 yields the
        // secondary colour and 1 the primary.
        float depth = (worldY - (surfaceHeight - 6f)) / 48f;
        float blend = MathUtils.clamp(depth, 0f, 1f);
        return blendColors(secondary, primary, blend);
    }

    /**
     * Keys are matched after trimming and upper-casing; any biome not listed falls to the default
     * colour.
     */
    private static int primaryColor(String biomeKey) {
        return switch (normalizeName(biomeKey)) {
            case "DESERT", "SALT_FLATS", "RED_CANYON" -> packRgba(172, 140, 102, 255);
            case "SWAMP", "MARSH" -> packRgba(92, 116, 96, 255);
            case "FROZEN", "FROZEN_LAKE" -> packRgba(132, 176, 210, 255);
            case "VOLCANIC", "ASHLAND" -> packRgba(86, 54, 44, 255);
            case "CRYSTAL_CAVERNS" -> packRgba(88, 126, 152, 255);
            case "TOXIC" -> packRgba(74, 104, 64, 255);
            case "WATER" -> packRgba(98, 142, 182, 255);
            default -> packRgba(108, 146, 178, 255);
        };
    }

    private static int secondaryColor(String biomeKey) {
        return switch (normalizeName(biomeKey)) {
            case "DESERT", "SALT_FLATS", "RED_CANYON" -> packRgba(214, 182, 136, 255);
            case "SWAMP", "MARSH" -> packRgba(140, 166, 136, 255);
            case "FROZEN", "FROZEN_LAKE" -> packRgba(180, 214, 232, 255);
            case "VOLCANIC", "ASHLAND" -> packRgba(132, 82, 60, 255);
            case "CRYSTAL_CAVERNS" -> packRgba(132, 172, 196, 255);
            case "TOXIC" -> packRgba(104, 132, 82, 255);
            case "WATER" -> packRgba(142, 182, 214, 255);
            default -> packRgba(164, 198, 222, 255);
        };
    }

    /**
     * Probes +delta before -delta, so at equal distance the positive side wins. When no probe
     * matches, 0 is returned and cached, the same as a match at x = 0.
     */
    private int findOffset(long worldSeed, String biomeKey) {
        Integer cached = offsetCache.get(biomeKey);
        if (cached != null) {
            return cached;
        }
        int result = 0;
        for (int delta = 0; delta <= MAX_SHIFT; delta += SHIFT_STEP) {
            if (matchesBiome(worldSeed, delta, biomeKey)) {
                result = delta;
                break;
            }
            if (delta > 0 && matchesBiome(worldSeed, -delta, biomeKey)) {
                result = -delta;
                break;
            }
        }
        offsetCache.put(biomeKey, result);
        return result;
    }

    private boolean matchesBiome(long worldSeed, int offset, String target) {
        int probeX = offset;
        // A null generator name normalises to "", which never equals a key from biomeKey because
        // that method rejects empty tails.
        String actual = normalizeName(worldGen.getName(worldSeed, probeX));
        String expected = normalizeName(target);
        return expected.equals(actual);
    }

    /**
     * Cave and water cells are replaced by the nearest solid material in the same row. Each radius
     * scans from left to right, so the leftmost hit wins. If nothing within 6 columns is solid and
     * non-empty, cells above the layer height become EMPTY and cells at or below it become STONE.
     */
    private Material tileAt(ChunkSource source, long worldSeed, int worldX, int worldY) {
        if (!isCaveOrWater(worldSeed, worldX, worldY)) {
            return Material.fromId(source.tileId(worldX, worldY));
        }
        for (int radius = 1; radius <= RADIUS; radius++) {
            for (int dx = -radius; dx <= radius; dx++) {
                int nx = worldX + dx;
                if (!isCaveOrWater(worldSeed, nx, worldY)) {
                    Material neighbor = Material.fromId(source.tileId(nx, worldY));
                    if (neighbor != Material.EMPTY) {
                        return neighbor;
                    }
                }
            }
        }
        if (worldY > worldGen.getLayer(worldSeed, worldX)) {
            return Material.EMPTY;
        }
        return Material.STONE;
    }

    private boolean isCaveOrWater(long worldSeed, int x, int y) {
        return worldGen.isCave(worldSeed, x, y) || worldGen.isWater(worldSeed, x, y);
    }

    /**
     * Takes the text after the last dot and upper-cases it, so "world.biomes.red_canyon" gives
     * "RED_CANYON". Expandable entries, names ending in a dot, and blank tails return null.
     */
    private static String biomeKey(EncyclopediaEntry entry) {
        if (entry == null || entry.expandable || entry.name == null) {
            return null;
        }
        String name = entry.name.trim();
        if (!name.startsWith(BIOME_PREFIX)) {
            return null;
        }
        int index = name.lastIndexOf('.');
        if (index < 0 || index >= name.length() - 1) {
            return null;
        }
        String tail = name.substring(index + 1).trim();
        if (tail.isEmpty()) {
            return null;
        }
        return tail.toUpperCase(Locale.ROOT);
    }

    private static String normalizeName(String value) {
        if (value == null) {
            return "";
        }
        return value.trim().toUpperCase(Locale.ROOT);
    }

    /**
     * Colours are packed R,G,B,A from the high byte down. Alpha is kept while RGB are scaled, so
     * 0x806040FF × 0.5 gives 0x403020FF.
     */
    private static int scaleColor(int color, float factor) {
        float f = MathUtils.clamp(factor, 0f, 1f);
        int r = (color >>> 24) & 0xFF;
        int g = (color >>> 16) & 0xFF;
        int b = (color >>> 8) & 0xFF;
        int a = color & 0xFF;
        r = MathUtils.clamp(Math.round(r * f), 0, 255);
        g = MathUtils.clamp(Math.round(g * f), 0, 255);
        b = MathUtils.clamp(Math.round(b * f), 0, 255);
        return packRgba(r, g, b, a);
    }

    /**
     * Linear interpolation per channel including alpha; t = 0 returns a and t = 1 returns b.
     */
    private static int blendColors(int a, int b, float t) {
        float f = MathUtils.clamp(t, 0f, 1f);
        int ar = (a >>> 24) & 0xFF;
        int ag = (a >>> 16) & 0xFF;
        int ab = (a >>> 8) & 0xFF;
        int aa = a & 0xFF;
        int br = (b >>> 24) & 0xFF;
        int bg = (b >>> 16) & 0xFF;
        int bb = (b >>> 8) & 0xFF;
        int ba = b & 0xFF;
        int r = Math.round(ar + (br - ar) * f);
        int g = Math.round(ag + (bg - ag) * f);
        int bc = Math.round(ab + (bb - ab) * f);
        int al = Math.round(aa + (ba - aa) * f);
        return packRgba(r, g, bc, al);
    }

    private static int packRgba(int r, int g, int b, int a) {
        r = MathUtils.clamp(r, 0, 255);
        g = MathUtils.clamp(g, 0, 255);
        b = MathUtils.clamp(b, 0, 255);
        a = MathUtils.clamp(a, 0, 255);
        // With red in the top byte, red values of 128 or more make the int negative; the unsigned
        // shifts in the readers above undo this.
        return (r << 24) | (g << 16) | (b << 8) | a;
    }

    /** Lazily generated chunk cache for offscreen sampling. */
    static final class ChunkSource {
        private final WorldGenerator terrain;
        private final long seed;
        private final Map<Long, Chunk> chunks = new HashMap<>();

        ChunkSource(WorldGenerator terrain, long seed) {
            this.terrain = terrain;
            this.seed = seed;
        }

        /**
         * Uses 32×32 chunks. floorDiv and floorMod keep negative coordinates correct: x = -1 gives
         * chunk -1, local 31.
         */
        final short tileId(int globalX, int globalY) {
            int chunkX = Math.floorDiv(globalX, 32);
            int chunkY = Math.floorDiv(globalY, 32);
            int localX = Math.floorMod(globalX, 32);
            int localY = Math.floorMod(globalY, 32);
            Chunk chunk = chunkAt(chunkX, chunkY);
            if (chunk == null) {
                return Material.STONE.id;
            }
            return chunk.getCell(localX, localY);
        }

        private Chunk chunkAt(int chunkX, int chunkY) {
            // Chunk x fills the high 32 bits and chunk y's unsigned low 32 bits fill the rest, so
            // each pair gets its own key.
            long key = ((long) chunkX << 32) ^ (chunkY & 0xFFFFFFFFL);
            Chunk chunk = chunks.get(key);
            if (chunk != null) {
                return chunk;
            }
            // A chunk is generated from the terrain on first use and cached, so repeat lookups
            // during one texture build reuse it.
            chunk = new Chunk(chunkX, chunkY);
            terrain.generate(chunk, seed);
            chunks.put(key, chunk);
            return chunk;
        }
    }
}
