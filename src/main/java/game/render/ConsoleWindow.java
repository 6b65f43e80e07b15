/*
 * Renders the console over a dimmed screen. computePanelBounds sizes the box, and renderConsole
 * draws the dim layer, the box fill and the borders with ShapeRenderer, then the text with
 * SpriteBatch, all through ConsolePanel.
 */
package game.render;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

import java.util.List;

/*
	Отрисовка консольной панели поверх затемнённого экрана, ввода и текста.
*/
public final class ConsoleWindow{
	private ConsoleWindow(){
	}
	
	public static Panel computePanelBounds(float pad, float ui, float leftW, float w, float h){
		// Box is capped at 520 by 204, keeps a 10-unit margin and is anchored bottom right. For
		// example, w 800 gives x 270, while w 300 shrinks the width to 280 at x 10.
		float panelW = Math.min(520f, w - 20f);
		float panelH = Math.min(204f, h - 20f);
		float panelX = Math.max(10f, w - 10f - panelW);
		float panelY = 10f;
		
		return new Panel(panelX, panelY, panelW, panelH);
	}
	
	public static void renderConsole(ShapeRenderer shape, SpriteBatch hud, BitmapFont font, OrthographicCamera cam, Panel panel, float pad, float ui, float leftW, String input, List<String> lines, ConsolePanel.TextFitter fitConsoleLine, ConsolePanel.TextFitter fitInputLine){
		if(shape == null || hud == null || font == null || cam == null || panel == null) return;
		
		// Blending is on only for the translucent shapes, and each ShapeRenderer pass ends before
		// the SpriteBatch begins.
		enableBlend();
		
		shape.setProjectionMatrix(cam.combined);
		shape.begin(ShapeRenderer.ShapeType.Filled);
		shape.setColor(0f, 0f, 0f, 0.58f);
		shape.rect(0f, 0f, cam.viewportWidth, cam.viewportHeight);
		// Pad 8 and input height 24 are repeated for the border and text calls so all three layers
		// line up.
		ConsolePanel.drawPanel(shape, panel, 8f, 24f);
		shape.end();
		
		shape.begin(ShapeRenderer.ShapeType.Line);
		ConsolePanel.drawPanelBorder(shape, panel, 8f, 24f);
		shape.end();
		disableBlend();
		
		hud.setProjectionMatrix(cam.combined);
		hud.begin();
		ConsolePanel.drawText(hud, font, panel, input, lines, 8f, 24f, fitConsoleLine, fitInputLine);
		hud.end();
	}
	
	private static void enableBlend(){
		Gdx.gl.glEnable(GL20.GL_BLEND);
		Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
	}
	
	private static void disableBlend(){
		Gdx.gl.glDisable(GL20.GL_BLEND);
	}
}
