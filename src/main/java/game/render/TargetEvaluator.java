/*
 * Decides whether an object fires this tick and in which direction. evaluate works out a muzzle
 * point and scaled damage and asks ShotPlanner for a plan. It then needs two line-of-sight checks,
 * a TimedTrigger that is not aiming and, for enemies, no blocking move state before it steers
 * toward the plan's target. stackLimit is read as the facing sign and the current turn, and is
 * overwritten only on success.
 */
package game.render;

public final class TargetEvaluator {
    public static Evaluation evaluate(GameObject obj, boolean allowPlan, boolean mobInRange,
                                      float baseDx, float baseDy, float baseDamage,
                                      float baseRange, float baseSpeed, Context context) {
        // A positive smeltProgress rules the object out entirely.
        if (obj == null || obj.smeltProgress > 0F || context == null) {
            return Evaluation.empty();
        }
        boolean bossTarget = EnemyTypes.isBossGrenadier(obj.depth);
        boolean isBasic = bossTarget || SquadLogic.isActiveNpc(obj);
        boolean flanking = EnemyTypes.isDrone(obj.depth) || EnemyType.isValidTypeId(obj.depth);
        // stackLimit acts as a facing sign here: facing 1 with width 2 puts a flanking muzzle 0.56
        // ahead of x.
        float muzzleX = obj.x + obj.stackLimit * obj.width * (flanking ? 0.28F : 0.18F);
        float muzzleY = obj.y + obj.height * (flanking ? 0.52F : 0.62F);
        float levelDamageScale = context.getDamageScale(obj.depth, obj.team);
        float scaledDamage = baseDamage * levelDamageScale;
        // The helicopter multiplier takes precedence over the basic one. Damage 10 at scale 1.2
        // becomes 19.8 for a helicopter boss and 15.6 for a basic shooter.
        if (EnemyTypes.isBossHelicopter(obj.depth)) {
            scaledDamage *= 1.65F;
        } else if (isBasic) {
            scaledDamage *= 1.3F;
        }

        // Without a mob in range the distance is Float.MAX_VALUE, and inRange and inEnemyZone are
        // false then anyway.
        float targetDistSq = mobInRange ? distanceSquared(baseDx, baseDy, muzzleX, muzzleY) : Float.MAX_VALUE;
        // The beam path applies when the team may target and the object is not a planned basic or
        // ninja shooter.
        boolean isFreezeBeam = !(allowPlan && (isBasic || EnemyTypes.isNinja(obj.depth))) && context.canTarget(obj.team);
        boolean freezeFire = mobInRange && context.hasLineOfSight(muzzleX, muzzleY, baseDx, baseDy);
        boolean inRange = isFreezeBeam && mobInRange && context.isInRange(obj, targetDistSq);
        boolean inEnemyZone = isFreezeBeam && mobInRange && context.isThreatening(obj);
        // Only FRIEND and ENEMY objects search for a best target. Other teams pass null.
        GameObject bestTarget = (obj.team == Faction.FRIEND || obj.team == Faction.ENEMY)
                ? context.findBestTarget(obj, muzzleX, muzzleY, scaledDamage)
                : null;
        ShotPlanner.ShotPlan plan = ShotPlanner.plan(obj, EnemyTypes.isSniper(obj.depth), flanking, isBasic,
                EnemyTypes.isBossHelicopter(obj.depth), EnemyTypes.isNinja(obj.depth),
                allowPlan, baseDamage, baseRange, levelDamageScale, mobInRange, baseDx, baseDy,
                context.canTarget(obj.team), freezeFire, inRange, inEnemyZone, bestTarget);
        if (!plan.clearShot) {
            // Resetting on failure makes an enemy restart its aim window the next time it has a
            // shot.
            if (plan.fromEnemy) {
                TimedTrigger.resetTrigger(obj);
            }
            return Evaluation.empty();
        }

        if (!context.hasLineOfSight(plan.originX, plan.originY, plan.velocityX, plan.velocityY)) {
            if (plan.fromEnemy) {
                TimedTrigger.resetTrigger(obj);
            }
            return Evaluation.empty();
        }

        // The trigger advances only after both sight checks pass. While its 0.9 s aim window runs it
        // reports TRIGGERED and nothing is fired; plans not from an enemy always get NOT_TRIGGERED.
        int triggerResult = TimedTrigger.updateTrigger(obj, plan.fromEnemy,
                plan.lineOfSight, plan.velocityX, plan.velocityY, 0.9F);
        if (triggerResult == TimedTrigger.TriggerResult.TRIGGERED) {
            return Evaluation.empty();
        }

        WeaponType state = context.getMoveState(obj);
        // A non-joker enemy in a blocking move state returns empty when canAttackFrom reports it
        // can attack from where it stands.
        if (obj.team == Faction.ENEMY && context.isBlockingState(state) && !EnemyTypes.isJoker(obj.depth)) {
            if (context.canAttackFrom(obj, false, isBasic)) {
                return Evaluation.empty();
            }
        }

        // The plan's velocity is passed as the steering target point, and 8.0 and 36.0 fill
        // baseSteeringAngle and swirlingChance.
        Steering3.SteeringResult steering = Steering3.computeSteering(plan.originX, plan.originY,
                plan.velocityX, plan.velocityY, obj.stackLimit,
                context.getRange(obj.team, obj.depth), context.getSpeed(obj.depth, obj.team),
                context.getCooldown(), context.getCooldown(), 8.0F, 36.0F);
        if (!steering.valid) {
            return Evaluation.empty();
        }

        // This is written after the muzzle was computed, so the new facing takes effect on the
        // next evaluation.
        obj.stackLimit = steering.turnDir;
        return new Evaluation(true, bossTarget, isBasic, plan.fromEnemy, state, plan.originX, plan.originY,
                steering.dirX, steering.dirY);
    }

    private static float distanceSquared(float dx, float dy, float originX, float originY) {
        float sx = dx - originX;
        float sy = dy - originY;
        return sx * sx + sy * sy;
    }

    /**
     * Supplies the world queries that evaluate runs. Once a check rejects, evaluate returns and
     * asks nothing more.
     */
    public interface Context {
        boolean canTarget(Faction team);

        boolean hasLineOfSight(float originX, float originY, float targetX, float targetY);

        boolean isInRange(GameObject target, float distanceSq);

        boolean isThreatening(GameObject target);

        GameObject findBestTarget(GameObject enemy, float villageX, float villageY, float damage);

        float getDamageScale(int level, Faction team);

        WeaponType getMoveState(GameObject enemy);

        boolean isBlockingState(WeaponType state);

        boolean canAttackFrom(GameObject enemy, boolean allowSupport, boolean extendedChance);

        float getRange(Faction team, int level);

        float getSpeed(int level, Faction team);

        float getCooldown();
    }

    /**
     * Result of evaluate: armored holds the boss-grenadier flag, mounted the basic flag and
     * flanking the plan's fromEnemy flag. moveX/moveY hold the plan origin and stepX/stepY the
     * steering direction.
     */
    public static final class Evaluation {
        public final boolean found;
        public final boolean armored;
        private boolean mounted;
        public final boolean flanking;
        public final WeaponType moveState;
        public final float moveX;
        public final float moveY;
        public final float stepX;
        public final float stepY;

        public Evaluation(boolean found, boolean armored, boolean mounted, boolean flanking, WeaponType moveState,
                          float moveX, float moveY, float stepX, float stepY) {
            this.found = found;
            this.armored = armored;
            this.mounted = mounted;
            this.flanking = flanking;
            this.moveState = moveState;
            this.moveX = moveX;
            this.moveY = moveY;
            this.stepX = stepX;
            this.stepY = stepY;
        }

        /**
         * found false, a null moveState and all zeroes mark no shot.
         */
        public static Evaluation empty() {
            return new Evaluation(false, false, false, false, null, 0F, 0F, 0F, 0F);
        }
    }
}
