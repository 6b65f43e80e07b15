/*
 * Draws a translucent overlay of the liquid and gas cells inside a player's bounding box, clipped
 * to that box and scaled from world cells by playerX. Colour comes from each material's packed
 * RGBA value, while alpha rises with the cell's height within the box. The two Runnables run just
 * before begin and just after end of the filled shape pass.
 */
package game.render;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Matrix4;

public final class TerrainOverlayRenderer {
    private TerrainOverlayRenderer() {
    }

    public static void drawTerrainOverlay(ShapeRenderer shapeRenderer, Matrix4 selectedMapIndex, float playerX, Player minY, WorldSource interfacePrototypes, Runnable maxX, Runnable playerY) {
        // A non-positive scale, or any null reference other than the Runnables, draws nothing.
        if (shapeRenderer == null || selectedMapIndex == null || minY == null || interfacePrototypes == null || playerX <= 0f) {
            return;
        }

        float worldX = playerX;
        float minX = minY.getCenterX() - minY.profile.width * 0.5f;
        float maxX2 = minX + minY.profile.width;
        float minY2 = minY.y;
        float maxY2 = minY2 + minY.profile.height;
        // The 0.02 inset keeps an edge lying exactly on a cell boundary from adding a zero-width
        // cell. A box from 3.0 to 5.0 covers cells 3 and 4, not 5.
        int minCell = (int) Math.floor(minX + 0.02f);
        int maxCell = (int) Math.floor(maxX2 - 0.02f);
        int minCell2 = (int) Math.floor(minY2 + 0.02f);
        int maxCell2 = (int) Math.floor(maxY2 - 0.02f);
        if (minCell > maxCell || minCell2 > maxCell2) {
            return;
        }

        shapeRenderer.setProjectionMatrix(selectedMapIndex);
        if (maxX != null) {
            maxX.run();
        }
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        for (int y = minCell2; y <= maxCell2; y++) {
            for (int x = minCell; x <= maxCell; x++) {
                short id = interfacePrototypes.getFrontWorld(x, y);
                Material material = Material.fromId(id);
                boolean isLiquid = material.isLiquid();
                // EMPTY is excluded even if it reports itself as a gas.
                boolean isGas = material.isGas() && material != Material.EMPTY;
                if (!isLiquid && !isGas) {
                    continue;
                }
                float clippedX = Math.max(minX, (float) x);
                float clippedY = Math.max(minY2, (float) y);
                float clippedMaxX = Math.min(maxX2, x + 1f);
                float clippedMaxY = Math.min(maxY2, y + 1f);
                if (clippedMaxX <= clippedX || clippedMaxY <= clippedY) {
                    continue;
                }
                // Red sits in the top byte of the packed colour; the material's own alpha byte is
                // ignored.
                float red = (material.color >>> 24) / 255f;
                float green = ((material.color >>> 16) & 255) / 255f;
                float blue = ((material.color >>> 8) & 255) / 255f;
                // This is the fraction of box height at the cell centre. With box bottom 10 and
                // height 2, cell 11 gives 0.75, so a liquid gets alpha 0.30 + 0.75 × 0.34 = 0.555
                // and a gas gets 0.36.
                float red2 = clamp01((y + 0.5f - minY2) / Math.max(0.001f, minY.profile.height));
                float alpha = isGas ? (0.18f + red2 * 0.24f) : (0.30f + red2 * 0.34f);
                shapeRenderer.setColor(red, green, blue, alpha);
                shapeRenderer.rect(clippedX * worldX, clippedY * worldX, (clippedMaxX - clippedX) * worldX, (clippedMaxY - clippedY) * worldX);
            }
        }
        shapeRenderer.end();
        if (playerY != null) {
            playerY.run();
        }
    }

    private static float clamp01(float x) {
        if (x <= 0f) {
            return 0f;
        }
        if (x >= 1f) {
            return 1f;
        }
        return x;
    }

    public interface WorldSource {
        short getFrontWorld(int x, int y);
    }
}
