/*
 * Cuts a sprite sheet into 32-pixel tiles and always returns a 3-row by 10-column array, unless
 * the texture is null or smaller than one tile, in which case it returns null.
 */
package game.render;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public final class TextureSheet {
  static final int TILE = 32;
  static final int SHEET_COLS = 10;
  static final int SHEET_ROWS = 3;

  private TextureSheet() {
  }

  public static TextureRegion[][] splitTexture(Texture texture, int ignoredRows, int ignoredCols, int ignoredIndex) {
    if (texture == null) {
      return null;
    }
    // Integer division drops partial tiles: a 256x64 texture fills 2 rows of 8 and leaves the
    // other cells null.
    int srcCols = texture.getWidth() / TILE;
    int srcRows = texture.getHeight() / TILE;
    if (srcCols <= 0 || srcRows <= 0) {
      return null;
    }
    int cols = Math.min(SHEET_COLS, srcCols);
    int rows = Math.min(SHEET_ROWS, srcRows);
    TextureRegion[][] regions = new TextureRegion[SHEET_ROWS][SHEET_COLS];
    for (int row = 0; row < rows; row++) {
      for (int col = 0; col < cols; col++) {
        regions[row][col] = new TextureRegion(texture, col * TILE, row * TILE, TILE, TILE);
      }
    }
    return regions;
  }
}
