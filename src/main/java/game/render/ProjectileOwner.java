/*
 * Says whether a shooter is the player or an NPC; Shooter turns null into PLAYER.
 */
package game.render;

public enum ProjectileOwner {
	PLAYER,
	NPC
}
