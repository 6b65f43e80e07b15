/*
 * Immutable box whose x and y are its lower-left corner, as ConsolePanel draws it.
 */
package game.render;

public final class Panel{
	public final float x, y, width, height;
	
	public Panel(float x, float y, float width, float height){
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
}
