/*
 * Mutable holder for a position, its previous position, a label, a count and x and y spans.
 */
package game.render;

public final class Placement {
	public float x, y, prevX, prevY;
	public String label;
	public int count;
	public float spanX, spanY;
}
