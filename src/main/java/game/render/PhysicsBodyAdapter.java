/*
 * Exposes the player, the entity list and drawing calls to the physics and rendering code, and
 * applies hit impulses to boulders. A push updates the boulder's velocity, spin and fuel fields,
 * then copies them into its Box2D body and wakes it. Entity drawing can skip one tick id given at
 * construction.
 */
package game.render;

import com.badlogic.gdx.physics.box2d.Body;

import java.util.List;

public final class PhysicsBodyAdapter implements PhysicsHost {
    private long excludedTickId;
    private Game game;

    PhysicsBodyAdapter(Game game, long blockedTickId) {
        this.game = game;
        this.excludedTickId = blockedTickId;
    }
    @Override public final boolean isVisible() { return game.player != null && !game.player.isDead(); }
    @Override public final float getCenterX() { return game.player.getCenterX(); }
    @Override public final float getCenterY() { return game.player.y; }
    @Override public final float getScale() { return game.player.profile.height; }
    @Override public final List<GameObject> getEntities() { return game.entities; }
    @Override public final int drawText(int colorIdx, DeathCause type, String text,
            float x, float y, float halfW, float height) {
        return game.drawText(colorIdx, type, text, x, y, halfW, height);
    }
    @Override public final void drawContainerEntity(GameObject entity, int colorIdx, float x, float y,
                                              float sizeX, float sizeY, String bgTexture) { game.drawContainerEntity(entity, colorIdx, x, y, sizeX, sizeY, bgTexture); }
    @Override public final void drawVehicleEntity(GameObject entity, int colorIdx, float x, float y,
                                            float sizeX, float sizeY, String bgTexture) { game.drawVehicleEntity(entity, colorIdx, x, y, sizeX, sizeY, bgTexture); }
    @Override public final void drawBoulderEntity(GameObject entity, int colorIdx, float x, float y, String bgTexture) {
        game.drawEntityEffect(entity, colorIdx, DeathCause.EXPLOSION, x, y, bgTexture);
    }
    /**
     * The impulse applies only to a live boulder with positive damage. It points from the impact
     * toward the boulder at 48% of its height.
     */
    @Override public final void pushBoulder(GameObject boulder, float impactX, float impactY, int damage) {
        if (BoulderPhysics.isLiveBoulder(boulder) && damage > 0) {
            float dx = boulder.x - impactX;
            float dy = boulder.y + boulder.height * 0.48f - impactY;
            float len = (float) Math.sqrt(dx * dx + dy * dy);
            // When the impact lies within 0.12 of that point, the direction falls back to (±1,
            // 0.7), with the sign taken from stackLimit.
            if (len < 0.12f) { dx = boulder.stackLimit >= 0 ? 1.0f : -1.0f; dy = 0.7f; len = (float) Math.sqrt(dx * dx + dy * dy); }
            // Force is 2.4 plus 0.13 per damage point, capped at 15: damage 40 gives 7.6 and
            // damage 100 gives 15. The vertical share is floored at 0.24, so a hit always adds
            // positive Y velocity.
            float hitForce = Math.min(15.0f, 2.4f + damage * 0.13f);
            float controlledX = dx / len;
            float controlledY = Math.max(0.24f, dy / len);
            boulder.velX = BoulderPhysics.clamp(boulder.velX + controlledX * hitForce, -10.5f, 10.5f);
            boulder.velY = BoulderPhysics.clamp(boulder.velY + controlledY * hitForce * 0.82f, -18.0f, 13.0f);
            // cooldown acts as spin in degrees per second, clamped to ±520, and fuelLeft is raised
            // to at least 0.72 of the force.
            boulder.cooldown = BoulderPhysics.clamp(boulder.cooldown - controlledX * hitForce * 34.0f, -520.0f, 520.0f);
            boulder.fuelLeft = Math.max(boulder.fuelLeft, hitForce * 0.72f);
        }
        // This sync runs even when no impulse was applied, so it still copies the stored
        // velocities into Box2D. It also records the last Y velocity when the body carries
        // registry state.
        if (game.bodies != null) {
            Body body = game.bodies.bodies.get(boulder.id);
            if (body != null) {
                body.setLinearVelocity(boulder.velX, boulder.velY);
                // degrees to radians
                body.setAngularVelocity(boulder.cooldown * 0.017453292f);
                Object userData = body.getUserData();
                if (userData instanceof BodyRegistry.BodyState) {
                    ((BodyRegistry.BodyState) userData).lastVelocityY = boulder.velY;
                }
                body.setAwake(true);
            }
        }
    }
    @Override public final void drawEntity(GameObject entity, int colorIdx, float x, float y,
            float halfW, float height, int phase) {
        // A negative excluded id turns the filter off; otherwise entities last updated in that
        // tick are not drawn. Phase 1 draws as the player's.
        if (excludedTickId >= 0 && entity != null && entity.lastTickId == excludedTickId) return;
        game.drawEntity(entity, colorIdx, x, y, halfW, height,
                phase == 1 ? Game.TextOwner.PLAYER : Game.TextOwner.NON_PLAYER);
    }
}
