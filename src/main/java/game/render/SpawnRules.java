/*
 * Decides whether and where to spawn things in one chunk per tick. There are five entry points,
 * each taking a chunk, an immutable context of constants and callbacks, and a caller-owned map
 * from a chunk key to the last time slot handled. Most entry points divide a time or seed value by
 * a window to get a slot, record that slot under the chunk's key, and skip the chunk while the
 * slot is unchanged. They then hash chunk coordinates with the slot into seeds, which drive the
 * callbacks that sample, test and place. findSurface serves only trySpawnSurface's water path.
 */
package game.render;

import java.util.HashMap;
import java.util.Map;
import java.util.function.IntBinaryOperator;
import java.util.function.IntSupplier;

/** Context holders and decision helpers for per-chunk spawn ticks. */
public final class SpawnRules {
   /**
    * Holds only static members, so it is never instantiated.
    */
   private SpawnRules() {}

   /**
    * Receives an offset or slot chosen by a roll plus a seed, and returns true when something was
    * placed; callers use a true result to skip their fallback attempts.
    */
   @FunctionalInterface
   public interface Attempter {
      boolean attempt(Chunk chunk, int condition, long seed);
   }

   /**
    * Used as PrimaryContext.onSpawn, whose result trySpawnPrimary ignores.
    */
   @FunctionalInterface
   public interface ChunkAttempter {
      boolean attempt(Chunk chunk, long seed);
   }

   /**
    * Gives the surface height for a local column in trySpawnSurface; a non-finite result, or one
    * at or below the float value of Integer.MIN_VALUE, makes that try skip.
    */
   @FunctionalInterface
   public interface HeightResolver {
      float resolve(Chunk chunk, int offset);
   }

   /**
    * Gives the ground row for a local column in trySpawnGroup; Integer.MIN_VALUE means the column
    * has no usable ground and the try is skipped.
    */
   @FunctionalInterface
   public interface IntResolver {
      int resolve(Chunk chunk, int offset);
   }

   /**
    * Maps a seed to a value that callers compare against fractional thresholds such as 0.35, 0.54
    * and 0.92, so equal seeds give equal decisions.
    */
   @FunctionalInterface
   public interface Sampler {
      double sample(long seed);
   }

   /**
    * Turns chunk coordinates into the key that each entry point uses in the slot map.
    */
   @FunctionalInterface
   public interface Hasher {
      long apply(int x, int y);
   }

   /**
    * Reports how many spawns a chunk already holds; callers compare it with a target or group size
    * and call it again after placing.
    */
   @FunctionalInterface
   public interface Counter {
      int count(int x, int y);
   }

   /**
    * In trySpawnCreature, filterA must return true to continue and filterB must return false; in
    * trySpawnSurface the filter must return true.
    */
   @FunctionalInterface
   public interface ChunkFilter {
      boolean test(Chunk chunk);
   }

   /**
    * In trySpawnFlower and trySpawnGroup the chunk filter must be present and return true,
    * otherwise the call stops.
    */
   @FunctionalInterface
   public interface ChunkPredicate {
      boolean test(Chunk chunk);
   }

   /**
    * Called with a chunk key and a window or salt; a false result ends the entry point early.
    */
   @FunctionalInterface
   public interface PairTest {
      boolean test(long value, long salt);
   }

   /**
    * In trySpawnCreature it gates recording the slot for a chunk that is already full, and gets
    * the key, window and minCount.
    */
   @FunctionalInterface
   public interface TripleTest {
      boolean test(long key, long window, int limit);
   }

   /**
    * Tests the game time, clamped at zero, in trySpawnFlower; a null test also stops the call.
    */
   @FunctionalInterface
   public interface LongTest {
      boolean test(long value);
   }

   /**
    * When present, replaces Density.isDense as the vacancy check in trySpawnCreature.
    */
   @FunctionalInterface
   public interface LongIntTest {
      boolean test(long seed, int x, int y);
   }

   /**
    * Gets the rounded world x of the sampled column; the result "WATER" marks the surface spawn as
    * hostile.
    */
   @FunctionalInterface
   public interface NameResolver {
      String resolve(int chunkX);
   }

   /**
    * Chooses the creature name from the same roll seed that chose the column.
    */
   @FunctionalInterface
   public interface NameSelector {
      String select(long seed);
   }

   /**
    * Returns true when the spawn happened, which is the only thing that raises the occupied count
    * in trySpawnGroup.
    */
   @FunctionalInterface
   public interface NameSpawner {
      boolean spawn(String creatureName, float worldX, float worldY, int salt);
   }

   /**
    * Gets the world x, the surface y, the two size values and the kind index chosen in
    * trySpawnSurface.
    */
   @FunctionalInterface
   public interface Spawner {
      void spawn(float x, float y, float width, float height, int index);
   }

   /**
    * testA must return true and testB must return false for a candidate point to be used.
    */
   @FunctionalInterface
   public interface FloatPairTest {
      boolean test(float a, float b);
   }

   /**
    * Used as testC in trySpawnGroup with the reach as third argument; a true result rejects the
    * point.
    */
   @FunctionalInterface
   public interface FloatTripleTest {
      boolean test(float a, float b, float c);
   }

   /**
    * Gets the two gauge readings and a per-try seed, and returns true when a spawn was placed.
    */
   @FunctionalInterface
   public interface SpawnAttempt {
      boolean attempt(Chunk chunk, float condition, float gravity, long seed);
   }

   /**
    * Maps the kind index, which is 0 to 3, or 4 for hostile spawns, to a size value.
    */
   @FunctionalInterface
   public interface FloatResolver {
      float resolve(int index);
   }

   /**
    * Read once per call, before the placement loop, so every try sees the same reading.
    */
   @FunctionalInterface
   public interface FloatSupplier {
      float get();
   }

   /** Rates a spot for a body of the given size; findSurface wants 0.35 or more. */
   @FunctionalInterface
   public interface Scorer {
      float sample(float x, float y, float w, float h);
   }

   /**
    * Gets the gauge readings and the seed derived from the chunk and the slot, once per chunk and
    * slot.
    */
   @FunctionalInterface
   public interface SpawnAction {
      void run(Chunk chunk, float condition, float gravity, long seed);
   }

   /**
    * Settings for trySpawnPrimary; AlertRules.canAlert receives source, world, biomes and the
    * count bounds before anything else is read.
    */
   public static final class PrimaryContext {
      public final Object source;
      public final Player world;
      public final Difficulty biomes;
      public final int minCount;
      public final int maxCount;
      public final int threshold;
      public final float density;
      public final long seedA;
      /**
       * Divides seedA into the slot, so a chunk rolls again only when seedA crosses a multiple of
       * 300.
       */
      public final long window;
      public final long salt;
      public final int radius;
      public final float chanceLow;
      public final float chanceHigh;
      public final Sampler sampler;
      public final Hasher keyFn;
      public final Counter counter;
      public final ChunkAttempter onSpawn;
      public final Attempter placer;

      public PrimaryContext(
         Object source,
         Player world,
         Difficulty biomes,
         int minCount,
         int maxCount,
         int threshold,
         float density,
         long seedA,
         long window,
         long salt,
         int radius,
         float chanceLow,
         float chanceHigh,
         Sampler sampler,
         Hasher keyFn,
         Counter counter,
         ChunkAttempter onSpawn,
         Attempter placer
      ) {
         this.source = source;
         this.world = world;
         this.biomes = biomes;
         this.minCount = minCount;
         this.maxCount = maxCount;
         this.threshold = threshold;
         this.density = density;
         this.seedA = seedA;
         // window and radius are fixed; the passed values are ignored
         this.window = 300L;
         this.salt = salt;
         // Passed to SpawnRoll.rollSpawn together with the chunk's current count and the two
         // chances.
         this.radius = 32;
         this.chanceLow = chanceLow;
         this.chanceHigh = chanceHigh;
         this.sampler = sampler;
         this.keyFn = keyFn;
         this.counter = counter;
         this.onSpawn = onSpawn;
         this.placer = placer;
      }
   }

   /**
    * Settings for trySpawnSecondary; here window is an int passed to AlertRules.canNotify, while
    * seedB is the slot divisor.
    */
   public static final class SecondaryContext {
      public final Object source;
      public final Player world;
      public final Difficulty biomes;
      public final int minCount;
      public final int window;
      public final long seedA;
      public final long seedB;
      public final long salt;
      public final int radius;
      public final float chanceLow;
      public final float chanceHigh;
      public final Sampler sampler;
      public final Hasher keyFn;
      public final Counter counter;
      public final Attempter first;
      public final Attempter second;

      public SecondaryContext(
         Object source,
         Player world,
         Difficulty biomes,
         int minCount,
         int window,
         long seedA,
         long seedB,
         long salt,
         int radius,
         float chanceLow,
         float chanceHigh,
         Sampler sampler,
         Hasher keyFn,
         Counter counter,
         Attempter first,
         Attempter second
      ) {
         this.source = source;
         this.world = world;
         this.biomes = biomes;
         this.minCount = minCount;
         // window, seedB and radius are fixed; the passed values are ignored
         this.window = 36;
         this.seedA = seedA;
         this.seedB = 280L;
         this.salt = salt;
         this.radius = 32;
         this.chanceLow = chanceLow;
         this.chanceHigh = chanceHigh;
         this.sampler = sampler;
         this.keyFn = keyFn;
         this.counter = counter;
         this.first = first;
         this.second = second;
      }
   }

   /**
    * Settings for trySpawnCreature. The fields are package-private, unlike those of the other
    * contexts, and the constructor stores onTick before tickSupplier.
    */
   public static final class CreatureContext {
      final Object source;
      final Player world;
      final long timeA;
      final long seedA;
      final long window;
      final long salt;
      /**
       * Passed to spawnerB as the limit when a full chunk's slot is about to be recorded.
       */
      final int minCount;
      /**
       * The tick supplier reaching maxTicks - 2, which is 358, triggers onTick and a recount.
       */
      final int maxTicks;
      /**
       * In a chunk that is not vacant, a sample above 0.54 stops the spawn for this call.
       */
      final double threshold;
      final Sampler sampler;
      final Hasher keyFn;
      final ChunkFilter filterA;
      final PairTest testB;
      final TripleTest spawnerB;
      final ChunkFilter filterB;
      final LongIntTest test3;
      final Counter counter;
      final IntSupplier tickSupplier;
      final FloatSupplier gauge1;
      final SpawnAttempt attemptA;
      final FloatSupplier gauge2;
      final SpawnAttempt attemptB;
      final Runnable onTick;

      public CreatureContext(
         Object source,
         Player world,
         long timeA,
         long seedA,
         long window,
         long salt,
         int minCount,
         int maxTicks,
         double threshold,
         Sampler sampler,
         Hasher keyFn,
         ChunkFilter filterA,
         PairTest testB,
         TripleTest spawnerB,
         ChunkFilter filterB,
         LongIntTest test3,
         Counter counter,
         IntSupplier tickSupplier,
         Runnable onTick,
         FloatSupplier gauge1,
         FloatSupplier gauge2,
         SpawnAttempt attemptA,
         SpawnAttempt attemptB
      ) {
         this.source = source;
         this.world = world;
         this.timeA = timeA;
         this.seedA = seedA;
         // window, salt, minCount, maxTicks and threshold are fixed; the passed values are ignored
         this.window = 430L;
         this.salt = 6L;
         this.minCount = 8;
         this.maxTicks = 360;
         this.threshold = 0.5400000214576721;
         this.sampler = sampler;
         this.keyFn = keyFn;
         this.filterA = filterA;
         this.testB = testB;
         this.spawnerB = spawnerB;
         this.filterB = filterB;
         this.test3 = test3;
         this.counter = counter;
         this.onTick = onTick;
         this.tickSupplier = tickSupplier;
         this.gauge1 = gauge1;
         this.attemptA = attemptA;
         this.gauge2 = gauge2;
         this.attemptB = attemptB;
      }
   }

   /**
    * Settings for trySpawnSurface. size feeds the local column picks, but the water scan and
    * findSurface use shifts by 5 and 32 rows directly, so the two agree only while size stays 32.
    */
   public static final class SurfaceContext {
      final Object source;
      final Player world;
      final long seedA;
      final long window;
      final long salt;
      final int size;
      final int minY;
      /**
       * Together with maxX, gates the call: it stops when minY is 18 or more, unless the spot is
       * hostile and minX is below 1.
       */
      final int maxY;
      final int minX;
      final int maxX;
      /**
       * Spawn chance for hostile spots, raised to at least 0.22 when minX is below maxX; chanceB
       * applies otherwise.
       */
      final float chanceA;
      final float chanceB;
      final Sampler sampler;
      final Hasher keyFn;
      final ChunkFilter filter;
      final PairTest lookup;
      final NameResolver names;
      final IntBinaryOperator operator;
      final FloatResolver heightA;
      final FloatResolver heightB;
      final HeightResolver heightFn;
      final FloatPairTest testA;
      final FloatPairTest testB;
      final SpawnPlacer.PlacementCheck tileChecker;
      final Scorer tileSelector;
      final Spawner spawner;

      public SurfaceContext(
         Object source,
         Player world,
         long seedA,
         long window,
         long salt,
         int size,
         int minY,
         int maxY,
         int minX,
         int maxX,
         float chanceA,
         float chanceB,
         Sampler sampler,
         Hasher keyFn,
         ChunkFilter filter,
         PairTest lookup,
         NameResolver names,
         IntBinaryOperator operator,
         FloatResolver heightA,
         FloatResolver heightB,
         HeightResolver heightFn,
         FloatPairTest testA,
         FloatPairTest testB,
         SpawnPlacer.PlacementCheck tileChecker,
         Scorer tileSelector,
         Spawner spawner
      ) {
         this.source = source;
         this.world = world;
         this.seedA = seedA;
         // window, size, maxY, maxX and both chances are fixed; the passed values are ignored
         this.window = 460L;
         this.salt = salt;
         this.size = 32;
         this.minY = minY;
         this.maxY = 18;
         this.minX = minX;
         this.maxX = 1;
         this.chanceA = 0.12F;
         this.chanceB = 0.09F;
         this.sampler = sampler;
         this.keyFn = keyFn;
         this.filter = filter;
         this.lookup = lookup;
         this.names = names;
         this.operator = operator;
         this.heightA = heightA;
         this.heightB = heightB;
         this.heightFn = heightFn;
         this.testA = testA;
         this.testB = testB;
         this.tileChecker = tileChecker;
         this.tileSelector = tileSelector;
         this.spawner = spawner;
      }
   }

   /**
    * Settings for trySpawnGroup; a group of 2 to 4 spawns is chosen per chunk and slot.
    */
   public static final class GroupContext {
      public final Object source;
      public final Player world;
      public final long timeA;
      public final long seedA;
      public final long window;
      public final int maxTicks;
      public final int minGroup;
      public final int maxGroup;
      public final int size;
      /**
       * Lifts the test point above the ground row by offset * 0.52, while the spawn itself uses
       * the ground row.
       */
      public final float offset;
      /**
       * Tries whose sample exceeds 0.92 are skipped, so most tries go on to column checks.
       */
      public final float threshold;
      /**
       * Passed as the third argument to testC; a true result rejects the point.
       */
      public final float reach;
      public final Hasher keyFn;
      public final PairTest test;
      public final ChunkPredicate filter;
      public final IntSupplier ticks;
      public final Runnable onTick;
      public final Counter counter;
      public final Sampler sampler;
      public final IntResolver resolver;
      public final FloatPairTest testA;
      public final FloatPairTest testB;
      public final FloatTripleTest testC;
      public final NameSelector nameSelector;
      public final NameSpawner nameSpawner;

      public GroupContext(
         Object source,
         Player world,
         long timeA,
         long seedA,
         long window,
         int maxTicks,
         int minGroup,
         int maxGroup,
         int size,
         float offset,
         float threshold,
         float reach,
         Hasher keyFn,
         PairTest test,
         ChunkPredicate filter,
         IntSupplier ticks,
         Runnable onTick,
         Counter counter,
         Sampler sampler,
         IntResolver resolver,
         FloatPairTest testA,
         FloatPairTest testB,
         FloatTripleTest testC,
         NameSelector nameSelector,
         NameSpawner nameSpawner
      ) {
         this.source = source;
         this.world = world;
         this.timeA = timeA;
         this.seedA = seedA;
         // window, tick limit, group bounds, size, threshold and reach are fixed; the passed values are ignored
         this.window = 680L;
         this.maxTicks = 360;
         this.minGroup = 2;
         this.maxGroup = 4;
         this.size = 32;
         this.offset = offset;
         this.threshold = 0.92F;
         this.reach = 14.0F;
         this.keyFn = keyFn;
         this.test = test;
         this.filter = filter;
         this.ticks = ticks;
         this.onTick = onTick;
         this.counter = counter;
         this.sampler = sampler;
         this.resolver = resolver;
         this.testA = testA;
         this.testB = testB;
         this.testC = testC;
         this.nameSelector = nameSelector;
         this.nameSpawner = nameSpawner;
      }
   }

   /**
    * Settings for trySpawnFlower; window1 is the test window for keys the map has not seen, and
    * window is used for known keys and for the slot.
    */
   public static final class FlowerContext {
      public final Object source;
      public final Player world;
      public final long timeA;
      public final long seedA;
      public final long window1;
      public final long window;
      public final int maxTicks;
      public final LongTest filter;
      public final PairTest test;
      public final ChunkPredicate chunkFilter;
      public final IntSupplier ticks;
      public final Runnable onTick;
      public final FloatSupplier gauge1;
      public final FloatSupplier gauge2;
      public final SpawnAction action;
      public final Hasher keyFn;

      public FlowerContext(
         Object source,
         Player world,
         long timeA,
         long seedA,
         long window1,
         long window,
         int maxTicks,
         Hasher keyFn,
         LongTest filter,
         PairTest test,
         ChunkPredicate chunkFilter,
         IntSupplier ticks,
         Runnable onTick,
         FloatSupplier gauge1,
         FloatSupplier gauge2,
         SpawnAction action
      ) {
         this.source = source;
         this.world = world;
         this.timeA = timeA;
         this.seedA = seedA;
         // both windows and the tick limit are fixed; the passed values are ignored
         this.window1 = 1L;
         this.window = 720L;
         this.maxTicks = 360;
         this.keyFn = keyFn;
         this.filter = filter;
         this.test = test;
         this.chunkFilter = chunkFilter;
         this.ticks = ticks;
         this.onTick = onTick;
         this.gauge1 = gauge1;
         this.gauge2 = gauge2;
         this.action = action;
      }
   }

   /**
    * Returns the caller's map, creating one when null is passed after the alert gate, and returns
    * the passed map unchanged when the gate fails.
    */
   public static Map<Long, Long> trySpawnPrimary(Chunk chunk, PrimaryContext ctx, Map<Long, Long> billing) {
      // When the gate fails, no map is created, so a null map stays null.
      if (!AlertRules.canAlert(chunk, ctx.source, ctx.world, ctx.biomes, ctx.minCount, ctx.maxCount)) {
         return billing;
      }

      int i = chunk.chunkX;
      int k = chunk.chunkY;
      // SpawnRoll.divide turns seedA and the fixed window of 300 into the slot recorded for this
      // chunk.
      long slot = SpawnRoll.divide(ctx.seedA, ctx.window);
      long key = ctx.keyFn.apply(i, k);
      Map<Long, Long> tier = billing == null ? new HashMap<Long, Long>() : billing;
      // The rest runs only when SpawnRoll.recordIfChanged returns true for this key and slot in
      // the map.
      if (!SpawnRoll.recordIfChanged(tier, key, slot)) {
         return tier;
      }

      // The current count feeds rollSpawn, so a chunk's existing spawns can shape the roll.
      int count = ctx.counter.count(i, k);
      // The mixed seed depends on the salt, both coordinates and the slot, so the same chunk in
      // the same slot always yields the same rolls.
      long mixed = AlertRules.mixSeedA(ctx.salt, i, k, slot);
      double sample = ctx.sampler.sample(mixed);
      // The extra sample uses a different xor of the mixed seed, so this roll is drawn apart from
      // the main sample; onSpawn's result is not used.
      if (SpawnRoll.shouldRoll(ctx.minCount, ctx.threshold, ctx.sampler.sample(mixed ^ 0x1f29b64dL), ctx.density)) {
         ctx.onSpawn.attempt(chunk, mixed ^ 0x2f1ba9cdL);
      }

      SpawnRoll.RollResult roll = SpawnRoll.rollSpawn(mixed, sample, count, ctx.radius, ctx.chanceLow, ctx.chanceHigh);
      if (!roll.primaryFlag) {
         return tier;
      }

      // The secondary offset is tried only when placement at the primary offset fails and the roll
      // set its secondary flag.
      if (!ctx.placer.attempt(chunk, roll.primaryOffset, mixed ^ 0x2f1ba9cdL) && roll.secondaryFlag) {
         ctx.placer.attempt(chunk, roll.secondaryOffset, mixed ^ 0x4bc2d3e7L);
      }
      return tier;
   }

   /**
    * Same flow as trySpawnPrimary, but uses canNotify, DifficultyRules helpers and mixSeedB, and
    * has two placers instead of one.
    */
   public static Map<Long, Long> trySpawnSecondary(Chunk chunk, SecondaryContext ctx, Map<Long, Long> billing) {
      if (!AlertRules.canNotify(chunk, ctx.source, ctx.world, ctx.biomes, ctx.minCount, ctx.window)) {
         return billing;
      }

      int i = chunk.chunkX;
      int k = chunk.chunkY;
      // With seedB fixed at 280, the slot changes each time seedA crosses a multiple of 280.
      long slot = DifficultyRules.safeDivide(ctx.seedA, ctx.seedB);
      long key = ctx.keyFn.apply(i, k);
      Map<Long, Long> tier = billing == null ? new HashMap<Long, Long>() : billing;
      if (!DifficultyRules.putIfChanged(tier, key, slot)) {
         return tier;
      }

      // Only chunks whose counter reads zero go on to roll; the slot is already recorded at this
      // point.
      if (ctx.counter.count(i, k) > 0) {
         return tier;
      }

      long mixed = AlertRules.mixSeedB(ctx.salt, i, k, slot);
      double sample = ctx.sampler.sample(mixed);
      DifficultyRules.RollResult roll = DifficultyRules.rollSpawn(sample, mixed, ctx.radius, ctx.chanceLow, ctx.chanceHigh);
      if (!roll.active) {
         return tier;
      }

      // Order: first, then second, at the primary slot; only if both fail and the roll is doubled,
      // first, then second, at the secondary slot. A success at any step stops the chain, and each
      // call gets its own seed.
      if (!ctx.first.attempt(chunk, roll.primarySlot, mixed ^ 0x38f11ac5L)
         && !ctx.second.attempt(chunk, roll.primarySlot, mixed ^ 0x59c2d4e1L)
         && roll.doubled) {
         if (!ctx.first.attempt(chunk, roll.secondarySlot, mixed ^ 0x24d5baf3L)) {
            ctx.second.attempt(chunk, roll.secondarySlot, mixed ^ 0x14f39bc7L);
         }
      }
      return tier;
   }

   /**
    * Tops a chunk up to a density-based target of 1 to 3 spawns, records the slot once the chunk
    * is full, and drops the key when it stays short.
    */
   public static Map<Long, Long> trySpawnCreature(Chunk chunk, CreatureContext ctx, Map<Long, Long> billing) {
      if (chunk == null || ctx.source == null || ctx.world == null || ctx.world.isDead()) {
         return billing;
      }
      // A null filterA lets every chunk through.
      if (ctx.filterA != null && !ctx.filterA.test(chunk)) {
         return billing;
      }

      long key = ctx.keyFn.apply(chunk.chunkX, chunk.chunkY);
      Map<Long, Long> ledger = billing == null ? new HashMap<Long, Long>() : billing;
      float streams = Density.densityAt(ctx.seedA, chunk.chunkX, chunk.chunkY, ctx.sampler::sample);
      boolean surface = chunk.chunkY <= 0;
      // Example: streams 1.5 gives a roof of 2 on the surface and 1 below it; streams 1.2 gives 1;
      // streams 0.8 gives 0. The target is then roof + 1.
      int roof = streams >= 1.4F ? (surface ? 2 : 1) : (streams >= 1.0F ? 1 : 0);
      int target = Math.max(1, roof + 1);
      int count = ctx.counter.count(chunk.chunkX, chunk.chunkY);
      // The window is at least 1 to avoid division by zero, and negative times clamp to slot 0;
      // for example, timeA 1000 with window 430 gives slot 2.
      long slot = Math.max(0L, ctx.timeA / Math.max(1L, ctx.window));
      Long ledgered = ledger.get(key);
      // A chunk already at its target spawns nothing. The slot is recorded only if spawnerB allows
      // it, or is absent, and the stored slot differs.
      if (count >= target) {
         if ((ctx.spawnerB == null || ctx.spawnerB.test(key, ctx.window, ctx.minCount))
            && (ledgered == null || ledgered != slot)) {
            ledger.put(key, slot);
         }
         return ledger;
      }

      if (ctx.testB != null && !ctx.testB.test(key, ctx.salt)) {
         return ledger;
      }
      // Unlike filterA, a true result from filterB excludes the chunk.
      if (ctx.filterB != null && ctx.filterB.test(chunk)) {
         return ledger;
      }

      // A vacant chunk skips the threshold roll below; a non-vacant chunk continues only when its
      // roll is at most 0.54.
      boolean vacant = ctx.test3 != null
         ? ctx.test3.test(ctx.seedA, chunk.chunkX, chunk.chunkY)
         : Density.isDense(ctx.seedA, chunk.chunkX, chunk.chunkY, ctx.sampler::sample);
      if (!vacant) {
         long payloadSeedA = Hashing.hash(ctx.seedA ^ 0x5f1b3da7L, chunk.chunkX, chunk.chunkY);
         // The slot is split into its low and high 32 bits, so slots that differ only in their
         // high bits still hash differently.
         long payloadSeedB = Hashing.hash(payloadSeedA ^ 0x1974ac21L, (int) slot, (int)(slot >>> 32));
         if (ctx.sampler.sample(payloadSeedB) > ctx.threshold) {
            return ledger;
         }
      }

      // Near the tick limit, onTick runs and the chunk is recounted; if it is now full, the slot
      // is recorded without placing anything. Otherwise placement goes ahead.
      if (ctx.tickSupplier != null && ctx.tickSupplier.getAsInt() >= ctx.maxTicks - 2) {
         if (ctx.onTick != null) {
            ctx.onTick.run();
         }
         count = ctx.counter.count(chunk.chunkX, chunk.chunkY);
         if (count >= target) {
            ledger.put(key, slot);
            return ledger;
         }
      }

      float condition = ctx.gauge1.get();
      float gravity = ctx.gauge2.get();
      int needed = target - count;
      long payloadSeedA = Hashing.hash(ctx.seedA ^ 0x6c9f37a1L, chunk.chunkX, chunk.chunkY);
      long payloadSeedB = Hashing.hash(payloadSeedA ^ 0x2ab41de7L, (int) slot, (int)(slot >>> 32));
      // Allows six tries per missing spawn, with at least 8: needing 2 gives 12 tries, needing 1
      // gives 8.
      int maxTries = Math.max(8, needed * 6);
      for (int i4 = 0; i4 < maxTries && needed > 0; i4++) {
         // Each try index gets its own roll, and chunkX * 3571 + chunkY keeps neighbouring chunks
         // from sharing rolls.
         long roll = Hashing.hash(payloadSeedB ^ 0x4f8ad2b3L, i4, chunk.chunkX * 3571 + chunk.chunkY);
         // surface chunks and high rolls try attemptB first, the others attemptA
         boolean preferB = chunk.chunkY <= 0 || ctx.sampler.sample(roll ^ 0x1983a2fdL) > 0.35D;
         boolean placed;
         if (preferB) {
            placed = ctx.attemptB.attempt(chunk, condition, gravity, roll);
         } else {
            placed = ctx.attemptA.attempt(chunk, condition, gravity, roll);
         }
         // When the preferred attempt fails, the other attempt runs once with an altered seed
         // before the try counts as a miss.
         if (!placed) {
            placed = preferB
               ? ctx.attemptA.attempt(chunk, condition, gravity, roll ^ 0x73b19f41L)
               : ctx.attemptB.attempt(chunk, condition, gravity, roll ^ 0x73b19f41L);
         }
         if (placed) {
            needed--;
         }
      }

      // The counter is read again instead of trusting needed, so the slot is stored only when the
      // chunk really reached its target. Otherwise the key is removed and no slot stays recorded.
      count = ctx.counter.count(chunk.chunkX, chunk.chunkY);
      if (count >= target) {
         ledger.put(key, slot);
      } else {
         ledger.remove(key);
      }
      return ledger;
   }

   /**
    * Runs the flower action at most once per chunk and slot, and only for chunks that pass the
    * time filter, the key test and the chunk filter.
    */
   public static Map<Long, Long> trySpawnFlower(Chunk chunk, FlowerContext ctx, Map<Long, Long> billing) {
      if (chunk == null || ctx.source == null || ctx.world == null || ctx.world.isDead()) {
         return billing;
      }

      Map<Long, Long> ledger = billing == null ? new HashMap<Long, Long>() : billing;
      long gameTime = Math.max(0L, ctx.timeA);
      // Unlike most optional callbacks here, a null time filter stops the call rather than letting
      // it through.
      if (ctx.filter == null || !ctx.filter.test(gameTime)) {
         return ledger;
      }

      long key = ctx.keyFn.apply(chunk.chunkX, chunk.chunkY);
      // A key the map has not seen is tested with window1, which is 1; a known key is tested with
      // window, which is 720.
      boolean fresh = !ledger.containsKey(key);
      if (fresh) {
         if (ctx.test != null && !ctx.test.test(key, ctx.window1)) {
            return ledger;
         }
      } else if (ctx.test != null && !ctx.test.test(key, ctx.window)) {
         return ledger;
      }

      // With window 720, timeA 1500 gives slot 2, which lasts until timeA reaches 2160.
      long slot = Math.max(0L, ctx.timeA / Math.max(1L, ctx.window));
      Long ledgered = ledger.get(key);
      if (ledgered != null && ledgered == slot) {
         return ledger;
      }
      // The slot is stored before the chunk filter and tick checks, so a chunk rejected below is
      // not retried until the slot changes.
      ledger.put(key, slot);

      if (ctx.chunkFilter != null && ctx.chunkFilter.test(chunk)) {
         // Near the tick limit, onTick runs once; if the ticks are still at or above maxTicks - 2,
         // the chunk is skipped for this slot.
         if (ctx.ticks != null && ctx.ticks.getAsInt() >= ctx.maxTicks - 2) {
            if (ctx.onTick != null) {
               ctx.onTick.run();
            }
            if (ctx.ticks.getAsInt() >= ctx.maxTicks - 2) {
               return ledger;
            }
         }
         float condition = ctx.gauge1.get();
         float gravity = ctx.gauge2.get();
         long payloadSeedA = Hashing.hash(ctx.seedA ^ 0x4b1ea2d7L, chunk.chunkX, chunk.chunkY);
         long payloadSeedB = Hashing.hash(payloadSeedA ^ 0x731fd4abL, (int) slot, (int)(slot >>> 32));
         if (ctx.action != null) {
            ctx.action.run(chunk, condition, gravity, payloadSeedB);
         }
      }
      return ledger;
   }

   /**
    * Spawns a group of 2 to 4 named creatures on ground columns of a chunk, at most once per chunk
    * and slot.
    */
   public static Map<Long, Long> trySpawnGroup(Chunk chunk, GroupContext ctx, Map<Long, Long> billing) {
      if (chunk == null || ctx.source == null || ctx.world == null || ctx.world.isDead()) {
         return billing;
      }

      Map<Long, Long> ledger = billing == null ? new HashMap<Long, Long>() : billing;
      long key = ctx.keyFn.apply(chunk.chunkX, chunk.chunkY);
      if (ctx.test != null && !ctx.test.test(key, ctx.window)) {
         return ledger;
      }

      long slot = Math.max(0L, ctx.timeA / Math.max(1L, ctx.window));
      Long ledgered = ledger.get(key);
      if (ledgered != null && ledgered == slot) {
         return ledger;
      }
      // The slot is recorded before the filter and tick checks, so a rejected chunk waits for the
      // next slot.
      ledger.put(key, slot);

      // A null filter stops the call, as in trySpawnFlower.
      if (ctx.filter == null || !ctx.filter.test(chunk)) {
         return ledger;
      }

      if (ctx.ticks != null && ctx.ticks.getAsInt() >= ctx.maxTicks - 2) {
         if (ctx.onTick != null) {
            ctx.onTick.run();
         }
         if (ctx.ticks.getAsInt() >= ctx.maxTicks - 2) {
            return ledger;
         }
      }

      long payloadSeedA = Hashing.hash(ctx.seedA ^ 0x7b2f43a1L, chunk.chunkX, chunk.chunkY);
      long payloadSeedB = Hashing.hash(payloadSeedA ^ 0x2ed93c57L, (int) slot, (int)(slot >>> 32));
      // floorMod over maxGroup - minGroup + 1, which is 3, gives 0 to 2, so the group size is 2 to
      // 4 for the same chunk and slot.
      int group = ctx.minGroup + Math.floorMod((int)(payloadSeedB >>> 9), Math.max(1, ctx.maxGroup - ctx.minGroup + 1));
      int occupied = ctx.counter.count(chunk.chunkX, chunk.chunkY);
      if (occupied >= group) {
         return ledger;
      }

      // Allows eight tries per missing member, with at least 8: group 4 with 1 occupied gives 24
      // tries.
      int maxTries = Math.max(8, (group - occupied) << 3);
      for (int i5 = 0; i5 < maxTries && occupied < group; i5++) {
         long roll = Hashing.hash(payloadSeedB ^ 0x5fd41bc3L, i5, chunk.chunkX * 3581 + chunk.chunkY);
         if (ctx.sampler.sample(roll) > ctx.threshold) {
            continue;
         }
         // With size 32, this gives local columns 2 to 29, keeping two columns clear of each chunk
         // edge.
         int lx = 2 + Math.floorMod((int)(roll >>> 13), Math.max(1, ctx.size - 4));
         int gy = ctx.resolver.resolve(chunk, lx);
         if (gy == Integer.MIN_VALUE) {
            continue;
         }
         // The x is the centre of the chosen column in world units.
         float x = chunk.chunkX * ctx.size + lx + 0.5F;
         float y = gy + ctx.offset * 0.52F;
         if (!ctx.testA.test(x, y) || ctx.testB.test(x, y) || ctx.testC.test(x, y, ctx.reach)) {
            continue;
         }
         String creatureName = ctx.nameSelector.select(roll);
         // The spawn uses the ground row gy rather than the raised y, and its salt is the try
         // index plus the slot truncated to an int.
         if (ctx.nameSpawner.spawn(creatureName, x, gy, i5 + (int)slot)) {
            occupied++;
         }
      }
      return ledger;
   }

   /**
    * Spawns at most one thing per chunk and slot on a surface column, or on water when the spot
    * counts as hostile. Hostile spots get a higher chance, kind 4 and two column tries.
    */
   public static Map<Long, Long> trySpawnSurface(Chunk chunk, SurfaceContext ctx, Map<Long, Long> billing) {
      if (chunk == null || ctx.source == null || ctx.world == null || ctx.world.isDead()) {
         return billing;
      }
      if (ctx.filter != null && !ctx.filter.test(chunk)) {
         return billing;
      }

      long key = ctx.keyFn.apply(chunk.chunkX, chunk.chunkY);
      Map<Long, Long> ledger = billing == null ? new HashMap<Long, Long>() : billing;
      // Keys the map has not seen skip the lookup test; known keys must pass it with the window of
      // 460.
      if (ledger.containsKey(key) && ctx.lookup != null && !ctx.lookup.test(key, ctx.window)) {
         return ledger;
      }

      // The slot comes from seedA rather than a time field, divided by 460 and clamped at zero.
      long slot = Math.max(0L, ctx.seedA / Math.max(1L, ctx.window));
      Long ledgered = ledger.get(key);
      if (ledgered != null && ledgered == slot) {
         return ledger;
      }
      ledger.put(key, slot);

      long payloadSeedA = Hashing.hash(Hashing.hash(ctx.salt ^ 0x5b13de49L, chunk.chunkX, chunk.chunkY) ^ 0x238fd741L, (int) slot, (int)(slot >>> 32));
      // With size 32, this gives local columns 3 to 28.
      int localX = 3 + Math.floorMod((int)(payloadSeedA >>> 11), Math.max(1, ctx.size - 6));
      float x = chunk.chunkX * ctx.size + localX + 0.5F;
      String biomeName = ctx.names == null ? null : ctx.names.resolve(Math.round(x));
      // A missing biome name counts as not hostile; when the names do not already say "WATER", the
      // block scan below can still set hostile.
      boolean hostile = biomeName == null ? false : "WATER".equals(biomeName);
      // The scan starts at the chunk origin, chunk coordinates times 32, and walks each second
      // column from the top row down. It stops at the first water block with gas above it; other
      // liquids are passed over.
      if (!hostile && ctx.operator != null && chunk != null) {
         // look for a water block with gas above it in every second column of the chunk
         int startX = chunk.chunkX << 5;
         int startY = chunk.chunkY << 5;
         int endY = startY + 32 - 1;
         search: for (int sx = startX; sx < startX + 32; sx += 2) {
            for (int sy = endY; sy >= startY; sy--) {
               Material block = Material.fromId((short)ctx.operator.applyAsInt(sx, sy));
               if (block.isLiquid()) {
                  Material top = Material.fromId((short)ctx.operator.applyAsInt(sx, sy + 1));
                  if (block == Material.WATER && top.isGas()) {
                     hostile = true;
                     break search;
                  }
               }
            }
         }
      }

      // Non-hostile spots stop here whenever minY is at least 18; hostile spots continue when minX
      // is below 1.
      if (ctx.minY >= ctx.maxY && !(hostile && ctx.minX < ctx.maxX)) {
         return ledger;
      }

      // Non-hostile spots use 0.09; hostile spots use 0.12, raised to 0.22 when minX is below
      // maxX.
      float chance = hostile ? ctx.chanceA : ctx.chanceB;
      if (hostile && ctx.minX < ctx.maxX) {
         chance = Math.max(chance, 0.22F);
      }
      // Continues only when the sample is strictly below the chance, so a NaN sample also stops.
      if (!(ctx.sampler.sample(payloadSeedA ^ 0x4fcad511L) < chance)) {
         return ledger;
      }

      // Non-hostile kinds fold the high bits of the salted seed into the low bits and take the
      // result mod 4, giving 0 to 3; hostile spots always use kind 4.
      int kind = hostile ? 4 : Math.floorMod((int)((payloadSeedA ^ 0x12af8be3L) ^ (payloadSeedA ^ 0x12af8be3L) >>> 33), 4);
      float a = ctx.heightA.resolve(kind);
      float b = ctx.heightB.resolve(kind);
      // Hostile spots get max(2, 32 / 16), which is 2 column tries; others get one try at localX.
      int tries = hostile ? Math.max(2, ctx.size / 16) : 1;
      for (int i = 0; i < tries; i++) {
         long roll = Hashing.hash(payloadSeedA ^ 0x52b4f197L, i, chunk.chunkX * 131 + chunk.chunkY);
         // Hostile tries pick a fresh column from 1 to 30 for each roll, while other spots reuse
         // localX.
         int sampleX = hostile ? 1 + Math.floorMod((int)(roll >>> 9), Math.max(1, ctx.size - 2)) : localX;
         float cx = chunk.chunkX * ctx.size + sampleX + 0.5F;
         float surfaceY = hostile ? findSurface(chunk, sampleX, a, b, ctx.operator, ctx.tileChecker, ctx.tileSelector) : ctx.heightFn.resolve(chunk, sampleX);
         // findSurface signals a miss with negative infinity; heightFn results at or below the
         // float value of Integer.MIN_VALUE are treated as misses too.
         if (!Float.isFinite(surfaceY) || surfaceY <= -2.14748365E9F) {
            continue;
         }
         // The point checked by testA and testB is lifted by b * 0.52, but canPlace and the
         // spawner get the unlifted surfaceY.
         float cy = surfaceY + b * 0.52F;
         if (!ctx.testA.test(cx, cy) || ctx.testB.test(cx, cy)) {
            continue;
         }
         if (!ctx.tileChecker.canPlace(cx, surfaceY, a, b)) {
            continue;
         }
         // The first try that passes every check spawns and returns, so at most one spawn happens
         // per call.
         ctx.spawner.spawn(cx, surfaceY, a, b, kind);
         return ledger;
      }
      return ledger;
   }

   /**
    * Returns the first height from the top of the chunk column where a liquid block has gas above
    * it, placement is allowed and the scorer gives at least 0.35. It returns negative infinity
    * when any input is null or no row fits.
    */
   private static float findSurface(
      Chunk chunk,
      int x,
      float a,
      float b,
      IntBinaryOperator operator,
      SpawnPlacer.PlacementCheck tileChecker,
      Scorer tileSelector
   ) {
      if (chunk == null || operator == null || tileChecker == null || tileSelector == null) {
         return Float.NEGATIVE_INFINITY;
      }
      // The chunk origin is coordinates times 32; x is the local column picked by the caller.
      int startX = chunk.chunkX << 5;
      int startY = chunk.chunkY << 5;
      int worldX = startX + x;
      float cx = worldX + 0.5F;
      // Scans the 32 rows of the chunk from the top down, so the highest qualifying liquid row
      // wins.
      for (int y = startY + 32 - 1; y >= startY; y--) {
         Material block = Material.fromId((short)operator.applyAsInt(worldX, y));
         if (!block.isLiquid()) {
            continue;
         }
         Material top = Material.fromId((short)operator.applyAsInt(worldX, y + 1));
         if (top.isGas()) {
            // The body is set 0.4 * b below the liquid row; for example, row 100 with b 2 gives
            // 99.2.
            float surfaceY = y - b * 0.4F;
            if (tileChecker.canPlace(cx, surfaceY, a, b) && !(tileSelector.sample(cx, surfaceY, a, b) < 0.35F)) {
               return surfaceY;
            }
         }
      }
      return Float.NEGATIVE_INFINITY;
   }
}
