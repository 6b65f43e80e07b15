/*
 * Spawns and advances short-lived visual particles. spawnSmoke emits smoke cells above a smelter
 * through a callback, at a rate with random rounding. The Flare functions add to a shared list.
 * The two puff entry points pick a flare kind per material, then derive a motion profile and a
 * colour. spawnDebris builds a burst of torch flares, and updateParticles ages, moves and removes
 * flares each frame. Before each batch, trimToCount drops the oldest flares so the batch fits, and
 * addCapped refuses any flare beyond the cap. Colours are packed ints with red in the top byte and
 * alpha in the lowest.
 */
package game.render;

import java.util.Random;
import java.util.List;

public final class ParticleSpawner {

    private ParticleSpawner() {
    }

    @FunctionalInterface
    public interface Emitter {
        void emit(int wx, int wy, Material material, int segments);
    }

    public static void spawnSmoke(GameObject smeltMachine,
                                  float dt,
                                  Emitter emitter,
                                  Random rng,
                                  float segPerSec,
                                  float rise,
                                  float burst,
                                  float nozzleForward) {
        if (smeltMachine == null || dt <= 0f || emitter == null || rng == null) {
            return;
        }

        // Averages 4.4 emissions per second. The whole part is always emitted and the fraction
        // with matching probability: dt 0.5 gives rate 2.2, so 2 emissions, plus a third 20% of
        // the time. At dt 1/60 the rate is about 0.073, so most frames emit nothing.
        float rate = 4.4f * dt;
        int emit = (int) rate;
        if (rng.nextFloat() < (rate - emit)) {
            emit++;
        }
        if (emit <= 0) {
            return;
        }

        float cx = smeltMachine.x;
        // Smoke starts at 92% of the machine's height, within a small box sized from its width and
        // height; minimum spans keep the box from collapsing on tiny machines.
        float top = smeltMachine.y + (smeltMachine.height * 0.92f);
        float spanX = Math.max(0.06f, smeltMachine.width * 0.22f);
        float spanY = Math.max(0.04f, smeltMachine.height * 0.12f);

        for (int i = 0; i < emit; i++) {
            // ox is centred on cx, within ±spanX/2, while oy only goes upward from the top.
            float ox = (rng.nextFloat() - 0.5f) * spanX;
            float oy = rng.nextFloat() * spanY;

            // About 14% of emissions ask for two segments.
            int segs = (rng.nextFloat() < 0.14f) ? 2 : 1;

            // Positions are rounded to whole world cells before emitting.
            emitter.emit(
                    Math.round(cx + ox),
                    Math.round(top + oy),
                    Material.SMOKE,
                    segs
            );
        }
    }

    /*
     * Particle-only content helpers: spawning, colouring and updating flares.
     */
    private static final float TWO_PI = (float) (Math.PI * 2.0);

    /**
     * Radial burst with no preferred direction, using 2400 as the list cap.
     */
    public static void spawnPuff(List<Flare> flares, Random random, int maxFlares, float centerX, float centerY, Material material, float radius) {
        spawnPuffCore(flares, random, 2400, centerX, centerY, material, radius, 0.0F, 0.0F, true);
    }

    /**
     * Directed variant: the burst leans opposite the given normal and has fewer particles.
     * Non-torch kinds get 0.72 of the radial speed.
     */
    public static void spawnPuffDirected(List<Flare> flares, Random random, int maxFlares, float centerX, float centerY, Material material, float radius, float normalX, float normalY) {
        spawnPuffCore(flares, random, 2400, centerX, centerY, material, radius, normalX, normalY, false);
    }

        /**
         * Radius below 2 or size below 6 produces nothing. The count grows with radius and with
         * the square root of size, capped at 84: radius 4 and size 100 give 10 + 24 + 22 = 56.
         */
        public static void spawnDebris(List<Flare> flares, Random random, int maxFlares, float ox, float oy, int radius, int size, Material material, float intensity) {
        if (flares == null || random == null || radius < 2 || size < 6 || material == null) return;
        int cap = Math.min(84, 10 + radius * 6 + Math.round((float) Math.sqrt(size) * 2.2F));
        trimToCount(flares, 2400, cap);
        // The square root of a uniform value spreads start points evenly over a disc of radius
        // spread, flattened vertically to 58%.
        float spread = Math.max(1.2F, radius * 0.82F);
        int base = baseColor(material);
        float power = clamp(intensity, 0.45F, 2.4F);
        for (int i = 0; i < cap; i++) {
            float angle = random.nextFloat() * TWO_PI;
            float distance = (float) Math.sqrt(random.nextFloat()) * spread;
            float x = ox + (float) Math.cos(angle) * distance;
            float y = oy + (float) Math.sin(angle) * distance * 0.58F;
            float speed = 0.8F + random.nextFloat() * (2.2F + radius * 0.34F);
            float velocityX = (float) Math.cos(angle) * speed + (random.nextFloat() - 0.5F) * 1.6F;
            // vy is always at least 1.2, so every debris flare starts rising. Launch angles in the
            // lower half add no extra lift.
            float velocityY = 1.2F + random.nextFloat() * (2.8F + power * 1.8F) + Math.max(0.0F, (float) Math.sin(angle)) * speed;
            float scale = 0.28F + random.nextFloat() * (0.32F + radius * 0.035F);
            float peak = 0.72F + random.nextFloat() * (0.48F + radius * 0.055F);
            int colour = jitterColor(base, random, 0.16F, 200);
            addCapped(flares, 2400, new Flare(x, y, velocityX, velocityY, scale, peak, colour, random.nextFloat() * TWO_PI, 3.5F + random.nextFloat() * 4.5F, 0.10F + random.nextFloat() * 0.13F, Flare.FlareKind.TORCH, 0.85F + random.nextFloat() * 0.35F, 0.0F, 0.0F, 1.8F + random.nextFloat() * 4.2F, 0.86F + random.nextFloat() * 0.055F, 0.18F + random.nextFloat() * 0.34F));
        }
    }

    /**
     * Walks the list backwards, so removing index i never shifts a flare not yet visited. A flare
     * is removed once its age reaches its lifetime or its size is 0.015 or less.
     */
    public static void updateParticles(List<Flare> flares, float dt) {
        if (flares == null || flares.isEmpty() || dt <= 0.0F) return;
        for (int i = flares.size() - 1; i >= 0; i--) {
            Flare flare = flares.get(i);
            flare.age += dt;
            if (flare.age >= flare.lifetime || flare.size <= 0.015F) {
                flares.remove(i);
                continue;
            }
            flare.x += flare.vx * dt;
            flare.y += flare.vy * dt;
            // The sideways wobble is a sine of age, scaled by turbulence, added on top of the
            // velocity.
            float wobble = (float) Math.sin(flare.age * flare.buoyancy + flare.drag);
            flare.x += wobble * flare.turbulence * dt;
            // floorTemp acts as a downward acceleration on vy.
            flare.vy -= flare.floorTemp * dt;
            // Damping is frame-rate independent because fade is applied once per 1/60 s. A dt of
            // 1/30 multiplies velocity by fade squared.
            float drag = (float) Math.pow(flare.fade, dt * 60.0F);
            flare.vx *= drag;
            flare.vy *= drag;
            flare.angle += flare.spin * dt;
            // Size changes by heat per second but never drops below 0.01. Non-torch flares also
            // lose about 0.3% of their size per 1/60 s.
            flare.size = Math.max(0.01F, flare.size + flare.heat * dt);
            if (flare.kind != Flare.FlareKind.TORCH) flare.size *= (float) Math.pow(0.997F, dt * 60.0F);
        }
    }

    /**
     * Shared by both puff entry points. A missing list or random, EMPTY material, or a
     * non-positive cap yields nothing. radius is clamped to 0.25..2.4 as power, which sets the
     * count. Radial bursts make 3 + round(3·power) flares, so power 1 gives 6; directed bursts
     * make 2 + round(2.2·power), which gives 4.
     */
    private static void spawnPuffCore(List<Flare> flares, Random random, int maxFlares, float centerX, float centerY, Material material, float radius, float normalX, float normalY, boolean radialBurst) {
        if (flares == null || random == null || material == null || material == Material.EMPTY || maxFlares <= 0) return;
        float power = clamp(radius, 0.25F, 2.4F);
        int cap = radialBurst ? 3 + Math.round(power * 3.0F) : 2 + Math.round(power * 2.2F);
        trimToCount(flares, maxFlares, cap);
        // With a near-zero normal, the bias points straight up at 0.35; otherwise it is the unit
        // vector opposite the normal.
        float magnitude = (float) Math.sqrt(normalX * normalX + normalY * normalY);
        float biasX = magnitude > 0.001F ? -normalX / magnitude : 0.0F;
        float biasY = magnitude > 0.001F ? -normalY / magnitude : 0.35F;
        for (int i = 0; i < cap; i++) {
            int kind = chooseKind(material, random);
            ParticleProfile profile = makeProfile(kind, power, radialBurst, random);
            float angle = random.nextFloat() * TWO_PI;
            float scatterX = (float) Math.cos(angle);
            // Scatter uses only the upper half-circle, so random scatter never points down;
            // downward motion can come only from the bias.
            float scatterY = Math.abs((float) Math.sin(angle));
            // Directed puffs weight the bias at 0.75, radial ones at 0.35.
            float directedMix = radialBurst ? 0.35F : 0.75F;
            float vx = scatterX * profile.speedScale + biasX * profile.speedScale * directedMix;
            float vy = scatterY * profile.speedScale + biasY * profile.speedScale * directedMix + profile.liftOffset;
            // Start points are the cell centre (+0.5), jittered by up to ±0.29 on each axis.
            float startX = centerX + 0.5F + (random.nextFloat() - 0.5F) * 0.58F;
            float startY = centerY + 0.5F + (random.nextFloat() - 0.5F) * 0.58F;
            int colour = pickColor(material, kind, random);
            addCapped(flares, maxFlares, new Flare(startX, startY, vx, vy, profile.startSize, profile.endSize, colour, random.nextFloat() * TWO_PI, profile.minLife, profile.maxLife, kind, profile.gravity, random.nextFloat() * 360.0F, profile.spinRate, profile.fadeInTime, profile.fadeOutTime, profile.drag));
        }
    }

    /**
     * Checks run in order, so the first match wins. Liquids give SMOKE, and gases and powders give
     * TORCH. Steel gives JET 62% of the time, else EMBER. Wood and mangrove root give SPARK 78% of
     * the time, else TORCH. Plants give DROP and icy materials give EMBER. Anything else is TORCH
     * 32% of the time and EMBER otherwise.
     */
    private static int chooseKind(Material material, Random random) {
        if (material.isLiquid()) return Flare.FlareKind.SMOKE;
        if (material.isGas() || material.isPowder()) return Flare.FlareKind.TORCH;
        if (material == Material.STEEL) return random.nextFloat() < 0.62F ? Flare.FlareKind.JET : Flare.FlareKind.EMBER;
        if (material.isWood() || material == Material.MANGROVE_ROOT) return random.nextFloat() < 0.78F ? Flare.FlareKind.SPARK : Flare.FlareKind.TORCH;
        if (isPlant(material)) return Flare.FlareKind.DROP;
        if (isIcy(material)) return Flare.FlareKind.EMBER;
        return random.nextFloat() < 0.32F ? Flare.FlareKind.TORCH : Flare.FlareKind.EMBER;
    }

    /**
     * Draws random motion, size and lifetime settings per kind. TORCH alone ignores burstScale.
     * SPARK, EMBER and any other kind share makeGenericProfile, differing only in gravity range
     * and fade-in. Arguments are positional and must match the ParticleProfile constructor order.
     */
    private static ParticleProfile makeProfile(int kind, float radius, boolean radialBurst, Random random) {
        float burstScale = radialBurst ? 1.0F : 0.72F;
        if (kind == Flare.FlareKind.TORCH) {
            return new ParticleProfile((2.0F + random.nextFloat() * (3.5F + radius * 1.4F)) * 1.0F, 0.18F + random.nextFloat() * 0.24F, 0.46F + random.nextFloat() * 0.54F, 0.85F + random.nextFloat() * 0.35F, 2.0F + random.nextFloat() * 5.0F, 0.87F + random.nextFloat() * 0.05F, 0.12F + random.nextFloat() * 0.24F, 4.0F + random.nextFloat() * 5.0F, 0.08F + random.nextFloat() * 0.10F, 0.0F, 0.60F);
        } else if (kind == Flare.FlareKind.JET) {
            return new ParticleProfile((10.0F + random.nextFloat() * (9.0F + radius * 4.0F)) * burstScale, 0.08F + random.nextFloat() * 0.10F, 0.13F + random.nextFloat() * 0.24F, 2.6F + random.nextFloat() * 2.8F, 8.0F + random.nextFloat() * 8.0F, 0.955F, -0.05F, 0.0F, 0.0F, 0.0F, 1.2F);
        } else if (kind == Flare.FlareKind.SMOKE) {
            return new ParticleProfile((5.0F + random.nextFloat() * (6.0F + radius * 2.0F)) * burstScale, 0.11F + random.nextFloat() * 0.16F, 0.32F + random.nextFloat() * 0.46F, 0.55F + random.nextFloat() * 0.35F, 21.0F, 0.975F, -0.04F, 0.0F, 0.0F, random.nextFloat() * 220.0F - 110.0F, 0.8F);
        } else if (kind == Flare.FlareKind.DROP) {
            return new ParticleProfile((3.2F + random.nextFloat() * 5.2F) * burstScale, 0.14F + random.nextFloat() * 0.18F, 0.52F + random.nextFloat() * 0.58F, 0.75F + random.nextFloat() * 0.70F, 6.0F + random.nextFloat() * 5.0F, 0.94F, -0.02F, 8.0F + random.nextFloat() * 8.0F, 0.12F + random.nextFloat() * 0.12F, random.nextFloat() * 260.0F - 130.0F, 1.2F);
        } else if (kind == Flare.FlareKind.SPARK) {
            return makeGenericProfile(radius, burstScale, random, 2.2F, 4.2F, 17.0F);
        } else if (kind == Flare.FlareKind.EMBER) {
            return makeGenericProfile(radius, burstScale, random, 1.15F, 1.75F, 20.0F);
        }
        return makeGenericProfile(radius, burstScale, random, 0.9F, 1.25F, 20.0F);
    }

    /**
     * Speed and start size scale with radius; spin is drawn from -260 to 260.
     */
    private static ParticleProfile makeGenericProfile(float radius, float burstScale, Random random, float gravityMin, float gravityMax, float fadeIn) {
        return new ParticleProfile((4.8F + random.nextFloat() * (7.0F + radius * 2.8F)) * burstScale, 0.15F + random.nextFloat() * (0.20F + radius * 0.045F), 0.42F + random.nextFloat() * 0.58F, gravityMin + random.nextFloat() * (gravityMax - gravityMin), fadeIn, 0.962F, -0.035F, 9.0F + random.nextFloat() * 8.0F, 0.07F + random.nextFloat() * 0.08F, random.nextFloat() * 520.0F - 260.0F, 1.5F);
    }

    private static boolean isIcy(Material material) {
        return material == Material.ICE || material == Material.PACK_ICE || material == Material.CRYSTAL || material == Material.LUMEN_CRYSTAL || material == Material.DIAMOND_ORE;
    }

    private static boolean isPlant(Material material) {
        switch (material) {
            case LEAF: case DRY_LEAF: case CAVE_SHRUB: case FLOWER: case FLOWER_RED:
            case FLOWER_YELLOW: case FLOWER_BLUE: case FLOWER_PURPLE: case CACTUS:
            case BARREL_CACTUS: case AGAVE: case YUCCA: case REED: case CATTAIL:
            case MOSS_MAT: case GLOW_SHROOM: case HANGING_FERN: case FROST_LICHEN:
            case TOXIC_FUNGUS: case SWAMP_BLOOM: case TUMBLEWEED: case ORE_BLOOM:
                return true;
            default:
                return false;
        }
    }

    /**
     * JET flares take one of four fixed colours. TORCH uses the material's base colour at alpha
     * 208. Every other kind uses the material's own colour at full alpha, with smoke jittered less
     * (10% against 18%).
     */
    private static int pickColor(Material material, int kind, Random random) {
        if (kind == Flare.FlareKind.JET) {
            int[] jetColours = new int[]{-941057, -4371713, -193319681, -588648449};
            return jetColours[random.nextInt(jetColours.length)];
        }
        int colour = kind == Flare.FlareKind.TORCH ? baseColor(material) : material.color;
        int alpha = kind == Flare.FlareKind.TORCH ? 208 : 255;
        return jitterColor(colour, random, kind == Flare.FlareKind.SMOKE ? 0.10F : 0.18F, alpha);
    }

    /**
     * Fixed groups of materials share set colours; any other material gets its own colour blended
     * 48% toward a fixed tone.
     */
    public static int baseColor(Material material) {
        if (material == Material.SAND || material == Material.SANDSTONE) return -928156161;
        if (material == Material.SNOW || material == Material.ICE || material == Material.PACK_ICE) return -907809537;
        if (material == Material.DIRT || material == Material.GRASS || material.isWood()) return -2140779009;
        if (material == Material.COAL || material == Material.OBSIDIAN || material == Material.BASALT) return 1263161599;
        if (material == Material.CONCRETE || material == Material.STEEL) return -1953590785;
        return blendColor(material.color, -1920368129, 0.48F);
    }

    /**
     * Scales red, green and blue by one random factor in [1 − amount, 1 + amount), clamps each to
     * 0..255, then replaces alpha. With amount 0.18, the colour brightens or darkens by up to 18%.
     */
    public static int jitterColor(int colour, Random random, float amount, int alpha) {
        float scale = 1.0F - amount + random.nextFloat() * amount * 2.0F;
        int r = Math.min(255, Math.max(0, Math.round(((colour >>> 24) & 255) * scale)));
        int g = Math.min(255, Math.max(0, Math.round(((colour >>> 16) & 255) * scale)));
        int b = Math.min(255, Math.max(0, Math.round(((colour >>> 8) & 255) * scale)));
        return (r << 24) | (g << 16) | (b << 8) | (alpha & 255);
    }

    /**
     * Linear per-channel mix with amount clamped to 0..1; the result is always fully opaque.
     */
    private static int blendColor(int from, int to, float amount) {
        float t = clamp(amount, 0.0F, 1.0F);
        int r = Math.round(((from >>> 24) & 255) * (1.0F - t) + ((to >>> 24) & 255) * t);
        int g = Math.round(((from >>> 16) & 255) * (1.0F - t) + ((to >>> 16) & 255) * t);
        int b = Math.round(((from >>> 8) & 255) * (1.0F - t) + ((to >>> 8) & 255) * t);
        return (r << 24) | (g << 16) | (b << 8) | 255;
    }

    /**
     * Silently drops the flare once the list holds max entries.
     */
    public static void addCapped(List<Flare> flares, int max, Flare flare) {
        if (flares.size() < max) flares.add(flare);
    }

    /**
     * Removes the oldest entries from the front so that size plus incoming fits max: 2395 flares,
     * 10 incoming and max 2400 drop the first 5. If incoming alone exceeds max, the whole list is
     * cleared.
     */
    public static void trimToCount(List<Flare> flares, int max, int incoming) {
        int extra = flares.size() + Math.max(0, incoming) - Math.max(0, max);
        if (extra > 0 && !flares.isEmpty()) flares.subList(0, Math.min(extra, flares.size())).clear();
    }

    public static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * makeProfile fills these in constructor order, so the parameter order is the contract between
     * them.
     */
    static final class ParticleProfile {
        final float speedScale;
        final float startSize;
        final float endSize;
        final float gravity;
        final float fadeInTime;
        final float fadeOutTime;
        final float drag;
        final float minLife;
        final float maxLife;
        final float spinRate;
        final float liftOffset;

        ParticleProfile(float speedScale, float startSize, float endSize, float gravity, float fadeInTime, float fadeOutTime, float drag, float minLife, float maxLife, float spinRate, float liftOffset) {
            this.speedScale = speedScale;
            this.startSize = startSize;
            this.endSize = endSize;
            this.gravity = gravity;
            this.fadeInTime = fadeInTime;
            this.fadeOutTime = fadeOutTime;
            this.drag = drag;
            this.minLife = minLife;
            this.maxLife = maxLife;
            this.spinRate = spinRate;
            this.liftOffset = liftOffset;
        }
    }
}
