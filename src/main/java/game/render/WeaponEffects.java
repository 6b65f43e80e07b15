/*
 * Runs an explosion through ExplosionEffects.triggerGrenade while the game supplies its own
 * listener, entity lookup and boss check. spawnExplosion picks the rocket radius, repacks
 * ExplosionParams into GrenadeParams, and hands over an anonymous listener. That listener forwards
 * every call unchanged except damageArea, whose source label and mask it rewrites. resolveLabel
 * and prefixLabel build the label from the projectile's own label or from the entity id held in
 * detonatedAt.
 */
package game.render;

public final class WeaponEffects {
    public interface EffectListener {
        void playGrenadeSound(ProjectileType type, float x, float y);
        void addRing(int cx, int cy, int size, float potency);
        void damageArea(float x, float y, float radius, int damage, DeathCause type, String source, int mask);
        void addFlash(float x, float y);
        void addElectricArc(int x, int y, int intensity);
        void addParticleEffect(int x, int y, Material material, int intensity);
        void applyBlastImpulse(float x, float y, float radius, float power, float visualPower);
    }

    /**
     * Resolves the id kept in Projectile.detonatedAt; a null result is treated by resolveLabel as
     * no match.
     */
    public interface EntityFinder {
        GameObject find(long id);
    }

    public interface BossChecker {
        boolean isBoss(GameObject entity);
    }

    /**
     * Unlike GrenadeParams it holds both projectileRadius and rocketRadius; spawnExplosion sends
     * one of them, with projectileDamage, into GrenadeParams' rocket slots.
     */
    public static final class ExplosionParams {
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
        public final float projectileRadius;
        public final float rocketRadius;
        public final int projectileDamage;
        public final float molotovRadius;
        public final int molotovDamage;
        public final int electricFireCount;
        public final float stunFlashRadius;
        public final float stunFlashStrength;
        public final float stunFlashFalloff;

        public ExplosionParams(float shrapnelRadius, int shrapnelDamage,
                               float grenadeRadius, int grenadeDamage,
                               float electricRadius, int electricDamage,
                               float stunRadius, int stunDamage,
                               float thermiteRadius, int thermiteDamage,
                               float acidRadius, int acidDamage,
                               float launcherRadius, int launcherDamage,
                               float mortarRadius, int mortarDamage,
                               float projectileRadius, float rocketRadius, int projectileDamage,
                               float molotovRadius, int molotovDamage,
                               int electricFireCount,
                               float stunFlashRadius, float stunFlashStrength, float stunFlashFalloff) {
            this.shrapnelRadius = shrapnelRadius;
            this.shrapnelDamage = 30;
            this.grenadeRadius = grenadeRadius;
            this.grenadeDamage = 42;
            this.electricRadius = electricRadius;
            this.electricDamage = 38;
            this.stunRadius = stunRadius;
            this.stunDamage = 8;
            this.thermiteRadius = thermiteRadius;
            this.thermiteDamage = 24;
            this.acidRadius = acidRadius;
            this.acidDamage = 32;
            this.launcherRadius = 7.4f;
            this.launcherDamage = 88;
            this.mortarRadius = 21.2f;
            this.mortarDamage = 126;
            this.projectileRadius = 6.7f;
            this.rocketRadius = 10.1f;
            this.projectileDamage = 84;
            this.molotovRadius = molotovRadius;
            this.molotovDamage = 12;
            this.electricFireCount = 5;
            this.stunFlashRadius = 9.8f;
            this.stunFlashStrength = 3.8f;
            this.stunFlashFalloff = 6.2f;
        }
    }

    private WeaponEffects() {
    }

    /**
     * Returns without effect if projectile or params is null. Otherwise listener is expected
     * non-null, since the adapter calls it directly.
     */
    public static void spawnExplosion(Projectile projectile,
                                      ExplosionParams params,
                                      long seed,
                                      long salt,
                                      EntityFinder entityFinder,
                                      BossChecker bossChecker,
                                      EffectListener listener) {
        if (projectile == null || params == null) return;
        // Per-type behavior lives in ExplosionEffects; this wrapper adapts the callbacks for it.
        float projectileRadius = projectile.type == ProjectileType.ROCKET && projectile.homing
                ? params.rocketRadius
                : params.projectileRadius;
        ExplosionEffects.GrenadeParams effectParams = new ExplosionEffects.GrenadeParams(
                params.shrapnelRadius,
                params.shrapnelDamage,
                params.grenadeRadius,
                params.grenadeDamage,
                params.electricRadius,
                params.electricDamage,
                params.stunRadius,
                params.stunDamage,
                params.thermiteRadius,
                params.thermiteDamage,
                params.acidRadius,
                params.acidDamage,
                params.launcherRadius,
                params.launcherDamage,
                params.mortarRadius,
                params.mortarDamage,
                projectileRadius,
                params.projectileDamage,
                params.molotovRadius,
                params.molotovDamage,
                params.electricFireCount,
                params.stunFlashRadius,
                params.stunFlashStrength,
                params.stunFlashFalloff
        );
        ExplosionEffects.triggerGrenade(projectile, effectParams, seed, salt, new ExplosionEffects.ExplosionListener() {
            @Override
            public void playGrenadeSound(ProjectileType type, float x, float y) {
                listener.playGrenadeSound(type, x, y);
            }

            @Override
            public void addRing(int cx, int cy, int size, float potency) {
                listener.addRing(cx, cy, size, potency);
            }

            @Override
            public void damageArea(float x, float y, float radius, int damage, DeathCause type, String source, int mask) {
                // The label is recomputed on each damage call from the projectile's current state.
                // The incoming mask is replaced: 0 when detonatedAt holds an id (0 or more), and 1
                // when it is negative.
                String finalSource = resolveLabel(projectile, source, entityFinder, bossChecker);
                int finalMask = projectile.detonatedAt >= 0L ? 0 : 1;
                listener.damageArea(x, y, radius, damage, type, finalSource, finalMask);
            }

            @Override
            public void addFlash(float x, float y) {
                listener.addFlash(x, y);
            }

            @Override
            public void addElectricArc(int x, int y, int intensity) {
                listener.addElectricArc(x, y, intensity);
            }

            @Override
            public void addParticleEffect(int x, int y, Material material, int intensity) {
                listener.addParticleEffect(x, y, material, intensity);
            }

            @Override
            public void applyBlastImpulse(float x, float y, float radius, float power, float visualPower) {
                listener.applyBlastImpulse(x, y, radius, power, visualPower);
            }
        });
    }

    /**
     * A non-blank projectile label takes priority and is combined with the source by
     * CombatTags.build. Otherwise the source is returned as is, unless detonatedAt resolves to a
     * turret, or to an NPC the checker reports as a boss, which gets a Turret or Boss prefix. For
     * example, "rocket launcher" hitting a boss NPC becomes "Boss rocket launcher".
     */
    static String resolveLabel(Projectile projectile,
                               String source,
                               EntityFinder entityFinder,
                               BossChecker bossChecker) {
        if (projectile != null && projectile.label != null && !projectile.label.trim().isEmpty()) {
            return CombatTags.build(projectile.label, source);
        }
        if (projectile == null || projectile.detonatedAt < 0L || entityFinder == null) {
            return source;
        }

        GameObject prey = entityFinder.find(projectile.detonatedAt);
        if (prey == null) return source;
        if (prey.kind == EntityType.TURRET) return prefixLabel(source, "Turret");
        if (prey.kind == EntityType.NPC && bossChecker != null && bossChecker.isBoss(prey)) return prefixLabel(source, "Boss");
        return source;
    }

    /**
     * A blank source becomes "<prefix> attack". A source that already starts with the prefix plus
     * a space, in any letter case, is returned trimmed, so "boss rocket" stays "boss rocket"
     * rather than gaining a second prefix.
     */
    private static String prefixLabel(String source, String prefix) {
        if (prefix.isEmpty()) return source;
        if (source == null || source.trim().isEmpty()) return prefix + " attack";

        String trimmed = source.trim();
        String lower = trimmed.toLowerCase();
        String prefixLower = prefix.toLowerCase();
        if (lower.startsWith(prefixLower + " ")) return trimmed;
        return prefix + " " + trimmed;
    }
}
