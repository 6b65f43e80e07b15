/*
 * Places a mine from a screen click by asking MinePlacerContext for the player, world, origin and
 * tile coordinates, taking the item from the inventory and spawning a MINE entity. It then finds
 * the new entity by the id captured before spawning and gives it a clamped launch velocity.
 */
package game.render;

import com.badlogic.gdx.math.MathUtils;

/**
 * Places a mine item at a clicked screen position, giving it a clamped launch velocity.
 */
public final class MinePlacer {
    private MinePlacer() {}

    /**
     * Returns false before touching the inventory whenever an input, the tile lookups or the item
     * check fail; returns true once the item is consumed, whether or not the spawned entity is
     * found.
     */
    public static boolean placeMine(Item mine, TrapKind type, int x, int y, MinePlacerContext ctx) {
        if (mine == null || type == null) return false;
        if (ctx.getPlayer() == null || ctx.getWorld() == null) return false;
        Player player = ctx.getPlayer();
        float originX = ctx.getOriginX();
        float originY = ctx.getOriginY();
        float[] tile = ctx.screenToTile(x, y);
        if (tile == null || tile.length < 2) return false;
        float[] mineTile = ctx.worldToTile(tile[0], originX, originY);
        if (mineTile == null) return false;
        if (!ctx.hasItem(mine)) return false;
        ctx.consumeItem(mine);
        // Launch velocity toward the target, inheriting part of the player's velocity.
        float px = tile[0] * 6.1f + player.vx * 0.42f;
        // Example: tile[1] = 1 and player.vy = 0 give py = 6.1 + 0.9 = 7.0.
        float py = tile[1] * 6.1f + 0.9f + player.vy * 0.22f;
        // The horizontal range is symmetric but the vertical one allows more upward speed; tile[0]
        // = 2 with vx = 0 gives 12.2, clamped to 8.235.
        px = com.badlogic.gdx.math.MathUtils.clamp(px, -8.235f, 8.235f);
        py = com.badlogic.gdx.math.MathUtils.clamp(py, -8.0f, 11.625f);
        // The id read before spawnEntity is the one findEntity uses to fetch the entity that spawn
        // creates.
        long before = ctx.nextEntityId();
        ctx.spawnEntity(EntityType.MINE, mineTile[0], mineTile[1], originX, originY, type.ordinal());
        GameObject placed = ctx.findEntity(before);
        if (placed != null) {
            placed.velX = px;
            placed.velY = py;
            // Trap kinds start inactive with smeltProgress 0.08.
            if (TrapRules.isTrapKind(type)) {
                placed.active = false;
                placed.smeltProgress = 0.08f;
            }
        }
        return true;
    }

    public interface MinePlacerContext {
        Player getPlayer();
        ChunkManager getWorld();
        float getOriginX();
        float getOriginY();
        float[] screenToTile(int screenX, int screenY);
        float[] worldToTile(float tileX, float originX, float originY);
        boolean hasItem(Item mine);
        void consumeItem(Item mine);
        long nextEntityId();
        void spawnEntity(EntityType type, float x, float y, float originX, float originY, int variant);
        GameObject findEntity(long id);
    }
}
