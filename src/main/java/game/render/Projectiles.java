/*
 * Advances two lists each tick: short-lived particles and ballistic projectiles. Every world
 * query, move and explosion is supplied by the caller as a functional interface, so the class
 * keeps no state and changes only the lists and objects passed in. Both loops walk from the last
 * index down so that remove(i) never shifts an element that has not been visited yet. For each
 * projectile the order is: step hook, gravity or acid drag, radius sweep, contact sweep, point
 * test, move, then timer expiry; the first check that fires calls the exploder and removes the
 * projectile.
 */
package game.render;

import java.util.List;

/**
 * Projectile stepping and particle advection.
 */
public final class Projectiles {
    private Projectiles() {
    }

    /**
     * Step all particles (lifetime, collision, integration).
     */
    public static void updateParticles(List<Shooter> particles, float dtSeconds, Collision collision) {
        if (particles == null || particles.isEmpty()) {
            return;
        }
        for (int i = particles.size() - 1; i >= 0; i--) {
            Shooter particle = particles.get(i);
            // reloadTimer accumulates age; once it reaches radius the particle is removed before
            // moving.
            particle.reloadTimer += dtSeconds;
            if (particle.reloadTimer >= particle.radius) {
                particles.remove(i);
                continue;
            }
            // width and height serve as velocity per second, e.g. x 10, width 4, dt 0.5 gives
            // nextX 12.
            float nextX = particle.x + particle.width * dtSeconds;
            float nextY = particle.y + particle.height * dtSeconds;
            // A hit removes the particle rather than placing it at the contact point.
            if (collision.test(particle, particle.x, particle.y, nextX, nextY)) {
                particles.remove(i);
                continue;
            }
            particle.x = nextX;
            particle.y = nextY;
        }
    }

    /**
     * Step all projectiles (ballistics, collision, detonation).
     */
    public static void updateProjectiles(
        List<Projectile> projectiles,
        float dtSeconds,
        float worldMinX,
        float worldMaxX,
        float worldMinY,
        float worldMaxY,
        ProjectileStep step,
        ContactResolver contactResolver,
        TimedSweep timedSweep,
        SweepTest sweepTest,
        ZoneTest zoneTest,
        PointTest pointTest,
        ProjectileMove move,
        Exploder exploder
    ) {
        if (projectiles == null || projectiles.isEmpty()) {
            return;
        }
        for (int i = projectiles.size() - 1; i >= 0; i--) {
            Projectile projectile = projectiles.get(i);
            // The step hook runs first, so every later check sees any changes it makes.
            step.apply(projectile, dtSeconds);
            // A rocket with fuse time left gets neither gravity nor drag this tick.
            boolean rocketFuseActive = projectile.type == ProjectileType.ROCKET && projectile.fuseRemaining > 0f;
            // An explicit trigger on the projectile wins over the per-type default.
            TriggerMode triggerMode = projectile.trigger != null
                ? projectile.trigger
                : contactResolver.resolve(projectile.type);
            // True for every mode except CONTACT; those projectiles lose dt from radius each tick
            // and explode once it reaches zero, after moving.
            boolean contactTrigger = triggerMode != TriggerMode.CONTACT;
            if (contactTrigger) {
                projectile.radius -= dtSeconds;
            }
            if (!rocketFuseActive) {
                // A null zone test counts as being outside every zone.
                boolean inAcidZone = zoneTest != null && zoneTest.test(projectile.x, projectile.y);
                if (projectile.type != ProjectileType.TORPEDO) {
                    if (inAcidZone && isExplosive(projectile.type)) {
                        // Acid drag, e.g. dt 0.1 gives factors 0.45 and 0.3; Math.max keeps them
                        // from going negative when dt exceeds about 0.18 s. Only upward speed is
                        // damped, then a slow sink is added and capped at -3.2.
                        float dragX = Math.max(0f, 1f - 5.5f * dtSeconds);
                        float dragY = Math.max(0f, 1f - 7f * dtSeconds);
                        projectile.velocityX *= dragX;
                        if (projectile.velocityY > 0f) {
                            projectile.velocityY *= dragY;
                        }
                        projectile.velocityY -= 7.48f * dtSeconds;
                        if (projectile.velocityY < -3.2f) {
                            projectile.velocityY = -3.2f;
                        }
                    } else {
                        // Normal gravity is 34 per second squared, or 13.6 for stars and 15.64 for
                        // knives, with fall speed capped at -32.
                        float gravityScale = 1f;
                        if (projectile.type == ProjectileType.THROWING_STAR) {
                            gravityScale = 0.4f;
                        } else if (projectile.type == ProjectileType.THROWING_KNIFE) {
                            gravityScale = 0.46f;
                        }
                        projectile.velocityY -= 34f * gravityScale * dtSeconds;
                        if (projectile.velocityY < -32f) {
                            projectile.velocityY = -32f;
                        }
                    }
                }
            }
            float nextX = projectile.x + projectile.velocityX * dtSeconds;
            float nextY = projectile.y + projectile.velocityY * dtSeconds;
            // moveX and moveY equal velocity times dt and are scaled by a hit fraction to place
            // the projectile at the contact point.
            float moveX = nextX - projectile.x;
            float moveY = nextY - projectile.y;
            boolean sweepWithRadius = projectile.type == ProjectileType.ROCKET
                || projectile.type == ProjectileType.TORPEDO
                || projectile.type == ProjectileType.LAUNCHER_GRENADE
                || projectile.type == ProjectileType.MORTAR_SHELL
                || projectile.type == ProjectileType.THROWING_STAR
                || projectile.type == ProjectileType.THROWING_KNIFE;
            // Rockets and torpedoes sweep with radius 0.34, other listed types with 0.2.
            float sweepRadius = 0.2f + ((projectile.type == ProjectileType.ROCKET || projectile.type == ProjectileType.TORPEDO) ? 0.14f : 0.0f);
            if (sweepWithRadius) {
                float hitT = timedSweep.firstHitT(
                    projectile.x,
                    projectile.y,
                    nextX,
                    nextY,
                    sweepRadius,
                    projectile.detonatedAt
                );
                // A negative result means no hit; hitT 0.5, for example, moves the projectile half
                // the step before it explodes.
                if (hitT >= 0f) {
                    projectile.x += moveX * hitT;
                    projectile.y += moveY * hitT;
                    exploder.explode(projectile);
                    projectiles.remove(i);
                    continue;
                }
            }
            // The contact sweep needs a non-negative detonatedAt and a contact-based mode; it runs
            // only if the radius sweep found nothing.
            boolean contactTriggerActive = projectile.detonatedAt >= 0L
                && (triggerMode == TriggerMode.CONTACT || triggerMode == TriggerMode.CONTACT_OR_TIMER);
            float contactRadius = 0.2f + ((projectile.type == ProjectileType.ROCKET || projectile.type == ProjectileType.TORPEDO) ? 0.14f : 0.0f);
            if (contactTriggerActive) {
                float hitT = sweepTest.firstHitT(projectile.x, projectile.y, nextX, nextY, contactRadius);
                if (hitT >= 0f) {
                    projectile.x += moveX * hitT;
                    projectile.y += moveY * hitT;
                    exploder.explode(projectile);
                    projectiles.remove(i);
                    continue;
                }
            }
            // The point test checks the destination; both contact modes explode at the current
            // position, while other modes hand the destination to the move hook instead of
            // assigning it.
            boolean pointHit = pointTest.test(nextX, nextY);
            if (pointHit && triggerMode == TriggerMode.CONTACT) {
                exploder.explode(projectile);
                projectiles.remove(i);
                continue;
            }
            if (pointHit && triggerMode == TriggerMode.CONTACT_OR_TIMER) {
                exploder.explode(projectile);
                projectiles.remove(i);
                continue;
            }
            if (pointHit) {
                move.apply(projectile, nextX, nextY);
            } else {
                projectile.x = nextX;
                projectile.y = nextY;
            }
            // Timer expiry is checked after moving, so the explosion happens at the new position.
            if (contactTrigger && projectile.radius <= 0f) {
                exploder.explode(projectile);
                projectiles.remove(i);
            }
        }
    }

    /**
     * Check explosive behavior in acid.
     */
    private static boolean isExplosive(ProjectileType type) {
        // A null type never gets acid drag; the listed types get it, all others fall under normal
        // gravity even inside a zone.
        if (type == null) {
            return false;
        }
        switch (type) {
            case SHRAPNEL_GRENADE:
            case CLUSTER_GRENADE:
            case GRENADE:
            case STUN_GRENADE:
            case THERMITE_GRENADE:
            case ELECTRIC_GRENADE:
            case ACID_GRENADE:
            case TEAR_GAS_GRENADE:
            case MUSTARD_GAS_GRENADE:
            case LAUNCHER_GRENADE:
            case MORTAR_SHELL:
            case GLOW_STICK:
                return true;
            default:
                return false;
        }
    }

    /**
     * Particle collision contract.
     */
    @FunctionalInterface
    public interface Collision {
        /**
         * Returning true removes the particle.
         */
        boolean test(Shooter particle, float fromX, float fromY, float toX, float toY);
    }

    /**
     * Projectile step contract.
     */
    @FunctionalInterface
    public interface ProjectileStep {
        void apply(Projectile projectile, float dtSeconds);
    }

    /**
     * Resolve trigger mode.
     */
    @FunctionalInterface
    public interface ContactResolver {
        TriggerMode resolve(ProjectileType type);
    }

    /**
     * Timed sweep contract.
     */
    @FunctionalInterface
    public interface TimedSweep {
        /**
         * Returns a fraction of the from-to segment, or a negative value for no hit; it also
         * receives detonatedAt.
         */
        float firstHitT(float fromX, float fromY, float toX, float toY, float radius, long detonatedAt);
    }

    /**
     * Sweep contract.
     */
    @FunctionalInterface
    public interface SweepTest {
        float firstHitT(float fromX, float fromY, float toX, float toY, float radius);
    }

    /**
     * Zone check contract.
     */
    @FunctionalInterface
    public interface ZoneTest {
        boolean test(float x, float y);
    }

    /**
     * Point check contract.
     */
    @FunctionalInterface
    public interface PointTest {
        boolean test(float x, float y);
    }

    /**
     * Projectile move contract.
     */
    @FunctionalInterface
    public interface ProjectileMove {
        /**
         * Called only when the destination point test hit and the trigger mode did not explode.
         */
        void apply(Projectile projectile, float x, float y);
    }

    /**
     * Explosion contract.
     */
    @FunctionalInterface
    public interface Exploder {
        void explode(Projectile projectile);
    }
}
