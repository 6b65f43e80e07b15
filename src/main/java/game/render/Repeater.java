/*
 * Calls an IndexConsumer once for each index from 0 up to times-1 in ascending order; zero, a
 * negative count or a null action does nothing.
 */
package game.render;

public final class Repeater {
    private Repeater() {
    }

    public static void repeat(int times, IndexConsumer action) {
        if (times <= 0 || action == null) return;
        for (int index = 0; index < times; index++) {
            action.transfer(index);
        }
    }

    @FunctionalInterface
    public interface IndexConsumer {
        void transfer(int index);
    }
}
