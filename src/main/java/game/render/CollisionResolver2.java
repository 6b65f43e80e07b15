/*
 * Resolves contact between the player and one box-like GameObject and returns any fall damage
 * dealt to the player. resolveBoxCollision is the main entry point. When the two rectangles
 * overlap, it splits a separation push between player and box along the shallower axis, undoes the
 * push if BlockTest reports a blocked spot, and then applies bounce forces through the
 * PushListener. When they do not overlap, it falls back to a swept test from the target position.
 * climbLedge separately lifts a player whose feet are just below a box top onto it, and
 * snapToSupport does the landing and fall-damage step shared by both paths.
 */
package game.render;

import com.badlogic.gdx.math.MathUtils;

public final class CollisionResolver2 {
    private CollisionResolver2() {
    }

    /**
     * Lifts a slow player onto the box top when the feet are close to that top, both the current
     * and target x ranges overlap the box, and SupportTest finds no ground under the feet. Returns
     * fall damage, or 0 in every other case.
     */
    public static int climbLedge(
        GameObject box,
        Player player,
        boolean playerForcedSinking,
        boolean playerSolidCavePassThrough,
        float targetPlayerX,
        float targetPlayerY,
        SupportTest supportTest
    ) {
        if (player == null || player.isDead() || box == null || playerForcedSinking) {
            return 0;
        }
        if (!playerSolidCavePassThrough || supportTest == null) {
            return 0;
        }

        float playerWidth = player.profile.width;
        float playerCenterX = player.getCenterX();
        float playerFeetY = player.y;
        float boxLeft = box.x - box.width * 0.5f;
        float boxRight = box.x + box.width * 0.5f;
        // For boulders, groundHeightAt returns NaN when the player centre is too far from the
        // peak, and the isFinite check then rejects the climb.
        float boxTopY = groundHeightAt(box, playerCenterX);
        if (!Float.isFinite(boxTopY)) {
            return 0;
        }

        // Interval overlap of the box and player x ranges. Example: box [0,2] and player centre
        // 2.3 with width 1 gives [1.8,2.8], so the overlap is 2 - 1.8 = 0.2.
        float overlapX = Math.min(boxRight, playerCenterX + playerWidth * 0.5f) - Math.max(boxLeft, playerCenterX - playerWidth * 0.5f);
        if (overlapX <= 0f) {
            return 0;
        }

        float climbHeightDelta = boxTopY - playerFeetY;
        // This accepts feet from 0.14 below the top to 0.1 above it. Example: top 1.0 with feet
        // 0.9 gives 0.1, which is accepted; feet 0.8 gives 0.2, which is rejected.
        if (climbHeightDelta < -0.1f || climbHeightDelta > 0.14f) {
            return 0;
        }

        float targetOverlapX = Math.min(boxRight, targetPlayerX + playerWidth * 0.5f) - Math.max(boxLeft, targetPlayerX - playerWidth * 0.5f);
        if (targetOverlapX <= 0f) {
            return 0;
        }

        // This narrows the lower bound to 0.05 below the top, so feet between 0.05 and 0.14 below
        // the top pass the delta test but are still not lifted.
        boolean nearTopApproach = playerFeetY >= boxTopY - 0.05f && playerFeetY <= boxTopY + 0.1f;
        boolean slowEnough = player.vy <= 0.35f;
        if (nearTopApproach && slowEnough && !supportTest.hasSupport(playerCenterX, playerFeetY, playerWidth, 0.06f)) {
            // The extra 0.001 leaves the feet strictly above the top. When the feet are already at
            // or above the top, lift is not positive and no nudge happens.
            float lift = boxTopY - playerFeetY + 0.001f;
            if (lift > 0f) {
                player.nudge(0f, lift);
            }
            // Only a falling box speed counts toward impact, so a rising box contributes 0.
            float fallImpact = Math.min(0f, box.velY);
            int damage = 0;
            // Damage needs a falling player (vy at most -0.2), a target above the top and
            // feet within 0.06 of it. land() runs either way.
            boolean landedOnBox = player.vy <= -0.2f && targetPlayerY >= boxTopY + 0.01f && playerFeetY <= boxTopY + 0.06f;
            if (landedOnBox) {
                damage = player.takeFallDamage(fallImpact);
            }
            player.land(fallImpact);
            return damage;
        }

        return 0;
    }

    /**
     * Returns fall damage from a vertical landing on the box, and 0 for horizontal contacts,
     * rolled-back pushes and rejected inputs.
     */
    public static int resolveBoxCollision(
        GameObject box,
        int boxLevel,
        Player player,
        boolean playerForcedSinking,
        boolean playerSolidCavePassThrough,
        boolean levelThreeContainerMoving,
        boolean levelFourContainerMoving,
        float targetPlayerX,
        float targetPlayerY,
        ContainerSeparator.BlockTest blockTest,
        SupportTest supportTest,
        CollisionResolver.PushListener pushListener
    ) {
        if (player == null || player.isDead() || box == null || playerForcedSinking || blockTest == null || supportTest == null || pushListener == null) {
            return 0;
        }
        float playerWidth = player.profile.width;
        float playerHeight = player.profile.height;
        float playerCenterX = player.getCenterX();
        float playerFeetY = player.y;
        float playerMidY = playerFeetY + playerHeight * 0.5f;

        float boxHalfWidth = box.width * 0.5f;
        float boxCenterX = box.x;
        float boxCenterY = box.y + box.height * 0.5f;

        float overlapX = Math.min(boxCenterX + boxHalfWidth, playerCenterX + playerWidth * 0.5f) - Math.max(boxCenterX - boxHalfWidth, playerCenterX - playerWidth * 0.5f);
        // box.y and player.y are both bottoms, so each vertical extent runs from y to y + height.
        float overlapY = Math.min(box.y + box.height, playerFeetY + playerHeight) - Math.max(box.y, playerFeetY);
        if (overlapX <= 0f || overlapY <= 0f) {
            return sweepAgainstBlock(
                box,
                boxLevel,
                player,
                playerWidth,
                playerHeight,
                playerCenterX,
                playerFeetY,
                boxCenterX,
                boxHalfWidth,
                levelFourContainerMoving,
                targetPlayerX,
                targetPlayerY,
                blockTest,
                supportTest,
                pushListener
            );
        }

        // When set, the box drives the player: the box gives way by only a fixed share of the push
        // (0.16 horizontally, 0.2 vertically) and the player takes the rest, regardless of mass.
        boolean boxShouldPushPlayer = levelThreeContainerMoving;
        float boxSpeed = FluidStateUtil.getSpeedMultiplier(boxLevel, 0, 1, 3);

        // Masses are floored at 0.05 so the inverse masses stay finite, at most 20.
        float playerMass = playerSolidCavePassThrough ? 3.8f : 1.25f;
        float invBoxMass = 1f / Math.max(0.05f, boxSpeed);
        float invPlayerMass = 1f / Math.max(0.05f, playerMass);
        float totalInvMass = invBoxMass + invPlayerMass;
        if (totalInvMass <= 0f) {
            return 0;
        }

        float beforeBoxX = box.x;
        float beforeBoxY = box.y;
        float beforePlayerX = player.getCenterX();
        float beforePlayerY = player.y;

        // Separating along the smaller overlap moves the bodies the shortest distance.
        boolean horizontal = overlapX < overlapY;
        boolean boxBlocked;
        float pushDir;
        if (horizontal) {
            float pushMagnitude = overlapX + 0.001f;
            // A player left of (or level with) the box centre gets -1, so the player moves left
            // and the box moves right.
            pushDir = playerCenterX <= boxCenterX ? -1f : 1f;
            float boxPush = boxShouldPushPlayer ? pushMagnitude * 0.16f : 0f;
            // Example with the flag off, boxSpeed 1 and player mass 1.25: invBox 1, invPlayer 0.8,
            // total 1.8. An overlap of 0.3 gives a push of 0.301; the player takes 0.301*0.8/1.8 ≈
            // 0.134 and the box takes the remaining ≈ 0.167.
            float playerPush = boxShouldPushPlayer ? pushMagnitude - boxPush : pushMagnitude * (invPlayerMass / totalInvMass);
            boxPush = boxShouldPushPlayer ? boxPush : pushMagnitude - playerPush;
            player.nudge(pushDir * playerPush, 0f);
            box.x -= pushDir * boxPush;
            // The block test runs only when the box actually moved.
            boxBlocked = Math.abs(boxPush) > 0.0001f && blockTest.isBlocked(box.x, box.y, box.width, box.height);
        } else {
            float pushMagnitude = overlapY + 0.001f;
            pushDir = playerMidY <= boxCenterY ? -1f : 1f;
            float boxPush = boxShouldPushPlayer ? pushMagnitude * 0.2f : 0f;
            float playerPush = boxShouldPushPlayer ? pushMagnitude - boxPush : pushMagnitude * (invPlayerMass / totalInvMass);
            boxPush = boxShouldPushPlayer ? boxPush : pushMagnitude - playerPush;
            player.nudge(0f, pushDir * playerPush);
            box.y -= pushDir * boxPush;
            boxBlocked = Math.abs(boxPush) > 0.0001f && blockTest.isBlocked(box.x, box.y, box.width, box.height);
        }

        boolean playerBlockedAfterPush = blockTest.isBlocked(player.getCenterX(), player.y, playerWidth, playerHeight);
        // If the box lands in a blocked spot, or the player does while the box is not driving,
        // both bodies return to their saved positions and no bounce is applied. When the box
        // drives and only the player is blocked, the next step restores just the player and the
        // box keeps its move.
        if (boxBlocked || (!boxShouldPushPlayer && playerBlockedAfterPush)) {
            box.x = beforeBoxX;
            box.y = beforeBoxY;
            player.nudge(beforePlayerX - player.getCenterX(), beforePlayerY - player.y);
            return 0;
        }
        if (boxShouldPushPlayer && playerBlockedAfterPush) {
            player.nudge(beforePlayerX - player.getCenterX(), beforePlayerY - player.y);
        }

        if (horizontal) {
            applyHorizontalBounce(box, boxLevel, player, boxShouldPushPlayer, overlapX, pushDir, boxSpeed, pushListener);
            return 0;
        }
        // Landing runs before applyVerticalBounce so the fall impact uses box.velY before the
        // bounce changes it.
        int damage = snapToSupport(box, player, pushDir, supportTest);
        applyVerticalBounce(box, boxLevel, player, boxShouldPushPlayer, overlapY, pushDir, boxSpeed, pushListener);
        return damage;
    }

    /**
     * While the box drives, a wall force scaled by the overlap (floor 0.06) is sent every call.
     * The velocity exchange happens only while the relative velocity closes along pushDir.
     */
    private static void applyHorizontalBounce(GameObject box, int boxLevel, Player player, boolean boxShouldPushPlayer, float overlapX, float pushDir, float boxSpeed, CollisionResolver.PushListener pushListener) {
        float relVelX = box.velX - player.vx;
        float reactionDir = -pushDir;
        float airRadius = FluidStateUtil.getRadius(boxLevel, 0, 1, 3);
        if (boxShouldPushPlayer) {
            float wallForce = Math.max(0.06f, overlapX * 0.22f * 2.1f);
            pushListener.apply(box, boxLevel, reactionDir * wallForce * Math.max(0.9f, boxSpeed), 0f);
        }
        // A product at or below 0 means the box is not moving toward the player relative to the
        // player's own velocity, so there is nothing to exchange.
        if (relVelX * pushDir <= 0f) {
            return;
        }
        if (boxShouldPushPlayer) {
            float boxForce = Math.max(0.08f, Math.abs(relVelX) * 0.12f * 2.1f);
            pushListener.apply(box, boxLevel, reactionDir * boxForce * Math.max(0.9f, boxSpeed), 0f);
            // The driving box gets a further force scaled by the relative speed, and its velX is
            // clamped to 1.85 times the getRadius limit.
            box.velX = MathUtils.clamp(box.velX, -airRadius * 1.85f, airRadius * 1.85f);
        } else {
            // A non-driving box loses 0.735 of velX in the push direction, clamped to the plain
            // ±getRadius limit.
            box.velX = MathUtils.clamp(box.velX - pushDir * 0.73499995f, -airRadius, airRadius);
        }
        // The player is kicked along pushDir by 0.06 when the box drives and by 0.2 otherwise.
        player.vx = player.vx + pushDir * (boxShouldPushPlayer ? 0.06f : 0.2f);
    }

    /**
     * Vertical mirror of applyHorizontalBounce with different constants: wall-force floor 0.04,
     * clamp factor 1.65, velocity loss 0.63, player kick 0.05 or 0.16.
     */
    private static void applyVerticalBounce(GameObject box, int boxLevel, Player player, boolean boxShouldPushPlayer, float overlapY, float pushDir, float boxSpeed, CollisionResolver.PushListener pushListener) {
        float relVelY = box.velY - player.vy;
        float reactionDir = -pushDir;
        float airMaxVelocity = FluidStateUtil.getMaxTemperature(boxLevel, 0, 1, 3);
        if (boxShouldPushPlayer) {
            float wallForce = Math.max(0.04f, overlapY * 0.18f * 2.1f);
            pushListener.apply(box, boxLevel, 0f, reactionDir * wallForce * Math.max(0.9f, boxSpeed));
        }
        if (relVelY * pushDir <= 0f) {
            return;
        }
        if (boxShouldPushPlayer) {
            float boxForce = Math.max(0.06f, Math.abs(relVelY) * 0.1f * 2.1f);
            pushListener.apply(box, boxLevel, 0f, reactionDir * boxForce * Math.max(0.9f, boxSpeed));
            box.velY = MathUtils.clamp(box.velY, -airMaxVelocity * 1.65f, airMaxVelocity * 1.65f);
        } else {
            box.velY = MathUtils.clamp(box.velY - pushDir * 0.63f, -airMaxVelocity, airMaxVelocity);
        }
        player.vy = player.vy + pushDir * (boxShouldPushPlayer ? 0.05f : 0.16f);
    }

    /**
     * Lands the player only when pushDir is positive (player pushed upward) and SupportTest finds
     * no support within 0.06. In that case it returns takeFallDamage of the box's vertical speed
     * after calling land with the same value.
     */
    public static int snapToSupport(GameObject box, Player player, float pushDir, SupportTest supportTest) {
        if (!(pushDir <= 0f) && !supportTest.hasSupport(player.getCenterX(), player.y, player.profile.width, 0.06f)) {
            int damage = player.takeFallDamage(box.velY);
            player.land(box.velY);
            return damage;
        }
        return 0;
    }

    // Swept AABB test of the player's movement against the box; stops the player just before first contact.
    private static int sweepAgainstBlock(
        GameObject box,
        int boxLevel,
        Player player,
        float playerWidth,
        float playerHeight,
        float currentPlayerX,
        float currentPlayerY,
        float startPlayerX,
        float boxHalfWidth,
        boolean boxShouldPushPlayer,
        float targetPlayerX,
        float targetPlayerY,
        ContainerSeparator.BlockTest blockTest,
        SupportTest supportTest,
        CollisionResolver.PushListener pushListener
    ) {
        // The sweep runs only when this flag is set; otherwise a non-overlapping player is left
        // alone.
        if (!boxShouldPushPlayer) {
            return 0;
        }

        // The sweep starts at the target position and moves toward the current position, with time
        // t running from 0 to 1 over that displacement.
        float deltaX = currentPlayerX - targetPlayerX;
        float deltaY = currentPlayerY - targetPlayerY;
        // Movement under 0.001 on both axes counts as no movement.
        if (Math.abs(deltaX) < 0.001f && Math.abs(deltaY) < 0.001f) {
            return 0;
        }

        float startLeft = targetPlayerX - playerWidth * 0.5f;
        float startRight = targetPlayerX + playerWidth * 0.5f;
        float startBottom = targetPlayerY;
        float startTop = targetPlayerY + playerHeight;
        float boxLeft = startPlayerX - boxHalfWidth;
        float boxRight = startPlayerX + boxHalfWidth;
        float boxBottom = box.y;
        float boxTop = box.y + box.height;

        float xEntry;
        float xExit;
        // With no motion on an axis, the two ranges must already overlap there or contact is
        // impossible. The infinite window then leaves the other axis to decide.
        if (Math.abs(deltaX) < 0.0001f) {
            if (startRight <= boxLeft || startLeft >= boxRight) {
                return 0;
            }
            xEntry = Float.NEGATIVE_INFINITY;
            xExit = Float.POSITIVE_INFINITY;
        } else if (deltaX > 0f) {
            // Slab entry and exit times. Example: startLeft 0, startRight 1, boxLeft 1.5, boxRight
            // 3, deltaX 2 gives entry 0.25 and exit 1.5.
            xEntry = (boxLeft - startRight) / deltaX;
            xExit = (boxRight - startLeft) / deltaX;
        } else {
            xEntry = (boxRight - startLeft) / deltaX;
            xExit = (boxLeft - startRight) / deltaX;
        }

        float yEntry;
        float yExit;
        if (Math.abs(deltaY) < 0.0001f) {
            if (startTop <= boxBottom || startBottom >= boxTop) {
                return 0;
            }
            yEntry = Float.NEGATIVE_INFINITY;
            yExit = Float.POSITIVE_INFINITY;
        } else if (deltaY > 0f) {
            yEntry = (boxBottom - startTop) / deltaY;
            yExit = (boxTop - startBottom) / deltaY;
        } else {
            yEntry = (boxTop - startBottom) / deltaY;
            yExit = (boxBottom - startTop) / deltaY;
        }

        float entry = Math.max(xEntry, yEntry);
        float exit = Math.min(xExit, yExit);
        // Contact needs the later entry to come no later than the earlier exit, and to fall within
        // this step (0..1).
        if (entry > exit || entry < 0f || entry > 1f) {
            return 0;
        }

        // Backing off 0.0012 of the path leaves the player just short of contact; the value is
        // floored at 0 for a hit at t=0.
        float safeT = Math.max(0f, entry - 0.0012f);
        float safeX = targetPlayerX + deltaX * safeT;
        float safeY = targetPlayerY + deltaY * safeT;
        player.nudge(safeX - player.getCenterX(), safeY - player.y);
        // If the stopping spot is blocked, the player returns to the target position with no push
        // or damage.
        if (blockTest.isBlocked(player.getCenterX(), player.y, playerWidth, playerHeight)) {
            player.nudge(targetPlayerX - player.getCenterX(), targetPlayerY - player.y);
            return 0;
        }

        float boxSpeed = FluidStateUtil.getSpeedMultiplier(boxLevel, 0, 1, 3);
        // The axis that enters later is the face that was hit.
        boolean horizontal = xEntry > yEntry;
        if (horizontal) {
            float pushDir = deltaX > 0f ? -1f : 1f;
            float reactionDir = -pushDir;
            // Push strength grows with the relative speed and the distance moved, with a floor of
            // 0.14.
            float pushStrength = Math.max(0.14f, Math.abs(player.vx - box.velX) * 0.14f * 2.352f + Math.abs(deltaX) * 0.48f);
            pushListener.apply(box, boxLevel, reactionDir * pushStrength * Math.max(0.9f, boxSpeed), 0f);
            // Only the velocity component heading into the box is zeroed; motion away from it is
            // kept.
            if (pushDir < 0f && player.vx > 0f) {
                player.vx = 0f;
            } else if (pushDir > 0f && player.vx < 0f) {
                player.vx = 0f;
            }
            // The 0.0016 nudge moves the player slightly off the contact face.
            player.nudge(pushDir * 0.0016f, 0f);
            return 0;
        }

        float pushDir = deltaY > 0f ? -1f : 1f;
        float reactionDir = -pushDir;
        // Vertical counterpart of the horizontal push, with a floor of 0.1 and smaller factors.
        float pushStrength = Math.max(0.1f, Math.abs(player.vy - box.velY) * 0.11f * 2.352f + Math.abs(deltaY) * 0.38f);
        pushListener.apply(box, boxLevel, 0f, reactionDir * pushStrength * Math.max(0.9f, boxSpeed));
        // snapToSupport runs before vy is zeroed, and it reads only box.velY.
        int damage = snapToSupport(box, player, pushDir, supportTest);
        if (pushDir < 0f && player.vy > 0f) {
            player.vy = 0f;
        } else if (pushDir > 0f && player.vy < 0f) {
            player.vy = 0f;
        }
        player.nudge(0f, pushDir * 0.0016f);
        return damage;
    }

    // Boulders are treated as circles; returns NaN when worldX is too far off the rounded top.
    private static float groundHeightAt(GameObject box, float worldX) {
        if (box.kind != EntityType.BOULDER) {
            return box.y + box.height;
        }
        // Example: a 2×2 boulder has radius 0.92, so x offsets beyond 0.7176 return NaN. At dx=0
        // the height is box.y + 1 + 0.92.
        float radius = Math.min(box.width, box.height) * 0.46f;
        float dx = worldX - box.x;
        if (Math.abs(dx) > radius * 0.78f) {
            return Float.NaN;
        }
        float dy = (float) Math.sqrt(Math.max(0f, radius * radius - dx * dx));
        return box.y + box.height * 0.5f + dy;
    }

    @FunctionalInterface
    public interface SupportTest {
        /**
         * Callers here always pass 0.06 as the last argument.
         */
        boolean hasSupport(float centerX, float posY, float playerWidth, float playerHeight);
    }
}
