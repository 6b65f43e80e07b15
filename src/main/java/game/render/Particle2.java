/*
 * Mutable record of a particle's position, velocity, age, heat and pressure. Only its Item
 * reference is final.
 */
package game.render;

public final class Particle2 {
    public float x;
    public float y;
    public float velocityX;
    public float velocityY;
    public final Item material;
    public int age;
    public float heat;
    public float pressure;

    public Particle2(float x, float y, float velocityX, float velocityY, Item material, int age, float heat) {
        this(x, y, velocityX, velocityY, material, age, heat, 0f);
    }

    public Particle2(float x, float y, float velocityX, float velocityY, Item material, int age, float heat, float pressure) {
        this.x = x;
        this.y = y;
        this.velocityX = velocityX;
        this.velocityY = velocityY;
        this.material = material;
        this.age = age;
        // Heat and pressure are clamped at zero, so a negative argument such as -3 is stored as 0.
        // The seven-argument constructor passes pressure 0.
        this.heat = Math.max(0f, heat);
        this.pressure = Math.max(0f, pressure);
    }
}
