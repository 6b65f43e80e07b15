/*
 * Holds the mutable state of one world entity: position, velocity, size, faction, inventory slots,
 * and many per-system timers and flags that the updaters in this package read and write directly.
 * The constructor clamps size and depth, defaults a null faction to neutral, and records the spawn
 * point in several fields. It also derives hash from id and depth through EnemyTiers. Most numbers
 * start at zero and most flags false. The exceptions are active (true), stackLimit (1), and the -1
 * sentinels for targetId, lastTarget, lastTickId and lastUpdateId.
 */
package game.render;

public final class GameObject {

    /**
     * Identity and kind are fixed at construction; position and velocity are not.
     */
    public final long id;
    public final EntityType kind;

    public float x, y;
    public float velX, velY;

    /**
     * Never below 0.2, so size-based math such as half-height offsets never sees zero.
     */
    public final float width, height;

    public float hitTimer;
    public float knockback;

    public Faction team;

    public boolean active;
    // On friendly NPCs: engages nearby foes (MovementUpdater); the save keeps it for FRIEND only.
    public boolean onGround;
    public boolean opened;

    public boolean locked;

    /**
     * Never negative; it also feeds the value stored in hash.
     */
    public final int depth;

    /**
     * Null at construction; Smelter and RecipeSelector treat a null or too-short array as
     * unusable.
     */
    public ItemStack[] slots;

    public int targetId;
    public int stackLimit;

    public float stepTimer;

    public int ticks;

    /**
     * Set once at construction to EnemyTiers.tierFor(id, depth); it is not recomputed later.
     */
    public int hash;
    public int health;
    public float cooldown;
    public float aimTime;
    public float chargeTime;

    public boolean dead;

    public int ammo;
    public int reloadTicks;

    public float moveSpeed;

    public float startX;

    public boolean flying;
    public float jumpPower;

    public boolean swimming;

    public boolean sprinting;
    public float dashTime;

    public float spawnX;
    public float spawnY;

    public float windTime;

    public float glideTime;

    public long lastTickId;

    public int lastTarget;

    public boolean invulnerable;

    public boolean visible;

    public float ammoTimer;

    public float shieldTime;
    public float poisonTime;
    public float burnTime;

    public boolean stunned;

    public long lastUpdateId;

    public int kills;
    public int deaths;

    public float spawnDelay;

    // Smelter meters.
    public float smeltProgress;
    /**
     * Seconds of burning left; Smelter spends it one-for-one with smelt time and never leaves it
     * negative.
     */
    public float fuelLeft;
    public float burnRate;
    public float coolTimer;

    public float breath;
    public float lungTime;
    public float tremorTime;
    public float tremor;
    /**
     * Set once at construction to the vertical middle; it does not follow later changes to y.
     */
    public float centerY;
    public float homeX;

    public float scoreTime;

    public float rangeX;
    public float rangeY;

    public float lifeTimer;
    public float fadeTimer;
    public boolean hidden;

    // Unit movement (MovementUpdater, MovementController): sight recheck timer and its last
    // answer, facing and turn timers, and stuck detection. All start at 0 or false.
    public float sightTimer;
    public boolean hasSight;
    public float decisionTimer;
    public float turnCooldown;
    public float unstickCooldown;
    public boolean positionTracked;
    public float lastX;
    public float stuckTime;

    /**
     * The spawn coordinates also seed startX, spawnX, spawnY and homeX, so those keep the starting
     * point after the entity moves.
     */
    public GameObject(long id, EntityType type, float spawnX, float spawnY, float width, float height, int depth, Faction team) {
        this.id = id;
        this.kind = type;

        this.x = spawnX;
        this.y = spawnY;
        this.width = Math.max(0.2f, width);
        this.height = Math.max(0.2f, height);
        this.depth = Math.max(0, depth);

        this.team = (team == null) ? Faction.NEUTRAL : team;
        this.hash = EnemyTiers.tierFor(id, this.depth);

        this.velX = 0f;
        this.velY = 0f;

        this.hitTimer = 0f;
        this.knockback = 0f;

        this.smeltProgress = 0f;
        this.fuelLeft = 0f;
        this.burnRate = 0f;
        this.coolTimer = 0f;

        this.cooldown = 0f;
        this.aimTime = 0f;
        this.chargeTime = 0f;
        this.stepTimer = 0f;

        this.active = true;
        this.onGround = false;
        this.opened = false;
        this.locked = false;

        this.slots = null;

        this.targetId = -1;
        this.stackLimit = 1;
        this.ticks = 0;
        // Health starts at 0, and EntityRelocator skips objects at or below 0 health. Something
        // must set health before that code treats the entity as alive.
        this.health = 0;

        this.dead = false;
        this.hidden = false;
        this.spawnDelay = 0f;

        this.ammo = 0;
        this.reloadTicks = 0;

        this.moveSpeed = 0f;
        this.startX = this.x;

        this.lifeTimer = 0f;
        this.fadeTimer = 0f;

        this.flying = false;
        this.jumpPower = 0f;

        this.swimming = false;
        this.sprinting = false;
        this.dashTime = 0f;

        this.spawnX = this.x;
        this.spawnY = this.y;
        this.windTime = 0f;
        this.glideTime = 0f;

        this.lastTickId = -1L;
        this.lastTarget = -1;

        this.invulnerable = false;
        this.visible = false;

        this.ammoTimer = 0f;
        this.shieldTime = 0f;
        this.poisonTime = 0f;
        this.burnTime = 0f;

        this.stunned = false;

        this.lastUpdateId = -1L;

        this.homeX = this.x;
        this.centerY = this.y + (this.height * 0.5f);

        this.tremor = 0f;
        this.tremorTime = 0f;
        this.lungTime = 0f;
        this.breath = 0f;

        this.kills = 0;
        this.deaths = 0;

        this.scoreTime = 0f;

        this.rangeX = 0f;
        this.rangeY = 0f;
    }
}
