/*
 * Samples a `SupportSampler` at points around a box, with x as its center and y as its bottom, to
 * find which sides touch support; the result is a bitmask of four side flags. `hasAnySupport` and
 * `canClimb` are the public tests, and `canClimb` adds farther probes when the mask is empty.
 * `getRingOffsets` gives an eight-neighbour order around a preferred direction. The private
 * helpers order neighbours by mask, score a jump step and detect a ledge ahead.
 */
package game.render;

public final class GroundSupport {
    /**
     * One bit per side lets the flags be OR-ed together; a mask of 0 means no side touches
     * support.
     */
    private static final int SUPPORT_BELOW = 1 << 0;
    private static final int SUPPORT_ABOVE = 1 << 1;
    private static final int SUPPORT_LEFT = 1 << 2;
    private static final int SUPPORT_RIGHT = 1 << 3;

    private GroundSupport() {
    }

    @FunctionalInterface
    public interface SupportSampler {
        boolean supportAt(float wx, float wy);
    }

    public static boolean hasAnySupport(float x, float y, float width, float height, SupportSampler checker) {
        return getSupportMask(x, y, width, height, checker) != 0;
    }

    /**
     * Each side is sampled at three points inset 0.05 horizontally or 0.04 vertically, each 0.08
     * past the edge; for x = 2 and width 1, the below samples sit at 1.55, 2 and 2.45. Per side,
     * sampling stops at the first hit.
     */
    private static int getSupportMask(float x, float y, float width, float height, SupportSampler checker) {
        float half = width * 0.5f;
        float left = x - half + 0.05f;
        float right = x + half - 0.05f;
        float center = x;
        float top = y + 0.04f;
        float middle = y + height * 0.5f;
        float bottom = y + height - 0.04f;
        int mask = 0;

        if (checker.supportAt(left, y - 0.08f) || checker.supportAt(center, y - 0.08f) || checker.supportAt(right, y - 0.08f)) {
            mask |= SUPPORT_BELOW;
        }
        if (checker.supportAt(left, y + height + 0.08f) || checker.supportAt(center, y + height + 0.08f) || checker.supportAt(right, y + height + 0.08f)) {
            mask |= SUPPORT_ABOVE;
        }
        if (checker.supportAt(x - half - 0.08f, top) || checker.supportAt(x - half - 0.08f, middle) || checker.supportAt(x - half - 0.08f, bottom)) {
            mask |= SUPPORT_LEFT;
        }
        if (checker.supportAt(x + half + 0.08f, top) || checker.supportAt(x + half + 0.08f, middle) || checker.supportAt(x + half + 0.08f, bottom)) {
            mask |= SUPPORT_RIGHT;
        }

        return mask;
    }

    /**
     * Probes 0.35 past the front edge, with a facing of 0 counted as right; a ledge means neither
     * the point 0.08 below nor the point 0.55 below has support.
     */
    private static boolean isLedgeAhead(float x, float y, float width, int facing, SupportSampler checker) {
        int dir = facing >= 0 ? 1 : -1;
        float frontX = x + dir * (width * 0.5f + 0.35f);
        boolean groundAhead = checker.supportAt(frontX, y - 0.08f);
        boolean seamAhead = checker.supportAt(frontX, y - 0.55f);
        return !groundAhead && !seamAhead;
    }

    /**
     * Builds a new array each call, rotating from the horizontal step; for (1, 1) the order is
     * (1,0), (1,1), (0,1), (-1,1), (-1,0), (-1,-1), (0,-1), (1,-1). A zero component produces
     * repeated entries such as (0,0).
     */
    public static int[][] getRingOffsets(int dirX, int dirY) {
        return new int[][] {
                {dirX, 0},
                {dirX, dirY},
                {0, dirY},
                {-dirX, dirY},
                {-dirX, 0},
                {-dirX, -dirY},
                {0, -dirY},
                {dirX, -dirY}
        };
    }

    /**
     * With side contact, the vertical step comes first; otherwise the horizontal step does. In
     * both orders the forward diagonal is second and the opposite corner is last.
     */
    private static int[][] getOrderedOffsets(int dirX, int dirY, int mask) {
        if (hasHorizontalFlag(mask)) {
            return new int[][] {
                    {0, dirY},
                    {dirX, dirY},
                    {dirX, 0},
                    {-dirX, dirY},
                    {-dirX, 0},
                    {dirX, -dirY},
                    {0, -dirY},
                    {-dirX, -dirY}
            };
        }
        return new int[][] {
                {dirX, 0},
                {dirX, dirY},
                {0, dirY},
                {dirX, -dirY},
                {0, -dirY},
                {-dirX, dirY},
                {-dirX, 0},
                {-dirX, -dirY}
        };
    }

    /**
     * Each unit that the anchor y falls earns 0.38, and each unit it rises costs 1.04 in total;
     * velocity alignment adds between -0.36 and 0.36. Landing on support adds 1.08 and landing
     * without it costs 1.25. For example, anchored from 5 to 4 with no velocity, dx = 1, dy = 0
     * and both masks BELOW, the score is 0.38 + 1.08 + 0.24 = 1.70.
     */
    private static float scoreJump(int dx, int dy, boolean anchored, float fromAnchorY, float toAnchorY, int fromMask, int toMask, float velX, float velY) {
        float score = 0f;
        if (anchored) {
            score += (fromAnchorY - toAnchorY) * 0.38f;
            if (toAnchorY > fromAnchorY) {
                score -= (toAnchorY - fromAnchorY) * 0.66f;
            }
            // favour steps that follow the current velocity
            float speed = (float) Math.sqrt(velX * velX + velY * velY);
            if (speed > 0.001f) {
                float nx = velX / speed;
                float ny = velY / speed;
                float dlen = (float) Math.sqrt(dx * dx + dy * dy);
                if (dlen > 0.001f) {
                    float dotInput = (dx / dlen) * nx + (dy / dlen) * ny;
                    score += dotInput * 0.36f;
                }
            }
        }

        if (toMask != 0) {
            score += 1.08f;
        } else {
            score -= 1.25f;
        }
        // Moving between two different non-empty masks earns a bonus.
        if (fromMask != 0 && toMask != 0 && fromMask != toMask) {
            score += 0.42f;
        }
        // A step across the contact axis earns 0.24 and a step along it earns 0.04; diagonals are
        // then reduced by 0.14.
        if (hasHorizontalFlag(toMask)) {
            score += Math.abs(dy) > 0 ? 0.24f : 0.04f;
        } else if ((toMask & (SUPPORT_ABOVE | SUPPORT_BELOW)) != 0) {
            score += Math.abs(dx) > 0 ? 0.24f : 0.04f;
        }
        if (dx != 0 && dy != 0) {
            score -= 0.14f;
        }
        return score;
    }

    private static boolean hasHorizontalFlag(int mask) {
        return (mask & (SUPPORT_LEFT | SUPPORT_RIGHT)) != 0;
    }

    /**
     * Falls back to six farther probes: 0.22 beyond each side at mid-height, 0.22 above the top
     * and below the bottom at center, and two points at 72% of the half-width, 0.18 above the top.
     */
    public static boolean canClimb(float x, float y, float width, float height, SupportSampler checker) {
        if (hasAnySupport(x, y, width, height, checker)) return true;
        float half = width * 0.5f;
        float top = y + height;
        return checker.supportAt(x - half - 0.22f, y + height * 0.5f)
                || checker.supportAt(x + half + 0.22f, y + height * 0.5f)
                || checker.supportAt(x, top + 0.22f)
                || checker.supportAt(x, y - 0.22f)
                || checker.supportAt(x - half * 0.72f, top + 0.18f)
                || checker.supportAt(x + half * 0.72f, top + 0.18f);
    }
}
