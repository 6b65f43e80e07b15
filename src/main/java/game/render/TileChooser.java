/*
 * Chooses a fluid from seed bits and packs and unpacks tile values through FluidStateUtil.
 */
package game.render;

public final class TileChooser {
    private TileChooser() {
    }

    public static int pickTile(long seed, int x, int y, Material[] materials, Material[] extra) {
        // Seed bits 9 and up choose bucket 0 to 3. Bucket 3 draws from extra and the others from
        // materials, then bits 17 and up pick the entry. An empty chosen pool makes floorMod throw
        // ArithmeticException.
        int bucket = Math.floorMod((int) (seed >>> 9), 4);
        Material[] pool = bucket == 3 ? extra : materials;
        Material base = pool[Math.floorMod((int) (seed >>> 17), pool.length)];
        return FluidStateUtil.packFluid(bucket, base, 0, 3);
    }

    public static int pickTileAt(int packed, Material tile, int y, int opacity) {
        return FluidStateUtil.packFluid(packed, tile, y, opacity);
    }

    public static int rollIndex(int packed, int x, int y) {
        return FluidStateUtil.unpackLevel(packed, x, y);
    }

    public static Material tileAt(int packed, int x, int y) {
        return FluidStateUtil.unpackFluid(packed, x, 3);
    }
}
