package game.render;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.ToIntFunction;

/**
 * Pure text-construction logic for inventory item tooltips.
 * No rendering, no GDX, no BitmapFont - just item data to formatted strings.
 */
public final class TooltipText {

  private TooltipText() {}

  /**
   * Build a human-readable type line for an item.
   * Example: "Type: Weapon  |  Slot: Backpack"
   *
   * @param item the item to describe (may be null)
   * @return formatted type line, or empty string if item is null
   */
  public static String describeType(Item item) {
    if (item == null) return "";
    String category = item.category == null ? "Unknown" : formatName(item.category.name());
    String line = "Type: " + category;
    // The slot label is appended only when hasSlot() is true and slot is set.
    if (item.hasSlot() && item.slot != null) line += "  |  Slot: " + item.slot.label;
    return line;
  }

  /**
   * Build a human-readable use/healing line for an item.
   * Returns null if the item has no special effect.
   *
   * @param item the item to describe (may be null)
   * @return formatted use line, or null if no effect
   */
  public static String describeUse(Item item) {
    if (item == null) return null;
    // Healing takes precedence, so an item with both healAmount > 0 and an action shows only the
    // healing line.
    if (item.healAmount > 0) return "Healing: +" + item.healAmount + " HP";
    // Returns null rather than "" when there is nothing to show, unlike describeType. Callers must
    // check for null.
    if (item.action == null || item.action == WeaponType.NONE) return null;
    // Use same switch path as describeAbility for consistent formatting
    String abilityDesc = describeAbility(item.action);
    return "Use: " + abilityDesc;
  }

  /**
   * Return a new list of item-specific information lines.
   *
   * @param item the item to inspect (may be null)
   * @return list of info lines (may be empty)
   */
  private static List<String> itemInfoLines(Item item) {
    List<String> lines = new ArrayList<>();
    addItemInfo(lines, item);
    return lines;
  }

  /**
   * Append item-specific information lines (parachute and jetpack factors).
   *
   * @param lines the list to append to (ignored if null)
   * @param item  the item to inspect (may be null)
   */
  public static void addItemInfo(List<String> lines, Item item) {
    if (lines == null) return;
    // Items are matched by identity against these two constants. Any other item adds no lines.
    if (item == Item.PARACHUTE) {
      float maxScale = ItemFactors.getParachuteScale(item);
      // The scale is a fraction shown as a rounded percent, so 0.35 becomes "35%".
      lines.add("Maximum fall speed: " + Math.round(maxScale * 100f) + "%");
    } else if (item == Item.AUXILIARY_JETPACK) {
      float liftScale = ItemFactors.getJetpackLift(item);
      lines.add("Jetpack thrust: " + Math.round(liftScale * 100f) + "%");
      float boostScale = ItemFactors.getJetpackBoost(item);
      lines.add("Maximum ascend speed: " + Math.round(boostScale * 100f) + "%");
    }
  }

  /** Return a new list of armor tooltip lines for the given bonus values. */
  private static List<String> armorInfoLines(int armorBonus, int fallDamage, int pickUp, int melee, int ranged, int heat, int acid) {
    List<String> lines = new ArrayList<>();
    addArmorInfo(lines, armorBonus, fallDamage, pickUp, melee, ranged, heat, acid);
    return lines;
  }

  /**
   * Append armor tooltip lines for the given bonus values.
   *
   * @param lines      the list to append to (ignored if null)
   * @param armorBonus armor point bonus
   * @param fallDamage percent fall damage taken (100 = none)
   * @param pickUp     percent pickup range (100 = none)
   * @param melee      percent melee cooldown (100 = none)
   * @param ranged     percent ranged cooldown (100 = none)
   * @param heat       percent heat damage taken (100 = none)
   * @param acid       percent acid damage taken (100 = none)
   */
  public static void addArmorInfo(List<String> lines, int armorBonus, int fallDamage, int pickUp, int melee, int ranged, int heat, int acid) {
    if (lines == null) return;
    // The armor line is always added, even for 0. The percent lines below appear only when they
    // differ from 100.
    lines.add("Armor: " + armorBonus);
    addPercentLine(lines, "Fall damage taken", fallDamage);
    addPercentLine(lines, "Pickup range", pickUp);
    addPercentLine(lines, "Melee cooldown", melee);
    addPercentLine(lines, "Ranged cooldown", ranged);
    addPercentLine(lines, "Heat damage taken", heat);
    addPercentLine(lines, "Acid damage taken", acid);
  }

  /** Human-readable description for an item's primary ability. */
  private static String describeAbility(WeaponType action) {
    if (action == null || action == WeaponType.NONE) return "None";
    String name = action.name();
    // Prefix checks run before the switch, so any action named SHOOT_, THROW_ or PLACE_ never
    // reaches it. Example: a name like SHOOT_X_Y becomes "Fire X Y".
    if (name.startsWith("SHOOT_")) return "Fire " + formatName(name.substring("SHOOT_".length()));
    if (name.startsWith("THROW_")) return "Throw " + formatName(name.substring("THROW_".length()));
    if (name.startsWith("PLACE_")) return "Place " + formatName(name.substring("PLACE_".length()));
    switch (action) {
      case HEAL_PLAYER: return "Restore health";
      case MINE_AT_CURSOR: return "Mine material";
      case DIG_SOFT_AT_CURSOR: return "Dig soft material";
      case CHOP_PLANTS_AT_CURSOR: return "Cut plants";
      case IGNITE_AT_CURSOR: return "Ignite material";
      case SMELT_ORE: return "Smelt ore";
      case CALL_AIRSTRIKE: return "Call airstrike";
      case DISASSEMBLE_STATION_AT_CURSOR: return "Disassemble or repair";
      case DETONATE_C4: return "Detonate charges";
      default: break;
    }
    // Actions not listed fall back to their formatted enum name.
    return formatName(name);
  }

  /** Add a percentage-based tooltip line if the value differs from 100%. */
  private static void addPercentLine(List<String> lines, String label, int percent) {
    // 100 means unchanged, so it is left out. Example: 80 gives "Fall damage taken: 80%".
    if (percent != 100) lines.add(label + ": " + percent + "%");
  }

  /** Readable item type name. */
  private static String describeItemType(ItemCategory category) {
    if (category == null) return "Unknown";
    return formatName(category.name());
  }

  /** Convert UPPER_SNAKE to Title Case. */
  private static String formatName(String raw) {
    if (raw == null || raw.isEmpty()) return "";
    // Locale.ROOT keeps lowercasing independent of the default locale, for example the Turkish
    // dotless i.
    String[] parts = raw.toLowerCase(Locale.ROOT).split("_");
    StringBuilder builder = new StringBuilder(raw.length());
    for (String part : parts) {
      // Empty parts from leading, trailing or doubled underscores are skipped, so "A__B" becomes
      // "A B" with a single space.
      if (part.isEmpty()) continue;
      if (builder.length() > 0) builder.append(' ');
      builder.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
    }
    return builder.toString();
  }

    public static String buildTooltip(Player player,
                                      Predicate<WeaponType> hasWeapon,
                                      Function<WeaponType, WeaponState> stateProvider,
                                      Function<WeaponType, WeaponSpec> specProvider,
                                      Function<WeaponType, Item> itemProvider,
                                      ToIntFunction<WeaponType> huntTotal) {
        // A body of " | A 5/10 R40%" becomes "A:5/10 R:40%": separators are dropped, the text is
        // trimmed, then the labels get colons.
        String body = buildTooltipBody(player, hasWeapon, stateProvider, specProvider, itemProvider, huntTotal);
        if (body == null || body.isEmpty()) return "";
        String compact = body.replace(" | ", " ").trim();
        compact = compact.replace("A ", "A:").replace("C ", "C:").replace(" R", " R:");
        return truncate(compact, 14);
    }

    public static String buildTooltipBody(Player player,
                                          Predicate<WeaponType> hasWeapon,
                                          Function<WeaponType, WeaponState> stateProvider,
                                          Function<WeaponType, WeaponSpec> specProvider,
                                          Function<WeaponType, Item> itemProvider,
                                          ToIntFunction<WeaponType> huntTotal) {
        if (player == null) return "";
        ItemStack stack = player.hotbar.getSelectedItem();
        if (stack == null) return "";
        // The selected stack must have a non-null type.
        Item type = stack.type;
        WeaponType action = type.action;
        // Airstrike skips the hasWeapon and state checks and shows its charge count, clamped to at
        // least 0.
        if (action == WeaponType.CALL_AIRSTRIKE) {
            int charges = Math.max(0, huntTotal.applyAsInt(action));
            return "  Charges: " + charges;
        }
        if (!hasWeapon.test(action)) return "";
        WeaponState state = stateProvider.apply(action);
        WeaponSpec spec = specProvider.apply(action);
        if (state == null || spec == null) return "";
        Item selected = itemProvider.apply(action);
        // With no item from itemProvider, the stored clip size is kept (at least 0); otherwise the
        // hunt total replaces it. Either way it is written back into state, so building the
        // tooltip changes the weapon state.
        int clip = selected == null ? Math.max(0, state.clipSize) : huntTotal.applyAsInt(action);
        state.clipSize = clip;
        if (state.cooldown > 0f) {
            // Elapsed fraction of the reload, with reloadTime floored at 0.01 so the division
            // never hits zero. A cooldown of 0.5 out of 2 gives 75%, and a cooldown above
            // reloadTime clamps to 0%.
            float progress = 1f - (state.cooldown / Math.max(0.01f, spec.reloadTime));
            int responsePct = Math.round(clamp01(progress) * 100f);
            return " | A " + state.ammo + "/" + clip + " R" + responsePct + "%";
        }
        return " | A " + state.ammo + "/" + clip;
    }

    public static String truncate(String value, int maxChars) {
        if (value == null) return "";
        // Results are at most 14 chars: longer text keeps its first 12 and gets "..", so 20 chars
        // become 12 plus "..".
        int safeMax = Math.max(1, 14);
        if (value.length() <= safeMax) return value;
        if (safeMax <= 2) return value.substring(0, safeMax);
        return value.substring(0, safeMax - 2) + "..";
    }

    private static float clamp01(float value) {
        if (value < 0f) return 0f;
        if (value > 1f) return 1f;
        return value;
    }
}
