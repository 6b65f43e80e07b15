/*
 * Decides which features to place around one seeded anchor column of a chunk and has context
 * callbacks spawn them. placeFeatures finds the anchor's surface row, then makes eight attempts: a
 * plain object, two spawners, a mine, a pressure plate, a turret and two containers, each driven
 * by its own seed bits. Apart from the plain object, each attempt rolls a sample against its
 * chance, re-resolves the surface for its column, runs its area, blocking and footprint checks,
 * and spawns. The per-attempt results are summed.
 */
package game.render;

import java.util.function.IntSupplier;

public final class FeaturePlacer {
  private FeaturePlacer() {
  }

  public static int placeFeatures(Chunk chunk, long seed, float density, Footprint footprint, SpawnChances chances,
      PlacementContext context) {
    // A null chunk or any missing context part yields 0 before any sampling.
    if (chunk == null || !hasAllParts(context)) return 0;

    // The anchor column lands in 3..28; for example, a shifted value of 30 gives 3 + 30 mod 26 =
    // 7.
    int localX = 3 + Math.floorMod((int) (seed >>> 17), Math.max(1, 26));
    int surfaceY = context.surfaceResolver.resolve(chunk, localX);
    // Without a surface at the anchor column nothing is attempted, even though the shifted
    // attempts below resolve their own columns.
    if (surfaceY == Integer.MIN_VALUE) return 0;

    // Each attempt returns 0 or 1, so the total ranges from 0 to 8.
    int spawned = 0;
    spawned += placeSimple(chunk, seed, localX, surfaceY, footprint, chances, context);
    spawned += trySpawner(chunk, seed ^ 0x2CE59F41L, seed ^ 0x5AC9E311L, localX, surfaceY, footprint, chances, context, 0);
    // The later attempts shift the anchor column by offsets taken from different seed bits, so
    // they usually land apart; surfaceY serves them only as a fallback row.
    spawned += trySpawner(chunk, seed ^ 0x77B2A531L, seed ^ 0x2F7BC4D9L, clampedY(localX, seed >>> 43, 9, 4), surfaceY, footprint, chances, context, 1);
    spawned += tryMine(chunk, seed ^ 0x0F2BC5E3L, seed ^ 0x3BE7DA89L, clampedY(localX, seed >>> 22, 7, 3), surfaceY, footprint, chances, context);
    spawned += tryPressurePlate(chunk, seed ^ 0x63CB4F1DL, clampedY(localX, seed >>> 30, 9, 4), surfaceY, footprint, chances, context);
    spawned += tryTurret(chunk, seed ^ 0x91F2CB4DL, seed ^ 0x3BC2A7E1L, clampedY(localX, seed >>> 35, 9, 4), surfaceY, footprint, chances, context);
    spawned += tryContainer(chunk, seed ^ 0x8DE1F57BL, clampedY(localX, seed >>> 39, 9, 4), surfaceY, density, footprint, chances, context, false);
    spawned += tryContainer(chunk, seed ^ 0x2F91BD13L, clampedY(localX, seed >>> 46, 13, 6), surfaceY, density, footprint, chances, context, true);
    return spawned;
  }

  private static int placeSimple(Chunk chunk, long seed, int x, int y, Footprint footprint, SpawnChances chances,
      PlacementContext context) {
    // The same xored seed drives both the roll and the object spawner, and because that spawner
    // reports nothing back, a passed roll counts as one placement.
    if (context.sampler.sample(seed ^ 0x6BE2F901L) >= chances.baseChance) return 0;
    // chunks are 32 cells wide; place at the centre of the column
    context.objectSpawner.spawn((chunk.chunkX << 5) + x + 0.5f, y, footprint.spawnerWidth, footprint.spawnerHeight,
        seed ^ 0x6BE2F901L);
    return 1;
  }

  public static int trySpawner(Chunk chunk, long placementSeed, long typeSeed, int x, int y, Footprint footprint, SpawnChances chances,
      PlacementContext context, int index) {
    // Index 0 selects chance A; any other index selects B.
    float chance = index == 0 ? chances.spawnerChanceA : chances.spawnerChanceB;
    if (context.sampler.sample(placementSeed) >= chance) return 0;
    int resolvedY = resolveSurface(chunk, x, y, context);
    float worldX = (chunk.chunkX << 5) + x + 0.5f;
    // Spawners are checked and spawned with the foot size; spawnerWidth and spawnerHeight are used
    // only by placeSimple.
    if (!context.footprintCheck.canPlace(worldX, resolvedY, footprint.footWidth, footprint.footHeight)) return 0;
    // placementSeed gates the roll while typeSeed alone picks the variant, so the two decisions
    // vary independently.
    return context.entitySpawner.spawn(EntityType.SPAWNER, worldX, resolvedY, footprint.footWidth, footprint.footHeight,
        context.spawnerSeed.resolve(typeSeed)) ? 1 : 0;
  }

  private static int tryMine(Chunk chunk, long placementSeed, long typeSeed, int x, int y, Footprint footprint, SpawnChances chances,
      PlacementContext context) {
    if (context.sampler.sample(placementSeed) >= chances.mineChance) return 0;
    int resolvedY = resolveSurface(chunk, x, y, context);
    float worldX = (chunk.chunkX << 5) + x + 0.5f;
    if (!context.footprintCheck.canPlace(worldX, resolvedY, footprint.mineWidth, footprint.mineHeight)) return 0;
    return context.entitySpawner.spawn(EntityType.MINE, worldX, resolvedY, footprint.mineWidth, footprint.mineHeight,
        context.mineSeed.resolve(typeSeed)) ? 1 : 0;
  }

  private static int tryPressurePlate(Chunk chunk, long seed, int x, int y, Footprint footprint, SpawnChances chances,
      PlacementContext context) {
    if (context.sampler.sample(seed) >= chances.plateChance) return 0;
    int resolvedY = resolveSurface(chunk, x, y, context);
    float worldX = (chunk.chunkX << 5) + x + 0.5f;
    // Area and blocking tests use the plate's vertical midpoint, while the footprint check and the
    // spawn use the base row.
    float worldY = resolvedY + footprint.plateHeight * 0.5f;
    // The variant is resolved from the same seed as the roll, and the spawn and the seeder both
    // receive it.
    int variant = context.plateSeed.resolve(seed);
    if (!context.plateArea.isWithin(worldX, worldY, chances.plateRange, true)) return 0;
    if (context.plateBlocked.test(worldX, worldY)) return 0;
    if (!context.footprintCheck.canPlace(worldX, resolvedY, footprint.plateWidth, footprint.plateHeight)) return 0;
    if (!context.entitySpawner.spawn(EntityType.PRESSURE_PLATE, worldX, resolvedY, footprint.plateWidth, footprint.plateHeight, variant))
      return 0;
    // Seeding runs only after a successful spawn, with the same position, variant and seed.
    context.seeder.seed(worldX, resolvedY, variant, seed);
    return 1;
  }

  private static int tryTurret(Chunk chunk, long placementSeed, long typeSeed, int x, int y, Footprint footprint, SpawnChances chances,
      PlacementContext context) {
    // The roll is evaluated first, so the turret count is queried only when the roll passes. The
    // limit is inclusive: with a limit of 3, a count of 3 already blocks.
    if (context.sampler.sample(placementSeed) >= chances.turretChance || context.turretCount.getAsInt() >= chances.turretLimit) return 0;
    int resolvedY = resolveSurface(chunk, x, y, context);
    float worldX = (chunk.chunkX << 5) + x + 0.5f;
    // The test point sits at 52% of the turret height above the base.
    float worldY = resolvedY + footprint.turretHeight * 0.52f;
    if (!context.turretArea.isWithin(worldX, worldY, chances.turretRange, true)) return 0;
    if (context.turretBlocked.test(worldX, worldY)) return 0;
    // Turrets use their own footprint check rather than the shared one.
    if (!context.turretFootprint.canPlace(worldX, resolvedY, footprint.turretWidth, footprint.turretHeight)) return 0;
    return context.entitySpawner.spawn(EntityType.TURRET, worldX, resolvedY, footprint.turretWidth, footprint.turretHeight,
        context.turretSeed.resolve(typeSeed)) ? 1 : 0;
  }

  public static int tryContainer(Chunk chunk, long seed, int x, int y, float density, Footprint footprint, SpawnChances chances,
      PlacementContext context, boolean wide) {
    // With boxChanceWide 0.36 at density 1, wide is 0.36 * 0.90 = 0.324. Narrow with boxChance
    // 0.48 at density 2 is 0.96, which clamps to 0.92.
    float chance = wide
        ? clamp(chances.boxChanceWide * (0.90f * density), 0.05f, 0.84f)
        : clamp(chances.boxChance * density, 0.08f, 0.92f);
    // The clamp floors keep a chance even at density 0: 0.05 for wide and 0.08 for narrow.
    if (context.sampler.sample(seed) >= chance) return 0;
    int resolvedY = resolveSurface(chunk, x, y, context);
    float worldX = (chunk.chunkX << 5) + x + 0.5f;
    float worldY = resolvedY + footprint.boxHeight * 0.52f;
    // Unlike the plate and turret checks, the container area check passes false as its last flag.
    if (!context.boxArea.isWithin(worldX, worldY, chances.boxRange, false)) return 0;
    if (context.boxBlocked.test(worldX, worldY)) return 0;
    if (!context.footprintCheck.canPlace(worldX, resolvedY, footprint.boxWidth, footprint.boxHeight)) return 0;
    // The variant is picked only after every check passes.
    int variant = TileChooser.pickTile(seed, 3, 0, GameConstants.fluidsWithLava, GameConstants.poisonGases);
    return context.entitySpawner.spawn(EntityType.CONTAINER, worldX, resolvedY, footprint.boxWidth, footprint.boxHeight, variant) ? 1 : 0;
  }

  public static int clampedY(int baseCellX, long seed, int span, int center) {
    // The offset floorMod(seed, span) - center runs from -center to span-1-center. With span 9 and
    // center 4 that is -4..4, and anchor 28 plus 4 gives 32, which clamps to 29.
    return clampRange(baseCellX + Math.floorMod((int) seed, span) - center, 2, 29);
  }

  public static int resolveSurface(Chunk chunk, int x, int fallbackY, PlacementContext context) {
    int resolved = context.surfaceResolver.resolve(chunk, x);
    // Integer.MIN_VALUE is the resolver's no-surface marker, replaced here by the caller's
    // fallback row.
    return resolved == Integer.MIN_VALUE ? fallbackY : resolved;
  }

  /**
   * Only placeFeatures calls this. The public try methods and resolveSurface read context fields
   * directly, so direct callers must set the parts those methods use.
   */
  private static boolean hasAllParts(PlacementContext context) {
    return context != null
        && context.sampler != null
        && context.surfaceResolver != null
        && context.turretArea != null
        && context.plateArea != null
        && context.boxArea != null
        && context.turretBlocked != null
        && context.plateBlocked != null
        && context.boxBlocked != null
        && context.footprintCheck != null
        && context.turretFootprint != null
        && context.entitySpawner != null
        && context.objectSpawner != null
        && context.seeder != null
        && context.spawnerSeed != null
        && context.mineSeed != null
        && context.plateSeed != null
        && context.turretSeed != null
        && context.turretCount != null;
  }

  private static int clampRange(int value, int min, int max) {
    return Math.max(min, Math.min(max, value));
  }

  private static float clamp(float value, float min, float max) {
    return Math.max(min, Math.min(max, value));
  }

  @FunctionalInterface
  public interface SampleSource {
    /**
     * Its result is compared with a chance, and an attempt proceeds only when the result is
     * strictly below that chance.
     */
    double sample(long seed);
  }

  @FunctionalInterface
  public interface SurfaceResolver {
    int resolve(Chunk chunk, int x);
  }

  @FunctionalInterface
  public interface RegionCheck {
    boolean isWithin(float worldX, float worldY, float range, boolean ignoreMarkers);
  }

  @FunctionalInterface
  public interface PointTest {
    boolean test(float x, float y);
  }

  @FunctionalInterface
  public interface FootprintCheck {
    boolean canPlace(float centerX, float baseY, float width, float height);
  }

  @FunctionalInterface
  public interface EntitySpawner {
    boolean spawn(EntityType type, float centerX, float baseY, float width, float height, int variant);
  }

  @FunctionalInterface
  public interface ObjectSpawner {
    void spawn(float centerX, float baseY, float width, float height, long seed);
  }

  @FunctionalInterface
  public interface SpawnSeeder {
    void seed(float x, int y, int variant, long seed);
  }

  @FunctionalInterface
  public interface SeedResolver {
    /**
     * Turns a seed into the int variant passed to the entity spawner and, for plates, to the
     * seeder as well.
     */
    int resolve(long seed);
  }

  /**
   * Width and height pairs for each feature type, passed unchanged to the footprint checks and
   * spawners.
   */
  public static final class Footprint {
    public final float spawnerWidth;
    public final float spawnerHeight;
    public final float footWidth;
    public final float footHeight;
    public final float mineWidth;
    public final float mineHeight;
    public final float turretWidth;
    public final float turretHeight;
    public final float boxWidth;
    public final float boxHeight;
    public final float plateWidth;
    public final float plateHeight;

    public Footprint(float spawnerWidth, float spawnerHeight, float footWidth, float footHeight, float mineWidth, float mineHeight,
        float turretWidth, float turretHeight, float boxWidth, float boxHeight, float plateWidth, float plateHeight) {
      this.spawnerWidth = spawnerWidth;
      this.spawnerHeight = spawnerHeight;
      this.footWidth = footWidth;
      this.footHeight = footHeight;
      this.mineWidth = mineWidth;
      this.mineHeight = mineHeight;
      this.turretWidth = turretWidth;
      this.turretHeight = turretHeight;
      this.boxWidth = boxWidth;
      this.boxHeight = boxHeight;
      this.plateWidth = plateWidth;
      this.plateHeight = plateHeight;
    }
  }

  /**
   * Each chance is an exclusive upper bound for the sampled value. turretLimit caps the count from
   * turretCount, and the range fields go to the matching region checks.
   */
  public static final class SpawnChances {
    public final float baseChance;
    public final float spawnerChanceA;
    public final float spawnerChanceB;
    public final float mineChance;
    public final float plateChance;
    public final float turretChance;
    public final float boxChance;
    public final float boxChanceWide;
    public final int turretLimit;
    public final float turretRange;
    public final float plateRange;
    public final float boxRange;

    public SpawnChances(float baseChance, float spawnerChanceA, float spawnerChanceB, float mineChance, float plateChance, float turretChance,
        float boxChance, float boxChanceWide, int turretLimit, float turretRange, float plateRange, float boxRange) {
      this.baseChance = baseChance;
      this.spawnerChanceA = spawnerChanceA;
      this.spawnerChanceB = spawnerChanceB;
      this.mineChance = mineChance;
      this.plateChance = plateChance;
      this.turretChance = turretChance;
      this.boxChance = boxChance;
      this.boxChanceWide = boxChanceWide;
      this.turretLimit = turretLimit;
      this.turretRange = turretRange;
      this.plateRange = plateRange;
      this.boxRange = boxRange;
    }
  }

  /**
   * Mutable holder of the callbacks placement depends on; every field must be non-null or
   * placeFeatures returns 0.
   */
  public static final class PlacementContext {
    public SampleSource sampler;
    public SurfaceResolver surfaceResolver;
    public RegionCheck turretArea;
    public RegionCheck plateArea;
    public RegionCheck boxArea;
    public PointTest turretBlocked;
    public PointTest plateBlocked;
    public PointTest boxBlocked;
    public FootprintCheck footprintCheck;
    public FootprintCheck turretFootprint;
    public EntitySpawner entitySpawner;
    public ObjectSpawner objectSpawner;
    public SpawnSeeder seeder;
    public SeedResolver spawnerSeed;
    public SeedResolver mineSeed;
    public SeedResolver plateSeed;
    public SeedResolver turretSeed;
    public IntSupplier turretCount;
  }
}
