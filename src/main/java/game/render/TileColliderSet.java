/*
 * Maintains a Box2D world whose static bodies mirror the solid tiles of the chunks near a center
 * chunk. syncChunks receives the chunks currently held. Chunks inside a square radius get a body
 * built from TileRectMerger rectangles, rebuilt only when the chunk's version changes, and the
 * bodies of chunks that leave range are destroyed. chunks maps a packed coordinate key to one
 * entry per chunk, and fixtureCount tracks the total fixtures across all entries. dispose should
 * be called last, since it destroys the bodies and then the world.
 */
package game.render;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Box2D;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class TileColliderSet {
    public final World world;
    private final Map<Long, ChunkEntry> chunks = new HashMap<>();
    private int fixtureCount;

    /**
     * Gravity is fixed at (0, -26); gravityPixels is not read.
     */
    public TileColliderSet(float gravityPixels) {
        Box2D.init();
        this.world = new World(new Vector2(0f, -26f), true);
        this.fixtureCount = 0;
    }

    public World getWorld() {
        return world;
    }

    public void step(float delta, int velocityIterations, int positionIterations) {
        // Delta is clamped to 0..0.05 s and stepped with 6 velocity and 2 position iterations,
        // whatever counts are passed in; for example, a 0.2 s frame advances the world by 0.05 s.
        float dt = Math.max(0f, Math.min(0.05f, delta));
        world.step(dt, 6, 2);
    }

    public void syncChunks(Collection<Chunk> retainedChunks, int centerChunkX, int centerChunkY, int drawRadiusChunks) {
        // No chunks means nothing is in range, so every body is removed.
        if (retainedChunks == null || retainedChunks.isEmpty()) {
            clearAll();
            return;
        }

        // A negative radius acts as 0, which keeps only the center chunk; radius 2 around (0, 0)
        // accepts chunks with both coordinates in -2..2.
        int r = Math.max(0, drawRadiusChunks);
        int minX = centerChunkX - r;
        int maxX = centerChunkX + r;
        int minY = centerChunkY - r;
        int maxY = centerChunkY + r;
        Set<Long> retainedKeys = new HashSet<>();

        for (Chunk chunk : retainedChunks) {
            if (chunk == null) continue;
            int cx = chunk.chunkX;
            int cy = chunk.chunkY;
            if (cx < minX || cx > maxX || cy < minY || cy > maxY) continue;
            long key = k(cx, cy);
            retainedKeys.add(key);
            // Chunks seen again with an unchanged version keep their existing body, because
            // buildChunk returns early for them.
            buildChunk(chunk, key);
        }

        if (chunks.isEmpty()) return;
        // Keys are collected first because removeChunk removes from chunks, which would break
        // iteration over its key set.
        List<Long> toRemove = new ArrayList<>();
        for (Long key : chunks.keySet()) {
            if (key == null || !retainedKeys.contains(key)) {
                toRemove.add(key);
            }
        }
        for (Long key : toRemove) {
            removeChunk(key);
        }
    }

    private int getChunkCount() {
        return chunks.size();
    }

    private int getFixtureCount() {
        return fixtureCount;
    }

    public void dispose() {
        clearAll();
        world.dispose();
    }

    private void buildChunk(Chunk chunk, long key) {
        // The stamp check keeps repeated syncs cheap; a new version drops the old body before the
        // chunk is rebuilt.
        ChunkEntry old = chunks.get(key);
        long ver = chunk.version;
        if (old != null && old.stamp == ver) return;
        if (old != null) {
            removeChunk(key);
        }

        List<TileRectMerger.Rect> rects = TileRectMerger.mergeTiles(chunk);
        ChunkEntry entry = new ChunkEntry();
        entry.stamp = ver;
        // A chunk with no solid cells still gets an entry with a null body, so its version is
        // remembered and it is not merged again.
        if (!rects.isEmpty()) {
            BodyDef bodyDef = new BodyDef();
            bodyDef.type = BodyDef.BodyType.StaticBody;
            Body body = world.createBody(bodyDef);

            FixtureDef fixtureDef = new FixtureDef();
            fixtureDef.density = 0f;
            fixtureDef.friction = 0.75f;
            fixtureDef.restitution = 0f;

            int created = 0;
            // One shape is reused for every fixture, since createFixture copies the shape; it is
            // disposed once all fixtures exist.
            PolygonShape shape = new PolygonShape();
            for (TileRectMerger.Rect rect : rects) {
                if (rect == null || rect.width <= 0f || rect.height <= 0f) continue;
                // Each rectangle becomes a box fixture offset to its world-unit center, so one
                // body at the origin holds the whole chunk.
                shape.setAsBox(rect.width * 0.5f, rect.height * 0.5f, new Vector2(rect.centerX, rect.centerY), 0f);
                fixtureDef.shape = shape;
                body.createFixture(fixtureDef);
                created++;
            }
            shape.dispose();

            entry.body = body;
            entry.fixtureCount = created;
            fixtureCount += created;
        }
        chunks.put(key, entry);
    }

    private void clearAll() {
        // The count is reset to 0 even if the entries reported fewer fixtures than the total.
        if (chunks.isEmpty()) {
            fixtureCount = 0;
            return;
        }
        // The keys are copied because removeChunk removes entries from the map being walked.
        List<Long> ids = new ArrayList<>(chunks.keySet());
        for (Long id : ids) {
            removeChunk(id);
        }
        fixtureCount = 0;
    }

    private void removeChunk(Long key) {
        if (key == null) return;
        ChunkEntry entry = chunks.remove(key);
        if (entry == null) return;
        if (entry.fixtureCount > 0) {
            // Clamped so the total never drops below zero.
            fixtureCount = Math.max(0, fixtureCount - entry.fixtureCount);
        }
        if (entry.body != null) {
            // Destroying the body also destroys all of its fixtures.
            world.destroyBody(entry.body);
            entry.body = null;
        }
    }

    // Packs chunk coordinates into a single map key: x in the high 32 bits, y in the low 32 bits.
    private static long k(int x, int y) {
        // For example, k(1, -1) = 0x00000001FFFFFFFF; masking y keeps a negative y from filling
        // the high half with ones, so the XOR acts like an OR.
        long ux = ((long) x) << 32;
        long uy = y & 0xFFFFFFFFL;
        return ux ^ uy;
    }

    /**
     * Per-chunk record of the chunk version the body was built from, that body (null when there
     * were no rectangles), and how many fixtures it added.
     */
    static final class ChunkEntry {
        long stamp;
        Body body;
        int fixtureCount;
    }
}
