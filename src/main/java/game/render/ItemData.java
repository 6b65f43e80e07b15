/*
 * Holds an item name, a float weight and min and max level values, with no logic.
 */
package game.render;

public final class ItemData {
    public String itemName;
    public float weight;
    public int minLevel;
    public int maxLevel;
}
