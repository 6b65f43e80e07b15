/*
 * Draws a dotted preview of a thrown arc. Each method aims from a launch point toward the centre
 * of the target tile, builds a launch velocity from the aim and the player's motion, clamps it,
 * and samples a falling parabola over time, drawing a dot at every other sample. The first method
 * works in world units scaled by scalePx. The second projects each point through a world camera,
 * then rescales it into a second camera's viewport and skips dots that fall off screen. Each
 * method opens and ends its own filled batch, so the caller must not have the renderer begun.
 */
package game.render;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Vector3;

public final class TrajectoryRenderer {
    private TrajectoryRenderer() {
    }

    public static void drawTrajectory(ShapeRenderer shapes, Matrix4 projection, GameObject originObject,
                                      Player player, float scalePx, float tile, float targetX, float targetY,
                                      float chargePower) {
        if (shapes == null || projection == null || originObject == null || player == null || player.isDead() || scalePx <= 0f || tile <= 0f) {
            return;
        }
        // Adding 0.5 aims at the centre of the target tile rather than at its corner.
        float targetCenterX = targetX + 0.5f;
        float targetCenterY = targetY + 0.5f;
        float aimX = targetCenterX - originObject.x;
        float aimY = targetCenterY - (originObject.y + originObject.height * 0.5f);
        float distSq = aimX * aimX + aimY * aimY;
        // When the target is nearly on the origin, the aim falls back to a horizontal unit vector
        // that follows the sign of the player's vx, with 0 counting as right.
        if (distSq < 0.0001f) {
            aimX = player.vx >= 0f ? 1f : -1f;
            aimY = 0f;
            distSq = 1f;
        }
        float invDist = 1f / (float) Math.sqrt(distSq);
        aimX *= invDist;
        aimY *= invDist;

        // The object's depth is unpacked into a level, and values derived from that level set the
        // caps below: radius bounds vx and the max temperature bounds vy.
        int blockId = originObject.depth;
        int level = FluidStateUtil.unpackLevel(blockId, 0, 3);
        float radius = FluidStateUtil.getRadius(level, 0, 1, 3);
        float surfaceTemp = FluidStateUtil.getMaxTemperature(level, 0, 1, 3);
        float heat = surfaceTemp;
        float speedMul = FluidStateUtil.getSpeedMultiplier(level, 0, 1, 3);
        // speedMul is floored at 0.15. For example, radius 1 and speedMul 1 give 2.752 / 0.62,
        // about 4.44.
        float desiredOpen = radius * 2.752f / (0.48f + Math.max(0.15f, speedMul) * 0.14f);
        float dynamic = Math.max(0.05f, chargePower);
        // chargePower is floored at 0.05 and speed at 6.2; with desiredOpen 4.44 and charge 1 the
        // result is 4.44, so the floor of 6.2 is used.
        float speed = Math.max(6.2f, desiredOpen * dynamic);
        float originMomentum = player.vx * 0.42f;
        float vx = aimX * speed + originMomentum;
        // Vertical launch gets a fixed lift of 2.04 plus 18% of the player's vy, but only when
        // that vy is upward.
        float vy = aimY * speed + 2.04f + Math.max(0f, player.vy * 0.18f);
        // The upward cap is the larger of 92% of heat and 0.9 times speed plus 2; downward speed
        // is capped at surfaceTemp.
        float maxUp = Math.max(heat * 0.92f, speed * 0.90f + 2f);
        vx = MathUtils.clamp(vx, -radius, radius);
        vy = MathUtils.clamp(vy, -surfaceTemp, maxUp);

        float gravity = 13f;
        float step = 0.065f;
        // Of 16 samples only the odd ones are drawn, which gives 8 dots at t = 0.065, 0.195, and
        // so on up to 0.975.
        int dotCount = 16;
        float startX = originObject.x;
        float startY = originObject.y + originObject.height * 0.5f;
        float visualDot = Math.max(1.8f, tile * 0.26f);

        shapes.setProjectionMatrix(projection);
        shapes.begin(ShapeRenderer.ShapeType.Filled);
        for (int i = 1; i <= dotCount; i++) {
            if ((i & 1) == 0) {
                continue;
            }
            float t = i * step;
            float px = startX + vx * t;
            float py = startY + vy * t - gravity * t * t;
            // Alpha falls from about 0.93 to 0.67 and green from 0.88 to 0.38 over the drawn dots,
            // so later dots are fainter and redder.
            float alpha = 0.95f - (i / (float) dotCount) * 0.30f;
            shapes.setColor(1f, Math.max(0.18f, 0.92f - (i / (float) dotCount) * 0.58f), 0.22f, alpha);
            // Positions are converted to pixels with scalePx, and each dot is centred on its
            // point.
            shapes.rect(px * scalePx - visualDot * 0.5f, py * scalePx - visualDot * 0.5f, visualDot, visualDot);
        }
        shapes.end();
    }

    public static void drawTrajectory(ShapeRenderer shapeRenderer,
                                      OrthographicCamera camera,
                                      OrthographicCamera scaleCamera,
                                      Player player,
                                      WeaponType selectedAction,
                                      float tilePixelSize,
                                      float screenTileSize,
                                      float chargeTime,
                                      float throwTargetX,
                                      float throwTargetY,
                                      float throwStrengthFactor,
                                      int windowWidth,
                                      int windowHeight) {
        if (shapeRenderer == null
                || camera == null
                || scaleCamera == null
                || player == null
                || tilePixelSize <= 0.0f
                || screenTileSize <= 0.0f
                || windowWidth <= 0
                || windowHeight <= 0) {
            return;
        }

        boolean bladeThrowPreview = WeaponActionDispatcher.isBladeThrow(selectedAction);
        // A blade throw previews a fixed charge of 0.58; any other action uses chargeTime clamped
        // to 0..1.
        float previewCharge = bladeThrowPreview ? 0.58f : clamp01(chargeTime);
        float launchXTiles = player.getCenterX();
        float launchYTiles = player.y + player.profile.height * 0.62f;
        float targetCenterX = throwTargetX + 0.5f;
        float targetCenterY = throwTargetY + 0.5f;
        float toTargetX = targetCenterX - launchXTiles;
        float toTargetY = targetCenterY - launchYTiles;
        float toTargetLen = (float) Math.sqrt(toTargetX * toTargetX + toTargetY * toTargetY);
        // When the target is nearly on the launch point, the direction becomes (±1, 0.1) toward
        // the target's side and is then normalised below.
        if (toTargetLen < 0.0001f) {
            toTargetX = throwTargetX >= player.getCenterX() ? 1.0f : -1.0f;
            toTargetY = 0.1f;
            toTargetLen = (float) Math.sqrt(toTargetX * toTargetX + toTargetY * toTargetY);
        }
        float dirX = toTargetX / toTargetLen;
        float dirY = toTargetY / toTargetLen;

        // Charge 0 gives 16 × 0.72 = 11.52 and charge 1 gives 16 × 3.1 = 49.6, both times
        // throwStrengthFactor. A blade throw at 0.58 gives about 33.6, raised by 1.22 to about 41.
        float aimSpeed = 16.0f * (0.72f + previewCharge * 2.3799999f) * throwStrengthFactor;
        if (bladeThrowPreview) {
            aimSpeed *= 1.22f;
        }
        float aimVelXTps = dirX * aimSpeed + player.vx * 0.5f;
        // A blade throw gets only a small lift of 0.25, while other throws get a lift of 2 plus
        // 1.6 times the charge and never start slower upward than 3.4.
        float aimVelYTps = bladeThrowPreview
                ? (dirY * aimSpeed + 0.25f)
                : Math.max(3.4f, dirY * aimSpeed + 2.0f + previewCharge * 1.6f);
        // Unlike the first method, the player's vy is added whether it points up or down.
        aimVelYTps += player.vy * (bladeThrowPreview ? 0.165f : 0.3f);

        float maxAimVelXTps = aimSpeed * 2.1f;
        float maxAimVelYTps = bladeThrowPreview
                ? aimSpeed * 1.05f + 3.5f
                : aimSpeed * 1.45f + 8.0f;
        // Horizontal velocity is held to ±2.1 × aimSpeed. Vertical velocity has its own upper cap
        // and a fixed floor of -12.8 for blades or -9.6 otherwise.
        aimVelXTps = Math.max(-maxAimVelXTps, Math.min(maxAimVelXTps, aimVelXTps));
        if (aimVelYTps > maxAimVelYTps) {
            aimVelYTps = maxAimVelYTps;
        }
        float minAimVelYTps = bladeThrowPreview ? -12.8f : -9.6f;
        if (aimVelYTps < minAimVelYTps) {
            aimVelYTps = minAimVelYTps;
        }

        // Dots are drawn in scaleCamera's space, while camera is used only to project world points
        // to the window.
        shapeRenderer.setProjectionMatrix(scaleCamera.combined);
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        // For example, screenTileSize 16 at full charge gives a radius of 4.32, and an inner
        // radius of 4.32 - 1.28 = 3.04.
        float dotRadius = Math.max(2.2f, screenTileSize * (0.22f + previewCharge * 0.05f));
        float innerRadius = Math.max(1.15f, dotRadius - Math.max(0.9f, screenTileSize * 0.08f));
        // These ratios convert window pixels into scaleCamera viewport units.
        float screenToViewportX = scaleCamera.viewportWidth / windowWidth;
        float screenToViewportY = scaleCamera.viewportHeight / windowHeight;
        // A single vector is reused for every sample so the loop allocates nothing per dot.
        Vector3 previewScreen = new Vector3();
        for (int i = 1; i <= 26; i++) {
            // 26 samples at 0.055 apart give 13 drawn dots covering t up to 1.375, with a fall
            // term of 17 t².
            float t = i * 0.055f;
            float worldPreviewX = launchXTiles + aimVelXTps * t;
            float worldPreviewY = launchYTiles + aimVelYTps * t - 17.0f * t * t;
            // Only every other sample is drawn as a dot
            if ((i & 1) == 0) {
                continue;
            }
            float tFade = i / 26.0f;
            float g = 0.98f - 0.48f * tFade;
            float b = 0.16f + 0.08f * (1.0f - tFade);
            float alpha = 1.0f - 0.10f * tFade;
            // Tile positions become world pixels through tilePixelSize, and project maps them to
            // window coordinates with the viewport set to the whole window.
            previewScreen.set(worldPreviewX * tilePixelSize,
                    worldPreviewY * tilePixelSize, 0.0f);
            camera.project(previewScreen, 0.0f, 0.0f, windowWidth, windowHeight);
            previewScreen.x *= screenToViewportX;
            previewScreen.y *= screenToViewportY;
            // Dots whose centre lies more than one radius outside the viewport are skipped, so
            // partly visible dots are still drawn.
            if (previewScreen.x < -dotRadius
                    || previewScreen.x > scaleCamera.viewportWidth + dotRadius
                    || previewScreen.y < -dotRadius
                    || previewScreen.y > scaleCamera.viewportHeight + dotRadius) {
                continue;
            }
            // A dark circle is drawn first and the coloured inner circle over it, which gives each
            // dot an outline.
            shapeRenderer.setColor(0.02f, 0.02f, 0.02f, 0.92f * alpha);
            shapeRenderer.circle(previewScreen.x, previewScreen.y, dotRadius, 10);
            shapeRenderer.setColor(1.0f, Math.max(0.10f, g), b, alpha);
            shapeRenderer.circle(previewScreen.x, previewScreen.y, innerRadius, 8);
        }
        shapeRenderer.end();
    }

    private static float clamp01(float value) {
        return Math.max(0.0f, Math.min(1.0f, value));
    }
}
