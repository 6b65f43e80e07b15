/*
 * Holds one fluid particle's position, velocity, radius and age, with a fixed lifetime and
 * substance; a null substance becomes WATER.
 */
package game.render;

public final class Particle {
    public float x;
    public float y;
    public float vx;
    public float vy;
    public float radius;
    public float age;
    public final float lifetime;
    public final Material substance;
    public Particle(float x, float y, float vx, float vy, float radius, float lifetime, Material substance) {
        this.x = x;
        this.y = y;
        this.vx = vx;
        this.vy = vy;
        // Radius has a floor of 0.04 and lifetime a floor of 0.25, so neither can be zero or
        // negative.
        this.radius = Math.max(0.04f, radius);
        this.age = 0.0f;
        this.lifetime = Math.max(0.25f, lifetime);
        this.substance = substance == null ? Material.WATER : substance;
    }
}
