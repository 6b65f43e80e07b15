/*
 * Spawn helpers driven by callbacks. tryRetrySpawn calls an AttemptAction up to six times with
 * varied column, salt and enemy cap, stopping at the first success. trySpawnRing and trySpawnWave
 * check their inputs, then hand placement to Spawn.trySpawn. They pass a lambda that forwards the
 * chosen point to the Spawner together with a type id from the caller or from the SeedResolver.
 */
package game.render;

public final class SpawnAttempts {
    private SpawnAttempts() {
    }

    @FunctionalInterface
    public interface AttemptAction {
        boolean attempt(Chunk chunk, int col, long seedSalt, int maxEnemies);
    }

    public static boolean tryRetrySpawn(
            Chunk chunk,
            long seed,
            int baseMin,
            int attemptsMin,
            SeedResolver resolver,
            AttemptAction action
    ) {
        if (chunk == null) {
            return false;
        }
        // This is always 28, so columns fall in 2..29.
        int attempts = Math.max(1, 28);
        // Up to six attempts, each at a column and salt derived from a different slice of the seed.
        for (int i = 0; i < 6; i++) {
            // The shift moves 7 bits per attempt, from bit 9 at i = 0 to bit 44 at i = 5. The int
            // cast keeps the low 32 bits, and floorMod maps negative values back into 0..27.
            int col = 2 + Math.floorMod((int) (seed >>> (9 + i * 7)), attempts);
            // At i = 0 the salt is the seed itself.
            long salt = seed ^ (i * 1374389535L);
            // Each attempt resolves its cap from a different seed; the long multiply may wrap
            // around, which only changes the bits.
            int localMax = resolver.resolve(seed ^ (1525932505L + i * 0x9E3779B97F4A7C15L));
            if (action.attempt(chunk, col, salt, localMax)) {
                return true;
            }
        }
        return false;
    }

    @FunctionalInterface
    public interface SeedResolver {
        int resolve(long mapSeed);
    }

    @FunctionalInterface
    public interface Spawner {
        void spawn(float x, float y, float margin, float pad, int typeId);
    }

    @FunctionalInterface
    public interface PointTest {
        boolean test(float x, float y);
    }

    public static boolean trySpawnRing(
            Chunk chunk,
            int tx,
            long seed,
            int typeId,
            Object player,
            int levelMin,
            int levelMax,
            float centerX,
            float centerY,
            float spawnRadiusTiles,
            Spawn.Placement placement,
            PointTest solidTest,
            PointTest openTest,
            Spawn.Gate gate,
            SeedResolver resolver,
            Spawner typeSpawner
    ) {
        // A negative typeId defers the choice to resolver.resolve(seed), which is evaluated only
        // when the spawn callback actually fires.
        if (chunk == null || player == null || levelMin >= levelMax) {
            return false;
        }
        return Spawn.trySpawn(
                chunk,
                tx,
                centerX,
                centerY,
                0.5F,
                placement,
                solidTest::test,
                openTest::test,
                gate,
                (sx, sy, margin, pad) -> typeSpawner.spawn(
                        sx,
                        sy,
                        margin,
                        pad,
                        typeId >= 0 ? typeId : resolver.resolve(seed)
                )
        );
    }

    public static boolean trySpawnWave(
            Chunk chunk,
            int tx,
            long seed,
            Object player,
            int day,
            int wave,
            float centerX,
            float centerY,
            float spawnRadiusTiles,
            Spawn.Placement placement,
            PointTest solidTest,
            PointTest openTest,
            Spawn.Gate gate,
            SeedResolver resolver,
            Spawner typeSpawner
    ) {
        // Returns false from day 36 on. Otherwise the type is always resolved from the seed, so
        // every spawn through this call gets the same resolved id.
        if (chunk == null || player == null || day >= 36) {
            return false;
        }
        return Spawn.trySpawn(
                chunk,
                tx,
                centerX,
                centerY,
                0.52F,
                placement,
                solidTest::test,
                openTest::test,
                gate,
                (sx, sy, margin, pad) -> typeSpawner.spawn(
                        sx,
                        sy,
                        margin,
                        pad,
                        resolver.resolve(seed)
                )
        );
    }
}
