/*
 * Checks a turret placement at a clicked screen point through TurretPlacerContext and, when every
 * check passes, shows a green "TURRET DEPLOYED" message and plays the spawner toggle effect above
 * the tile. All the world work goes through the context; this class only orders the checks and
 * returns whether placement succeeded.
 */
package game.render;

import java.util.List;

/**
 * Placer for the turret item; validates tile, hotbar, and clearance.
 */
public final class TurretPlacer {
    private TurretPlacer() {}

    public static boolean placeTurret(Item turret, int x, int y, TurretPlacerContext ctx) {
        if (turret == null || ctx.getPlayer() == null || ctx.getWorld() == null || ctx.getEntities() == null) return false;
        Player player = ctx.getPlayer();
        // The value passed on as selectedSlot is countItem's result for the hotbar's selected
        // stack.
        int selectedSlot = ctx.countItem(player.hotbar.getSelectedItem());
        float originX = ctx.getOriginX();
        float originY = ctx.getOriginY();
        float[] tile = ctx.screenToTile(x, y, originX, originY);
        if (tile == null) return false;
        // Spawn, inventory and placement checks fail without any refund: isPlacementClear takes
        // the kit only when it deploys the turret, so a refund here would add a kit.
        if (!ctx.canSpawn(EntityType.TURRET)) return false;
        if (!ctx.hasItem(turret)) return false;
        // The click's x is shifted by half a unit before being handed over with the tile and
        // origin.
        if (!ctx.isPlacementClear(tile[0], tile[1], originX, originY, x + 0.5f, selectedSlot)) {
            return false;
        }
        // Example: tile[1] = 3 and originY = 2 put the message at y 5.35 and the effect below it
        // at y 4.
        ctx.showMessage(tile[0], tile[1] + originY + 0.35f, "TURRET DEPLOYED", 0.56f, 0.96f, 0.62f);
        ctx.playEffect("spawner_toggle_on", tile[0], tile[1] + originY * 0.5f);
        return true;
    }

    public interface TurretPlacerContext {
        Player getPlayer();
        ChunkManager getWorld();
        List<GameObject> getEntities();
        int countItem(ItemStack preferred);
        float getOriginX();
        float getOriginY();
        float[] screenToTile(int screenX, int screenY, float originX, float originY);
        boolean canSpawn(EntityType type);
        boolean hasItem(Item turret);
        boolean isPlacementClear(float tileX, float tileY, float originX, float originY, float clickX, int selectedSlot);
        ItemStack itemAt(int index);
        void refundItem(Item turret);
        void showMessage(float x, float y, String text, float r, float g, float b);
        void playEffect(String effect, float x, float y);
    }
}
