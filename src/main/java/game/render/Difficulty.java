/*
 * Renaming a constant breaks loading older saves, while reordering changes only the panel's cycle
 * order.
 */
package game.render;

/** Difficulty of a run, in the order the new-game panel cycles through. Saved by name. */
public enum Difficulty {
    QUIET,
    PEACEFUL,
    EASY,
    MEDIUM,
    HARD,
    GOD_MODE
}
