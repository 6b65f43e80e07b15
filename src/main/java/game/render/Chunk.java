/*
 * Holds a 32 by 32 grid of material ids twice: cells is the committed grid readers see, and
 * nextCells is the buffer a step writes into. setNextCell raises pendingChanges when it writes a
 * value that differs from the committed cell, and commitNext copies nextCells over cells only
 * while that flag is set. Each committed change sets dirty and bumps version, and snapshot and
 * clearDirtyIfVersion use that version so a write made while a consumer works on a copy keeps the
 * chunk dirty.
 */
package game.render;

import java.util.Arrays;

public final class Chunk
{
    private static int CHUNK_WIDTH = 32;
    private static int CHUNK_HEIGHT = 32;

    public final int chunkX;

    public final int chunkY;

    private final short[] cells;
    public final short[] nextCells;

    public volatile boolean dirty;
    public boolean pendingChanges;
    public volatile long version;

    public Chunk(int chunkX, int chunkY)
    {
        this.chunkX = chunkX;
        this.chunkY = chunkY;
        this.cells = new short[CHUNK_WIDTH * CHUNK_HEIGHT];
        this.nextCells = new short[CHUNK_WIDTH * CHUNK_HEIGHT];
        this.dirty = true;
        this.pendingChanges = true;
        this.version = 1L;
    }

    public final int getChunkX()
    {
        return chunkX;
    }

    public final int getChunkY()
    {
        return chunkY;
    }

    public final short getCell(int x, int y)
    {
        if (!inBounds(x, y))
        {
            // Coordinates outside 0 to 31 read as stone, so lookups past the edge see STONE
            // instead of indexing out of range.
            return Material.STONE.getId();
        }
        return cells[toIndex(x, y)];
    }

    public final synchronized void setCell(int x, int y, short value)
    {
        if (!inBounds(x, y))
        {
            return;
        }
        int i = toIndex(x, y);
        // An unchanged value returns early, so dirty and version move only on a real change.
        if (this.cells[i] == value)
        {
            return;
        }
        cells[i] = value;
        dirty = true;
        version++;
    }

    public final short getNextCell(int x, int y)
    {
        if (!inBounds(x, y))
        {
            return Material.STONE.getId();
        }
        return nextCells[toIndex(x, y)];
    }

    public final void setNextCell(int x, int y, short value)
    {
        if (!inBounds(x, y))
        {
            return;
        }
        int i = toIndex(x, y);
        // Even when nextCells already holds this value, pendingChanges is raised if it differs
        // from the committed cell, because fillNextCells may have cleared the flag after seeding
        // it.
        if (nextCells[i] == value)
        {
            if (this.cells[i] != value)
            {
                pendingChanges = true;
            }
            return;
        }
        nextCells[i] = value;
        if (this.cells[i] != value)
        {
            pendingChanges = true;
        }
    }

    public final void fillNextCells(short value)
    {
        java.util.Arrays.fill(nextCells, value);
        // The flag is cleared without comparing against cells, so commitNext after only a fill
        // returns false until setNextCell raises the flag again.
        pendingChanges = false;
    }

    public final void copyCellsToNext()
    {
        System.arraycopy(cells, 0, nextCells, 0, cells.length);
    }

    public final synchronized boolean commitNext()
    {
        if (!pendingChanges)
        {
            return false;
        }
        // A full comparison catches steps whose writes cancelled out, returning false without
        // bumping version.
        if (Arrays.equals(cells, nextCells))
        {
            pendingChanges = false;
            return false;
        }
        System.arraycopy(nextCells, 0, cells, 0, nextCells.length);
        dirty = true;
        pendingChanges = false;
        version++;
        return true;
    }

    private synchronized void fillAll(short value)
    {
        Arrays.fill(cells, value);
        Arrays.fill(nextCells, value);
        dirty = true;
        version++;
    }

    public final boolean isDirty()
    {
        return dirty;
    }

    public final synchronized boolean clearDirtyIfVersion(long expectedVersion)
    {
        // For example, a consumer snapshots at version 5, a setCell then moves it to 6, and this
        // call returns false, leaving the chunk dirty for the next pass.
        if (version != expectedVersion)
        {
            return false;
        }
        dirty = false;
        return true;
    }

    public final synchronized void markDirty()
    {
        dirty = true;
        version++;
    }

    public final long getVersion()
    {
        return version;
    }

    public final synchronized short[] getCells()
    {
        return Arrays.copyOf(cells, cells.length);
    }

    public final synchronized Snapshot snapshot()
    {
        return new Snapshot(version, Arrays.copyOf(cells, cells.length));
    }

    public final synchronized void setCells(short[] newCells)
    {
        if (newCells == null || newCells.length != cells.length)
        {
            return;
        }
        System.arraycopy(newCells, 0, cells, 0, cells.length);
        // Both buffers get the new grid and pendingChanges is cleared, so a later commitNext does
        // not copy stale nextCells back over it.
        System.arraycopy(newCells, 0, nextCells, 0, nextCells.length);
        pendingChanges = false;
        dirty = true;
        version++;
    }

    private static int toIndex(int x, int y)
    {
        // Row-major: x 3, y 2 gives 3 + 2 * 32 = 67.
        return x + (y * CHUNK_WIDTH);
    }

    private static boolean inBounds(int x, int y)
    {
        return x >= 0 && x < CHUNK_WIDTH && y >= 0 && y < CHUNK_HEIGHT;
    }

    public static final class Snapshot
    {
        public final long version;
        public final short[] cells;

        Snapshot(long version, short[] cells)
        {
            this.version = version;
            this.cells = cells;
        }

        public final long getVersion()
        {
            return version;
        }

        public final short[] getCells()
        {
            return cells;
        }
    }
}
