/*
 * Gates an enemy's special ability. tryAbility checks the state flags, a cooldown and an airborne
 * limit. It then asks the caller's AbilityAttempt to act, and only after a success does it write
 * the cooldown and zero the enemy's ammo, reload counter and move speed.
 */
package game.render;

/**
 * Ability trigger rules.
 */
public final class AbilityTrigger {
    @FunctionalInterface
    public interface AbilityAttempt {
        boolean attempt(GameObject enemy, float targetX, float targetY);
    }

    private AbilityTrigger() {}

    public static boolean tryAbility(
            GameObject enemy,
            boolean landed,
            boolean inStuckState,
            boolean hasLineOfSight,
            float airborneWindow,
            float horizontalSpeed,
            float verticalSpeed,
            float targetX,
            float targetY,
            AbilityAttempt attempt) {
        if (enemy == null || attempt == null) return false;
        // A positive smeltProgress works as a lockout: after a use sets it to 1.35, later calls
        // fail here while it stays above zero.
        if (!landed || !inStuckState || enemy.smeltProgress > 0.0f || !hasLineOfSight) return false;
        // Any airborneWindow above 49 (7 squared) rejects the ability.
        if (airborneWindow > 7.0f * 7.0f) return false;

        // The attempt runs before any field is written, so a refused attempt leaves the enemy
        // unchanged.
        boolean activated = attempt.attempt(enemy, targetX, targetY);
        if (!activated) return false;

        enemy.smeltProgress = Math.max(0.0f, 1.35f);
        enemy.ammo = 0;
        enemy.reloadTicks = 0;
        enemy.moveSpeed = 0.0f;
        return true;
    }
}
