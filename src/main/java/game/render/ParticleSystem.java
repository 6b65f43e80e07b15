/*
 * Ages and spawns effect particles held in lists the caller owns. The update methods age each
 * entry, remove expired ones and move the rest with frame-rate-independent damping. The emit
 * methods append randomised entries under fixed size limits. emitChunks spawns from four points on
 * an 8-by-12 sprite fitted into the hero's box, and returns an accumulator the caller must store
 * and pass back on the next frame.
 */
package game.render;

import java.util.List;
import java.util.Random;

public final class ParticleSystem {

    private ParticleSystem() {
    }

    /**
     * Walks backwards so that removing an entry never skips the next one. A chunk is removed once
     * its age reaches its startSize field; otherwise it moves, vy grows by 12 per second and
     * radius by 4.8 per second.
     */
    public static void updateChunks(List<Debris> chunks, float deltaSeconds) {
        if (chunks == null || chunks.isEmpty()) {
            return;
        }

        for (int i = chunks.size() - 1; i >= 0; i--) {
            Debris chunk = chunks.get(i);
            chunk.age += deltaSeconds;
            if (chunk.age >= chunk.startSize) {
                chunks.remove(i);
                continue;
            }

            chunk.x += chunk.vx * deltaSeconds;
            chunk.y += chunk.vy * deltaSeconds;
            // The exponent deltaSeconds × 60 makes damping frame-rate independent: a 1/60 s step
            // multiplies by 0.93, a 1/30 s step by about 0.865.
            chunk.vx *= (float) Math.pow(0.93f, deltaSeconds * 60f);
            chunk.vy += 12f * deltaSeconds;
            chunk.radius += 4.8f * deltaSeconds;
        }
    }

    public static float emitChunks(List<Debris> chunks,
                                   Random random,
                                   float deltaSeconds,
                                   float emitAccumulator,
                                   float emitRate,
                                   int maxChunks,
                                   float heroVelX,
                                   float heroVelY,
                                   float heroX,
                                   float heroY,
                                   float heroWidth,
                                   float heroHeight,
                                   float scale) {
        if (chunks == null || random == null || scale <= 0f) {
            return emitAccumulator;
        }

        // Carries fractional chunks across frames: a rate of 30 over 0.016 s adds 0.48, so the
        // third frame reaches 1.44, emits one chunk and keeps 0.44. A negative delta adds nothing.
        emitAccumulator += emitRate * Math.max(0f, deltaSeconds);
        int emitCount = (int) emitAccumulator;
        if (emitCount <= 0) {
            return emitAccumulator;
        }
        emitAccumulator -= emitCount;

        float centerX = (heroX - heroWidth * 0.5f) * scale;
        float centerY = heroY * scale;
        float visualWidth = heroWidth * scale;
        float visualHeight = heroHeight * scale;
        // px is the pixel size of an 8-by-12 sprite fitted inside the scaled hero box, never below
        // 1. A 16 by 36 box gives min(2, 3) = 2 and a 16 by 24 sprite, centred in x and placed 2%
        // of the spare height from centerY.
        float px = Math.max(1f, Math.min(visualWidth / 8f, visualHeight / 12f));
        float spriteWidth = 8f * px;
        float spriteHeight = 12f * px;
        float left = Math.round(centerX + (visualWidth - spriteWidth) * 0.5f);
        float top = Math.round(centerY + (visualHeight - spriteHeight) * 0.02f);

        float visorX = left + px * 2f;
        float visorY = top - px * 0.65f;
        float bodyX = left + px * 1.55f;
        float bodyY = top - px * 0.20f;

        // Two points sit on the visorY row and two on the bodyY row; indices 2 and 3 are the body
        // points.
        float[] sourcesX = new float[]{
                visorX,
                left + 6f * px,
                bodyX,
                left + 6.45f * px
        };
        float[] sourcesY = new float[]{
                visorY,
                visorY,
                bodyY,
                bodyY
        };

        for (int i = 0; i < emitCount; i++) {
            // The cap is fixed at 420 regardless of maxChunks
            if (chunks.size() >= 420) {
                break;
            }

            int sourceIndex = random.nextInt(sourcesX.length);
            float x = sourcesX[sourceIndex] + (random.nextFloat() - 0.5f) * px * 0.8f;
            float y = sourcesY[sourceIndex] + random.nextFloat() * px * 0.22f;

            // vx lies in [-9, 9); vy lies in [-58, -34), or [-68, -44) for body points.
            float vx = (random.nextFloat() - 0.5f) * 18f;
            float vy = -34f - random.nextFloat() * 24f;
            if (sourceIndex >= 2) {
                vy -= 10f;
            }

            float radius = 0.42f + random.nextFloat() * 0.35999998f;
            float startSize = 1.6f + random.nextFloat() * 2.3f;
            float life = 0.36f + random.nextFloat() * 0.20f;
            chunks.add(new Debris(x, y, vx, vy, startSize, radius, life));
        }

        return emitAccumulator;
    }

    /**
     * Uses the same backward walk with x damping of 0.88 per sixtieth of a second. glow raises
     * both the vy gain, 5.5 + 6 × glow per second, and the size growth, 1.8 + 2.2 × glow per
     * second.
     */
    public static void updateSmoke(List<SmokePuff> smokePuffs, float deltaSeconds) {
        if (smokePuffs == null || smokePuffs.isEmpty()) {
            return;
        }

        for (int i = smokePuffs.size() - 1; i >= 0; i--) {
            SmokePuff smoke = smokePuffs.get(i);
            smoke.age += deltaSeconds;
            if (smoke.age >= smoke.lifespan) {
                smokePuffs.remove(i);
                continue;
            }

            smoke.x += smoke.velocityX * deltaSeconds;
            smoke.y += smoke.velocityY * deltaSeconds;
            smoke.velocityX *= (float) Math.pow(0.88f, deltaSeconds * 60f);
            smoke.velocityY += (5.5f + smoke.glow * 6f) * deltaSeconds;
            smoke.size += (1.8f + smoke.glow * 2.2f) * deltaSeconds;
        }
    }

    public static void updateDust(List<Spark> dust, float deltaSeconds) {
        if (dust == null || dust.isEmpty()) {
            return;
        }

        for (int i = dust.size() - 1; i >= 0; i--) {
            Spark spark = dust.get(i);
            spark.age += deltaSeconds;
            if (spark.age >= spark.lifespan) {
                dust.remove(i);
                continue;
            }

            spark.x += spark.velocityX * deltaSeconds;
            spark.y += spark.velocityY * deltaSeconds;
            spark.velocityX *= (float) Math.pow(0.90f, deltaSeconds * 60f);
            // vy decays by 0.95 per sixtieth of a second but is floored at 0.42, so 2.8 becomes
            // 2.66 after a 1/60 s step, and any value, even a negative one, ends at 0.42 or more.
            spark.velocityY = Math.max(0.42f, spark.velocityY * (float) Math.pow(0.95f, deltaSeconds * 60f));
        }
    }

    public static void emitDust(List<Spark> dust,
                                Random random,
                                float originX,
                                float originY,
                                float spread,
                                float rise,
                                int count,
                                int ignoredMaxDust,
                                float minVelocity,
                                float maxVelocity,
                                float riseMin,
                                float upwardBias,
                                float decay,
                                float gravity) {
        if (dust == null || random == null || count <= 0) {
            return;
        }

        // Dropping the front entry at 520 or more keeps a list of up to 520 from growing past 520;
        // a larger list only stays the same size.
        for (int i = 0; i < count; i++) {
            if (dust.size() >= 520) {
                dust.remove(0);
            }

            float x = originX + (random.nextFloat() - 0.5f) * spread;
            // rise is floored at 0.01, so a zero or negative rise still gives a small y jitter.
            float y = originY + random.nextFloat() * Math.max(0.01f, rise);
            float vx = (random.nextFloat() - 0.5f) * 0.9f;
            float vy = 2.8f + random.nextFloat() * 2.6000001f;
            float size = 0.18f + random.nextFloat() * 0.16f;
            float decayAmount = 0.34f + random.nextFloat() * 0.38000003f;
            float alpha = 0.76f + random.nextFloat() * 0.24f;
            dust.add(new Spark(x, y, vx, vy, size, decayAmount, alpha));
        }
    }
}
