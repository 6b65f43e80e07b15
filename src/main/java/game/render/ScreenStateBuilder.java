/*
 * Packs the inputs for a panel render into a single reused PanelRequest. fill overwrites the same
 * fields on every call and returns the same object, so a returned request changes on the next
 * call. Three fixed settings become slotCount, alpha and titleOffset. The constructor keeps only
 * the state supplier and the info mapper; its first three arguments are dropped.
 */
package game.render;

import java.util.function.Function;
import java.util.function.IntSupplier;

public final class ScreenStateBuilder {
    private final int maxSlots = 4;
    private final float panelScale = 0.78F;
    private final float panelGap = 10.0F;
    private final IntSupplier stateSupplier;
    private final Function<GameObject, ItemSlotGrid> infoMapper;
    /**
     * One request per builder, shared by every fill call rather than allocated each frame.
     */
    private final ItemPanelRenderer.PanelRequest result = new ItemPanelRenderer.PanelRequest();

    public ScreenStateBuilder(int ignored1, float ignored2, float ignored3, IntSupplier stateSupplier, Function<GameObject, ItemSlotGrid> infoMapper) {
        this.stateSupplier = stateSupplier;
        this.infoMapper = infoMapper;
    }

    /**
     * auxiliary reaches the request only through infoMapper; without a mapper slotGrid is null, and
     * without a supplier labelStyle is 0.
     */
    public ItemPanelRenderer.PanelRequest fill(HudPainter hud, ContainerPanel chest, ItemHoverResolver.State itemsState, MaterialListPanel.PanelLayout panelLayout,
                                               GameObject primary, GameObject secondary, GameObject auxiliary,
                                               boolean shiftDown, int mouseX, int mouseY) {
        result.hudPainter = hud;
        result.containerPanel = chest;
        result.hoverState = itemsState;
        result.materialPanel = panelLayout;
        result.viewer = primary;
        result.entity = secondary;
        // The shift key state is passed through as the sort direction.
        result.sortAscending = shiftDown;
        result.slotCount = maxSlots;
        result.alpha = panelScale;
        result.titleOffset = panelGap;
        result.labelStyle = stateSupplier == null ? 0 : stateSupplier.getAsInt();
        result.slotGrid = infoMapper == null ? null : infoMapper.apply(auxiliary);
        result.mouseX = mouseX;
        result.mouseY = mouseY;
        return result;
    }
}
