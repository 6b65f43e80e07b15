/*
 * Holds the per-frame fire and debris simulation as stateless static functions over lists and maps
 * the caller owns. Factories append debris particles and ember motes with randomised launch values
 * and drop the oldest entries at fixed caps. The advance methods age and move them in
 * collision-checked substeps. When a particle or mote dies or hits something, the advance method
 * hands it to a callback such as depositDebris or igniteEmber, which writes cells through
 * CellPainter. Separately, drainExpired counts down queued detonations and pulls out the ones that
 * are due.
 */
package game.render;

import com.badlogic.gdx.math.MathUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

public final class FireSim {

    private FireSim() {
    }

    // ---- countdown bookkeeping -------------------------------------------

    public static ArrayList<Detonation> drainExpired(Map<Long, Detonation> detonations, float deltaSeconds) {
        // Returns null, not an empty list, when nothing expires or when the input is unusable, so
        // callers must null-check the result.
        if (deltaSeconds <= 0f || detonations == null || detonations.isEmpty()) {
            return null;
        }
        ArrayList<Detonation> expired = null;
        Iterator<Map.Entry<Long, Detonation>> it = detonations.entrySet().iterator();
        while (it.hasNext()) {
            Detonation d = it.next().getValue();
            // Null values are dropped from the map as they are found, so they are gone before any
            // later pass.
            if (d == null) {
                it.remove();
                continue;
            }
            // Each detonation's delay is decremented in place, and one that reaches exactly zero
            // counts as expired. For example, a delay of 0.05 with a delta of 0.1 becomes -0.05,
            // and the entry is moved into the result.
            d.delay -= deltaSeconds;
            if (d.delay > 0f) {
                continue;
            }
            // The result list is created lazily, so a frame with no expiry allocates nothing.
            if (expired == null) {
                expired = new ArrayList<>();
            }
            expired.add(d);
            it.remove();
        }
        return expired;
    }

    // ---- physics particles -----------------------------------------------

    @FunctionalInterface
    public interface BlockCheck {
        boolean isBlocked(float x, float y);
    }

    @FunctionalInterface
    public interface HitCommit {
        void commit(Particle particle, float blockedX, float blockedY);
    }

    public static void advanceDebris(List<Particle> particles, float delta, float gravity, float gasGravity,
                                     BlockCheck blocked, HitCommit commitHit) {
        if (particles == null || particles.isEmpty() || delta <= 0f || blocked == null || commitHit == null) {
            return;
        }

        // Walking backward lets particles.remove(i) run without skipping the next element.
        for (int i = particles.size() - 1; i >= 0; i--) {
            Particle particle = particles.get(i);
            particle.age += delta;
            // A particle that outlives its lifetime is still committed at its current position
            // before removal, so it is deposited, not silently lost.
            if (particle.age >= particle.lifetime) {
                commitHit.commit(particle, particle.x, particle.y);
                particles.remove(i);
                continue;
            }

            // The substep count scales with the faster velocity axis, from 1 to 6. At speed 20 and
            // delta 1/60, 20·0.0167·0.9 = 0.3 gives 1 step. At speed 200 and delta 0.05, the value
            // 9 is clamped to 6.
            int substeps = Math.max(1, Math.min(6, (int) Math.ceil(Math.max(Math.abs(particle.vx), Math.abs(particle.vy)) * delta * 0.90f)));
            float subDelta = delta / substeps;
            boolean consumed = false;
            for (int step = 0; step < substeps; step++) {
                float nextX = particle.x + particle.vx * subDelta;
                float nextY = particle.y + particle.vy * subDelta;
                if (blocked.isBlocked(nextX, nextY)) {
                    // On a hit the particle commits at its last free position, not the blocked
                    // point, so the deposit lands outside the obstacle.
                    commitHit.commit(particle, particle.x, particle.y);
                    consumed = true;
                    break;
                }
                particle.x = nextX;
                particle.y = nextY;
            }

            if (consumed) {
                particles.remove(i);
                continue;
            }

            // Gravity and buoyancy change velocity after the move, so they take effect on the next
            // frame. Gas drifts upward at 3.2 per second squared, and everything else falls at 22.
            if (!particle.substance.isGas()) {
                particle.vy -= 22f * delta;
            } else {
                particle.vy += 3.2f * delta;
            }
            // Damping is raised to delta·60, so at 60 frames per second each frame multiplies
            // velocity by 0.982, and longer frames compound it the same way.
            float damping = (float) Math.pow(0.982f, delta * 60f);
            particle.vx *= damping;
            particle.vy *= damping;
        }
    }

    @FunctionalInterface
    public interface TileBlocker {
        boolean isBlocked(float x, float y);
    }

    @FunctionalInterface
    public interface IgniteHook {
        void ignite(Mote mote, float impactX, float impactY);
    }

    public static void advanceEmbers(List<Mote> embers, float delta, float gravity, float deflate,
                                     TileBlocker blocked, IgniteHook igniteOnImpact) {
        if (embers == null || embers.isEmpty() || delta <= 0f || blocked == null || igniteOnImpact == null) {
            return;
        }

        // Uses the same backward removal, lifetime commit and substep scheme as advanceDebris,
        // with a 0.85 substep factor and stronger damping.
        for (int i = embers.size() - 1; i >= 0; i--) {
            Mote mote = embers.get(i);
            mote.age += delta;
            if (mote.age >= mote.lifetime) {
                igniteOnImpact.ignite(mote, mote.x, mote.y);
                embers.remove(i);
                continue;
            }

            int substeps = Math.max(1, Math.min(6, (int) Math.ceil(Math.max(Math.abs(mote.velX), Math.abs(mote.velY)) * delta * 0.85f)));
            float dt = delta / substeps;
            boolean hit = false;
            for (int step = 0; step < substeps; step++) {
                float nextX = mote.x + mote.velX * dt;
                float nextY = mote.y + mote.velY * dt;
                if (blocked.isBlocked(nextX, nextY)) {
                    hit = true;
                    // The ignite position is the last unblocked point, so fire starts beside the
                    // obstacle, not inside it.
                    igniteOnImpact.ignite(mote, mote.x, mote.y);
                    break;
                }
                mote.x = nextX;
                mote.y = nextY;
            }

            if (hit) {
                embers.remove(i);
                continue;
            }

            // Embers always fall at 22 per second squared, whatever material they came from.
            mote.velY -= 22f * delta;
            float damping = (float) Math.pow(0.976f, delta * 60f);
            mote.velX *= damping;
            mote.velY *= damping;
        }
    }

    // ---- particle factories ----------------------------------------------

    public static void spawnDebris(List<Particle> particles, Random rng, int affectedRadius, int tier, int combo,
                                   int seed, Material substance, int cellMass, float originX, float originY,
                                   float inheritedVx, float inheritedVy) {
        if (particles == null || rng == null || substance == null || cellMass <= 0) {
            return;
        }

        // The piece count is 2 + cellMass/2, clamped to at least 3 and at most 12 (18 at tier 2).
        // For example, cellMass 10 gives 7, and cellMass 40 gives 22, which is clamped to 12.
        int maxItems = MathUtils.clamp(2 + cellMass / 2, 3, tier == 2 ? 18 : 12);
        float radialBase = tier == 2 ? 12.8f : (tier == 1 ? 11.6f : 10.8f);

        float dirX;
        float dirY;
        float inheritSpeed2 = inheritedVx * inheritedVx + inheritedVy * inheritedVy;
        // A nearly zero inherited velocity has no usable direction, so a random horizontal one is
        // picked.
        if (inheritSpeed2 > 0.0001f) {
            float s = 1f / (float) Math.sqrt(inheritSpeed2);
            dirX = inheritedVx * s;
            dirY = inheritedVy * s;
        } else {
            dirX = rng.nextBoolean() ? 1f : -1f;
            dirY = 0f;
        }
        // The bias angle points opposite the normalised inherited direction, so debris flies back
        // against the incoming motion.
        float biasAngle = (float) Math.atan2(-dirY, -dirX);

        // This is the total angular spread in radians around the bias angle, and it is wider for
        // gas.
        float spread = substance.isGas() ? 1.7278761f : 1.3194689f;
        for (int i = 0; i < maxItems; i++) {
            // Removing index 0 before each add keeps the list at or below 3600 by dropping the
            // oldest particles.
            if (particles.size() >= 3_600) {
                particles.remove(0);
            }
            float ejectAngle = biasAngle + (rng.nextFloat() - 0.5f) * spread;
            // About 14% of liquid pieces are flipped roughly half a turn, plus jitter, so some
            // splash goes the other way.
            if (substance.isLiquid() && rng.nextFloat() < 0.14f) {
                ejectAngle += (float) Math.PI + (rng.nextFloat() - 0.5f) * (float) Math.PI * 0.20f;
            }
            // The speed ceiling grows with the piece count. With 7 pieces at tier 0, speed ranges
            // from 10.8 to 10.8 + 4.6 + 0.98 = 16.38.
            float speed = radialBase + rng.nextFloat() * (4.6f + maxItems * 0.14f);
            float velX = MathUtils.cos(ejectAngle) * speed + (rng.nextFloat() - 0.5f) * 1.4f;
            float velY = MathUtils.sin(ejectAngle) * speed + (substance.isGas() ? 0.9f : 0f);
            float startX = originX + (rng.nextFloat() - 0.5f) * 0.22f;
            float startY = originY + (rng.nextFloat() - 0.5f) * 0.22f;
            float size = 0.16f + rng.nextFloat() * 0.14f;
            float life = 0.48f + rng.nextFloat() * 0.38f;
            particles.add(new Particle(startX, startY, velX, velY, size, life, substance));
        }
    }

    public static void spawnBurst(List<Particle> particles, Random rng, int blastRadius, int tier, int fuseLevel,
                                  int maxRadius, int burnRadius, Material fuel, int cellMass, float centerX, float centerY) {
        if (particles == null || rng == null || fuel == null || cellMass <= 0) {
            return;
        }
        // Tier sets the core spread and the base edge speed. Tiers 1, 2 and 3 override the
        // defaults, and any other tier keeps them.
        float burstSpreadCore = 3.4f;
        float burstSpreadEdge = 14.9f;
        if (tier == 2) {
            burstSpreadCore = 5.8f;
            burstSpreadEdge = 18.6f;
        } else if (tier == 1) {
            burstSpreadCore = 4.2f;
            burstSpreadEdge = 15.8f;
        } else if (tier == 3) {
            burstSpreadCore = 3.8f;
            burstSpreadEdge = 17.1f;
        }

        // Unlike spawnDebris, one particle is emitted for every unit of cellMass, so burst size is
        // capped only by the shared 3600 limit.
        for (int i = 0; i < cellMass; i++) {
            if (particles.size() >= 3_600) {
                particles.remove(0);
            }
            // Gas fuel draws its angle from a fixed sub-range of angles, while other fuel uses the
            // full circle.
            float angle = fuel.isGas()
                    ? 1.2566371f + rng.nextFloat() * 1.6336281f
                    : rng.nextFloat() * 6.2831855f;
            float skirt = 0.16f + rng.nextFloat() * (0.52f + burstSpreadCore * 0.16f);
            float startX = centerX + MathUtils.cos(angle) * skirt + (rng.nextFloat() - 0.5f) * 0.20f;
            float startY = centerY + MathUtils.sin(angle) * skirt + (rng.nextFloat() - 0.5f) * 0.20f;
            float speed = burstSpreadEdge + rng.nextFloat() * (7.8f + burstSpreadCore * 0.82f);
            float velX = MathUtils.cos(angle) * speed + (rng.nextFloat() - 0.5f) * 1.8f;
            float velY = MathUtils.sin(angle) * speed + (fuel.isGas() ? 1.6f : 0f);
            float size = 0.18f + rng.nextFloat() * (tier == 2 ? 0.24f : 0.18f);
            float life = 0.7f + rng.nextFloat() * (fuel.isGas() ? 0.75f : 0.6f);
            particles.add(new Particle(startX, startY, velX, velY, size, life, fuel));
        }
    }

    public static void spawnEmberBurst(List<Mote> embers, Random rng, int intensity, float anchorX, float anchorY,
                                       int maxIntensity, float typicalCoreRadius) {
        if (embers == null || rng == null || maxIntensity <= 0) {
            return;
        }
        // The typical core radius is clamped to 0.55–2.2 before it scales speed, size, lifetime
        // and the hot chance.
        float normalized = Math.max(0.55f, Math.min(2.2f, typicalCoreRadius));
        // The ember count comes from maxIntensity clamped to 1–64, and the list is held at or
        // below 1600 by evicting the oldest.
        int count = Math.max(1, Math.min(64, maxIntensity));
        for (int i = 0; i < count; i++) {
            if (embers.size() >= 1_600) {
                embers.remove(0);
            }
            float angle = rng.nextFloat() * (float) Math.PI * 2f;
            float speed = 7.5f + rng.nextFloat() * (10.5f + normalized * 6.5f);
            float velX = MathUtils.cos(angle) * speed + (rng.nextFloat() - 0.5f) * 2.6f;
            // Vertical velocity adds 3.8, keeps only 75% of the angular part and adds a random
            // lift, so most embers start rising.
            float velY = 3.8f + MathUtils.sin(angle) * speed * 0.75f + rng.nextFloat() * (4.2f + normalized * 2.4f);
            float size = 0.14f + rng.nextFloat() * (0.16f + normalized * 0.08f);
            float lifetime = 0.30f + rng.nextFloat() * (0.52f + normalized * 0.14f);
            // This is the passed heat: 1 with probability 0.45 + 0.08·normalized, otherwise 0.
            float heat = rng.nextFloat() < 0.45f + normalized * 0.08f ? 1f : 0f;
            float startX = anchorX + (rng.nextFloat() - 0.5f) * 0.48f;
            float startY = anchorY + (rng.nextFloat() - 0.5f) * 0.48f;
            embers.add(new Mote(startX, startY, velX, velY, size, lifetime, heat));
        }
    }

    // ---- impact transforms: particle arriving in a cell ------------------

    @FunctionalInterface
    public interface PlaceCheck {
        boolean canPlace(int cellX, int cellY);
    }

    @FunctionalInterface
    public interface CellPainter {
        void paint(int cellX, int cellY, Material substance, int data);
    }

    public static void igniteEmber(Mote mote, float impactX, float impactY, PlaceCheck canPlace, Random rng,
                                   CellPainter paint) {
        if (mote == null || canPlace == null || rng == null || paint == null) {
            return;
        }
        int baseX = MathUtils.round(impactX);
        int baseY = MathUtils.round(impactY);
        // The cells are tried in a fixed order: centre, above, left, right, below, then the four
        // diagonals. Only the first placeable cell is set on fire.
        int[][] offsets = new int[][]{
                {0, 0},
                {0, 1},
                {-1, 0},
                {1, 0},
                {0, -1},
                {-1, 1},
                {1, 1},
                {-1, -1},
                {1, -1}
        };
        boolean ignited = false;
        for (int[] offset : offsets) {
            int tx = baseX + offset[0];
            int ty = baseY + offset[1];
            if (!canPlace.canPlace(tx, ty)) {
                continue;
            }
            paint.paint(tx, ty, Material.FIRE, 0);
            // There is a 58% chance of smoke in the cell above the fire.
            if (rng.nextFloat() < 0.58f) {
                paint.paint(tx, ty + 1, Material.SMOKE, 0);
            }
            ignited = true;
            break;
        }
        // If none of the nine cells is placeable, the ember leaves no mark at all.
        if (!ignited) {
            return;
        }
        // After a successful ignition and a 60% roll, a positive mote.drag repaints the base cell
        // with fire whose data is round(drag).
        if (mote.drag > 0f && rng.nextFloat() < 0.60f) {
            paint.paint(baseX, baseY, Material.FIRE, Math.round(mote.drag));
        }
    }

    public static void depositDebris(Particle particle, float impactX, float impactY, PlaceCheck canPlace, Random rng,
                                     CellPainter paint) {
        if (particle == null || particle.substance == null || canPlace == null || paint == null) {
            return;
        }
        int baseX = MathUtils.round(impactX);
        int baseY = MathUtils.round(impactY);
        // A placeable impact cell takes the substance directly. A liquid then gets a 20% chance of
        // a second paint with data 1; rng may be null, which skips that roll.
        if (canPlace.canPlace(baseX, baseY)) {
            paint.paint(baseX, baseY, particle.substance, 0);
            if (particle.substance.isLiquid() && rng != null && rng.nextFloat() < 0.20f) {
                paint.paint(baseX, baseY, particle.substance, 1);
            }
            return;
        }

        int[][] searchOrder;
        // If the impact cell is not placeable, the search order depends on the material. Gas looks
        // at the row above first. Anything else looks at its own row and then the row below before
        // trying sideways and upward.
        if (particle.substance.isGas()) {
            searchOrder = new int[][]{{0, 1}, {-1, 1}, {1, 1}, {-1, 0}, {1, 0}, {0, 0}, {0, -1}};
        } else {
            searchOrder = new int[][]{{0, 0}, {0, -1}, {-1, -1}, {1, -1}, {-1, 0}, {1, 0}, {0, 1}};
        }
        for (int[] delta : searchOrder) {
            int tx = baseX + delta[0];
            int ty = baseY + delta[1];
            if (!canPlace.canPlace(tx, ty)) {
                continue;
            }
            paint.paint(tx, ty, particle.substance, 0);
            if (particle.substance.isLiquid() && rng != null && rng.nextFloat() < 0.16f) {
                paint.paint(tx, ty, particle.substance, 1);
            }
            // Only the first free neighbour is filled; if none is free, the particle is dropped
            // without a deposit.
            return;
        }
    }

    // ---- small queries ---------------------------------------------------

    @FunctionalInterface
    public interface MaterialLookup {
        Material materialAt(int cellX, int cellY);
    }

    /**
     * Returns true when there is no lookup or no material at the cell, and otherwise only for
     * bedrock, solid or powder materials.
     */
    public static boolean isPassable(float worldX, float worldY, MaterialLookup lookup) {
        if (lookup == null) {
            return true;
        }
        // World coordinates are floored to cells, so -0.2 maps to cell -1 and 0.9 to cell 0.
        Material material = lookup.materialAt(MathUtils.floor(worldX), MathUtils.floor(worldY));
        if (material == null) {
            return true;
        }
        return material == Material.BEDROCK || material.isSolid() || material.isPowder();
    }
}
