/*
 * Runs a standalone Box2D scene in which one dynamic square is dropped onto two ground slabs with
 * a gap between them, a small block at the left slab's edge and two tall side walls. create builds
 * the world, camera and renderers, then the static boxes and the player. Each render call reads
 * keys, advances the world, and then draws filled shapes, outlines and a text overlay. Static
 * bodies are kept in containers with their half sizes and colors, so drawing can use those sizes
 * without reading fixtures back. dispose frees the player, the world and then the renderers.
 */
package game.render;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Box2D;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;

import java.util.ArrayList;
import java.util.List;

public final class ContainerTestApp extends ApplicationAdapter {
    private static final float GRAVITY_Y = -26f;
    /**
     * Upper bound on the step passed to world.step; a longer frame is simulated as 1/30 s, so the
     * scene slows down instead of taking one large jump.
     */
    private static final float TIME_STEP = 1f / 30f;
    private static final int VELOCITY_ITERATIONS = 8;
    private static final int POSITION_ITERATIONS = 3;
    private static final float PREVIEW_SCALE = 0.95f;
    private static final float PREVIEW_SCALE_Y = 0.95f;

    private World world;
    private OrthographicCamera camera;
    private SpriteBatch batch;
    private ShapeRenderer shapes;
    private BitmapFont font;
    /**
     * Reused every frame for the overlay's pixel-space projection instead of allocating a new
     * matrix.
     */
    private final Matrix4 hudMatrix = new Matrix4();

    private Body playerBody;
    /**
     * Every static box added by addStaticBox, drawn each frame; the player body is drawn on its
     * own.
     */
    private final List<ContainerBody> containers = new ArrayList<>();

    private final Color clearColor = new Color(0.07f, 0.08f, 0.10f, 1f);
    private final Color groundColor = new Color(0.19f, 0.22f, 0.26f, 1f);
    private final Color obstacleColor = new Color(0.33f, 0.37f, 0.42f, 1f);
    private final Color playerColor = new Color(0.20f, 0.45f, 0.86f, 1f);
    private final Color outlineColor = new Color(0.86f, 0.93f, 1f, 1f);

    @Override
    public void create() {
        // Loads the native Box2D library, which has to happen before any World is created.
        Box2D.init();
        world = new World(new Vector2(0f, GRAVITY_Y), true);
        // A view of 28 by 16 world units centered at (0, 2.8) shows x from -14 to 14 and y from
        // -5.2 to 10.8, so the side walls at x = ±17.8 lie outside it.
        camera = new OrthographicCamera(28f, 16f);
        camera.position.set(0f, 2.8f, 0f);
        camera.update();
        batch = new SpriteBatch();
        shapes = new ShapeRenderer();
        font = new BitmapFont();
        font.getData().setScale(1.1f);
        recreateStatics();
        spawnPlayer(-9.2f, 2.7f, 0f);
    }

    private void recreateStatics() {
        // Each slab is 12 units wide with its top at y = 0; centered at x = ±10 they span -16..-4
        // and 4..16, leaving an 8-unit gap around x = 0.
        addStaticBox(-10f, -0.8f, 6f, 0.8f, groundColor);
        addStaticBox(10f, -0.8f, 6f, 0.8f, groundColor);
        addStaticBox(-4.25f, -0.55f, 0.35f, 0.30f, obstacleColor);
        addStaticBox(-17.8f, 4f, 0.25f, 8f, obstacleColor);
        addStaticBox(17.8f, 4f, 0.25f, 8f, obstacleColor);
    }

    private void addStaticBox(float x, float y, float hx, float hy, Color color) {
        BodyDef def = new BodyDef();
        def.type = BodyDef.BodyType.StaticBody;
        def.position.set(x, y);
        Body body = world.createBody(def);
        PolygonShape shape = new PolygonShape();
        shape.setAsBox(hx, hy);
        body.createFixture(shape, 0f);
        shape.dispose();
        // hx and hy must match the box set above, or the drawn rectangle will not line up with the
        // fixture.
        containers.add(new ContainerBody(body, hx, hy, color));
    }

    private void spawnPlayer(float x, float y, float angleDeg) {
        // Only one player body exists at a time, so a respawn first removes the old one.
        if (playerBody != null) {
            world.destroyBody(playerBody);
            playerBody = null;
        }
        BodyDef def = new BodyDef();
        def.type = BodyDef.BodyType.DynamicBody;
        def.position.set(x, y);
        def.angle = angleDeg * MathUtils.degreesToRadians;
        def.linearDamping = 0.08f;
        def.angularDamping = 0.12f;
        playerBody = world.createBody(def);
        PolygonShape shape = new PolygonShape();
        // Half side of a 0.95-unit square; render draws the player with the same 0.95 * 0.5 value,
        // so the two must change together.
        float hs = 0.95f * 0.5f;
        shape.setAsBox(hs, hs);
        FixtureDef fixture = new FixtureDef();
        fixture.shape = shape;
        fixture.density = 1.35f;
        fixture.friction = 0.58f;
        fixture.restitution = 0.08f;
        playerBody.createFixture(fixture);
        shape.dispose();
    }

    private void handleInput() {
        if (playerBody == null) return;
        // The respawn keys are checked with else-if, so at most one respawn happens per frame.
        if (Gdx.input.isKeyJustPressed(Input.Keys.R)) {
            spawnPlayer(-9.2f, 2.7f, 0f);
        } else if (Gdx.input.isKeyJustPressed(Input.Keys.E)) {
            spawnPlayer(-4.6f, 2.45f, -10f);
        } else if (Gdx.input.isKeyJustPressed(Input.Keys.F)) {
            spawnPlayer(-0.8f, 6.3f, 12f);
        }

        if (Gdx.input.isKeyPressed(Input.Keys.LEFT)) {
            // Forces are applied before world.step in render, and Box2D clears them after each
            // step, so the push lasts only while the key is held; the wake flag restarts a
            // sleeping body.
            playerBody.applyForceToCenter(-24f, 0f, true);
        }
        if (Gdx.input.isKeyPressed(Input.Keys.RIGHT)) {
            playerBody.applyForceToCenter(24f, 0f, true);
        }
        if (Gdx.input.isKeyJustPressed(Input.Keys.SPACE)) {
            Vector2 start = new Vector2(playerBody.getPosition());
            // The cursor's screen coordinates are converted to world units through the camera, so
            // the kick points at where the cursor appears.
            Vector3 mouse = new Vector3(Gdx.input.getX(), Gdx.input.getY(), 0f);
            camera.unproject(mouse);
            Vector2 target = new Vector2(mouse.x, mouse.y);
            Vector2 dir = target.sub(start);
            // When the cursor is within 0.01 units of the body the direction cannot be normalized,
            // so a fixed (1, 0.15) is used unnormalized, giving an impulse of (11.5, 1.725);
            // otherwise the impulse has length 11.5.
            if (dir.len2() < 1e-4f) {
                dir.set(1f, 0.15f);
            } else {
                dir.nor();
            }
            // The impulse acts at the body's position, which is the center of its box fixture, so
            // the kick adds no spin.
            playerBody.applyLinearImpulse(dir.scl(11.5f), start, true);
        }
    }

    /**
     * The rect origin (hx, hy) is measured from the lower-left corner, so the 2hx by 2hy rectangle
     * rotates about the body's position.
     */
    private static void drawBox(ShapeRenderer s, Body body, float hx, float hy, Color color) {
        Vector2 p = body.getPosition();
        float angleDeg = body.getAngle() * MathUtils.radiansToDegrees;
        float x = p.x - hx;
        float y = p.y - hy;
        s.setColor(color);
        s.rect(x, y, hx, hy, hx * 2f, hy * 2f, 1, 1, angleDeg);
    }

    @Override
    public void render() {
        // Variable timestep capped at TIME_STEP; for example, a 0.1 s frame is stepped as about
        // 0.033 s.
        float dt = Math.min(TIME_STEP, Gdx.graphics.getDeltaTime());
        // Input runs before the step so that this frame's forces and impulses take effect in it.
        handleInput();
        world.step(dt, VELOCITY_ITERATIONS, POSITION_ITERATIONS);

        Gdx.gl.glClearColor(clearColor.r, clearColor.g, clearColor.b, 1f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        camera.update();
        shapes.setProjectionMatrix(camera.combined);
        // The filled pass and the line pass each need their own begin/end pair, because a
        // ShapeRenderer draws one shape type between them.
        shapes.begin(ShapeRenderer.ShapeType.Filled);
        for (ContainerBody c : containers) {
            drawBox(shapes, c.body, c.halfWidth, c.halfHeight, c.color);
        }
        if (playerBody != null) {
            drawBox(shapes, playerBody, 0.95f * 0.5f, 0.95f * 0.5f, playerColor);
        }
        shapes.end();

        shapes.begin(ShapeRenderer.ShapeType.Line);
        // drawBox sets its own color on each call, so this color is replaced before any outline is
        // drawn.
        shapes.setColor(0.32f, 0.38f, 0.46f, 1f);
        for (ContainerBody c : containers) {
            drawBox(shapes, c.body, c.halfWidth, c.halfHeight, new Color(0.32f, 0.38f, 0.46f, 1f));
        }
        if (playerBody != null) {
            drawBox(shapes, playerBody, 0.95f * 0.5f, 0.95f * 0.5f, outlineColor);
        }
        shapes.end();

        // Rebuilt every frame from the window size, so the overlay is in screen pixels with the
        // origin at the bottom left and it follows resizes.
        hudMatrix.setToOrtho2D(0f, 0f, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        batch.setProjectionMatrix(hudMatrix);
        batch.begin();
        font.setColor(0.96f, 0.96f, 0.98f, 1f);
        // Text lines run downward from 18 pixels below the top edge, spaced 22 or 24 pixels apart.
        float y = Gdx.graphics.getHeight() - 18f;
        font.draw(batch, "BOX2D CONTAINER TEST", 16f, y);
        y -= 22f;
        font.draw(batch, "R: respawn | E: edge-tip | F: above-gap", 16f, y);
        y -= 22f;
        font.draw(batch, "LEFT/RIGHT: force | SPACE: kick to cursor", 16f, y);
        if (playerBody != null) {
            y -= 24f;
            Vector2 p = playerBody.getPosition();
            float angleDeg = playerBody.getAngle() * MathUtils.radiansToDegrees;
            font.draw(batch, String.format("pos(%.2f, %.2f) vel(%.2f, %.2f) ang=%.1f",
                    p.x, p.y, playerBody.getLinearVelocity().x, playerBody.getLinearVelocity().y, angleDeg), 16f, y);
        }
        batch.end();
    }

    @Override
    public void dispose() {
        // The player body is destroyed while the world still exists; disposing the world then
        // frees the static bodies.
        if (world != null && playerBody != null) {
            world.destroyBody(playerBody);
            playerBody = null;
        }
        if (world != null) {
            world.dispose();
            world = null;
        }
        if (batch != null) {
            batch.dispose();
            batch = null;
        }
        if (shapes != null) {
            shapes.dispose();
            shapes = null;
        }
        if (font != null) {
            font.dispose();
            font = null;
        }
        // The entries refer to bodies of the disposed world, so they are dropped.
        containers.clear();
    }

    static final class ContainerBody {
        final Body body;
        final float halfWidth;
        final float halfHeight;
        final Color color;

        ContainerBody(Body body, float halfWidth, float halfHeight, Color color) {
            this.body = body;
            this.halfWidth = halfWidth;
            this.halfHeight = halfHeight;
            // Copies the color, so later changes to the caller's Color do not alter how this box
            // is drawn.
            this.color = new Color(color);
        }
    }
}
