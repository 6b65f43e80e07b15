package game.render;

/** Which side a unit fights for. Saved by name. */
public enum Faction {
    NEUTRAL,
    ENEMY,
    FRIEND
}
