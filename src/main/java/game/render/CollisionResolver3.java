/*
 * Pushes a primary object out of every active vehicle that overlaps it, in one pass over the list.
 * For each overlap the correction is split between the two by inverse weight, or by a fixed share
 * when traction is on, and a tracked player moves with the vehicle. All moved boxes are then
 * tested, and if any is blocked the positions are put back. Accepted pushes go on to pushAlongX or
 * pushAlongY for the velocity response, and the primary's bounds are worked out again afterwards
 * so later vehicles are checked against its new place.
 */
package game.render;

import com.badlogic.gdx.math.MathUtils;

import java.util.List;

public final class CollisionResolver3 {
    /**
     * Caps for the velocity given to a pushed vehicle and to a tracked player.
     */
    private static final float MAX_PUSH_VELOCITY_X = 14f;
    private static final float MAX_PUSH_VELOCITY_Y = 14f;

    private CollisionResolver3() {
    }

    // Pushes overlapping active vehicles apart from the primary object along the axis of least overlap,
    // undoing the move when the vehicle, the primary object or a tracked player would end up blocked.
    public static void resolveVehicleOverlaps(
            GameObject primary,
            List<GameObject> vehicles,
            int fluid,
            boolean tractionOn,
            VehicleTracker tracker,
            Player player,
            ContainerSeparator.BlockTest blocked,
            CollisionResolver.PushListener listener
    ) {
        if (primary == null || vehicles == null || vehicles.isEmpty() || blocked == null || listener == null) {
            return;
        }

        // x is the horizontal center and y the bottom edge, so the box spans x ± width/2 and y to
        // y + height.
        float px1 = primary.x - primary.width * 0.5f;
        float px2 = primary.x + primary.width * 0.5f;
        float py1 = primary.y;
        float py2 = primary.y + primary.height;
        float centerX = primary.x;
        float centerY = primary.y + primary.height * 0.5f;
        // The fluid values are read with the fixed arguments 0, 1, 3. primaryWeight is 1 over the
        // speed multiplier, floored at 0.05, so a multiplier of 0.5 gives 2. radius then caps
        // horizontal velocity and pointPressure caps vertical velocity in the push methods.
        float fluidSpeed = FluidStateUtil.getSpeedMultiplier(fluid, 0, 1, 3);
        float primaryWeight = 1f / Math.max(0.05f, fluidSpeed);
        float radius = FluidStateUtil.getRadius(fluid, 0, 1, 3);
        float pointPressure = FluidStateUtil.getMaxTemperature(fluid, 0, 1, 3);

        for (int i = 0; i < vehicles.size(); i++) {
            GameObject other = vehicles.get(i);
            if (other == null || other.kind != EntityType.VEHICLE || other.health <= 0 || !other.active) {
                continue;
            }

            float ox1 = other.x - other.width * 0.5f;
            float ox2 = other.x + other.width * 0.5f;
            float oy1 = other.y;
            float oy2 = other.y + other.height;
            // Boxes that only touch at an edge have zero overlap and are skipped.
            float overlapX = Math.min(px2, ox2) - Math.max(px1, ox1);
            float overlapY = Math.min(py2, oy2) - Math.max(py1, oy1);
            if (overlapX <= 0f || overlapY <= 0f) {
                continue;
            }

            // otherWeight is 1 over the type weight, so lighter types move more. With
            // primaryWeight 1 and a MECH (about 0.238), the vehicle takes about 19% of the overlap
            // and the primary about 81%.
            float otherWeight = 1f / Math.max(0.05f, weightOf(other));
            float sum = primaryWeight + otherWeight;
            if (sum <= 0f) {
                continue;
            }

            // Everything is saved before any move so a blocked result can be fully undone.
            boolean playerTracked = tracker != null && tracker.isTracked(other);
            float backupX = primary.x;
            float backupY = primary.y;
            float otherBackupX = other.x;
            float otherBackupY = other.y;
            // The player is saved by center x and y because it is restored through a relative
            // nudge by the difference.
            float playerBackupX = playerTracked && player != null ? player.getCenterX() : 0f;
            float playerBackupY = playerTracked && player != null ? player.y : 0f;
            float normalX;
            float normalY;
            float pushMag;

            // Resolves along the axis with less overlap. The extra 0.001 leaves the boxes strictly
            // apart.
            if (overlapX < overlapY) {
                float overlap = overlapX + 0.001f;
                // dir is the way the vehicle is pushed: -1 when its center is at or left of the
                // primary's center. The primary moves the opposite way.
                float dir = other.x <= centerX ? -1f : 1f;
                // With traction on, the vehicle takes a fixed 20% whatever the weights, so an
                // overlap of 0.5 moves it 0.1 and the primary 0.4. The vertical branch uses 24%.
                float otherMove = tractionOn ? overlap * 0.2f : overlap * (otherWeight / sum);
                float otherPush = overlap - otherMove;
                translate(other, player, playerTracked, dir * otherMove, 0f);
                primary.x -= dir * otherPush;
                normalX = dir;
                normalY = 0f;
                pushMag = otherPush;
            } else {
                float overlap = overlapY + 0.001f;
                float dir = other.y + other.height * 0.5f <= centerY ? -1f : 1f;
                float otherMove = tractionOn ? overlap * 0.24f : overlap * (otherWeight / sum);
                float otherPush = overlap - otherMove;
                translate(other, player, playerTracked, 0f, dir * otherMove);
                primary.y -= dir * otherPush;
                normalX = 0f;
                normalY = dir;
                pushMag = otherPush;
            }

            boolean otherBlocked = blocked.isBlocked(other.x, other.y, other.width, other.height);
            // The primary's box is only tested when its share of the move is above 0.0001.
            boolean primaryBlocked = Math.abs(pushMag) > 0.0001f && blocked.isBlocked(primary.x, primary.y, primary.width, primary.height);
            boolean playerBlocked = playerTracked && player != null
                    && blocked.isBlocked(player.getCenterX(), player.y, player.profile.width, player.profile.height);
            // If any box is blocked, all positions are restored and the velocity response is
            // skipped for this vehicle.
            if (otherBlocked || primaryBlocked || playerBlocked) {
                other.x = otherBackupX;
                other.y = otherBackupY;
                primary.x = backupX;
                primary.y = backupY;
                if (playerTracked && player != null) {
                    player.nudge(playerBackupX - player.getCenterX(), playerBackupY - player.y);
                }
                continue;
            }

            // A nonzero normalX means the horizontal branch above was taken.
            if (normalX != 0f) {
                pushAlongX(primary, other, fluid, tractionOn, playerTracked, player, overlapX, normalX, fluidSpeed, radius, listener);
            } else {
                pushAlongY(primary, other, fluid, tractionOn, playerTracked, player, overlapY, normalY, fluidSpeed, pointPressure, listener);
            }
            // Refreshes the primary's bounds so the next vehicle is tested against where it is
            // now.
            px1 = primary.x - primary.width * 0.5f;
            px2 = primary.x + primary.width * 0.5f;
            py1 = primary.y;
            py2 = primary.y + primary.height;
            centerX = primary.x;
            centerY = primary.y + primary.height * 0.5f;
        }
    }

    /**
     * Horizontal response. With traction on, an impulse from the overlap always goes to the
     * listener against the normal. Further steps run only while the pair is closing: a second
     * impulse or a fixed velocity cut, a velocity clamp, and small kicks to the vehicle and to a
     * tracked player.
     */
    private static void pushAlongX(
            GameObject primary,
            GameObject other,
            int fluid,
            boolean tractionOn,
            boolean playerTracked,
            Player player,
            float overlap,
            float normalX,
            float fluidSpeed,
            float radius,
            CollisionResolver.PushListener listener
    ) {
        float relative = primary.velX - other.velX;
        float reaction = -normalX;
        if (tractionOn) {
            // The overlap impulse is overlap × 0.52, floored at 0.05, then scaled by fluidSpeed
            // floored at 0.9. An overlap of 0.5 gives 0.26.
            float tireGrind = Math.max(0.05f, overlap * 0.2f * 2.6f);
            listener.apply(primary, fluid, reaction * tireGrind * Math.max(0.9f, fluidSpeed), 0f);
        }

        // Goes on only when the relative velocity points along the normal (closing); zero or
        // against it stops here.
        if (relative * normalX <= 0f) {
            return;
        }

        if (tractionOn) {
            // The closing impulse is |relative| × 0.312, floored at 0.06. The primary is then
            // clamped to ±2.1 × radius, while the branch without traction cuts 0.78 along the
            // normal and clamps to ±radius.
            float grind = Math.max(0.06f, Math.abs(relative) * 0.12f * 2.6f);
            listener.apply(primary, fluid, reaction * grind * Math.max(0.9f, fluidSpeed), 0f);
            primary.velX = MathUtils.clamp(primary.velX, -radius * 2.1f, radius * 2.1f);
        } else {
            primary.velX -= normalX * 0.78000003f;
            primary.velX = MathUtils.clamp(primary.velX, -radius, radius);
        }
        // The vehicle gains 0.18 along the normal and a tracked player gains 0.15, both capped at
        // ±14.
        other.velX += normalX * 0.18f;
        other.velX = MathUtils.clamp(other.velX, -MAX_PUSH_VELOCITY_X, MAX_PUSH_VELOCITY_X);
        if (playerTracked && player != null) {
            player.vx = MathUtils.clamp(player.vx + normalX * 0.15f, -MAX_PUSH_VELOCITY_X, MAX_PUSH_VELOCITY_X);
        }
    }

    /**
     * The vertical form of pushAlongX. It uses smaller factors (overlap × 0.39, relative × 0.26, a
     * cut of 0.624, kicks of 0.16 and 0.14), and pointPressure sets the primary's limits instead
     * of radius.
     */
    private static void pushAlongY(
            GameObject primary,
            GameObject other,
            int fluid,
            boolean tractionOn,
            boolean playerTracked,
            Player player,
            float overlap,
            float normalY,
            float fluidSpeed,
            float pointPressure,
            CollisionResolver.PushListener listener
    ) {
        float relative = primary.velY - other.velY;
        float reaction = -normalY;
        if (tractionOn) {
            float tireGrind = Math.max(0.04f, overlap * 0.15f * 2.6f);
            listener.apply(primary, fluid, 0f, reaction * tireGrind * Math.max(0.9f, fluidSpeed));
        }

        if (relative * normalY <= 0f) {
            return;
        }

        if (tractionOn) {
            float grind = Math.max(0.05f, Math.abs(relative) * 0.1f * 2.6f);
            listener.apply(primary, fluid, 0f, reaction * grind * Math.max(0.9f, fluidSpeed));
            primary.velY = MathUtils.clamp(primary.velY, -pointPressure * 1.85f, pointPressure * 1.85f);
        } else {
            primary.velY -= normalY * 0.62399995f;
            primary.velY = MathUtils.clamp(primary.velY, -pointPressure, pointPressure);
        }
        other.velY += normalY * 0.16f;
        other.velY = MathUtils.clamp(other.velY, -MAX_PUSH_VELOCITY_Y, MAX_PUSH_VELOCITY_Y);
        if (playerTracked && player != null) {
            player.vy = MathUtils.clamp(player.vy + normalY * 0.14f, -MAX_PUSH_VELOCITY_Y, MAX_PUSH_VELOCITY_Y);
        }
    }

    /**
     * Moves the vehicle and a tracked player by the same amount. A move under 0.0001 on both axes
     * is dropped for both.
     */
    public static void translate(GameObject vehicle, Player player, boolean playerTracked, float dx, float dy) {
        if (vehicle == null || (Math.abs(dx) < 0.0001f && Math.abs(dy) < 0.0001f)) {
            return;
        }
        vehicle.x += dx;
        vehicle.y += dy;
        if (playerTracked && player != null) {
            player.nudge(dx, dy);
        }
    }

    /**
     * The weight comes from the vehicle type looked up by depth: 2.0 for null, 2.4 for types not
     * listed.
     */
    private static float weightOf(GameObject vehicle) {
        if (vehicle == null) {
            return 2.0f;
        }
        VehicleType type = VehicleTypes.typeOf(vehicle.depth);
        return switch (type) {
            case MICROCRAFT -> 1.1f;
            case HOVER_TANK -> 2.85f;
            case SUBMARINE_POD -> 2.65f;
            case EARTHDRILL -> 3.4f;
            case MECH -> 4.2f;
            default -> 2.4f;
        };
    }
}
