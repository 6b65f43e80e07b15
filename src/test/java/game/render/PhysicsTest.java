/*
 * Runs a full Game in a stone arena with a fixed 1200x720 mock window to check boulders and
 * containers. It covers falling, rolling and settling on terrain, reacting to digging and
 * explosions, blocking and carrying the player, crushing it, breaking and spilling, and grab,
 * carry and throw. newGame swaps in mock graphics, input and audio whose answers come from the W,
 * H, mouse and held fields, and stop puts the real devices back. Keys in held stay down until
 * removed, and aim turns a world point into the pointer position the mock input reports. The last
 * two tests call CarryPhysics and ContainerSeparator directly on objects outside any game.
 */
package game.render;

import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.math.Vector3;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Boulders and containers as Game steps them (Box2D bodies against the terrain), the player
 * against them, explosions, and grab/carry/throw with the grab key, in a stone arena.
 */
class PhysicsTest {
    private static final float DT = 1f / 60f;
    private static final int W = 1200;
    /**
     * The mock window size; aim projects with the same numbers.
     */
    private static final int H = 720;
    private final RecordingAudio audio = new RecordingAudio();
    /**
     * Keys reported as held down. Unlike a one-frame press, they stay held across frames until
     * removed.
     */
    private final Set<Integer> held = new HashSet<>();
    private Graphics realGraphics;
    private Input realInput;
    private Audio realAudio;
    private Game game;
    private int px;
    private int floorY;
    private int mouseX;
    private int mouseY;

    @BeforeAll
    static void startBackend() {
        TestArena.startBackend();
    }

    @BeforeEach
    void newGame() {
        realGraphics = Gdx.graphics;
        realInput = Gdx.input;
        realAudio = Gdx.audio;
        Gdx.graphics = new MockGraphics() {
            @Override public int getWidth() { return W; }
            @Override public int getHeight() { return H; }
        };
        Gdx.input = new MockInput() {
            @Override public int getX() { return mouseX; }
            @Override public int getY() { return mouseY; }
            @Override public boolean isKeyPressed(int key) { return held.contains(key); }
        };
        Gdx.audio = audio;
        game = TestArena.newGame(1L);
        // A viewport of W/6 by H/6 gives 200 by 120 world cells, at six window pixels per cell.
        game.camera.viewportWidth = W / 6f;
        game.camera.viewportHeight = H / 6f;
        px = (int) Math.floor(game.player.getCenterX());
        // The stone row under the player's feet; ground gives the row above it, where objects
        // rest.
        floorY = (int) Math.floor(game.player.y) - 1;
        TestArena.stoneFloor(game, px, floorY, 40, 12, 50);
        frames(10);
        // World features put barrels and boulders into the arena in the first frames; a fuel barrel's blast cuts stone.
        game.entities.removeIf(e -> e.kind == EntityType.CONTAINER || e.kind == EntityType.BOULDER);
    }

    @AfterEach
    void stop() {
        game.dispose();
        Gdx.graphics = realGraphics;
        Gdx.input = realInput;
        Gdx.audio = realAudio;
    }

    private void frames(int count) {
        for (int i = 0; i < count; i++) {
            // The camera is updated before each step, so aim and the game use the same projection.
            game.camera.update();
            game.update(DT);
        }
    }

    /** The pointer over a world point, in window pixels with y down. */
    private void aim(float x, float y) {
        game.camera.update();
        // project measures y upward from the bottom, while the mock pointer's y runs downward,
        // hence H - v.y.
        Vector3 v = game.camera.project(new Vector3(x, y, 0f), 0, 0, W, H);
        mouseX = Math.round(v.x);
        mouseY = Math.round(H - v.y);
    }

    private GameObject boulder(float x, float y) {
        // spawnEntity may return null, so the helpers assert on the result.
        GameObject b = game.spawnEntity(EntityType.BOULDER, x, y, 2.4f, 2.4f, 0);
        assertNotNull(b);
        return b;
    }

    private GameObject container(float x, float y, int body, Material fill) {
        // packFluid builds the last argument from body and fill. Body 1 survives the three-cell
        // fall in the first test, while body 0 breaks in the thirty-cell drop.
        GameObject c = game.spawnEntity(EntityType.CONTAINER, x, y, 1f, 1.2f, FluidStateUtil.packFluid(body, fill, 0, 3));
        assertNotNull(c);
        return c;
    }

    private int ground() {
        // The top of the floor, one row above floorY.
        return floorY + 1;
    }

    @Test
    void bouldersAndContainersFallRollSettleAndFollowTerrainEdits() {
        // A 45 degree stair of stone down to the right, and a wall further right.
        for (int i = 0; i < 12; i++) {
            // Column px+6+i is filled from the ground up to ground+11-i: 12 cells high at i=0,
            // down to 1 at i=11. The tops therefore fall one cell per column.
            TestArena.fill(game, px + 6 + i, ground(), px + 6 + i, ground() + 11 - i, Material.STONE);
        }
        // The wall fills px+21 to px+23, so a boulder resting against it has x below px+21.
        TestArena.fill(game, px + 21, ground(), px + 23, ground() + 10, Material.STONE);
        // Dropped from 14 cells up, above the top of the stair.
        GameObject b = boulder(px + 8.5f, ground() + 14f);
        GameObject c = container(px - 10.5f, ground() + 3f, 1, Material.WATER);
        frames(2);
        // bodies holds the Box2D bodies by entity id, and two frames are enough for both objects
        // to get one.
        assertTrue(game.bodies.hasBody(b.id) && game.bodies.hasBody(c.id), "near the camera they are Box2D bodies");
        frames(300);
        assertTrue(b.x > px + 18f && b.x < px + 21f, "rolled down the stair to the wall: " + b.x);
        // stepTimer is the field that changes as the boulder turns.
        assertNotEquals(0f, b.stepTimer, "and turned");
        // The boulder is a circle of 0.92 x its half size, so its box sinks 0.1 below the ground line.
        assertEquals(ground() - 0.1f, b.y, 0.1f, "the boulder rests on the ground");
        assertEquals(ground(), c.y, 0.05f, "the container rests on the ground");
        assertTrue(Math.abs(b.velX) + Math.abs(b.velY) < 0.1f && Math.abs(c.velX) + Math.abs(c.velY) < 0.1f,
            "settled " + b.velX + " " + b.velY + " " + c.velX + " " + c.velY);
        assertTrue(game.entities.contains(c) && c.health > 0 && c.health < 18, "a 3-cell fall of a barrel only dents it");

        // Digs a pit six rows deep and seven cells wide under the boulder, and one three rows deep
        // and five cells wide under the container.
        TestArena.fill(game, (int) b.x - 3, ground() - 6, (int) b.x + 3, ground() - 1, Material.EMPTY);
        TestArena.fill(game, (int) c.x - 2, ground() - 3, (int) c.x + 2, ground() - 1, Material.EMPTY);
        frames(90);
        // The expected y is the pit floor, with the same 0.1 sink as before.
        assertEquals(ground() - 6 - 0.1f, b.y, 0.15f, "the boulder drops into the dug pit");
        assertEquals(ground() - 3, c.y, 0.05f, "so does the container");
    }

    @Test
    void explosionsPushBoulders() {
        // Placed 12 cells right of the player; 60 frames let it settle before the blast.
        GameObject b = boulder(px + 12f, ground());
        frames(60);
        float x = b.x;
        // The weapons' damageArea: LabelRenderer through PhysicsBodyAdapter.
        LabelRenderer.drawWorldLabel(b.x - 2f, b.y + 1f, 6f, 60, DeathCause.EXPLOSION, "grenade", 1, game.physicsHost);
        assertTrue(b.velX > 3f && b.velY > 0f, "pushed away from the blast and up");
        // 220 is its health at spawn, unchanged by the blast.
        assertEquals(220, b.health, "boulders take no damage");
        frames(40);
        assertTrue(b.x > x + 2f);
    }

    @Test
    void thePlayerPushesAndClimbsOnThem() {
        Player p = game.player;
        // c.x is the container's centre and it is 1 cell wide, so its box runs from c.x-0.5 to
        // c.x+0.5. It starts 1.2 cells right of the player's right edge.
        GameObject c = container(p.x + p.profile.width + 1.2f, ground(), 1, Material.WATER);
        frames(20);
        float x = c.x;
        // keyCodes[1] walks the player right, into the container.
        held.add(game.keyCodes[1]);
        for (int i = 0; i < 30; i++) {
            frames(1);
            // The overlap of the player's box, from p.x to p.x plus its width, with the
            // container's box; more than 0.3 would mean the player walks into it.
            float overlap = Math.min(p.x + p.profile.width, c.x + 0.5f) - Math.max(p.x, c.x - 0.5f);
            assertTrue(overlap < 0.3f, "the player does not walk into it");
        }
        held.clear();
        assertTrue(c.x > x + 2f, "pushed along");

        GameObject b = boulder(p.getCenterX() - 12f, ground());
        frames(60);
        // Places the player two cells above the top of the settled boulder, not grounded.
        p.restoreState(b.x, b.y + b.height + 2f, 0f, 0f, false, p.health);
        frames(60);
        assertTrue(p.onGround, "stands");
        // At least 85% of the boulder's height up, which the ground beside it cannot give.
        assertTrue(p.y > b.y + b.height * 0.85f, "on top of the boulder");
        // keyCodes[3] is the jump key, held for one frame.
        held.add(game.keyCodes[3]);
        frames(1);
        held.clear();
        assertTrue(p.vy > 0f, "and jumps off it");
    }

    @Test
    void aFallingBoulderCrushesThePlayer() {
        Player p = game.player;
        int health = p.health;
        // Dropped from 8 cells above the player's head.
        boulder(p.getCenterX(), p.y + p.profile.height + 8f);
        frames(120);
        assertTrue(p.health < health && p.health > 0, "one hit: " + p.health);
        assertEquals(DeathCause.CRUSHED_BY_MATERIAL, p.getLastDamageType());
    }

    @Test
    void aContainerBreaksOnAHardFallAndSpillsItsFill() {
        // Body 0 dropped from 30 cells above the floor: a fall hard enough to break it.
        GameObject c = container(px + 12.5f, ground() + 30f, 0, Material.WATER);
        for (int i = 0; i < 180 && game.entities.contains(c); i++) {
            frames(1);
        }
        assertFalse(game.entities.contains(c), "broken");
        frames(2);
        // Counts water cells in a 14 by 6 box around where it landed; any water there came out of
        // the broken container.
        int water = 0;
        for (int y = ground(); y < ground() + 6; y++) {
            for (int x = px + 6; x <= px + 19; x++) {
                if (game.world.getTile(x, y) == Material.WATER.id) {
                    water++;
                }
            }
        }
        assertTrue(water > 0, "the water came out");
    }

    @Test
    void aContainerDroppedIntoDeepWaterSinksWhole() {
        // Replaces the floor under px+8 to px+17 with water from floorY-8 to floorY, a pool nine
        // rows deep, so the container lands in water.
        TestArena.fill(game, px + 8, floorY - 8, px + 17, floorY, Material.WATER);
        GameObject c = container(px + 12.5f, ground() + 30f, 0, Material.WATER);
        frames(240);
        assertTrue(game.entities.contains(c), "the water's drag on its fall is no landing");
    }

    @Test
    void aContainerInLavaBurnsAndBreaks() {
        // Two rows of lava in the floor under px+10 to px+15, right below the container.
        TestArena.fill(game, px + 10, floorY - 1, px + 15, floorY, Material.LAVA);
        GameObject c = container(px + 12.5f, ground(), 0, Material.WATER);
        // Allows up to 600 frames for the heat to break it.
        for (int i = 0; i < 600 && game.entities.contains(c); i++) {
            frames(1);
        }
        assertFalse(game.entities.contains(c), "burnt through");
    }

    @Test
    void grabCarryThrowAndSoftDrop() {
        Player p = game.player;
        GameObject c = container(p.getCenterX() + 2.6f, ground(), 0, Material.WATER);
        frames(20);
        // The pointer is placed to the right of the player for the grab.
        aim(p.getCenterX() + 6f, p.y + 2f);
        // keyCodes[10] is the grab key; the load is held only while the key stays down.
        held.add(game.keyCodes[10]);
        frames(1);
        assertEquals(c.id, game.hand.getHeldId(), "the grab key takes the nearest container");
        frames(20);
        // keyCodes[0] is held for 40 frames to reach the top walking speed with a load.
        held.add(game.keyCodes[0]);
        float loadedSpeed = 0f;
        for (int i = 0; i < 40; i++) {
            // aim is recomputed each frame against the current camera, since the player moves.
            aim(p.getCenterX() + 6f, p.y + 2f);
            frames(1);
            loadedSpeed = Math.max(loadedSpeed, Math.abs(p.vx));
        }
        held.remove(game.keyCodes[0]);
        // Carried about 2.55 cells right of the player's centre and 2.2 above its feet.
        assertTrue(Math.abs(c.x - p.getCenterX() - 2.55f) < 0.9f && Math.abs(c.y - p.y - 2.2f) < 0.5f, "carried at the hand");

        aim(p.getCenterX() + 12f, p.y + 8f);
        // Letting go of the grab key throws the load toward the pointer, set 12 cells right and 8
        // up.
        held.remove(game.keyCodes[10]);
        frames(1);
        assertFalse(game.hand.isHolding());
        assertTrue(c.velX > 5f && c.velY > 3f, "thrown toward the pointer");

        // Carrying slows the walk.
        frames(60);
        held.add(game.keyCodes[0]);
        float freeSpeed = 0f;
        for (int i = 0; i < 40; i++) {
            frames(1);
            freeSpeed = Math.max(freeSpeed, Math.abs(p.vx));
        }
        held.remove(game.keyCodes[0]);
        // The 20% margin keeps small differences from passing as a slowdown.
        assertTrue(freeSpeed > loadedSpeed * 1.2f, "faster without a load: " + freeSpeed + " vs " + loadedSpeed);
        // Puts the player back on the ground at px before the last part.
        p.restoreState(px, ground(), 0f, 0f, true, p.health);
        frames(10);

        // The hand drops the load softly when grabbing stops being possible (here the console).
        GameObject d = container(p.getCenterX() + 2.6f, ground(), 0, Material.WATER);
        frames(20);
        held.add(game.keyCodes[10]);
        frames(10);
        assertEquals(d.id, game.hand.getHeldId());
        // Open for one frame while the grab key is still held; the load must then drop with little
        // speed.
        game.consoleOpen = true;
        frames(1);
        game.consoleOpen = false;
        held.clear();
        assertFalse(game.hand.isHolding());
        assertTrue(Math.abs(d.velX) < 3f, "dropped, not thrown");
    }

    @Test
    void carryAndThrowRules() {
        Player p = game.player;
        // Built directly, with no game, so CarryPhysics is tested on its own.
        GameObject c = new GameObject(1, EntityType.CONTAINER, p.getCenterX() + 3f, p.y, 1f, 1.2f,
            FluidStateUtil.packFluid(0, Material.WATER, 0, 3), null);
        c.velX = 4f;
        CarryPhysics.dampen(c);
        // dampen cuts a velX of 4 to 1, a quarter of it.
        assertEquals(1f, c.velX, 1e-4f);
        // A weak throw at the container's own cell sets velX to 0.35.
        CarryPhysics.ThrowResult weak = CarryPhysics.throwAt(c, p, (int) c.x, (int) c.y, false, 1f);
        assertTrue(weak.success && !weak.powerful);
        assertEquals(0.35f, c.velX, 1e-4f);
        CarryPhysics.throwAt(c, p, (int) c.x + 10, (int) c.y, true, 1f);
        assertEquals(FluidStateUtil.getRadius(0, 0, 1, 3), c.velX, 1e-3f, "the horizontal throw caps at the class speed");
    }

    @Test
    void separationRules() {
        // Boxes 1 wide and 0.6 apart overlap by 0.4.
        GameObject a = new GameObject(1, EntityType.CONTAINER, 0f, 0f, 1f, 1.2f, FluidStateUtil.packFluid(1, Material.WATER, 0, 3), null);
        GameObject b = new GameObject(2, EntityType.CONTAINER, 0.6f, 0f, 1f, 1.2f, FluidStateUtil.packFluid(1, Material.WATER, 0, 3), null);
        a.health = 10;
        b.health = 10;
        a.velX = 2f;
        // The last lambda says whether a box is blocked; here it never is.
        ContainerSeparator.separateContainers(a, List.of(a, b), 1, FluidStateUtil.getDrag(1, 0, 1, 3), (x, y, w, h) -> false);
        assertTrue(b.x - a.x >= 1f - 1e-4f, "pushed apart");
        assertTrue(a.velX < b.velX, "velocity traded");
        GameObject c = new GameObject(3, EntityType.CONTAINER, 5f, 0f, 1f, 1.2f, FluidStateUtil.packFluid(1, Material.WATER, 0, 3), null);
        GameObject d = new GameObject(4, EntityType.CONTAINER, 5.6f, 0f, 1f, 1.2f, FluidStateUtil.packFluid(1, Material.WATER, 0, 3), null);
        c.health = 10;
        d.health = 10;
        // Here every box is blocked, so neither container may move.
        ContainerSeparator.separateContainers(c, List.of(c, d), 1, 0.24f, (x, y, w, h) -> true);
        assertEquals(5f, c.x, 1e-6f, "blocked: both stay");
        assertEquals(5.6f, d.x, 1e-6f);
    }
}
