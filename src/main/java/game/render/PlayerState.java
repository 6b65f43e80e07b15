/*
 * Mutable record that MultiplayerClient.apply creates for a new id and overwrites field by field
 * on each PLAYER line, on the game thread.
 */
package game.render;

/** A player of the multiplayer session as the server last reported it (MarkerRenderer draws it). */
public final class PlayerState {
    /** The id the server gave the player; MarkerRenderer skips the local one. */
    public long playerId;
    /** Picks the figure colour. */
    public int slot;
    /** Centre x and feet y in MarkerRenderer units (Game.markerUnit cells each). */
    public float lookX;
    public float lookY;
    public String name = "";
}
