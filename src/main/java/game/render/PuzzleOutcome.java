/*
 * Lets a frame update report running, won or lost without a separate flag.
 */
package game.render;

/**
 * Result of advancing a timed door puzzle by one frame (TrackState, ChannelState, PuzzleState,
 * HazardRules). NONE means the puzzle is still running.
 */
public enum PuzzleOutcome {
    NONE,
    CLEARED,
    FAILED
}
