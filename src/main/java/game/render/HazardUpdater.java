/*
 * Drives a hazard slot each frame: counts down its label tension, evaluates the puzzle through
 * HazardSlot.evaluate, and reacts to the outcome. tick closes the slot on a clear, while update
 * passes the player to onFinish instead. On a continuing or just-failed puzzle, update also fires
 * onWarn on every frame the object is out of range of the player. In either path a failure shows
 * the type's reset message with lossOffset as its tension and leaves the slot open.
 */
package game.render;

import java.util.function.Consumer;

public final class HazardUpdater {
   private final float lossOffset;
   private final float warnRadius;
   private final Runnable onWarn;
   private final Consumer<GameObject> onFinish;

   public HazardUpdater(float lossOffset, float warnRadius, Runnable onWarn, Consumer<GameObject> onFinish) {
      this.lossOffset = lossOffset;
      this.warnRadius = warnRadius;
      this.onWarn = onWarn;
      this.onFinish = onFinish;
   }

   public final void tick(HazardSlot slot, float dtReal) {
      // Unlike update, tick evaluates even a closed slot, which HazardRules turns into NONE.
      if (slot != null) {
         slot.decayTension(dtReal);
         PuzzleOutcome status = slot.evaluate(dtReal);
         if (status == PuzzleOutcome.CLEARED) {
            slot.close();
         } else if (status == PuzzleOutcome.FAILED) {
            this.fail(slot);
         }
      }
   }

   public static void finishIfIdle(HazardSlot slot, boolean anyActive) {
      // Closes an open slot only when the caller reports nothing else active.
      if (slot != null && slot.active && !anyActive) {
         slot.close();
      }
   }

   public final void update(HazardSlot slot, GameObject player, Player human, float dtReal, float warnScale) {
      if (slot != null) {
         slot.decayTension(dtReal);
         if (slot.active) {
            PuzzleOutcome status = slot.evaluate(dtReal);
            if (status == PuzzleOutcome.CLEARED) {
               if (this.onFinish != null) {
                  this.onFinish.accept(player);
               }
            } else {
               if (status == PuzzleOutcome.FAILED) {
                  this.fail(slot);
               }

               // Warn once the object is out of reach of the player.
               float limit = warnScale * this.warnRadius;
               // Same distance test as HazardRules.isClear, with radius warnScale * warnRadius; a
               // null or opened object or a missing or dead player also counts as far. Example:
               // warnScale 2 and warnRadius 3 give limit 6, so a squared distance of 40 > 36 fires
               // onWarn on this frame and on each later frame it holds.
               boolean far = player == null
                  || player.opened
                  || human == null
                  || human.isDead()
                  || (player.x - human.getCenterX()) * (player.x - human.getCenterX())
                        + (player.y + player.height * 0.5F - (human.y + human.profile.height * 0.52F))
                              * (player.y + player.height * 0.5F - (human.y + human.profile.height * 0.52F))
                     > limit * limit;
               if (far && this.onWarn != null) {
                  this.onWarn.run();
               }
            }
         }
      }
   }

   public void fail(HazardSlot slot) {
      // Only sets the failure label; the slot stays open with its puzzle, and the label fades
      // through decayTension.
      slot.setLabel(HazardRules.messageFor(slot.type), this.lossOffset);
   }
}
