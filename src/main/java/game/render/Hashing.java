/*
 * Turns a seed and integer cell coordinates into a deterministic 64-bit hash: x is multiplied in
 * and mixed, then y is multiplied in and mixed again, so swapping x and y generally changes the
 * result. The int overload only widens to long.
 */
package game.render;

public final class Hashing
{
    private Hashing()
    {
    }

    public static long hash(long seed, int cellX, int cellY)
    {
        return hash(seed, (long) cellX, (long) cellY);
    }

    public static long hash(long seed, long cellX, long cellY)
    {
        long hash = seed;
        hash ^= cellX * 0x9e3779b97f4a7c15L;
        hash = mix(hash);
        hash ^= cellY * 0xc2b2ae3d27d4eb4fL;
        return mix(hash);
    }

    private static long mix(long value)
    {
        long mixed = value;
        mixed ^= mixed >>> 30;
        mixed *= 0xbf58476d1ce4e5b9L;
        mixed ^= mixed >>> 27;
        mixed *= 0x94d049bb133111ebL;
        mixed ^= mixed >>> 31;
        return mixed;
    }
}
