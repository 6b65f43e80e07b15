/*
 * Holds per-cell display values and layout rectangles computed from a Target hit cell through
 * PanelRenderer. populate refills the same instance, so one object can be reused, and it hands two
 * Rect caches owned by that instance to the layout calls.
 */
package game.render;

public final class ItemStats {
    /**
     * Owned per instance and passed to PanelRenderer layout, so bounds from successive populate
     * calls may share these objects.
     */
    private final Rect primaryBoundsCache = new Rect();
    private final Rect secondaryBoundsCache = new Rect();
    public float baseValue;
    public float upgradeValue;
    public float armor;
    public float durability;
    public Rect primaryBounds;
    public Rect secondaryBounds;
    public HitBox texture;
    private float weight;

    private static ItemStats create(Target cell, boolean showGloves, boolean showMask, float appliedUpgrade,
            int visibleChargeCount,
            float windowX, float windowY, float windowSize) {
        return new ItemStats().populate(cell, showGloves, showMask, appliedUpgrade, visibleChargeCount,
                windowX, windowY, windowSize);
    }

    public final ItemStats populate(Target cell, boolean showGloves, boolean showMask,
            float appliedUpgrade, int visibleChargeCount,
            float windowX, float windowY, float windowSize) {
        // A null cell zeroes every value and clears both bounds and the texture.
        if (cell == null) {
            return assign(0f, 0f, 0f, 0f, 0f, null, null, null);
        }
        float centerX = cell.hitX;
        float centerY = PanelRenderer.pickOffset(showMask, centerX, cell.hitWidth);
        // With showGloves the cell's own height is used; otherwise the caller's applied upgrade is
        // used.
        float visibleUpgrade = showGloves ? cell.hitHeight : appliedUpgrade;
        Rect primary = PanelRenderer.layoutCell(primaryBoundsCache, showMask, centerX,
                cell.hitY, cell.hitWidth, visibleUpgrade);
        Rect secondary = null;
        // Secondary layout needs the mask shown, gloves hidden and at least one visible charge;
        // otherwise it stays null.
        if (!showGloves && showMask && visibleChargeCount > 0) {
            secondary = PanelRenderer.layoutSlots(secondaryBoundsCache, visibleChargeCount,
                    windowX, windowY, windowSize);
        }
        // Values are assigned by position: hit width, hit height, centre x, the picked y offset
        // and hit y fill baseValue, upgradeValue, weight, armor and durability, in that order.
        return assign(cell.hitWidth, cell.hitHeight, centerX, centerY, cell.hitY,
                primary, secondary, cell.bounds);
    }

    private ItemStats assign(float baseValue, float upgradeValue, float weight, float armor, float durability,
                             Rect primaryBounds, Rect secondaryBounds, HitBox texture) {
        this.baseValue = baseValue;
        this.upgradeValue = upgradeValue;
        this.weight = weight;
        this.armor = armor;
        this.durability = durability;
        this.primaryBounds = primaryBounds;
        this.secondaryBounds = secondaryBounds;
        this.texture = texture;
        return this;
    }
}
