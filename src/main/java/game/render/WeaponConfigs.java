/*
 * Assembles the weapon configuration in one pass: trigger modes and fuse times from
 * config/projectiles.json, the loadout from config/weapons.json, and a weapon-spec table filled
 * from that loadout. Per-weapon runtime state is then built from the filled table, and everything
 * is returned in LoadedConfig together with an empty shot counter and a shot limit.
 */
package game.render;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.function.Predicate;

public final class WeaponConfigs {
   private static final String LOG_TAG = "RandaloStarter";

   private WeaponConfigs() {
   }

   /**
    * Loads projectile and weapon settings and bundles them with per-weapon state. routeAllowed is
    * handed to WeaponConfigLoader unchanged.
    */
   public static WeaponConfigs.LoadedConfig loadWeaponConfig(Predicate<WeaponType> routeAllowed) {
      // Both projectile maps are read from the same file in two separate loads.
      Map<ProjectileType, TriggerMode> projectileDefs = ProjectileConfig.loadTriggers("config/projectiles.json", "RandaloStarter");
      Map<ProjectileType, Float> projectileSpeeds = ProjectileConfig.loadFuseTimes("config/projectiles.json", "RandaloStarter");
      Loadout weaponSlots =
         WeaponConfigLoader.loadWeapons(
            "config/weapons.json",
            54.0F,
            1.35F,
            0.2F,
            0.65F,
            0.35F,
            420,
            WeaponTable.buildWeaponStats(),
            routeAllowed,
            "RandaloStarter"
         );
      // buildWeaponStats() is called again here for a separate table, which copyWeaponsInto fills
      // from the loaded loadout; the states below are derived only after that copy.
      Map<WeaponType, WeaponSpec> weaponSpecs = WeaponTable.buildWeaponStats();
      WeaponConfigLoader.copyWeaponsInto(weaponSlots, weaponSpecs);
      Map<WeaponType, WeaponState> weaponStates = LoadoutConverter.toStats(weaponSpecs);
      // Identity keys count each ItemStack object separately, even when two stacks are equal.
      Map<ItemStack, Integer> shotCounts = new IdentityHashMap<>();
      // The limit is at least 16, e.g. 10 slots give 16 and 24 slots give 24.
      int shotLimit = Math.max(16, weaponSlots.slots);
      return new WeaponConfigs.LoadedConfig(
         projectileDefs, projectileSpeeds, weaponSlots, weaponSpecs, weaponStates, shotCounts, shotLimit
      );
   }

   /**
    * The constructor stores the given references, so the maps stay mutable and are shared with
    * whoever built them.
    */
   public static final class LoadedConfig {
      public final Map<ProjectileType, TriggerMode> projectileDefs;
      public final Map<ProjectileType, Float> projectileSpeeds;
      public final Loadout weapons;
      public final Map<WeaponType, WeaponSpec> projectileStats;
      public final Map<WeaponType, WeaponState> weaponStates;
      public final Map<ItemStack, Integer> shotCounts;
      public final int shotLimit;

      public LoadedConfig(
         Map<ProjectileType, TriggerMode> projectileDefs,
         Map<ProjectileType, Float> projectileSpeeds,
         Loadout weapons,
         Map<WeaponType, WeaponSpec> projectileStats,
         Map<WeaponType, WeaponState> weaponStates,
         Map<ItemStack, Integer> shotCounts,
         int shotLimit
      ) {
         this.projectileDefs = projectileDefs;
         this.projectileSpeeds = projectileSpeeds;
         this.weapons = weapons;
         this.projectileStats = projectileStats;
         this.weaponStates = weaponStates;
         this.shotCounts = shotCounts;
         this.shotLimit = shotLimit;
      }
   }
}
