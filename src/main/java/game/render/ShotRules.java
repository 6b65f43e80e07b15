/*
 * Static weapon and material rules: starting ammo per weapon, and whether a material can be dug,
 * which excludes null, EMPTY and BEDROCK.
 */
package game.render;

public final class ShotRules {
	private static int penetratorAmmo = 36;
	private ShotRules() {}

	public static int ammoCount(WeaponType m) {
		if (m == WeaponType.SHOOT_EM_PENETRATOR) return penetratorAmmo;
		if (m == WeaponType.SHOOT_SNIPER) return 3;
		return 0;
	}
	
	public static boolean isPenetrator(WeaponType m) { return m == WeaponType.SHOOT_EM_PENETRATOR; }

	public static boolean isDiggable(Material mat) { return mat != null && mat != Material.EMPTY && mat != Material.BEDROCK; }
}
