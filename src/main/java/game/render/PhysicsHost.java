/*
 * Exposes, as methods only, what the explosion damage code reads and calls. It reads the player's
 * visibility, centre and scale and the entity list to scan. It calls one hit callback per kind of
 * entity struck, plus pushBoulder for shoving one. Power, level, cause and message values are
 * passed through as given; what each call does is up to the implementation.
 */
package game.render;

import java.util.List;

/**
 * The game side of LabelRenderer's explosion damage: the player as the main target, the entity
 * list, and the per-kind hit callbacks. PhysicsBodyAdapter implements it.
 */
public interface PhysicsHost {
    boolean isVisible();

    float getCenterX();

    float getCenterY();

    float getScale();

    int drawText(int normalizedPower, DeathCause normalizedCause, String normalizedMessage, float targetX, float targetY, float dx, float dy);

    List<GameObject> getEntities();

    void drawVehicleEntity(GameObject entity, int normalizedPower, float nearestX, float nearestY, float targetY, float dx, String message);

    void drawContainerEntity(GameObject entity, int normalizedPower, float nearestX, float nearestY, float targetY, float dx, String message);

    /**
     * Used for loot chests.
     */
    void drawBoulderEntity(GameObject entity, int level, float nearestX, float nearestY, String message);

    void pushBoulder(GameObject boulder, float impactX, float impactY, int level);

    void drawEntity(GameObject entity, int power, float nearestX, float nearestY, float targetY, float dx, int level);
}
