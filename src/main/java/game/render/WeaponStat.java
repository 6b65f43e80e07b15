package game.render;

/**
 * Holds a weapon name and its use count for one run's weapon list.
 */
public final class WeaponStat {
    public String weaponName;
    public int useCount;
}
