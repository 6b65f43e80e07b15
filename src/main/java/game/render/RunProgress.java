package game.render;

import java.util.Locale;

/// Per-run progression fields: `bestDepth`, `points`, and the run stopwatch.
/// `updateBestDepth` and `addPoints` keep their clamping rules (bestDepth
/// tracks damageTaken; points saturate at Integer.MAX_VALUE).
public final class RunProgress {
  /**
   * Highest player {@code damageTaken} value reached during the run.
   */
  public int bestDepth;
  /**
   * Score total. Saturates at Integer.MAX_VALUE on add-points overflow.
   */
  public int points;
  /**
   * Run time in seconds.
   */
  public float elapsedSeconds;
  /**
   * Player centre X captured at run start; the anchor for {@link #depthDelta}.
   */
  private float startDepth;

  /**
   * Zeroes every run-progress counter, captures the start anchor from the
   * supplied player and zeroes the player's damage-taken counter via
   * {@link Player#setRoofDamageTracker} (skipped when player is null).
   */
  public void reset(Player player) {
    bestDepth = 0;
    points = 0;
    elapsedSeconds = 0f;
    captureStartDepth(player);
    // Zeroing damageTaken lets updateBestDepth's high-water mark restart along with bestDepth.
    if (player != null) player.setRoofDamageTracker(0);
  }

  /// Advance elapsed time by `deltaSeconds`. Non-finite and non-positive deltas
  /// are a no-op.
  public void addTime(float deltaSeconds) {
    // An overflowing total is clamped so the clock stays finite.
    if (!Float.isFinite(deltaSeconds) || deltaSeconds <= 0f) return;
    elapsedSeconds += deltaSeconds;
    if (!Float.isFinite(elapsedSeconds)) elapsedSeconds = Float.MAX_VALUE;
  }

  /// Current elapsed run time in seconds.
  public float getElapsedSeconds() {
    return elapsedSeconds;
  }

  /// Set the elapsed-seconds clock. Non-finite values are ignored.
  public void setElapsedSeconds(float seconds) {
    if (!Float.isFinite(seconds)) return;
    // Negative values floor to zero.
    elapsedSeconds = Math.max(0f, seconds);
  }

  /// Current `bestDepth`. Direct field read.
  public int getBestDepth() {
    return bestDepth;
  }

  /// Current `points`. Direct field read.
  public int getPoints() {
    return points;
  }

  /// Track the best depth this player has reached: bestDepth follows the
  /// player's damageTaken (floored at zero) upwards.
  public void updateBestDepth(Player player) {
    if (player == null) return;
    // Negative damageTaken reads as 0. With bestDepth 7, damageTaken 4 writes 7 back to the
    // player; damageTaken 9 raises bestDepth to 9.
    int damageTaken = Math.max(0, player.getRoofDamageTracker());
    if (damageTaken > bestDepth) {
      bestDepth = damageTaken;
    } else if (damageTaken < bestDepth) {
      // Raise the player's damageTaken back up to bestDepth so the high-water mark holds.
      player.setRoofDamageTracker(bestDepth);
    }
  }

  /// Add `points` to the running score. Negatives clamp to zero and overflow
  /// saturates at Integer.MAX_VALUE via a `long` accumulator.
  public void addPoints(int points) {
    // Example: points at Integer.MAX_VALUE - 5 plus 10 gives 2147483652 in the long, which
    // saturates to Integer.MAX_VALUE; adding -3 adds nothing.
    long next = (long) this.points + Math.max(0, points);
    this.points = next > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) next;
  }

  /// Snapshot the player's centre X as this run's travel anchor ({@link #startDepth}).
  /// A null player records {@code 0}.
  public void captureStartDepth(Player player) {
    startDepth = player == null ? 0f : player.getCenterX();
  }

  /// Signed whole cells between the player's current centre X and the run-start anchor,
  /// rounded. A missing player falls back to the anchor (0 cells). Can be negative.
  private int depthDelta(Player player) {
    float currentDepth = player == null ? startDepth : player.getCenterX();
    // Math.round rounds halves up: a delta of -2.5 gives -2, while 7.4 - 10.0 = -2.6 gives -3.
    return Math.round(currentDepth - startDepth);
  }

  /// Signed travel since run start as text, e.g. "+3 cells" or "-2 cells".
  public String describeDepthChange(Player player) {
    int delta = depthDelta(player);
    // Zero prints as "+0 cells"; negatives carry their own minus sign.
    return (delta >= 0 ? "+" : "") + delta + " cells";
  }

  /// HH:MM:SS clock for the run.
  public String formatElapsed() {
    return formatTime(elapsedSeconds);
  }

  // ===========================================
  // Save field bridge
  // ===========================================

  /**
   * Writes the run scalars into a save input ({@code counter31}/{@code counter32}
   * and the {@code zoomLevel} clock).
   */
  public void exportTo(SaveBuilder.SaveInput save) {
    // Slots 31 and 32 follow EnemyTally's 01 to 28 and WeaponStats' 29 and 30.
    save.counter31 = bestDepth;
    save.counter32 = points;
    save.zoomLevel = elapsedSeconds;
  }

  /**
   * Restores the run scalars from saved stats, clamping the counts to at least zero,
   * and pushes the restored best depth back to the player. A null {@code run} resets
   * the run instead.
   */
  public void importFrom(StatsMapper.StatsData run, Player player) {
    if (run == null) {
      reset(player);
      return;
    }
    bestDepth = Math.max(0, run.counter31);
    points = Math.max(0, run.counter32);
    // A non-finite saved clock is ignored and leaves the current elapsedSeconds unchanged.
    setElapsedSeconds(run.armor);
    // Pushing bestDepth back keeps the player's damageTaken at the restored high-water mark.
    if (player != null) player.setRoofDamageTracker(bestDepth);
  }

  // ===========================================
  // RunRecord field bridge
  // ===========================================

  /**
   * Copies this run's progress scalars and the signed travel delta into a snapshot.
   */
  public void copyTo(RunRecord snapshot, Player player) {
    snapshot.playtime = elapsedSeconds;
    snapshot.hpConsumed = bestDepth;
    snapshot.tradedCredits = points;
    snapshot.travelCells = depthDelta(player);
  }

  // ===========================================
  // Time formatting helper
  // ===========================================
  /**
   * Format a time in seconds as an HH:MM:SS string, rounded to whole seconds and
   * floored at zero. Uses Locale.US so the device locale can't reformat the clock.
   */
  public static String formatTime(float seconds) {
    // Example: 3725.4 s rounds to 3725, giving 01:02:05. %02d is only a minimum width, so 360000 s
    // prints as 100:00:00.
    int total = Math.max(0, Math.round(seconds));
    int hours = total / 3600;
    int minutes = (total % 3600) / 60;
    int secs = total % 60;
    return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, secs);
  }
}
