/*
 * Computes screen rectangles for three panels from the viewport size and neighbouring panel
 * widths: a wide frame, an info box sized to its widest text line, and an optional slots panel
 * sized to sample value strings and labels. Each layout call overwrites the four objects this
 * instance owns and returns the same dialog. A null measurer or null text measures 0, leaving the
 * info and slots panels at their minimum widths.
 */
package game.render;

public final class PanelLayout {
    private final float padding;
    private final float gap;
    private final float maxWidth;
    private final float sectionPadding;
    private final float lineHeight;
    private final int maxLines;
    private final float titleHeight;
    private final float bodyPadding;
    private final float rowHeight;
    private final float footerHeight;
    private final float slotsHeight;
    private final float slotSize;
    private final float minWidth;
    private final String[] labels;
    private final Target dialog = new Target();
    private final HitRect frame = new HitRect();
    private final HitBox infoBounds = new HitBox();
    private final Anchor slotLayout = new Anchor();

    public PanelLayout(
        float padding,
        float gap,
        float maxWidth,
        float sectionPadding,
        float lineHeight,
        int maxLines,
        float titleHeight,
        float bodyPadding,
        float rowHeight,
        float footerHeight,
        float slotsHeight,
        float slotSize,
        float minWidth,
        String[] labels) {
        this.padding = 10f;
        this.gap = 8f;
        this.maxWidth = 380f;
        this.sectionPadding = 10f;
        this.lineHeight = 18f;
        this.maxLines = 10;
        this.titleHeight = 12f;
        this.bodyPadding = 10f;
        this.rowHeight = 18f;
        this.footerHeight = 12f;
        this.slotsHeight = 96f;
        this.slotSize = 56f;
        this.minWidth = 254f;
        this.labels = labels;
    }

    /**
     * Steps run frame, info, slots; the slots panel is skipped and passed on as null unless
     * showSlots. placeInfo receives padding as the top-left panel's x, and the dialog is anchored
     * at (padding, padding) with the top-left panel's size.
     */
    public Target layout(
        float topLeftPanelX,
        float topLeftPanelY,
        float topLeftPanelWidth,
        float topLeftPanelHeight,
        float viewportWidth,
        float viewportHeight,
        float sidePanelWidth,
        float frameRightLimit,
        boolean hasExpandedContent,
        LabelSet panel,
        boolean showAllLines,
        boolean showDamage,
        int damage,
        boolean showSlots,
        float textHeight,
        TextMeasurer measurer) {
        placeFrame(viewportWidth, viewportHeight, topLeftPanelWidth, sidePanelWidth, frameRightLimit, hasExpandedContent);
        placeInfo(
            padding,
            topLeftPanelWidth,
            viewportWidth,
            viewportHeight,
            panel,
            showAllLines,
            showDamage,
            damage,
            measurer
        );
        Anchor slots = showSlots
            ? placeSlots(viewportWidth, viewportHeight, textHeight, measurer)
            : null;
        return dialog.configure(
            padding,
            padding,
            topLeftPanelWidth,
            topLeftPanelHeight,
            frame,
            infoBounds,
            slots
        );
    }

    private void placeFrame(
        float viewportWidth,
        float viewportHeight,
        float topLeftPanelWidth,
        float sidePanelWidth,
        float frameRightLimit,
        boolean hasExpandedContent) {
        // Collapsed, the frame is 10 × 2 + 18 = 38 high; expanded, with ten lines, it is 200.
        int linesToShow = hasExpandedContent ? maxLines : 1;
        float panelWidth = maxWidth;
        float panelHeight = sectionPadding * 2f + lineHeight * linesToShow;
        float leftLimit = padding + Math.max(topLeftPanelWidth, sidePanelWidth) + gap;
        // A NaN right limit means the frame may extend to the viewport edge.
        float rightLimit = Float.isNaN(frameRightLimit) ? viewportWidth - padding : frameRightLimit - padding;
        // With a 1280×720 viewport, top-left width 200, side width 150 and a NaN right limit,
        // leftLimit is 10 + 200 + 8 = 218 and the space is 1270 − 218 = 1052. The collapsed width
        // of 380 is centred at x = 218 + 336 = 554, with y = 720 − 10 − 38 = 672. The space never
        // drops below 180, even when the limits cross.
        float availableWidth = Math.max(180f, rightLimit - leftLimit);
        float resolvedWidth = Math.min(panelWidth, availableWidth);
        // Expanded content sets the width to the available space capped at 760, so 760 in the
        // example above.
        if (hasExpandedContent) {
            resolvedWidth = Math.max(resolvedWidth, Math.min(availableWidth, 760f));
        }
        float x = leftLimit + Math.max(0f, (availableWidth - resolvedWidth) * 0.5f);
        float y = viewportHeight - padding - panelHeight;
        // clampMax lets the upper bound win when the range is inverted, while clampMin, used for x
        // in the other two panels, lets the lower bound win. With viewport 300 and width 380 the
        // bound is 300 − 380 − 10 = −90: clampMax gives −90, clampMin gives 10.
        x = clampMax(x, padding, viewportWidth - resolvedWidth - padding);
        y = clampMax(y, padding, viewportHeight - panelHeight - padding);
        float closeX = x + resolvedWidth - titleHeight - 6f;
        float closeY = y + panelHeight - titleHeight - 6f;
        frame.set(x, y, resolvedWidth, panelHeight, closeX, closeY, titleHeight);
    }

    private void placeInfo(
        float topLeftPanelX,
        float topLeftPanelWidth,
        float viewportWidth,
        float viewportHeight,
        LabelSet panel,
        boolean showAllLines,
        boolean showDamage,
        int damage,
        TextMeasurer measurer) {
        // One line when collapsed, eleven label lines when expanded, plus a twelfth for the damage
        // line.
        int linesToShow = showAllLines ? (showDamage ? 12 : 11) : 1;
        float contentWidth = panel == null ? 0f : measureText(measurer, panel.line1);
        if (showAllLines && panel != null) {
            contentWidth = Math.max(contentWidth, measureText(measurer, panel.line2));
            contentWidth = Math.max(contentWidth, measureText(measurer, panel.line3));
            contentWidth = Math.max(contentWidth, measureText(measurer, panel.line4));
            contentWidth = Math.max(contentWidth, measureText(measurer, panel.line5));
            contentWidth = Math.max(contentWidth, measureText(measurer, panel.line6));
            contentWidth = Math.max(contentWidth, measureText(measurer, panel.line7));
            contentWidth = Math.max(contentWidth, measureText(measurer, panel.line8));
            contentWidth = Math.max(contentWidth, measureText(measurer, panel.line9));
            contentWidth = Math.max(contentWidth, measureText(measurer, panel.line10));
            contentWidth = Math.max(contentWidth, measureText(measurer, panel.line11));
            if (showDamage) {
                contentWidth = Math.max(contentWidth, measureText(measurer, "Damage: -" + damage));
            }
        }
        // Width adds 2 × 10 body padding, the 12-unit close box and 8 spare to the widest line,
        // with 138 as the floor, so a 150-wide line gives 190. Height is 20 + 18 per line, for
        // example 218 for eleven lines.
        float width = Math.max(138f, contentWidth + bodyPadding * 2f + footerHeight + 8f);
        float height = bodyPadding * 2f + rowHeight * linesToShow;
        float x = topLeftPanelX + topLeftPanelWidth + gap;
        float y = padding;
        x = clampMin(x, padding, viewportWidth - width - padding);
        y = clampMax(y, padding, viewportHeight - height - padding);
        float closeX = x + width - footerHeight - 6f;
        float closeY = y + height - footerHeight - 6f;
        infoBounds.setBounds(x, y, width, height, closeX, closeY, footerHeight);
    }

    private Anchor placeSlots(
        float viewportWidth,
        float viewportHeight,
        float textHeight,
        TextMeasurer measurer) {
        float panelWidth;
        float linkX;
        float linkY;
        float spriteX;
        float spriteY;
        float panelHeight;
        float panelX;
        float panelY;
        float pad = slotSize + 8f;
        float textStart = pad + 8f + 10f;
        float maxLabelWidth = 0f;
        if (labels != null) {
            for (String label : labels) {
                if (label != null && !label.isEmpty()) {
                    maxLabelWidth = Math.max(maxLabelWidth, measureText(measurer, label));
                }
            }
        }
        // The value column must fit the widest of the sample strings "100/100", "99999999" and
        // "999" and any non-empty label.
        float valueWidth = Math.max(
            Math.max(measureText(measurer, "100/100"), measureText(measurer, "99999999")),
            Math.max(maxLabelWidth, measureText(measurer, "999"))
        );
        // Width is at least minWidth + 16 (270); otherwise it is text start (82), an 83-unit
        // column, the value width and a 12 margin. A value width of 60 gives 237, so 270 wins.
        float dynamicWidth = Math.max(minWidth + 16f, textStart + 83f + valueWidth + 12f);
        panelWidth = dynamicWidth;
        panelHeight = slotsHeight;
        panelX = (viewportWidth - panelWidth) * 0.5f;
        panelY = padding;
        panelX = clampMin(panelX, padding, viewportWidth - panelWidth - padding);
        panelY = clampMin(panelY, padding, viewportHeight - panelHeight - padding);
        linkX = panelX + 8f;
        // The link box (slot size + 8 = 64) is centred in the 96-high panel, 16 in from panelY,
        // and the sprite is inset 4 more.
        linkY = panelY + (panelHeight - pad) * 0.5f;
        spriteX = linkX + 4f;
        spriteY = linkY + 4f;
        float iconWidth = slotSize;
        float textX = linkX + pad + 10f;
        // Four row positions step away from the point 10 inside the panel's far edge, each spaced
        // by the larger of 18 and textHeight + 2.
        float rowHeightValue = Math.max(18f, textHeight + 2f);
        float topRowY = panelY + panelHeight - 10f;
        return slotLayout.set(panelX, panelY, panelWidth, panelHeight, linkX, linkY, pad, spriteX, spriteY, iconWidth, textX, topRowY, topRowY - rowHeightValue, topRowY - rowHeightValue * 2f, topRowY - rowHeightValue * 3f);
    }

    @FunctionalInterface
    public interface TextMeasurer {
        float width(String text);
    }

    private static float measureText(TextMeasurer measurer, String text) {
        if (measurer == null || text == null) {
            return 0f;
        }
        return measurer.width(text);
    }

    private static float clampMax(float value, float min, float max) {
        return Math.min(max, Math.max(min, value));
    }

    private static float clampMin(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }
}
