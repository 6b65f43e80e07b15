/*
 * Draws one pre-rendered texture per visible chunk, scaled into world space, within a single
 * SpriteBatch begin/end. A first pass takes textures from anyTiles and may run them through a
 * palette shader; an optional second pass draws bareTiles on top, through a shading shader when
 * one is ready. Both passes find each chunk's texture through the injected key function and skip
 * chunks the visibility check rejects. Each pass flushes before clearing its shader, and the
 * finally block resets the shader and ends the batch even if drawing throws.
 */
package game.render;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;

import java.util.Collection;
import java.util.Map;

public final class TileLayerRenderer {
    /**
     * Must produce the same keys that were used to fill the texture maps, or every lookup misses
     * and nothing is drawn.
     */
    @FunctionalInterface
    public interface TileKeyFunction {
        long key(int cx, int cy);
    }

    /**
     * drawTiles always passes 1.5 as viewScale; a null visibility draws every chunk.
     */
    @FunctionalInterface
    public interface TileVisibility {
        boolean isVisible(Chunk chunk, float viewScale);
    }

    private final TileKeyFunction keyFunction;
    private final TileVisibility visibility;

    public TileLayerRenderer(TileKeyFunction keyFunction, TileVisibility visibility) {
        this.keyFunction = keyFunction;
        this.visibility = visibility;
    }

    public final void render(SpriteBatch batch, OrthographicCamera camera, Collection<Chunk> chunks,
                             Map<Long, Texture> anyTiles, Map<Long, Texture> bareTiles, float tileSize,
                             long shaderSeed, boolean paletteEnabled, ShaderProgram paletteShader,
                             Texture paletteTexture, int paletteSize, boolean useShading,
                             boolean shadingReady, ShaderProgram shadingShader) {
        if (batch == null || camera == null || chunks == null || keyFunction == null) {
            return;
        }
        // The projection is set before begin so the whole frame uses this camera.
        batch.setProjectionMatrix(camera.combined);
        batch.begin();
        try {
            renderWithPalette(batch, chunks, anyTiles, tileSize, shaderSeed, paletteEnabled, paletteShader,
                    paletteTexture, paletteSize);
            if (useShading) {
                renderWithShading(batch, chunks, bareTiles, tileSize, shadingReady, shadingShader);
            }
        } finally {
            // Убеждаемся, что шейдер и батч всегда в корректном состоянии
            batch.setShader(null);
            batch.end();
        }
    }

    private void renderWithPalette(SpriteBatch batch, Collection<Chunk> chunks,
                                   Map<Long, Texture> tiles, float tileSize,
                                   long shaderSeed, boolean paletteEnabled,
                                   ShaderProgram paletteShader, Texture paletteTexture,
                                   int paletteSize) {
        // The palette applies only when it is enabled and both the shader and its lookup texture
        // exist; otherwise tiles draw with the batch's default shader.
        boolean usePalette = paletteEnabled && paletteShader != null && paletteTexture != null;
        if (usePalette) {
            batch.setShader(paletteShader);
            // Uniforms go to the currently bound program, so the shader is bound before they are
            // set.
            paletteShader.bind();
            // The palette sits on unit 1, and unit 0 is made active again so the batch's own
            // texture binds do not replace it.
            Gdx.gl.glActiveTexture(GL20.GL_TEXTURE1);
            paletteTexture.bind(1);
            Gdx.gl.glActiveTexture(GL20.GL_TEXTURE0);
            paletteShader.setUniformi("u_palette", 1);
            paletteShader.setUniformf("u_paletteSize", paletteSize);
            paletteShader.setUniformf("u_worldScale", tileSize);
            // The mask clears the sign bit so the seed is never negative, e.g. -1 becomes
            // 2147483647, and it then loses precision as a float.
            paletteShader.setUniformf("u_seed", shaderSeed & 0x7fffffffL);
        }
        drawTiles(batch, chunks, tiles, tileSize);
        if (usePalette) {
            // The flush draws queued sprites with this shader before it is cleared; without it
            // they would be drawn later with whatever shader is set next.
            batch.flush();
            batch.setShader(null);
        }
    }

    private void renderWithShading(SpriteBatch batch, Collection<Chunk> chunks,
                                   Map<Long, Texture> tiles, float tileSize,
                                   boolean hasShaderTextures, ShaderProgram shadingShader) {
        boolean useShader = hasShaderTextures && shadingShader != null;
        // Without a ready shader the bare tiles are still drawn, just unshaded.
        if (!useShader) {
            drawTiles(batch, chunks, tiles, tileSize);
            return;
        }
        batch.setShader(shadingShader);
        shadingShader.bind();
        // The texel size is fixed at 1/32 on both axes whatever size the textures are.
        shadingShader.setUniformf("u_texelSize", 1f / 32, 1f / 32);
        // Each alpha level is a byte value turned into a fraction, e.g. 152/255 ≈ 0.596, rising to
        // fully opaque for unexplored.
        shadingShader.setUniformf("u_alphaNear", 152 / 255f);
        shadingShader.setUniformf("u_alphaMid", 188 / 255f);
        shadingShader.setUniformf("u_alphaFar", 220 / 255f);
        shadingShader.setUniformf("u_alphaOuter", 240 / 255f);
        shadingShader.setUniformf("u_alphaUnexplored", 1f);
        drawTiles(batch, chunks, tiles, tileSize);
        batch.flush();
        batch.setShader(null);
    }

    private void drawTiles(SpriteBatch batch, Collection<Chunk> chunks, Map<Long, Texture> tiles, float tileSize) {
        // A missing or empty map skips the whole pass without touching any chunk.
        if (tiles == null || tiles.isEmpty()) {
            return;
        }
        for (Chunk chunk : chunks) {
            if (chunk == null) {
                continue;
            }
            if (visibility != null && !visibility.isVisible(chunk, 1.5f)) {
                continue;
            }
            long key = keyFunction.key(chunk.chunkX, chunk.chunkY);
            Texture texture = tiles.get(key);
            if (texture == null) {
                continue;
            }
            // Each chunk covers 32 world units on a side
            float tx = (chunk.chunkX << 5) * tileSize;
            float ty = (chunk.chunkY << 5) * tileSize;
            // Width and height equal the step between chunk origins, so neighbouring chunks meet
            // without gaps or overlap.
            float w = 32f * tileSize;
            float h = 32f * tileSize;
            batch.draw(texture, tx, ty, w, h);
        }
    }
}
