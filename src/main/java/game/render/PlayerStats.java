/*
 * Holds the player's tuning numbers as public fields plus a per-item map of WeaponTuning records,
 * and reads scale factors out of that map. createDefault fills every field and builds one tuning
 * entry for each Item whose hasSlot() is true. copy duplicates the object with a new map. Each
 * getter looks up an item's entry and returns one of its fields through clampScale, or a fallback
 * value when the item has no entry. setModifier stores the result of tuning.copy() rather than the
 * caller's object.
 */
package game.render;

import java.util.EnumMap;
import java.util.Map;

public final class PlayerStats {
    public int maxHealth;
    public float width;
    public float height;
    public float crouchSpeed;
    public float stepHeight;
    public float jumpHeight;
    public float jumpCooldown;
    public float airControl;
    public float slideSpeed;
    public float gravity;
    public float climbSpeed;
    public float swimSpeed;
    public float fallDamageThreshold;
    public float dashDistance;
    public float wallJumpSpeed;
    public float breathCapacity;
    public float staminaMax;
    public float staminaRegen;
    public float carryLimit;
    public float reachDistance;
    public float walkSpeedBonus;
    public float bleedRate;
    public float poisonRate;
    public float visionRange;
    public float noiseRadius;
    public float sprintDuration;
    public float minHitDamage;
    public float maxHitDamage;
    public float knockbackForce;
    public float aimSway;
    public float recoilKick;
    public float reloadTime;
    public float spreadAngle;
    public int hotbarSlots;
    public float pickupRange;
    public int inventoryRows;
    public int inventoryColumns;
    /**
     * Keyed by Item. It stays null on an instance built with plain new PlayerStats(), and every
     * reader below handles that.
     */
    public Map<Item, WeaponTuning> modifiers;

    /**
     * Items without a slot get no entry, so their getters fall back: getCapacity to item.armor,
     * getWeightScale to item.protectionFactor, and the rest to 1.0.
     */
    public static PlayerStats createDefault() {
        PlayerStats stats = new PlayerStats();
        stats.maxHealth = 100;
        stats.width = 3.2f;
        stats.height = 4.4f;
        stats.crouchSpeed = 0.30f;
        stats.stepHeight = 25.0f;
        stats.jumpHeight = 68.0f;
        stats.jumpCooldown = 32.0f;
        stats.airControl = 0.72f;
        stats.slideSpeed = 44.0f;
        stats.gravity = 38.0f;
        stats.climbSpeed = 30.0f;
        stats.swimSpeed = 80.0f;
        stats.fallDamageThreshold = 10.5f;
        stats.dashDistance = 44.0f;
        stats.wallJumpSpeed = 40.0f;
        stats.breathCapacity = 9.5f;
        stats.staminaMax = 24.0f;
        stats.staminaRegen = 12.5f;
        stats.carryLimit = 12.0f;
        stats.reachDistance = 16.0f;
        stats.walkSpeedBonus = 1.05f;
        stats.bleedRate = 0.10f;
        stats.poisonRate = 0.26f;
        stats.visionRange = 100.0f;
        stats.noiseRadius = 14.5f;
        stats.sprintDuration = 35.0f;
        stats.minHitDamage = 2.0f;
        stats.maxHitDamage = 3.2f;
        stats.knockbackForce = 3.0f;
        stats.aimSway = 4.8f;
        stats.recoilKick = 2.8f;
        stats.reloadTime = 7.2f;
        stats.spreadAngle = 4.2f;
        stats.hotbarSlots = 8;
        stats.pickupRange = 0.20f;
        stats.inventoryRows = 45;
        stats.inventoryColumns = 10;
        stats.modifiers = new EnumMap<Item, WeaponTuning>(Item.class);
        for (Item item : Item.values()) {
            if (!item.hasSlot()) continue;
            // Each entry starts from the item's armor and protectionFactor plus ten arguments of
            // 1.0f. The branches below overwrite only the fields they name and leave the rest as
            // constructed.
            WeaponTuning tuning = new WeaponTuning(item.armor, item.protectionFactor, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f);
            // Example: LEATHER_HELMET ends with blastScale 0.94 and cooldownScale 0.97, so
            // getBodyScale returns 0.94 and getLegScale returns 0.97 for it.
            if (item == Item.LEATHER_HELMET) {
                tuning.blastScale = 0.94f;
                tuning.cooldownScale = 0.97f;
            } else if (item == Item.LEATHER_CHESTPLATE) {
                tuning.blastScale = 0.84f;
                tuning.cooldownScale = 0.90f;
            } else if (item == Item.LEATHER_LEGGINGS) {
                tuning.blastScale = 0.87f;
                tuning.cooldownScale = 0.92f;
            } else if (item == Item.TACTICAL_BOOTS) {
                tuning.blastScale = 0.60f;
                tuning.cooldownScale = 0.80f;
            } else if (item == Item.IRON_HELMET || item == Item.IRON_CHESTPLATE || item == Item.IRON_LEGGINGS || item == Item.IRON_BOOTS) {
                tuning.blastScale = 0.70f;
                tuning.cooldownScale = 0.72f;
            } else if (item == Item.TITAN_HELMET || item == Item.TITAN_CHESTPLATE || item == Item.TITAN_LEGGINGS || item == Item.TITAN_BOOTS) {
                tuning.blastScale = 0.52f;
                tuning.cooldownScale = 0.56f;
            } else if (item == Item.COBALT_HELMET || item == Item.COBALT_CHESTPLATE || item == Item.COBALT_LEGGINGS || item == Item.COBALT_BOOTS) {
                tuning.blastScale = 0.60f;
                tuning.cooldownScale = 0.64f;
            } else if (item == Item.PLATINUM_HELMET || item == Item.PLATINUM_CHESTPLATE || item == Item.PLATINUM_LEGGINGS || item == Item.PLATINUM_BOOTS) {
                tuning.blastScale = 0.46f;
                tuning.cooldownScale = 0.50f;
            } else if (item == Item.STEALTH_HELMET || item == Item.STEALTH_CHESTPLATE || item == Item.STEALTH_LEGGINGS || item == Item.STEALTH_BOOTS) {
                tuning.blastScale = 0.40f;
                tuning.cooldownScale = 0.44f;
            } else if (item == Item.SMALL_BACKPACK) {
                tuning.damageScale = 1.35f;
            } else if (item == Item.LARGE_BACKPACK) {
                tuning.damageScale = 1.70f;
            } else if (item == Item.WORK_GLOVES) {
                tuning.rangeScale = 0.85f;
                tuning.speedScale = 0.93f;
                tuning.blastScale = 0.88f;
                tuning.cooldownScale = 0.84f;
            } else if (item == Item.SHOOTING_GLOVES) {
                tuning.homingScale = 0.65f;
                tuning.speedScale = 0.96f;
                tuning.blastScale = 0.90f;
                tuning.cooldownScale = 0.90f;
            } else if (item == Item.THROW_GLOVES) {
                tuning.rangeScale = 0.96f;
                tuning.blastScale = 0.89f;
                tuning.cooldownScale = 0.88f;
            } else if (item == Item.EXO_LEGS) {
                // EXO_LEGS and SHOCK_DAMPERS set recoilScale to 0.38 and 0.22; both stay above the
                // 0.10 clamp floor, so getWeightScale returns them unchanged.
                tuning.recoilScale = 0.38f;
                tuning.spreadScale = 1.30f;
            } else if (item == Item.SPRINT_BRACES) {
                tuning.reloadScale = 1.22f;
                tuning.fireRateScale = 1.18f;
                tuning.recoilScale = 0.88f;
            } else if (item == Item.SHOCK_DAMPERS) {
                tuning.recoilScale = 0.22f;
                tuning.spreadScale = 0.92f;
            } else if (item == Item.TOXIC_WADERS) {
                tuning.cooldownScale = 0.44f;
                tuning.aimScale = 0.50f;
                tuning.blastScale = 0.92f;
            }
            // Items with a slot but no matching branch still get an entry, holding the constructor
            // values.
            stats.modifiers.put(item, tuning);
        }
        return stats;
    }

    /**
     * Scalar fields are assigned one by one, so a field added to the class must also be added
     * here, or copies will hold its default. The map is always a fresh EnumMap, even when this one
     * is null. Entries with null values are dropped, and each remaining value goes through
     * WeaponTuning.copy().
     */
    public PlayerStats copy() {
        PlayerStats other = new PlayerStats();
        other.maxHealth = this.maxHealth;
        other.width = this.width;
        other.height = this.height;
        other.crouchSpeed = this.crouchSpeed;
        other.stepHeight = this.stepHeight;
        other.jumpHeight = this.jumpHeight;
        other.jumpCooldown = this.jumpCooldown;
        other.airControl = this.airControl;
        other.slideSpeed = this.slideSpeed;
        other.gravity = this.gravity;
        other.climbSpeed = this.climbSpeed;
        other.swimSpeed = this.swimSpeed;
        other.fallDamageThreshold = this.fallDamageThreshold;
        other.dashDistance = this.dashDistance;
        other.wallJumpSpeed = this.wallJumpSpeed;
        other.breathCapacity = this.breathCapacity;
        other.staminaMax = this.staminaMax;
        other.staminaRegen = this.staminaRegen;
        other.carryLimit = this.carryLimit;
        other.reachDistance = this.reachDistance;
        other.walkSpeedBonus = this.walkSpeedBonus;
        other.bleedRate = this.bleedRate;
        other.poisonRate = this.poisonRate;
        other.visionRange = this.visionRange;
        other.noiseRadius = this.noiseRadius;
        other.sprintDuration = this.sprintDuration;
        other.minHitDamage = this.minHitDamage;
        other.maxHitDamage = this.maxHitDamage;
        other.knockbackForce = this.knockbackForce;
        other.aimSway = this.aimSway;
        other.recoilKick = this.recoilKick;
        other.reloadTime = this.reloadTime;
        other.spreadAngle = this.spreadAngle;
        other.hotbarSlots = this.hotbarSlots;
        other.pickupRange = this.pickupRange;
        other.inventoryRows = this.inventoryRows;
        other.inventoryColumns = this.inventoryColumns;
        other.modifiers = new EnumMap<Item, WeaponTuning>(Item.class);
        if (this.modifiers != null) {
            for (Map.Entry<Item, WeaponTuning> entry : this.modifiers.entrySet()) {
                if (entry.getValue() == null) continue;
                other.modifiers.put(entry.getKey(), entry.getValue().copy());
            }
        }
        return other;
    }

    /**
     * Returns null for a null item, a null map or an item with no entry; every getter below treats
     * null as "no tuning".
     */
    public WeaponTuning getModifier(Item item) {
        if (item == null || this.modifiers == null) {
            return null;
        }
        return this.modifiers.get(item);
    }

    /**
     * A null item or tuning is ignored and never removes an entry; the map is created on first
     * use.
     */
    public void setModifier(Item item, WeaponTuning tuning) {
        if (item == null || tuning == null) {
            return;
        }
        if (this.modifiers == null) {
            this.modifiers = new EnumMap<Item, WeaponTuning>(Item.class);
        }
        this.modifiers.put(item, tuning.copy());
    }

    /**
     * With no entry, the item's own armor value is used (0 for a null item); with an entry,
     * slotCount is used and negative values are raised to 0.
     */
    public int getCapacity(Item item) {
        WeaponTuning tuning = this.getModifier(item);
        if (tuning == null) {
            return item == null ? 0 : item.armor;
        }
        return Math.max(0, tuning.slotCount);
    }

    /**
     * With no entry this returns item.protectionFactor unclamped; with an entry it returns the
     * entry's recoilScale clamped; a null item gives 1.0.
     */
    public float getWeightScale(Item item) {
        WeaponTuning tuning = this.getModifier(item);
        if (tuning == null) {
            return item == null ? 1.0f : item.protectionFactor;
        }
        return PlayerStats.clampScale(tuning.recoilScale);
    }

    /**
     * Like every getter after it, reads one WeaponTuning field (here damageScale) through
     * clampScale and returns 1.0 when the item has no entry; LARGE_BACKPACK gives 1.70.
     */
    public float getBackpackScale(Item item) {
        WeaponTuning tuning = this.getModifier(item);
        if (tuning == null) {
            return 1.0f;
        }
        return PlayerStats.clampScale(tuning.damageScale);
    }

    /**
     * Reads spreadScale: EXO_LEGS gives 1.30 and SHOCK_DAMPERS 0.92.
     */
    public float getExoScale(Item item) {
        WeaponTuning tuning = this.getModifier(item);
        if (tuning == null) {
            return 1.0f;
        }
        return PlayerStats.clampScale(tuning.spreadScale);
    }

    /**
     * Reads reloadScale; SPRINT_BRACES gives 1.22.
     */
    public float getSprintScale(Item item) {
        WeaponTuning tuning = this.getModifier(item);
        if (tuning == null) {
            return 1.0f;
        }
        return PlayerStats.clampScale(tuning.reloadScale);
    }

    /**
     * Reads fireRateScale; SPRINT_BRACES gives 1.18.
     */
    public float getSprintBoostScale(Item item) {
        WeaponTuning tuning = this.getModifier(item);
        if (tuning == null) {
            return 1.0f;
        }
        return PlayerStats.clampScale(tuning.fireRateScale);
    }

    /**
     * Reads rangeScale; WORK_GLOVES gives 0.85 and THROW_GLOVES 0.96.
     */
    public float getGripScale(Item item) {
        WeaponTuning tuning = this.getModifier(item);
        if (tuning == null) {
            return 1.0f;
        }
        return PlayerStats.clampScale(tuning.rangeScale);
    }

    /**
     * Reads speedScale; WORK_GLOVES gives 0.93 and SHOOTING_GLOVES 0.96.
     */
    public float getHeadScale(Item item) {
        WeaponTuning tuning = this.getModifier(item);
        if (tuning == null) {
            return 1.0f;
        }
        return PlayerStats.clampScale(tuning.speedScale);
    }

    /**
     * Reads blastScale, which most branches in createDefault set; TACTICAL_BOOTS gives 0.60.
     */
    public float getBodyScale(Item item) {
        WeaponTuning tuning = this.getModifier(item);
        if (tuning == null) {
            return 1.0f;
        }
        return PlayerStats.clampScale(tuning.blastScale);
    }

    /**
     * Reads homingScale; in createDefault only SHOOTING_GLOVES changes it, to 0.65.
     */
    public float getSpreadScale(Item item) {
        WeaponTuning tuning = this.getModifier(item);
        if (tuning == null) {
            return 1.0f;
        }
        return PlayerStats.clampScale(tuning.homingScale);
    }

    /**
     * Reads cooldownScale; TOXIC_WADERS gives 0.44.
     */
    public float getLegScale(Item item) {
        WeaponTuning tuning = this.getModifier(item);
        if (tuning == null) {
            return 1.0f;
        }
        return PlayerStats.clampScale(tuning.cooldownScale);
    }

    /**
     * Reads aimScale; TOXIC_WADERS gives 0.50.
     */
    public float getStealthScale(Item item) {
        WeaponTuning tuning = this.getModifier(item);
        if (tuning == null) {
            return 1.0f;
        }
        return PlayerStats.clampScale(tuning.aimScale);
    }

    /**
     * NaN and both infinities map to the neutral 1.0 before the range limits apply. Every
     * comparison with NaN is false, so without this check NaN would pass through unchanged.
     * Examples: 0.05 becomes 0.10, 4.0 becomes 3.0, 0.38 is unchanged.
     */
    public static float clampScale(float value) {
        if (Float.isNaN(value) || Float.isInfinite(value)) {
            return 1.0f;
        }
        if (value < 0.10f) {
            return 0.10f;
        }
        if (value > 3.0f) {
            return 3.0f;
        }
        return value;
    }
}
