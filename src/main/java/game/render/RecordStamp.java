/*
 * Holds a text label and a long creation value, with no behaviour.
 */
package game.render;

public final class RecordStamp {
    public String label;
    public long createdAt;
}
