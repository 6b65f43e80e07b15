package game.render;

/**
 * The fields are final, and the boxes are stored as the references passed in.
 */
public final class ScreenLayout {
    public final float marginLeft;
    public final float marginTop;
    public final float marginRight;
    public final float marginBottom;
    public final FloatQuad headerBox;
    public final FloatQuad bodyBox;
    public final FloatQuad footerBox;
    public final FloatQuad iconBox;
    public final FloatQuad leftPanel;
    public final FloatQuad rightPanel;
    public final FloatQuad overlay;

    /**
     * Form for layouts without side content. rightPanel and overlay are set to null, so readers
     * must check them before use.
     */
    private ScreenLayout(
        float marginLeft,
        float marginTop,
        float marginRight,
        float marginBottom,
        FloatQuad headerBox,
        FloatQuad bodyBox,
        FloatQuad footerBox,
        FloatQuad iconBox,
        FloatQuad leftPanel
    ) {
        this(marginLeft, marginTop, marginRight, marginBottom, headerBox, bodyBox, footerBox, iconBox, leftPanel, null, null);
    }

    public ScreenLayout(
        float marginLeft,
        float marginTop,
        float marginRight,
        float marginBottom,
        FloatQuad headerBox,
        FloatQuad bodyBox,
        FloatQuad footerBox,
        FloatQuad iconBox,
        FloatQuad leftPanel,
        FloatQuad rightPanel,
        FloatQuad overlay
    ) {
        this.marginLeft = marginLeft;
        this.marginTop = marginTop;
        this.marginRight = marginRight;
        this.marginBottom = marginBottom;
        this.headerBox = headerBox;
        this.bodyBox = bodyBox;
        this.footerBox = footerBox;
        this.iconBox = iconBox;
        this.leftPanel = leftPanel;
        this.rightPanel = rightPanel;
        this.overlay = overlay;
    }
}
