/*
 * Lists every cell material with fixed property values and a colour, keyed by the short id that
 * Chunk stores per cell. A static table BY_ID, built once when the enum loads, maps each id to its
 * constant, so fromId can turn a stored short back into a Material in constant time. The phase
 * predicates, isAcid, isWood and isCorrosive group constants for callers. Ids that no constant
 * claims fall back to EMPTY.
 */
package game.render;

public enum Material
{

    /**
     * Id 0 is the value new Chunk arrays start with and the fallback fromId returns for unknown
     * ids. It is a GAS with dispersion 100 and colour 0.
     */
    EMPTY(0, Phase.GAS, 0f, 0, 0f, 0, 0, 0, 0, 100, 0, 0x00000000),

    /**
     * Chunk returns this id for coordinates outside its bounds.
     */
    STONE(1, Phase.SOLID, 0f, 0, 0f, 100, 100, 0, 0, 72, 0, 0x5B5B5BFF),

    /**
     * In this table only POWDER constants have a nonzero density; every other phase passes 0.
     */
    SAND(2, Phase.POWDER, 0f, 0, 0f, 70, 20, 35, 0, 34, 0, 0xD8C47AFF),

    WATER(3, Phase.LIQUID, 0f, 0, 0f, 40, 15, 0, 0, 2, 0, 0x3D7FD1FF),

    /**
     * The five wood constants are grouped here even though OAK_WOOD to JUNGLE_WOOD use ids 46 to
     * 49. isWood names all five.
     */
    WOOD(4, Phase.SOLID, 0.85f, 980, 0.80f, 60, 90, 0, 0, 8, 0, 0x7A4B23FF),

    OAK_WOOD(46, Phase.SOLID, 0.88f, 1040, 0.84f, 62, 92, 0, 0, 9, 0, 0x8A5A2BFF),

    BIRCH_WOOD(47, Phase.SOLID, 0.82f, 900, 0.78f, 58, 88, 0, 0, 10, 0, 0xC7B285FF),

    PINE_WOOD(48, Phase.SOLID, 0.86f, 960, 0.88f, 61, 90, 0, 0, 8, 0, 0x6F4A2AFF),

    JUNGLE_WOOD(49, Phase.SOLID, 0.90f, 1100, 0.74f, 63, 92, 0, 0, 7, 0, 0x855735FF),

    /**
     * Apart from EMPTY and ELECTRICITY, every GAS constant has a nonzero gasRise and zero
     * dispersion.
     */
    SMOKE(5, Phase.GAS, 0.10f, 120, 0.40f, 10, 5, 0, 3, 0, 0, 0xB8B8B880),

    /**
     * FIRE has flammability 0 but a nonzero ignitionTemp and burnEnergy. Every other constant with
     * flammability 0 passes 0 for both.
     */
    FIRE(6, Phase.GAS, 0f, 24, 2.0f, 5, 1, 0, 40, 0, 0, 0xFF7A00FF),

    GRAVEL(7, Phase.POWDER, 0f, 0, 0f, 78, 28, 60, 0, 42, 0, 0x9B9387FF),

    COAL(8, Phase.POWDER, 0.75f, 480, 1.8f, 65, 38, 82, 0, 20, 0, 0x232323FF),

    LEAF(9, Phase.SOLID, 0.65f, 160, 0.80f, 20, 10, 0, 0, 4, 0, 0x4F8D35FF),

    DIRT(10, Phase.SOLID, 0.01f, 120, 0.40f, 62, 40, 0, 0, 18, 0, 0x7B5736FF),

    GRASS(11, Phase.SOLID, 0.35f, 140, 0.60f, 55, 35, 0, 0, 12, 0, 0x5EA83AFF),

    COPPER_ORE(12, Phase.SOLID, 0f, 0, 0f, 85, 95, 0, 0, 80, 0, 0x9A5A38FF),

    IRON_ORE(13, Phase.SOLID, 0f, 0, 0f, 92, 100, 0, 0, 85, 0, 0x8B7F73FF),

    GOLD_ORE(14, Phase.SOLID, 0f, 0, 0f, 90, 100, 0, 0, 90, 0, 0xD6B43EFF),

    /**
     * BEDROCK has the largest weight in the table, 130.
     */
    BEDROCK(15, Phase.SOLID, 0f, 0, 0f, 130, 120, 0, 0, 100, 0, 0x2D2D34FF),

    /**
     * LAVA is a LIQUID with weight 78 and dispersion 92, far above WATER's 40 and 2.
     */
    LAVA(16, Phase.LIQUID, 0f, 0, 0f, 78, 85, 0, 0, 92, 0, 0xE35F19FF),

    SNOW(17, Phase.POWDER, 0f, 0, 0f, 24, 12, 18, 0, 8, 0, 0xE8EDF7FF),

    ICE(18, Phase.SOLID, 0f, 0, 0f, 52, 45, 0, 0, 14, 0, 0x9CD6F0FF),

    PACK_ICE(19, Phase.SOLID, 0f, 0, 0f, 68, 70, 0, 0, 20, 0, 0x77B4D2FF),

    OBSIDIAN(20, Phase.SOLID, 0f, 0, 0f, 118, 120, 0, 0, 96, 0, 0x1A171FFF),

    BRICK(21, Phase.SOLID, 0f, 0, 0f, 96, 98, 0, 0, 76, 0, 0x9A5A4AFF),

    LIMESTONE(22, Phase.SOLID, 0f, 0, 0f, 88, 92, 0, 0, 28, 0, 0xC5B896FF),

    NATURAL_STONE(23, Phase.SOLID, 0f, 0, 0f, 104, 108, 0, 0, 78, 0, 0x7C7A74FF),

    ROCK(24, Phase.SOLID, 0f, 0, 0f, 98, 102, 0, 0, 70, 0, 0x67645FFF),

    /**
     * Only the three acids and LYE have a nonzero corrosion. isAcid names the acids directly,
     * while isCorrosive tests corrosion > 0 and so also covers LYE.
     */
    WEAK_ACID(25, Phase.LIQUID, 0f, 0, 0f, 44, 20, 0, 0, 4, 28, 0x7CDF71FF),

    ACID(26, Phase.LIQUID, 0f, 0, 0f, 47, 24, 0, 0, 6, 52, 0x53CF42FF),

    /**
     * STRONG_ACID is the only LIQUID with a nonzero gasRise.
     */
    STRONG_ACID(27, Phase.LIQUID, 0f, 0, 0f, 50, 30, 0, 1, 8, 78, 0x2CA62CFF),

    OIL(28, Phase.LIQUID, 0.70f, 260, 1.90f, 32, 18, 0, 0, 6, 0, 0x2F2F26FF),

    GASOLINE(29, Phase.LIQUID, 0.95f, 90, 2.60f, 28, 12, 0, 0, 4, 0, 0xD9BE57FF),

    PROPANE(30, Phase.GAS, 0.98f, 70, 2.80f, 8, 2, 0, 18, 0, 0, 0xAAD8E6A0),

    SULFUR(31, Phase.POWDER, 0.70f, 220, 1.70f, 58, 24, 55, 0, 18, 0, 0xD6CB34FF),

    BASALT(32, Phase.SOLID, 0f, 0, 0f, 110, 112, 0, 0, 84, 0, 0x47484DFF),

    GRANITE(33, Phase.SOLID, 0f, 0, 0f, 106, 104, 0, 0, 76, 0, 0x8B7B73FF),

    SLATE(34, Phase.SOLID, 0f, 0, 0f, 98, 88, 0, 0, 66, 0, 0x525764FF),

    SILVER_ORE(35, Phase.SOLID, 0f, 0, 0f, 94, 98, 0, 0, 86, 0, 0xA6ABB8FF),

    URANIUM_ORE(36, Phase.SOLID, 0f, 0, 0f, 96, 102, 0, 0, 92, 0, 0x6CBF56FF),

    CRYSTAL(37, Phase.SOLID, 0f, 0, 0f, 84, 76, 0, 0, 52, 0, 0xC6F2FFFF),

    /**
     * Ids are not in declaration order, as here with 60 placed between 37 and 38. BY_ID is indexed
     * by id, so declaration order does not affect lookup.
     */
    LUMEN_CRYSTAL(60, Phase.SOLID, 0f, 0, 0f, 82, 74, 0, 0, 56, 0, 0xFFF1BBFF),

    CLAY(38, Phase.POWDER, 0f, 0, 0f, 56, 30, 48, 0, 18, 0, 0x9C7156FF),

    FLOWER(39, Phase.SOLID, 0.55f, 90, 0.50f, 14, 8, 0, 0, 3, 0, 0xFF4FA4FF),

    STEAM(40, Phase.GAS, 0f, 0, 0f, 9, 1, 0, 24, 0, 0, 0xCFE8FFA0),

    TEAR_GAS(64, Phase.GAS, 0f, 0, 0f, 11, 2, 0, 20, 0, 0, 0xBFD2B8B0),

    MUSTARD_GAS(65, Phase.GAS, 0f, 0, 0f, 13, 3, 0, 18, 0, 0, 0xC5B05AA8),

    TIN_ORE(41, Phase.SOLID, 0f, 0, 0f, 82, 90, 0, 0, 74, 0, 0xA8B3B8FF),

    NICKEL_ORE(42, Phase.SOLID, 0f, 0, 0f, 92, 98, 0, 0, 82, 0, 0x91A18FFF),

    COBALT_ORE(43, Phase.SOLID, 0f, 0, 0f, 94, 100, 0, 0, 86, 0, 0x4C77B8FF),

    TITANIUM_ORE(44, Phase.SOLID, 0f, 0, 0f, 102, 108, 0, 0, 90, 0, 0xB3BEC9FF),

    PLATINUM_ORE(45, Phase.SOLID, 0f, 0, 0f, 104, 112, 0, 0, 94, 0, 0xD9E0E6FF),

    BLOOD(50, Phase.LIQUID, 0f, 0, 0f, 43, 24, 0, 0, 2, 0, 0xAA1E24FF),

    DRY_LEAF(51, Phase.SOLID, 0.48f, 120, 0.55f, 18, 12, 0, 0, 6, 0, 0x8D6A44FF),

    CAVE_SHRUB(52, Phase.SOLID, 0.36f, 180, 0.45f, 26, 18, 0, 0, 10, 0, 0x6E5239FF),

    FLOWER_RED(53, Phase.SOLID, 0.58f, 96, 0.52f, 14, 8, 0, 0, 3, 0, 0xD63F42FF),

    FLOWER_YELLOW(54, Phase.SOLID, 0.57f, 96, 0.50f, 14, 8, 0, 0, 3, 0, 0xE2C94CFF),

    FLOWER_BLUE(55, Phase.SOLID, 0.56f, 96, 0.50f, 14, 8, 0, 0, 3, 0, 0x4D7DD9FF),

    FLOWER_PURPLE(56, Phase.SOLID, 0.56f, 98, 0.50f, 14, 8, 0, 0, 3, 0, 0xA45DD8FF),

    /**
     * ELECTRICITY is a GAS whose values are all 0 apart from weight 1 and its colour, so isGas and
     * isFluid are true for it.
     */
    ELECTRICITY(57, Phase.GAS, 0f, 0, 0f, 1, 0, 0, 0, 0, 0, 0x81D4FFFF),

    DIAMOND_ORE(58, Phase.SOLID, 0f, 0, 0f, 108, 114, 0, 0, 98, 0, 0x6ED8F5FF),

    SANDSTONE(59, Phase.SOLID, 0f, 0, 0f, 86, 94, 0, 0, 36, 0, 0xC6AA72FF),

    LEAD_ORE(62, Phase.SOLID, 0f, 0, 0f, 95, 102, 0, 0, 88, 0, 0x6F7D88FF),

    NITRATE(63, Phase.POWDER, 0f, 0, 0f, 52, 22, 54, 0, 14, 0, 0xDED7B8FF),

    BAUXIT(66, Phase.SOLID, 0f, 0, 0f, 88, 94, 0, 0, 76, 0, 0x990033FF),

    /**
     * NAPALM_GEL shares the highest flammability, 0.98, with PROPANE and has the largest
     * burnEnergy, 2.90.
     */
    NAPALM_GEL(67, Phase.LIQUID, 0.98f, 420, 2.90f, 34, 30, 0, 0, 6, 0, 0xD66D2FFF),

    CRYO_FLUID(68, Phase.LIQUID, 0f, 0, 0f, 45, 22, 0, 0, 10, 0, 0x7FC8F0FF),

    LYE(69, Phase.LIQUID, 0f, 0, 0f, 46, 20, 0, 0, 5, 44, 0x95DF6DFF),

    RADIOACTIVE_SLUDGE(70, Phase.LIQUID, 0f, 0, 0f, 52, 26, 0, 0, 6, 0, 0x73B44DFF),

    NEUROTOXIN_FLUID(71, Phase.LIQUID, 0f, 0, 0f, 44, 20, 0, 0, 6, 0, 0x8D8F3CFF),

    ELECTROLYTE(72, Phase.LIQUID, 0f, 0, 0f, 43, 16, 0, 0, 8, 0, 0x8EB8E6FF),

    HEAVY_OIL(73, Phase.LIQUID, 0.82f, 360, 2.10f, 36, 34, 0, 0, 8, 0, 0x26231EFF),

    CACTUS(74, Phase.SOLID, 0.20f, 240, 0.45f, 52, 42, 0, 0, 20, 0, 0x4F8C3AFF),

    BARREL_CACTUS(75, Phase.SOLID, 0.22f, 250, 0.48f, 54, 44, 0, 0, 22, 0, 0x5F9642FF),

    AGAVE(76, Phase.SOLID, 0.36f, 170, 0.62f, 28, 20, 0, 0, 8, 0, 0x6D9A52FF),

    YUCCA(77, Phase.SOLID, 0.34f, 180, 0.58f, 26, 18, 0, 0, 8, 0, 0x789F5CFF),

    REED(78, Phase.SOLID, 0.40f, 130, 0.40f, 14, 10, 0, 0, 5, 0, 0x6BA869FF),

    CATTAIL(79, Phase.SOLID, 0.42f, 135, 0.40f, 14, 10, 0, 0, 5, 0, 0x7E8E4AFF),

    MANGROVE_ROOT(80, Phase.SOLID, 0.46f, 200, 0.72f, 46, 38, 0, 0, 14, 0, 0x6A4D33FF),

    MOSS_MAT(81, Phase.SOLID, 0.22f, 160, 0.36f, 18, 12, 0, 0, 7, 0, 0x5D8F4BFF),

    GLOW_SHROOM(82, Phase.SOLID, 0.28f, 120, 0.38f, 20, 10, 0, 0, 9, 0, 0xBEF6A5FF),

    HANGING_FERN(83, Phase.SOLID, 0.38f, 145, 0.42f, 18, 12, 0, 0, 6, 0, 0x5F9D57FF),

    FROST_LICHEN(84, Phase.SOLID, 0f, 0, 0f, 22, 16, 0, 0, 12, 0, 0xC9ECF5FF),

    TOXIC_FUNGUS(85, Phase.SOLID, 0.18f, 90, 0.30f, 20, 12, 0, 0, 6, 0, 0x93BB4BFF),

    SWAMP_BLOOM(86, Phase.SOLID, 0.45f, 110, 0.38f, 14, 10, 0, 0, 4, 0, 0xC27AB2FF),

    TUMBLEWEED(87, Phase.SOLID, 0.62f, 145, 0.66f, 18, 12, 0, 0, 4, 0, 0xAE9A63FF),

    ORE_BLOOM(88, Phase.SOLID, 0.35f, 120, 0.40f, 16, 11, 0, 0, 4, 0, 0x7FD9C7FF),

    CONCRETE(89, Phase.SOLID, 0f, 0, 0f, 112, 116, 0, 0, 92, 0, 0x7F848BFF),

    STEEL(90, Phase.SOLID, 0f, 0, 0f, 126, 122, 0, 0, 98, 0, 0x909AA3FF),

    FROZEN_RADIOACTIVE_SLUDGE(91, Phase.SOLID, 0f, 0, 0f, 64, 58, 0, 0, 22, 0, 0x8FCF9DFF),

    /**
     * Declared last although its id is 61. The highest id, 91 on FROZEN_RADIOACTIVE_SLUDGE, makes
     * BY_ID 92 entries long.
     */
    PRESSURE_PLATE_TARGET(61, Phase.SOLID, 0f, 0, 0f, 90, 100, 0, 0, 64, 0, 0x6B4B38FF);

    public final short id;
    public final Phase phase;

    public final float flammability;
    public final int ignitionTemp;
    public final float burnEnergy;
    /**
     * Each field holds its constructor argument unchanged, except that id is narrowed to short,
     * and the getters below return them as they are.
     */
    public final int weight;
    public final int stiffness;
    public final int density;
    public final int gasRise;
    public final int dispersion;
    public final int corrosion;
    public final int color;

    /**
     * Maps an id to its constant. Slots that no constant claims stay null, and fromId maps them to
     * EMPTY.
     */
    private static final Material[] BY_ID;

    static
    {
        // The first pass finds the largest id so the table is just long enough, and the second
        // pass fills it. If two constants shared an id, the later one would own the slot.
        short maxId = 0;
        for (Material material : values())
        {
            if (material.id > maxId)
            {
                maxId = material.id;
            }
        }

        BY_ID = new Material[maxId + 1];
        for (Material material : values())
        {
            BY_ID[material.id] = material;
        }
    }

    Material(int id, Phase phase,
             float flammability, int ignitionTemp, float burnEnergy,
             int weight, int stiffness, int density, int gasRise, int dispersion,
             int corrosion, int color)
    {
        // Ids arrive as int and are narrowed to short, the type Chunk stores per cell.
        this.id = (short) id;
        this.phase = phase;
        this.flammability = flammability;
        this.ignitionTemp = ignitionTemp;
        this.burnEnergy = burnEnergy;
        this.weight = weight;
        this.stiffness = stiffness;
        this.density = density;
        this.gasRise = gasRise;
        this.dispersion = dispersion;
        this.corrosion = corrosion;
        this.color = color;
    }

    public final short getId()
    {
        return id;
    }

    public final Phase getPhase()
    {
        return phase;
    }

    public final boolean isSolid()
    {
        return phase == Phase.SOLID;
    }

    public final boolean isPowder()
    {
        return phase == Phase.POWDER;
    }

    public final boolean isLiquid()
    {
        return phase == Phase.LIQUID;
    }

    public final boolean isGas()
    {
        return phase == Phase.GAS;
    }

    /**
     * True for both LIQUID and GAS, so EMPTY and ELECTRICITY count as fluid.
     */
    public final boolean isFluid()
    {
        return isLiquid() || isGas();
    }

    public final float getFlammability()
    {
        return flammability;
    }

    public final int getIgnitionTemp()
    {
        return ignitionTemp;
    }

    public final float getBurnEnergy()
    {
        return burnEnergy;
    }

    public final int getWeight()
    {
        return weight;
    }

    public final int getStiffness()
    {
        return stiffness;
    }

    public final int getDensity()
    {
        return density;
    }

    public final int getGasRise()
    {
        return gasRise;
    }

    public final int getDispersion()
    {
        return dispersion;
    }

    public final int getCorrosion()
    {
        return corrosion;
    }

    public final boolean isAcid()
    {
        return this == WEAK_ACID || this == ACID || this == STRONG_ACID;
    }

    public final boolean isCorrosive()
    {
        return corrosion > 0;
    }

    public final boolean isWood()
    {
        return this == WOOD || this == OAK_WOOD || this == BIRCH_WOOD
                || this == PINE_WOOD || this == JUNGLE_WOOD;
    }

    public final int getColor()
    {
        return color;
    }

    public static Material fromId(short id)
    {
        // The mask reads the short as unsigned, so -1 becomes 65535, falls past the table and
        // yields EMPTY. fromId(61) yields PRESSURE_PLATE_TARGET.
        int index = id & 0xFFFF;
        if (index >= BY_ID.length || BY_ID[index] == null)
        {
            return EMPTY;
        }
        return BY_ID[index];
    }
}
