package game.render;

import com.badlogic.gdx.Gdx;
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
    private static final float PIXELS_PER_CELL = 6f;
    private static final int FOG_REVEAL_RADIUS = 56;

    public final long seed;
    public final Perk perk;
    public final Difficulty difficulty;
    public final ChunkManager world;
    public final Random random;
    public final Player player;
    /** Key codes of the 11 bindable actions, in KeyBindings order. */
    public int[] keyCodes = KeyBindings.defaultKeys();
    public boolean minimapVisible = true;
    public boolean cinematicMode;
    /** World x of the pointer, set by MainApp each frame. */
    public float pointerX;
    public float pointerY;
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
    private final PlayerInput playerInput = new PlayerInput();
    private final FrameSimulator simulator = new FrameSimulator();
    private final StatusEffects.EffectState effects = new StatusEffects.EffectState();
    private final CooldownTimer vehicleTimers = new CooldownTimer();
    private final PlayerHooks hooks = new PlayerHooks();
    private long vehicleId = -1L;
    private final PoseBuilder.Pose pose = new PoseBuilder.Pose();
    private final FigureRenderer.SwayState sway = new FigureRenderer.SwayState();
    private final FigureRenderer.Placement placement = new FigureRenderer.Placement();
    private final Matrix4 figureMatrix = new Matrix4();
    private float walkPhase;

    public Game(long seed, Perk perk, Difficulty difficulty, boolean structures, StartupConfigs.ConfigBundle configs) {
        this.seed = seed;
        this.perk = perk;
        this.difficulty = difficulty;
        this.configs = configs;
        this.random = new Random(seed);
        this.world = new ChunkManager(seed, structures);
        this.world.warmUp();
        this.tileLayer = new TileLayerRenderer(ChunkManager::packKey, this::isChunkOnScreen);
        this.player = SpawnFinder.findSpawn(world, perk, configs.player, 0, 160);
        camera.position.set(player.getCenterX(), player.getCenterY(), 0f);
    }

    /** One frame: the player moves, the camera follows and the cell world steps around it. */
    public void update(float delta) {
        frame++;
        PlayerInput.InputState input = playerInput.update(delta, false, false, true, player.isDead(), hooks);
        StatusEffects.tickEffects(effects, delta);
        // The simulator's dive and jump-held inputs, then the jump press as its fly input.
        FrameSimulator.SimulationResult result = simulator.simulate(player, effects, world, delta, 1f, pointerX,
            input.left, input.right, input.jumping, input.down, input.jumpPressed, input.climbing, vehicleId,
            vehicleTimers, hooks, hooks, hooks, hooks);
        vehicleId = result.timeMillis;
        walkPhase += Math.abs(player.vx) * delta * 0.35f;
        camera.position.set(player.getCenterX(), player.getCenterY(), 0f);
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
        drawPlayer(shapes);
    }

    private void drawPlayer(ShapeRenderer shapes) {
        PoseBuilder.fillPose(walkPhase, player.vy < 0f ? 1f : 0f, player.vx, player.vy, player.onGround, false, walkPhase, pose);
        // The figure is laid out in pixels, so the world projection is scaled down to match.
        figureMatrix.set(camera.combined).scl(1f / PIXELS_PER_CELL);
        shapes.setProjectionMatrix(figureMatrix);
        shapes.begin(ShapeRenderer.ShapeType.Filled);
        FigureRenderer.drawFigure(shapes, player, PIXELS_PER_CELL, pointerX < player.getCenterX(), pose, false,
            walkPhase, Gdx.graphics.getDeltaTime(), frame, sway, placement);
        shapes.end();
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

    /** The player's input source and the simulator's hosts while the player is on foot. */
    private final class PlayerHooks implements PlayerInput.InputSource, FrameSimulator.SimulationContext,
            VehicleController.VehicleHost, VehicleSetup.SetupHost, PoseCalculator.PoseSink {
        @Override
        public boolean isActionHeld(int action) {
            return Gdx.input.isKeyPressed(keyCodes[action]);
        }

        @Override
        public boolean isActionPressed(int action) {
            return Gdx.input.isKeyJustPressed(keyCodes[action]);
        }

        @Override
        public void onMinimapTap() {
            minimapVisible = !minimapVisible;
        }

        @Override
        public void onCinematicTap() {
            cinematicMode = !cinematicMode;
        }

        @Override
        public void onHoldBegin() {
        }

        @Override
        public void onHoldEnd() {
        }

        @Override
        public boolean isLadderUnderfoot() {
            return false;
        }

        @Override
        public void setVerticalSpeed(float speed) {
            player.vy = speed;
        }

        @Override
        public boolean isActive() {
            return !player.isDead();
        }

        @Override
        public GameObject getBoulder() {
            return null;
        }

        @Override
        public VehicleTuning getHazards() {
            return VehicleTuning.DEFAULT;
        }

        @Override
        public void onStepApplied(float delta, float moveX, float jumpValue, float moveZ, boolean braking, boolean jumping) {
        }

        @Override
        public void syncVehicle(GameObject vehicle) {
        }

        @Override
        public boolean isSubmerged(GameObject vehicle) {
            return false;
        }

        @Override
        public boolean allowMovement(GameObject vehicle, float dt, float steer, float throttle) {
            return true;
        }

        @Override
        public boolean hasTraction(GameObject vehicle, float wear) {
            return true;
        }

        @Override
        public void onBlocked(GameObject vehicle) {
        }

        @Override
        public void applyRecoil(GameObject vehicle) {
        }

        @Override
        public void resetTimers() {
        }

        @Override
        public void markDirty() {
        }

        @Override
        public void beginFrame() {
        }

        @Override
        public GameObject currentVehicle() {
            return null;
        }

        @Override
        public void stepMicrocraft(GameObject vehicle, float steerAxis, float pitchAxis, float lookAxis, float boostAxis) {
        }

        @Override
        public void refreshVehicle(GameObject vehicle) {
        }

        @Override
        public void releaseGrip() {
        }

        @Override
        public void setFacing(boolean facing, float aimX, float aimY) {
        }

        @Override
        public void setAiming(boolean aiming, float aimX) {
        }

        @Override
        public void setFrame(int damage) {
        }

        @Override
        public void drawShadow(float x, float y, int damage) {
        }

        @Override
        public void setScale(float scale) {
        }

        @Override
        public void beginPose() {
        }

        @Override
        public void applyHead() {
        }

        @Override
        public void applyTorso() {
        }

        @Override
        public void applyLegs() {
        }

        @Override
        public void endPose() {
        }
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
