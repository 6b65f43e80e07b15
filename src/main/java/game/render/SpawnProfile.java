/*
 * Holds an immutable set of three flags, a Perk and a Difficulty. The constructor replaces null
 * with SCAVENGER and MEDIUM, so neither field is ever null.
 */
package game.render;

public final class SpawnProfile {
    public final boolean flagOne;
    public final boolean flagTwo;
    public final boolean flagThree;
    public final Perk category;
    public final Difficulty tier;

    public SpawnProfile(boolean flagOne, boolean flagTwo, boolean flagThree, Perk category, Difficulty tier) {
        this.flagOne = flagOne;
        this.flagTwo = flagTwo;
        this.flagThree = flagThree;
        this.category = category == null ? Perk.SCAVENGER : category;
        this.tier = tier == null ? Difficulty.MEDIUM : tier;
    }
}
