package game.render;

/**
 * Blood tile shading based on neighbors.
 */
public final class BloodShading {
    private BloodShading() {
    }

    /**
     * Compute blood shade from neighboring blood cells in a 32x32 chunk.
     */
    public static int shadeFromNeighbors(short[] cells, int localX, int localY, short nodeId, float worldX, float worldY) {
        // Empty and blood cells get no shade; only other material next to blood is darkened.
        if (nodeId == Material.EMPTY.id || nodeId == Material.BLOOD.id) {
            return 0;
        }
        float density = 0.0f;
        for (int dy = -1; dy <= 1; dy++) {
            for (int dx = -1; dx <= 1; dx++) {
                if (dx == 0 && dy == 0) {
                    continue;
                }
                int nx = localX + dx;
                int ny = localY + dy;
                // Neighbors outside the 32x32 chunk are skipped, so edge cells see fewer of them.
                if (nx < 0 || nx >= 32 || ny < 0 || ny >= 32) {
                    continue;
                }
                // Row-major index, x + y * 32.
                short neighbor = cells[nx + (ny << 5)];
                if (neighbor != Material.BLOOD.id) {
                    continue;
                }
                boolean diagonal = dx != 0 && dy != 0;
                density += diagonal ? 0.72f : 1.0f;
            }
        }
        // A full ring of blood gives 6.88 * 0.06 = 0.41, or shade 105.
        float shadow = Math.min(1.0f, density * 0.06f);
        return BloodShading.clampByte((int) (shadow * 255.0f));
    }

    /**
     * Encode an RGBA quad from a materialId and flag.
     */
    private static int packColorFlag(short color, boolean alt, int flag) {
        return BloodShading.packColor(color, alt ? 255 : 0, flag);
    }

    /**
     * Encode an RGBA quad from a materialId and two scalar channels.
     */
    public static int packColor(short color, int a, int b) {
        // The id's low byte goes to red and high byte to green; a and b fill the lower two bytes.
        int id = color & 0xFFFF;
        int r = id & 0xFF;
        int g = (id >>> 8) & 0xFF;
        int alpha = BloodShading.clampByte(a);
        int blue = BloodShading.clampByte(b);
        return (r << 24) | (g << 16) | (alpha << 8) | blue;
    }

    /**
     * Clamp a value to the 0..255 byte range.
     */
    public static int clampByte(int value) {
        if (value < 0) {
            return 0;
        }
        if (value > 255) {
            return 255;
        }
        return value;
    }
}
