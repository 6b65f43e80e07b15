/*
 * Holds a seed, a level and a tile array, which are assigned only in its private constructor.
 */
package game.render;

public final class ChunkData2 {
	private long seed;
	private int level;
	private int[] tiles;

	private ChunkData2(long seed, int level, int[] tiles) {
		this.seed = seed;
		this.level = level;
		this.tiles = tiles;
	}
}
