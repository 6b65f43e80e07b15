/*
 * Turns a detonating projectile into a series of listener callbacks. triggerGrenade switches on
 * the projectile type and sends sound, ring, area-damage, flash, arc, impulse and particle
 * requests to an ExplosionListener. For most types it then paints scattered fire cells around the
 * impact cell through scorchArea, and thermite also runs scorchRing, a drifting column of rings
 * and fire. damageArea is a separate entry point that applies the same quadratic falloff, via
 * falloffDamage, to one DamageTarget and to every candidate it lists. Scatter offsets come from
 * Hashing.hash over seed, salt and cell, so the same inputs give the same pattern.
 */
package game.render;

import java.util.List;

public final class ExplosionEffects {
    /**
     * Acts both as the damaged object (isAlive, position, hit) and as the source of further
     * candidates (getTargets, canHit, applyDamage) that damageArea reaches through it.
     */
    public interface DamageTarget {
        boolean isAlive();
        float getX();
        float getY();
        float getHeight();
        /**
         * damageTarget only checks whether the returned value is above zero.
         */
        int hit(int amount, DeathCause type, String source);
        void onEnter();
        void onExit();

        List<GameObject> getTargets();
        boolean canHit(GameObject entity);
        void applyDamage(GameObject entity, int amount, float hitX, float hitY, float forceX, float forceY, int mask);
    }

    /**
     * Coordinates are floats for the exact blast centre (damage, flash, impulse) and rounded ints
     * for cell-based rings, arcs and particles.
     */
    public interface ExplosionListener {
        void playGrenadeSound(ProjectileType type, float x, float y);
        void addRing(int cx, int cy, int size, float potency);
        void damageArea(float x, float y, float radius, int damage, DeathCause type, String source, int mask);
        void addFlash(float x, float y);
        void addElectricArc(int x, int y, int intensity);
        void addParticleEffect(int x, int y, Material material, int intensity);
        void applyBlastImpulse(float x, float y, float radius, float power, float visualPower);
    }

    /**
     * Has the same shape as addParticleEffect, so scorchArea can take listener::addParticleEffect
     * or any other cell sink.
     */
    @FunctionalInterface
    public interface CellPainter {
        void paint(int cx, int cy, Material material, int intensity);
    }

    /**
     * Radius and damage per projectile family, read by triggerGrenade. Cluster grenade, dynamite
     * and torpedo have no entries of their own and derive theirs from the grenade and rocket
     * values.
     */
    public static final class GrenadeParams {
        public final float shrapnelRadius;
        public final int shrapnelDamage;
        public final float grenadeRadius;
        public final int grenadeDamage;
        public final float electricRadius;
        public final int electricDamage;
        public final float stunRadius;
        public final int stunDamage;
        public final float thermiteRadius;
        public final int thermiteDamage;
        public final float acidRadius;
        public final int acidDamage;
        public final float launcherRadius;
        public final int launcherDamage;
        public final float mortarRadius;
        public final int mortarDamage;
        public final float rocketRadius;
        public final int rocketDamage;
        public final float molotovRadius;
        public final int molotovDamage;
        /**
         * Passed as the intensity of addElectricArc for electric grenades.
         */
        public final int electricFireCount;
        /**
         * These three are forwarded as radius, power and visual power of applyBlastImpulse when a
         * stun grenade goes off.
         */
        public final float stunFlashRadius;
        public final float stunFlashStrength;
        public final float stunFlashFalloff;

        public GrenadeParams(float shrapnelRadius, int shrapnelDamage,
                             float grenadeRadius, int grenadeDamage,
                             float electricRadius, int electricDamage,
                             float stunRadius, int stunDamage,
                             float thermiteRadius, int thermiteDamage,
                             float acidRadius, int acidDamage,
                             float launcherRadius, int launcherDamage,
                             float mortarRadius, int mortarDamage,
                             float rocketRadius, int rocketDamage,
                             float molotovRadius, int molotovDamage,
                             int electricFireCount,
                             float stunFlashRadius, float stunFlashStrength, float stunFlashFalloff) {
            this.shrapnelRadius = shrapnelRadius;
            this.shrapnelDamage = shrapnelDamage;
            this.grenadeRadius = grenadeRadius;
            this.grenadeDamage = grenadeDamage;
            this.electricRadius = electricRadius;
            this.electricDamage = electricDamage;
            this.stunRadius = stunRadius;
            this.stunDamage = stunDamage;
            this.thermiteRadius = thermiteRadius;
            this.thermiteDamage = thermiteDamage;
            this.acidRadius = acidRadius;
            this.acidDamage = acidDamage;
            this.launcherRadius = launcherRadius;
            this.launcherDamage = launcherDamage;
            this.mortarRadius = mortarRadius;
            this.mortarDamage = mortarDamage;
            this.rocketRadius = rocketRadius;
            this.rocketDamage = rocketDamage;
            this.molotovRadius = molotovRadius;
            this.molotovDamage = molotovDamage;
            this.electricFireCount = electricFireCount;
            this.stunFlashRadius = stunFlashRadius;
            this.stunFlashStrength = stunFlashStrength;
            this.stunFlashFalloff = stunFlashFalloff;
        }
    }

    private static int baseIndex = 0;
    private static int stepIndex = 1;
    /**
     * Serves as the throwing star's tiny blast radius and also as the shrapnel grenade's ring
     * potency.
     */
    private static final float throwingStarScale = 1.05f;
    private static final int throwingStarDamage = 20;
    private static final float throwingKnifeScale = 1.15f;
    private static final int throwingKnifeDamage = 26;

    private ExplosionEffects() {
    }

    /**
     * Plays the sound first, then runs the type's effects. intensity is the number of extra scorch
     * marks, and addEffect decides whether scorchArea runs at the end. A null projectile does
     * nothing; for any real type, listener and params must be non-null.
     */
    public static void triggerGrenade(Projectile projectile,
                                      GrenadeParams params,
                                      long seed,
                                      long salt,
                                      ExplosionListener listener) {
        if (projectile == null) return;
        listener.playGrenadeSound(projectile.type, projectile.x, projectile.y);
        // Cells for rings and particles; Math.round rounds half up, so x = 3.5 gives 4 and x =
        // -3.5 gives -3.
        int cx = Math.round(projectile.x);
        int cy = Math.round(projectile.y);
        int intensity = 1;
        boolean addEffect = true;
        switch (projectile.type) {
            case SHRAPNEL_GRENADE:
                listener.addRing(cx, cy, 2, throwingStarScale);
                listener.damageArea(projectile.x, projectile.y, params.shrapnelRadius, params.shrapnelDamage, DeathCause.EXPLOSION, "shrapnel grenade", 1);
                listener.addFlash(projectile.x, projectile.y);
                listener.addParticleEffect(cx, cy + 1, Material.SMOKE, 2);
                intensity = 2;
                break;
            case CLUSTER_GRENADE:
                listener.addRing(cx, cy, 2, 0.96f);
                // Bomblets use 72% of the grenade radius and 68% of its damage, floored at 1.5 and
                // 8. With radius 5 and damage 42 that is 3.6 and round(28.56) = 29; with radius 1
                // and damage 10 the floors give 1.5 and 8.
                listener.damageArea(projectile.x, projectile.y, Math.max(1.5f, params.grenadeRadius * 0.72f), Math.max(8, Math.round(params.grenadeDamage * 0.68f)), DeathCause.EXPLOSION, "cluster grenade", 1);
                listener.addParticleEffect(cx, cy + 1, Material.SMOKE, 2);
                intensity = 1;
                break;
            case GRENADE:
                listener.addRing(cx, cy, 3, 1.1f);
                listener.damageArea(projectile.x, projectile.y, params.grenadeRadius, params.grenadeDamage, DeathCause.EXPLOSION, "Granate", 1);
                listener.addParticleEffect(cx, cy, Material.FIRE, 1);
                listener.addParticleEffect(cx, cy + 1, Material.SMOKE, 2);
                intensity = 2;
                break;
            case ELECTRIC_GRENADE:
                listener.addRing(cx, cy, 3, 1.12f);
                listener.damageArea(projectile.x, projectile.y, params.electricRadius, params.electricDamage, DeathCause.ELECTROCUTED, "electric grenade", 1);
                listener.addParticleEffect(cx, cy + 1, Material.SMOKE, 2);
                listener.addElectricArc(cx, cy, params.electricFireCount);
                intensity = 1;
                break;
            case STUN_GRENADE:
                listener.damageArea(projectile.x, projectile.y, params.stunRadius, params.stunDamage, DeathCause.EXPLOSION, "stun grenade", 1);
                // No ring: the stun effect is a blast impulse driven by the stun flash settings,
                // and scorching is skipped.
                listener.applyBlastImpulse(projectile.x, projectile.y, params.stunFlashRadius, params.stunFlashStrength, params.stunFlashFalloff);
                listener.addParticleEffect(cx, cy + 1, Material.SMOKE, 2);
                addEffect = false;
                break;
            case THERMITE_GRENADE:
                listener.addRing(cx, cy, 2, 1.02f);
                listener.damageArea(projectile.x, projectile.y, params.thermiteRadius, params.thermiteDamage, DeathCause.EXPLOSION, "thermite grenade", 1);
                // Fire stacked from cy down to cy - 3 with intensity falling 7, 6, 5, 4, and lava
                // in the two cells nearest the impact.
                listener.addParticleEffect(cx, cy, Material.FIRE, 7);
                listener.addParticleEffect(cx, cy - 1, Material.FIRE, 6);
                listener.addParticleEffect(cx, cy - 2, Material.FIRE, 5);
                listener.addParticleEffect(cx, cy - 3, Material.FIRE, 4);
                listener.addParticleEffect(cx, cy, Material.LAVA, 2);
                listener.addParticleEffect(cx, cy - 1, Material.LAVA, 1);
                listener.addParticleEffect(cx, cy + 1, Material.SMOKE, 3);
                scorchRing(cx, cy, seed, salt, listener);
                // Thirty scorch marks, far more than any other type, all of them in the small box
                // around the centre that scorchArea allows.
                intensity = 30;
                break;
            case ACID_GRENADE:
                listener.addRing(cx, cy, 2, 0.96f);
                listener.damageArea(projectile.x, projectile.y, params.acidRadius, params.acidDamage, DeathCause.ACID, "acid grenade", 1);
                listener.addParticleEffect(cx, cy, Material.ACID, 3);
                listener.addParticleEffect(cx, cy + 1, Material.SMOKE, 1);
                intensity = 1;
                break;
            case TEAR_GAS_GRENADE:
                listener.addParticleEffect(cx, cy, Material.TEAR_GAS, 6);
                listener.addParticleEffect(cx, cy + 1, Material.SMOKE, 1);
                addEffect = false;
                break;
            case MUSTARD_GAS_GRENADE:
                listener.addParticleEffect(cx, cy, Material.MUSTARD_GAS, 6);
                listener.addParticleEffect(cx, cy + 1, Material.SMOKE, 1);
                addEffect = false;
                break;
            case THROWING_STAR:
                // Thrown blades reuse the area-damage path with a fixed radius of 1.05, so only a
                // target whose aim point is closer than that takes damage. They get no visuals and
                // no scorch.
                listener.damageArea(projectile.x, projectile.y, throwingStarScale, throwingStarDamage, DeathCause.EXPLOSION, "throwing star", 1);
                addEffect = false;
                break;
            case THROWING_KNIFE:
                listener.damageArea(projectile.x, projectile.y, throwingKnifeScale, throwingKnifeDamage, DeathCause.EXPLOSION, "throwing knife", 1);
                addEffect = false;
                break;
            case DYNAMITE:
                listener.addRing(cx, cy, 4, 1.24f);
                // Dynamite is the grenade grown by 1.1 radius and 16 damage.
                listener.damageArea(projectile.x, projectile.y, params.grenadeRadius + 1.1f, params.grenadeDamage + 16, DeathCause.EXPLOSION, "dynamite", 1);
                listener.addParticleEffect(cx, cy, Material.FIRE, 2);
                listener.addParticleEffect(cx, cy + 1, Material.SMOKE, 3);
                intensity = 3;
                break;
            case LAUNCHER_GRENADE:
                // Per-shot overrides come from projectile fields, each used only when positive (or
                // non-null for the tag): bounces sets ring size (default 5), offsetX ring potency
                // (1.52), offsetY the radius, and hits the damage.
                int ringSize = projectile.bounces > 0 ? projectile.bounces : 5;
                float ringPotency = projectile.offsetX > 0f ? projectile.offsetX : 1.52f;
                float blastRadius = projectile.offsetY > 0f ? projectile.offsetY : params.launcherRadius;
                int blastDamage = projectile.hits > 0 ? projectile.hits : params.launcherDamage;
                String blastSource = projectile.ownerTag != null ? projectile.ownerTag : "grenade launcher";
                listener.addRing(cx, cy, ringSize, ringPotency);
                listener.damageArea(projectile.x, projectile.y, blastRadius, blastDamage, DeathCause.EXPLOSION, blastSource, 1);
                // A ring size above 5 marks a heavier shot, with one more level of fire and smoke
                // and 7 scorch marks instead of 3. Bounces 0 falls back to size 5, which is not
                // special.
                boolean special = projectile.bounces > 5;
                listener.addParticleEffect(cx, cy, Material.FIRE, special ? 3 : 2);
                listener.addParticleEffect(cx, cy + 1, Material.SMOKE, special ? 4 : 3);
                intensity = special ? 7 : 3;
                break;
            case MORTAR_SHELL:
                listener.addRing(cx, cy, 6, 1.72f);
                listener.damageArea(projectile.x, projectile.y, params.mortarRadius, params.mortarDamage, DeathCause.EXPLOSION, "mortar", 1);
                listener.addParticleEffect(cx, cy, Material.FIRE, 3);
                listener.addParticleEffect(cx, cy + 1, Material.SMOKE, 4);
                intensity = 5;
                break;
            case TORPEDO:
                listener.addRing(cx, cy, 6, 1.66f);
                // The torpedo is the rocket with 1.15 times the radius and 8 more damage, and no
                // scorch.
                listener.damageArea(projectile.x, projectile.y, params.rocketRadius * 1.15f, params.rocketDamage + 8, DeathCause.EXPLOSION, "torpedo", 1);
                listener.addParticleEffect(cx, cy + 1, Material.SMOKE, 4);
                addEffect = false;
                break;
            case ROCKET:
                listener.addRing(cx, cy, 5, 1.45f);
                listener.damageArea(projectile.x, projectile.y, params.rocketRadius, params.rocketDamage, DeathCause.EXPLOSION, "rocket launcher", 1);
                listener.addParticleEffect(cx, cy, Material.FIRE, 3);
                listener.addParticleEffect(cx, cy + 1, Material.SMOKE, 4);
                intensity = 4;
                break;
            case MOLOTOV:
                listener.damageArea(projectile.x, projectile.y, params.molotovRadius, params.molotovDamage, DeathCause.EXPLOSION, "Molotow", 1);
                listener.addParticleEffect(cx, cy, Material.FIRE, 3);
                listener.addParticleEffect(cx, cy + 1, Material.SMOKE, 2);
                intensity = 4;
                break;
            case SMOKE_BOMB:
                listener.addParticleEffect(cx, cy, Material.SMOKE, 4);
                addEffect = false;
                break;
            // Unlisted types still play the sound and get the centre fire cell plus one scorch
            // mark, since intensity stays 1 and addEffect stays true.
            default:
                break;
        }
        if (addEffect) {
            // listener is known non-null here because playGrenadeSound has already been called on
            // it.
            scorchArea(cx, cy, intensity, seed, salt, listener::addParticleEffect);
        }
    }

    /**
     * Paints the centre, then max(0, intensity) extra fire cells at hashed offsets. offX lies in
     * -2..2 and offY in -1..2, and an offset of (0,0) is pushed to +1 on even marks and -1 on odd
     * ones so no extra mark repeats the centre. Intensity 0 or below paints only the centre.
     */
    public static void scorchArea(int cx, int cy, int intensity, long seed, long salt, CellPainter painter) {
        if (painter == null) return;
        painter.paint(cx, cy, Material.FIRE, 1);
        int marks = Math.max(0, intensity);
        for (int index = 0; index < marks; index++) {
            // Each mark varies both salt and key by index. cy is masked to 32 bits so a negative
            // cy does not sign-extend over the cx half of the key.
            long hash = Hashing.hash(seed ^ 0x61D37ABFL, salt + index * 31L, ((long) cx << 32) ^ (cy & 0xFFFFFFFFL) ^ (long) index * 0x9E3779B9L);
            // floorMod keeps the result in range for negative hashes: floorMod(-7, 5) is 3, which
            // gives offX 1.
            int offX = Math.floorMod((int) (hash >>> 7), 5) - 2;
            int offY = Math.floorMod((int) (hash >>> 15), 4) - 1;
            if (offX == 0 && offY == 0) offX = (index & 1) == 0 ? 1 : -1;
            painter.paint(cx + offX, cy + offY, Material.FIRE, 1);
        }
    }

    /**
     * Sixteen steps, each moving one cell toward lower y and, on even steps, sideways by a hashed
     * -1, 0 or 1. Each step adds a ring (size 1 for steps 1 to 5, then 2; potency rising from 0.97
     * to 1.72), a fire cell (intensity 2 up to step 8, then 1), lava on even steps up to 10, and
     * on every third step an extra fire cell beside the path.
     */
    private static void scorchRing(int cx, int cy, long seed, long salt, ExplosionListener listener) {
        if (listener == null) return;
        int driftX = cx;
        int driftY = cy;
        for (int step = 1; step <= 16; step++) {
            // Uses its own seed constant and step multiplier, so the drift differs from
            // scorchArea's offsets for the same seed and salt.
            long hash = Hashing.hash(seed ^ 0x7A1F53C9L, salt + step * 53L, ((long) cx << 32) ^ cy ^ (long) step * 0x9E3779B9L);
            int driftOffsetX = Math.floorMod((int) (hash >>> 11), 3) - 1;
            if ((step & 1) == 0) driftX += driftOffsetX;
            driftY -= 1;
            listener.addRing(driftX, driftY, step <= 5 ? 1 : 2, 0.92f + step * 0.05f);
            listener.addParticleEffect(driftX, driftY, Material.FIRE, step <= 8 ? 2 : 1);
            if (step <= 10 && step % 2 == 0) listener.addParticleEffect(driftX, driftY, Material.LAVA, 1);
            if (step >= 3 && step % 3 == 0) {
                // A drift of 0 is treated as 1 so the side cell never lands on the path cell
                // itself.
                listener.addParticleEffect(driftX + (driftOffsetX == 0 ? 1 : driftOffsetX), driftY, Material.FIRE, 1);
                if (step <= 8 && step % 4 == 0) listener.addParticleEffect(driftX + (driftOffsetX == 0 ? 1 : driftOffsetX), driftY, Material.LAVA, 1);
            }
        }
    }

    /**
     * Does nothing for a non-positive radius or damage. Otherwise it damages the target itself
     * first, then each candidate from getTargets, using the same falloff rule for both.
     */
    public static void damageArea(float originX, float originY, float radius, int damage, DeathCause type, String source, int mask, DamageTarget target) {
        if (radius <= 0f || damage <= 0) return;
        damageTarget(originX, originY, radius, damage, type, source, target);
        damageTargets(originX, originY, radius, damage, mask, target);
    }

    private static void damageTarget(float originX, float originY, float radius, int damage, DeathCause type, String source, DamageTarget target) {
        // A dead target takes no direct damage, but its candidates are still processed afterwards.
        if (!target.isAlive()) return;
        float dx = target.getX() - originX;
        // Distance is measured to a point 55% up the target's height, so a blast at the feet of a
        // target 2 tall counts as 1.1 away.
        float dy = target.getY() + target.getHeight() * 0.55f - originY;
        float distance = (float) Math.sqrt(dx * dx + dy * dy);
        int falloff = falloffDamage(distance, radius, damage);
        if (falloff <= 0) return;
        int absorbed = target.hit(falloff, type, source);
        if (absorbed > 0) {
            target.isAlive();
        }
    }

    private static void damageTargets(float originX, float originY, float radius, int damage, int mask, DamageTarget target) {
        List<GameObject> candidates = target.getTargets();
        if (candidates == null || candidates.isEmpty()) return;
        // Backward iteration keeps the remaining indices valid if applyDamage removes the current
        // entry from the list.
        for (int index = candidates.size() - 1; index >= 0; index--) {
            GameObject entry = candidates.get(index);
            if (target.canHit(entry)) {
                float dx = entry.x - originX;
                // Candidates are aimed at 52% of their height, the reported hit point sits at 50%,
                // and the force passed on is the raw, unnormalised offset from the blast.
                float dy = entry.y + entry.height * 0.52f - originY;
                float distance = (float) Math.sqrt(dx * dx + dy * dy);
                int falloff = falloffDamage(distance, radius, damage);
                if (falloff > 0) target.applyDamage(entry, falloff, entry.x, entry.y + entry.height * 0.50f, dx, dy, mask);
            }
        }
    }

    /**
     * Damage is damage × (1 − d/r)², rounded and at least 1 inside the radius, and 0 at or beyond
     * it. With damage 42, radius 6 and distance 3 that is 42 × 0.25 = 10.5, rounded to 11; at
     * distance 5.9 it rounds to 0 and is lifted to 1.
     */
    private static int falloffDamage(float distance, float radius, int damage) {
        if (distance >= radius || radius <= 0f || damage <= 0) return 0;
        float falloff = 1f - distance / radius;
        return Math.max(1, Math.round(damage * (falloff * falloff)));
    }
}
