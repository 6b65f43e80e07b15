/*
 * Pushes overlapping container GameObjects apart and exchanges velocity between them.
 * separateContainers checks one box against a list. For each live container it splits the overlap
 * push by inverse mass, reverts and damps the push if BlockTest reports either body blocked, and
 * otherwise applies a closing impulse on the push axis plus a small shear on the other axis.
 * clampVelocity then bounds both bodies, and the box bounds are refreshed because the box may have
 * moved before the next pair.
 */
package game.render;

import com.badlogic.gdx.math.MathUtils;

import java.util.List;

public final class ContainerSeparator {
    private ContainerSeparator() {
    }

    public static void separateContainers(
        GameObject box,
        List<GameObject> boxes,
        int boxLevel,
        float impact,
        BlockTest blockTest
    ) {
        if (box == null || boxes == null || boxes.isEmpty() || blockTest == null) {
            return;
        }

        float boxSpeed = FluidStateUtil.getSpeedMultiplier(boxLevel, 0, 1, 3);
        // The floor of 0.05 caps the inverse mass at 20.
        float boxInvMass = 1f / Math.max(0.05f, boxSpeed);
        float centerA = box.x;
        float centerB = box.y;
        float halfW = box.width * 0.5f;
        float minAX = centerA - halfW;
        float maxAX = centerA + halfW;
        float minAY = centerB;
        float maxAY = box.y + box.height;

        for (int i = 0; i < boxes.size(); i++) {
            GameObject other = boxes.get(i);
            // If this is called for every box, a pair is resolved once, from the
            // lower id.
            if (other == null || other == box || other.kind != EntityType.CONTAINER || other.health <= 0 || other.id < box.id) {
                continue;
            }
            float centerC = other.x;
            float centerD = other.y;
            float minBX = centerC - other.width * 0.5f;
            float maxBX = centerC + other.width * 0.5f;
            float minBY = centerD;
            float maxBY = centerD + other.height;
            float overlapX = Math.min(maxAX, maxBX) - Math.max(minAX, minBX);
            float overlapY = Math.min(maxAY, maxBY) - Math.max(minAY, minBY);
            if (overlapX <= 0f || overlapY <= 0f) {
                continue;
            }

            float beforeAX = box.x;
            float beforeAY = box.y;
            float beforeBX = other.x;
            float beforeBY = other.y;
            // The other container's level comes from its depth field, so each body uses its own
            // level for mass, drag and clamps.
            int otherLevel = FluidStateUtil.unpackLevel(other.depth, 0, 3);
            float otherInvMass = 1f / Math.max(0.05f, FluidStateUtil.getSpeedMultiplier(otherLevel, 0, 1, 3));
            float totalInvMass = boxInvMass + otherInvMass;
            if (totalInvMass <= 0f) {
                continue;
            }

            if (overlapX < overlapY) {
                float pushX = overlapX + 0.001f;
                float side = box.x <= other.x ? -1f : 1f;
                // Example: boxInv 1 and otherInv 0.5 give a total of 1.5. An overlap of 0.3 gives
                // a push of 0.301, split as ≈0.2007 for box and ≈0.1003 for other, in opposite
                // directions.
                float aPush = pushX * (boxInvMass / totalInvMass);
                float bPush = pushX - aPush;
                box.x += side * aPush;
                other.x -= side * bPush;
                // If either container lands in a blocked spot, both return to their prior x and
                // lose a quarter of their velX; no impulse is applied.
                if (blockTest.isBlocked(box.x, box.y, box.width, box.height) || blockTest.isBlocked(other.x, other.y, other.width, other.height)) {
                    box.x = beforeAX;
                    other.x = beforeBX;
                    box.velX *= 0.75f;
                    other.velX *= 0.75f;
                    continue;
                }
                float colSide = box.x <= other.x ? 1f : -1f;
                // colSide is +1 when box is left of other, so a positive closingSpeed means the
                // two are approaching.
                float closingSpeed = (box.velX - other.velX) * colSide;
                if (closingSpeed > 0f) {
                    float drag = FluidStateUtil.getDrag(otherLevel, 0, 1, 3);
                    // The factor min(impact, drag) + 1 scales the impulse, and dividing by the
                    // total inverse mass before multiplying by each inverse mass gives equal and
                    // opposite momentum changes.
                    float impulse = (Math.min(impact, drag) + 1f) * closingSpeed / totalInvMass;
                    box.velX -= impulse * boxInvMass * colSide;
                    other.velX += impulse * otherInvMass * colSide;
                    // The two containers get equal and opposite cooldown changes of 2.2 times the
                    // impulse; clampVelocity later bounds cooldown to ±240.
                    box.cooldown += colSide > 0f ? -impulse * 2.2f : impulse * 2.2f;
                    other.cooldown += colSide > 0f ? impulse * 2.2f : -impulse * 2.2f;
                }
                // 8% of the relative velocity on the other axis is exchanged with the same
                // inverse-mass split.
                float spin = (box.velY - other.velY) * 0.08f / totalInvMass;
                box.velY -= spin * boxInvMass;
                other.velY += spin * otherInvMass;
            } else {
                float pushY = overlapY + 0.001f;
                float side = box.y <= other.y ? -1f : 1f;
                float aPush = pushY * (boxInvMass / totalInvMass);
                float bPush = pushY - aPush;
                box.y += side * aPush;
                other.y -= side * bPush;
                if (blockTest.isBlocked(box.x, box.y, box.width, box.height) || blockTest.isBlocked(other.x, other.y, other.width, other.height)) {
                    box.y = beforeAY;
                    other.y = beforeBY;
                    box.velY *= 0.75f;
                    other.velY *= 0.75f;
                    continue;
                }
                float colSide = box.y <= other.y ? 1f : -1f;
                float closingSpeed = (box.velY - other.velY) * colSide;
                if (closingSpeed > 0f) {
                    float drag = FluidStateUtil.getDrag(otherLevel, 0, 1, 3);
                    float impulse = (Math.min(impact, drag) + 1f) * closingSpeed / totalInvMass;
                    box.velY -= impulse * boxInvMass * colSide;
                    other.velY += impulse * otherInvMass * colSide;
                    // In the vertical case, each body's cooldown change takes its sign from that
                    // body's own velX.
                    box.cooldown += box.velX >= 0f ? impulse * 2f : -impulse * 2f;
                    other.cooldown += other.velX >= 0f ? impulse * 2f : -impulse * 2f;
                }
                float spin = (box.velX - other.velX) * 0.08f / totalInvMass;
                box.velX -= spin * boxInvMass;
                other.velX += spin * otherInvMass;
            }
            clampVelocity(box, boxLevel);
            clampVelocity(other, otherLevel);
            // The bounds are recomputed because box may have moved, and later pairs in the loop
            // must test against its new position.
            centerA = box.x;
            centerB = box.y;
            minAX = centerA - halfW;
            maxAX = centerA + halfW;
            minAY = centerB;
            maxAY = box.y + box.height;
        }
    }

    public static void clampVelocity(GameObject box, int level) {
        // velX is bounded by getRadius, velY by getMaxTemperature, and cooldown by ±240, each for
        // the given level.
        box.velX = MathUtils.clamp(box.velX, -FluidStateUtil.getRadius(level, 0, 1, 3), FluidStateUtil.getRadius(level, 0, 1, 3));
        box.velY = MathUtils.clamp(box.velY, -FluidStateUtil.getMaxTemperature(level, 0, 1, 3), FluidStateUtil.getMaxTemperature(level, 0, 1, 3));
        box.cooldown = MathUtils.clamp(box.cooldown, -240f, 240f);
    }

    @FunctionalInterface
    public interface BlockTest {
        boolean isBlocked(float worldX, float worldY, float objectWidth, float objectHeight);
    }
}
