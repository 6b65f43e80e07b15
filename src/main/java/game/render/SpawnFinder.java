/*
 * Searches terrain columns -160 to 160 for a place where a player body fits, and builds a Player
 * there. findSpawn ranks the columns by chunks.getLayer and tries several heights above each one.
 * isClearAt builds a probe Player to get the body box and tests tiles through
 * chunks.loadAndGetTile. If nothing fits, the player goes just above column 0's ground.
 */
package game.render;

public final class SpawnFinder {
    private SpawnFinder() {
    }

    public static Player findSpawn(ChunkManager chunks, Perk perk, PlayerStats stats, int preferredTileX, int maxRadius) {
        // Without terrain, spawns at (0.5, 1.02) with the perk and stats passed in, even if they
        // are null.
        if (chunks == null) {
            return new Player(0.5f, 1.02f, perk, stats);
        }
        Perk chosenPerk = perk == null ? Perk.SCAVENGER : perk;
        PlayerStats chosenStats = stats == null ? PlayerStats.createDefault() : stats;
        // That is 160 columns on each side of x = 0, 321 in all, and each ground layer is read
        // once up front.
        int radius = Math.max(0, 160);
        int size = radius * 2 + 1;
        int[] xs = new int[size];
        int[] groundYs = new int[size];
        boolean[] used = new boolean[size];
        for (int i = 0; i < size; ++i) {
            xs[i] = i - radius;
            groundYs[i] = chunks.getLayer(xs[i]);
        }
        for (int picks = 0; picks < size; ++picks) {
            // pick the highest unused column, preferring columns nearer the origin
            int best = -1;
            int bestY = Integer.MIN_VALUE;
            int bestAbs = Integer.MAX_VALUE;
            int bestX = Integer.MAX_VALUE;
            int i = 0;
            while (i < size) {
                int absX;
                int groundY;
                int x;
                if (!used[i]) {
                    x = xs[i];
                    groundY = groundYs[i];
                    absX = Math.abs(x);
                    // A tie on height goes to the smaller |x|, then to the smaller x: between
                    // columns -3 and 3 at equal height, -3 is chosen.
                    if (groundY > bestY || groundY == bestY && absX < bestAbs || groundY == bestY && absX == bestAbs && x < bestX) {
                        best = i;
                        bestY = groundY;
                        bestAbs = absX;
                        bestX = x;
                    }
                }
                ++i;
            }
            if (best < 0) break;
            used[best] = true;
            int x = xs[best];
            int groundY = groundYs[best];
            // Each candidate is tried at its tile centre, starting one tile above ground with a
            // 0.02 lift and rising up to 10 more tiles; ground 40 tries feet from 41.02 to 51.02.
            float spawnX = (float)x + 0.5f;
            int maxScan = Math.max(0, 10);
            for (int y = 0; y <= maxScan; ++y) {
                float spawnY = (float)(groundY + 1 + y) + 0.02f;
                if (!SpawnFinder.isClearAt(chunks, chosenStats, spawnX, spawnY)) continue;
                return new Player(spawnX, spawnY, chosenPerk, chosenStats);
            }
        }
        int groundY = chunks.getLayer(0);
        return new Player(0.5f, (float)groundY + 1.02f, chosenPerk, chosenStats);
    }

    // The body area must be empty and every tile directly below the feet solid.
    private static boolean isClearAt(ChunkManager chunks, PlayerStats stats, float feetX, float feetY) {
        Player probe = new Player(feetX, feetY, Perk.SCAVENGER, stats);
        float left = probe.getCenterX() - probe.profile.width * 0.5f;
        float right = left + probe.profile.width;
        float top = feetY + probe.profile.height;
        // The 0.02 insets stop a box edge lying exactly on a tile boundary from claiming the
        // neighbouring tile: left 1.0 and right 4.0 cover tiles 1 to 3.
        int tileLeft = (int)Math.floor(left + 0.02f);
        int tileRight = (int)Math.floor(right - 0.02f);
        int tileTop = (int)Math.floor(feetY + 0.02f);
        int tileBottom = (int)Math.floor(top - 0.02f);
        int tileY = tileTop;
        while (tileY <= tileBottom) {
            int tileX = tileLeft;
            while (tileX <= tileRight) {
                Material material = Material.fromId(chunks.loadAndGetTile(tileX, tileY));
                if (material != Material.EMPTY) {
                    return false;
                }
                ++tileX;
            }
            ++tileY;
        }
        // tileTop is the row at the feet, so with feet at 41.02 the ground row is 40. Powder there
        // rejects the spot at once, and span > 0 stops a zero-width box from passing with no tiles
        // checked.
        int groundRow = tileTop - 1;
        int solid = 0;
        int span = Math.max(0, tileRight - tileLeft + 1);
        for (int tileX = tileLeft; tileX <= tileRight; ++tileX) {
            Material ground = Material.fromId(chunks.loadAndGetTile(tileX, groundRow));
            if (ground.isPowder()) {
                return false;
            }
            if (!ground.isSolid()) continue;
            ++solid;
        }
        return span > 0 && solid == span;
    }
}
