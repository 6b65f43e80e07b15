/*
 * Lists projectile kinds, each with an integer id, a default fuse time and a default trigger mode.
 * ProjectileConfig falls back to these defaults when its maps lack a usable entry.
 */
package game.render;

public enum ProjectileType {
	SHRAPNEL_GRENADE(1986420735, 1.35f, TriggerMode.TIMER),
	CLUSTER_GRENADE(-1904516353, 1.05f, TriggerMode.TIMER),
	GRENADE(1499622911, 0.95f, TriggerMode.TIMER),
	STUN_GRENADE(-942150657, 0.95f, TriggerMode.TIMER),
	THERMITE_GRENADE(-713344257, 1.05f, TriggerMode.TIMER),
	ELECTRIC_GRENADE(1406398207, 0.95f, TriggerMode.TIMER),
	ACID_GRENADE(1808748799, 0.90f, TriggerMode.TIMER),
	TEAR_GAS_GRENADE(-808003073, 0.80f, TriggerMode.TIMER),
	MUSTARD_GAS_GRENADE(-1196734977, 0.95f, TriggerMode.TIMER),
	THROWING_STAR(-1127753473, 0.75f, TriggerMode.CONTACT),
	THROWING_KNIFE(-1902731521, 0.90f, TriggerMode.CONTACT),
	DYNAMITE(-1018216961, 1.60f, TriggerMode.TIMER),
	LAUNCHER_GRENADE(2139971071, 1.10f, TriggerMode.CONTACT),
	MORTAR_SHELL(-1886747393, 1.25f, TriggerMode.CONTACT),
	TORPEDO(1702859775, 1.00f, TriggerMode.CONTACT),
	ROCKET(-1202899457, 0.90f, TriggerMode.CONTACT),
	/**
	 * MOLOTOV is the only type whose default trigger is CONTACT_OR_TIMER.
	 */
	MOLOTOV(-526761217, 0.72f, TriggerMode.CONTACT_OR_TIMER),
	SMOKE_BOMB(-1330597633, 0.65f, TriggerMode.TIMER),
	/**
	 * GLOW_STICK's default fuse of 45 is far longer than any other type's.
	 */
	GLOW_STICK(1660068095, 45.00f, TriggerMode.TIMER);

	public final int typeId;
	public final float defaultFuseTime;
	public final TriggerMode defaultTrigger;

	ProjectileType(int typeId, float defaultFuseTime, TriggerMode defaultTrigger) {
		this.typeId = typeId;
		this.defaultFuseTime = defaultFuseTime;
		this.defaultTrigger = defaultTrigger;
	}
}
