/*
 * Computes slot capacities and screen placement for inventory panels opened on a game object. Each
 * build method converts the object's world position to screen pixels by multiplying by zoom and
 * subtracting the view's lower-left corner (camera centre minus half the view). It then places the
 * panel right of and above the object, keeps it inside a 4-pixel screen margin, and flips it below
 * the object when it would overflow the top. The grid variant sizes its panel from columns and
 * rows, while the wide and item variants use fixed sizes and return explicit per-slot positions.
 */
package game.render;

public final class LayoutUtils {
  private LayoutUtils() {
  }

  /**
   * The result depends only on obj: a loot chest at depth 20 gets 4 slots, and every other object,
   * including null, gets 16.
   */
  public static int getSlotCapacity(GameObject obj, int craftingSize, int furnaceSize, int loomSize) {
    if (obj == null) {
      return Math.max(1, 16);
    }
    if (obj.kind == EntityType.LOOT_CHEST && obj.depth == 20) {
      return Math.max(1, 4);
    }
    return Math.max(1, 16);
  }

  /**
   * Uses the same rule as getSlotCapacity for the compact view: 2 slots for a depth-20 loot chest,
   * otherwise 4.
   */
  public static int getCompactSlotCapacity(GameObject obj, int craftingSize, int furnaceSize, int loomSize) {
    if (obj == null) {
      return Math.max(1, 4);
    }
    if (obj.kind == EntityType.LOOT_CHEST && obj.depth == 20) {
      return Math.max(1, 2);
    }
    return Math.max(1, 4);
  }

  /**
   * Ceiling division with both inputs raised to at least 1, so the result is never below 1. For
   * example, 10 and 4 give (10 + 3) / 4 = 3, and 0 and 4 give 1.
   */
  public static int ceilDiv(int value, int divisor) {
    int safeDivisor = Math.max(1, divisor);
    int safeValue = Math.max(1, value);
    return Math.max(1, (safeValue + safeDivisor - 1) / safeDivisor);
  }

  /**
   * Returns the same array when its length already matches. Otherwise it copies the leading items
   * into a new array, dropping extras when shrinking and leaving trailing nulls when growing; a
   * length below 1 becomes 1.
   */
  public static ItemStack[] resizeArray(ItemStack[] items, int length) {
    int safeLength = Math.max(1, length);
    if (items == null) {
      return new ItemStack[safeLength];
    }
    if (items.length == safeLength) {
      return items;
    }
    ItemStack[] resized = new ItemStack[safeLength];
    System.arraycopy(items, 0, resized, 0, Math.min(items.length, resized.length));
    return resized;
  }

  public static SlotGrid buildPanelLayout(
      GameObject obj,
      int columns,
      int rows,
      int slotCount,
      boolean showHotbar,
      float slotSize,
      float slotPad,
      float outerPad,
      float headerH,
      float hotbarGap,
      float hotbarH,
      float dragIconSize,
      float tabY,
      float invButtonSize,
      float zoom,
      float cameraCx,
      float cameraCy,
      float viewW,
      float viewH,
      float sw,
      float sh) {
    if (obj == null) {
      return null;
    }
    // Fixed metrics: 60px slots, 5px gaps, 10px padding, 22px header.
    float gridW = columns * 60f + Math.max(0, columns - 1) * 5f;
    float gridH = rows * 60f + Math.max(0, rows - 1) * 5f;
    float panelW = gridW + 20f;
    // The 42 covers the 22px header plus top and bottom padding, and a hotbar adds 80 instead of
    // 32. Three rows with a hotbar give 190 + 42 + 80 = 312.
    float panelH = gridH + 42f + (showHotbar ? 80f : 32f);
    // With this origin subtracted, screen y grows upward, which is why "above the object" adds the
    // object's height.
    float tileOriginX = cameraCx - viewW * 0.5f;
    float tileOriginY = cameraCy - viewH * 0.5f;
    float tableScreenX = (obj.x * zoom) - tileOriginX;
    float tableScreenY = (obj.y * zoom) - tileOriginY;
    float tableWidthPx = obj.width * zoom;
    float tableHeightPx = obj.height * zoom;
    // Place the panel beside the object, kept on screen; flip above it when it would overflow.
    float panelX = tableScreenX + tableWidthPx * 0.55f + 10f;
    float panelY = tableScreenY + tableHeightPx + 10f;
    float maxX = sw - panelW - 4f;
    float maxY = sh - panelH - 4f;
    if (panelX > maxX) panelX = maxX;
    if (panelX < 4f) panelX = 4f;
    // The flip puts the panel's top edge 10px under the object's base. The floor at 4 still wins
    // if that is also off screen.
    if (panelY > maxY) panelY = tableScreenY - panelH - 10f;
    if (panelY < 4f) panelY = 4f;
    return new SlotGrid(panelX, panelY, panelW, panelH, 60f, 5f, columns, rows, slotCount,
        10f, 22f);
  }

  public static SlotGrid buildWidePanelLayout(
      GameObject obj,
      int slotCount,
      float slotSize,
      float slotPad,
      float outerPad,
      float headerH,
      float hotbarH,
      float dragIconSize,
      float zoom,
      float cameraCx,
      float cameraCy,
      float viewW,
      float viewH,
      float sw,
      float sh) {
    if (obj == null) {
      return null;
    }
    float kitHeaderH = Math.max(8f, 10f);
    float kitRowH = Math.max(16f, 15f);
    // kitHeaderH is 10 and kitRowH is 16, so the height is 10 + 42 + 60 + 16 + 60 = 188: two slot
    // rows with a title row between them.
    float panelH = kitHeaderH + 42f + 60f + kitRowH + 60f;
    float tileOriginX = cameraCx - viewW * 0.5f;
    float tileOriginY = cameraCy - viewH * 0.5f;
    float tableScreenX = (obj.x * zoom) - tileOriginX;
    float tableScreenY = (obj.y * zoom) - tileOriginY;
    float tableWidthPx = obj.width * zoom;
    float tableHeightPx = obj.height * zoom;
    float panelW = 155f;
    float panelX = tableScreenX + tableWidthPx * 0.55f + 10f;
    float panelY = tableScreenY + tableHeightPx + 10f;
    float maxX = sw - panelW - 4f;
    float maxY = sh - panelH - 4f;
    if (panelX > maxX) panelX = maxX;
    if (panelX < 4f) panelX = 4f;
    if (panelY > maxY) panelY = tableScreenY - panelH - 10f;
    if (panelY < 4f) panelY = 4f;

    // Top slot row: panelY + 188 - 10 - 22 - 10 - 60 = panelY + 86, and craftBottomY below works
    // out to panelY + 10.
    float contentY = panelY + panelH - 10f - 22f - kitHeaderH - 60f;

    float craftTopY = contentY + Math.max(6f, 14.4f);
    float craftBottomY = contentY - kitRowH - 60f;

    float craftInput0X = panelX + 10f;
    // The second input sits 10px in from the right edge, at panelX + 85. The output at panelX +
    // 47.5 is centred, since (155 - 60) / 2 = 47.5.
    float craftInput1X = panelX + 155f - 10f - 60f;
    float craftOutX = panelX + 47.5f;
    float craftOutY = craftBottomY;

    // The arrays have at least three entries even when slotCount is smaller, and every slot past
    // the third is stacked on the output position.
    float[] slotsX = new float[Math.max(3, slotCount)];
    float[] slotsY = new float[Math.max(3, slotCount)];

    slotsX[0] = craftInput0X;
    slotsY[0] = craftTopY;
    slotsX[1] = craftInput1X;
    slotsY[1] = craftTopY;
    slotsX[2] = craftOutX;
    slotsY[2] = craftOutY;
    for (int i = 3; i < slotsX.length; i++) {
      slotsX[i] = craftOutX;
      slotsY[i] = craftOutY;
    }

    float kitTitleH = Math.max(8f, 9.599999f);
    float trophyW = Math.max(62.999996f, 123f);

    // Title centered in the panel, between the two slot rows.
    float trophyTitleX = panelX + (155f - trophyW) * 0.5f;
    // With a 16px row and a 9.6px title, the title is inset 3.2px above the output row, landing at
    // panelY + 73.2.
    float trophyTitleY = craftOutY + 60f + (kitRowH - kitTitleH) * 0.5f;

    // Label centered under the second input slot.
    float bonusLabelH = Math.max(6f, 7.7999997f);
    float bonusLabelW = Math.max(55.2f, 24f);

    float bonusLabelX = craftInput1X + (60f - bonusLabelW) * 0.5f;
    // The label sits 4px below the top row, and its 55.2px width is centred on the 60px input,
    // 2.4px in from the input's left edge.
    float bonusLabelY = craftTopY - bonusLabelH - Math.max(4f, 4f);

    return new SlotGrid(panelX, panelY, panelW, panelH, 60f, 5f, 2, 2, Math.max(1, slotCount),
        10f, 22f, slotsX, slotsY,
        trophyTitleX, trophyTitleY, trophyW, kitTitleH,
        bonusLabelX, bonusLabelY, bonusLabelW, bonusLabelH);
  }

  public static SlotGrid buildItemLayout(
      GameObject obj,
      int handCount,
      float slotSize,
      float slotPad,
      float outerPad,
      float headerH,
      float hotbarH,
      float dragIconSize,
      float zoom,
      float cameraCx,
      float cameraCy,
      float viewW,
      float viewH,
      float sw,
      float sh) {
    if (obj == null) {
      return null;
    }

    // Five or more hand slots use a 2-2-1 arrangement, and fewer use 2-1.
    if (handCount >= 5) {
      float itemHeaderH = Math.max(8f, 7.5f);
      float itemSlotPad = Math.max(6f, 10f);
      float itemRowPad = Math.max(6.75f, 9f);
      float itemPanelW = itemSlotPad + 140f + Math.max(54f, 44f);
      // The panel is 10 + 140 + 54 = 204px wide and 8 + 42 + 180 + 18 = 248px tall.
      float panelH = itemHeaderH + 42f + 180f + itemRowPad * 2f;

      float tileOriginX = cameraCx - viewW * 0.5f;
      float tileOriginY = cameraCy - viewH * 0.5f;
      float tableScreenX = (obj.x * zoom) - tileOriginX;
      float tableScreenY = (obj.y * zoom) - tileOriginY;
      float tableWidthPx = obj.width * zoom;
      float tableHeightPx = obj.height * zoom;

      float panelX = tableScreenX + tableWidthPx * 0.55f + 10f;
      float panelY = tableScreenY + tableHeightPx + 10f;
      float maxX = sw - itemPanelW - 4f;
      float maxY = sh - panelH - 4f;
      if (panelX > maxX) panelX = maxX;
      if (panelX < 4f) panelX = 4f;
      if (panelY > maxY) panelY = tableScreenY - panelH - 10f;
      if (panelY < 4f) panelY = 4f;

      float contentY = panelY + panelH - 10f - 22f - itemHeaderH - 60f;
      float baseX = panelX + 10f + Math.max(21.6f, 14f);
      float rightX = baseX + 60f + itemSlotPad;
      // Rows step down by 69px (a 60px slot plus 9px of padding), so the bottom row lands at
      // panelY + 10, its slot centred 35px right of baseX.
      float midRowY = contentY - (itemRowPad + 60f);
      float centerX = baseX + (rightX - baseX) * 0.5f;
      float bottomY = midRowY - (itemRowPad + 60f);

      float[] slotsX = new float[Math.max(5, handCount)];
      float[] slotsY = new float[Math.max(5, handCount)];
      slotsX[0] = baseX; slotsY[0] = contentY;
      slotsX[1] = rightX; slotsY[1] = contentY;
      slotsX[2] = baseX; slotsY[2] = midRowY;
      slotsX[3] = rightX; slotsY[3] = midRowY;
      slotsX[4] = centerX; slotsY[4] = bottomY;
      for (int i = 5; i < slotsX.length; i++) {
        slotsX[i] = centerX;
        slotsY[i] = bottomY;
      }

      // The two label boxes get -1 positions and zero sizes, whereas the wide layout fills them
      // in.
      return new SlotGrid(panelX, panelY, itemPanelW, panelH, 60f, 5f, 2, 3, Math.max(1, handCount),
          10f, 22f, slotsX, slotsY,
          -1f, -1f, 0f, 0f,
          -1f, -1f, 0f, 0f);
    }

    float itemHeaderH = Math.max(8f, 8f);
    float itemSlotPad = Math.max(7.25f, 12f);
    float itemRowPad = Math.max(7.5f, 10f);
    float itemPanelW = itemSlotPad + 140f + Math.max(51.600002f, 44f);
    // The panel is 12 + 140 + 51.6 = 203.6px wide and 8 + 42 + 120 + 10 = 180px tall.
    float panelH = itemHeaderH + 42f + 120f + itemRowPad;

    float tileOriginX = cameraCx - viewW * 0.5f;
    float tileOriginY = cameraCy - viewH * 0.5f;
    float tableScreenX = (obj.x * zoom) - tileOriginX;
    float tableScreenY = (obj.y * zoom) - tileOriginY;
    float tableWidthPx = obj.width * zoom;
    float tableHeightPx = obj.height * zoom;

    float panelX = tableScreenX + tableWidthPx * 0.55f + 10f;
    float panelY = tableScreenY + tableHeightPx + 10f;
    float maxX = sw - itemPanelW - 4f;
    float maxY = sh - panelH - 4f;
    if (panelX > maxX) panelX = maxX;
    if (panelX < 4f) panelX = 4f;
    if (panelY > maxY) panelY = tableScreenY - panelH - 10f;
    if (panelY < 4f) panelY = 4f;

    float contentY = panelY + panelH - 10f - 22f - itemHeaderH - 60f;
    float baseX = panelX + 10f + Math.max(25.199999f, 18f);
    float rightX = baseX + 60f + itemSlotPad;
    float centerX = baseX + (rightX - baseX) * 0.5f;
    // The tray row is 70px below the top row, at panelY + 10, and its slot is centred 36px right
    // of baseX.
    float trayY = contentY - (itemRowPad + 60f);

    float[] slotsX = new float[Math.max(3, handCount)];
    float[] slotsY = new float[Math.max(3, handCount)];
    slotsX[0] = baseX; slotsY[0] = contentY;
    slotsX[1] = rightX; slotsY[1] = contentY;
    slotsX[2] = centerX; slotsY[2] = trayY;
    for (int i = 3; i < slotsX.length; i++) {
      slotsX[i] = centerX;
      slotsY[i] = trayY;
    }

    return new SlotGrid(panelX, panelY, itemPanelW, panelH, 60f, 5f, 2, 2, Math.max(1, handCount),
        10f, 22f, slotsX, slotsY,
        -1f, -1f, 0f, 0f,
        -1f, -1f, 0f, 0f);
  }
}
