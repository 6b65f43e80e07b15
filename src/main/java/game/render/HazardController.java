/*
 * Routes pointer events on a hazard slot to a HazardDispatcher, passing the on-screen region from
 * a HazardPainter, the current GameObject from a supplier and, for taps, a seed. Taps and swipes
 * resolve at once when a slot and dispatcher exist, and report whether they were forwarded.
 * Release and flip resolve only when HazardSlot.updateCooldown reports that a held press just
 * ended, so they must be called every frame with the current press state. A missing painter gives
 * a null region, a missing player supplier a null player, and a missing seed supplier a seed of 0.
 */
package game.render;

import java.util.function.LongSupplier;
import java.util.function.Supplier;

public final class HazardController {
   private final HazardPainter regions;
   public final HazardDispatcher handler;
   private final Supplier<GameObject> playerSupplier;
   public final LongSupplier seedSupplier;

   public HazardController(HazardPainter regions, HazardDispatcher handler, Supplier<GameObject> playerSupplier, LongSupplier seedSupplier) {
      this.regions = regions;
      this.handler = handler;
      this.playerSupplier = playerSupplier;
      this.seedSupplier = seedSupplier;
   }

   /**
    * Returns true when the event was forwarded and false when the slot or dispatcher is null; the
    * seed supplier is read once for each forwarded tap.
    */
   public final boolean handleTap(HazardSlot slot, int chestX, int chestY, boolean downInside, float gameWorldWidth, float offsetX) {
      if (slot != null && this.handler != null) {
         this.handler
            .resolveWithSeed(
               chestX,
               chestY,
               downInside,
               this.regionFor(slot, gameWorldWidth, offsetX),
               this.getPlayer(),
               slot,
               this.seedSupplier == null ? 0L : this.seedSupplier.getAsLong()
            );
         return true;
      } else {
         return false;
      }
   }

   public final void handleRelease(HazardSlot slot, int chestX, int chestY, boolean downInside, float gameWorldWidth, float offsetX) {
      // Resolves only on the call where updateCooldown turns a held press into a release: with a
      // live slot, calls with downInside true, true, false resolve once, on the third call; a slot
      // that is not live clears the cooldown and never resolves.
      boolean liveDrag = isLive(slot);
      if (slot != null && slot.updateCooldown(liveDrag, downInside)) {
         this.handler.resolveAt(chestX, chestY, this.regionFor(slot, gameWorldWidth, offsetX), this.getPlayer(), slot);
      }
   }

   public final boolean handleSwipe(HazardSlot slot, int chestX, int chestY, boolean swipeIsUp, float gameWorldWidth, float offsetX) {
      if (slot != null && this.handler != null) {
         this.handler
            .resolveRelease(chestX, chestY, swipeIsUp, this.regionFor(slot, gameWorldWidth, offsetX), slot);
         return true;
      } else {
         return false;
      }
   }

   public final void handleFlip(HazardSlot slot, boolean downInside, int chestX, int chestY, boolean downOutside, float gameWorldWidth, float offsetX) {
      // Here downInside is part of the hold condition and downOutside is the press flag, so
      // resolveHold runs once when downOutside drops after being true while the slot was live and
      // the press inside.
      boolean liveDrag = downInside && isLive(slot);
      if (slot != null && slot.updateCooldown(liveDrag, downOutside)) {
         this.handler.resolveHold(chestX, chestY, this.regionFor(slot, gameWorldWidth, offsetX), slot);
      }
   }

   public ScreenLayout2.GameLayout regionFor(HazardSlot slot, float gameWorldWidth, float offsetX) {
      return this.regions == null ? null : this.regions.regionFor(slot, gameWorldWidth, offsetX);
   }

   public final boolean hitTest(HazardSlot slot, int x, int y, float gameWorldWidth, float offsetX) {
      // A null region, from a missing painter or a null or closed slot, counts as a miss.
      ScreenLayout2.GameLayout region = this.regionFor(slot, gameWorldWidth, offsetX);
      return region != null && region.contains(x, y);
   }

   public static boolean isLive(HazardSlot slot) {
      // Only an open slot of type 5 counts as live, and only live slots let release and flip
      // handling resolve.
      return slot != null && slot.active && slot.type == 5;
   }

   public GameObject getPlayer() {
      return this.playerSupplier == null ? null : this.playerSupplier.get();
   }
}
