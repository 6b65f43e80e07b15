/*
 * Turns a tap, hold or release on a slot into a DoorMinigameLogic.ActionResult, applies it to the
 * HazardSlot, and maps the resulting SlotResult onto callbacks: onFail for a failure or a missing
 * slot or player on the seeded path, onClear with the player when a move clears the puzzle,
 * onReset on the hold and release paths. The two resolveWithHitbox paths use the configured hit
 * box size, while resolveAt and resolveHold use the plain resolve. hitPadding is handed to the
 * slot as the tension of any label the result sets, and a null callback is skipped.
 */
package game.render;

import java.util.function.Consumer;

public final class HazardDispatcher {
   public final float hitWidth;
   public final float hitHeight;
   public final float hitPadding;
   public final long seedMask;
   public final Runnable onFail;
   private final Consumer<GameObject> onClear;
   final Runnable onReset;

   public HazardDispatcher(
      float hitWidth, float hitHeight, float hitPadding, long seedMask, Runnable onFail, Consumer<GameObject> onClear, Runnable onReset
   ) {
      this.hitWidth = hitWidth;
      this.hitHeight = hitHeight;
      this.hitPadding = hitPadding;
      this.seedMask = seedMask;
      this.onFail = onFail;
      this.onClear = onClear;
      this.onReset = onReset;
   }

   public final void resolveWithSeed(
      int screenX,
      int screenY,
      boolean touched,
      ScreenLayout2.GameLayout region,
      GameObject player,
      HazardSlot slot,
      long seed
   ) {
      // A missing slot or player counts as a failure and fires onFail.
      if (slot != null && player != null) {
         DoorMinigameLogic.ActionResult r = DoorMinigameLogic.resolveWithHitbox(
            slot.type,
            screenX,
            screenY,
            touched,
            region,
            slot.count,
            slot.tier,
            slot.bonus,
            slot.kinds,
            this.hitWidth,
            this.hitHeight
         );
         if (r.solved) {
            // A solved result reseeds the slot here instead of through applyResult, hashing the
            // tap seed XOR seedMask with the player's id and depth, so the new puzzle depends on
            // both the tap and the player.
            slot.resetWith(Hashing.hash(seed ^ this.seedMask, player.id, player.depth), this.hitPadding);
         } else {
            this.applyResult(r, player, slot);
         }
      } else {
         runIfPresent(this.onFail);
      }
   }

   public final void resolveAt(int screenX, int screenY, ScreenLayout2.GameLayout region, GameObject player, HazardSlot slot) {
      // Unlike resolveWithSeed, a null slot or player is ignored without any callback.
      if (slot != null && player != null) {
         DoorMinigameLogic.ActionResult r = DoorMinigameLogic.resolve(slot.type, screenX, screenY, region, slot.count, slot.kinds);
         this.applyResult(r, player, slot);
      }
   }

   public final void resolveHold(int screenX, int screenY, ScreenLayout2.GameLayout region, HazardSlot slot) {
      if (slot != null) {
         DoorMinigameLogic.ActionResult r = DoorMinigameLogic.resolve(slot.type, screenX, screenY, region, slot.count, slot.kinds);
         // Only CLEARED fires onReset on this path; CLOSE, RESET and NONE fire nothing.
         if (slot.applyEvent(r, this.hitPadding) == HazardSlot.SlotResult.CLEARED) {
            runIfPresent(this.onReset);
         }
      }
   }

   public final void resolveRelease(
      int screenX, int screenY, boolean touched, ScreenLayout2.GameLayout region, HazardSlot slot
   ) {
      if (slot != null) {
         DoorMinigameLogic.ActionResult r = DoorMinigameLogic.resolveWithHitbox(
            slot.type, screenX, screenY, touched, region, slot.count, slot.tier, slot.bonus, slot.kinds, this.hitWidth, this.hitHeight
         );
         HazardSlot.SlotResult result = slot.applyEvent(r, this.hitPadding);
         // On release a close and a clear are treated alike: both fire onReset, and neither fires
         // onFail or onClear.
         if (result == HazardSlot.SlotResult.CLOSE || result == HazardSlot.SlotResult.CLEARED) {
            runIfPresent(this.onReset);
         }
      }
   }

   public void applyResult(DoorMinigameLogic.ActionResult result, GameObject player, HazardSlot slot) {
      // CLOSE fires onFail and CLEARED hands the player to onClear; RESET and NONE fire nothing,
      // because applyEvent has already updated the slot.
      HazardSlot.SlotResult outcome = slot.applyEvent(result, this.hitPadding);
      if (outcome == HazardSlot.SlotResult.CLOSE) {
         runIfPresent(this.onFail);
      } else if (outcome == HazardSlot.SlotResult.CLEARED && this.onClear != null) {
         this.onClear.accept(player);
      }
   }

   public static void runIfPresent(Runnable action) {
      if (action != null) {
         action.run();
      }
   }
}
