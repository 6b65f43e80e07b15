package game.render;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * Draws the online players counter in the viewport overlay,
 * centered horizontally at the top of the screen.
 */
public final class OnlineStatusRenderer {
    private OnlineStatusRenderer() {
    }

    /**
     * Renders the online players counter.
     *
     * @param batch sprite batch used for drawing
     * @param font  font for the status label
     * @param layout layout cache
     * @param uiCam UI camera
     * @param viewportWidth screen pixel width
     * @param viewportHeight screen pixel height
     * @param connectedPlayers number of currently connected players
     * @param maxPlayers maximum capacity
     */
    public static void drawOnlineCounter(SpriteBatch batch, BitmapFont font, GlyphLayout layout,
                                         OrthographicCamera uiCam, int viewportWidth,
                                         int viewportHeight, int connectedPlayers, int maxPlayers) {
        if (batch == null || font == null || layout == null || uiCam == null) {
            return;
        }
        // Capacity is shown as at least 1, so maxPlayers 0 gives "ONLINE  3 / 1". The connected
        // count is printed unchanged.
        String text = "ONLINE  " + connectedPlayers + " / " + Math.max(1, maxPlayers);
        layout.setText(font, text);
        batch.setProjectionMatrix(uiCam.combined);
        batch.begin();
        font.setColor(0.32f, 1f, 0.58f, 0.95f);
        // The measured width centres the text horizontally, and the text is placed 18 px below the
        // top edge.
        font.draw(batch, text, (viewportWidth - layout.width) * 0.5f, viewportHeight - 18f);
        // Reset the font's shared colour so later text is not tinted green.
        font.setColor(1f, 1f, 1f, 1f);
        batch.end();
    }
}
