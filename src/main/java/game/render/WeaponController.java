/*
 * Carries out one fire request for a player. The request passes null and per-weapon gating checks,
 * then cooldown and ammo checks, then spends one round and resolves an origin and direction. It
 * finally either hands the shot to a host effect for the four explosive kinds or spawns spread
 * pellets itself. All game-side work (stats and state lookup, refill, targeting, randomness,
 * spawning) goes through WeaponHost; the controller keeps no state and changes only the
 * WeaponState's ammo.
 */
package game.render;

public final class WeaponController {
   /**
    * tileTarget and tileTarget2 are the aimed tile's coordinates and are used at their centres;
    * aimX only decides facing when the target lies on the origin.
    */
   public static void fireWeapon(
      Player player,
      WeaponType requestedWeapon,
      int tileTarget,
      int tileTarget2,
      float aimX,
      boolean autoAiming,
      boolean autoCannonRequested,
      Loadout weaponSlots,
      WeaponController.WeaponHost game
   ) {
      // Invalid input returns silently, without any host callback.
      if (player == null
         || requestedWeapon == null
         || requestedWeapon == WeaponType.NONE
         || weaponSlots == null
         || game == null) {
         return;
      }
      WeaponSpec stats = game.getStats(requestedWeapon);
      WeaponState state = game.getWeaponState(requestedWeapon);
      if (stats == null || state == null) {
         return;
      }
      ItemStack selectedItem = player.hotbar.getSelectedItem();
      Item selectedItemType = selectedItem == null ? null : selectedItem.type;
      if (requestedWeapon == WeaponType.SHOOT_TASER && game.canTaser()) {
         return;
      }
      // The mortar needs autoAiming and the homing launcher needs autoCannonRequested; otherwise
      // the host is told through onFireBlocked.
      if (requestedWeapon == WeaponType.SHOOT_MORTAR && !autoAiming) {
         game.onFireBlocked(requestedWeapon);
         return;
      }
      if (requestedWeapon == WeaponType.SHOOT_HOMING_ROCKET_LAUNCHER && !autoCannonRequested) {
         game.onFireBlocked(requestedWeapon);
         return;
      }
      // prepareHoming runs before the cooldown and ammo checks, so it is called even when no shot
      // follows.
      if (requestedWeapon == WeaponType.SHOOT_HOMING_ROCKET_LAUNCHER) {
         game.prepareHoming();
      }
      // The controller never lowers cooldown itself; while it is positive, the request is dropped
      // with no callback.
      if (state.cooldown > 0.0F) {
         return;
      }
      // An empty clip asks the host to refill and always reports onShotComplete, but fires nothing
      // this call even if the refill succeeds; onFireBlocked follows only a failed refill.
      if (state.ammo <= 0) {
         boolean refilled = game.tryConsumeAmmo(requestedWeapon, state);
         game.onShotComplete(requestedWeapon);
         if (!refilled) {
            game.onFireBlocked(requestedWeapon);
         }
         return;
      }
      // Ammo drops before spawning, so reloadIfEmpty later sees the post-shot count.
      state.ammo--;
      game.consumeShot(requestedWeapon, state);
      // Tile coordinates are shifted to the tile centre, e.g. tile (3, 7) aims at (3.5, 7.5).
      float targetBlockX = (float)tileTarget + 0.5F;
      float targetBlockY = (float)tileTarget2 + 0.5F;
      float directionX;
      float directionY;
      float originX;
      float originY;
      // A host-supplied Aim replaces both origin and direction and is used as given, without
      // normalizing.
      WeaponController.Aim resolvedAim = game.findTarget(requestedWeapon, targetBlockX, targetBlockY);
      if (resolvedAim != null) {
         originX = resolvedAim.originX;
         originY = resolvedAim.originY;
         directionX = resolvedAim.dirX;
         directionY = resolvedAim.dirY;
      } else {
         originX = player.getCenterX();
         // The fallback origin is the player's centre X at 63% of profile height above y, e.g.
         // height 2.0 gives y + 1.26.
         originY = player.y + player.profile.height * 0.63F;
         float dx = targetBlockX - originX;
         float dy = targetBlockY - originY;
         float len = (float)Math.sqrt(dx * dx + dy * dy);
         // When the target sits on the origin, the direction can't be normalized, so the shot goes
         // horizontally toward aimX; an aimX equal to the centre counts as right (+1).
         if (len < 1.0E-4F) {
            directionX = aimX >= player.getCenterX() ? 1.0F : -1.0F;
            directionY = 0.0F;
         } else {
            directionX = dx / len;
            directionY = dy / len;
         }
      }

      // A non-zero kind takes the effect path; every other weapon spawns pellets below.
      int effectKind = projectileKindOf(requestedWeapon);
      if (effectKind != 0) {
         game.spawnEffect(effectKind, originX, originY, directionX, directionY);
         if (effectKind == WeaponController.ProjectileKind.homingKind) {
            game.onHomingFired();
         }

         game.spawnProjectiles(requestedWeapon, selectedItemType, stats, originX, originY, directionX, directionY);
         reloadIfEmpty(requestedWeapon, state, game);
      } else if (game.canSpawnProjectiles()) {
         float visionScale = player.getVisionMultiplier();
         for (int pellet = 0; pellet < stats.pelletCount; pellet++) {
            // Random jitter for a draw r is (r - 0.5) * 2 * range * visionScale degrees, e.g. r
            // 0.75, range 10 and scale 1 give +5.
            float spreadDeg = (game.nextRandom() - 0.5F) * 2.0F * stats.range * visionScale;
            // shotgun pellets are fanned evenly across the spread on top of the random jitter
            if (isShotgunType(requestedWeapon) && stats.pelletCount > 1) {
               // Pellet i of n is offset by (i/(n-1) - 0.5) * range * 0.9 * visionScale; for 5
               // pellets and range 10 that gives -4.5, -2.25, 0, 2.25 and 4.5 degrees.
               spreadDeg += ((float)pellet / (float)(stats.pelletCount - 1) - 0.5F) * stats.range * 0.9F * visionScale;
            }

            float rad = (float)Math.toRadians(spreadDeg);
            float rotatedDirectionX = directionX * (float)Math.cos(rad) - directionY * (float)Math.sin(rad);
            float rotatedDirectionY = directionX * (float)Math.sin(rad) + directionY * (float)Math.cos(rad);
            // Speed is weaponSlots.health times a random blend of spreadAngle and accuracy; tasers
            // use 94% of it.
            float pelletAccuracy = lerp(stats.spreadAngle, stats.accuracy, game.nextRandom());
            float pelletSpeed = weaponSlots.health * pelletAccuracy;
            if (requestedWeapon == WeaponType.SHOOT_TASER) {
               pelletSpeed *= 0.94F;
            }

            // The player's velocity is added, scaled by the loadout's jumpHeight and weight
            // fields.
            float pelletVelocityX = rotatedDirectionX * pelletSpeed + player.vx * weaponSlots.jumpHeight;
            float pelletVelocityY = rotatedDirectionY * pelletSpeed + player.vy * weaponSlots.weight;
            // Lifetime is armor * fireDelay times a factor that runs from 0.92 to 1.08 as the draw
            // goes from 0 to 1; tasers keep 88% of it.
            float pelletLifetime = weaponSlots.armor * stats.fireDelay * lerp(0.92F, 1.08F, game.nextRandom());
            if (requestedWeapon == WeaponType.SHOOT_TASER) {
               pelletLifetime *= 0.88F;
            }

            game.spawnProjectile(originX, originY, pelletVelocityX, pelletVelocityY, requestedWeapon, pelletLifetime);
         }

         // Both branches also call spawnProjectiles with the unrotated direction, then check for
         // an empty clip.
         game.spawnProjectiles(requestedWeapon, selectedItemType, stats, originX, originY, directionX, directionY);
         reloadIfEmpty(requestedWeapon, state, game);
      }
   }

   /**
    * Reports onShotComplete once ammo reaches zero, e.g. a shot fired with 1 round left triggers
    * it.
    */
   public static void reloadIfEmpty(WeaponType requestedWeapon, WeaponState state, WeaponController.WeaponHost game) {
      if (state.ammo <= 0) {
         game.onShotComplete(requestedWeapon);
      }
   }

   /**
    * Maps the explosive weapons to ProjectileKind values. Auto variants share their base kind, and
    * every other weapon gets 0, which selects the pellet path.
    */
   public static int projectileKindOf(WeaponType requestedWeapon) {
      return switch (requestedWeapon) {
         case SHOOT_MORTAR -> WeaponController.ProjectileKind.mortarKind;
         case SHOOT_ROCKET_LAUNCHER, SHOOT_AUTO_ROCKET_LAUNCHER -> WeaponController.ProjectileKind.rocketKind;
         case SHOOT_HOMING_ROCKET_LAUNCHER -> WeaponController.ProjectileKind.homingKind;
         case SHOOT_GRENADE_LAUNCHER, SHOOT_AUTO_GRENADE_LAUNCHER -> WeaponController.ProjectileKind.grenadeKind;
         default -> 0;
      };
   }

   private static boolean isShotgunType(WeaponType type) {
      return type == WeaponType.SHOOT_SHOTGUN || type == WeaponType.SHOOT_AUTO_SHOTGUN;
   }

   private static float lerp(float a, float b, float t) {
      return a + (b - a) * t;
   }

   /**
    * Origin and direction returned by WeaponHost.findTarget to override the default aim.
    */
   public static final class Aim {
      public final float originX;
      public final float originY;
      public final float dirX;
      public final float dirY;

      public Aim(float originX, float originY, float dirX, float dirY) {
         this.originX = originX;
         this.originY = originY;
         this.dirX = dirX;
         this.dirY = dirY;
      }
   }

   public interface WeaponHost {
      WeaponSpec getStats(WeaponType weapon);

      WeaponState getWeaponState(WeaponType weapon);

      boolean canTaser();

      void onFireBlocked(WeaponType weapon);

      void prepareHoming();

      boolean tryConsumeAmmo(WeaponType weapon, WeaponState state);

      void onShotComplete(WeaponType weapon);

      void consumeShot(WeaponType weapon, WeaponState state);

      WeaponController.Aim findTarget(WeaponType weapon, float targetX, float targetY);

      void spawnEffect(int kind, float originX, float originY, float dirX, float dirY);

      void onHomingFired();

      boolean canSpawnProjectiles();

      float nextRandom();

      void spawnProjectile(float originX, float originY, float velocityX, float velocityY, WeaponType weapon, float lifetime);

      void spawnProjectiles(WeaponType weapon, Item item, WeaponSpec stats, float originX, float originY, float dirX, float dirY);
   }

   /**
    * Integer kind codes 1 to 4 passed to spawnEffect; projectileKindOf uses 0 for "no kind".
    */
   public static final class ProjectileKind {
      public static final int mortarKind = 1;
      public static final int rocketKind = 2;
      public static final int homingKind = 3;
      public static final int grenadeKind = 4;
      private static final int[] kinds = buildKinds();

      public static int[] values() {
         // A clone is returned, so callers can't change the shared array.
         return (int[])kinds.clone();
      }

      private static int[] buildKinds() {
         return new int[]{
            mortarKind,
            rocketKind,
            homingKind,
            grenadeKind
         };
      }

      private ProjectileKind(String name, int ordinal) {
      }
   }
}
