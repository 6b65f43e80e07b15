/*
 * A set of long keys that uses open addressing with linear probing in power-of-two arrays, where
 * mix picks the start slot and mask wraps the probe. Instead of emptying slots, clear bumps
 * generation, so every slot with an older stamp reads as free and clearing costs constant time.
 * add doubles the table once size reaches 70% of capacity, and resize reinserts only the live keys
 * into fresh arrays with generation reset to 1.
 */
package game.render;

import java.util.Arrays;

public final class LongKeySet
{
    private static final float LOAD_FACTOR = 0.7f;
    private static final int MAX_CAPACITY = 1 << 30;

    private long[] keys;
    // A slot is occupied only while its stamp equals the current generation.
    private int[] stamps;
    private int generation;
    private int mask;
    private int threshold;
    private int size;

    public LongKeySet(int expectedSize)
    {
        int desired = Math.max(1, expectedSize);
        int capacity = 2;
        // For expectedSize 10: capacity 2 gives threshold 1, 4 gives 2, 8 gives 5, and 16 gives
        // 11, which is not below 10, so the table starts at 16 slots.
        while (capacity < MAX_CAPACITY && thresholdFor(capacity) < desired)
        {
            capacity <<= 1;
        }
        keys = new long[capacity];
        stamps = new int[capacity];
        generation = 1;
        mask = capacity - 1;
        threshold = thresholdFor(capacity);
        size = 0;
    }

    public boolean add(long key)
    {
        int index = mix(key) & mask;
        while (stamps[index] == generation)
        {
            if (keys[index] == key)
            {
                return false;
            }
            index = (index + 1) & mask;
        }

        keys[index] = key;
        stamps[index] = generation;
        size++;

        // threshold is always below capacity, so growing here leaves at least one free slot and
        // the probe loops in add and contains always end.
        if (size >= threshold)
        {
            resize(keys.length << 1);
        }

        return true;
    }

    public boolean contains(long key)
    {
        int index = mix(key) & mask;
        while (stamps[index] == generation)
        {
            if (keys[index] == key)
            {
                return true;
            }
            index = (index + 1) & mask;
        }
        return false;
    }

    public void clear()
    {
        size = 0;
        // When generation would overflow, stamps are zeroed and generation restarts at 1, so no
        // stale stamp can match the new generation.
        if (generation == Integer.MAX_VALUE)
        {
            Arrays.fill(stamps, 0);
            generation = 1;
        }
        else
        {
            generation++;
        }
    }

    private void resize(int newCapacity)
    {
        int capacity = Math.min(MAX_CAPACITY, newCapacity);
        if (capacity <= keys.length)
        {
            // Reached only when the table is already at the 1 << 30 cap and cannot double.
            throw new IllegalStateException("LongKeySet capacity exhausted");
        }

        long[] oldKeys = keys;
        int[] oldStamps = stamps;
        int oldGeneration = generation;

        keys = new long[capacity];
        stamps = new int[capacity];
        generation = 1;
        mask = capacity - 1;
        threshold = thresholdFor(capacity);
        size = 0;

        for (int index = 0; index < oldKeys.length; index++)
        {
            if (oldStamps[index] == oldGeneration)
            {
                add(oldKeys[index]);
            }
        }
    }

    private static int capacityFor(int expectedSize)
    {
        int capacity = 2;
        while (capacity < MAX_CAPACITY && thresholdFor(capacity) < expectedSize)
        {
            capacity <<= 1;
        }
        return capacity;
    }

    private static int thresholdFor(int capacity)
    {
        return Math.max(1, (int) (capacity * LOAD_FACTOR));
    }

    private static int mix(long value)
    {
        long hash = value;
        hash ^= hash >>> 33;
        hash *= 0xff51afd7ed558ccdL;
        hash ^= hash >>> 33;
        hash *= 0xc4ceb9fe1a85ec53L;
        hash ^= hash >>> 33;
        return (int) (hash ^ (hash >>> 32));
    }
}
