/*
 * Stateless rules for hazard slots: counting down a label's tension, dispatching per-frame
 * evaluation by puzzle type, choosing a failure message, and a distance test between an object and
 * the player. Only types 9 to 12 have a per-frame evaluation; every other type, and any closed
 * slot, evaluates to NONE.
 */
package game.render;

public final class HazardRules {
   private HazardRules() {
   }

   public static float decay(float tension, float dtReal) {
      if (tension <= 0.0F) {
         return 0.0F;
      } else {
         // Negative dt is ignored and the result is floored at zero: tension 0.3 with dt 0.5 gives
         // 0, and with dt -1 it stays 0.3.
         return Math.max(0.0F, tension - Math.max(0.0F, dtReal));
      }
   }

   public static boolean isExpired(float tension) {
      if (tension <= 0.0F) {
         return true;
      } else {
         return false;
      }
   }

   public static PuzzleOutcome evaluate(boolean active, int type, int[] kinds, float dtReal) {
      if (!active) {
         return PuzzleOutcome.NONE;
      } else {
         switch (type) {
            case 9:
               // Type 9 goes through HazardState, whose int verdict is mapped to an outcome; the
               // other types already return a PuzzleOutcome.
               return toStatus(HazardState.advance(kinds, dtReal));
            case 10:
               return TrackState.advance(kinds, dtReal);
            case 11:
               return PuzzleState.advanceProgress(kinds, dtReal);
            case 12:
               return ChannelState.advance(kinds, dtReal);
            default:
               return PuzzleOutcome.NONE;
         }
      }
   }

   public static String messageFor(int type) {
      switch (type) {
         case 9:
            return "OUT OF CRATES - RESET";
         case 10:
            return "PRESSURE LOST - RESET";
         case 11:
            return "SIGNAL LOST - RESET";
         case 12:
            return "OVERLOAD - RESET";
         default:
            return "FAILED - RESET";
      }
   }

   private static PuzzleOutcome toStatus(int status) {
      // CLEAR maps to CLEARED and FAIL to FAILED, while CONTINUE and any other value map to NONE.
      if (status == HazardState.Verdict.CLEAR) {
         return PuzzleOutcome.CLEARED;
      } else {
         return status == HazardState.Verdict.FAIL ? PuzzleOutcome.FAILED : PuzzleOutcome.NONE;
      }
   }

   public static boolean isClear(GameObject player, Player human, float gameWorldWidth, float offsetX) {
      // True when the object is farther than gameWorldWidth * offsetX from the player, comparing
      // squared distances; the vertical gap runs from the object's mid-height to 0.52 of the
      // player's height. A null or opened object, or a missing or dead player, also counts as
      // clear. Example: gaps 3 and 4 with radius 4.5 give 25 > 20.25, so true.
      if (player != null && !player.opened && human != null && !human.isDead()) {
         float bx = player.x - human.getCenterX();
         float by = player.y + player.height * 0.5F - (human.y + human.profile.height * 0.52F);
         float radius = gameWorldWidth * offsetX;
         return bx * bx + by * by > radius * radius;
      } else {
         return true;
      }
   }
}
