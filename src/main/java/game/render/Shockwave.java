/*
 * Holds a shockwave's centre, radius, lifetime, seed and advancing age. The constructor floors
 * radius at 0.8 and lifetime at 0.08, so age / lifetime never divides by zero.
 */
package game.render;

public final class Shockwave {
    public final float centerX;
    public final float centerY;
    public final float radius;
    public final float lifetime;
    public final int seed;
    public float age;

    public Shockwave(float centerX, float centerY, float radius, float lifetime, int seed) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.radius = Math.max(0.8f, radius);
        this.lifetime = Math.max(0.08f, lifetime);
        this.seed = seed;
        this.age = 0f;
    }
}
