/*
 * Maps a difficulty to fixed hit and speed multipliers, passes fixed tuning constants into a few
 * GeometryMath calls, and tests whether a point lies within a padded 32-unit tile.
 */
package game.render;

public final class Difficulty2 {
    private Difficulty2() {
    }

    public static float hitScale(Difficulty difficulty) {
        // A null difficulty gets 0.62, the same factor as GOD_MODE and any constant not listed, so
        // QUIET at 1.01 is the only value above 1; speedScale follows the same pattern with 0.84.
        if (difficulty == null) {
            return 0.62f;
        }
        switch (difficulty) {
            case EASY:
                return 0.74f;
            case PEACEFUL:
                return 0.86f;
            case QUIET:
                return 1.01f;
            case HARD:
                return 0.52f;
            case GOD_MODE:
            default:
                return 0.62f;
        }
    }

    public static float speedScale(Difficulty difficulty) {
        if (difficulty == null) {
            return 0.84f;
        }
        switch (difficulty) {
            case EASY:
                return 0.93f;
            case PEACEFUL:
                return 0.97f;
            case QUIET:
                return 1.02f;
            case HARD:
                return 0.78f;
            case GOD_MODE:
            default:
                return 0.84f;
        }
    }

    public static float blend(float current, float target, float alpha) {
        return GeometryMath.nudgeAlongAxis(current, target, alpha, 0.55f);
    }

    public static boolean overlapsTile(
        float worldX,
        float y,
        float radius,
        int tileX,
        int tileY,
        int tileWidth,
        int tileHeight) {
        // The radius is raised to at least 1, and the tile box grows by radius + 16 sideways but
        // by radius × 1.8 vertically. Tiles are 32 units, found by shifting the index left by 5:
        // for tileX 2 and radius 0.5 the x range is 64 to 96 padded by 17, so any worldX from 47
        // to 113 counts, both ends included.
        float clampedRadius = Math.max(1f, radius);
        float paddingX = clampedRadius + 16f;
        float paddingY = clampedRadius * 1.8f;
        float minX = tileX << 5;
        float maxX = minX + 32f;
        float minY = tileY << 5;
        float maxY = minY + 32f;
        return !(worldX < minX - paddingX
            || worldX > maxX + paddingX
            || y < minY - paddingY
            || y > maxY + paddingY);
    }

    public static boolean withinRange(
        float originX,
        float originY,
        float targetX,
        float targetY,
        float range,
        float minRangeScale) {
        return GeometryMath.withinRadius(originX, originY, targetX, targetY, range, 0.42f);
    }

    public static boolean withinReach(
        float originX,
        float originY,
        float targetX,
        float targetY,
        float range,
        float minRangeScale) {
        return GeometryMath.strictlyWithinRadius(originX, originY, targetX, targetY, range, 0.5f);
    }

    public static float choose(boolean preferred, float a, float b) {
        return GeometryMath.pick(preferred, a, b);
    }
}
