/*
 * Draws small pixel-art button icons with a ShapeRenderer on a 7-by-6 grid of square cells.
 * drawIcon sizes one cell from the button height, centres the grid in the bounds, sets one pale
 * colour and passes the grid origin and cell size to the routine for the requested type. The
 * routines only issue rect calls at whole-cell offsets from that origin, so begin and end stay
 * with the caller, and the shape type it chose decides whether cells are filled or outlined.
 */
package game.render;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

public final class ButtonIcons {

    private ButtonIcons() {
    }

    public enum IconType {
        SORT_ASC,
        SORT_DESC,
        TRANSFER_TO_PLAYER,
        TRANSFER_TO_CHEST,
        EQUIPMENT_OPEN,
        EQUIPMENT_CLOSE,
        UNLOAD_AMMO
    }

    public static void drawIcon(
        ShapeRenderer renderer,
        Rect bounds,
        IconType type
    ) {
        if (renderer == null || bounds == null || type == null) {
            return;
        }

        // The cell is a whole number of units and at least 1: a height of 20 gives floor(2.5) = 2
        // and a 14-by-12 icon, while heights under 8 still get a 1-unit cell.
        float pixel = Math.max(1f, (float) Math.floor(bounds.height / 8f));
        float iconWidth = pixel * 7f;
        float iconHeight = pixel * 6f;
        // The horizontal offset never drops below 1: a 30-wide button gives (30 - 14) / 2 = 8, but
        // a 10-wide one gives -2, clamped to 1, so the icon runs past the right edge. The vertical
        // offset has no such floor.
        float x = bounds.x + Math.max(1f, (bounds.width - iconWidth) * 0.5f);
        float y = bounds.y + (bounds.height - iconHeight) * 0.5f;
        // The colour stays set on the renderer after return, so the caller's later shapes use it
        // unless they set their own.
        renderer.setColor(0.92f, 0.94f, 0.98f, 0.95f);

        switch (type) {
            case SORT_ASC:
                drawSortAsc(renderer, x, y, pixel);
                break;
            case SORT_DESC:
                drawSortDesc(renderer, x, y, pixel);
                break;
            case TRANSFER_TO_PLAYER:
                drawTransferToPlayer(renderer, x, y, pixel);
                break;
            case TRANSFER_TO_CHEST:
                drawTransferToChest(renderer, x, y, pixel);
                break;
            case EQUIPMENT_OPEN:
            // Both equipment states share one drawing; the flag only swaps the columns of the
            // three-cell marker on the right.
            case EQUIPMENT_CLOSE:
                drawEquipment(renderer, x, y, pixel, type == IconType.EQUIPMENT_OPEN);
                break;
            case UNLOAD_AMMO:
                drawUnloadAmmo(renderer, x, y, pixel);
                break;
            default:
                break;
        }
    }

    /**
     * Two bars, 5 cells at row 4 and 3 cells at row 2, plus a marker at column 5 spanning rows 2
     * to 4 with side cells at row 3.
     */
    private static void drawSortAsc(ShapeRenderer renderer, float x, float y, float pixel) {
        renderer.rect(x, y + pixel * 4f, pixel * 5f, pixel);
        renderer.rect(x, y + pixel * 2f, pixel * 3f, pixel);
        renderer.rect(x + pixel * 5f, y + pixel * 4f, pixel, pixel);
        renderer.rect(x + pixel * 5f, y + pixel * 3f, pixel, pixel);
        renderer.rect(x + pixel * 5f, y + pixel * 2f, pixel, pixel);
        renderer.rect(x + pixel * 4f, y + pixel * 3f, pixel, pixel);
        renderer.rect(x + pixel * 6f, y + pixel * 3f, pixel, pixel);
    }

    /**
     * Same bars as drawSortAsc, but the marker drops to rows 0 to 2 with its side cells at row 1.
     */
    private static void drawSortDesc(ShapeRenderer renderer, float x, float y, float pixel) {
        renderer.rect(x, y + pixel * 4f, pixel * 5f, pixel);
        renderer.rect(x, y + pixel * 2f, pixel * 3f, pixel);
        renderer.rect(x + pixel * 5f, y + pixel * 2f, pixel, pixel);
        renderer.rect(x + pixel * 5f, y + pixel, pixel, pixel);
        renderer.rect(x + pixel * 5f, y, pixel, pixel);
        renderer.rect(x + pixel * 4f, y + pixel, pixel, pixel);
        renderer.rect(x + pixel * 6f, y + pixel, pixel, pixel);
    }

    private static void drawTransferToPlayer(ShapeRenderer renderer, float x, float y, float pixel) {
        // Block at columns 0 and 1, rows 2 to 4, then a row-3 bar over columns 2 to 4, an upright
        // at column 4 and a tip cell at column 5.
        renderer.rect(x, y + pixel * 2f, pixel * 2f, pixel * 3f);
        renderer.rect(x + pixel * 2f, y + pixel * 3f, pixel * 3f, pixel);
        renderer.rect(x + pixel * 4f, y + pixel * 2f, pixel, pixel * 3f);
        renderer.rect(x + pixel * 5f, y + pixel * 3f, pixel, pixel);
    }

    /**
     * Mirror image of drawTransferToPlayer across a six-cell width: the block moves to columns 4
     * and 5, the bar, upright and tip to the left.
     */
    private static void drawTransferToChest(ShapeRenderer renderer, float x, float y, float pixel) {
        renderer.rect(x + pixel * 4f, y + pixel * 2f, pixel * 2f, pixel * 3f);
        renderer.rect(x + pixel, y + pixel * 3f, pixel * 3f, pixel);
        renderer.rect(x + pixel, y + pixel * 2f, pixel, pixel * 3f);
        renderer.rect(x, y + pixel * 3f, pixel, pixel);
    }

    private static void drawEquipment(ShapeRenderer renderer, float x, float y, float pixel, boolean open) {
        renderer.rect(x + pixel * 2f, y + pixel * 5f, pixel * 2f, pixel);
        renderer.rect(x + pixel * 2f, y + pixel * 2f, pixel * 2f, pixel * 3f);
        renderer.rect(x + pixel, y + pixel * 3f, pixel, pixel * 2f);
        renderer.rect(x + pixel * 4f, y + pixel * 3f, pixel, pixel * 2f);
        renderer.rect(x + pixel * 2f, y, pixel, pixel * 2f);
        renderer.rect(x + pixel * 3f, y, pixel, pixel * 2f);

        // Open puts the single cell at column 6 and the pair at column 5; closed swaps them, so
        // the marker faces the other way.
        float blade = pixel;
        float leftPixelX = x + (open ? pixel * 6f : pixel * 5f);
        float rightPixelX = x + (open ? pixel * 5f : pixel * 6f);
        renderer.rect(leftPixelX, y + pixel * 3f, blade, pixel);
        renderer.rect(rightPixelX, y + pixel * 2f, blade, pixel);
        renderer.rect(rightPixelX, y + pixel * 4f, blade, pixel);
    }

    private static void drawUnloadAmmo(ShapeRenderer renderer, float x, float y, float pixel) {
        renderer.rect(x + pixel * 2f, y + pixel * 4f, pixel * 3f, pixel);
        renderer.rect(x + pixel * 2f, y + pixel * 2f, pixel * 3f, pixel);
        renderer.rect(x + pixel, y + pixel, pixel * 5f, pixel);
        // The cells at columns 2 and 4 of row 1 redraw cells the 5-wide bar already covers.
        renderer.rect(x + pixel * 3f, y, pixel, pixel);
        renderer.rect(x + pixel * 2f, y + pixel, pixel, pixel);
        renderer.rect(x + pixel * 4f, y + pixel, pixel, pixel);
    }
}
