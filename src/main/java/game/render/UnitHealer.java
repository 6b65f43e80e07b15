/*
 * Decides whether a heal applies and, if so, raises smeltProgress to a level between autoStart and
 * autoMax chosen by maxPadding. The heal applies only when linear does not exceed startY after the
 * sneak and cover scales are applied.
 */
package game.render;

public final class UnitHealer {
  private UnitHealer() {
  }

  public static boolean applyHeal(
      GameObject unit,
      boolean speed,
      boolean offline,
      float startY,
      float autoStart,
      float autoMax,
      float linear,
      float maxPadding,
      HealSettings habitatRules
  ) {
    if (unit == null || habitatRules == null) return false;
    if (startY <= 0f) return false;

    float scaled = startY;
    if (speed) scaled *= habitatRules.sneakScale;
    if (offline) scaled *= habitatRules.coverScale;

    // With startY 10 and both flags set, the limit is 10 × 0.75 × 0.55 = 4.125, so a linear of 5
    // fails.
    if (linear > scaled) return false;

    float min = Math.max(0f, autoStart);
    float max = Math.max(min, autoMax);
    // For example, min 2, max 6 and padding 0.5 give 4; max is never below min.
    float target = min + clamp01(maxPadding) * (max - min);
    if (target <= 0f) return false;

    // Never lowers an existing smeltProgress.
    unit.smeltProgress = Math.max(unit.smeltProgress, target);
    return true;
  }

  private static float clamp01(float value) {
    return value < 0f ? 0f : (value > 1f ? 1f : value);
  }

  public static final class HealSettings {
    public final float sneakScale;
    public final float coverScale;

    // The arguments are ignored; the scales are fixed.
    public HealSettings(float ignore1, float ignore2) {
      sneakScale = 0.75f;
      coverScale = 0.55f;
    }
  }
}
