/*
 * Turns a player's live state into HUD label values and hands them, with the caller's world and
 * editor settings, to StatusText.fillInto. It derives the health text, a weight total shown as
 * armor, filled and total hotbar slots, the one-based selected slot, a label for the held stack,
 * and a compacted tooltip built by TooltipText from the five injected lookups. The same LabelSet
 * instance is passed to fillInto on every call.
 */
package game.render;

import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.ToIntFunction;

public final class ItemPanelFactory {
    private final Predicate<WeaponType> filter;
    private final Function<WeaponType, WeaponState> nameOf;
    private final Function<WeaponType, WeaponSpec> detailOf;
    private final Function<WeaponType, Item> tooltipOf;
    private final ToIntFunction<WeaponType> countOf;
    private final LabelSet panel = new LabelSet();

    public ItemPanelFactory(
        Predicate<WeaponType> filter,
        Function<WeaponType, WeaponState> nameOf,
        Function<WeaponType, WeaponSpec> detailOf,
        Function<WeaponType, Item> tooltipOf,
        ToIntFunction<WeaponType> countOf) {
        this.filter = filter;
        this.nameOf = nameOf;
        this.detailOf = detailOf;
        this.tooltipOf = tooltipOf;
        this.countOf = countOf;
    }

    public LabelSet buildPanel(Player player,
                                              boolean worldEditorMode,
                                              int worldEditorPoints,
                                              boolean terrainBootstrapping,
                                              boolean terrainAnchorChunkLoaded,
                                              int anchorCellX,
                                              int anchorCellY,
                                              String anchorLocalName,
                                              String anchorBiome,
                                              String spawnEntityLabel,
                                              int spawnBrushSize,
                                              String placeSurfaceHint) {
        // A null player yields placeholders: "?" health, zero counts, slot 1 and EMPTY. Health
        // reads as current over player.profile.maxHealth.
        String health = player == null ? "?" : player.health + "/" + player.profile.maxHealth;
        int effectDefense = player == null ? 0 : player.getTotalWeight();
        int heldStackCount = player == null ? 0 : countHotbar(player);
        int hotbarCapacity = player == null ? 0 : player.hotbar.slots.length;
        // selectedSlot is zero-based, so slot 0 shows as 1; with no player the placeholder is also
        // 1.
        int selectedHotbarSlot = player == null ? 1 : player.hotbar.selectedSlot + 1;
        String heldStackLabel = describeStack(player);
        String tooltip = TooltipText.buildTooltipBody(player, filter, nameOf, detailOf, tooltipOf, countOf);
        // The tooltip is squeezed into one short string: separators become spaces, then "A ", "C "
        // and " R" get colons, so "A 5 | C 2" becomes "A:5 C:2" before TooltipText.truncate is
        // called with 14. The replacements match anywhere in the text, not only at field labels.
        // An empty or null tooltip gives an empty detail, which StatusText then leaves out.
        String heldItemDetail = tooltip == null || tooltip.isEmpty() ? "" : TooltipText.truncate(
            tooltip.replace(" | ", " ")
                .trim()
                .replace("A ", "A:")
                .replace("C ", "C:")
                .replace(" R", " R:"),
            14
        );

        return StatusText.fillInto(
            panel,
            worldEditorMode,
            worldEditorPoints,
            terrainBootstrapping,
            terrainAnchorChunkLoaded,
            anchorCellX,
            anchorCellY,
            anchorLocalName,
            anchorBiome,
            health,
            effectDefense,
            heldStackCount,
            hotbarCapacity,
            spawnEntityLabel,
            spawnBrushSize,
            selectedHotbarSlot,
            heldStackLabel,
            heldItemDetail,
            placeSurfaceHint
        );
    }

    // Counts hotbar slots holding a non-empty stack.
    private static int countHotbar(Player player) {
        int count = 0;
        for (ItemStack slot : player.hotbar.slots) {
            if (slot != null && !slot.isEmpty()) {
                count++;
            }
        }
        return count;
    }

    private static String describeStack(Player player) {
        if (player == null) {
            return "EMPTY";
        }
        ItemStack stack = player.hotbar.getSelectedItem();
        if (stack == null || stack.type == null) {
            return "EMPTY";
        }
        String name = stack.type.getDisplayName();
        // Counts above 1 are appended, so three arrows read "Arrow x3"; a stack with a type always
        // shows its name, whatever its count.
        return stack.count > 1 ? name + " x" + stack.count : name;
    }

}
