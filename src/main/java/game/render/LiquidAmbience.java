/*
 * Plays a flowing-liquid sound near the player when liquid tiles around them are changing, not
 * merely present. Every recheckInterval seconds, scan reads a 41 by 29 tile window into scratch
 * and compares it tile by tile with the previous snapshot in tiles. It counts changes that involve
 * a liquid on either side; enough changes raise a smoothed intensity and move a smoothed centroid.
 * update gates playback on isActive and hands the centroid and an intensity-based volume to a
 * LiquidPlayback callback. A new ChunkManager, or a missing player or sink, resets everything,
 * including the snapshot.
 */
package game.render;

public final class LiquidAmbience {
    private static final float recheckInterval = 0.24f;
    private static final float playInterval = 1.22f;
    private static final float startDelay = 0.28f;
    private static final int radiusX = 20;
    private static final int radiusY = 14;
    /**
     * The window covers every offset from -radius to +radius, giving 41 columns by 29 rows, or
     * 1189 tiles.
     */
    private static final int gridWidth = (radiusX * 2) + 1;
    private static final int gridHeight = (radiusY * 2) + 1;
    /**
     * A scan with fewer changed tiles than this counts as no flow; spread reaches 1 at minTiles +
     * 44 = 54 changes.
     */
    private static final int minTiles = 10;
    private static final float spreadScale = 54.0f;
    /**
     * Fraction of the gap to the new spread that intensity closes on each qualifying scan.
     */
    private static final float activationSmoothing = 0.36f;
    /**
     * isActive needs intensity at least this; the decay path zeroes intensity once it falls below
     * 55% of it, 0.0605.
     */
    private static final float activeThreshold = 0.11f;

    /**
     * tiles holds the previous scan, centred on centerX, centerY; scratch collects the current
     * scan and is copied over tiles at the end, so every comparison reads the old data.
     */
    private final short[] tiles = new short[gridWidth * gridHeight];
    private final short[] scratch = new short[gridWidth * gridHeight];

    private ChunkManager source;
    /**
     * Stays false until the first scan after a reset has filled tiles; that scan only records and
     * cannot detect changes.
     */
    private boolean initialized;
    private int centerX;
    private int centerY;
    private float timer;
    private float playTimer;
    private float intensity;
    private float centroidX;
    private float centroidY;
    private boolean active;

    public void update(float dt, Player player, ChunkManager chunkManager, LiquidPlayback playback) {
        if (chunkManager != source) {
            reset();
            source = chunkManager;
        }

        // Unlike HazardAmbience, losing the player also clears the snapshot, so the first scan
        // afterwards only records; source is set again because reset leaves it alone.
        if (player == null || player.isDead() || chunkManager == null || playback == null) {
            reset();
            source = chunkManager;
            return;
        }

        float delta = Math.max(0f, dt);
        timer -= delta;
        playTimer = Math.max(0f, playTimer - delta);

        if (timer <= 0f) {
            timer = recheckInterval;
            // Uses isActive, so the start delay is armed when intensity first crosses the
            // threshold, not merely when active flips.
            boolean wasActive = isActive();
            scan((int) Math.floor(player.getCenterX()), (int) Math.floor(player.getCenterY()), chunkManager);
            if (!wasActive && isActive()) {
                playTimer = startDelay;
            }
        }

        if (!isActive()) {
            playTimer = 0f;
            return;
        }

        if (playTimer <= 0f) {
            // Volume grows from 0.24 with intensity and meets the 0.86 cap exactly at intensity 1;
            // intensity 0.36 gives 0.24 + 0.223 ≈ 0.46.
            float volume = Math.min(0.86f, 0.24f + intensity * 0.62f);
            playback.play(centroidX, centroidY, volume);
            playTimer = playInterval;
        }
    }

    // Compares the tiles around the player with the previous scan and weighs liquid changes toward the centre.
    private void scan(int x, int y, ChunkManager chunkManager) {
        float weightX = 0f;
        float weightY = 0f;
        float weightTotal = 0f;
        int changeCount = 0;

        for (int oy = -radiusY; oy <= radiusY; oy++) {
            for (int ox = -radiusX; ox <= radiusX; ox++) {
                int gridX = ox + radiusX;
                int gridY = oy + radiusY;
                // slot indexes scratch by offset from the current centre.
                int slot = indexOf(gridX, gridY);
                int worldX = x + ox;
                int worldY = y + oy;
                short current = chunkManager.getTileOr(worldX, worldY, Material.EMPTY.id);
                scratch[slot] = current;

                if (!initialized) {
                    continue;
                }

                // Maps the same world tile into the previous snapshot, whose centre differs if the
                // player moved; tiles outside the old window have no history and are skipped, so
                // walking alone does not count as change.
                int historyX = worldX - centerX + radiusX;
                int historyY = worldY - centerY + radiusY;
                if (historyX < 0 || historyX >= gridWidth || historyY < 0 || historyY >= gridHeight) {
                    continue;
                }

                short previous = tiles[indexOf(historyX, historyY)];
                if (previous == current) {
                    continue;
                }
                // A change counts only if the tile was liquid before or is liquid now; changes
                // between two non-liquid tiles are ignored.
                if (!isLiquidTile(previous) && !isLiquidTile(current)) {
                    continue;
                }

                // Only changes inside the normalised ellipse are counted, although the snapshot
                // keeps the whole rectangle.
                float dx = ox / (float) radiusX;
                float dy = oy / (float) radiusY;
                float distSq = dx * dx + dy * dy;
                if (distSq > 1f) {
                    continue;
                }

                // Weights favour changes near the player: 1 / 0.18 ≈ 5.6 at the centre and 1 /
                // 1.18 ≈ 0.85 at the edge.
                float weight = 1f / (distSq + 0.18f);
                weightX += (worldX + 0.5f) * weight;
                weightY += (worldY + 0.5f) * weight;
                weightTotal += weight;
                changeCount++;
            }
        }

        if (changeCount >= minTiles && weightTotal > 0f) {
            // Example: 20 changes give spread 11 / 45 ≈ 0.244. From zero, intensity reaches 0.088
            // after one scan and 0.144 after two, so flow must persist about two scans before
            // isActive turns true. Exactly 10 changes give only 0.022, which can never reach 0.11.
            float spread = Math.min(1f, (changeCount - minTiles + 1f) / 45.0f);
            intensity += (spread - intensity) * activationSmoothing;
            float nextCentroidX = weightX / weightTotal;
            float nextCentroidY = weightY / weightTotal;
            // Smoothing follows the active flag, so the centroid keeps gliding even while
            // intensity sits below the threshold.
            if (active) {
                centroidX += (nextCentroidX - centroidX) * 0.48f;
                centroidY += (nextCentroidY - centroidY) * 0.48f;
            } else {
                centroidX = nextCentroidX;
                centroidY = nextCentroidY;
            }
            active = true;
        } else {
            // A quiet scan decays intensity by 0.64: from 0.36 it goes 0.230, 0.147, 0.094 (now
            // silent, under 0.11) and 0.060, which is below 0.0605 and clears active.
            intensity *= 0.64f;
            if (intensity < activeThreshold * 0.55f) {
                intensity = 0f;
                active = false;
            }
        }

        // Copying scratch over tiles and recording the new centre must come last, after every
        // comparison has read the old snapshot.
        System.arraycopy(scratch, 0, tiles, 0, scratch.length);
        centerX = x;
        centerY = y;
        initialized = true;
    }

    private void reset() {
        initialized = false;
        timer = 0f;
        playTimer = 0f;
        intensity = 0f;
        centroidX = 0f;
        centroidY = 0f;
        active = false;
    }

    /**
     * The active flag alone is not enough: intensity between 0.0605 and 0.11 keeps active set but
     * produces no sound.
     */
    private boolean isActive() {
        return active && intensity >= activeThreshold;
    }

    private static int indexOf(int localX, int localY) {
        // Row-major index into the gridWidth-wide arrays.
        return localX + localY * gridWidth;
    }

    private static boolean isLiquidTile(short id) {
        return Material.fromId(id).isLiquid();
    }

    @FunctionalInterface
    public interface LiquidPlayback {
        void play(float worldX, float worldY, float volume);
    }
}
