/*
 * Mutable set of per-item scale factors plus a slot count. The constructor sanitizes every input:
 * slots are floored at 0, each scale is clamped to [0.1, 3], and NaN or infinite scales become 1.
 * The fields are public and can be written directly without clamping; copy() rebuilds through the
 * constructor, so a copy re-applies the clamps.
 */
package game.render;

public final class WeaponTuning {
   public int slotCount;
   public float recoilScale;
   public float spreadScale;
   public float reloadScale;
   public float fireRateScale;
   public float damageScale;
   public float rangeScale;
   public float speedScale;
   public float homingScale;
   public float blastScale;
   public float cooldownScale;
   public float aimScale;

   public WeaponTuning(
      int slots,
      float recoil,
      float spread,
      float reload,
      float fireRate,
      float damage,
      float range,
      float projectileSpeed,
      float homing,
      float blastRadius,
      float cooldown,
      float aimAssist
   ) {
      this.slotCount = Math.max(0, slots);
      this.recoilScale = clampScale(recoil);
      this.spreadScale = clampScale(spread);
      this.reloadScale = clampScale(reload);
      this.fireRateScale = clampScale(fireRate);
      this.damageScale = clampScale(damage);
      this.rangeScale = clampScale(range);
      this.speedScale = clampScale(projectileSpeed);
      this.homingScale = clampScale(homing);
      this.blastScale = clampScale(blastRadius);
      this.cooldownScale = clampScale(cooldown);
      this.aimScale = clampScale(aimAssist);
   }

   public final WeaponTuning copy() {
      return new WeaponTuning(
         this.slotCount,
         this.recoilScale,
         this.spreadScale,
         this.reloadScale,
         this.fireRateScale,
         this.damageScale,
         this.rangeScale,
         this.speedScale,
         this.homingScale,
         this.blastScale,
         this.cooldownScale,
         this.aimScale
      );
   }

   /**
    * Examples: 0.05 becomes 0.1, 4.2 becomes 3.0, NaN becomes 1.0, and 2.5 is kept as is.
    */
   private static float clampScale(float value) {
      if (!Float.isNaN(value) && !Float.isInfinite(value)) {
         if (value < 0.1F) {
            return 0.1F;
         } else {
            return value > 3.0F ? 3.0F : value;
         }
      } else {
         return 1.0F;
      }
   }
}
