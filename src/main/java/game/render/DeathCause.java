/*
 * Categories of death; DeathMessages maps them to text by ordinal position.
 */
package game.render;

public enum DeathCause {
    UNKNOWN,
    FALL,
    BURNED,
    ELECTROCUTED,
    ACID,
    DROWNED,
    GAS_INHALED,
    SHOT_BY_NPC,
    SHOT_BY_TURRET,
    CRUSHED_BY_MATERIAL,
    EXPLOSION,
    MINE;
}
