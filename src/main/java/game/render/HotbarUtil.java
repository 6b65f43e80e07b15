/*
 * Maps number-key presses to hotbar slot indexes and wraps a slot index when cycling through the
 * hotbar.
 */
package game.render;

import com.badlogic.gdx.Input;

public final class HotbarUtil {
    /**
     * Keys follow the keyboard row, so key 1 is slot 0 and key 0 is slot 9. At most ten slots can
     * be reached by key.
     */
    private static final int[] hotbarKeys = new int[] {
            Input.Keys.NUM_1, Input.Keys.NUM_2, Input.Keys.NUM_3, Input.Keys.NUM_4, Input.Keys.NUM_5,
            Input.Keys.NUM_6, Input.Keys.NUM_7, Input.Keys.NUM_8, Input.Keys.NUM_9, Input.Keys.NUM_0
    };

    private HotbarUtil() {
    }

    /**
     * Returns the lowest slot whose key was just pressed. It returns -1 when none was pressed or
     * the size is not positive.
     */
    public static int findHotbarSlot(KeyJustPressedPredicate input, int hotbarSize) {
        if (hotbarSize <= 0) {
            return -1;
        }
        int limit = Math.max(0, Math.min(hotbarSize, hotbarKeys.length));
        for (int i = 0; i < limit; i++) {
            if (input.test(hotbarKeys[i])) {
                return i;
            }
        }
        return -1;
    }

    public static int wrapIndex(int index, int size, int delta) {
        if (size <= 0 || delta == 0) {
            return index;
        }
        // floorMod keeps the result in 0 to size-1 even for negative sums. Index 0 with delta -1
        // and size 9 gives 8.
        return Math.floorMod(index + delta, size);
    }

}
