/*
 * Holds one count per hazard kind plus the most corrosive acid, and answers presence and per-hit
 * damage queries from them. It is used in a fixed order: reset, then one add per sampled tile,
 * then the getters.
 */
package game.render;

/**
 * Counts of the harmful tiles touching one box, filled by HazardSystem.sample. The damage
 * getters give the damage of one hit of that kind; the caller decides how often hits land.
 */
public final class HazardTally {
    /**
     * Per-hit damage of each kind.
     */
    private static final int FIRE_DAMAGE = 4;
    private static final int LAVA_DAMAGE = 12;
    private static final int ELECTRIC_DAMAGE = 5;
    private static final int CACTUS_DAMAGE = 2;
    private static final int NEUROTOXIN_DAMAGE = 3;
    private static final int RADIATION_DAMAGE = 4;
    private static final int TEAR_GAS_DAMAGE = 1;
    private static final int MUSTARD_GAS_DAMAGE = 3;

    /** All harmful tiles found; 0 means nothing below applies. */
    public int totalTiles;
    public int lavaTiles;
    private int fireTiles;
    private int electricTiles;
    private int cactusTiles;
    private int neurotoxinTiles;
    private int radioactiveTiles;
    private int tearGasTiles;
    private int mustardGasTiles;
    /** The most corrosive acid found, or null. */
    private Material strongestAcid;

    /**
     * Must run before a new sample, or the counts would pile up across samples;
     * HazardSystem.sample calls it first.
     */
    void reset() {
        totalTiles = 0;
        lavaTiles = 0;
        fireTiles = 0;
        electricTiles = 0;
        cactusTiles = 0;
        neurotoxinTiles = 0;
        radioactiveTiles = 0;
        tearGasTiles = 0;
        mustardGasTiles = 0;
        strongestAcid = null;
    }

    /**
     * Counts one tile. Harmless materials are not counted.
     */
    void add(Material material) {
        if (material == null) return;
        // Acid is tested before the switch, so acids have no counter of their own and only raise
        // totalTiles and strongestAcid. The comparison is strict, so on a tie the first acid found
        // is kept.
        if (material.isAcid()) {
            if (strongestAcid == null || material.corrosion > strongestAcid.corrosion) strongestAcid = material;
            totalTiles++;
            return;
        }
        switch (material) {
            case FIRE -> fireTiles++;
            case LAVA -> lavaTiles++;
            case ELECTRICITY -> electricTiles++;
            case CACTUS, BARREL_CACTUS -> cactusTiles++;
            case NEUROTOXIN_FLUID -> neurotoxinTiles++;
            case RADIOACTIVE_SLUDGE -> radioactiveTiles++;
            case TEAR_GAS -> tearGasTiles++;
            case MUSTARD_GAS -> mustardGasTiles++;
            // Returning here keeps harmless materials out of totalTiles.
            default -> {
                return;
            }
        }
        totalTiles++;
    }

    /** Fire and lava both burn. */
    public boolean hasFire() {
        return fireTiles > 0 || lavaTiles > 0;
    }

    public int fireDamage() {
        // Lava outranks fire when both touch: 12 instead of 4.
        return lavaTiles > 0 ? LAVA_DAMAGE : FIRE_DAMAGE;
    }

    public String burnSourceName() {
        return lavaTiles > 0 ? "Lava" : "Fire";
    }

    public boolean hasAcid() {
        return strongestAcid != null;
    }

    /**
     * Scales with the strongest acid's corrosion: weak acid 4, acid 7, strong acid 10.
     */
    public int acidDamage() {
        // Corrosion divided by 8 and rounded, with a floor of 1: corrosion 3 gives round(0.375) =
        // 0, raised to 1.
        return strongestAcid == null ? 0 : Math.max(1, Math.round(strongestAcid.corrosion / 8f));
    }

    public String acidName() {
        // With no acid found this still returns "Acid", so check hasAcid first.
        if (strongestAcid == Material.STRONG_ACID) return "Strong acid";
        if (strongestAcid == Material.WEAK_ACID) return "Weak acid";
        return "Acid";
    }

    public boolean hasElectricity() {
        return electricTiles > 0;
    }

    public int electricDamage() {
        return ELECTRIC_DAMAGE;
    }

    public boolean hasCactus() {
        return cactusTiles > 0;
    }

    public int cactusDamage() {
        return CACTUS_DAMAGE;
    }

    public boolean hasNeurotoxin() {
        return neurotoxinTiles > 0;
    }

    public int neurotoxinDamage() {
        // Unlike electricDamage and cactusDamage, this and radiationDamage return 0 when none is
        // present, which lets HazardTracker take the larger of the two.
        return neurotoxinTiles > 0 ? NEUROTOXIN_DAMAGE : 0;
    }

    public boolean hasRadioactive() {
        return radioactiveTiles > 0;
    }

    public int radiationDamage() {
        return radioactiveTiles > 0 ? RADIATION_DAMAGE : 0;
    }

    /** Tear gas and mustard gas lying on the ground. */
    public boolean hasGas() {
        return tearGasTiles > 0 || mustardGasTiles > 0;
    }

    public int gasDamage() {
        // Returns tear gas damage 1 even when no gas was found, so pair it with hasGas.
        return mustardGasTiles > 0 ? MUSTARD_GAS_DAMAGE : TEAR_GAS_DAMAGE;
    }
}
