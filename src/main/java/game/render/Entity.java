/*
 * Mutable record of one entity's identity, current and previous position, size, bounds, flags,
 * timers and tween values, plus a child list created empty for each instance. targetId, lastSeen,
 * ammo and lastHit start at -1, and the other numbers start at zero.
 */
package game.render;

import java.util.ArrayList;
import java.util.List;

public final class Entity {
	public long id;
	public String type;
	public float x, y, prevX, prevY, hurtX, hurtY, width, height;
	public int tier;
	public String label;
	public int kind;
	public float boundsLeft, boundsBottom, boundsRight, boundsTop;
	public boolean active, visible, cleared, locked;
	public int targetId = -1, stateA, stateB, lifeTicks;
	public long lastSeen = -1L;
	public int ammo = -1;
	public boolean dying, flipped;
	public float velocityA, velocityB, velocityC;
	public boolean grounded;
	public long lastHit = -1L;
	public int phaseA, phaseB;
	public float tweenA, tweenB, tweenC, tweenD, tweenE, tweenF, tweenG, tweenH, tweenI;
	public List<Slot2> children = new ArrayList<>();
}
