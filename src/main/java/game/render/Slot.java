/*
 * Immutable grid entry holding a column, row, tile material, layer and padding.
 */
package game.render;

public final class Slot {
	public final int column;
	public final int row;
	public final Material tile;
	public final int layer;
	public final int padding;

	public Slot(int column, int row, Material tile, int layer) {
		this(column, row, tile, layer, 0);
	}

	public Slot(int column, int row, Material tile, int layer, int padding) {
		this.column = column;
		this.row = row;
		this.tile = tile;
		this.layer = layer;
		// Negative padding is stored as 0, and the four-argument constructor uses 0.
		this.padding = Math.max(0, padding);
	}
}
