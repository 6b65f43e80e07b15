/*
 * Maps an int through ArchiveData.wrapIndex, or a long through a 32-bit fold, onto four keycards
 * in a fixed order, so each archive type has its own card.
 */
package game.render;

/** Maps an archive index or a seed to one colour-coded keycard. */
public final class KeycardSelector {
    /**
     * Order matters because TerminalInteraction indexes by archive type: type 0 needs cyan, 1
     * amber, 2 blue and 3 red.
     */
    private static final Item[] KEYCARDS = {
            Item.CYAN_KEYCARD,
            Item.AMBER_KEYCARD,
            Item.BLUE_KEYCARD,
            Item.RED_KEYCARD
    };

    private KeycardSelector() {
    }

    public static Item keycardFor(int seed) {
        // wrapIndex returns 0..3 while TYPE_COUNT is 4, which keeps the index inside this
        // four-entry array.
        int index = ArchiveData.wrapIndex(seed);
        return KEYCARDS[index];
    }

    public static Item keycardForSeed(long seed) {
        // XORs the high and low halves, then takes floorMod 4: seed 5 gives index 1, amber.
        int index = Math.floorMod((int) (seed ^ (seed >>> 32)), KEYCARDS.length);
        return KEYCARDS[index];
    }

    private static boolean isKeycard(Item item) {
        if (item != Item.CYAN_KEYCARD && item != Item.AMBER_KEYCARD && item != Item.BLUE_KEYCARD && item != Item.RED_KEYCARD) {
            return false;
        }
        return true;
    }
}
