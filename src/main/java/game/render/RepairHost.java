/*
 * Repairs vehicles through a game reached only via this interface. findTarget walks the host's
 * entity list and picks a damaged vehicle under a point. repair then spends toolbox quality on
 * that vehicle and reports the result through the host's text, effect and sound calls. repair
 * checks for damage again on its own, so a vehicle mended since it was picked just yields 0.
 */
package game.render;

import java.util.List;

/**
 * What a toolbox repair needs from the game; RepairHostAdapter implements it over Game. The two
 * static methods are the repair itself: find the damaged vehicle under the pointer, then mend it
 * one step at a time.
 */
public interface RepairHost {
    Player getPlayer();

    List<GameObject> getEntities();

    void showFloatingText(float x, float y, String text, float r, float g, float b);

    void showHealEffect(GameObject target, float x, float y);

    void playSound(String id, float x, float y);

    /**
     * The damaged vehicle whose box holds (x, y) and whose centre lies within reach of the
     * player's centre, or null.
     */
    static GameObject findTarget(RepairHost host, float x, float y, float reach) {
        // A missing or dead player means there is no target at all, whatever lies under the point.
        Player player = host.getPlayer();
        if (player == null || player.isDead()) {
            return null;
        }
        // The first match in the host's list order wins when several damaged vehicles overlap the
        // point.
        for (GameObject entity : host.getEntities()) {
            if (!VehicleRepairs.isDamaged(entity)) {
                continue;
            }
            // The box test treats entity.x as the horizontal centre and entity.y as the bottom,
            // with both edges inclusive.
            boolean under = Math.abs(x - entity.x) <= entity.width * 0.5f && y >= entity.y && y <= entity.y + entity.height;
            float dx = entity.x - player.getCenterX();
            float dy = entity.y + entity.height * 0.5f - player.getCenterY();
            // Squared distances avoid a square root: with reach 3 the limit is 9, so dx 2, dy 2
            // (8) passes and dx 3, dy 1 (10) fails.
            if (under && dx * dx + dy * dy <= reach * reach) {
                return entity;
            }
        }
        return null;
    }

    /**
     * One repair step with the selected toolbox: the hull VehicleRepairs adds, the number over the
     * vehicle and the sound. Returns the hull added, 0 without a toolbox in hand, with a worn-out
     * toolbox or with nothing to mend.
     */
    static int repair(RepairHost host, GameObject target) {
        Player player = host.getPlayer();
        ItemStack tool = player == null ? null : player.hotbar.getSelectedItem();
        if (tool == null || tool.type != Item.TOOLBOX || !VehicleRepairs.isDamaged(target)) {
            return 0;
        }
        // The text, effect and sound are all anchored at the top centre of the vehicle.
        float x = target.x;
        float y = target.y + target.height;
        // Also rewrites the toolbox's extra into its 1000+quality form; quality 0 is worn out.
        if (ToolboxDurability.consumeToolboxQuality(player) <= 0) {
            host.showFloatingText(x, y, "TOOLBOX WORN OUT", 1f, 0.5f, 0.3f);
            return 0;
        }
        // The hull is mended only after the toolbox still reported quality above 0.
        int healed = VehicleRepairs.repairVehicle(target);
        host.showHealEffect(target, x, y);
        // The pickaxe clank is the repair sound.
        host.playSound("tool_pickaxe", x, y);
        return healed;
    }
}
