/*
 * Draws one frame in three layers that share one RenderState: the world layer with alpha blending
 * on, then the overlay layer, then the interaction HUD. The world camera is stored into the state
 * before any layer runs, so every layer reads the same camera from it.
 */
package game.render;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

/**
 * Façade over {@link SceneRenderer}, {@link HudRenderer}, and {@link InteractionHud}.
 */
public final class GameRenderPass {
    private final SceneRenderer worldLayer;
    private final HudRenderer overlayLayer;
    private final InteractionHud hud;

    public GameRenderPass(SceneRenderer worldLayer,
                          HudRenderer overlayLayer,
                          InteractionHud hud) {
        this.worldLayer = worldLayer;
        this.overlayLayer = overlayLayer;
        this.hud = hud;
    }

    public void render(ShapeRenderer shape,
                       SpriteBatch batch,
                       BitmapFont font,
                       OrthographicCamera worldCamera,
                       RenderState state) {
        // A single null argument skips the whole frame, so no layer ever runs with part of its
        // inputs missing.
        if (shape == null || batch == null || font == null || worldCamera == null || state == null) {
            return;
        }

        state.camera = worldCamera;
        shape.setProjectionMatrix(worldCamera.combined);

        // Blending is disabled in the finally block, so an exception from the world layer cannot
        // leave GL_BLEND on for the overlay and HUD layers.
        Gdx.gl.glEnable(GL20.GL_BLEND);
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        try {
            worldLayer.render(shape, state);
        } finally {
            Gdx.gl.glDisable(GL20.GL_BLEND);
        }

        overlayLayer.render(batch, font, shape, state);
        hud.render(shape, batch, font, worldCamera, state);
    }
}
