package game.render;

// All weapon attributes
public final class WeaponSpec {
    // Camera shake
    public float recoil;
    // Rounds per magazine
    public int clipSize;
    // Max carried rounds
    public int reserveAmmo;
    // Seconds to fully reload
    public float reloadTime;
    // Bullets per shot round
    public int pelletCount;
    // Maximum hit distance
    public float range;
    // Cone spread angle
    public float spreadAngle;
    // Aim precision factor
    public float accuracy;
    // Seconds between shots
    public float fireDelay;
    // Minimum hit damage
    public float damageMin;
    // Maximum hit damage
    public float damageMax;
    // Projectile push force
    public float knockback;
    // Critical hit chance (0-1)
    public float critChance;
    // Rounds or battery charge consumed per shot
    public int ammoCost;
    // Sound key for firing
    public String soundKey;
    // Key used to load sprite/animation
    public String spriteKey;
    // Icon key for weapon UI
    public String iconKey;

    /**
     * Constructor for json
     */
    public WeaponSpec() {
        // No-arg constructor for json
    }

    /**
     * Constructor
     *
     * @param recoil Camera shake
     * @param clipSize Rounds per magazine
     * @param reserveAmmo Max carried rounds
     * @param reloadTime Seconds to fully reload
     * @param pelletCount Bullets per shot round
     * @param range Maximum hit distance
     * @param spreadAngle Cone spread angle
     * @param accuracy Aim precision factor
     * @param fireDelay Seconds between shots
     * @param damageMin Minimum hit damage
     * @param damageMax Maximum hit damage
     * @param knockback Projectile push force
     * @param critChance Critical hit chance (from 0 to 1)
     * @param ammoCost Rounds or battery charge consumed per shot
     * @param soundKey Sound key for firing
     * @param spriteKey Key used to load sprite/animation
     * @param iconKey Icon key for weapon UI
     */
    public WeaponSpec(
        float recoil,
        int clipSize,
        int reserveAmmo,
        float reloadTime,
        int pelletCount,
        float range,
        float spreadAngle,
        float accuracy,
        float fireDelay,
        float damageMin,
        float damageMax,
        float knockback,
        float critChance,
        int ammoCost,
        String soundKey,
        String spriteKey,
        String iconKey
    ) {
        // Camera shake
        this.recoil = recoil;
        // Rounds per magazine
        this.clipSize = clipSize;
        // Max carried rounds
        this.reserveAmmo = reserveAmmo;
        // Seconds to fully reload
        this.reloadTime = reloadTime;
        // Bullets per shot round
        this.pelletCount = pelletCount;
        // Maximum hit distance
        this.range = range;
        // Cone spread angle
        this.spreadAngle = spreadAngle;
        // Aim precision factor
        this.accuracy = accuracy;
        // Seconds between shots
        this.fireDelay = fireDelay;
        // Minimum hit damage
        this.damageMin = damageMin;
        // Maximum hit damage
        this.damageMax = damageMax;
        // Projectile push force
        this.knockback = knockback;
        // Critical hit chance (0-1)
        this.critChance = critChance;
        // Rounds or battery charge consumed per shot
        this.ammoCost = ammoCost;
        // Sound key for firing
        this.soundKey = soundKey;
        // Key used to load sprite/animation
        this.spriteKey = spriteKey;
        // Icon key for weapon UI
        this.iconKey = iconKey;
    }

    // Creates a new WeaponSpec with the same values that already exist
    public WeaponSpec copy() {
        // Field-by-field copy, so changing the copy's numbers leaves this spec untouched; the
        // three String keys are shared, and Strings are immutable. Neither constructor validates
        // anything, so any out-of-range value carries over unchanged. Arguments must follow the
        // 17-parameter constructor's order exactly. Neighbours share types: recoil, reloadTime and
        // range are float, and clipSize, reserveAmmo and pelletCount are int. A swap still
        // compiles and quietly moves values between fields.
        return new WeaponSpec(
            recoil,
            clipSize,
            reserveAmmo,
            reloadTime,
            pelletCount,
            range,
            spreadAngle,
            accuracy,
            fireDelay,
            damageMin,
            damageMax,
            knockback,
            critChance,
            ammoCost,
            soundKey,
            spriteKey,
            iconKey
        );
    }
}
