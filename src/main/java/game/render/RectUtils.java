/*
 * Positions Rect bounds, tests points against them and maps a cursor x to a level from 1 to 12.
 */
package game.render;

/*
	Упаковка всех операций, связанных с прямоугольниками: построение, set, contains, computeLevel.
*/
public final class RectUtils{
	private RectUtils(){
	}
	
	private static Rect createRect(float topY, float pad, float p){
		return setRect(new Rect(), topY, pad, p);
	}
	
	public static Rect setRect(Rect r, float topY, float pad, float p){
		if(r == null){
			throw new IllegalArgumentException("result must not be null");
		}
		
		// For example, pad 5, topY 200 and p 12 give x 10, y 10, width 190 and height 12.
		return r.set(pad * 2f, pad * 2f, topY - pad * 2f, p);
	}
	
	public static boolean containsPoint(int x, int y, boolean show, Rect r){
		if(!show || r == null) return false;
		
		return x >= r.x && x <= r.x + r.width && y >= r.y && y <= r.y + r.height;
	}
	
	public static int computeLevel(int mouseX, Rect r, int min, int max){
		if(r == null) return 1;
		
		float t = (mouseX - r.x) / r.width;
		
		if(t < 0f) t = 0f;
		else if(t > 1f) t = 1f;
		
		// Position is clamped to 0..1, so the result runs from 1 to 12. An x at the left edge
		// gives 1, and the midpoint gives 7.
		return 1 + Math.round(t * 11f);
	}
}
