/*
 * Runs a three-phase timing puzzle stored in one 12-slot int array: a marker position on a 0 to
 * 10000 track, its direction and speed, the current phase, a miss count, a status, then three
 * target centres and three window widths. generate seeds the array, advance moves the marker each
 * frame, and attempt judges a press against the current phase's target. Status 0 is active, 1
 * completed and -1 failed; after that advance does nothing and attempt reports INVALID.
 */
package game.render;

import java.util.Arrays;

public final class TrackState {
    private static final int RATIO_MAX = 10000;
    private static final int LANE_COUNT = 3;
    private static final int PHASE_COUNT = 3;
    private static final int POS_INDEX = 0;
    private static final int DIR_INDEX = 1;
    private static final int SPEED_INDEX = 2;
    private static final int PHASE_INDEX = 3;
    private static final int MISS_INDEX = 4;
    private static final int STATE_INDEX = 5;
    private static final int THRESHOLD_BASE = 6;
    private static final int WINDOW_BASE = 9;
    private static int STATE_SIZE = 12;

    private TrackState() {}

    public static int[] generate(long seed, int[] buffer) {
        int[] states = buffer != null && buffer.length >= STATE_SIZE ? buffer : new int[STATE_SIZE];
        Arrays.fill(states, 0);
        // The marker starts at 800 to 9200, its direction comes from one seed bit, and its speed
        // is 7600 to 9000.
        states[0] = 800 + Math.floorMod((int)(seed >>> 11), 8401);
        states[1] = (seed >>> 8 & 1L) == 0L ? 1 : -1;
        states[2] = 7600 + Math.floorMod((int)(seed >>> 25), 1401);
        // Windows narrow from phase to phase, while targets come from the mixed seed and fall in
        // 1300 to 8700.
        int[] windows = new int[] {1900, 1400, 950};

        for(int index = 0; index < 3; ++index) {
            long value = mix(seed + (long)index * -7046029254386353131L);
            states[index + 6] = 1300 + Math.floorMod((int)(value >>> 19), 7401);
            states[index + 9] = windows[index];
        }

        return states;
    }

    public static PuzzleOutcome advance(int[] states, float dt) {
        if (isActive(states) && !(dt <= 0.0F)) {
            // Direction times speed times the step capped at 0.05; speed 8000 moves 400 per full
            // step.
            int next = states[0] + Math.round((float)(states[1] * states[2]) * Math.min(dt, 0.05F));

            // Bounce off both ends of the track, reversing direction.
            while(next < 0 || next > 10000) {
                // From 9800 a move of 400 gives 10200, which reflects to 9800 with direction -1.
                // The loop repeats in case a reflection overshoots the other end.
                if (next > 10000) {
                    next = 10000 - (next - 10000);
                    states[1] = -1;
                } else {
                    next = -next;
                    states[1] = 1;
                }
            }

            states[0] = next;
            return PuzzleOutcome.NONE;
        } else {
            return PuzzleOutcome.NONE;
        }
    }

    public static int attempt(int[] states) {
        if (!isActive(states)) {
            return Phase.INVALID;
        } else {
            int phase = states[3];
            int center = states[phase + 6];
            int window = states[phase + 9];
            int distance = Math.abs(states[0] - center);
            // A hit lies within half the window either side, inclusive: centre 5000 and window
            // 1400 accept 4300 to 5700. Integer division rounds odd windows down.
            if (distance <= window / 2) {
                states[3]++;
                if (states[3] >= 3) {
                    states[5] = 1;
                    return Phase.COMPLETED;
                } else {
                    // Each cleared phase before the last speeds the marker up by 2200.
                    states[2] += 2200;
                    return Phase.ADVANCED;
                }
            } else {
                int missCount = states[4];
                states[4]++;
                // A miss reverses the marker, and the third miss fails the puzzle.
                states[1] = -states[1];
                if (missCount + 1 >= 3) {
                    states[5] = -1;
                    return Phase.FAILED;
                } else {
                    return Phase.PENDING;
                }
            }
        }
    }

    public static float posRatio(int[] states) {
        return ratioAt(states, 0);
    }

    public static float thresholdRatio(int[] states) {
        // The phase index is capped at 2, so after completion the last target is still read.
        return ratioAt(states, 6 + Math.min(2, stepCount(states)));
    }

    public static float windowRatio(int[] states) {
        return ratioAt(states, 9 + Math.min(2, stepCount(states)));
    }

    public static int stepCount(int[] states) {
        // Clamped to 0..3, and 0 for an invalid array.
        return !isValid(states) ? 0 : Math.max(0, Math.min(3, states[3]));
    }

    public static int missCount(int[] states) {
        return !isValid(states) ? 0 : Math.max(0, Math.min(3, states[4]));
    }

    public static int laneCount() {
        return 3;
    }

    public static int phaseCount() {
        return 3;
    }

    public static boolean isFailed(int[] states) {
        return isValid(states) && states[5] < 0;
    }

    static boolean isActive(int[] states) {
        return isValid(states) && states[5] == 0;
    }

    private static boolean isValid(int[] states) {
        return states != null && states.length >= STATE_SIZE;
    }

    static float ratioAt(int[] states, int index) {
        return !isValid(states) ? 0.0F : states[index] / 10000.0F;
    }

    // 64-bit finalizer mix (MurmurHash3 constants).
    private static long mix(long value) {
        long seq = value;
        seq = (seq ^ seq >>> 33) * -49064778989728563L;
        seq = (seq ^ seq >>> 33) * -4265267296055464877L;
        return seq ^ seq >>> 33;
    }

    // Result codes of attempt(), kept as plain ints.
    public static final class Phase {
        public static final int INVALID = 1;
        public static final int ADVANCED = 2;
        public static final int PENDING = 3;
        public static final int COMPLETED = 4;
        public static final int FAILED = 5;
        private static final int[] ALL = new int[] {INVALID, ADVANCED, PENDING, COMPLETED, FAILED};

        public static int[] values() {
            // Returns a copy, so callers cannot change the shared table.
            return (int[]) ALL.clone();
        }

        private Phase() {}

        private static int[] createAll() {
            return new int[] {INVALID, ADVANCED, PENDING, COMPLETED, FAILED};
        }
    }
}
