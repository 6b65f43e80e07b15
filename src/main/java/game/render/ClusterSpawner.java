/*
 * Populates one chunk by running layer spawners in a fixed order: ground, wall, ceiling, then
 * workshop only when the detector reports workshop cells, then decor. Each spawner gets the same
 * half extents and the caller's seed xored with its own constant, so one chunk seed gives each
 * layer a distinct but repeatable seed. Nothing runs if the chunk is null or any context part is
 * missing.
 */
package game.render;

public final class ClusterSpawner {
  private ClusterSpawner() {
  }

  public static void spawnClusters(Chunk chunk, long seed, float halfW, float halfH, ClusterContext context) {
    if (!hasAllSpawners(context) || chunk == null) return;
    context.groundSpawner.spawn(chunk, halfW, halfH, seed ^ 0x4C7AD891L);
    context.wallSpawner.spawn(chunk, halfW, halfH, seed ^ 0x7FD1A2C4L);
    context.ceilingSpawner.spawn(chunk, halfW, halfH, seed ^ 0x6F1BD2A4L);
    if (context.workshopDetector.containsWorkshopCells(chunk)) {
      context.workshopSpawner.spawn(chunk, halfW, halfH, seed ^ 0x65FA2BD9L);
    }
    context.decorSpawner.spawn(chunk, halfW, halfH, seed ^ 0x13D6A9B7L);
  }

  /**
   * One missing spawner or detector disables every layer, not just its own.
   */
  private static boolean hasAllSpawners(ClusterContext context) {
    return context != null
        && context.groundSpawner != null
        && context.wallSpawner != null
        && context.ceilingSpawner != null
        && context.workshopSpawner != null
        && context.decorSpawner != null
        && context.workshopDetector != null;
  }

  @FunctionalInterface
  public interface LayerSpawner {
    void spawn(Chunk chunk, float halfW, float halfH, long seed);
  }

  @FunctionalInterface
  public interface WorkshopDetector {
    boolean containsWorkshopCells(Chunk chunk);
  }

  public static final class ClusterContext {
    public LayerSpawner groundSpawner;
    public LayerSpawner wallSpawner;
    public LayerSpawner ceilingSpawner;
    public LayerSpawner workshopSpawner;
    public LayerSpawner decorSpawner;
    public WorkshopDetector workshopDetector;
  }
}
