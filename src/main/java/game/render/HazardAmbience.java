/*
 * Periodically scans an elliptical window of tiles around the player for any of a configured set
 * of hazard tile ids. While some are found, it keeps asking a HazardPlayback callback to play a
 * sound at their weighted centre. update drives everything: it counts down a scan timer and calls
 * scan, which sets active, centroidX, centroidY and volume. It then counts down a separate play
 * timer between playbacks. Switching to a different ChunkManager wipes all timing and position
 * state.
 */
package game.render;

public final class HazardAmbience {
    /**
     * Hazard tile ids that scan treats as a match; the constructor clones the array, so later
     * writes to the caller's array do not change matching.
     */
    private final short[] tileTypes;
    /**
     * Seconds between scans; playCooldown is the gap after each playback, and startDelay is the
     * wait before the first playback once a hazard is first found.
     */
    private final float interval;
    private final float playCooldown;
    private final float startDelay;
    /**
     * Half-widths of the scan ellipse in tiles; scan divides by both, so neither may be zero.
     */
    private final int radiusX;
    private final int radiusY;
    /**
     * Volume terms combined in scan: baseVolume, plus intensityScale times closeness, plus
     * spreadStep per extra matching tile capped at ten steps, with the total capped at maxVolume.
     */
    private final float baseVolume;
    private final float intensityScale;
    private final float spreadStep;
    private final float maxVolume;

    /**
     * The ChunkManager seen on the last update; a different one triggers reset, so state from one
     * world never carries into another.
     */
    private ChunkManager source;
    /**
     * Counts down to the next scan; because it starts at zero, the first valid update scans at
     * once.
     */
    private float timer;
    private float playTimer;
    private float centroidX;
    private float centroidY;
    private float volume;
    private boolean active;

    public HazardAmbience(short[] tileTypes, float interval, float playCooldown, float startDelay, int radiusX, int radiusY,
        float baseVolume, float intensityScale, float spreadStep, float maxVolume) {
        this.tileTypes = tileTypes.clone();
        this.interval = interval;
        this.playCooldown = playCooldown;
        this.startDelay = startDelay;
        this.radiusX = radiusX;
        this.radiusY = radiusY;
        this.baseVolume = baseVolume;
        this.intensityScale = intensityScale;
        this.spreadStep = spreadStep;
        this.maxVolume = maxVolume;
    }

    /**
     * Fire preset: only FIRE tiles match, it rescans every 0.25 s, and a zero start delay makes it
     * play on the same update that first finds fire.
     */
    public static HazardAmbience fireHazard() {
        return new HazardAmbience(new short[]{Material.FIRE.id}, 0.25f, 1.1f, 0.0f, 24, 16, 0.4f, 0.4f, 0.012f, 0.92f);
    }

    /**
     * Acid preset: any of the three acid strengths match, and the first playback waits 0.42 s
     * after acid is first found.
     */
    public static HazardAmbience acidHazard() {
        return new HazardAmbience(new short[]{Material.WEAK_ACID.id, Material.ACID.id, Material.STRONG_ACID.id},
            0.30f, 1.18f, 0.42f, 22, 14, 0.34f, 0.34f, 0.009f, 0.80f);
    }

    private void reset() {
        timer = 0f;
        playTimer = 0f;
        centroidX = 0f;
        centroidY = 0f;
        volume = 0f;
        active = false;
    }

    /**
     * Call once per frame with the frame delta in seconds; after each playback it waits
     * playCooldown before the next while hazards stay in range.
     */
    public void update(float dt, Player player, ChunkManager chunkManager, HazardPlayback playback) {
        if (chunkManager != source) {
            reset();
            source = chunkManager;
        }

        // Without a live player, a world or a sink, playback stops but timer is left running, so
        // scanning resumes on the old schedule.
        if (player == null || player.isDead() || chunkManager == null || playback == null) {
            active = false;
            playTimer = 0f;
            return;
        }

        // Negative deltas are clamped to zero so the timers never run backwards.
        float delta = Math.max(0f, dt);
        timer -= delta;
        playTimer = Math.max(0f, playTimer - delta);
        if (timer <= 0f) {
            timer = interval;
            // Only an inactive-to-active change arms startDelay; while the hazard stays active,
            // the running cooldown is kept.
            boolean wasActive = active;
            scan(player.getCenterX(), player.getCenterY(), chunkManager);
            if (!wasActive && active) {
                playTimer = startDelay;
            }
        }

        if (!active) {
            playTimer = 0f;
            return;
        }

        if (playTimer <= 0f) {
            playback.play(centroidX, centroidY, volume);
            playTimer = playCooldown;
        }
    }

    // Finds matching hazard tiles inside the ellipse around the player; the closest one drives the volume.
    private void scan(float playerX, float playerY, ChunkManager chunkManager) {
        // Floors to the tile holding the player centre, so negative coordinates round down rather
        // than toward zero.
        int centerX = (int) Math.floor(playerX);
        int centerY = (int) Math.floor(playerY);
        float weightX = 0f;
        float weightY = 0f;
        float weightTotal = 0f;
        float densestEdge = Float.MAX_VALUE;
        int count = 0;

        // Offsets are normalised by the radii, so distSq <= 1 keeps tiles inside an ellipse; with
        // radii 24 and 16, a tile 12 across and 8 up gives 0.25 + 0.25 = 0.5 and is kept.
        for (int oy = -radiusY; oy <= radiusY; oy++) {
            float dy = oy / (float) radiusY;
            for (int ox = -radiusX; ox <= radiusX; ox++) {
                float dx = ox / (float) radiusX;
                float distSq = dx * dx + dy * dy;
                if (distSq > 1f) {
                    continue;
                }

                int tileX = centerX + ox;
                int tileY = centerY + oy;
                // Tiles the ChunkManager cannot supply read as EMPTY, which neither preset lists,
                // so they never match.
                if (!matches(chunkManager.getTileOr(tileX, tileY, Material.EMPTY.id))) {
                    continue;
                }

                // Nearer tiles weigh more: the player's own tile gets 1 / 0.12 ≈ 8.3 and a tile on
                // the edge gets 1 / 1.12 ≈ 0.89; the 0.12 keeps the weight finite at distance
                // zero.
                float weight = 1f / (distSq + 0.12f);
                // Adding 0.5 places the centroid at tile centres rather than tile corners.
                weightX += (tileX + 0.5f) * weight;
                weightY += (tileY + 0.5f) * weight;
                weightTotal += weight;
                // densestEdge ends as the squared normalised distance of the nearest match.
                densestEdge = Math.min(densestEdge, distSq);
                count++;
            }
        }

        // An empty scan turns the ambience off but leaves centroid and volume as they were; the
        // next activation snaps to a fresh centroid anyway.
        if (count == 0 || weightTotal <= 0f) {
            active = false;
            return;
        }

        float nextCentroidX = weightX / weightTotal;
        float nextCentroidY = weightY / weightTotal;
        // Once active, the centroid moves 55% of the way toward the new value each scan, so the
        // sound source glides instead of jumping; a fresh activation snaps straight to it.
        if (active) {
            centroidX += (nextCentroidX - centroidX) * 0.55f;
            centroidY += (nextCentroidY - centroidY) * 0.55f;
        } else {
            centroidX = nextCentroidX;
            centroidY = nextCentroidY;
        }

        // Fire example: nearest match at distSq 0.25 gives intensity 1 - 0.5 = 0.5, and six
        // matches give countBoost 0.012 × 5 = 0.06, so volume = 0.4 + 0.2 + 0.06 = 0.66, below the
        // 0.92 cap. The boost stops growing at eleven matches.
        float intensity = 1f - Math.min(1f, (float) Math.sqrt(densestEdge));
        float countBoost = Math.min(spreadStep * 10f, spreadStep * Math.max(0, count - 1));
        volume = Math.min(maxVolume, baseVolume + intensity * intensityScale + countBoost);
        active = true;
    }

    /**
     * Linear search over tileTypes; the presets pass one or three ids.
     */
    private boolean matches(short tileId) {
        for (short hazardId : tileTypes) {
            if (hazardId == tileId) {
                return true;
            }
        }
        return false;
    }

    @FunctionalInterface
    public interface HazardPlayback {
        void play(float worldX, float worldY, float volume);
    }
}
