/*
 * Supplies the turret placer with the player, world, entities, item counts and a placement-origin
 * aim. It also searches for a supported free spot near a target block. A refund returns one unit
 * to the hotbar, and messages and sounds go through the game.
 */
package game.render;

import java.util.List;

public final class PlacementHostAdapter implements TurretPlacer.TurretPlacerContext {
    private Game game;

    PlacementHostAdapter(Game game) {
        this.game = game;
    }
    @Override public final Player getPlayer() { return game.player; }
    @Override public final ChunkManager getWorld() { return game.world; }
    @Override public final List<GameObject> getEntities() { return game.entities; }
    @Override public final int countItem(ItemStack stack) { return game.countItem(stack); }
    @Override public final float getOriginX() { return AimOrigins.placeX(game.aimX()); }
    @Override public final float getOriginY() { return AimOrigins.placeY(game.aimY()); }
    /**
     * Scans row offsets 0, 1, -1 out to ±3 and column offsets out to ±4. For each cell it lowers
     * the base Y by up to five rows and returns the first spot that is both free and supported, or
     * null after 378 tries.
     */
    @Override public final float[] screenToTile(int blockX, int blockY,
                                          float halfW, float height) {
        int[] xOffsets = {0, 1, -1, 2, -2, 3, -3, 4, -4};
        int[] yOffsets = {0, 1, -1, 2, -2, 3, -3};
        for (int yOff : yOffsets) {
            int candidateY = blockY + yOff;
            for (int xOff : xOffsets) {
                int candidateX = blockX + xOff;
                for (int lift = 0; lift <= 5; lift++) {
                    // Positions sit at the cell's horizontal centre with a 0.02 offset on Y. For
                    // block (10, 20), the first tries are (10.5, 20.02), then (10.5, 19.02).
                    float centerX = candidateX + 0.5f;
                    float baseY = candidateY - lift + 0.02f;
                    if (game.isSpotFree(centerX, baseY, halfW, height)
                            && game.isSupported(centerX, baseY, halfW))
                        return new float[]{centerX, baseY};
                }
            }
        }
        return null;
    }
    @Override public final boolean canSpawn(EntityType type) { return game.canSpawn(type); }
    @Override public final boolean hasItem(Item item) { return game.hasItem(item); }
    @Override public final boolean isPlacementClear(float x, float baseY, float halfW,
                float height, float maxDepth, int ignoreId) {
        return game.isPlacementClear(x, baseY, halfW, height, maxDepth, ignoreId);
    }
    @Override public final ItemStack itemAt(int slot) { return game.player.hotbar.getItem(slot); }
    @Override public final void refundItem(Item item) { game.player.hotbar.addItems(item, 1); }
    @Override public final void showMessage(float x, float y, String text,
                float r, float g, float b) { game.showFloatingText(x, y, text, 0.56f, 0.96f, 0.62f); }
    @Override public final void playEffect(String id, float x, float y) { game.playSound(id, x, y); }
}
