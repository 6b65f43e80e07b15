/*
 * Holds an item, its accumulated weight, and how long it has been shown.
 */
package game.render;

public final class RecentEntry {
    public final Item source;
    public int weight;
    public float fade;

    public RecentEntry(Item source, int weight) {
        this.source = source;
        this.weight = Math.max(1, weight);
        this.fade = 0f;
    }
}
