/*
 * Static helpers that derive deterministic seeds, offsets and counts from hashed seeds, plus small
 * rules for spawn targets and scales.
 */
package game.render;

import java.util.function.LongToDoubleFunction;

public final class SeedMath {

    private SeedMath() {
    }

    public static long mixSeed(long seed, int cx, int cy, long salt) {
        long hash = Hashing.hash(seed ^ 0x5b13de49L, cx, cy);
        // The 64-bit salt is split into its low and high 32-bit halves, so both halves feed the
        // second hash.
        return Hashing.hash(hash ^ 0x238fd741L, (int) salt, (int) (salt >>> 32));
    }

    public static int pickOffset(long seed, int max) {
        // The result lies in 3..max-4, e.g. max=32 gives 3..28; any max of 7 or less gives modulus
        // 1 and always 3.
        return 3 + Math.floorMod((int) (seed >>> 11), Math.max(1, max - 6));
    }

    public static boolean needsMore(int ovenCount, int ovenTarget, boolean wantScrapper, int scrapperCount, int scrapperTarget) {
        if (ovenCount < ovenTarget) {
            return true;
        }
        // Reached only once the oven target is met; a scrapper shortfall counts only when
        // wantScrapper is set.
        return wantScrapper && scrapperCount < scrapperTarget;
    }

    public static float pickScale(boolean prioritizeOven, int kind, int ovenLabIndex, float bigScale, float smallScale) {
        float scale = prioritizeOven ? bigScale : smallScale;
        if (prioritizeOven && kind < ovenLabIndex) {
            // When ovens are prioritized, kinds below ovenLabIndex get a scale of at least 0.22.
            scale = Math.max(scale, 0.22f);
        }
        return scale;
    }

    public static boolean passesChance(long seed, float chance, LongToDoubleFunction random01) {
        if (random01 == null) {
            return false;
        }
        return random01.applyAsDouble(seed ^ 0x4fcad511L) < chance;
    }

    public static int pickCount(boolean oven, long seed) {
        if (oven) {
            return 4;
        }
        return PlacementSearch.pickVariant(seed ^ 0x12af8be3L);
    }

    public static int pickCapacity(boolean scrapper, int width) {
        if (scrapper) {
            // Width 48 gives 3, and any width under 48 gives the floor of 2.
            return Math.max(2, width / 16);
        }
        return 1;
    }

    public static long mixKey(long seed, int lx, int ly, int dir) {
        // dir is folded into the second hash coordinate as ly*131+dir.
        return Hashing.hash(seed ^ 0x52b4f197L, lx, ly * 131 + dir);
    }

    public static int pickRange(boolean green, int width, int fallback, long seed) {
        if (!green) {
            return fallback;
        }
        // Yields 1..width-2, e.g. width 10 gives 1..8; a width of 3 or less always gives 1.
        return 1 + Math.floorMod((int) (seed >>> 9), Math.max(1, width - 2));
    }
}
