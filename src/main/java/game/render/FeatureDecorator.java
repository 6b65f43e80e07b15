/*
 * Decorates one 32 by 32 chunk in place with small multi-cell material patterns, chosen from a
 * seed and each column's biome. placeFeatures scans the columns. For each one it may try a pattern
 * on the row just above the surface, and on open rows at least 10 cells below it. tryPlacePlant
 * and tryPlaceGround each let one hashed candidate column per grid cell pass, roll it against a
 * biome chance and pick a pattern type. placeBlockPattern then checks every cell the pattern would
 * touch before writing any of them. The class keeps no state besides constants, and callers pass
 * per-column arrays indexed 0 to 31.
 */
package game.render;

final class FeatureDecorator {
    /**
     * Width in world columns of the cells that each allow one surface candidate; SPACING_B and
     * SPACING_C are the width and height of the underground grid cells.
     */
    private static final int SPACING_A = 19;
    private static final int SPACING_B = 14;
    private static final int SPACING_C = 18;

    private FeatureDecorator() {
    }

    // Surface features go on the block above each column's surface; underground features only at least 10 cells below it.
    static void placeFeatures(Chunk chunk, long seed, int[] surfaceColumns, String[] biomeColumns, PlacementCheck cliffCheck) {
        // World coordinates of the chunk's origin cell; the 32 here and in the loops is the
        // chunk's side length in cells.
        int chunkWorldX = chunk.chunkX * 32;
        int chunkBaseY = chunk.chunkY * 32;
        for (int x = 0; x < 32; x++) {
            int columnWorldX = chunkWorldX + x;
            int surfaceY = surfaceColumns[x];
            String biome = biomeColumns[x];
            // Local row of the cell just above the surface, for example surfaceY 70 in chunkY 2
            // (base 64) gives 7. Row 0 is excluded because its support row, -1, is not in this
            // chunk.
            int topLocal = surfaceY + 1 - chunkBaseY;
            if (topLocal > 0 && topLocal < 32) {
                tryPlacePlant(chunk, seed, x, topLocal, columnWorldX, surfaceY + 1, biome, cliffCheck);
            }
            // Rows 0 and 31 are skipped so that the support cell at y-1 or y+1 read in
            // tryPlaceGround always lies inside the chunk.
            for (int y = 1; y < 31; y++) {
                // Distance of this cell below the surface; with surfaceY 70, chunkY 1 (base 32)
                // and y 20 it is 70 - 52 = 18, so the row is tried, while 5 would be skipped.
                int aboveSurface = surfaceY - (chunkBaseY + y);
                if (aboveSurface < 10) {
                    continue;
                }
                // Occupied rows are dropped here before any hashing is done.
                if (!isReplaceable(chunk.getCell(x, y))) {
                    continue;
                }
                tryPlaceGround(chunk, seed, x, y, columnWorldX, chunkBaseY + y, biome, cliffCheck);
            }
        }
    }

    // At most one candidate column per horizontal cell of SPACING_A columns.
    private static void tryPlacePlant(Chunk chunk, long seed, int x, int y, int worldX, int worldY, String biome, PlacementCheck cliffCheck) {
        // floorDiv keeps cells aligned across negative coordinates, for example worldX -5 falls in
        // cell -1, which spans columns -19 to -1.
        int cellX = Math.floorDiv(worldX, SPACING_A);
        // The hash takes only the salted seed and the cell index, and a fixed 0 in place of a row,
        // so the candidate column does not depend on height or on which chunk is asking.
        long cellHash = Hashing.hash(seed ^ 0x6d4b2f19L, cellX, 0);
        // floorMod gives an offset in 0..18 even for a negative hash, so the candidate always lies
        // inside its own cell.
        int featureX = cellX * SPACING_A + (int)Math.floorMod(cellHash, SPACING_A);
        if (worldX != featureX) {
            return;
        }
        double chance = getPrimaryChance(biome);
        // The roll is taken from a rotated copy of the same hash. It passes when it is at most the
        // biome chance, so a chance of 0.68 admits about 68 percent of candidate columns.
        double roll = random01(Long.rotateRight(cellHash, 9));
        if (roll > chance) {
            return;
        }
        // The block below must be solid or powder; placeBlockPattern repeats this check for every
        // base cell of the pattern.
        if (!isSolidSupport(chunk.getCell(x, y - 1))) {
            return;
        }
        // A separately salted hash of the cell and column chooses the pattern type, and cellHash
        // itself is passed on to decide mirroring and variants.
        int flora = pickPrimaryBlock(biome, Hashing.hash(seed ^ 0x2c7f81a5L, cellX, featureX));
        placeBlockPattern(chunk, x, y, worldX, worldY, flora, cellHash, cliffCheck);
    }

    // At most one candidate column per SPACING_B x SPACING_C grid cell.
    private static void tryPlaceGround(Chunk chunk, long seed, int x, int y, int worldX, int worldY, String biome, PlacementCheck cliffCheck) {
        int cellX = Math.floorDiv(worldX, SPACING_B);
        int cellY = Math.floorDiv(worldY, SPACING_C);
        // Hash, roll and pattern type depend only on the cell. Every qualifying row of the
        // candidate column inside one cell shares the same decision, and each row is gated only by
        // its own support check.
        long cellHash = Hashing.hash(seed ^ 0x51a9d3e7L, cellX, cellY);
        int featureX = cellX * SPACING_B + (int)Math.floorMod(cellHash, SPACING_B);
        if (worldX != featureX) {
            return;
        }
        double chance = getSecondaryChance(biome);
        double roll = random01(Long.rotateRight(cellHash, 11));
        if (roll > chance) {
            return;
        }
        int flora = pickSecondaryBlock(biome, Hashing.hash(seed ^ 0x19e6c4b3L, cellX, cellY));
        // Hanging patterns need a solid cell above the origin and other patterns need one below; y
        // is 1..30, so both neighbours are in the chunk.
        boolean isHanging = isHanging(flora);
        if (isHanging) {
            if (!isSolidSupport(chunk.getCell(x, y + 1))) {
                return;
            }
        } else {
            if (!isSolidSupport(chunk.getCell(x, y - 1))) {
                return;
            }
        }
        placeBlockPattern(chunk, x, y, worldX, worldY, flora, cellHash, cliffCheck);
    }

    // Validates the whole pattern first and writes nothing if any cell fails.
    private static void placeBlockPattern(Chunk chunk, int originX, int originY, int worldX, int worldY, int flora, long seed, PlacementCheck cliffCheck) {
        int radius = getRadius(flora);
        int minY = getMinOffset(flora);
        int maxY = getMaxOffset(flora);
        // Bit 0 of the hash mirrors the pattern left to right; lookupBlockId is given the mirrored
        // offset srcX, while writes use the unmirrored dx.
        boolean flip = (seed & 1L) == 0L;

        // First pass: checks only. Any failed test returns before anything has been written, so a
        // pattern is placed whole or not at all.
        for (int dy = minY; dy <= maxY; dy++) {
            for (int dx = -radius; dx <= radius; dx++) {
                int srcX = flip ? -dx : dx;
                int blockId = lookupBlockId(flora, srcX, dy, seed);
                // Offsets the pattern leaves untouched are neither checked nor written, so they
                // may hold anything.
                if (blockId == -1) {
                    continue;
                }
                int localX = originX + dx;
                int localY = originY + dy;
                // A pattern that would cross the chunk edge is dropped rather than clipped.
                if (localX < 0 || localX >= 32 || localY < 0 || localY >= 32) {
                    return;
                }
                if (!isReplaceable(chunk.getCell(localX, localY))) {
                    return;
                }
                // World coordinates are passed so the caller's check can look beyond this chunk.
                if (cliffCheck.isBlocked(worldX + dx, worldY + dy)) {
                    return;
                }
                // Row 0 is the attachment row: each of its filled cells needs its own support,
                // below for standing patterns and above for hanging ones, so a wide base needs
                // solid ground along its full width.
                if (dy == 0) {
                    int supportY = isHanging(flora) ? localY + 1 : localY - 1;
                    if (supportY < 0 || supportY >= 32) {
                        return;
                    }
                    if (!isSolidSupport(chunk.getCell(localX, supportY))) {
                        return;
                    }
                }
            }
        }
        // Second pass: the same lookups, with the same arguments, yield the same ids, so exactly
        // the cells checked above are written.
        for (int dy = minY; dy <= maxY; dy++) {
            for (int dx = -radius; dx <= radius; dx++) {
                int srcX = flip ? -dx : dx;
                int blockId = lookupBlockId(flora, srcX, dy, seed);
                if (blockId == -1) {
                    continue;
                }
                chunk.setCell(originX + dx, originY + dy, (short)blockId);
            }
        }
    }

    /**
     * The roll is compared against rising cumulative thresholds; for FOREST a roll of 0.6 fails
     * 0.48, passes 0.82 and gives SWAMP_REED. The switch is on a String, so a null biome throws
     * NullPointerException. Unlisted biomes, PLAINS among them, use the default branch.
     */
    private static int pickPrimaryBlock(String biome, long seed) {
        double roll = random01(seed);
        return switch (biome) {
            case "FOREST", "JUNGLE", "JUNGLE_CANOPY" -> roll < 0.48 ? FloraType.SHRUB : (roll < 0.82 ? FloraType.SWAMP_REED : FloraType.TALL_GRASS);
            case "SWAMP", "MARSH", "WATER" -> roll < 0.44 ? FloraType.SWAMP_REED : (roll < 0.72 ? FloraType.MARSH_GRASS : FloraType.SHRUB);
            case "DESERT" -> roll < 0.38 ? FloraType.DRY_SHRUB : (roll < 0.70 ? FloraType.FERN : FloraType.BARE);
            case "SALT_FLATS", "RED_CANYON" -> roll < 0.42 ? FloraType.DRY_SHRUB : (roll < 0.74 ? FloraType.FERN : FloraType.TALL_GRASS);
            case "SAVANNA" -> roll < 0.36 ? FloraType.BARE : (roll < 0.68 ? FloraType.FERN : FloraType.TALL_GRASS);
            case "FROZEN", "FROZEN_LAKE" -> roll < 0.58 ? FloraType.MUSHROOM : (roll < 0.82 ? FloraType.TALL_GRASS : FloraType.FERN);
            case "VOLCANIC", "ASHLAND" -> roll < 0.58 ? FloraType.CRYSTAL_SPROUT : (roll < 0.84 ? FloraType.CACTUS : FloraType.FERN);
            case "CRYSTAL_CAVERNS" -> roll < 0.68 ? FloraType.CACTUS : FloraType.TALL_GRASS;
            case "TOXIC" -> roll < 0.52 ? FloraType.TOXIC_BLOOM : (roll < 0.78 ? FloraType.BUSH : FloraType.FERN);
            case "INDUSTRIAL_RUINS" -> roll < 0.42 ? FloraType.BUSH : (roll < 0.76 ? FloraType.SCRUB_WEED : FloraType.BARE);
            case "ROCKY", "ROCKY_LIGHT" -> roll < 0.48 ? FloraType.TALL_GRASS : (roll < 0.76 ? FloraType.CACTUS : FloraType.FERN);
            default -> roll < 0.38 ? FloraType.SHRUB : (roll < 0.68 ? FloraType.TALL_GRASS : (roll < 0.86 ? FloraType.FERN : FloraType.BARE));
        };
    }

    /**
     * Same threshold scheme for underground patterns; for TOXIC a roll of 0.9 fails both 0.50 and
     * 0.78 and gives VINE.
     */
    private static int pickSecondaryBlock(String biome, long seed) {
        double roll = random01(seed);
        return switch (biome) {
            case "FOREST", "JUNGLE", "JUNGLE_CANOPY", "SWAMP", "MARSH" -> roll < 0.38 ? FloraType.HANGING_FERN_PLANT : (roll < 0.72 ? FloraType.MOSS_CLUMP : FloraType.ROOT_TUFT);
            case "DESERT", "SALT_FLATS", "RED_CANYON" -> roll < 0.48 ? FloraType.ROOT_TUFT : (roll < 0.80 ? FloraType.HANGING_MOSS : FloraType.VINE);
            case "FROZEN", "FROZEN_LAKE" -> roll < 0.48 ? FloraType.CAVE_VINE : (roll < 0.78 ? FloraType.MUSHROOM : FloraType.CACTUS);
            case "VOLCANIC", "ASHLAND" -> roll < 0.50 ? FloraType.VINE : (roll < 0.78 ? FloraType.HANGING_MOSS : FloraType.CACTUS);
            case "CRYSTAL_CAVERNS" -> roll < 0.62 ? FloraType.CACTUS : (roll < 0.82 ? FloraType.MOSS_CLUMP : FloraType.HANGING_MOSS);
            case "TOXIC" -> roll < 0.50 ? FloraType.SPORE_STALK : (roll < 0.78 ? FloraType.MOSS_CLUMP : FloraType.VINE);
            case "INDUSTRIAL_RUINS" -> roll < 0.52 ? FloraType.LICHEN : (roll < 0.80 ? FloraType.BUSH : FloraType.ROOT_TUFT);
            case "ROCKY", "ROCKY_LIGHT" -> roll < 0.44 ? FloraType.HANGING_MOSS : (roll < 0.72 ? FloraType.ROOT_TUFT : FloraType.CACTUS);
            default -> roll < 0.28 ? FloraType.ROOT_TUFT : (roll < 0.52 ? FloraType.HANGING_MOSS : (roll < 0.74 ? FloraType.MOSS_CLUMP : FloraType.LICHEN));
        };
    }

    /**
     * Biomes missing here, including VOLCANIC, ASHLAND and WATER that pickPrimaryBlock handles,
     * fall back to 0.46.
     */
    private static double getPrimaryChance(String biome) {
        return switch (biome) {
            case "FOREST", "JUNGLE", "JUNGLE_CANOPY" -> 0.68;
            case "SWAMP", "MARSH" -> 0.62;
            case "DESERT", "SALT_FLATS", "RED_CANYON" -> 0.50;
            case "PLAINS", "SAVANNA" -> 0.56;
            case "FROZEN", "FROZEN_LAKE" -> 0.50;
            case "CRYSTAL_CAVERNS" -> 0.62;
            case "TOXIC" -> 0.62;
            case "INDUSTRIAL_RUINS" -> 0.68;
            case "ROCKY", "ROCKY_LIGHT" -> 0.56;
            default -> 0.46;
        };
    }

    /**
     * DESERT is not listed, so it takes the default 0.56, the same value as SALT_FLATS and
     * RED_CANYON.
     */
    private static double getSecondaryChance(String biome) {
        return switch (biome) {
            case "FOREST", "JUNGLE", "JUNGLE_CANOPY", "SWAMP", "MARSH" -> 0.68;
            case "SAVANNA", "SALT_FLATS", "RED_CANYON" -> 0.56;
            case "FROZEN", "FROZEN_LAKE" -> 0.62;
            case "VOLCANIC", "ASHLAND" -> 0.68;
            case "CRYSTAL_CAVERNS" -> 0.76;
            case "TOXIC" -> 0.76;
            case "INDUSTRIAL_RUINS" -> 0.76;
            case "ROCKY", "ROCKY_LIGHT" -> 0.62;
            default -> 0.56;
        };
    }

    // Returns the material id at offset (dx, dy) of the pattern, or -1 where the pattern leaves the cell untouched.
    private static int lookupBlockId(int flora, int dx, int dy, long seed) {
        // Positive dy is upward from the origin row and negative dy downward. Offsets outside
        // getRadius, getMinOffset and getMaxOffset are never asked for, so a new shape row must
        // also widen those bounds.
        return switch (flora) {
            case FloraType.SHRUB -> {
                if (dy == 0 && Math.abs(dx) <= 2) {
                    yield Math.abs(dx) == 2 ? Material.OAK_WOOD.id : Material.WOOD.id;
                }
                // SHRUB alone uses the seed here: bit 1 picks the leaf side. For a seed ending in
                // binary 10, bit 1 gives srcX +1, and bit 0 being clear sets flip, so the leaf is
                // written at dx -1.
                if (dy == 1 && dx == ((seed & 2L) == 0 ? -1 : 1)) {
                    yield Material.DRY_LEAF.id;
                }
                yield -1;
            }
            case FloraType.TALL_GRASS -> {
                // The centre of the base row is excluded, so TALL_GRASS leaves the origin cell as
                // it was and does not check support there.
                if (dy == 0 && Math.abs(dx) <= 2 && dx != 0) {
                    yield Math.abs(dx) == 2 ? Material.ROCK.id : Material.NATURAL_STONE.id;
                }
                if (dy == 1 && Math.abs(dx) == 2) {
                    yield Material.LIMESTONE.id;
                }
                yield -1;
            }
            case FloraType.FERN -> {
                if (dy == 0 && Math.abs(dx) <= 2) {
                    yield dx == 0 ? Material.ROCK.id : Material.LIMESTONE.id;
                }
                if (dy == 1 && Math.abs(dx) <= 1) {
                    yield Material.LIMESTONE.id;
                }
                yield -1;
            }
            case FloraType.BUSH -> {
                if (dy == 0 && Math.abs(dx) <= 2) {
                    yield dx == 0 ? Material.CONCRETE.id : Material.STEEL.id;
                }
                if (dy == 1 && Math.abs(dx) <= 1) {
                    yield dx == 0 ? Material.STEEL.id : Material.IRON_ORE.id;
                }
                yield -1;
            }
            case FloraType.MUSHROOM -> {
                if (dy == 0 && Math.abs(dx) <= 2) {
                    yield Material.PACK_ICE.id;
                }
                if (dy == 1 && Math.abs(dx) <= 1) {
                    yield Material.ICE.id;
                }
                if (dy == 2 && dx == 0) {
                    yield Material.ICE.id;
                }
                yield -1;
            }
            case FloraType.CRYSTAL_SPROUT -> {
                if (dy == 0 && Math.abs(dx) <= 2) {
                    yield Material.BASALT.id;
                }
                if (dy == 1 && Math.abs(dx) <= 1) {
                    yield dx == 0 ? Material.SULFUR.id : Material.OBSIDIAN.id;
                }
                if (dy == 2 && dx == 0) {
                    yield Material.SULFUR.id;
                }
                yield -1;
            }
            case FloraType.TOXIC_BLOOM -> {
                if (dy == 0 && Math.abs(dx) <= 2) {
                    yield dx == 0 ? Material.RADIOACTIVE_SLUDGE.id : Material.TOXIC_FUNGUS.id;
                }
                if (dy == 1 && Math.abs(dx) <= 1) {
                    yield Material.TOXIC_FUNGUS.id;
                }
                if (dy == 2 && dx == 0) {
                    yield Material.TOXIC_FUNGUS.id;
                }
                yield -1;
            }
            case FloraType.SWAMP_REED -> {
                if (dy == 0 && Math.abs(dx) <= 2) {
                    yield Material.MANGROVE_ROOT.id;
                }
                if (dy == 1 && Math.abs(dx) <= 1) {
                    yield dx == 0 ? Material.WOOD.id : Material.MANGROVE_ROOT.id;
                }
                yield -1;
            }
            case FloraType.DRY_SHRUB -> {
                if (dy == 0 && Math.abs(dx) <= 1) {
                    yield Material.SANDSTONE.id;
                }
                // Covers dy 1 and 2 at the centre, giving DRY_SHRUB a two-cell column on a
                // three-wide base.
                if (dy > 0 && dy <= 2 && dx == 0) {
                    yield Material.SANDSTONE.id;
                }
                yield -1;
            }
            case FloraType.CACTUS -> {
                if (dy == 0 && Math.abs(dx) <= 2) {
                    yield Math.abs(dx) == 2 ? Material.NATURAL_STONE.id : Material.CRYSTAL.id;
                }
                if (dy == 1 && Math.abs(dx) <= 1) {
                    yield Material.CRYSTAL.id;
                }
                if (dy == 2 && dx == 0) {
                    yield Material.LUMEN_CRYSTAL.id;
                }
                yield -1;
            }
            case FloraType.BARE -> {
                if (dy == 0 && Math.abs(dx) <= 1) {
                    yield Material.WOOD.id;
                }
                if (dy == 1 && dx == 0) {
                    yield Material.WOOD.id;
                }
                if (dy == 1 && dx == 1) {
                    yield Material.DRY_LEAF.id;
                }
                yield -1;
            }
            case FloraType.SCRUB_WEED -> {
                if (dy == 0 && Math.abs(dx) <= 2) {
                    yield Material.CONCRETE.id;
                }
                if (dy == 1 && Math.abs(dx) == 2) {
                    yield Material.STEEL.id;
                }
                // The dy 2 row spans the full radius, so it relies on SCRUB_WEED falling to the
                // default maximum offset of 2.
                if (dy == 2 && dx >= -2 && dx <= 2) {
                    yield Material.STEEL.id;
                }
                yield -1;
            }
            case FloraType.MARSH_GRASS -> {
                if (dy == 0 && Math.abs(dx) <= 2) {
                    yield Math.abs(dx) == 2 ? Material.CLAY.id : Material.WATER.id;
                }
                yield -1;
            }
            case FloraType.ROOT_TUFT -> {
                if (dy == 0 && Math.abs(dx) <= 2) {
                    yield Material.LIMESTONE.id;
                }
                if (dy == 1 && Math.abs(dx) == 2) {
                    yield Material.LIMESTONE.id;
                }
                if (dy == 2 && (dx == -2 || dx == 0 || dx == 2)) {
                    yield Material.LIMESTONE.id;
                }
                yield -1;
            }
            case FloraType.LICHEN -> {
                if (dy == 0 && Math.abs(dx) <= 2) {
                    yield Material.WOOD.id;
                }
                if (dy == 1 && Math.abs(dx) == 2) {
                    yield Material.OAK_WOOD.id;
                }
                if (dy == 1 && dx == 0) {
                    yield Material.STEEL.id;
                }
                yield -1;
            }
            case FloraType.MOSS_CLUMP -> {
                if (dy == 0 && Math.abs(dx) <= 2) {
                    yield dx == 0 ? Material.GLOW_SHROOM.id : Material.MOSS_MAT.id;
                }
                if (dy == 1 && Math.abs(dx) <= 1) {
                    yield Material.GLOW_SHROOM.id;
                }
                yield -1;
            }
            case FloraType.VINE -> {
                if (dy == 0 && Math.abs(dx) <= 2) {
                    yield Material.BASALT.id;
                }
                if (dy == 1 && Math.abs(dx) <= 1) {
                    yield Material.SULFUR.id;
                }
                yield -1;
            }
            case FloraType.SPORE_STALK -> {
                if (dy == 0 && Math.abs(dx) <= 2) {
                    yield Material.TOXIC_FUNGUS.id;
                }
                if (dy == 1 && Math.abs(dx) <= 1) {
                    yield dx == 0 ? Material.NEUROTOXIN_FLUID.id : Material.TOXIC_FUNGUS.id;
                }
                yield -1;
            }
            case FloraType.HANGING_MOSS -> {
                if (dy == 0 && Math.abs(dx) <= 2) {
                    yield Material.NATURAL_STONE.id;
                }
                if (dy == 1 && Math.abs(dx) <= 1) {
                    yield Material.SLATE.id;
                }
                if (dy == 2 && dx == 0) {
                    yield Material.LIMESTONE.id;
                }
                yield -1;
            }
            case FloraType.HANGING_FERN_PLANT -> {
                if (dy == 0 && Math.abs(dx) <= 2) {
                    yield Material.MANGROVE_ROOT.id;
                }
                // Negative rows hang below the attachment row, which getMinOffset allows by
                // returning -2 for hanging types.
                if (dy == -1 && Math.abs(dx) <= 1) {
                    yield Material.HANGING_FERN.id;
                }
                if (dy == -2 && dx == 0) {
                    yield Material.DRY_LEAF.id;
                }
                yield -1;
            }
            case FloraType.CAVE_VINE -> {
                if (dy == 0 && Math.abs(dx) <= 2) {
                    yield Material.PACK_ICE.id;
                }
                if (dy == -1 && Math.abs(dx) <= 1) {
                    yield Material.ICE.id;
                }
                if (dy == -2 && dx == 0) {
                    yield Material.ICE.id;
                }
                yield -1;
            }
            default -> -1;
        };
    }

    /**
     * Patterns span 2r+1 columns: three for BARE and DRY_SHRUB, five for every other type.
     */
    private static int getRadius(int flora) {
        return switch (flora) {
            case FloraType.BARE, FloraType.DRY_SHRUB -> 1;
            default -> 2;
        };
    }

    /**
     * Hanging patterns span rows -2..0; all others start at the origin row and extend upward.
     */
    private static int getMinOffset(int flora) {
        return isHanging(flora) ? -2 : 0;
    }

    /**
     * Listed types are two rows tall and unlisted standing types three; hanging types end at the
     * attachment row. HANGING_MOSS is not counted as hanging, so it grows upward to dy 2.
     */
    private static int getMaxOffset(int flora) {
        return switch (flora) {
            case FloraType.SHRUB, FloraType.TALL_GRASS, FloraType.FERN, FloraType.BUSH, FloraType.SWAMP_REED, FloraType.MARSH_GRASS, FloraType.LICHEN, FloraType.MOSS_CLUMP, FloraType.VINE, FloraType.SPORE_STALK -> 1;
            default -> isHanging(flora) ? 0 : 2;
        };
    }

    // Hanging patterns grow downwards from a solid block above.
    private static boolean isHanging(int flora) {
        return flora == FloraType.HANGING_FERN_PLANT || flora == FloraType.CAVE_VINE;
    }

    /**
     * Powder materials count as support as well as solid ones.
     */
    private static boolean isSolidSupport(short blockId) {
        Material mat = Material.fromId(blockId);
        return mat.isSolid() || mat.isPowder();
    }

    /**
     * Empty cells and a set of small decorative materials may be overwritten. Several of these,
     * such as DRY_LEAF, MOSS_MAT and TOXIC_FUNGUS, are also written by patterns here, so a later
     * pattern can cover parts of an earlier one.
     */
    private static boolean isReplaceable(short blockId) {
        Material mat = Material.fromId(blockId);
        return mat == Material.EMPTY
            || mat == Material.FLOWER
            || mat == Material.FLOWER_RED
            || mat == Material.FLOWER_YELLOW
            || mat == Material.FLOWER_BLUE
            || mat == Material.FLOWER_PURPLE
            || mat == Material.DRY_LEAF
            || mat == Material.CAVE_SHRUB
            || mat == Material.MOSS_MAT
            || mat == Material.GLOW_SHROOM
            || mat == Material.HANGING_FERN
            || mat == Material.FROST_LICHEN
            || mat == Material.TOXIC_FUNGUS
            || mat == Material.SWAMP_BLOOM
            || mat == Material.TUMBLEWEED
            || mat == Material.ORE_BLOOM
            || mat == Material.AGAVE
            || mat == Material.YUCCA;
    }

    // Uniform value in [0, 1) built from the upper 53 bits of the hash.
    private static double random01(long seed) {
        // The unsigned shift leaves at most 53 significant bits; for an all-ones seed the value is
        // 2^53 - 1, giving a result just below 1.
        long value = seed >>> 11;
        return (value & ((1L << 53) - 1)) / (double)(1L << 53);
    }

    /**
     * Called once per filled pattern cell with its world position during validation; returning
     * true drops the whole pattern.
     */
    interface PlacementCheck {
        boolean isBlocked(int worldX, int worldY);
    }

    /**
     * Pattern type ids are int constants rather than an enum so they can serve as switch labels.
     * None is 0, and any id outside 1..21 yields no cells in lookupBlockId.
     */
    static final class FloraType {
        public static final int SHRUB = 1;
        public static final int TALL_GRASS = 2;
        public static final int FERN = 3;
        public static final int BUSH = 4;
        public static final int MUSHROOM = 5;
        public static final int CRYSTAL_SPROUT = 6;
        public static final int TOXIC_BLOOM = 7;
        public static final int SWAMP_REED = 8;
        public static final int DRY_SHRUB = 9;
        public static final int CACTUS = 10;
        public static final int BARE = 11;
        public static final int SCRUB_WEED = 12;
        public static final int MARSH_GRASS = 13;
        public static final int ROOT_TUFT = 14;
        public static final int LICHEN = 15;
        public static final int MOSS_CLUMP = 16;
        public static final int VINE = 17;
        public static final int SPORE_STALK = 18;
        public static final int HANGING_MOSS = 19;
        public static final int HANGING_FERN_PLANT = 20;
        public static final int CAVE_VINE = 21;

        private FloraType() {
        }
    }
}
