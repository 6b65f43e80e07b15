/*
 * Mutable rectangle whose set returns itself for chaining; contains counts points on any edge as
 * inside.
 */
package game.render;

public final class Rect{
	public float x, y, width, height;
	
	public Rect(){
	}
	
	public Rect(float x, float y, float width, float height){
		set(x, y, width, height);
	}
	
	public Rect set(float x, float y, float width, float height){
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		
		return this;
	}
	
	public boolean contains(float pointX, float pointY){
		return pointX >= x && pointX <= x + width && pointY >= y && pointY <= y + height;
	}
}
