package game.render;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Matrix4;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The running game: the world and everything in it, stepped once per frame by MainApp and drawn
 * into the world camera. The adapter classes reach its state through the public members.
 */
public final class Game {
    /** Fixed simulation rate of the cell world. */
    private static final float SIM_STEP = 1f / 30f;
    /** Screen pixels per world cell at zoom 1. */
    private static final float PIXELS_PER_CELL = 4f;
    private static final int FOG_REVEAL_RADIUS = 56;

    public final long seed;
    public final Perk perk;
    public final Difficulty difficulty;
    public final ChunkManager world;
    public final Random random;
    public final List<GameObject> entities = new ArrayList<>();
    public final OrthographicCamera camera = new OrthographicCamera();
    public boolean fogEnabled = true;
    public ChunkMode chunkMode = ChunkMode.NORMAL;

    private final StartupConfigs.ConfigBundle configs;
    private final Map<Long, Texture> chunkTextures = new HashMap<>();
    private final Map<Long, Texture> fogTextures = new HashMap<>();
    private final Map<Long, byte[]> exploredChunks = new HashMap<>();
    private final java.util.Set<Long> fogDirty = new java.util.HashSet<>();
    private final ChunkLists chunkLists = new ChunkLists();
    private final TextureCache textureCache = new TextureCache(new ChunkTextures());
    private final TileLayerRenderer tileLayer;
    private final Matrix4 screenMatrix = new Matrix4();
    private float simAccumulator;
    private long frame;

    public Game(long seed, Perk perk, Difficulty difficulty, boolean structures, StartupConfigs.ConfigBundle configs) {
        this.seed = seed;
        this.perk = perk;
        this.difficulty = difficulty;
        this.configs = configs;
        this.random = new Random(seed);
        this.world = new ChunkManager(seed, structures);
        this.world.warmUp();
        this.tileLayer = new TileLayerRenderer(ChunkManager::packKey, this::isChunkOnScreen);
        camera.position.set(0.5f, world.getLayer(0) + 12f, 0f);
    }

    /** One frame: the cell world steps at a fixed rate around the camera. */
    public void update(float delta) {
        frame++;
        simAccumulator = Math.min(simAccumulator + delta, SIM_STEP * 4f);
        while (simAccumulator >= SIM_STEP) {
            simAccumulator -= SIM_STEP;
            world.onTileChanged((int) Math.floor(camera.position.x), (int) Math.floor(camera.position.y));
        }
        revealAround((int) Math.floor(camera.position.x), (int) Math.floor(camera.position.y));
    }

    private void revealAround(int tileX, int tileY) {
        ChunkRevealer.revealCircle(exploredChunks, 5, 32, tileX, tileY, FOG_REVEAL_RADIUS, fogDirty::add);
    }

    /** Draws the sky, then the loaded chunks and the fog over them. */
    public void render(ShapeRenderer shapes, SpriteBatch batch, float screenWidth, float screenHeight) {
        camera.viewportWidth = screenWidth / PIXELS_PER_CELL;
        camera.viewportHeight = screenHeight / PIXELS_PER_CELL;
        camera.update();
        screenMatrix.setToOrtho2D(0f, 0f, screenWidth, screenHeight);
        BackgroundRenderer.render(shapes, screenMatrix, screenWidth, screenHeight, 1f / PIXELS_PER_CELL, 1f,
            camera.position.x, camera.position.y, camera.viewportHeight, seed, frame, 1f, 1f, 1f);

        int uploadLimit = chunkMode == ChunkMode.HIGH ? 16 : chunkMode == ChunkMode.LOW ? 2 : 6;
        textureCache.build(world.getChunks(), chunkTextures, null, chunkLists, System.currentTimeMillis(),
            chunkMode == ChunkMode.HIGH, uploadLimit);
        updateFog();
        tileLayer.render(batch, camera, world.getChunks(), chunkTextures, fogEnabled ? fogTextures : null, 1f, seed,
            false, null, null, 0, fogEnabled, false, null);
    }

    private boolean isChunkOnScreen(Chunk chunk, float viewScale) {
        float halfW = camera.viewportWidth * 0.5f * viewScale;
        float halfH = camera.viewportHeight * 0.5f * viewScale;
        float cx = chunk.chunkX * 32f + 16f;
        float cy = chunk.chunkY * 32f + 16f;
        return Math.abs(cx - camera.position.x) <= halfW + 16f && Math.abs(cy - camera.position.y) <= halfH + 16f;
    }

    /** Fog textures: black over cells never revealed, clear over explored ones. */
    private void updateFog() {
        for (Chunk chunk : world.getChunks()) {
            long key = ChunkManager.packKey(chunk.chunkX, chunk.chunkY);
            if (!fogTextures.containsKey(key)) {
                fogTextures.put(key, new Texture(32, 32, Pixmap.Format.RGBA8888));
                fogDirty.add(key);
            }
        }
        for (Long key : fogDirty) {
            Texture texture = fogTextures.get(key);
            if (texture == null) {
                continue;
            }
            byte[] explored = exploredChunks.get(key);
            int baseX = (int) (key >> 32) << 5;
            int baseY = (int) (long) key << 5;
            Pixmap pixmap = new Pixmap(32, 32, Pixmap.Format.RGBA8888);
            for (int i = 0; i < 32 * 32; i++) {
                boolean visible = explored != null && explored[i] != 0 || world.isRevealed(baseX + (i & 31), baseY + (i >> 5));
                // Row 0 of a chunk is its bottom row; pixmap row 0 is the top.
                pixmap.drawPixel(i & 31, 31 - (i >> 5), visible ? 0 : 0x000000FF);
            }
            texture.draw(pixmap, 0, 0);
            pixmap.dispose();
        }
        fogDirty.clear();
    }

    public void dispose() {
        world.stop();
        chunkTextures.values().forEach(Texture::dispose);
        fogTextures.values().forEach(Texture::dispose);
        chunkTextures.clear();
        fogTextures.clear();
    }

    /** Bakes each chunk's cells into a 32x32 texture, uploaded on the render thread. */
    private final class ChunkTextures implements TextureCache.CacheOps {
        @Override
        public long keyOf(int chunkX, int chunkY) {
            return ChunkManager.packKey(chunkX, chunkY);
        }

        @Override
        public float score(Chunk chunk) {
            return Math.abs(chunk.chunkX * 32f + 16f - camera.position.x) + Math.abs(chunk.chunkY * 32f + 16f - camera.position.y);
        }

        @Override
        public int trim(Map<Long, Chunk> visibleByKey, List<Long> pendingKeys, int limit) {
            while (pendingKeys.size() > limit) {
                pendingKeys.remove(pendingKeys.size() - 1);
            }
            return pendingKeys.size();
        }

        @Override
        public boolean needsRebuild(Chunk chunk) {
            return false;
        }

        @Override
        public void rebuild(Chunk chunk) {
        }

        @Override
        public boolean needsUpdate(Chunk chunk, float limit) {
            return true;
        }

        @Override
        public boolean isCached(long key) {
            return true;
        }

        @Override
        public void touch(long key) {
        }

        @Override
        public int[] renderPixels(int chunkX, int chunkY, short[] cells) {
            int[] pixels = new int[32 * 32];
            for (int i = 0; i < pixels.length; i++) {
                Material material = Material.fromId(cells[i]);
                int worldX = (chunkX << 5) + (i & 31);
                int worldY = (chunkY << 5) + (i >> 5);
                pixels[i] = material == Material.EMPTY ? 0
                    : TileColors.tintPixel(material.color, material, worldX, worldY, 0, seed, 0, false, 1f, 1f, 1f);
            }
            return pixels;
        }

        @Override
        public void upload(Texture texture, int[] pixels) {
            Pixmap pixmap = new Pixmap(32, 32, Pixmap.Format.RGBA8888);
            for (int i = 0; i < pixels.length; i++) {
                pixmap.drawPixel(i & 31, 31 - (i >> 5), pixels[i]);
            }
            texture.draw(pixmap, 0, 0);
            pixmap.dispose();
        }

        @Override
        public void store(long key, Chunk chunk) {
        }
    }
}
