/*
 * Holds a detonation's id, delay, count and label, flooring delay at 0.01 and count at 1, and
 * substituting a default label for null.
 */
package game.render;

public final class Detonation {
    public final long id;
    public float delay;
    public int count;
    public final String label;

    public Detonation(long id, float delay, int count, String label) {
        this.id = id;
        this.delay = Math.max(0.01f, delay);
        this.count = Math.max(1, count);
        this.label = label == null ? "secondary detonation" : label;
    }
}
