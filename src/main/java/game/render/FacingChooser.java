package game.render;

/**
 * Holds only the FacingConfig type that GameConstants.defaultVehicleStats builds. Nothing reads
 * that config yet, so its values are stored as given, in constructor order.
 */
public final class FacingChooser {
    private FacingChooser() {
    }

    /**
     * Seven float values and one int, kept unchanged in constructor order.
     */
    public static final class FacingConfig {
        public final float valueA;
        public final float valueB;
        public final float valueC;
        public final float valueD;
        public final float valueE;
        public final float valueF;
        public final float valueG;
        public final int count;

        public FacingConfig(float valueA, float valueB, float valueC, float valueD, float valueE, float valueF, float valueG, int count) {
            this.valueA = valueA;
            this.valueB = valueB;
            this.valueC = valueC;
            this.valueD = valueD;
            this.valueE = valueE;
            this.valueF = valueF;
            this.valueG = valueG;
            this.count = count;
        }
    }
}
