/*
 * Holds the state of one piece of debris: position, velocity, radius and age, which callers
 * change, plus start and end sizes that stay fixed after construction.
 */
package game.render;

public final class Debris {
    public float x;
    public float y;
    public float vx;
    public float vy;
    public float radius;
    public float age;
    public final float startSize;
    public final float endSize;
    public Debris(float x, float y, float vx, float vy, float radius, float startSize, float endSize) {
        this.x = x;
        this.y = y;
        this.vx = vx;
        this.vy = vy;
        this.radius = radius;
        // Age always starts at zero; the constructor takes no age argument.
        this.age = 0.0f;
        this.startSize = startSize;
        this.endSize = endSize;
    }
}
