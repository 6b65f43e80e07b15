package game.render;

/**
 * Adding or reordering constants changes their ordinal values.
 */
public enum ItemCategory {
    MATERIAL,
    AMMO,
    EQUIPMENT,
    TOOL,
    WEAPON,
    THROWABLE,
    CONSUMABLE,
    QUEST
}
