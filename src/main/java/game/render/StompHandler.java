/*
 * Updates a stomper object each step until it opens. It returns true only when the stomper was
 * moved this step. When a living player comes within radius 4.6 of the stomper's midpoint, the
 * stomper opens once, faces the player and gets a small push, and the call returns false. From
 * then on `opened` makes every later call return false at once. Otherwise its horizontal speed
 * eases toward zero and MovementController.moveAndCollide moves it with an input of all zeros.
 */
package game.render;

public final class StompHandler {
    private StompHandler() {}

    public static boolean handleStomp(GameObject stomper, boolean active, boolean playerAlive, float playerX, float playerY, float playerWidth, float moveSpeed, float stepSeconds, MovementController.MoveConfig config, MovementController.BoundsTest boundsTest, MovementController.SupportCheck supportCheck, MovementController.AttackAction attackAction, MovementController.SpecialAttackAction specialAttackAction, MovementController.FallbackAttackAction fallbackAttackAction, MovementController.FlipAction flipAction, MovementController.DirectionProbe directionProbe) {
        if (!active || stomper == null || stomper.opened) {
            return false;
        }
        // The test point sits at 52% of the stomper's height, not at its base.
        float stomperMid = stomper.y + stomper.height * 0.52f;
        float deltaX = playerX - stomper.x;
        float deltaY = playerY - stomperMid;
        // Player within a radius of 4.6: open up and turn towards the player
        if (playerAlive && deltaX * deltaX + deltaY * deltaY <= 21.16f) {
            stomper.opened = true;
            stomper.windTime = 0.22f;
            stomper.smeltProgress = Math.min(stomper.smeltProgress, 0.12f);
            if (Math.abs(deltaX) > 0.05f) {
                // When the player is almost straight above or below (|deltaX| <= 0.05), the
                // previous facing in stackLimit is kept.
                stomper.stackLimit = deltaX >= 0.0f ? 1 : -1;
            }
            // The push is 20% of moveSpeed in the facing direction.
            stomper.velX = stomper.stackLimit * moveSpeed * 0.2f;
            return false;
        }
        // Velocity eases toward zero rather than stopping at once.
        stomper.velX = Steering2.easedLerp(stomper.velX, 0.0f, stepSeconds, 1.0f);
        MovementController.moveAndCollide(stomper, new MovementController.StateInput(stepSeconds, 0.0f, false, 0.0f, 0.0f, 0.0f), config, boundsTest, supportCheck, attackAction, specialAttackAction, fallbackAttackAction, flipAction, directionProbe);
        return true;
    }
}
