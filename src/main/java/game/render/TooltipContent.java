package game.render;

import java.util.ArrayList;
import java.util.List;

/**
 * Resolved tooltip content. Holds:
 *   - a material-properties tooltip (name + 3 stat lines),
 *   - an inventory tooltip (title + N tail lines),
 *   - an optional fallback hint (title + line list),
 *   - the optional slot indicator chip,
 * along with all the pre-computed box geometry from a single layout pass.
 *
 * <p>The {@link #reset()} + per-section fill + {@link #layoutLines(boolean, int,
 * int, float, float, float, java.util.function.Function)} sequence lets callers reuse
 * a single instance.
 */
public final class TooltipContent {

    // -------- Material tooltip --------
    /** Material name, or null if none. */
    public String name;
    /** First stat line ({@code Type / Dens / Visc}), or null if no material tooltip is active. */
    public String statsLine1;
    /** Second stat line ({@code Flam / Burn / AcidRes}). */
    public String statsLine2;
    /** Third stat line ({@code AcidStr / Diss}). */
    public String statsLine3;
    /** Final width of the material stats box (pixels). */
    public float boxWidth;
    /** Final height of the material stats box (pixels). */
    public float boxHeight;
    /** X position of the stats box (left edge). */
    public float boxX;
    /** Y position of the stats box (top edge). */
    public float boxY;
    /** Width of the cursor anchor box above the cursor. */
    public float anchorWidth;
    /** Height of the cursor anchor box. */
    public float anchorHeight;
    /** X position of the cursor anchor box (left edge). */
    public float anchorX;
    /** Y position of the cursor anchor box (top edge). */
    public float anchorY;

    // -------- Inventory / fallback tooltip --------
    public String title;
    /**
     * lines is the main tooltip body. fallbackLines is shown only after useFallback copies it
     * here.
     */
    public final List<String> lines = new ArrayList<>(10);
    public String fallbackTitle;
    public final List<String> fallbackLines = new ArrayList<>(2);
    public float listWidth, itemHeight, listX, listY;
    public float titleHeight, titleGap;

    // -------- Slot chip --------
    public boolean hasSlot;
    public String slotText;
    public int slotLevel;
    public float slotBoxWidth, slotBoxHeight, cursorX, slotBoxY;
    public float iconSize;
    public float iconX, iconY, textX, textY;

    // Default values applied by reset().
    private static final float defaultTitleHeight = 24f;
    private static final float defaultIconSize = 10f;

    /** Reset every field so the instance can be reused (slot, layout, fallback). */
    public TooltipContent reset() {
        name = null; statsLine1 = null; statsLine2 = null; statsLine3 = null;
        boxWidth = 0; boxHeight = 0; boxX = 0; boxY = 0;
        anchorWidth = 0; anchorHeight = 0; anchorX = 0; anchorY = 0;
        title = null; lines.clear();
        fallbackTitle = null; fallbackLines.clear();
        listWidth = 0; itemHeight = 0; listX = 0; listY = 0;
        // titleHeight defaults to 24, not 0, because 0 marks a hint-style title.
        titleHeight = defaultTitleHeight; titleGap = 0;
        hasSlot = false; slotText = null; slotLevel = 0;
        slotBoxWidth = 0; slotBoxHeight = 0; cursorX = 0; slotBoxY = 0;
        iconSize = defaultIconSize; iconX = 0; iconY = 0; textX = 0; textY = 0;
        return this;
    }

    /** Fill the material tooltip block using already-resolved glyph widths. */
    public void setMaterial(Material mat, float panelX, float panelY, float panelW,
                            int mouseX, int mouseY, float screenW, float screenH,
                            float pad, float lineHeight,
                            java.util.function.Function<String, Float> textWidth) {
        if (mat == null) return;
        this.name = mat.name();
        this.statsLine1 = "Type: " + mat.phase + "  Dens: " + mat.weight + "  Visc: " + mat.stiffness;
        this.statsLine2 = "Flam: " + mat.flammability + "  Burn: " + mat.ignitionTemp + "  AcidRes: " + mat.dispersion;
        this.statsLine3 = "AcidStr: " + mat.corrosion + "  Diss: " + mat.gasRise;

        // The width is the widest stat line plus 16. It is at least name + 36 and at least 260,
        // e.g. a widest stat line of 300 gives 316.
        float w = Math.max(textWidth.apply(statsLine1),
            Math.max(textWidth.apply(statsLine2), textWidth.apply(statsLine3))) + 16f;
        w = Math.max(w, 26f + textWidth.apply(name) + 10f);
        this.boxWidth = Math.max(260f, w);
        // Four line heights plus 16, with a minimum of 84. Example: lineHeight 18 gives 88.
        this.boxHeight = Math.max(84f, lineHeight * 4f + 16f);
        this.boxX = panelX;
        this.boxY = panelY + panelW + 10f;
        // A box that would pass the bottom pad is pulled up to end exactly at screenH - pad.
        if (this.boxY + this.boxHeight > screenH - pad) this.boxY = screenH - this.boxHeight - pad;

        this.anchorWidth = Math.max(56f, textWidth.apply(name) + 14f);
        this.anchorHeight = Math.max(20f, lineHeight + 8f);
        // The anchor sits right of and above the cursor. It flips left on right overflow, and
        // below the cursor when above the top, clamped to the bottom only then.
        this.anchorX = mouseX + 16f;
        this.anchorY = mouseY - this.anchorHeight - 12f;
        if (this.anchorX + this.anchorWidth > screenW - 4f) this.anchorX = mouseX - this.anchorWidth - 14f;
        if (this.anchorY < 4f) {
            this.anchorY = mouseY + 12f;
            if (this.anchorY + this.anchorHeight > screenH - 4f) this.anchorY = screenH - this.anchorHeight - 4f;
        }
    }

    /** Promote {@link #fallbackTitle} / {@link #fallbackLines} into the main tooltip slots. */
    public void useFallback() {
        // A real title is never overridden. Without a fallback title this does nothing.
        if (title != null || fallbackTitle == null) return;
        title = fallbackTitle;
        lines.clear();
        lines.addAll(fallbackLines);
        // Hint titles take no title height and use the smaller gap.
        titleHeight = 0f;
        titleGap = 8f;
    }

    /**
     * Compute box sizing from the current title + lines, ellipsize anything that
     * doesn't fit, and place the box near the cursor.
     */
    public void layoutLines(boolean compact, int mouseX, int mouseY, float screenW, float screenH,
                            float lineHeight,
                            java.util.function.Function<String, Float> textWidth) {
        // Without a title all list geometry stays at its reset values.
        if (title == null) return;

        float maxWidth = titleGap + textWidth.apply(title) + 8f;
        for (String line : lines) maxWidth = Math.max(maxWidth, textWidth.apply(line) + 16f);

        // Minimum widths are 132 in compact mode, 196 with a title height and 216 for hint titles.
        this.listWidth = Math.max(compact ? 132f : (titleHeight > 0f ? 196f : 216f), maxWidth);
        float lineBlock = Math.max(16f, lineHeight + 1f);
        // Example: lineHeight 18 gives a block of 19. With titleHeight 24 and 3 lines: max(19, 26)
        // + 57 + 10 = 93.
        this.itemHeight = Math.max(lineBlock, titleHeight + 2f) + lineBlock * lines.size() + 10f;

        // Clamp to screen and ellipsize lines that still overflow.
        this.listWidth = Math.min(this.listWidth, Math.max(140f, screenW - 8f));
        // The screen clamp can shrink the box below its content width, but never below 140, even
        // on narrower screens.
        final float titleMax = Math.max(40f, this.listWidth - this.titleGap - 8f);
        final float lineMax = Math.max(40f, this.listWidth - 16f);
        // Ellipsizing runs after the clamp so text fits the final width. Both limits are floored
        // at 40.
        this.title = TextEllipsis.truncateEnd(this.title, titleMax, textWidth);
        for (int i = 0; i < lines.size(); i++) {
            lines.set(i, TextEllipsis.truncateEnd(lines.get(i), lineMax, textWidth));
        }

        this.listX = mouseX + 16f;
        this.listY = mouseY - itemHeight - 12f;
        if (listX + listWidth > screenW - 4f) listX = mouseX - listWidth - 14f;
        // After any flip the box is clamped 4 pixels inside both sides. If it cannot fit, the left
        // margin wins.
        listX = Math.max(4f, Math.min(listX, screenW - listWidth - 4f));
        // The box moves below the cursor only when it would pass the top. The bottom clamp applies
        // only in that case.
        if (listY < 4f) {
            listY = mouseY + 12f;
            if (listY + itemHeight > screenH - 4f) listY = screenH - itemHeight - 4f;
        }
    }

    /** Place the slot-indicator chip relative to the cursor. No-op when text is null or empty. */
    public void setSlot(String text, int level, int mouseX, int mouseY, float screenW, float screenH,
                        float lineHeight, float capHeight,
                        java.util.function.Function<String, Float> textWidth) {
        // Null or empty text leaves hasSlot false and all chip geometry at its reset values.
        if (text == null || text.isEmpty()) return;
        this.hasSlot = true;
        this.slotText = text;
        this.slotLevel = level;

        float textW = textWidth.apply(text);
        this.slotBoxWidth = Math.max(78f, textW + 28f);
        this.slotBoxHeight = Math.max(20f, lineHeight + 8f);
        this.cursorX = mouseX + 14f;
        this.slotBoxY = mouseY - slotBoxHeight - 14f;

        if (cursorX + slotBoxWidth > screenW - 4f) cursorX = mouseX - slotBoxWidth - 14f;
        // Unlike the list box, the bottom clamp always applies, including after the flip below the
        // cursor.
        if (slotBoxY < 4f) slotBoxY = mouseY + 12f;
        if (slotBoxY + slotBoxHeight > screenH - 4f) slotBoxY = screenH - slotBoxHeight - 4f;

        // Icon and text positions inside the chip.
        this.iconX = cursorX + 6f;
        // The icon is centered vertically. Example: chip height 26 with icon 10 sits 8 below the
        // top.
        this.iconY = slotBoxY + (slotBoxHeight - iconSize) * 0.5f;
        this.textX = iconX + iconSize + 5f;
        // The baseline centers the cap height in the chip, then moves up 1 pixel.
        this.textY = slotBoxY + (slotBoxHeight + capHeight) * 0.5f - 1f;
    }

    /** Whether a title or a material name is set. */
    public boolean hasTitle() { return title != null; }
    public boolean hasName()  { return name != null; }
}
