/*
 * Spreads periodic work over ticks by salt. Each salt maps to a slot in [0, period). inSlot is
 * true on ticks in that slot, and inWindow is true for a run of ticks starting there. A period of
 * 1 or less always passes, and negative ticks are treated as tick 0.
 */
package game.render;

public final class TickGate {
    private TickGate() {
    }

    public static boolean inSlot(long tick, long salt, long period) {
        if (period <= 1L) {
            return true;
        }
        long t = Math.max(0L, tick);
        long safePeriod = Math.max(1L, period);
        long slot = slotOf(salt, safePeriod);
        return Math.floorMod(t, safePeriod) == slot;
    }

    public static boolean inWindow(long tick, long salt, long period, int width) {
        if (period <= 1L) {
            return true;
        }
        long t = Math.max(0L, tick);
        long safePeriod = Math.max(1L, period);
        long slot = slotOf(salt, safePeriod);
        // The window is period / width. For example, period 20 and width 4 give 5, so slot 7
        // passes ticks 7 to 11 mod 20, and the run wraps past the period through floorMod. A width
        // of 1 or less makes the window span the whole period, so every tick passes.
        long window = Math.max(1L, safePeriod / Math.max(1, width));
        if (window >= safePeriod) {
            return true;
        }
        long delta = Math.floorMod(t - slot, safePeriod);
        return delta < window;
    }

    // Folds the high half of the salt into the low half before reducing it to a slot.
    public static long slotOf(long salt, long period) {
        long mixed = salt ^ (salt >>> 32);
        // floorMod keeps the slot non-negative even when the mixed value is negative.
        return Math.floorMod(mixed, period);
    }
}
