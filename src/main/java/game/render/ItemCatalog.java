/*
 * Static shop catalog: fixed item lists per shop category, a tier filter over them, seeded
 * category and amount rolls, tier-scaled prices, and a currency made of four material items valued
 * by weight. A caller picks or rolls a ShopCategory, gets its list through itemsForTier, then uses
 * rollAmount, batchSize and priceFor for each item. Payment goes through totalWeight and
 * consumeWeight, which value stacks by unitWeight, and addItems puts currency materials back into
 * a slot array. The class keeps no mutable state of its own; only the ItemStack arrays passed in
 * are changed.
 */
package game.render;

public final class ItemCatalog {
    private ItemCatalog() {}

    public enum ShopCategory {
        TOOLS,
        WEAPONS,
        AMMO,
        ARMOR,
        HEALING,
        EQUIPMENT
    }

    /**
     * itemsForTier keeps the order of each list, so the order here is the order of filtered
     * results.
     */
    private static final Item[] ToolItems = new Item[]{
            Item.PICKAXE, Item.TITANIUM_PICKAXE, Item.COBALT_PICKAXE, Item.PLATINUM_PICKAXE, Item.DRILL,
            Item.AXE, Item.TITANIUM_AXE, Item.COBALT_AXE, Item.PLATINUM_AXE,
            Item.SHOVEL, Item.TITANIUM_SHOVEL, Item.COBALT_SHOVEL, Item.PLATINUM_SHOVEL,
            Item.MACHETE, Item.TITANIUM_MACHETE, Item.COBALT_MACHETE, Item.PLATINUM_MACHETE,
            Item.WHIP, Item.FIRE_CHARGE, Item.WATER_BUCKET, Item.SCOUT_DRONE, Item.ATTACK_DRONE
    };

    private static final Item[] WeaponItems = new Item[]{
            Item.PISTOL, Item.REVOLVER, Item.MP, Item.RIFLE, Item.SNIPER_RIFLE, Item.MACHINE_GUN, Item.MINIGUN,
            Item.SHOTGUN, Item.AUTO_SHOTGUN,
            Item.LASER_GUN, Item.RAILGUN, Item.EM_PENETRATOR,
            Item.FLAMETHROWER,
            Item.GRENADE_LAUNCHER, Item.AUTO_GRENADE_LAUNCHER, Item.ROCKET_LAUNCHER, Item.AUTO_ROCKET_LAUNCHER,
            Item.HOMING_ROCKET_LAUNCHER,
            Item.STUN_GRENADE, Item.THERMITE_GRENADE, Item.ELECTRIC_GRENADE, Item.ACID_GRENADE,
            Item.TEAR_GAS_GRENADE, Item.MUSTARD_GAS_GRENADE, Item.MOLOTOV,
            Item.GLOW_STICK, Item.THROWING_STAR, Item.THROWING_KNIFE,
            Item.FRIENDLY_TURRET, Item.DYNAMITE,
            Item.C4, Item.C4_REMOTE, Item.HEAVY_DEMOLITION_CHARGE
    };

    private static final Item[] AmmoItems = new Item[]{
            Item.PISTOL_AMMO, Item.REVOLVER_AMMO, Item.RIFLE_AMMO, Item.SNIPER_AMMO,
            Item.MINIGUN_BELT, Item.SHOTGUN_SHELLS, Item.LASER_CELLS,
            Item.RAIL_SLUGS, Item.PENETRATOR_DARTS, Item.FLAME_FUEL,
            Item.GRENADE_ROUNDS, Item.ROCKET_AMMO, Item.HOMING_ROCKET_AMMO
    };

    private static final Item[] ArmorItems = new Item[]{
            Item.LEATHER_HELMET, Item.LEATHER_CHESTPLATE, Item.LEATHER_LEGGINGS, Item.TACTICAL_BOOTS,
            Item.IRON_HELMET, Item.IRON_CHESTPLATE, Item.IRON_LEGGINGS, Item.IRON_BOOTS,
            Item.TITAN_HELMET, Item.TITAN_CHESTPLATE, Item.TITAN_LEGGINGS, Item.TITAN_BOOTS,
            Item.COBALT_HELMET, Item.COBALT_CHESTPLATE, Item.COBALT_LEGGINGS, Item.COBALT_BOOTS,
            Item.PLATINUM_HELMET, Item.PLATINUM_CHESTPLATE, Item.PLATINUM_LEGGINGS, Item.PLATINUM_BOOTS,
            Item.STEALTH_HELMET, Item.STEALTH_CHESTPLATE, Item.STEALTH_LEGGINGS, Item.STEALTH_BOOTS
    };

    private static final Item[] UtilityItems = new Item[]{
            Item.SMALL_BACKPACK, Item.LARGE_BACKPACK,
            Item.AMMO_POUCH, Item.BANDAGE_POUCH, Item.COMBINED_POUCH,
            Item.WORK_GLOVES, Item.SHOOTING_GLOVES, Item.THROW_GLOVES,
            Item.EXO_LEGS, Item.SPRINT_BRACES, Item.SHOCK_DAMPERS, Item.TOXIC_WADERS,
            Item.DIVING_MASK, Item.GAS_MASK, Item.SPECIAL_GOGGLES, Item.XRAY_GOGGLES,
            Item.PARACHUTE, Item.AUXILIARY_JETPACK
    };

    private static final Item[] HealingItems = new Item[]{
            Item.PAINKILLER, Item.BANDAGE, Item.SMALL_MEDKIT, Item.LARGE_MEDKIT
    };

    /**
     * MaterialItems belongs to no ShopCategory and itemsFor never returns it; it is only the
     * membership set checked by isCurrency.
     */
    private static final Item[] MaterialItems = new Item[]{
            Item.GOLD_INGOT, Item.SILVER_INGOT, Item.DIAMOND, Item.CRYSTAL
    };

    /**
     * Maps 1 to 5 to the categories after TOOLS in enum order, the same numbering randomCategory
     * uses; 0, negatives and values above 5 all give TOOLS.
     */
    private static ShopCategory categoryForIndex(int index) {
        return switch (index) {
            case 1 -> ShopCategory.WEAPONS;
            case 2 -> ShopCategory.AMMO;
            case 3 -> ShopCategory.ARMOR;
            case 4 -> ShopCategory.HEALING;
            case 5 -> ShopCategory.EQUIPMENT;
            default -> ShopCategory.TOOLS;
        };
    }

    /**
     * The result depends only on the three arguments, so the same seed, salt and finalSalt always
     * give the same category. The salt both feeds the hash and shifts the index directly, so
     * consecutive salts tend to step through the categories.
     */
    public static ShopCategory randomCategory(long seed, int salt, long finalSalt) {
        long roll = Hashing.hash(seed ^ 0x59A13C7DL, finalSalt, salt);
        // floorMod keeps the value in 0..5 even for a negative salt, e.g. salt -1 gives 5.
        int first = Math.floorMod(salt, 6);
        // The unsigned shift drops the low 17 bits of the roll, the cast keeps the next 32, and
        // floorMod folds a negative int into 0..5.
        int second = Math.floorMod((int) (roll >>> 17), 6);
        // Both parts are at most 5, so the sum is at most 10 and the modulo brings it back to
        // 0..5; e.g. salt 7 gives 1, a second part of 4 gives 5, which is EQUIPMENT.
        int category = (first + second) % 6;
        return switch (category) {
            case 1 -> ShopCategory.WEAPONS;
            case 2 -> ShopCategory.AMMO;
            case 3 -> ShopCategory.ARMOR;
            case 4 -> ShopCategory.HEALING;
            case 5 -> ShopCategory.EQUIPMENT;
            default -> ShopCategory.TOOLS;
        };
    }

    public static String categoryName(ShopCategory category) {
        // A null category gets a label that is not one of the enum names.
        if (category == null) return "GENERAL";
        return switch (category) {
            case TOOLS -> "TOOLS";
            case WEAPONS -> "WEAPONS";
            case AMMO -> "AMMO";
            case ARMOR -> "ARMOR";
            case HEALING -> "HEALING";
            case EQUIPMENT -> "EQUIPMENT";
        };
    }

    private static Item[] itemsFor(ShopCategory category) {
        // A null category is served the tool list, the same as TOOLS.
        if (category == null) return ToolItems;
        return switch (category) {
            case WEAPONS -> WeaponItems;
            case AMMO -> AmmoItems;
            case ARMOR -> ArmorItems;
            case HEALING -> HealingItems;
            case EQUIPMENT -> UtilityItems;
            default -> ToolItems;
        };
    }

    /**
     * Returns a new array holding the category's items whose tier is at most the clamped maxTier,
     * in list order. For ARMOR, maxTier 1 gives the 8 leather and iron pieces, 2 adds the 8 TITAN_
     * and COBALT_ pieces, and 3 or more gives all 24.
     */
    public static Item[] itemsForTier(ShopCategory category, int maxTier) {
        Item[] source = itemsFor(category);
        int cappedTier = clampTier(maxTier);
        int count = 0;
        // The first pass only counts, so the result array can be sized exactly before the second
        // pass fills it with the same test.
        for (Item item : source) if (tierOf(item) <= cappedTier) count++;
        Item[] result = new Item[count];
        int idx = 0;
        for (Item item : source) if (tierOf(item) <= cappedTier) result[idx++] = item;
        return result;
    }

    private static int clampTier(int maxTier) {
        // Forces the tier into 1..3, e.g. 0 or -5 becomes 1 and 7 becomes 3.
        return Math.max(1, Math.min(3, maxTier));
    }

    /**
     * Uses the same clamp as itemsForTier and priceFor, so any int maps to one of three labels.
     */
    public static String tierName(int maxTier) {
        return switch (clampTier(maxTier)) {
            case 2 -> "SPECIALIST";
            case 3 -> "ELITE";
            default -> "FIELD";
        };
    }

    /**
     * Tier is 1, 2 or 3, decided first by the enum constant's name prefix and then by an explicit
     * list; everything else, null included, is tier 1.
     */
    private static int tierOf(Item item) {
        if (item == null) return 1;
        String name = item.name();
        // Prefix checks run before the switch, so prefixed items never reach it and are tiered by
        // material alone.
        if (name.startsWith("PLATINUM_") || name.startsWith("STEALTH_")) return 3;
        if (name.startsWith("TITANIUM_") || name.startsWith("COBALT_") || name.startsWith("TITAN_")) return 2;
        return switch (item) {
            case MINIGUN, RAILGUN, EM_PENETRATOR, AUTO_GRENADE_LAUNCHER,
                 AUTO_ROCKET_LAUNCHER, HOMING_ROCKET_LAUNCHER, RAIL_SLUGS, PENETRATOR_DARTS,
                 HOMING_ROCKET_AMMO, C4, C4_REMOTE, HEAVY_DEMOLITION_CHARGE, ATTACK_DRONE,
                 XRAY_GOGGLES, AUXILIARY_JETPACK, LARGE_MEDKIT -> 3;
            case DRILL, SNIPER_RIFLE, MACHINE_GUN, AUTO_SHOTGUN, LASER_GUN,
                 FLAMETHROWER, GRENADE_LAUNCHER, ROCKET_LAUNCHER,
                 SNIPER_AMMO, MINIGUN_BELT, LASER_CELLS,
                 FLAME_FUEL, GRENADE_ROUNDS, ROCKET_AMMO,
                 FRIENDLY_TURRET, DYNAMITE, COMBINED_POUCH,
                 EXO_LEGS, SHOCK_DAMPERS, SPECIAL_GOGGLES, PARACHUTE, SMALL_MEDKIT, SCOUT_DRONE -> 2;
            default -> 1;
        };
    }

    /**
     * Returns 0 for null, 1 for items that do not stack, and otherwise an amount that never
     * exceeds the item's stackSize.
     */
    public static int rollAmount(Item item, long seed) {
        if (item == null) return 0;
        if (!item.isStackable()) return 1;
        int batch = Math.max(1, batchSize(item));
        if (item.isAmmo()) {
            // Ammo gets 2 to 5 batches, chosen by the seed bits from position 5 upward; e.g.
            // PISTOL_AMMO with a remainder of 1 gives 3 batches of 24, 72 rounds before the cap.
            int stacks = 2 + Math.floorMod((int) (seed >>> 5), 4);
            return Math.min(item.stackSize, batch * stacks);
        }
        int min = Math.max(1, batch);
        // Other stackables get an amount from batch up to 3 * batch - 1; with the default batch of
        // 1, max is 2, so the amount is 1 or 2.
        int max = Math.max(2, batch << 1);
        // A different slice of the seed, from bit 13, is used here than for ammo.
        return Math.min(item.stackSize, min + Math.floorMod((int) (seed >>> 13), max));
    }

    /**
     * Units per purchase batch; items not listed, including PENETRATOR_DARTS, get 1, as does null.
     */
    public static int batchSize(Item item) {
        if (item == null) return 1;
        return switch (item) {
            case PISTOL_AMMO -> 24;
            case REVOLVER_AMMO -> 12;
            case RIFLE_AMMO -> 30;
            case SNIPER_AMMO -> 10;
            case MINIGUN_BELT -> 60;
            case SHOTGUN_SHELLS -> 8;
            case LASER_CELLS -> 24;
            case RAIL_SLUGS -> 10;
            case FLAME_FUEL -> 24;
            case GRENADE_ROUNDS -> 6;
            case ROCKET_AMMO -> 2;
            case HOMING_ROCKET_AMMO -> 2;
            case DRILL_FUEL -> 24;
            case AIRSTRIKE_CHARGE -> 1;
            default -> 1;
        };
    }

    /**
     * Tier-1 price before priceFor scales it; unlisted items cost 4 and null costs 1.
     */
    public static int basePrice(Item item) {
        if (item == null) return 1;
        return switch (item) {
            case PICKAXE -> 10;
            case TITANIUM_PICKAXE -> 18;
            case COBALT_PICKAXE -> 23;
            case PLATINUM_PICKAXE -> 29;
            case AXE -> 9;
            case TITANIUM_AXE -> 17;
            case COBALT_AXE -> 22;
            case PLATINUM_AXE -> 28;
            case SHOVEL -> 8;
            case TITANIUM_SHOVEL -> 15;
            case COBALT_SHOVEL -> 20;
            case PLATINUM_SHOVEL -> 26;
            case MACHETE -> 11;
            case TITANIUM_MACHETE -> 19;
            case COBALT_MACHETE -> 24;
            case PLATINUM_MACHETE -> 30;
            case WHIP -> 14;
            case FIRE_CHARGE -> 5;
            case WATER_BUCKET -> 7;
            case DRILL -> 36;
            case SCOUT_DRONE -> 42;
            case ATTACK_DRONE -> 84;

            case PISTOL -> 28;
            case REVOLVER -> 40;
            case MP -> 34;
            case RIFLE -> 44;
            case SNIPER_RIFLE -> 78;
            case MACHINE_GUN -> 70;
            case MINIGUN -> 110;
            case SHOTGUN -> 42;
            case AUTO_SHOTGUN -> 56;
            case LASER_GUN -> 72;
            case RAILGUN -> 96;
            case EM_PENETRATOR -> 185;
            case FLAMETHROWER -> 58;
            case GRENADE_LAUNCHER -> 82;
            case AUTO_GRENADE_LAUNCHER -> 104;
            case ROCKET_LAUNCHER -> 95;
            case AUTO_ROCKET_LAUNCHER -> 122;
            case HOMING_ROCKET_LAUNCHER -> 115;
            case STUN_GRENADE -> 24;
            case THERMITE_GRENADE -> 30;
            case ELECTRIC_GRENADE -> 28;
            case ACID_GRENADE -> 28;
            case TEAR_GAS_GRENADE -> 22;
            case MUSTARD_GAS_GRENADE -> 30;
            case MOLOTOV -> 16;
            case GLOW_STICK -> 8;
            case THROWING_STAR -> 12;
            case THROWING_KNIFE -> 14;
            case FRIENDLY_TURRET -> 90;
            case DYNAMITE -> 36;
            case C4 -> 72;
            case C4_REMOTE -> 60;
            case HEAVY_DEMOLITION_CHARGE -> 180;

            case PISTOL_AMMO -> 7;
            case REVOLVER_AMMO -> 6;
            case RIFLE_AMMO -> 10;
            case SNIPER_AMMO -> 12;
            case MINIGUN_BELT -> 16;
            case SHOTGUN_SHELLS -> 8;
            case LASER_CELLS -> 12;
            case RAIL_SLUGS -> 14;
            case PENETRATOR_DARTS -> 32;
            case FLAME_FUEL -> 10;
            case GRENADE_ROUNDS -> 14;
            case ROCKET_AMMO -> 18;
            case HOMING_ROCKET_AMMO -> 26;
            case DRILL_FUEL -> 11;
            case AIRSTRIKE_CHARGE -> 40;

            case LEATHER_HELMET -> 12;
            case LEATHER_CHESTPLATE -> 18;
            case LEATHER_LEGGINGS -> 16;
            case TACTICAL_BOOTS -> 10;
            case IRON_HELMET -> 22;
            case IRON_CHESTPLATE -> 32;
            case IRON_LEGGINGS -> 28;
            case IRON_BOOTS -> 20;
            case TITAN_HELMET -> 34;
            case TITAN_CHESTPLATE -> 50;
            case TITAN_LEGGINGS -> 44;
            case TITAN_BOOTS -> 30;
            case COBALT_HELMET -> 46;
            case COBALT_CHESTPLATE -> 68;
            case COBALT_LEGGINGS -> 60;
            case COBALT_BOOTS -> 40;
            case PLATINUM_HELMET -> 58;
            case PLATINUM_CHESTPLATE -> 86;
            case PLATINUM_LEGGINGS -> 76;
            case PLATINUM_BOOTS -> 52;
            case STEALTH_HELMET -> 64;
            case STEALTH_CHESTPLATE -> 94;
            case STEALTH_LEGGINGS -> 84;
            case STEALTH_BOOTS -> 58;

            case SMALL_BACKPACK -> 20;
            case LARGE_BACKPACK -> 34;
            case AMMO_POUCH -> 20;
            case BANDAGE_POUCH -> 18;
            case COMBINED_POUCH -> 30;
            case WORK_GLOVES -> 16;
            case SHOOTING_GLOVES -> 28;
            case THROW_GLOVES -> 26;
            case EXO_LEGS -> 44;
            case SPRINT_BRACES -> 32;
            case SHOCK_DAMPERS -> 40;
            case TOXIC_WADERS -> 38;
            case DIVING_MASK -> 22;
            case GAS_MASK -> 26;
            case SPECIAL_GOGGLES -> 42;
            case XRAY_GOGGLES -> 52;
            case PARACHUTE -> 30;
            case AUXILIARY_JETPACK -> 58;

            case PAINKILLER -> 10;
            case BANDAGE -> 20;
            case SMALL_MEDKIT -> 40;
            case LARGE_MEDKIT -> 80;

            case SMOKE_BOMB -> 10;
            case WEAPON_FRAME -> 16;
            case WEAPON_BARREL -> 18;
            case TRIGGER_GROUP -> 15;
            case WEAPON_SIGHT -> 20;
            case MECHANICAL_PARTS -> 22;
            case OPTICAL_MODULE -> 24;
            case ENERGY_CORE -> 28;
            default -> 4;
        };
    }

    /**
     * Scales the base price by 100, 115 or 135 percent for clamped tiers 1, 2 and 3.
     */
    public static int priceFor(Item item, int maxTier) {
        int base = basePrice(item);
        int mult = switch (clampTier(maxTier)) {
            case 2 -> 115;
            case 3 -> 135;
            default -> 100;
        };
        // Adding 99 before the integer division rounds up, e.g. PISTOL at tier 2 gives (28 * 115 +
        // 99) / 100 = 33 and at tier 3 gives 38; the result is never below 1.
        return Math.max(1, (base * mult + 99) / 100);
    }

    /**
     * Gives a fixed code for each of the four currency materials and 0 for any other item or null.
     */
    private static int materialCode(Item item) {
        if (item == null) return 0;
        return switch (item) {
            case GOLD_INGOT -> 67;
            case SILVER_INGOT -> 64;
            case DIAMOND -> 79;
            case CRYSTAL -> 77;
            default -> 0;
        };
    }

    /**
     * Only the four currency materials have a weight; every other item weighs 0, so totalWeight
     * and consumeWeight ignore it.
     */
    public static int unitWeight(Item item) {
        if (item == null) return 0;
        return switch (item) {
            case GOLD_INGOT -> 6;
            case SILVER_INGOT -> 4;
            case DIAMOND -> 14;
            case CRYSTAL -> 10;
            default -> 0;
        };
    }

    /**
     * Requires both the MATERIAL category and membership in MaterialItems, so another material
     * item is not currency.
     */
    public static boolean isCurrency(Item item) {
        if (item == null || item.category != ItemCategory.MATERIAL) return false;
        for (Item material : MaterialItems) if (material == item) return true;
        return false;
    }

    private static Item identity(Item item) {
        return item;
    }

    /**
     * Sums count times unit weight over non-empty stacks, e.g. 3 gold ingots and 2 diamonds give 3
     * * 6 + 2 * 14 = 46; a null array gives 0.
     */
    public static int totalWeight(ItemStack[] items) {
        if (items == null) return 0;
        int weight = 0;
        for (ItemStack stack : items) {
            if (stack == null || stack.isEmpty()) continue;
            int unit = unitWeight(stack.type);
            if (unit <= 0) continue;
            weight += stack.count * unit;
        }
        return weight;
    }

    /**
     * Removes currency until at least cost weight is taken; a cost of 0 or less succeeds without
     * touching the array.
     */
    public static boolean consumeWeight(ItemStack[] items, int cost) {
        if (cost <= 0) return true;
        // totalWeight returns 0 for a null array, so any positive cost fails here before items is
        // used.
        if (totalWeight(items) < cost || items == null) return false;
        int remaining = cost;
        // Pays with the lightest materials first.
        for (int unit = 1; unit <= 32 && remaining > 0; unit++) {
            for (int i = 0; i < items.length && remaining > 0; i++) {
                ItemStack stack = items[i];
                if (stack == null || stack.isEmpty()) continue;
                if (unitWeight(stack.type) != unit) continue;
                if (unit <= 0) continue;
                // Takes just enough units to cover what is left, rounding up, so the last stack
                // can overpay: cost 10 with 2 silver ingots and 1 gold ingot takes both silver (8,
                // leaving 2) and then the gold, ending at -4.
                int wanted = (remaining + unit - 1) / unit;
                int take = Math.min(stack.count, wanted);
                if (take <= 0) continue;
                stack.removeCount(take);
                remaining -= take * unit;
                // Emptied stacks are replaced by null so their slots count as free for addItems.
                if (stack.isEmpty()) items[i] = null;
            }
        }
        return remaining <= 0;
    }

    /**
     * Puts up to amount units of a currency material into the array and returns how many did not
     * fit. A non-currency item, null array or non-positive amount returns amount unchanged with
     * nothing added.
     */
    public static int addItems(ItemStack[] items, Item item, int amount) {
        if (item == null || amount <= 0 || !isCurrency(item) || items == null) return amount;
        int remaining = amount;
        for (int i = 0; i < items.length && remaining > 0; i++) {
            ItemStack stack = items[i];
            if (stack == null || stack.type != item || stack.isFull()) continue;
            // The return value of addCount is taken as the number actually added to that stack.
            remaining -= stack.addCount(remaining);
        }
        // Only after existing stacks are topped up does the rest go into empty slots, each new
        // stack holding at most stackSize.
        for (int i = 0; i < items.length && remaining > 0; i++) {
            if (items[i] == null) {
                int take = Math.min(remaining, item.stackSize);
                items[i] = new ItemStack(item, take);
                remaining -= take;
            }
        }
        return remaining;
    }
}
