/*
 * Decides when a placed mine fires and how it is drawn. A mine's kind comes from variantAt over
 * its depth field, and its facing from the sign of stackLimit. canTrigger sends the player and
 * then each live NPC or turret through a per-kind test: a circle, box, forward cone, sweep segment
 * or electric radius. The cone and sweep tests also need hasClearLine to find no solid, powder or
 * bedrock tile between mine and target. buildVisual uses the same kind and facing to build a
 * TrapVisual, and findMineAt locates a mine under a world point.
 */
package game.render;

import java.util.List;

/**
 * Trap trigger geometry and visual specs. Static helpers only: the variant
 * pick from seed bits, the trigger tests (player, NPCs and turrets against
 * landmine / claymore / tripwire / electric traps), and the per-kind visual
 * spec (anchor / target / mark / fuse coordinates with counts and durations).
 */
public final class TrapRules {

    private TrapRules() {}

    /** Trap trigger geometry. The constructor arguments are ignored; the fields
     *  keep fixed values. */
    public static final class TrapTuning {
        /**
         * Radius around the mine's base point used by the landmine circle and box tests; squared
         * it is 0.6724.
         */
        public final float triggerRadius = 0.82f;
        /**
         * Furthest forward distance, along the facing, at which the claymore cone can fire.
         */
        public final float maxDistance = 6.2f;
        /**
         * Largest vertical offset from the cone origin that the claymore still accepts.
         */
        public final float laneHalfHeight = 2.3f;
        /**
         * Horizontal length of the tripwire segment, measured from its start 0.3 ahead of the
         * mine.
         */
        public final float sweepLength = 4.8f;
        /**
         * Half the thickness of the band around the tripwire line that a target's vertical span
         * must touch.
         */
        public final float sweepHalfHeight = 0.58f;
        /**
         * Radius of the electric circle, far wider than the landmine radius.
         */
        public final float electricRadius = 19.2f;
        public TrapTuning(float triggerRadius, float maxDistance, float laneHalfHeight,
                          float sweepLength, float sweepHalfHeight, float electricRadius) {}
    }

    // Tuning values for the charge kinds.
    private static final int baseMinimum = 4;

    /**
     * Charge-kind tuning; in this class only buildVisual reads these, passing them into
     * TrapVisual's frame and target slots.
     */
    private static int dynamiteSize = 8;
    private static float dynamiteWidth = 1.82f;
    private static float dynamiteRange = 12.0f;
    private static int dynamiteDamage = 125;

    private static int c4Size = 11;
    private static float c4Width = 2.18f;
    private static float c4Range = 15.5f;
    private static int c4Damage = 180;

    private static int chargeSize = 16;
    private static float chargeWidth = 3.05f;
    private static float chargeRange = 22.0f;
    private static int chargeDamage = 320;

    /**
     * Pick a variant index from bits of the seed: a floor-mod over at most the
     * first four TrapKind values (the modulus is kept at least 1).
     */
    public static int pickVariantIndex(long seed) {
        // Shifting drops the low nine bits, and min(7 kinds, 4) caps the modulus at 4, so only
        // indices 0..3 (LANDMINE, CLAYMORE, TRIPWIRE, ELECTRIC) come out. For seed 1536, 1536 >>>
        // 9 is 3, giving ELECTRIC.
        return Math.floorMod((int) (seed >>> 9), Math.max(1, Math.min(TrapKind.values().length, 4)));
    }

    /** Map an int variant index to a TrapKind via floor-mod. */
    public static TrapKind variantAt(int index) {
        TrapKind[] values = TrapKind.values();
        // floorMod keeps negative indices in range: -1 maps to 6, HEAVY_CHARGE, and 7 wraps back
        // to 0, LANDMINE.
        return values[Math.floorMod(index, values.length)];
    }

    /**
     * True only for C4 and HEAVY_CHARGE; DYNAMITE and the four triggerable kinds return false.
     */
    public static boolean isTrapKind(TrapKind kind) {
        return kind == TrapKind.C4 || kind == TrapKind.HEAVY_CHARGE;
    }

    /** Find a mine whose box, inset by 0.02 on each side, contains the supplied
     *  (worldX, worldY). Scans from the end of the list and returns the first
     *  match, or null.
     */
    public static GameObject findMineAt(List<GameObject> mineObjects, float worldX, float worldY) {
        if (mineObjects == null || mineObjects.isEmpty()) {
            return null;
        }
        // Walking backwards means that where boxes overlap, the mine later in the list wins.
        for (int index = mineObjects.size() - 1; index >= 0; --index) {
            GameObject candidate = mineObjects.get(index);
            // Null entries and objects of any kind other than MINE are ignored.
            if (candidate == null || candidate.kind != EntityType.MINE) {
                continue;
            }
            float halfWidth = candidate.width * 0.5f;
            float tileLeft = candidate.x - halfWidth;
            float tileRight = candidate.x + halfWidth;
            // The box is anchored at the bottom center: x is the horizontal middle and y the floor
            // of the box.
            float tileBottom = candidate.y;
            float tileTop = candidate.y + candidate.height;
            // The 0.02 inset means a point exactly on an edge misses; a width-1 mine at x 5
            // accepts x from 4.52 to 5.48.
            if (worldX >= tileLeft + 0.02f
                && worldX <= tileRight - 0.02f
                && worldY >= tileBottom + 0.02f
                && worldY <= tileTop - 0.02f) {
                return candidate;
            }
        }
        return null;
    }

    /**
     * Per-variant overlap test against the player and every living NPC / turret
     * in the {@code others} list. Returns true the first time any actor passes the
     * per-kind geometry. {@code t} is the trap's TrapTuning.
     */
    public static boolean canTrigger(GameObject mine,
                              List<GameObject> others,
                              Player player,
                              ChunkManager chunks,
                              TrapTuning t) {
        // Inactive mines, or a missing tuning or chunk map, never fire; a null player only skips
        // the player check.
        if (mine == null || !mine.active || t == null || chunks == null) {
            return false;
        }

        // The kind is decoded from depth on every call, the same way buildVisual decodes it.
        TrapKind field = variantAt(mine.depth);
        // The player is checked first, using its profile size and a point 0.05 above its feet for
        // the landmine; a hit returns before any NPC is looked at.
        if (player != null && !player.isDead()) {
            switch (field) {
                case LANDMINE:
                    if (hitsCircle(mine, player.getCenterX(), player.y + 0.05f, t)) return true;
                    break;
                case CLAYMORE:
                    if (hitsForwardCone(mine, player.getCenterX(), player.y + player.profile.height * 0.55f, chunks, t)) return true;
                    break;
                case TRIPWIRE:
                    if (hitsSweep(mine, player.getCenterX() - player.profile.width * 0.5f, player.getCenterX() + player.profile.width * 0.5f,
                            player.y, player.y + player.profile.height, chunks, t)) return true;
                    break;
                case ELECTRIC:
                    if (hitsElectricRadius(mine, player.getCenterX(), player.y + player.profile.height * 0.55f, t)) return true;
                    break;
                // Charge kinds have no trigger geometry, so they never fire here, for the player
                // or for actors.
                case DYNAMITE:
                case C4:
                case HEAVY_CHARGE:
                default:
                    break;
            }
        }

        if (others == null || others.isEmpty()) {
            return false;
        }
        for (GameObject actor : others) {
            // The mine itself and anything that is not an NPC or turret is skipped, as are actors
            // with no health left.
            if (actor == null || actor == mine) continue;
            if (actor.kind != EntityType.NPC && actor.kind != EntityType.TURRET) continue;
            if (actor.health <= 0) continue;
            // When the mine carries a non-negative lastUpdateId, an actor whose lastTickId equals
            // it is passed over; a negative id turns this skip off.
            if (mine.lastUpdateId >= 0 && actor.lastTickId == mine.lastUpdateId) continue;
            // Floors of 0.05 half-width and 0.1 height keep degenerate actors from collapsing to a
            // line or point in the box tests.
            float actorHalfWidth = Math.max(0.05f, actor.width * 0.5f);
            float actorLeft = actor.x - actorHalfWidth;
            float actorRight = actor.x + actorHalfWidth;
            float actorBottom = actor.y;
            float actorTop = actor.y + Math.max(0.1f, actor.height);
            float actorCenterX = actor.x;
            // Center height sits at 52 percent of the actor's raw height, unlike the player's 55
            // percent of profile height.
            float actorCenterY = actor.y + actor.height * 0.52f;
            switch (field) {
                case LANDMINE:
                    if (hitsBox(mine, actorLeft, actorRight, actorBottom, actorTop, t)) return true;
                    break;
                case CLAYMORE:
                    // Actors are probed at three points across their width at center height, so an
                    // actor whose middle lies outside the cone can still fire it with an edge.
                    if (hitsForwardCone(mine, actorCenterX, actorCenterY, chunks, t)
                            || hitsForwardCone(mine, actorLeft, actorCenterY, chunks, t)
                            || hitsForwardCone(mine, actorRight, actorCenterY, chunks, t)) return true;
                    break;
                case TRIPWIRE:
                    if (hitsSweep(mine, actorLeft, actorRight, actorBottom, actorTop, chunks, t)) return true;
                    break;
                case ELECTRIC:
                    if (hitsElectricBox(mine, actorLeft, actorRight, actorBottom, actorTop, t)) return true;
                    break;
                case DYNAMITE:
                case C4:
                case HEAVY_CHARGE:
                default:
                    break;
            }
        }
        return false;
    }

    /** Per-variant visual spec: anchor, target, mark and fuse positions with
     *  their counts and durations. */
    public static final class TrapVisual {
        public final float anchorX;
        public final float anchorY;
        public final int frameCount;
        public final float frameDuration;
        public final float targetX;
        public final float targetY;
        public final float targetDuration;
        public final int targetCount;
        public final int markX;
        public final int markY;
        public final int markCount;
        public final int fuseX;
        public final int fuseY;
        public final int fuseCount;

        /**
         * Clamps counts and durations to floors: frameCount, markCount and fuseCount to 0,
         * frameDuration to 0.1, targetDuration to 0.2 and targetCount to 1; positions pass through
         * unchanged.
         */
        public TrapVisual(float anchorX, float anchorY, int frameCount, float frameDuration,
                          float targetX, float targetY, float targetDuration, int targetCount,
                          int markX, int markY, int markCount,
                          int fuseX, int fuseY, int fuseCount) {
            this.anchorX = anchorX;
            this.anchorY = anchorY;
            this.frameCount = Math.max(0, frameCount);
            this.frameDuration = Math.max(0.1f, frameDuration);
            this.targetX = targetX;
            this.targetY = targetY;
            this.targetDuration = Math.max(0.2f, targetDuration);
            this.targetCount = Math.max(1, targetCount);
            this.markX = markX;
            this.markY = markY;
            this.markCount = Math.max(0, markCount);
            this.fuseX = fuseX;
            this.fuseY = fuseY;
            this.fuseCount = Math.max(0, fuseCount);
        }
    }

    /**
     * Build the per-variant visual spec for a trap. Each trap kind gets its own
     * anchor / target / mark / fuse tuple — see TrapVisual for the field
     * meanings. Returns null for a null mine.
     */
    public static TrapVisual buildVisual(GameObject mine) {
        if (mine == null) {
            return null;
        }
        TrapKind kind = variantAt(mine.depth);
        // Only the claymore case uses direction, shifting its anchor 2.05 units toward the facing
        // side.
        float direction = mine.stackLimit >= 0 ? 1.0f : -1.0f;

        switch (kind) {
            case LANDMINE:
                // Mark and fuse positions are rounded to whole tiles, while anchor and target stay
                // fractional.
                return new TrapVisual(mine.x, mine.y + 0.14f, 3, 1.24f,
                        mine.x, mine.y + 0.18f, 4.8f, 68,
                        Math.round(mine.x), Math.round(mine.y + 0.30f), 2,
                        Math.round(mine.x), Math.round(mine.y + 0.90f), 3);
            case CLAYMORE: {
                float anchorX = mine.x + direction * 2.05f;
                float anchorY = mine.y + 0.52f;
                return new TrapVisual(anchorX, anchorY, 3, 1.32f,
                        anchorX, anchorY, 6.2f, 82,
                        Math.round(anchorX), Math.round(anchorY), 2,
                        Math.round(anchorX), Math.round(anchorY + 0.90f), 3);
            }
            case TRIPWIRE:
                return new TrapVisual(mine.x, mine.y + 0.30f, 3, 1.20f,
                        mine.x, mine.y + 0.35f, 4.4f, 60,
                        Math.round(mine.x), Math.round(mine.y + 0.35f), 1,
                        Math.round(mine.x), Math.round(mine.y + 0.80f), 4);
            case ELECTRIC:
                return new TrapVisual(mine.x, mine.y + 0.34f, 2, 1.08f,
                        mine.x, mine.y + 0.38f, 6.8f, 74,
                        Math.round(mine.x), Math.round(mine.y + 0.44f), 0,
                        Math.round(mine.x), Math.round(mine.y + 0.95f), 2);
            case DYNAMITE:
                // Charge kinds feed their size, width, range and damage constants into the frame
                // and target slots; dynamite's mark count is 4 + 1 = 5 and its fuse count 8 - 1 =
                // 7.
                return new TrapVisual(mine.x, mine.y + 0.28f, dynamiteSize, dynamiteWidth,
                        mine.x, mine.y + 0.36f, dynamiteRange, dynamiteDamage,
                        Math.round(mine.x), Math.round(mine.y + 0.32f), baseMinimum + 1,
                        Math.round(mine.x), Math.round(mine.y + 0.92f), dynamiteSize - 1);
            case C4:
                // For C4 the mark count is 4 + 3 = 7 and the fuse count 11 - 2 = 9.
                return new TrapVisual(mine.x, mine.y + 0.24f, c4Size, c4Width,
                        mine.x, mine.y + 0.34f, c4Range, c4Damage,
                        Math.round(mine.x), Math.round(mine.y + 0.30f), baseMinimum + 3,
                        Math.round(mine.x), Math.round(mine.y + 0.90f), c4Size - 2);
            case HEAVY_CHARGE:
                // For the heavy charge the mark count is 4 + 6 = 10 and the fuse count 16 - 3 =
                // 13.
                return new TrapVisual(mine.x, mine.y + 0.22f, chargeSize, chargeWidth,
                        mine.x, mine.y + 0.34f, chargeRange, chargeDamage,
                        Math.round(mine.x), Math.round(mine.y + 0.30f), baseMinimum + 6,
                        Math.round(mine.x), Math.round(mine.y + 0.90f), chargeSize - 3);
            default:
                return null;
        }
    }

    /**
     * Point test against a circle centered 0.04 above the mine's base. With radius 0.82, squared
     * 0.6724, a point 0.5 across and 0.6 up from that center gives 0.25 + 0.36 = 0.61 and hits.
     */
    private static boolean hitsCircle(GameObject mine, float x, float y, TrapTuning t) {
        float dx = x - mine.x;
        float dy = y - (mine.y + 0.04f);
        return dx * dx + dy * dy <= t.triggerRadius * t.triggerRadius;
    }

    /**
     * Box form of the landmine test for actors: the same circle tested against the actor's
     * rectangle through circleHitsRect.
     */
    private static boolean hitsBox(GameObject mine, float left, float right, float bottom, float top, TrapTuning t) {
        return circleHitsRect(mine.x, mine.y + 0.04f, t.triggerRadius, left, right, bottom, top);
    }

    /**
     * Claymore test measured from a point 0.5 above the mine's base: the target must be ahead by
     * more than 0 and at most maxDistance, within laneHalfHeight vertically and inside the cone,
     * and then have a clear line from the muzzle.
     */
    public static boolean hitsForwardCone(GameObject mine, float x, float y, ChunkManager chunks, TrapTuning t) {
        float direction = mine.stackLimit >= 0 ? 1.0f : -1.0f;
        float dx = x - mine.x;
        float dy = y - (mine.y + 0.5f);
        // Projecting onto the facing makes points behind the mine zero or negative, so they are
        // rejected first.
        float forward = dx * direction;
        if (forward <= 0.0f || forward > t.maxDistance) {
            return false;
        }
        if (Math.abs(dy) > t.laneHalfHeight) {
            return false;
        }
        float distance = (float) Math.sqrt(dx * dx + dy * dy);
        // Guards the division below; a target at the cone origin itself is refused.
        if (distance < 0.001f) {
            return false;
        }
        float dot = forward / distance;
        // dot is the cosine of the angle off the facing, and 0.42 admits roughly 65 degrees either
        // side. For example dx 3, dy 2 gives a distance of about 3.61 and a dot of about 0.83,
        // inside the cone.
        if (dot < 0.42f) {
            return false;
        }
        // The line starts 0.2 forward and 0.48 up from the mine, not at the cone origin.
        return hasClearLine(chunks, mine.x + direction * 0.2f, mine.y + 0.48f, x, y);
    }

    /**
     * Tripwire test: the actor's box must overlap a horizontal segment in front of the mine and
     * reach a band around the wire height, and the wire start must then have a clear line to the
     * overlap.
     */
    public static boolean hitsSweep(GameObject mine, float left, float right, float bottom, float top, ChunkManager chunks, TrapTuning t) {
        float direction = mine.stackLimit >= 0 ? 1.0f : -1.0f;
        float lineY = mine.y + 0.42f;
        float sweepStart = mine.x + direction * 0.3f;
        // With facing 1 and mine.x 10 the segment runs from 10.3 to 15.1; the min and max below
        // reorder the ends when facing is -1.
        float sweepEnd = sweepStart + direction * t.sweepLength;
        float segLeft = Math.min(sweepStart, sweepEnd);
        float segRight = Math.max(sweepStart, sweepEnd);
        float overlapLeft = Math.max(segLeft, left);
        float overlapRight = Math.min(segRight, right);
        // No horizontal overlap between the actor's span and the segment means no trigger.
        if (overlapRight < overlapLeft) {
            return false;
        }
        // These bound the band lineY ± sweepHalfHeight; the actor misses only if its whole span
        // lies above or below it.
        float thresholdTop = lineY - t.sweepHalfHeight;
        float thresholdBottom = lineY + t.sweepHalfHeight;
        if (top < thresholdTop || bottom > thresholdBottom) {
            return false;
        }
        // The sample sits at the middle of the overlap, at wire height clamped into the actor's
        // vertical span, so the line check aims at the part of the actor nearest the wire.
        float samplePointX = (overlapLeft + overlapRight) * 0.5f;
        float samplePointY = Math.max(bottom, Math.min(lineY, top));
        return hasClearLine(chunks, sweepStart, lineY, samplePointX, samplePointY);
    }

    /**
     * Circle around a point 0.34 above the mine's base with the electric radius; there is no line
     * check, so tiles in between do not block it.
     */
    private static boolean hitsElectricRadius(GameObject mine, float x, float y, TrapTuning t) {
        float dx = x - mine.x;
        float dy = y - (mine.y + 0.34f);
        float radius = t.electricRadius;
        return dx * dx + dy * dy <= radius * radius;
    }

    /**
     * Actor form of the electric test: the same center and radius against the actor's box.
     */
    private static boolean hitsElectricBox(GameObject mine, float left, float right, float bottom, float top, TrapTuning t) {
        return circleHitsRect(mine.x, mine.y + 0.34f, t.electricRadius, left, right, bottom, top);
    }

    /**
     * Clamps the circle center onto the rectangle to find its closest point; a center inside the
     * rectangle clamps to itself, giving distance 0 and a hit.
     */
    public static boolean circleHitsRect(float cx, float cy, float radius, float left, float right, float bottom, float top) {
        float closestX = Math.max(left, Math.min(right, cx));
        float closestY = Math.max(bottom, Math.min(top, cy));
        float dx = cx - closestX;
        float dy = cy - closestY;
        return dx * dx + dy * dy <= radius * radius;
    }

    /**
     * Sample a line from (x1,y1) to (x2,y2) in 0.30-unit steps. Returns false at
     * the first sampled tile that is solid, powder or bedrock, true otherwise.
     *
     * Static sample step keeps the per-pair line walk O(line-length / 0.30).
     */
    private static boolean hasClearLine(ChunkManager chunks, float x1, float y1, float x2, float y2) {
        // Direction + horizontal / vertical delta
        float dx = x2 - x1;
        float dy = y2 - y1;
        float horizontalSpan = Math.abs(dx);
        float verticalSpan = Math.abs(dy);
        float longestSpan = Math.max(horizontalSpan, verticalSpan);
        // At least one step even for a zero-length line. A span of 1.0 gives ceil(3.33) = 4 steps
        // of 0.25 each.
        int steps = Math.max(1, (int) Math.ceil(longestSpan / 0.30f));
        // Per-step interpolation deltas
        float stepDeltaX = dx / steps;
        float stepDeltaY = dy / steps;
        // Walk along the line and stop at the first blocking tile
        float sampleX = x1;
        float sampleY = y1;
        // Samples start one step past the origin and the last lands on the end point, so the
        // origin tile itself is never checked but the target tile is.
        for (int index = 0; index < steps; index++) {
            sampleX += stepDeltaX;
            sampleY += stepDeltaY;
            // floor rather than a plain cast keeps negative coordinates in the right tile: -0.3
            // maps to -1, not 0.
            int tileX = (int) Math.floor(sampleX);
            int tileY = (int) Math.floor(sampleY);
            short mat = chunks.getTile(tileX, tileY);
            Material material = Material.fromId(mat);
            // Any tile that is solid, powder or bedrock ends the walk early with false.
            if (material.isSolid() || material.isPowder() || material == Material.BEDROCK) {
                return false;
            }
        }
        return true;
    }
}
