package game.render;

/** What a world object is. Saved by name. */
public enum EntityType {
    NPC,
    TURRET,
    PUZZLE_DOOR,
    LOOT_CHEST,
    FURNACE,
    AMMO_PRESS,
    ANVIL,
    WORKBENCH,
    ADVANCED_WORKBENCH,
    DATA_TERMINAL,
    PLAYER_DRONE,
    PLAYER_ATTACK_DRONE,
    CONTAINER,
    BOULDER,
    VEHICLE,
    MINE,
    PRESSURE_PLATE,
    SPAWNER,
    CARGO_LIFT
}
