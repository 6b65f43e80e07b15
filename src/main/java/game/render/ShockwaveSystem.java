/*
 * Creates shockwaves for explosions and ages them each frame, dropping each one once its age
 * reaches its lifetime. Creation moves the wave's centre down onto nearby solid tiles and sizes
 * the wave from the charge.
 */
package game.render;

import java.util.List;

public final class ShockwaveSystem {

    @FunctionalInterface
    public interface TileLookup {
        Material get(int x, int y);
    }

    private ShockwaveSystem() {
    }

    public static Shockwave createShockwave(float centerX,
                                            float centerY,
                                            int chargeBlocks,
                                            int seed,
                                            float blockSize,
                                            float worldOffsetX,
                                            float worldOffsetY,
                                            float clipHeight,
                                            TileLookup tileLookup) {
        // No charge means no wave, so callers must handle a null result.
        if (chargeBlocks <= 0) return null;

        float openY = findOpenY(centerX, centerY, tileLookup);

        // The radius grows by 0.3 per charge block from 2.1: 5 blocks give 3.6, and from 8 blocks
        // on it stays at the 4.4 cap.
        float shockwaveRadius = Math.min(4.4f, 2.1f + chargeBlocks * 0.3f);
        float duration = 0.78f;

        return new Shockwave(centerX, openY, shockwaveRadius, duration, seed);
    }

    public static void advanceShockwaves(List<Shockwave> shockwaves, float delta) {
        if (shockwaves == null || shockwaves.isEmpty()) return;

        for (Shockwave shockwave : shockwaves) {
            shockwave.age += delta;
        }

        shockwaves.removeIf(shockwave -> shockwave.age >= shockwave.lifetime);
    }

    // Snaps to the centre of the first non-empty tile up to four rows below, else keeps the given height.
    private static float findOpenY(float centerX, float centerY, TileLookup tileLookup) {
        if (tileLookup == null) return centerY;

        int centerTileX = (int) Math.floor(centerX);
        int startTileY = (int) Math.floor(centerY);

        // Rows are searched from the top down, checking the three columns around the centre in
        // each, so a solid tile one column to the side also counts. Example: a centre y of 10.7
        // with a solid tile at row 8 gives 8.5.
        for (int clipOffset = 0; clipOffset <= 4; clipOffset++) {
            int tileY = startTileY - clipOffset;
            for (int dx = -1; dx <= 1; dx++) {
                Material material = tileLookup.get(centerTileX + dx, tileY);
                if (material == null || material == Material.EMPTY) continue;
                return tileY + 0.5f;
            }
        }

        return centerY;
    }
}
