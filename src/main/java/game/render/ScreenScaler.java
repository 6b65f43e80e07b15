/*
 * Derives a logical render resolution from the window size. The scale is the window's ratio to
 * 1920×1080, taking the smaller axis and never going below 1, and the logical size is the window
 * divided by that scale. resize must run before unproject and the getters, so they all use current
 * sizes.
 */
package game.render;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Vector3;

public final class ScreenScaler {
    public int screenWidth = 1;
    public int screenHeight = 1;
    public int logicalWidth = 1;
    public int logicalHeight = 1;
    public float scale = 1f;
    private static int baseWidth = 1920;
    private static int baseHeight = 1080;

    public void resize(OrthographicCamera camera, int width, int height) {
        screenWidth = Math.max(1, width);
        screenHeight = Math.max(1, height);
        // Example: 3840×2160 gives scale 2 and a 1920×1080 logical view. 1280×720 has ratios below
        // 1, so it keeps scale 1 and 1280×720. 2560×1080 takes the smaller ratio, 1.
        scale = computeScale(screenWidth, screenHeight);
        logicalWidth = Math.max(1, Math.round(screenWidth / scale));
        logicalHeight = Math.max(1, Math.round(screenHeight / scale));
        if (camera != null) {
            camera.setToOrtho(false, logicalWidth, logicalHeight);
            // Rounding after setToOrtho keeps the camera centre on whole logical units.
            camera.position.x = Math.round(camera.position.x);
            camera.position.y = Math.round(camera.position.y);
            camera.update();
        }
    }

    public boolean matches(int width, int height) {
        // Applies the same clamp to 1 as resize, so a 0×0 size matches after resize was given 0×0.
        return screenWidth == Math.max(1, width) && screenHeight == Math.max(1, height);
    }

    public Vector3 unproject(OrthographicCamera camera, Vector3 scratch, int x, int y) {
        if (scratch == null) {
            return null;
        }
        scratch.set(x, y, 0f);
        if (camera != null) {
            camera.unproject(scratch, 0f, 0f, screenWidth, screenHeight);
        } else {
            // Without a camera, y is flipped from top-down window rows. Example: window 3840×2160
            // with logical 1920×1080 maps input (100,160) to (50,1000).
            scratch.x = (float) (x * logicalWidth) / screenWidth;
            scratch.y = (float) ((screenHeight - y) * logicalHeight) / screenHeight;
        }
        return scratch;
    }

    public int getLogicalWidth() {
        return logicalWidth;
    }

    public int getLogicalHeight() {
        return logicalHeight;
    }

    public float getScale() {
        return scale;
    }

    private static float computeScale(int width, int height) {
        float byWidth = Math.max(1, width) / (float)baseWidth;
        float byHeight = Math.max(1, height) / (float)baseHeight;
        return Math.max(1f, Math.min(byWidth, byHeight));
    }
}
