/*
 * Draws a four-tick crosshair in one Filled ShapeRenderer pass: black ticks first, then white ones
 * over them.
 */
package game.render;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

/*
	Рисует прицел из четырёх палочек: сначала чёрная подложка потолще, затем белые поверх, чтобы был контраст.
*/
public final class Crosshair{
	private Crosshair(){
	}
	
	public static void drawCrosshair(ShapeRenderer shape, OrthographicCamera cam, float centerX, float centerY, float size, float gap, float thick, float blackOutline){
		if(shape == null || cam == null) return;
		
		float gap2 = 2f;
		float size2 = 8f;
		float thick2 = 3f;
		
		shape.setProjectionMatrix(cam.combined);
		shape.begin(ShapeRenderer.ShapeType.Filled);
		shape.setColor(0f, 0f, 0f, 1f);
		drawTicks(shape, centerX, centerY, gap2, size2, thick2);
		shape.setColor(1f, 1f, 1f, 1f);
		// White ticks are one unit thinner but the same length, so the black shows only as a
		// half-unit edge along each side.
		drawTicks(shape, centerX, centerY, gap2, size2, thick2 - 1f);
		shape.end();
	}
	
	private static void drawTicks(ShapeRenderer shape, float centerX, float centerY, float gap, float size, float thick){
		float hThick = thick * 0.5f;
		
		// Ticks sit above, below, right and left of the centre, each starting gap units out. For
		// example, gap 2 and size 8 span 2 to 10 units.
		shape.rect(centerX - hThick, centerY + gap, thick, size);
		shape.rect(centerX - hThick, centerY - gap - size, thick, size);
		shape.rect(centerX + gap, centerY - hThick, size, thick);
		shape.rect(centerX - gap - size, centerY - hThick, size, thick);
	}
}
