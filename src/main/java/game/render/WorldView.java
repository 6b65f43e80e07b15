/*
 * Gives station placement one interface onto the game: accessors for the player, the chunk world
 * and the object list, two queries that answer with small float arrays, an affordability check,
 * and commands that take or return an item, spawn the structure, print floating text and play a
 * sound. Both array queries answer null when there is nothing to report.
 */
package game.render;

import java.util.List;

/**
 * The game side of placing a crafting station from its kit: footprint, free spot, payment and
 * spawn. WorldViewAdapter implements it.
 */
public interface WorldView {
    Player getPlayer();

    ChunkManager getWorld();

    List<GameObject> getObjects();

    /** {width, height} of a station, or null for other types. */
    float[] getFootprint(EntityType type);

    /** {centerX, baseY} of a free supported spot near the given column and row, or null. */
    float[] findPlacementSpot(int playerX, int baselineY, float halfW, float height);

    boolean canAfford(Item item);

    /** Puts one item back into the hotbar (a refund). */
    void consumeItem(Item item);

    void spawnStructure(EntityType type, float x, float y, float hp, float fuel, int aux);

    String getStationName(EntityType type);

    void showPlacementText(float x, float y, String text, float r, float g, float b);

    void playSound(String id, float x, float y);
}
