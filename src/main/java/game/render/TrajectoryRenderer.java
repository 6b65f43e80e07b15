package game.render;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;

public final class TrajectoryRenderer {
    private TrajectoryRenderer() {
    }

    public static void drawTrajectory(ShapeRenderer shapes, Matrix4 projection, GameObject originObject,
                                      Player player, float scalePx, float tile, float targetX, float targetY,
                                      float chargePower) {
        // Nothing is drawn for a dead player or for non-positive scales.
        if (shapes == null || projection == null || originObject == null || player == null || player.isDead() || scalePx <= 0f || tile <= 0f) {
            return;
        }
        // Targets are tile coordinates, and adding 0.5 aims at the tile centre.
        float targetCenterX = targetX + 0.5f;
        float targetCenterY = targetY + 0.5f;
        float aimX = targetCenterX - originObject.x;
        float aimY = targetCenterY - (originObject.y + originObject.height * 0.5f);
        float distSq = aimX * aimX + aimY * aimY;
        // A near-zero aim would divide by about zero. It falls back to horizontal, pointing the
        // way the player is moving.
        if (distSq < 0.0001f) {
            aimX = player.vx >= 0f ? 1f : -1f;
            aimY = 0f;
            distSq = 1f;
        }
        float invDist = 1f / (float) Math.sqrt(distSq);
        aimX *= invDist;
        aimY *= invDist;

        int blockId = originObject.depth;
        int level = FluidStateUtil.unpackLevel(blockId, 0, 3);
        float radius = FluidStateUtil.getRadius(level, 0, 1, 3);
        float surfaceTemp = FluidStateUtil.getMaxTemperature(level, 0, 1, 3);
        float heat = surfaceTemp;
        float speedMul = FluidStateUtil.getSpeedMultiplier(level, 0, 1, 3);
        // speedMul is floored at 0.15. With radius 2 and speedMul 1: 5.504 / 0.62 ≈ 8.88. With
        // charge 0.5 that gives 4.44, which is raised to the 6.2 minimum speed.
        float desiredOpen = radius * 2.752f / (0.48f + Math.max(0.15f, speedMul) * 0.14f);
        float dynamic = Math.max(0.05f, chargePower);
        float speed = Math.max(6.2f, desiredOpen * dynamic);
        float originMomentum = player.vx * 0.42f;
        float vx = aimX * speed + originMomentum;
        float vy = aimY * speed + 2.04f + Math.max(0f, player.vy * 0.18f);
        float maxUp = Math.max(heat * 0.92f, speed * 0.90f + 2f);
        // Horizontal speed is kept within ±radius. Vertical speed is kept between -surfaceTemp and
        // maxUp.
        vx = MathUtils.clamp(vx, -radius, radius);
        vy = MathUtils.clamp(vy, -surfaceTemp, maxUp);

        float gravity = 13f;
        float step = 0.065f;
        int dotCount = 16;
        float startX = originObject.x;
        float startY = originObject.y + originObject.height * 0.5f;
        float visualDot = Math.max(1.8f, tile * 0.26f);

        // The projection must be set before begin so that this batch uses it.
        shapes.setProjectionMatrix(projection);
        shapes.begin(ShapeRenderer.ShapeType.Filled);
        // Only odd steps are drawn, giving 8 dots from t = 0.065 to 0.975. Alpha fades from about
        // 0.93 to about 0.67.
        for (int i = 1; i <= dotCount; i++) {
            if ((i & 1) == 0) {
                continue;
            }
            float t = i * step;
            float px = startX + vx * t;
            float py = startY + vy * t - gravity * t * t;
            float alpha = 0.95f - (i / (float) dotCount) * 0.30f;
            shapes.setColor(1f, Math.max(0.18f, 0.92f - (i / (float) dotCount) * 0.58f), 0.22f, alpha);
            // Converts to pixels with scalePx and centres each dot on its point.
            shapes.rect(px * scalePx - visualDot * 0.5f, py * scalePx - visualDot * 0.5f, visualDot, visualDot);
        }
        shapes.end();
    }
}
