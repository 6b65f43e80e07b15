/*
 * Simulates and draws two layers of ambient particles around the camera: a front layer of falling,
 * optionally streaked flakes and a back layer of slowly rising dust. Both layers are tinted and
 * paced by a style chosen from the name `world.getTileName` returns at the camera's horizontal
 * center. `update` should run each frame before rendering. It resamples that name every 0.22 s,
 * then ages, moves and culls the existing particles against the visible rectangle in world units
 * (camera coordinates divided by zoom), then spawns new ones. `renderBack` and `renderFront` each
 * open their own filled `ShapeRenderer` batch and multiply positions back by zoom. The caller
 * picks their draw order.
 */
package game.render;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public final class AmbientParticles {
    /**
     * Caps enforced through `trimToCap`, which evicts one old particle before each add once a list
     * is full, so neither list grows past these counts.
     */
    private static final int MAX_FRONT_PARTICLES = 480;
    private static final int MAX_BACK_PARTICLES = 420;

    private final List<Particle> frontParticles = new ArrayList<>();
    private final List<Particle> backParticles = new ArrayList<>();

    /**
     * Fractional spawns carried between frames so the rate per second holds at any frame time;
     * e.g. 8 per second at dt 0.016 adds 0.128 per frame, giving one particle about every eighth
     * frame.
     */
    private float frontSpawnCarry;
    private float backSpawnCarry;
    /**
     * Countdown to the next biome resample; it starts at 0, so the first valid `update` samples at
     * once.
     */
    private float styleTimer;
    /**
     * Used as the style key until the first sample, and again whenever the lookup returns null or
     * an empty string.
     */
    private String biome = "PLAINS";

    public void update(float dt,
                       float zoom,
                       float camCenterX,
                       float camCenterY,
                       float viewWidth,
                       float viewHeight,
                       Random random,
                       ChunkManager world) {
        // A zero or negative zoom would divide by zero below, and a zero or negative dt skips the
        // frame, so nothing ages, moves or spawns while paused.
        if (dt <= 0f || zoom <= 0f || random == null || world == null) {
            return;
        }

        styleTimer -= dt;
        if (styleTimer <= 0f) {
            styleTimer = 0.22f;
            // Same screen-to-world conversion as `centerX` below, rounded to an int for the tile
            // lookup.
            int sampleX = Math.round(camCenterX / zoom);
            biome = world.getTileName(sampleX);
            if (biome == null || biome.isEmpty()) {
                biome = "PLAINS";
            }
        }

        // Half extents of the view in world units; e.g. a 1280-wide view at zoom 32 gives
        // `halfWidth` 20.
        float halfWidth = (viewWidth * 0.5f) / zoom;
        float halfHeight = (viewHeight * 0.5f) / zoom;
        float centerX = camCenterX / zoom;
        float centerY = camCenterY / zoom;
        // Extra world units beyond the visible edge, so particles drifting just off screen are
        // kept; the per-layer margin in `advanceParticles` is added on top of this.
        float buffer = 8f;
        float minX = centerX - halfWidth - buffer;
        float maxX = centerX + halfWidth + buffer;
        float minY = centerY - halfHeight - buffer;
        float maxY = centerY + halfHeight + buffer;

        // Advancing before spawning means particles created this frame are not aged or moved until
        // the next `update`.
        advanceParticles(frontParticles, dt, minX, maxX, minY, maxY, true);
        advanceParticles(backParticles, dt, minX, maxX, minY, maxY, false);
        spawnFront(dt, centerX, centerY, halfWidth, halfHeight, random);
        spawnBack(dt, centerX, centerY, halfWidth, halfHeight, random);
    }

    /**
     * Draws front particles with alpha falling linearly to zero over their lifetime. A particle
     * with a stretch above 0.01 is drawn as a line trailing opposite its velocity; otherwise it is
     * drawn as a centered square.
     */
    public void renderFront(ShapeRenderer sr, Matrix4 proj, float zoom) {
        if (sr == null || proj == null || frontParticles.isEmpty() || zoom <= 0f) {
            return;
        }

        enableBlend();
        sr.setProjectionMatrix(proj);
        sr.begin(ShapeRenderer.ShapeType.Filled);
        for (Particle particle : frontParticles) {
            // The 0.001 floor keeps a zero lifetime from dividing by zero.
            float ageT = clamp01(particle.age / Math.max(0.001f, particle.lifetime));
            float fade = 1f - ageT;
            float alpha = particle.alpha * fade;
            if (alpha <= 0.01f) {
                continue;
            }

            // Size is in screen units after multiplying by zoom, with a 2.8 floor so particles
            // stay visible when zoomed out.
            float size = Math.max(2.8f, particle.size * zoom);
            float sx = particle.x * zoom;
            float sy = particle.y * zoom;
            sr.setColor(particle.red, particle.green, particle.blue, alpha);
            if (particle.stretch > 0.01f) {
                float vLen = (float) Math.sqrt(particle.velX * particle.velX + particle.velY * particle.velY);
                // At near-zero speed the direction falls back to (0, -1), so the trail drawn below
                // points straight up from the particle.
                float dirX = vLen > 0.001f ? (particle.velX / vLen) : 0f;
                float dirY = vLen > 0.001f ? (particle.velY / vLen) : -1f;
                // The end point is `stretch` world units behind the particle along its motion,
                // scaled to screen units, and the line width reuses the square size.
                sr.rectLine(sx, sy, sx - dirX * particle.stretch * zoom, sy - dirY * particle.stretch * zoom, size);
            } else {
                sr.rect(sx - size * 0.5f, sy - size * 0.5f, size, size);
            }
        }
        sr.end();
        disableBlend();
    }

    /**
     * Draws dust as squares whose alpha never drops below 35% of its spawn value; e.g. halfway
     * through life the factor is 0.35 + 0.5 * 0.65 = 0.675.
     */
    public void renderBack(ShapeRenderer sr, Matrix4 proj, float zoom) {
        if (sr == null || proj == null || backParticles.isEmpty() || zoom <= 0f) {
            return;
        }

        enableBlend();
        sr.setProjectionMatrix(proj);
        sr.begin(ShapeRenderer.ShapeType.Filled);
        for (Particle particle : backParticles) {
            float ageT = clamp01(particle.age / Math.max(0.001f, particle.lifetime));
            float fade = (1f - ageT);
            // Unlike the front layer, the fade never reaches zero, so dust vanishes abruptly when
            // its lifetime ends.
            float alpha = particle.alpha * (0.35f + fade * 0.65f);
            if (alpha <= 0.01f) {
                continue;
            }

            float size = Math.max(2.4f, particle.size * zoom);
            float sx = particle.x * zoom;
            float sy = particle.y * zoom;
            sr.setColor(particle.red, particle.green, particle.blue, alpha);
            sr.rect(sx - size * 0.5f, sy - size * 0.5f, size, size);
        }
        sr.end();
        disableBlend();
    }

    /**
     * Ages and moves every particle and drops those past their lifetime or outside the buffered
     * view. The loop runs backwards so that removing index i never skips the following element.
     */
    private static void advanceParticles(List<Particle> list,
                                         float dt,
                                         float minX,
                                         float maxX,
                                         float minY,
                                         float maxY,
                                         boolean front) {
        for (int i = list.size() - 1; i >= 0; i--) {
            Particle particle = list.get(i);
            particle.age += dt;
            if (particle.age >= particle.lifetime) {
                list.remove(i);
                continue;
            }

            // Horizontal sway only: a sine of age plus phase, so particles spawned together do not
            // sway in step. E.g. `wobbleAmp` 0.1 adds up to ±0.1 units per second to the x speed.
            float wobble = (float) Math.sin((particle.age + particle.wobblePhase) * particle.wobbleSpeed) * particle.wobbleAmp;
            particle.x += (particle.velX + wobble) * dt;
            particle.y += particle.velY * dt;

            // The back layer gets a wider margin than the front, on top of the 8-unit buffer from
            // `update`.
            float margin = front ? 3.5f : 5.5f;
            if (particle.x < minX - margin || particle.x > maxX + margin ||
                particle.y < minY - margin || particle.y > maxY + margin) {
                list.remove(i);
            }
        }
    }

    /**
     * Spawns front particles along a strip 2.2 to 4.4 units above the visible top and 4 units
     * wider than the view on each side. This is inside the cull bound, so they fall into view
     * instead of popping in. The style comes from the current biome on every call.
     */
    private void spawnFront(float dt, float centerX, float centerY, float halfWidth, float halfHeight, Random random) {
        BiomeParticleStyle style = BiomeParticleStyle.forBiome(biome);
        frontSpawnCarry += style.spawnRate * dt;
        // The cast truncates, and the remainder stays in the carry for later frames.
        int spawnCount = (int) frontSpawnCarry;
        frontSpawnCarry -= spawnCount;

        float left = centerX - halfWidth - 4.0f;
        float right = centerX + halfWidth + 4.0f;
        float topY = centerY + halfHeight + 2.2f;

        for (int i = 0; i < spawnCount; i++) {
            // Trimming before each add keeps the list at the cap while spawning continues.
            trimToCap(frontParticles, MAX_FRONT_PARTICLES);
            Particle particle = new Particle();
            particle.x = MathUtils.lerp(left, right, random.nextFloat());
            particle.y = topY + random.nextFloat() * 2.2f;
            particle.velX = style.velXBase + ((random.nextFloat() - 0.5f) * 1.4f);
            // Every style's `velYBase` is negative and only more is subtracted, so front particles
            // from these presets always move downward.
            particle.velY = style.velYBase - random.nextFloat() * 2.2f;
            particle.size = MathUtils.lerp(style.sizeMin, style.sizeMax, random.nextFloat());
            particle.lifetime = 2.0f + random.nextFloat() * 2.6f;
            // The jitter ranges from 0.86 to 1.20, so a particle can be slightly more opaque than
            // the style's base alpha.
            particle.alpha = style.alpha * MathUtils.lerp(0.86f, 1.20f, random.nextFloat());
            particle.red = style.colorR;
            particle.green = style.colorG;
            particle.blue = style.colorB;
            particle.stretch = MathUtils.lerp(style.stretchMin, style.stretchMax, random.nextFloat());
            particle.wobbleAmp = 0.04f + random.nextFloat() * 0.16f;
            particle.wobbleSpeed = 2.8f + random.nextFloat() * 2.6f;
            particle.wobblePhase = random.nextFloat() * MathUtils.PI2;
            frontParticles.add(particle);
        }
    }

    /**
     * Spawns dust anywhere across the view plus 2 units to each side and 1 unit above and below.
     * It rises at 0.26 to 0.64 units per second and lives 5 to 12 seconds. Only color, alpha and
     * rate come from the style.
     */
    private void spawnBack(float dt, float centerX, float centerY, float halfWidth, float halfHeight, Random random) {
        BiomeDustStyle style = BiomeDustStyle.forBiome(biome);
        backSpawnCarry += style.spawnRate * dt;
        int spawnCount = (int) backSpawnCarry;
        backSpawnCarry -= spawnCount;

        float left = centerX - halfWidth - 2.0f;
        float right = centerX + halfWidth + 2.0f;
        float bottom = centerY - halfHeight - 1.0f;
        float top = centerY + halfHeight + 1.0f;
        for (int i = 0; i < spawnCount; i++) {
            trimToCap(backParticles, MAX_BACK_PARTICLES);
            Particle particle = new Particle();
            particle.x = MathUtils.lerp(left, right, random.nextFloat());
            particle.y = MathUtils.lerp(bottom, top, random.nextFloat());
            particle.velX = (random.nextFloat() - 0.5f) * 0.4f;
            particle.velY = 0.26f + random.nextFloat() * 0.38f;
            particle.size = 0.18f + random.nextFloat() * 0.4f;
            particle.lifetime = 5.0f + random.nextFloat() * 7.0f;
            particle.alpha = style.alpha * MathUtils.lerp(0.86f, 1.16f, random.nextFloat());
            particle.red = style.colorR;
            particle.green = style.colorG;
            particle.blue = style.colorB;
            particle.wobbleAmp = 0.06f + random.nextFloat() * 0.22f;
            particle.wobbleSpeed = 1.0f + random.nextFloat() * 1.5f;
            particle.wobblePhase = random.nextFloat() * MathUtils.PI2;
            backParticles.add(particle);
        }
    }

    /**
     * Particles are appended and removal keeps order, so index 0 is the oldest survivor. At most
     * one is evicted per call, and the call does nothing below the cap.
     */
    private static void trimToCap(List<Particle> list, int cap) {
        if (list.size() < cap) {
            return;
        }
        list.remove(0);
    }

    /**
     * Standard alpha blending for the translucent particles; `disableBlend` turns blending off
     * afterwards whatever its state was before rendering.
     */
    private static void enableBlend() {
        Gdx.gl.glEnable(GL20.GL_BLEND);
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
    }

    private static void disableBlend() {
        Gdx.gl.glDisable(GL20.GL_BLEND);
    }

    private static float clamp01(float value) {
        return Math.max(0f, Math.min(1f, value));
    }

    /**
     * Mutable particle state. Position and stretch are in world units, velocities in world units
     * per second, and age and lifetime in seconds.
     */
    static final class Particle {
        float x;
        float y;
        float velX;
        float velY;
        float size;
        float age;
        float lifetime;
        float alpha;
        float red;
        float green;
        float blue;
        float stretch;
        float wobbleAmp;
        float wobbleSpeed;
        float wobblePhase;
    }

    /**
     * Front-layer parameters per biome. `forBiome` maps several biome names to one preset, and any
     * unlisted name, including the "PLAINS" default, gets `DEFAULT`.
     */
    static final class BiomeParticleStyle {
        final float spawnRate;
        final float velXBase;
        final float velYBase;
        final float colorR;
        final float colorG;
        final float colorB;
        final float alpha;
        final float sizeMin;
        final float sizeMax;
        final float stretchMin;
        final float stretchMax;

        private BiomeParticleStyle(float spawnRate,
                                   float velXBase,
                                   float velYBase,
                                   float colorR,
                                   float colorG,
                                   float colorB,
                                   float alpha,
                                   float sizeMin,
                                   float sizeMax,
                                   float stretchMin,
                                   float stretchMax) {
            this.spawnRate = spawnRate;
            this.velXBase = velXBase;
            this.velYBase = velYBase;
            this.colorR = colorR;
            this.colorG = colorG;
            this.colorB = colorB;
            this.alpha = alpha;
            this.sizeMin = sizeMin;
            this.sizeMax = sizeMax;
            this.stretchMin = stretchMin;
            this.stretchMax = stretchMax;
        }

        static BiomeParticleStyle forBiome(String biome) {
            if (biome == null) {
                return DEFAULT;
            }
            switch (biome) {
                case "VOLCANIC":
                case "ASHLAND":
                    return VOLCANIC;
                case "SWAMP":
                case "MARSH":
                    return SWAMP;
                case "FROZEN":
                case "FROZEN_LAKE":
                    return FROZEN;
                case "DESERT":
                case "RED_CANYON":
                case "SALT_FLATS":
                    return DESERT;
                default:
                    return DEFAULT;
            }
        }

        /**
         * Constructor order: spawn rate, x and y base velocity, RGB, alpha, size range, then
         * stretch range. Presets whose stretch range starts at or near 0, such as `SWAMP`, give
         * some particles plain squares instead of streaks.
         */
        private static final BiomeParticleStyle VOLCANIC = new BiomeParticleStyle(
            26.0f, 0.55f, -2.8f, 0.52f, 0.52f, 0.56f, 0.44f, 0.18f, 0.36f, 0.10f, 0.36f
        );
        private static final BiomeParticleStyle SWAMP = new BiomeParticleStyle(
            18.0f, 0.38f, -1.1f, 0.68f, 0.78f, 0.68f, 0.30f, 0.20f, 0.42f, 0.00f, 0.14f
        );
        private static final BiomeParticleStyle FROZEN = new BiomeParticleStyle(
            20.0f, 0.20f, -2.0f, 0.90f, 0.94f, 1.00f, 0.42f, 0.16f, 0.34f, 0.02f, 0.12f
        );
        private static final BiomeParticleStyle DESERT = new BiomeParticleStyle(
            22.0f, 1.80f, -0.8f, 0.90f, 0.80f, 0.58f, 0.34f, 0.16f, 0.32f, 0.06f, 0.18f
        );
        private static final BiomeParticleStyle DEFAULT = new BiomeParticleStyle(
            8.0f, 0.25f, -1.6f, 0.78f, 0.82f, 0.88f, 0.28f, 0.14f, 0.28f, 0.04f, 0.18f
        );
    }

    /**
     * Back-layer parameters per biome. Unlike the front style, "PLAINS" and "FOREST" map to the
     * `JUNGLE` preset here rather than to `DEFAULT`.
     */
    static final class BiomeDustStyle {
        final float spawnRate;
        final float colorR;
        final float colorG;
        final float colorB;
        final float alpha;

        private BiomeDustStyle(float spawnRate, float colorR, float colorG, float colorB, float alpha) {
            this.spawnRate = spawnRate;
            this.colorR = colorR;
            this.colorG = colorG;
            this.colorB = colorB;
            this.alpha = alpha;
        }

        static BiomeDustStyle forBiome(String biome) {
            if (biome == null) {
                return DEFAULT;
            }
            switch (biome) {
                case "JUNGLE":
                case "JUNGLE_CANOPY":
                case "FOREST":
                case "PLAINS":
                    return JUNGLE;
                case "DESERT":
                case "RED_CANYON":
                case "SALT_FLATS":
                    return DESERT;
                case "FROZEN":
                case "FROZEN_LAKE":
                    return FROZEN;
                case "VOLCANIC":
                case "ASHLAND":
                    return VOLCANIC;
                case "SWAMP":
                case "MARSH":
                    return SWAMP;
                default:
                    return DEFAULT;
            }
        }

        private static final BiomeDustStyle JUNGLE = new BiomeDustStyle(14.5f, 0.72f, 0.84f, 0.72f, 0.30f);
        private static final BiomeDustStyle DESERT = new BiomeDustStyle(15.5f, 0.88f, 0.78f, 0.60f, 0.28f);
        private static final BiomeDustStyle FROZEN = new BiomeDustStyle(16.0f, 0.88f, 0.92f, 1.00f, 0.34f);
        private static final BiomeDustStyle VOLCANIC = new BiomeDustStyle(17.0f, 0.64f, 0.62f, 0.62f, 0.36f);
        private static final BiomeDustStyle SWAMP = new BiomeDustStyle(14.5f, 0.66f, 0.76f, 0.66f, 0.30f);
        private static final BiomeDustStyle DEFAULT = new BiomeDustStyle(14.5f, 0.78f, 0.80f, 0.84f, 0.30f);
    }
}
