/*
 * Carries out one attack for an actor from a target evaluation, handing every game-side effect to
 * an `AttackHost`. Boss helicopters using `SHOOT_RIFLE` go straight to `host.shootRifle`. Moves
 * that `LauncherClassifier` marks as launchers trigger an effect and apply the profile. All other
 * moves build an attack vector, spawn a visual and apply the profile. The launcher and vector
 * paths both end by setting `actor.smeltProgress` from the host's cooldown scale and calling
 * `markAttacked`.
 */
package game.render;

public final class AttackExecutor {
    public interface AttackHost {
        WeaponSpec findProfile(WeaponType type);

        void shootRifle(GameObject actor, float x, float y, float useX, float useY);

        void triggerEffect(int kind, GameObject actor, float x, float y, float useX, float useY);

        void applyProfile(GameObject actor, WeaponSpec spec, WeaponType type, float x, float y, float useX, float useY);

        int getWeaponSlot(GameObject actor, WeaponType type);

        void spawnAttackVisual(GameObject actor, WeaponType type, float x, float y, float dirX, float dirY, float dirZ, int slot, String tag);

        float getCooldownScale(GameObject actor);

        float getSpreadScale();

        void spray(float a, float b);

        void markAttacked(GameObject actor);
    }

    public static void performAttack(GameObject actor, TargetEvaluator.Evaluation eval, float playerX, float playerY, float playerWidth, float playerHeight, float tm, AttackHost host) {
        // Nothing happens unless actor and host are non-null and the evaluation reports a found
        // target.
        if (actor == null || eval == null || !eval.found || host == null) return;
        WeaponType move = eval.moveState;
        // The spec may be null; the vector path then falls back to fixed values.
        WeaponSpec spec = host.findProfile(move);
        if (EnemyTypes.isBossHelicopter(actor.depth) && move == WeaponType.SHOOT_RIFLE) {
            // This shortcut returns before any cooldown is set or `markAttacked` is called.
            host.shootRifle(actor, eval.moveX, eval.moveY, eval.stepX, eval.stepY);
            return;
        }
        LauncherClassifier.LauncherInfo info = LauncherClassifier.classifyLauncher(move, EnemyTypes.isJoker(actor.depth), eval.armored);
        if (info.isLauncher) {
            host.triggerEffect(info.kind, actor, eval.moveX, eval.moveY, eval.stepX, eval.stepY);
            host.applyProfile(actor, spec, move, eval.moveX, eval.moveY, eval.stepX, eval.stepY);
            // Cooldown is the host's cooldown scale times the launcher multiplier from the
            // classification.
            actor.smeltProgress = host.getCooldownScale(actor) * info.multiplier;
            host.markAttacked(actor);
            return;
        }
        // Without a spec, 0.92, 1.08 and 1 stand in for spread, accuracy and delay, and
        // `buildAttackVector` is told no spec exists.
        float spreadAngle = spec != null ? spec.spreadAngle : 0.92f;
        float accuracy = spec != null ? spec.accuracy : 1.08f;
        float fireDelay = spec != null ? spec.fireDelay : 1f;
        AttackVectorBuilder.AttackVector vec = AttackVectorBuilder.buildAttackVector(eval.flanking, move, spec != null, spreadAngle, accuracy, fireDelay, eval.stepX, eval.stepY, actor.velX, actor.velY,
                playerX, playerY, 0.78f, host.getSpreadScale(), host.getSpreadScale(), 0.15f, 0.1f);
        host.spawnAttackVisual(actor, move, eval.moveX, eval.moveY, vec.vx, vec.vy, vec.vz, host.getWeaponSlot(actor, move), EnemyLabels.describe(actor));
        host.applyProfile(actor, spec, move, eval.moveX, eval.moveY, eval.stepX, eval.stepY);
        // The acid sprayer also sprays at the move point, after the profile has been applied.
        if (move == WeaponType.SHOOT_ACID_SPRAYER) {
            host.spray(eval.moveX, eval.moveY);
        }
        if (vec.active) {
            // An active vector resets the actor's timed trigger before the cooldown is written.
            TimedTrigger.resetTrigger(actor);
        }
        // For example, a cooldown scale of 1.5 and `vec.scale` of 0.8 give `smeltProgress` 1.2.
        actor.smeltProgress = host.getCooldownScale(actor) * vec.scale;
        host.markAttacked(actor);
    }
}
