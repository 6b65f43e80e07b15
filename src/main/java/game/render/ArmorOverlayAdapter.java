/*
 * Adapts the game's live state to the mine placer, which gets the player, the world and a
 * grapple-based aim origin from it. It also gets a unit aim direction built from a screen point
 * and a search for a free spot beside the player. Item checks, item use, spawning and entity
 * lookup go straight to the game, so every answer reflects the game's current state.
 */
package game.render;

public final class ArmorOverlayAdapter implements MinePlacer.MinePlacerContext {
    private Game game;

    ArmorOverlayAdapter(Game game) {
        this.game = game;
    }
    @Override public final Player getPlayer() { return game.player; }
    @Override public final ChunkManager getWorld() { return game.world; }
    @Override public final float getOriginX() { return AimOrigins.grappleX(game.aimX()); }
    @Override public final float getOriginY() { return AimOrigins.grappleY(game.aimY()); }
    /**
     * Builds the direction from the player's centre, at 60% of body height, to the pixel's centre
     * and normalises it. A zero-length vector falls back to pointing toward the pointer's side
     * with a 0.08 tilt.
     */
    @Override public final float[] screenToTile(int screenX, int screenY) {
        float dx = screenX + 0.5f - game.player.getCenterX();
        float playerMidY = game.player.y + game.player.profile.height * 0.6f;
        float dy = screenY + 0.5f - playerMidY;
        float len = (float) Math.sqrt(dx * dx + dy * dy);
        if (len < 0.0001f) { dx = game.pointerX >= game.player.getCenterX() ? 1f : -1f; dy = 0.08f; len = (float) Math.sqrt(dx * dx + dy * dy); }
        dx /= len; dy /= len;
        // Forces a horizontal share of at least 0.16, then renormalises. For example, (0.1, 0.995)
        // becomes (0.16, 0.995), whose length is about 1.008, giving roughly (0.159, 0.987).
        if (Math.abs(dx) < 0.16f) { dx = Math.signum(dx == 0f ? (game.pointerX >= game.player.getCenterX() ? 1f : -1f) : dx) * 0.16f; len = (float) Math.sqrt(dx * dx + dy * dy); if (len > 0.0001f) { dx /= len; dy /= len; } }
        return new float[]{dx, dy};
    }
    @Override public final float[] worldToTile(float dirX, float halfW, float height) {
        float dirSign = dirX >= 0.0f ? 1.0f : -1.0f;
        float baseX = game.player.getCenterX() + dirSign * 0.62f;
        float baseY = game.player.y + game.player.profile.height * 0.58f;
        // Tries four heights, with four horizontal shifts at each height, and returns the first
        // free spot or null.
        float[] yOffsets = {0.0f, 0.30f, 0.55f, -0.28f};
        float[] xOffsets = {0.0f, dirSign * 0.22f, -dirSign * 0.16f, dirSign * 0.42f};
        for (float yOffset : yOffsets) {
            for (float xOffset : xOffsets) {
                float candidateX = baseX + xOffset;
                float candidateY = baseY + yOffset;
                if (game.isSpotFree(candidateX, candidateY, halfW, height)) return new float[]{candidateX, candidateY};
            }
        }
        return null;
    }
    @Override public final boolean hasItem(Item item) { return game.hasItem(item); }
    @Override public final void consumeItem(Item item) { game.consumeItem(item); }
    @Override public final long nextEntityId() { return game.nextEntityId; }
    @Override public final void spawnEntity(EntityType type, float x, float y, float hp, float fuel, int aux) { game.spawnEntity(type, x, y, hp, fuel, aux); }
    @Override public final GameObject findEntity(long id) { return game.findEntity(id); }
}
