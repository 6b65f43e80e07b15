/*
 * Decides from a seed whether boulders appear in a chunk and where, and reports each placement
 * through caller-supplied callbacks. spawnBoulders makes two independent attempts, one per surface
 * resolver, each with its own salted seed and chance. trySpawnBoulder rolls a number in [0,1),
 * picks a column and a size from seed bits, and asks the resolver for the ground height. It then
 * runs the blocked and placement checks before calling the spawn hook. The result counts the hooks
 * that returned true, so spawnBoulders returns 0, 1 or 2.
 */
package game.render;

public final class BoulderSpawner {
    private BoulderSpawner() {
    }

    @FunctionalInterface
    public interface SurfaceResolver {
        int resolve(Chunk chunk, int chunkGame);
    }

    @FunctionalInterface
    public interface PlacementCheck {
        boolean canPlace(float centerX, float centerY, float w, float h);
    }

    @FunctionalInterface
    public interface Overlap {
        boolean test(float x, float y);
    }

    @FunctionalInterface
    public interface SpawnHook {
        boolean spawn(EntityType kind, float x, float y, float w, float h, int variant);
    }

    public static int spawnBoulders(
            Chunk chunk,
            long seed,
            float depthScale,
            float farSurfaceDepth,
            float chestSurfaceDepth,
            SurfaceResolver surfaceResolver,
            SurfaceResolver deepSurfaceResolver,
            PlacementCheck placement,
            Overlap blocked,
            SpawnHook spawnHook) {
        // blocked may be null, and trySpawnBoulder then skips that test; any other missing
        // callback means no boulders.
        if (chunk == null || surfaceResolver == null || deepSurfaceResolver == null
                || placement == null || spawnHook == null) {
            return 0;
        }
        int spawned = 0;
        // A different salt for each attempt keeps the two rolls and column picks apart; the second
        // attempt uses the deep resolver with an 18% chance instead of 11%.
        spawned += trySpawnBoulder(chunk, seed ^ 0x6C31E2A9L, depthScale, 0.11f,
                surfaceResolver, placement, blocked, spawnHook);
        spawned += trySpawnBoulder(chunk, seed ^ 0x39D7B5E1L, depthScale, 0.18f,
                deepSurfaceResolver, placement, blocked, spawnHook);
        return spawned;
    }

    public static int trySpawnBoulder(
            Chunk chunk,
            long seed,
            float depthScale,
            float spawnChance,
            SurfaceResolver surfaceResolver,
            PlacementCheck placement,
            Overlap blocked,
            SpawnHook spawnHook) {
        double rolled = random01(seed);
        // The chance is clamped to [0,1]: a negative chance never spawns, and a chance of 1 or
        // more always passes because rolled is below 1.
        float gate = Math.max(0.0f, Math.min(1.0f, spawnChance));
        if (rolled >= gate) return 0;

        // Seed bits 19 and up, mod 26, plus 3 give a local column from 3 to 28 inside the 32-wide
        // chunk.
        int localX = 3 + Math.floorMod((int) (seed >>> 19), Math.max(1, 26));
        int groundY = surfaceResolver.resolve(chunk, localX);
        // Integer.MIN_VALUE from the resolver means the column has no usable ground.
        if (groundY == Integer.MIN_VALUE) return 0;

        int sizeVariant = Math.floorMod((int) (seed >>> 43), 3);
        float sizeScale = 1.0f;
        if (sizeVariant == 0) {
            sizeScale = 0.82f;
        } else if (sizeVariant == 2) {
            sizeScale = 1.18f;
        }
        // Variants 0, 1 and 2 scale by 0.82, 1.0 and 1.18. With depthScale 3, variant 2 gives
        // 3.54, while any result below 2.2 is raised to 2.2.
        float targetSize = Math.max(2.2f, depthScale * sizeScale);
        // chunkX << 5 is chunkX * 32, the chunk's first world column, and 0.5 centres on the tile;
        // for example, chunkX 2 and localX 5 give 69.5.
        float centerX = (chunk.chunkX << 5)
                + localX + 0.5f;
        // The blocked test probes half a size above the ground, while canPlace and the spawn hook
        // receive groundY itself as y.
        float midY = (float) groundY + targetSize * 0.5f;
        if (blocked != null && blocked.test(centerX, midY)) {
            return 0;
        }
        if (!placement.canPlace(centerX, groundY, targetSize, targetSize)) {
            return 0;
        }
        boolean firstLoc = spawnHook.spawn(
                EntityType.BOULDER,
                centerX,
                groundY,
                targetSize,
                targetSize,
                sizeVariant
        );
        return firstLoc ? 1 : 0;
    }

    /**
     * Mixes the 64-bit value with xor-shift and multiply rounds, then keeps the top 53 bits and
     * scales them by 2^-53 to get a double in [0,1).
     */
    private static double random01(long x) {
        x ^= x >>> 33;
        x *= -49064778989728563L;
        x ^= x >>> 33;
        x *= -4265267296055464877L;
        x ^= x >>> 33;
        return ((double) (x >>> 11))
                * 0x1.0p-53;
    }
}
