/*
 * Builds the drawing objects a frame needs, sized to the current window, and sets the display to
 * render continuously without vsync. It needs a live libGDX graphics context, since SpriteBatch
 * and ShapeRenderer create GL resources.
 */
package game.render;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

public final class RenderContextFactory {
    private RenderContextFactory() {
    }

    public static RenderContext createRenderContext(int viewportWidth, ScreenScaler viewportHeight) {
        int width = Gdx.graphics.getWidth();
        int height = Gdx.graphics.getHeight();
        // 8191 is the largest sprite count SpriteBatch accepts.
        SpriteBatch batch = new SpriteBatch(8191);
        OrthographicCamera camera = new OrthographicCamera();
        // A y-up world camera whose viewport matches the window size in pixels.
        camera.setToOrtho(false, width, height);
        OrthographicCamera hudCamera = new OrthographicCamera();
        // The scaler receives the HUD camera and the window size.
        viewportHeight.resize(hudCamera, width, height);
        Gdx.graphics.setVSync(false);
        Gdx.graphics.setContinuousRendering(true);
        return new RenderContext(batch, camera, hudCamera, new ShapeRenderer(), new GlyphLayout());
    }

    /**
     * The batch and shape renderer hold GL resources that the holder must dispose.
     */
    public static final class RenderContext {
        public final SpriteBatch batch;
        public final OrthographicCamera camera;
        public final OrthographicCamera uiCamera;
        public final ShapeRenderer shapeRenderer;
        public final GlyphLayout glyphLayout;

        public RenderContext(SpriteBatch batch, OrthographicCamera camera, OrthographicCamera uiCamera, ShapeRenderer shapeRenderer, GlyphLayout glyphLayout) {
            this.batch = batch;
            this.camera = camera;
            this.uiCamera = uiCamera;
            this.shapeRenderer = shapeRenderer;
            this.glyphLayout = glyphLayout;
        }
    }
}
