/*
 * Holds one piece of floating text: a fixed position, a string and an RGB colour, plus a mutable
 * age in seconds that the advance step increases and that drives its rise and fade.
 */
package game.render;

public final class FloatingText {
    public final float positionX;
    public final float positionY;
    public final String text;
    public final float red;
    public final float green;
    public final float blue;
    public float age;

    public FloatingText(float positionX, float positionY, String text, float red, float green, float blue) {
        this.positionX = positionX;
        this.positionY = positionY;
        this.text = text;
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.age = 0f;
    }
}
