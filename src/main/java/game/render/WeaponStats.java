package game.render;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Accumulates weapon/tool usage for the Stats tab: a per-{@link Item} action count, plus
 * the kills attributed to the hover vehicle's gun and the mech's shoulder guns. Pure
 * bookkeeping -- owns no world behaviour. Counts are kept non-negative and adds saturate.
 */
public final class WeaponStats {
  /**
   * Weapon-action tally keyed by the tracked {@link Item}; a missing key reads as zero.
   * {@link #weaponCountsView} is the live unmodifiable view exported to a save.
   */
  public final Map<Item, Integer> weaponCounts = new EnumMap<Item, Integer>(Item.class);
  /**
   * Wraps weaponCounts rather than copying it, so a save holding this view sees later records and
   * resets.
   */
  public final Map<Item, Integer> weaponCountsView = Collections.unmodifiableMap(weaponCounts);
  /**
   * Kills credited to the hover vehicle's gun.
   */
  public int hoverGunCount;
  /**
   * Kills credited to the mech's shoulder guns.
   */
  public int mechGunCount;

  public WeaponStats() {
  }

  /**
   * Clears both the per-item action tally and the two mount-kill totals.
   */
  public void reset() {
    weaponCounts.clear();
    hoverGunCount = 0;
    mechGunCount = 0;
  }

  /**
   * Records one use of a tracked weapon/tool item. Untracked items are ignored.
   */
  public void recordWeapon(Item item) {
    if (!isTrackedWeapon(item)) return;
    // A missing key reads as 0, so the first use stores 1.
    weaponCounts.put(item, count(item) + 1);
  }

  /**
   * Resolves a use action to its weapon item and records it. An action that maps to no
   * item records nothing.
   */
  public void recordAction(WeaponType action) {
    // Goes through recordWeapon, so a mapped item still counts only if isTrackedWeapon accepts it.
    recordWeapon(weaponForAction(action));
  }

  /**
   * Credits {@code kills} hover-gun kills (saturating). A negative delta counts as zero.
   */
  public void addHoverGunKills(int kills) {
    // Example: Integer.MAX_VALUE - 1 plus 5 stays at Integer.MAX_VALUE; a delta of -4 adds
    // nothing.
    hoverGunCount = saturatingAdd(hoverGunCount, kills);
  }

  /**
   * Credits {@code kills} mech-shoulder-gun kills (saturating). A negative delta counts as zero.
   */
  public void addMechGunKills(int kills) {
    mechGunCount = saturatingAdd(mechGunCount, kills);
  }

  /**
   * The weapon breakdown: every tracked-item entry with a positive count (by display name),
   * followed by the hover-gun and mech-gun rows only when their kill total is positive,
   * sorted by count descending then name (case-insensitive).
   */
  public List<StatEntry> entries() {
    List<StatEntry> entries = new ArrayList<StatEntry>();
    for (Map.Entry<Item, Integer> entry : weaponCounts.entrySet()) {
      Item item = entry.getKey();
      int count = nonNegative(entry.getValue());
      // Filtered again because weaponCounts is public and can hold entries put in directly.
      if (isTrackedWeapon(item) && count > 0) {
        entries.add(new StatEntry(item.getDisplayName(), count));
      }
    }
    if (hoverGunCount > 0) {
      entries.add(new StatEntry("Hover Vehicle Gun", hoverGunCount));
    }
    if (mechGunCount > 0) {
      entries.add(new StatEntry("Mech Shoulder Guns", mechGunCount));
    }
    // Same ordering as EnemyTally: count descending, then label ignoring case. The EnumMap
    // iteration order does not survive the sort.
    entries.sort((first, second) -> {
      int compare;
      if ((compare = Integer.compare(second.count, first.count)) != 0) return compare;
      return first.label.compareToIgnoreCase(second.label);
    });
    return entries;
  }

  /**
   * Populates a save input's {@code deliveries} map (the live unmodifiable
   * {@link #weaponCountsView}) and the two mount-kill totals ({@code counter29}/{@code counter30}).
   */
  public void exportTo(SaveBuilder.SaveInput save) {
    save.counter29 = hoverGunCount;
    save.counter30 = mechGunCount;
    // The view is live: later changes to weaponCounts show in save.deliveries.
    save.deliveries = weaponCountsView;
  }

  /**
   * Restores the per-item tally and the mount-kill totals from saved {@link StatsMapper.StatsData}.
   * The tally is cleared first; only tracked items with a positive count are restored.
   */
  public void importFrom(StatsMapper.StatsData run) {
    // Clearing first means a null run leaves an empty tally and zero mount totals.
    reset();
    if (run == null) return;
    hoverGunCount = nonNegative(run.counter29);
    mechGunCount = nonNegative(run.counter30);
    for (Map.Entry<Item, Integer> entry : run.equipLimits.entrySet()) {
      Item item = entry.getKey();
      int count = nonNegative(entry.getValue());
      if (isTrackedWeapon(item) && count > 0) {
        weaponCounts.put(item, count);
      }
    }
  }

  /**
   * Writes this tally into a run-record snapshot. The per-item entries are written in
   * {@link #entries()} order with each {@link WeaponStat#weaponName} the row label and its
   * {@link WeaponStat#useCount}; the mount-kill totals are copied verbatim.
   */
  public void copyTo(RunRecord snapshot) {
    snapshot.mountedMicro = hoverGunCount;
    snapshot.mountedMech = mechGunCount;
    snapshot.weapons.clear();
    // entries() includes the hover and mech rows when positive, so snapshot.weapons can hold those
    // labels alongside item names.
    for (StatEntry entry : entries()) {
      WeaponStat stat = new WeaponStat();
      stat.weaponName = entry.label;
      stat.useCount = entry.count;
      snapshot.weapons.add(stat);
    }
  }

  /**
   * Top-used weapon's name for a snapshot. Scans the per-item {@code weapons} entries, then
   * the hover ("MICRO") and mech ("MECH") gun totals, keeping a contender only when strictly
   * greater, so ties keep the earlier one. The result is cut to 11 characters; {@code "-"}
   * when the snapshot is null or nothing scores.
   */
  public static String describeTopWeapon(RunRecord snapshot) {
    if (snapshot == null) return "-";
    int best = -1;
    String name = null;
    if (snapshot.weapons != null) {
      for (WeaponStat stat : snapshot.weapons) {
        if (stat == null || stat.weaponName == null) continue;
        int count = nonNegative(stat.useCount);
        if (count > best) {
          best = count;
          name = stat.weaponName;
        }
      }
    }
    // Compared raw against best but stored floored. Ties keep the earlier name: a "Hover Vehicle
    // Gun" row at 5 with mountedMicro 5 keeps the row label, cut to "Hover Vehic".
    if (snapshot.mountedMicro > best) {
      best = nonNegative(snapshot.mountedMicro);
      name = "MICRO";
    }
    if (snapshot.mountedMech > best) {
      best = nonNegative(snapshot.mountedMech);
      name = "MECH";
    }
    // best stays -1 when nothing was scanned and 0 when every count is zero; both give "-".
    if (name == null || best <= 0) return "-";
    return name.length() > 11 ? name.substring(0, 11) : name;
  }

  /**
   * tracked-tally count for {@code item}, or zero if absent, clamped non-negative.
   */
  private int count(Item item) {
    return nonNegative(weaponCounts.get(item));
  }

  /// Saturating add: clamps to `Integer.MAX_VALUE` after flooring each side at zero.
  public static int saturatingAdd(int left, int right) {
    // Adding in a long keeps the sum from wrapping before the clamp.
    long total = (long) nonNegative(left) + nonNegative(right);
    return total > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) total;
  }

  /// `>= 0` clamp; a null value reads as zero.
  public static int nonNegative(Integer value) {
    return Math.max(0, value == null ? 0 : value);
  }

  /**
   * The tracked-weapon predicate: {@code category == WEAPON} or {@code THROWABLE} qualifies, as does
   * {@code category == TOOL} whose action is {@code MINE_AT_CURSOR}/{@code DIG_SOFT_AT_CURSOR}/
   * {@code CHOP_PLANTS_AT_CURSOR}/{@code IGNITE_AT_CURSOR}; all other tools, all other
   * categories and null are rejected.
   */
  public static boolean isTrackedWeapon(Item item) {
    if (item == null) return false;
    if (item.category == ItemCategory.WEAPON || item.category == ItemCategory.THROWABLE) return true;
    if (item.category != ItemCategory.TOOL) return false;
    WeaponType action = item.action;
    // Only these four cursor actions make a TOOL count as a weapon.
    return action == WeaponType.MINE_AT_CURSOR
      || action == WeaponType.DIG_SOFT_AT_CURSOR
      || action == WeaponType.CHOP_PLANTS_AT_CURSOR
      || action == WeaponType.IGNITE_AT_CURSOR;
  }

  /**
   * Maps a use {@link WeaponType} to its weapon {@link Item}, or null for any other action.
   */
  private static Item weaponForAction(WeaponType action) {
    if (action == null) return null;
    return switch (action) {
      case SHOOT_PISTOL -> Item.PISTOL;
      case SHOOT_REVOLVER -> Item.REVOLVER;
      case SHOOT_MP -> Item.MP;
      case SHOOT_RIFLE -> Item.RIFLE;
      case SHOOT_SNIPER -> Item.SNIPER_RIFLE;
      case SHOOT_MACHINE_GUN -> Item.MACHINE_GUN;
      case SHOOT_MINIGUN -> Item.MINIGUN;
      case SHOOT_SHOTGUN -> Item.SHOTGUN;
      case SHOOT_AUTO_SHOTGUN -> Item.AUTO_SHOTGUN;
      case SHOOT_LASER -> Item.LASER_GUN;
      case SHOOT_TASER -> Item.TASER;
      case SHOOT_RAILGUN -> Item.RAILGUN;
      case SHOOT_EM_PENETRATOR -> Item.EM_PENETRATOR;
      case SHOOT_FLAMETHROWER -> Item.FLAMETHROWER;
      case SHOOT_GRENADE_LAUNCHER -> Item.GRENADE_LAUNCHER;
      case SHOOT_AUTO_GRENADE_LAUNCHER -> Item.AUTO_GRENADE_LAUNCHER;
      case SHOOT_MORTAR -> Item.MORTAR;
      case SHOOT_ROCKET_LAUNCHER -> Item.ROCKET_LAUNCHER;
      case SHOOT_AUTO_ROCKET_LAUNCHER -> Item.AUTO_ROCKET_LAUNCHER;
      case SHOOT_HOMING_ROCKET_LAUNCHER -> Item.HOMING_ROCKET_LAUNCHER;
      case CALL_AIRSTRIKE -> Item.AIRSTRIKE_REMOTE;
      // Any other action resolves to no stats item.
      default -> null;
    };
  }
}
