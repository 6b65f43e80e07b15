/*
 * Fills a chest GameObject with items through a LootContext that supplies random values, weights,
 * counts, capacities and storage. fillChest refreshes the chest and dispatches it: depth 20 goes
 * to fillBag, depths the context calls craft tiers go to fillResourceChest, and all others get a
 * tiered general roll. Every path hashes the context seed, chest id and depth into a base seed,
 * then XORs distinct constants into it so each roll gets its own input. Items go in through
 * capacityFor then store, and each path returns how many items did not fit.
 */
package game.render;

import com.badlogic.gdx.math.MathUtils;

public final class LootFiller {
    private LootFiller() {
    }

    public interface LootContext {
        long seed();
        float luckBonus();
        double randomUnit(long salt);
        int tierRank(int depth);
        boolean isCraftTier(int depth);
        int weightOf(Item type);
        Item resolveItem(WeaponType weapon);
        int countFor(Item type, int count, boolean bestOfRolls);
        int rollCount(int base, boolean bestOfRolls);
        void refreshChest(GameObject chest);
        int capacityFor(GameObject vessel, Item type, int want);
        void store(GameObject chest, Item type, int count, long salt);
    }

    public static int fillChest(LootContext ctx, GameObject chest) {
        if (ctx == null || chest == null) {
            return 0;
        }
        ctx.refreshChest(chest);
        // Depth 20 is tested before isCraftTier, so it reaches fillBag whatever the context
        // reports.
        if (chest.depth == 20) {
            return fillBag(ctx, chest);
        }
        if (ctx.isCraftTier(chest.depth)) {
            return fillResourceChest(ctx, chest);
        }
        long seed = Hashing.hash(ctx.seed() ^ 0x12CD4A9FL, chest.id, chest.depth);
        int tier = ctx.tierRank(chest.depth);
        // The base count is 5, 4 or 3 for tier 2 and up, tier 1 or tier 0, plus 0–2 from the low
        // seed bits, and rollCount may adjust it. Tier 1 with a remainder of 2 asks rollCount for
        // 6.
        int itemCount = ctx.rollCount((tier >= 2 ? 5 : tier == 1 ? 4 : 3) + Math.floorMod((int) seed, 3), false);
        int overflow = 0;
        float luck = ctx.luckBonus();
        // A keycard is placed when randomUnit falls below 0.12, 0.20 or 0.28, rising with tier.
        overflow += placeBonus(ctx, chest, seed ^ 0x6B437A21L, tier >= 2 ? 0.28f : tier == 1 ? 0.20f : 0.12f);
        for (int i = 0; i < itemCount; ++i) {
            // Each item index gets its own hash, with the id's bits above 7 mixed in.
            long itemSeed = Hashing.hash(seed ^ 0x4E2AB193L, i, chest.id >>> 7);
            double luckRoll = ctx.randomUnit(itemSeed);
            Item[] pool;
            double endgameThreshold = tier >= 2 ? 0.70 : tier == 1 ? 0.84 : 0.92;
            double craftableThreshold = tier >= 2 ? 0.34 : tier == 1 ? 0.52 : 0.70;
            // The luck roll picks a pool. Above the endgame threshold plus luck gives endgame
            // equipment; above the craftable threshold plus 0.9 × luck gives craftables; anything
            // else gives ammo. Both sums are clamped. At tier 0 with zero luck the bands are above
            // 0.92, 0.70–0.92, and 0.70 or below.
            if (luckRoll > MathUtils.clamp((float)(endgameThreshold + (double)luck), 0.06f, 0.98f)) {
                pool = GameConstants.endgameEquipment;
            } else if (luckRoll > MathUtils.clamp((float)(craftableThreshold + luck * 0.9f), 0.04f, 0.96f)) {
                pool = GameConstants.craftableItems;
            } else {
                pool = GameConstants.ammoItems;
            }
            Item type = pickItem(ctx, pool, itemSeed, tier);
            if (type == null) {
                // An empty pool, or one where nothing fits the tier, yields null, and this item
                // index is skipped rather than retried.
                continue;
            }
            int requested = 1;
            // Stack sizes by category: materials are 8–29 plus 5 at tier 1 or 10 at tier 2, so
            // 18–39 at tier 2. Ammo is 18 plus 14, 28 or 48 by tier, plus 0–35. Throwables are 1–4
            // at tier 2 and 1–3 otherwise. Other stackables are 1–6, 1–5 or 1–4. Each category
            // draws different seed bits.
            if (type.isStackable()) {
                Item itemCopy1 = type;
                if (type.category == ItemCategory.MATERIAL) {
                    requested = 8 + (tier >= 2 ? 10 : tier == 1 ? 5 : 0) + Math.floorMod((int) (itemSeed >>> 24), 22);
                } else {
                    Item itemCopy2 = type;
                    if (type.category == ItemCategory.AMMO) {
                        requested = 18 + (tier >= 2 ? 48 : tier == 1 ? 28 : 14) + Math.floorMod((int) (itemSeed >>> 21), 36);
                    } else {
                        Item itemCopy3 = type;
                        if (type.category == ItemCategory.THROWABLE) {
                            requested = 1 + Math.floorMod((int) (itemSeed >>> 29), tier >= 2 ? 4 : 3);
                        } else {
                            requested = 1 + Math.floorMod((int) (itemSeed >>> 34), tier >= 2 ? 6 : tier == 1 ? 5 : 4);
                        }
                    }
                }
            }
            // countFor can cut the request to zero, in which case nothing is stored or counted as
            // overflow.
            int count = ctx.countFor(type, requested, false);
            if (count <= 0) {
                continue;
            }
            int capacity = ctx.capacityFor(chest, type, count);
            // Only the amount capacityFor returns is stored. The rest of count is added to
            // overflow, and a negative capacity counts as none.
            overflow += Math.max(0, count - Math.max(0, capacity));
            if (capacity > 0) {
                ctx.store(chest, type, capacity, itemSeed);
            }
        }
        return overflow;
    }

    /**
     * Starts at an index taken from seed bits 16 and up and walks the pool circularly, returning
     * the first non-null item that fits the tier. With 5 items and start 3 it tries 3, 4, 0, 1, 2.
     * Null means nothing fitted.
     */
    private static Item pickItem(LootContext ctx, Item[] pool, long seed, int tier) {
        if (pool == null || pool.length == 0) {
            return null;
        }
        int start = Math.floorMod((int) (seed >>> 16), pool.length);
        for (int i = 0; i < pool.length; ++i) {
            Item item = pool[(start + i) % pool.length];
            if (item == null || !fitsTier(ctx, item, tier)) {
                continue;
            }
            return item;
        }
        return null;
    }

    /**
     * The jetpack passes outright at tier 2 and above, and items outside the weapon, throwable and
     * equipment categories always pass. Equipment in head, chest, leg-armor or feet slots is
     * weighed against armorLimit, and other equipment against accessoryLimit. Weapons and
     * throwables are weighed against weaponLimit. A weight equal to the limit passes.
     */
    private static boolean fitsTier(LootContext ctx, Item item, int tier) {
        if (item == null) {
            return false;
        }
        if (item == Item.AUXILIARY_JETPACK && tier >= 2) {
            return true;
        }
        Item itemCopy = item;
        if (item.category != ItemCategory.WEAPON) {
            Item itemCopy2 = item;
            if (item.category != ItemCategory.THROWABLE) {
                Item itemCopy3 = item;
                if (item.category != ItemCategory.EQUIPMENT) {
                    return true;
                }
                int maxWeight = item.slot == EquipSlot.HEAD || item.slot == EquipSlot.CHEST || item.slot == EquipSlot.LEG_ARMOR || item.slot == EquipSlot.FEET ? armorLimit(tier) : accessoryLimit(tier);
                return ctx.weightOf(item) <= maxWeight;
            }
        }
        int maxWeight = weaponLimit(tier);
        if (ctx.weightOf(item) > maxWeight) {
            return false;
        }
        return true;
    }

    private static int weaponLimit(int tier) {
        if (tier >= 2) {
            return 58;
        }
        if (tier == 1) {
            return 46;
        }
        return 34;
    }

    /**
     * Armor ceilings rise with tier; armorLimit(1), which is 34, is also reused by matchesTier for
     * depth 11.
     */
    private static int armorLimit(int tier) {
        if (tier >= 2) {
            return 44;
        }
        if (tier == 1) {
            return 34;
        }
        return 24;
    }

    private static int accessoryLimit(int tier) {
        if (tier >= 2) {
            return 38;
        }
        if (tier == 1) {
            return 30;
        }
        return 22;
    }

    /**
     * Clears every slot after refreshing, so the bag holds only this roll. It then adds a keycard
     * when randomUnit is below 0.45, plus one theme chosen by seed bits 7 and up modulo 3: large
     * medkits, a heavy weapon with ammo, or an armor set.
     */
    private static int fillBag(LootContext ctx, GameObject chest) {
        if (chest == null) {
            return 0;
        }
        ctx.refreshChest(chest);
        long seed = Hashing.hash(ctx.seed() ^ 0x5D31E4B7L, chest.id, chest.depth);
        for (int i = 0; i < chest.slots.length; ++i) {
            chest.slots[i] = null;
        }
        int overflow = 0;
        overflow += placeBonus(ctx, chest, seed ^ 0x3D5AF721L, 0.45f);
        int themeRoll = Math.floorMod((int) (seed >>> 7), 3);
        switch (themeRoll) {
            case 0: {
                Item medkit = Item.LARGE_MEDKIT;
                int count = medkitAmount(seed ^ 0x4F99A3D1L);
                overflow += placeItems(ctx, chest, medkit, count, seed ^ 0x4F99A3D1L);
                break;
            }
            case 1: {
                // The heavy weapon is indexed by seed bits 11 and up, and its ammo comes from
                // resolveItem on the weapon's action.
                Item weapon = GameConstants.heavyWeapons[Math.floorMod((int) (seed >>> 11), GameConstants.heavyWeapons.length)];
                overflow += placeItems(ctx, chest, weapon, 1, seed ^ 0x12C46F8BL);
                Item weaponCopy = weapon;
                Item ammo = ctx.resolveItem(weapon.action);
                Item ammoCopy = ammo;
                // Without usable ammo, meaning null or a stack size of zero or less, the bag gets
                // small medkits in its place.
                if (ammo == null || ammo.stackSize <= 0) {
                    overflow += placeItems(ctx, chest, Item.SMALL_MEDKIT, medkitAmount(seed ^ 0x1193D2A1L), seed ^ 0x1193D2A1L);
                    break;
                }
                Item ammoCopy2 = ammo;
                // Places three full stacks of ammo, or one for AIRSTRIKE_REMOTE, each hashed by
                // bundle index and ammo ordinal.
                int bundles = weapon == Item.AIRSTRIKE_REMOTE ? 1 : 3;
                for (int b = 0; b < bundles; ++b) {
                    Item ammoMain = ammo;
                    overflow += placeItems(ctx, chest, ammoMain, ammo.stackSize, Hashing.hash(seed ^ 0x72B0E941L, b, ammo.ordinal()));
                }
                break;
            }
            default: {
                Item[] set;
                double roll = ctx.randomUnit(seed ^ 0x2F97BA61L);
                int variant = 0;
                // Picks the armor set by roll: below 0.74 is cobalt, below 0.90 titan, below 0.98
                // platinum, and anything else stealth. The variant number feeds each piece's hash,
                // so the same piece index gets a different seed in each set.
                if (roll < 0.74f) {
                    variant = 1;
                    set = GameConstants.cobaltArmor;
                } else if (roll < 0.90f) {
                    variant = 2;
                    set = GameConstants.titanArmor;
                } else if (roll < 0.98f) {
                    variant = 3;
                    set = GameConstants.platinumArmor;
                } else {
                    variant = 4;
                    set = GameConstants.stealthArmor;
                }
                for (int i = 0; i < set.length; ++i) {
                    overflow += placeItems(ctx, chest, set[i], 1, Hashing.hash(seed ^ 0x76A9CE5DL, i, variant));
                }
                break;
            }
        }
        return overflow;
    }

    /**
     * Returns 4–8: seed bits 19 and up modulo 5, plus 4.
     */
    private static int medkitAmount(long seed) {
        return 4 + Math.floorMod((int) (seed >>> 19), 5);
    }

    /**
     * Handles depths 10 through 16, each setting a pool, a premium item and its amount, a base
     * item count with variance, and a bandage budget. Any other depth returns 0 with nothing
     * placed. Placement order is keycard, budget stacks, premium, depth-specific extras, then the
     * main rolled items, so earlier steps take capacity first.
     */
    private static int fillResourceChest(LootContext ctx, GameObject chest) {
        if (chest == null) {
            return 0;
        }
        long seed = Hashing.hash(ctx.seed() ^ 0x5CE74BB1L, chest.id, chest.depth);
        Item[] pool;
        int min;
        int variance;
        Item premium;
        int premiumAmount;
        int bandageAmount;
        switch (chest.depth) {
            case 13: {
                pool = GameConstants.oreItemsSoft;
                premium = Item.GOLD_ORE;
                min = 5;
                variance = 3;
                premiumAmount = 24;
                bandageAmount = 0;
                break;
            }
            case 14: {
                pool = GameConstants.oreItemsHard;
                premium = Item.CRYSTAL;
                min = 5;
                variance = 3;
                premiumAmount = 14;
                bandageAmount = 0;
                break;
            }
            case 16: {
                pool = GameConstants.mineableOres;
                premium = Item.DIAMOND;
                min = 4;
                variance = 4;
                premiumAmount = 8;
                bandageAmount = 0;
                break;
            }
            case 11: {
                pool = GameConstants.wearableItems;
                premium = Item.IRON_CHESTPLATE;
                min = 4;
                variance = 3;
                premiumAmount = 1;
                bandageAmount = 0;
                break;
            }
            case 10: {
                pool = GameConstants.weaponItems;
                premium = Item.RIFLE;
                min = 5;
                variance = 3;
                premiumAmount = 1;
                bandageAmount = 0;
                break;
            }
            case 15: {
                pool = GameConstants.toolItems;
                // At depth 15 the premium tool is a pickaxe or a shovel, decided by a separate
                // roll against 0.5.
                premium = ctx.randomUnit(seed ^ 0x4D3F8AB1L) < 0.5 ? Item.PICKAXE : Item.SHOVEL;
                min = 2;
                variance = 2;
                premiumAmount = 1;
                bandageAmount = 0;
                break;
            }
            case 12: {
                pool = GameConstants.consumableItems;
                premium = null;
                min = 4;
                variance = 4;
                premiumAmount = 0;
                bandageAmount = 6;
                break;
            }
            default: {
                return 0;
            }
        }
        int overflow = 0;
        overflow += placeBonus(ctx, chest, seed ^ 0x7C29D453L, 0.30f);
        if (bandageAmount > 0) {
            // Spread the bandage budget over small stacks drawn from the pool
            int bandages = Math.max(1, ctx.countFor(Item.BANDAGE, bandageAmount, true));
            // The budget drops by 1 or 2 per pass, so a budget of 6 takes three to six passes; the
            // 24-pass cap bounds the loop.
            for (int i = 0; i < 24 && bandages > 0; ++i) {
                long itemSeed = Hashing.hash(seed ^ 0x31A4D6E3L, i, chest.id >>> 3);
                Item item = pickItemFor(ctx, pool, itemSeed, chest.depth);
                if (item == null) {
                    // pickItemFor walks the whole pool, so null here means no pool item matches
                    // the depth and later passes would fail too.
                    break;
                }
                int used = Math.min(bandages, 1 + Math.floorMod((int) (itemSeed >>> 29), 2));
                overflow += placeItems(ctx, chest, item, used, itemSeed);
                bandages -= used;
            }
        }
        if (premium != null && premiumAmount > 0) {
            // The premium amount goes through countFor with best-of-rolls. A result of zero or
            // less places nothing, because placeItems returns early.
            overflow += placeItems(ctx, chest, premium, ctx.countFor(premium, premiumAmount, true), seed ^ 0x43D17FB9L);
        }
        // Depth 15 also gets one shovel, and depth 16 gets crystals on top of its diamond premium.
        if (chest.depth == 15) {
            overflow += placeItems(ctx, chest, Item.SHOVEL, 1, seed ^ 0x27D4F19BL);
        } else if (chest.depth == 16) {
            overflow += placeItems(ctx, chest, Item.CRYSTAL, ctx.countFor(Item.CRYSTAL, 10, true), seed ^ 0x5AB4D311L);
        }
        // The main count is min plus 0 to variance−1 from seed bits 9 and up; max(1, variance)
        // keeps the modulo divisor positive. Depth 16 gives 4–7 before rollCount.
        int itemCount = ctx.rollCount(min + Math.floorMod((int) (seed >>> 9), Math.max(1, variance)), true);
        for (int i = 0; i < itemCount; ++i) {
            long roll = Hashing.hash(seed ^ 0x2C91FE47L, i, chest.id >>> 5);
            Item main = pickItemFor(ctx, pool, roll, chest.depth);
            if (main == null) {
                continue;
            }
            int count = 1;
            // Stack sizes here are 10–35 for materials, 28–81 for ammo, 1–3 for consumables and
            // throwables, and 1 for anything else.
            if (main.isStackable()) {
                Item mainCopy1 = main;
                if (main.category == ItemCategory.MATERIAL) {
                    count = 10 + Math.floorMod((int) (roll >>> 21), 26);
                } else {
                    Item mainCopy2 = main;
                    if (main.category == ItemCategory.AMMO) {
                        count = 28 + Math.floorMod((int) (roll >>> 24), 54);
                    } else {
                        Item mainCopy3 = main;
                        if (main.category == ItemCategory.CONSUMABLE) {
                            count = 1 + Math.floorMod((int) (roll >>> 27), 3);
                        } else {
                            Item mainCopy4 = main;
                            if (main.category == ItemCategory.THROWABLE) {
                                count = 1 + Math.floorMod((int) (roll >>> 30), 3);
                            }
                        }
                    }
                }
            }
            count = ctx.countFor(main, count, true);
            if (count <= 0) {
                continue;
            }
            overflow += placeItems(ctx, chest, main, count, roll);
        }
        return overflow;
    }

    /**
     * Uses the same circular walk as pickItem, but starts from seed bits 13 and up and filters by
     * depth through matchesTier.
     */
    private static Item pickItemFor(LootContext ctx, Item[] pool, long seed, int depth) {
        if (pool == null || pool.length == 0) {
            return null;
        }
        int start = Math.floorMod((int) (seed >>> 13), pool.length);
        for (int i = 0; i < pool.length; ++i) {
            Item item = pool[(start + i) % pool.length];
            if (!matchesTier(ctx, item, depth)) {
                continue;
            }
            return item;
        }
        return null;
    }

    /**
     * Depth 10 caps weight at 44, and depth 11 allows the jetpack or a weight up to armorLimit(1).
     * Depths 15 and 12 allow only fixed item lists, and all other depths accept any non-null item.
     */
    private static boolean matchesTier(LootContext ctx, Item item, int depth) {
        if (item == null) {
            return false;
        }
        switch (depth) {
            case 10: {
                return ctx.weightOf(item) <= 44;
            }
            case 11: {
                return item == Item.AUXILIARY_JETPACK || ctx.weightOf(item) <= armorLimit(1);
            }
            case 15: {
                return item == Item.PICKAXE || item == Item.SHOVEL || item == Item.AXE || item == Item.MACHETE || item == Item.TOOLBOX || item == Item.BANDAGE || item == Item.SMALL_MEDKIT;
            }
            case 12: {
                return item == Item.PAINKILLER || item == Item.BANDAGE || item == Item.SMALL_MEDKIT;
            }
        }
        return true;
    }

    /**
     * Stores what fits and returns the part of wanted that did not; wanted 30 with capacity 20
     * stores 20 and returns 10. A null vessel, a null item or a wanted of zero or less returns 0
     * without calling the context.
     */
    private static int placeItems(LootContext ctx, GameObject vessel, Item item, int wanted, long seed) {
        if (vessel == null || item == null || wanted <= 0) {
            return 0;
        }
        int capacity = ctx.capacityFor(vessel, item, wanted);
        int overflow = Math.max(0, wanted - Math.max(0, capacity));
        if (capacity > 0) {
            ctx.store(vessel, item, capacity, seed);
        }
        return overflow;
    }

    // Rolls an optional keycard; returns 1 when it did not fit into the vessel
    private static int placeBonus(LootContext ctx, GameObject vessel, long seed, float chance) {
        // A keycard is rolled only when randomUnit(seed) is below chance.
        if (ctx == null || vessel == null || ctx.randomUnit(seed) >= (double)chance) {
            return 0;
        }
        // The keycard choice uses the seed XORed with another constant, so its input differs from
        // the chance roll's.
        Item plan = KeycardSelector.keycardForSeed(seed ^ 0x51C3A94DL);
        if (ctx.capacityFor(vessel, plan, 1) <= 0) {
            return 1;
        }
        ctx.store(vessel, plan, 1, seed);
        return 0;
    }
}
