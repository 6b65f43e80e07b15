/*
 * Runs one puzzle in a 16-int array: a position moves back and forth on a 0..10000 scale, and a
 * charge locks in the zone under it. While charging, a timer drains to a threshold set by how many
 * slots already hold that zone's kind, and then the zone is recorded into the next slot. Five
 * slots of one kind clear the puzzle, and spending seven charges without that fails it.
 * createState must zero and seed the array before startCharge or advance is called; once the
 * result entry is set, neither changes the state. HazardRules passes a slot's kinds array here,
 * and every method works on it in place.
 */
package game.render;

import java.util.Arrays;

// State layout: [0] position, [1] direction, [2] base speed, [3] charging flag,
// [4] target kind, [5] timer, [6] strikes, [7] filled slots, [8] result (1 cleared, -1 failed),
// [9..15] slot kinds.
public final class HazardState {
   /**
    * Position and timer are fixed-point fractions of this scale, so 5000 is halfway.
    */
   private static final int SCALE = 10000;
   private static final int MIN_POSITION = 450;
   private static final int MAX_POSITION = 9550;
   private static final int FULL_TIMER = 8100;
   private static final int CHARGE_STEP = 1820;
   private static final int DRAIN_RATE = 9200;
   private static final int KIND_COUNT = 9;
   private static final int KIND_THRESHOLD = 5;
   private static final int MAX_STRIKES = 7;
   private static final int KIND_NONE = 0;
   private static final int KIND_ONE = 1;
   private static final int KIND_TWO = 2;
   private static final int KIND_THREE = 3;
   private static final int KIND_FOUR = 4;
   private static final int KIND_FIVE = 5;
   private static final int KIND_SIX = 6;
   private static final int KIND_SEVEN = 7;
   private static final int KIND_EIGHT = 8;
   private static final int KIND_NINE = 9;
   /**
    * Every accessor treats a null array or one shorter than this as invalid and returns 0, false
    * or 0.0.
    */
   private static int minStateLength = 16;

   private HazardState() {
   }

   public static int[] createState(long seed, int[] reuse) {
      // Reuses the caller's array when it has at least 16 entries and otherwise allocates; either
      // way it is zeroed. The seed bits above 17 give a start of 1000..9000, bit 7 the direction,
      // and the bits above 29 a base speed of 10500..12500; the timer starts full.
      int[] state = reuse != null && reuse.length >= minStateLength ? reuse : new int[minStateLength];
      Arrays.fill(state, 0);
      state[0] = 1000 + Math.floorMod((int)(seed >>> 17), 8001);
      state[1] = (seed >>> 7 & 1L) == 0L ? 1 : -1;
      state[2] = 10500 + Math.floorMod((int)(seed >>> 29), 2001);
      state[5] = 8100;
      return state;
   }

   public static boolean startCharge(int[] s) {
      // A charge starts only while there is no result, no charge is running and fewer than seven
      // strikes are used; each charge costs one strike.
      if (isReady(s) && s[3] == 0 && s[6] < 7) {
         s[3] = 1;
         s[4] = toZone(s[0]);
         s[5] = 8100;
         ++s[6];
         return true;
      } else {
         return false;
      }
   }

   public static int advance(int[] s, float dt) {
      // Returns a Verdict code. Invalid or finished state and non-positive dt return CONTINUE
      // without change, and dt is capped at 0.05 so a long frame cannot jump the position or drain
      // too far.
      if (isReady(s) && !(dt <= 0.0F)) {
         float safeDt = Math.min(dt, 0.05F);
         movePosition(s, safeDt);
         if (s[3] == 0) {
            return failIfExhausted(s);
         } else {
            int zone = s[4];
            // Example: zone 4 with two slots already of kind 4 gives a threshold of 3640; 0.05 s
            // steps drain 460 each, so from 8100 the timer reaches 3500 on the tenth step and is
            // clamped to 3640.
            int threshold = countKind(s, zone) * 1820;
            s[5] -= Math.max(1, Math.round(9200.0F * safeDt));
            if (s[5] > threshold) {
               return 1;
            } else {
               s[5] = threshold;
               int at = s[7];
               // Each recorded slot needs a charge and charges stop at seven strikes, so the index
               // stays in 0..6 and the write in 9..15.
               s[9 + at] = zone;
               s[7] = at + 1;
               s[3] = 0;
               // Five slots of the just-recorded kind clear the puzzle; otherwise the strike count
               // decides between failing and continuing.
               if (countKind(s, zone) >= 5) {
                  s[8] = 1;
                  return 2;
               } else {
                  return failIfExhausted(s);
               }
            }
         }
      } else {
         return 1;
      }
   }

   public static float getPosition(int[] s) {
      return fractionAt(s, 0);
   }

   private static int getZone(int[] s) {
      return isValid(s) ? toZone(s[0]) : 0;
   }

   public static boolean isCharging(int[] s) {
      return isValid(s) && s[3] != 0;
   }

   public static int getTargetKind(int[] s) {
      return isValid(s) ? clampKind(s[4]) : 0;
   }

   public static float getDrainFraction(int[] s) {
      return fractionAt(s, 5);
   }

   public static int getStrikes(int[] s) {
      return isValid(s) ? s[6] : 0;
   }

   public static int getSlotCount(int[] s) {
      return isValid(s) ? s[7] : 0;
   }

   public static int slotKindAt(int[] s, int index) {
      if (isValid(s) && index >= 0 && index < s[7] && index < 7) {
         return clampKind(s[9 + index]);
      } else {
         return 0;
      }
   }

   public static int maxKindCount(int[] s) {
      int max = 0;

      // Counts kinds 0..8, so the result is the size of the largest group of equal slots.
      for(int k = 0; k < 9; ++k) {
         max = Math.max(max, countKind(s, k));
      }

      return max;
   }

   public static int getKindCount() {
      return 9;
   }

   public static int getKindThreshold() {
      return 5;
   }

   public static int getMaxStrikes() {
      return 7;
   }

   public static boolean isFailed(int[] s) {
      return isValid(s) && s[8] < 0;
   }

   // Moves the position and bounces it back off both edges.
   private static void movePosition(int[] s, float dt) {
      // Speed grows by 180 per slot in the largest group: base 11000 with three slots of one kind
      // moves 11540 units per second, scaled by dt.
      int rate = s[2] + maxKindCount(s) * 180;
      int pos = s[0] + Math.round((float)(s[1] * rate) * dt);

      // Each overshoot is reflected and the direction flipped: 9700 becomes 9400 heading down. The
      // loop repeats in case a reflection passes the other edge.
      while(pos < 450 || pos > 9550) {
         if (pos > 9550) {
            pos = 9550 - (pos - 9550);
            s[1] = -1;
         } else if (pos < 450) {
            pos = 450 + (450 - pos);
            s[1] = 1;
         }
      }

      s[0] = pos;
   }

   private static int countKind(int[] s, int kind) {
      if (!isValid(s)) {
         return 0;
      } else {
         int count = 0;
         int slots = Math.min(7, s[7]);

         for(int i = 0; i < slots; ++i) {
            if (s[9 + i] == kind) {
               ++count;
            }
         }

         return count;
      }
   }

   static int toZone(int position) {
      // Clamps to 0..9999, then maps to zone 0..8 as position * 9 / 10000 in long arithmetic: 5000
      // gives 4 and 9550 gives 8.
      return clampKind((int)((long)Math.max(0, Math.min(9999, position)) * 9L / 10000L));
   }

   private static int clampKind(int kind) {
      return Math.max(0, Math.min(8, kind));
   }

   private static int failIfExhausted(int[] s) {
      // Fails only when all seven strikes are spent and no charge is pending, so the last charge
      // can still clear the puzzle.
      if (s[6] >= 7 && s[3] == 0) {
         s[8] = -1;
         return 3;
      } else {
         return 1;
      }
   }

   static boolean isReady(int[] s) {
      return isValid(s) && s[8] == 0;
   }

   private static boolean isValid(int[] s) {
      return s != null && s.length >= minStateLength;
   }

   static float fractionAt(int[] s, int index) {
      // Converts a fixed-point entry to a fraction: a timer of 8100 reads as 0.81.
      return !isValid(s) ? 0.0F : (float)s[index] / 10000.0F;
   }

   public static final class Verdict {
      public static final int CONTINUE = 1;
      public static final int CLEAR = 2;
      public static final int FAIL = 3;

      private Verdict() {
      }

      private static int[] allKinds() {
         return new int[]{1, 2, 3};
      }
   }
}
