/*
 * Computes and caches the screen layout of a hazard slot's puzzle and draws it through
 * PuzzleRenderer. The grid geometry (origin, cell size, gaps) is fixed at construction, and
 * regionFor combines it with the slot type, the world width and the horizontal offset, returning
 * null for a null or closed slot. HazardController uses the same region for hit tests and for
 * choosing where to resolve input, so touches and drawing agree on where the puzzle sits. Only one
 * layout is cached, so alternating between two types or sizes rebuilds it on every call.
 */
package game.render;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

public final class HazardPainter {
   private final float originX;
   private final float originY;
   private final float cellWidth;
   private final float cellHeight;
   private final float gapX;
   private final float gapY;
   private final float offsetY;
   private final PuzzleRenderer.TextFitter style;
   private final PuzzleRenderer.TextMeasurer theme;
   private ScreenLayout2.GameLayout cachedRegion;
   /**
    * These starting values never match a real request alone; the null cachedRegion already forces
    * the first build.
    */
   private int cachedType = Integer.MIN_VALUE;
   private float cachedX = Float.NaN;
   private float cachedY = Float.NaN;

   public HazardPainter(
      float originX,
      float originY,
      float cellWidth,
      float cellHeight,
      float gapX,
      float gapY,
      float offsetY,
      PuzzleRenderer.TextFitter style,
      PuzzleRenderer.TextMeasurer theme
   ) {
      this.originX = originX;
      this.originY = originY;
      this.cellWidth = cellWidth;
      this.cellHeight = cellHeight;
      this.gapX = gapX;
      this.gapY = gapY;
      this.offsetY = offsetY;
      this.style = style;
      this.theme = theme;
   }

   public final ScreenLayout2.GameLayout regionFor(HazardSlot slot, float gameWorldWidth, float offsetX) {
      return slot == null ? null : this.updateRegion(slot.active, slot.type, gameWorldWidth, offsetX);
   }

   // Rebuilds the cached layout only when the type or the size changes.
   private ScreenLayout2.GameLayout updateRegion(boolean active, int type, float gameWorldWidth, float offsetX) {
      if (!active) {
         // A closed slot returns null but leaves the cache in place, so reopening with the same
         // type and size reuses the old layout.
         return null;
      } else {
         if (this.cachedRegion == null
            || this.cachedType != type
            || Float.compare(this.cachedX, gameWorldWidth) != 0
            || Float.compare(this.cachedY, offsetX) != 0) {
            this.cachedRegion = PuzzleRenderer.createLayout(
               true, type, this.originX, this.originY, this.cellWidth, this.cellHeight, this.gapX, this.gapY, gameWorldWidth, offsetX
            );
            this.cachedType = type;
            this.cachedX = gameWorldWidth;
            this.cachedY = offsetX;
         }

         return this.cachedRegion;
      }
   }

   public final void draw(
      ShapeRenderer sr,
      Batch batch,
      BitmapFont font,
      OrthographicCamera camera,
      HazardSlot slot,
      int panelX,
      int panelY,
      float gameWorldWidth,
      float offsetX
   ) {
      // Nothing is drawn when regionFor returns null; otherwise the painter's fixed offsetY, cell
      // height, gaps and text helpers are passed along with the slot's live state.
      ScreenLayout2.GameLayout region = this.regionFor(slot, gameWorldWidth, offsetX);
      if (region != null) {
         PuzzleRenderer.drawPuzzle(
            sr,
            batch,
            font,
            camera,
            region,
            slot.type,
            slot.tier,
            slot.count,
            slot.kinds,
            slot.bonus,
            slot.hits,
            slot.tension,
            slot.label,
            panelX,
            panelY,
            this.offsetY,
            this.cellHeight,
            this.gapX,
            this.gapY,
            this.style,
            this.theme
         );
      }
   }
}
