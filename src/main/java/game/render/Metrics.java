package game.render;

/**
 * Immutable bundle of seven float values and one int color, all set once by the constructor.
 */
public final class Metrics {
    public final float valueA;
    public final float valueB;
    public final float valueC;
    public final float valueD;
    public final float valueE;
    public final float valueF;
    public final float valueG;
    public final int color;

    public Metrics(
        float valueA,
        float valueB,
        float valueC,
        float valueD,
        float valueE,
        float valueF,
        float valueG,
        int color
    ) {
        this.valueA = valueA;
        this.valueB = valueB;
        this.valueC = valueC;
        this.valueD = valueD;
        this.valueE = valueE;
        this.valueF = valueF;
        this.valueG = valueG;
        this.color = color;
    }
}
