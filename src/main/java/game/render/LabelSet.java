/*
 * Holds eleven label strings in numbered fields; setAll overwrites all of them in one call and
 * returns the same instance for chaining, and the public constructor leaves every field null.
 */
package game.render;

public final class LabelSet {
    public String line1, line2, line3, line4, line5, line6, line7, line8, line9, line10, line11;

    public LabelSet() {
    }

    private LabelSet(String line1, String line2, String line3, String line4, String line5, String line6, String line7, String line8, String line9, String line10, String line11) {
        setAll(line1, line2, line3, line4, line5, line6, line7, line8, line9, line10, line11);
    }

    /**
     * Every field is replaced, with null where a null argument is passed; nothing from the
     * previous contents survives.
     */
    public final LabelSet setAll(String line1, String line2, String line3, String line4, String line5, String line6, String line7, String line8, String line9, String line10, String line11) {
        this.line1 = line1;
        this.line2 = line2;
        this.line3 = line3;
        this.line4 = line4;
        this.line5 = line5;
        this.line6 = line6;
        this.line7 = line7;
        this.line8 = line8;
        this.line9 = line9;
        this.line10 = line10;
        this.line11 = line11;
        return this;
    }
}
