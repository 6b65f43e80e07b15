/*
 * Builds the particles for one explosion. The explosion size sets how many fireball, shard and
 * ember particles to make, and the oldest entries at the front of the shared list are dropped to
 * make room for them. Each new particle gets a random start point, velocity, size and palette
 * colour, then goes through createSpark and addCapped before being appended. The nuke flag
 * switches palettes and particle kinds, and highHp scales counts, speeds and sizes. All randomness
 * comes from the caller's Random, so a seeded Random with the same arguments gives the same burst.
 */
package game.render;

import java.util.List;
import java.util.Random;

/**
 * Spawns one explosion's particles into a shared list, keeping that list at maxParticles entries
 * or fewer.
 */
public final class ExplosionSpawner {

    private static final float TWO_PI = 6.2831855f;

    /**
     * Colour pools sampled uniformly by pickColor; each must stay non-empty or nextInt throws.
     * This one colours non-nuke fireballs and HOT_PALETTE colours nuke fireballs.
     */
    private static final int[] BRIGHT_PALETTE = new int[]{
            0x252A31FF, 0x414B56FF, 0x705349FF, 0xA66B55FF, 0x74151BFF
    };
    private static final int[] SMOKE_PALETTE = new int[]{
            0x7F1018FF, 0xA31720FF, 0x541015FF
    };
    private static final int[] HOT_PALETTE = new int[]{
            0x272D34FF, 0x46515CFF, 0x6F7D89FF, 0x9BA5AAFF, 0x8F3F2BFF
    };
    private static final int[] EMBER_PALETTE = new int[]{
            0xFFF0A0FF, 0xFFC34FFF, 0xF47B2FFF, 0xDBEEFFFF
    };
    private static final int[] GLOW_PALETTE = new int[]{
            0x17130FFF, 0x292117FF, 0x42301CFF
    };

    private ExplosionSpawner() {
    }

    /**
     * Adds all fireballs first, then shards, then embers, so if the cap is reached partway
     * through, the later groups lose particles first. explosionRadius scales x spread and
     * explosionRange scales y spread.
     */
    public static void spawnBurst(List<Flare> particles,
                                  Random random,
                                  int maxParticles,
                                  float explosionX,
                                  float explosionY,
                                  float explosionRadius,
                                  float explosionRange,
                                  float windX,
                                  float windY,
                                  float dirX,
                                  float dirY,
                                  boolean nuke,
                                  boolean highHp) {
        // A null list or Random, or a radius or range of zero or less, spawns nothing; this also
        // keeps the square root below off negative products.
        if (particles == null || random == null || explosionRadius <= 0f || explosionRange <= 0f) {
            return;
        }

        // Power grows with the square root of radius times range, clamped to [0.82, 1.85]. For
        // radius 1 and range 1 it is 0.78 + 1 × 0.16 = 0.94; the upper clamp applies once the
        // product passes about 44.7.
        float power = clamp(0.78f + (float) Math.sqrt(explosionRadius * explosionRange) * 0.16f, 0.82f, 1.85f);
        float hpBoost = highHp ? 1.55f : 1f;
        // Counts have floors of 5, 3 and 2. At power 0.94 with no nuke or highHp they are
        // round(8.46) = 8, round(5.64) = 6 and round(3.76) = 4, 18 in all; at 1.85 with nuke and
        // highHp they are 32, 26 and 11.
        int fireballCount = Math.max(5, Math.round((nuke ? 11f : 9f) * power * hpBoost));
        int shardCount = Math.max(3, Math.round((nuke ? 9f : 6f) * power * hpBoost));
        int emberCount = Math.max(2, Math.round(4f * power * hpBoost));
        int totalIncoming = fireballCount + shardCount + emberCount;
        // Frees room first so new particles replace the oldest ones instead of being refused by
        // addCapped.
        trimTo(particles, maxParticles, totalIncoming);

        // A direction length of 0.001 or less falls back to (0, 0.18) rather than dividing by
        // nearly zero.
        float mag = hypot(dirX, dirY);
        float forwardX = mag > 0.001f ? dirX / mag : 0f;
        float forwardY = mag > 0.001f ? dirY / mag : 0.18f;
        // windX clamped to [-8, 8] times 0.30 is added to every x velocity, and windY clamped
        // likewise times 0.22 to every y velocity; windX 10 gives 8 × 0.30 = 2.4.
        float drift = clamp(windX, -8f, 8f) * 0.30f;
        float dragX = clamp(windY, -8f, 8f) * 0.22f;
        // Spawn centre is offset by half the radius in x and 0.52 of the range in y; each particle
        // jitters around it.
        float baseX = explosionX + explosionRadius * 0.50f;
        float baseY = explosionY + explosionRange * 0.52f;

        // Speed lies in [3.8, 11.2), times 1.18 for highHp; the y part is squashed to 0.76, a
        // share of the speed is added along the forward direction, and vy gets a fixed +3.2.
        for (int i = 0; i < fireballCount; i++) {
            float angle = random.nextFloat() * TWO_PI;
            float radialSpeed = (3.8f + random.nextFloat() * 7.4f) * (highHp ? 1.18f : 1f);
            float vx = drift + (float) Math.cos(angle) * radialSpeed + forwardX * radialSpeed * 0.36f;
            float vy = dragX + (float) Math.sin(angle) * radialSpeed * 0.76f + forwardY * radialSpeed * 0.24f + 3.2f;
            float size = (0.13f + random.nextFloat() * 0.2f) * (highHp ? 1.18f : 1f);
            // Without nuke every fireball is a PUFF; with nuke about 74% become EMBER.
            int kind = nuke && random.nextFloat() < 0.74f ? Flare.FlareKind.EMBER : Flare.FlareKind.PUFF;
            int color = pickColor(random, nuke ? HOT_PALETTE : BRIGHT_PALETTE);
            addCapped(particles, maxParticles, createSpark(
                    random,
                    baseX + (random.nextFloat() - 0.5f) * explosionRadius * 0.72f,
                    baseY + (random.nextFloat() - 0.5f) * explosionRange * 0.62f,
                    vx,
                    vy,
                    size,
                    0.46f + random.nextFloat() * 0.52f,
                    color,
                    kind,
                    0.82f + random.nextFloat() * (nuke ? 1.35f : 0.65f),
                    18f,
                    0.966f,
                    -0.035f
            ));
        }

        // Nuke shards are built exactly as in spawnDebris and other shards as in spawnSmoke, with
        // drift and dragX as the wind terms.
        for (int i = 0; i < shardCount; i++) {
            if (nuke) {
                // About 28% of nuke shards become slower SMOKE particles from GLOW_PALETTE; the
                // rest are JET particles with speed in [10, 23) from EMBER_PALETTE.
                boolean ember = random.nextFloat() < 0.28f;
                float angle = random.nextFloat() * TWO_PI;
                float launchSpeed = (ember ? 4.5f : 10f) + random.nextFloat() * (ember ? 5.5f : 13f);
                int color = pickColor(random, ember ? GLOW_PALETTE : EMBER_PALETTE);
                addCapped(particles, maxParticles, createSpark(
                        random,
                        baseX + (random.nextFloat() - 0.5f) * explosionRadius * 0.48f,
                        baseY + (random.nextFloat() - 0.5f) * explosionRange * 0.42f,
                        drift + (float) Math.cos(angle) * launchSpeed + forwardX * launchSpeed * 0.42f,
                        dragX + (float) Math.sin(angle) * launchSpeed * 0.72f + forwardY * launchSpeed * 0.24f + 2.2f,
                        ember ? 0.10f + random.nextFloat() * 0.12f : 0.08f + random.nextFloat() * 0.10f,
                        ember ? 0.30f + random.nextFloat() * 0.34f : 0.12f + random.nextFloat() * 0.18f,
                        color,
                        ember ? Flare.FlareKind.SMOKE : Flare.FlareKind.JET,
                        ember ? 0.62f + random.nextFloat() * 0.35f : 2.8f + random.nextFloat() * 2.8f,
                        ember ? 21f : 5f,
                        ember ? 0.976f : 0.957f,
                        ember ? -0.035f : -0.060f
                ));
            } else {
                // Smoke speed lies in [4.2, 11.6), times 1.12 for highHp.
                float smokeAngle = random.nextFloat() * TWO_PI;
                float smokeLift = (4.2f + random.nextFloat() * 7.4f) * (highHp ? 1.12f : 1f);
                addCapped(particles, maxParticles, createSpark(
                        random,
                        baseX + (random.nextFloat() - 0.5f) * explosionRadius * 0.52f,
                        baseY + (random.nextFloat() - 0.5f) * explosionRange * 0.46f,
                        drift + (float) Math.cos(smokeAngle) * smokeLift + forwardX * smokeLift * 0.46f,
                        dragX + (float) Math.sin(smokeAngle) * smokeLift * 0.68f + forwardY * smokeLift * 0.24f + 2.4f,
                        0.10f + random.nextFloat() * 0.13f,
                        0.30f + random.nextFloat() * 0.36f,
                        pickColor(random, SMOKE_PALETTE),
                        Flare.FlareKind.SMOKE,
                        0.58f + random.nextFloat() * 0.34f,
                        21f,
                        0.976f,
                        -0.040f
                ));
            }
        }

        // Embers use one fixed colour per nuke flag, speed in [1.2, 4.2), and only 35% of drift
        // and 25% of dragX. The absolute sine means vy is always at least 0.8 plus the scaled
        // dragX.
        for (int i = 0; i < emberCount; i++) {
            float angle = random.nextFloat() * TWO_PI;
            float trail = 1.2f + random.nextFloat() * 3.0f;
            int color = nuke ? 0x687078B8 : 0x5D4A46A8;
            addCapped(particles, maxParticles, createSpark(
                    random,
                    baseX + (random.nextFloat() - 0.5f) * explosionRadius * 0.55f,
                    baseY + (random.nextFloat() - 0.5f) * explosionRange * 0.42f,
                    drift * 0.35f + (float) Math.cos(angle) * trail,
                    dragX * 0.25f + Math.abs((float) Math.sin(angle)) * trail + 0.8f,
                    (0.24f + random.nextFloat() * 0.28f) * (highHp ? 1.24f : 1f),
                    0.34f + random.nextFloat() * 0.42f,
                    color,
                    Flare.FlareKind.TORCH,
                    0.82f + random.nextFloat() * 0.42f,
                    2.5f,
                    0.900f,
                    0.22f
            ));
        }
    }

    /**
     * Builds one particle in the same way as the nuke branch of the shard loop, taking centre and
     * wind terms as arguments.
     */
    private static void spawnDebris(List<Flare> particles,
                                    Random random,
                                    int maxParticles,
                                    float centerX,
                                    float centerY,
                                    float explosionRadius,
                                    float explosionRange,
                                    float windX,
                                    float drag,
                                    float forwardX,
                                    float forwardY) {
        boolean ember = random.nextFloat() < 0.28f;
        float angle = random.nextFloat() * TWO_PI;
        float launchSpeed = (ember ? 4.5f : 10f) + random.nextFloat() * (ember ? 5.5f : 13f);
        int color = pickColor(random, ember ? GLOW_PALETTE : EMBER_PALETTE);
        addCapped(particles, maxParticles, createSpark(
                random,
                centerX + (random.nextFloat() - 0.5f) * explosionRadius * 0.48f,
                centerY + (random.nextFloat() - 0.5f) * explosionRange * 0.42f,
                windX + (float) Math.cos(angle) * launchSpeed + forwardX * launchSpeed * 0.42f,
                drag + (float) Math.sin(angle) * launchSpeed * 0.72f + forwardY * launchSpeed * 0.24f + 2.2f,
                ember ? 0.10f + random.nextFloat() * 0.12f : 0.08f + random.nextFloat() * 0.10f,
                ember ? 0.30f + random.nextFloat() * 0.34f : 0.12f + random.nextFloat() * 0.18f,
                color,
                ember ? Flare.FlareKind.SMOKE : Flare.FlareKind.JET,
                ember ? 0.62f + random.nextFloat() * 0.35f : 2.8f + random.nextFloat() * 2.8f,
                ember ? 21f : 5f,
                ember ? 0.976f : 0.957f,
                ember ? -0.035f : -0.060f
        ));
    }

    /**
     * Builds one smoke particle with the same ranges as the non-nuke shard branch.
     */
    private static void spawnSmoke(List<Flare> particles,
                                   Random random,
                                   int maxParticles,
                                   float centerX,
                                   float centerY,
                                   float explosionRadius,
                                   float explosionRange,
                                   float windX,
                                   float drag,
                                   float forwardX,
                                   float forwardY,
                                   boolean highHp) {
        float angle = random.nextFloat() * TWO_PI;
        float lift = (4.2f + random.nextFloat() * 7.4f) * (highHp ? 1.12f : 1f);
        addCapped(particles, maxParticles, createSpark(
                random,
                centerX + (random.nextFloat() - 0.5f) * explosionRadius * 0.52f,
                centerY + (random.nextFloat() - 0.5f) * explosionRange * 0.46f,
                windX + (float) Math.cos(angle) * lift + forwardX * lift * 0.46f,
                drag + (float) Math.sin(angle) * lift * 0.68f + forwardY * lift * 0.24f + 2.4f,
                0.10f + random.nextFloat() * 0.13f,
                0.30f + random.nextFloat() * 0.36f,
                pickColor(random, SMOKE_PALETTE),
                Flare.FlareKind.SMOKE,
                0.58f + random.nextFloat() * 0.34f,
                21f,
                0.976f,
                -0.040f
        ));
    }

    /**
     * Passes the given values to Flare in order and adds five random ones: an angle in [0, 2π),
     * then values in [7, 16), [0.06, 0.16), [0, 360) and [-270, 270).
     */
    private static Flare createSpark(Random random,
                                     float x,
                                     float y,
                                     float vx,
                                     float vy,
                                     float spread,
                                     float life,
                                     int color,
                                     int kind,
                                     float wiggle,
                                     float wiggleFreq,
                                     float noiseScale,
                                     float upwardBias) {
        return new Flare(
                x,
                y,
                vx,
                vy,
                spread,
                life,
                color,
                random.nextFloat() * TWO_PI,
                7f + random.nextFloat() * 9f,
                0.06f + random.nextFloat() * 0.10f,
                kind,
                wiggle,
                random.nextFloat() * 360f,
                random.nextFloat() * 540f - 270f,
                wiggleFreq,
                noiseScale,
                upwardBias
        );
    }

    /**
     * An empty palette makes nextInt throw IllegalArgumentException.
     */
    private static int pickColor(Random random, int[] palette) {
        return palette[random.nextInt(palette.length)];
    }

    /**
     * Silently drops the particle once the list holds maxParticles or more, so a burst can come
     * out short without any signal.
     */
    private static void addCapped(List<Flare> particles, int maxParticles, Flare particle) {
        if (particles.size() >= maxParticles) {
            return;
        }
        particles.add(particle);
    }

    private static void trimTo(List<Flare> particles, int maxParticles, int incoming) {
        // Overflow is how many entries must go so that the list plus incoming fits, with negative
        // incoming counted as zero. With 410 entries, 18 incoming and a cap of 420, the first 8
        // are removed.
        int overflow = particles.size() + Math.max(0, incoming) - maxParticles;
        if (overflow <= 0 || particles.isEmpty()) {
            return;
        }
        // Removes from the front, where the oldest appended particles sit; if the cap is below
        // incoming, the whole list is cleared.
        particles.subList(0, Math.min(overflow, particles.size())).clear();
    }

    private static float hypot(float x, float y) {
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * If min exceeds max, min is returned.
     */
    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }
}
