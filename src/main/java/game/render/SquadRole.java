/*
 * Six squad roles with display labels; members store the ordinal, and slot, priority, timing and
 * fromIndex lookups depend on it, so constant order matters.
 */
package game.render;

public enum SquadRole {
    COMMANDER("Commander"),
    GUNNER("Gunner"),
    BREACHER("Breacher"),
    SNIPER("Sniper"),
    ENGINEER("Engineer"),
    MEDIC("Medic");

    public final String label;

    SquadRole(String label) {
        this.label = label;
    }

    public final String getLabel() {
        return label;
    }

    public static SquadRole fromIndex(int index) {
        SquadRole[] values = values();
        if (index < 0 || index >= values.length) {
            return null;
        }
        return values[index];
    }
}
