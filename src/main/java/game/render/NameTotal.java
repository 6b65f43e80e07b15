/*
 * Mutable pair of a label and an integer total, both public.
 */
package game.render;

public final class NameTotal {
	public String label;
	public int total;
}
