/*
 * Holds one hazard puzzle: whether it is open, its type, tier, count, bonus and kinds from
 * DoorMinigameLogic.generate, the hits scored, and a label shown while its tension stays above
 * zero. open seeds a new puzzle, and applyEvent folds an action result into the state and reports
 * a SlotResult. decayTension counts the label down, and close and reset return to idle, with reset
 * also restoring the kinds given at construction. Most fields are public or package-visible, so
 * the dispatcher, painter, updater and rules read them directly.
 */
package game.render;

public final class HazardSlot {
   private static long lastId = -1L;
   private final int[] initialKinds;
   public boolean active;
   public long startTime;
   public int type;
   public int tier;
   public int count;
   public int[] kinds;
   public int bonus;
   int hits;
   String label;
   float tension;
   private boolean cooling;
   private long time;

   public HazardSlot(int... initialKinds) {
      // The array is cloned here and again on each reset, so changes to kinds never reach
      // initialKinds or the caller's array.
      this.initialKinds = (int[])initialKinds.clone();
      this.reset();
   }

   public final void reset() {
      this.active = false;
      this.startTime = -1L;
      this.type = 0;
      this.tier = 0;
      this.count = 0;
      this.kinds = (int[])this.initialKinds.clone();
      this.bonus = 0;
      this.hits = 0;
      this.label = "";
      this.tension = 0.0F;
      this.cooling = false;
      this.time = 0L;
   }

   public final void open(long seed, int chosenType, long now) {
      this.active = true;
      this.startTime = seed;
      // floorMod keeps the requested type in 0..12 even for negative input (-1 becomes 12) before
      // generate may replace it; startTime records seed, while generate is seeded with now, which
      // is also kept for later resets.
      this.type = Math.floorMod(chosenType, 13);
      this.time = now;
      this.hits = 0;
      this.label = "";
      this.tension = 0.0F;
      this.cooling = false;
      this.applyState(now);
   }

   public final void close() {
      // Unlike reset, close keeps type, tier, count, kinds and bonus, so the last puzzle data
      // stays readable after closing.
      this.active = false;
      this.startTime = -1L;
      this.hits = 0;
      this.label = "";
      this.tension = 0.0F;
      this.cooling = false;
   }

   private void applyState(long seed) {
      this.time = seed;
      // generate may change the type and may hand back a new kinds array; a null array keeps the
      // current one.
      DoorMinigameLogic.PuzzleState state = DoorMinigameLogic.generate(this.type, seed, this.kinds);
      this.type = state.kind;
      this.tier = state.slot;
      this.count = state.value;
      this.bonus = state.extra;
      if (state.state != null) {
         this.kinds = state.state;
      }

      this.cooling = false;
   }

   private void resetAt(float tension) {
      // Regenerates from the seed last applied, which open and resetWith store in time.
      this.resetWith(this.time, tension);
   }

   public final void resetWith(long seed, float tension) {
      // applyState also stores this seed in time, so a later resetAt regenerates from it; hits go
      // back to zero and the label shows "RESET" with the given tension.
      this.applyState(seed);
      this.hits = 0;
      this.setLabel("RESET", tension);
   }

   public final void decayTension(float dtReal) {
      this.tension = HazardRules.decay(this.tension, dtReal);
      if (HazardRules.isExpired(this.tension)) {
         this.label = "";
      }
   }

   public final PuzzleOutcome evaluate(float dtReal) {
      return HazardRules.evaluate(this.active, this.type, this.kinds, dtReal);
   }

   public final SlotResult applyEvent(DoorMinigameLogic.ActionResult result, float tension) {
      if (result == null) {
         // Order matters: close wins over reset, and a result with no hits changes nothing even if
         // marked cleared. handled marks the close button, solved the reset button, amount the
         // hits of a move and changed a move that cleared the puzzle.
         return SlotResult.NONE;
      } else if (result.handled) {
         return SlotResult.CLOSE;
      } else if (result.solved) {
         this.resetAt(tension);
         return SlotResult.RESET;
      } else if (result.amount <= 0) {
         return SlotResult.NONE;
      } else {
         // count takes the result's value and hits accumulate its amount, so hits 2 with amount 3
         // become 5.
         this.count = result.value;
         this.hits += result.amount;
         if (result.changed) {
            this.setLabel("CLEARED", tension);
            return SlotResult.CLEARED;
         } else {
            // An empty or null message leaves any earlier label and its tension in place.
            if (result.message != null && !result.message.isEmpty()) {
               this.setLabel(result.message, tension);
            }

            return SlotResult.NONE;
         }
      }
   }

   // Returns true once when the press ends while held.
   public final boolean updateCooldown(boolean held, boolean pressed) {
      if (!held) {
         this.cooling = false;
         return false;
      } else {
         // cooling remembers whether the previous held call was pressed: held calls with pressed
         // true, true, false return false, false, true, and a further false returns false; an
         // unheld call clears this memory, so it cannot fire afterward.
         boolean released = !pressed && this.cooling;
         this.cooling = pressed;
         return released;
      }
   }

   public final void setLabel(String label, float tension) {
      // A null label becomes empty, and a negative tension is clamped to zero, which decayTension
      // then treats as expired.
      this.label = label == null ? "" : label;
      this.tension = Math.max(0.0F, tension);
   }

   public final boolean isOpen() {
      return this.active;
   }

   public final long getStartTime() {
      return this.startTime;
   }

   public final int type() {
      return this.type;
   }

   public final int getTier() {
      return this.tier;
   }

   public final int getCount() {
      return this.count;
   }

   public final int[] getKinds() {
      // Returns the slot's own array; HazardState advances it in place on each evaluation of a
      // type 9 puzzle.
      return this.kinds;
   }

   public final int getBonus() {
      return this.bonus;
   }

   public final int getHits() {
      return this.hits;
   }

   public final String getLabel() {
      return this.label;
   }

   public final float getTension() {
      return this.tension;
   }

   public static enum SlotResult {
      NONE,
      CLOSE,
      RESET,
      CLEARED;
   }
}
