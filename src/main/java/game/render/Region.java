/*
 * Holds one saved group as public fields that callers read and write directly, with no checks on
 * any value.
 */
package game.render;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain mutable holder for one saved crafting-queue group. The strings start null, the sizes
 * start at 0 and entries starts empty.
 */
public final class Region {
	public String name, description;
	public int sizeX, sizeY;
	public List<NamedCount> entries = new ArrayList<>();
}
