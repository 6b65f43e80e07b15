/*
 * Decides whether a slow frame gets a one-line report and builds that line. A report is produced
 * only when logging is on, the frame time is at or above thresholdMs, and nowTime has reached
 * nextAllowedTime. Each report pushes nextAllowedTime forward by the cooldown, so a burst of slow
 * frames gives at most one line per cooldown. toggle flips the state and describeStatus reports
 * it.
 */
package game.render;

import java.util.Locale;

public final class SpikeLogger {
   private static final float defaultThresholdMs = 22.0F;
   /**
    * Added to nowTime, so both must use the same unit; read as nanoseconds this is 120 ms.
    */
   private static final long defaultCooldownNanos = 120000000L;
   public boolean enabled = false;
   public float thresholdMs = 22.0F;
   private long cooldownNanos = 120000000L;
   public long nextAllowedTime = 0L;
   private int spikeCount = 0;

   /**
    * Turning the logger off clears nextAllowedTime, so the first spike after it is turned back on
    * is reported at once.
    */
   public final boolean toggle() {
      this.enabled = !this.enabled;
      if (!this.enabled) {
         this.nextAllowedTime = 0L;
      }
      return this.enabled;
   }

   private boolean isEnabled() {
      return this.enabled;
   }

   private float getThreshold() {
      return this.thresholdMs;
   }

   public final String describeStatus(String toggleKeyName) {
      // A null or blank key name falls back to F11; other names are trimmed and upper-cased, so "
      // f9 " shows as F9.
      String key = toggleKeyName != null && !toggleKeyName.trim().isEmpty() ? toggleKeyName.trim().toUpperCase(Locale.ROOT) : "F11";
      return String.format(Locale.ROOT, "Spike logger %s (%s). Threshold > %.1f ms.", this.enabled ? "ON" : "OFF", key, this.thresholdMs);
   }

   public final String formatSpikeReport(long nowTime, ScreenState state, float frameMs, float gapMs, float preMs, float logicMs, float prepMs, float renderMs, float hudMs, float presentWaitMs, float unaccountedMs, float respawnCountdownSec, float respawnWorldMs, int chunkCount, float syncMs, float chunkTexMs, float ensureMs, float fogTexMs, float skyMs, int uploadsDone, int uploadsSync, int uploadsPending) {
      // Written as a negated less-than, so a frame equal to the threshold reports (22.0 ms with
      // the default), and so does a NaN frame time.
      if (this.enabled && !(frameMs < this.thresholdMs)) {
         // A spike inside the cooldown returns null without moving the window or raising
         // spikeCount. With nowTime 1000000000 the next report is allowed from 1120000000.
         if (nowTime < this.nextAllowedTime) {
            return null;
         } else {
            this.nextAllowedTime = nowTime + this.cooldownNanos;
            ++this.spikeCount;
            // Picks the largest stage using strict comparisons, so a tie goes to the earlier stage
            // in the order pre, logic, prep, render, ui, wait, unacc. With pre 3, render 10 and
            // hud 10, the top stage is render.
            float topMs = preMs;
            String topStage = "pre";
            if (logicMs > topMs) {
               topMs = logicMs;
               topStage = "logic";
            }

            if (prepMs > topMs) {
               topMs = prepMs;
               topStage = "prep";
            }

            if (renderMs > topMs) {
               topMs = renderMs;
               topStage = "render";
            }

            if (hudMs > topMs) {
               topMs = hudMs;
               topStage = "ui";
            }

            if (presentWaitMs > topMs) {
               topMs = presentWaitMs;
               topStage = "wait";
            }

            if (unaccountedMs > topMs) {
               topMs = unaccountedMs;
               topStage = "unacc";
            }

            String stateName = state == null ? "UNKNOWN" : state.name();
            // Counts are floored at zero before printing, and floats print with two decimals in
            // the root locale.
            return String.format(Locale.ROOT, "spike#%d frame=%.2fms gap=%.2fms state=%s top=%s %.2fms | pre=%.2f logic=%.2f prep=%.2f render=%.2f ui=%.2f wait=%.2f unacc=%.2f respawn(c=%.2f,w=%.2f) prepParts(sync=%.2f,chunkTex=%.2f,ensure=%.2f,fogTex=%.2f,sky=%.2f,chunks=%d,upDone=%d,upSync=%d,pending=%d)", this.spikeCount, frameMs, gapMs, stateName, topStage, topMs, preMs, logicMs, prepMs, renderMs, hudMs, presentWaitMs, unaccountedMs, respawnCountdownSec, respawnWorldMs, syncMs, chunkTexMs, ensureMs, fogTexMs, skyMs, Math.max(0, chunkCount), Math.max(0, uploadsDone), Math.max(0, uploadsSync), Math.max(0, uploadsPending));
         }
      } else {
         return null;
      }
   }
}
