/*
 * Computes the screen geometry of a centred minigame panel and answers hit tests against it.
 * computeLayout returns null when started is false; otherwise it scales a base panel size by mode,
 * fits it to the screen minus padding, centres it and builds a GameLayout holding the panel, two
 * buttons and board origins. GameLayout then derives each minigame's sizes on demand from the
 * panel width and height. Its hit tests turn a point into a cell index, mostly through hitCell,
 * and return -1 for a miss. Cell grids count row 0 as the row farthest from their origin y.
 */
package game.render;

public final class ScreenLayout2 {
  private ScreenLayout2() {}

  public static GameLayout computeLayout(
    boolean started,
    float pad,
    float baseWidth,
    float baseHeight,
    float baseCellSize,
    float baseCellGap,
    float innerGridSize,
    int mode,
    float screenWidth,
    float screenHeight
  ) {
    if (!started) {
      return null;
    }

    // Some modes enlarge the panel beyond its base size.
    float width = baseWidth;
    float height = baseHeight;
    // Mode 5 grows most: a 400 by 300 base becomes 780 by 705. Math.max keeps the base size
    // whenever the scaled value would be smaller.
    if (mode == 5) {
      width = Math.max(baseWidth, baseWidth * 1.95F);
      height = Math.max(baseHeight, baseHeight * 2.35F);
    } else if (mode == 3) {
      width = Math.max(baseWidth, baseWidth * 1.3F);
      height = Math.max(baseHeight, baseHeight * 1.42F);
    } else if (mode == 9) {
      width = Math.max(baseWidth, baseWidth * 1.18F);
      height = Math.max(baseHeight, baseHeight * 1.38F);
    } else if (mode == 10 || mode == 11 || mode == 12) {
      width = Math.max(baseWidth, baseWidth * 1.24F);
      height = Math.max(baseHeight, baseHeight * 1.32F);
    }

    // The panel never exceeds the screen less pad on each side; a 780-wide panel on an 800-wide
    // screen with pad 20 shrinks to 760, and left becomes 20.
    float panelWidth = Math.min(width, screenWidth - pad * 2.0F);
    float panelHeight = Math.min(height, screenHeight - pad * 2.0F);
    float left = (screenWidth - panelWidth) * 0.5F;
    float top = (screenHeight - panelHeight) * 0.5F;
    // Two 90 by 28 buttons sit 14 below the panel top, the first 16 in from the right edge and the
    // second 8 to its left; the constructor stores them as closeButton and resetButton.
    ScreenLayout2.Bounds firstButton =
      new ScreenLayout2.Bounds(left + panelWidth - 16.0F - 90.0F, top + 14.0F, 90.0F, 28.0F);
    ScreenLayout2.Bounds secondButton =
      new ScreenLayout2.Bounds(firstButton.x - 8.0F - 90.0F, top + 14.0F, 90.0F, 28.0F);
    float gridLeft = left + 20.0F;
    float gridTop = top + 68.0F;
    // targetX is where a run of three innerGridSize cells with two baseCellGap gaps must start so
    // that it ends 28 in from the panel's right edge.
    float rowWidth = left + panelWidth - 28.0F - (innerGridSize * 3.0F + baseCellGap * 2.0F);
    float rowHeight = top + 100.0F;
    // Mode 3 instead centres a four-wide board of enlarged slots: base cell 40 and gap 10 give
    // slots of 46 and gaps of 9, a 211-wide board, and the board and target rows both sit 76 below
    // top.
    if (mode == 3) {
      float slot = minCellSize(baseCellSize);
      float gap = minGap(baseCellGap);
      DoorMinigameLogic.gridSize();
      DoorMinigameLogic.gridSize();
      gridLeft = left + (panelWidth - (slot * 4.0F + gap * 3.0F)) * 0.5F;
      rowHeight = gridTop = top + 76.0F;
    }

    // The pad grid origin is 20 and 78 in from the panel corner; the base cell size and gap pass
    // through as tileSize and tileGap.
    return new GameLayout(
      left, top, panelWidth, panelHeight, firstButton, secondButton, gridLeft, gridTop, rowWidth, rowHeight,
      left + 20.0F, top + 78.0F, 40.0F, 10.0F, baseCellSize, baseCellGap, mode);
  }

  public static int hitCell(
    int x, int y, float originX, float originY, int cols, int rows, float cellSize, float gap) {
    // The bounding-box check rejects most misses before the scan, and a point inside a gap still
    // returns -1. Edges are inclusive, so with gap 0 a shared edge goes to the first cell scanned.
    // Example: three 40-wide cells with gap 10 from x 0 put x 55 in column 1.
    float totalW = cols * cellSize + (cols - 1) * gap;
    float totalH = rows * cellSize + (rows - 1) * gap;
    if (x < originX || x > originX + totalW || y < originY || y > originY + totalH) return -1;

    for (int row = 0; row < rows; ++row) {
      for (int col = 0; col < cols; ++col) {
        float cellLeft = originX + col * (cellSize + gap);
        float cellBottom = originY + (rows - 1 - row) * (cellSize + gap);
        if (x >= cellLeft && x <= cellLeft + cellSize && y >= cellBottom && y <= cellBottom + cellSize)
          return row * cols + col;
      }
    }

    return -1;
  }

  /**
   * Enlarged cell: 6 larger than the given size, never under 34.
   */
  static float minCellSize(float cellSize) {
    return Math.max(34.0F, cellSize + 6.0F);
  }

  /**
   * Shrunk gap: 1 smaller than the given gap, never under 4.
   */
  static float minGap(float gap) {
    return Math.max(4.0F, gap - 1.0F);
  }

  public static final class Bounds {
    public final float x;
    public final float y;
    public final float width;
    public final float height;

    Bounds(float x, float y, float width, float height) {
      this.x = x;
      this.y = y;
      this.width = width;
      this.height = height;
    }

    /**
     * Inclusive on all four edges.
     */
    public boolean contains(float px, float py) {
      return px >= this.x && px <= this.x + this.width && py >= this.y && py <= this.y + this.height;
    }
  }

  public static final class GameLayout {
    /**
     * Together these two tables place nine keys. slotX steps across by rowIndex, and slotY steps by
     * colIndex plus half a step per rowIndex. Both tables must keep the same length.
     */
    private static final int[] rowIndex =
      new int[] {0, 0, 0, 0, 1, 1, 1, 2, 2};
    private static final int[] colIndex =
      new int[] {0, 1, 2, 3, 0, 1, 2, 0, 1};
    public final float panelX;
    public final float panelY;
    public final float width;
    public final float panelHeight;
    public final ScreenLayout2.Bounds closeButton;
    public final ScreenLayout2.Bounds resetButton;
    public final float boardX;
    public final float boardY;
    public final float targetX;
    public final float targetY;
    /**
     * Origin of the 2x2 pad tested by hitPad2x2 and hitButtonGrid.
     */
    private float innerLeft;
    private float innerTop;
    /**
     * Set to 40 and 10 by the constructor; the pad tests, fieldWidth and bitGap derive from them.
     */
    private float cellSize;
    private float cellGap;
    private final int variant;
    /**
     * The base cell size and gap from computeLayout; most board metrics enlarge or shrink these
     * rather than use them directly.
     */
    final float tileSize;
    final float tileGap;

    GameLayout(
      float left,
      float top,
      float width,
      float height,
      ScreenLayout2.Bounds leftPanel,
      ScreenLayout2.Bounds rightPanel,
      float gridLeft,
      float gridTop,
      float rowWidth,
      float rowHeight,
      float innerLeft,
      float innerTop,
      float cellSize,
      float cellGap,
      float tileSize,
      float tileGap,
      int variant) {
      this.panelX = left;
      this.panelY = top;
      this.width = width;
      this.panelHeight = height;
      this.closeButton = leftPanel;
      this.resetButton = rightPanel;
      this.boardX = gridLeft;
      this.boardY = gridTop;
      this.targetX = rowWidth;
      this.targetY = rowHeight;
      this.innerLeft = innerLeft;
      this.innerTop = innerTop;
      this.cellSize = 40.0F;
      this.cellGap = 10.0F;
      this.tileSize = tileSize;
      this.tileGap = tileGap;
      this.variant = variant;
    }

    /**
     * Inclusive test against the panel rectangle.
     */
    public boolean contains(int x, int y) {
      return x >= this.panelX && x <= this.panelX + this.width && y >= this.panelY && y <= this.panelY + this.panelHeight;
    }

    /**
     * The grid is square, so the width total also bounds the height. Row 0 is farthest from
     * boardY.
     */
    public int hitGrid3x3(int x, int y) {
      float totalW = this.tileSize * 3.0F + this.tileGap * 2.0F;
      if (x < this.boardX || x > this.boardX + totalW || y < this.boardY || y > this.boardY + totalW)
        return -1;

      for (int row = 0; row < 3; ++row) {
        for (int col = 0; col < 3; ++col) {
          float cellLeft = this.boardX + col * (this.tileSize + this.tileGap);
          float cellBottom = this.boardY + (2 - row) * (this.tileSize + this.tileGap);
          if (x >= cellLeft && x <= cellLeft + this.tileSize && y >= cellBottom && y <= cellBottom + this.tileSize) {
            return row * 3 + col;
          }
        }
      }

      return -1;
    }

    /**
     * Enlarged slot size and gap of the mode 3 board, the same values computeLayout used to centre
     * it.
     */
    public float slotWidth() {
      return ScreenLayout2.minCellSize(this.tileSize);
    }

    public float slotHeight() {
      return ScreenLayout2.minGap(this.tileGap);
    }

    /**
     * Span of count enlarged slots with gaps between them; tileSize 40 and gap 10 give 211 for 4,
     * and 0 for 0 because the gap count never goes negative.
     */
    public float boardSize(int count) {
      return count * ScreenLayout2.minCellSize(this.tileSize) + Math.max(0, count - 1) * ScreenLayout2.minGap(this.tileGap);
    }

    /**
     * Hit test on a size by size board of enlarged slots at the board origin, so it lines up with
     * boardSize.
     */
    public int tileAt(int x, int y, int size) {
      return ScreenLayout2.hitCell(x, y, this.boardX, this.boardY, size, size,
        ScreenLayout2.minCellSize(this.tileSize), ScreenLayout2.minGap(this.tileGap));
    }

    private int hitPad2x2(int x, int y) {
      // With cells of 40 and gaps of 10 the pad spans 90 each way, and the index is row * 2 + col.
      float gridW = this.cellSize * 2.0F + this.cellGap;
      float gridH = this.cellSize * 2.0F + this.cellGap;
      if (x < this.innerLeft || x > this.innerLeft + gridW || y < this.innerTop || y > this.innerTop + gridH)
        return -1;

      for (int row = 0; row < 2; ++row) {
        for (int col = 0; col < 2; ++col) {
          float cellLeft = this.innerLeft + col * (this.cellSize + this.cellGap);
          float cellBottom = this.innerTop + (1 - row) * (this.cellSize + this.cellGap);
          if (x >= cellLeft && x <= cellLeft + this.cellSize && y >= cellBottom && y <= cellBottom + this.cellSize)
            return row * 2 + col;
        }
      }

      return -1;
    }

    /**
     * Same 2x2 test as hitPad2x2, applied to xs and ys.
     */
    private int hitButtonGrid(int xs, int ys, int x, int y) {
      float gridW = this.cellSize * 2.0F + this.cellGap;
      float gridH = this.cellSize * 2.0F + this.cellGap;
      if (xs < this.innerLeft || xs > this.innerLeft + gridW || ys < this.innerTop || ys > this.innerTop + gridH)
        return -1;

      for (int row = 0; row < 2; ++row) {
        for (int col = 0; col < 2; ++col) {
          float cellLeft = this.innerLeft + col * (this.cellSize + this.cellGap);
          float cellBottom = this.innerTop + (1 - row) * (this.cellSize + this.cellGap);
          if (xs >= cellLeft && xs <= cellLeft + this.cellSize && ys >= cellBottom && ys <= cellBottom + this.cellSize)
            return row * 2 + col;
        }
      }

      return -1;
    }

    /**
     * With cellSize 40 a field is 30 wide, at the top of the 20 to 30 clamp.
     */
    public float fieldWidth() {
      return Math.max(20.0F, Math.min(30.0F, this.cellSize - 10.0F));
    }

    /**
     * With cellGap 10 this is 6.
     */
    public float bitGap() {
      return Math.max(4.0F, this.cellGap - 4.0F);
    }

    /**
     * Eight fields are preceded by one field-sized marker and a marker-sized gap, and the whole
     * group is centred. The result is the x of the first field. Example: field 30, gap 6 and
     * marker 8 give a 320-wide group, so the first field sits at panelX + (width - 320) / 2 + 38.
     */
    public float bitStartX() {
      float slotsTotal = this.fieldWidth() * 8.0F + this.bitGap() * 7.0F;
      float totalWithMarker = this.fieldWidth() + this.markerSize() + slotsTotal;
      float startLeft = this.panelX + (this.width - totalWithMarker) * 0.5F;
      return startLeft + this.fieldWidth() + this.markerSize();
    }

    /**
     * Top of the bit row, the same y that bitIndexAt tests.
     */
    public float startY() {
      return this.panelY + 96.0F;
    }

    /**
     * One row of eight fields, so the result is 0 to 7, or -1.
     */
    public int bitIndexAt(int x, int y) {
      return ScreenLayout2.hitCell(x, y, this.bitStartX(), this.panelY + 96.0F, 8, 1, this.fieldWidth(), this.bitGap());
    }

    /**
     * Two inset areas below the header; their heights never drop under 80 and 86 on short panels.
     */
    public ScreenLayout2.Bounds crateArea() {
      return new ScreenLayout2.Bounds(this.panelX + 18.0F, this.panelY + 58.0F, this.width - 36.0F, Math.max(80.0F, this.panelHeight - 146.0F));
    }

    public ScreenLayout2.Bounds controlArea() {
      return new ScreenLayout2.Bounds(this.panelX + 20.0F, this.panelY + 58.0F, this.width - 40.0F, Math.max(86.0F, this.panelHeight - 142.0F));
    }

    private float innerWidth() {
      return this.fieldWidth();
    }

    /**
     * size equals fieldWidth, so the centring term is zero and the row sits at panelY + 96.
     */
    private float rowY() {
      float size = this.fieldWidth();
      return this.panelY + 96.0F + (this.fieldWidth() - size) * 0.5F;
    }

    /**
     * The marker's left edge is exactly the centred group start computed in bitStartX().
     */
    public ScreenLayout2.Bounds signToggle() {
      float size = this.fieldWidth();
      float markerX = this.bitStartX() - size - this.markerSize();
      return new ScreenLayout2.Bounds(markerX, this.rowY(), size, size);
    }

    /**
     * With bitGap 6 this is 8, the marker width used in the bitStartX example.
     */
    private float markerSize() {
      return Math.max(8.0F, this.bitGap() + 2.0F);
    }

    /**
     * 12% of panel width held between 42 and 56; width 400 gives 48, and then a gap of 13.44.
     */
    public float cellWidth() {
      return Math.max(42.0F, Math.min(56.0F, this.width * 0.12F));
    }

    public float cellGapSize() {
      return Math.max(10.0F, Math.min(18.0F, this.cellWidth() * 0.28F));
    }

    public float tumblerX() {
      // At least one column is laid out even when columnCount reports zero.
      int count = Math.max(1, DoorMinigameLogic.columnCount());
      float totalW = count * this.cellWidth() + (count - 1) * this.cellGapSize();
      return this.panelX + (this.width - totalW) * 0.5F;
    }

    /**
     * Centres one cell in the band from panelY + 74 to 88 above the bottom. If the band is shorter
     * than a cell, the cell starts at the band top.
     */
    public float tumblerY() {
      float groupTop = this.panelY + 74.0F;
      float groupBottom = this.panelY + this.panelHeight - 88.0F;
      return groupTop + (Math.max(this.cellWidth(), groupBottom - groupTop) - this.cellWidth()) * 0.5F;
    }

    /**
     * One row of tumbler cells, one per column.
     */
    public int hitRow(int x, int y) {
      return ScreenLayout2.hitCell(
        x, y, this.tumblerX(), this.tumblerY(), Math.max(1, DoorMinigameLogic.columnCount()), 1, this.cellWidth(), this.cellGapSize());
    }

    /**
     * Shrunk cell and gap of the 6x6 grid; cell 40 and gap 10 give 30 and 7, a 215-wide grid
     * centred by gridX.
     */
    public static float innerSize(float cellSize) {
      return Math.max(16.0F, cellSize - 10.0F);
    }

    public static float innerGap(float cellGap) {
      return Math.max(2.0F, cellGap - 3.0F);
    }

    public float gridX(float cellSize, float cellGap) {
      float totalW = innerSize(cellSize) * 6.0F + innerGap(cellGap) * 5.0F;
      return this.panelX + (this.width - totalW) * 0.5F;
    }

    /**
     * Same centring as tumblerY, but the band runs from panelY + 62 to 44 above the bottom and holds
     * a 6x6 grid.
     */
    public float gridY(float cellSize, float cellGap) {
      float groupTop = this.panelY + 62.0F;
      float groupBottom = this.panelY + this.panelHeight - 44.0F;
      float totalH = innerSize(cellSize) * 6.0F + innerGap(cellGap) * 5.0F;
      return groupTop + (Math.max(totalH, groupBottom - groupTop) - totalH) * 0.5F;
    }

    public int hitGrid6(int x, int y, float cellSize, float cellGap) {
      float size = innerSize(cellSize);
      float gap = innerGap(cellGap);
      return ScreenLayout2.hitCell(x, y, this.gridX(cellSize, cellGap), this.gridY(cellSize, cellGap), 6, 6, size, gap);
    }

    /**
     * The button is the smaller of 6% of width and 8.2% of panelHeight, held between 32 and 48. A
     * 600x500 panel gives 36.
     */
    public float buttonSize() {
      return Math.max(32.0F, Math.min(48.0F, Math.min(this.width * 0.06F, this.panelHeight * 0.082F)));
    }

    /**
     * 9.2% of width held between 48 and 82; width 600 gives 55.2.
     */
    private float tileGapSize() {
      return Math.max(48.0F, Math.min(82.0F, this.width * 0.092F));
    }

    /**
     * For the 600x500 panel the key is 18, the key height 30 (the floor, above 26.1), the spacer
     * 42 (the floor, above 37.8) and the tile border 10.8.
     */
    public float keySize() {
      return Math.max(18.0F, this.buttonSize() * 0.5F);
    }

    private float keyHeight() {
      return Math.max(30.0F, this.keySize() * 1.45F);
    }

    private float spacerWidth() {
      return Math.max(42.0F, this.buttonSize() * 1.05F);
    }

    private static float baseOffset() {
      return 0.0F;
    }

    private float tileBorder() {
      return Math.max(10.0F, this.buttonSize() * 0.3F);
    }

    private float gridWidth() {
      return this.buttonSize() * 3.0F + this.tileGapSize() * 2.0F;
    }

    /**
     * The keyboard row runs key, spacer, three-button grid, spacer, key, tall key, offset and key;
     * the result skips the first key and spacer, so it is the grid's left edge. For the 600x500
     * panel the row is 386.4 wide and the grid starts at panelX + 166.8. The group never starts
     * closer than 18 to the panel's left.
     */
    private float keyboardStartX() {
      float key = this.keySize();
      float keyTall = this.keyHeight();
      float spacer = this.spacerWidth();
      float offset = baseOffset();
      float kbWidth = key + spacer + this.gridWidth() + spacer + key + keyTall + offset + key;
      return this.panelX + Math.max(18.0F, (this.width - kbWidth) * 0.5F) + key + spacer;
    }

    public float slotX(int index) {
      // floorMod wraps any index into the nine slots, so -1 reads slot 8. The stride is button
      // plus tile gap, 91.2 for the example panel.
      int slot = Math.floorMod(index, rowIndex.length);
      float stride = this.buttonSize() + this.tileGapSize();
      return this.keyboardStartX() + rowIndex[slot] * stride;
    }

    public float slotY(int index) {
      int slot = Math.floorMod(index, colIndex.length);
      float yRatio = colIndex[slot];
      float xRatio = rowIndex[slot];
      float anchor = this.rowBaseY(0);
      // Subtracting half a button turns the centre into the square's low-y edge, which slotAt
      // tests from. For slot 0 on the 600x500 panel at panelY 0 the step is 46.8 and the anchor
      // 382.5, so y = 382.5 - 23.4 - 18 = 341.1.
      float y = anchor - (yRatio + 0.5F + xRatio * 0.5F) * this.stepHeight();
      return y - this.buttonSize() * 0.5F;
    }

    public int slotAt(int x, int y) {
      float size = this.buttonSize();
      // Only the first dialCount slots are tested, capped at the table length; where squares
      // overlap, the lowest index wins.
      int count = Math.min(DoorMinigameLogic.dialCount(), Math.min(rowIndex.length, colIndex.length));
      for (int i = 0; i < count; ++i) {
        float dx = this.slotX(i);
        float dy = this.slotY(i);
        if (x >= dx && x <= dx + size && y >= dy && y <= dy + size) {
          return i;
        }
      }

      return -1;
    }

    public float tileExtent() {
      return this.buttonSize();
    }

    /**
     * 1.4% of width held between 8 and 16.
     */
    public float tileMargin() {
      return Math.max(8.0F, Math.min(16.0F, this.width * 0.014F));
    }

    /**
     * Centres six buttons with margins, never closer than 18 to the panel's left.
     */
    public float rowX() {
      float totalW = this.buttonSize() * 6.0F + this.tileMargin() * 5.0F;
      return this.panelX + Math.max(18.0F, (this.width - totalW) * 0.5F);
    }

    public float topRowY() {
      return this.panelY + 72.0F;
    }

    /**
     * One row of six gates at topRowY.
     */
    public int libraryGateAt(int x, int y) {
      return ScreenLayout2.hitCell(x, y, this.rowX(), this.panelY + 72.0F, 6, 1, this.buttonSize(), this.tileMargin());
    }

    /**
     * Left edge of the keyboard group, one spacer and one key left of the grid.
     */
    public float inputColumnX() {
      return this.keyboardStartX() - this.spacerWidth() - this.keySize();
    }

    /**
     * Just right of the grid and its spacer; targetColumnX adds a key and a tall key beyond it.
     */
    public float outputColumnX() {
      return this.keyboardStartX() + this.gridWidth() + this.spacerWidth();
    }

    public float targetColumnX() {
      return this.outputColumnX() + this.keySize() + this.keyHeight() + baseOffset();
    }

    /**
     * step is clamped to 0..4, and the key is centred on that row's base line.
     */
    public float inputRowY(int step) {
      int slot = Math.max(0, Math.min(4, step));
      float offset = this.keySize();
      return this.rowBaseY(slot) - offset * 0.5F;
    }

    /**
     * Clamped to 0..1, so only slots 7 and 8 on rowIndex 2 are read, and a key-sized square is
     * centred inside that slot's button.
     */
    public float outputRowY(int step) {
      int slot = Math.max(0, Math.min(1, step));
      float innerScale = this.keySize();
      float scale = this.buttonSize();
      return this.slotY(7 + slot) + (scale - innerScale) * 0.5F;
    }

    /**
     * rowBaseY(4) lies four steps lower in y than rowBaseY(0), so circuitBottom is the smaller
     * value; the span covers rows 0 to 4 plus half a key at each end.
     */
    public float circuitTop() {
      return this.rowBaseY(0) + this.keySize() * 0.5F;
    }

    public float circuitBottom() {
      return this.rowBaseY(4) - this.keySize() * 0.5F;
    }

    /**
     * Backdrop for the gate row: it reaches 14 past the row on each side, starts 12 before topRowY
     * and is a button plus 34 tall.
     */
    public float libraryPanelX() {
      float pad = 14.0F;
      return this.rowX() - pad;
    }

    public float libraryPanelY() {
      float topOffset = 12.0F;
      return this.topRowY() - topOffset;
    }

    public float libraryPanelWidth() {
      float pad = 14.0F;
      return this.buttonSize() * 6.0F + this.tileMargin() * 5.0F + pad * 2.0F;
    }

    public float libraryPanelHeight() {
      return this.buttonSize() + 34.0F;
    }

    private float rowBaseY(int i) {
      // The bottom band is 23.5% of panelHeight, held between 104 and 138; a panelHeight of 500
      // gives 117.5. Each i moves one step height up from there.
      float bottomRatio = Math.max(104.0F, Math.min(138.0F, this.panelHeight * 0.235F));
      float bottom = this.panelY + this.panelHeight - bottomRatio;
      return bottom - i * this.stepHeight();
    }

    /**
     * Vertical spacing of rows and slots, 46.8 for the 600x500 panel.
     */
    private float stepHeight() {
      return this.buttonSize() + this.tileBorder();
    }

    private boolean isFullMode() {
      return this.variant == 5;
    }
  }
}
