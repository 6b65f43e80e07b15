/*
 * Draws the developer console's box, borders and text with libGDX renderers and keeps no state of
 * its own. Callers open a ShapeRenderer in Filled mode for drawPanel, then in Line mode for
 * drawPanelBorder, then a SpriteBatch for drawText. Each call gets the same pad and inputH so the
 * input box, its outline and the prompt line up. drawText wraps the log through a caller-supplied
 * TextFitter and shows only the newest rows that fit above the input box.
 */
package game.render;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/*
	Отвечает только за визуальную сторону консольного окна: как его наносим на
	экроном, как рисуем рамки, текст и строку ввода. Self‑contained — не требует
	управления состояниями.
*/
public final class ConsolePanel{
	
	@FunctionalInterface
	public interface TextFitter{
		/**
		 * Should return a prefix of text that fits maxWidth, because wrapLines cuts the remainder
		 * by the returned length.
		 */
		String fit(String text, float maxWidth);
	}
	
	private ConsolePanel(){
	}
	
	public static void drawPanel(ShapeRenderer shape, Panel panel, float pad, float inputH){
		if(panel == null) return;
		
		//Лёгкая тонкая стилизация, без шейдеров и внешних ассетов.
		shape.setColor(0.04f, 0.04f, 0.06f, 0.96f);
		shape.rect(panel.x, panel.y, panel.width, panel.height);
		
		//Верхняя полоса плюс внутренняя подложка.
		shape.setColor(0.12f, 0.06f, 0.06f, 0.98f);
		shape.rect(panel.x, panel.y + panel.height - 24f, panel.width, 24f);
		
		shape.setColor(0.08f, 0.09f, 0.12f, 0.98f);
		// Input box is inset by pad from the left, right and bottom edges and is inputH tall.
		shape.rect(panel.x + pad, panel.y + pad, panel.width - pad * 2f, inputH);
	}
	
	public static void drawPanelBorder(ShapeRenderer shape, Panel panel, float pad, float inputH){
		//Тонкая рамка.
		
		if(panel == null) return;
		
		shape.setColor(0.22f, 0.24f, 0.3f, 1f);
		drawOutline(shape, panel.x, panel.y, panel.width, panel.height);
		drawOutline(shape, panel.x + pad, panel.y + pad, panel.width - pad * 2f, inputH);
	}
	
	public static void drawText(SpriteBatch hud, BitmapFont font, Panel panel, String input, List<String> lines, float pad, float inputH, TextFitter fitConsoleLine, TextFitter fitInputLine){
		if(panel == null || input == null || lines == null) return;
		
		float lineStep = Math.max(16f, font.getLineHeight() + 2f);
		float titleY = panel.y + panel.height - 7f;
		float leftX = panel.x + pad;
		float textW = panel.width - pad * 2f - 4f;
		
		font.draw(hud, fitConsoleLine.fit("DEV CONSOLE [C]", textW), leftX, titleY);
		
		float topY = panel.y + panel.height - 30f;
		float bottomY = panel.y + pad + inputH + 6f;
		// Rows available between the title strip and the input box. For example, height 204, pad 8
		// and inputH 24 give 174 − 38 = 136 units, which is 8 rows at lineStep 16. One row is kept
		// even if the box is too short.
		int maxRows = Math.max(1, (int)Math.floor((topY - bottomY) / lineStep));
		List<String> wrapped = wrapLines(lines, textW, fitConsoleLine);
		// Skips the older rows so the newest wrapped lines stay visible.
		int start = Math.max(0, wrapped.size() - maxRows);
		
		float y = topY;
		
		for(int i = start; i < wrapped.size(); i++){
			font.draw(hud, wrapped.get(i), leftX, y);
			y -= lineStep;
			
			if(y < bottomY) break;
		}
		
		// Cursor underscore toggles every 400 ms and is shown while millis/400 is even.
		String prompt = "> " + input + (((TimeUtils.millis() / 400L) & 1L) == 0L ? "_" : "");
		
		font.draw(hud, fitInputLine.fit(prompt, textW - 4f), leftX + 4f, panel.y + pad + inputH - 5f);
	}
	
	private static List<String> wrapLines(List<String> lines, float maxW, TextFitter fit){
		if(lines == null || lines.isEmpty()) return List.of();
		
		// Width is too small to wrap into, so the lines are returned unwrapped.
		if(maxW <= 1f) return new ArrayList<>(lines);
		
		List<String> out = new ArrayList<>();
		
		for(String raw : lines){
			if(raw == null){
				out.add("");
				
				continue;
			}
			
			if(raw.isEmpty()){
				out.add("");
				
				continue;
			}
			
			String rest = raw;
			int safety = 0;
			
			// At most 256 pieces per line; anything left after that is dropped.
			while(!rest.isEmpty() && safety++ < 256){
				String head = fit.fit(rest, maxW);
				
				// A fitter that yields nothing would stall the loop, so one character is forced
				// out to keep making progress.
				if(head == null || head.isEmpty()){
					out.add(rest.substring(0, 1));
					
					rest = rest.substring(1);
					
					continue;
				}
				
				if(head.length() >= rest.length()){
					out.add(rest);
					
					break;
				}
				
				out.add(head);
				
				rest = rest.substring(head.length());
			}
		}
		
		return out;
	}
	
	public static void drawOutline(ShapeRenderer shape, float x, float y, float w, float h){
		// Second rect sits 1 unit outward, which gives a two-line border.
		shape.rect(x, y, w, h);
		shape.rect(x - 1f, y - 1f, w + 2f, h + 2f);
	}
}
