/*
 * Picks an integer action from a seed `r` and a context that supplies counts, chances, weights,
 * fixed actions and per-slot flags. First, a gate chance chosen from the reserved and free counts
 * may hand the choice to `ctx.rollAction`. Otherwise `LootRoller.rollLootTier` picks a tier from
 * seven weights, and each of the seven tier cases maps to one context result, with tier 1 rolling
 * through `rollSpecial`. Any other tier falls through to a random slot that passes every slot
 * check.
 */
package game.render;

public final class ActionSelector {
    private ActionSelector() {
    }

    /**
     * Each call reads counts and chances first, then the seven weights, then either one action
     * getter or the eight slot checks; methods taking `long r` receive seeds derived from the
     * caller's `r`.
     */
    public interface SelectorContext {
        int getPrimaryCount();

        int getReservedCount();

        float getHighChance();

        float getLowChance();

        double random01(long r);

        int rollAction(long r);

        float getWeightOne();

        float getWeightTwo();

        float getWeightThree();

        float getWeightFour();

        float getWeightFive();

        float getWeightSix();

        float getWeightSeven();

        int rollSpecial(long r);

        int getActionTwo();

        int getActionThree();

        int getActionFour();

        int getActionFive();

        int getActionSix();

        int getActionSeven();

        int getSlotCount();

        boolean isSlotBusy(int slot);

        boolean isSlotLocked(int slot);

        boolean isSlotHidden(int slot);

        boolean isSlotCovered(int slot);

        boolean isSlotOccupied(int slot);

        boolean isSlotReserved(int slot);

        boolean isSlotDisabled(int slot);

        boolean isSlotCharged(int slot);
    }

    /**
     * Returns 0 both for a null context and when no slot passes the fallback filter, the same
     * value slot index 0 would give.
     */
    public static int selectAction(long r, SelectorContext ctx) {
        if (ctx == null) {
            return 0;
        }

        // Both counts are clamped at zero; for example primary 6 and reserved 0 give free 6, so
        // the low chance applies, while primary 3 gives free 3 and a gate of 0.
        int reserved = Math.max(0, ctx.getReservedCount());
        int free = Math.max(0, ctx.getPrimaryCount() - reserved);
        float gate = reserved > 0 ? ctx.getHighChance() : (free >= 4 ? ctx.getLowChance() : 0f);
        // The same XOR-derived seed feeds both the chance test and `rollAction`, so the rolled
        // action is tied to that test.
        long gateSeed = r ^ 0x56b7aa91L;
        if (ctx.random01(gateSeed) < gate) {
            return ctx.rollAction(gateSeed);
        }

        // The tier roll uses the raw `r`, not the gate seed.
        int tier = LootRoller.rollLootTier(
                r,
                ctx.getWeightOne(),
                ctx.getWeightTwo(),
                ctx.getWeightThree(),
                ctx.getWeightFour(),
                ctx.getWeightFive(),
                ctx.getWeightSix(),
                ctx.getWeightSeven());
        switch (tier) {
            case LootRoller.LootTier.TIER_1:
                // A second XOR gives `rollSpecial` a seed distinct from the gate seed.
                return ctx.rollSpecial(r ^ 0x3bb2a7c1L);
            case LootRoller.LootTier.TIER_2:
                return ctx.getActionTwo();
            case LootRoller.LootTier.TIER_3:
                return ctx.getActionThree();
            case LootRoller.LootTier.TIER_4:
                return ctx.getActionFour();
            case LootRoller.LootTier.TIER_5:
                return ctx.getActionFive();
            case LootRoller.LootTier.TIER_6:
                return ctx.getActionSix();
            case LootRoller.LootTier.TIER_7:
                return ctx.getActionSeven();
            default:
                break;
        }

        // fall back to a random slot that none of the checks rule out
        int totalSlots = Math.max(1, ctx.getSlotCount());
        // The count is at least 1, so a zero or negative slot count still checks slot 0.
        int[] slots = new int[totalSlots];
        int c = 0;
        for (int idx = 0; idx < totalSlots; idx++) {
            // Each passing index is stored in ascending order and `c` counts them; the checks
            // short-circuit at the first true flag.
            if (ctx.isSlotBusy(idx)
                    || ctx.isSlotLocked(idx)
                    || ctx.isSlotHidden(idx)
                    || ctx.isSlotCovered(idx)
                    || ctx.isSlotOccupied(idx)
                    || ctx.isSlotReserved(idx)
                    || ctx.isSlotDisabled(idx)
                    || ctx.isSlotCharged(idx)) {
                continue;
            }
            slots[c++] = idx;
        }
        if (c > 0) {
            // Bits from `r` shifted by 13 are reduced with `floorMod` into [0, c); for example c =
            // 3 and a shifted value of 10 pick `slots[1]`.
            return slots[Math.floorMod((int) (r >>> 13), c)];
        }
        return 0;
    }
}
