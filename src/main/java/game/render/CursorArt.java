/*
 * Builds a small cursor image in three ways. It can be a hardware cursor or a nearest-filtered
 * texture, both painted from the same 8×8 character grid and scaled into a 24-pixel pixmap. It can
 * also be an I-beam drawn directly with a ShapeRenderer. The two pixmap factories share
 * createCursorPixmap and dispose the temporary pixmap in a finally block on every path. If
 * creation throws a RuntimeException they return null, so callers must handle a null result.
 */
package game.render;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Cursor;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Matrix4;

public final class CursorArt {
    private CursorArt() {
    }

    /**
     * Uses 8 cells of 3 pixels each, which fill the 24-pixel square exactly; the hotspot (1,1)
     * lies inside the black tip cell at the top-left.
     */
    public static Cursor createCursor(int baseSize, int width, int height, int focusX, int focusY) {
        Pixmap pixmap = null;
        try {
            pixmap = createCursorPixmap(24, 8, 3);
            return Gdx.graphics.newCursor(pixmap, 1, 1);
        } catch (RuntimeException ignored) {
            return null;
        } finally {
            if (pixmap != null) {
                pixmap.dispose();
            }
        }
    }

    public static Texture createTexture(int baseSize, int width, int height) {
        Pixmap pixmap = null;
        try {
            pixmap = createCursorPixmap(24, 8, 3);
            Texture texture = new Texture(pixmap);
            // Nearest filtering keeps the 3-pixel cells sharp when the texture is scaled, instead
            // of blurring their edges.
            texture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
            return texture;
        } catch (RuntimeException ignored) {
            return null;
        } finally {
            if (pixmap != null) {
                pixmap.dispose();
            }
        }
    }

    /**
     * Rounds the origin to whole units, then draws an I-beam: first a black vertical bar and caps,
     * then narrower pale strokes inside them, which leaves a dark outline 1 to 2 units wide. The
     * pale rectangles are drawn last so they stay on top. begin and end are called here, so the
     * renderer must not already be drawing.
     */
    public static void drawCursor(ShapeRenderer renderer, Matrix4 projectionMatrix, float originX, float originY) {
        if (renderer == null || projectionMatrix == null) {
            return;
        }

        float cursorX = Math.round(originX);
        float cursorY = Math.round(originY);
        renderer.setProjectionMatrix(projectionMatrix);
        renderer.begin(ShapeRenderer.ShapeType.Filled);
        renderer.setColor(0.02f, 0.02f, 0.03f, 1f);
        renderer.rect(cursorX - 3f, cursorY - 12f, 6f, 24f);
        renderer.rect(cursorX - 8f, cursorY + 8f, 16f, 5f);
        renderer.rect(cursorX - 8f, cursorY - 13f, 16f, 5f);
        renderer.setColor(0.72f, 0.92f, 0.96f, 1f);
        renderer.rect(cursorX - 1f, cursorY - 10f, 2f, 20f);
        renderer.rect(cursorX - 6f, cursorY + 9f, 12f, 2f);
        renderer.rect(cursorX - 6f, cursorY - 11f, 12f, 2f);
        renderer.end();
    }

    private static Pixmap createCursorPixmap(int size, int widthInput, int heightInput) {
        Pixmap pixmap = new Pixmap(size, size, Pixmap.Format.RGBA8888);
        // With blending off, the transparent fill and each later colour fill replace pixels
        // outright instead of mixing with what is already there.
        pixmap.setBlending(Pixmap.Blending.None);
        pixmap.setColor(0f, 0f, 0f, 0f);
        pixmap.fill();

        // '#' black, 'w' white, 'r' red; any other cell stays transparent
        String[] rows = {
            "#.......",
            "##......",
            "#w#.....",
            "#ww#....",
            "#www#...",
            "#wrrw#..",
            "#w..w#..",
            "##..##.."
        };
        // widthInput caps how many rows and columns are read, and heightInput is the pixel size of
        // each cell. Pixmap y grows downward, so row 0 is the top. Example: the 'r' in column 2 of
        // row 5 fills a 3×3 block at (6,15).
        for (int y = 0; y < rows.length && y < widthInput; y++) {
            String row = rows[y];
            if (row == null) {
                continue;
            }
            for (int x = 0; x < row.length() && x < widthInput; x++) {
                char mark = row.charAt(x);
                switch (mark) {
                    case '#':
                        pixmap.setColor(0f, 0f, 0f, 1f);
                        pixmap.fillRectangle(x * heightInput, y * heightInput, heightInput, heightInput);
                        break;
                    case 'w':
                        pixmap.setColor(0.95f, 0.95f, 0.95f, 1f);
                        pixmap.fillRectangle(x * heightInput, y * heightInput, heightInput, heightInput);
                        break;
                    case 'r':
                        pixmap.setColor(0.85f, 0.12f, 0.12f, 1f);
                        pixmap.fillRectangle(x * heightInput, y * heightInput, heightInput, heightInput);
                        break;
                    default:
                        break;
                }
            }
        }
        return pixmap;
    }
}
