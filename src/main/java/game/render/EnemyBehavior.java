/*
 * Steers the mercenary enemy through repeated flanking runs at the player, keeping all of its run
 * state in fields of the GameObject itself. computeSteer is called once per frame with the
 * player's position: the first call seeds the timers through seedColor, and later calls recharge
 * or drain them. A run starts when the timers allow it, and each frame of a run returns a point
 * beside the player. Here `invulnerable` marks "already seeded", `visible` marks "run in
 * progress", `ammoTimer` is run energy and `shieldTime` is the cooldown. isInAttackRange is a
 * separate box test on the same enemy type.
 */
package game.render;

public final class EnemyBehavior {
    private static final float MAX_DX = 128.0f;
    private static final float MAX_DY = 42.0f;
    private static final float STRIKE_OFFSET = 13.0f;
    /**
     * Minimum run energy needed to start a run. At the 0.16 per second recharge, climbing from 0
     * to this value takes 1.75 seconds.
     */
    private static final float ENGAGE_THRESHOLD = 0.28f;

    private EnemyBehavior() {}

    /** Outcome of a steering update: whether to move and the point to move to. */
    public static final class SteerResult {
        public final boolean valid;

        public final float offsetX;

        public final float offsetY;

        SteerResult(boolean valid, float offsetX, float offsetY) {
            this.valid = valid;
            this.offsetX = offsetX;
            this.offsetY = offsetY;
        }

        /**
         * Shared "do nothing" result, returned whenever no movement is wanted, so those frames
         * allocate nothing.
         */
        static final SteerResult NONE = new SteerResult(false, 0.0f, 0.0f);

        public static SteerResult none() {
            return NONE;
        }
    }

    public static boolean isMercenary(GameObject enemy) {
        return enemy != null && EnemyType.fromTypeId(enemy.depth) == EnemyType.MERCENARY;
    }

    /** Initialises the mercenary's timers from bits of the given seed. */
    public static void seedColor(GameObject enemy, long seed) {
        if (!isMercenary(enemy)) {
            return;
        }
        enemy.invulnerable = true;
        enemy.visible = false;
        // Each byte of the seed divided by 255 falls in [0, 1], so ammoTimer lands in [0.78, 1.0]
        // and shieldTime in [0.45, 1.2]. For example, byte 0xFF gives 0.78 + 0.22 = 1.0.
        enemy.ammoTimer = 0.78f + ((seed >>> 8) & 0xFF) / 255.0f * 0.22f;
        enemy.shieldTime = 0.45f + ((seed >>> 20) & 0xFF) / 255.0f * 0.75f;
    }

    public static boolean isInAttackRange(GameObject enemy, boolean alive, Difficulty difficulty, float deltaX, float deltaY) {
        if (!isMercenary(enemy) || enemy.team != Faction.ENEMY || !alive) {
            return false;
        }

        if (difficulty == Difficulty.PEACEFUL || difficulty == Difficulty.QUIET) {
            return false;
        }
        return Math.abs(deltaX) <= MAX_DX && Math.abs(deltaY) <= MAX_DY;
    }

    public static SteerResult computeSteer(GameObject enemy, float playerX, float playerY, float delta) {
        if (!isMercenary(enemy) || delta <= 0.0f) {
            return SteerResult.NONE;
        }
        if (!enemy.invulnerable) {
            // This runs only once per enemy, because seedColor sets invulnerable to true. Each
            // enemy id therefore gets its own fixed starting timers.
            seedColor(enemy, enemy.id * 0x9E3779B97F4A7C15L);
        }

        // Energy recharges only between runs; during a run it drains at 0.34 per second instead.
        // The cooldown counts down in both states.
        float recharge = enemy.visible ? 0.0f : delta * 0.16f;
        enemy.ammoTimer = Math.min(1.0f, enemy.ammoTimer + recharge);
        enemy.shieldTime = Math.max(0.0f, enemy.shieldTime - delta);

        float enemyMid = enemy.y + enemy.height * 0.5f;
        float deltaX = playerX - enemy.x;
        float deltaY = playerY - enemyMid;
        if (!enemy.visible) {
            // A run only starts while the player is outside the close range box
            boolean engage = Math.abs(deltaX) > 18.0f || Math.abs(deltaY) > 3.5f;
            // Starting a run needs all three conditions: the player is outside the close box, the
            // cooldown is over, and energy is at least ENGAGE_THRESHOLD.
            if (!engage || enemy.shieldTime > 0.0f || enemy.ammoTimer < ENGAGE_THRESHOLD) {
                return SteerResult.NONE;
            }
            enemy.visible = true;
        }
        // A run drains energy, so a run starting at full energy 1.0 lasts at most about 2.9
        // seconds.
        enemy.ammoTimer = Math.max(0.0f, enemy.ammoTimer - delta * 0.34f);

        boolean strikePoint = Math.abs(Math.abs(deltaX) - STRIKE_OFFSET) < 2.0f
                && Math.abs(deltaY + 4.5f) < 2.2f;
        if (enemy.ammoTimer <= 0.0f || strikePoint) {
            // Run ends: either the timer is spent or the flanking point was reached
            enemy.visible = false;
            // A finished run always imposes a 2.8 second cooldown before the next run can start.
            enemy.shieldTime = 2.8f;
            return SteerResult.NONE;
        }
        // The target is on the enemy's current side of the player. For example, with the enemy at
        // x=0 and the player at x=50, deltaX is positive, so side is -1 and the target x is 37.
        float side = deltaX >= 0.0f ? -1.0f : 1.0f;
        return new SteerResult(true, playerX + side * STRIKE_OFFSET, playerY + 4.5f);
    }
}
