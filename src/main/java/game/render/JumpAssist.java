/*
 * Three movement assists for a grounded GameObject: a jump when a wall is directly ahead and there
 * is headroom, a ledge climb that lifts the body onto the lowest free step with footing, and a
 * vault across a gap to the first support cell found ahead. Each method returns false and leaves
 * the entity untouched if it is rising faster than 0.08 or any probe fails. On success it writes
 * velY (or position), sets stackLimit to the chosen direction sign, and sets velX. All geometry
 * comes from the caller's SolidTest, SupportTest and SupportCellTest callbacks, and tuning
 * distances come from LedgeConfig.
 */
package game.render;

/** Helper routines for jump, ledge avoidance, and hop-like actions. */
public final class JumpAssist {

    /** Configuration blob for all ledge/vault heuristics. */
    public static final class LedgeConfig {
        public final float baseReach;
        public final float maxHeight;
        public final float minDistance;
        public final float maxDistance;

        /**
         * Arguments are stored in order, whatever their names. tryVault accepts a landing only
         * between minDistance and maxDistance, so if minDistance exceeds maxDistance every vault
         * fails.
         */
        public LedgeConfig(float jumpGap, float jumpHeight, float cellSize, float padding) {
            this.baseReach = jumpGap;
            this.maxHeight = jumpHeight;
            this.minDistance = cellSize;
            this.maxDistance = padding;
        }
    }

    @FunctionalInterface
    public interface SolidTest {
        boolean test(float x, float y, float w, float h);
    }

    @FunctionalInterface
    public interface SupportTest {
        boolean hasSupport(GameObject entity, float targetX, float targetY);
    }

    @FunctionalInterface
    public interface SupportCellTest {
        boolean isSupportCell(int cellX, int cellY);
    }

    private JumpAssist() {
    }

    /**
     * Try to start a jump based on enemy state/intent.
     *
     * @return Whether a jump was initiated.
     */
    public static boolean tryStartJump(
            GameObject e,
            float speedCap,
            boolean engage,
            float dx,
            float intentScale,
            float stanceOffset,
            SolidTest solidTest) {
        if (e == null || solidTest == null) return false;
        if (e.velY > 0.08f) return false;

        // The direction defaults to the current facing, with a stackLimit of 0 counting as right.
        // An engaged unit whose target is more than 0.1 away on either side turns toward the
        // target instead.
        float dir = e.stackLimit >= 0 ? 1f : -1f;
        if (engage && Math.abs(dx) > 0.1f) {
            dir = dx >= 0f ? 1f : -1f;
        }

        // Immediate wall check in facing direction.
        float aheadX = e.x + dir * (e.width * 0.58f + 0.12f);
        // The probe box sits 0.58 of a width plus 0.12 ahead of the centre. With no wall there, a
        // jump would not help, so none starts.
        boolean wallAhead = solidTest.test(aheadX, e.y, e.width, e.height);
        if (!wallAhead) return false;

        // Jumping needs headroom above the body and just ahead of it.
        boolean headBlocked = solidTest.test(e.x, e.y + 1.02f, e.width, e.height);
        if (headBlocked) return false;

        boolean topBlocked = solidTest.test(e.x + dir * 0.24f, e.y + 1.02f, e.width, e.height);
        if (topBlocked) return false;

        // For example, a speedCap of 2 gives 17.0, or 19.9 when engaged with an intentScale above
        // 0.8. Max keeps any larger upward speed.
        float jumpVel = 13.3f + speedCap * 1.85f;
        if (engage && intentScale > 0.8f) {
            jumpVel += 2.9f;
        }
        e.velY = Math.max(e.velY, jumpVel);
        e.stackLimit = dir >= 0f ? 1 : -1;
        // Horizontal speed is at least baseHop and always points along dir. For example, a
        // stanceOffset of 1 and a speedCap of 2 give 1.64.
        float baseHop = stanceOffset * speedCap * 0.82f;
        if (Math.abs(e.velX) < baseHop) {
            e.velX = baseHop * dir;
        } else {
            e.velX = Math.abs(e.velX) * dir;
        }
        return true;
    }

    /**
     * Attempt short ledge climb when near a forward barrier while grounded.
     *
     * @return true when a climb impulse was applied.
     */
    public static boolean tryClimbLedge(
            GameObject e,
            float speedCap,
            boolean engage,
            float dx,
            float intentScale,
            LedgeConfig cfg,
            SolidTest solidTest,
            SupportTest supportTest) {
        if (e == null || cfg == null || solidTest == null || supportTest == null) return false;
        if (e.velY > 0.08f) return false;

        int dir = e.stackLimit >= 0 ? 1 : -1;
        if (engage && Math.abs(dx) > 0.12f) {
            dir = dx >= 0f ? 1 : -1;
        }

        // For example, a baseReach of 0.5, a width of 1 and a speedCap of 2 give a reach of 0.98.
        float reach = cfg.baseReach + e.width * 0.28f + speedCap * 0.1f;
        float tx = e.x + dir * reach;
        boolean blockedAhead = solidTest.test(tx, e.y, e.width, e.height);
        if (!blockedAhead) return false;

        float maxClimb = Math.max(0.6f, cfg.maxHeight);
        if (engage && Math.abs(dx) > 0.85f) {
            maxClimb += 0.22f;
        }

        float step = 0.28f;
        // Lifts start at 0.28 and rise by 0.14, with 0.001 of slack for float drift. A maxClimb of
        // 0.6 tries 0.28, 0.42 and 0.56, and the first lift that is clear at both spots and has
        // support wins.
        for (float lift = step; lift <= maxClimb + 0.001f; lift += 0.14f) {
            float ceilProbeY = e.y + lift;
            boolean ceilingBlocked = solidTest.test(e.x, ceilProbeY, e.width, e.height)
                    || solidTest.test(tx, ceilProbeY, e.width, e.height);
            if (ceilingBlocked) continue;
            if (!supportTest.hasSupport(e, tx, ceilProbeY)) continue;

            // The climb moves the body directly, advancing it at most 0.36 and leaving velY
            // unchanged.
            e.y = ceilProbeY;
            e.x += dir * Math.min(reach, 0.36f);
            e.stackLimit = dir;
            float pop = Math.max(Math.abs(e.velX), intentScale * speedCap * (engage ? 0.95f : 0.85f));
            e.velX = pop * dir;
            return true;
        }
        return false;
    }

    /**
     * Ledge vault: enemy can hop over a gap when a landing cell lies within the configured distance.
     *
     * @return true if a vault was triggered.
     */
    public static boolean tryVault(
        GameObject e,
        float speedCap,
        boolean engage,
        float dx,
        float intentScale,
        LedgeConfig cfg,
        SupportCellTest supportCellTest,
        SolidTest solidTest) {
        if (e == null || cfg == null || supportCellTest == null || solidTest == null) return false;
        if (e.velY > 0.08f) return false;

        int dir = e.stackLimit >= 0 ? 1 : -1;
        if (engage && Math.abs(dx) > 0.18f) {
            dir = dx >= 0f ? 1 : -1;
        }

        float vaultDistance = Math.max(cfg.minDistance, cfg.maxDistance);
        if (engage && Math.abs(dx) > 1.8f) {
            vaultDistance += 0.85f;
        }

        float landingProbe = -1f;
        float probeStartX = e.x + dir * (e.width * 0.5f + 0.22f);
        // Probes run every 0.22 past the front edge. Each checks the cell row just under the feet,
        // and a solid box found before any landing cancels the vault.
        for (float probe = 0.22f; probe <= vaultDistance + 0.01f; probe += 0.22f) {
            float px = probeStartX + dir * probe;
            int cx = (int)Math.floor(px);
            int cyBelow = (int)Math.floor(e.y - 0.08f);
            if (supportCellTest.isSupportCell(cx, cyBelow)) {
                landingProbe = probe;
                break;
            }
            if (solidTest.test(px, e.y + 0.35f, e.width * 0.96f, e.height * 0.88f)) {
                return false;
            }
        }
        if (landingProbe < 0f || landingProbe < cfg.minDistance || landingProbe > cfg.maxDistance) {
            return false;
        }

        // The landing spot needs clear space at the feet and 0.95 above them.
        float landingX = probeStartX + dir * landingProbe;
        if (solidTest.test(landingX, e.y, e.width, e.height)) return false;
        if (solidTest.test(landingX, e.y + 0.95f, e.width, e.height)) return false;

        // For example, a speedCap of 2 and a landing at 0.66 give 16.257, or 17.807 when engaged.
        float vaultVel = 12.2f + speedCap * 1.55f + landingProbe * 1.45f;
        if (engage) {
            vaultVel += 1.55f;
        }

        e.velY = Math.max(e.velY, vaultVel);
        e.stackLimit = dir;
        // With an intentScale of 1, a speedCap of 2 and a landing at 0.66, the carry is at least
        // 3.276.
        float carry = Math.max(Math.abs(e.velX), intentScale * speedCap * (1.44f + landingProbe * 0.3f));
        e.velX = carry * dir;
        return true;
    }
}
