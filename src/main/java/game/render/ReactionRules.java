/*
 * Decides, for one cell at a time, whether its material reacts with one of its four orthogonal
 * neighbours, and writes the result into the ChunkManager grid. react tries a fixed chain of
 * hand-coded reaction methods in priority order and stops at the first one that changes something.
 * Only if none fires does it fall back to the data-driven Reaction list, which is loaded from a
 * JSON config or else filled with built-in defaults. Every chance check turns Hash.hashCell over
 * the world seed, the current tick, the cell pair, material ids and a salt into a roll from 0 to
 * 999, and compares it with a permille threshold, so the same world state on the same tick gives
 * the same outcome. Changed cells are recorded in the caller's LongKeySet through cellKey.
 * spawnProduct drops by-products such as smoke, steam, fire or electricity into free cells of the
 * eight-cell ring around one of the two reacting cells, and ChunkManager's per-cell count carries
 * burning progress and spark energy from tick to tick.
 */
package game.render;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * react is the entry point. Each reaction method takes the same chunk, position, current-material
 * and changed-set arguments, returns true only after it has written to the grid, and can also be
 * called on its own.
 */
public final class ReactionRules {
    /**
     * The two arrays are paired by index and give the left, right and two vertical neighbours.
     * Neighbour loops stop at the first success, so this order decides which neighbour reacts when
     * several qualify.
     */
    public static final int[] ORTHO_DX = {-1, 1, 0, 0};
    public static final int[] ORTHO_DY = {0, 0, -1, 1};

    /**
     * Resolved through Gdx.files.internal, so it is looked up among the application's internal
     * files rather than an absolute path.
     */
    private static final String RULES_PATH = "config/reactions.json";
    /**
     * These are the eight cells around an anchor, not the anchor itself, listed in the order
     * spawnProduct fills them. A product with count 1 lands at offset (0,1) if that cell is free,
     * and burst passes the array length 8 so that it tries every ring cell.
     */
    private static final int[][] RING_OFFSETS = {
            {0, 1},
            {-1, 1}, {1, 1},
            {-1, 0}, {1, 0},
            {0, -1}, {-1, -1}, {1, -1}
    };
    /**
     * Rolls are Math.floorMod(hash, 1000), so they range from 0 to 999. A threshold of 1000 passes
     * every roll and 0 passes none, which is why clampPermille bounds thresholds to 0..1000.
     */
    private static final int PERMILLE_MAX = 1000;
    /**
     * This is the default number of smoke or steam cells placed by many reactions; several methods
     * add 1 to it for stronger effects.
     */
    private static final int SMOKE_PUFFS = 2;
    /**
     * Fire product counts are derived from this value: gasoline ignition spawns 5, napalm gel 4
     * and the other oils 3.
     */
    private static final int FLAME_LIMIT = 6;

    /**
     * Rules are checked in list order by react's fallback loop, and only after every hand-coded
     * method has declined. The first rule and neighbour pair that passes its roll is applied and
     * ends the call.
     */
    public final List<Reaction> rules = new ArrayList<>();

    /**
     * File rules and default rules are never mixed on the success path: defaults are added only
     * when loading returns false, which also covers a file whose rules all fail to parse.
     */
    public ReactionRules() {
        if (!loadRulesFromFile()) {
            addDefaultRules();
        }
    }

    /**
     * Returns true as soon as one reaction has rewritten cells, and false if nothing happened. The
     * caller passes m as the material currently in (x, y). Because the chain stops at the first
     * success, a cell can take part in at most one reaction per call, so the order of the calls
     * below is the priority order.
     */
    public final boolean react(ChunkManager chunks, int x, int y, Material m, LongKeySet changed) {
        // Cells with a non-empty background do not react
        if (chunks.getBackground(x, y) != Material.EMPTY.id) {
            return false;
        }

        // Lye and acid pairs are checked first, so LYE touching an acid always gets the lye-steam
        // roll before any dilution or lava rule can see that pair.
        if (lyeSteam(chunks, x, y, m, changed)) {
            return true;
        }
        if (evaporateWater(chunks, x, y, m, changed)) {
            return true;
        }
        if (lyeNeutralize(chunks, x, y, m, changed)) {
            return true;
        }
        if (organicDissolve(chunks, x, y, m, changed)) {
            return true;
        }
        if (toxicReact(chunks, x, y, m, changed)) {
            return true;
        }
        if (sludgeWater(chunks, x, y, m, changed)) {
            return true;
        }
        if (freezeSludge(chunks, x, y, m, changed)) {
            return true;
        }
        if (sludgeBurn(chunks, x, y, m, changed)) {
            return true;
        }
        if (sludgeIgnite(chunks, x, y, m, changed)) {
            return true;
        }
        if (sludgeShock(chunks, x, y, m, changed)) {
            return true;
        }
        if (neurotoxinIgnite(chunks, x, y, m, changed)) {
            return true;
        }
        if (cryoLava(chunks, x, y, m, changed)) {
            return true;
        }
        if (cryoSteam(chunks, x, y, m, changed)) {
            return true;
        }
        if (cryoBlood(chunks, x, y, m, changed)) {
            return true;
        }
        if (lavaQuench(chunks, x, y, m, changed)) {
            return true;
        }
        if (iceMelt(chunks, x, y, m, changed)) {
            return true;
        }
        if (bloodLava(chunks, x, y, m, changed)) {
            return true;
        }
        // acidAttack comes before the spark and ignition checks, so an acid cell next to both
        // erodible rock and electricity first tries to erode.
        if (acidAttack(chunks, x, y, m, changed)) {
            return true;
        }
        if (electrolyteSpark(chunks, x, y, m, changed)) {
            return true;
        }
        if (conductSpark(chunks, x, y, m, changed)) {
            return true;
        }
        // The three fuel methods share the same igniter search but use different salts, so their
        // rolls are independent. Gasoline next to fire first gets the 780-permille ignite roll,
        // and fuelVaporize only gets its 520-permille chance when that roll misses.
        if (gasolineIgnite(chunks, x, y, m, changed)) {
            return true;
        }
        if (oilIgnite(chunks, x, y, m, changed)) {
            return true;
        }
        if (fuelVaporize(chunks, x, y, m, changed)) {
            return true;
        }
        if (freezeWater(chunks, x, y, m, changed)) {
            return true;
        }
        if (conductorSpark(chunks, x, y, m, changed)) {
            return true;
        }
        if (acidErode(chunks, x, y, m, changed)) {
            return true;
        }
        // updateCell runs last among the hand-coded checks. Besides advancing burning, it clears a
        // stale count on a material that cannot burn before returning false.
        if (updateCell(chunks, x, y, m, changed)) {
            return true;
        }

        // Data-driven rules
        for (Reaction rule : rules) {
            // Matching is by exact material, so one rule covers one actor; addDefaultRules adds
            // one rule per wood material for this reason.
            if (rule.actor != m) {
                continue;
            }
            // A rule that would turn a flammable, igniting actor into FIRE when touching fire or
            // lava is skipped here. Such cells are handled by updateCell's ignition counter
            // instead of an instant conversion.
            if (fireCanSpread(m, rule)) {
                continue;
            }
            // Only orthogonal neighbours are checked
            for (int i = 0; i < ORTHO_DX.length; i++) {
                int nx = x + ORTHO_DX[i];
                int ny = y + ORTHO_DY[i];
                Material neighbor = Material.fromId(chunks.getTile(nx, ny));
                // The rule triggers only on the materials in its neighbour set, and each of the
                // four neighbours is tried separately in ORTHO order.
                if (!rule.neighbors.contains(neighbor)) {
                    continue;
                }
                // When requiresNeighborBackEmpty is set, a matching neighbour that has a
                // background layer does not count as a trigger.
                if (rule.requiresNeighborBackEmpty && chunks.getBackground(nx, ny) != Material.EMPTY.id) {
                    continue;
                }
                // The roll includes the neighbour's coordinates, so a miss against one neighbour
                // does not stop another matching neighbour from passing on the same tick.
                if (!rollReaction(chunks, x, y, nx, ny, rule)) {
                    continue;
                }
                applyReaction(chunks, x, y, nx, ny, rule, changed);
                return true;
            }
        }
        return false;
    }

    /**
     * The pair is symmetric: the method runs whether the current cell is the lye or the acid, and
     * both cells become WATER. The outcome is the same from either side, but the steam is placed
     * around the cell being updated.
     */
    public boolean lyeSteam(ChunkManager chunks, int x, int y, Material m, LongKeySet changed) {
        if (m != Material.LYE && !m.isAcid()) {
            return false;
        }
        for (int i = 0; i < ORTHO_DX.length; i++) {
            int nx = x + ORTHO_DX[i];
            int ny = y + ORTHO_DY[i];
            Material neighbor = Material.fromId(chunks.getTile(nx, ny));
            // Both roles are tested because the current cell can be either partner, and a
            // neighbour that matches neither role is passed over.
            boolean pair = (m == Material.LYE && neighbor.isAcid()) || (m.isAcid() && neighbor == Material.LYE);
            if (!pair) {
                continue;
            }
            int roll = Math.floorMod(Hash.hashCell(chunks.seed, chunks.tick.get(), x, y, nx, ny, m.id, neighbor.id, 41341), PERMILLE_MAX);
            // Rolls 0 to 539 react, which is about a 54 percent chance per touching pair per tick.
            if (roll >= 540) {
                continue;
            }
            chunks.setTile(x, y, Material.WATER.id);
            chunks.setTile(nx, ny, Material.WATER.id);
            changed.add(cellKey(x, y));
            changed.add(cellKey(nx, ny));
            // Up to two steam cells are placed in free ring cells around (x, y). If the ring is
            // full, fewer or none appear, but the conversion to water still stands.
            spawnProduct(chunks, x, y, nx, ny, new Product(Material.STEAM, SMOKE_PUFFS, Anchor.SELF), changed);
            return true;
        }
        return false;
    }

    /**
     * Water touching acid leaves the acid one step weaker and the water cell unchanged. With spent
     * set to 3, weakenAcid turns STRONG_ACID into ACID (3/3 = 1 step), ACID into WEAK_ACID (3/2 =
     * 1) and WEAK_ACID into WATER (3 is at least 2).
     */
    public boolean evaporateWater(ChunkManager chunks, int x, int y, Material m, LongKeySet changed) {
        if (m != Material.WATER && !m.isAcid()) {
            return false;
        }
        for (int i = 0; i < ORTHO_DX.length; i++) {
            int nx = x + ORTHO_DX[i];
            int ny = y + ORTHO_DY[i];
            Material neighbor = Material.fromId(chunks.getTile(nx, ny));
            boolean pair = (m == Material.WATER && neighbor.isAcid()) || (m.isAcid() && neighbor == Material.WATER);
            if (!pair) {
                continue;
            }
            int roll = Math.floorMod(Hash.hashCell(chunks.seed, chunks.tick.get(), x, y, nx, ny, m.id, neighbor.id, 53527), PERMILLE_MAX);
            // 320 permille gives about one reaction in three ticks per touching pair.
            if (roll >= 320) {
                continue;
            }
            // Only the acid cell is rewritten to its diluted form. The water side is written back
            // as WATER so that both cells end up in the changed set.
            if (m.isAcid()) {
                Material diluted = weakenAcid(m, 3);
                chunks.setTile(x, y, diluted.id);
                chunks.setTile(nx, ny, Material.WATER.id);
            } else {
                Material diluted = weakenAcid(neighbor, 3);
                chunks.setTile(nx, ny, diluted.id);
                chunks.setTile(x, y, Material.WATER.id);
            }
            changed.add(cellKey(x, y));
            changed.add(cellKey(nx, ny));
            return true;
        }
        return false;
    }

    /**
     * Lye touching any of the four oil-type fuels turns the lye into WATER. Gasoline and napalm
     * gel burn into FIRE with smoke, while OIL and HEAVY_OIL set into CLAY with a steam puff.
     */
    public boolean lyeNeutralize(ChunkManager chunks, int x, int y, Material m, LongKeySet changed) {
        if (m != Material.LYE && !isOil(m)) {
            return false;
        }
        for (int i = 0; i < ORTHO_DX.length; i++) {
            int nx = x + ORTHO_DX[i];
            int ny = y + ORTHO_DY[i];
            Material neighbor = Material.fromId(chunks.getTile(nx, ny));
            boolean pair = (m == Material.LYE && isOil(neighbor))
                    || (isOil(m) && neighbor == Material.LYE);
            if (!pair) {
                continue;
            }
            Material fuel = m == Material.LYE ? neighbor : m;
            // The lighter fuels react more readily: 640 permille for gasoline or napalm gel
            // against 420 for the heavy oils.
            int threshold = fuel == Material.GASOLINE || fuel == Material.NAPALM_GEL ? 640 : 420;
            int roll = Math.floorMod(Hash.hashCell(chunks.seed, chunks.tick.get(), x, y, nx, ny, m.id, neighbor.id, 6782), PERMILLE_MAX);
            if (roll >= threshold) {
                continue;
            }
            // The branches mirror each other. The lye cell always receives WATER and the fuel cell
            // receives FIRE or CLAY, and the puff is anchored on the fuel cell (NEIGHBOR when the
            // fuel is the neighbour, SELF when it is the current cell).
            if (m == Material.LYE) {
                chunks.setTile(x, y, Material.WATER.id);
                if (fuel == Material.GASOLINE || fuel == Material.NAPALM_GEL) {
                    chunks.setTile(nx, ny, Material.FIRE.id);
                    spawnProduct(chunks, x, y, nx, ny, new Product(Material.SMOKE, SMOKE_PUFFS, Anchor.NEIGHBOR), changed);
                } else {
                    chunks.setTile(nx, ny, Material.CLAY.id);
                    spawnProduct(chunks, x, y, nx, ny, new Product(Material.STEAM, 1, Anchor.SELF), changed);
                }
            } else {
                chunks.setTile(nx, ny, Material.WATER.id);
                if (fuel == Material.GASOLINE || fuel == Material.NAPALM_GEL) {
                    chunks.setTile(x, y, Material.FIRE.id);
                    spawnProduct(chunks, x, y, nx, ny, new Product(Material.SMOKE, SMOKE_PUFFS, Anchor.SELF), changed);
                } else {
                    chunks.setTile(x, y, Material.CLAY.id);
                    spawnProduct(chunks, x, y, nx, ny, new Product(Material.STEAM, 1, Anchor.NEIGHBOR), changed);
                }
            }
            changed.add(cellKey(x, y));
            changed.add(cellKey(nx, ny));
            return true;
        }
        return false;
    }

    /**
     * Lye touching organic matter dissolves it. The lye becomes WATER, and the organic cell
     * becomes WATER if it was BLOOD and EMPTY otherwise, then smoke is released around the former
     * organic cell.
     */
    public boolean organicDissolve(ChunkManager chunks, int x, int y, Material m, LongKeySet changed) {
        if (m != Material.LYE && !isOrganic(m)) {
            return false;
        }
        for (int i = 0; i < ORTHO_DX.length; i++) {
            int nx = x + ORTHO_DX[i];
            int ny = y + ORTHO_DY[i];
            // A neighbour that has a background layer is never dissolved, even if it matches.
            if (chunks.getBackground(nx, ny) != Material.EMPTY.id) {
                continue;
            }
            Material neighbor = Material.fromId(chunks.getTile(nx, ny));
            boolean pair = (m == Material.LYE && isOrganic(neighbor))
                    || (isOrganic(m) && neighbor == Material.LYE);
            if (!pair) {
                continue;
            }
            Material organic = m == Material.LYE ? neighbor : m;
            // Thresholds: BLOOD 760, any wood 260, and every other organic material 520. Wood is
            // the slowest to dissolve but gives two smoke cells instead of one.
            int threshold = organic == Material.BLOOD ? 760 : organic.isWood() ? 260 : 520;
            int roll = Math.floorMod(Hash.hashCell(chunks.seed, chunks.tick.get(), x, y, nx, ny, m.id, neighbor.id, 2666), PERMILLE_MAX);
            if (roll >= threshold) {
                continue;
            }
            Material leftover = organic == Material.BLOOD ? Material.WATER : Material.EMPTY;
            if (m == Material.LYE) {
                chunks.setTile(x, y, Material.WATER.id);
                chunks.setTile(nx, ny, leftover.id);
            } else {
                chunks.setTile(x, y, leftover.id);
                chunks.setTile(nx, ny, Material.WATER.id);
            }
            changed.add(cellKey(x, y));
            changed.add(cellKey(nx, ny));
            // The anchor points at whichever cell held the organic material, so the smoke rises
            // from where it was dissolved.
            Anchor anchor = m == Material.LYE ? Anchor.NEIGHBOR : Anchor.SELF;
            int count = organic.isWood() ? SMOKE_PUFFS : 1;
            spawnProduct(chunks, x, y, nx, ny, new Product(Material.SMOKE, count, anchor), changed);
            return true;
        }
        return false;
    }

    /**
     * A toxic liquid (LYE or any acid) touching NEUROTOXIN_FLUID or RADIOACTIVE_SLUDGE reacts. The
     * toxic-liquid cell becomes WATER, or RADIOACTIVE_SLUDGE when the partner was sludge, and the
     * partner cell becomes MUSTARD_GAS.
     */
    public boolean toxicReact(ChunkManager chunks, int x, int y, Material m, LongKeySet changed) {
        if (!isToxicLiquid(m) && !isNeurotoxinOrSludge(m)) {
            return false;
        }
        for (int i = 0; i < ORTHO_DX.length; i++) {
            int nx = x + ORTHO_DX[i];
            int ny = y + ORTHO_DY[i];
            if (chunks.getBackground(nx, ny) != Material.EMPTY.id) {
                continue;
            }
            Material neighbor = Material.fromId(chunks.getTile(nx, ny));
            boolean leftToxic = isToxicLiquid(m);
            boolean pair = (leftToxic && isNeurotoxinOrSludge(neighbor))
                    || (isNeurotoxinOrSludge(m) && isToxicLiquid(neighbor));
            if (!pair) {
                continue;
            }
            Material toxic = leftToxic ? m : neighbor;
            Material corrosive = leftToxic ? neighbor : m;
            // The threshold starts at 60 for LYE, or three times the acid's corrosion, then adds
            // 330 against sludge or 430 against neurotoxin. For example, an acid with corrosion 50
            // against neurotoxin gets 150 + 430 = 580. A very corrosive acid can exceed 1000,
            // which clampPermille caps so that every roll passes.
            int threshold = toxic == Material.LYE
                    ? 60
                    : toxic.corrosion * 3;
            if (corrosive == Material.RADIOACTIVE_SLUDGE) {
                threshold += 330;
            } else {
                threshold += 430;
            }
            int roll = Math.floorMod(Hash.hashCell(chunks.seed, chunks.tick.get(), x, y, nx, ny, m.id, neighbor.id, 28865), PERMILLE_MAX);
            if (roll >= clampPermille(threshold)) {
                continue;
            }
            // The names left and right refer to the toxic-liquid cell and the partner cell, not to
            // screen positions; the branch below maps them onto (x, y) and (nx, ny).
            Material left = corrosive == Material.RADIOACTIVE_SLUDGE ? Material.RADIOACTIVE_SLUDGE : Material.WATER;
            Material right = Material.MUSTARD_GAS;
            if (leftToxic) {
                chunks.setTile(x, y, left.id);
                chunks.setTile(nx, ny, right.id);
            } else {
                chunks.setTile(x, y, right.id);
                chunks.setTile(nx, ny, left.id);
            }
            changed.add(cellKey(x, y));
            changed.add(cellKey(nx, ny));
            Anchor anchor = leftToxic ? Anchor.NEIGHBOR : Anchor.SELF;
            // Sludge gives off plain SMOKE and neurotoxin gives off TEAR_GAS, two cells either
            // way, around the cell that turned into mustard gas.
            Material puff = corrosive == Material.RADIOACTIVE_SLUDGE ? Material.SMOKE : Material.TEAR_GAS;
            spawnProduct(chunks, x, y, nx, ny, new Product(puff, SMOKE_PUFFS, anchor), changed);
            return true;
        }
        return false;
    }

    /**
     * Blood and every wood material count as organic, together with the plant materials listed in
     * the switch; anything else, including null, does not.
     */
    private static boolean isOrganic(Material m) {
        if (m == null) {
            return false;
        }
        if (m == Material.BLOOD || m.isWood()) {
            return true;
        }
        switch (m) {
            case GRASS:
            case LEAF:
            case DRY_LEAF:
            case CAVE_SHRUB:
            case FLOWER:
            case FLOWER_RED:
            case FLOWER_YELLOW:
            case FLOWER_BLUE:
            case FLOWER_PURPLE:
            case CACTUS:
            case BARREL_CACTUS:
            case AGAVE:
            case YUCCA:
            case REED:
            case CATTAIL:
            case MANGROVE_ROOT:
            case MOSS_MAT:
            case GLOW_SHROOM:
            case HANGING_FERN:
            case FROST_LICHEN:
            case TOXIC_FUNGUS:
            case SWAMP_BLOOM:
            case TUMBLEWEED:
            case ORE_BLOOM:
                return true;
            default:
                return false;
        }
    }

    /**
     * m may be null here; the null check guards the isAcid call, and LYE is compared first by
     * reference.
     */
    private static boolean isToxicLiquid(Material m) {
        return m == Material.LYE || (m != null && m.isAcid());
    }

    private static boolean isNeurotoxinOrSludge(Material m) {
        return m == Material.NEUROTOXIN_FLUID || m == Material.RADIOACTIVE_SLUDGE;
    }

    /**
     * Radioactive Sludge + Water → Radioactive Sludge (contamination spread).
     */
    public static boolean sludgeWater(ChunkManager chunks, int x, int y, Material m, LongKeySet changed) {
        // Either side may be the current cell, and both cells end as RADIOACTIVE_SLUDGE, so
        // contamination spreads one cell per successful 340-permille roll.
        if (m != Material.RADIOACTIVE_SLUDGE && m != Material.WATER) {
            return false;
        }
        for (int i = 0; i < ORTHO_DX.length; i++) {
            int nx = x + ORTHO_DX[i];
            int ny = y + ORTHO_DY[i];
            Material neighbor = Material.fromId(chunks.getTile(nx, ny));
            boolean pair = (m == Material.RADIOACTIVE_SLUDGE && neighbor == Material.WATER)
                    || (m == Material.WATER && neighbor == Material.RADIOACTIVE_SLUDGE);
            if (!pair) {
                continue;
            }
            int roll = Math.floorMod(Hash.hashCell(chunks.seed, chunks.tick.get(), x, y, nx, ny, m.id, neighbor.id, 31441), PERMILLE_MAX);
            if (roll >= 340) {
                continue;
            }
            chunks.setTile(x, y, Material.RADIOACTIVE_SLUDGE.id);
            chunks.setTile(nx, ny, Material.RADIOACTIVE_SLUDGE.id);
            changed.add(cellKey(x, y));
            changed.add(cellKey(nx, ny));
            return true;
        }
        return false;
    }

    /**
     * Radioactive Sludge + Cryo Fluid → Frozen Radioactive Sludge + Water.
     */
    public static boolean freezeSludge(ChunkManager chunks, int x, int y, Material m, LongKeySet changed) {
        if (m != Material.RADIOACTIVE_SLUDGE && m != Material.CRYO_FLUID) {
            return false;
        }
        for (int i = 0; i < ORTHO_DX.length; i++) {
            int nx = x + ORTHO_DX[i];
            int ny = y + ORTHO_DY[i];
            // A neighbour with a background layer is skipped before its material is even read.
            if (chunks.getBackground(nx, ny) != Material.EMPTY.id) {
                continue;
            }
            Material neighbor = Material.fromId(chunks.getTile(nx, ny));
            boolean pair = (m == Material.RADIOACTIVE_SLUDGE && neighbor == Material.CRYO_FLUID)
                    || (m == Material.CRYO_FLUID && neighbor == Material.RADIOACTIVE_SLUDGE);
            if (!pair) {
                continue;
            }
            int roll = Math.floorMod(Hash.hashCell(chunks.seed, chunks.tick.get(), x, y, nx, ny, m.id, neighbor.id, 991358), PERMILLE_MAX);
            if (roll >= 620) {
                continue;
            }
            // The sludge cell freezes and the cryo fluid is used up as WATER, whichever of the two
            // is the current cell.
            if (m == Material.RADIOACTIVE_SLUDGE) {
                chunks.setTile(x, y, Material.FROZEN_RADIOACTIVE_SLUDGE.id);
                chunks.setTile(nx, ny, Material.WATER.id);
            } else {
                chunks.setTile(x, y, Material.WATER.id);
                chunks.setTile(nx, ny, Material.FROZEN_RADIOACTIVE_SLUDGE.id);
            }
            changed.add(cellKey(x, y));
            changed.add(cellKey(nx, ny));
            return true;
        }
        return false;
    }

    /**
     * Frozen Sludge + Fire/Lava → Radioactive Sludge + Mustard Gas vapor.
     */
    public boolean sludgeBurn(ChunkManager chunks, int x, int y, Material m, LongKeySet changed) {
        // Frozen sludge thaws back to RADIOACTIVE_SLUDGE when it touches FIRE or LAVA. Lava
        // hardens into BASALT at 820 permille, fire stays FIRE at 360, and one mustard-gas cell is
        // placed around the thawed cell.
        if (m != Material.FROZEN_RADIOACTIVE_SLUDGE && m != Material.FIRE && m != Material.LAVA) {
            return false;
        }
        for (int i = 0; i < ORTHO_DX.length; i++) {
            int nx = x + ORTHO_DX[i];
            int ny = y + ORTHO_DY[i];
            if (chunks.getBackground(nx, ny) != Material.EMPTY.id) {
                continue;
            }
            Material neighbor = Material.fromId(chunks.getTile(nx, ny));
            boolean pair = (m == Material.FROZEN_RADIOACTIVE_SLUDGE && (neighbor == Material.FIRE || neighbor == Material.LAVA))
                    || ((m == Material.FIRE || m == Material.LAVA) && neighbor == Material.FROZEN_RADIOACTIVE_SLUDGE);
            if (!pair) {
                continue;
            }
            Material heat = m == Material.FROZEN_RADIOACTIVE_SLUDGE ? neighbor : m;
            int threshold = heat == Material.LAVA ? 820 : 360;
            int roll = Math.floorMod(Hash.hashCell(chunks.seed, chunks.tick.get(), x, y, nx, ny, m.id, neighbor.id, 31296), PERMILLE_MAX);
            if (roll >= threshold) {
                continue;
            }
            Material left = Material.RADIOACTIVE_SLUDGE;
            Material right = heat == Material.LAVA ? Material.BASALT : Material.FIRE;
            if (m == Material.FROZEN_RADIOACTIVE_SLUDGE) {
                chunks.setTile(x, y, left.id);
                chunks.setTile(nx, ny, right.id);
            } else {
                chunks.setTile(x, y, right.id);
                chunks.setTile(nx, ny, left.id);
            }
            changed.add(cellKey(x, y));
            changed.add(cellKey(nx, ny));
            // The anchor is always the cell that held the frozen sludge, so the gas appears where
            // the sludge thawed.
            Anchor anchor = m == Material.FROZEN_RADIOACTIVE_SLUDGE ? Anchor.SELF : Anchor.NEIGHBOR;
            spawnProduct(chunks, x, y, nx, ny, new Product(Material.MUSTARD_GAS, 1, anchor), changed);
            return true;
        }
        return false;
    }

    /**
     * Radioactive Sludge + Fire/Lava → Mustard Gas, while the heat source becomes Basalt or Fire.
     */
    public boolean sludgeIgnite(ChunkManager chunks, int x, int y, Material m, LongKeySet changed) {
        // Unlike sludgeBurn, the liquid sludge itself is consumed into MUSTARD_GAS. Thresholds are
        // 720 with lava and 450 with fire, and two smoke cells go around the former sludge cell.
        if (m != Material.RADIOACTIVE_SLUDGE && m != Material.FIRE && m != Material.LAVA) {
            return false;
        }
        for (int i = 0; i < ORTHO_DX.length; i++) {
            int nx = x + ORTHO_DX[i];
            int ny = y + ORTHO_DY[i];
            if (chunks.getBackground(nx, ny) != Material.EMPTY.id) {
                continue;
            }
            Material neighbor = Material.fromId(chunks.getTile(nx, ny));
            boolean pair = (m == Material.RADIOACTIVE_SLUDGE && (neighbor == Material.FIRE || neighbor == Material.LAVA))
                    || ((m == Material.FIRE || m == Material.LAVA) && neighbor == Material.RADIOACTIVE_SLUDGE);
            if (!pair) {
                continue;
            }
            Material heat = m == Material.RADIOACTIVE_SLUDGE ? neighbor : m;
            int threshold = heat == Material.LAVA ? 720 : 450;
            int roll = Math.floorMod(Hash.hashCell(chunks.seed, chunks.tick.get(), x, y, nx, ny, m.id, neighbor.id, 31440), PERMILLE_MAX);
            if (roll >= threshold) {
                continue;
            }
            Material left = Material.MUSTARD_GAS;
            Material right = heat == Material.LAVA ? Material.BASALT : Material.FIRE;
            if (m == Material.RADIOACTIVE_SLUDGE) {
                chunks.setTile(x, y, left.id);
                chunks.setTile(nx, ny, right.id);
            } else {
                chunks.setTile(x, y, right.id);
                chunks.setTile(nx, ny, left.id);
            }
            changed.add(cellKey(x, y));
            changed.add(cellKey(nx, ny));
            Anchor anchor = m == Material.RADIOACTIVE_SLUDGE ? Anchor.SELF : Anchor.NEIGHBOR;
            spawnProduct(chunks, x, y, nx, ny, new Product(Material.SMOKE, SMOKE_PUFFS, anchor), changed);
            return true;
        }
        return false;
    }

    /**
     * Radioactive Sludge next to Electricity turns into Electricity.
     */
    public boolean sludgeShock(ChunkManager chunks, int x, int y, Material m, LongKeySet changed) {
        // This works on a single cell: only the current sludge cell changes. The electricity
        // neighbour is only detected, so the hash reuses (x, y) as both coordinate pairs and
        // ELECTRICITY as the partner id.
        if (m != Material.RADIOACTIVE_SLUDGE) {
            return false;
        }
        if (!hasElectricNeighbor(chunks, x, y)) {
            return false;
        }
        int roll = Math.floorMod(Hash.hashCell(chunks.seed, chunks.tick.get(), x, y, x, y, m.id, Material.ELECTRICITY.id, 31453), PERMILLE_MAX);
        if (roll >= 580) {
            return false;
        }
        chunks.setTile(x, y, Material.ELECTRICITY.id);
        // The count of 7 becomes the new electricity cell's stored charge, and three more
        // electricity cells plus one smoke cell are placed around it.
        chunks.setCount(x, y, 7);
        changed.add(cellKey(x, y));
        spawnProduct(chunks, x, y, x, y, new Product(Material.ELECTRICITY, 3, Anchor.SELF), changed);
        spawnProduct(chunks, x, y, x, y, new Product(Material.SMOKE, 1, Anchor.SELF), changed);
        return true;
    }

    /**
     * Neurotoxin Fluid + Fire, Lava or Electricity → Mustard Gas + Tear Gas cloud.
     */
    public boolean neurotoxinIgnite(ChunkManager chunks, int x, int y, Material m, LongKeySet changed) {
        if (m != Material.NEUROTOXIN_FLUID) {
            return false;
        }
        // findIgniter returns the first FIRE, LAVA or ELECTRICITY neighbour in ORTHO order. Its id
        // goes into the hash, so a different igniter gives a different roll.
        Material flame = findIgniter(chunks, x, y);
        if (flame == null) {
            return false;
        }
        int roll = Math.floorMod(Hash.hashCell(chunks.seed, chunks.tick.get(), x, y, x, y, m.id, flame.id, 28167), PERMILLE_MAX);
        if (roll >= 620) {
            return false;
        }
        // The fluid cell turns into MUSTARD_GAS in place, and two tear-gas cells and one smoke
        // cell are placed around it when free space allows.
        chunks.setTile(x, y, Material.MUSTARD_GAS.id);
        changed.add(cellKey(x, y));
        spawnProduct(chunks, x, y, x, y, new Product(Material.TEAR_GAS, SMOKE_PUFFS, Anchor.SELF), changed);
        spawnProduct(chunks, x, y, x, y, new Product(Material.SMOKE, 1, Anchor.SELF), changed);
        return true;
    }

    /**
     * Cryo Fluid + Lava → Basalt + Steam.
     */
    public boolean cryoLava(ChunkManager chunks, int x, int y, Material m, LongKeySet changed) {
        // Whichever side is current, the lava cell becomes BASALT and the cryo cell becomes STEAM,
        // at 760 permille. Three more steam cells are always anchored around (x, y), not around
        // the former cryo cell.
        if (m != Material.CRYO_FLUID && m != Material.LAVA) {
            return false;
        }
        for (int i = 0; i < ORTHO_DX.length; i++) {
            int nx = x + ORTHO_DX[i];
            int ny = y + ORTHO_DY[i];
            Material neighbor = Material.fromId(chunks.getTile(nx, ny));
            boolean pair = (m == Material.CRYO_FLUID && neighbor == Material.LAVA)
                    || (m == Material.LAVA && neighbor == Material.CRYO_FLUID);
            if (!pair) {
                continue;
            }
            int roll = Math.floorMod(Hash.hashCell(chunks.seed, chunks.tick.get(), x, y, nx, ny, m.id, neighbor.id, 50970), PERMILLE_MAX);
            if (roll >= 760) {
                continue;
            }
            if (m == Material.LAVA) {
                chunks.setTile(x, y, Material.BASALT.id);
                chunks.setTile(nx, ny, Material.STEAM.id);
            } else {
                chunks.setTile(nx, ny, Material.BASALT.id);
                chunks.setTile(x, y, Material.STEAM.id);
            }
            changed.add(cellKey(x, y));
            changed.add(cellKey(nx, ny));
            spawnProduct(chunks, x, y, nx, ny, new Product(Material.STEAM, 3, Anchor.SELF), changed);
            return true;
        }
        return false;
    }

    /**
     * Acid + Lava → Steam + Basalt, with smoke.
     */
    public boolean lavaQuench(ChunkManager chunks, int x, int y, Material m, LongKeySet changed) {
        // Acid touching LAVA turns the acid cell into STEAM and the lava cell into BASALT.
        // Stronger acids react more often and smoke more: WEAK_ACID 260 permille with 1 smoke,
        // ACID 380 with 2, and any other acid 520 with 3.
        if (m != Material.LAVA && !m.isAcid()) {
            return false;
        }
        for (int i = 0; i < ORTHO_DX.length; i++) {
            int nx = x + ORTHO_DX[i];
            int ny = y + ORTHO_DY[i];
            if (chunks.getBackground(nx, ny) != Material.EMPTY.id) {
                continue;
            }
            Material neighbor = Material.fromId(chunks.getTile(nx, ny));
            boolean pair = (m.isAcid() && neighbor == Material.LAVA) || (m == Material.LAVA && neighbor.isAcid());
            if (!pair) {
                continue;
            }
            Material acid = m.isAcid() ? m : neighbor;
            int threshold = acid == Material.WEAK_ACID ? 260 : acid == Material.ACID ? 380 : 520;
            int roll = Math.floorMod(Hash.hashCell(chunks.seed, chunks.tick.get(), x, y, nx, ny, m.id, neighbor.id, 44061), PERMILLE_MAX);
            if (roll >= threshold) {
                continue;
            }
            if (m.isAcid()) {
                chunks.setTile(x, y, Material.STEAM.id);
                chunks.setTile(nx, ny, Material.BASALT.id);
            } else {
                chunks.setTile(x, y, Material.BASALT.id);
                chunks.setTile(nx, ny, Material.STEAM.id);
            }
            changed.add(cellKey(x, y));
            changed.add(cellKey(nx, ny));
            int count = acid == Material.WEAK_ACID ? 1 : acid == Material.ACID ? SMOKE_PUFFS : SMOKE_PUFFS + 1;
            // The smoke is anchored on the cell that held the acid.
            Anchor anchor = m.isAcid() ? Anchor.SELF : Anchor.NEIGHBOR;
            spawnProduct(chunks, x, y, nx, ny, new Product(Material.SMOKE, count, anchor), changed);
            return true;
        }
        return false;
    }

    /**
     * Cryo Fluid + Steam → Ice + Water (mist condensation).
     */
    public static boolean cryoSteam(ChunkManager chunks, int x, int y, Material m, LongKeySet changed) {
        // Cryo fluid condenses steam: the cryo cell becomes WATER and the steam cell becomes ICE,
        // at 720 permille, whichever of the two is current.
        if (m != Material.CRYO_FLUID && m != Material.STEAM) {
            return false;
        }
        for (int i = 0; i < ORTHO_DX.length; i++) {
            int nx = x + ORTHO_DX[i];
            int ny = y + ORTHO_DY[i];
            if (chunks.getBackground(nx, ny) != Material.EMPTY.id) {
                continue;
            }
            Material neighbor = Material.fromId(chunks.getTile(nx, ny));
            boolean pair = (m == Material.CRYO_FLUID && neighbor == Material.STEAM)
                    || (m == Material.STEAM && neighbor == Material.CRYO_FLUID);
            if (!pair) {
                continue;
            }
            int roll = Math.floorMod(Hash.hashCell(chunks.seed, chunks.tick.get(), x, y, nx, ny, m.id, neighbor.id, 49181), PERMILLE_MAX);
            if (roll >= 720) {
                continue;
            }
            if (m == Material.CRYO_FLUID) {
                chunks.setTile(x, y, Material.WATER.id);
                chunks.setTile(nx, ny, Material.ICE.id);
            } else {
                chunks.setTile(x, y, Material.ICE.id);
                chunks.setTile(nx, ny, Material.WATER.id);
            }
            changed.add(cellKey(x, y));
            changed.add(cellKey(nx, ny));
            return true;
        }
        return false;
    }

    /**
     * Cryo Fluid + Blood → Ice + Water.
     */
    public static boolean cryoBlood(ChunkManager chunks, int x, int y, Material m, LongKeySet changed) {
        // Same outcome as cryoSteam, but with BLOOD as the partner at 560 permille: the blood
        // freezes to ICE and the cryo fluid becomes WATER.
        if (m != Material.CRYO_FLUID && m != Material.BLOOD) {
            return false;
        }
        for (int i = 0; i < ORTHO_DX.length; i++) {
            int nx = x + ORTHO_DX[i];
            int ny = y + ORTHO_DY[i];
            if (chunks.getBackground(nx, ny) != Material.EMPTY.id) {
                continue;
            }
            Material neighbor = Material.fromId(chunks.getTile(nx, ny));
            boolean pair = (m == Material.CRYO_FLUID && neighbor == Material.BLOOD)
                    || (m == Material.BLOOD && neighbor == Material.CRYO_FLUID);
            if (!pair) {
                continue;
            }
            int roll = Math.floorMod(Hash.hashCell(chunks.seed, chunks.tick.get(), x, y, nx, ny, m.id, neighbor.id, 45325), PERMILLE_MAX);
            if (roll >= 560) {
                continue;
            }
            if (m == Material.CRYO_FLUID) {
                chunks.setTile(x, y, Material.WATER.id);
                chunks.setTile(nx, ny, Material.ICE.id);
            } else {
                chunks.setTile(x, y, Material.ICE.id);
                chunks.setTile(nx, ny, Material.WATER.id);
            }
            changed.add(cellKey(x, y));
            changed.add(cellKey(nx, ny));
            return true;
        }
        return false;
    }

    /**
     * Acid + Snow/Ice/Pack Ice → Water; the acid gets diluted.
     */
    public boolean iceMelt(ChunkManager chunks, int x, int y, Material m, LongKeySet changed) {
        // Any acid touching SNOW, ICE or PACK_ICE melts the frozen cell to WATER and is itself
        // diluted by one step.
        if (!m.isAcid() && !isFrozen(m)) {
            return false;
        }
        for (int i = 0; i < ORTHO_DX.length; i++) {
            int nx = x + ORTHO_DX[i];
            int ny = y + ORTHO_DY[i];
            if (chunks.getBackground(nx, ny) != Material.EMPTY.id) {
                continue;
            }
            Material neighbor = Material.fromId(chunks.getTile(nx, ny));
            boolean pair = (m.isAcid() && isFrozen(neighbor)) || (isFrozen(m) && neighbor.isAcid());
            if (!pair) {
                continue;
            }
            Material acid = m.isAcid() ? m : neighbor;
            Material frozen = m.isAcid() ? neighbor : m;
            // The base threshold rises with acid strength, then PACK_ICE subtracts 90 and SNOW
            // adds 80. For example, ACID on pack ice gives 510 - 90 = 420, and WEAK_ACID on snow
            // gives 380 + 80 = 460.
            int threshold = acid == Material.WEAK_ACID ? 380 : acid == Material.ACID ? 510 : 650;
            if (frozen == Material.PACK_ICE) {
                threshold -= 90;
            } else if (frozen == Material.SNOW) {
                threshold += 80;
            }
            int roll = Math.floorMod(Hash.hashCell(chunks.seed, chunks.tick.get(), x, y, nx, ny, m.id, neighbor.id, 7397), PERMILLE_MAX);
            if (roll >= clampPermille(threshold)) {
                continue;
            }
            // acidStrength gives 3 for STRONG_ACID and 2 otherwise. With weakenAcid this yields
            // STRONG_ACID to ACID (3/3), ACID to WEAK_ACID (2/2) and WEAK_ACID to WATER (2 is at
            // least 2), so each melt weakens the acid by exactly one step for these three acids.
            Material water = weakenAcid(acid, acidStrength(acid));
            if (m.isAcid()) {
                chunks.setTile(x, y, water.id);
                chunks.setTile(nx, ny, Material.WATER.id);
            } else {
                chunks.setTile(x, y, Material.WATER.id);
                chunks.setTile(nx, ny, water.id);
            }
            changed.add(cellKey(x, y));
            changed.add(cellKey(nx, ny));
            return true;
        }
        return false;
    }

    /**
     * Blood + Lava → Steam + Basalt, with smoke.
     */
    public boolean bloodLava(ChunkManager chunks, int x, int y, Material m, LongKeySet changed) {
        // Blood touching LAVA at 430 permille becomes STEAM while the lava becomes BASALT. Two
        // smoke cells go around the former blood cell.
        if (m != Material.BLOOD && m != Material.LAVA) {
            return false;
        }
        for (int i = 0; i < ORTHO_DX.length; i++) {
            int nx = x + ORTHO_DX[i];
            int ny = y + ORTHO_DY[i];
            if (chunks.getBackground(nx, ny) != Material.EMPTY.id) {
                continue;
            }
            Material neighbor = Material.fromId(chunks.getTile(nx, ny));
            boolean pair = (m == Material.BLOOD && neighbor == Material.LAVA)
                    || (m == Material.LAVA && neighbor == Material.BLOOD);
            if (!pair) {
                continue;
            }
            int roll = Math.floorMod(Hash.hashCell(chunks.seed, chunks.tick.get(), x, y, nx, ny, m.id, neighbor.id, 725005), PERMILLE_MAX);
            if (roll >= 430) {
                continue;
            }
            if (m == Material.BLOOD) {
                chunks.setTile(x, y, Material.STEAM.id);
                chunks.setTile(nx, ny, Material.BASALT.id);
            } else {
                chunks.setTile(x, y, Material.BASALT.id);
                chunks.setTile(nx, ny, Material.STEAM.id);
            }
            changed.add(cellKey(x, y));
            changed.add(cellKey(nx, ny));
            Anchor anchor = m == Material.BLOOD ? Anchor.SELF : Anchor.NEIGHBOR;
            spawnProduct(chunks, x, y, nx, ny, new Product(Material.SMOKE, SMOKE_PUFFS, anchor), changed);
            return true;
        }
        return false;
    }

    private static boolean isFrozen(Material m) {
        return m == Material.SNOW || m == Material.ICE || m == Material.PACK_ICE;
    }

    /**
     * The result is used as the spent value for weakenAcid; see iceMelt for how each acid steps
     * down with it.
     */
    private static int acidStrength(Material m) {
        if (m == Material.STRONG_ACID) {
            return 3;
        }
        return 2;
    }

    /**
     * An ELECTROLYTE cell turns into electricity only when it touches both ELECTRICITY and WATER
     * at the same time. The stored charge comes from the same hash as the roll.
     */
    public boolean electrolyteSpark(ChunkManager chunks, int x, int y, Material m, LongKeySet changed) {
        if (m != Material.ELECTROLYTE) {
            return false;
        }
        if (!hasElectricNeighbor(chunks, x, y) || !hasNeighbor(chunks, x, y, Material.WATER)) {
            return false;
        }
        long hash = Hash.hashCell(chunks.seed, chunks.tick.get(), x, y, x, y, m.id, Material.ELECTRICITY.id, 57726);
        int roll = Math.floorMod(hash, PERMILLE_MAX);
        if (roll >= 640) {
            return false;
        }
        // Bits taken from the upper part of the same hash give a charge of 6, 7 or 8, so the
        // charge does not depend on the low bits that decided the 640-permille roll.
        int power = 6 + (Math.floorMod(hash >>> 21, 3));
        chunks.setTile(x, y, Material.ELECTRICITY.id);
        chunks.setCount(x, y, power);
        changed.add(cellKey(x, y));
        // Five electricity cells and one steam cell are placed around the new spark when free
        // space allows.
        spawnProduct(chunks, x, y, x, y, new Product(Material.ELECTRICITY, 5, Anchor.SELF), changed);
        spawnProduct(chunks, x, y, x, y, new Product(Material.STEAM, 1, Anchor.SELF), changed);
        return true;
    }

    /**
     * There are two qualifying cases: a WATER cell next to any powder, or a powder cell next to
     * WATER. Either case also needs an ELECTRICITY neighbour, and it then becomes a weak spark
     * with a charge of 3 and two extra electricity cells.
     */
    public boolean conductSpark(ChunkManager chunks, int x, int y, Material m, LongKeySet changed) {
        if (!((m == Material.WATER && hasVolatileNeighbor(chunks, x, y))
                || (m.isPowder() && hasNeighbor(chunks, x, y, Material.WATER)))) {
            return false;
        }
        if (!hasElectricNeighbor(chunks, x, y)) {
            return false;
        }
        int roll = Math.floorMod(Hash.hashCell(chunks.seed, chunks.tick.get(), x, y, x, y, m.id, Material.ELECTRICITY.id, 19729), PERMILLE_MAX);
        if (roll >= 420) {
            return false;
        }
        chunks.setTile(x, y, Material.ELECTRICITY.id);
        chunks.setCount(x, y, 3);
        changed.add(cellKey(x, y));
        spawnProduct(chunks, x, y, x, y, new Product(Material.ELECTRICITY, 2, Anchor.SELF), changed);
        return true;
    }

    /**
     * Gasoline next to FIRE, LAVA or ELECTRICITY turns into FIRE at 780 permille, spawning five
     * fire and three smoke cells around itself.
     */
    public boolean gasolineIgnite(ChunkManager chunks, int x, int y, Material m, LongKeySet changed) {
        if (m != Material.GASOLINE) {
            return false;
        }
        Material flame = findIgniter(chunks, x, y);
        if (flame == null) {
            return false;
        }
        int roll = Math.floorMod(Hash.hashCell(chunks.seed, chunks.tick.get(), x, y, x, y, m.id, flame.id, 61861), PERMILLE_MAX);
        if (roll >= 780) {
            return false;
        }
        chunks.setTile(x, y, Material.FIRE.id);
        changed.add(cellKey(x, y));
        spawnProduct(chunks, x, y, x, y, new Product(Material.FIRE, FLAME_LIMIT - 1, Anchor.SELF), changed);
        spawnProduct(chunks, x, y, x, y, new Product(Material.SMOKE, SMOKE_PUFFS + 1, Anchor.SELF), changed);
        return true;
    }

    /**
     * Unlike gasoline, an oil cell is not replaced with fire here. It gets a count of 1, which
     * starts updateCell's burn counter on later ticks, and fire and smoke are spawned around it.
     * Thresholds are 720 for napalm gel, 560 for heavy oil and 640 for oil.
     */
    public boolean oilIgnite(ChunkManager chunks, int x, int y, Material m, LongKeySet changed) {
        if (!(m == Material.OIL || m == Material.HEAVY_OIL || m == Material.NAPALM_GEL)) {
            return false;
        }
        Material flame = findIgniter(chunks, x, y);
        if (flame == null) {
            return false;
        }
        int threshold = m == Material.NAPALM_GEL ? 720 : m == Material.HEAVY_OIL ? 560 : 640;
        int roll = Math.floorMod(Hash.hashCell(chunks.seed, chunks.tick.get(), x, y, x, y, m.id, flame.id, 287), PERMILLE_MAX);
        if (roll >= threshold) {
            return false;
        }
        chunks.setCount(x, y, 1);
        Material convert = m;
        chunks.setTile(x, y, convert.id);
        changed.add(cellKey(x, y));
        // Napalm gel spawns four fire cells and three smoke cells; oil and heavy oil spawn three
        // fire cells and two smoke cells.
        int fireCount = m == Material.NAPALM_GEL ? FLAME_LIMIT - 2 : FLAME_LIMIT - 3;
        int smokeCount = m == Material.NAPALM_GEL ? SMOKE_PUFFS + 1 : SMOKE_PUFFS;
        spawnProduct(chunks, x, y, x, y, new Product(Material.FIRE, fireCount, Anchor.SELF), changed);
        spawnProduct(chunks, x, y, x, y, new Product(Material.SMOKE, smokeCount, Anchor.SELF), changed);
        return true;
    }

    /**
     * When the ignite roll misses, a fuel next to an igniter can instead turn into PROPANE gas.
     * Electricity as the igniter lowers every threshold. For example, gasoline is 520 next to fire
     * but 340 next to electricity.
     */
    public boolean fuelVaporize(ChunkManager chunks, int x, int y, Material m, LongKeySet changed) {
        if (!(m == Material.GASOLINE || m == Material.OIL || m == Material.HEAVY_OIL || m == Material.NAPALM_GEL)) {
            return false;
        }
        Material flame = findIgniter(chunks, x, y);
        if (flame == null) {
            return false;
        }
        int threshold;
        if (m == Material.GASOLINE) {
            threshold = flame == Material.ELECTRICITY ? 340 : 520;
        } else if (m == Material.NAPALM_GEL) {
            threshold = flame == Material.ELECTRICITY ? 260 : 430;
        } else if (m == Material.HEAVY_OIL) {
            threshold = flame == Material.ELECTRICITY ? 180 : 300;
        } else {
            threshold = flame == Material.ELECTRICITY ? 200 : 330;
        }
        threshold = clampPermille(threshold);
        int roll = Math.floorMod(Hash.hashCell(chunks.seed, chunks.tick.get(), x, y, x, y, m.id, flame.id, 61863), PERMILLE_MAX);
        if (roll >= threshold) {
            return false;
        }
        chunks.setTile(x, y, Material.PROPANE.id);
        changed.add(cellKey(x, y));
        // Extra propane cells scale with volatility: 3 for gasoline, 2 for napalm gel and 1 for
        // the oils. Because the cell itself also becomes propane, gasoline yields up to four
        // propane cells in total.
        int propaneAmount = m == Material.GASOLINE ? 3 : (m == Material.NAPALM_GEL ? 2 : 1);
        spawnProduct(chunks, x, y, x, y, new Product(Material.PROPANE, propaneAmount, Anchor.SELF), changed);
        spawnProduct(chunks, x, y, x, y, new Product(Material.SMOKE, 1, Anchor.SELF), changed);
        return true;
    }

    /**
     * The touching WATER cell freezes to ICE at 260 permille. If the current cell is the cryo
     * fluid, it also turns into WATER; if the current cell is the water, it stays water and the
     * cryo neighbour freezes instead.
     */
    public boolean freezeWater(ChunkManager chunks, int x, int y, Material m, LongKeySet changed) {
        if (m != Material.CRYO_FLUID && m != Material.WATER) {
            return false;
        }
        for (int i = 0; i < ORTHO_DX.length; i++) {
            int nx = x + ORTHO_DX[i];
            int ny = y + ORTHO_DY[i];
            Material neighbor = Material.fromId(chunks.getTile(nx, ny));
            boolean pair = (m == Material.CRYO_FLUID && neighbor == Material.WATER)
                    || (m == Material.WATER && neighbor == Material.CRYO_FLUID);
            if (!pair) {
                continue;
            }
            int roll = Math.floorMod(Hash.hashCell(chunks.seed, chunks.tick.get(), x, y, nx, ny, m.id, neighbor.id, 52761), PERMILLE_MAX);
            if (roll >= 260) {
                continue;
            }
            chunks.setTile(nx, ny, Material.ICE.id);
            changed.add(cellKey(nx, ny));
            if (m == Material.CRYO_FLUID) {
                chunks.setTile(x, y, Material.WATER.id);
                changed.add(cellKey(x, y));
            }
            // One steam cell is always anchored on the neighbour cell, which is the cell that
            // froze in both cases.
            spawnProduct(chunks, x, y, nx, ny, new Product(Material.STEAM, 1, Anchor.NEIGHBOR), changed);
            return true;
        }
        return false;
    }

    /**
     * The result is the first FIRE, LAVA or ELECTRICITY neighbour in ORTHO order, or null when
     * none touches the cell. The returned material feeds both the hash and, in fuelVaporize, the
     * threshold choice.
     */
    private static Material findIgniter(ChunkManager chunks, int x, int y) {
        for (int i = 0; i < ORTHO_DX.length; i++) {
            int nx = x + ORTHO_DX[i];
            int ny = y + ORTHO_DY[i];
            Material neighbor = Material.fromId(chunks.getTile(nx, ny));
            if (neighbor == Material.FIRE || neighbor == Material.LAVA || neighbor == Material.ELECTRICITY) {
                return neighbor;
            }
        }
        return null;
    }

    private static boolean isOil(Material m) {
        return m == Material.OIL || m == Material.HEAVY_OIL
                || m == Material.GASOLINE || m == Material.NAPALM_GEL;
    }

    /**
     * A conducting liquid, acid or ore next to electricity can become electricity itself. The
     * first check excludes materials that must not be turned into sparks, and chanceFor supplies
     * the permille per material group.
     */
    public boolean conductorSpark(ChunkManager chunks, int x, int y, Material m, LongKeySet changed) {
        if (m == Material.EMPTY || m == Material.ELECTRICITY || m == Material.FIRE
                || m == Material.LAVA || m == Material.BEDROCK) {
            return false;
        }
        if (!isReactive(m)) {
            return false;
        }
        if (!hasElectricNeighbor(chunks, x, y)) {
            return false;
        }
        int threshold = chanceFor(m);
        if (threshold <= 0) {
            return false;
        }
        long hash = Hash.hashCell(chunks.seed, chunks.tick.get(), x, y, x, y, m.id, Material.ELECTRICITY.id, 42179);
        int roll = Math.floorMod(hash, PERMILLE_MAX);
        if (roll >= threshold) {
            return false;
        }
        // Upper hash bits reduced modulo 5 give a charge from 2 to 6, independent of the low bits
        // used for the roll.
        int energy = 2 + (Math.floorMod(hash >>> 17, Math.max(1, 5)));
        chunks.setTile(x, y, Material.ELECTRICITY.id);
        chunks.setCount(x, y, energy);
        changed.add(cellKey(x, y));
        // A flammable material that turns into a spark also throws one fire cell into its ring.
        if (m.flammability > 0) {
            spawnProduct(chunks, x, y, x, y, new Product(Material.FIRE, 1, Anchor.SELF), changed);
        }
        return true;
    }

    /**
     * A rock cell touching both heat (FIRE or LAVA) and cold or water (WATER, ICE, PACK_ICE, SNOW
     * or CRYO_FLUID) cracks into a weaker material and releases one steam cell. Both neighbour
     * kinds must be present at once.
     */
    public boolean acidErode(ChunkManager chunks, int x, int y, Material m, LongKeySet changed) {
        if (!isRock(m)) {
            return false;
        }
        Material flame = findFlame(chunks, x, y);
        if (flame == null) {
            return false;
        }
        Material water = findWaterNeighbor(chunks, x, y);
        if (water == null) {
            return false;
        }
        Material product = erodedProduct(m);
        // erodedProduct returns a different material for every rock in isRock, so this check only
        // stops a material that maps to itself.
        if (product == null || product == m) {
            return false;
        }
        int limit = erosionLimit(m, flame, water);
        if (limit <= 0) {
            return false;
        }
        // Both neighbour ids packed into one hash input
        int neighbors = ((flame.id & 0xFFFF) << 16) | (water.id & 0xFFFF);
        // The packed value takes the place of the single neighbour id, so any change of heat
        // source or water type changes the roll. For example, with heat id 5 and water id 9, the
        // packed value is 0x00050009.
        int roll = Math.floorMod(Hash.hashCell(chunks.seed, chunks.tick.get(), x, y, x, y, m.id, neighbors, 31377), PERMILLE_MAX);
        if (roll >= limit) {
            return false;
        }
        chunks.setTile(x, y, product.id);
        changed.add(cellKey(x, y));
        spawnProduct(chunks, x, y, x, y, new Product(Material.STEAM, 1, Anchor.SELF), changed);
        return true;
    }

    /**
     * Electricity is not counted here, unlike findIgniter, so acidErode needs real heat.
     */
    private static Material findFlame(ChunkManager chunks, int x, int y) {
        for (int i = 0; i < ORTHO_DX.length; i++) {
            int nx = x + ORTHO_DX[i];
            int ny = y + ORTHO_DY[i];
            Material neighbor = Material.fromId(chunks.getTile(nx, ny));
            if (neighbor == Material.FIRE || neighbor == Material.LAVA) {
                return neighbor;
            }
        }
        return null;
    }

    /**
     * The first cold or wet neighbour in ORTHO order is returned. Its kind later decides the
     * erosion bonus in erosionLimit.
     */
    private static Material findWaterNeighbor(ChunkManager chunks, int x, int y) {
        for (int i = 0; i < ORTHO_DX.length; i++) {
            int nx = x + ORTHO_DX[i];
            int ny = y + ORTHO_DY[i];
            Material neighbor = Material.fromId(chunks.getTile(nx, ny));
            if (neighbor == Material.WATER || neighbor == Material.ICE || neighbor == Material.PACK_ICE
                    || neighbor == Material.SNOW || neighbor == Material.CRYO_FLUID) {
                return neighbor;
            }
        }
        return null;
    }

    private static boolean isRock(Material m) {
        if (m == null) {
            return false;
        }
        return m == Material.STONE || m == Material.NATURAL_STONE || m == Material.ROCK
                || m == Material.BASALT || m == Material.GRANITE || m == Material.SLATE
                || m == Material.LIMESTONE || m == Material.SANDSTONE || m == Material.BRICK
                || m == Material.CONCRETE || m == Material.OBSIDIAN;
    }

    /**
     * Limestone and sandstone crumble to SAND, obsidian to ROCK, and every other rock to GRAVEL.
     */
    private static Material erodedProduct(Material m) {
        if (m == Material.LIMESTONE || m == Material.SANDSTONE) {
            return Material.SAND;
        }
        if (m == Material.OBSIDIAN) {
            return Material.ROCK;
        }
        return Material.GRAVEL;
    }

    /**
     * The limit starts with a base by rock hardness, adds 90 for lava or 45 for fire, then adds
     * 120 for cryo fluid, 70 for ice or snow, or 30 for water. For example, granite with lava and
     * cryo fluid gives 145 + 90 + 120 = 355 permille, and limestone with fire and water gives 235
     * + 45 + 30 = 310.
     */
    private int erosionLimit(Material m, Material a, Material b) {
        int base;
        if (m == Material.OBSIDIAN) {
            base = 95;
        } else if (m == Material.BASALT || m == Material.GRANITE) {
            base = 145;
        } else if (m == Material.LIMESTONE || m == Material.SANDSTONE
                || m == Material.BRICK || m == Material.CONCRETE) {
            base = 235;
        } else {
            base = 180;
        }
        if (a == Material.LAVA) {
            base += 90;
        } else {
            base += 45;
        }
        if (b == Material.CRYO_FLUID) {
            base += 120;
        } else if (b == Material.ICE || b == Material.PACK_ICE || b == Material.SNOW) {
            base += 70;
        } else {
            base += 30;
        }
        return clampPermille(base);
    }

    /**
     * This only tests whether an ELECTRICITY tile is present; the neighbour's stored charge is not
     * read.
     */
    private static boolean hasElectricNeighbor(ChunkManager chunks, int x, int y) {
        for (int i = 0; i < ORTHO_DX.length; i++) {
            int nx = x + ORTHO_DX[i];
            int ny = y + ORTHO_DY[i];
            if (Material.fromId(chunks.getTile(nx, ny)) == Material.ELECTRICITY) {
                return true;
            }
        }
        return false;
    }

    /**
     * Liquids, the three acids and the materials listed in isOre qualify. conductorSpark only
     * sparks a material that passes this test and also gets a positive chanceFor value.
     */
    private boolean isReactive(Material m) {
        if (m == null) {
            return false;
        }
        if (m == Material.WATER || m == Material.BLOOD || m == Material.OIL
                || m == Material.HEAVY_OIL || m == Material.NAPALM_GEL
                || m == Material.GASOLINE || m == Material.ELECTROLYTE
                || m == Material.LYE) {
            return true;
        }
        if (m == Material.ACID || m == Material.STRONG_ACID || m == Material.WEAK_ACID) {
            return true;
        }
        return isOre(m);
    }

    /**
     * Sparking chance by group: ELECTROLYTE 760, LYE 620, OIL and GASOLINE 560, HEAVY_OIL and
     * NAPALM_GEL 520, WATER and BLOOD 420, acids 380, ores 320. Anything else returns 0, which
     * conductorSpark treats as no reaction.
     */
    private int chanceFor(Material m) {
        if (m == Material.WATER || m == Material.BLOOD) {
            return 420;
        }
        if (m == Material.ELECTROLYTE) {
            return 760;
        }
        if (m == Material.LYE) {
            return 620;
        }
        if (m == Material.OIL || m == Material.GASOLINE) {
            return 560;
        }
        if (m == Material.HEAVY_OIL || m == Material.NAPALM_GEL) {
            return 520;
        }
        if (m == Material.ACID || m == Material.STRONG_ACID || m == Material.WEAK_ACID) {
            return 380;
        }
        if (isOre(m)) {
            return 320;
        }
        return 0;
    }

    /**
     * Besides the ores, this set also holds STEEL and both crystals. They share the ore chance in
     * chanceFor and the strong-acid propane roll in acidAttack.
     */
    private static boolean isOre(Material m) {
        return m == Material.COPPER_ORE || m == Material.IRON_ORE
                || m == Material.GOLD_ORE || m == Material.SILVER_ORE
                || m == Material.LEAD_ORE || m == Material.URANIUM_ORE
                || m == Material.TIN_ORE || m == Material.BAUXIT
                || m == Material.NICKEL_ORE || m == Material.COBALT_ORE
                || m == Material.TITANIUM_ORE || m == Material.PLATINUM_ORE
                || m == Material.STEEL || m == Material.CRYSTAL
                || m == Material.LUMEN_CRYSTAL;
    }

    /**
     * Returns true only for a rule that would turn a flammable material with a positive ignition
     * temperature (not fire or lava itself) into FIRE when it touches fire or lava. react skips
     * such rules, so the per-wood rules from addDefaultRules apply only to wood whose flammability
     * or ignition temperature is not positive.
     */
    public static boolean fireCanSpread(Material prev, Reaction rule) {
        if (prev == null || rule == null) {
            return false;
        }
        if (prev.flammability <= 0 || prev.ignitionTemp <= 0) {
            return false;
        }
        if (prev == Material.FIRE || prev == Material.LAVA) {
            return false;
        }
        if (rule.selfResult != Material.FIRE) {
            return false;
        }
        return rule.neighbors.contains(Material.FIRE) || rule.neighbors.contains(Material.LAVA);
    }

    /**
     * Acids erode adjacent solid or powder cells and are diluted by the work done.
     */
    public boolean acidAttack(ChunkManager chunks, int x, int y, Material m, LongKeySet changed) {
        // Only acids act here. Each acid cell erodes at most one neighbour, or two when corrosion
        // is 65 or more, and afterwards is diluted once by the total hardness it spent.
        if (!m.isAcid()) {
            return false;
        }
        int ignition = m.corrosion >= 65 ? 2 : 1; // highly corrosive acids erode up to two neighbours
        int applied = 0;
        int degradationSpend = 0;
        boolean acted = false;
        // The loop stops after the allowed number of erosions, so the later neighbours in ORTHO
        // order are not touched on that tick.
        for (int i = 0; i < ORTHO_DX.length && applied < ignition; i++) {
            int nx = x + ORTHO_DX[i];
            int ny = y + ORTHO_DY[i];
            if (chunks.getBackground(nx, ny) != Material.EMPTY.id) {
                continue;
            }
            Material neighbor = Material.fromId(chunks.getTile(nx, ny));
            if (!isErodible(neighbor)) {
                continue;
            }
            // burnSteps is the acid's corrosion minus the target's dispersion. A target whose
            // dispersion is at least the acid's corrosion cannot be eroded at all.
            int burnSteps = Math.max(0, m.corrosion - neighbor.dispersion);
            if (burnSteps <= 0) {
                continue;
            }
            if (!canErode(chunks, x, y, nx, ny, m, neighbor)) {
                continue;
            }
            short old = neighbor.id;
            short eroded = erodedMaterialId(neighbor, burnSteps);
            // Steel, obsidian and ores below their burnSteps threshold map to themselves, so they
            // are skipped without using up acid or counting toward the erosion limit.
            if (eroded == old) {
                continue;
            }
            degradationSpend += hardnessSteps(neighbor);
            chunks.setTile(nx, ny, eroded);
            changed.add(cellKey(nx, ny));
            applied++;
            acted = true;
            // Strong acid on an ore-set material may also release one propane cell around the
            // target, with chance 240 + 10 per burn step. For example, a margin of 20 gives 440
            // permille.
            if (m == Material.STRONG_ACID && isOre(neighbor)) {
                int bedrock = 240 + Math.max(0, m.corrosion - neighbor.dispersion) * 10;
                int roll = Math.floorMod(Hash.hashCell(chunks.seed, chunks.tick.get(), x, y, nx, ny, m.id, neighbor.id, 45067), PERMILLE_MAX);
                if (roll < clampPermille(bedrock)) {
                    spawnProduct(chunks, x, y, nx, ny, new Product(Material.PROPANE, 1, Anchor.NEIGHBOR), changed);
                }
            }
            // The smoke chance is 140 + 8 per burn step. For example, a margin of 20 gives 300
            // permille of one smoke cell around the eroded cell.
            int vapor = 140 + (m.corrosion - neighbor.dispersion) * 8;
            int roll = Math.floorMod(Hash.hashCell(chunks.seed, chunks.tick.get(), x, y, nx, ny, m.id, neighbor.id, 42525), PERMILLE_MAX);
            if (roll < clampPermille(vapor)) {
                spawnProduct(chunks, x, y, nx, ny, new Product(Material.SMOKE, 1, Anchor.NEIGHBOR), changed);
            }
        }
        if (!acted) {
            return false;
        }
        // The spent hardness from up to two erosions is summed before diluting. For example,
        // STRONG_ACID that spent 6 drops two steps, to WEAK_ACID.
        Material weakened = weakenAcid(m, degradationSpend);
        chunks.setTile(x, y, weakened.id);
        changed.add(cellKey(x, y));
        return true;
    }

    private static int hardnessSteps(Material m) {
        // Acid used up on a cell grows with the cell's resistance
        int resistance = 1 + m.dispersion / 20;
        // Limestone costs one step less than its dispersion alone would give, but never below 1.
        // The result always lies between 1 and 6; for example, dispersion 45 gives 1 + 2 = 3.
        if (m == Material.LIMESTONE) {
            resistance = Math.max(1, resistance - 1);
        }
        return Math.max(1, Math.min(6, resistance));
    }

    /**
     * spent is converted into dilution steps: WEAK_ACID needs at least 2 for one step, ACID gets
     * spent/2 and any other acid gets spent/3. The loop then walks STRONG_ACID, ACID, WEAK_ACID,
     * WATER and EMPTY one step each. For example, ACID with spent 5 takes 2 steps and becomes
     * WATER.
     */
    private static Material weakenAcid(Material acid, int spent) {
        if (spent <= 0) {
            return acid;
        }
        int dilution;
        if (acid == Material.WEAK_ACID) {
            dilution = spent >= 2 ? 1 : 0;
        } else if (acid == Material.ACID) {
            dilution = spent / 2;
        } else {
            dilution = spent / 3;
        }
        if (dilution <= 0) {
            return acid;
        }
        Material current = acid;
        for (int i = 0; i < dilution; i++) {
            if (current == Material.STRONG_ACID) {
                current = Material.ACID;
            } else if (current == Material.ACID) {
                current = Material.WEAK_ACID;
            } else if (current == Material.WEAK_ACID) {
                current = Material.WATER;
            } else if (current == Material.WATER) {
                current = Material.EMPTY;
            } else {
                // A material outside that chain stops the walk and is returned as it is after the
                // steps already taken.
                break;
            }
        }
        return current;
    }

    /**
     * Only solids and powders can be eroded. Empty cells, bedrock, other acids, lava and fire are
     * excluded before the material type is checked.
     */
    private static boolean isErodible(Material m) {
        if (m == Material.EMPTY || m == Material.BEDROCK) {
            return false;
        }
        if (m.isAcid()) {
            return false;
        }
        if (m == Material.LAVA || m == Material.FIRE) {
            return false;
        }
        return m.isSolid() || m.isPowder();
    }

    /**
     * A larger margin raises the chance by 12 permille per point, starting from 90. For example, a
     * margin of 20 gives 90 + 240 = 330 permille, and a margin of 76 or more is clamped to 1000.
     */
    private boolean canErode(ChunkManager chunks, int x, int y, int nx, int ny, Material acid, Material target) {
        int margin = acid.corrosion - target.dispersion;
        int pressure = clampPermille(90 + (margin * 12));
        int roll = Math.floorMod(Hash.hashCell(chunks.seed, chunks.tick.get(), x, y, nx, ny, acid.id, target.id, 51729), PERMILLE_MAX);
        return roll < pressure;
    }

    /**
     * Steel needs at least 36 burn steps, obsidian 30 and ores 24 before they turn to GRAVEL;
     * below that the same id comes back. SULFUR turns into SMOKE, and any material not listed here
     * simply disappears as EMPTY.
     */
    private static short erodedMaterialId(Material neighbor, int burnSteps) {
        if (neighbor == Material.LIMESTONE) {
            return Material.SAND.id;
        }
        if (neighbor == Material.SANDSTONE) {
            return Material.SAND.id;
        }
        if (neighbor == Material.BRICK || neighbor == Material.STONE || neighbor == Material.ROCK
                || neighbor == Material.NATURAL_STONE || neighbor == Material.BASALT
                || neighbor == Material.GRANITE || neighbor == Material.SLATE
                || neighbor == Material.CONCRETE) {
            return Material.GRAVEL.id;
        }
        if (neighbor == Material.STEEL) {
            return burnSteps >= 36 ? Material.GRAVEL.id : Material.STEEL.id;
        }
        if (neighbor == Material.OBSIDIAN) {
            return burnSteps >= 30 ? Material.GRAVEL.id : Material.OBSIDIAN.id;
        }
        if (neighbor == Material.COPPER_ORE || neighbor == Material.IRON_ORE
                || neighbor == Material.GOLD_ORE || neighbor == Material.SILVER_ORE
                || neighbor == Material.LEAD_ORE || neighbor == Material.URANIUM_ORE
                || neighbor == Material.TIN_ORE || neighbor == Material.BAUXIT
                || neighbor == Material.NICKEL_ORE || neighbor == Material.COBALT_ORE
                || neighbor == Material.TITANIUM_ORE || neighbor == Material.PLATINUM_ORE) {
            return burnSteps >= 24 ? Material.GRAVEL.id : neighbor.id;
        }
        if (neighbor == Material.SULFUR) {
            return Material.SMOKE.id;
        }
        return Material.EMPTY.id;
    }

    /**
     * This is a staged ignition that uses ChunkManager's per-cell count as accumulated heat. The
     * first contact with fire or lava, if the roll passes, starts the count at 1. Each later call
     * adds 1 whether or not fire still touches the cell. When the count reaches the material's
     * ignition temperature, the cell becomes FIRE with two smoke cells.
     */
    public boolean updateCell(ChunkManager chunks, int x, int y, Material m, LongKeySet changed) {
        // Each of the four early exits clears a leftover count, so a cell that stops being
        // combustible does not keep counting toward ignition.
        if (m.flammability <= 0f) {
            if (chunks.hasCount(x, y)) {
                chunks.clearCount(x, y);
            }
            return false;
        }
        // Gases are excluded, except PROPANE, which takes the burst path below.
        if (m.isGas() && m != Material.PROPANE) {
            if (chunks.hasCount(x, y)) {
                chunks.clearCount(x, y);
            }
            return false;
        }
        if (m.isLiquid() && m.ignitionTemp <= 0) {
            if (chunks.hasCount(x, y)) {
                chunks.clearCount(x, y);
            }
            return false;
        }
        if (m == Material.FIRE || m == Material.LAVA) {
            if (chunks.hasCount(x, y)) {
                chunks.clearCount(x, y);
            }
            return false;
        }

        boolean hasCount = chunks.hasCount(x, y);
        Material flame = findFireNeighbor(chunks, x, y);
        if (!hasCount && flame == null) {
            return false;
        }
        // Without a count, the cell needs a fire or lava neighbour and a passed canReact roll to
        // start heating.
        if (!hasCount) {
            if (!canReact(chunks, x, y, x, y, m, flame)) {
                return false;
            }
            // Propane does not count up: on first contact it turns into fire and fills its whole
            // ring with fire and smoke in one step.
            if (m == Material.PROPANE) {
                burst(chunks, x, y, changed);
                return true;
            }
            chunks.setCount(x, y, one());
            chunks.setTile(x, y, m.id);
            maybeIgnite(chunks, x, y, m, changed);
            changed.add(cellKey(x, y));
            return true;
        }
        chunks.getCount(x, y);
        // For example, with ignitionTemp 3: first contact stores 1, the next call computes 2 and
        // stores it, and the call after computes 3 and ignites. An ignitionTemp of 0 or less is
        // treated as 1, so the first counted call ignites.
        int energy = chunks.getCount(x, y) + 1;
        int threshold = Math.max(1, m.ignitionTemp);
        if (energy >= threshold) {
            chunks.clearCount(x, y);
            chunks.setTile(x, y, Material.FIRE.id);
            spawnProduct(chunks, x, y, x, y, new Product(Material.SMOKE, SMOKE_PUFFS, Anchor.SELF), changed);
            changed.add(cellKey(x, y));
            return true;
        }
        // While below the threshold, the cell keeps its material but may throw off a fire cell
        // through maybeIgnite.
        chunks.setCount(x, y, energy);
        chunks.setTile(x, y, m.id);
        maybeIgnite(chunks, x, y, m, changed);
        changed.add(cellKey(x, y));
        return true;
    }

    /**
     * This uses only FIRE and LAVA, not electricity. The neighbour it finds decides the lava bonus
     * in canReact.
     */
    private Material findFireNeighbor(ChunkManager chunks, int x, int y) {
        for (int i = 0; i < ORTHO_DX.length; i++) {
            int nx = x + ORTHO_DX[i];
            int ny = y + ORTHO_DY[i];
            Material neighbor = Material.fromId(chunks.getTile(nx, ny));
            if (isFireLike(neighbor)) {
                return neighbor;
            }
        }
        return null;
    }

    private static boolean hasNeighbor(ChunkManager chunks, int x, int y, Material target) {
        for (int i = 0; i < ORTHO_DX.length; i++) {
            int nx = x + ORTHO_DX[i];
            int ny = y + ORTHO_DY[i];
            if (Material.fromId(chunks.getTile(nx, ny)) == target) {
                return true;
            }
        }
        return false;
    }

    /**
     * Any powder neighbour qualifies; conductSpark uses this to let water next to powder carry a
     * spark.
     */
    private static boolean hasVolatileNeighbor(ChunkManager chunks, int x, int y) {
        for (int i = 0; i < ORTHO_DX.length; i++) {
            int nx = x + ORTHO_DX[i];
            int ny = y + ORTHO_DY[i];
            Material neighbor = Material.fromId(chunks.getTile(nx, ny));
            if (neighbor.isPowder()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The chance is burnEnergy times 220 permille, so burnEnergy 1.5 gives 330. The hash uses (x,
     * y + 1) as the partner coordinates, which separates it from other single-cell rolls at (x,
     * y).
     */
    private void maybeIgnite(ChunkManager chunks, int x, int y, Material m, LongKeySet changed) {
        int chance = clampPermille((int) (m.burnEnergy * 220f));
        int roll = Math.floorMod(Hash.hashCell(chunks.seed, chunks.tick.get(), x, y, x, y + 1, m.id, Material.FIRE.id, 7331), PERMILLE_MAX);
        if (roll >= chance) {
            return;
        }
        spawnProduct(chunks, x, y, x, y, new Product(Material.FIRE, 1, Anchor.SELF), changed);
    }

    private static boolean isFireLike(Material m) {
        return m == Material.FIRE || m == Material.LAVA;
    }

    /**
     * The count is cleared, the cell becomes FIRE, and up to eight fire and three smoke cells are
     * placed. Fire is placed first, so it fills the free ring cells before any smoke can.
     */
    private void burst(ChunkManager chunks, int x, int y, LongKeySet changed) {
        chunks.clearCount(x, y);
        chunks.setTile(x, y, Material.FIRE.id);
        changed.add(cellKey(x, y));
        spawnProduct(chunks, x, y, x, y, new Product(Material.FIRE, RING_OFFSETS.length, Anchor.SELF), changed);
        spawnProduct(chunks, x, y, x, y, new Product(Material.SMOKE, SMOKE_PUFFS + 1, Anchor.SELF), changed);
    }

    private boolean canReact(ChunkManager chunks, int x, int y, int nx, int ny, Material prev, Material flame) {
        // The chance is flammability times 220, plus 120 when the heat is lava, then clamped. For
        // example, flammability 2.0 gives 440 next to fire and 560 next to lava; a flammability
        // below about 0.005 truncates to 0 and never reacts.
        int chance = clampPermille((int) (prev.flammability * 220f) + (flame == Material.LAVA ? 120 : 0));
        if (chance <= 0) {
            return false;
        }
        int roll = Math.floorMod(Hash.hashCell(chunks.seed, chunks.tick.get(), x, y, nx, ny, prev.id, flame.id, 991), PERMILLE_MAX);
        return roll < chance;
    }

    private boolean canReactRule(ChunkManager chunks, int x, int y, Material m) {
        return true;
    }

    private static int one() {
        return 1;
    }

    /**
     * Loads rules from the file, or adds the defaults to the existing list if that fails.
     */
    private void ensureRules() {
        if (loadRulesFromFile()) {
            return;
        }
        addDefaultRules();
    }

    /**
     * Returns false, so that the caller adds defaults, when the libGDX file module is absent, the
     * file is missing, it has no "rules" key, no entry parses, or any exception occurs. Rules that
     * fail to parse are dropped one by one without stopping the load.
     */
    private boolean loadRulesFromFile() {
        try {
            if (Gdx.files == null) {
                return false;
            }
            FileHandle handle = Gdx.files.internal(RULES_PATH);
            if (handle == null || !handle.exists()) {
                return false;
            }
            JsonReader reader = new JsonReader();
            JsonValue root = reader.parse(handle);
            JsonValue rulesArray = root.get("rules");
            if (rulesArray == null) {
                return false;
            }
            for (JsonValue child = rulesArray.child; child != null; child = child.next) {
                Reaction parsed = parseRule(child);
                if (parsed != null) {
                    rules.add(parsed);
                }
            }
            return !rules.isEmpty();
        } catch (Exception ignore) {
            return false;
        }
    }

    /**
     * A rule needs a known actor and at least one recognised neighbour trigger, or it is dropped.
     * Both results may be absent, leaving those cells unchanged. A missing chance means 1000,
     * which always fires, and out-of-range values are clamped to 0..1000.
     */
    private Reaction parseRule(JsonValue value) {
        Material actor = parseMaterial(value.getString("actor", null));
        if (actor == null) {
            return null;
        }
        JsonValue neighborsValue = value.get("neighborTriggers");
        if (neighborsValue == null || neighborsValue.size == 0) {
            return null;
        }
        EnumSet<Material> neighbors = EnumSet.noneOf(Material.class);
        for (JsonValue child = neighborsValue.child; child != null; child = child.next) {
            Material m = parseMaterial(child.asString());
            if (m != null) {
                neighbors.add(m);
            }
        }
        if (neighbors.isEmpty()) {
            return null;
        }
        Material selfResult = parseMaterial(value.getString("selfResult", null));
        Material neighborResult = parseMaterial(value.getString("neighborResult", null));
        boolean requiresBack = value.getBoolean("requiresNeighborBackEmpty", false);
        int chance = clampPermille(value.getInt("chancePermille", 1000));
        List<Product> products = parseProducts(value.get("products"));
        return new Reaction(actor, neighbors, selfResult, neighborResult, requiresBack, products, chance);
    }

    /**
     * Entries without a recognised material are dropped. The count is at least 1, and an unknown
     * or missing anchor falls back to SELF.
     */
    private List<Product> parseProducts(JsonValue value) {
        List<Product> out = new ArrayList<>();
        if (value == null || value.size == 0) {
            return out;
        }
        for (JsonValue child = value.child; child != null; child = child.next) {
            Material material = parseMaterial(child.getString("material", null));
            if (material == null) {
                continue;
            }
            int count = Math.max(1, child.getInt("count", 1));
            Anchor anchor = parseAnchor(child.getString("anchor", Anchor.SELF.name()));
            out.add(new Product(material, count, anchor));
        }
        return out;
    }

    /**
     * Anchor names are matched after trimming and upper-casing, so "neighbor" and " Self " are
     * both accepted.
     */
    private static Anchor parseAnchor(String value) {
        if (value == null) {
            return Anchor.SELF;
        }
        try {
            return Anchor.valueOf(value.trim().toUpperCase());
        } catch (IllegalArgumentException ignore) {
            return Anchor.SELF;
        }
    }

    /**
     * Names are matched case-insensitively against Material constants, and the alias "GAS" maps to
     * SMOKE. Null, blank or unknown names return null, which the callers treat as absent.
     */
    private static Material parseMaterial(String value) {
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        String key = value.trim().toUpperCase();
        if ("GAS".equals(key)) {
            return Material.SMOKE;
        }
        try {
            return Material.valueOf(key);
        } catch (IllegalArgumentException ignore) {
            return null;
        }
    }

    private static int clampPermille(int value) {
        if (value < 0) return 0;
        if (value > PERMILLE_MAX) return PERMILLE_MAX;
        return value;
    }

    /**
     * The defaults are: lava meeting water becomes obsidian and the water steam (only with an
     * empty background behind the water); snow melts next to water at 180 permille; snow and both
     * ices melt next to fire or lava; water freezes against ice at 10 permille; and every wood
     * material burns into fire with smoke.
     */
    private void addDefaultRules() {
        rules.add(new Reaction(Material.LAVA, EnumSet.of(Material.WATER), Material.OBSIDIAN, Material.STEAM, true, List.of(), PERMILLE_MAX));
        rules.add(new Reaction(Material.SNOW, EnumSet.of(Material.WATER), Material.WATER, null, false, List.of(), 180));
        rules.add(new Reaction(Material.SNOW, EnumSet.of(Material.LAVA, Material.FIRE), Material.WATER, null, false, List.of(), PERMILLE_MAX));
        rules.add(new Reaction(Material.ICE, EnumSet.of(Material.LAVA, Material.FIRE), Material.WATER, null, false, List.of(), PERMILLE_MAX));
        rules.add(new Reaction(Material.PACK_ICE, EnumSet.of(Material.LAVA, Material.FIRE), Material.WATER, null, false, List.of(), PERMILLE_MAX));
        rules.add(new Reaction(Material.WATER, EnumSet.of(Material.ICE, Material.PACK_ICE), Material.ICE, null, false, List.of(), 10));
        for (Material m : Material.values()) {
            if (m.isWood()) {
                rules.add(new Reaction(m, EnumSet.of(Material.FIRE, Material.LAVA), Material.FIRE, null, false, List.of(new Product(Material.SMOKE, SMOKE_PUFFS, Anchor.SELF)), PERMILLE_MAX));
            }
        }
    }

    /**
     * A chance of 1000 or more returns before hashing. Otherwise the roll mixes in the actor and
     * both result ids, using -1 for an absent result, so two rules with the same actor but
     * different results roll independently.
     */
    public static boolean rollReaction(ChunkManager chunks, int x, int y, int nx, int ny, Reaction rule) {
        if (rule.chancePermille >= PERMILLE_MAX) {
            return true;
        }
        int hash = Math.floorMod(Hash.hashCell(
                chunks.seed,
                chunks.tick.get(),
                x,
                y,
                nx,
                ny,
                rule.actor.id,
                rule.selfResult == null ? -1 : rule.selfResult.id,
                rule.neighborResult == null ? -1 : rule.neighborResult.id
        ), PERMILLE_MAX);
        return hash < rule.chancePermille;
    }

    /**
     * Results are written only for the non-null sides, so a rule can change just the actor, just
     * the neighbour, or neither and only spawn products. Products are placed in list order, so
     * earlier ones claim ring cells first.
     */
    public void applyReaction(ChunkManager chunks, int x, int y, int nx, int ny, Reaction rule, LongKeySet changed) {
        if (rule.selfResult != null) {
            chunks.setTile(x, y, rule.selfResult.id);
            changed.add(cellKey(x, y));
        }
        if (rule.neighborResult != null) {
            chunks.setTile(nx, ny, rule.neighborResult.id);
            changed.add(cellKey(nx, ny));
        }
        if (rule.products.isEmpty()) {
            return;
        }
        for (Product product : rule.products) {
            spawnProduct(chunks, x, y, nx, ny, product, changed);
        }
    }

    /**
     * Starting from the anchor, the ring offsets are scanned in order, and a cell is filled only
     * when both its tile and its background are EMPTY, until count cells have been placed. A count
     * above 8 still places at most 8, and a blocked ring places fewer without any error.
     */
    private static void spawnProduct(ChunkManager chunks, int x, int y, int nx, int ny, Product product, LongKeySet changed) {
        int baseX = product.anchor == Anchor.SELF ? x : nx;
        int baseY = product.anchor == Anchor.SELF ? y : ny;
        int spawned = 0;
        for (int[] off : RING_OFFSETS) {
            if (spawned >= product.count) {
                break;
            }
            int cx = baseX + off[0];
            int cy = baseY + off[1];
            if (chunks.getTile(cx, cy) != Material.EMPTY.id) {
                continue;
            }
            if (chunks.getBackground(cx, cy) != Material.EMPTY.id) {
                continue;
            }
            chunks.setTile(cx, cy, product.material.id);
            changed.add(cellKey(cx, cy));
            spawned++;
        }
    }

    /**
     * x fills the high 32 bits and y, masked as unsigned, the low 32 bits, so the XOR never mixes
     * them and each (x, y) pair gets a distinct key. For example, (1, -1) gives
     * 0x00000001FFFFFFFF.
     */
    private static long cellKey(int x, int y) {
        return ((long) x << 32) ^ (y & 0xFFFFFFFFL);
    }

    /**
     * SELF places products around the reacting cell (x, y) and NEIGHBOR around (nx, ny). In
     * single-cell reactions the two coordinates coincide.
     */
    enum Anchor {
        SELF,
        NEIGHBOR
    }

    /**
     * count is an upper limit on the cells placed, not a guaranteed number.
     */
    static final class Product {
        final Material material;
        final int count;
        final Anchor anchor;

        Product(Material material, int count, Anchor anchor) {
            this.material = material;
            this.count = count;
            this.anchor = anchor;
        }
    }

    /**
     * The neighbour set is cloned and the product list is copied into an unmodifiable list, so
     * later changes to the arguments do not affect the rule. A null selfResult or neighborResult
     * leaves that cell untouched.
     */
    public static final class Reaction {
        public final Material actor;
        public final EnumSet<Material> neighbors;
        final Material selfResult;
        final Material neighborResult;
        public final boolean requiresNeighborBackEmpty;
        final List<Product> products;
        final int chancePermille;

        Reaction(Material actor, EnumSet<Material> neighbors, Material selfResult, Material neighborResult, boolean requiresNeighborBackEmpty, List<Product> products, int chancePermille) {
            this.actor = actor;
            this.neighbors = neighbors.clone();
            this.selfResult = selfResult;
            this.neighborResult = neighborResult;
            this.requiresNeighborBackEmpty = requiresNeighborBackEmpty;
            this.products = List.copyOf(products);
            this.chancePermille = chancePermille;
        }
    }

    /**
     * Turns the tick state and a cell pair into a 64-bit value from which every permille roll in
     * this class is taken.
     */
    static final class Hash {
        private Hash() {}

        /**
         * Each input is scaled by its own odd multiplier, XORed into the running value and then
         * mixed, so swapping (x, y) with (nx, ny), or selfId with neighborId, gives a different
         * result. The salt lets two rules that read the same cells and ids roll independently.
         */
        static long hashCell(long seed, long tick, int x, int y, int nx, int ny, int selfId, int neighborId, int salt) {
            long h = seed ^ (tick * 0x9E3779B97F4A7C15L);
            h ^= x;
            h = mix(h);
            h ^= y * 31L;
            h = mix(h);
            h ^= nx * 131L;
            h = mix(h);
            h ^= ny * 521L;
            h = mix(h);
            h ^= selfId * 977L;
            h = mix(h);
            h ^= neighborId * 3907L;
            h = mix(h);
            h ^= salt * 15619L;
            return mix(h);
        }

        /**
         * Each step XORs the value with its own right-shifted bits and then multiplies by a large
         * odd constant, so a change in any input bit spreads across the whole 64-bit result,
         * including the low bits that floorMod reads.
         */
        private static long mix(long h) {
            h ^= h >>> 30;
            h *= 0xBF58476D1CE4E5B9L;
            h ^= h >>> 27;
            h *= 0x94D049BB133111EBL;
            h ^= h >>> 31;
            return h;
        }
    }
}
