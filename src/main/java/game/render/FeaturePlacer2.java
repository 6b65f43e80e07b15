/*
 * Decides from a seed which entities to spawn on the surface of one chunk. It uses hooks injected
 * through a PlacementContext for sampling, surface lookup, area and overlap checks, fit tests and
 * spawning. placeAll picks a primary column, and only if that column has a surface does it run the
 * sub-feature set there and a weaker seeded set at a second column. Each placement rolls a chance
 * from the seed XORed with its own constant, runs its checks in order, and returns 1 only when the
 * entity is accepted, so the summed result counts spawns. Chunks are 32 tiles wide, and columns
 * fall in 2 to 29.
 */
package game.render;

import java.util.function.IntSupplier;

public final class FeaturePlacer2 {
    private FeaturePlacer2() {
    }

    public static int placeAll(Chunk chunk, long seed, float chunkTerrainDensity, PlacementSizes sizes, SpawnConfig config, PlacementContext context) {
        // Returns 0 when any hook is missing, since the placement methods call the hooks without
        // null checks.
        if (chunk == null || !isComplete(context)) {
            return 0;
        }
        int spawned = 0;
        // The column is 2 plus the low 32 bits of the shifted seed modulo 28, so it is always 2 to
        // 29; floorMod keeps negative ints in range. Example: seed 5120 shifts to 20, giving
        // column 22.
        int playerTileX = 2 + Math.floorMod((int)(seed >>> 8), Math.max(1, 28));
        int playerSurface = context.surfaceResolver.resolve(chunk, playerTileX);
        // Integer.MIN_VALUE means no surface; in that case neither the primary set nor the
        // secondary set is placed.
        if (playerSurface != Integer.MIN_VALUE) {
            spawned += placeSubFeatures(chunk, seed, playerTileX, playerSurface, chunkTerrainDensity, sizes, config, context);
            int secondaryTileX = 2 + Math.floorMod((int)(seed >>> 45), Math.max(1, 28));
            // The secondary set is skipped when the two columns coincide, so the two sets never
            // share a column.
            if (secondaryTileX != playerTileX) {
                int secondarySurface = context.surfaceResolver.resolve(chunk, secondaryTileX);
                if (secondarySurface != Integer.MIN_VALUE) {
                    spawned += placeSeeded(chunk, seed, secondaryTileX, secondarySurface, sizes, config, context);
                }
            }
        }
        return spawned;
    }

    private static int placeSubFeatures(Chunk chunk, long seed, int tileX, int surfaceY, float chunkTerrainDensity, PlacementSizes s, SpawnConfig config, PlacementContext context) {
        int spawned = 0;
        // The seed roll uses npcChance directly and counts as one spawn without asking the spawner
        // whether it succeeded.
        if (context.chanceSampler.sample(seed ^ 0x19F4B7A3L) < (double)config.npcChance) {
            // World x is chunkX*32 plus the column plus 0.5, the center of the column; y is the
            // raw surface value.
            context.seedSpawner.spawn((float)(chunk.chunkX * 32 + tileX) + 0.5f, surfaceY, s.npcSpawnX, s.npcSpawnY, seed ^ 0x19F4B7A3L);
            ++spawned;
        }
        // The NPC chance here is the fixed 0.45, not a config value, and the NPC uses the primary
        // column.
        spawned += FeaturePlacer2.placeNpc(chunk, seed ^ 0x7F32D19BL, seed ^ 0x732EC15FL, tileX, surfaceY, 0.45, s, config, context);
        // The turret, mine and plate placements below each take their own column from a different
        // seed shift, so they can land away from the primary column.
        spawned += FeaturePlacer2.placeNpcAt(chunk, seed ^ 0x5F9CB8D2L, seed ^ 0x42E3169DL, 2 + Math.floorMod((int)(seed >>> 24), Math.max(1, 28)), s, config, context, 1.0f);
        spawned += FeaturePlacer2.placeMine(chunk, seed ^ 0x22F7B491L, seed ^ 0x7DD41F3AL, 2 + Math.floorMod((int)(seed >>> 27), Math.max(1, 28)), s, config, context);
        spawned += FeaturePlacer2.placePressurePlate(chunk, seed ^ 0x34D9BC73L, 2 + Math.floorMod((int)(seed >>> 33), Math.max(1, 28)), s, config, context);
        // The container receives seed>>>31 as its column source; placeContainer derives the column
        // from it.
        return spawned += FeaturePlacer2.placeContainer(chunk, seed ^ 0x43E9AF17L, seed >>> 31, chunkTerrainDensity, s, config, context);
    }

    private static int placeSeeded(Chunk chunk, long seed, int tileX, int surfaceY, PlacementSizes s, SpawnConfig config, PlacementContext context) {
        int spawned = 0;
        // The secondary column uses weaker odds: 45% of npcChance for the seed roll, a fixed 0.6
        // for an NPC, and 0.55 times turretChance for a turret.
        if (context.chanceSampler.sample(seed ^ 0x4AF3C281L) < (double)(config.npcChance * 0.45f)) {
            context.seedSpawner.spawn((float)(chunk.chunkX * 32 + tileX) + 0.5f, surfaceY, s.npcSpawnX, s.npcSpawnY, seed ^ 0x4AF3C281L);
            ++spawned;
        }
        spawned += FeaturePlacer2.placeNpc(chunk, seed ^ 0x925DD431L, seed ^ 0x41C79AB5L, tileX, surfaceY, 0.6, s, config, context);
        spawned += FeaturePlacer2.placeTurret(chunk, seed ^ 0x5F5AC13BL, seed ^ 0x6672AD11L, tileX, surfaceY, s, config, context, 0.55f);
        return spawned;
    }

    /**
     * Rejects early when the roll reaches maxChance or when the live spawn count already meets the
     * limit. Both suppliers are read on every call. The range and overlap checks use the body's
     * center, surface plus half the NPC height, while the fit test and the spawn use the surface
     * y.
     */
    public static int placeNpc(Chunk chunk, long seed, long typeSeed, int tileX, int surfaceY, double maxChance, PlacementSizes s, SpawnConfig config, PlacementContext context) {
        if (context.chanceSampler.sample(seed) >= maxChance || context.spawnCount.getAsInt() >= context.spawnLimit.getAsInt()) {
            return 0;
        }
        float x = (float)(chunk.chunkX * 32 + tileX) + 0.5f;
        float y = (float)surfaceY + s.npcHeight * 0.5f;
        if (!context.npcArea.isWithin(x, y, config.npcRange, true)) {
            return 0;
        }
        if (context.npcBlocked.test(x, y)) {
            return 0;
        }
        if (!context.placeFit.canPlace(x, surfaceY, s.npcWidth, s.npcHeight)) {
            return 0;
        }
        // The variant comes from typeSeed, which is separate from the seed used for the chance
        // roll.
        return context.entitySpawner.spawn(EntityType.NPC, x, surfaceY, s.npcWidth, s.npcHeight, context.npcVariant.resolve(typeSeed)) ? 1 : 0;
    }

    private static int placeNpcAt(Chunk chunk, long seed, long typeSeed, int tileX, PlacementSizes s, SpawnConfig config, PlacementContext context, float spawnMul) {
        // Resolves the surface itself and then hands off to placeTurret with multiplier 1.0; if
        // there is no surface, nothing spawns.
        int surfaceY = context.surfaceResolver.resolve(chunk, tileX);
        if (surfaceY == Integer.MIN_VALUE) {
            return 0;
        }
        return FeaturePlacer2.placeTurret(chunk, seed, typeSeed, tileX, surfaceY, s, config, context, 1.0f);
    }

    public static int placeTurret(Chunk chunk, long seed, long typeSeed, int tileX, int surfaceY, PlacementSizes s, SpawnConfig config, PlacementContext context, float spawnMul) {
        // The chance scales with spawnMul; for example, turretChance 0.4 with multiplier 0.55
        // gives 0.22. The cap compares the turretLimit supplier with config.turretCap.
        if (context.chanceSampler.sample(seed) >= (double)(config.turretChance * spawnMul) || context.turretLimit.getAsInt() >= config.turretCap) {
            return 0;
        }
        float x = (float)(chunk.chunkX * 32 + tileX) + 0.5f;
        // The range and overlap checks use a point 52% of the way up the turret, not its midpoint.
        float y = (float)surfaceY + s.turretHeight * 0.52f;
        if (!context.turretArea.isWithin(x, y, config.turretRange, true)) {
            return 0;
        }
        if (context.turretBlocked.test(x, y)) {
            return 0;
        }
        if (!context.placeFit.canPlace(x, surfaceY, s.turretWidth, s.turretHeight)) {
            return 0;
        }
        return context.entitySpawner.spawn(EntityType.TURRET, x, surfaceY, s.turretWidth, s.turretHeight, context.turretVariant.resolve(typeSeed)) ? 1 : 0;
    }

    private static int placeMine(Chunk chunk, long seed, long typeSeed, int tileX, PlacementSizes s, SpawnConfig config, PlacementContext context) {
        // Mines roll before the surface lookup, so a failed roll costs no lookup. They skip the
        // range and overlap checks and use only mineFit.
        if (context.chanceSampler.sample(seed) >= (double)config.mineChance) {
            return 0;
        }
        int surfaceY = context.surfaceResolver.resolve(chunk, tileX);
        if (surfaceY == Integer.MIN_VALUE) {
            return 0;
        }
        float x = (float)(chunk.chunkX * 32 + tileX) + 0.5f;
        if (!context.mineFit.canPlace(x, surfaceY, s.mineWidth, s.mineHeight)) {
            return 0;
        }
        return context.entitySpawner.spawn(EntityType.MINE, x, surfaceY, s.mineWidth, s.mineHeight, context.mineVariant.resolve(typeSeed)) ? 1 : 0;
    }

    private static int placePressurePlate(Chunk chunk, long seed, int tileX, PlacementSizes s, SpawnConfig config, PlacementContext context) {
        if (context.chanceSampler.sample(seed) >= (double)config.plateChance) {
            return 0;
        }
        int surfaceY = context.surfaceResolver.resolve(chunk, tileX);
        if (surfaceY == Integer.MIN_VALUE) {
            return 0;
        }
        float x = (float)(chunk.chunkX * 32 + tileX) + 0.5f;
        float y = (float)surfaceY + s.plateHeight * 0.5f;
        // The variant is resolved from the same seed as the chance roll, before the checks, and is
        // reused in the seed record.
        int variant = context.pressureVariant.resolve(seed);
        if (!context.pressureArea.isWithin(x, y, config.plateRange, true)) {
            return 0;
        }
        if (context.pressureBlocked.test(x, y)) {
            return 0;
        }
        // Plates, like mines and containers, are fit-tested with mineFit rather than placeFit.
        if (!context.mineFit.canPlace(x, surfaceY, s.plateWidth, s.plateHeight)) {
            return 0;
        }
        // The plate's seed is recorded only after the spawner accepts the plate.
        if (context.entitySpawner.spawn(EntityType.PRESSURE_PLATE, x, surfaceY, s.plateWidth, s.plateHeight, variant)) {
            context.seedRecorder.seed(x, surfaceY, variant, seed);
            return 1;
        }
        return 0;
    }

    private static int placeContainer(Chunk chunk, long seed, long typeSeed, float chunkTerrainDensity, PlacementSizes s, SpawnConfig config, PlacementContext context) {
        // The chance scales with terrain density and is held to 0.06 to 0.7. For example, 0.4 *
        // 2.0 = 0.8 becomes 0.7, and 0.4 * 0.1 = 0.04 becomes 0.06.
        float containerChance = clamp(config.containerChance * chunkTerrainDensity, 0.06f, 0.7f);
        if (context.chanceSampler.sample(seed) >= (double)containerChance) {
            return 0;
        }
        // The column comes from typeSeed (seed>>>31 from placeSubFeatures) and again falls in 2 to
        // 29.
        int tileX = 2 + Math.floorMod((int)typeSeed, Math.max(1, 28));
        int surfaceY = context.surfaceResolver.resolve(chunk, tileX);
        if (surfaceY == Integer.MIN_VALUE) {
            return 0;
        }
        float x = (float)(chunk.chunkX * 32 + tileX) + 0.5f;
        float y = (float)surfaceY + s.containerHeight * 0.5f;
        // Unlike the other range checks, this one passes false for the inclusive flag.
        if (!context.containerArea.isWithin(x, y, config.containerRange, false)) {
            return 0;
        }
        if (context.containerBlocked.test(x, y)) {
            return 0;
        }
        if (!context.mineFit.canPlace(x, surfaceY, s.containerWidth, s.containerHeight)) {
            return 0;
        }
        // The spawn variant is a tile picked by TileChooser from the seed, not a value from a
        // VariantResolver.
        int tile = TileChooser.pickTile(seed, 3, 0, GameConstants.fluidsWithLava, GameConstants.poisonGases);
        return context.entitySpawner.spawn(EntityType.CONTAINER, x, surfaceY, s.containerWidth, s.containerHeight, tile) ? 1 : 0;
    }

    private static boolean isComplete(PlacementContext context) {
        // Checks all 22 hooks of the context; sizes and config are not checked here.
        return context != null && context.chanceSampler != null && context.surfaceResolver != null && context.npcArea != null && context.turretArea != null && context.pressureArea != null && context.containerArea != null && context.npcBlocked != null && context.turretBlocked != null && context.pressureBlocked != null && context.containerBlocked != null && context.mineFit != null && context.placeFit != null && context.entitySpawner != null && context.seedSpawner != null && context.seedRecorder != null && context.npcVariant != null && context.turretVariant != null && context.mineVariant != null && context.pressureVariant != null && context.spawnCount != null && context.spawnLimit != null && context.turretLimit != null;
    }

    // The bounds are fixed at 0.06..0.7; min and max are not used.
    private static float clamp(float value, float min, float max) {
        return Math.max(0.06f, Math.min(0.7f, value));
    }

    @FunctionalInterface
    public static interface ChanceSampler {
        /**
         * Callers go ahead only when the result is below the chance threshold they compare it
         * with.
         */
        public double sample(long seed);
    }

    @FunctionalInterface
    public static interface VariantResolver {
        public int resolve(long seed);
    }

    @FunctionalInterface
    public static interface SurfaceResolver {
        /**
         * Returns the surface y for a column, or Integer.MIN_VALUE when there is none; every
         * caller checks for that value.
         */
        public int resolve(Chunk chunk, int tileX);
    }

    @FunctionalInterface
    public static interface RangeChecker {
        /**
         * inclusive is true for the NPC, turret and plate checks and false for containers.
         */
        public boolean isWithin(float x, float y, float range, boolean inclusive);
    }

    @FunctionalInterface
    public static interface OverlapTest {
        /**
         * A true result blocks the placement.
         */
        public boolean test(float x, float y);
    }

    @FunctionalInterface
    public static interface PlacementFit {
        public boolean canPlace(float x, float y, float width, float height);
    }

    @FunctionalInterface
    public static interface EntitySpawner {
        /**
         * Returns whether the entity was spawned; only true adds to the spawned total.
         */
        public boolean spawn(EntityType type, float x, float y, float width, float height, int variant);
    }

    @FunctionalInterface
    public static interface SeedSpawner {
        /**
         * The size arguments receive npcSpawnX and npcSpawnY from PlacementSizes.
         */
        public void spawn(float x, float y, float sizeX, float sizeY, long seed);
    }

    @FunctionalInterface
    public static interface SeedRecorder {
        /**
         * Called only after a pressure plate has spawned successfully.
         */
        public void seed(float x, int y, int variant, long seed);
    }

    /**
     * The chances are thresholds compared with the sampled roll, the ranges go to
     * RangeChecker.isWithin, and turretCap bounds the turretLimit supplier.
     */
    public static final class SpawnConfig {
        public final float npcChance;
        public final float turretChance;
        public final float mineChance;
        public final float plateChance;
        public final float containerChance;
        public final int turretCap;
        public final float npcRange;
        public final float turretRange;
        public final float plateRange;
        public final float containerRange;

        public SpawnConfig(float npcChance, float turretChance, float mineChance, float plateChance, float containerChance, int turretCap, float npcRange, float turretRange, float plateRange, float containerRange) {
            this.npcChance = npcChance;
            this.turretChance = turretChance;
            this.mineChance = mineChance;
            this.plateChance = plateChance;
            this.containerChance = containerChance;
            this.turretCap = turretCap;
            this.npcRange = npcRange;
            this.turretRange = turretRange;
            this.plateRange = plateRange;
            this.containerRange = containerRange;
        }
    }

    /**
     * The width and height pairs go to the fit tests and spawners; the heights also set the check
     * point above the surface.
     */
    public static final class PlacementSizes {
        public final float npcSpawnX;
        public final float npcSpawnY;
        public final float npcWidth;
        public final float npcHeight;
        public final float turretWidth;
        public final float turretHeight;
        public final float mineWidth;
        public final float mineHeight;
        public final float containerWidth;
        public final float containerHeight;
        public final float plateWidth;
        public final float plateHeight;

        public PlacementSizes(float npcSpawnX, float npcSpawnY, float npcWidth, float npcHeight, float turretWidth, float turretHeight, float mineWidth, float mineHeight, float containerWidth, float containerHeight, float plateWidth, float plateHeight) {
            this.npcSpawnX = npcSpawnX;
            this.npcSpawnY = npcSpawnY;
            this.npcWidth = npcWidth;
            this.npcHeight = npcHeight;
            this.turretWidth = turretWidth;
            this.turretHeight = turretHeight;
            this.mineWidth = mineWidth;
            this.mineHeight = mineHeight;
            this.containerWidth = containerWidth;
            this.containerHeight = containerHeight;
            this.plateWidth = plateWidth;
            this.plateHeight = plateHeight;
        }
    }

    /**
     * Every field must be set, or placeAll returns 0 without placing anything. The fields are
     * public and mutable.
     */
    public static final class PlacementContext {
        public ChanceSampler chanceSampler;
        public SurfaceResolver surfaceResolver;
        public RangeChecker npcArea;
        public RangeChecker turretArea;
        public RangeChecker pressureArea;
        public RangeChecker containerArea;
        public OverlapTest npcBlocked;
        public OverlapTest turretBlocked;
        public OverlapTest pressureBlocked;
        public OverlapTest containerBlocked;
        public PlacementFit mineFit;
        public PlacementFit placeFit;
        public EntitySpawner entitySpawner;
        public SeedSpawner seedSpawner;
        public SeedRecorder seedRecorder;
        public VariantResolver npcVariant;
        public VariantResolver turretVariant;
        public VariantResolver mineVariant;
        public VariantResolver pressureVariant;
        /**
         * spawnCount and spawnLimit together cap NPC placement.
         */
        public IntSupplier spawnCount;
        public IntSupplier spawnLimit;
        public IntSupplier turretLimit;
    }
}
