/*
 * Produces the final color of one tile pixel from a packed RGBA int, red in the high byte and
 * alpha in the low byte. Noise comes from a hash of seed, material and world position, so the same
 * tile gets the same color on every bake. Fire and electricity get their own effects, other
 * materials get extra per-channel noise and an optional special tint, then shade shifts the color,
 * each channel is clamped to 0..255 and the input alpha byte is kept.
 */
package game.render;

/**
 * Pixel color helpers for tiles and special effects.
 */
public final class TileColors {
    private TileColors() {
    }

    /**
     * Apply tint and noise to a base pixel color.
     */
    public static int tintPixel(int color, Material material, int worldX, int worldY, int shade, long seed, int temp, boolean special, float r, float g, float b) {
        // EMPTY pixels are returned unchanged, alpha included.
        if (material == Material.EMPTY) {
            return color;
        }
        long hash = Hashing.hash(seed ^ material.id, worldX, worldY);
        // Shared noise spans -9..9, widened to -14..14 for fire and -42..42 for electricity.
        int noise = Math.floorMod(hash, 19) - 9;
        if (material == Material.FIRE) {
            noise = Math.floorMod(hash, 29) - 14;
        } else if (material == Material.ELECTRICITY) {
            noise = Math.floorMod(hash, 85) - 42;
        }
        int cr = ((color >>> 24) & 0xFF) + noise;
        int cg = ((color >>> 16) & 0xFF) + noise;
        int cb = ((color >>> 8) & 0xFF) + noise;

        if (material != Material.FIRE && material != Material.ELECTRICITY) {
            // Independent per-channel noise in -6..6, so ordinary tiles vary in hue and not only
            // in brightness.
            int nr = Math.floorMod(hash ^ 0x6A09E667L, 13) - 6;
            int ng = Math.floorMod(hash ^ 0xBB67AE85L, 13) - 6;
            int nb = Math.floorMod(hash ^ 0x3C6EF372L, 13) - 6;
            cr += nr;
            cg += ng;
            cb += nb;
        }
        if (material == Material.FIRE) {
            // heat = temp / 255; the first 22 percent of heat blends from (255,226,128) to
            // (255,170,56), the rest toward (255,114,24), e.g. temp 0 targets (255,226,128).
            float heat = TileColors.clamp01(temp / 255f);
            float inner = TileColors.clamp01(heat / 0.22f);
            float outer = TileColors.clamp01((heat - 0.22f) / 0.78f);
            int rr = (int) (255f * (1f - inner) + 255f * inner);
            int gg = (int) (226f * (1f - inner) + 170f * inner);
            int bb = (int) (128f * (1f - inner) + 56f * inner);
            int brightR = (int) (rr * (1f - outer) + 255f * outer);
            int brightG = (int) (gg * (1f - outer) + 114f * outer);
            int brightB = (int) (bb * (1f - outer) + 24f * outer);
            // The heat color weighs 88 percent, so the base color and noise barely show in fire.
            cr = (int) (cr * 0.12f + brightR * 0.88f);
            cg = (int) (cg * 0.12f + brightG * 0.88f);
            cb = (int) (cb * 0.12f + brightB * 0.88f);
        } else if (material == Material.ELECTRICITY) {
            long arcHash = Hashing.hash(seed ^ 0x2CD18731L, worldX, worldY);
            // crackle lies in 0..75, so blue rises by 84..159 and green by 38..75.
            int crackle = Math.floorMod(arcHash, 76);
            cr -= 16 - crackle / 8;
            cg += 38 + crackle / 2;
            cb += 84 + crackle;
        }
        if (material != Material.ELECTRICITY && material != Material.FIRE && special) {
            long jitter = Hashing.hash(seed ^ 0x39A2D17FL, worldX, worldY);
            int edgeR = 20 + Math.floorMod(jitter, 24);
            int edgeG = 12 + Math.floorMod(jitter ^ 0x6F4BBF13L, 20);
            int edgeB = 10 + Math.floorMod(jitter ^ 0x9B05688CL, 16);
            cr += edgeR;
            cg += edgeG;
            cb -= edgeB;
        }
        float sway = TileColors.clamp01(shade / 255f);
        if (sway > 0f) {
            // At shade 255 red rises by 15 while green and blue fall by 2 and 3, after the int
            // casts truncate.
            cr += (int) (sway * 15.299999f);
            cg -= (int) (sway * 2.55f);
            cb -= (int) (sway * 3.5700002f);
        }
        cr = TileColors.clampByte(cr);
        cg = TileColors.clampByte(cg);
        cb = TileColors.clampByte(cb);
        // The low byte of the input is kept, so alpha passes through untouched.
        return (cr << 24) | (cg << 16) | (cb << 8) | (color & 0xFF);
    }

    /**
     * Clamp a value to the 0..255 byte range.
     */
    public static int clampByte(int value) {
        if (value < 0) {
            return 0;
        }
        if (value > 255) {
            return 255;
        }
        return value;
    }

    /**
     * Clamp a value to the 0..1 float range.
     */
    public static float clamp01(float value) {
        if (value < 0f) {
            return 0f;
        }
        if (value > 1f) {
            return 1f;
        }
        return value;
    }
}
