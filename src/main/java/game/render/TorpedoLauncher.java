/*
 * Fires one torpedo from a shooter toward a clicked cell. It places a muzzle ahead of the shooter
 * on its facing side and aims at the cell center. It then turns the shooter toward the shot and
 * builds a contact-triggered projectile that carries part of the shooter's velocity. Finally it
 * hands the projectile to the effects callbacks.
 */
package game.render;

public final class TorpedoLauncher {
    private TorpedoLauncher() {
    }

    public interface TorpedoEffects {
        void spawnProjectile(Projectile projectile);
        void showLaunchFlash(float x, float y);
        void playFireEffect();
    }

    public static final class TorpedoConfig {
        public final float forwardOffset;
        public final float sideOffset;
        public final float speed;
        public final float inheritX;
        public final float inheritY;

        // Arguments are ignored; fixed tuning values are always used.
        public TorpedoConfig(float forwardOffset, float sideOffset, float speed,
                             float inheritX, float inheritY) {
            this.forwardOffset = 0.52F;
            this.sideOffset = 0.44F;
            this.speed = 24.0F;
            this.inheritX = 0.34F;
            this.inheritY = 0.34F;
        }
    }

    public static boolean launchTorpedo(GameObject shooter, int screenX, int screenY, float damage,
                                        TorpedoConfig torpedo, TorpedoEffects effects) {
        // Returns false and emits nothing when any required input is null.
        if (shooter == null || torpedo == null || effects == null) return false;
        // stackLimit is used as a horizontal facing sign, so the muzzle sits forwardOffset of the
        // width ahead on the side the shooter faces.
        float muzzleX = shooter.x + (shooter.stackLimit * shooter.width * torpedo.forwardOffset);
        float muzzleY = shooter.y + (shooter.height * torpedo.sideOffset);
        float targetX = screenX + 0.5F;
        float targetY = screenY + 0.5F;
        float dx = targetX - muzzleX;
        float dy = targetY - muzzleY;
        float length = (float) Math.sqrt(dx * dx + dy * dy);
        float dirX;
        float dirY;
        // If the target is on the muzzle, the torpedo fires straight along the current facing.
        if (length < 0.0001F) {
            dirX = shooter.stackLimit >= 0 ? 1.0F : -1.0F;
            dirY = 0.0F;
        } else {
            dirX = dx / length;
            dirY = dy / length;
        }
        // A dead zone of 0.03 keeps near-vertical shots from flipping the facing.
        if (dirX > 0.03F) {
            shooter.stackLimit = 1;
        } else if (dirX < -0.03F) {
            shooter.stackLimit = -1;
        }

        // With the fixed config, a stationary shooter fires at 24 units per axis-length of
        // direction; moving at velX 10 adds 3.4 to vx.
        float vx = dirX * torpedo.speed + shooter.velX * torpedo.inheritX;
        float vy = dirY * torpedo.speed + shooter.velY * torpedo.inheritY;
        Projectile projectile = new Projectile(muzzleX, muzzleY, vx, vy, ProjectileType.TORPEDO, damage);
        // The shooter's id is stored in the projectile's detonatedAt field.
        projectile.detonatedAt = shooter.id;
        projectile.trigger = TriggerMode.CONTACT;
        // Effects run in this order: spawn, flash at the muzzle, fire effect.
        effects.spawnProjectile(projectile);
        effects.showLaunchFlash(muzzleX, muzzleY);
        effects.playFireEffect();
        return true;
    }
}
