package game.render;

/**
 * Station interaction helpers: per-frame disassembly-station activation and click
 * selection, delegating the actual work through the StationContext interface.
 */
public final class StationInteraction {

    /**
     * Activates the selected station while the disassemble action is stored and not
     * blocked; closes the station menu when a different action is stored.
     */
    public static void handleStationAction(float delta, boolean keyBlock, WeaponType storedAction, StationContext ctx) {
        if (ctx == null) return;
        // With keyBlock set and the disassemble action stored, neither branch runs, so the menu
        // stays as it is.
        if (!keyBlock && storedAction == WeaponType.DISASSEMBLE_STATION_AT_CURSOR) {
            ctx.activate(delta, ctx.getSelected());
            return;
        }

        // Any other stored action, null included, closes the menu on every call.
        if (storedAction != WeaponType.DISASSEMBLE_STATION_AT_CURSOR) {
            ctx.closeMenu();
        }
    }

    /**
     * Handles a station click: when the flags allow it and there is neither a building
     * at the click position nor an open menu, selects at the click position.
     */
    public static void handleStationClick(boolean button, boolean resetDraw, boolean disconnected, boolean hotbarVisible, boolean worldBounds, boolean displayMode, boolean content, int clickX, int clickY, StationContext ctx) {
        if (ctx == null) return;
        if (!button || resetDraw || disconnected || !hotbarVisible || worldBounds || displayMode) return;

        // Short-circuit order: hasOpenMenu is not queried when content is set or a building
        // occupies the click.
        if (content || ctx.hasBuildingAt(clickX, clickY) || ctx.hasOpenMenu()) return;
        ctx.selectAt(clickX, clickY);
    }

    /**
     * Context interface for station interaction operations.
     */
    public interface StationContext {
        GameObject getSelected();
        void activate(float delta, GameObject entity);
        void closeMenu();
        boolean hasBuildingAt(int x, int y);
        boolean hasOpenMenu();
        void selectAt(int x, int y);
    }
}
