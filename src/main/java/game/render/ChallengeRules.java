package game.render;

/**
 * ChallengeRules — pure rules for challenge cycling, difficulty cycling, and
 * saturating seed arithmetic. Callers decide when these run and what to do
 * with the result.
 *
 * The cycle of challenges:
 *   SCAVENGER → ENGINEER → DEMOLITION → MEDIC → MARKSMAN → BREACHER →
 *   MINER → STEALTH → PYRO → RICH_START → DEBUG → SCAVENGER ...
 * DEBUG is included only when debugEnabled is true; otherwise the cycle skips it.
 */
public final class ChallengeRules {

    private static final Perk[] normalChallenges = {
        Perk.SCAVENGER, Perk.ENGINEER, Perk.DEMOLITION, Perk.MEDIC,
        Perk.MARKSMAN, Perk.BREACHER, Perk.MINER, Perk.STEALTH,
        Perk.PYRO, Perk.RICH_START
    };

    /**
     * DEBUG comes first, so a null challenge with debug on normalizes to DEBUG and advances to
     * SCAVENGER, and RICH_START wraps to DEBUG.
     */
    private static final Perk[] debugChallenges = {
        Perk.DEBUG,
        Perk.SCAVENGER, Perk.ENGINEER, Perk.DEMOLITION, Perk.MEDIC,
        Perk.MARKSMAN, Perk.BREACHER, Perk.MINER, Perk.STEALTH,
        Perk.PYRO, Perk.RICH_START
    };

    private ChallengeRules() {}

    /** Advance the challenge with DEBUG allowed in the cycle. */
    private static Perk nextChallengeDefault(Perk current) {
        return nextChallenge(current, true);
    }

    /** Return the challenge after {@code current} in the cycle; unknown values restart at the first entry. */
    public static Perk nextChallenge(Perk current, boolean debugEnabled) {
        Perk[] cycle = debugEnabled ? debugChallenges : normalChallenges;
        Perk normalized = normalizeChallenge(current, debugEnabled);
        for (int i = 0; i < cycle.length; i++) {
            // The modulo wraps the last entry back to index 0: RICH_START goes to SCAVENGER
            // without debug, to DEBUG with it.
            if (cycle[i] == normalized) return cycle[(i + 1) % cycle.length];
        }
        // Reached only for a Perk missing from the cycle; it restarts at the first entry.
        return cycle[0];
    }

    /** Replace null with the cycle's default and map DEBUG to SCAVENGER when DEBUG is not enabled. */
    public static Perk normalizeChallenge(Perk challenge, boolean debugEnabled) {
        if (challenge == null) return debugEnabled ? Perk.DEBUG : Perk.SCAVENGER;
        if (!debugEnabled && challenge == Perk.DEBUG) return Perk.SCAVENGER;
        return challenge;
    }

    /**
     * Cycle difficulty: QUIET → PEACEFUL → EASY → MEDIUM → HARD → GOD_MODE → QUIET.
     * A null current is treated as MEDIUM.
     */
    public static Difficulty nextDifficulty(Difficulty current) {
        // Null counts as MEDIUM, so a null current advances to HARD.
        Difficulty d = (current == null) ? Difficulty.MEDIUM : current;
        switch (d) {
            case QUIET: return Difficulty.PEACEFUL;
            case PEACEFUL: return Difficulty.EASY;
            case EASY: return Difficulty.MEDIUM;
            case MEDIUM: return Difficulty.HARD;
            case HARD: return Difficulty.GOD_MODE;
            case GOD_MODE:
            default: return Difficulty.QUIET;
        }
    }

    /** Add {@code delta} to {@code base}, clamping at Long.MIN_VALUE / Long.MAX_VALUE instead of wrapping. */
    public static long saturatingAdd(long base, long delta) {
        // Branch on direction so the overflow test picks the right edge.
        if (delta > 0 && base > Long.MAX_VALUE - delta) return Long.MAX_VALUE;
        // MIN_VALUE - delta cannot overflow while delta is negative. Example: base = MIN_VALUE +
        // 50, delta = -100 gives a limit of MIN_VALUE + 100, so the result clamps to MIN_VALUE.
        if (delta < 0 && base < Long.MIN_VALUE - delta) return Long.MIN_VALUE;
        // Reached only when the sum fits, so plain addition cannot wrap here.
        return base + delta;
    }
}
