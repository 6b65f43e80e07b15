package game.render;

import java.util.Arrays;

/**
 * Pure puzzle state for a five-stage bit-prediction modal. Each stage fills a
 * bar up to progressMax; when it is full, the player's pending choice must match
 * the stage's target bit. A mismatch (or no choice) fails the puzzle; a match
 * advances to the next stage with the fill rate raised by 650. Clearing all
 * stages marks the puzzle cleared.
 *
 * The state lives in a flat int[6] and every method reads or mutates it in place.
 */
public final class PuzzleState {

    /** Progress at which the current stage resolves. */
    private static final int progressMax = 10000;

    /** Number of stages the player must clear. */
    private static final int stageCount = 5;

    // state[] indices.
    private static final int idxStage  = 0;   // stages cleared in current attempt
    private static final int idxProg   = 1;   // fill progress toward progressMax
    private static final int idxMax    = 2;   // current fill rate (grows per stage)
    private static final int idxTarget = 3;   // 5-bit oracle target — bit i is stage i's truth
    private static final int idxChoice = 4;   // pending choice 0 / 1, or -1 for none
    private static final int idxState  = 5;   // -1 failed, 0 active, 1 cleared
    private static int stateLength = 6;

    private PuzzleState() {}

    /**
     * Seeded state. The target's low five bits come from the seed; a target of
     * 0 or 31 is XORed with 0x15.
     */
    public static int[] createState(long seed, int[] reuse) {
        // A caller's array is reused only if it holds at least six slots. Zero-filling leaves
        // stage 0, progress 0 and the active state.
        int[] state = (reuse == null || reuse.length < 6) ? new int[6] : reuse;
        Arrays.fill(state, 0);

        // The target comes from seed bits 18 to 22.
        int target = Math.floorMod((int) (seed >>> 18), 32);
        // 0 and 31 would make every stage the same bit. XOR with 0x15 turns them into 21 and 10,
        // which mix both bits.
        if (target == 0 || target == 31) target ^= 0x15;

        // Fill rate is 7100 plus a seed-derived 0..1100.
        state[idxMax]    = 7100 + Math.floorMod((int) (seed >>> 39), 1101);
        state[idxTarget] = target;
        state[idxChoice] = -1;
        return state;
    }

    /**
     * Advance one frame. delta is clamped to 0.05. Stage state machine:
     *  - if progress has not reached progressMax, return NONE.
     *  - if state[idxChoice] differs from the current bit (including -1), set
     *    state[idxState] = -1 and return FAILED.
     *  - if matching, increment state[idxStage]; on the final stage set
     *    state[idxState] = 1 and return CLEARED. Otherwise reset state[idxProg]
     *    and state[idxChoice] and add 650 to the fill rate.
     *
     * Returns the resolved outcome. NONE means the bar is still filling toward the
     *  next checkpoint.
     */
    public static PuzzleOutcome advanceProgress(int[] state, float delta) {
        if (!isActive(state) || delta <= 0.0f) return PuzzleOutcome.NONE;
        // Each frame adds rate × min(delta, 0.05), at least 1. Example: rate 7100 and delta 0.016
        // add 114. At delta 0.05 or more a stage takes at least 29 frames.
        state[idxProg] = state[idxProg] + Math.max(1, Math.round(state[idxMax] * Math.min(delta, 0.05f)));
        if (state[idxProg] < progressMax) return PuzzleOutcome.NONE;

        // Threshold crossed. Resolve the stage.
        int expected = currentBit(state);
        // A missing choice (-1) never equals a bit, so no pick fails the stage.
        if (state[idxChoice] != expected) {
            state[idxState] = -1;
            return PuzzleOutcome.FAILED;
        }
        state[idxStage] = state[idxStage] + 1;
        if (state[idxStage] >= stageCount) {
            state[idxState] = 1;
            return PuzzleOutcome.CLEARED;
        }
        // Continue: next stage raises the fill rate by 650, fill resets, choice
        // clears.
        state[idxProg] = 0;
        state[idxChoice] = -1;
        // After k cleared stages the rate is the seeded rate plus 650 × k.
        state[idxMax] = state[idxMax] + 650;
        return PuzzleOutcome.NONE;
    }

    /**
     * Set the player's prediction. Returns true when accepted (active state, valid index),
     * false otherwise.
     */
    public static boolean setChoice(int[] state, int choice) {
        if (!isActive(state) || choice < 0 || choice > 1) return false;
        state[idxChoice] = choice;
        return true;
    }

    /** Fill progress in [0..1]. */
    public static float progressRatio(int[] state) {
        if (!isValidState(state)) return 0.0f;
        // Capped at 1 because progress can sit past progressMax after the final stage resolves.
        return Math.min(1.0f, (float) state[idxProg] / (float) progressMax);
    }

    /** Number of stages cleared in the current attempt. */
    public static int stagesCleared(int[] state) {
        if (!isValidState(state)) return 0;
        return Math.max(0, Math.min(stageCount, state[idxStage]));
    }

    /** The compile-time stage count. Lets callers iterate without a state[] hop. */
    public static int totalStages() { return stageCount; }

    /** The current stage's oracle bit in {@code {0, 1}}. 0 when state[idxStage] is past the last stage. */
    public static int currentBit(int[] state) {
        if (!isValidState(state) || state[idxStage] >= stageCount) return 0;
        // Stage i reads bit i, least significant first. Example: target 21 (10101) gives 1, 0, 1,
        // 0, 1.
        return (state[idxTarget] >>> state[idxStage]) & 1;
    }

    /** The pending pick. -1 when no pick is queued for the current stage. */
    public static int pendingChoice(int[] state) {
        return isValidState(state) ? state[idxChoice] : -1;
    }

    /** True when state[idxState] is the failed sentinel. */
    public static boolean isFailed(int[] state) {
        return isValidState(state) && state[idxState] < 0;
    }

    /** True when state[idxState] is the active sentinel. */
    static boolean isActive(int[] state) {
        return isValidState(state) && state[idxState] == 0;
    }

    private static boolean isValidState(int[] state) {
        // Six slots match the idx constants above; shorter arrays are treated as having no state.
        return state != null && state.length >= 6;
    }
}
