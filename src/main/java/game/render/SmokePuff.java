/*
 * Holds one smoke puff's position, velocity, size and age. The constructor floors size at 0.8 and
 * lifespan at 0.2, clamps tint into 0.05–0.75 and glow into 0–1, and starts age at zero.
 */
package game.render;

public final class SmokePuff {
    public float x;
    public float y;
    public float velocityX;
    public float velocityY;
    public float size;
    public float age;
    public final float lifespan;
    public final float tint;
    public final float glow;

    public SmokePuff(float x, float y, float velocityX, float velocityY, float size, float lifespan, float tint, float glow) {
        this.x = x;
        this.y = y;
        this.velocityX = velocityX;
        this.velocityY = velocityY;
        this.size = Math.max(0.8f, size);
        this.age = 0f;
        this.lifespan = Math.max(0.2f, lifespan);
        this.tint = Math.max(0.05f, Math.min(0.75f, tint));
        this.glow = Math.max(0f, Math.min(1f, glow));
    }
}
