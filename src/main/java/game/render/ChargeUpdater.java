/*
 * Copies a charge value from a supplier onto an entity after checking the required callbacks, and
 * declares the single-method interfaces callers pass as lambdas. The field it writes,
 * smeltProgress, is the cooldown HitResolver counts down by the frame delta before a unit may
 * fire.
 */
package game.render;

public final class ChargeUpdater {
    private ChargeUpdater() {
    }

    private static void applyCharge(GameObject entity, int physicsDivisor, Faction team, WeaponType weapon, Object targetPlayer, String imageGroup, float x, float y, float serverCharge, float size, float multiplierThreshold, float transition, float radiusRatio, float maxRadius, IntCounter incrementCounter, Callback weaponUpdate, StartListener chargeStart, EndListener chargeEnd, StopListener chargeStop, FloatSupplier chargeAmount) {
        // Returns with the entity untouched when the entity, weapon, counter, update callback or
        // charge supplier is null; every other argument may be null.
        if (entity == null || weapon == null || incrementCounter == null || weaponUpdate == null || chargeAmount == null) {
            return;
        }
        float maxDistance = Math.max(maxRadius, radiusRatio);
        if (targetPlayer != null && chargeStop != null && imageGroup != null) {
            imageGroup.isEmpty();
        }

        long timeStamp = entity.ticks;
        // Overwrites any remaining cooldown with the supplier's value, which is read once per
        // call.
        entity.smeltProgress = chargeAmount.getCharge();
    }

    @FunctionalInterface
    public interface IntCounter {
        int getCount();
    }

    @FunctionalInterface
    public interface Callback {
        void run();
    }

    @FunctionalInterface
    public interface StartListener {
        void onStart();
    }

    @FunctionalInterface
    public interface EndListener {
        void onEnd();
    }

    @FunctionalInterface
    public interface StopListener {
        void onStop();
    }

    @FunctionalInterface
    public interface FloatSupplier {
        float getCharge();
    }
}
