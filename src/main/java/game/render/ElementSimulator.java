/*
 * updateCells walks every non-empty cell of one chunk and sends it down one of three paths:
 * electricity discharges, a cell that may react tries ReactionRules, and anything else steps by
 * decaying, falling, flowing or rising through tryMove. The caller-owned changed set stops a cell
 * from being handled twice in one step and keeps two movers from claiming the same target. Because
 * moves can cross chunk edges, that set has to span every chunk updated in a step for those moves
 * to be caught.
 */
package game.render;

import com.badlogic.gdx.math.RandomXS128;

/**
 * One simulation step for the cells of a chunk. Cells are read from the current buffers and
 * written to the next buffers through ChunkManager.setTile, so a move may land in a neighbouring
 * chunk. Every cell written by a move, a swap, a decay or a reaction goes into the shared changed
 * set, and a cell in that set is not handled again in the same step.
 */
public final class ElementSimulator {
    /**
     * Cells per chunk side. A world position is chunk index × 32 + local index, so chunkX -1 and
     * lx 5 give x -27.
     */
    private static final int SIZE = 32;
    /**
     * The low 12 bits of an electricity cell's count are the steps it has left; 4096 marks a
     * charge set by ChunkManager.electrifyCircle.
     */
    private static final int LIFE_MASK = 0xFFF;

    private final ReactionRules reactions = new ReactionRules();

    public void updateCells(ChunkManager chunks, Chunk chunk, RandomXS128 random, LongKeySet changed) {
        int baseX = chunk.chunkX * SIZE;
        int baseY = chunk.chunkY * SIZE;
        // Rows from the top down, like the chunk order in ChunkManager; the column sweep flips
        // with the tick parity so no side is favoured.
        boolean forward = (chunks.getTick() & 1L) == 0L;
        for (int ly = SIZE - 1; ly >= 0; ly--) {
            for (int i = 0; i < SIZE; i++) {
                int lx = forward ? i : SIZE - 1 - i;
                Material m = Material.fromId(chunk.getCell(lx, ly));
                if (m == Material.EMPTY) {
                    continue;
                }
                int x = baseX + lx;
                int y = baseY + ly;
                long key = ChunkManager.packKey(x, y);
                // Rows run from the top down, so a powder or liquid that fell into a lower row
                // would be met again in this pass; the changed set makes it wait for the next
                // step.
                if (changed.contains(key)) {
                    continue;
                }
                if (m == Material.ELECTRICITY) {
                    discharge(chunks, chunk, lx, ly, x, y, changed);
                    continue;
                }
                // mayReact is a cheap filter; react is attempted only when the filter passes, and
                // it reports whether any reaction happened.
                if (mayReact(chunks, chunk, lx, ly, m) && reactions.react(chunks, x, y, m, changed)) {
                    // A reaction that only changed its partner leaves this cell as it was.
                    if (!changed.contains(key)) {
                        chunk.setNextCell(lx, ly, m.id);
                    }
                    continue;
                }
                if (!step(chunks, x, y, m, random, changed)) {
                    // A cell that stays must copy itself into the next buffer, which otherwise
                    // holds EMPTY there, as discharge relies on; without this write the cell would
                    // be lost.
                    chunk.setNextCell(lx, ly, m.id);
                }
            }
        }
    }

    /**
     * Solids only react with a count (heating) or a fluid or powder beside them; every coded
     * handler and default rule needs one of those, and skipping the rest saves most lookups.
     */
    private static boolean mayReact(ChunkManager chunks, Chunk chunk, int lx, int ly, Material m) {
        int x = chunk.chunkX * SIZE + lx;
        int y = chunk.chunkY * SIZE + ly;
        // Non-solids, and solids holding a count, are always passed on to react.
        if (!m.isSolid() || chunks.hasCount(x, y)) {
            return true;
        }
        for (int i = 0; i < ReactionRules.ORTHO_DX.length; i++) {
            int nx = lx + ReactionRules.ORTHO_DX[i];
            int ny = ly + ReactionRules.ORTHO_DY[i];
            // Neighbours inside this chunk are read directly; only edge cells need the map lookup.
            boolean inside = nx >= 0 && nx < SIZE && ny >= 0 && ny < SIZE;
            // Across a chunk edge, getTile is used instead; an unloaded neighbour reads as STONE,
            // a solid, so it never triggers a reaction.
            Material n = Material.fromId(inside ? chunk.getCell(nx, ny) : chunks.getTile(x + ReactionRules.ORTHO_DX[i], y + ReactionRules.ORTHO_DY[i]));
            if (n != Material.EMPTY && !n.isSolid()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Electricity stays in place and uses up one step of its count per call; with one step or
     * none left it vanishes.
     */
    private static void discharge(ChunkManager chunks, Chunk chunk, int lx, int ly, int x, int y, LongKeySet changed) {
        int count = chunks.getCount(x, y);
        // Only the life bits are tested, so the 4096 flag does not keep a cell alive: count 4097
        // has one step left and is cleared.
        if ((count & LIFE_MASK) <= 1) {
            chunks.clearCount(x, y);
            // The next cell is already EMPTY; writing it flags the change so the commit runs.
            chunk.setNextCell(lx, ly, Material.EMPTY.id);
            changed.add(ChunkManager.packKey(x, y));
            return;
        }
        // Decrementing touches only the low bits while they are at least 2, so 4099 becomes 4098
        // and the flag stays set.
        chunks.setCount(x, y, count - 1);
        chunk.setNextCell(lx, ly, Material.ELECTRICITY.id);
    }

    /**
     * Returns true when this cell was written (moved, swapped or decayed); false means it stays.
     */
    private static boolean step(ChunkManager chunks, int x, int y, Material m, RandomXS128 random, LongKeySet changed) {
        // Decay is rolled first, so a cell that decays does not also move in the same step.
        Material decayed = decay(m, random);
        if (decayed != null) {
            chunks.setTile(x, y, decayed.id);
            changed.add(ChunkManager.packKey(x, y));
            return true;
        }
        // One side is picked per step and the other side is tried second, so diagonal and sideways
        // moves alternate at random without a bias.
        int side = random.nextBoolean() ? 1 : -1;
        if (m.isPowder()) {
            return tryMove(chunks, x, y, x, y - 1, m, changed)
                    || tryMove(chunks, x, y, x + side, y - 1, m, changed)
                    || tryMove(chunks, x, y, x - side, y - 1, m, changed);
        }
        if (m.isLiquid()) {
            if (tryMove(chunks, x, y, x, y - 1, m, changed)
                    || tryMove(chunks, x, y, x + side, y - 1, m, changed)
                    || tryMove(chunks, x, y, x - side, y - 1, m, changed)) {
                return true;
            }
            // Thick liquids spread sideways only about one step in three.
            boolean viscous = m == Material.LAVA || m == Material.HEAVY_OIL || m == Material.NAPALM_GEL;
            if (viscous && random.nextFloat() >= 0.3f) {
                return false;
            }
            return tryMove(chunks, x, y, x + side, y, m, changed)
                    || tryMove(chunks, x, y, x - side, y, m, changed);
        }
        if (m.isGas()) {
            // gasRise adds to a 40% base chance of rising this step; otherwise the gas may drift.
            if (random.nextInt(100) < 40 + m.gasRise
                    && (tryMove(chunks, x, y, x, y + 1, m, changed)
                    || tryMove(chunks, x, y, x + side, y + 1, m, changed)
                    || tryMove(chunks, x, y, x - side, y + 1, m, changed))) {
                return true;
            }
            // A gas that did not rise drifts only half the time, and toward one side only. For the
            // rise test, gasRise 10 gives a 50% chance of trying to rise, and a gasRise of 60 or
            // more always tries.
            return random.nextBoolean() && tryMove(chunks, x, y, x + side, y, m, changed);
        }
        return false;
    }

    /**
     * Short-lived gases: fire burns out, leaving smoke about a third of the time, smoke and the
     * war gases thin out, and steam condenses back to water. Null means no decay this step.
     */
    private static Material decay(Material m, RandomXS128 random) {
        float roll = random.nextFloat();
        switch (m) {
            case FIRE:
                // Per step, fire turns to smoke with chance 0.2 × 0.35 = 0.07 and to empty with
                // chance 0.13; otherwise it stays fire.
                return roll < 0.2f ? (random.nextFloat() < 0.35f ? Material.SMOKE : Material.EMPTY) : null;
            case SMOKE:
                return roll < 0.02f ? Material.EMPTY : null;
            case STEAM:
                return roll < 0.01f ? Material.WATER : null;
            case TEAR_GAS:
            case MUSTARD_GAS:
                return roll < 0.005f ? Material.EMPTY : null;
            default:
                return null;
        }
    }

    /**
     * Moves into an empty cell that nothing has claimed this step, or swaps with a cell it may
     * displace (a gas, or a lighter liquid below) that has not moved. Counts travel with their
     * cells.
     */
    private static boolean tryMove(ChunkManager chunks, int x, int y, int tx, int ty, Material m, LongKeySet changed) {
        long targetKey = ChunkManager.packKey(tx, ty);
        // A claimed target is refused before any lookup, which also stops two movers from moving
        // into one cell.
        if (changed.contains(targetKey)) {
            return false;
        }
        // Unloaded chunks read as STONE, so nothing moves into them.
        short target = chunks.getTile(tx, ty);
        Material t = Material.fromId(target);
        // next holds what the target already has in the next buffer; an empty target can be used
        // only while that is still EMPTY.
        short next = chunks.getBackground(tx, ty);
        if (t == Material.EMPTY) {
            if (next != Material.EMPTY.id) {
                return false;
            }
        } else {
            // A gas can always be pushed aside. A liquid can be pushed aside only when it lies
            // below the mover and is lighter, so a heavier liquid sinks through a lighter one but
            // never moves up through it.
            boolean displace = t.isGas() || (t.isLiquid() && ty < y && m.weight > t.weight);
            // A target that already stayed put this step has written itself to its next cell.
            if (!displace || (next != Material.EMPTY.id && next != target)) {
                return false;
            }
        }
        // The target's material goes back to the source cell, so a move into an empty cell leaves
        // EMPTY behind.
        chunks.setTile(tx, ty, m.id);
        chunks.setTile(x, y, t.id);
        int moving = chunks.getCount(x, y);
        int staying = chunks.getCount(tx, ty);
        chunks.setCount(tx, ty, moving);
        chunks.setCount(x, y, staying);
        // Both keys are marked, so neither cell is handled or targeted again this step.
        changed.add(targetKey);
        changed.add(ChunkManager.packKey(x, y));
        return true;
    }
}
