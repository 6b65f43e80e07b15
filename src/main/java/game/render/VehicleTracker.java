/*
 * Remembers one tracked vehicle by id, with -1 meaning none, and resolves it against a list of
 * game objects when asked. snapTo moves the tracked vehicle to the player and copies the player's
 * velocity. It clears tracking when the player or the vehicle cannot be found.
 */
package game.render;

import java.util.List;

public final class VehicleTracker {
    public long trackedId = -1L;

    public void clear() {
        trackedId = -1L;
    }

    public boolean isTracking() {
        return trackedId >= 0L;
    }

    public long getTrackedId() {
        return trackedId;
    }

    public boolean isTracked(GameObject vehicle) {
        return vehicle != null && isTracking() && vehicle.id == trackedId;
    }

    /**
     * Tracking the same vehicle again clears it; any other vehicle replaces it. Returns false only
     * for null or non-vehicle objects.
     */
    public boolean toggleTracking(GameObject vehicle) {
        if (vehicle == null || vehicle.kind != EntityType.VEHICLE) return false;
        if (vehicle.id == trackedId) {
            trackedId = -1L;
        } else {
            trackedId = vehicle.id;
        }
        return true;
    }

    /**
     * Linear scan that skips nulls and returns the first vehicle with the tracked id.
     */
    public GameObject findTracked(List<GameObject> gameObjects) {
        if (!isTracking() || gameObjects == null || gameObjects.isEmpty()) return null;
        for (GameObject object : gameObjects) {
            GameObject candidate = object;
            if (candidate == null) continue;
            if (candidate.kind == EntityType.VEHICLE && candidate.id == trackedId) return candidate;
        }
        return null;
    }

    public VehicleTuning getTrackedConfig(List<GameObject> gameObjects) {
        GameObject tracked = findTracked(gameObjects);
        // Falls back to the default tuning when the tracked vehicle is not in the list.
        return tracked == null ? VehicleTuning.DEFAULT : VehicleTypes.specOf(tracked.depth);
    }

    public void snapTo(List<GameObject> gameObjects, Player player) {
        if (player == null) {
            clear();
            return;
        }
        GameObject tracked = findTracked(gameObjects);
        if (tracked == null) {
            clear();
            return;
        }
        tracked.active = true;
        tracked.x = player.getCenterX();
        // Places the vehicle below the player's y by handlingRate of its depth and height, and
        // marks it active.
        tracked.y = player.y - VehicleTypes.handlingRate(tracked.depth, tracked.height);
        tracked.velX = player.vx;
        tracked.velY = player.vy;
    }
}
