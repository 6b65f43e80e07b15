/*
 * Data carrier with public fields and no checks; readers must allow for a null label.
 */
package game.render;

/**
 * Plain mutable holder for one saved item slot: its index, stack count, extra value and item
 * name. Every field starts at 0 or null.
 */
public final class Slot2 {
	public int index, count, value;
	public String label;
}
