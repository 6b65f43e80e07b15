/*
 * Turns a fire command into muzzle effects. fireWeapon handles a single muzzle and fireTwinBarrels
 * two barrels side by side, and both aim at a clicked cell center. Each barrel goes through
 * computeShot, which randomizes direction, speed and particle size from the weapon and loadout. It
 * then goes through applyShotEffects, which emits particles, smoke and a trail through the
 * ShotEffects callbacks. Label, fire effect and sound play once per command, and the return value
 * counts the barrels fired.
 */
package game.render;

public final class WeaponFire {
    private WeaponFire() {
    }

    public interface RandomSource {
        float nextFloat();
    }

    public interface ShotEffects {
        int countParticles(WeaponType action);
        void emitParticles(float x, float y, float vx, float vy, WeaponType action, float size, int count);
        void emitSmoke(float x, float y, float dirX, float dirY, WeaponSpec weapon);
        void emitTrail(float x, float y, float dirX, float dirY, float ownerVx, float ownerVy, WeaponType action);
        void showLabel(String id, float x, float y);
        void playFireEffect();
        void playSound(WeaponType action);
        void applyRecoil(GameObject shooter, float recoilScale);
    }

    /**
     * The primary fields serve fireWeapon; the twin and secondary fields serve fireTwinBarrels and
     * fireBarrel.
     */
    public static final class MuzzleConfig {
        public final float muzzleForward;
        public final float muzzleSide;
        public final float spreadScale;
        public final float speedScale;
        public final float inheritScale;
        public final float countScale;
        public final float twinForward;
        public final float twinSide;
        public final float twinOffsetY;
        public final float secondarySpread;
        public final float secondarySpeed;
        public final float secondaryInherit;
        public final float secondaryCount;
        public final float recoil;

        // Arguments are ignored; fixed tuning values are always used.
        public MuzzleConfig(float muzzleForward, float muzzleSide, float spreadScale, float speedScale,
                            float inheritScale, float countScale, float twinForward, float twinSide,
                            float twinOffsetY, float secondarySpread, float secondarySpeed,
                            float secondaryInherit, float secondaryCount, float recoil) {
            this.muzzleForward = 0.44F;
            this.muzzleSide = 0.56F;
            this.spreadScale = 0.65F;
            this.speedScale = 1.08F;
            this.inheritScale = 0.52F;
            this.countScale = 1.10F;
            this.twinForward = 0.32F;
            this.twinSide = 0.25F;
            this.twinOffsetY = 0.74F;
            this.secondarySpread = 0.58F;
            this.secondarySpeed = 1.12F;
            this.secondaryInherit = 0.46F;
            this.secondaryCount = 1.28F;
            this.recoil = 0.075F;
        }
    }

    public static int fireWeapon(GameObject shooter, int screenX, int screenY, WeaponType action, WeaponSpec weapon,
                                 Loadout stats, MuzzleConfig muzzle, RandomSource random, ShotEffects effects) {
        // A null required argument fires nothing and returns 0; random alone may be null.
        if (shooter == null || action == null || weapon == null || stats == null || muzzle == null || effects == null) return 0;
        float muzzleX = shooter.x + (shooter.stackLimit * shooter.width * muzzle.muzzleForward);
        float muzzleY = shooter.y + (shooter.height * muzzle.muzzleSide);
        float targetX = screenX + 0.5F;
        float targetY = screenY + 0.5F;
        // The muzzle was placed using the facing from before this shot, because updateFacing runs
        // only afterwards.
        ShotPlan plan = computeShot(shooter, muzzleX, muzzleY, targetX, targetY, weapon, stats,
                muzzle.spreadScale, muzzle.speedScale, muzzle.inheritScale, muzzle.countScale,
                action, random, effects);
        updateFacing(shooter, targetX - muzzleX);
        applyShotEffects(shooter, muzzleX, muzzleY, action, weapon, plan, effects);
        effects.showLabel(weapon.soundKey, muzzleX, muzzleY);
        effects.playFireEffect();
        effects.playSound(action);
        return 1;
    }

    public static int fireTwinBarrels(GameObject shooter, int screenX, int screenY, WeaponType action, WeaponSpec weapon,
                                      Loadout stats, MuzzleConfig muzzle, RandomSource random, ShotEffects effects) {
        if (shooter == null || action == null || weapon == null || stats == null || muzzle == null || effects == null) return 0;
        float targetX = screenX + 0.5F;
        float targetY = screenY + 0.5F;
        // Here facing is updated first, measured from the shooter's x rather than from a muzzle,
        // so both barrels sit on the new side.
        updateFacing(shooter, targetX - shooter.x);
        float centerX = shooter.x + (shooter.stackLimit * shooter.width * muzzle.twinForward);
        float centerY = shooter.y + (shooter.height * muzzle.twinOffsetY);
        // The barrels sit gap to either side of the center along the facing axis. Each barrel gets
        // its own random spread and recoil.
        float gap = shooter.width * muzzle.twinSide;
        int shots = 0;
        shots += fireBarrel(shooter, centerX - shooter.stackLimit * gap, centerY, targetX, targetY,
                action, weapon, stats, muzzle, random, effects);
        shots += fireBarrel(shooter, centerX + shooter.stackLimit * gap, centerY, targetX, targetY,
                action, weapon, stats, muzzle, random, effects);
        if (shots > 0) {
            effects.showLabel(weapon.soundKey, centerX, centerY);
            effects.playFireEffect();
            effects.playSound(action);
        }
        return shots;
    }

    /**
     * Does no null checks, so every reference must already be non-null. Uses the secondary scales
     * and applies recoil once per barrel.
     */
    public static int fireBarrel(GameObject shooter, float muzzleX, float muzzleY, float targetX, float targetY,
                                 WeaponType action, WeaponSpec weapon, Loadout stats, MuzzleConfig muzzle,
                                 RandomSource random, ShotEffects effects) {
        ShotPlan plan = computeShot(shooter, muzzleX, muzzleY, targetX, targetY, weapon, stats,
                muzzle.secondarySpread, muzzle.secondarySpeed, muzzle.secondaryInherit, muzzle.secondaryCount,
                action, random, effects);
        applyShotEffects(shooter, muzzleX, muzzleY, action, weapon, plan, effects);
        effects.applyRecoil(shooter, muzzle.recoil);
        return 1;
    }

    public static ShotPlan computeShot(GameObject shooter, float originX, float originY, float targetX, float targetY,
                                       WeaponSpec weapon, Loadout stats, float spreadScale, float speedScale,
                                       float inheritScale, float countScale, WeaponType action,
                                       RandomSource random, ShotEffects effects) {
        float dx = targetX - originX;
        float dy = targetY - originY;
        float length = (float) Math.sqrt(dx * dx + dy * dy);
        float dirX;
        float dirY;
        // A target on the origin falls back to the facing direction.
        if (length < 0.0001F) {
            dirX = shooter.stackLimit >= 0 ? 1.0F : -1.0F;
            dirY = 0.0F;
        } else {
            dirX = dx / length;
            dirY = dy / length;
        }

        // A roll in [0, 1) maps to an angle in degrees from -range to +range, times spreadScale.
        // Range 10 with spreadScale 0.65 allows up to 6.5° either way, and a roll of 0.75 gives
        // +3.25°.
        float spreadDeg = (randomUnit(random) - 0.5F) * 2.0F * weapon.range * spreadScale;
        float spreadRads = (float) Math.toRadians(spreadDeg);
        float spreadCos = (float) Math.cos(spreadRads);
        float spreadSin = (float) Math.sin(spreadRads);
        // Rotates the aim direction by the spread angle using the 2D rotation formula.
        float shotDirX = dirX * spreadCos - dirY * spreadSin;
        float shotDirY = dirX * spreadSin + dirY * spreadCos;
        // Speed interpolates between weapon.spreadAngle and weapon.accuracy with a second roll,
        // then is scaled by stats.health and speedScale.
        float speed = stats.health * lerp(weapon.spreadAngle, weapon.accuracy, randomUnit(random)) * speedScale;
        // Shooter velocity is inherited per axis, weighted by stats.jumpHeight on x and by
        // stats.weight on y.
        float vx = shotDirX * speed + shooter.velX * stats.jumpHeight * inheritScale;
        float vy = shotDirY * speed + shooter.velY * stats.weight * inheritScale;
        // A third roll varies size by up to 8% either way around stats.armor times
        // weapon.fireDelay, and size never drops below 0.14.
        float size = Math.max(0.14F, stats.armor * weapon.fireDelay * lerp(0.92F, 1.08F, randomUnit(random)));
        // The particle count is scaled and rounded but is at least 1. A base of 4 gives 4 with the
        // primary scale 1.10 and 5 with the secondary scale 1.28.
        int count = Math.max(1, Math.round(effects.countParticles(action) * countScale));
        return new ShotPlan(shotDirX, shotDirY, vx, vy, size, count);
    }

    public static void applyShotEffects(GameObject shooter, float muzzleX, float muzzleY, WeaponType action,
                                        WeaponSpec weapon, ShotPlan plan, ShotEffects effects) {
        effects.emitParticles(muzzleX, muzzleY, plan.vx, plan.vy, action, plan.size, plan.count);
        // Smoke starts 0.56 units ahead of the muzzle along the shot direction.
        effects.emitSmoke(muzzleX + plan.dirX * 0.56F, muzzleY + plan.dirY * 0.56F, plan.dirX, plan.dirY, weapon);
        effects.emitTrail(muzzleX, muzzleY, plan.dirX, plan.dirY, shooter.velX, shooter.velY, action);
    }

    public static void updateFacing(GameObject shooter, float dx) {
        // Within 0.03 of the shooter on either side, the facing is left as it was, so
        // near-vertical aims do not flicker.
        if (dx > 0.03F) {
            shooter.stackLimit = 1;
        } else if (dx < -0.03F) {
            shooter.stackLimit = -1;
        }
    }

    private static float randomUnit(RandomSource random) {
        // Without a random source every roll is 0.5, so shots have no spread and use midpoint
        // speed and exactly base size.
        return random == null ? 0.5F : random.nextFloat();
    }

    private static float lerp(float a, float b, float t) {
        return a + (b - a) * t;
    }

    /**
     * Holds one barrel's shot direction, velocity, particle size and count, passed from
     * computeShot to applyShotEffects.
     */
    static final class ShotPlan {
        final float dirX;
        final float dirY;
        final float vx;
        final float vy;
        final float size;
        final int count;

        ShotPlan(float dirX, float dirY, float vx, float vy, float size, int count) {
            this.dirX = dirX;
            this.dirY = dirY;
            this.vx = vx;
            this.vy = vy;
            this.size = size;
            this.count = count;
        }
    }
}
