/*
 * Builds the shared fixture for the render-package game tests: one headless libGDX backend for the
 * JVM, a seeded PEACEFUL Game on the shipped configs, and a box of stone under open air with the
 * player standing on it. stoneFloor loads every chunk the box touches, writes the tiles through
 * fill, then puts the player on the top stone row. emptyInventory clears the three stores, so item
 * counts start at zero.
 */
package game.render;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;

/** What the Game tests share: the headless backend, a PEACEFUL game, a stone floor with open air. */
final class TestArena {
    private TestArena() {
    }

    /** The headless backend, started once for all test classes. */
    static void startBackend() {
        // Gdx.app is static, so a later test class in the same JVM finds it set and reuses the
        // running backend instead of starting a second one.
        if (Gdx.app == null) {
            new HeadlessApplication(new ApplicationAdapter() {}, new HeadlessApplicationConfiguration());
        }
    }

    /** A game with the shipped configs on PEACEFUL, so no NPCs spawn into the test. */
    static Game newGame(long seed) {
        return new Game(seed, Perk.SCAVENGER, Difficulty.PEACEFUL, true, StartupConfigs.loadConfigs(null));
    }

    /**
     * Stone from floorY - depth up to floorY and air up to floorY + air, halfWidth cells either side
     * of column px; the player stands on it, centred on that column.
     */
    static void stoneFloor(Game game, int px, int floorY, int halfWidth, int depth, int air) {
        // Chunks are 32 cells square, and floorDiv keeps negative coordinates right: x = -1 gives
        // chunk -1, where plain division would give 0. With px 100 and halfWidth 60, columns 40 to
        // 160 load chunks 1 to 5.
        for (int cy = Math.floorDiv(floorY - depth, 32); cy <= Math.floorDiv(floorY + air, 32); cy++) {
            for (int cx = Math.floorDiv(px - halfWidth, 32); cx <= Math.floorDiv(px + halfWidth, 32); cx++) {
                game.world.loadChunkNow(cx, cy);
            }
        }
        // Stone first, then air from floorY + 1, so the top stone row is floorY and nothing above
        // it is solid.
        fill(game, px - halfWidth, floorY - depth, px + halfWidth, floorY, Material.STONE);
        fill(game, px - halfWidth, floorY + 1, px + halfWidth, floorY + air, Material.EMPTY);
        // The feet go at floorY + 1, on the top stone row, at x = px + 0.5 (the column's centre),
        // with zero velocity, grounded, and health unchanged.
        game.player.restoreState(px + 0.5f, floorY + 1f, 0f, 0f, true, game.player.health);
    }

    /** Every cell of the box from (x0, y0) to (x1, y1) becomes material. */
    static void fill(Game game, int x0, int y0, int x1, int y1, Material material) {
        // Both corners are inclusive. No chunk is loaded here, so callers load chunks first, as
        // stoneFloor does.
        for (int x = x0; x <= x1; x++) {
            for (int y = y0; y <= y1; y++) {
                game.world.replaceTile(x, y, material.id);
            }
        }
    }

    static void emptyInventory(Player player) {
        for (Inventory2 store : new Inventory2[]{player.hotbar, player.backpack, player.legPouch}) {
            InventoryRangeUtil.clearRange(store, 0, store.slots.length);
        }
    }
}
