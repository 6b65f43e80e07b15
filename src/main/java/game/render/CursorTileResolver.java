/*
 * Converts a mouse position in screen pixels to the world tile under it. It fills a reusable
 * result with the tile coordinates, whether a tile exists there, its front material and a name.
 * fillTileResult writes into a scratch Vector3 and a result object that the caller owns, so both
 * can be reused every frame. The world is read only through the TileWorldView interface.
 */
package game.render;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Vector3;

public final class CursorTileResolver {
    private CursorTileResolver() {
    }

    /**
     * Read-only view of the tile grid used by the resolver. getTileName is keyed by column alone.
     */
    public interface TileWorldView {
        boolean hasTileAt(int tileX, int tileY);
        short getFrontWorld(int tileX, int tileY);
        String getTileName(int tileX);
    }

    public static final class TileCursorResult {
        public int tileX = 0;
        public int tileY = 0;
        public boolean tileValid = false;
        public Material tileContent;
        public String tileName;

        // Only the content and name are taken from the arguments; the coordinates start at zero.
        public TileCursorResult(int tileX, int tileY, boolean tileValid, Material tileContent, String tileName) {
            this.tileContent = tileContent;
            this.tileName = tileName;
        }
    }

    private static TileCursorResult createTileResult(int mouseScreenX,
                                                     int mouseScreenY,
                                                     int screenHeight,
                                                     float blockSize,
                                                     OrthographicCamera camera,
                                                     Vector3 worldPos,
                                                     TileWorldView worldView) {
        TileCursorResult result = new TileCursorResult(0, 0, false, Material.EMPTY, "UNKNOWN");
        fillTileResult(mouseScreenX, mouseScreenY, screenHeight, blockSize, camera, worldPos, worldView, result);
        return result;
    }

    public static void fillTileResult(int mouseScreenX,
                                      int mouseScreenY,
                                      int screenHeight,
                                      float blockSize,
                                      OrthographicCamera camera,
                                      Vector3 worldPos,
                                      TileWorldView worldView,
                                      TileCursorResult out) {
        // Missing inputs or a zero block size return at once, so out keeps whatever values it held
        // before.
        if (camera == null || worldPos == null || worldView == null || out == null || blockSize == 0) {
            return;
        }
        // The Y passed in is subtracted from screenHeight before unprojecting. With a height of
        // 720, a Y of 100 becomes 620.
        worldPos.set(mouseScreenX, screenHeight - mouseScreenY, 0f);
        camera.unproject(worldPos);
        // Floor rather than a cast keeps negative positions in the correct tile. A world x of -5
        // with a block size of 16 gives tile -1, not 0.
        int tx = (int) Math.floor(worldPos.x / blockSize);
        int ty = (int) Math.floor(worldPos.y / blockSize);
        boolean valid = worldView.hasTileAt(tx, ty);
        // Where no tile exists, the content is EMPTY and the front layer is not read. The name is
        // looked up in every case.
        Material content = valid ? Material.fromId(worldView.getFrontWorld(tx, ty)) : Material.EMPTY;
        String tileName = worldView.getTileName(tx);
        out.tileX = tx;
        out.tileY = ty;
        out.tileValid = valid;
        out.tileContent = content;
        out.tileName = tileName;
    }
}
