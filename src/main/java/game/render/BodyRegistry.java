/*
 * Mirrors simulated game entities into Box2D dynamic bodies and copies the simulation back, keyed
 * by entity id. syncBodies does three things. It creates a body for each new simulated entity. It
 * rebuilds a body whose size or boulder flag changed, and otherwise only corrects it when it
 * drifts from the entity. It also destroys bodies whose ids are no longer simulated.
 * pullFromBodies writes position, angle and velocities back to the entities and records landing
 * strength in each body's BodyState, which takeImpact reads and resets. Entity y is the bottom
 * edge while the body position is its center, so the two differ by half the height.
 */
package game.render;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.physics.box2d.World;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class BodyRegistry {

    /**
     * Per-body data kept as the Box2D user data. The size and boulder flag let matchesState detect
     * when the body must be rebuilt. lastVelocityY is the vertical velocity from the previous
     * read, and peakImpact holds the strongest landing since the last takeImpact.
     */
    public static final class BodyState {

        final float halfWidth;
        final float halfHeight;
        final boolean boulder;
        public float lastVelocityY;
        float peakImpact;

        BodyState(float halfWidth, float halfHeight, boolean boulder, float velocityY) {

            this.halfWidth = halfWidth;
            this.halfHeight = halfHeight;
            this.boulder = boulder;
            this.lastVelocityY = velocityY;
            this.peakImpact = 0f;

        }

    }

    private static final float UNIT_SCALE = 1.0f;

    /**
     * Damping for non-boulder bodies; applyDamping also uses these as the low end of its blend.
     */
    private static final float LIGHT_LINEAR_DAMPING = 0.16f;

    private static final float LIGHT_ANGULAR_DAMPING = 0.22f;

    private final World world;

    /**
     * Collision category bits; dynamic bodies mask all three, so they collide with static, dynamic
     * and kinematic fixtures.
     */
    private static short categoryStatic = 1;
    private static short categoryDynamic = 2;
    private static short categoryKinematic = 4;

    /**
     * Body per entity id; destroyBody removes an entry and its world body together so the two
     * never diverge.
     */
    public final Map<Long, Body> bodies;

    public BodyRegistry(World world) {

        this.world = world;
        this.bodies = new HashMap<>();

    }

    public final boolean hasBody(long id) {

        return bodies.containsKey(id);

    }

    /**
     * Returns false only when no body exists. An impulse whose components are both under 1e-4
     * counts as done without waking the body. Applying at the world center adds no spin.
     */
    public final boolean applyImpulse(long id, float impulseX, float impulseY) {

        Body body = bodies.get(id);

        if (body == null) return false;
        if (Math.abs(impulseX) < 1e-4f && Math.abs(impulseY) < 1e-4f) {
            return true;
        }

        body.setAwake(true);
        body.applyLinearImpulse(impulseX, impulseY, body.getWorldCenter().x, body.getWorldCenter().y, true);

        return true;

    }

    public final boolean setVelocity(long id, float vx, float vy, float dVelDeg) {

        Body body = bodies.get(id);

        if (body == null) return false;

        body.setLinearVelocity(vx, vy);
        // The angular velocity arrives in degrees per second and Box2D takes radians.
        body.setAngularVelocity(dVelDeg * MathUtils.degreesToRadians);

        Object bu = body.getUserData();

        if (bu instanceof BodyState) {

            BodyState bs = (BodyState) bu;
            // Resetting lastVelocityY means the next impact check in pullFromBodies compares
            // against this imposed velocity, not the one before it.
            bs.lastVelocityY = vy;

        }

        body.setAwake(true);

        return true;

    }

    private boolean nudgeBody(long id, float offsetX, float offsetY, float velocityY) {

        Body body = bodies.get(id);

        if (body == null) return false;

        body.setTransform(body.getPosition().x + offsetX, body.getPosition().y + offsetY, body.getAngle());
        body.setLinearVelocity(body.getLinearVelocity().x, velocityY);

        Object bu = body.getUserData();

        if (bu instanceof BodyState) {

            BodyState bs = (BodyState) bu;
            bs.lastVelocityY = velocityY;

        }

        body.setAwake(true);

        return true;

    }

    public final void syncBodies(List<GameObject> entities) {

        // An empty or null list means nothing is simulated, so every body is destroyed.
        if (entities == null || entities.isEmpty()) {

            clear();
            return;

        }

        Set<Long> active = new HashSet<>();

        for (GameObject entity : entities) {

            if (!isSimulated(entity)) continue;

            active.add(entity.id);

            Body body = bodies.get(entity.id);
            boolean boulderEntity = entity.kind == EntityType.BOULDER;
            // Half extents are clamped to at least 0.10, so a 0.1-wide entity gets half width
            // 0.10, not 0.05.
            float halfWidth = Math.max(0.10f, entity.width * 0.5f);
            float halfHeight = Math.max(0.10f, entity.height * 0.5f);

            if (body == null) {

                body = createBody(entity, halfWidth, halfHeight);
                bodies.put(entity.id, body);

            } else if (!matchesState(body, halfWidth, halfHeight, boulderEntity)) {

                destroyBody(entity.id);

                body = createBody(entity, halfWidth, halfHeight);
                bodies.put(entity.id, body);

            } else {

                snapBody(entity, body);

            }

        }

        if (!bodies.isEmpty()) {

            // Ids are collected first because destroyBody removes from the map, which would break
            // iteration over its key set.
            List<Long> remove = new ArrayList<>();

            for (Long id : bodies.keySet()) {

                if (id == null || active.contains(id)) continue;

                remove.add(id);

            }

            for (Long id : remove) {

                destroyBody(id);

            }

        }

    }

    public final void pullFromBodies(List<GameObject> entities) {

        // Entities without a body or BodyState are skipped and keep their own values.
        if (entities == null || entities.isEmpty() || bodies.isEmpty()) return;

        for (GameObject entity : entities) {

            if (!isSimulated(entity)) continue;

            Body body = bodies.get(entity.id);

            if (body == null) continue;

            BodyState bs = (BodyState) body.getUserData();

            if (bs == null) continue;

            float currentVelY = body.getLinearVelocity().y;

            // Record the hardest landing seen since the last takeImpact call.
            if (bs.lastVelocityY < -0.95f) {

                // Example: lastVelocityY -3 and current -0.5 give intensity 3 and current impact
                // 0.5. The drop of 2.5 exceeds 0.7 and the velocity rose, so this counts as a
                // rebound and peakImpact becomes at least 3.
                float downwardIntensity = Math.abs(Math.min(0f, bs.lastVelocityY));
                float currentImpact = Math.abs(Math.min(0f, currentVelY));
                boolean rebounded = (downwardIntensity - currentImpact) > 0.7f && currentVelY > bs.lastVelocityY;
                boolean impactSoftening = currentImpact < 0.15f && downwardIntensity > 1.4f;
                boolean landedAccented = currentVelY > 0.25f && downwardIntensity > 1.2f;
                if (rebounded || impactSoftening || landedAccented) {

                    bs.peakImpact = Math.max(bs.peakImpact, downwardIntensity);

                }

            }

            // Updated on every read so the next call compares against this step's velocity.
            bs.lastVelocityY = currentVelY;

            entity.x = body.getPosition().x;
            // Converts the body center back to the entity's bottom edge.
            entity.y = body.getPosition().y - bs.halfHeight;
            entity.velX = body.getLinearVelocity().x;
            entity.velY = currentVelY;
            // stepTimer carries the angle in degrees and cooldown the angular velocity in degrees
            // per second, matching what createBody and snapBody read from them.
            entity.stepTimer = body.getAngle() * MathUtils.radiansToDegrees;
            entity.cooldown = body.getAngularVelocity() * MathUtils.radiansToDegrees;

        }

    }

    public final void removeBody(long id) {

        destroyBody(id);

    }

    /**
     * Returns the peak landing strength and resets it to zero, so each landing is reported once;
     * returns 0 when there is no body or state.
     */
    public final float takeImpact(long id) {

        Body body = bodies.get(id);

        if (body == null) return 0f;

        Object bu = body.getUserData();

        if (!(bu instanceof BodyState)) return 0f;

        BodyState bs = (BodyState) bu;
        float impact = Math.max(0f, bs.peakImpact);
        bs.peakImpact = 0f;

        return impact;

    }

    public final void clear() {

        if (bodies.isEmpty()) return;

        // Copies the keys because destroyBody removes entries from the map.
        List<Long> ids = new ArrayList<>(bodies.keySet());

        for (Long id : ids) {

            destroyBody(id);

        }

    }

    /**
     * Only active containers and boulders with positive health get bodies.
     */
    private static boolean isSimulated(GameObject entity) {

        return entity != null
            && (entity.kind == EntityType.CONTAINER || entity.kind == EntityType.BOULDER)
            && entity.active
            && entity.health > 0;

    }

    private static boolean isBoulder(GameObject entity) {

        return entity != null && entity.kind == EntityType.BOULDER;

    }

    private Body createBody(GameObject entity, float halfWidth, float halfHeight) {

        boolean boulder = isBoulder(entity);

        BodyDef def = new BodyDef();
        def.type = BodyDef.BodyType.DynamicBody;
        // Body position is the center, so it sits half the height above the entity's bottom.
        def.position.set(entity.x, entity.y + halfHeight);
        def.angle = entity.stepTimer * MathUtils.degreesToRadians;
        def.linearVelocity.set(entity.velX, entity.velY);
        def.angularVelocity = entity.cooldown * MathUtils.degreesToRadians;
        def.linearDamping = boulder ? 0.08f : LIGHT_LINEAR_DAMPING;
        def.angularDamping = boulder ? 0.12f : LIGHT_ANGULAR_DAMPING;
        def.allowSleep = true;
        def.awake = true;

        Body body = world.createBody(def);

        Shape shape;

        if (boulder) {

            CircleShape c = new CircleShape();
            // Boulders are circles of 0.92 times the smaller half extent; halves of 0.5 and 0.4
            // give radius 0.368.
            c.setRadius(Math.min(halfWidth, halfHeight) * 0.92f);
            shape = c;

        } else {

            PolygonShape p = new PolygonShape();
            p.setAsBox(halfWidth, halfHeight);
            shape = p;

        }

        FixtureDef fixDef = new FixtureDef();
        fixDef.shape = shape;
        fixDef.density = boulder ? 2.4f : 1.35f;
        fixDef.friction = boulder ? 0.82f : 0.68f;
        fixDef.restitution = boulder ? 0.04f : 0.07f;
        fixDef.filter.categoryBits = categoryDynamic;
        fixDef.filter.maskBits = (short) (categoryStatic | categoryDynamic | categoryKinematic);

        body.createFixture(fixDef);
        // The fixture copies the shape, and libGDX shapes hold native memory, so it is disposed
        // here.
        shape.dispose();

        body.setUserData(new BodyState(halfWidth, halfHeight, boulder, entity.velY));

        return body;

    }

    /**
     * Blends the body from normal toward a slow, floating state as damping goes from 0 to 1 and
     * restores the type's base damping and full gravity at 0.
     */
    public final void applyDamping(long id, float damping, float outExtra, float dDens, float dFix, float dVer) {

        Body body = bodies.get(id);

        if (body == null) return;

        Object bu = body.getUserData();
        BodyState bs = (bu instanceof BodyState) ? (BodyState) bu : null;

        float baseLin = (bs != null && bs.boulder) ? 0.08f : LIGHT_LINEAR_DAMPING;
        float baseAng = (bs != null && bs.boulder) ? 0.12f : LIGHT_ANGULAR_DAMPING;

        float blend = MathUtils.clamp(damping, 0f, 1f);
        // At blend 0.5 a light body gets linear damping 0.16 + 0.5 * 2.69 = 1.505 and gravity
        // scale 0.555.
        float linear = MathUtils.lerp(baseLin, 2.85f, blend);
        float angular = MathUtils.lerp(baseAng, 3.4f, blend);
        float gravScale = MathUtils.lerp(1.0f, 0.11f, blend);

        body.setLinearDamping(linear);
        body.setAngularDamping(angular);
        body.setGravityScale(gravScale);

        if (blend > 0.01f) {

            // Any noticeable blend caps falling speed at 1.65.
            float keVyCap = Math.max(0.2f, 1.65f);
            float x = body.getLinearVelocity().x;
            float y = body.getLinearVelocity().y;
            if (y < -keVyCap) {
                body.setLinearVelocity(x, -keVyCap);
                // Keeps the impact check from seeing the cap as a landing.
                if (bs != null) bs.lastVelocityY = -keVyCap;
            }

        }

    }

    private static boolean matchesState(Body body, float halfWidth, float halfHeight, boolean boulder) {

        Object userData = body.getUserData();

        if (!(userData instanceof BodyState)) return false;

        BodyState s = (BodyState) userData;

        // Sizes within 1e-3 count as equal; a body without BodyState never matches and is rebuilt.
        return s.boulder == boulder
            && Math.abs(s.halfWidth - halfWidth) < 1e-3f
            && Math.abs(s.halfHeight - halfHeight) < 1e-3f;

    }

    /**
     * Small drift is left to the simulation. Only a position gap over 0.3 units or an angle gap
     * over 0.2 radians teleports the body. Velocity gaps over 0.35 and angular gaps over 0.65
     * rad/s reset just those velocities.
     */
    private static void snapBody(GameObject entity, Body body) {

        float targetX = entity.x;
        float targetY = entity.y + entity.height * 0.5f;
        float dx = targetX - body.getPosition().x;
        float dy = targetY - body.getPosition().y;
        float da = entity.stepTimer * MathUtils.degreesToRadians - body.getAngle();
        float dvx = entity.velX - body.getLinearVelocity().x;
        float dvy = entity.velY - body.getLinearVelocity().y;
        float dav = entity.cooldown * MathUtils.degreesToRadians - body.getAngularVelocity();

        if (dx * dx + dy * dy > 0.09f || Math.abs(da) > 0.20f) {

            body.setTransform(targetX, targetY, entity.stepTimer * MathUtils.degreesToRadians);
            body.setLinearVelocity(entity.velX, entity.velY);
            body.setAngularVelocity(entity.cooldown * MathUtils.degreesToRadians);
            return;

        }

        if (Math.abs(dvx) > 0.35f || Math.abs(dvy) > 0.35f) {

            body.setLinearVelocity(entity.velX, entity.velY);

        }

        if (Math.abs(dav) > 0.65f) {

            body.setAngularVelocity(entity.cooldown * MathUtils.degreesToRadians);

        }

    }

    private void destroyBody(Long id) {

        if (id == null) return;

        // Null ids and ids without a body are ignored.
        Body body = bodies.remove(id);

        if (body != null) world.destroyBody(body);

    }

}
