/*
 * Picks and tracks lock-on targets for homing shots and draws the aiming reticle.
 * acquireHomingTarget makes the first pick from a clicked cell near the player. resolveTarget and
 * updateTrackedTarget later look up a locked target again by id. All three aim at the point 58% up
 * a target's height and accept only targets that pass isValidTarget. An id of -1 means no lock,
 * and the fixed point is then kept as the aim.
 */
package game.render;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;

public final class TargetUtils {
    private TargetUtils() {
    }

    public interface PositionTargetLookup {
        GameObject find(float worldX, float worldY);
    }

    public interface IdTargetLookup {
        GameObject find(long id);
    }

    public static final class TargetResult {
        public final boolean active;
        public final float x;
        public final float y;
        public final long targetId;

        public TargetResult(boolean active, float x, float y, long targetId) {
            this.active = active;
            this.x = x;
            this.y = y;
            this.targetId = targetId;
        }
    }

    public static TargetResult acquireHomingTarget(WeaponType action, Player player, int screenX, int screenY,
                                                   float maxDistance, PositionTargetLookup lookup) {
        if (action != WeaponType.SHOOT_HOMING_ROCKET_LAUNCHER) return null;
        if (player == null || player.isDead()) return null;
        // The +0.5 aims at the center of the clicked cell.
        float targetX = screenX + 0.5F;
        float targetY = screenY + 0.5F;
        float dx = targetX - player.getCenterX();
        // Reach is measured from a point 60% up the player's height. A click more than 96 units
        // away (squared distance above 9216) returns null rather than an inactive result.
        float dy = targetY - (player.y + player.profile.height * 0.60F);
        if (dx * dx + dy * dy > 96.0F * 96.0F) return null;
        GameObject target = lookup == null ? null : lookup.find(targetX, targetY);
        if (isValidTarget(target)) {
            return new TargetResult(true, target.x, target.y + target.height * 0.58F, target.id);
        }
        // With no valid entity under the cursor the shot still homes, but toward the fixed cell
        // point and with no id.
        return new TargetResult(true, targetX, targetY, -1L);
    }

    public static TargetResult resolveTarget(boolean homing, float x, float y, long targetId,
                                             IdTargetLookup lookup) {
        // Non-homing shots pass through unchanged with active set to false.
        if (!homing) {
            return new TargetResult(false, x, y, targetId);
        }
        if (targetId < 0L || lookup == null) {
            return new TargetResult(true, x, y, targetId);
        }
        GameObject target = lookup.find(targetId);
        if (!isValidTarget(target)) {
            // A lost or invalid target drops the lock and keeps the last known x and y.
            return new TargetResult(true, x, y, -1L);
        }
        return new TargetResult(true, target.x, target.y + target.height * 0.58F, targetId);
    }

    public static void updateTrackedTarget(Projectile projectile, IdTargetLookup lookup) {
        // contactAt holds the tracked target's id here, and the projectile is updated in place.
        if (projectile == null || !projectile.homing || projectile.contactAt < 0L || lookup == null) return;
        GameObject target = lookup.find(projectile.contactAt);
        if (!isValidTarget(target)) {
            // Clearing the id stops further lookups, while targetX and targetY keep their last
            // values.
            projectile.contactAt = -1L;
            return;
        }
        projectile.targetX = target.x;
        projectile.targetY = target.y + target.height * 0.58F;
    }

    public static void drawReticle(ShapeRenderer renderer, Matrix4 projection, float tileSize,
                                   float screenX, float screenY, long timeMs) {
        if (renderer == null || projection == null || tileSize <= 0.0F) return;
        // screenX and screenY are in tile units and are scaled into the projection's coordinates.
        float cx = screenX * tileSize;
        float cy = screenY * tileSize;
        float size = tileSize * 0.46F;
        // The size pulses by up to 14% either way with a period of about 1.5 seconds (2π / 0.0042
        // ms). Alpha swings between 0.72 and 0.96 at 1.3 times that rate.
        float phase = timeMs * 0.0042F;
        float pulse = 1.0F + 0.14F * MathUtils.sin(phase);
        size *= pulse;
        float thickness = Math.max(1.3F, tileSize * 0.06F);
        float alpha = 0.84F + 0.12F * MathUtils.sin(phase * 1.3F);

        renderer.setProjectionMatrix(projection);
        renderer.begin(ShapeRenderer.ShapeType.Filled);
        renderer.setColor(1.0F, 0.16F, 0.16F, alpha);
        renderer.rectLine(cx - size, cy, cx + size, cy, thickness);
        renderer.rectLine(cx, cy - size, cx, cy + size, thickness);

        float outer = size + tileSize * 0.22F;
        float arm = size * 0.28F;
        // The eight bars form an L-shaped bracket at each corner of a square of half-width outer
        // around the crosshair.
        renderer.rect(cx - outer - arm, cy - outer, arm, thickness);
        renderer.rect(cx - outer, cy - outer - arm, thickness, arm);
        renderer.rect(cx + outer, cy - outer, arm, thickness);
        renderer.rect(cx + outer, cy - outer - arm, thickness, arm);
        renderer.rect(cx - outer - arm, cy + outer, arm, thickness);
        renderer.rect(cx - outer, cy + outer, thickness, arm);
        renderer.rect(cx + outer, cy + outer, arm, thickness);
        renderer.rect(cx + outer, cy + outer, thickness, arm);
        renderer.end();
    }

    public static boolean isValidTarget(GameObject v) {
        // Only active entities with positive health whose kind is NPC or TURRET can be targeted.
        if (v == null || !v.active || v.health <= 0) return false;
        return v.kind == EntityType.NPC || v.kind == EntityType.TURRET;
    }
}
