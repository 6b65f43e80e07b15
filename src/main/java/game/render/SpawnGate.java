package game.render;

public final class SpawnGate {
    private static final int CELL_SIZE = 16;

    private SpawnGate() {
    }

    /**
     * step is x / 16, and at least 1, so any x below 32 is always allowed. At x = 64, step is 4,
     * so about one seed and salt in four passes.
     */
    public static boolean isSpawnAllowed(long worldSeed, int x, long salt) {
        int step = Math.max(1, Math.max(1, x) / CELL_SIZE);
        if (step <= 1) {
            return true;
        }
        // Fold the mixed 64-bit seed into 32 bits before picking every step-th slot.
        long mixed = worldSeed ^ salt * -7046029254386353131L;
        return Math.floorMod((int) (mixed ^ mixed >>> 32), step) == 0;
    }
}
