/*
 * Holds one shard's fixed position, unit-length direction, clamped size and thickness and colour,
 * plus a mutable age that starts at zero.
 */
package game.render;

public final class Shard {
    public final float x;
    public final float y;
    public final float dirX;
    public final float dirY;
    public final float minSize;
    public final float thickness;
    public final int colour;
    public float age;

    public Shard(float x, float y, float dirX, float dirY, float minSize, float thickness, int colour) {
        this.x = x;
        this.y = y;
        float length = (float) Math.sqrt(dirX * dirX + dirY * dirY);
        // A near-zero direction such as (0, 0) falls back to (1, 0), so the division below never
        // divides by zero.
        if (length < 0.001F) {
            dirX = 1.0F;
            dirY = 0.0F;
            length = 1.0F;
        }
        this.dirX = dirX / length;
        this.dirY = dirY / length;
        this.minSize = Math.max(0.08F, minSize);
        this.thickness = Math.max(0.02F, thickness);
        this.colour = colour;
        this.age = 0.0F;
    }
}
