/*
 * Maps a throw weapon to the projectile type it launches. Null, or any weapon without a case such
 * as the two shooting weapons, yields null, so callers must check before building a Projectile.
 */
package game.render;

public final class ShotProjectileMapper {
	private ShotProjectileMapper() {}

	public static ProjectileType toProjectile(WeaponType weapon) {
		if (weapon == null) return null;
		switch (weapon) {
			case THROW_SHRAPNEL_GRENADE: return ProjectileType.SHRAPNEL_GRENADE;
			case THROW_CLUSTER_GRENADE:  return ProjectileType.CLUSTER_GRENADE;
			case THROW_GRENADE:          return ProjectileType.GRENADE;
			case THROW_STUN_GRENADE:     return ProjectileType.STUN_GRENADE;
			case THROW_THERMITE_GRENADE: return ProjectileType.THERMITE_GRENADE;
			case THROW_ELECTRIC_GRENADE: return ProjectileType.ELECTRIC_GRENADE;
			case THROW_ACID_GRENADE:     return ProjectileType.ACID_GRENADE;
			case THROW_TEAR_GAS_GRENADE: return ProjectileType.TEAR_GAS_GRENADE;
			case THROW_MUSTARD_GAS_GRENADE: return ProjectileType.MUSTARD_GAS_GRENADE;
			case THROW_MOLOTOV:          return ProjectileType.MOLOTOV;
			case THROW_SMOKE_BOMB:       return ProjectileType.SMOKE_BOMB;
			// No weapon here maps to throwing stars, knives, dynamite, launcher grenades, mortar
			// shells, torpedoes or rockets.
			case THROW_GLOW_STICK:       return ProjectileType.GLOW_STICK;
			default:                     return null;
		}
	}
}
