/*
 * Arithmetic helpers for spawn rolls: bucketing a seed, tracking changes per chunk, deciding
 * whether to roll, and a roll that yields two column offsets and two flags. rollSpawn gets both of
 * its offsets from randomOffset; the other methods are independent.
 */
package game.render;

import java.util.Map;

public final class SpawnRoll {
    private SpawnRoll() {
    }

    public static long divide(long seed, long tileSize) {
        // Non-positive tile sizes leave the seed unchanged; the division truncates toward zero, so
        // -5 / 4 is -1.
        if (tileSize <= 0L) {
            return seed;
        }
        return seed / tileSize;
    }

    public static boolean recordIfChanged(Map<Long, Long> map, long chunkKey, long latticeCell) {
        // A null map records nothing and always reports a change.
        if (map == null) {
            return true;
        }
        Long previous = map.get(chunkKey);
        // Compares the unboxed stored value, so equal values match even when the Long objects
        // differ. An unchanged cell returns false without a write.
        if (previous != null && previous == latticeCell) {
            return false;
        }
        map.put(chunkKey, latticeCell);
        return true;
    }

    public static boolean shouldRoll(int total, int permanent, double probability, float random) {
        // Rolls only when there are no permanent entries, at least 4 active ones, and the
        // probability is below the random cap clamped to [0, 1]. Example: total 5, permanent 0,
        // probability 0.3, random 0.6 gives true.
        int activeCount = Math.max(0, total - permanent);
        float cap = Math.max(0.0f, Math.min(1.0f, random));
        return permanent <= 0 && activeCount >= 4 && probability < (double)cap;
    }

    public static int randomOffset(long salt, int width, int slot) {
        // The offset is 2 to width-3; width 32 gives 2 + (n mod 28). Widths of 5 or less make the
        // modulus 1, so the offset is always 2.
        return 2 + Math.floorMod((int)(salt >>> slot), Math.max(1, width - 4));
    }

    public static RollResult rollSpawn(long salt, double probability, int activeCount, int width, float upper, float lower) {
        int first = SpawnRoll.randomOffset(salt, width, 11);
        int second = SpawnRoll.randomOffset(salt, width, 29);
        boolean spawnGround = false;
        boolean spawnSky = false;
        // More than one active entry leaves both flags false. With exactly one, the ground flag
        // needs probability >= lower. With zero or fewer, it needs probability >= upper, and the
        // sky flag also needs probability > lower. The sky flag always needs the two offsets to
        // differ.
        if (activeCount <= 1) {
            if (activeCount > 0) {
                spawnGround = probability >= (double)lower;
                spawnSky = spawnGround && second != first;
            } else {
                spawnGround = probability >= (double)upper;
                spawnSky = spawnGround && probability > (double)lower && second != first;
            }
        }
        return new RollResult(first, second, spawnGround, spawnSky);
    }

    public static final class RollResult {
        public final int primaryOffset;
        public final int secondaryOffset;
        public final boolean primaryFlag;
        public final boolean secondaryFlag;

        public RollResult(int primaryOffset, int secondaryOffset, boolean primaryFlag, boolean secondaryFlag) {
            this.primaryOffset = primaryOffset;
            this.secondaryOffset = secondaryOffset;
            this.primaryFlag = primaryFlag;
            this.secondaryFlag = secondaryFlag;
        }

        public int getPrimaryOffset() {
            return this.primaryOffset;
        }

        public int getSecondaryOffset() {
            return this.secondaryOffset;
        }

        public boolean getPrimaryFlag() {
            return this.primaryFlag;
        }

        public boolean getSecondaryFlag() {
            return this.secondaryFlag;
        }
    }
}
