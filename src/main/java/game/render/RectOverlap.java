/*
 * Offers inclusive axis-aligned box tests in world units. isInView compares an object's min/max
 * box with the camera view scaled by zoom and grown by padding, and overlaps does the same against
 * a box given by its centre and size. In both tests touching edges count as overlapping, and
 * negative padding is treated as zero.
 */
package game.render;

public final class RectOverlap {
    private RectOverlap() {
    }

    public static boolean isInView(float cameraCenterXWorld, float cameraCenterYWorld,
                                   float cameraViewWidthWorld, float cameraViewHeightWorld,
                                   float cameraZoom,
                                   float objectMinXWorld, float objectMinYWorld,
                                   float objectMaxXWorld, float objectMaxYWorld,
                                   float paddingWorld) {
        // A zero or negative zoom cannot size the view, so every object counts as visible.
        if (cameraZoom <= 0f) {
            return true;
        }
        float pad = Math.max(0f, paddingWorld);
        // For example, view width 800, zoom 2 and padding 10 give 800 * 0.5 / 2 + 10 = 210 units
        // either side of the camera.
        float halfVisibleW = cameraViewWidthWorld * 0.5f / cameraZoom + pad;
        float halfVisibleH = cameraViewHeightWorld * 0.5f / cameraZoom + pad;
        float camX = cameraCenterXWorld;
        float camY = cameraCenterYWorld;
        return objectMaxXWorld >= camX - halfVisibleW && objectMinXWorld <= camX + halfVisibleW
                && objectMaxYWorld >= camY - halfVisibleH && objectMinYWorld <= camY + halfVisibleH;
    }

    public static boolean overlaps(float centerXWorld, float centerYWorld,
                                   float widthWorld, float heightWorld,
                                   float minXWorld, float minYWorld,
                                   float maxXWorld, float maxYWorld,
                                   float paddingWorld) {
        float pad = Math.max(0f, paddingWorld);
        // For example, width 4 and padding 1 give a half-width of 3.
        float halfW = widthWorld * 0.5f + pad;
        float halfH = heightWorld * 0.5f + pad;
        return maxXWorld >= centerXWorld - halfW && minXWorld <= centerXWorld + halfW
                && maxYWorld >= centerYWorld - halfH && minYWorld <= centerYWorld + halfH;
    }

    private static boolean cellOverlaps(float centerXWorld, float centerYWorld,
                                        float widthWorld, float heightWorld,
                                        float cellWidthWorld, int cellX, int cellY,
                                        int cellsWide, int cellsHigh) {
        float padX = cellsWide * cellWidthWorld;
        float padY = cellsHigh * cellWidthWorld;
        float objectMinX = centerXWorld - widthWorld * 0.5f - padX;
        float objectMaxX = centerXWorld + widthWorld * 0.5f + padX;
        float objectMinY = centerYWorld - heightWorld * 0.5f - padX;
        float objectMaxY = centerYWorld + heightWorld * 0.5f + padX;
        float cellMinX = cellX * cellsWide * cellWidthWorld;
        float cellMaxX = cellMinX + padX;
        float cellMinY = cellY * cellsHigh * cellWidthWorld;
        float cellMaxY = cellMinY + padY;
        return cellMaxX >= objectMinX && cellMinX <= objectMaxX
                && cellMaxY >= objectMinY && cellMinY <= objectMaxY;
    }
}
