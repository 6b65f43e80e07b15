package game.render;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

import java.util.List;

/**
 * Renders simple block figures for other players at their positions,
 * with floating name labels above them.
 */
public final class MarkerRenderer {
    private static final float[][] palette = {
            {0.30f, 0.78f, 1.00f}, // cyan
            {1.00f, 0.58f, 0.24f}, // orange
            {0.42f, 0.94f, 0.48f}, // green
            {0.96f, 0.40f, 0.45f}  // red-pink
    };

    private MarkerRenderer() {
    }

    /**
     * Draws world-space block figures for players and floating name tags.
     *
     * @param shape       the ShapeRenderer instance
     * @param batch       the SpriteBatch instance for drawing text
     * @param font        the player name font
     * @param glyphLayout text layout cache
     * @param camera      the orthographic world camera
     * @param unitSize    pixels per game unit in world rendering
     * @param localPlayerId the ID of the local client, which is skipped
     * @param players     list of all current player states
     */
    public static void drawMarkers(ShapeRenderer shape, SpriteBatch batch, BitmapFont font,
                                   GlyphLayout glyphLayout, OrthographicCamera camera,
                                   float unitSize, long localPlayerId, List<PlayerState> players) {
        if (shape == null || batch == null || font == null || glyphLayout == null || camera == null || players == null) {
            return;
        }

        // Draw block figures
        shape.setProjectionMatrix(camera.combined);
        shape.begin(ShapeRenderer.ShapeType.Filled);
        for (PlayerState player : players) {
            // This skip must match the one in the name-tag loop, or labels would float over
            // figures that are not drawn.
            if (player == null || player.playerId == localPlayerId) {
                continue;
            }
            // floorMod keeps the index in 0..3 even for a negative slot, so slot -1 picks red-pink
            // and slot 5 picks orange.
            float[] color = palette[Math.floorMod(player.slot, palette.length)];
            float w = 0.78f * unitSize;
            float h = 1.72f * unitSize;
            // The figure is 0.78 units wide, so subtracting half of it centres the figure on
            // lookX. lookY is the bottom edge, where the feet are.
            float px = (player.lookX - 0.39f) * unitSize;
            float py = player.lookY * unitSize;

            // draw legs
            shape.setColor(0.04f, 0.05f, 0.07f, 0.9f);
            // Legs fill the bottom 35% of the height. The body starts at 30% and is drawn
            // afterwards, so it covers the overlap.
            shape.rect(px + w * 0.16f, py, w * 0.26f, h * 0.35f);
            shape.rect(px + w * 0.58f, py, w * 0.26f, h * 0.35f);

            // draw body
            shape.setColor(color[0] * 0.72f, color[1] * 0.72f, color[2] * 0.72f, 1f);
            shape.rect(px + w * 0.16f, py + h * 0.30f, w * 0.68f, h * 0.42f);

            // draw head
            shape.setColor(color[0], color[1], color[2], 1f);
            shape.rect(px + w * 0.25f, py + h * 0.70f, w * 0.50f, h * 0.25f);

            // draw red band across the top
            shape.setColor(0.92f, 0.25f, 0.22f, 1f);
            // The band sits at 92% to 98% of the height and is drawn after the head, so it paints
            // over the head's top edge.
            shape.rect(px + w * 0.17f, py + h * 0.92f, w * 0.66f, h * 0.06f);
        }
        // The shape pass must end before the batch begins, because the two renderers must not be
        // active at the same time.
        shape.end();

        // Draw name tags
        batch.setProjectionMatrix(camera.combined);
        batch.begin();
        for (PlayerState player : players) {
            if (player == null || player.playerId == localPlayerId) {
                continue;
            }
            glyphLayout.setText(font, player.name);
            // The layout is reset for each player, so the width is that name's own width and the
            // tag is centred on lookX.
            float textX = player.lookX * unitSize - glyphLayout.width * 0.5f;
            // The tag sits 2.18 units above the feet, which is clear of the 1.72-unit figure.
            float textY = (player.lookY + 2.18f) * unitSize;
            font.setColor(0.76f, 0.88f, 1f, 0.95f);
            font.draw(batch, player.name, textX, textY);
        }
        // The font colour is shared state, so it is reset to white to keep later text from
        // inheriting the tag tint.
        font.setColor(1f, 1f, 1f, 1f);
        batch.end();
    }
}
