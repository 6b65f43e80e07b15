/*
 * Decides whether a unit may fire this frame and reports the answer through a reusable result
 * object. The checks run in order: the unit is alive, it is not an attack without isDown, it has a
 * target, and it can shoot. The smeltProgress cooldown then drops by delta, and firing succeeds
 * only once it reaches zero.
 */
package game.render;

public final class HitResolver {
    private HitResolver() {
    }

    /**
     * Always allocates a fresh result because it passes null.
     */
    private static HitResult resolve(GameObject entity, float delta, boolean isDown, boolean isAttack, boolean hasTarget, boolean canShoot, UnitVisitor hooks) {
        return resolveHit(entity, delta, isDown, isAttack, hasTarget, canShoot, hooks, null);
    }

    public static HitResult resolveHit(GameObject entity, float delta, boolean isDown, boolean isAttack, boolean hasTarget, boolean canShoot, UnitVisitor hooks, HitResult result) {
        if (entity == null || entity.health <= 0) {
            return withFlag(result, false);
        }
        if (isAttack && !isDown) {
            entity.velX = 0f;
            entity.velY = 0f;
            return withFlag(result, false);
        }
        // Without a target, the visitor, if any, gets the entity, and its velocity is left as it
        // is.
        if (!hasTarget) {
            if (hooks != null) {
                hooks.applyToUnit(entity);
            }
            return withFlag(result, false);
        }
        if (!canShoot) {
            entity.active = false;
            entity.velX = 0f;
            entity.velY = 0f;
            return withFlag(result, false);
        }
        if (!entity.active) {
            entity.active = true;
            entity.velX = 0f;
            entity.velY = 0f;
        }
        entity.velX = 0f;
        entity.velY = 0f;
        // A negative delta counts as zero. For example, 0.3 remaining with delta 0.5 clamps to 0
        // and succeeds.
        entity.smeltProgress = Math.max(0f, entity.smeltProgress - Math.max(0f, delta));
        if (entity.smeltProgress > 0f) {
            return withFlag(result, false);
        }
        return withFlag(result, true);
    }

    /**
     * Reuses the caller's object when one is given, so a shared result is overwritten on every
     * call.
     */
    private static HitResult withFlag(HitResult result, boolean success) {
        HitResult out = result == null ? new HitResult() : result;
        out.success = success;
        return out;
    }

    @FunctionalInterface
    public interface UnitVisitor {
        void applyToUnit(GameObject entity);
    }

    public static final class HitResult {
        public boolean success;

        public HitResult() {
        }

        private HitResult(boolean success) {
            this.success = success;
        }
    }
}
