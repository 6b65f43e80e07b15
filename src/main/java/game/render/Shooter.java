/*
 * Holds a shooter's position, fixed weapon and identity data, plus mutable ammo, reload and age
 * counters. The constructor normalizes its inputs.
 */
package game.render;

public final class Shooter {
	public float x;
	public float y;
	public final float width;
	public final float height;
	public final WeaponType weapon;
	public final float radius;
	public final ProjectileOwner owner;
	public final Faction faction;
	public final boolean aggressive;
	public final String label;
	public final int maxHealth;

	public int ammo;
	public float reloadTimer;
	public float age;

	private Shooter(float x, float y, float width, float height, WeaponType weapon, float radius, ProjectileOwner owner, Faction faction, boolean aggressive, int maxHealth) {
		this(x, y, width, height, weapon, radius, owner, faction, aggressive, maxHealth, null);
	}

	public Shooter(float x, float y, float width, float height, WeaponType weapon, float radius, ProjectileOwner owner, Faction faction, boolean aggressive, int maxHealth, String label) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.weapon = weapon;
		// The radius is floored at 0.08, and maxHealth below 0 becomes 0.
		this.radius = Math.max(0.08f, radius);
		this.owner = (owner == null) ? ProjectileOwner.PLAYER : owner;
		// Faction and aggression apply only to NPCs: a null NPC faction becomes ENEMY, and a
		// player shooter always has a null faction and is never aggressive.
		this.faction = (this.owner == ProjectileOwner.NPC) ? ((faction == null) ? Faction.ENEMY : faction) : null;
		this.aggressive = (this.owner == ProjectileOwner.NPC) && aggressive;
		this.label = (label == null) ? "" : label.trim();
		this.maxHealth = Math.max(0, maxHealth);
		// Starting ammo matches ShotRules.ammoCount: 36 for the penetrator, 3 for the sniper, 0
		// otherwise.
		this.ammo = (weapon == WeaponType.SHOOT_EM_PENETRATOR) ? 36 : (weapon == WeaponType.SHOOT_SNIPER ? 3 : 0);
		this.reloadTimer = 0f;
		this.age = 0f;
	}
}
