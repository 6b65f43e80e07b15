/*
 * Routes one mouse click through an ordered chain of optional callbacks and reports whether any of
 * them consumed it. A modified click is offered only to the modified-click handler. Otherwise the
 * general handler goes first, then a layout is fetched from its supplier and the remaining checks
 * run against it: entity handler, primary bounds, close box, and finally either the slot or the
 * area handler. Every callback and supplier may be null and is then skipped, and the first one
 * that claims the click ends the chain.
 */
package game.render;

import java.util.function.Supplier;

public final class ClickRouter {
    public final ModifiedClickHandler modifiedClick;
    public final ClickHandler clickHandler;
    public final Supplier<ItemStats> layoutSupplier;
    public final Supplier<SlotBinding> playerSupplier;
    public final EntityClickHandler entityClick;
    public final Runnable onPrimary;
    public final Runnable onSecondary;
    public final SlotClickHandler slotClick;
    public final AreaClickHandler areaClick;

    public ClickRouter(ModifiedClickHandler modifiedClick,
                                   ClickHandler clickHandler,
                                   Supplier<ItemStats> layoutSupplier,
                                   Supplier<SlotBinding> playerSupplier,
                                   EntityClickHandler entityClick,
                                   Runnable onPrimary,
                                   Runnable onSecondary,
                                   SlotClickHandler slotClick,
                                   AreaClickHandler areaClick) {
        this.modifiedClick = modifiedClick;
        this.clickHandler = clickHandler;
        this.layoutSupplier = layoutSupplier;
        this.playerSupplier = playerSupplier;
        this.entityClick = entityClick;
        this.onPrimary = onPrimary;
        this.onSecondary = onSecondary;
        this.slotClick = slotClick;
        this.areaClick = areaClick;
    }

    public boolean handleClick(int mouseX,
                                int mouseY,
                                boolean leftClick,
                                boolean modifiedClick,
                                boolean cancelEnabled,
                                boolean showUseHint) {
        // Modified clicks never fall through to the other handlers, even when no modified-click
        // handler is set.
        if (modifiedClick) {
            if (this.modifiedClick != null && this.modifiedClick.handle(mouseX, mouseY, leftClick)) {
                return true;
            }
            return false;
        }
        if (clickHandler != null && clickHandler.handle(mouseX, mouseY)) {
            return true;
        }

        // Without a layout nothing below can be hit-tested, so a null supplier or a null layout
        // means the click is not consumed.
        ItemStats layout = layoutSupplier == null ? null : layoutSupplier.get();
        if (layout == null) {
            return false;
        }

        // The player may be null here; the entity handler receives it as is, while the slot
        // handler later gets the whole binding.
        SlotBinding binding = playerSupplier == null ? null : playerSupplier.get();
        GameObject player = binding == null ? null : binding.source;

        if (entityClick != null && entityClick.handle(mouseX, mouseY, leftClick, player)) {
            return true;
        }

        // Clicks inside the primary bounds are consumed even when no onPrimary callback is set.
        if (layout.primaryBounds != null && layout.primaryBounds.contains(mouseX, mouseY)) {
            if (onPrimary != null) {
                onPrimary.run();
            }
            return true;
        }

        // The close box is the layout's texture hit box and is only tested when cancelEnabled is
        // true; like the primary bounds, a hit is consumed whether or not onSecondary exists.
        HitBox closeBounds = boundsOf(layout);
        if (cancelEnabled && closeBounds != null && contains(closeBounds, mouseX, mouseY)) {
            if (onSecondary != null) {
                onSecondary.run();
            }
            return true;
        }

        // showUseHint picks exactly one of the last two handlers: without the hint only the slot
        // handler is asked, with it only the area handler.
        if (!showUseHint) {
            if (slotClick != null && slotClick.handle(
                mouseX,
                mouseY,
                leftClick,
                layout.armor,
                layout.durability,
                layout.baseValue,
                layout.upgradeValue,
                binding
            )) {
                return true;
            }
            return false;
        }

        if (areaClick != null && areaClick.handle(
            mouseX,
            mouseY,
            layout.armor,
            layout.durability,
            layout.upgradeValue
        )) {
            return true;
        }
        return false;
    }

    private static HitBox boundsOf(ItemStats layout) {
        return layout == null ? null : layout.texture;
    }

    /**
     * Edges are inclusive and the hit region is a square of side hitSize: with hitX 100 and
     * hitSize 12, every x from 100 to 112 counts.
     */
    private static boolean contains(HitBox bounds, int mouseX, int mouseY) {
        return mouseX >= bounds.hitX
            && mouseX <= bounds.hitX + bounds.hitSize
            && mouseY >= bounds.hitY
            && mouseY <= bounds.hitY + bounds.hitSize;
    }

    @FunctionalInterface
    public interface ClickHandler {
        boolean handle(int mouseX, int mouseY);
    }

    @FunctionalInterface
    public interface ModifiedClickHandler {
        boolean handle(int mouseX, int mouseY, boolean leftClick);
    }

    @FunctionalInterface
    public interface EntityClickHandler {
        boolean handle(int mouseX, int mouseY, boolean leftClick, GameObject player);
    }

    @FunctionalInterface
    public interface SlotClickHandler {
        boolean handle(int mouseX,
                       int mouseY,
                       boolean leftClick,
                       float closeX,
                       float closeY,
                       float closeWidth,
                       float closeHeight,
                       SlotBinding binding);
    }

    @FunctionalInterface
    public interface AreaClickHandler {
        boolean handle(int mouseX, int mouseY, float primaryX, float primaryY, float primaryWidth);
    }
}
