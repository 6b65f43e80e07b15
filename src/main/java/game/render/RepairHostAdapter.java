/*
 * Serves the repair code with the player, entities, floating text and sound, and shows the heal
 * amount for a repaired target.
 */
package game.render;

import java.util.List;

public final class RepairHostAdapter implements RepairHost {
    private Game game;

    RepairHostAdapter(Game game) {
        this.game = game;
    }
    @Override public final Player getPlayer() { return game.player; }
    @Override public final List<GameObject> getEntities() { return game.entities; }
    @Override public final void showFloatingText(float x, float y, String text,
                float r, float g, float b) { game.showFloatingText(x, y, text, r, g, b); }
    @Override public final void showHealEffect(GameObject target, float x, float y) {
        Player player = game.player;
        int baseAmount;
        // Vehicles heal by type, read from the target's depth field, from 6 for a microcraft to 18
        // for a mech. Other vehicles and non-vehicles use 12, and the glove bonus then adjusts the
        // amount shown.
        if (VehicleRepairs.isVehicle(target)) {
            baseAmount = switch (VehicleTypes.typeOf(target.depth)) {
                case MICROCRAFT -> 6;
                case SUBMARINE_POD -> 12;
                case HOVER_TANK -> 14;
                case EARTHDRILL -> 16;
                case MECH -> 18;
                default -> 12;
            };
        } else {
            baseAmount = 12;
        }
        game.showHealText(ToolboxDurability.applyGloveBonus(baseAmount, player), x, y);
    }
    @Override public final void playSound(String id, float x, float y) { game.playSound(id, x, y); }
}
