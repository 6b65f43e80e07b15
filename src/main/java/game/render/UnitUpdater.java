/*
 * Runs one frame of a unit's firing. It gates the shot through HitResolver, picks a target, checks
 * line of sight, chooses weapon stats and computes a trajectory, then draws the unit and resets
 * its cooldown. Bosses, as identified by TurretLogic.isBoss, take their weapon, accuracy, delay
 * and speed multiplier from TurretLogic; other units get them from Host lookups keyed by
 * entity.depth. The three public result fields are reused on every call, so an instance holds the
 * last frame's results, and calls sharing one instance overwrite each other's.
 */
package game.render;

public final class UnitUpdater {
    public final HitResolver.HitResult hitResult = new HitResolver.HitResult();
    public final TargetFinder2.TargetResult fogResult = new TargetFinder2.TargetResult();
    public final Trajectory.TrajectoryResult moveResult = new Trajectory.TrajectoryResult();

    public final void update(GameObject entity, float delta, boolean fogEnabled, boolean useRandomProperty, float randomChance, float chance, float speed, float turretAimAt, Host userData) {
        if (entity == null || userData == null) {
            return;
        }

        Faction team = userData.getTeam(entity);
        boolean targetPlayer = team == Faction.FRIEND;
        boolean bars = TurretLogic.isBoss(entity);
        boolean depth = userData.canAct(entity);
        // A boss that cannot act is advanced by delta once and checked again; it stops for this
        // frame if it still cannot act.
        if (bars && !depth) {
            userData.advance(entity, delta);
            depth = userData.canAct(entity);
            if (!depth) {
                return;
            }
        }

        // Only FRIEND entities pass true as isDown, so for any other team a true fogEnabled makes
        // resolveHit stop the unit and fail.
        HitResolver.resolveHit(entity, delta, targetPlayer, fogEnabled, depth, userData.isActive(entity), userData, hitResult);
        if (!hitResult.success) {
            return;
        }

        float bossTargetDistance = bars ? 3.2f : 4.6f;
        float turret = bars ? 44f : 23f;
        // Muzzle point: stackLimit sets the sign of the horizontal offset. For example, x 10,
        // width 2 and stackLimit -1 on a non-boss give sx 9.28.
        float sx = entity.x + entity.stackLimit * entity.width * (bars ? 0.4f : 0.36f);
        float sy = entity.y + entity.height * (bars ? 0.7f : 0.66f);

        TargetFinder2.findTarget(targetPlayer, sx, sy, bossTargetDistance, turret, useRandomProperty, randomChance, chance, userData.findTarget(entity, sx, sy, turret), fogResult);
        if (!fogResult.found) {
            return;
        }

        float dx = fogResult.x - sx;
        float dy = fogResult.y - sy;
        // The squared distance serves both the sight check and the boss weapon choice; no square
        // root is taken.
        float distance2 = dx * dx + dy * dy;
        if (!LineOfSightCheck.canShootTarget(sx, sy, fogResult.x, fogResult.y, distance2, bossTargetDistance, turret, userData)) {
            return;
        }
        // Only non-FRIEND units consult shouldSkip.
        if (!targetPlayer && userData.shouldSkip(entity, bars)) {
            return;
        }

        WeaponType mapData = bars ? TurretLogic.getWeaponForDistance(distance2) : userData.getWeaponAt(entity.depth);
        WeaponSpec titleImageKey = userData.createLabel(mapData);
        float animation = bars ? TurretLogic.getAccuracy(mapData, userData.getScale()) : userData.getDamageAt(entity.depth);
        float inventory = bars ? TurretLogic.getFireDelay(mapData) : userData.getRangeAt(entity.depth);
        // Non-bosses use a fixed speed multiplier of 0.96.
        float turretPop = bars ? TurretLogic.getDamageMultiplier(mapData) : 0.96f;

        Trajectory.computeTrajectory(sx, sy, fogResult.x, fogResult.y, entity.stackLimit, animation, inventory, userData.getBaseSpeed(), userData.getBaseSpeed(), speed * turretPop, userData.getBaseSpeed(), 0.94f, 1.08f, moveResult);
        if (!moveResult.valid) {
            return;
        }

        // The trajectory's facing replaces stackLimit, so the next frame's muzzle offset follows
        // the new direction.
        entity.stackLimit = moveResult.facing;
        render(entity, team, mapData, titleImageKey, bars, sx, sy, turretAimAt, userData);
    }

    private void render(GameObject entity, Faction team, WeaponType random, WeaponSpec miniGame, boolean distance, float muzzleX, float muzzleY, float direction, Host userData) {
        int tint = userData.getColorFor(team, random);
        if (distance) {
            tint = TurretLogic.scaleDamage(tint, random);
        }

        // The direction value is floored at 0.14 before drawing.
        userData.drawUnit(entity, muzzleX, muzzleY, moveResult.velX, moveResult.velY, random, Math.max(0.14f, direction), tint, team);
        if (miniGame != null) {
            // The label sits 0.64 units ahead of the muzzle along the shot direction.
            userData.drawLabel(muzzleX + moveResult.dirX * 0.64f, muzzleY + moveResult.dirY * 0.64f, moveResult.dirX, moveResult.dirY, miniGame);
            userData.drawWeaponIcon(muzzleX, muzzleY, moveResult.dirX, moveResult.dirY, random);
            if (miniGame.soundKey != null && !miniGame.soundKey.isEmpty()) {
                userData.drawText(miniGame.soundKey, muzzleX, muzzleY);
            }
        }
        // Sets the cooldown that HitResolver counts down by delta; the unit fires again only after
        // it reaches zero.
        entity.smeltProgress = distance ? TurretLogic.getWeaponSpread(random, userData.getBaseSpeed(), userData.getTimer()) : userData.getCooldownFor(entity.depth, entity.ticks);
    }

    /**
     * Host also serves as the sight checker and as the no-target visitor passed to HitResolver.
     */
    public interface Host extends LineOfSightCheck.LineOfSight, HitResolver.UnitVisitor {
        Faction getTeam(GameObject entity);

        boolean canAct(GameObject entity);

        void advance(GameObject entity, float delta);

        boolean isActive(GameObject entity);

        GameObject findTarget(GameObject entity, float originX, float originY, float range);

        boolean shouldSkip(GameObject entity, boolean boss);

        WeaponType getWeaponAt(int depth);

        WeaponSpec createLabel(WeaponType random);

        float getScale();

        float getDamageAt(int depth);

        float getRangeAt(int depth);

        float getBaseSpeed();

        int getColorFor(Faction team, WeaponType random);

        float getCooldownFor(int depth, long tick);

        float getTimer();

        void drawUnit(GameObject entity, float muzzleX, float muzzleY, float dirX, float dirY, WeaponType random, float direction, int tint, Faction team);

        void drawWeaponIcon(float muzzleX, float muzzleY, float dirX, float dirY, WeaponType random);

        void drawLabel(float originX, float originY, float drawX, float drawY, WeaponSpec miniGame);

        void drawText(String text, float x, float y);
    }
}
