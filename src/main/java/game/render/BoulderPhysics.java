/*
 * Simulates a boulder object over a tile world. advance splits a frame into fixed substeps. Each
 * substep samples liquid tiles around the body, applies slope steering, gravity, buoyancy and
 * drag, then moves on each axis against solid or powder tiles. Several GameObject fields hold
 * boulder state: velX and velY are velocity, cooldown is spin in degrees per second, stepTimer is
 * the rolling angle, smeltProgress is the liquid contact fraction and fuelLeft is a decaying peak
 * impact speed. Pushes and collisions raise that peak, the two particle-count methods read it and
 * clearPeakSpeed resets it. Public methods that take a boulder do nothing unless isLiveBoulder
 * holds.
 */
package game.render;

public final class BoulderPhysics {
    /**
     * Acceleration in units per second squared, applied each substep and reduced by liquid
     * contact.
     */
    private static final float GRAVITY = 27.0f;
    private static final float MAX_RISE_SPEED = 18.0f;
    private static final float MAX_SIDE_SPEED = 10.5f;
    private static final float SLOPE_BOOST = 12.0f;
    private static final float STEER_BIAS = 14.0f;
    /**
     * Minimum speed before impactParticleCount returns any particles.
     */
    private static final float FALL_DAMAGE_THRESHOLD = 3.1f;
    /**
     * Minimum closing speed for bounce particles; moveVertical also uses it less 0.5, so landings
     * faster than 4.5 get a sideways nudge.
     */
    private static final float IMPACT_THRESHOLD = 5.0f;
    /**
     * One substep is 1/90 of a second.
     */
    private static final float SUBSTEP_SIZE = 0.011111111f;

    private BoulderPhysics() {
    }

    /**
     * Resets a boulder that is already live to rest; an inactive boulder is left alone, so this
     * cannot revive one. floorMod keeps the starting angle in 0..359 even for negative seeds, e.g.
     * seed -1 gives 359.
     */
    public static void spawn(GameObject boulder, long seed) {
        if (!isLiveBoulder(boulder)) return;
        boulder.active = true;
        boulder.ticks = 220;
        // health starts as a copy of ticks, 220.
        boulder.health = boulder.ticks;
        boulder.stepTimer = Math.floorMod(seed, 360L);
        boulder.velX = 0.0f;
        boulder.velY = 0.0f;
        boulder.cooldown = 0.0f;
        boulder.smeltProgress = 0.0f;
        boulder.fuelLeft = 0.0f;
    }

    /**
     * Caps the frame at 0.08 s and runs it in 1/90 s substeps with a shorter last one, so a long
     * frame simulates at most 0.08 s. For example, dt 0.05 gives four full substeps plus about
     * 0.0056 s.
     */
    public static void advance(GameObject boulder, ChunkManager world, float dt) {
        if (!isLiveBoulder(boulder) || world == null || dt <= 0.0f) return;
        float remaining = Math.min(dt, 0.08f);
        // The peak speed decays at 7.5 per second using the real dt, not the capped one, and stops
        // at zero.
        boulder.fuelLeft = Math.max(0.0f, boulder.fuelLeft - dt * 7.5f);
        while (remaining > 0.0f) {
            float delta = Math.min(SUBSTEP_SIZE, remaining);
            stepPhysics(boulder, world, delta);
            remaining -= delta;
        }
    }

    /**
     * Pushes away from (fromX, fromY), aiming at a point 48% up the body. Strength maps to power
     * 2.4 + 0.13 per unit, capped at 15: strength 20 gives 5.0 and strength 100 gives 15.
     */
    public static void applyPush(GameObject boulder, float fromX, float fromY, int strength) {
        if (!isLiveBoulder(boulder) || strength <= 0) return;
        float dx = boulder.x - fromX;
        float dy = (boulder.y + boulder.height * 0.48f) - fromY;
        float len = (float) Math.sqrt(dx * dx + dy * dy);
        // When the source is almost at the aim point the direction is undefined. A fixed
        // up-and-sideways direction is used instead, with its side chosen by the sign of
        // stackLimit.
        if (len < 0.12f) {
            dx = boulder.stackLimit >= 0 ? 1.0f : -1.0f;
            dy = 0.7f;
            len = (float) Math.sqrt(dx * dx + dy * dy);
        }
        float power = Math.min(15.0f, 2.4f + strength * 0.13f);
        boulder.velX = clamp(boulder.velX + (dx / len) * power, -MAX_SIDE_SPEED, MAX_SIDE_SPEED);
        // The upward share is at least 0.24 of the power, so even a push from above lifts the
        // boulder a little. Upward speed caps at 13 and downward speed at MAX_RISE_SPEED.
        boulder.velY = clamp(boulder.velY + Math.max(0.24f, dy / len) * power * 0.82f, -MAX_RISE_SPEED, 13.0f);
        // Spin kicks opposite to the horizontal push and stays within ±520 degrees per second.
        boulder.cooldown = clamp(boulder.cooldown - (dx / len) * power * 34.0f, -520.0f, 520.0f);
        // Records the push as a peak speed so a strong shove also yields impact particles.
        boulder.fuelLeft = Math.max(boulder.fuelLeft, power * 0.72f);
    }

    /**
     * Scales with how far the larger of peak speed and current axis speed exceeds
     * FALL_DAMAGE_THRESHOLD, plus a width term, bounded to 8..72. Speed 8 with width 2 gives
     * round(4.9*5.6 + 3.6) = 31.
     */
    public static int impactParticleCount(GameObject boulder) {
        if (!isLiveBoulder(boulder)) return 0;
        float speed = Math.max(boulder.fuelLeft, Math.max(Math.abs(boulder.velX), Math.abs(boulder.velY)));
        if (speed < FALL_DAMAGE_THRESHOLD) return 0;
        return Math.min(72, Math.max(8, Math.round((speed - FALL_DAMAGE_THRESHOLD) * 5.6f + boulder.width * 1.8f)));
    }

    /**
     * closingSpeed is the relative velocity projected on the line from the boulder centre to the
     * target. Negative values clip to 0, so bodies moving apart give no particles.
     */
    public static int bounceParticleCount(GameObject boulder, float targetX, float targetY, float targetVelX, float targetVelY) {
        if (!isLiveBoulder(boulder)) return 0;
        float boulderCenterY = boulder.y + boulder.height * 0.5f;
        float dx = targetX - boulder.x;
        float dy = targetY - boulderCenterY;
        float len = (float) Math.sqrt(dx * dx + dy * dy);
        // Coincident centres fall back to a horizontal direction along velX.
        if (len < 0.001f) {
            dx = boulder.velX >= 0.0f ? 1.0f : -1.0f;
            dy = 0.0f;
            len = 1.0f;
        }

        float closingSpeed = ((boulder.velX - targetVelX) * dx + (boulder.velY - targetVelY) * dy) / len;
        closingSpeed = Math.max(0.0f, closingSpeed);
        // rebuild is true when the target sits clearly below the centre, by at least 0.15 or 12%
        // of the height; only then can the stored peak speed stand in for the closing speed.
        boolean rebuild = dy < -Math.max(0.15f, boulder.height * 0.12f);
        float impactSpeed = rebuild ? Math.max(closingSpeed, boulder.fuelLeft) : closingSpeed;
        if (impactSpeed < IMPACT_THRESHOLD) return 0;
        // Impact speed 10 with width 2 gives round(5*3.2 + 1.6) = 18, bounded to 4..48.
        return Math.min(48, Math.max(4, Math.round((impactSpeed - IMPACT_THRESHOLD) * 3.2f + boulder.width * 0.8f)));
    }

    public static void clearPeakSpeed(GameObject boulder) {
        if (!isLiveBoulder(boulder)) return;
        boulder.fuelLeft = 0.0f;
    }

    /**
     * Tests the rectangle against a box shrunk by 12% of the width on each side and 10% of the
     * height top and bottom. Touching edges count as overlap.
     */
    public static boolean overlapsRect(GameObject boulder, float minX, float maxX, float minY, float maxY) {
        if (!isLiveBoulder(boulder)) return false;
        float rx = boulder.width * 0.12f;
        float ry = boulder.height * 0.10f;
        float left = boulder.x - boulder.width * 0.5f + rx;
        float right = boulder.x + boulder.width * 0.5f - rx;
        float bottom = boulder.y + ry;
        float top = boulder.y + boulder.height - ry;
        return right >= minX && left <= maxX && top >= minY && bottom <= maxY;
    }

    /**
     * Velocity is updated first, then the moves use it, and spin follows the post-collision velX,
     * so reordering these steps changes collision and spin results.
     */
    private static void stepPhysics(GameObject boulder, ChunkManager world, float dt) {
        int support = sampleSupport(boulder, world);
        // Unpacks sampleSupport. A packed value of 54 gives contact 6/9 ≈ 0.67, a left column of
        // 3/3 = 1.0 and a right column of 0.
        float contact = (support & 0xF) / 9.0f;
        float leftContact = ((support >>> 4) & 0xF) / 3.0f;
        float rightContact = ((support >>> 8) & 0xF) / 3.0f;
        boulder.smeltProgress = contact;

        // Ground probes sit 0.08 below the base, at the centre and at ±31% of the width.
        boolean leftSupport = isSolidAt(world, boulder.x - boulder.width * 0.31f, boulder.y - 0.08f);
        boolean midSupport = isSolidAt(world, boulder.x, boulder.y - 0.08f);
        boolean rightSupport = isSolidAt(world, boulder.x + boulder.width * 0.31f, boulder.y - 0.08f);
        boolean grounded = leftSupport || midSupport || rightSupport;
        // Liquid steers toward the side with less liquid contact. When only one outer probe finds
        // ground, SLOPE_BOOST rolls the boulder toward the unsupported side.
        float slopeSteer = (leftContact - rightContact) * STEER_BIAS;
        if (grounded) {
            if (leftSupport && !rightSupport) slopeSteer += SLOPE_BOOST;
            else if (rightSupport && !leftSupport) slopeSteer -= SLOPE_BOOST;
        }

        boulder.velX += slopeSteer * dt;
        // Gravity weakens with immersion, leaving 22% of it at full contact. Contact above 0.58
        // adds lift, 4.2 per second at full contact.
        boulder.velY -= GRAVITY * (1.0f - contact * 0.78f) * dt;
        if (contact > 0.58f) {
            boulder.velY += (contact - 0.58f) * 10.0f * dt;
        }

        // approachZero keeps drag from flipping a velocity's sign. Grip is 3.4 on ground and 0.12
        // in the air, plus up to 3.8 from liquid.
        float grip = grounded ? 3.4f : 0.12f;
        boulder.velX = approachZero(boulder.velX, (grip + contact * 3.8f) * dt);
        if (contact > 0.0f) {
            boulder.velY = approachZero(boulder.velY, contact * 1.9f * dt);
        }
        // The clamps use the same limits as applyPush.
        boulder.velX = clamp(boulder.velX, -MAX_SIDE_SPEED, MAX_SIDE_SPEED);
        boulder.velY = clamp(boulder.velY, -MAX_RISE_SPEED, 13.0f);

        // Horizontal movement runs first, so a step-up can raise y before the vertical move is
        // checked from the new height.
        moveHorizontal(boulder, world, dt, grounded);
        moveVertical(boulder, world, dt);

        // spin (degrees per second) follows the rolling speed
        float radius = Math.max(0.4f, boulder.width * 0.5f);
        // 57.29578 converts radians to degrees. velX 2 with width 2 gives radius 1 and a target of
        // about -114.6 degrees per second, negative for rightward motion.
        float targetSpin = (-boulder.velX / radius) * 57.29578f;
        float followStrength = grounded ? 8.5f : 1.4f;
        // Spin eases toward the target, faster on ground. The blend factor is capped at 1 so a
        // large dt cannot overshoot; the next line then bleeds spin toward zero.
        boulder.cooldown += (targetSpin - boulder.cooldown) * Math.min(1.0f, followStrength * dt);
        boulder.cooldown = approachZero(boulder.cooldown, (grounded ? 22.0f : 3.0f) * dt);
        // The angle integrates spin and is kept in [0, 360).
        boulder.stepTimer = wrapDegrees(boulder.stepTimer + boulder.cooldown * dt);
    }

    /**
     * Tries the full move first. If that is blocked and the boulder is grounded, it retries 0.52
     * higher to climb a low ledge. Otherwise the boulder bounces back at 24% of its speed,
     * reverses 35% of its spin and records 65% of the hit speed as peak.
     */
    private static void moveHorizontal(GameObject boulder, ChunkManager world, float dt, boolean grounded) {
        float dx = boulder.velX * dt;
        // Moves under 0.0001 are skipped, so no collision or bounce happens.
        if (Math.abs(dx) < 0.0001f) return;
        float nx = boulder.x + dx;
        if (!collidesSolid(world, nx, boulder.y, boulder.width, boulder.height)) {
            boulder.x = nx;
            return;
        }

        if (grounded) {
            float step = boulder.y + 0.52f;
            if (!collidesSolid(world, nx, step, boulder.width, boulder.height)) {
                boulder.x = nx;
                boulder.y = step;
                return;
            }
        }

        boulder.fuelLeft = Math.max(boulder.fuelLeft, Math.abs(boulder.velX) * 0.65f);
        boulder.velX *= -0.24f;
        boulder.cooldown *= -0.35f;
    }

    /**
     * On a blocked move y stays put and the peak takes the full hit speed. A landing faster than
     * 4.5 nudges the boulder sideways by 10% of the speed, at most 2.2, toward the side given by
     * the sign of stackLimit.
     */
    private static void moveVertical(GameObject boulder, ChunkManager world, float dt) {
        float dy = boulder.velY * dt;
        if (Math.abs(dy) < 0.0001f) return;
        float ny = boulder.y + dy;
        if (!collidesSolid(world, boulder.x, ny, boulder.width, boulder.height)) {
            boulder.y = ny;
            return;
        }

        float speed = Math.abs(boulder.velY);
        boulder.fuelLeft = Math.max(boulder.fuelLeft, speed);
        if (boulder.velY < 0.0f && speed > IMPACT_THRESHOLD - 0.5f) {
            boulder.velX = clamp(boulder.velX + (boulder.stackLimit >= 0 ? 1.0f : -1.0f) * Math.min(2.2f, speed * 0.1f), -MAX_SIDE_SPEED, MAX_SIDE_SPEED);
        }
        // Ceiling hits rebound downward at 12% of their speed; floor hits stop dead.
        boulder.velY = boulder.velY > 0.0f ? -boulder.velY * 0.12f : 0.0f;
    }

    // Packs the total hit count and the left/right column counts into 4-bit fields.
    private static int sampleSupport(GameObject boulder, ChunkManager world) {
        // The grid is 3x3, with rows at 18%, 46% and 74% of the height and columns at -44%, 0 and
        // +44% of the width. Only liquid tiles count, so totals reach at most 9 and each side at
        // most 3, and every count fits in 4 bits.
        int count = 0;
        int left = 0;
        int right = 0;
        float inset = boulder.width * 0.44f;
        for (int row = 0; row < 3; row++) {
            float y = boulder.y + boulder.height * (0.18f + row * 0.28f);
            for (int col = 0; col < 3; col++) {
                float x = boulder.x - inset + (inset * col);
                if (!tileAt(world, x, y).isLiquid()) continue;
                count++;
                if (col == 0) left++;
                else if (col == 2) right++;
            }
        }
        return count | (left << 4) | (right << 8);
    }

    /**
     * Scans every integer tile cell under a box inset 12% of the width per side and 8% of the
     * height top and bottom; any solid or powder tile blocks. For x 5 and w 2 it scans columns 4
     * and 5.
     */
    public static boolean collidesSolid(ChunkManager world, float x, float y, float w, float h) {
        float half = w * 0.5f;
        int minX = (int) Math.floor(x - half + w * 0.12f);
        int maxX = (int) Math.floor(x + half - w * 0.12f);
        int minY = (int) Math.floor(y + h * 0.08f);
        int maxY = (int) Math.floor(y + h - h * 0.08f);
        for (int yy = minY; yy <= maxY; yy++) {
            for (int xx = minX; xx <= maxX; xx++) {
                Material m = Material.fromId(world.getTile(xx, yy));
                if (m.isSolid() || m.isPowder()) return true;
            }
        }
        return false;
    }

    public static boolean isSolidAt(ChunkManager world, float x, float y) {
        Material material = tileAt(world, x, y);
        return material.isSolid() || material.isPowder();
    }

    /**
     * Uses floor rather than a cast, so negative coordinates map to the cell below, e.g. -0.5 maps
     * to -1.
     */
    public static Material tileAt(ChunkManager world, float x, float y) {
        return Material.fromId(world.getTile((int) Math.floor(x), (int) Math.floor(y)));
    }

    public static boolean isLiveBoulder(GameObject boulder) {
        return boulder != null && boulder.kind == EntityType.BOULDER && boulder.active;
    }

    /**
     * Moves value toward zero by amount without crossing it; zero stays zero.
     */
    public static float approachZero(float value, float amount) {
        if (value > 0.0f) return Math.max(0.0f, value - amount);
        return Math.min(0.0f, value + amount);
    }

    public static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Maps any angle into [0, 360): -30 gives 330 and 370 gives 10.
     */
    private static float wrapDegrees(float degrees) {
        float wrapped = degrees % 360.0f;
        return wrapped < 0.0f ? wrapped + 360.0f : wrapped;
    }
}
