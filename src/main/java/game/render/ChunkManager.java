/*
 * Keeps a sparse world of 32-by-32 tile chunks keyed by packed chunk coordinates, and generates
 * missing chunks either on the calling thread or on a pool of daemon loader threads fed by a
 * priority queue. A change point goes through applyChanges. Its chunk queues nearby loads, chunks
 * beyond keepRadius are unloaded and, if dirty, cached in savedChunks, and loaded chunks near the
 * points are stepped by the ElementSimulator with per-chunk reseeded randomness and a next-cell
 * buffer. A version counter is bumped whenever the set of points hashes differently, and loaders
 * use it to discard requests queued for an older set. Dirty chunks and per-tile counts can be
 * exported and imported; imported cells overwrite generated ones as each chunk loads. Queued loads
 * are only served after warmUp has started the loaders, and stop ends them.
 */
package game.render;

import com.badlogic.gdx.math.RandomXS128;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public final class ChunkManager {
    /**
     * UNIT is 2, so SIZE_A, SIZE_B and SIZE_C are 6, 10 and 16 chunks, used as the load, active
     * and keep radii by the public constructor.
     */
    private static final int UNIT = Math.max(1, Math.round(2.0f));
    private static final int SIZE_A = 3 * UNIT;
    private static final int SIZE_B = SIZE_A + 2 * UNIT;
    private static final int SIZE_C = SIZE_B + 3 * UNIT;
    /**
     * Processor count minus one, clamped to 2..6: an 8-core machine gives 6 and a 2-core machine
     * gives 2.
     */
    private static final int WORKER_THREADS = Math.max(2, Math.min(6, Runtime.getRuntime().availableProcessors() - 1));
    public final long seed;
    /**
     * Loaded chunks by packKey; loader threads and callers both insert here.
     */
    public final Map<Long, Chunk> chunks;
    /**
     * Per-tile integers keyed by tile coordinates, not chunk coordinates; setCount removes the
     * entry instead of storing zero or a negative value.
     */
    private final Map<Long, Integer> counts;
    /**
     * Cells of chunks that were imported or unloaded while dirty; applySaved copies an entry into
     * its chunk only if it holds exactly 1024 shorts.
     */
    public final Map<Long, short[]> savedChunks;
    /**
     * Keys in the order they first entered savedChunks, polled from the head to evict the oldest
     * entry once cacheLimit is exceeded.
     */
    public final ConcurrentLinkedQueue<Long> cacheOrder;
    public final int cacheLimit;
    public final int loadRadius;
    public final int activeRadius;
    public final int keepRadius;
    private final int loaderThreads;
    /**
     * Keys whose cells may differ from generator output; exportChunks writes only these, and
     * unloadFar saves only these.
     */
    public final Set<Long> dirtyChunks;
    /**
     * Keys waiting in loadQueue, used to refuse duplicates; a loader frees the key once it has
     * handled the task, whether or not the chunk was loaded.
     */
    public final Set<Long> queuedKeys;
    private final BlockingQueue<ChunkTask> loadQueue;
    private final ConcurrentLinkedQueue<TileChange> changeQueue;
    public final WorldGenerator store;
    public final ElementSimulator populator;
    /**
     * collectChunks refills pendingChunks and visited on every call and returns pendingChunks
     * itself, so the list is only valid until the next call.
     */
    public final ArrayList<Chunk> pendingChunks;
    public final LongKeySet visited;
    /**
     * Cleared and handed to the simulator on each step that has affected chunks.
     */
    public final LongKeySet scratch;
    public final RandomXS128 random;
    private final boolean structures;
    /**
     * Simulation step counter; its parity picks the sweep direction, and it feeds the per-chunk
     * seeds and the powder rolls.
     */
    public final AtomicLong tick;
    /**
     * Increasing request counter that breaks ties between equally distant tasks, so earlier
     * requests load first.
     */
    private final AtomicLong sequence;
    /**
     * Generation of the current point set; hashCoords increments it when the points change, and
     * loaders compare it with each ChunkTask.version.
     */
    public final AtomicLong version;
    public final AtomicInteger runningLoaders;
    /**
     * Hash of the point set last given to hashCoords; a call with the same hash reuses the current
     * version instead of bumping it.
     */
    private volatile long lastHash;
    public volatile int[] activePoints;
    /**
     * Null until startLoaderThreads runs; stop sets it back to null.
     */
    private ExecutorService loaderPool;
    private int loaderPoolSize;
    public volatile boolean running;

    /**
     * Both comparators put chunks with larger chunkY first; within a row FORWARD_ORDER uses
     * ascending chunkX and REVERSE_ORDER descending chunkX.
     */
    public static final Comparator<Chunk> FORWARD_ORDER = (worker, remover) -> compareChunks(worker, remover, true);
    public static final Comparator<Chunk> REVERSE_ORDER = (worker, remover) -> compareChunks(worker, remover, false);

    /**
     * TIER_A, TIER_B and TIER_C evaluate to 3, 4 and 6 and are the radii used by createDefault.
     */
    private static final int TIER_A = Math.max(2, Math.round(3.0f));

    private static final int TIER_B = TIER_A + 1;

    private static final int TIER_C = TIER_B + 2;

    /**
     * Loader count for createDefault: processors minus one, clamped to 1..2.
     */
    private static final int MIN_LOADERS = Math.max(1, Math.min(2, Runtime.getRuntime().availableProcessors() - 1));
    private static final int DEFAULT_LIMIT = 2048;

    private ChunkManager(long seed) {
        this(seed, false);
    }

    public ChunkManager(long seed, boolean structures) {
        this(seed, structures, Integer.MAX_VALUE);
    }

    private ChunkManager(long seed, boolean structures, int cacheCap) {
        this(seed, structures, Integer.MAX_VALUE, SIZE_A, SIZE_B, SIZE_C, WORKER_THREADS);
    }

    /**
     * Smaller setup: up to 2048 saved chunks, radii 3, 4 and 6, and at most two loaders.
     */
    private static ChunkManager createDefault(long seed) {
        return new ChunkManager(seed, false, DEFAULT_LIMIT, TIER_A, TIER_B, TIER_C, MIN_LOADERS);
    }

    /**
     * The other constructors delegate here. Radii are clamped so that 1 <= loadRadius <=
     * activeRadius <= keepRadius; for example loadR 6, activeR 2, keepR 4 becomes 6, 6, 6. A
     * negative cacheCap becomes 0, which makes saveChunk discard the cells of unloaded chunks.
     * Loader threads are not started here.
     */
    private ChunkManager(long seed, boolean structures, int cacheCap, int loadR, int activeR, int keepR, int threads) {
        this.seed = seed;
        this.structures = structures;
        this.cacheLimit = Math.max(0, cacheCap);
        this.loadRadius = Math.max(1, loadR);
        this.activeRadius = Math.max(this.loadRadius, activeR);
        this.keepRadius = Math.max(this.activeRadius, keepR);
        this.loaderThreads = Math.max(1, threads);
        this.chunks = new ConcurrentHashMap<>();
        this.counts = new ConcurrentHashMap<>();
        this.savedChunks = new ConcurrentHashMap<>();
        this.cacheOrder = new ConcurrentLinkedQueue<>();
        this.dirtyChunks = ConcurrentHashMap.newKeySet();
        this.queuedKeys = ConcurrentHashMap.newKeySet();
        this.loadQueue = new PriorityBlockingQueue<>();
        this.changeQueue = new ConcurrentLinkedQueue<>();
        this.store = new WorldGenerator(structures);
        this.populator = new ElementSimulator();
        this.pendingChunks = new ArrayList<>();
        this.visited = new LongKeySet(1024);
        this.scratch = new LongKeySet(16384);
        this.random = new RandomXS128(seed);
        this.tick = new AtomicLong(0L);
        this.sequence = new AtomicLong(0L);
        this.version = new AtomicLong(0L);
        this.runningLoaders = new AtomicInteger(0);
        this.lastHash = Long.MIN_VALUE;
        this.activePoints = new int[0];
        this.loaderPool = null;
        this.loaderPoolSize = 0;
        this.running = false;
    }

    /**
     * Starts the loaders that serve queued loads, then generates chunk (0,0) on the calling thread
     * so it is available at once.
     */
    public final void warmUp() {
        startLoaderThreads();
        loadChunkNow(0, 0);
    }

    /**
     * x and y are tile coordinates; applyChanges converts them to a chunk.
     */
    public final void onTileChanged(int x, int y) {
        applyChanges(new int[]{x, y});
    }

    /**
     * Runs one simulation step around the given tile points (x, y pairs). The points are first
     * reduced to sorted unique chunk coordinates, and their hash yields the version that tags
     * every load queued in this step. The affected chunks are handled in three passes: clear the
     * next buffers, simulate, then commit. As a result every chunk is simulated before any of them
     * commits.
     */
    private void applyChanges(int[] points) {
        int[] unique = sortUnique(points);
        if (unique.length == 0) return;
        // Tick read before the step; its parity picks the sort order, and it is mixed into every
        // chunk seed of this step.
        long worker = this.tick.get();
        long remover = hashCoords(unique);
        for (int i = 0; i < unique.length; i += 2) {
            int x = unique[i];
            int y = unique[i + 1];
            enqueueSquare(x, y, this.activeRadius, remover);
            enqueueAround(x, y, remover);
        }
        // Unloading comes before collecting, so a chunk outside keepRadius of every point is saved
        // and dropped here and is not simulated this step.
        unloadFar(unique);
        List<Chunk> affected = collectChunks(unique, remover);
        if (affected.isEmpty()) {
            // The tick advances even when no loaded chunk was near any point.
            this.tick.incrementAndGet();
        } else {
            // alternate the horizontal sweep direction every tick
            affected.sort((worker & 1L) == 0L ? FORWARD_ORDER : REVERSE_ORDER);
            // Each affected chunk's next buffer starts filled with EMPTY before the simulator
            // writes into it.
            Material empty = Material.EMPTY;
            for (Chunk chunk : affected) {
                chunk.fillNextCells(empty.id);
            }
            LongKeySet scratchKeys = this.scratch;
            scratchKeys.clear();
            for (Chunk chunk : affected) {
                // The seed mixes the world seed, the chunk position and the tick. Because random
                // is reseeded for each chunk, a chunk's draws do not depend on how many draws
                // earlier chunks in the list used.
                long chunkSeed = Hashing.hash(Hashing.hash(this.seed, chunk.chunkX, chunk.chunkY), worker, 0L);
                this.random.setSeed(chunkSeed);
                populator.updateCells(this, chunk, this.random, scratchKeys);
            }
            for (Chunk chunk : affected) {
                // A true result from commitNext marks the chunk dirty, so it is exported and is
                // saved when unloaded.
                if (chunk.commitNext()) {
                    this.dirtyChunks.add(packKey(chunk.chunkX, chunk.chunkY));
                }
            }
            this.tick.incrementAndGet();

        }
    }

    /**
     * Converts tile coordinate pairs to chunk pairs by floorDiv 32, drops duplicates and
     * insertion-sorts by x then y. An odd trailing value is ignored, and null or fewer than two
     * values give an empty array. Example: {33, 5, 40, 10, -1, 0} maps to (1,0), (1,0), (-1,0),
     * keeps (1,0) and (-1,0), sorts them to (-1,0), (1,0) and returns an array of length 4. The
     * duplicate check is a linear scan, so cost grows with the square of the pair count.
     */
    public static int[] sortUnique(int[] coords) {
        if (coords != null && coords.length >= 2) {
            int count = coords.length / 2;
            int[] result = new int[count << 1];
            int uniqueCount = 0;
            for (int i = 0; i < count; i++) {
                int x = Math.floorDiv(coords[i << 1], 32);
                int rem = Math.floorDiv(coords[(i << 1) + 1], 32);
                boolean seen = false;
                for (int j = 0; j < uniqueCount; j++) {
                    if (result[j << 1] == x && result[(j << 1) + 1] == rem) {
                        seen = true;
                        break;
                    }
                }
                if (!seen) {
                    result[uniqueCount << 1] = x;
                    result[(uniqueCount << 1) + 1] = rem;
                    uniqueCount++;
                }
            }
            for (int i = 1; i < uniqueCount; i++) {
                int keyX = result[i << 1];
                int keyY = result[(i << 1) + 1];
                int j = i - 1;
                while (j >= 0 && comparePairs(keyX, keyY, result[j << 1], result[(j << 1) + 1]) < 0) {
                    result[j + 1 << 1] = result[j << 1];
                    result[(j + 1 << 1) + 1] = result[(j << 1) + 1];
                    j--;
                }
                result[j + 1 << 1] = keyX;
                result[(j + 1 << 1) + 1] = keyY;
            }
            // The array is trimmed only when duplicates were dropped.
            return uniqueCount == count ? result : Arrays.copyOf(result, uniqueCount << 1);
        } else {
            return new int[0];
        }
    }

    /**
     * Lexicographic order on (x, y), x first.
     */
    private static int comparePairs(int aX, int aY, int bX, int bY) {
        int dx = Integer.compare(aX, bX);
        if (dx != 0) {
            return dx;
        }
        return Integer.compare(aY, bY);
    }

    /**
     * Queues every missing chunk in the square of radius loadRadius + 1 around chunk (x, y), one
     * ring wider than collectChunks scans.
     */
    private void enqueueAround(int x, int y, long worker) {
        int radius = this.loadRadius + 1;
        int minX = x - radius;
        int maxX = x + radius;
        int minY = y - radius;
        int maxY = y + radius;
        for (int tileY = minY; tileY <= maxY; tileY++) {
            for (int tileX = minX; tileX <= maxX; tileX++) {
                long key = packKey(tileX, tileY);
                if (!this.chunks.containsKey(key)) {
                    enqueueLoad(tileX, tileY, x, y, worker);
                }
            }
        }
    }

    /**
     * Generates the centre chunk and then each ring out to radius on the calling thread, then
     * queues a wider square for the loaders. Each ring takes the top and bottom rows in full and
     * the side columns without their corners, so no chunk is visited twice; radius 1 visits 1 + 8
     * chunks.
     */
    private void loadSquare(int x, int y, int radius) {
        int worker = Math.max(0, radius);
        int chunkX = Math.floorDiv(x, 32);
        int chunkY = Math.floorDiv(y, 32);
        long remover = hashPair(chunkX, chunkY);
        loadChunkNow(chunkX, chunkY);
        for (int ring = 1; ring <= worker; ring++) {
            int minX = chunkX - ring;
            int maxX = chunkX + ring;
            int minY = chunkY - ring;
            int maxY = chunkY + ring;
            for (int tileX = minX; tileX <= maxX; tileX++) {
                loadChunkNow(tileX, minY);
                loadChunkNow(tileX, maxY);
            }
            for (int tileY = minY + 1; tileY <= maxY - 1; tileY++) {
                loadChunkNow(minX, tileY);
                loadChunkNow(maxX, tileY);
            }
        }
        // The queued square reaches at least activeRadius and at least one ring beyond what was
        // loaded here.
        enqueueSquare(chunkX, chunkY, Math.max(this.activeRadius, worker + 1), remover);
    }

    /**
     * Same square as loadSquare, but only queued, with nothing loaded on the calling thread.
     */
    private void queueSquare(int x, int y, int radius) {
        int worker = Math.max(0, radius);
        int chunkX = Math.floorDiv(x, 32);
        int chunkY = Math.floorDiv(y, 32);
        long remover = hashPair(chunkX, chunkY);
        enqueueSquare(chunkX, chunkY, Math.max(this.activeRadius, worker + 1), remover);
    }

    /**
     * Discards every pending load and queued key, then queues the square around the chunk that
     * holds tile (x, y); tasks a loader has already taken still run their version checks.
     */
    public final void resetAround(int x, int y, int radius) {
        int worker = Math.max(0, radius);
        int chunkX = Math.floorDiv(x, 32);
        int chunkY = Math.floorDiv(y, 32);
        long remover = hashPair(chunkX, chunkY);
        this.queuedKeys.clear();
        this.loadQueue.clear();
        enqueueSquare(chunkX, chunkY, Math.max(this.activeRadius, worker + 1), remover);
    }

    /**
     * Paints a disc of tile radius around tile (x, y) into the committed cells. Tiles in unloaded
     * chunks are not painted: their chunk is queued instead, so a later call is needed to fill
     * them. Bedrock is never overwritten. A negative radius paints nothing, and radius 0 paints
     * only the centre.
     */
    public final void fillCircle(int x, int y, Material type, int radius) {
        int radiusSq = radius * radius;
        for (int dy = -radius; dy <= radius; dy++) {
            for (int dx = -radius; dx <= radius; dx++) {
                int distSq = dx * dx + dy * dy;
                if (distSq <= radiusSq) {
                    int tx = x + dx;
                    int ty = y + dy;
                    // Non-powder materials fill every tile of the disc; powders fill each tile
                    // with a chance that falls with distance from the centre.
                    if (!type.isPowder() || rollChance(type, tx, ty, distSq, radiusSq)) {
                        // getTile reports unloaded tiles as STONE, so the bedrock test only blocks
                        // tiles in loaded chunks.
                        short previous = getTile(tx, ty);
                        if (previous != Material.BEDROCK.id) {
                            int chunkX = Math.floorDiv(tx, 32);
                            int chunkY = Math.floorDiv(ty, 32);
                            int localX = Math.floorMod(tx, 32);
                            int localY = Math.floorMod(ty, 32);
                            Chunk chunk = this.chunks.get(packKey(chunkX, chunkY));
                            if (chunk == null) {
                                enqueueChunk(chunkX, chunkY);
                            } else {
                                chunk.setCell(localX, localY, type.id);
                                if (previous != type.id) {
                                    this.dirtyChunks.add(packKey(chunkX, chunkY));
                                }

                                // New electricity gets a count of 4097; any other material erases
                                // the tile's count.
                                if (type == Material.ELECTRICITY) {
                                    setCount(tx, ty, 4097);
                                } else {
                                    clearCount(tx, ty);
                                }

                                // Erasing a tile that held wood may turn one neighbouring empty
                                // tile into smoke.
                                if (type == Material.EMPTY) {
                                    igniteNeighbor(tx, ty, previous);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Charges below 4096 are ignored; otherwise every ELECTRICITY tile in the disc gets its count
     * set to charge. Tiles in unloaded chunks read as STONE and are skipped.
     */
    public final void electrifyCircle(int x, int y, int radius, int charge) {
        if (charge < 4096) return;
        int worker = Math.max(0, radius);
        int radiusSq = worker * worker;
        for (int dy = -worker; dy <= worker; dy++) {
            for (int dx = -worker; dx <= worker; dx++) {
                int distSq = dx * dx + dy * dy;
                if (distSq <= radiusSq) {
                    int tx = x + dx;
                    int ty = y + dy;
                    if (getTile(tx, ty) == Material.ELECTRICITY.id) setCount(tx, ty, charge);
                }
            }
        }

    }

    /**
     * Returns null when nothing is queued.
     */
    public final TileChange pollChange() {
        return this.changeQueue.poll();
    }

    /**
     * The chance is 1.0 at the centre and 0.35 at the rim, less 0.18 times the material's
     * shortfall from density 100, clamped to [0.12, 0.98]. Example: at density 60 the centre gives
     * 1.0 - 0.4 * 0.18 = 0.928 and the rim gives 0.278. The roll depends only on seed, current
     * tick and tile position, with no shared random state.
     */
    private boolean rollChance(Material type, int x, int y, int distSq, int radiusSq) {
        // Radius 0 is a one-tile disc, which always places, and the early return also avoids
        // dividing by zero.
        if (radiusSq == 0) return true;
        float centerBias = 1.0f - (float) distSq / radiusSq;
        float baseChance = 0.35f + centerBias * 0.65f;
        float adjusted = baseChance - (100.0f - type.density) / 100.0f * 0.18f;
        adjusted = Math.max(0.12f, Math.min(0.98f, adjusted));
        long stamp = this.tick.get();
        long jitterSeed = Hashing.hash(this.seed, stamp, 17L);
        long ran = Hashing.hash(jitterSeed, x, y);
        // top 53 bits mapped to [0, 1)
        double roll = (double) (ran >>> 11 & 9007199254740991L) / 9.007199254740992E15;
        return roll < adjusted;
    }

    /**
     * Returns a snapshot list; later loads and unloads do not change it.
     */
    public final Collection<Chunk> getChunks() {
        return new ArrayList<>(this.chunks.values());
    }

    /**
     * Adds the live chunk objects themselves; a null target is ignored.
     */
    public final void addChunksTo(Collection<Chunk> out) {
        if (out == null) return;
        out.addAll(this.chunks.values());
    }

    /**
     * Builds one ChunkData per dirty key. A loaded chunk supplies its cells through getCells;
     * otherwise the saved cells are copied. Keys with neither, or with a length other than 1024,
     * are skipped. It shares the instance lock with importChunks, so the two do not interleave.
     */
    public final synchronized List<ChunkData> exportChunks() {
        List<ChunkData> out = new ArrayList<>(this.dirtyChunks.size());
        for (Long keyObj : this.dirtyChunks) {
            if (keyObj == null) continue;
            long key = keyObj;
            // Reverses packKey: the high 32 bits are chunkX and the low 32 bits chunkY.
            int chunkX = (int) (key >> 32);
            int chunkY = (int) key;
            short[] blocks = null;
            Chunk chunk = this.chunks.get(keyObj);
            if (chunk != null) {
                blocks = chunk.getCells();
            } else {
                short[] saved = this.savedChunks.get(keyObj);
                if (saved != null && saved.length == 1024) {
                    blocks = Arrays.copyOf(saved, saved.length);
                }
            }
            if (blocks == null || blocks.length != 1024) continue;
            ChunkData data = new ChunkData();
            data.chunkX = chunkX;
            data.chunkY = chunkY;
            data.blocks = blocks;
            out.add(data);
        }
        return out;
    }

    /**
     * Wipes all loaded, saved, dirty and queued state, then stores each valid entry's cells as
     * saved and dirty. Nothing is generated here, so imported cells replace generated ones only
     * when each chunk loads and applySaved runs. Entries with null cells or a length other than
     * 1024 are dropped, and the arrays are stored as given.
     */
    public final synchronized void importChunks(List<ChunkData> chunks) {
        this.chunks.clear();
        this.savedChunks.clear();
        this.cacheOrder.clear();
        this.dirtyChunks.clear();
        this.queuedKeys.clear();
        this.loadQueue.clear();
        if (chunks == null || chunks.isEmpty()) return;
        for (ChunkData data : chunks) {
            if (data == null || data.blocks == null || data.blocks.length != 1024) continue;
            long key = packKey(data.chunkX, data.chunkY);
            this.savedChunks.put(key, data.blocks);
            this.dirtyChunks.add(key);
        }
    }

    public final long getSeed() {
        return this.seed;
    }

    /**
     * These queries pass this manager's seed to WorldGenerator and keep no state here.
     */
    public final String getTileName(int id) {
        return this.store.getName(this.seed, id);
    }

    private boolean usesStructures() {
        return this.structures;
    }

    public final int getLayer(int id) {
        return this.store.getLayer(this.seed, id);
    }

    /**
     * Generates, on the calling thread, every chunk overlapping the tile rectangle between the two
     * corners, which may be given in either order; rows run from the highest chunk y down.
     */
    public final void clearArea(int x1, int y1, int x2, int y2) {
        int minChunkX = Math.floorDiv(Math.min(x1, x2), 32);
        int maxChunkX = Math.floorDiv(Math.max(x1, x2), 32);
        int minChunkY = Math.floorDiv(Math.min(y1, y2), 32);
        int maxChunkY = Math.floorDiv(Math.max(y1, y2), 32);
        for (int y = maxChunkY; y >= minChunkY; y--) {
            for (int x = minChunkX; x <= maxChunkX; x++) {
                loadChunkNow(x, y);
            }
        }
    }

    public final boolean isPassable(int x, int y) {
        return this.store.isPassable(this.seed, x, y);
    }

    public boolean hasWorkshopAt(int x, int y) {
        return this.store.hasStructureAt(this.seed, x, y, WorldGenerator.Structure.WORKSHOP);
    }

    public boolean hasResearchLabAt(int x, int y) {
        return this.store.hasStructureAt(this.seed, x, y, WorldGenerator.Structure.RESEARCH_LAB);
    }

    public boolean hasRefineryAt(int x, int y) {
        return this.store.hasStructureAt(this.seed, x, y, WorldGenerator.Structure.REFINERY);
    }

    public final boolean isRevealed(int x, int y) {
        return this.store.isRevealed(this.seed, x, y);
    }

    public final boolean hasAreaClear(int x, int y, int w, int h) {
        return this.store.isAreaClear(this.seed, x, y, w, h);
    }

    public final boolean[] getAreaFlags(int x, int y, int w, int h) {
        return this.store.getAreaFlags(this.seed, x, y, w, h);
    }

    public final boolean isBuildable(int x, int y) {
        return this.store.isBuildable(this.seed, x, y);
    }

    public final boolean isLocked(int x, int y) {
        return this.store.isLocked(this.seed, x, y);
    }

    public final long getTick() {
        return this.tick.get();
    }

    /**
     * Stores a copy trimmed to an even length so pairs stay aligned: 5 values keep the first 4,
     * and null or fewer than 2 give an empty array.
     */
    public final void setActivePoints(int[] points) {
        if (points == null || points.length < 2) {
            this.activePoints = new int[0];
            return;
        }
        // & -2 clears the lowest bit, rounding the length down to even.
        int len = points.length & -2;
        if (len <= 0) {
            this.activePoints = new int[0];
            return;
        }
        this.activePoints = Arrays.copyOf(points, len);
    }

    public final int[] getActivePoints() {
        return this.activePoints;
    }

    /**
     * Negative ticks are stored as 0.
     */
    public final void setTick(long tick) {
        this.tick.set(Math.max(0L, tick));
    }

    /**
     * One entry per stored count, with the tile coordinates unpacked from the key the same way
     * exportChunks does.
     */
    public final synchronized List<CountEntry> exportCounts() {
        List<CountEntry> out = new ArrayList<>(this.counts.size());
        for (Map.Entry<Long, Integer> entry : this.counts.entrySet()) {
            if (entry == null || entry.getValue() == null || entry.getValue() <= 0) continue;
            long key = entry.getKey();
            CountEntry data = new CountEntry();
            data.x = (int) (key >> 32);
            data.y = (int) key;
            data.count = entry.getValue();
            out.add(data);
        }
        return out;
    }

    /**
     * Replaces all counts; entries of 0 or less are skipped, matching setCount's rule that
     * non-positive values are not stored.
     */
    public final synchronized void importCounts(List<CountEntry> counts) {
        this.counts.clear();
        if (counts == null || counts.isEmpty()) return;
        for (CountEntry data : counts) {
            if (data == null || data.count <= 0) continue;
            this.counts.put(packCountKey(data.x, data.y), data.count);
        }
    }

    /**
     * Reports 0 once stop has cleared running, even while loops are still finishing.
     */
    public final int getLoaderCount() {
        return this.running ? this.runningLoaders.get() : 0;
    }

    private int getChunkCount() {
        return this.chunks.size();
    }

    private int getQueueSize() {
        return this.loadQueue.size();
    }

    private int getSavedCount() {
        return this.savedChunks.size();
    }

    public final boolean isChunkLoaded(int x, int y) {
        int chunkX = Math.floorDiv(x, 32);
        int chunkY = Math.floorDiv(y, 32);
        return this.chunks.containsKey(packKey(chunkX, chunkY));
    }

    /**
     * Unloaded tiles read as STONE; getTileOr lets the caller choose the fallback instead.
     */
    public final short getTile(int x, int y) {
        int chunkX = Math.floorDiv(x, 32);
        int chunkY = Math.floorDiv(y, 32);
        Chunk chunk = this.chunks.get(packKey(chunkX, chunkY));
        if (chunk == null) {
            return Material.STONE.id;
        }
        int localX = Math.floorMod(x, 32);
        int localY = Math.floorMod(y, 32);
        return chunk.getCell(localX, localY);
    }

    /**
     * Generates the chunk first if needed, so the answer comes from chunk data rather than the
     * STONE fallback.
     */
    public final short loadAndGetTile(int x, int y) {
        loadChunkNow(Math.floorDiv(x, 32), Math.floorDiv(y, 32));
        return getTile(x, y);
    }

    public final short getTileOr(int x, int y, short fallback) {
        int chunkX = Math.floorDiv(x, 32);
        int chunkY = Math.floorDiv(y, 32);
        Chunk chunk = this.chunks.get(packKey(chunkX, chunkY));
        if (chunk == null) return fallback;
        int localX = Math.floorMod(x, 32);
        int localY = Math.floorMod(y, 32);
        return chunk.getCell(localX, localY);
    }

    /**
     * Reads the chunk's next-cell buffer rather than the committed cells; unloaded tiles read as
     * STONE.
     */
    public final short getBackground(int x, int y) {
        int chunkX = Math.floorDiv(x, 32);
        int chunkY = Math.floorDiv(y, 32);
        Chunk chunk = this.chunks.get(packKey(chunkX, chunkY));
        if (chunk == null) {
            return Material.STONE.id;
        }
        int localX = Math.floorMod(x, 32);
        int localY = Math.floorMod(y, 32);
        return chunk.getNextCell(localX, localY);
    }

    /**
     * Writes into the next-cell buffer, so the value shows only after commitNext. It neither marks
     * the chunk dirty nor touches counts, and tiles in unloaded chunks are ignored.
     */
    public final void setTile(int x, int y, short material) {
        int chunkX = Math.floorDiv(x, 32);
        int chunkY = Math.floorDiv(y, 32);
        Chunk chunk = this.chunks.get(packKey(chunkX, chunkY));
        if (chunk == null) return;
        int localX = Math.floorMod(x, 32);
        int localY = Math.floorMod(y, 32);
        chunk.setNextCell(localX, localY, material);
    }

    /**
     * Writes the committed cells directly and marks the chunk dirty only if the material changed.
     * For loaded chunks it also erases the tile's count; unloaded tiles are ignored.
     */
    public final void replaceTile(int x, int y, short material) {
        int chunkX = Math.floorDiv(x, 32);
        int chunkY = Math.floorDiv(y, 32);
        Chunk chunk = this.chunks.get(packKey(chunkX, chunkY));
        if (chunk == null) return;
        int localX = Math.floorMod(x, 32);
        int localY = Math.floorMod(y, 32);
        short previous = chunk.getCell(localX, localY);
        chunk.setCell(localX, localY, material);
        if (previous != material) {
            this.dirtyChunks.add(packKey(chunkX, chunkY));
        }

        clearCount(x, y);
    }

    public final boolean hasCount(int x, int y) {
        return this.counts.containsKey(packCountKey(x, y));
    }

    public final int getCount(int x, int y) {
        return this.counts.getOrDefault(packCountKey(x, y), 0);
    }

    /**
     * Zero or negative values remove the entry, so only positive counts are ever stored.
     */
    public final void setCount(int x, int y, int value) {
        if (value <= 0) {
            this.counts.remove(packCountKey(x, y));
            return;
        }
        this.counts.put(packCountKey(x, y), value);
    }

    public final void clearCount(int x, int y) {
        this.counts.remove(packCountKey(x, y));
    }

    /**
     * Scans the square of loadRadius around each chunk point. Each loaded chunk is added once,
     * with visited removing repeats where squares overlap, and each missing chunk is queued with
     * the given version.
     */
    private List<Chunk> collectChunks(int[] points, long version) {
        ArrayList<Chunk> list = this.pendingChunks;
        LongKeySet seen = this.visited;
        list.clear();
        seen.clear();
        for (int i = 0; i < points.length; i += 2) {
            int x = points[i];
            int y = points[i + 1];
            for (int tileY = y - this.loadRadius; tileY <= y + this.loadRadius; tileY++) {
                for (int tileX = x - this.loadRadius; tileX <= x + this.loadRadius; tileX++) {
                    long key = packKey(tileX, tileY);
                    Chunk chunk = this.chunks.get(key);
                    if (chunk != null) {
                        if (seen.add(key)) {
                            list.add(chunk);
                        }
                    } else {
                        enqueueLoad(tileX, tileY, x, y, version);

                    }
                }
            }
        }

        return list;
    }

    /**
     * Orders by chunkY descending, then by chunkX ascending or descending as the flag says. With
     * ascending order, (0,5) comes before (3,2) because 5 > 2, and (1,2) before (3,2).
     */
    private static int compareChunks(Chunk worker, Chunk remover, boolean ascending) {
        int rowCompare = Integer.compare(remover.chunkY, worker.chunkY);
        if (rowCompare != 0) return rowCompare;
        return ascending ? Integer.compare(worker.chunkX, remover.chunkX) : Integer.compare(remover.chunkX, worker.chunkX);
    }

    /**
     * Queues every chunk in the (2*radius+1)-wide square around chunk (x, y), with its distance
     * from the centre as priority; radius 6 covers 169 chunks, and enqueueLoad skips those already
     * loaded or queued.
     */
    public void enqueueSquare(int x, int y, int radius, long version) {
        for (int tileY = y - radius; tileY <= y + radius; tileY++) {
            for (int tileX = x - radius; tileX <= x + radius; tileX++) {
                enqueueLoad(tileX, tileY, x, y, version);
            }
        }

    }

    /**
     * The chunk is its own origin, so its distance is zero, and the current version is reused
     * without a bump.
     */
    private void enqueueChunk(int chunkX, int chunkY) {
        enqueueLoad(chunkX, chunkY, chunkX, chunkY, this.version.get());
    }

    /**
     * Skips chunks already loaded or already queued. Distances are in chunks from the origin and
     * only order the queue. Example: offsets (3,4) and (5,0) both give distSq 25, so (5,0), with
     * the smaller Manhattan distance of 5, is taken first.
     */
    public void enqueueLoad(int chunkX, int chunkY, int originX, int originY, long version) {
        long key = packKey(chunkX, chunkY);
        if (this.chunks.containsKey(key)) return;
        if (!this.queuedKeys.add(key)) return;
        int dx = chunkX - originX;
        int dy = chunkY - originY;
        int distSq = dx * dx + dy * dy;
        int distManhattan = Math.abs(dx) + Math.abs(dy);
        long sequence = this.sequence.getAndIncrement();
        this.loadQueue.offer(new ChunkTask(chunkX, chunkY, key, distSq, distManhattan, sequence, version));
    }

    /**
     * A single chunk shares lastHash with multi-point calls, so alternating between a point list
     * and one chunk bumps the version on each switch.
     */
    private long hashPair(int x, int y) {
        return hashCoords(new int[]{x, y});
    }

    // FNV-1a style hash of the points; a new hash bumps the version and drops stale queued loads
    public long hashCoords(int[] points) {
        long hash = -3750763034362895579L;
        for (int value : points) {
            hash ^= value;
            hash *= 1099511628211L;
        }
        // An unchanged point set returns the current version and leaves the queue alone.
        if (hash == this.lastHash) return this.version.get();
        this.lastHash = hash;
        long next = this.version.incrementAndGet();
        dropStale(next);
        return next;
    }

    /**
     * Removes each queued task older than requiredVersion and frees its key for re-queueing. The
     * queue's iterator is weakly consistent, so removing during the loop does not throw; a false
     * result from remove means a loader already took the task.
     */
    private void dropStale(long requiredVersion) {
        for (ChunkTask task : this.loadQueue) {
            if (task.version < requiredVersion && this.loadQueue.remove(task)) {
                this.queuedKeys.remove(task.key);
            }
        }
    }

    /**
     * Does nothing while running is true. Each pool thread runs one long-lived loaderLoop, so the
     * pool size equals the number of loops, and the threads are daemons that do not keep the JVM
     * alive.
     */
    private void startLoaderThreads() {
        if (this.running) return;
        this.running = true;
        this.loaderPoolSize = this.loaderThreads;
        ThreadFactory factory = runnable -> {
            Thread thread = new Thread(runnable, "randalo-chunk-loader");
            thread.setDaemon(true);
            return thread;
        };
        this.loaderPool = Executors.newFixedThreadPool(this.loaderPoolSize, factory);
        for (int i = 0; i < this.loaderPoolSize; i++) this.loaderPool.submit(this::loaderLoop);
    }

    /**
     * Takes tasks in priority order until running is false, dropping any task whose version is no
     * longer current or whose chunk is already loaded. The version is checked again after generate
     * because the points can change during generation. putIfAbsent keeps a chunk that another
     * thread inserted in the meantime.
     */
    private void loaderLoop() {
        this.runningLoaders.incrementAndGet();
        try {
            while (this.running) {
                ChunkTask task = null;
                try {
                    // Blocks while the queue is empty; stop interrupts this wait through
                    // shutdownNow.
                    task = this.loadQueue.take();
                } catch (InterruptedException e) {
                    if (this.running) continue;
                    break;
                }
                try {
                    if (task.version != this.version.get()) continue;
                    if (this.chunks.containsKey(task.key)) continue;
                    Chunk chunk = new Chunk(task.x, task.y);
                    this.store.generate(chunk, this.seed);
                    if (task.version == this.version.get()) {
                        applySaved(task.key, chunk);
                        this.chunks.putIfAbsent(task.key, chunk);
                    }
                } finally {
                    // Freeing the key in finally lets a skipped or failed chunk be queued again.
                    this.queuedKeys.remove(task.key);
                }
            }
        } finally {
            this.runningLoaders.decrementAndGet();
        }
    }

    /**
     * Generates on the calling thread, bypassing the version and the queue; saved cells override
     * the generated ones.
     */
    public void loadChunkNow(int chunkX, int chunkY) {
        long key = packKey(chunkX, chunkY);
        if (this.chunks.containsKey(key)) return;
        Chunk chunk = new Chunk(chunkX, chunkY);
        this.store.generate(chunk, this.seed);
        applySaved(key, chunk);
        this.chunks.put(key, chunk);
    }

    /**
     * Saved cells apply only with exactly 1024 entries; applying them marks the chunk dirty again,
     * so its restored state is exported and saved again on unload.
     */
    private void applySaved(long key, Chunk chunk) {
        short[] saved = this.savedChunks.get(key);
        if (saved == null || saved.length != 1024) return;
        chunk.setCells(saved);
        this.dirtyChunks.add(key);

    }

    /**
     * Caches the cells of an unloaded dirty chunk; with cacheLimit 0 the cells are discarded and
     * the key stops being dirty. Keys join cacheOrder only when first inserted, so eviction
     * follows first-save order, and an evicted key stays dirty only if its chunk is loaded.
     */
    private void saveChunk(long key, short[] blocks) {
        if (this.cacheLimit == 0 || blocks == null) {
            this.dirtyChunks.remove(key);
            return;
        }
        if (this.savedChunks.put(key, blocks) == null) this.cacheOrder.offer(key);
        while (this.savedChunks.size() > this.cacheLimit) {
            Long oldest = this.cacheOrder.poll();
            if (oldest == null) break;
            this.savedChunks.remove(oldest);
            if (!this.chunks.containsKey(oldest)) this.dirtyChunks.remove(oldest);
        }

    }

    /**
     * Removes each loaded chunk that lies more than keepRadius from every point on either axis,
     * saving its cells first if dirty. Keys are collected before removal so the map is not changed
     * while it is iterated. Example: with keepRadius 16 and the single point (3,0), chunk (20,0)
     * is 17 away and is unloaded, while chunk (19,-16) stays.
     */
    private void unloadFar(int[] points) {
        List<Long> remove = new ArrayList<>();
        for (Map.Entry<Long, Chunk> entry : this.chunks.entrySet()) {
            Chunk chunk = entry.getValue();
            if (chunk == null) continue;
            if (!isNearAny(chunk.chunkX, chunk.chunkY, points, this.keepRadius)) remove.add(entry.getKey());
        }

        if (remove.isEmpty()) return;
        for (Long key : remove) {
            if (key == null) continue;
            Chunk removed = this.chunks.remove(key);
            this.queuedKeys.remove(key);
            if (removed != null && this.dirtyChunks.contains(key)) {
                saveChunk(key, removed.getCells());
            }
        }

    }

    /**
     * Clears running first so loops exit, interrupts threads blocked in take, waits up to 500 ms,
     * and restores the caller's interrupt flag if that wait is interrupted. Queued tasks are kept,
     * and a later warmUp starts a new pool.
     */
    public final void stop() {
        this.running = false;
        if (this.loaderPool != null) {
            this.loaderPool.shutdownNow();
            try {
                this.loaderPool.awaitTermination(500L, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }

            this.loaderPool = null;
        }
        this.loaderPoolSize = 0;
    }

    /**
     * x fills the high 32 bits and y, masked against sign extension, the low 32 bits. Example:
     * (-1, 2) packs to 0xFFFFFFFF00000002.
     */
    public static long packKey(int x, int y) {
        return ((long) x << 32) ^ ((long) y & 4294967295L);
    }

    /**
     * Same layout as packKey, applied to tile coordinates for counts.
     */
    private static long packCountKey(int x, int y) {
        return ((long) x << 32) ^ ((long) y & 4294967295L);
    }

    /**
     * True when some point lies within radius on both axes, which is a square test rather than a
     * circle; points holds x, y pairs.
     */
    public static boolean isNearAny(int chunkX, int chunkY, int[] points, int radius) {
        for (int i = 0; i < points.length; i += 2) {
            if (Math.abs(chunkX - points[i]) <= radius && Math.abs(chunkY - points[i + 1]) <= radius)
                return true;
        }

        return false;
    }

    /**
     * Acts only when the erased material was wood. Neighbours are tried in the listed order, and
     * only the first empty one in a loaded chunk becomes SMOKE, written to the committed cells
     * with its chunk marked dirty.
     */
    private void igniteNeighbor(int x, int y, short wasMaterial) {
        Material original = Material.fromId(wasMaterial);
        if (!original.isWood()) return;
        int[][] offsets = new int[][]{{0, 1}, {-1, 1}, {1, 1}, {-1, 0}, {1, 0}};
        for (int[] offset : offsets) {
            int tx = x + offset[0];
            int ty = y + offset[1];
            if (getTile(tx, ty) == Material.EMPTY.id) {
                int chunkX = Math.floorDiv(tx, 32);
                int chunkY = Math.floorDiv(ty, 32);
                Chunk chunk = this.chunks.get(packKey(chunkX, chunkY));
                if (chunk != null) {
                    chunk.setCell(Math.floorMod(tx, 32), Math.floorMod(ty, 32), Material.SMOKE.id);
                    this.dirtyChunks.add(packKey(chunkX, chunkY));
                    return;
                }
            }
        }

    }

    /**
     * A queued chunk load; key is packKey(x, y) and version is the generation that issued it.
     */
    static final class ChunkTask implements Comparable<ChunkTask> {
        final int x;
        final int y;
        final long key;
        private final int distSq;
        private final int distManhattan;
        private final long sequence;
        final long version;

        ChunkTask(int x, int y, long key, int distSq, int distManhattan, long sequence, long version) {
            this.x = x;
            this.y = y;
            this.key = key;
            this.distSq = distSq;
            this.distManhattan = distManhattan;
            this.sequence = sequence;
            this.version = version;
        }

        // newest version first, then nearest, then oldest request
        @Override
        public int compareTo(ChunkTask other) {
            // A null other sorts after this task.
            if (other == null) return -1;
            // Comparing other first reverses the order, so higher versions leave the queue first.
            int cmp = Long.compare(other.version, this.version);
            if (cmp != 0) return cmp;
            cmp = Integer.compare(this.distSq, other.distSq);
            if (cmp != 0) return cmp;
            cmp = Integer.compare(this.distManhattan, other.distManhattan);
            if (cmp != 0) return cmp;
            return Long.compare(this.sequence, other.sequence);
        }
    }


    /**
     * Immutable tile position with a material and a depth, the type that pollChange returns.
     */
    public static final class TileChange {
        public final int x;
        public final int y;
        public final short material;
        public final int depth;

        private TileChange(int x, int y, short material, int depth) {
            this.x = x;
            this.y = y;
            this.material = material;
            this.depth = depth;
        }

        public final int getX() {
            return this.x;
        }

        public final int getY() {
            return this.y;
        }

        public final short getMaterial() {
            return this.material;
        }

        public final int getDepth() {
            return this.depth;
        }
    }


    /**
     * Mutable holder for one per-tile count in exportCounts and importCounts.
     */
    public static final class CountEntry {
        public int x;
        public int y;
        public int count;
    }


    /**
     * Mutable holder for one chunk's cells in exportChunks and importChunks; only blocks arrays of
     * 1024 shorts are exported or accepted.
     */
    public static final class ChunkData {
        public int chunkX;
        public int chunkY;
        public short[] blocks;
    }


}
