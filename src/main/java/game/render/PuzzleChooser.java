/*
 * Shows a modal list of the thirteen door-puzzle types and turns a pointer position into the
 * chosen type. layout must run first with the current ScreenLayout. It fixes the panel rectangle
 * and row height that rowAt, contains and render all read, and until a layout succeeds these miss
 * or draw nothing. render draws in three passes (filled shapes, outline, then text), and each
 * renderer is begun and ended before the next one starts. Coordinates are in the camera's space
 * with y pointing up.
 */
package game.render;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

/**
 * The puzzle picker RoomController offers: one row per door-puzzle type, in type order 0..12, so a
 * row index is the mode HazardSlot.open takes. The panel is centred inside the ScreenLayout area
 * and y grows upward, so row 0 is the top row.
 */
public final class PuzzleChooser {
    /** Returned by rowAt when no row is hit; equals RoomController's CHOICE_NONE. */
    private static final int NO_ROW = Integer.MIN_VALUE;
    /**
     * The index is the puzzle type, so reordering or inserting labels changes which mode a row
     * opens.
     */
    private static final String[] ROW_LABELS = {
            "LIGHT MATRIX",
            "BYTE EQUATION",
            "BIT GRID",
            "POWER ROUTE",
            "DIAL TEMPLATE",
            "LOGIC GATES",
            "TUMBLERS",
            "SIGNAL BITS",
            "FUSE BUDGET",
            "CRATE STACK",
            "PRESSURE LOCK",
            "SIGNAL ROUTER",
            "VENT CONTROL"
    };
    private static final float MAX_WIDTH = 320f;
    private static final float MAX_ROW_HEIGHT = 24f;
    private static final float MIN_ROW_HEIGHT = 12f;
    private static final float ROW_GAP = 4f;
    private static final float PAD = 14f;
    private static final float TITLE_HEIGHT = 30f;

    /**
     * False until a layout succeeds, and false again after a null layout.
     */
    private boolean laidOut;
    private float panelX;
    private float panelY;
    private float panelWidth;
    private float panelHeight;
    private float rowHeight;

    public PuzzleChooser() {
    }

    /**
     * Places the panel inside the layout area. A null layout leaves nothing placed and returns
     * false, so rowAt and contains then miss and render draws nothing.
     */
    public boolean layout(ScreenLayout layout) {
        if (layout == null) {
            laidOut = false;
            return false;
        }
        int rows = ROW_LABELS.length;
        // Rows shrink to fit a short area but never below 12; the panel is at most 320 wide.
        float gaps = ROW_GAP * (rows - 1);
        // Example: an area 600 high leaves 600 - 30 - 28 - 48 = 494 for 13 rows, about 38 each,
        // capped to 24. At 300 high, rows get about 14.9.
        float available = layout.height - TITLE_HEIGHT - PAD * 2f - gaps;
        rowHeight = Math.max(MIN_ROW_HEIGHT, Math.min(MAX_ROW_HEIGHT, available / rows));
        // In an area narrower than 320, the panel takes the area's full width.
        panelWidth = Math.min(MAX_WIDTH, layout.width);
        // Below a height of about 262, rows stay at 12. The panel is then taller than the area
        // and, being centred, overhangs it equally above and below.
        panelHeight = TITLE_HEIGHT + PAD * 2f + rowHeight * rows + gaps;
        panelX = layout.x + (layout.width - panelWidth) * 0.5f;
        panelY = layout.y + (layout.height - panelHeight) * 0.5f;
        laidOut = true;
        return true;
    }

    /** The type under the point, or Integer.MIN_VALUE for a miss or a point between rows. */
    public int rowAt(int x, int y) {
        if (!laidOut) {
            return NO_ROW;
        }
        // The 4-unit gaps between rows belong to no row, so a click there returns NO_ROW even
        // though contains is true.
        for (int row = 0; row < ROW_LABELS.length; row++) {
            if (x >= rowX() && x <= rowX() + rowWidth() && y >= rowY(row) && y <= rowY(row) + rowHeight) {
                return row;
            }
        }
        return NO_ROW;
    }

    /** Edges count as inside. */
    public boolean contains(int x, int y) {
        return laidOut && x >= panelX && x <= panelX + panelWidth && y >= panelY && y <= panelY + panelHeight;
    }

    /**
     * Dims the screen, then draws the panel, the rows with the hovered one highlighted, and the
     * labels. The arguments follow HazardPainter.draw: the screen size, then the pointer.
     */
    public void render(ShapeRenderer shapes, SpriteBatch batch, BitmapFont font, OrthographicCamera camera,
                       float screenWidth, float screenHeight, int mouseX, int mouseY) {
        if (!laidOut || shapes == null || batch == null || font == null || camera == null) {
            return;
        }
        // The hovered row is recomputed from the pointer every frame, so the highlight needs no
        // stored state.
        int hovered = rowAt(mouseX, mouseY);

        // Blending is on so the 0.45-alpha dim layer lets the scene show through. It is turned off
        // again after the shape passes.
        Gdx.gl.glEnable(GL20.GL_BLEND);
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        shapes.setProjectionMatrix(camera.combined);
        shapes.begin(ShapeRenderer.ShapeType.Filled);
        shapes.setColor(0f, 0f, 0f, 0.45f);
        // Covers 0..screenWidth by 0..screenHeight in camera units, behind the panel.
        shapes.rect(0f, 0f, screenWidth, screenHeight);
        shapes.setColor(0.05f, 0.02f, 0.03f, 0.97f);
        shapes.rect(panelX, panelY, panelWidth, panelHeight);
        shapes.setColor(0.22f, 0.06f, 0.07f, 0.98f);
        // The title strip is the top TITLE_HEIGHT of the panel; rowY places the rows below it.
        shapes.rect(panelX, panelY + panelHeight - TITLE_HEIGHT, panelWidth, TITLE_HEIGHT);
        for (int row = 0; row < ROW_LABELS.length; row++) {
            if (row == hovered) {
                shapes.setColor(0.55f, 0.11f, 0.10f, 0.98f);
            } else {
                shapes.setColor(0.14f, 0.10f, 0.12f, 0.96f);
            }
            shapes.rect(rowX(), rowY(row), rowWidth(), rowHeight);
        }
        shapes.end();
        shapes.begin(ShapeRenderer.ShapeType.Line);
        shapes.setColor(0.26f, 0.28f, 0.34f, 1f);
        shapes.rect(panelX, panelY, panelWidth, panelHeight);
        shapes.end();
        Gdx.gl.glDisable(GL20.GL_BLEND);

        batch.setProjectionMatrix(camera.combined);
        batch.begin();
        font.setColor(1f, 1f, 1f, 1f);
        // Drawn from 10 below the panel top, inside the 30-high title strip.
        font.draw(batch, "SELECT PUZZLE", panelX + PAD, panelY + panelHeight - 10f);
        for (int row = 0; row < ROW_LABELS.length; row++) {
            font.setColor(row == hovered ? 1f : 0.78f, row == hovered ? 0.98f : 0.80f, row == hovered ? 0.92f : 0.86f, 1f);
            // Each label is drawn at 72% of the row height above the row's bottom edge.
            font.draw(batch, ROW_LABELS[row], rowX() + 8f, rowY(row) + rowHeight * 0.72f);
        }
        // Restores white so the shared font does not carry the last row's colour into other text.
        font.setColor(1f, 1f, 1f, 1f);
        batch.end();
    }

    private float rowX() {
        return panelX + PAD;
    }

    private float rowWidth() {
        return panelWidth - PAD * 2f;
    }

    /** Bottom edge of a row; row 0 sits just below the title strip. */
    private float rowY(int row) {
        float top = panelY + panelHeight - TITLE_HEIGHT - PAD;
        // Example: row 0's bottom is at top - rowHeight, and row 1's is at top - 2 * rowHeight -
        // 4.
        return top - (row + 1) * rowHeight - row * ROW_GAP;
    }
}
