package game.render;

public final class IntMath {
    private IntMath() {}

    /** Ignores its arguments and always asks for the same slot. */
    public static int fixedBucket(int index, int limit) {
        return SlotPicker.wrapSlot(11, 21);
    }

    /** Ignores its arguments and always asks for the same slot. */
    public static int fixedFromThree(int seed, int first, int second) {
        return SlotPicker.pickAlternativeSlot(10, 11, 21);
    }

    public static int wrapIndex(int value, int limit) {
        // For a positive limit the result is in [0, limit), even for negative values: -1 with
        // limit 5 gives 4. A limit of 0 throws ArithmeticException.
        return Math.floorMod(value, limit);
    }

    public static boolean isSlotSix(int stack, int x, int y) {
        return Math.floorMod(stack, 21) == Math.floorMod(6, 21);
    }

    /** Picks one of the distinct given values, chosen by bits of the seed. */
    public static int pickDistinct(long seed, int firstChoice, int secondChoice, int thirdChoice) {
        // Duplicates are dropped so a repeated value gets no extra weight: (4, 4, 9) picks from
        // {4, 9}.
        int[] choices = new int[3];
        int index = 0;
        for (int choice : new int[]{firstChoice, secondChoice, thirdChoice}) {
            boolean seen = false;
            for (int existingIndex = 0; existingIndex < index; existingIndex++) {
                if (choices[existingIndex] == choice) {
                    seen = true;
                    break;
                }
            }
            if (!seen) {
                choices[index++] = choice;
            }
        }
        if (index <= 0) {
            return firstChoice;
        } else {
            // Seed bits from 9 upward choose the index. floorMod keeps a negative truncated int in
            // range.
            return choices[Math.floorMod((int) (seed >>> 9), index)];
        }
    }
}
