/*
 * Draws a debug panel of toggle states, cursor readouts and player readouts, plus a small key
 * legend, in the top-right of the camera viewport. The caller's SpriteBatch must be drawing on
 * entry. It is ended so the translucent backgrounds and borders can be drawn with ShapeRenderer
 * under blending, then begun again for the text and left drawing on return.
 */
package game.render;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

public final class DebugOverlay{
	private DebugOverlay(){
	}
	
	public static void drawOverlay(
			ShapeRenderer shape,
			SpriteBatch batch,
			BitmapFont font,
			OrthographicCamera cam,
			float gridBlur,
			float damageEdge,
			float vignette,
			float borderVignette,
			float postProcessTime,
			float shipHealthPercent,
			float riftFlowX,
			boolean panelVisible,
			boolean fogOfWar,
			boolean profiler,
			boolean tooltips,
			boolean skyGradient,
			boolean freeCamera,
			boolean navDebug,
			int mouseX,
			int mouseY,
			int cellX,
			int cellY,
			boolean playerAlive,
			int playerX,
			int playerY,
			int playerHp,
			int score,
			int items,
			int resources,
			int people,
			int fish,
			int fuel,
			int parts
	){
		if(shape == null || batch == null || font == null || cam == null) return;
		
		float pad = 10f;
		float panelW = 380f;
		float panelH = 252f;
		// Panel hugs the top-right corner with a 10-unit margin, so on a 1280 by 720 viewport it
		// lands at 890, 458. The clamps below keep it on screen when the viewport is smaller than
		// the panel.
		float panelX = cam.viewportWidth - panelW - pad;
		float panelY = cam.viewportHeight - panelH - pad;
		
		if(panelX < pad) panelX = pad;
		if(panelY < pad) panelY = pad;
		
		float legendW = 220f;
		float legendH = 122f;
		float gap = 12f;
		// Legend is tried first to the left of the panel with top edges aligned. In the 1280 by
		// 720 example it goes at 658, 588.
		float legendX = panelX - gap - legendW;
		float legendY = panelY + panelH - legendH;
		
		boolean placeLeft = legendX >= pad;
		
		if(!placeLeft){
			// Right side is tried next, then below the panel. If below runs off the bottom, the
			// legend goes above, and if that overflows the top it is pinned to the bottom margin.
			boolean placeRight = panelX + panelW + gap + legendW <= cam.viewportWidth - pad;
			
			if(placeRight){
				legendX = panelX + panelW + gap;
			}else{
				legendX = panelX;
				legendY = panelY - gap - legendH;
				if(legendY < pad) legendY = panelY + panelH + gap;
				if(legendY + legendH > cam.viewportHeight - pad) legendY = pad;
			}
		}
		
		// Shapes and sprites are drawn in separate passes, so the sprite batch is paused here and
		// resumed after the borders.
		batch.end();
		
		// Background panels.
		shape.setProjectionMatrix(cam.combined);
		enableBlend();
		shape.begin(ShapeRenderer.ShapeType.Filled);
		shape.setColor(0.06f, 0.07f, 0.09f, 0.78f);
		shape.rect(panelX, panelY, panelW, panelH);
		shape.rect(legendX, legendY, legendW, legendH);
		shape.end();
		
		// Borders.
		shape.begin(ShapeRenderer.ShapeType.Line);
		shape.setColor(0.20f, 0.24f, 0.30f, 1f);
		drawBorderedRect(shape, panelX, panelY, panelW, panelH);
		drawBorderedRect(shape, legendX, legendY, legendW, legendH);
		shape.end();
		disableBlend();
		
		batch.begin();
		
		// Rows step by at least 18 units, and textPad adds a small gap after the heading and after
		// the toggle group.
		float textLine = Math.max(18f, font.getLineHeight() + 2f);
		float textPad = 2f;
		float y = panelY + panelH - 16f;
		
		font.draw(batch, "Debug Overview", panelX + 10f, y);
		y -= textLine + textPad;
		
		font.draw(batch, "F1 Panel: " + toggleText(panelVisible), panelX + 10f, y);
		y -= textLine;
		
		font.draw(batch, "F2 Fog Of War: " + toggleText(fogOfWar), panelX + 10f, y);
		y -= textLine;
		
		font.draw(batch, "Profiler: " + toggleText(profiler), panelX + 10f, y);
		y -= textLine;
		
		font.draw(batch, "F4 Tooltips: " + toggleText(tooltips), panelX + 10f, y);
		y -= textLine;
		
		font.draw(batch, "F5 Sky Gradient: " + toggleText(skyGradient), panelX + 10f, y);
		y -= textLine;
		
		font.draw(batch, "F6 Free Camera: " + toggleText(freeCamera), panelX + 10f, y);
		y -= textLine;
		
		font.draw(batch, "F9 Nav Debug: " + toggleText(navDebug), panelX + 10f, y);
		y -= textLine + textPad;
		
		font.draw(batch, "Mouse: " + mouseX + ", " + mouseY, panelX + 10f, y);
		y -= textLine;
		
		font.draw(batch, "Cell: (" + cellX + ", " + cellY + ")", panelX + 10f, y);
		y -= textLine;
		
		// Player, score and entity-count rows are drawn only while the player is alive; otherwise
		// their space stays blank.
		if(playerAlive){
			font.draw(batch, "Player: (" + playerX + ", " + playerY + ")  HP: " + playerHp, panelX + 10f, y);
			y -= textLine;
			
			font.draw(batch, "Score: " + score, panelX + 10f, y);
			y -= textLine;
			
			font.draw(batch, "Ent " + items + "/" + resources + "/" + people + "/" + fish + "  Cap " + 360 + "+" + 320, panelX + 10f, y);
		}
		
		// Legend text starts 14 units under the legend's top edge and uses the same row step as
		// the panel.
		float legendY2 = legendY + legendH - 14f;
		
		font.draw(batch, "Cheat Commands", legendX + 10f, legendY2);
		legendY2 -= textLine;
		
		font.draw(batch, "H : Heal (full)", legendX + 10f, legendY2);
		legendY2 -= textLine;
		
		font.draw(batch, "O : Open door", legendX + 10f, legendY2);
		legendY2 -= textLine;
		
		font.draw(batch, "E : Interact", legendX + 10f, legendY2);
		legendY2 -= textLine;
		
		font.draw(batch, "G : Drop item", legendX + 10f, legendY2);
	}
	
	private static String toggleText(boolean v){
		return v ? "ON" : "OFF";
	}
	
	private static void enableBlend(){
		Gdx.gl.glEnable(GL20.GL_BLEND);
		Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
	}
	
	private static void disableBlend(){
		Gdx.gl.glDisable(GL20.GL_BLEND);
	}
	
	private static void drawBorderedRect(ShapeRenderer shape, float x, float y, float w, float h){
		if(shape == null) return;
		
		// Inner outline plus one offset by 1px outward.
		shape.rect(x, y, w, h);
		shape.rect(x - 1f, y - 1f, w + 2f, h + 2f);
	}
}
