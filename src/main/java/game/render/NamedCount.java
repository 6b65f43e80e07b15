/*
 * Mutable pair of a label and an integer count, both public.
 */
package game.render;

public final class NamedCount {
	public String label;
	public int count;
}
