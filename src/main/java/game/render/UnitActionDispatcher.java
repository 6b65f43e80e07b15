/*
 * Runs one frame of a controlled vehicle's special actions. The handler is prepared every frame.
 * Then, while button 4 or 5 is held and the interface is not capturing input, a routine is chosen
 * by vehicle type. Each routine loops on the shared ammo.tertiary value: it acts only while that
 * value is at or below zero and adds an amount to it after each action. With button 4 held, a
 * large debt can yield several actions in one call; with only button 5 held, at most one. The
 * handler performs every side effect, and this class decides only order and repetition.
 */
package game.render;

public final class UnitActionDispatcher {
    private UnitActionDispatcher() {
    }

    public interface UnitActionHandler {
        void beginFrame();

        void clearPending();

        void updateAim(float delta, WeaponType action, boolean requireFacingAlignment);

        void advanceTime(float delta);

        void setUnit(GameObject unit);

        boolean isInterrupted();

        boolean hasAbility(GameObject unit, int abilityId);

        boolean isInRange(GameObject unit, float range);

        void finishOrder(GameObject unit, boolean resetState);

        void selectUnit(GameObject unit);

        void commandPrimary(GameObject unit, int targetX, int targetY);

        void commandSecondary(GameObject unit, int targetX, int targetY);

        void commandTertiary(GameObject unit, int targetX, int targetY);

        void applyCooldown(GameObject unit, float seconds);
    }

    /**
     * Range, interval and recovery values for each vehicle routine. The hover tank uses the plain
     * hover values, and every unmatched vehicle type uses the A-suffixed ones. Both share
     * hoverAbilityId.
     */
    public static final class UnitActionTuning {
        public final float drillRange;
        public final float drillInterval;
        public final float drillRecover;
        public final int mechAbilityId;
        public final float mechRange;
        public final float mechInterval;
        public final int hoverAbilityId;
        public final float hoverRangeA;
        public final float hoverIntervalA;
        public final float hoverRecoverA;
        public final float hoverRange;
        public final float hoverInterval;
        public final float hoverRecover;
        public final float podRange;
        public final float podInterval;
        public final float podRecover;

        public UnitActionTuning(float drillRange,
                                float drillInterval,
                                float drillRecover,
                                int mechAbilityId,
                                float mechRange,
                                float mechInterval,
                                int hoverAbilityId,
                                float hoverRangeA,
                                float hoverIntervalA,
                                float hoverRecoverA,
                                float hoverRange,
                                float hoverInterval,
                                float hoverRecover,
                                float podRange,
                                float podInterval,
                                float podRecover) {
            this.drillRange = drillRange;
            this.drillInterval = drillInterval;
            this.drillRecover = drillRecover;
            this.mechAbilityId = mechAbilityId;
            this.mechRange = mechRange;
            this.mechInterval = mechInterval;
            this.hoverAbilityId = hoverAbilityId;
            this.hoverRangeA = hoverRangeA;
            this.hoverIntervalA = hoverIntervalA;
            this.hoverRecoverA = hoverRecoverA;
            this.hoverRange = hoverRange;
            this.hoverInterval = hoverInterval;
            this.hoverRecover = hoverRecover;
            this.podRange = podRange;
            this.podInterval = podInterval;
            this.podRecover = podRecover;
        }
    }

    public static void dispatchUnitAction(float delta,
                                          GameObject unit,
                                          int worldMouseX,
                                          int worldMouseY,
                                          boolean interfaceCaptured,
                                          boolean button4Held,
                                          boolean button5Held,
                                          AmmoCounts ammo,
                                          UnitActionTuning tuning,
                                          UnitActionHandler handler) {
        // Missing ammo, tuning or handler skips the whole frame, including the handler setup
        // below.
        if (ammo == null || tuning == null || handler == null) {
            return;
        }
        // Setup runs every frame before any button check, so aim, time and the current unit
        // advance even when nothing is pressed. The aim update uses NONE with no facing
        // requirement.
        handler.beginFrame();
        handler.clearPending();
        handler.updateAim(delta, WeaponType.NONE, false);
        handler.advanceTime(delta);
        handler.setUnit(unit);
        // An interrupted handler ends the frame after setup. The loops below also check this again
        // before each action.
        if (handler.isInterrupted()) {
            return;
        }
        // Routines run only with button 4 or 5 held, a unit present and the interface not
        // capturing input.
        if (interfaceCaptured || unit == null || !(button4Held || button5Held)) {
            return;
        }

        // The vehicle type is looked up from the unit's depth field. Types not matched below fall
        // through to the hover routine with the A tuning values.
        VehicleType vehicleType = VehicleTypes.typeOf(unit.depth);
        if (vehicleType == VehicleType.EARTHDRILL) {
            runEarthDrill(unit, button4Held, button5Held, ammo, tuning, handler);
            return;
        }
        if (vehicleType == VehicleType.MECH) {
            runMech(unit, worldMouseX, worldMouseY, button4Held, button5Held, ammo, tuning, handler);
            return;
        }
        if (vehicleType == VehicleType.HOVER_TANK) {
            runHoverTank(unit, worldMouseX, worldMouseY, button4Held, button5Held, ammo,
                    tuning.hoverAbilityId, tuning.hoverRange, tuning.hoverInterval, tuning.hoverRecover, handler);
            return;
        }
        if (vehicleType == VehicleType.SUBMARINE_POD) {
            runSubmarinePod(unit, worldMouseX, worldMouseY, button4Held, button5Held, ammo, tuning, handler);
            return;
        }
        runHoverTank(unit, worldMouseX, worldMouseY, button4Held, button5Held, ammo,
                tuning.hoverAbilityId, tuning.hoverRangeA, tuning.hoverIntervalA, tuning.hoverRecoverA, handler);
    }

    /**
     * Drill actions need no ability check. While the timer allows and the unit is in range, each
     * pass selects the unit, applies drillInterval as its cooldown and adds drillRecover to the
     * timer. For example, with tertiary at -0.1 and drillRecover at 0.25, one pass brings it to
     * 0.15 and the loop stops.
     */
    private static void runEarthDrill(GameObject unit, boolean button4Held, boolean button5Held, AmmoCounts ammo, UnitActionTuning tuning, UnitActionHandler handler) {
        while (ammo.tertiary <= 0f && !handler.isInterrupted()) {
            // Leaving range ends the loop. The order is finished only when button 5 is held, and
            // then without a state reset.
            if (!handler.isInRange(unit, tuning.drillRange)) {
                tryFinishOrder(unit, button5Held, false, handler);
                break;
            }
            handler.selectUnit(unit);
            handler.applyCooldown(unit, tuning.drillInterval);
            ammo.addTertiary(tuning.drillRecover);
            // Without button 4, at most one action runs per call, however far below zero the timer
            // is.
            if (!button4Held) {
                break;
            }
        }
    }

    /**
     * Mech actions issue commandPrimary at the cursor and add mechInterval to the timer, with no
     * handler cooldown. A missing ability finishes the order with a reset, and being out of range
     * finishes it without one.
     */
    private static void runMech(GameObject unit, int worldMouseX, int worldMouseY, boolean button4Held, boolean button5Held, AmmoCounts ammo, UnitActionTuning tuning, UnitActionHandler handler) {
        while (ammo.tertiary <= 0f && !handler.isInterrupted()) {
            if (!handler.hasAbility(unit, tuning.mechAbilityId)) {
                tryFinishOrder(unit, button5Held, true, handler);
                break;
            }
            if (!handler.isInRange(unit, tuning.mechRange)) {
                tryFinishOrder(unit, button5Held, false, handler);
                break;
            }
            handler.commandPrimary(unit, worldMouseX, worldMouseY);
            ammo.addTertiary(tuning.mechInterval);
            if (!button4Held) {
                break;
            }
        }
    }

    /**
     * Shared by the hover tank and the fallback for other types, with the caller choosing which
     * range, interval and recovery set applies. Each pass fires commandSecondary at the cursor,
     * applies the interval as the unit cooldown and adds the recovery to the timer.
     */
    public static void runHoverTank(GameObject unit,
                                     int worldMouseX,
                                     int worldMouseY,
                                     boolean button4Held,
                                     boolean button5Held,
                                     AmmoCounts ammo,
                                     int hoverAbilityId,
                                     float hoverRange,
                                     float hoverInterval,
                                     float hoverRecover,
                                     UnitActionHandler handler) {
        while (ammo.tertiary <= 0f && !handler.isInterrupted()) {
            if (!handler.hasAbility(unit, hoverAbilityId)) {
                tryFinishOrder(unit, button5Held, true, handler);
                break;
            }
            if (!handler.isInRange(unit, hoverRange)) {
                tryFinishOrder(unit, button5Held, false, handler);
                break;
            }
            handler.commandSecondary(unit, worldMouseX, worldMouseY);
            handler.applyCooldown(unit, hoverInterval);
            ammo.addTertiary(hoverRecover);
            if (!button4Held) {
                break;
            }
        }
    }

    /**
     * Like the drill routine, this needs no ability. Each pass fires commandTertiary at the
     * cursor, applies podInterval as the unit cooldown and adds podRecover to the timer.
     */
    private static void runSubmarinePod(GameObject unit, int worldMouseX, int worldMouseY, boolean button4Held, boolean button5Held, AmmoCounts ammo, UnitActionTuning tuning, UnitActionHandler handler) {
        while (ammo.tertiary <= 0f && !handler.isInterrupted()) {
            if (!handler.isInRange(unit, tuning.podRange)) {
                tryFinishOrder(unit, button5Held, false, handler);
                break;
            }
            handler.commandTertiary(unit, worldMouseX, worldMouseY);
            handler.applyCooldown(unit, tuning.podInterval);
            ammo.addTertiary(tuning.podRecover);
            if (!button4Held) {
                break;
            }
        }
    }

    /**
     * Only button 5 finishes an order. abilityMissing is passed on as the handler's resetState, so
     * a missing ability resets state and leaving range does not.
     */
    public static void tryFinishOrder(GameObject unit, boolean buttonHeld, boolean abilityMissing, UnitActionHandler handler) {
        if (buttonHeld) {
            handler.finishOrder(unit, abilityMissing);
        }
    }
}
