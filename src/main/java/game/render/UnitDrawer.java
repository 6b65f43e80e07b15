/*
 * Draws a unit from flat shapes: a body, a turret, a gun barrel, and expanding alert rings when it
 * has no usable aim. drawUnit first picks an aim point. An active allied unit asks the
 * TargetSource for a target within range, and an active non-allied unit aims at the pointer only
 * when hasInput is false and hasPointerTrigger is true. Either point counts only if hasClearShot
 * passes. Without it the barrel points straight along the facing and the pulse is drawn first,
 * beneath the body. Aim is worked out in world units, then scaled by px to steer the barrel on
 * screen.
 */
package game.render;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;

/**
 * Draws units with a body, a turret and an alert pulse.
 */
public final class UnitDrawer {
    /** Supplies turret targets and line-of-sight checks. */
    public interface TargetSource {
        /**
         * drawUnit treats a null result as no target and then draws the alert pulse.
         */
        GameObject findTarget(GameObject shooter, float originX, float originY, float maxRange);
        boolean hasLineOfSight(float startX, float startY, float endX, float endY);
    }

    private UnitDrawer() {
    }

    /** Draws a unit if renderer, entity and target source are provided. */
    public static void drawUnit(ShapeRenderer shapeRenderer, GameObject entity, float entityX, float entityY,
            float entityWidth, float entityHeight, float px, long tick,
            Faction impactInfo, boolean hasInput, boolean hasPointerTrigger, float pointerX, float pointerY,
                                TargetSource targetSource) {
        if (shapeRenderer == null || entity == null || targetSource == null) {
            return;
        }
        // Only FRIEND counts as allied; any other faction, including null, takes the hostile
        // colours and the pointer-aiming branch.
        boolean ally = impactInfo == Faction.FRIEND;
        boolean boss = TurretLogic.isBoss(entity);
        // Boss units reach farther and also accept closer targets: 3.2 to 44 world units against
        // 4.6 to 23.
        float turretMinRange = boss ? 3.2F : 4.6F;
        float turretMaxRange = boss ? 44.0F : 23.0F;
        boolean hasTurretTarget = false;
        float turretTargetBaseX = 0.0F;
        float turretTargetBaseY = 0.0F;
        // stackLimit multiplies the sideways offset, so its sign picks the side: x 10, width 2 and
        // stackLimit -1 on a normal unit put the pivot at 10 - 0.72 = 9.28.
        float turretPivotX = entity.x + entity.stackLimit * entity.width * (boss ? 0.40F : 0.36F);
        float turretPivotY = entity.y + entity.height * (boss ? 0.70F : 0.66F);
        // Inactive units never look for an aim point, so they always get the alert pulse.
        if (entity.active) {
            if (ally) {
                GameObject turretTarget = targetSource.findTarget(entity, turretPivotX, turretPivotY, turretMaxRange);
                if (turretTarget != null) {
                    turretTargetBaseX = turretTarget.x;
                    // The target point sits 56% of the way up the target's height rather than at
                    // its base.
                    turretTargetBaseY = turretTarget.y + turretTarget.height * 0.56F;
                    hasTurretTarget = hasClearShot(turretPivotX, turretPivotY, turretTargetBaseX, turretTargetBaseY, turretMinRange, turretMaxRange, targetSource);
                }
            } else if (!hasInput && hasPointerTrigger) {
                turretTargetBaseX = pointerX;
                turretTargetBaseY = pointerY;
                hasTurretTarget = hasClearShot(turretPivotX, turretPivotY, turretTargetBaseX, turretTargetBaseY, turretMinRange, turretMaxRange, targetSource);
            }
        }
        // Drawn before the body so the rings end up underneath it.
        if (!hasTurretTarget) {
            drawAlertPulse(shapeRenderer, entity, entityX, entityY, entityWidth, entityHeight, px, tick, ally);
        }
        // A stackLimit of zero faces right.
        float facingX = entity.stackLimit >= 0 ? 1.0F : -1.0F;
        float alpha = entity.active ? 0.98F : 0.64F;
        float bodyRed = ally ? 0.20F : boss ? 0.24F : 0.36F;
        float bodyGreen = ally ? 0.34F : boss ? 0.16F : 0.20F;
        float bodyBlue = ally ? 0.22F : boss ? 0.18F : 0.22F;
        shapeRenderer.setColor(bodyRed, bodyGreen, bodyBlue, alpha);
        shapeRenderer.rect(entityX, entityY, entityWidth, entityHeight * 0.56F);
        // The upper body band reuses the body colour brightened: red 0.36 becomes 0.4248, and any
        // channel is capped at 1.
        shapeRenderer.setColor(brighten(bodyRed, 1.18F), brighten(bodyGreen, 1.18F), brighten(bodyBlue, 1.18F), alpha);
        shapeRenderer.rect(entityX + entityWidth * 0.1F, entityY + entityHeight * 0.38F, entityWidth * 0.8F, entityHeight * 0.28F);
        if (boss) {
            shapeRenderer.setColor(0.10F, 0.11F, 0.13F, alpha);
            shapeRenderer.rect(entityX + entityWidth * 0.03F, entityY + entityHeight * 0.10F, entityWidth * 0.16F, entityHeight * 0.50F);
            shapeRenderer.rect(entityX + entityWidth * 0.81F, entityY + entityHeight * 0.10F, entityWidth * 0.16F, entityHeight * 0.50F);
            shapeRenderer.setColor(0.68F, 0.18F, 0.12F, alpha);
            shapeRenderer.rect(entityX + entityWidth * 0.08F, entityY + entityHeight * 0.18F, entityWidth * 0.07F, entityHeight * 0.25F);
            shapeRenderer.rect(entityX + entityWidth * 0.85F, entityY + entityHeight * 0.18F, entityWidth * 0.07F, entityHeight * 0.25F);
        }
        float turretCenterX = entityX + entityWidth * 0.5F;
        float turretBaseY = entityY + entityHeight * 0.56F;
        float turretWidth = entityWidth * 0.64F;
        float turretHeight = entityHeight * 0.34F;
        shapeRenderer.setColor(ally ? 0.30F : 0.52F, ally ? 0.50F : 0.30F, 0.34F, alpha);
        shapeRenderer.rect(turretCenterX - turretWidth * 0.5F, turretBaseY, turretWidth, turretHeight);

        // The barrel pivot sits 24% of the turret width toward the facing side, so the barrel
        // grows out of the front half.
        float smgPivotX = turretCenterX + facingX * (turretWidth * 0.24F);
        float smgPivotY = turretBaseY + turretHeight * 0.56F;
        float smgDirX = facingX;
        float smgDirY = 0.0F;
        if (hasTurretTarget) {
            // Target coordinates are in world units and are scaled by px into the same screen
            // space as the pivot, which is built from entityX and entityY.
            float targetX = turretTargetBaseX * px;
            float targetY = turretTargetBaseY * px;
            float dx = targetX - smgPivotX;
            float dy = targetY - smgPivotY;
            float distance = (float) Math.sqrt(dx * dx + dy * dy);
            if (distance > 0.001F) {
                smgDirX = dx / distance;
                smgDirY = dy / distance;
                // Clamping the vertical part to plus or minus 0.72 keeps the barrel from pointing
                // steeply up or down.
                smgDirY = MathUtils.clamp(smgDirY, -0.72F, 0.72F);
                // The horizontal part is kept at 0.28 or more in size and on the facing side, so
                // the barrel never swings backward. For a right-facing unit with direction (-0.6,
                // 0.8), the vertical part clamps to 0.72, the horizontal part flips to 0.6, and
                // normalising gives about (0.64, 0.77).
                if (Math.abs(smgDirX) < 0.28F) {
                    smgDirX = Math.signum(smgDirX == 0.0F ? facingX : smgDirX) * 0.28F;
                }
                if (Math.signum(smgDirX) != Math.signum(facingX)) {
                    smgDirX = facingX * Math.max(0.28F, Math.abs(smgDirX));
                }
                // Re-normalising after the clamps keeps the barrel at its full length.
                float normalize = (float) Math.sqrt(smgDirX * smgDirX + smgDirY * smgDirY);
                if (normalize > 0.001F) {
                    smgDirX /= normalize;
                    smgDirY /= normalize;
                } else {
                    smgDirX = facingX;
                    smgDirY = 0.0F;
                }
            }
        }
        float smgLength = entityWidth * (boss ? 0.68F : 0.56F);
        // Thickness never drops below 2.2, so small units still show a visible barrel.
        float smgThickness = Math.max(2.2F, entityHeight * (boss ? 0.15F : 0.12F));
        float muzzleX = smgPivotX + smgDirX * smgLength;
        float muzzleY = smgPivotY + smgDirY * smgLength;
        shapeRenderer.setColor(ally ? 0.16F : 0.30F, ally ? 0.30F : 0.16F, ally ? 0.18F : 0.16F, alpha);
        shapeRenderer.rectLine(smgPivotX, smgPivotY, muzzleX, muzzleY, smgThickness);
        if (boss) {
            // (-dirY, dirX) is the aim direction turned a quarter turn, which places the boss's
            // second barrel beside the first at 0.82 of its thickness.
            float secondaryOffsetX = -smgDirY * smgThickness * 0.82F;
            float secondaryOffsetY = smgDirX * smgThickness * 0.82F;
            shapeRenderer.setColor(0.52F, 0.18F, 0.12F, alpha);
            shapeRenderer.rectLine(smgPivotX + secondaryOffsetX, smgPivotY + secondaryOffsetY, muzzleX + secondaryOffsetX, muzzleY + secondaryOffsetY, Math.max(1.8F, smgThickness * 0.42F));
        }
        shapeRenderer.setColor(ally ? 0.28F : 0.48F, ally ? 0.48F : 0.28F, 0.30F, alpha * 0.92F);
        // The muzzle square is centred on the barrel tip, with a side of 0.56 times the thickness.
        shapeRenderer.rect(muzzleX - smgThickness * 0.28F, muzzleY - smgThickness * 0.28F, smgThickness * 0.56F, smgThickness * 0.56F);
        shapeRenderer.setColor(ally ? 0.24F : 0.80F, ally ? 0.98F : 0.14F, ally ? 0.52F : 0.14F, alpha);
        // The sight light moves up or down with the vertical aim by up to 0.07 of the unit height
        // times the clamped 0.72.
        shapeRenderer.rect(turretCenterX + facingX * (turretWidth * 0.16F) - entityWidth * 0.06F, turretBaseY + turretHeight * 0.48F + smgDirY * entityHeight * 0.07F, entityWidth * 0.12F, entityHeight * 0.08F);
        // Inactive units get a dark band across the lower body on top of everything else.
        if (!entity.active) {
            shapeRenderer.setColor(ally ? 0.14F : 0.24F, ally ? 0.24F : 0.16F, ally ? 0.16F : 0.20F, 0.64F);
            shapeRenderer.rect(entityX + entityWidth * 0.25F, entityY + entityHeight * 0.22F, entityWidth * 0.5F, entityHeight * 0.14F);
        }
    }

    /** Returns whether distance and line-of-sight constraints are satisfied. */
    public static boolean hasClearShot(float startX, float startY, float endX, float endY, float minRange,
            float maxRange, TargetSource targetSource) {
        // Squared distances are compared, so no square root is needed. The minimum is exclusive
        // and the maximum inclusive: with 4.6 and 23, a distance of exactly 4.6 fails and exactly
        // 23 passes. Line of sight is queried only after both range checks pass.
        float dx = endX - startX;
        float dy = endY - startY;
        float distanceSq = dx * dx + dy * dy;
        if (distanceSq <= minRange * minRange) {
            return false;
        }
        if (distanceSq > maxRange * maxRange) {
            return false;
        }
        return targetSource.hasLineOfSight(startX, startY, endX, endY);
    }

    private static void drawAlertPulse(ShapeRenderer shapeRenderer, GameObject entity, float entityX, float entityY,
            float entityWidth, float entityHeight, float px, long tick, boolean ally) {
        float centerX = entityX + entityWidth * 0.5F;
        float centerY = entityY + entityHeight * 0.60F;
        // The rings start at the larger of 36% of the width or 0.72 px.
        float startRadius = Math.max(entityWidth * 0.36F, px * 0.72F);
        // The end radius is five times the larger term: width 32 and px 16 give max(55.04, 52.8) *
        // 5 = 275.2.
        float endRadius = Math.max(entityWidth * 1.72F, px * 3.30F) * 5.0F;
        float stroke = Math.max(1.1F, entityHeight * 0.03F);
        // Each tick advances the phase by 0.008, one full cycle per 125 ticks, and id * 23
        // staggers units so they pulse out of step.
        float phase = (tick + entity.id * 23L) * 0.008F % 1.0F;
        // Java's remainder keeps the sign of a negative sum, so it is wrapped back into 0..1 here.
        if (phase < 0.0F) {
            phase += 1.0F;
        }
        float baseAlpha = entity.active ? 1.0F : 0.68F;
        for (int ring = 0; ring < 2; ring++) {
            // The two rings run half a cycle apart, and the squared fade makes them dim quickly:
            // at t 0.5 the alpha is a quarter.
            float t = (phase + ring * 0.5F) % 1.0F;
            float radius = MathUtils.lerp(startRadius, endRadius, t);
            float fade = (1.0F - t) * (1.0F - t);
            if (ally) {
                drawCircle(shapeRenderer, centerX, centerY, radius, stroke, 0.24F, 0.95F, 0.38F, 0.56F * fade * baseAlpha);
            } else {
                drawCircle(shapeRenderer, centerX, centerY, radius, stroke, 0.95F, 0.18F, 0.14F, 0.48F * fade * baseAlpha);
            }
        }
    }

    public static void drawCircle(ShapeRenderer shapeRenderer, float centerX, float centerY, float radius, float stroke,
            float red, float green, float blue, float alpha) {
        // Rings of radius 0.5 or less, or with near-zero alpha, are skipped entirely.
        if (radius <= 0.5F || alpha <= 0.002F) {
            return;
        }
        // Ten straight strokes approximate the circle, starting at angle 0 and ending at a full
        // turn, which closes it at the start point.
        final int segments = 10;
        float previousX = centerX + radius;
        float previousY = centerY;
        shapeRenderer.setColor(red, green, blue, alpha);
        for (int i = 1; i <= segments; i++) {
            float t = i / (float) segments;
            float angle = 6.2831855F * t;
            float nextX = centerX + MathUtils.cos(angle) * radius;
            float nextY = centerY + MathUtils.sin(angle) * radius;
            shapeRenderer.rectLine(previousX, previousY, nextX, nextY, stroke);
            previousX = nextX;
            previousY = nextY;
        }
    }

    /** Brightens a colour channel by a fixed 1.18 factor; the factor argument is not used. */
    public static float brighten(float value, float factor) {
        return MathUtils.clamp(value * 1.18F, 0.0F, 1.0F);
    }
}
