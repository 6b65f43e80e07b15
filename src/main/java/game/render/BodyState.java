/*
 * Mutable holder for a body's position, velocity, airborne flag and two state ints, with four
 * lists created empty for each instance.
 */
package game.render;

import java.util.ArrayList;
import java.util.List;

public final class BodyState {
	public float posX, posY, velocityX, velocityY;
	public boolean airborne;
	public int phase, mode;
	public List<Slot2> solids = new ArrayList<>(), sensors = new ArrayList<>(), hazards = new ArrayList<>();
	public List<WeaponUse> hurtboxes = new ArrayList<>();
}
