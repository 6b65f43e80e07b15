/*
 * Both spawn gates share one private check and differ only in which cap the count is compared
 * with. The two seed mixers hash salt with the chunk coordinates, then hash that result with the
 * slot.
 */
package game.render;

/**
 * Gates and seed mixing for the primary and secondary spawners in SpawnRules.
 */
public final class AlertRules {
    private AlertRules() {
    }

    /**
     * Primary spawns need a chunk, a source and a living player, a difficulty that spawns at all
     * (not PEACEFUL or QUIET), and a live count below maxCount.
     */
    public static boolean canAlert(Chunk chunk, Object source, Player world, Difficulty difficulty, int count, int maxCount) {
        return canSpawn(chunk, source, world, difficulty) && count < maxCount;
    }

    /**
     * The same gate for secondary spawns, with the context's window as the cap.
     */
    public static boolean canNotify(Chunk chunk, Object source, Player world, Difficulty difficulty, int count, int window) {
        return canSpawn(chunk, source, world, difficulty) && count < window;
    }

    /** Seed for one primary roll: the chunk and then the slot are hashed into salt. */
    public static long mixSeedA(long salt, int chunkX, int chunkY, long slot) {
        // The 64-bit slot is passed as its low and high 32-bit halves, so slots that differ only
        // above bit 31 still give different seeds.
        return Hashing.hash(Hashing.hash(salt ^ 0x6a09e667L, chunkX, chunkY) ^ 0x3c6ef372L, (int) slot, (int) (slot >>> 32));
    }

    /** As mixSeedA with other constants, so the two spawners never share a roll. */
    public static long mixSeedB(long salt, int chunkX, int chunkY, long slot) {
        return Hashing.hash(Hashing.hash(salt ^ 0x510e527fL, chunkX, chunkY) ^ 0x1f83d9abL, (int) slot, (int) (slot >>> 32));
    }

    private static boolean canSpawn(Chunk chunk, Object source, Player world, Difficulty difficulty) {
        // Difficulty is tested only through its spawn rate, so any difficulty whose rate is 0 or
        // less closes both gates.
        return chunk != null && source != null && world != null && !world.isDead()
                && DifficultyScaling.getSpawnRate(difficulty) > 0f;
    }
}
