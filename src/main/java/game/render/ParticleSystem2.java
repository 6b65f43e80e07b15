/*
 * Runs a fixed-size pool of short-lived trail particles behind shots and projectiles and draws
 * them with a libGDX ShapeRenderer. update first ages, moves and culls the existing particles.
 * Then each shooter and projectile emits on its own countdown, kept in that object's age field.
 * render culls in world units and draws in zoomed units, with one shape style per particle kind.
 * Once 1400 particles exist, addParticle overwrites slots round-robin at cursor, which advance
 * keeps aligned as particles are removed.
 */
package game.render;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Matrix4;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public final class ParticleSystem2 {
    private final List<Particle> particles = new ArrayList<>();
    /**
     * Evaluates to 1400.
     */
    private final int MAX_PARTICLES = Math.max(64, 1400);
    /**
     * Next slot that addParticle overwrites once the pool is full. It stays within the list's
     * bounds, or is 0 when the list is empty.
     */
    private int cursor;

    // The requested capacity is not used; the pool size is fixed.
    public ParticleSystem2(int capacity) {
    }

    public void clear() {
        particles.clear();
        cursor = 0;
    }

    /**
     * Aging runs before emission, so particles created this frame are not moved until the next
     * update. A zero or negative delta does nothing at all. A null rng still ages the existing
     * particles but emits none.
     */
    public void update(float delta, List<Shooter> shooterList, List<Projectile> projectileList, Random rng) {
        if (delta <= 0f) return;

        advance(delta);

        if (rng == null) return;

        if (shooterList != null) {
            for (Shooter shooter : shooterList) {
                emitTrail(shooter, delta, rng);
            }
        }

        if (projectileList != null) {
            for (Projectile projectile : projectileList) {
                emitFromItem(projectile, delta, rng);
            }
        }
    }

    /**
     * One filled-shape batch wraps the whole loop, so the renderer must not already be mid-batch.
     * A zero or negative zoom draws nothing.
     */
    public void render(ShapeRenderer renderer, Matrix4 projection, float zoom, Occluder occluded, Visibility visible) {
        if (renderer == null || projection == null || particles.isEmpty() || zoom <= 0f) return;

        renderer.setProjectionMatrix(projection);
        renderer.begin(ShapeRenderer.ShapeType.Filled);

        for (Particle particle : particles) {
            if (occluded != null && occluded.isHidden(particle.x, particle.y)) continue;

            // The cull radius adds size and streak length, with a minimum of 0.35.
            float worldRadius = Math.max(0.35f, particle.size + particle.radius);
            if (visible != null && !visible.isVisible(
                particle.x - worldRadius,
                particle.y - worldRadius,
                particle.x + worldRadius,
                particle.y + worldRadius,
                0.7f
            )) continue;

            drawParticle(renderer, particle, zoom);
        }

        renderer.end();
    }

    private void advance(float delta) {
        // Walking backwards means remove(i) shifts only entries already visited. Removing a slot
        // before cursor decrements cursor, so it still points at the same particle.
        for (int i = particles.size() - 1; i >= 0; i--) {
            Particle p = particles.get(i);
            p.age += delta;
            if (p.age >= p.lifetime) {
                particles.remove(i);
                if (cursor > i) cursor--;
                continue;
            }

            p.x += p.velocityX * delta;
            p.y += p.velocityY * delta;
            // damping is a factor per 1/60 second, raised to this frame's number of such steps.
            // For damping 0.95 and delta 1/30 the multiplier is 0.95^2 = 0.9025, the same as two
            // 60 Hz frames.
            float damping = (float) Math.pow(p.damping, delta * 60f);
            p.velocityX *= damping;
            // gravity is subtracted from vertical velocity. Positive values pull particles down;
            // negative values, such as -0.5, lift them.
            p.velocityY = p.velocityY * damping - p.gravity * delta;
            // Negative growth shrinks a particle, down to a floor of 0.01.
            p.size = Math.max(0.01f, p.size + p.growth * delta);
        }

        if (particles.isEmpty()) {
            cursor = 0;
        } else {
            cursor = Math.floorMod(cursor, particles.size());
        }
    }

    /**
     * Emits at most one trail particle per call. Shooter.age counts down and is reset to
     * shotDrag(weapon) after each emission.
     */
    private void emitTrail(Shooter shooter, float delta, Random rng) {
        if (shooter == null || shooter.weapon == null) return;

        shooter.age -= delta;
        if (shooter.age > 0f) return;

        // Resetting to the full interval, rather than adding it, discards any overshoot, so a long
        // frame still yields one particle.
        shooter.age = shotDrag(shooter.weapon);
        // width and height serve as a direction vector, and a near-zero vector falls back to +x.
        // Particles start 0.24 units behind along it and move against it.
        float length = lengthOf(shooter.width, shooter.height);
        float nx = length > 0.001f ? shooter.width / length : 1f;
        float ny = length > 0.001f ? shooter.height / length : 0f;
        int kind = kindForShot(shooter.weapon);
        int color = colorForShot(shooter.weapon);
        // This value becomes the particle's lifetime: 0.2 to 0.34 for dust, 0.3 to 0.48 otherwise.
        float slick = kind == ParticleKind.DUST ? 0.2f + rng.nextFloat() * 0.14f : 0.3f + rng.nextFloat() * 0.18f;
        float size = kind == ParticleKind.DUST ? 0.16f : 0.22f + rng.nextFloat() * 0.13f;
        // Dust streaks lengthen with the vector's length. For example, length 50 gives 0.68 + 0.4
        // = 1.08, capped at 1.46 from length 97.5 up.
        float radius = kind == ParticleKind.DUST ? 0.68f + Math.min(0.78f, length * 0.008f) : kind == ParticleKind.FIRE ? 0.34f : 0.48f;
        float speed = kind == ParticleKind.FIRE ? 2.4f : 0.9f;

        // The last three arguments are gravity, damping and growth. Fire and acid fall, with fire
        // also growing 0.1 per second; the other kinds shrink 0.08 per second.
        addParticle(new Particle(
            shooter.x - nx * 0.24f,
            shooter.y - ny * 0.24f,
            -nx * speed + (rng.nextFloat() - 0.5f),
            -ny * speed + (rng.nextFloat() - 0.5f),
            size,
            radius,
            slick,
            color,
            kind,
            angleOf(nx, ny),
            kind == ParticleKind.FIRE ? 4.8f : kind == ParticleKind.ACID ? 3.2f : 0f,
            0.95f,
            kind == ParticleKind.FIRE ? 0.1f : -0.08f
        ));
    }

    private void emitFromItem(Projectile projectile, float delta, Random rng) {
        if (projectile == null || projectile.type == null) return;

        projectile.age -= delta;
        if (projectile.age > 0f) return;

        int kind = kindForItem(projectile.type);
        // The countdown resets before the glow-stick speed check, so a slow glow stick skips this
        // emission and then waits a full interval.
        projectile.age = lifetimeForItem(projectile.type);
        float speed = lengthOf(projectile.velocityX, projectile.velocityY);
        // Glow sticks emit only at speed 0.8 or more.
        if (projectile.type == ProjectileType.GLOW_STICK && speed < 0.8f) {
            return;
        }
        float nx = speed > 0.001f ? projectile.velocityX / speed : 1f;
        float ny = speed > 0.001f ? projectile.velocityY / speed : 0f;
        int color = colorForItem(projectile.type);
        boolean flash = kind == ParticleKind.FLASH;
        boolean wake = kind == ParticleKind.WAKE;
        // anim becomes the particle's lifetime: 0.78 to 1.3 for flash, 0.52 to 0.88 for wake, and
        // 0.34 to 0.64 for everything else.
        float anim = flash
            ? 0.78f + rng.nextFloat() * 0.52f
            : wake
            ? 0.52f + rng.nextFloat() * 0.36f
            : 0.34f + rng.nextFloat() * 0.3f;
        float size = flash
            ? 0.28f + rng.nextFloat() * 0.24f
            : 0.16f + rng.nextFloat() * 0.16f;
        // Flash, acid and wake get zero radius. This affects only culling, because their shapes
        // ignore radius.
        float radius = kind == ParticleKind.DUST ? 0.58f : kind == ParticleKind.ELECTRIC || kind == ParticleKind.FIRE ? 0.38f : 0f;
        float velocityX = -nx * (flash ? 0.75f : 1.35f) + (rng.nextFloat() - 0.5f) * (flash ? 1f : 1.6f);
        float velocityY = -ny * (flash ? 0.75f : 1.35f) + (rng.nextFloat() - 0.5f) * 1.1f;

        if (flash || wake) {
            // Adds an upward push of 0.75 for wake or 0.35 for flash.
            velocityY += wake ? 0.75f : 0.35f;
        }

        // For gravity, acid (8) and fire (3.8) fall while the rest lift at -0.5. Flash damps
        // harder (0.9) and grows 0.3 per second, wake grows 0.12, and the others shrink 0.05.
        addParticle(new Particle(
            projectile.x - nx * 0.25f,
            projectile.y - ny * 0.25f,
            velocityX,
            velocityY,
            size,
            radius,
            anim,
            color,
            kind,
            angleOf(nx, ny),
            kind == ParticleKind.ACID ? 8f : kind == ParticleKind.FIRE ? 3.8f : -0.5f,
            flash ? 0.9f : 0.95f,
            flash ? 0.3f : wake ? 0.12f : -0.05f
        ));

        // kindForItem does not list these types, so their main particle is a flash. On 72% of
        // emissions they add a fragment spark thrown upward at 1.4 to 5.6, with a random angle and
        // gravity 9.
        if (scattersFragments(projectile.type)) {
            if (rng.nextFloat() < 0.72f) {
                addParticle(new Particle(
                    projectile.x,
                    projectile.y,
                    (rng.nextFloat() - 0.5f) * 5.6f,
                    1.4f + rng.nextFloat() * 4.2f,
                    0.14f,
                    0.3f,
                    0.2f + rng.nextFloat() * 0.2f,
                    0xFFB33FFF,
                    ParticleKind.ELECTRIC,
                    rng.nextFloat() * 360f,
                    9f,
                    0.95f,
                    -0.05f
                ));
            }
        }
    }

    private static void drawParticle(ShapeRenderer renderer, Particle p, float zoom) {
        // The constructor floors lifetime at 0.05, so t is defined. Alpha falls linearly to zero
        // over the particle's life.
        float t = clamp01(p.age / p.lifetime);
        float alpha = (1f - t);
        int color = p.color;
        // Colours are packed as 0xRRGGBBAA. For example, 0xFF7A22FF gives r = 1, g ≈ 0.48, b ≈
        // 0.13 and full base alpha.
        float r = ((color >>> 24) & 255) / 255f;
        float g = ((color >>> 16) & 255) / 255f;
        float b = ((color >>> 8) & 255) / 255f;
        float a = (color & 255) / 255f * alpha;
        float px = Math.round(p.x * zoom);
        float py = Math.round(p.y * zoom);
        // Size is rounded to whole zoomed units, with a minimum of 1.4 so tiny particles stay
        // visible.
        float size = Math.max(1.4f, Math.round(p.size * zoom));

        if (p.kind == ParticleKind.FLASH) {
            // Flash particles fade with the square of the remaining life.
            float intensity = a * alpha * 0.82f;
            renderer.setColor(0f, 0f, 0f, intensity * 0.34f);
            // Draws a dark shadow square offset by (+1, -1), then a dimmer off-centre glow square,
            // then the full-intensity core.
            renderer.rect(px - size * 0.62f + 1f, py - size * 0.62f - 1f, size * 1.24f, size * 1.24f);
            renderer.setColor(r, g, b, intensity * 0.48f);
            renderer.rect(px - size * 0.65f, py - size * 0.35f, size * 0.86f, size * 0.86f);
            renderer.setColor(r, g, b, intensity);
            renderer.rect(px - size * 0.5f, py - size * 0.5f, size, size);
            return;
        }

        if (p.kind == ParticleKind.ACID) {
            renderer.setColor(r, g, b, a * 0.82f);
            // A vertical bar twice as tall as it is wide, at least 1 by 2.
            renderer.rect(px - size * 0.35f, py - size * 0.7f, Math.max(1f, size * 0.7f), Math.max(2f, size * 1.4f));
            return;
        }

        if (p.kind == ParticleKind.WAKE) {
            renderer.setColor(r, g, b, a * 0.7f);
            renderer.rect(px - size * 0.5f, py - size * 0.5f, size, size);
            // Wake puts a dark inner square, 42% of the size and at least 1, over the coloured
            // square.
            float darken = Math.max(1f, size * 0.42f);
            renderer.setColor(0.08f, 0.16f, 0.2f, a * 0.56f);
            renderer.rect(px - darken * 0.5f, py - darken * 0.5f, darken, darken);
            return;
        }

        // Dust, electric and fire are drawn as a streak. Its length is radius in zoomed units, at
        // least 2, and it runs from the head back against the stored angle, which is in degrees.
        float tail = Math.max(2f, p.radius * zoom);
        float radians = (float) Math.toRadians(p.angle);
        float tx = (float) Math.cos(radians) * tail;
        float ty = (float) Math.sin(radians) * tail;
        float width = p.kind == ParticleKind.DUST ? Math.max(1.4f, size * 0.72f) : Math.max(1.6f, size * 0.92f);

        // Four passes from widest to narrowest: a dark outline, a soft coloured halo, the coloured
        // core, then a pale highlight along 88% of the streak.
        renderer.setColor(0f, 0f, 0f, a * 0.42f);
        renderer.rectLine(px - tx, py - ty, px, py, width + 2.6f);
        renderer.setColor(r, g, b, a * 0.34f);
        renderer.rectLine(px - tx, py - ty, px, py, width * 1.85f);
        renderer.setColor(r, g, b, a * (p.kind == ParticleKind.DUST ? 0.9f : 1f));
        renderer.rectLine(px - tx, py - ty, px, py, width);
        renderer.setColor(1f, 0.97f, 0.82f, a * 0.72f);
        renderer.rectLine(px - tx * 0.88f, py - ty * 0.88f, px, py, Math.max(1f, width * 0.34f));

        // Electric and fire particles also get a bright one-unit dot at the head.
        if (p.kind == ParticleKind.ELECTRIC || p.kind == ParticleKind.FIRE) {
            renderer.setColor(1f, 0.94f, 0.64f, a * 0.78f);
            renderer.rect(px - 0.5f, py - 0.5f, 1f, 1f);
        }
    }

    /**
     * Below the cap the particle is appended. At the cap it replaces the slot at cursor, which is
     * not always the oldest particle because removals shift the list.
     */
    private void addParticle(Particle p) {
        if (particles.size() < MAX_PARTICLES) {
            particles.add(p);
            return;
        }

        // Pool is full: overwrite slots in round-robin order.
        cursor = Math.floorMod(cursor, particles.size());
        particles.set(cursor, p);
        cursor = (cursor + 1) % particles.size();
    }

    /**
     * Energy weapons map to electric, the flamethrower to fire and the acid sprayer to acid. Every
     * other weapon yields dust.
     */
    private static int kindForShot(WeaponType action) {
        if (action == WeaponType.SHOOT_LASER
            || action == WeaponType.SHOOT_RAILGUN
            || action == WeaponType.SHOOT_EM_PENETRATOR
            || action == WeaponType.SHOOT_TASER) {
            return ParticleKind.ELECTRIC;
        }
        if (action == WeaponType.SHOOT_FLAMETHROWER) {
            return ParticleKind.FIRE;
        }
        if (action == WeaponType.SHOOT_ACID_SPRAYER) {
            return ParticleKind.ACID;
        }
        return ParticleKind.DUST;
    }

    /**
     * Returns the seconds between trail particles. The acid sprayer gets 0.01 (about 100 per
     * second), the automatic guns 0.024, energy weapons 0.012 and everything else 0.018.
     */
    private static float shotDrag(WeaponType action) {
        if (action == WeaponType.SHOOT_ACID_SPRAYER) return 0.01f;
        if (action == WeaponType.SHOOT_MINIGUN
            || action == WeaponType.SHOOT_MACHINE_GUN
            || action == WeaponType.SHOOT_MP) return 0.024f;
        if (action == WeaponType.SHOOT_LASER
            || action == WeaponType.SHOOT_RAILGUN
            || action == WeaponType.SHOOT_EM_PENETRATOR
            || action == WeaponType.SHOOT_TASER) return 0.012f;
        return 0.018f;
    }

    /**
     * Colours are 0xRRGGBBAA. The default is the only shot colour with less than full alpha.
     */
    private static int colorForShot(WeaponType action) {
        switch (action) {
            case SHOOT_LASER:
                return 0x65F3FFFF;
            case SHOOT_TASER:
                return 0x83EFFFFF;
            case SHOOT_RAILGUN:
                return 0xC7F5FFFF;
            case SHOOT_EM_PENETRATOR:
                return 0xB7FF82FF;
            case SHOOT_FLAMETHROWER:
                return 0xFF7A22FF;
            case SHOOT_ACID_SPRAYER:
                return 0x8CF23DFF;
            case SHOOT_SHOTGUN:
            case SHOOT_AUTO_SHOTGUN:
                return 0xFFBD63FF;
            case SHOOT_RIFLE:
            case SHOOT_SNIPER:
                return 0xE8F0FFFF;
            default:
                return 0xFFDF7AF0;
        }
    }

    /**
     * Unlisted projectile types, including the fragment-scattering ones, fall back to flash.
     */
    private static int kindForItem(ProjectileType type) {
        switch (type) {
            case THERMITE_GRENADE:
            case MOLOTOV:
            case ROCKET:
                return ParticleKind.FIRE;
            case ACID_GRENADE:
                return ParticleKind.ACID;
            case TORPEDO:
                return ParticleKind.WAKE;
            case STUN_GRENADE:
            case ELECTRIC_GRENADE:
            case GLOW_STICK:
                return ParticleKind.ELECTRIC;
            case THROWING_KNIFE:
            case THROWING_STAR:
                return ParticleKind.DUST;
            default:
                return ParticleKind.FLASH;
        }
    }

    /**
     * Returns the countdown interval stored into projectile.age, not a particle lifetime. It is
     * 0.018 for fire projectiles, 0.03 for thrown blades and 0.034 otherwise.
     */
    private static float lifetimeForItem(ProjectileType type) {
        if (type == ProjectileType.ROCKET || type == ProjectileType.THERMITE_GRENADE || type == ProjectileType.MOLOTOV) {
            return 0.018f;
        }
        if (type == ProjectileType.THROWING_STAR || type == ProjectileType.THROWING_KNIFE) return 0.03f;
        return 0.034f;
    }

    /**
     * Each colour carries its own alpha byte, and every one is below full.
     */
    private static int colorForItem(ProjectileType type) {
        switch (type) {
            case THERMITE_GRENADE:
            case MOLOTOV:
            case ROCKET:
                return 0xFF6A20F0;
            case ACID_GRENADE:
                return 0x69D958E8;
            case ELECTRIC_GRENADE:
            case STUN_GRENADE:
                return 0x76E9FFF0;
            case GLOW_STICK:
                return 0x62F2A0E8;
            case TORPEDO:
                return 0x9BDCF0C0;
            case TEAR_GAS_GRENADE:
                return 0xCBD2C6D8;
            case MUSTARD_GAS_GRENADE:
                return 0xB9AA51DC;
            case SMOKE_BOMB:
                return 0x8F9296D0;
            case THROWING_STAR:
            case THROWING_KNIFE:
                return 0xD9E5F2C8;
            default:
                return 0x9D9690DC;
        }
    }

    private static boolean scattersFragments(ProjectileType type) {
        return type == ProjectileType.DYNAMITE
            || type == ProjectileType.GRENADE
            || type == ProjectileType.SHRAPNEL_GRENADE
            || type == ProjectileType.CLUSTER_GRENADE;
    }

    /**
     * Returns the heading in degrees from atan2; drawParticle converts it back to radians.
     */
    private static float angleOf(float x, float y) {
        return (float) Math.toDegrees(Math.atan2(y, x));
    }

    private static float lengthOf(float x, float y) {
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * NaN passes through unchanged.
     */
    private static float clamp01(float value) {
        return Math.max(0f, Math.min(1f, value));
    }

    @FunctionalInterface
    public interface Occluder {
        /**
         * Called with world coordinates; returning true skips the particle.
         */
        boolean isHidden(float worldX, float worldY);
    }

    @FunctionalInterface
    public interface Visibility {
        /**
         * Receives a world-unit box around the particle, with 0.7 as the last argument. Returning
         * false skips the particle.
         */
        boolean isVisible(float minX, float minY, float maxX, float maxY, float inset);
    }

    /**
     * advance changes position, velocity, size and age; all other fields are fixed at creation.
     */
    static final class Particle {
        float x;
        float y;
        float velocityX;
        float velocityY;
        float size;
        /**
         * Streak length in world units for the streak kinds. It also enlarges the cull box.
         */
        final float radius;
        final float lifetime;
        final int color;
        final int kind;
        final float angle;
        final float gravity;
        final float damping;
        final float growth;
        float age;

        Particle(
            float x,
            float y,
            float velocityX,
            float velocityY,
            float size,
            float radius,
            float lifetime,
            int color,
            int kind,
            float angle,
            float gravity,
            float damping,
            float growth
        ) {
            this.x = x;
            this.y = y;
            this.velocityX = velocityX;
            this.velocityY = velocityY;
            this.size = size;
            this.radius = radius;
            // Flooring lifetime at 0.05 keeps age / lifetime defined and makes each particle last
            // at least that long.
            this.lifetime = Math.max(0.05f, lifetime);
            this.color = color;
            this.kind = kind;
            this.angle = angle;
            this.gravity = gravity;
            this.damping = damping;
            this.growth = growth;
        }
    }

    // Particle kinds, stored as int codes.
    static final class ParticleKind {
        public static final int DUST = 1;
        public static final int FLASH = 2;
        public static final int ELECTRIC = 3;
        public static final int FIRE = 4;
        public static final int ACID = 5;
        public static final int WAKE = 6;
        private static final int[] ALL_KINDS = new int[]{DUST, FLASH, ELECTRIC, FIRE, ACID, WAKE};

        /**
         * Kinds are compared with ==. This method returns a copy, so the shared array cannot be
         * altered.
         */
        public static int[] values() {
            return ALL_KINDS.clone();
        }

        private ParticleKind(String name, int ordinal) {
        }

        private static int[] allKinds() {
            return new int[]{DUST, FLASH, ELECTRIC, FIRE, ACID, WAKE};
        }
    }
}
