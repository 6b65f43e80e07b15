/*
 * How a projectile detonates: on contact, on its fuse timer, or on either.
 */
package game.render;

public enum TriggerMode {
	CONTACT,
	TIMER,
	CONTACT_OR_TIMER
}
