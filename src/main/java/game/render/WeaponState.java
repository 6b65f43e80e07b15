/*
 * Mutable per-weapon counters. The constructor floors ammo, clip size and cooldown at 0 and sets
 * burstDelay equal to cooldown, e.g. -1 seconds gives 0 for both.
 */
package game.render;

public final class WeaponState {
   public int ammo;
   public int clipSize;
   public float cooldown;
   public float burstDelay;
   public int burstCount;

   public WeaponState(int ammo, int clipSize, float cooldownSeconds) {
      this.ammo = Math.max(0, ammo);
      this.clipSize = Math.max(0, clipSize);
      this.cooldown = Math.max(0.0F, cooldownSeconds);
      this.burstDelay = this.cooldown > 0.0F ? this.cooldown : 0.0F;
      this.burstCount = 0;
   }
}
