/*
 * Draws a full-screen security-door puzzle overlay with libGDX. It shows a dimmed backdrop, a
 * panel with a title strip and reset and close buttons, one board picked by puzzleType 0 to 12,
 * and text labels. drawPuzzle runs three passes in a fixed order: filled shapes through drawBoard,
 * outlines through drawBoardBase, then text through drawLabels on the Batch. Each pass switches on
 * the same puzzleType, so a board's positions are computed again in every pass and must stay in
 * step. Puzzle state comes in as the current bitmask and the flags array, read through static
 * helpers on DoorMinigameLogic, HazardState, TrackState, PuzzleState and ChannelState. Every
 * position comes from a ScreenLayout2.GameLayout.
 */
package game.render;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

/**
 * Static-only renderer; the private constructor stops instances. All coordinates are in the
 * camera's world space, and mouseX and mouseY are compared directly against layout bounds, so
 * callers must pass the pointer in that same space.
 */
public final class PuzzleRenderer {

    /**
     * Supplies a version of a line of text for drawing within a width; drawLabels passes each
     * title and instruction line through it with the panel width minus 28 (a 14-unit margin each
     * side).
     */
    @FunctionalInterface
    public interface TextFitter {
        String fit(String text, float maxWidth);
    }

    /**
     * Returns a string's drawn width; drawLabels and the helpers use it only to centre text inside
     * a box or to right-align the POWER label.
     */
    @FunctionalInterface
    public interface TextMeasurer {
        float width(String text);
    }

    private PuzzleRenderer() {
    }

    /**
     * Forwards straight to ScreenLayout2.computeLayout, which takes the same values with
     * puzzleType moved to after gap. The returned GameLayout is what drawPuzzle expects back on
     * each frame.
     */
    public static ScreenLayout2.GameLayout createLayout(boolean big3x3, int puzzleType, float width, float height,
                                                        float sideMargin, float topMargin, float bottomMargin, float gap,
                                                        float minCell, float minGap) {
        return ScreenLayout2.computeLayout(big3x3, width, height, sideMargin, topMargin, bottomMargin, gap, puzzleType,
                minCell, minGap);
    }

    /**
     * Draws one frame of the overlay. A null layout draws nothing at all. Otherwise three passes
     * run in order (filled shapes, outlines, text), with the shape passes bracketed by GL
     * blending. Only one of ShapeRenderer or Batch is open at any time.
     */
    public static void drawPuzzle(ShapeRenderer shapes, Batch batch, BitmapFont font, OrthographicCamera camera,
                                  ScreenLayout2.GameLayout layout, int puzzleType, int target,
                                  int current, int[] flags, int selected, int moveCount, float resultTimer,
                                  String resultMessage, int mouseX, int mouseY, float dimAlpha,
                                  float cell, float gap, float cellSmall, TextFitter textFitter,
                                  TextMeasurer textMeasurer) {
        if (layout == null) {
            return;
        }

        // The fills below use alpha under 1 (the backdrop dims by dimAlpha, the panel is 0.97
        // opaque), and they only blend over the game while GL_BLEND is on, so blending is switched
        // on before the first begin.
        enableBlend();
        shapes.setProjectionMatrix(camera.combined);
        shapes.begin(ShapeRenderer.ShapeType.Filled);
        // The backdrop covers the whole viewport from the origin, so with dimAlpha 0.6 the scene
        // behind shows at 40 percent brightness; a dimAlpha of 0 leaves the scene unchanged.
        shapes.setColor(0f, 0f, 0f, dimAlpha);
        shapes.rect(0, 0, camera.viewportWidth, camera.viewportHeight);
        shapes.setColor(0.05f, 0.02f, 0.03f, 0.97f);
        shapes.rect(layout.panelX, layout.panelY, layout.width, layout.panelHeight);
        shapes.setColor(0.22f, 0.06f, 0.07f, 0.98f);
        // Title strip: the top 30 units of the panel, drawn over the panel fill. The title text in
        // drawLabels sits 10 units below the panel top, inside this strip.
        shapes.rect(layout.panelX, layout.panelY + layout.panelHeight - 30f, layout.width, 30f);
        // Buttons fill before the board so a board shape that overlaps a button would cover it; a
        // null button bounds is skipped inside drawButton.
        drawButton(shapes, layout.resetButton, mouseX, mouseY);
        drawButton(shapes, layout.closeButton, mouseX, mouseY);

        drawBoard(shapes, layout, puzzleType, target, current, flags, mouseX, mouseY, cell, gap, cellSmall);
        shapes.end();

        // Second pass in Line mode: every rect here, including the ones in drawBoardBase, draws as
        // an outline rather than a fill.
        shapes.begin(ShapeRenderer.ShapeType.Line);
        shapes.setColor(0.26f, 0.28f, 0.34f, 1f);
        drawRectOutline(shapes, layout.panelX, layout.panelY, layout.width, layout.panelHeight);
        drawToggleIndicator(shapes, layout.resetButton, mouseX, mouseY);
        drawToggleIndicator(shapes, layout.closeButton, mouseX, mouseY);
        // drawToggleIndicator leaves its hover colour set, so the outline colour is set again
        // here; without it the board outlines would take the close button's hover colour.
        shapes.setColor(0.26f, 0.28f, 0.34f, 1f);
        drawBoardBase(shapes, layout, puzzleType, flags, cell, gap, cellSmall);
        shapes.end();
        disableBlend();

        // Text uses the same camera matrix as the shapes, so labels line up with the boxes drawn
        // above.
        batch.setProjectionMatrix(camera.combined);
        batch.begin();
        drawLabels(batch, font, layout, puzzleType, current, flags, moveCount,
                resultTimer, resultMessage, mouseX, mouseY, cell, gap, cellSmall, textFitter, textMeasurer);
        batch.end();
    }

    /**
     * Filled pass for the board. Each case reads its own bits of current and flags and lays cells
     * out from the layout. Row 0 is always drawn at the top, because the y step uses (rows - 1 -
     * row) and y grows upward.
     */
    private static void drawBoard(ShapeRenderer shapes, ScreenLayout2.GameLayout layout, int puzzleType, int target,
                                  int current, int[] flags, int mouseX, int mouseY,
                                  float cell, float gap, float cellSmall) {
        switch (puzzleType) {
            // 3x3 grid where bit row*3+col of current lights a cell, with a smaller preview of
            // target beside it. With cell 40 and gap 6, cell index 2 (row 0, col 2) sits at boardX
            // + 92, boardY + 92, the top-right corner.
            case 0:
                for (int row = 0; row < 3; row++) {
                    for (int col = 0; col < 3; col++) {
                        int idx = row * 3 + col;
                        boolean on = (current & (1 << idx)) != 0;
                        float draw = layout.boardX + col * (cell + gap);
                        float drawY = layout.boardY + (2 - row) * (cell + gap);
                        shapes.setColor(on ? 0.54f : 0.14f, on ? 0.78f : 0.12f, on ? 0.84f : 0.16f, 0.96f);
                        shapes.rect(draw, drawY, cell, cell);
                        boolean targetOn = (target & (1 << idx)) != 0;
                        // The preview reuses the full gap but the smaller cellSmall, so with
                        // cellSmall 20 and gap 6 it is 72 units square.
                        float targetX = layout.targetX + col * (cellSmall + gap);
                        float targetY = layout.targetY + (2 - row) * (cellSmall + gap);
                        shapes.setColor(targetOn ? 0.70f : 0.16f, targetOn ? 0.72f : 0.11f,
                                targetOn ? 0.30f : 0.12f, 0.94f);
                        shapes.rect(targetX, targetY, cellSmall, cellSmall);
                    }
                }
                break;
            // One row of eight squares showing the low byte of current, plus the selector box from
            // layout.signToggle. The selector colour depends only on
            // DoorMinigameLogic.isSet(flags), which also picks its S or U letter in drawLabels.
            case 1:
                float eqCell = layout.fieldWidth();
                float eqGap = layout.bitGap();
                float eqStartX = layout.bitStartX();
                float eqCurrentY = layout.panelY + 96f;
                ScreenLayout2.Bounds selector = layout.signToggle();
                boolean pressed = DoorMinigameLogic.isSet(flags);
                for (int bit = 0; bit < 8; bit++) {
                    // The leftmost square shows bit 7, so the row reads as a binary number;
                    // current 129 (10000001) lights the first and last squares.
                    int shift = 7 - bit;
                    float draw = eqStartX + bit * (eqCell + eqGap);
                    boolean on = (current & (1 << shift)) != 0;
                    shapes.setColor(on ? 0.66f : 0.18f, on ? 0.42f : 0.08f, on ? 0.16f : 0.10f, 0.96f);
                    shapes.rect(draw, eqCurrentY, eqCell, eqCell);
                }
                shapes.setColor(pressed ? 0.70f : 0.22f, pressed ? 0.54f : 0.14f, pressed ? 0.24f : 0.12f, 0.96f);
                shapes.rect(selector.x, selector.y, selector.width, selector.height);
                break;
            // 4x4 grid on bits 0 to 15 of current, drawn with cells 4 smaller and gaps 1 smaller
            // than the arguments. With cell 40 and gap 6 each step is 36 + 5 = 41, so the board is
            // 4*36 + 3*5 = 159 wide.
            case 2:
                float twoGap = gap - 1f;
                float twoCell = cell - 4f;
                float twoSmall = cellSmall - 2f;
                float smallGap = gap - 2f;
                // Right-aligns the target preview 28 units from the panel's right edge. With
                // cellSmall 20 and gap 6, twoSmall is 18 and smallGap is 4, so the preview is 84
                // wide and starts at panelX + width - 112.
                float rightCol = layout.panelX + layout.width - 28f - (4f * twoSmall + 3f * smallGap);
                float targetTopY = layout.panelY + 92f;
                for (int row = 0; row < 4; row++) {
                    for (int col = 0; col < 4; col++) {
                        int idx = row * 4 + col;
                        boolean on = (current & (1 << idx)) != 0;
                        float draw = layout.boardX + col * (twoCell + twoGap);
                        float drawY = layout.boardY + (3 - row) * (twoCell + twoGap);
                        shapes.setColor(on ? 0.58f : 0.16f, on ? 0.54f : 0.09f, on ? 0.24f : 0.10f, 0.96f);
                        shapes.rect(draw, drawY, twoCell, twoCell);

                        // The target preview sits on its own right-aligned column, starting 92
                        // above the panel bottom; drawBoardBase and drawLabels repeat rightCol and
                        // targetTopY and must match them.
                        boolean targetOn = (target & (1 << idx)) != 0;
                        float tx = rightCol + col * (twoSmall + smallGap);
                        float ty = targetTopY + (3 - row) * (twoSmall + smallGap);
                        shapes.setColor(targetOn ? 0.76f : 0.18f, targetOn ? 0.68f : 0.11f,
                                targetOn ? 0.22f : 0.10f, 0.94f);
                        shapes.rect(tx, ty, twoSmall, twoSmall);
                    }
                }
                break;
            // Rotating-pipe circuit on a side x side grid. Each tile's shape comes from
            // routeConnection over its pipeKind and its bits in current, and energized is a
            // bitmask with one bit per tile index.
            case 3:
                int side = DoorMinigameLogic.gridSize();
                // Circuit tiles size from the layout's tileSize through ScreenLayout2, not from
                // the cell argument. drawBoardBase, drawLabels and drawTileLinks repeat the same
                // two calls, so all four must change together.
                float circuitCell = ScreenLayout2.minCellSize(layout.tileSize);
                float circuitGap = ScreenLayout2.minGap(layout.tileGap);
                int source = DoorMinigameLogic.sourceCell(flags);
                int sink = DoorMinigameLogic.goalCell(flags);
                int energized = DoorMinigameLogic.reachableCells(current, flags);
                // Tile indices are never negative, so a negative hoverSlot from tileAt highlights
                // no tile.
                int hoverSlot = layout.tileAt(mouseX, mouseY, side);
                float boardSize = layout.boardSize(side);
                // Dark backing reaches 9 units past the board on every side. It is drawn before
                // drawTileLinks so the link segments in the gaps between tiles show on top of it.
                shapes.setColor(0.035f, 0.045f, 0.060f, 0.98f);
                shapes.rect(layout.boardX - 9f, layout.boardY - 9f, boardSize + 18f, boardSize + 18f);
                drawTileLinks(shapes, layout, current, flags, energized, side);
                // Tiles are drawn after the links so each tile's own pipe art covers the link ends
                // at its edges.
                for (int row = 0; row < side; row++) {
                    for (int col = 0; col < side; col++) {
                        int tile = row * side + col;
                        float draw = layout.boardX + col * (circuitCell + circuitGap);
                        float drawY = layout.boardY + (side - 1 - row) * (circuitCell + circuitGap);
                        int shape = DoorMinigameLogic.routeConnection(DoorMinigameLogic.pipeKind(flags, tile),
                                DoorMinigameLogic.cellBits(current, tile));
                        drawTile(shapes, draw, drawY, circuitCell, shape, tile == source, tile == sink,
                                ((energized >>> tile) & 1) != 0, tile == hoverSlot);
                    }
                }
                // Solved means the exit tile is itself energized. A negative sink never counts as
                // solved, and the shift is skipped so no bit test runs for it.
                boolean solved = sink >= 0 && ((energized >>> sink) & 1) != 0;
                drawPorts(shapes, layout.boardX, layout.boardY, circuitCell, circuitGap, side, source, sink, solved);
                break;
            // 6x6 grid whose cell size, gap and origin come from GameLayout helpers applied to
            // cell and gap. Empty dark cells are filled first, then coloured tiles are drawn on
            // top.
            case 4:
                float syntaxCell = ScreenLayout2.GameLayout.innerSize(cell);
                float syntaxGap = ScreenLayout2.GameLayout.innerGap(gap);
                float startX = layout.gridX(cell, gap);
                float startY = layout.gridY(cell, gap);
                for (int row = 0; row < 6; row++) {
                    for (int col = 0; col < 6; col++) {
                        float drawX = startX + col * (syntaxCell + syntaxGap);
                        float drawY = startY + (5 - row) * (syntaxCell + syntaxGap);
                        shapes.setColor(0.12f, 0.09f, 0.10f, 0.96f);
                        shapes.rect(drawX, drawY, syntaxCell, syntaxCell);
                    }
                }
                // Cell values are read from flags[0..35] by row*6+col. A flags array that is null
                // or shorter than 36 shows only the empty grid.
                if (flags != null && flags.length >= 36) {
                    for (int row = 0; row < 6; row++) {
                        for (int col = 0; col < 6; col++) {
                            int idx = row * 6 + col;
                            int value = flags[idx];
                            // Zero or negative values mean an empty cell, which keeps the dark
                            // square already drawn.
                            if (value <= 0) {
                                continue;
                            }
                            float drawX = startX + col * (syntaxCell + syntaxGap);
                            float drawY = startY + (5 - row) * (syntaxCell + syntaxGap);
                            // Tile colours are inset 1 unit from each cell so the dark cell shows
                            // as a border; see tileRed for how values map to colours.
                            float red = tileRed(value);
                            float green = tileGreen(value);
                            float blue = tileBlue(value);
                            shapes.setColor(red, green, blue, 0.98f);
                            shapes.rect(drawX + 1f, drawY + 1f, syntaxCell - 2f, syntaxCell - 2f);
                        }
                    }
                }
                // The output lamp's look does not depend on any state; drawOutputLamp always draws
                // it the same way beside row index 2.
                drawOutputLamp(shapes, startX, startY, syntaxCell, syntaxGap);
                break;
            // Gate circuit. The layers are drawn in order so later ones sit on top: frame and
            // stage lanes, wires, slots, the six-entry library row, the input, output and target
            // port columns, and last the gate being dragged.
            case 5:
                drawGateFrame(shapes, layout);
                drawGateWires(shapes, layout, flags);
                float gateCell = layout.buttonSize();
                int hoveredSlot = layout.slotAt(mouseX, mouseY);
                for (int slot = 0; slot < DoorMinigameLogic.dialCount(); slot++) {
                    float slotX = layout.slotX(slot);
                    float slotY = layout.slotY(slot);
                    // A dial value of 0 or less marks an empty slot, which keeps only the dark
                    // inner square. Values 1 to 6 select the gate colours and names used below and
                    // in drawLabels.
                    int stage = DoorMinigameLogic.dialValue(flags, slot);
                    boolean locked = DoorMinigameLogic.countKind(flags, slot);
                    // A locked slot never shows hover, so the hover colour only marks slots the
                    // player can act on.
                    boolean hovered = slot == hoveredSlot && !locked;
                    if (locked) {
                        shapes.setColor(0.64f, 0.43f, 0.20f, 1f);
                    } else if (hovered) {
                        shapes.setColor(0.38f, 0.70f, 0.78f, 1f);
                    } else {
                        shapes.setColor(0.28f, 0.32f, 0.39f, 1f);
                    }
                    shapes.rect(slotX, slotY, gateCell, gateCell);
                    shapes.setColor(0.055f, 0.060f, 0.075f, 1f);
                    shapes.rect(slotX + 2f, slotY + 2f, gateCell - 4f, gateCell - 4f);
                    if (stage > 0) {
                        boolean active = DoorMinigameLogic.stateBit(flags, slot) != 0;
                        // An active slot brightens by 0.13 red, 0.078 green and 0.039 blue, capped
                        // at 1. Gate 4 active becomes 0.73, 0.418, 0.259 instead of 0.60, 0.34,
                        // 0.22.
                        float pulse = active ? 0.13f : 0f;
                        shapes.setColor(Math.min(1f, valueRed(stage) + pulse), Math.min(1f, valueGreen(stage) + pulse * 0.6f),
                                Math.min(1f, valueBlue(stage) + pulse * 0.3f), 0.98f);
                        shapes.rect(slotX + 4f, slotY + 4f, gateCell - 8f, gateCell - 8f);
                        if (locked) {
                            shapes.setColor(0.92f, 0.71f, 0.32f, 1f);
                            // Brass tabs mark fixed gates in both top corners, at least 2 units
                            // square. With gateCell 40 each tab is 2.8, set 4 in from the corner.
                            float tab = Math.max(2f, gateCell * 0.07f);
                            shapes.rect(slotX + 4f, slotY + gateCell - tab - 4f, tab, tab);
                            shapes.rect(slotX + gateCell - tab - 4f, slotY + gateCell - tab - 4f, tab, tab);
                        }
                    }
                }
                // The library row sits 72 above the panel bottom; drawBoardBase and drawLabels use
                // the same buttonSize, tileMargin and rowX steps, so all three must change
                // together.
                float topCell = layout.buttonSize();
                float topGap = layout.tileMargin();
                float topX = layout.rowX();
                float topY = layout.panelY + 72f;
                int hoveredTop = layout.libraryGateAt(mouseX, mouseY);
                // The gate library always shows six entries, drawn from DoorMinigameLogic.faceValue.
                for (int slot = 0; slot < 6; slot++) {
                    int stage = DoorMinigameLogic.faceValue(slot);
                    float x = topX + slot * (topCell + topGap);
                    float y = topY;
                    shapes.setColor(slot == hoveredTop ? 0.38f : 0.25f, slot == hoveredTop ? 0.70f : 0.29f,
                            slot == hoveredTop ? 0.78f : 0.36f, 1f);
                    shapes.rect(x, y, topCell, topCell);
                    shapes.setColor(Math.min(1f, valueRed(stage) + 0.04f), Math.min(1f, valueGreen(stage) + 0.04f),
                            Math.min(1f, valueBlue(stage) + 0.03f), 0.94f);
                    shapes.rect(x + 3f, y + 3f, topCell - 6f, topCell - 6f);
                }
                // Input ports use doorCodeLength rows, while output and target ports use
                // codeBitCount rows. The two counts can differ, and drawGateWires relies on that,
                // reading inputs up to index 4.
                float portCell = layout.keySize();
                float inX = layout.inputColumnX();
                float outX = layout.outputColumnX();
                float targetX = layout.targetColumnX();
                for (int i = 0; i < DoorMinigameLogic.doorCodeLength(); i++) {
                    float sy = layout.inputRowY(i);
                    boolean on = DoorMinigameLogic.doorBit(flags, i) != 0;
                    shapes.setColor(on ? 0.96f : 0.25f, on ? 0.67f : 0.28f, on ? 0.20f : 0.34f, 1f);
                    shapes.rect(inX, sy, portCell, portCell);
                    shapes.setColor(on ? 0.43f : 0.08f, on ? 0.27f : 0.09f, on ? 0.07f : 0.12f, 1f);
                    shapes.rect(inX + 3f, sy + 3f, portCell - 6f, portCell - 6f);
                }
                for (int i = 0; i < DoorMinigameLogic.codeBitCount(); i++) {
                    float sy = layout.outputRowY(i);
                    boolean on = DoorMinigameLogic.signalBit(flags, i) != 0;
                    boolean expected = DoorMinigameLogic.lockBit(flags, i) != 0;
                    // An output port's border is green when its signal bit equals the target bit
                    // and red otherwise; its inner square shows the signal bit itself.
                    boolean pass = on == expected;
                    shapes.setColor(pass ? 0.28f : 0.78f, pass ? 0.70f : 0.20f, pass ? 0.43f : 0.16f, 1f);
                    shapes.rect(outX, sy, portCell, portCell);
                    shapes.setColor(on ? 0.43f : 0.08f, on ? 0.27f : 0.09f, on ? 0.07f : 0.12f, 1f);
                    shapes.rect(outX + 3f, sy + 3f, portCell - 6f, portCell - 6f);
                    shapes.setColor(0.74f, 0.66f, 0.28f, 1f);
                    shapes.rect(targetX, sy, portCell, portCell);
                    shapes.setColor(expected ? 0.45f : 0.08f, expected ? 0.39f : 0.09f, expected ? 0.10f : 0.12f, 1f);
                    shapes.rect(targetX + 3f, sy + 3f, portCell - 6f, portCell - 6f);
                }
                // While isDoorOpen reports true, a copy of the gate from lockedStep follows the
                // pointer. It is drawn last in this pass so it covers every slot and port beneath
                // it.
                if (DoorMinigameLogic.isDoorOpen(flags)) {
                    int staged = DoorMinigameLogic.lockedStep(flags);
                    // The preview is 90 percent of a slot and centred on the pointer: with
                    // gateCell 40 it is 36 square at mouseX - 18, mouseY - 18, with a 2-unit pale
                    // halo around it.
                    float dragCell = gateCell * 0.9f;
                    float dragX = mouseX - dragCell * 0.5f;
                    float dragY = mouseY - dragCell * 0.5f;
                    shapes.setColor(0.52f, 0.82f, 0.88f, 0.9f);
                    shapes.rect(dragX - 2f, dragY - 2f, dragCell + 4f, dragCell + 4f);
                    shapes.setColor(valueRed(staged), valueGreen(staged), valueBlue(staged), 0.75f);
                    shapes.rect(dragX, dragY, dragCell, dragCell);
                }
                break;
            // Four tumbler boxes in a row. Each shows its target, from lockDigit on current, as a
            // rising fill bar, and its value, from wireAt on flags, as a 2-unit line.
            case 6:
                // The tumbler count is read and discarded; the loop below uses 4 directly. Each of
                // the three passes makes this call itself.
                DoorMinigameLogic.columnCount();
                float syntaxLockCell = layout.cellWidth();
                float syntaxLockGap = layout.cellGapSize();
                float syntaxLockY = layout.tumblerY();
                for (int col = 0; col < 4; col++) {
                    float syntaxLockX = layout.tumblerX() + col * (syntaxLockCell + syntaxLockGap);
                    int target6 = DoorMinigameLogic.lockDigit(current, col);
                    int value6 = DoorMinigameLogic.wireAt(flags, col);
                    shapes.setColor(0.11f, 0.11f, 0.14f, 0.96f);
                    shapes.rect(syntaxLockX, syntaxLockY, syntaxLockCell, syntaxLockCell);
                    // Tumblers have eight positions.
                    float targetHeight = (syntaxLockCell - 8f) * ((target6 + 1f) / 8f);
                    // With cellWidth 48 the inner height is 40, so target 3 fills 40 * 4/8 = 20
                    // units and target 7 fills all 40.
                    shapes.setColor(0.55f, 0.75f, 0.90f, 0.92f);
                    shapes.rect(syntaxLockX + 4f, syntaxLockY + 4f, syntaxLockCell - 8f, targetHeight);
                    // The value line sits in the middle of its eighth of the height: value 3 with
                    // an inner height of 40 lands 40 * 3.5/8 = 17.5 units above the inner bottom.
                    float valueY = syntaxLockY + 4f + (syntaxLockCell - 8f) * ((value6 + 0.5f) / 8f);
                    shapes.setColor(0.92f, 0.65f, 0.20f, 0.96f);
                    shapes.rect(syntaxLockX + 3f, valueY - 1f, syntaxLockCell - 6f, 2f);
                }
                break;
            // Two rows of eight squares sharing columns. The top row shows the low byte of current
            // and the bottom row the low byte of target, each with bit 7 on the left.
            case 7:
                float interfaceCell = layout.fieldWidth();
                float interfaceGap = layout.bitGap();
                float interfaceStartX = layout.bitStartX();
                float outputY = layout.panelY + 96f;
                // The input row sits one cell plus 8 units above the output row; the CUR and TGT
                // labels in drawLabels assume this stacking.
                float inputY = outputY + interfaceCell + 8f;
                for (int col = 0; col < 8; col++) {
                    int shift = 7 - col;
                    float gridX = interfaceStartX + col * (interfaceCell + interfaceGap);
                    boolean inputBit = (current & (1 << shift)) != 0;
                    shapes.setColor(inputBit ? 0.24f : 0.10f, inputBit ? 0.78f : 0.11f, inputBit ? 0.86f : 0.14f, 0.96f);
                    shapes.rect(gridX, inputY, interfaceCell, interfaceCell);
                    boolean outputBit = (target & (1 << shift)) != 0;
                    shapes.setColor(outputBit ? 0.78f : 0.16f, outputBit ? 0.74f : 0.12f,
                            outputBit ? 0.28f : 0.13f, 0.96f);
                    shapes.rect(gridX, outputY, interfaceCell, interfaceCell);
                }
                break;
            case 8:
                // Six fuses in two rows of three, with fuse index row*3+col and bit fuse of
                // current marking it on. Cell and gap are clamped to at least 20 and 4, so a cell
                // of 22 still draws 20-unit fuses.
                float fuseCell = Math.max(20f, cell - 5f);
                float fuseGap = Math.max(4f, gap - 1f);
                float fuseBoardX = layout.boardX;
                float fuseBoardY = layout.boardY;
                for (int row = 0; row < 2; row++) {
                    for (int col = 0; col < 3; col++) {
                        int fuse = row * 3 + col;
                        float drawX = fuseBoardX + col * (fuseCell + fuseGap);
                        float drawY = fuseBoardY + (1 - row) * (fuseCell + fuseGap);
                        boolean active = ((current >>> fuse) & 1) != 0;
                        int power = DoorMinigameLogic.sumActive(flags, fuse);
                        // Brightness rises 0.01 per unit of fuse power up to a cap of 0.10, so
                        // power 4 adds 0.04 and power 15 adds the full 0.10; the cap keeps on and
                        // off fuses easy to tell apart.
                        float pulse = Math.min(0.10f, power * 0.01f);
                        shapes.setColor(active ? 0.76f + pulse : 0.18f + pulse,
                                active ? 0.52f + pulse : 0.12f + pulse,
                                active ? 0.22f : 0.12f, 0.96f);
                        shapes.rect(drawX, drawY, fuseCell, fuseCell);
                    }
                }
                break;
            // Cases 9 to 12 hand off to helpers that place everything within layout.crateArea or
            // layout.controlArea; their outlines come later from drawBoardBase.
            case 9:
                drawCrateCursor(shapes, layout, flags, mouseX, mouseY);
                break;
            case 10:
                drawLockBar(shapes, layout, flags, mouseX, mouseY);
                break;
            case 11:
                drawSignalPanel(shapes, layout, flags, mouseX, mouseY);
                break;
            case 12:
                drawVentGauges(shapes, layout, flags, mouseX, mouseY);
                break;
            default:
                break;
        }
    }

    /**
     * Outline pass, run in Line mode. For each puzzleType it repeats the geometry of drawBoard and
     * outlines the same boxes, so any position change in drawBoard must be copied here.
     */
    private static void drawBoardBase(ShapeRenderer shapes, ScreenLayout2.GameLayout layout, int puzzleType,
                                      int[] flags, float cell, float gap, float cellSmall) {
        switch (puzzleType) {
            case 0:
                for (int row = 0; row < 3; row++) {
                    for (int col = 0; col < 3; col++) {
                        float draw = layout.boardX + col * (cell + gap);
                        float drawY = layout.boardY + (2 - row) * (cell + gap);
                        drawRectOutline(shapes, draw, drawY, cell, cell);
                        float targetX = layout.targetX + col * (cellSmall + gap);
                        float targetY = layout.targetY + (2 - row) * (cellSmall + gap);
                        drawRectOutline(shapes, targetX, targetY, cellSmall, cellSmall);
                    }
                }
                break;
            case 1:
                float eqCell = layout.fieldWidth();
                float eqGap = layout.bitGap();
                float eqStartX = layout.bitStartX();
                float eqCurrentY = layout.panelY + 96f;
                ScreenLayout2.Bounds selector = layout.signToggle();
                for (int bit = 0; bit < 8; bit++) {
                    float drawX = eqStartX + bit * (eqCell + eqGap);
                    drawRectOutline(shapes, drawX, eqCurrentY, eqCell, eqCell);
                }
                drawRectOutline(shapes, selector.x, selector.y, selector.width, selector.height);
                break;
            case 2:
                float twoGap = gap - 1f;
                float twoCell = cell - 4f;
                float twoSmall = cellSmall - 2f;
                float smallGap = gap - 2f;
                float rightCol = layout.panelX + layout.width - 28f - (4f * twoSmall + 3f * smallGap);
                float targetTopY = layout.panelY + 92f;
                for (int row = 0; row < 4; row++) {
                    for (int col = 0; col < 4; col++) {
                        float draw = layout.boardX + col * (twoCell + twoGap);
                        float drawY = layout.boardY + (3 - row) * (twoCell + twoGap);
                        drawRectOutline(shapes, draw, drawY, twoCell, twoCell);

                        float tx = rightCol + col * (twoSmall + smallGap);
                        float ty = targetTopY + (3 - row) * (twoSmall + smallGap);
                        drawRectOutline(shapes, tx, ty, twoSmall, twoSmall);
                    }
                }
                break;
            case 3:
                int side = DoorMinigameLogic.gridSize();
                // These two calls must match drawBoard's, or the outlines drift off the tiles.
                float circuitCell = ScreenLayout2.minCellSize(layout.tileSize);
                float circuitGap = ScreenLayout2.minGap(layout.tileGap);
                float boardSize = layout.boardSize(side);
                drawRectOutline(shapes, layout.boardX - 9f, layout.boardY - 9f, boardSize + 18f, boardSize + 18f);
                for (int row = 0; row < side; row++) {
                    for (int col = 0; col < side; col++) {
                        float draw = layout.boardX + col * (circuitCell + circuitGap);
                        float drawY = layout.boardY + (side - 1 - row) * (circuitCell + circuitGap);
                        drawRectOutline(shapes, draw, drawY, circuitCell, circuitCell);
                    }
                }
                break;
            case 4:
                float syntaxCell = ScreenLayout2.GameLayout.innerSize(cell);
                float syntaxGap = ScreenLayout2.GameLayout.innerGap(gap);
                float startX = layout.gridX(cell, gap);
                float startY = layout.gridY(cell, gap);
                for (int row = 0; row < 6; row++) {
                    for (int col = 0; col < 6; col++) {
                        float drawX = startX + col * (syntaxCell + syntaxGap);
                        float drawY = startY + (5 - row) * (syntaxCell + syntaxGap);
                        drawRectOutline(shapes, drawX, drawY, syntaxCell, syntaxCell);
                    }
                }
                drawOutputLampOutline(shapes, startX, startY, syntaxCell, syntaxGap);
                break;
            case 5:
                // Case 5 calls shapes.rect directly, which gives single-line outlines rather than
                // the doubled ones from drawRectOutline. The first rect uses the same formula as
                // drawGateFrame for the circuit frame.
                shapes.rect(layout.inputColumnX() - 16f, layout.circuitBottom() - 18f,
                        layout.targetColumnX() + layout.keySize() - layout.inputColumnX() + 32f,
                        layout.circuitTop() - layout.circuitBottom() + 36f);
                shapes.rect(layout.libraryPanelX(), layout.libraryPanelY(), layout.libraryPanelWidth(),
                        layout.libraryPanelHeight());
                float gateCell = layout.buttonSize();
                for (int slot = 0; slot < DoorMinigameLogic.dialCount(); slot++) {
                    shapes.rect(layout.slotX(slot), layout.slotY(slot), gateCell, gateCell);
                }
                float stageCell = layout.buttonSize();
                float stageGap = layout.tileMargin();
                float stageX = layout.rowX();
                float stageY = layout.panelY + 72f;
                for (int i = 0; i < 6; i++) {
                    shapes.rect(stageX + i * (stageCell + stageGap), stageY, stageCell, stageCell);
                }
                float portCell = layout.keySize();
                float inX = layout.inputColumnX();
                float outX = layout.outputColumnX();
                float targetX = layout.targetColumnX();
                for (int i = 0; i < DoorMinigameLogic.doorCodeLength(); i++) {
                    shapes.rect(inX, layout.inputRowY(i), portCell, portCell);
                }
                for (int i = 0; i < DoorMinigameLogic.codeBitCount(); i++) {
                    float sy = layout.outputRowY(i);
                    shapes.rect(outX, sy, portCell, portCell);
                    shapes.rect(targetX, sy, portCell, portCell);
                }
                break;
            // Only the four tumbler boxes are outlined; the target bars and value lines stay
            // unframed.
            case 6:
                DoorMinigameLogic.columnCount();
                float syntaxLockCell = layout.cellWidth();
                float syntaxLockGap = layout.cellGapSize();
                float syntaxLockY = layout.tumblerY();
                for (int col = 0; col < 4; col++) {
                    float syntaxLockX = layout.tumblerX() + col * (syntaxLockCell + syntaxLockGap);
                    drawRectOutline(shapes, syntaxLockX, syntaxLockY, syntaxLockCell, syntaxLockCell);
                }
                break;
            case 7:
                float interfaceCell = layout.fieldWidth();
                float interfaceGap = layout.bitGap();
                float interfaceStartX = layout.bitStartX();
                float outputY = layout.panelY + 96f;
                float inputY = outputY + interfaceCell + 8f;
                for (int col = 0; col < 8; col++) {
                    float gridX = interfaceStartX + col * (interfaceCell + interfaceGap);
                    drawRectOutline(shapes, gridX, inputY, interfaceCell, interfaceCell);
                    drawRectOutline(shapes, gridX, outputY, interfaceCell, interfaceCell);
                }
                break;
            case 8:
                float fuseCell = Math.max(20f, cell - 5f);
                float fuseGap = Math.max(4f, gap - 1f);
                float fuseBoardX = layout.boardX;
                float fuseBoardY = layout.boardY;
                for (int row = 0; row < 2; row++) {
                    for (int col = 0; col < 3; col++) {
                        float drawX = fuseBoardX + col * (fuseCell + fuseGap);
                        float drawY = fuseBoardY + (1 - row) * (fuseCell + fuseGap);
                        drawRectOutline(shapes, drawX, drawY, fuseCell, fuseCell);
                    }
                }
                break;
            // The crate board is the only helper-drawn type with per-state outlines: column shafts
            // and crate boxes follow the flags.
            case 9:
                drawCrateBoard(shapes, layout, flags);
                break;
            // These three types share one plain outline around the control area.
            case 10:
            case 11:
            case 12:
                drawPanelOutline(shapes, layout);
                break;
            default:
                break;
        }
    }

    /**
     * Text pass. It always draws the title, the move counter and both button labels; the case in
     * between adds the puzzleType's instructions and readouts. Lines step down from the panel top:
     * title at -10, instruction at -42, status at -64, hint at -84.
     */
    private static void drawLabels(Batch batch, BitmapFont font, ScreenLayout2.GameLayout layout, int puzzleType,
                                   int current, int[] flags, int moveCount, float resultTimer,
                                   String resultMessage, int mouseX, int mouseY,
                                   float cell, float gap, float cellSmall, TextFitter textFitter,
                                   TextMeasurer textMeasurer) {
        font.setColor(1f, 1f, 1f, 1f);
        // Fitted text gets the panel width minus 28, the 14-unit left inset the text starts at
        // plus the same again on the right.
        float maxTextWidth = layout.width - 28f;
        font.draw(batch, textFitter.fit("SECURITY DOOR", maxTextWidth), layout.panelX + 14f,
                layout.panelY + layout.panelHeight - 10f);

        // No case here means only the shared title, moves and button labels are drawn for that
        // type.
        switch (puzzleType) {
            case 0:
                font.draw(batch, textFitter.fit("Match matrix to target.", maxTextWidth),
                        layout.panelX + 14f, layout.panelY + layout.panelHeight - 42f);
                // inspectH matches the 3x3 preview's side (three small cells, two gaps). The
                // TARGET title is centred over it and placed 16 units above its top; text wider
                // than the preview starts at its left edge, because the offset is clamped at 0.
                float inspectH = cellSmall * 3f + gap * 2f;
                String inspectTitle = "TARGET";
                float inspectTitleX = layout.targetX + Math.max(0f, (inspectH - textMeasurer.width(inspectTitle)) * 0.5f);
                font.draw(batch, inspectTitle, inspectTitleX, layout.targetY + inspectH + 16f);
                break;
            case 1:
                font.draw(batch, textFitter.fit("Solve equation.", maxTextWidth),
                        layout.panelX + 14f, layout.panelY + layout.panelHeight - 42f);
                // The value after the equals sign comes from DoorMinigameLogic.cellValue on
                // current and flags, and the left side from describe(flags).
                int expected = DoorMinigameLogic.cellValue(current, flags);
                font.draw(batch, "Target: " + DoorMinigameLogic.describe(flags) + " = " + expected,
                        layout.panelX + 14f, layout.panelY + layout.panelHeight - 64f);
                float bitW = layout.fieldWidth();
                float bitGap = layout.bitGap();
                float bitStartX = layout.bitStartX();
                float bitInputY = layout.panelY + 96f;
                ScreenLayout2.Bounds selector = layout.signToggle();
                boolean pressed = DoorMinigameLogic.isSet(flags);
                String selectorLabel = pressed ? "S" : "U";
                font.draw(batch, selectorLabel, selector.x + Math.max(0f, (selector.width - textMeasurer.width(selectorLabel)) * 0.5f),
                        selector.y + selector.height * 0.72f);
                for (int bit = 0; bit < 8; bit++) {
                    boolean on = (current & (1 << (7 - bit))) != 0;
                    // Each digit sits 40 percent across and 62 percent up its square, matching
                    // drawBoard's order where the leftmost square is bit 7.
                    font.draw(batch, on ? "1" : "0", bitStartX + bit * (bitW + bitGap) + bitW * 0.40f, bitInputY + bitW * 0.62f);
                }
                break;
            case 2:
                font.draw(batch, textFitter.fit("Match target.", maxTextWidth),
                        layout.panelX + 14f, layout.panelY + layout.panelHeight - 42f);
                // Repeats drawBoard's preview width, 4*(cellSmall-2) + 3*(gap-2), so targetLabelX
                // lands on the same rightCol and the title centres over the preview.
                float targetLabelH = (cellSmall - 2f) * 4f + (gap - 2f) * 3f;
                float targetLabelX = layout.panelX + layout.width - 28f - targetLabelH;
                float targetLabelY = layout.panelY + 92f;
                String targetTitle = "TARGET";
                font.draw(batch, targetTitle, targetLabelX + Math.max(0f, (targetLabelH - textMeasurer.width(targetTitle)) * 0.5f),
                        targetLabelY + targetLabelH + 16f);
                break;
            case 3:
                font.draw(batch, textFitter.fit("Rotate tiles to link POWER to EXIT.", maxTextWidth),
                        layout.panelX + 14f, layout.panelY + layout.panelHeight - 42f);
                int source = DoorMinigameLogic.sourceCell(flags);
                int sink = DoorMinigameLogic.goalCell(flags);
                int energized = DoorMinigameLogic.reachableCells(current, flags);
                boolean solved = sink >= 0 && ((energized >>> sink) & 1) != 0;
                // With no power reaching the exit, the line reads as a fraction of all tiles. On a
                // 5x5 grid with 7 tiles energized it reads POWERED TILES: 7 / 25.
                String circuitStatus = solved
                        ? "CIRCUIT ONLINE"
                        : "POWERED TILES: " + Integer.bitCount(energized) + " / "
                        + (DoorMinigameLogic.gridSize() * DoorMinigameLogic.gridSize());
                font.setColor(solved ? 0.60f : 0.96f, solved ? 0.92f : 0.72f, solved ? 0.62f : 0.24f, 1f);
                font.draw(batch, circuitStatus, layout.panelX + 14f, layout.panelY + layout.panelHeight - 64f);

                // The hint line switches to the rotate prompt whenever the pointer is over a tile,
                // using the same tileAt test as drawBoard's highlight.
                int hovered = layout.tileAt(mouseX, mouseY, DoorMinigameLogic.gridSize());
                font.setColor(0.58f, 0.68f, 0.82f, 1f);
                font.draw(batch, hovered >= 0 ? "CLICK: ROTATE CLOCKWISE" : "FOLLOW THE GLOWING PATH",
                        layout.panelX + 14f, layout.panelY + layout.panelHeight - 84f);
                font.setColor(1f, 1f, 1f, 1f);

                int side = DoorMinigameLogic.gridSize();
                float sourceCell = ScreenLayout2.minCellSize(layout.tileSize);
                float sourceGap = ScreenLayout2.minGap(layout.tileGap);
                // POWER is right-aligned 46 units left of the board and EXIT starts 46 units right
                // of it. Both sit 64 percent up the row of their port, clear of the 34-unit stubs
                // and end circles from drawPorts.
                if (source >= 0) {
                    int row = source / side;
                    float labelY = layout.boardY + (side - 1 - row) * (sourceCell + sourceGap) + sourceCell * 0.64f;
                    font.setColor(0.42f, 0.95f, 0.54f, 1f);
                    font.draw(batch, "POWER",
                            layout.boardX - 46f - textMeasurer.width("POWER"), labelY);
                }
                if (sink >= 0) {
                    int row = sink / side;
                    float labelY = layout.boardY + (side - 1 - row) * (sourceCell + sourceGap) + sourceCell * 0.64f;
                    font.setColor(solved ? 0.55f : 0.98f, solved ? 0.95f : 0.46f, solved ? 0.62f : 0.30f, 1f);
                    font.draw(batch, "EXIT",
                            layout.boardX + layout.boardSize(side) + 46f, labelY);
                }
                font.setColor(1f, 1f, 1f, 1f);
                break;
            case 5:
                font.draw(batch, textFitter.fit("Drag gates into open slots. Match OUT to TARGET.", maxTextWidth),
                        layout.panelX + 14f, layout.panelY + layout.panelHeight - 42f);
                // matches counts output bits equal to their target bits, and placedStages counts
                // slots holding a gate. Both must be full for the status colour to turn green.
                int matches = 0;
                for (int i = 0; i < DoorMinigameLogic.codeBitCount(); i++) {
                    if (DoorMinigameLogic.signalBit(flags, i) == DoorMinigameLogic.lockBit(flags, i)) {
                        matches++;
                    }
                }
                int placedStages = 0;
                for (int i = 0; i < DoorMinigameLogic.dialCount(); i++) {
                    if (DoorMinigameLogic.dialValue(flags, i) > 0) {
                        placedStages++;
                    }
                }
                boolean solvedSyntax = placedStages == DoorMinigameLogic.dialCount() && matches == DoorMinigameLogic.codeBitCount();
                String gateStatus = "MODULES: " + placedStages + " / " + DoorMinigameLogic.dialCount()
                        + "   OUTPUT MATCH: " + matches + " / " + DoorMinigameLogic.codeBitCount();
                // The status line takes the first case that applies: dragging a gate, pointing at
                // a library entry, pointing at a slot, otherwise the module and match counts.
                int hoveredSlot = layout.slotAt(mouseX, mouseY);
                int hoveredStage = layout.libraryGateAt(mouseX, mouseY);
                if (DoorMinigameLogic.isDoorOpen(flags)) {
                    gateStatus = "DROP INTO AN OPEN SLOT";
                } else if (hoveredStage >= 0) {
                    gateStatus = gateHint(DoorMinigameLogic.faceValue(hoveredStage));
                } else if (hoveredSlot >= 0) {
                    int stage = DoorMinigameLogic.dialValue(flags, hoveredSlot);
                    if (stage <= 0) {
                        gateStatus = "OPEN SLOT - DROP A GATE HERE";
                    } else {
                        String lockText = DoorMinigameLogic.countKind(flags, hoveredSlot) ? "FIXED   " : "MOVEABLE   ";
                        gateStatus = lockText + gateHint(stage);
                    }
                }
                font.setColor(solvedSyntax ? 0.48f : 0.95f, solvedSyntax ? 0.90f : 0.68f, 0.36f, 1f);
                font.draw(batch, gateStatus, layout.panelX + 14f, layout.panelY + layout.panelHeight - 64f);
                font.setColor(0.72f, 0.78f, 0.86f, 1f);
                float syntaxLabelY = layout.circuitTop() + 22f;
                drawCenteredText(batch, font, textMeasurer, "INPUTS",
                        layout.inputColumnX(), layout.keySize(), syntaxLabelY);
                drawCenteredText(batch, font, textMeasurer, "STAGE 1",
                        layout.slotX(0), layout.buttonSize(), syntaxLabelY);
                drawCenteredText(batch, font, textMeasurer, "STAGE 2",
                        layout.slotX(4), layout.buttonSize(), syntaxLabelY);
                drawCenteredText(batch, font, textMeasurer, "STAGE 3",
                        layout.slotX(7), layout.buttonSize(), syntaxLabelY);
                drawCenteredText(batch, font, textMeasurer, "OUT",
                        layout.outputColumnX(), layout.keySize(), syntaxLabelY);
                drawCenteredText(batch, font, textMeasurer, "TARGET",
                        layout.targetColumnX(), layout.keySize(), syntaxLabelY);
                font.setColor(1f, 1f, 1f, 1f);
                float syntaxSlotCell = layout.buttonSize();
                for (int slot = 0; slot < DoorMinigameLogic.dialCount(); slot++) {
                    int stage = DoorMinigameLogic.dialValue(flags, slot);
                    float slotX = layout.slotX(slot);
                    float slotY = layout.slotY(slot);
                    // Empty slots show a dim plus sign, and filled slots show the gate name in
                    // white, centred and 63 percent up the slot.
                    String label = stage > 0 ? gateName(stage) : "+";
                    font.setColor(stage > 0 ? 1f : 0.46f, stage > 0 ? 1f : 0.54f, stage > 0 ? 1f : 0.64f, 1f);
                    font.draw(batch, label, slotX + Math.max(0f, (syntaxSlotCell - textMeasurer.width(label)) * 0.5f),
                            slotY + syntaxSlotCell * 0.63f);
                }
                font.setColor(0.70f, 0.76f, 0.84f, 1f);
                font.draw(batch, "GATE LIBRARY   DRAG TO SLOT   BRASS = FIXED",
                        layout.libraryPanelX() + 10f, layout.libraryPanelY() + layout.libraryPanelHeight() - 8f);
                font.setColor(1f, 1f, 1f, 1f);
                float syntaxStageCell = layout.buttonSize();
                float syntaxStageGap = layout.tileMargin();
                float syntaxStageX = layout.rowX();
                float syntaxStageY = layout.panelY + 72f;
                // Library labels follow the same six faceValue entries that drawBoard coloured, in
                // the same order and positions.
                for (int stage = 0; stage < 6; stage++) {
                    int gate = DoorMinigameLogic.faceValue(stage);
                    float x = syntaxStageX + stage * (syntaxStageCell + syntaxStageGap);
                    float y = syntaxStageY;
                    String label = gateName(gate);
                    font.draw(batch, label, x + Math.max(0f, (syntaxStageCell - textMeasurer.width(label)) * 0.5f),
                            y + syntaxStageCell * 0.63f);
                }
                float bitCell = layout.keySize();
                // Port digits print the raw bit values with Integer.toString, centred in each port
                // and 69 percent up it.
                for (int i = 0; i < DoorMinigameLogic.doorCodeLength(); i++) {
                    String value = Integer.toString(DoorMinigameLogic.doorBit(flags, i));
                    float sx = layout.inputColumnX();
                    float sy = layout.inputRowY(i);
                    drawCenteredText(batch, font, textMeasurer, value, sx, bitCell, sy + bitCell * 0.69f);
                }
                for (int i = 0; i < DoorMinigameLogic.codeBitCount(); i++) {
                    float sy = layout.outputRowY(i) + bitCell * 0.69f;
                    drawCenteredText(batch, font, textMeasurer, Integer.toString(DoorMinigameLogic.signalBit(flags, i)),
                            layout.outputColumnX(), bitCell, sy);
                    drawCenteredText(batch, font, textMeasurer, Integer.toString(DoorMinigameLogic.lockBit(flags, i)),
                            layout.targetColumnX(), bitCell, sy);
                }
                if (DoorMinigameLogic.isDoorOpen(flags)) {
                    int staged = DoorMinigameLogic.lockedStep(flags);
                    font.draw(batch, gateName(staged), mouseX + 12f, mouseY + 8f);
                }
                font.setColor(1f, 1f, 1f, 1f);
                break;
            case 6:
                font.draw(batch, textFitter.fit("Align tumblers.", maxTextWidth),
                        layout.panelX + 14f, layout.panelY + layout.panelHeight - 42f);
                DoorMinigameLogic.columnCount();
                float syntaxFontCell = layout.cellWidth();
                float syntaxFontGap = layout.cellGapSize();
                float syntaxFontTargetY = layout.tumblerY() + syntaxFontCell * 0.78f;
                float syntaxFontCurrentY = layout.tumblerY() + syntaxFontCell * 0.38f;
                // Labels inside each tumbler: the target near the top (78 percent) and the current
                // value lower down (38 percent), both shown one higher than the stored 0 to 7.
                // Both turn green once they match.
                for (int col = 0; col < 4; col++) {
                    float syntaxFontX = layout.tumblerX() + col * (syntaxFontCell + syntaxFontGap);
                    int target5 = DoorMinigameLogic.lockDigit(current, col);
                    int value5 = DoorMinigameLogic.wireAt(flags, col);
                    font.setColor(target5 == value5 ? 0.55f : 0.95f, target5 == value5 ? 0.95f : 0.74f,
                            target5 == value5 ? 0.60f : 0.28f, 1f);
                    // The x offset is clamped at 2 units, so a label wider than the box still
                    // starts just inside its left edge.
                    String top = Integer.toString(target5 + 1);
                    String current5 = Integer.toString(value5 + 1);
                    float topX = syntaxFontX + Math.max(2f, (syntaxFontCell - textMeasurer.width(top)) * 0.5f);
                    float currentX = syntaxFontX + Math.max(2f, (syntaxFontCell - textMeasurer.width(current5)) * 0.5f);
                    font.draw(batch, top, topX, syntaxFontTargetY);
                    font.draw(batch, current5, currentX, syntaxFontCurrentY);
                }
                font.setColor(1f, 1f, 1f, 1f);
                break;
            case 7:
                font.draw(batch, textFitter.fit("Match signal. Bit toggles neighbors.", maxTextWidth),
                        layout.panelX + 14f, layout.panelY + layout.panelHeight - 42f);
                // CUR and TGT sit 36 units left of the bit rows, at 1.7 and 0.7 cells above the
                // lower row's base, which places each inside its own row from drawBoard case 7.
                font.draw(batch, "CUR", layout.bitStartX() - 36f, layout.panelY + 96f + layout.fieldWidth() * 1.7f);
                font.draw(batch, "TGT", layout.bitStartX() - 36f, layout.panelY + 96f + layout.fieldWidth() * 0.7f);
                break;
            case 8:
                font.draw(batch, textFitter.fit("Match fuse budget. Toggles in pairs.", maxTextWidth),
                        layout.panelX + 14f, layout.panelY + layout.panelHeight - 42f);
                float fuseCell = Math.max(20f, cell - 5f);
                float fuseGap = Math.max(4f, gap - 1f);
                float fuseX = layout.boardX;
                float fuseY = layout.boardY;
                for (int row = 0; row < 2; row++) {
                    for (int col = 0; col < 3; col++) {
                        int fuse = row * 3 + col;
                        float drawX = fuseX + col * (fuseCell + fuseGap);
                        float drawY = fuseY + (1 - row) * (fuseCell + fuseGap);
                        int power = DoorMinigameLogic.sumActive(flags, fuse);
                        String watt = Integer.toString(power);
                        font.draw(batch, watt, drawX + Math.max(3f, (fuseCell - textMeasurer.width(watt)) * 0.5f), drawY + fuseCell * 0.62f);
                    }
                }
                // LOAD sums the power of each fuse whose bit in current is set, over slotsPerDial
                // fuses. With bits 0 and 2 on and powers 3 and 5, it reads 8 before the slash.
                int budget = 0;
                for (int i = 0; i < DoorMinigameLogic.slotsPerDial(); i++) {
                    if (((current >>> i) & 1) != 0) {
                        budget += DoorMinigameLogic.sumActive(flags, i);
                    }
                }
                font.draw(batch, "LOAD: " + budget + " / " + DoorMinigameLogic.budgetLimit(flags), layout.panelX + 14f,
                        layout.panelY + layout.panelHeight - 64f);
                break;
            case 9:
                font.draw(batch, textFitter.fit("Click to drop. Stack 5 crates in one column.", maxTextWidth),
                        layout.panelX + 14f, layout.panelY + layout.panelHeight - 42f);
                // The tower height comes from HazardState.maxKindCount and the crates used from
                // getStrikes; the limits 5 and 7 are fixed in the text.
                font.draw(batch, "TOWER: " + HazardState.maxKindCount(flags) + " / " + 5
                                + "   CRATES: " + HazardState.getStrikes(flags) + " / " + 7,
                        layout.panelX + 14f, layout.panelY + layout.panelHeight - 64f);
                // The failure message is centred in the crate area, at least 4 units in from its
                // left, and just above its middle.
                if (HazardState.isFailed(flags)) {
                    String over = "OUT OF CRATES - RESET";
                    ScreenLayout2.Bounds overBounds = layout.crateArea();
                    font.setColor(1f, 0.40f, 0.30f, 1f);
                    font.draw(batch, over,
                            overBounds.x + Math.max(4f, (overBounds.width - textMeasurer.width(over)) * 0.5f),
                            overBounds.y + overBounds.height * 0.52f);
                    font.setColor(1f, 1f, 1f, 1f);
                }
                break;
            case 10:
                font.draw(batch, textFitter.fit("Hit each pressure zone before the lock slips.", maxTextWidth),
                        layout.panelX + 14f, layout.panelY + layout.panelHeight - 42f);
                // Passing null to drawStatusMessage draws no message, so the banner only appears
                // while TrackState reports failure.
                font.draw(batch, "LOCKS: " + TrackState.stepCount(flags) + " / " + 3
                                + "   MISSES: " + TrackState.missCount(flags) + " / " + 3,
                        layout.panelX + 14f, layout.panelY + layout.panelHeight - 64f);
                drawStatusMessage(batch, font, layout, textMeasurer,
                        TrackState.isFailed(flags) ? "PRESSURE LOST - RESET" : null);
                break;
            case 11:
                font.draw(batch, textFitter.fit("Route the pulse before it reaches the junction.", maxTextWidth),
                        layout.panelX + 14f, layout.panelY + layout.panelHeight - 42f);
                // Only a currentBit of exactly 1 reads UP; every other value reads DOWN. NODE
                // shows stagesCleared plus one, so a fresh puzzle reads 1 / 5.
                String direction = PuzzleState.currentBit(flags) == 1 ? "UP" : "DOWN";
                font.draw(batch, "NODE: " + (PuzzleState.stagesCleared(flags) + 1) + " / " + 5
                                + "   SIGNAL: " + direction,
                        layout.panelX + 14f, layout.panelY + layout.panelHeight - 64f);
                drawStatusMessage(batch, font, layout, textMeasurer,
                        PuzzleState.isFailed(flags) ? "SIGNAL LOST - RESET" : null);
                break;
            case 12:
                font.draw(batch, textFitter.fit("Toggle vents. Hold all gauges inside the safe band.", maxTextWidth),
                        layout.panelX + 14f, layout.panelY + layout.panelHeight - 42f);
                // progress is treated as a 0 to 1 fraction, so 0.736 shows as 74%.
                font.draw(batch, "STABILITY: " + Math.round(ChannelState.progress(flags) * 100f) + "%",
                        layout.panelX + 14f, layout.panelY + layout.panelHeight - 64f);
                ScreenLayout2.Bounds reactor = layout.controlArea();
                float vw = reactor.width / 3f;
                for (int i = 0; i < 3; i++) {
                    String label = ChannelState.isFlipped(flags, i) ? "VENT" : "CHARGE";
                    // Each label centres in its third of the control area, 18 units up, in the
                    // strip below the gauges. The offset is not clamped here, so a label wider
                    // than its third starts left of its column.
                    font.draw(batch, label, reactor.x + vw * i + (vw - textMeasurer.width(label)) * 0.5f, reactor.y + 18f);
                }
                drawStatusMessage(batch, font, layout, textMeasurer,
                        ChannelState.isOverloaded(flags) ? "OVERLOAD - RESET" : null);
                break;
            default:
                break;
        }

        // The move count and the result message share a baseline 34 units above the panel bottom;
        // the message starts at x + 110 to clear the move text.
        font.draw(batch, "Moves: " + moveCount, layout.panelX + 14f, layout.panelY + 34f);
        // The result message shows only while its timer is positive and the text is non-empty. A
        // message that trims to RESET, in any case, is never shown here.
        if (resultTimer > 0f && resultMessage != null && !resultMessage.isEmpty() && !"RESET".equalsIgnoreCase(resultMessage.trim())) {
            font.setColor(1f, 0.72f, 0.52f, 1f);
            font.draw(batch, resultMessage, layout.panelX + 110f, layout.panelY + 34f);
            font.setColor(1f, 1f, 1f, 1f);
        }

        // Button labels use fixed offsets of 16 and 20 rather than centring, so they rely on the
        // buttons being wide and tall enough.
        drawButtonLabel(batch, font, "RESET", layout.resetButton, mouseX, mouseY);
        drawButtonLabel(batch, font, "CLOSE", layout.closeButton, mouseX, mouseY);
    }

    /**
     * Pressure bar: a dark box brightened slightly in red on hover, a track, a green zone from
     * TrackState and an orange marker at ratioAt(flags, 0) along the track.
     */
    private static void drawLockBar(ShapeRenderer shapes, ScreenLayout2.GameLayout layout, int[] flags,
                                    int mouseX, int mouseY) {
        ScreenLayout2.Bounds bounds = layout.controlArea();
        shapes.setColor(bounds.contains(mouseX, mouseY) ? 0.075f : 0.055f, 0.055f, 0.060f, 0.98f);
        shapes.rect(bounds.x, bounds.y, bounds.width, bounds.height);
        // The track is inset 28 units on each side. The zone is at least 10 units wide and centred
        // on thresholdRatio as a fraction of the track. For example, with trackW 400, width 0.1 and
        // centre 0.5, the zone is 40 wide and starts 180 along the track.
        float trackX = bounds.x + 28f;
        float trackW = bounds.width - 56f;
        float centerY = bounds.y + bounds.height * 0.5f;
        shapes.setColor(0.18f, 0.19f, 0.22f, 1f);
        shapes.rect(trackX, centerY - 4f, trackW, 8f);
        float zoneW = Math.max(10f, trackW * TrackState.windowRatio(flags));
        float zoneX = trackX + trackW * TrackState.thresholdRatio(flags) - zoneW * 0.5f;
        shapes.setColor(0.24f, 0.72f, 0.42f, 0.92f);
        shapes.rect(zoneX, centerY - 18f, zoneW, 36f);
        // The marker is 6 wide and 60 tall, centred on its position so it overhangs the 36-tall
        // zone by 12 units above and below.
        float markerX = trackX + trackW * TrackState.ratioAt(flags, 0);
        shapes.setColor(0.96f, 0.48f, 0.18f, 1f);
        shapes.rect(markerX - 3f, centerY - 30f, 6f, 60f);
    }

    /**
     * Signal junction: a feed line from the left to 68 percent across, then two branch boxes to
     * its right, with branch 1 above the centre and branch 0 below. A small square rides along the
     * feed.
     */
    private static void drawSignalPanel(ShapeRenderer shapes, ScreenLayout2.GameLayout layout, int[] flags,
                                        int mouseX, int mouseY) {
        ScreenLayout2.Bounds bounds = layout.controlArea();
        shapes.setColor(bounds.contains(mouseX, mouseY) ? 0.075f : 0.055f, 0.055f, 0.060f, 0.98f);
        shapes.rect(bounds.x, bounds.y, bounds.width, bounds.height);
        float centerY = bounds.y + bounds.height * 0.5f;
        float sourceX = bounds.x + bounds.width * 0.68f;
        float branchX = sourceX + 10f;
        // Branches run from 10 units right of the feed end to 16 units short of the area's right
        // edge, and are at least 30 units tall.
        float branchW = bounds.x + bounds.width - branchX - 16f;
        float branchH = Math.max(30f, bounds.height * 0.28f);
        int active = PuzzleState.currentBit(flags);
        int selected = PuzzleState.pendingChoice(flags);
        shapes.setColor(0.18f, 0.24f, 0.28f, 1f);
        shapes.rect(bounds.x + 18f, centerY - 3f, sourceX - bounds.x - 18f, 6f);
        for (int branch = 0; branch < 2; branch++) {
            float by = branch == 1 ? centerY + 12f : centerY - 12f - branchH;
            // The pending choice (orange) outranks the active branch (teal), so a branch that is
            // both shows orange.
            if (selected == branch) {
                shapes.setColor(0.88f, 0.42f, 0.16f, 0.98f);
            } else if (active == branch) {
                shapes.setColor(0.18f, 0.68f, 0.72f, 0.96f);
            } else {
                shapes.setColor(0.14f, 0.16f, 0.19f, 0.96f);
            }
            shapes.rect(branchX, by, branchW, branchH);
        }
        // The selector travels from x + 18 at ratio 0 to sourceX - 6 at ratio 1. With x 0 and
        // width 400, sourceX is 272 and the selector centre moves from 18 to 266, stopping just
        // short of the junction.
        float selectorX = bounds.x + 18f + (sourceX - bounds.x - 24f) * PuzzleState.progressRatio(flags);
        shapes.setColor(0.92f, 0.90f, 0.42f, 1f);
        shapes.rect(selectorX - 5f, centerY - 5f, 10f, 10f);
    }

    /**
     * Three gauges in equal thirds of the control area. Each one is 52 percent of its third wide
     * and centred in it, leaving 28 units below for the VENT or CHARGE labels from drawLabels.
     */
    private static void drawVentGauges(ShapeRenderer shapes, ScreenLayout2.GameLayout layout, int[] flags,
                                       int mouseX, int mouseY) {
        ScreenLayout2.Bounds bounds = layout.controlArea();
        shapes.setColor(0.055f, 0.055f, 0.060f, 0.98f);
        shapes.rect(bounds.x, bounds.y, bounds.width, bounds.height);
        float gaugeW = bounds.width / 3f;
        for (int i = 0; i < 3; i++) {
            float x = bounds.x + gaugeW * i + gaugeW * 0.24f;
            float y = bounds.y + 28f;
            float w = gaugeW * 0.52f;
            float h = bounds.height - 40f;
            // The hover test uses inclusive edges, so a pointer exactly on a shared boundary
            // lights both neighbouring gauges.
            boolean hovered = mouseX >= bounds.x + gaugeW * i && mouseX <= bounds.x + gaugeW * (i + 1)
                    && mouseY >= bounds.y && mouseY <= bounds.y + bounds.height;
            shapes.setColor(hovered ? 0.14f : 0.10f, 0.10f, 0.12f, 1f);
            shapes.rect(x, y, w, h);
            // Safe band spans 0.45 to 0.68 of the gauge height.
            float safeY = y + h * 0.45f;
            float safeH = h * 0.23000002f;
            shapes.setColor(0.18f, 0.48f, 0.30f, 0.72f);
            shapes.rect(x, safeY, w, safeH);
            float pressure = ChannelState.laneRatio(flags, i);
            // Above 0.86 turns red, inside the safe band green, and anything else, low or high,
            // orange. A pressure of 0.70 is therefore orange.
            if (pressure > 0.86f) {
                shapes.setColor(0.90f, 0.18f, 0.12f, 0.96f);
            } else if (pressure >= 0.45f && pressure <= 0.68f) {
                shapes.setColor(0.30f, 0.82f, 0.44f, 0.96f);
            } else {
                shapes.setColor(0.82f, 0.52f, 0.18f, 0.96f);
            }
            // The fill is inset 4 units and scales with pressure; a negative pressure is clamped
            // to zero height.
            shapes.rect(x + 4f, y + 4f, w - 8f, Math.max(0f, (h - 8f) * pressure));
        }
    }

    /**
     * Shared outline for the control-area puzzles; it sets its own colour instead of relying on
     * the pass colour.
     */
    private static void drawPanelOutline(ShapeRenderer shapes, ScreenLayout2.GameLayout layout) {
        ScreenLayout2.Bounds bounds = layout.controlArea();
        shapes.setColor(0.30f, 0.31f, 0.35f, 1f);
        drawRectOutline(shapes, bounds.x, bounds.y, bounds.width, bounds.height);
    }

    /**
     * Centres a red banner over the control area, just above its middle. A null or empty message
     * returns before any colour change, so the font colour is left as it was.
     */
    private static void drawStatusMessage(Batch batch, BitmapFont font, ScreenLayout2.GameLayout layout,
                                          TextMeasurer textMeasurer, String message) {
        if (message == null || message.isEmpty()) {
            return;
        }
        ScreenLayout2.Bounds bounds = layout.controlArea();
        font.setColor(1f, 0.40f, 0.30f, 1f);
        font.draw(batch, message,
                bounds.x + Math.max(4f, (bounds.width - textMeasurer.width(message)) * 0.5f),
                bounds.y + bounds.height * 0.52f);
        font.setColor(1f, 1f, 1f, 1f);
    }

    /**
     * Filled part of the crate puzzle: the area background and the drop cursor, a downward
     * triangle 9 units tall hanging from 4 units below the area top.
     */
    private static void drawCrateCursor(ShapeRenderer shapes, ScreenLayout2.GameLayout layout, int[] flags,
                                        int mouseX, int mouseY) {
        ScreenLayout2.Bounds bounds = layout.crateArea();
        shapes.setColor(bounds.contains(mouseX, mouseY) ? 0.075f : 0.055f, 0.055f, 0.060f, 0.98f);
        shapes.rect(bounds.x, bounds.y, bounds.width, bounds.height);
        // cellSize, boardWidth and columnX are shared with drawCrateBoard so the cursor lines up
        // with the columns outlined there.
        float cell = cellSize(bounds);
        float width = boardWidth(cell);
        float boardX = bounds.x + (bounds.width - width) * 0.5f;
        float travel = Math.max(0f, width - cell);
        // fractionAt(flags, 0) goes from 0 to 1 across the travel. At 0 the cursor is over the
        // middle of column 0, and at 1 over the middle of column 8, since travel is the board
        // width minus one cell.
        float cursorX = boardX + cell * 0.5f + HazardState.fractionAt(flags, 0) * travel;
        float cursorY = bounds.y + bounds.height - 4f;
        shapes.setColor(0.92f, 0.48f, 0.18f, 1f);
        shapes.triangle(cursorX - 6f, cursorY, cursorX + 6f, cursorY, cursorX, cursorY - 9f);
    }

    /**
     * Outline part of the crate puzzle: nine column shafts, each five cells tall, then the placed
     * crates and any crate in mid-drop, all as Line-mode outlines.
     */
    private static void drawCrateBoard(ShapeRenderer shapes, ScreenLayout2.GameLayout layout, int[] flags) {
        ScreenLayout2.Bounds bounds = layout.crateArea();
        shapes.setColor(0.30f, 0.31f, 0.35f, 1f);
        drawRectOutline(shapes, bounds.x, bounds.y, bounds.width, bounds.height);
        float cell = cellSize(bounds);
        float width = boardWidth(cell);
        float boardX = bounds.x + (bounds.width - width) * 0.5f;
        shapes.setColor(0.18f, 0.19f, 0.22f, 0.72f);
        for (int col = 0; col < 9; col++) {
            float x = columnX(boardX, cell, col);
            shapes.rect(x, bounds.y, cell, cell * 5f);
        }
        shapes.setColor(0.77f, 0.54f, 0.29f, 0.92f);
        // Stack height per column while replaying placed crates.
        int[] heights = new int[9];
        // Crates are replayed in placement order, each landing on top of those already in its
        // column. Kinds 2, 2, 5 give two crates stacked in column 2 and one at the bottom of
        // column 5.
        int placed = HazardState.getSlotCount(flags);
        for (int i = 0; i < placed; i++) {
            // slotKindAt must return a column from 0 to 8 to index heights and match the nine
            // drawn shafts.
            int col = HazardState.slotKindAt(flags, i);
            float x = columnX(boardX, cell, col);
            shapes.rect(x, bounds.y + heights[col] * cell, cell, cell);
            heights[col]++;
        }
        // The falling crate ignores the stack heights; its y comes only from fractionAt(flags, 5)
        // times the area height.
        if (HazardState.isCharging(flags)) {
            float x = columnX(boardX, cell, HazardState.getTargetKind(flags));
            // A crate in mid-drop sits at fractionAt(flags, 5) as a fraction of the area height.
            shapes.rect(x, bounds.y + HazardState.fractionAt(flags, 5) * bounds.height, cell, cell);
        }
    }

    /**
     * Picks the largest cell that fits nine columns with 32 units of spacing across the width and
     * 5.35 cells up the height, with a floor of 12. With a 400 x 200 area: 368/9 = 40.9 and
     * 200/5.35 = 37.4, so the cell is 37.4.
     */
    private static float cellSize(ScreenLayout2.Bounds bounds) {
        return Math.max(12f, Math.min((bounds.width - 32f) / 9f, bounds.height / 5.35f));
    }

    /**
     * Nine cells plus eight 4-unit gaps, matching the stride in columnX; a cell of 37.4 gives a
     * board 368.6 wide.
     */
    private static float boardWidth(float cell) {
        return cell * 9f + 32f;
    }

    private static float columnX(float boardX, float cell, int col) {
        return boardX + col * (cell + 4f);
    }

    /**
     * Filled button: a brighter red on hover plus a faint 5-unit highlight strip 2 units below the
     * top edge. A null bounds draws nothing.
     */
    private static void drawButton(ShapeRenderer shapes, ScreenLayout2.Bounds bounds, int mouseX, int mouseY) {
        if (bounds == null) {
            return;
        }
        boolean hovered = bounds.contains(mouseX, mouseY);
        if (hovered) {
            shapes.setColor(0.55f, 0.11f, 0.10f, 0.98f);
        } else {
            shapes.setColor(0.42f, 0.07f, 0.08f, 0.95f);
        }
        shapes.rect(bounds.x, bounds.y, bounds.width, bounds.height);
        if (hovered) {
            shapes.setColor(0.86f, 0.22f, 0.18f, 0.22f);
            shapes.rect(bounds.x + 2f, bounds.y + bounds.height - 7f, bounds.width - 4f, 5f);
        }
    }

    /**
     * One circuit tile. Background priority is hover, then energized, then idle. The pipe is drawn
     * twice at different widths, and a source or exit dot and a hover marker go on top.
     */
    private static void drawTile(ShapeRenderer shapes, float x, float y, float cell, int shape,
                                 boolean source, boolean sink, boolean energized, boolean hovered) {
        if (hovered) {
            shapes.setColor(0.16f, 0.18f, 0.24f, 0.98f);
        } else if (energized) {
            shapes.setColor(0.10f, 0.13f, 0.17f, 0.98f);
        } else {
            shapes.setColor(0.065f, 0.075f, 0.100f, 0.98f);
        }
        shapes.rect(x, y, cell, cell);
        // The 0.24 casing and 0.105 core widths match drawTileLinks, so a link in the gap
        // continues a tile's pipe at the same thickness.
        float width = cell * 0.105f;
        float arm = cell * 0.24f;
        shapes.setColor(0.22f, 0.25f, 0.31f, 1f);
        drawTileSymbol(shapes, x, y, cell, shape, arm);
        if (energized) {
            shapes.setColor(0.98f, 0.72f, 0.18f, 1f);
        } else {
            shapes.setColor(0.43f, 0.52f, 0.66f, 0.98f);
        }
        // The narrow core goes over the wider dark casing from the previous call, leaving a dark
        // rim along each pipe arm.
        drawTileSymbol(shapes, x, y, cell, shape, width);
        float dot = cell * 0.18f;
        // A tile that is both source and exit shows only the green source dot. The exit dot turns
        // from red to green once the exit is energized.
        if (source) {
            shapes.setColor(0.32f, 0.94f, 0.46f, 1f);
            shapes.rect(x + cell * 0.5f - dot * 0.5f, y + cell * 0.5f - dot * 0.5f, dot, dot);
        } else if (sink) {
            shapes.setColor(energized ? 0.42f : 0.94f, energized ? 0.96f : 0.30f, energized ? 0.50f : 0.22f, 1f);
            shapes.rect(x + cell * 0.5f - dot * 0.5f, y + cell * 0.5f - dot * 0.5f, dot, dot);
        }
        if (hovered) {
            shapes.setColor(0.98f, 0.76f, 0.30f, 0.95f);
            float marker = Math.max(3f, cell * 0.10f);
            shapes.rect(x + cell - marker - 3f, y + cell - marker - 3f, marker, marker);
        }
    }

    // Shape bits: 1 = up, 2 = right, 4 = down, 8 = left.
    private static void drawTileSymbol(ShapeRenderer shapes, float x, float y, float cell, int shape, float width) {
        // The centre square always draws, even with shape 0. Each arm runs from the centre to the
        // cell edge: with cell 40 and width 4.2, the up arm spans cy to cy + 20, 4.2 wide.
        float half = width * 0.5f;
        float cx = x + cell * 0.5f;
        float cy = y + cell * 0.5f;
        shapes.rect(cx - half, cy - half, width, width);
        if ((shape & 1) != 0) {
            shapes.rect(cx - half, cy, width, cell * 0.5f);
        }
        if ((shape & 2) != 0) {
            shapes.rect(cx, cy - half, cell * 0.5f, width);
        }
        if ((shape & 4) != 0) {
            shapes.rect(cx - half, y, width, cell * 0.5f);
        }
        if ((shape & 8) != 0) {
            shapes.rect(x, cy - half, cell * 0.5f, width);
        }
    }

    /**
     * Draws the power stub on the board's left edge at the source's row, and the exit stub on the
     * right edge at the exit's row. Only the row of each cell is used, so the stubs sit on the
     * outer edges whatever column the cell is in.
     */
    private static void drawPorts(ShapeRenderer shapes, float x, float y, float cell, float gap, int side,
                                  int source, int sink, boolean solved) {
        if (source >= 0) {
            int row = source / side;
            float sy = y + (side - 1 - row) * (cell + gap) + cell * 0.5f;
            shapes.setColor(0.18f, 0.24f, 0.22f, 1f);
            shapes.rect(x - 34f, sy - cell * 0.12f, 34f, cell * 0.24f);
            shapes.setColor(0.32f, 0.94f, 0.46f, 1f);
            shapes.rect(x - 34f, sy - cell * 0.05f, 34f, cell * 0.10f);
            shapes.circle(x - 36f, sy, 5f);
        }
        if (sink >= 0) {
            int row = sink / side;
            float sy = y + (side - 1 - row) * (cell + gap) + cell * 0.5f;
            // sx is the board's right edge: side cells plus side - 1 gaps from x. With side 5,
            // cell 40 and gap 6 that is x + 224.
            float sx = x + side * cell + (side - 1) * gap;
            shapes.setColor(0.24f, 0.20f, 0.20f, 1f);
            shapes.rect(sx, sy - cell * 0.12f, 34f, cell * 0.24f);
            shapes.setColor(solved ? 0.42f : 0.94f, solved ? 0.96f : 0.30f, solved ? 0.50f : 0.22f, 1f);
            shapes.rect(sx, sy - cell * 0.05f, 34f, cell * 0.10f);
            shapes.circle(sx + 36f, sy, 5f);
        }
    }

    /**
     * Draws the short pipe pieces bridging the gap between adjacent tiles. Each tile checks only
     * its right and lower neighbours, so every adjacent pair is visited once.
     */
    private static void drawTileLinks(ShapeRenderer shapes, ScreenLayout2.GameLayout layout, int current, int[] flags,
                                      int energized, int side) {
        float cell = ScreenLayout2.minCellSize(layout.tileSize);
        float gap = ScreenLayout2.minGap(layout.tileGap);
        float width = cell * 0.24f;
        float threshold = cell * 0.105f;
        for (int row = 0; row < side; row++) {
            for (int col = 0; col < side; col++) {
                int index = row * side + col;
                int current6 = DoorMinigameLogic.routeConnection(DoorMinigameLogic.pipeKind(flags, index),
                        DoorMinigameLogic.cellBits(current, index));
                float x = layout.boardX + col * (cell + gap);
                float y = layout.boardY + (side - 1 - row) * (cell + gap);
                // A horizontal link needs this tile open to the right (bit 2) and its neighbour
                // open to the left (bit 8); either side alone draws nothing.
                if (col + 1 < side && (current6 & 2) != 0) {
                    int right = index + 1;
                    int rightShape = DoorMinigameLogic.routeConnection(DoorMinigameLogic.pipeKind(flags, right),
                            DoorMinigameLogic.cellBits(current, right));
                    // A link glows only when both of its tiles are energized.
                    if ((rightShape & 8) != 0) {
                        boolean on = ((energized >>> index) & 1) != 0 && ((energized >>> right) & 1) != 0;
                        drawWireSegmentPair(shapes, x + cell, y + cell * 0.5f, gap, width, threshold, true, on);
                    }
                }
                // The tile at index + side is one row down and therefore lower on screen, so the
                // vertical link starts at y - gap and runs up the gap to this tile's bottom edge.
                if (row + 1 < side && (current6 & 4) != 0) {
                    int below = index + side;
                    int belowShape = DoorMinigameLogic.routeConnection(DoorMinigameLogic.pipeKind(flags, below),
                            DoorMinigameLogic.cellBits(current, below));
                    if ((belowShape & 1) != 0) {
                        boolean on = ((energized >>> index) & 1) != 0 && ((energized >>> below) & 1) != 0;
                        drawWireSegmentPair(shapes, x + cell * 0.5f, y - gap, gap, width, threshold, false, on);
                    }
                }
            }
        }
    }

    /**
     * Draws a casing bar of thickness width, then a core bar of thickness height on top, both
     * running length units from (x, y). Horizontal bars are centred on y and vertical bars on x.
     */
    private static void drawWireSegmentPair(ShapeRenderer shapes, float x, float y, float length, float width,
                                            float height, boolean horizontal, boolean on) {
        shapes.setColor(0.22f, 0.25f, 0.31f, 1f);
        if (horizontal) {
            shapes.rect(x, y - width * 0.5f, length, width);
        } else {
            shapes.rect(x - width * 0.5f, y, width, length);
        }
        shapes.setColor(on ? 0.98f : 0.43f, on ? 0.72f : 0.52f, on ? 0.18f : 0.66f, 1f);
        if (horizontal) {
            shapes.rect(x, y - height * 0.5f, length, height);
        } else {
            shapes.rect(x - height * 0.5f, y, height, length);
        }
    }

    private static void drawWireSegment(ShapeRenderer shapes, float x1, float y1, float x2, float y2, float width, boolean on) {
        shapes.setColor(0.015f, 0.018f, 0.024f, 0.98f);
        shapes.rectLine(x1, y1, x2, y2, width + 3f);
        if (on) {
            shapes.setColor(0.98f, 0.63f, 0.16f, 0.96f);
        } else {
            shapes.setColor(0.24f, 0.28f, 0.35f, 0.92f);
        }
        shapes.rectLine(x1, y1, x2, y2, width);
    }

    /**
     * Two rectangles one unit apart. In Line mode this gives a doubled border that reads thicker
     * than a single outline.
     */
    private static void drawRectOutline(ShapeRenderer shapes, float x, float y, float width, float height) {
        shapes.rect(x, y, width, height);
        shapes.rect(x - 1f, y - 1f, width + 2f, height + 2f);
    }

    /**
     * Line-pass frame for a button, brighter on hover. It leaves that colour set on the renderer
     * when it returns.
     */
    private static void drawToggleIndicator(ShapeRenderer shapes, ScreenLayout2.Bounds bounds, int mouseX, int mouseY) {
        if (bounds == null) {
            return;
        }
        boolean hovered = bounds.contains(mouseX, mouseY);
        if (hovered) {
            shapes.setColor(0.58f, 0.64f, 0.80f, 1f);
        } else {
            shapes.setColor(0.26f, 0.28f, 0.34f, 1f);
        }
        drawRectOutline(shapes, bounds.x, bounds.y, bounds.width, bounds.height);
    }

    /**
     * Draws the label at a fixed inset and resets the font to white afterwards, so later text is
     * not tinted. A null batch, font or bounds skips it.
     */
    private static void drawButtonLabel(Batch batch, BitmapFont font, String text, ScreenLayout2.Bounds bounds,
                                        int mouseX, int mouseY) {
        if (batch == null || font == null || bounds == null) {
            return;
        }
        boolean hovered = bounds.contains(mouseX, mouseY);
        if (hovered) {
            font.setColor(1f, 0.98f, 0.92f, 1f);
        } else {
            font.setColor(1f, 1f, 1f, 1f);
        }
        font.draw(batch, text, bounds.x + 16f, bounds.y + 20f);
        font.setColor(1f, 1f, 1f, 1f);
    }

    /**
     * Centres text horizontally on the box; text wider than width starts left of x, since the
     * offset is not clamped.
     */
    private static void drawCenteredText(Batch batch, BitmapFont font, TextMeasurer textMeasurer, String text,
                                         float x, float width, float y) {
        float tx = x + (width - textMeasurer.width(text)) * 0.5f;
        font.draw(batch, text, tx, y);
    }

    /**
     * Names for gate codes 1 to 6. Any other code, including 0 for an empty slot, gives the plus
     * sign that also marks empty slots.
     */
    private static String gateName(int gate) {
        return switch (gate) {
            case 1 -> "AND";
            case 2 -> "OR";
            case 3 -> "XOR";
            case 4 -> "NAND";
            case 5 -> "NOR";
            case 6 -> "XNOR";
            default -> "+";
        };
    }

    /**
     * One-line truth-table hints for codes 1 to 6. Any other code falls back to the open-slot
     * prompt.
     */
    private static String gateHint(int gate) {
        return switch (gate) {
            case 1 -> "AND: 1 WHEN BOTH INPUTS ARE 1";
            case 2 -> "OR: 1 WHEN AT LEAST ONE INPUT IS 1";
            case 3 -> "XOR: 1 WHEN INPUTS ARE DIFFERENT";
            case 4 -> "NAND: 0 ONLY WHEN BOTH INPUTS ARE 1";
            case 5 -> "NOR: 1 ONLY WHEN BOTH INPUTS ARE 0";
            case 6 -> "XNOR: 1 WHEN INPUTS ARE EQUAL";
            default -> "OPEN SLOT - DROP A GATE HERE";
        };
    }

    /**
     * Filled backdrop for the gate circuit. It spans 16 units either side of the port columns and
     * 18 units beyond the circuit's top and bottom, with a darker lane behind each stage column
     * and the library panel.
     */
    private static void drawGateFrame(ShapeRenderer shapes, ScreenLayout2.GameLayout layout) {
        float frameX = layout.inputColumnX() - 16f;
        float frameY = layout.circuitBottom() - 18f;
        float frameW = layout.targetColumnX() + layout.keySize() - layout.inputColumnX() + 32f;
        float frameH = layout.circuitTop() - layout.circuitBottom() + 36f;
        shapes.setColor(0.025f, 0.030f, 0.040f, 0.94f);
        shapes.rect(frameX, frameY, frameW, frameH);

        float gateCell = layout.buttonSize();
        // Lanes reach at least 7 units, or 18 percent of a gate, past each side of the gate
        // column; with gateCell 40 a lane is 40 + 2 * 7.2 = 54.4 wide.
        float lane = Math.max(7f, gateCell * 0.18f);
        float laneY = frameY + 5f;
        float laneH = frameH - 10f;
        // First slot of each stage column.
        int[] lanes = {0, 4, 7};
        for (int stage : lanes) {
            float x = layout.slotX(stage) - lane;
            shapes.setColor(0.07f, 0.075f, 0.092f, 0.72f);
            shapes.rect(x, laneY, gateCell + lane * 2f, laneH);
        }
        shapes.setColor(0.045f, 0.050f, 0.064f, 0.98f);
        shapes.rect(layout.libraryPanelX(), layout.libraryPanelY(), layout.libraryPanelWidth(),
                layout.libraryPanelHeight());
    }

    private static float valueRed(int decor) {
        return switch (decor) {
            case 1 -> 0.28f;
            case 2 -> 0.22f;
            case 3 -> 0.24f;
            case 4 -> 0.60f;
            case 5 -> 0.70f;
            case 6 -> 0.48f;
            default -> 0.18f;
        };
    }

    private static float valueGreen(int decor) {
        return switch (decor) {
            case 1 -> 0.58f;
            case 2 -> 0.42f;
            case 3 -> 0.66f;
            case 4 -> 0.34f;
            case 5 -> 0.30f;
            case 6 -> 0.36f;
            default -> 0.18f;
        };
    }

    private static float valueBlue(int decor) {
        return switch (decor) {
            case 1 -> 0.28f;
            case 2 -> 0.64f;
            case 3 -> 0.38f;
            case 4 -> 0.22f;
            case 5 -> 0.22f;
            case 6 -> 0.66f;
            default -> 0.20f;
        };
    }

    /**
     * Wires for a three-stage network on slots 0 to 8. Slots 0 to 3 take input pairs, slots 4 to 6
     * take pairs of first-stage outputs, slots 7 and 8 take pairs from 4 to 6, and slots from 7 up
     * feed the outputs. Wires are drawn before the slots so the gates cover the wire ends.
     */
    private static void drawGateWires(ShapeRenderer shapes, ScreenLayout2.GameLayout layout, int[] flags) {
        if (shapes == null || layout == null) {
            return;
        }
        float gateCell = layout.buttonSize();
        float portCell = layout.keySize();
        float wire = Math.max(2f, gateCell * 0.085f);
        // First-stage gate k takes inputs k and k + 1, so gate 0 reads inputs 0 and 1 and gate 3
        // reads inputs 3 and 4; five input rows are used.
        for (int stage = 0; stage < 4; stage++) {
            float gateX = layout.slotX(stage);
            float gateY = layout.slotY(stage) + gateCell * 0.5f;
            // Each wire runs from the right edge of an input port to the left-middle of its gate,
            // lit by that input's doorBit.
            for (int input = stage; input <= stage + 1; input++) {
                drawWireSegment(shapes,
                        layout.inputColumnX() + portCell,
                        layout.inputRowY(input) + portCell * 0.5f,
                        gateX, gateY, wire, DoorMinigameLogic.doorBit(flags, input) != 0);
            }
        }
        // Second-stage slot 4 + k is fed from slots k and k + 1, each wire lit by its source
        // slot's stateBit.
        for (int stage = 0; stage < 3; stage++) {
            float x1 = layout.slotX(stage) + gateCell;
            float y1 = layout.slotY(stage) + gateCell * 0.5f;
            float x2 = layout.slotX(stage + 4);
            float y2 = layout.slotY(stage + 4) + gateCell * 0.5f;
            drawWireSegment(shapes, x1, y1, x2, y2, wire, DoorMinigameLogic.stateBit(flags, stage) != 0);
            drawWireSegment(shapes, layout.slotX(stage + 1) + gateCell, layout.slotY(stage + 1) + gateCell * 0.5f,
                    x2, y2, wire, DoorMinigameLogic.stateBit(flags, stage + 1) != 0);
        }
        // Third-stage slot 7 + k is fed from slots 4 + k and 5 + k.
        for (int stage = 0; stage < 2; stage++) {
            float x1 = layout.slotX(stage + 4) + gateCell;
            float y1 = layout.slotY(stage + 4) + gateCell * 0.5f;
            float x2 = layout.slotX(stage + 7);
            float y2 = layout.slotY(stage + 7) + gateCell * 0.5f;
            drawWireSegment(shapes, x1, y1, x2, y2, wire, DoorMinigameLogic.stateBit(flags, stage + 4) != 0);
            drawWireSegment(shapes, layout.slotX(stage + 5) + gateCell, layout.slotY(stage + 5) + gateCell * 0.5f,
                    x2, y2, wire, DoorMinigameLogic.stateBit(flags, stage + 5) != 0);
        }
        // Output i is fed from slot 7 + i, and the same wire colour continues past the output port
        // to the target column.
        for (int output = 0; output < DoorMinigameLogic.codeBitCount(); output++) {
            float gateX = layout.slotX(output + 7) + gateCell;
            float gateY = layout.slotY(output + 7) + gateCell * 0.5f;
            float outX = layout.outputColumnX();
            float outY = layout.outputRowY(output) + portCell * 0.5f;
            float targetX = layout.targetColumnX();
            boolean on = DoorMinigameLogic.signalBit(flags, output) != 0;
            drawWireSegment(shapes, gateX, gateY, outX, outY, wire, on);
            drawWireSegment(shapes, outX + portCell, outY, targetX, outY, wire, on);
        }
    }

    /**
     * Decorative lamp placed past the six columns of the 6x6 grid, vertically centred on row index
     * 2 (y + 3 steps). With cell 30 and gap 4: the lamp is 27.6 by 16.8 at x + 213, with two
     * 5.04-unit bulbs spaced 3.78 apart to its right.
     */
    private static void drawOutputLamp(ShapeRenderer shapes, float x, float y, float cell, float gap) {
        float lampWidth = Math.max(10f, cell * 0.92f);
        float lampHeight = Math.max(6f, cell * 0.56f);
        // The margin is at least 8 units, or gap + 5 when that is larger, past the last column's
        // trailing gap.
        float lampX = x + 6f * (cell + gap) + Math.max(8f, gap + 5f);
        float lampY = y + 3f * (cell + gap) + (cell - lampHeight) * 0.5f;
        float bulb = Math.max(2f, lampHeight * 0.30f);
        float bulbGap = Math.max(2f, bulb * 0.75f);
        float bulbX = lampX + lampWidth + Math.max(4f, gap * 0.8f);
        float bulbY = lampY + (lampHeight - bulb) * 0.5f;

        shapes.setColor(0.12f, 0.08f, 0.09f, 0.96f);
        shapes.rect(lampX - 2f, lampY - 2f, lampWidth + 4f, lampHeight + 4f);

        shapes.setColor(0.82f, 0.26f, 0.18f, 0.98f);
        shapes.rect(lampX, lampY, lampWidth, lampHeight);

        shapes.setColor(0.78f, 0.34f, 0.24f, 0.96f);
        shapes.rect(bulbX, bulbY, bulb, bulb);
        shapes.rect(bulbX + bulb + bulbGap, bulbY, bulb, bulb);
    }

    /**
     * Repeats drawOutputLamp's arithmetic exactly to outline the same three boxes; both methods
     * must change together.
     */
    private static void drawOutputLampOutline(ShapeRenderer shapes, float x, float y, float cell, float gap) {
        float lampWidth = Math.max(10f, cell * 0.92f);
        float lampHeight = Math.max(6f, cell * 0.56f);
        float lampX = x + 6f * (cell + gap) + Math.max(8f, gap + 5f);
        float lampY = y + 3f * (cell + gap) + (cell - lampHeight) * 0.5f;
        float bulb = Math.max(2f, lampHeight * 0.30f);
        float bulbGap = Math.max(2f, bulb * 0.75f);
        float bulbX = lampX + lampWidth + Math.max(4f, gap * 0.8f);
        float bulbY = lampY + (lampHeight - bulb) * 0.5f;

        drawRectOutline(shapes, lampX, lampY, lampWidth, lampHeight);
        drawRectOutline(shapes, bulbX, bulbY, bulb, bulb);
        drawRectOutline(shapes, bulbX + bulb + bulbGap, bulbY, bulb, bulb);
    }

    /**
     * Standard alpha blending, where the output is source times its alpha plus destination times
     * one minus that alpha. It is needed for the translucent fills in the shape passes.
     */
    private static void enableBlend() {
        Gdx.gl.glEnable(Gdx.gl.GL_BLEND);
        Gdx.gl.glBlendFunc(Gdx.gl.GL_SRC_ALPHA, Gdx.gl.GL_ONE_MINUS_SRC_ALPHA);
    }

    /**
     * Turns blending off again once the shape passes end, so the setting does not carry into other
     * drawing.
     */
    private static void disableBlend() {
        Gdx.gl.glDisable(Gdx.gl.GL_BLEND);
    }

    /**
     * Value 1 is a fixed red; other values cycle with value modulo 4. Value 2 gives 0.40 and value
     * 5 gives 0.30.
     */
    private static float tileRed(int value) {
        if (value == 1) {
            return 0.82f;
        }
        return 0.20f + (value % 4) * 0.10f;
    }

    /**
     * Other values cycle with (value + 1) modulo 3. Values 2 and 5 both give 0.22, value 3 gives
     * 0.30.
     */
    private static float tileGreen(int value) {
        if (value == 1) {
            return 0.26f;
        }
        return 0.22f + ((value + 1) % 3) * 0.08f;
    }

    /**
     * Other values cycle with (value + 2) modulo 4. Together with red and green, colours for
     * values above 1 repeat every 12, so values 2 and 14 look the same; value 2 gives 0.18 blue
     * and value 5 gives 0.39.
     */
    private static float tileBlue(int value) {
        if (value == 1) {
            return 0.18f;
        }
        return 0.18f + ((value + 2) % 4) * 0.07f;
    }
}
