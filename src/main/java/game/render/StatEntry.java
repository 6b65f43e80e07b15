package game.render;

/**
 * A single labelled count for the Stats tab -- one row in a breakdown list. Plain container;
 * built by {@link EnemyTally#enemyEntries()} / {@link EnemyTally#friendEntries()} and
 * {@link WeaponStats#entries()}. A null label becomes empty and the count is floored at zero.
 */
public final class StatEntry {
    public final String label;
    public final int count;

    public StatEntry(String label, int count) {
        // An empty default keeps the compareToIgnoreCase sorts free of null labels.
        this.label = label == null ? "" : label;
        this.count = Math.max(0, count);
    }
}
