/*
 * Applies tile hazards to one live vehicle. It first ticks down three cooldown timers, then
 * samples the hazard tiles under the vehicle on a per-vehicle staggered cadence, then reports each
 * present hazard to the listener in a fixed priority order. Electricity and fire share hitTimer,
 * acid and cactus share knockback, and the fluids and gas share fadeTimer, so each timer gates its
 * own group of hazards. The caller passes a scratch tally that sample fills, so the public
 * overload allocates nothing per call.
 */
package game.render;

public final class HazardDamage {
    private HazardDamage() {}

    public interface HazardListener {
        void onHazardDamage(GameObject target, int damage, float sourceX, float sourceY, String source);
    }

    /**
     * Convenience overload that allocates a fresh tally on every call.
     */
    private static void applyHazard(HazardSystem.HazardWorld world, GameObject vehicle, float dt, long tick, int cadence, float hitCooldown, float burnCooldown, float contactCooldown, float fluidCooldown, HazardListener listener) {
        applyHazard(world, vehicle, dt, tick, cadence, hitCooldown, burnCooldown, contactCooldown, fluidCooldown, listener, new HazardTally());
    }

    public static void applyHazard(HazardSystem.HazardWorld world, GameObject vehicle, float dt, long tick, int cadence, float hitCooldown, float burnCooldown, float contactCooldown, float fluidCooldown, HazardListener listener, HazardTally scratch) {
        if (world == null || listener == null || scratch == null || vehicle == null || vehicle.kind != EntityType.VEHICLE || !vehicle.active || vehicle.health <= 0) return;
        final GameObject vehicleRef = vehicle;
        // Timers only count down for positive dt and never drop below zero; they tick even on
        // frames where sampling is skipped.
        if (dt > 0f) {
            vehicleRef.hitTimer = Math.max(0f, vehicleRef.hitTimer - dt);
            vehicleRef.knockback = Math.max(0f, vehicleRef.knockback - dt);
            vehicleRef.fadeTimer = Math.max(0f, vehicleRef.fadeTimer - dt);
        }
        // Returns early only when all three cooldowns are running at once, because then no hazard
        // group could fire.
        if (vehicleRef.hitTimer > 0f && vehicleRef.knockback > 0f && vehicleRef.fadeTimer > 0f) return;

        // Spread sampling over ticks by offsetting each vehicle with its id.
        int safeCadence = Math.max(1, cadence);
        // Example: with cadence 4 and id 6 the phase is 2, so sampling happens on ticks 2, 6, 10
        // and so on. floorMod keeps negative ids in range, and a cadence below 1 becomes 1, which
        // samples every tick.
        int phase = Math.floorMod(vehicleRef.id, safeCadence);
        if (Math.floorMod(tick + phase, safeCadence) != 0) return;

        HazardSystem.sample(world, vehicleRef.x, vehicleRef.y, vehicleRef.width, vehicleRef.height, scratch);
        // No tiles sampled means nothing to apply; the cooldowns have still been ticked above.
        if (scratch.totalTiles <= 0) return;
        HazardTally hazards = scratch;
        HazardListener activeListener = listener;
        float sourceX = vehicleRef.x;
        // Every damage report uses the vehicle's x and a point 52% of its height above its y.
        float sourceY = vehicleRef.y + vehicleRef.height * 0.52f;

        // Electricity is checked before fire. Because electricity sets hitTimer, fire is skipped
        // on the same sample unless hitCooldown is zero or less.
        if (hazards.hasElectricity() && vehicleRef.hitTimer <= 0f) {
            activeListener.onHazardDamage(vehicleRef, hazards.electricDamage(), sourceX, sourceY, "electric shock");
            vehicleRef.hitTimer = hitCooldown;
            // Health is read back after each listener call, so a listener that lowers health to
            // zero stops any later hazards.
            if (vehicleRef.health <= 0) return;
        }
        if (hazards.hasFire() && vehicleRef.hitTimer <= 0f) {
            activeListener.onHazardDamage(vehicleRef, hazards.fireDamage(), sourceX, sourceY, hazards.burnSourceName().toLowerCase());
            vehicleRef.hitTimer = burnCooldown;
            if (vehicleRef.health <= 0) return;
        }
        if (hazards.hasAcid() && vehicleRef.knockback <= 0f) {
            activeListener.onHazardDamage(vehicleRef, hazards.acidDamage(), sourceX, sourceY, hazards.acidName().toLowerCase());
            vehicleRef.knockback = contactCooldown;
            if (vehicleRef.health <= 0) return;
        }
        if (hazards.hasCactus() && vehicleRef.knockback <= 0f) {
            activeListener.onHazardDamage(vehicleRef, hazards.cactusDamage(), sourceX, sourceY, "cactus thorns");
            // Cactus uses 75% of the contact cooldown, with a floor of 0.08. For example, 0.4
            // gives 0.3 and 0.1 gives 0.08.
            vehicleRef.knockback = Math.max(0.08f, contactCooldown * 0.75f);
            if (vehicleRef.health <= 0) return;
        }
        // Neurotoxin and radiation together make one hit: the damage is the larger of the two and
        // at least 1. The radioactive name wins when both are present.
        if ((hazards.hasNeurotoxin() || hazards.hasRadioactive()) && vehicleRef.fadeTimer <= 0f) {
            int damage = Math.max(hazards.neurotoxinDamage(), hazards.radiationDamage());
            String name = hazards.hasRadioactive() ? "radioactive sludge" : "neurotoxin fluid";
            activeListener.onHazardDamage(vehicleRef, Math.max(1, damage), sourceX, sourceY, name);
            vehicleRef.fadeTimer = fluidCooldown;
            if (vehicleRef.health <= 0) return;
        }
        // Gas shares fadeTimer with the fluids, so it is skipped on a sample where a fluid hit
        // just set a positive fluidCooldown.
        if (hazards.hasGas() && vehicleRef.fadeTimer <= 0f) {
            activeListener.onHazardDamage(vehicleRef, hazards.gasDamage(), sourceX, sourceY, "ground gas");
            vehicleRef.fadeTimer = fluidCooldown;
        }
    }
}
