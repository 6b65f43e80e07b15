/*
 * Holds one spark's position, velocity, size and age. The constructor floors size at 0.03 and
 * lifespan at 0.08, clamps brightness into 0.4–1, and starts age at zero.
 */
package game.render;

public final class Spark {
    public float x;
    public float y;
    public float velocityX;
    public float velocityY;
    public float size;
    public float age;
    public final float lifespan;
    public final float brightness;

    public Spark(float x, float y, float velocityX, float velocityY, float size, float lifespan, float brightness) {
        this.x = x;
        this.y = y;
        this.velocityX = velocityX;
        this.velocityY = velocityY;
        this.size = Math.max(0.03f, size);
        this.age = 0f;
        this.lifespan = Math.max(0.08f, lifespan);
        this.brightness = Math.max(0.4f, Math.min(1f, brightness));
    }
}
