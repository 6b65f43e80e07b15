/*
 * Runs a three-lane balancing puzzle kept in one 11-slot int array: lane levels on a 0 to 10000
 * scale, lane rates, flip flags, progress and status. generate seeds the array, advance moves it
 * each frame, toggle flips a lane on input, and the readers turn slots into ratios. Status 0 is
 * active, 1 cleared and -1 overloaded; once status is nonzero, advance and toggle change nothing.
 */
package game.render;

import java.util.Arrays;

public final class ChannelState {
    private static final int RATIO_MAX = 10000;
    private static final int LANE_COUNT = 3;
    private static final int LOW_RATIO_MIN = 4500;
    private static final int HIGH_RATIO_MAX = 6800;
    private static final int PROGRESS_GOAL = 12000;
    private static final int RATIO_BASE = 0;
    private static final int RATE_BASE = 3;
    private static final int FLIP_BASE = 6;
    private static final int PROGRESS_INDEX = 9;
    private static final int STATUS_INDEX = 10;
    private static int STATE_SIZE = 11;

    private ChannelState() {}

    public static int[] generate(long seed, int[] buffer) {
        // Reuses a large enough buffer, cleared so that no old progress or status carries over.
        int[] states = buffer != null && buffer.length >= STATE_SIZE ? buffer : new int[STATE_SIZE];
        Arrays.fill(states, 0);

        int lane;
        for(lane = 0; lane < 3; ++lane) {
            long seq = mix(seed + (long)lane * -7046029254386353131L);
            // Levels start at 1600 to 4000, below the band floor, and rates start at 1750 to 2550.
            states[lane + 0] = 1600 + Math.floorMod((int)(seq >>> 16), 2401);
            states[lane + 3] = 1750 + Math.floorMod((int)(seq >>> 38), 801);
        }

        return states;
    }

    public static PuzzleOutcome advance(int[] states, float dt) {
        if (isActive(states) && !(dt <= 0.0F)) {
            // Zero or negative dt does nothing, and a long frame moves lanes by at most 0.05 worth
            // of rate.
            float step = Math.min(dt, 0.05F);
            int settled = 1;

            int lane;
            for(lane = 0; lane < 3; ++lane) {
                int rate = states[lane + 3];
                float sign = states[lane + 6] == 0 ? 1.0F : -0.82F;
                // Flipped lanes fall at 0.82 of their rate: rate 2000 at step 0.05 gives +100, or
                // -82 when flipped.
                int next = states[lane + 0] + Math.round((float)rate * sign * step);
                // Passing 10000 fails the puzzle at once, and later lanes are not moved in this
                // call.
                if (next > 10000) {
                    states[lane + 0] = 10000;
                    states[10] = -1;
                    return PuzzleOutcome.FAILED;
                }

                states[lane + 0] = Math.max(0, next);
                settled &= next >= 4500 && next <= 6800 ? 1 : 0;
            }

            // Progress only accumulates while every lane stays inside the target band.
            if (settled != 0) {
                // Each 0.05 step in the band adds 500, so 24 full steps reach 12000; tiny steps
                // still add at least 1.
                states[9] += Math.max(1, Math.round(10000.0F * step));
                if (states[9] >= 12000) {
                    states[10] = 1;
                    return PuzzleOutcome.CLEARED;
                }
            } else {
                // Out of the band, progress drops by 225 per 0.05 step and never goes below 0.
                states[9] = Math.max(0, states[9] - Math.max(1, Math.round(10000.0F * step * 0.45F)));
            }

            return PuzzleOutcome.NONE;
        } else {
            return PuzzleOutcome.NONE;
        }
    }

    public static boolean toggle(int[] states, int lane) {
        if (isActive(states) && lane >= 0 && lane < 3) {
            int index = lane + 6;
            states[index] = states[index] == 0 ? 1 : 0;
            return true;
        } else {
            return false;
        }
    }

    public static int laneCount() {
        return 3;
    }

    public static float laneRatio(int[] states, int lane) {
        return !isValid(states) || lane < 0 || lane >= 3 ? 0.0F : states[lane + 0] / 10000.0F;
    }

    public static boolean isFlipped(int[] states, int lane) {
        return isValid(states) && lane >= 0 && lane < 3 && states[lane + 6] != 0;
    }

    /**
     * The 4500 to 6800 band of advance, divided by 10000.
     */
    public static float lowRatio() {
        return 0.45F;
    }

    public static float highRatio() {
        return 0.68F;
    }

    public static float progress(int[] states) {
        return !isValid(states) ? 0.0F : Math.min(1.0F, (float)states[9] / 12000.0F);
    }

    public static boolean isOverloaded(int[] states) {
        return isValid(states) && states[10] < 0;
    }

    static boolean isActive(int[] states) {
        return isValid(states) && states[10] == 0;
    }

    private static boolean isValid(int[] states) {
        return states != null && states.length >= STATE_SIZE;
    }

    // 64-bit finalizer mix (MurmurHash3 constants).
    private static long mix(long value) {
        long seq = value;
        seq = (seq ^ seq >>> 33) * -49064778989728563L;
        seq = (seq ^ seq >>> 33) * -4265267296055464877L;
        return seq ^ seq >>> 33;
    }
}
