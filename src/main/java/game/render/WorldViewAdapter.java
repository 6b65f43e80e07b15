/*
 * Gives the crafting-station placement code its view of the world, with station footprints and a
 * search for a free supported spot. It also handles item checks and use, spawning, station names,
 * placement text and sound. Footprints scale the game's base footprint per station type. The spot
 * search scans outward from the player and then falls back to the ground below.
 */
package game.render;

import java.util.List;

public final class WorldViewAdapter implements WorldView {
    private Game game;

    WorldViewAdapter(Game game) {
        this.game = game;
    }
    @Override public final Player getPlayer() { return game.player; }
    @Override public final ChunkManager getWorld() { return game.world; }
    @Override public final List<GameObject> getObjects() { return game.entities; }
    /**
     * Each station's width and height are fractions of the base footprint with fixed floors. With
     * base width 2.0 a furnace gets max(2.0, 1.76) = 2.0, and with 3.0 it gets 2.64. A null type
     * or a non-station type yields null.
     */
    @Override public final float[] getFootprint(EntityType type) {
        if (type != null) {
            float baseW = game.baseFootprintWidth();
            float baseH = game.baseFootprintHeight();
            switch (type) {
                case FURNACE:
                    return new float[]{Math.max(2.0f, baseW * 0.88f), Math.max(1.65f, baseH * 0.9f)};
                case ANVIL:
                    return new float[]{Math.max(1.85f, baseW * 0.8f), Math.max(1.3f, baseH * 0.74f)};
                case WORKBENCH:
                    return new float[]{Math.max(2.35f, baseW * 1.02f), Math.max(1.7f, baseH * 0.95f)};
                case ADVANCED_WORKBENCH:
                    return new float[]{Math.max(2.45f, baseW * 1.08f), Math.max(1.78f, baseH * 0.98f)};
                case AMMO_PRESS:
                    return new float[]{Math.max(2.3f, baseW * 0.98f), Math.max(1.65f, baseH * 0.9f)};
                default:
                    break;
            }
        }
        return null;
    }
    /**
     * Uses the same outward scan as the turret placer but lowers up to eight rows per cell, so it
     * makes at most 7 × 9 × 9 = 567 checks.
     */
    @Override public final float[] findPlacementSpot(int playerX, int baselineY,
                                               float halfW, float height) {
        int[] xOffsets = {0, 1, -1, 2, -2, 3, -3, 4, -4};
        int[] yOffsets = {0, 1, -1, 2, -2, 3, -3};
        for (int yOff : yOffsets) {
            int candidateY = baselineY + yOff;
            for (int xOff : xOffsets) {
                int candidateX = playerX + xOff;
                for (int lift = 0; lift <= 8; lift++) {
                    float centerX = candidateX + 0.5f;
                    float baseY = candidateY - lift + 0.02f;
                    if (game.isSpotFree(centerX, baseY, halfW, height)
                            && game.isSupported(centerX, baseY, halfW))
                        return new float[]{centerX, baseY};
                }
            }
        }
        // fall back to the ground below the requested column
        float centerX = playerX + 0.5f;
        // A non-finite ground height is rejected. The ground spot must still be free and
        // supported, otherwise the result is null.
        float groundY = game.findGroundY(centerX, baselineY + 0.02f, halfW, height);
        if (Float.isFinite(groundY) && game.isSpotFree(centerX, groundY, halfW, height)
                && game.isSupported(centerX, groundY, halfW))
            return new float[]{centerX, groundY};
        return null;
    }
    @Override public final boolean canAfford(Item item) { return game.hasItem(item); }
    @Override public final void consumeItem(Item item) { game.consumeItem(item); }
    @Override public final void spawnStructure(EntityType type, float x, float y,
                                         float hp, float fuel, int aux) {
        game.spawnEntity(type, x, y, hp, fuel, 0);
    }
    @Override public final String getStationName(EntityType type) { return Game.describeEntity(type); }
    @Override public final void showPlacementText(float x, float y, String text,
                                            float r, float g, float b) {
        game.showFloatingText(x, y, text, 0.80f, 0.93f, 1.0f);
    }
    @Override public final void playSound(String id, float x, float y) { game.playSound(id, x, y); }
}
