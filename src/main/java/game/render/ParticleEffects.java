/*
 * Helpers that turn one point into small randomised effects: smoke and arc cells go to an Emitter,
 * and sparks go to a Spawner as projectiles. Each draws from the caller's Random, so results
 * follow that generator's state, and each returns without effect when the generator or the sink is
 * null.
 */
package game.render;

import com.badlogic.gdx.math.MathUtils;

import java.util.Random;

public final class ParticleEffects {
    @FunctionalInterface
    public interface Emitter {
        void emit(int cx, int cy, Material material, int intensity, int mode);
    }

    @FunctionalInterface
    public interface Spawner {
        void spawn(float x, float y, float vx, float vy, WeaponType weaponType, float damage, ProjectileOwner owner, int pierces);
    }

    private ParticleEffects() {
    }

    /**
     * The jitter is at most ±0.08 before rounding, so it changes the cell only near a half-cell
     * boundary. About 12% of calls emit intensity 2.
     */
    public static void emitSmoke(float x, float y, Random random, float width, Emitter emitter) {
        if (random == null || emitter == null) return;
        float posX = (random.nextFloat() - 0.5f) * 0.16f;
        float posY = (random.nextFloat() - 0.5f) * 0.16f;
        int intensity = random.nextFloat() < 0.12f ? 2 : 1;
        emitter.emit(Math.round(x + posX), Math.round(y + posY), Material.SMOKE, intensity, 0);
    }

    /**
     * Always spawns at least one spark. Each spark gets an extra 0.6 added to vy and is sent as a
     * player-owned shotgun shot, with the rounded lifetime, at least 1, passed in the pierces
     * slot.
     */
    public static void emitSparks(float x, float y, Random random, int numSparks, float minSpeed, float maxSpeed, float minDamage, float maxDamage, int minLifetime, int maxLifetime, Spawner spawner) {
        if (random == null || spawner == null) return;
        int count = Math.max(1, numSparks);
        for (int index = 0; index < count; index++) {
            // Angles are spaced evenly around the circle with ±0.157 rad of jitter. Speed,
            // damage and lifetime (after rounding) fall within the caller's min and max bounds.
            float angle = ((float) index / (float) count) * (float) (Math.PI * 2.0) + (random.nextFloat() - 0.5f) * 0.31415927f;
            float speed = minSpeed + random.nextFloat() * (maxSpeed - minSpeed);
            float projectileSpeedX = MathUtils.cos(angle) * speed;
            float projectileSpeedY = MathUtils.sin(angle) * speed + 0.6f;
            float damage = minDamage + random.nextFloat() * (maxDamage - minDamage);
            int duration = Math.round(minLifetime + random.nextFloat() * (maxLifetime - minLifetime));
            spawner.spawn(x, y, projectileSpeedX, projectileSpeedY, WeaponType.SHOOT_SHOTGUN, damage, ProjectileOwner.PLAYER, Math.max(1, duration));
        }
    }

    /**
     * Emits a centre cell at intensity 3, then length cells at intensity 2 scattered 1.2 to 4
     * cells away, with the vertical spread squashed to 75%. A length of 0 or less emits nothing.
     */
    public static void emitArc(int x, int y, int length, Random rng, int maxSegments, Emitter emitter) {
        if (emitter == null || rng == null || length <= 0) return;
        emitter.emit(x, y, Material.ELECTRICITY, 3, 4099);
        for (int index = 0; index < length; index++) {
            float angle = rng.nextFloat() * MathUtils.PI2;
            float dist = 1.2f + rng.nextFloat() * 2.8f;
            int px = Math.round(x + MathUtils.cos(angle) * dist);
            int py = Math.round(y + MathUtils.sin(angle) * dist * 0.75f);
            emitter.emit(px, py, Material.ELECTRICITY, 2, 4099);
        }
    }
}
