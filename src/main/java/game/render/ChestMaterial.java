/*
 * Defines three chest materials, each with a label, a capacity, damage multipliers for fire, acid,
 * projectile and explosion, and an RGB tint. ChestState stores a material as its ordinal and reads
 * it back through fromIndex, and it scales incoming damage by resistanceTo. rollFromSeed turns a
 * 64-bit seed into a material with fixed odds over 100 buckets.
 */
package game.render;

public enum ChestMaterial {
    /**
     * Constructor order is label, capacity, fire, acid, projectile, explosion, then the red,
     * green and blue of the chest's tint.
     */
    WOOD("Wood", 72, 2.4f, 0.55f, 1.00f, 1.15f, 1.00f, 1.00f, 1.00f),
    STEEL("Steel", 160, 0.14f, 2.35f, 0.72f, 0.88f, 0.72f, 0.82f, 0.94f),
    REINFORCED_STEEL("Reinforced Steel", 280, 0.08f, 0.72f, 0.44f, 0.62f, 0.52f, 0.62f, 0.74f);

    public final String label;
    public final int capacity;
    private final float fireResist;
    private final float acidResist;
    private final float projectileResist;
    private final float explosionResist;
    public final float tintR;
    public final float tintG;
    public final float tintB;

    private ChestMaterial(String label, int capacity, float fireResist, float acidResist, float projectileResist, float explosionResist, float tintR, float tintG, float tintB) {
        this.label = label;
        this.capacity = capacity;
        this.fireResist = fireResist;
        this.acidResist = acidResist;
        this.projectileResist = projectileResist;
        this.explosionResist = explosionResist;
        this.tintR = tintR;
        this.tintG = tintG;
        this.tintB = tintB;
    }

    public final String getLabel() {
        return this.label;
    }

    public final int getCapacity() {
        return this.capacity;
    }

    /**
     * Returns a multiplier, not a chance: ChestState multiplies incoming damage by it, so Wood
     * takes 2.4 times fire damage while Steel takes 0.14 times. Null and IMPACT, which has no
     * case, both get 1.0.
     */
    public final float resistanceTo(DamageType damageType) {
        if (damageType == null) {
            return 1.0f;
        }
        switch (damageType) {
            case EXPLOSION: {
                return this.explosionResist;
            }
            case PROJECTILE: {
                return this.projectileResist;
            }
            case FIRE: {
                return this.fireResist;
            }
            case ACID: {
                return this.acidResist;
            }
        }
        return 1.0f;
    }

    public final float getTintR() {
        return this.tintR;
    }

    public final float getTintG() {
        return this.tintG;
    }

    public final float getTintB() {
        return this.tintB;
    }

    /**
     * Looks up by ordinal, so reordering the constants changes which material a stored index
     * means; an index outside the range falls back to WOOD.
     */
    public static ChestMaterial fromIndex(int idx) {
        ChestMaterial[] vals = ChestMaterial.values();
        if (idx >= 0 && idx < vals.length) {
            return vals[idx];
        }
        return WOOD;
    }

    public static ChestMaterial rollFromSeed(long seed) {
        // Folds the high 32 bits into the low 32 before the modulo. Buckets 0–55 give WOOD, 56–89
        // give STEEL and 90–99 give REINFORCED_STEEL. For seed 0x100000005 the fold gives 1 ^ 5 =
        // 4, which is WOOD.
        int roll = Math.floorMod((int) (seed ^ seed >>> 32), 100);
        if (roll < 56) {
            return WOOD;
        }
        if (roll < 90) {
            return STEEL;
        }
        return REINFORCED_STEEL;
    }
}
