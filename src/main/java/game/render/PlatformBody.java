/*
 * Keeps one kinematic box attached to the player that dynamic bodies can collide with. update
 * sizes the box from the player's profile and rebuilds it only when that size changes. It then
 * places the box at the player and moves it with 0.52 of the player's velocity. A missing or dead
 * player, or a null world, deactivates the body instead. dispose destroys it, and the next update
 * creates a new one.
 */
package game.render;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;

public final class PlatformBody {

    private static final float WIDTH_FACTOR = 0.30f;

    private static final float HEIGHT_FACTOR = 0.42f;

    private static final float VELOCITY_FACTOR = 0.52f;

    private final World world;

    private Body body;

    private float halfWidth;

    private float halfHeight;

    public PlatformBody(World world) {

        this.world = world;
        this.body = null;
        this.halfWidth = 0;
        this.halfHeight = 0;

    }

    public final void update(Player player) {

        if (player == null || player.isDead() || world == null) {

            deactivate();
            return;

        }

        // These are half extents for setAsBox: profile width 1 gives half width 0.3, so the box is
        // 0.6 wide.
        float width = Math.max(0.14f, player.profile.width * WIDTH_FACTOR);
        float height = Math.max(0.16f, player.profile.height * HEIGHT_FACTOR);

        rebuild(width, height);

        if (body == null) return;

        float anchorX = player.getCenterX();
        // Raising the center by the half height puts the box bottom at player.y.
        float anchorY = player.y + height;

        body.setTransform(anchorX, anchorY, 0f);
        body.setLinearVelocity(player.vx * VELOCITY_FACTOR, player.vy * VELOCITY_FACTOR);
        body.setAngularVelocity(0f);
        body.setAwake(true);
        // Reactivates a body that deactivate turned off.
        body.setActive(true);

    }

    private void deactivate() {

        if (body == null) return;

        body.setLinearVelocity(0f, 0f);
        body.setAngularVelocity(0f);
        body.setActive(false);

    }

    public final void dispose() {

        if (body != null && world != null) {

            world.destroyBody(body);

        }

        body = null;

    }

    private void rebuild(float width, float height) {

        if (body != null) {

            // Sizes within 0.01 reuse the existing body.
            boolean sameWidth = Math.abs(halfWidth - width) < 0.01f;
            boolean sameHeight = Math.abs(halfHeight - height) < 0.01f;

            if (sameWidth && sameHeight) return;

            dispose();

        }

        BodyDef def = new BodyDef();
        def.type = BodyDef.BodyType.KinematicBody;
        def.allowSleep = false;
        def.awake = true;
        // Bullet mode adds continuous collision, since this body is moved by setTransform each
        // update.
        def.bullet = true;

        Body created = world.createBody(def);
        PolygonShape shape = new PolygonShape();
        shape.setAsBox(width, height);

        FixtureDef fixture = new FixtureDef();
        fixture.shape = shape;
        fixture.density = 0.0f;
        fixture.friction = 0.0f;
        fixture.restitution = 0.0f;
        // Category 4 with mask 2 lets this box touch only category-2 fixtures, the dynamic bodies
        // BodyRegistry creates.
        fixture.filter.categoryBits = 4;
        fixture.filter.maskBits = 2;

        created.createFixture(fixture);
        shape.dispose();

        body = created;
        halfWidth = width;
        halfHeight = height;

    }

}
