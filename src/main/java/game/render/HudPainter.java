/*
 * Draws a game HUD with libGDX: a dark anchor panel with stacked status bars, item slot grids with
 * count labels, a hover tooltip box and a popup, each split into fill, outline and text passes.
 * Every status-bar pass walks the rows in the same order (oxygen, health, xp, vehicle, ammo, fuel)
 * and numbers only the shown rows through layoutBar, so fills, outlines and labels land on the
 * same rectangles. Apart from drawPopupRaw, the drawing methods call rect or draw without begin or
 * end, so the caller must have the ShapeRenderer or SpriteBatch running in the right shape type.
 * The tooltip methods unpack a TooltipContent into private raw methods, and fireCallback runs the
 * Runnable given to the constructor.
 */
package game.render;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

import java.util.List;
import java.util.function.Function;
import java.util.function.IntFunction;

/**
 * Draws HUD panels, status bars, slot grids and tooltips with {@link ShapeRenderer} and
 * {@link SpriteBatch}.
 */
public final class HudPainter {
  /**
   * Vertical space between the anchor panel's top edge and the first status bar, shared by
   * layoutBar and statusBarsTop so both compute the same stack.
   */
  private static final float GAP = 6f;
  /**
   * Outer height of one status bar; BarLayout derives the inner track as 4 less, leaving a 2-unit
   * frame above and below.
   */
  private static final float ROW_HEIGHT = 15f;
  /**
   * Distance from one bar's bottom to the next bar's bottom, so 3 units of space separate rows
   * that are each 15 tall.
   */
  private static final float ROW_STEP = 18f;

  /**
   * drawSlotGrid calls this only for a slot that holds a non-null stack, passing a square inset by
   * 2 on each side of the cell.
   */
  @FunctionalInterface
  public interface SlotDrawer {
    /** Draw an item in the given slot rectangle. */
    void draw(float x, float y, float size, ItemStack stack);
  }

  /**
   * Rectangles for one status row: the outer frame and the inner track inset by 2 on every side,
   * with heights fixed from ROW_HEIGHT rather than passed in.
   */
  static final class BarLayout {
    final float outerX;
    final float outerY;
    final float outerWidth;
    final float outerHeight;
    final float innerX;
    final float innerY;
    final float innerWidth;
    final float innerHeight;

    BarLayout(float outerX, float outerY, float outerWidth, float innerX, float innerY,
        float innerWidth) {
      this.outerX = outerX;
      this.outerY = outerY;
      this.outerWidth = outerWidth;
      this.outerHeight = ROW_HEIGHT;
      this.innerX = innerX;
      this.innerY = innerY;
      this.innerWidth = innerWidth;
      this.innerHeight = ROW_HEIGHT - 4f;
    }
  }

  /**
   * Keeps a ratio inside 0..1 before it scales a bar width or a colour, e.g. 1.3 becomes 1 and
   * -0.2 becomes 0.
   */
  private static float clamp01(float value) {
    return Math.max(0f, Math.min(1f, value));
  }

  /**
   * Places bar row index above the anchor, centred horizontally, at least 112 wide or else 78% of
   * the anchor width. For an anchor at x 10, y 20, width 200, height 80 and index 1: width 156, x
   * 32, y 20+80+6+18 = 124, and the inner track starts at 34,126 with width 152.
   */
  private static BarLayout layoutBar(Anchor anchor, int index) {
    float width = Math.max(112f, anchor.width * 0.78f);
    float x = anchor.x + (anchor.width - width) * 0.5f;
    // A negative index is treated as 0, so it never places a row inside the anchor.
    float y = anchor.y + anchor.height + GAP + Math.max(0, index) * ROW_STEP;
    return new BarLayout(x, y, width, x + 2f, y + 2f, width - 4f);
  }

  /**
   * Top edge of the stack of status bars above the anchor, or the anchor's top edge when no bar
   * is shown.
   */
  public static float statusBarsTop(Anchor anchor, boolean showOxygen, VehicleReports.Status status) {
    // With no anchor there is no stack to measure, so zero is returned instead of an edge.
    if (anchor == null) {
      return 0f;
    }
    // Counts exactly the flags drawStatusBars passes as row visibility (oxygen, pressure, safe
    // depth, health, ammo, fuel); the alert flags add no rows.
    int count = showOxygen ? 1 : 0;
    if (status != null) {
      count += (status.showPressure ? 1 : 0)
          + (status.showSafeDepth ? 1 : 0)
          + (status.showHealth ? 1 : 0)
          + (status.showAmmo ? 1 : 0)
          + (status.showFuel ? 1 : 0);
    }
    if (count == 0) {
      return anchor.y + anchor.height;
    }
    // The top of the last row, matching layoutBar at index count - 1 plus ROW_HEIGHT. For an
    // anchor with y 20 and height 80 and three bars: 20+80+6+2*18+15 = 157.
    return anchor.y + anchor.height + GAP + (count - 1) * ROW_STEP + ROW_HEIGHT;
  }

  /**
   * Runs the stored callback, doing nothing when the constructor received null.
   */
  public final void fireCallback() {
    if (callback == null) {
      return;
    }
    callback.run();
  }

  /** Draw the tooltip box, title panel and slot panel backgrounds. */
  public final void drawListBox(ShapeRenderer renderer, float fill, int hex, TooltipContent content) {
    // A null content draws nothing; the same guard opens each tooltip method below.
    if (content == null) {
      return;
    }
    // The box background, its colour swatch and the anchor panel appear only when the content has
    // a name.
    boolean visible = content.hasName();
    // Uses a fixed panel alpha of 0.9, the list rectangle as the title panel gated by hasTitle,
    // and slotLevel as the packed RGBA colour of the slot icon square.
    drawListBoxRaw(renderer, 0.9f, visible, hex, content.boxX, content.boxY, content.boxWidth,
        content.boxHeight, content.anchorX, content.anchorY, content.anchorWidth, content.anchorHeight,
        content.hasTitle(), content.listX, content.listY, content.listWidth, content.itemHeight,
        content.hasSlot, content.slotLevel, content.cursorX, content.slotBoxY, content.slotBoxWidth,
        content.slotBoxHeight, content.iconX, content.iconY, content.iconSize);
  }

  /**
   * Outlines the slot header and title panel rectangles that drawListBox filled, using the same
   * hasSlot and hasTitle gates.
   */
  public final void drawListHeaders(ShapeRenderer renderer, TooltipContent content) {
    if (content == null) {
      return;
    }
    drawListHeadersRaw(renderer, content.hasTitle(), content.listX, content.listY, content.listWidth,
        content.itemHeight, content.hasSlot, content.cursorX, content.slotBoxY, content.slotBoxWidth,
        content.slotBoxHeight);
  }

  /**
   * Draws the name and three stat lines inside the tooltip box, and the name again at the top of
   * the anchor panel, only when the content has a name.
   */
  public final void drawListLabels(SpriteBatch batch, BitmapFont font, TooltipContent content) {
    if (content == null) {
      return;
    }
    boolean visible = content.hasName();
    drawListLabelsRaw(batch, font, visible, content.name, content.statsLine1, content.statsLine2,
        content.statsLine3, content.boxX, content.boxY, content.boxHeight, content.anchorX,
        content.anchorY, content.anchorHeight);
  }

  /** Draw a popup background and text block. */
  public final void drawPopup(SpriteBatch batch, BitmapFont font, ShapeRenderer renderer,
      OrthographicCamera camera, TooltipContent content, Runnable beforeText) {
    // The popup is shown only when the content has a title, and the list rectangle and item height
    // serve as the popup rectangle; titleGap becomes the title's horizontal offset.
    if (content == null) {
      return;
    }
    drawPopupRaw(batch, font, renderer, camera, content.hasTitle(), content.listX, content.listY,
        content.listWidth, content.itemHeight, content.titleHeight, content.titleGap, content.title,
        content.lines, beforeText);
  }

  /** Draw the slot text when the slot is shown. */
  public final void drawListFooter(SpriteBatch batch, BitmapFont font, TooltipContent content) {
    // Draws the slot text at the content's text position, only when hasSlot is set.
    if (content == null) {
      return;
    }
    drawTextIf(batch, font, content.hasSlot, content.slotText, content.textX, content.textY);
  }

  /**
   * Skips drawing when the batch or font is missing or the flag is off, so callers can pass a
   * visibility flag straight through.
   */
  private static void drawTextIf(SpriteBatch batch, BitmapFont font, boolean visible, String text,
      float x, float y) {
    if (batch == null || font == null || !visible) {
      return;
    }
    font.draw(batch, text, x, y);
  }

  /** Draw the filled status panel, status bars and selection boxes. */
  public final void drawStatusBars(ShapeRenderer renderer, float health, Anchor anchor,
      float oxygenRatio, boolean showOxygen, VehicleReports.Status status,
      boolean showSelectedBox, HitRect selectedBox, HitBox selectedBoxHit, boolean showSelectedBoxHit,
      Runnable drawButtons) {
    // A null status skips the whole pass, so neither the anchor panel nor the selection boxes are
    // filled. The ratios follow the rows: heatRatio fills the health row, overdriveRatio the
    // second row and healthRatio the vehicle row, with panel alpha fixed at 0.78.
    if (status == null) {
      return;
    }
    // The status fields map onto the bar rows in this order: showPressure is the health row,
    // showOverdrive its alert, showSafeDepth the second row, showDepthForeman its alert, then
    // vehicle, ammo and fuel.
    drawStatusBarsRaw(renderer, 0.78f, anchor, oxygenRatio, showOxygen, status.heatRatio,
        status.showPressure, status.showOverdrive, status.overdriveRatio,
        status.showSafeDepth, status.showDepthForeman, status.healthRatio,
        status.showHealth, status.ammoRatio, status.showAmmo,
        status.fuelRatio,
        status.showFuel, showSelectedBox,
        selectedBox, selectedBoxHit, showSelectedBoxHit, drawButtons);
  }

  /** Draw outlines for panel, status and box. */
  public final void drawOutlines(ShapeRenderer renderer, Anchor anchor, boolean showOxygen,
      VehicleReports.Status status,
      boolean showSelectedBox, HitRect selectedBox, HitBox selectedBoxHit,
      boolean showSelectedBoxHit) {
    // A null status skips every outline, including the anchor and selection boxes.
    if (status == null) {
      return;
    }
    // Passes the same row flags, in the same order, as drawStatusBars so each outline lands on a
    // filled row.
    drawOutlinesRaw(renderer, anchor, showOxygen, status.showPressure, status.showSafeDepth, status.showHealth,
        status.showAmmo,
        status.showFuel, showSelectedBox, selectedBox, selectedBoxHit, showSelectedBoxHit);
  }

  /**
   * Set once in the constructor and read only by fireCallback; may be null.
   */
  private final Runnable callback;

  public HudPainter(Runnable callback) {
    this.callback = callback;
  }

  /**
   * Fills the anchor panel and its icon square, lets drawButtons paint over them, then draws each
   * shown row as a dark outer frame, a tinted inner track and a coloured fill of innerWidth times
   * the clamped ratio. The bar counter advances only for shown rows, so hidden rows leave no gaps.
   */
  private static void drawStatusBarsRaw(ShapeRenderer renderer, float panelAlpha, Anchor anchor,
      float oxygenRatio, boolean showOxygen,
      float hpRatio, boolean showHealth, boolean healthAlert,
      float xpRatio, boolean showXp, boolean xpAlert,
      float vehicleRatio, boolean showVehicle,
      float ammoRatio, boolean showAmmo,
      float fuelRatio, boolean showFuel,
      boolean showSelectedBox, HitRect selectedBox, HitBox selectedBoxHit,
      boolean showSelectedBoxHit, Runnable drawButtons) {
    // Without a renderer nothing is drawn, including the selection boxes that do not depend on the
    // anchor.
    if (renderer == null) {
      return;
    }
    if (anchor != null) {
      renderer.setColor(0.06f, 0.07f, 0.09f, panelAlpha);
      renderer.rect(anchor.x, anchor.y, anchor.width, anchor.height);
      renderer.setColor(0.11f, 0.12f, 0.14f, 0.95f);
      renderer.rect(anchor.iconX, anchor.iconY, anchor.iconSize, anchor.iconSize);
      // Runs after the panel and icon fills and before the bars, so buttons sit on the panel but
      // under nothing else drawn here.
      if (drawButtons != null) {
        drawButtons.run();
      }
      int bar = 0;
      if (showOxygen) {
        BarLayout row = layoutBar(anchor, bar++);
        float r = clamp01(oxygenRatio);
        // fill is the empty fraction and shifts the colour toward warning as the bar drains; at
        // ratio 0.25 the fill colour is 0.74, 0.495, 0.37.
        float fill = 1f - r;
        renderer.setColor(0.06f, 0.07f, 0.09f, panelAlpha);
        renderer.rect(row.outerX, row.outerY, row.outerWidth, row.outerHeight);
        renderer.setColor(0.10f, 0.16f, 0.22f, 0.95f);
        renderer.rect(row.innerX, row.innerY, row.innerWidth, row.innerHeight);
        renderer.setColor(0.26f + 0.64f * fill, 0.84f - 0.46f * fill, 1f - 0.84f * fill, 1f);
        renderer.rect(row.innerX, row.innerY, row.innerWidth * r, row.innerHeight);
      }
      if (showHealth) {
        BarLayout row = layoutBar(anchor, bar++);
        // Unlike the other rows, heat follows the ratio itself, so a fuller row is drawn redder;
        // at heat 1 the colour is 1.0, 0.14, 0.06.
        float r = clamp01(hpRatio);
        // the alert flag forces the full warning colour
        float heat = healthAlert ? 1f : r;
        renderer.setColor(0.06f, 0.07f, 0.09f, panelAlpha);
        renderer.rect(row.outerX, row.outerY, row.outerWidth, row.outerHeight);
        renderer.setColor(0.20f, 0.10f, 0.08f, 0.95f);
        renderer.rect(row.innerX, row.innerY, row.innerWidth, row.innerHeight);
        renderer.setColor(0.72f + 0.28f * heat, 0.44f - 0.30f * heat, 0.16f - 0.10f * heat, 1f);
        renderer.rect(row.innerX, row.innerY, row.innerWidth * r, row.innerHeight);
      }
      if (showXp) {
        BarLayout row = layoutBar(anchor, bar++);
        float r = clamp01(xpRatio);
        // The alert sets the colour to its fully-empty end while the fill width still follows the
        // ratio.
        float fill = xpAlert ? 1f : 1f - r;
        renderer.setColor(0.06f, 0.07f, 0.09f, panelAlpha);
        renderer.rect(row.outerX, row.outerY, row.outerWidth, row.outerHeight);
        renderer.setColor(0.08f, 0.12f, 0.22f, 0.95f);
        renderer.rect(row.innerX, row.innerY, row.innerWidth, row.innerHeight);
        renderer.setColor(0.28f + 0.60f * fill, 0.84f - 0.44f * fill, 1f - 0.46f * fill, 1f);
        renderer.rect(row.innerX, row.innerY, row.innerWidth * r, row.innerHeight);
      }
      if (showVehicle) {
        BarLayout row = layoutBar(anchor, bar++);
        float r = clamp01(vehicleRatio);
        float fill = 1f - r;
        renderer.setColor(0.06f, 0.07f, 0.09f, panelAlpha);
        renderer.rect(row.outerX, row.outerY, row.outerWidth, row.outerHeight);
        renderer.setColor(0.12f, 0.16f, 0.10f, 0.95f);
        renderer.rect(row.innerX, row.innerY, row.innerWidth, row.innerHeight);
        renderer.setColor(0.28f + 0.72f * fill, 0.86f - 0.58f * fill, 0.26f - 0.16f * fill, 1f);
        renderer.rect(row.innerX, row.innerY, row.innerWidth * r, row.innerHeight);
      }
      if (showAmmo) {
        BarLayout row = layoutBar(anchor, bar++);
        float r = clamp01(ammoRatio);
        float fill = 1f - r;
        renderer.setColor(0.06f, 0.07f, 0.09f, panelAlpha);
        renderer.rect(row.outerX, row.outerY, row.outerWidth, row.outerHeight);
        renderer.setColor(0.17f, 0.14f, 0.08f, 0.95f);
        renderer.rect(row.innerX, row.innerY, row.innerWidth, row.innerHeight);
        renderer.setColor(0.84f + 0.16f * fill, 0.72f - 0.44f * fill, 0.22f - 0.12f * fill, 1f);
        renderer.rect(row.innerX, row.innerY, row.innerWidth * r, row.innerHeight);
      }
      if (showFuel) {
        // As the last possible row, the counter is read without incrementing.
        BarLayout row = layoutBar(anchor, bar);
        float r = clamp01(fuelRatio);
        float fill = 1f - r;
        renderer.setColor(0.06f, 0.07f, 0.09f, panelAlpha);
        renderer.rect(row.outerX, row.outerY, row.outerWidth, row.outerHeight);
        renderer.setColor(0.09f, 0.15f, 0.15f, 0.95f);
        renderer.rect(row.innerX, row.innerY, row.innerWidth, row.innerHeight);
        renderer.setColor(0.24f + 0.46f * fill, 0.86f - 0.42f * fill, 0.90f - 0.18f * fill, 1f);
        renderer.rect(row.innerX, row.innerY, row.innerWidth * r, row.innerHeight);
      }
    }
    // Drawn even when the anchor is null; only the flag and a non-null box are required.
    if (showSelectedBox && selectedBox != null) {
      renderer.setColor(0.06f, 0.07f, 0.09f, panelAlpha);
      renderer.rect(selectedBox.x, selectedBox.y, selectedBox.width, selectedBox.height);
    }
    if (showSelectedBoxHit && selectedBoxHit != null) {
      renderer.setColor(0.06f, 0.07f, 0.09f, panelAlpha);
      renderer.rect(selectedBoxHit.x, selectedBoxHit.y, selectedBoxHit.width, selectedBoxHit.height);
    }
  }

  /**
   * Outlines the same rectangles the fill pass drew, recounting shown rows in the same order so
   * indices match.
   */
  private static void drawOutlinesRaw(ShapeRenderer renderer, Anchor anchor, boolean showOxygen,
      boolean showHealth,
      boolean showXp, boolean showVehicle, boolean showAmmo, boolean showFuel,
      boolean showSelectedBox, HitRect selectedBox, HitBox selectedBoxHit,
      boolean showSelectedBoxHit) {
    if (renderer == null) {
      return;
    }
    if (anchor != null) {
      // This colour stays set for every anchor and row outline below it.
      renderer.setColor(0.20f, 0.24f, 0.30f, 1f);
      drawRectOutline(renderer, anchor.x, anchor.y, anchor.width, anchor.height);
      drawRectOutline(renderer, anchor.iconX, anchor.iconY, anchor.iconSize, anchor.iconSize);
      int bar = 0;
      if (showOxygen) {
        BarLayout row = layoutBar(anchor, bar++);
        drawRectOutline(renderer, row.outerX, row.outerY, row.outerWidth, row.outerHeight);
      }
      if (showHealth) {
        BarLayout row = layoutBar(anchor, bar++);
        drawRectOutline(renderer, row.outerX, row.outerY, row.outerWidth, row.outerHeight);
      }
      if (showXp) {
        BarLayout row = layoutBar(anchor, bar++);
        drawRectOutline(renderer, row.outerX, row.outerY, row.outerWidth, row.outerHeight);
      }
      if (showVehicle) {
        BarLayout row = layoutBar(anchor, bar++);
        drawRectOutline(renderer, row.outerX, row.outerY, row.outerWidth, row.outerHeight);
      }
      if (showAmmo) {
        BarLayout row = layoutBar(anchor, bar++);
        drawRectOutline(renderer, row.outerX, row.outerY, row.outerWidth, row.outerHeight);
      }
      if (showFuel) {
        BarLayout row = layoutBar(anchor, bar);
        drawRectOutline(renderer, row.outerX, row.outerY, row.outerWidth, row.outerHeight);
      }
    }
    // Sets the outline colour again because the anchor block may have been skipped.
    if (showSelectedBox && selectedBox != null) {
      renderer.setColor(0.20f, 0.24f, 0.30f, 1f);
      drawRectOutline(renderer, selectedBox.x, selectedBox.y, selectedBox.width, selectedBox.height);
    }
    // No colour is set here; the hit box and its toggle square take the renderer's current colour.
    // The toggle square is hitSize on each side at hitX, hitY.
    if (showSelectedBoxHit && selectedBoxHit != null) {
      drawRectOutline(renderer, selectedBoxHit.x, selectedBoxHit.y, selectedBoxHit.width, selectedBoxHit.height);
      drawRectOutline(renderer, selectedBoxHit.hitX, selectedBoxHit.hitY, selectedBoxHit.hitSize, selectedBoxHit.hitSize);
    }
  }

  /**
   * Writes the anchor's text rows, a short label left of each shown bar, the selected hit box's
   * detail lines and a performance block, using the same row order and counting as the fill pass.
   */
  public static void drawStatusText(SpriteBatch batch, BitmapFont font,
      Anchor anchor,
      int health, int maxHealth, int score, String state, int armor,
      boolean showOxygen, float hpRatio, boolean showHealth, boolean healthAlert,
      float xpRatio, boolean showXp, boolean xpAlert,
      float vehicleRatio, boolean showVehicle, float ammoRatio, boolean showAmmo,
      float fuelRatio, boolean showFuel, String boxLabel,
      boolean showSelectedBoxHit, HitBox selectedBoxHit,
      String selectedName, String line1, String line2, String line3, String line4, String line5,
      String line6, String line7, String line8, String line9, String line10, boolean showBoxHealth,
      float boxHealthFromHud, float boxLastHudHealth, float boxDamageFlashTimer, int boxLastDamage,
      boolean showSelectedBox, HitRect selectedBox, boolean showFps, boolean showDebug,
      float dt, float fps, PerfOverlayText perf) {
    if (batch == null || font == null) {
      return;
    }
    // Labels sit at the anchor's textX and values 83 units to their right, each on the anchor's
    // own y for that row.
    if (anchor != null) {
      float labelX = anchor.textX;
      float valueX = labelX + 83f;
      font.draw(batch, "HP:", labelX, anchor.hpY);
      font.draw(batch, health + "/" + maxHealth, valueX, anchor.hpY);
      font.draw(batch, "Score:", labelX, anchor.scoreY);
      font.draw(batch, String.valueOf(score), valueX, anchor.scoreY);
      font.draw(batch, "Mood:", labelX, anchor.moodY);
      font.draw(batch, state, valueX, anchor.moodY);
      font.draw(batch, "Armor:", labelX, anchor.armorY);
      font.draw(batch, String.valueOf(armor), valueX, anchor.armorY);
      int bar = 0;
      // Each bar label sits 30 units left of the bar, vertically centred by cap height: with
      // capHeight 9 the y is outerY + (15+9)/2 - 1 = outerY + 11.
      if (showOxygen) {
        BarLayout row = layoutBar(anchor, bar++);
        font.setColor(0.46f, 0.82f, 1f, 1f);
        font.draw(batch, "O2", row.outerX - 30f, row.outerY + (row.outerHeight + font.getCapHeight()) * 0.5f - 1f);
        // The font colour is reset to white after every tinted label so later text is not tinted.
        font.setColor(1f, 1f, 1f, 1f);
      }
      if (showHealth) {
        BarLayout row = layoutBar(anchor, bar++);
        if (healthAlert) {
          font.setColor(1.0f, 0.70f, 0.22f, 1f);
        } else {
          // Without the alert, the green part drops from 0.56 to 0.30 as the ratio rises, matching
          // the health row getting redder as it fills.
          font.setColor(1.0f, 0.56f - 0.26f * clamp01(hpRatio), 0.18f, 1f);
        }
        font.draw(batch, "OH", row.outerX - 30f, row.outerY + (row.outerHeight + font.getCapHeight()) * 0.5f - 1f);
        font.setColor(1f, 1f, 1f, 1f);
      }
      if (showXp) {
        BarLayout row = layoutBar(anchor, bar++);
        if (xpAlert) {
          font.setColor(1.0f, 0.70f, 0.22f, 1f);
        } else {
          float fill = 1f - clamp01(xpRatio);
          font.setColor(0.44f + 0.48f * fill, 0.84f - 0.40f * fill, 1f - 0.28f * fill, 1f);
        }
        font.draw(batch, "JP", row.outerX - 30f, row.outerY + (row.outerHeight + font.getCapHeight()) * 0.5f - 1f);
        font.setColor(1f, 1f, 1f, 1f);
      }
      if (showVehicle) {
        BarLayout row = layoutBar(anchor, bar++);
        float fill = 1f - clamp01(vehicleRatio);
        font.setColor(1.0f, 0.84f - 0.46f * fill, 0.34f - 0.16f * fill, 1f);
        font.draw(batch, "VH", row.outerX - 30f, row.outerY + (row.outerHeight + font.getCapHeight()) * 0.5f - 1f);
        font.setColor(1f, 1f, 1f, 1f);
      }
      if (showAmmo) {
        BarLayout row = layoutBar(anchor, bar++);
        float fill = 1f - clamp01(ammoRatio);
        font.setColor(1.0f, 0.90f - 0.48f * fill, 0.28f - 0.12f * fill, 1f);
        // This row is labelled O2 when boxLabel is exactly PR, otherwise AM.
        font.draw(batch, "PR".equals(boxLabel) ? "O2" : "AM", row.outerX - 30f, row.outerY + (row.outerHeight + font.getCapHeight()) * 0.5f - 1f);
        font.setColor(1f, 1f, 1f, 1f);
      }
      if (showFuel) {
        BarLayout row = layoutBar(anchor, bar);
        float fill = 1f - clamp01(fuelRatio);
        font.setColor(0.48f + 0.34f * fill, 0.90f - 0.40f * fill, 0.98f - 0.26f * fill, 1f);
        // A null or empty boxLabel falls back to EN.
        font.draw(batch, boxLabel == null || boxLabel.isEmpty() ? "EN" : boxLabel,
            row.outerX - 30f, row.outerY + (row.outerHeight + font.getCapHeight()) * 0.5f - 1f);
        font.setColor(1f, 1f, 1f, 1f);
      }
    }
    // Text starts 10 units in from the left and 10 below the top of the hit box, with 18 between
    // lines; the name comes first.
    if (showSelectedBoxHit && selectedBoxHit != null) {
      float labelX = selectedBoxHit.x + 10f;
      float lineStep = 18f;
      float startY = selectedBoxHit.y + selectedBoxHit.height - 10f;
      font.draw(batch, selectedName, labelX, startY);
      if (showBoxHealth) {
        // While the damage flash timer is positive only line1 is tinted red; the colour is reset
        // to white before line2.
        if (boxDamageFlashTimer > 0f) {
          font.setColor(1f, 0.46f, 0.46f, 1f);
        } else {
          font.setColor(1f, 1f, 1f, 1f);
        }
        font.draw(batch, line1, labelX, startY - lineStep);
        font.setColor(1f, 1f, 1f, 1f);
        font.draw(batch, line2, labelX, startY - lineStep * 2f);
        font.draw(batch, line3, labelX, startY - lineStep * 3f);
        font.draw(batch, line4, labelX, startY - lineStep * 4f);
        font.draw(batch, line5, labelX, startY - lineStep * 5f);
        font.draw(batch, line6, labelX, startY - lineStep * 6f);
        font.draw(batch, line7, labelX, startY - lineStep * 7f);
        font.draw(batch, line8, labelX, startY - lineStep * 8f);
        font.draw(batch, line9, labelX, startY - lineStep * 9f);
        font.draw(batch, line10, labelX, startY - lineStep * 10f);
        // The damage line appears on the eleventh step below the name, only during the flash and
        // for a positive damage value.
        if (boxDamageFlashTimer > 0f && boxLastDamage > 0) {
          font.setColor(1f, 0.45f, 0.45f, 1f);
          font.draw(batch, "Damage: -" + boxLastDamage, labelX, startY - lineStep * 11f);
          font.setColor(1f, 1f, 1f, 1f);
        }
      }
      // The toggle glyph is v when the details are expanded and > when collapsed, placed 3 in and
      // 2 below the top of the hit square.
      font.draw(batch, showBoxHealth ? "v" : ">", selectedBoxHit.hitX + 3f, selectedBoxHit.hitY + selectedBoxHit.hitSize - 2f);
    }
    // Performance lines need all of the selected-box flag, a non-null box, both the fps and debug
    // flags and a non-null perf; the first line is drawn one step below startY, leaving the top
    // line empty.
    if (showSelectedBox && selectedBox != null && showFps && showDebug && perf != null) {
      float labelX = selectedBox.x + 8f;
      float lineStep = 18f;
      float startY = selectedBox.y + selectedBox.height - 10f;
      font.draw(batch, perf.cpuLine, labelX, startY - lineStep);
      font.draw(batch, perf.backendLine, labelX, startY - lineStep * 2f);
      font.draw(batch, perf.updateLine, labelX, startY - lineStep * 3f);
      font.draw(batch, perf.renderLine, labelX, startY - lineStep * 4f);
      font.draw(batch, perf.memoryLine, labelX, startY - lineStep * 5f);
      font.draw(batch, perf.gpuLine, labelX, startY - lineStep * 6f);
      font.draw(batch, perf.threadLine, labelX, startY - lineStep * 7f);
      font.draw(batch, perf.simLine, labelX, startY - lineStep * 8f);
      font.draw(batch, perf.capsLine, labelX, startY - lineStep * 9f);
    }
  }

  /**
   * Fills each non-null rectangle with the same dark colour and then draws its icon over it
   * through ButtonIcons; a null rectangle is skipped with its icon.
   */
  public static void drawBoxesWithBorders(ShapeRenderer renderer,
                                          Rect panel,
                                          ButtonIcons.IconType panelIcon,
                                          Rect statusPanel,
                                          ButtonIcons.IconType statusIcon,
                                          Rect boxArea,
                                          ButtonIcons.IconType boxIcon) {
    if (renderer == null) {
      return;
    }
    if (panel != null) {
      renderer.setColor(0.08f, 0.09f, 0.12f, 0.96f);
      renderer.rect(panel.x, panel.y, panel.width, panel.height);
      ButtonIcons.drawIcon(renderer, panel, panelIcon);
    }
    if (statusPanel != null) {
      renderer.setColor(0.08f, 0.09f, 0.12f, 0.96f);
      renderer.rect(statusPanel.x, statusPanel.y, statusPanel.width, statusPanel.height);
      ButtonIcons.drawIcon(renderer, statusPanel, statusIcon);
    }
    if (boxArea != null) {
      renderer.setColor(0.08f, 0.09f, 0.12f, 0.96f);
      renderer.rect(boxArea.x, boxArea.y, boxArea.width, boxArea.height);
      ButtonIcons.drawIcon(renderer, boxArea, boxIcon);
    }
  }

  /**
   * Outlines each non-null rectangle in the renderer's current colour; drawBoxesWithBorders
   * supplies the matching fills.
   */
  public static void drawBoxes(ShapeRenderer renderer, Rect panel, Rect statusPanel, Rect boxArea) {
    if (renderer == null) {
      return;
    }
    if (panel != null) {
      drawRectOutline(renderer, panel.x, panel.y, panel.width, panel.height);
    }
    if (statusPanel != null) {
      drawRectOutline(renderer, statusPanel.x, statusPanel.y, statusPanel.width, statusPanel.height);
    }
    if (boxArea != null) {
      drawRectOutline(renderer, boxArea.x, boxArea.y, boxArea.width, boxArea.height);
    }
  }

  /**
   * Fills the grid background, the two side panels with their icons, the optional health and food
   * bars, and every slot cell, in that back-to-front order.
   */
  public static void drawSlotGrid(ShapeRenderer renderer, SlotGrid grid, Rect panel,
      ButtonIcons.IconType panelIcon, Rect statusPanel, ButtonIcons.IconType statusIcon,
      boolean showBoxHealth, float boxHealthRatio, boolean showBoxFood, float boxFoodRatio, int slotCount,
      IntFunction<ItemStack> itemAt, SlotDrawer slotDrawer) {
    if (renderer == null || grid == null) {
      return;
    }
    renderer.setColor(0.06f, 0.07f, 0.09f, 0.78f);
    renderer.rect(grid.originX, grid.originY, grid.gridWidth, grid.gridHeight);
    if (panel != null) {
      renderer.setColor(0.08f, 0.09f, 0.12f, 0.96f);
      renderer.rect(panel.x, panel.y, panel.width, panel.height);
      ButtonIcons.drawIcon(renderer, panel, panelIcon);
    }
    if (statusPanel != null) {
      renderer.setColor(0.08f, 0.09f, 0.12f, 0.96f);
      renderer.rect(statusPanel.x, statusPanel.y, statusPanel.width, statusPanel.height);
      ButtonIcons.drawIcon(renderer, statusPanel, statusIcon);
    }
    if (showBoxHealth && grid.hasPanel()) {
      float r = Math.max(0f, Math.min(1f, boxHealthRatio));
      renderer.setColor(0.10f, 0.10f, 0.13f, 0.96f);
      renderer.rect(grid.panelX, grid.panelY, grid.panelWidth, grid.panelHeight);
      // The fill sits inside a 1-unit border, so a 52-wide panel at ratio 0.5 gets a 25-wide fill;
      // a zero width is skipped instead of drawn.
      float fillW = Math.max(0f, (grid.panelWidth - 2f) * r);
      if (fillW > 0f) {
        renderer.setColor(0.95f, 0.72f, 0.24f, 0.98f);
        renderer.rect(grid.panelX + 1f, grid.panelY + 1f, fillW, grid.panelHeight - 2f);
      }
    }
    if (showBoxFood && grid.hasSecondPanel()) {
      float r = Math.max(0f, Math.min(1f, boxFoodRatio));
      renderer.setColor(0.10f, 0.10f, 0.13f, 0.96f);
      renderer.rect(grid.secondPanelX, grid.secondPanelY, grid.secondPanelWidth, grid.secondPanelHeight);
      float fillW = Math.max(0f, (grid.secondPanelWidth - 2f) * r);
      if (fillW > 0f) {
        renderer.setColor(0.90f, 0.35f, 0.12f, 0.98f);
        renderer.rect(grid.secondPanelX + 1f, grid.secondPanelY + 1f, fillW, grid.secondPanelHeight - 2f);
      }
    }
    // Slot indices run from 0 to slotCount - 1, with grid.slotX and grid.slotY giving each cell's
    // corner; zero or a negative count draws no cells.
    for (int i = 0; i < slotCount; i++) {
      float cellX = grid.slotX(i);
      float cellY = grid.slotY(i);
      ItemStack stack = itemAt == null ? null : itemAt.apply(i);
      // An empty slot, a missing itemAt or a missing drawer all give a plain dark square inset by
      // 2, the same area the drawer would receive.
      if (stack == null || slotDrawer == null) {
        renderer.setColor(0.10f, 0.10f, 0.13f, 0.90f);
        renderer.rect(cellX + 2f, cellY + 2f, grid.cellSize - 4f, grid.cellSize - 4f);
        continue;
      }
      slotDrawer.draw(cellX + 2f, cellY + 2f, grid.cellSize - 4f, stack);
    }
  }

  /**
   * Outlines what drawSlotGrid fills, under the same panel flags, except that slot cells are
   * outlined at the full cellSize instead of the 2-unit inset.
   */
  public static void drawSlotGridPlain(ShapeRenderer renderer, SlotGrid grid, Rect panel,
      Rect statusPanel, boolean showBoxHealth, boolean showBoxFood, int slotCount) {
    if (renderer == null || grid == null) {
      return;
    }
    drawRectOutline(renderer, grid.originX, grid.originY, grid.gridWidth, grid.gridHeight);
    if (panel != null) {
      drawRectOutline(renderer, panel.x, panel.y, panel.width, panel.height);
    }
    if (statusPanel != null) {
      drawRectOutline(renderer, statusPanel.x, statusPanel.y, statusPanel.width, statusPanel.height);
    }
    if (showBoxHealth && grid.hasPanel()) {
      drawRectOutline(renderer, grid.panelX, grid.panelY, grid.panelWidth, grid.panelHeight);
    }
    if (showBoxFood && grid.hasSecondPanel()) {
      drawRectOutline(renderer, grid.secondPanelX, grid.secondPanelY, grid.secondPanelWidth, grid.secondPanelHeight);
    }
    for (int i = 0; i < slotCount; i++) {
      drawRectOutline(renderer, grid.slotX(i), grid.slotY(i), grid.cellSize, grid.cellSize);
    }
  }

  /**
   * Writes the grid label at the top edge, offset right by labelWidth, then each occupied slot's
   * stack count aligned to the cell's right edge.
   */
  public static void drawSlotLabels(SpriteBatch batch, BitmapFont font, SlotGrid grid, int slotCount,
      IntFunction<ItemStack> itemAt, Function<String, Float> widthOf, String slotLabel, float labelWidth) {
    if (batch == null || font == null || grid == null) {
      return;
    }
    font.draw(batch, slotLabel, grid.originX + labelWidth, grid.originY + grid.gridHeight - 4f);
    for (int i = 0; i < slotCount; i++) {
      ItemStack stack = itemAt == null ? null : itemAt.apply(i);
      if (stack == null) {
        continue;
      }
      String count = String.valueOf(stack.count);
      float cellX = grid.slotX(i);
      float cellY = grid.slotY(i);
      // The count ends 3 units inside the right edge: with cellSize 40 and a text width of 14 it
      // starts at cellX + 23. Without widthOf the width is taken as 0 and the text starts there
      // instead.
      float tw = widthOf == null ? 0f : widthOf.apply(count);
      // The baseline offset is at least 11 and grows with the font's line height.
      font.draw(batch, count, cellX + grid.cellSize - 3f - tw, cellY + Math.max(11f, font.getLineHeight() + 1f));
    }
  }

  /**
   * Needs the batch already begun: it ends the batch, draws the filled background and the outline
   * each in its own renderer begin and end, then restarts the batch, so the batch is running again
   * when it returns. Early returns leave the batch untouched.
   */
  private static void drawPopupRaw(SpriteBatch batch, BitmapFont font, ShapeRenderer renderer,
      OrthographicCamera overlayCamera, boolean showPopup, float popupX, float popupY,
      float popupWidth, float popupHeight, float titleHeight, float titleOffsetX,
      String title, List<String> lines, Runnable textDrawer) {
    if (batch == null || font == null || renderer == null || overlayCamera == null) {
      return;
    }
    if (!showPopup) {
      return;
    }
    batch.end();
    renderer.setProjectionMatrix(overlayCamera.combined);
    // Blending is turned on only around the shape draws and turned off again before text resumes.
    enableBlend();
    renderer.begin(ShapeRenderer.ShapeType.Filled);
    renderer.setColor(0.04f, 0.04f, 0.06f, 1f);
    renderer.rect(popupX, popupY, popupWidth, popupHeight);
    renderer.end();
    renderer.begin(ShapeRenderer.ShapeType.Line);
    renderer.setColor(0.20f, 0.24f, 0.30f, 1f);
    renderer.rect(popupX, popupY, popupWidth, popupHeight);
    renderer.end();
    disableBlend();

    batch.begin();
    // Runs after the batch restarts and before the title, so whatever it draws lies under the
    // popup text.
    if (textDrawer != null) {
      textDrawer.run();
    }
    float textX = popupX + titleOffsetX;
    float textY = popupY + popupHeight - 6f;
    float lineStep = Math.max(16f, font.getLineHeight() + 1f);
    // Body lines start below the title by the larger of one line step or the title height plus 2:
    // with line height 14 and title height 20 that is 22, then 16 per line.
    textY -= Math.max(lineStep, titleHeight + 2f);
    font.draw(batch, title, textX, popupY + popupHeight - 6f);
    if (lines != null) {
      for (int i = 0; i < lines.size(); i++) {
        // Body lines use a fixed 8-unit left margin; the title offset applies only to the title.
        font.draw(batch, lines.get(i), popupX + 8f, textY - lineStep * i);
      }
    }
  }

  /**
   * Fills the tooltip box with a 12-square colour swatch 8 in from its left and 20 below its top,
   * the anchor panel, the title panel, and the slot header with its item icon square, each under
   * its own flag.
   */
  private static void drawListBoxRaw(ShapeRenderer renderer, float panelAlpha, boolean showHeaders, int boxColor,
      float boxX, float boxY, float boxWidth, float boxHeight,
      float panelX, float panelY, float panelWidth, float panelHeight,
      boolean showPanelTitle, float panelTitleX, float panelTitleY, float panelTitleW,
      float panelTitleH, boolean showSlotHeader, int slotColor, float slotHeaderX,
      float slotHeaderY, float slotHeaderW, float slotHeaderH, float itemIconX,
      float itemIconY, float itemIconSize) {
    // Without a renderer nothing is drawn.
    if (renderer == null) {
      return;
    }
    if (showHeaders) {
      renderer.setColor(0.06f, 0.06f, 0.08f, panelAlpha);
      renderer.rect(boxX, boxY, boxWidth, boxHeight);
      setColorRgba(renderer, boxColor);
      renderer.rect(boxX + 8f, boxY + boxHeight - 20f, 12f, 12f);
      renderer.setColor(0.04f, 0.04f, 0.06f, panelAlpha);
      renderer.rect(panelX, panelY, panelWidth, panelHeight);
    }
    if (showPanelTitle) {
      renderer.setColor(0.04f, 0.04f, 0.06f, 1f);
      renderer.rect(panelTitleX, panelTitleY, panelTitleW, panelTitleH);
    }
    if (showSlotHeader) {
      renderer.setColor(0.04f, 0.04f, 0.06f, panelAlpha);
      renderer.rect(slotHeaderX, slotHeaderY, slotHeaderW, slotHeaderH);
      setColorRgba(renderer, slotColor);
      renderer.rect(itemIconX, itemIconY, itemIconSize, itemIconSize);
    }
  }

  /**
   * Outlines the slot header and title panel in the same border colour, each only when its flag is
   * set.
   */
  private static void drawListHeadersRaw(ShapeRenderer renderer, boolean showPanelTitle,
      float panelTitleX, float panelTitleY, float panelTitleW, float panelTitleH,
      boolean showSlotHeader, float x, float y, float w, float h) {
    if (renderer == null) {
      return;
    }
    if (showSlotHeader) {
      renderer.setColor(0.20f, 0.24f, 0.30f, 1f);
      drawRectOutline(renderer, x, y, w, h);
    }
    if (showPanelTitle) {
      renderer.setColor(0.20f, 0.24f, 0.30f, 1f);
      drawRectOutline(renderer, panelTitleX, panelTitleY, panelTitleW, panelTitleH);
    }
  }

  /**
   * Draws the name and stat lines in the tooltip box, then repeats the name 7 in and 5 below the
   * top of the anchor panel; the header arguments receive the box x, y and height.
   */
  private static void drawListLabelsRaw(SpriteBatch batch, BitmapFont font, boolean showHeaders, String hoverTitle,
      String hoverStat1, String hoverStat2, String hoverStat3,
      float headerIconX, float headerIconY, float headerIconSize,
      float panelX, float panelY, float panelHeight) {
    if (batch == null || font == null) {
      return;
    }
    if (!showHeaders) {
      return;
    }
    // The first line sits 8 below the box top; the name starts 26 in, clearing the 12-wide swatch
    // that begins 8 in, while the stat lines start 8 in.
    float offset = headerIconY + headerIconSize - 8f;
    // Line spacing is at least 16 and otherwise the font's line height plus 2.
    float lineStep = Math.max(16f, font.getLineHeight() + 2f);
    font.draw(batch, hoverTitle, headerIconX + 26f, offset);
    font.draw(batch, hoverStat1, headerIconX + 8f, offset - lineStep);
    font.draw(batch, hoverStat2, headerIconX + 8f, offset - lineStep * 2f);
    font.draw(batch, hoverStat3, headerIconX + 8f, offset - lineStep * 3f);

    font.draw(batch, hoverTitle, panelX + 7f, panelY + panelHeight - 5f);
  }

  /** Sets the colour from an int packed as RGBA; an alpha of zero is drawn opaque. */
  private static void setColorRgba(ShapeRenderer renderer, int color) {
    // The unsigned shift keeps a high red byte from sign-extending; 0x33669980, for example, gives
    // 0.2, 0.4, 0.6 and alpha of about 0.502.
    float r = (color >>> 24) / 255f;
    float g = ((color >>> 16) & 0xFF) / 255f;
    float b = ((color >>> 8) & 0xFF) / 255f;
    float a = (color & 0xFF) / 255f;
    if (a <= 0f) {
      a = 1f;
    }
    renderer.setColor(r, g, b, a);
  }

  /**
   * Standard alpha blending, so the translucent panel colours mix with what is already drawn.
   */
  private static void enableBlend() {
    Gdx.gl.glEnable(GL20.GL_BLEND);
    Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
  }

  /**
   * Turns blending fully off rather than restoring any earlier state.
   */
  private static void disableBlend() {
    Gdx.gl.glDisable(GL20.GL_BLEND);
  }

  /**
   * Draws the rectangle and a second one grown by 1 on every side, which gives a two-unit border
   * when the renderer is in line mode.
   */
  public static void drawRectOutline(ShapeRenderer renderer, float x, float y, float width, float height) {
    if (renderer == null) {
      return;
    }
    renderer.rect(x, y, width, height);
    renderer.rect(x - 1f, y - 1f, width + 2f, height + 2f);
  }
}
