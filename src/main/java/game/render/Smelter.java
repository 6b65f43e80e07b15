/*
 * Runs one frame of a furnace that turns the stack in slot 0 into a resolved output in slot 2,
 * burning fuel seconds that a Loader refills. Slot 1 is read as the fuel stack. The frame's time
 * is spent in fuel-sized chunks. Each chunk burns fuel and adds the same amount to smelt progress,
 * and each full step of progress moves one item from input to output. Callbacks decide what an ore
 * becomes, how long it takes, whether the output accepts it and whether fuel loads. The Result
 * reports whether anything burned and whether fuel sits unused.
 */
package game.render;

public final class Smelter {

    private Smelter() {
    }

    @FunctionalInterface
    public interface Updater {
        void update(GameObject smelter, float dt);
    }

    @FunctionalInterface
    public interface Ensurer {
        void ensure(GameObject smelter);
    }

    @FunctionalInterface
    public interface Loader {
        boolean load(GameObject smelter);
    }

    @FunctionalInterface
    public interface SmeltCheck {
        boolean canSmeltNow(GameObject smelter);
    }

    @FunctionalInterface
    public interface AcceptCheck {
        boolean canAccept(ItemStack output, Item target);
    }

    @FunctionalInterface
    public interface Resolver {
        Item resolve(Item oreType);
    }

    @FunctionalInterface
    public interface SecondsResolver {
        float resolveSeconds(Item oreType);
    }

    /**
     * Immutable pair returned from every path of tickSmelter.
     */
    public static final class Result {
        public final boolean active;
        public final boolean needsFuel;

        public Result(boolean active, boolean needsFuel) {
            this.active = active;
            this.needsFuel = needsFuel;
        }
    }

    public static Result tickSmelter(GameObject smelter,
                                     float dt,
                                     int smelterKind,
                                     int coalKind,
                                     int ingotKind,
                                     int invType,
                                     float smelterOn,
                                     float smelterOff,
                                     Updater updater,
                                     Ensurer ensurer,
                                     Loader loader,
                                     SmeltCheck smeltCheck,
                                     AcceptCheck acceptCheck,
                                     Resolver resolver,
                                     SecondsResolver secondsResolver) {
        // A missing callback yields an inactive result without calling anything or changing the
        // smelter.
        if (smelter == null || updater == null || ensurer == null || loader == null
                || smeltCheck == null || acceptCheck == null || resolver == null || secondsResolver == null) {
            return new Result(false, false);
        }

        updater.update(smelter, dt);
        ensurer.ensure(smelter);

        // Fewer than three slots resets all meters and reports idle.
        if (smelter.slots == null || smelter.slots.length < 3) {
            smelter.active = false;
            smelter.smeltProgress = 0f;
            smelter.fuelLeft = 0f;
            smelter.burnRate = 0f;
            return new Result(false, false);
        }

        ItemStack in = smelter.slots[0];
        ItemStack out = smelter.slots[2];
        Item to = (in != null && !in.isEmpty()) ? resolver.resolve(in.type) : null;
        // With nothing to smelt, or an output that cannot take the result, the smelter idles.
        // needsFuel is read before the idle burn, so it stays true even if that burn empties the
        // tank.
        if (to == null || !acceptCheck.canAccept(out, to)) {
            boolean needsFuel = smelter.fuelLeft > 0f;
            // An idle smelter slowly burns down its stored fuel.
            burnFuel(smelter, dt, 0.18f);
            smelter.active = false;
            // Progress toward the current item is lost when the smelter idles.
            smelter.smeltProgress = 0f;
            return new Result(false, needsFuel || smelter.fuelLeft > 0f);
        }

        // A negative dt counts as zero, so the loop does not run.
        float remaining = Math.max(0f, dt);
        boolean producedThisTick = false;

        while (remaining > 0f) {
            // Re-check each loop because output may become full mid-tick.
            in = smelter.slots[0];
            out = smelter.slots[2];
            to = (in != null && !in.isEmpty()) ? resolver.resolve(in.type) : null;
            if (to == null || !acceptCheck.canAccept(out, to)) {
                smelter.active = false;
                smelter.smeltProgress = 0f;
                break;
            }

            // Fuel reloads only when empty. If the loader fails, the loop stops and any progress
            // made is kept.
            if (smelter.fuelLeft <= 0f) {
                smelter.fuelLeft = 0f;
                if (!loader.load(smelter)) {
                    smelter.active = false;
                    break;
                }
            }

            // Each chunk is the smaller of the time left and the fuel left. dt 0.5 with 0.2 fuel
            // burns 0.2 now and, after a reload, 0.3 in the next pass.
            float burnDt = Math.min(remaining, smelter.fuelLeft);
            if (burnDt <= 0f) {
                smelter.active = false;
                break;
            }

            producedThisTick = true;

            smelter.fuelLeft -= burnDt;
            remaining -= burnDt;
            // Progress advances one-for-one with fuel burned, so one item costs its step seconds
            // of fuel.
            smelter.smeltProgress += burnDt;

            final float baseSeconds = 2.2f;
            // Step time comes from secondsResolver, defaulting to 2.2 seconds for empty input or a
            // non-positive answer.
            float baseNeeded = getStepSeconds(secondsResolver, in, baseSeconds);
            // One chunk can finish several items when progress covers several steps. Input and
            // output are re-read each time because the previous item may have emptied the input or
            // filled the output.
            while (smelter.smeltProgress >= baseNeeded) {
                in = smelter.slots[0];
                out = smelter.slots[2];
                to = (in != null && !in.isEmpty()) ? resolver.resolve(in.type) : null;
                // Stopping here also sets remaining to 0, which ends the outer loop for this tick.
                if (to == null || !acceptCheck.canAccept(out, to)) {
                    smelter.active = false;
                    smelter.smeltProgress = 0f;
                    remaining = 0f;
                    break;
                }

                // Recomputed because the input stack, and so the ore type, may have changed.
                baseNeeded = getStepSeconds(secondsResolver, in, baseSeconds);

                // Overshoot carries over: progress 2.5 with a 2.2 step leaves 0.3 toward the next
                // item.
                smelter.smeltProgress -= baseNeeded;
                if (smelter.smeltProgress < 0f) {
                    smelter.smeltProgress = 0f;
                }

                ItemStack fuelStack = smelter.slots[1];

                // This consumes one input item; a stack emptied by it is replaced with null.
                in.removeCount(1);
                if (in.isEmpty()) {
                    smelter.slots[0] = null;
                }

                // An empty output gets a new one-item stack of the resolved type. Otherwise the
                // existing stack grows by one, as canAccept allowed.
                if (out == null || out.isEmpty()) {
                    smelter.slots[2] = new ItemStack(to, 1);
                } else {
                    out.addCount(1);
                }

                // With no input left, leftover progress is discarded rather than kept for the next
                // input added.
                if (smelter.slots[0] == null || smelter.slots[0].isEmpty()) {
                    if (smelter.smeltProgress > 0f) {
                        smelter.smeltProgress = 0f;
                    }
                }

                if (fuelStack != null) {
                    fuelStack.isEmpty();
                }
            }

            // burnRate is zeroed only when the fuel is spent and the fuel slot is empty.
            if (smelter.fuelLeft <= 0f) {
                smelter.fuelLeft = 0f;
                if (smelter.slots[1] == null || smelter.slots[1].isEmpty()) {
                    smelter.burnRate = 0f;
                }
            }

            // Stop this tick once no more work can be done and the fuel is spent.
            if (!smeltCheck.canSmeltNow(smelter) && smelter.fuelLeft <= 0f) {
                break;
            }
        }

        // A tick that burned nothing, with no fuel left and no smelting possible, reports fully
        // idle.
        if (!producedThisTick) {
            if (smelter.fuelLeft <= 0f && !smeltCheck.canSmeltNow(smelter)) {
                smelter.active = false;
                return new Result(false, false);
            }
        }

        // Clamp the meters.
        if (smelter.smeltProgress < 0f) {
            smelter.smeltProgress = 0f;
        }
        if (smelter.fuelLeft < 0f) {
            smelter.fuelLeft = 0f;
        }
        if (smelter.burnRate < 0f) {
            smelter.burnRate = 0f;
        }

        // needsFuel is true only when nothing burned this tick yet fuel remains.
        boolean needsFuel = !producedThisTick && smelter.fuelLeft > 0f;

        smelter.active = producedThisTick;
        return new Result(producedThisTick, needsFuel);
    }

    // ---- Helpers ----

    public static float getStepSeconds(SecondsResolver secondsResolver, ItemStack in, float base) {
        // Falls back to base for empty or typeless input, and for a zero or negative answer from
        // the resolver.
        if (in == null || in.isEmpty()) {
            return base;
        }
        if (in.type == null) {
            return base;
        }
        float seconds = secondsResolver.resolveSeconds(in.type);
        return (seconds <= 0f) ? base : seconds;
    }

    /**
     * Drains fuel at burnRate per second and zeroes burnRate when the tank empties; non-positive
     * inputs do nothing. At the idle path's 0.18, one second of fuel lasts about 5.6 seconds.
     */
    private static void burnFuel(GameObject smelter, float dt, float burnRate) {
        if (smelter == null || dt <= 0f || burnRate <= 0f || smelter.fuelLeft <= 0f) {
            return;
        }
        float used = dt * burnRate;
        if (used <= 0f) {
            return;
        }
        smelter.fuelLeft = Math.max(0f, smelter.fuelLeft - used);
        if (smelter.fuelLeft <= 0f) {
            smelter.fuelLeft = 0f;
            smelter.burnRate = 0f;
        }
    }
}
