package game.render;

import java.util.function.IntSupplier;

/**
 * Checks the spawn budget, running a callback once the budget is exhausted.
 */
public final class BudgetLoop {

    private BudgetLoop() {
    }

    /**
     * onExhausted runs only when the count is already at 360 or more. The return value reads the
     * count again, so it reflects anything onExhausted changed.
     */
    public static boolean runWithinBudget(IntSupplier spawnRead, int count, Runnable onExhausted) {
        if (spawnRead == null) {
            return false;
        }
        if (spawnRead.getAsInt() >= 360 && onExhausted != null) {
            onExhausted.run();
        }
        return spawnRead.getAsInt() < 360;
    }
}
