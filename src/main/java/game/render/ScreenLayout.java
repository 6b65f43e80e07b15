/*
 * Immutable description of a menu panel: its rectangle (x, y, width, height) plus up to seven
 * FloatQuad slots that are filled according to the screen being laid out. All fields are final, so
 * one instance can be reused across frames, as LayoutCache does.
 */
package game.render;

public final class ScreenLayout {
    public final float x;
    public final float y;
    public final float width;
    public final float height;
    public final FloatQuad first;
    public final FloatQuad second;
    public final FloatQuad third;
    public final FloatQuad fourth;
    public final FloatQuad fifth;
    public final FloatQuad sixth;
    public final FloatQuad seventh;

    /**
     * Form for layouts without the last two slots. sixth and seventh are set to null, so readers
     * must check them before use.
     */
    private ScreenLayout(
        float x,
        float y,
        float width,
        float height,
        FloatQuad first,
        FloatQuad second,
        FloatQuad third,
        FloatQuad fourth,
        FloatQuad fifth
    ) {
        this(x, y, width, height, first, second, third, fourth, fifth, null, null);
    }

    /**
     * Full form of the constructor. Any slot may be null, and the values are stored exactly as
     * given, without checks.
     */
    public ScreenLayout(
        float x,
        float y,
        float width,
        float height,
        FloatQuad first,
        FloatQuad second,
        FloatQuad third,
        FloatQuad fourth,
        FloatQuad fifth,
        FloatQuad sixth,
        FloatQuad seventh
    ) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
        this.sixth = sixth;
        this.seventh = seventh;
    }
}
