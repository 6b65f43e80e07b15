/*
 * Mutable per-projectile state that frame code reads and writes directly: position, velocity,
 * fuse, heading, trail timer and homing data, such as RocketSteering uses to turn and speed
 * rockets. The constructor sets every field to a neutral starting value.
 */
package game.render;

public final class Projectile {
    public float x;
    public float y;
    public float velocityX;
    public float velocityY;
    public final ProjectileType type;
    public float radius;
    public float fuseRemaining;
    public float acceleration;
    public float speedCap;
    public float dirX;
    public float dirY;
    public float trailTimer;
    public float age;
    public float elapsed;
    public long detonatedAt;
    public String label;    
    public boolean homing;
    public float targetX;
    public float targetY;
    public long contactAt;
    public float homingTimer;
    public float homingStrength;
    public boolean turned;
    public TriggerMode trigger;
    public int bounces;
    public float offsetX;
    public float offsetY;
    public int hits;
    public String ownerTag;

    public Projectile(float x, float y, float velocityX, float velocityY, ProjectileType type, float radius) {
        this.x = x;
        this.y = y;
        this.velocityX = velocityX;
        this.velocityY = velocityY;
        this.type = type;
        // The radius is floored at 0.05, so a zero or negative radius such as -1 becomes 0.05.
        this.radius = Math.max(0.05f, radius);
        this.fuseRemaining = 0f;
        this.acceleration = 0f;
        this.speedCap = 0f;
        this.dirX = 0f;
        this.dirY = 0f;
        this.trailTimer = 0f;
        this.age = 0f;
        this.elapsed = 0f;
        // -1 marks that no detonation time has been recorded yet; contactAt uses the same marker.
        this.detonatedAt = -1L;
        this.label = "";
        this.homing = false;
        this.targetX = 0f;
        this.targetY = 0f;
        this.contactAt = -1L;
        this.homingTimer = 0f;
        this.homingStrength = 0f;
        this.turned = false;
        // The trigger starts null; ProjectileConfig.triggerFor can resolve one from the type.
        this.trigger = null;
        this.bounces = 0;
        this.offsetX = 0f;
        this.offsetY = 0f;
        this.hits = 0;
        this.ownerTag = null;
    }

}
