/*
 * Tries to place at most one data terminal on a chunk. A seeded roll gates the whole attempt, then
 * columns 3 to 28 are scanned in a seed-dependent order. The first column where the finder reports
 * ground with enough headroom and the spot check accepts the terminal's size gets the spawn, and
 * the spawner's result decides between 1 and 0.
 */
package game.render;

public final class DataTerminalPlacer {
  private DataTerminalPlacer() {
  }

  public static int placeTerminal(Chunk chunk, long seed, float density, ColumnFinder columnFinder, SpotCheck spotCheck,
      TerminalSpawner spawner) {
    if (chunk == null || columnFinder == null || spotCheck == null || spawner == null) return 0;
    double randomValue = random01(seed ^ 0x51D7A2C9L);
    // Only rolls below 0.42 continue, so about 42% of seeds attempt a placement.
    if (randomValue >= 0.42f) return 0;

    int width = Math.max(1, 26);
    int startX = Math.floorMod((int) (seed >>> 13), width);
    int minHeadroom = Math.max(3, (int) Math.ceil(2.49f));
    // Stepping by 11 modulo 26 visits every column exactly once because 11 and 26 share no factor;
    // with startX 5 the order begins 8, 19, 4.
    for (int i = 0; i < width; i++) {
      int x = 3 + Math.floorMod(startX + i * 11, width);
      int groundY = columnFinder.find(chunk, x, minHeadroom);
      // Integer.MIN_VALUE from the finder means no usable ground in this column.
      if (groundY == Integer.MIN_VALUE) continue;

      // chunks are 32 cells wide; place at the centre of the column
      float spawnX = (chunk.chunkX << 5) + x + 0.5f;
      if (!spotCheck.canPlace(spawnX, groundY, 1.72f, 2.24f)) continue;

      int variant = Math.floorMod((int) (mixHash(seed ^ 0x2F9B17E3L, x * 31 + groundY) >>> 21), 4);
      return spawner.spawn(EntityType.DATA_TERMINAL, spawnX, groundY, 1.72f, 2.24f, variant) ? 1 : 0;
    }
    return 0;
  }

  @FunctionalInterface
  public interface ColumnFinder {
    int find(Chunk chunk, int startX, int minHeadroom);
  }

  @FunctionalInterface
  public interface SpotCheck {
    boolean canPlace(float centerX, float baseY, float width, float height);
  }

  @FunctionalInterface
  public interface TerminalSpawner {
    boolean spawn(EntityType type, float centerX, float baseY, float width, float height, int variant);
  }

  private static long mixHash(long x, int y) {
    long value = x ^ ((long) y * 0x9E3779B97F4A7C15L);
    value ^= value >>> 30;
    value *= 0xBF58476D1CE4E5B9L;
    value ^= value >>> 27;
    value *= 0x94D049BB133111EBL;
    value ^= value >>> 31;
    return value;
  }

  // uniform value in [0, 1) from the top 53 bits of the hash
  private static double random01(long seed) {
    return (mixHash(seed, 0) >>> 11) * 1.1102230246251565e-16;
  }
}
