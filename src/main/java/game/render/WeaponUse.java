package game.render;

/**
 * Holds a category, a weapon name and a count, with no behaviour.
 */
public final class WeaponUse {
    public String category;
    public String weaponName;
    public int count;
}
