/*
 * Turns key presses and a horizontal target into a movement request for one frame. Key axes are
 * combined, passed with the distance to the target through StatusEffects.applyJitter into a
 * scratch Offset, and copied into a MoveResult. A frozen flag then overrides most of the request
 * and also stops the player's velocity. The same MoveResult and scratch instances are reused, so
 * each call overwrites the previous result.
 */
package game.render;

public final class MovementResolver {
    public static final class MoveResult {
        public float moveX;
        public float moveY;
        public float moveZ;
        public boolean jump;
        public boolean crouch;

        MoveResult() {
        }
    }

    private final MoveResult result = new MoveResult();
    private final StatusEffects.Offset scratch = new StatusEffects.Offset(0f, 0f, 0f);

    public final MoveResult compute(Player player, StatusEffects.EffectState fx, float targetX,
                             boolean leftKey, boolean rightKey,
                             boolean downKey, boolean upKey,
                             boolean crouch, boolean frozen) {

        // Each axis is -1, 0 or 1; pressing both opposing keys cancels to 0.
        float keyMoveX = (rightKey ? 1f : 0f) - (leftKey ? 1f : 0f);
        float keyMoveY = (upKey ? 1f : 0f) - (downKey ? 1f : 0f);

        // Without a player the target distance is taken as 0.
        float distToTarget = player != null ? targetX - player.getCenterX() : 0f;

        StatusEffects.applyJitter(fx, keyMoveX, keyMoveY, distToTarget, scratch);

        result.moveX = scratch.offsetX;
        result.moveY = scratch.offsetY;
        result.moveZ = scratch.tilt;
        result.jump = upKey;
        result.crouch = crouch;

        // Freezing zeroes moveX, moveY, jump and crouch but leaves moveZ from the tilt; it zeroes
        // vx and resets vy only when vy is positive.
        if (frozen) {
            result.moveX = 0f;
            result.moveY = 0f;
            result.jump = false;
            result.crouch = false;
            if (player != null) {
                player.vx = 0f;
                if (player.vy > 0) player.vy = 0f;
            }
        }
        return result;
    }
}
