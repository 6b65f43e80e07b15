/*
 * Defines every inventory item as an enum constant whose arguments fix its category, stack limit,
 * optional world tile, use action and stats. It also provides the lookups that tie items to tiles,
 * ammo and smelting. Each constant picks one of three short constructors by its argument shape:
 * plain, with a float speed before the last int, or with slot, armor and protection factor
 * appended. Each of those fills defaults and forwards to the full constructor, which clamps the
 * numeric fields. Instance queries read these fields or switch on the constant itself. Static
 * helpers map weapon actions to ammo rows, sand and ores to smelted products with hardness and
 * fuel values, and world tiles back to the rows that drop them.
 */
package game.render;

// Item definitions: materials, tools, weapons, ammo, equipment, throwables and consumables.
public enum Item
{
    // Materials quick build, crafting basics
    DIRT("Dirt",ItemCategory.MATERIAL,999,Material.DIRT,WeaponType.PLACE_AT_CURSOR,1,0,true,true, 2069313279),
    STONE("Stone",ItemCategory.MATERIAL,999,Material.STONE,WeaponType.PLACE_AT_CURSOR,1,0,true,true,1532713983),
    SAND("Sand",ItemCategory.MATERIAL,999,Material.SAND,WeaponType.PLACE_AT_CURSOR,1,0,true,true,-658212097),
    /**
     * GLASS has no tile and action NONE, so isPlaceableTile is false for it. It is the one product
     * smelt gives for SAND rather than for an ore.
     */
    GLASS("Glass",ItemCategory.MATERIAL,999,null,WeaponType.NONE,0,0,false,true,-1176965377),
    /**
     * fromTile also turns CLAY and SNOW tiles into this item, so breaking either yields gravel.
     * This row itself places back only a GRAVEL tile.
     */
    GRAVEL("Gravel",ItemCategory.MATERIAL,999,Material.GRAVEL,WeaponType.PLACE_AT_CURSOR,1,0,true,true,-1684830209),
    /**
     * WOOD is both a placeable block and one of the two fuels: getFuelValue gives it 4 against
     * coal's 10. fromTile yields it for every tree species and for both cactus tiles.
     */
    WOOD("Wood",ItemCategory.MATERIAL,999,Material.WOOD,WeaponType.PLACE_AT_CURSOR,1,0,true,true,2051744767),
    LEAF("Leaf",ItemCategory.MATERIAL,999,Material.LEAF,WeaponType.PLACE_AT_CURSOR,1,0,true,true,1334654463),
    /**
     * With tile null, getHitPoints returns this row's stored last int instead of reading a
     * Material's color field.
     */
    LEATHER("Leather",ItemCategory.MATERIAL,999,null,WeaponType.NONE,0,0,false,true, -1973797377),
    /**
     * The pink flower is backed by the plain FLOWER tile, and fromTile maps FLOWER back to
     * FLOWER_PINK. Picking up and placing it down again therefore still lands on the same row,
     * despite the differing names.
     */
    FLOWER_PINK("Flower (Pink)",ItemCategory.MATERIAL,999,Material.FLOWER,WeaponType.PLACE_AT_CURSOR,1,0,true,true,-11557633),
    FLOWER_RED("Flower (Red)",ItemCategory.MATERIAL,999,Material.FLOWER_RED,WeaponType.PLACE_AT_CURSOR,1,0,true,true,-700497153),
    FLOWER_YELLOW("Flower (Yellow)",ItemCategory.MATERIAL,999,Material.FLOWER_YELLOW,WeaponType.PLACE_AT_CURSOR,1,0,true,true,-490124033),
    FLOWER_BLUE("Flower (Blue)",ItemCategory.MATERIAL,999,Material.FLOWER_BLUE,WeaponType.PLACE_AT_CURSOR,1,0,true,true,1300093439),
    FLOWER_PURPLE("Flower (Purple)",ItemCategory.MATERIAL,999,Material.FLOWER_PURPLE,WeaponType.PLACE_AT_CURSOR,1,0,true,true,-1537353473),

    // Raw mineral resources
    COAL("Coal",ItemCategory.MATERIAL,999,Material.COAL,WeaponType.PLACE_AT_CURSOR,1,0,true,true,589505535),
    SULFUR("Sulfur",ItemCategory.MATERIAL,999,Material.SULFUR,WeaponType.PLACE_AT_CURSOR,1,0,true,true,-691325697),
    NITRATE("Nitrate",ItemCategory.MATERIAL,999,Material.NITRATE,WeaponType.PLACE_AT_CURSOR,1,0,true,true,-556287745),

    // Ore chunks need smelting
    COPPER_ORE("Copper Ore",ItemCategory.MATERIAL,999,Material.COPPER_ORE,WeaponType.SMELT_ORE,1,0,true,true,-1705363201),
    IRON_ORE("Iron Ore",ItemCategory.MATERIAL,999,Material.IRON_ORE,WeaponType.SMELT_ORE,1,0,true,true,-1954581505),
    GOLD_ORE("Gold Ore",ItemCategory.MATERIAL,999,Material.GOLD_ORE,WeaponType.SMELT_ORE,1,0,true,true,-692830465),
    SILVER_ORE("Silver Ore",ItemCategory.MATERIAL,999,Material.SILVER_ORE,WeaponType.SMELT_ORE,1,0,true,true,-1498695425),
    LEAD_ORE("Lead Ore",ItemCategory.MATERIAL,999,Material.LEAD_ORE,WeaponType.SMELT_ORE,1,0,true,true,1870498047),

    // Secondary ores
    TIN_ORE("Tin Ore",ItemCategory.MATERIAL,999,Material.TIN_ORE,WeaponType.SMELT_ORE,1,0,true,true,-1464616705),
    /**
     * BAUXIT is the only ore whose smelt product does not share its name: it yields
     * ALUMINUM_INGOT.
     */
    BAUXIT("Bauxit",ItemCategory.MATERIAL,999,Material.BAUXIT,WeaponType.SMELT_ORE,1,0,true,true,-1178217217),

    // Advanced ores
    NICKEL_ORE("Nickel Ore",ItemCategory.MATERIAL,999,Material.NICKEL_ORE,WeaponType.SMELT_ORE,1,0,true,true,-1851682817),
    COBALT_ORE("Cobalt Ore",ItemCategory.MATERIAL,999,Material.COBALT_ORE,WeaponType.SMELT_ORE,1,0,true,true,1282914559),
    TITANIUM_ORE("Titanium Ore",ItemCategory.MATERIAL,999,Material.TITANIUM_ORE,WeaponType.SMELT_ORE,1,0,true,true,-1279342081),
    PLATINUM_ORE("Platinum Ore",ItemCategory.MATERIAL,999,Material.PLATINUM_ORE,WeaponType.SMELT_ORE,1,0,true,true,-639572225),
    URANIUM_ORE("Uranium Ore",ItemCategory.MATERIAL,999,Material.URANIUM_ORE,WeaponType.SMELT_ORE,1,0,true,true,1824478975),

    // Smelted metals
    COPPER_INGOT("Copper Ingot",ItemCategory.MATERIAL,999,null,WeaponType.NONE,0,0,false,true,-1200404737),
    IRON_INGOT("Iron Ingot",ItemCategory.MATERIAL,999,null,WeaponType.NONE,0,0,false,true,-1279804161),
    GOLD_INGOT("Gold Ingot",ItemCategory.MATERIAL,999,null,WeaponType.NONE,0,0,false,true,-524202497),
    SILVER_INGOT("Silver Ingot",ItemCategory.MATERIAL,999,null,WeaponType.NONE,0,0,false,true,-993208577),
    LEAD_INGOT("Lead Ingot",ItemCategory.MATERIAL,999,null,WeaponType.NONE,0,0,false,true,2106102527),
    /**
     * No input to smelt yields BRASS_INGOT or STAINLESS_INGOT. The same holds for the weapon
     * components and subassembly rows below.
     */
    BRASS_INGOT("Brass Ingot",ItemCategory.MATERIAL,999,null,WeaponType.NONE,0,0,false,true,-879080193),
    TIN_INGOT("Tin Ingot",ItemCategory.MATERIAL,999,null,WeaponType.NONE,0,0,false,true,-1228617217),
    ALUMINUM_INGOT("Aluminium Ingot",ItemCategory.MATERIAL,999,null,WeaponType.NONE,0,0,false,true,-976101633),
    NICKEL_INGOT("Nickel Ingot",ItemCategory.MATERIAL,999,null,WeaponType.NONE,0,0,false,true,-1615682817),
    STAINLESS_INGOT("Stainless Steel Ingot",ItemCategory.MATERIAL,999,null,WeaponType.NONE,0,0,false,true,-1211839233),
    COBALT_INGOT("Cobalt Ingot",ItemCategory.MATERIAL,999,null,WeaponType.NONE,0,0,false,true,1569245183),
    TITANIUM_INGOT("Titanium Ingot",ItemCategory.MATERIAL,999,null,WeaponType.NONE,0,0,false,true,-1194797057),
    PLATINUM_INGOT("Platinum Ingot",ItemCategory.MATERIAL,999,null,WeaponType.NONE,0,0,false,true,-572068097),
    URANIUM_INGOT("Uranium Ingot",ItemCategory.MATERIAL,999,null,WeaponType.NONE,0,0,false,true,-2100204289),

    // Weapon components
    WEAPON_FRAME("Weapon Frame",ItemCategory.MATERIAL,999,null,WeaponType.NONE,0,0,false,true, 2070304255),
    WEAPON_BARREL("Weapon Barrel",ItemCategory.MATERIAL,999,null,WeaponType.NONE,0,0,false,true, 2140052735),
    TRIGGER_GROUP("Trigger Group",ItemCategory.MATERIAL,999,null,WeaponType.NONE,0,0,false,true, -1971622145),
    WEAPON_SIGHT("Weapon Sight",ItemCategory.MATERIAL,999,null,WeaponType.NONE,0,0,false,true, 1603709695),

    // Subassembly materials
    MECHANICAL_PARTS("Mechanical Parts",ItemCategory.MATERIAL,999,null,WeaponType.NONE,0,0,false,true, -1666664961),
    OPTICAL_MODULE("Optical Module",ItemCategory.MATERIAL,999,null,WeaponType.NONE,0,0,false,true, 1723324927),
    ENERGY_CORE("Energy Core",ItemCategory.MATERIAL,999,null,WeaponType.NONE,0,0,false,true, 1943845119),

    // Gems, tied to tiles but without a use action
    CRYSTAL("Crystal",ItemCategory.MATERIAL,999,Material.CRYSTAL,WeaponType.NONE,1,0,true,true,-1931018241),
    DIAMOND("Diamond",ItemCategory.MATERIAL,999,Material.DIAMOND_ORE,WeaponType.NONE,1,0,true,true,1859712511),

    // Consumables
    WATER_BUCKET("Water Bucket",ItemCategory.CONSUMABLE,1,Material.WATER,WeaponType.PLACE_AT_CURSOR,2,0,false,true, 1031787007),
    LAVA_BUCKET("Lava Bucket",ItemCategory.CONSUMABLE,1,Material.LAVA,WeaponType.PLACE_AT_CURSOR,2,0,false,true, -480306689),
    /**
     * The Lighter row pairs IGNITE_AT_CURSOR with the FIRE tile, so isPlaceableTile is false for
     * it even though a tile is set.
     */
    FIRE_CHARGE("Lighter",ItemCategory.CONSUMABLE,1,Material.FIRE,WeaponType.IGNITE_AT_CURSOR,1,0,false,true,-8781569),

    // Melee tools & harvesting gear
    PICKAXE("Pickaxe",ItemCategory.TOOL,1,null,WeaponType.MINE_AT_CURSOR,2,0,false,true, 0.24f,-1700284929),
    TITANIUM_PICKAXE("Titanium Pickaxe",ItemCategory.TOOL,1,null,WeaponType.MINE_AT_CURSOR,2,0,false,true, 0.21f,2024396031),
    COBALT_PICKAXE("Cobalt Pickaxe",ItemCategory.TOOL,1,null,WeaponType.MINE_AT_CURSOR,3,0,false,true, 0.18f,1586350335),
    PLATINUM_PICKAXE("Platinum Pickaxe",ItemCategory.TOOL,1,null,WeaponType.MINE_AT_CURSOR,3,0,false,true, 0.16f,-672994049),
    DRILL("Drill",ItemCategory.TOOL,1,null,WeaponType.MINE_AT_CURSOR,3,0,false,true, 0.08f,2087078911),
    /**
     * The toolbox has the tool shape but uses DISASSEMBLE_STATION_AT_CURSOR, and isHandheld leaves
     * it out.
     */
    TOOLBOX("Toolbox",ItemCategory.TOOL,1,null,WeaponType.DISASSEMBLE_STATION_AT_CURSOR,2,0,false,true, 0.16f,1853787903),
    AXE("Axe",ItemCategory.TOOL,1,null,WeaponType.MINE_AT_CURSOR,2,0,false,true, 0.16f,-1553252865),
    TITANIUM_AXE("Titanium Axe",ItemCategory.TOOL,1,null,WeaponType.MINE_AT_CURSOR,2,0,false,true, 0.13f,2090975999),
    COBALT_AXE("Cobalt Axe",ItemCategory.TOOL,1,null,WeaponType.MINE_AT_CURSOR,2,0,false,true, 0.11f,1518517247),
    PLATINUM_AXE("Platinum Axe",ItemCategory.TOOL,1,null,WeaponType.MINE_AT_CURSOR,2,0,false,true, 0.10f,-673126145),
    /**
     * Shovels use DIG_SOFT_AT_CURSOR, and their harvest tier goes 2, 3, 4, 4 across the four
     * grades. Axes stay at 2 on every grade.
     */
    SHOVEL("Shovel",ItemCategory.TOOL,1,null,WeaponType.DIG_SOFT_AT_CURSOR,2,0,false,true, 0.22f,-1886549761),
    TITANIUM_SHOVEL("Titanium Shovel",ItemCategory.TOOL,1,null,WeaponType.DIG_SOFT_AT_CURSOR,3,0,false,true, 0.15f,2057881087),
    COBALT_SHOVEL("Cobalt Shovel",ItemCategory.TOOL,1,null,WeaponType.DIG_SOFT_AT_CURSOR,4,0,false,true, 0.11f,1602797823),
    PLATINUM_SHOVEL("Platinum Shovel",ItemCategory.TOOL,1,null,WeaponType.DIG_SOFT_AT_CURSOR,4,0,false,true, 0.085f,-588911105),
    /**
     * Machetes and the whip are filed under WEAPON rather than TOOL but use CHOP_PLANTS_AT_CURSOR.
     * Category checks and action checks therefore group them differently.
     */
    MACHETE("Machete",ItemCategory.WEAPON,1,null,WeaponType.CHOP_PLANTS_AT_CURSOR,2,0,false,true, 0.11f,1838045183),
    TITANIUM_MACHETE("Titanium Machete",ItemCategory.WEAPON,1,null,WeaponType.CHOP_PLANTS_AT_CURSOR,2,0,false,true, 0.09f,1805698303),
    COBALT_MACHETE("Cobalt Machete",ItemCategory.WEAPON,1,null,WeaponType.CHOP_PLANTS_AT_CURSOR,2,0,false,true, 0.08f,1468446463),
    PLATINUM_MACHETE("Platinum Machete",ItemCategory.WEAPON,1,null,WeaponType.CHOP_PLANTS_AT_CURSOR,2,0,false,true, 0.07f,-706811649),
    WHIP("Whip",ItemCategory.WEAPON,1,null,WeaponType.CHOP_PLANTS_AT_CURSOR,2,0,false,true, 0.30f,-1973797889),

    // Ranged weapons
    FLAMETHROWER("Flamethrower",ItemCategory.WEAPON,1,null,WeaponType.SHOOT_FLAMETHROWER,0,0,false,true, 0.055f,-8769793),
    PISTOL("Pistol",ItemCategory.WEAPON,1,null,WeaponType.SHOOT_PISTOL,0,0,false,true, 0.20f,-1649953281),
    REVOLVER("Revolver",ItemCategory.WEAPON,1,null,WeaponType.SHOOT_REVOLVER,0,0,false,true, 0.42f,-1265997569),
    /**
     * MP and MACHINE_GUN have no ammo row of their own: findAmmoFor returns PISTOL_AMMO and
     * RIFLE_AMMO for their actions.
     */
    MP("MP",ItemCategory.WEAPON,1,null,WeaponType.SHOOT_MP,0,0,false,true, 0.09f,-1700547841),
    RIFLE("Rifle",ItemCategory.WEAPON,1,null,WeaponType.SHOOT_RIFLE,0,0,false,true, 0.18f,-1885689601),
    SNIPER_RIFLE("Sniper",ItemCategory.WEAPON,1,null,WeaponType.SHOOT_SNIPER,0,0,false,true, 0.95f,2022746111),
    MACHINE_GUN("Machine Gun",ItemCategory.WEAPON,1,null,WeaponType.SHOOT_MACHINE_GUN,0,0,false,true, 0.062f,-2036815873),
    MINIGUN("Minigun",ItemCategory.WEAPON,1,null,WeaponType.SHOOT_MINIGUN,0,0,false,true, 0.045f,2072878847),
    SHOTGUN("Shotgun",ItemCategory.WEAPON,1,null,WeaponType.SHOOT_SHOTGUN,0,0,false,true, 0.56f,-1485027073),
    AUTO_SHOTGUN("Auto Shotgun",ItemCategory.WEAPON,1,null,WeaponType.SHOOT_AUTO_SHOTGUN,0,0,false,true, 0.22f,-1367190785),
    LASER_GUN("Laser Gun",ItemCategory.WEAPON,1,null,WeaponType.SHOOT_LASER,0,0,false,true, 0.11f,1205334271),
    TASER("Electro Taser",ItemCategory.WEAPON,1,null,WeaponType.SHOOT_TASER,0,0,false,true, 0.34f,1406398207),
    RAILGUN("Railgun",ItemCategory.WEAPON,1,null,WeaponType.SHOOT_RAILGUN,0,0,false,true, 0.62f,1841485055),
    /**
     * At 2.10 this is the largest speed in the table, and its PENETRATOR_DARTS stack holds only
     * 24.
     */
    EM_PENETRATOR("EM Penetrator",ItemCategory.WEAPON,1,null,WeaponType.SHOOT_EM_PENETRATOR,0,0,false,true, 2.10f,-1696634625),
    GRENADE_LAUNCHER("Grenade Launcher",ItemCategory.WEAPON,1,null,WeaponType.SHOOT_GRENADE_LAUNCHER,0,0,false,true, 0.72f,2139971071),
    AUTO_GRENADE_LAUNCHER("Auto Grenade Launcher",ItemCategory.WEAPON,1,null,WeaponType.SHOOT_AUTO_GRENADE_LAUNCHER,0,0,false,true, 0.30f,2055950335),
    MORTAR("Mortar",ItemCategory.WEAPON,1,null,WeaponType.SHOOT_MORTAR,0,0,false,true, 1.00f,-1887738113),
    ROCKET_LAUNCHER("Rocket Launcher",ItemCategory.WEAPON,1,null,WeaponType.SHOOT_ROCKET_LAUNCHER,0,0,false,true, 0.92f,-1202899457),
    AUTO_ROCKET_LAUNCHER("Auto Rocket Launcher",ItemCategory.WEAPON,1,null,WeaponType.SHOOT_AUTO_ROCKET_LAUNCHER,0,0,false,true, 0.34f,-933546497),
    HOMING_ROCKET_LAUNCHER("Homing Rocket Launcher",ItemCategory.WEAPON,1,null,WeaponType.SHOOT_HOMING_ROCKET_LAUNCHER,0,0,false,true, 1.02f,-1000456705),
    /**
     * CALL_AIRSTRIKE draws AIRSTRIKE_CHARGE, whose limit of 3 is the smallest stack among the ammo
     * rows.
     */
    AIRSTRIKE_REMOTE("Airstrike Remote",ItemCategory.WEAPON,1,null,WeaponType.CALL_AIRSTRIKE,0,0,false,true, 1.15f,-1102363905),

    // Ammo types
    PISTOL_AMMO("Pistol Ammo",ItemCategory.AMMO,300,null,WeaponType.NONE,0,0,false,true,-945460225),
    REVOLVER_AMMO("Revolver Ammo",ItemCategory.AMMO,180,null,WeaponType.NONE,0,0,false,true,-1047898369),
    RIFLE_AMMO("Rifle Ammo",ItemCategory.AMMO,360,null,WeaponType.NONE,0,0,false,true,-1666598913),
    SNIPER_AMMO("Sniper Ammo",ItemCategory.AMMO,180,null,WeaponType.NONE,0,0,false,true,-1196978177),
    MINIGUN_BELT("Minigun Belt",ItemCategory.AMMO,480,null,WeaponType.NONE,0,0,false,true,-1651674369),
    SHOTGUN_SHELLS("Shotgun Shells",ItemCategory.AMMO,120,null,WeaponType.NONE,0,0,false,true,-930132993),
    LASER_CELLS("Laser Cells",ItemCategory.AMMO,320,null,WeaponType.NONE,0,0,false,true,1290469375),
    TASER_CARTRIDGES("Taser Cartridges",ItemCategory.AMMO,180,null,WeaponType.NONE,0,0,false,true,1977873663),
    RAIL_SLUGS("Rail Slugs",ItemCategory.AMMO,180,null,WeaponType.NONE,0,0,false,true,-1917007617),
    PENETRATOR_DARTS("Penetrator Darts",ItemCategory.AMMO,24,null,WeaponType.NONE,0,0,false,true,-1445430785),
    FLAME_FUEL("Flame Fuel",ItemCategory.AMMO,360,null,WeaponType.NONE,0,0,false,true,-7389441),
    /**
     * findAmmoFor sends mining actions to its default null, so DRILL_FUEL is never returned by
     * that lookup.
     */
    DRILL_FUEL("Drill Fuel",ItemCategory.AMMO,360,null,WeaponType.NONE,0,0,false,true,-1183171073),
    GRENADE_ROUNDS("Grenade Rounds",ItemCategory.AMMO,96,null,WeaponType.NONE,0,0,false,true,-1700442881),
    MORTAR_SHELLS("Mortar Shells",ItemCategory.AMMO,48,null,WeaponType.NONE,0,0,false,true,-1886747393),
    ROCKET_AMMO("Rocket Ammo",ItemCategory.AMMO,48,null,WeaponType.NONE,0,0,false,true,-798734081),
    HOMING_ROCKET_AMMO("Homing Rocket Ammo",ItemCategory.AMMO,36,null,WeaponType.NONE,0,0,false,true,-529247489),
    AIRSTRIKE_CHARGE("Airstrike Charge",ItemCategory.AMMO,3,null,WeaponType.NONE,0,0,false,true,-715896577),
    /**
     * Gunpowder, primer and the empty casings sit in the ammo block but are MATERIAL category with
     * a 999 limit.
     */
    GUNPOWDER("Gunpowder",ItemCategory.MATERIAL,999,null,WeaponType.NONE,0,0,false,true, 976894719),
    PRIMER("Primer",ItemCategory.MATERIAL,999,null,WeaponType.NONE,0,0,false,true, -928887809),
    EMPTY_CASING("Empty Casing",ItemCategory.MATERIAL,999,null,WeaponType.NONE,0,0,false,true, -1080864513),
    EMPTY_SHOT_SHELL("Empty Shot Shell",ItemCategory.MATERIAL,999,null,WeaponType.NONE,0,0,false,true, -1234221569),

    // Armor and leg gear
    LEATHER_HELMET("Leather Helmet",ItemCategory.EQUIPMENT,1,null,WeaponType.NONE,0,0,false,true, 2103066111,EquipSlot.HEAD,1,1.0f),
    LEATHER_CHESTPLATE("Leather Chestplate",ItemCategory.EQUIPMENT,1,null,WeaponType.NONE,0,0,false,true, -1922611457,EquipSlot.CHEST,2,1.0f),
    LEATHER_LEGGINGS("Leather Leggings",ItemCategory.EQUIPMENT,1,null,WeaponType.NONE,0,0,false,true, -2057157633,EquipSlot.LEG_ARMOR,2,1.0f),
    TACTICAL_BOOTS("Tactical Boots",ItemCategory.EQUIPMENT,1,null,WeaponType.NONE,0,0,false,true, 977225215,EquipSlot.FEET,1,0.78f),
    /**
     * EXO_LEGS and the other leg gear use EquipSlot.LEG, which is separate from the LEG_ARMOR slot
     * used by leggings, so isInSlot treats the two as different slots. Their factors run as low as
     * 0.22 for SHOCK_DAMPERS.
     */
    EXO_LEGS("Exo Legs",ItemCategory.EQUIPMENT,1,null,WeaponType.NONE,0,0,false,true, 1332645375,EquipSlot.LEG,2,0.38f),
    SPRINT_BRACES("Sprint Braces",ItemCategory.EQUIPMENT,1,null,WeaponType.NONE,0,0,false,true, 1270273791,EquipSlot.LEG,1,0.88f),
    SHOCK_DAMPERS("Shock Dampers",ItemCategory.EQUIPMENT,1,null,WeaponType.NONE,0,0,false,true, -1884239361,EquipSlot.LEG,2,0.22f),
    TOXIC_WADERS("Toxic Waders",ItemCategory.EQUIPMENT,1,null,WeaponType.NONE,0,0,false,true, 1838046975,EquipSlot.LEG,2,0.90f),
    IRON_HELMET("Iron Helmet",ItemCategory.EQUIPMENT,1,null,WeaponType.NONE,0,0,false,true, -1666862337,EquipSlot.HEAD,2,0.92f),
    IRON_CHESTPLATE("Iron Chestplate",ItemCategory.EQUIPMENT,1,null,WeaponType.NONE,0,0,false,true, -1751011585,EquipSlot.CHEST,4,0.90f),
    IRON_LEGGINGS("Iron Leggings",ItemCategory.EQUIPMENT,1,null,WeaponType.NONE,0,0,false,true, -1919441153,EquipSlot.LEG_ARMOR,3,0.88f),
    IRON_BOOTS("Iron Boots",ItemCategory.EQUIPMENT,1,null,WeaponType.NONE,0,0,false,true, 2139657983,EquipSlot.FEET,2,0.68f),

    // High-grade armor line
    TITAN_HELMET("Titan Helmet",ItemCategory.EQUIPMENT,1,null,WeaponType.NONE,0,0,false,true, 2090975231,EquipSlot.HEAD,3,0.84f),
    TITAN_CHESTPLATE("Titan Chestplate",ItemCategory.EQUIPMENT,1,null,WeaponType.NONE,0,0,false,true, 1855305983,EquipSlot.CHEST,6,0.80f),
    TITAN_LEGGINGS("Titan Leggings",ItemCategory.EQUIPMENT,1,null,WeaponType.NONE,0,0,false,true, 1720430847,EquipSlot.LEG_ARMOR,5,0.78f),
    TITAN_BOOTS("Titan Boots",ItemCategory.EQUIPMENT,1,null,WeaponType.NONE,0,0,false,true, 1551867391,EquipSlot.FEET,3,0.58f),
    COBALT_HELMET("Cobalt Helmet",ItemCategory.EQUIPMENT,1,null,WeaponType.NONE,0,0,false,true, 1333705983,EquipSlot.HEAD,3,0.78f),
    COBALT_CHESTPLATE("Cobalt Chestplate",ItemCategory.EQUIPMENT,1,null,WeaponType.NONE,0,0,false,true, 1265806847,EquipSlot.CHEST,5,0.74f),
    COBALT_LEGGINGS("Cobalt Leggings",ItemCategory.EQUIPMENT,1,null,WeaponType.NONE,0,0,false,true, 1198170879,EquipSlot.LEG_ARMOR,4,0.70f),
    COBALT_BOOTS("Cobalt Boots",ItemCategory.EQUIPMENT,1,null,WeaponType.NONE,0,0,false,true, 1080006143,EquipSlot.FEET,3,0.52f),
    PLATINUM_HELMET("Platinum Helmet",ItemCategory.EQUIPMENT,1,null,WeaponType.NONE,0,0,false,true, -908596993,EquipSlot.HEAD,4,0.72f),
    PLATINUM_CHESTPLATE("Platinum Chestplate",ItemCategory.EQUIPMENT,1,null,WeaponType.NONE,0,0,false,true, -1093737985,EquipSlot.CHEST,7,0.68f),
    PLATINUM_LEGGINGS("Platinum Leggings",ItemCategory.EQUIPMENT,1,null,WeaponType.NONE,0,0,false,true, -1262167553,EquipSlot.LEG_ARMOR,6,0.64f),
    PLATINUM_BOOTS("Platinum Boots",ItemCategory.EQUIPMENT,1,null,WeaponType.NONE,0,0,false,true, -1447572481,EquipSlot.FEET,4,0.48f),
    STEALTH_HELMET("Stealth Helmet",ItemCategory.EQUIPMENT,1,null,WeaponType.NONE,0,0,false,true, 1196452351,EquipSlot.HEAD,5,0.66f),
    STEALTH_CHESTPLATE("Stealth Chestplate",ItemCategory.EQUIPMENT,1,null,WeaponType.NONE,0,0,false,true, 1061708287,EquipSlot.CHEST,8,0.62f),
    STEALTH_LEGGINGS("Stealth Leggings",ItemCategory.EQUIPMENT,1,null,WeaponType.NONE,0,0,false,true, 943806975,EquipSlot.LEG_ARMOR,7,0.58f),
    STEALTH_BOOTS("Stealth Boots",ItemCategory.EQUIPMENT,1,null,WeaponType.NONE,0,0,false,true, 825839871,EquipSlot.FEET,5,0.42f),

    // Backpacks and pouches
    SMALL_BACKPACK("Small Backpack",ItemCategory.EQUIPMENT,1,null,WeaponType.NONE,0,0,false,true, 1248033023,EquipSlot.BACKPACK,0,1.0f),
    LARGE_BACKPACK("Large Backpack",ItemCategory.EQUIPMENT,1,null,WeaponType.NONE,0,0,false,true, 1029074943,EquipSlot.BACKPACK,0,1.0f),
    AMMO_POUCH("Ammo Pouch",ItemCategory.EQUIPMENT,1,null,WeaponType.NONE,0,0,false,true, 1868253439,EquipSlot.LEG_POUCH,0,1.0f),
    BANDAGE_POUCH("Bandage Pouch",ItemCategory.EQUIPMENT,1,null,WeaponType.NONE,0,0,false,true, 1601132799,EquipSlot.LEG_POUCH,0,1.0f),
    COMBINED_POUCH("Combined Pouch",ItemCategory.EQUIPMENT,1,null,WeaponType.NONE,0,0,false,true, 1785354495,EquipSlot.LEG_POUCH,0,1.0f),

    // Gloves
    WORK_GLOVES("Work Gloves",ItemCategory.EQUIPMENT,1,null,WeaponType.NONE,0,0,false,true, -1635953665,EquipSlot.GLOVES,0,1.0f),
    SHOOTING_GLOVES("Shooting Gloves",ItemCategory.EQUIPMENT,1,null,WeaponType.NONE,0,0,false,true, 1331656703,EquipSlot.GLOVES,0,1.0f),
    THROW_GLOVES("Throw Gloves",ItemCategory.EQUIPMENT,1,null,WeaponType.NONE,0,0,false,true, 2052801791,EquipSlot.GLOVES,0,1.0f),

    // Face slot
    DIVING_MASK("Diving Mask",ItemCategory.EQUIPMENT,1,null,WeaponType.NONE,0,0,false,true, 1288235263,EquipSlot.FACE,0,1.0f),
    GAS_MASK("Gas Mask",ItemCategory.EQUIPMENT,1,null,WeaponType.NONE,0,0,false,true, 1601859071,EquipSlot.FACE,0,1.0f),
    SPECIAL_GOGGLES("Special Goggles",ItemCategory.EQUIPMENT,1,null,WeaponType.NONE,0,0,false,true, -1982270209,EquipSlot.FACE,0,1.0f),
    XRAY_GOGGLES("X-Ray Goggles",ItemCategory.EQUIPMENT,1,null,WeaponType.NONE,0,0,false,true, -1696597761,EquipSlot.FACE,0,1.0f),

    // Back slot
    PARACHUTE("Parachute",ItemCategory.EQUIPMENT,1,null,WeaponType.NONE,0,0,false,true, -942351105,EquipSlot.BACK,0,1.0f),
    AUXILIARY_JETPACK("Auxiliary Jetpack",ItemCategory.EQUIPMENT,1,null,WeaponType.NONE,0,0,false,true, 1302840575,EquipSlot.BACK,0,1.0f),

    // Grenades
    SHRAPNEL_GRENADE("Shrapnel Grenade",ItemCategory.THROWABLE,16,null,WeaponType.THROW_SHRAPNEL_GRENADE,3,0,true,true, 1986420735),
    CLUSTER_GRENADE("Cluster Grenade",ItemCategory.THROWABLE,16,null,WeaponType.THROW_CLUSTER_GRENADE,3,0,true,true, -1904516353),
    GRENADE("Grenade",ItemCategory.THROWABLE,16,null,WeaponType.THROW_GRENADE,3,0,true,true, 1499622911),
    STUN_GRENADE("Stun Grenade",ItemCategory.THROWABLE,16,null,WeaponType.THROW_STUN_GRENADE,3,0,true,true, -942150657),
    THERMITE_GRENADE("Thermite Grenade",ItemCategory.THROWABLE,16,null,WeaponType.THROW_THERMITE_GRENADE,3,0,true,true, -713344257),
    ELECTRIC_GRENADE("Electric Grenade",ItemCategory.THROWABLE,16,null,WeaponType.THROW_ELECTRIC_GRENADE,3,0,true,true, 1406398207),
    ACID_GRENADE("Acid Grenade",ItemCategory.THROWABLE,16,null,WeaponType.THROW_ACID_GRENADE,3,0,true,true, 1808748799),
    TEAR_GAS_GRENADE("Tear Gas Grenade",ItemCategory.THROWABLE,16,null,WeaponType.THROW_TEAR_GAS_GRENADE,3,0,true,true, -808003073),
    MUSTARD_GAS_GRENADE("Mustard Gas Grenade",ItemCategory.THROWABLE,16,null,WeaponType.THROW_MUSTARD_GAS_GRENADE,3,0,true,true, -1196734977),

    // Throwing blades
    THROWING_STAR("Throwing Star",ItemCategory.THROWABLE,32,null,WeaponType.THROW_THROWING_STAR,2,0,true,true, -1127753473),
    THROWING_KNIFE("Throwing Knife",ItemCategory.THROWABLE,24,null,WeaponType.THROW_THROWING_KNIFE,2,0,true,true, -1902731521),

    // Station placement kits
    FURNACE_KIT("Furnace Kit",ItemCategory.THROWABLE,4,null,WeaponType.PLACE_FURNACE,0,0,true,true, -1922214913),
    ANVIL_KIT("Anvil Kit",ItemCategory.THROWABLE,4,null,WeaponType.PLACE_ANVIL,0,0,true,true, 2089128703),
    WORKBENCH_KIT("Workbench Kit",ItemCategory.THROWABLE,4,null,WeaponType.PLACE_WORKBENCH,0,0,true,true, 2103724543),
    ADVANCED_WORKBENCH_KIT("Advanced Workbench Kit",ItemCategory.THROWABLE,4,null,WeaponType.PLACE_ADVANCED_WORKBENCH,0,0,true,true, 1817000703),
    AMMO_PRESS_KIT("Ammo Press Kit",ItemCategory.THROWABLE,4,null,WeaponType.PLACE_AMMO_PRESS,0,0,true,true, 2138004479),
    // Deployables
    FRIENDLY_TURRET("Friendly Turret",ItemCategory.THROWABLE,1,null,WeaponType.PLACE_FRIENDLY_TURRET,0,0,true,true, 1455390207),
    DYNAMITE("Dynamite",ItemCategory.THROWABLE,8,null,WeaponType.PLACE_DYNAMITE,1,0,true,true, -1018216961),
    C4("C4 Charge",ItemCategory.THROWABLE,6,null,WeaponType.PLACE_C4,1,0,true,true, -1254148865),
    /**
     * The remote is its own row: it stacks to 1, is not placeable and uses DETONATE_C4, while the
     * charges it pairs with stack to 6.
     */
    C4_REMOTE("C4 Remote",ItemCategory.THROWABLE,1,null,WeaponType.DETONATE_C4,0,0,false,true, -1102363905),

    // Molotov and smoke
    MOLOTOV("Molotov",ItemCategory.THROWABLE,16,null,WeaponType.THROW_MOLOTOV,3,0,true,true, -526761217),
    SMOKE_BOMB("Smoke Bomb",ItemCategory.THROWABLE,16,null,WeaponType.THROW_SMOKE_BOMB,3,0,true,true, -1330597633),

    // Healing items
    PAINKILLER("Painkiller",ItemCategory.CONSUMABLE,20,null,WeaponType.HEAL_PLAYER,0,8,true,true, -1462635521),
    BANDAGE("Bandage",ItemCategory.CONSUMABLE,16,null,WeaponType.HEAL_PLAYER,0,16,true,true, -387983617),
    SMALL_MEDKIT("Small Medkit",ItemCategory.CONSUMABLE,10,null,WeaponType.HEAL_PLAYER,0,28,true,true, 2044167935),
    LARGE_MEDKIT("Large Medkit",ItemCategory.CONSUMABLE,6,null,WeaponType.HEAL_PLAYER,0,48,true,true, 1338535167),

    /**
     * This row sits after the healing block, but it is a THROWABLE placed through
     * PLACE_HEAVY_CHARGE and stacks to 2.
     */
    HEAVY_DEMOLITION_CHARGE("Heavy Demolition Charge",ItemCategory.THROWABLE,2,null,WeaponType.PLACE_HEAVY_CHARGE,1,0,true,true, -664131329),

    // Keycards
    CYAN_KEYCARD("Cyan Keycard",ItemCategory.QUEST,8,null,WeaponType.NONE,0,0,false,true, 902354175),
    AMBER_KEYCARD("Amber Keycard",ItemCategory.QUEST,8,null,WeaponType.NONE,0,0,false,true, -459130113),
    BLUE_KEYCARD("Blue Keycard",ItemCategory.QUEST,8,null,WeaponType.NONE,0,0,false,true, 1299636223),
    RED_KEYCARD("Red Keycard",ItemCategory.QUEST,8,null,WeaponType.NONE,0,0,false,true, -649377793),

    // Utility throwables
    GLOW_STICK("Glow Stick",ItemCategory.THROWABLE,24,null,WeaponType.THROW_GLOW_STICK,3,0,true,true, 1660068095),
    SCOUT_DRONE("Scout Drone",ItemCategory.THROWABLE,8,null,WeaponType.THROW_SCOUT_DRONE,3,0,true,true, 1171837695),
    ATTACK_DRONE("Attack Drone",ItemCategory.THROWABLE,6,null,WeaponType.THROW_ATTACK_DRONE,3,0,true,true, -530561537);

    /**
     * Only the display name is private. Every other field is public final, so callers may read
     * fields directly or through the matching getters.
     */
    private final String displayName;
    public final ItemCategory category;
    public final int stackSize;
    /**
     * Set only on rows tied to a world tile. getHitPoints and isPlaceableTile branch on it, and
     * fromTile maps each such tile back to its own row.
     */
    public final Material tile;
    public final WeaponType action;
    /**
     * Equipment rows always end with 0 here, because their constructor passes 0 whatever the row
     * gives.
     */
    public final int harvestTier;
    public final int healAmount;
    public final boolean placeable;
    public final boolean usable;
    /**
     * Rows built through the plain or equipment constructors get 0. Only the tool and weapon shape
     * supplies a speed.
     */
    public final float speed;
    /**
     * Holds each row's last int, but getHitPoints returns it only when tile is null.
     */
    public final int hitPoints;
    /**
     * Null on every row that does not use the equipment constructor. hasSlot, isInSlot and getSlot
     * read it.
     */
    public final EquipSlot slot;
    public final int armor;
    /**
     * Kept within 0.10..1.0 by the main constructor. Rows without a slot get 1.0.
     */
    public final float protectionFactor;

    /**
     * Used by rows that end in a single int after the usable flag. Stack size, tile, tier, heal
     * and placeable pass through as given; speed is 0, slot is null, armor is 0 and the factor is
     * 1.0.
     */
    Item(String name,ItemCategory category,int stackSize,Material tile,WeaponType action,int harvestTier,int healAmount,boolean placeable,boolean usable,int hitPoints)
    {
        this(name,category,stackSize,tile,action,harvestTier,healAmount,placeable,true,0f,hitPoints,null,0,1.0f);
    }

    /**
     * Used by tool and weapon rows, where a float speed precedes the last int. This form pins
     * stack size to 1, tile to null, heal to 0 and placeable to false, and forwards action, tier
     * and speed. The rows using it pass those same fixed values.
     */
    Item(String name,ItemCategory category,int stackSize,Material tile,WeaponType action,int harvestTier,int healAmount,boolean placeable,boolean usable,float speed,int hitPoints)
    {
        this(name,category,1,null,action,harvestTier,0,false,true,speed,hitPoints,null,0,1.0f);
    }

    /**
     * Used by equipment rows. It forwards the action, last int, slot, armor and factor. Stack size
     * becomes 1, tile null, tier and heal 0, placeable false and speed 0.
     */
    Item(String name,ItemCategory category,int stackSize,Material tile,WeaponType action,int harvestTier,int healAmount,boolean placeable,boolean usable,int hitPoints,EquipSlot slot,int armor,float protectionFactor)
    {
        this(name,category,1,null,action,0,0,false,true,0f,hitPoints,slot,armor,protectionFactor);
    }

    // Main constructor; the other three chain into it
    Item(String displayName,ItemCategory category,int stackSize,Material tile,WeaponType action,int harvestTier,int healAmount,boolean placeable,boolean usable,float speed,int hitPoints,EquipSlot slot,int armor,float protectionFactor)
    {
        this.displayName=displayName;
        this.category=category;
        this.stackSize=stackSize;
        this.tile=tile;
        this.action=action;
        // Math.max lifts a negative tier to 0, so -1 becomes 0, while 4 stays 4.
        this.harvestTier=Math.max(0,harvestTier);
        // A negative heal amount becomes 0, and that also makes isHealing false for the row.
        this.healAmount=Math.max(0,healAmount);
        this.placeable=placeable;
        this.usable=usable;
        // A negative speed becomes 0f. Zero is also what the plain and equipment constructors
        // pass.
        this.speed=Math.max(0f,speed);
        this.hitPoints=hitPoints;
        this.slot=slot;
        // A negative armor becomes 0. Non-equipment rows pass 0 already.
        this.armor=Math.max(0,armor);
        // Clamps into 0.10..1.0: 0.05 becomes 0.10, 1.3 becomes 1.0, and 0.22 from SHOCK_DAMPERS
        // stays as it is. Every factor in the table already lies in this range.
        this.protectionFactor=Math.max(0.10f,Math.min(1.0f,protectionFactor));
    }

    public final String getDisplayName(){return displayName;}

    public final ItemCategory getCategory(){return category;}

    public final int getStackSize(){return stackSize;}

    /**
     * Strictly greater than 1, so a tool with limit 1 is not stackable, while AIRSTRIKE_CHARGE
     * with limit 3 is.
     */
    public final boolean isStackable(){return stackSize>1;}

    public final Material getTile(){return tile;} // only items tied to world tiles

    public final WeaponType getAction(){return action;}

    public final int getHarvestTier(){return harvestTier;}

    public final int getHealAmount(){return healAmount;} // healing items only

    public final boolean isPlaceable(){return placeable;}

    public final boolean isUsable(){return usable;}

    public final float getSpeed(){return speed;}

    /**
     * For tile-less rows such as LEATHER or any tool, this returns the int stored at construction.
     * A tile-backed row such as DIRT never returns its own last argument.
     */
    public final int getHitPoints(){return tile!=null?tile.color:hitPoints;} // tile-backed items take the tile's value

    public final boolean hasSlot(){return slot!=null;} // equipment check

    public final EquipSlot getSlot(){return slot;}

    /**
     * The null check makes a null argument return false, including for non-equipment rows whose
     * own slot is also null.
     */
    public final boolean isInSlot(EquipSlot slot){return this.slot!=null&&this.slot==slot;} // explicit slot compare

    public final int getArmor(){return armor;}

    public final float getProtectionFactor(){return protectionFactor;}

    /**
     * Only the two backpacks give a count, 8 and 12. Pouches and every other row return 0.
     */
    public final int getBackpackSlots()
    {
        switch(this)
        {
            case SMALL_BACKPACK:return 8;
            case LARGE_BACKPACK:return 12;
            default:return 0;
        }
    }

    /**
     * Ammo and bandage pouches give 2 and the combined pouch gives 3. Backpacks return 0 here.
     */
    public final int getPouchSlots()
    {
        switch(this)
        {
            case AMMO_POUCH:case BANDAGE_POUCH:return 2;
            case COMBINED_POUCH:return 3;
            default:return 0; // non-pouch item
        }
    }

    /**
     * Needs both PLACE_AT_CURSOR and a tile. DIRT and WATER_BUCKET pass; CRYSTAL fails on its NONE
     * action, and FURNACE_KIT fails on both counts.
     */
    public final boolean isPlaceableTile()
    {
        return action==WeaponType.PLACE_AT_CURSOR&&tile!=null;
    }

    /**
     * The listed cases are the tools and the long guns. PISTOL, REVOLVER, MP, TASER, TOOLBOX, the
     * machetes, WHIP and AIRSTRIKE_REMOTE fall through to false.
     */
    public final boolean isHandheld()
    {
        switch(this)
        {
            case PICKAXE:case TITANIUM_PICKAXE:case COBALT_PICKAXE:case PLATINUM_PICKAXE:case DRILL:
            case AXE:case TITANIUM_AXE:case COBALT_AXE:case PLATINUM_AXE:
            case SHOVEL:case TITANIUM_SHOVEL:case COBALT_SHOVEL:case PLATINUM_SHOVEL:
            case RIFLE:case SNIPER_RIFLE:case MACHINE_GUN:case MINIGUN:case SHOTGUN:case AUTO_SHOTGUN:case LASER_GUN:case RAILGUN:case EM_PENETRATOR:
            case FLAMETHROWER:
            case GRENADE_LAUNCHER:case AUTO_GRENADE_LAUNCHER:case MORTAR:case ROCKET_LAUNCHER:case AUTO_ROCKET_LAUNCHER:case HOMING_ROCKET_LAUNCHER:
                return true;
            default: return false;
        }
    }

    public final boolean isAmmo()
    {
        // Tests category only, so GUNPOWDER, PRIMER and the empty casings return false despite
        // sitting among the ammo rows.
        return category==ItemCategory.AMMO;
    }

    /**
     * A row with HEAL_PLAYER and a heal amount of 0 would still return false here.
     */
    public final boolean isHealing()
    {
        return action==WeaponType.HEAL_PLAYER&&healAmount>0;
    }

    public static Item findAmmoFor(WeaponType action) // returns null for non-firearm actions
    {
        // The early return is needed because switching on a null enum reference throws
        // NullPointerException.
        if(action==null)return null;
        switch(action) // weapon action -> reserve ammo stack
        {
            case SHOOT_PISTOL:return PISTOL_AMMO; // pistol shot
            case SHOOT_REVOLVER:return REVOLVER_AMMO; // revolver heavy round
            case SHOOT_MP:return PISTOL_AMMO; // mp shares pistol mags
            case SHOOT_RIFLE:return RIFLE_AMMO; // rifle mag
            case SHOOT_SNIPER:return SNIPER_AMMO; // sniper cartridge
            case SHOOT_MACHINE_GUN:return RIFLE_AMMO; // spray rides rifle mags
            case SHOOT_MINIGUN:return MINIGUN_BELT; // spray belt
            case SHOOT_SHOTGUN:case SHOOT_AUTO_SHOTGUN:return SHOTGUN_SHELLS; // both feed off the shell rack
            case SHOOT_LASER:return LASER_CELLS; // energy cell
            case SHOOT_TASER:return TASER_CARTRIDGES; // taser shot
            case SHOOT_RAILGUN:return RAIL_SLUGS; // rail shot
            case SHOOT_EM_PENETRATOR:return PENETRATOR_DARTS; // dart shot
            case SHOOT_FLAMETHROWER:return FLAME_FUEL; // flame tank
            case SHOOT_GRENADE_LAUNCHER:case SHOOT_AUTO_GRENADE_LAUNCHER:return GRENADE_ROUNDS; // both pull grenade rounds
            case SHOOT_MORTAR:return MORTAR_SHELLS; // lob shell
            case SHOOT_ROCKET_LAUNCHER:case SHOOT_AUTO_ROCKET_LAUNCHER:return ROCKET_AMMO; // both pull rocket ammo
            case SHOOT_HOMING_ROCKET_LAUNCHER:return HOMING_ROCKET_AMMO; // homing ammo
            case CALL_AIRSTRIKE:return AIRSTRIKE_CHARGE; // guided charge
            default:return null; // melee/terrain/throw actions use no ammo
        }
    }

    // Smelting (ore -> ingot, sand -> glass)
    public static Item smelt(Item input)
    {
        if(input==null)return null; // nothing in the smelt slot
        // Thirteen inputs are handled: SAND and the twelve SMELT_ORE rows. Ingots, glass and every
        // other row return null, so smelt(smelt(IRON_ORE)) is null.
        switch(input)
        {
            case SAND:return GLASS;
            case COPPER_ORE:return COPPER_INGOT;
            case IRON_ORE:return IRON_INGOT;
            case GOLD_ORE:return GOLD_INGOT;
            case SILVER_ORE:return SILVER_INGOT;
            case LEAD_ORE:return LEAD_INGOT;
            case TIN_ORE:return TIN_INGOT;
            case BAUXIT:return ALUMINUM_INGOT;
            case NICKEL_ORE:return NICKEL_INGOT;
            case COBALT_ORE:return COBALT_INGOT;
            case TITANIUM_ORE:return TITANIUM_INGOT;
            case PLATINUM_ORE:return PLATINUM_INGOT;
            case URANIUM_ORE:return URANIUM_INGOT;
            default:return null; // items that don't smelt
        }
    }

    private static boolean canSmelt(Item input)
    {
        // True exactly for those thirteen inputs. A null input gives false because smelt returns
        // null for it.
        return smelt(input)!=null;
    }

    private static boolean isFuel(Item item)
    {
        // Matches exactly the two inputs that getFuelValue rates above zero.
        return item==WOOD||item==COAL;
    }

    public static float getHardnessValue(Item input)
    {
        // Same null guard as smelt, returning 0f instead of throwing.
        if(input==null)return 0f;
        // Covers the same thirteen inputs as smelt, so a nonzero hardness always goes with a
        // non-null smelt result. Values run from 1.80 for sand to 6.50 for uranium ore, and gold
        // at 3.80 sits above silver at 3.40 and lead at 3.20.
        switch(input)
        {
            case SAND:return 1.80f;
            case COPPER_ORE:return 2.40f;
            case IRON_ORE:return 3.00f;
            case GOLD_ORE:return 3.80f;
            case SILVER_ORE:return 3.40f;
            case LEAD_ORE:return 3.20f;
            case TIN_ORE:return 2.10f;
            case BAUXIT:return 2.80f;
            case NICKEL_ORE:return 4.20f;
            case COBALT_ORE:return 4.60f;
            case TITANIUM_ORE:return 5.40f;
            case PLATINUM_ORE:return 5.80f;
            case URANIUM_ORE:return 6.50f;
            default:return 0f; // items that don't smelt
        }
    }

    public static float getFuelValue(Item input)
    {
        if(input==null)return 0f;  // no fuel provided
        switch(input)
        {
            // One COAL at 10 is worth 2.5 WOOD at 4.
            case WOOD:return 4f;
            case COAL:return 10f;
            default:return 0f; // non-fuel inputs
        }
    }

    public static Item fromTile(Material tile)
    {
        // Guards the switch below, which would throw NullPointerException on a null tile.
        if(tile==null)return null;
        // For every row with a non-null tile, fromTile of that tile returns the same row:
        // DIAMOND_ORE gives DIAMOND and WATER gives WATER_BUCKET. Many other tiles collapse onto
        // these drops.
        switch(tile) // map a tile to the inventory item it drops
        {
            case DIRT:case GRASS:return DIRT;
            // Eleven stone-like tiles, including CONCRETE, STEEL, OBSIDIAN and BEDROCK, all yield
            // the STONE item.
            case STONE:case ROCK:case NATURAL_STONE:case LIMESTONE:case BASALT:case GRANITE:case SLATE:case CONCRETE:case STEEL:case OBSIDIAN:case BEDROCK:return STONE;
            case SAND:return SAND;
            case GRAVEL:case CLAY:case SNOW:return GRAVEL;
            case WOOD:case OAK_WOOD:case BIRCH_WOOD:case PINE_WOOD:case JUNGLE_WOOD:return WOOD; // every tree species chops to plain wood
            case LEAF:case DRY_LEAF:case CAVE_SHRUB:case AGAVE:case YUCCA:case REED:case CATTAIL:case MANGROVE_ROOT:case MOSS_MAT:case HANGING_FERN:case FROST_LICHEN:case TUMBLEWEED:return LEAF; // plant growth drops plain leaves
            case CACTUS:case BARREL_CACTUS:return WOOD; // cactus bodies drop wood, not leaves
            case FLOWER:return FLOWER_PINK;
            case FLOWER_RED:return FLOWER_RED;
            case FLOWER_YELLOW:return FLOWER_YELLOW;
            case FLOWER_BLUE:return FLOWER_BLUE;
            case FLOWER_PURPLE:return FLOWER_PURPLE;
            // These plant tiles reuse flower colors: SWAMP_BLOOM gives purple, GLOW_SHROOM blue,
            // TOXIC_FUNGUS yellow and ORE_BLOOM red.
            case SWAMP_BLOOM:return FLOWER_PURPLE;
            case GLOW_SHROOM:return FLOWER_BLUE;
            case TOXIC_FUNGUS:return FLOWER_YELLOW;
            case ORE_BLOOM:return FLOWER_RED;
            case COAL:return COAL;
            case SULFUR:return SULFUR;
            case NITRATE:return NITRATE;
            case COPPER_ORE:return COPPER_ORE;
            case IRON_ORE:return IRON_ORE;
            case GOLD_ORE:return GOLD_ORE;
            case SILVER_ORE:return SILVER_ORE;
            case LEAD_ORE:return LEAD_ORE;
            case TIN_ORE:return TIN_ORE;
            case BAUXIT:return BAUXIT;
            case NICKEL_ORE:return NICKEL_ORE;
            case COBALT_ORE:return COBALT_ORE;
            case TITANIUM_ORE:return TITANIUM_ORE;
            case PLATINUM_ORE:return PLATINUM_ORE;
            case URANIUM_ORE:return URANIUM_ORE;
            case CRYSTAL:return CRYSTAL;
            case DIAMOND_ORE:return DIAMOND;
            // Water, lava and fire map to the consumable rows whose tile fields hold these same
            // materials.
            case WATER: return WATER_BUCKET;
            case LAVA:  return LAVA_BUCKET;
            case FIRE:  return FIRE_CHARGE;
            // SMOKE, STEAM and PROPANE are named here, but they return the same null as the
            // default, so these tiles give no item.
            case SMOKE: case STEAM: case PROPANE: return null;
            default: return null;
        }
    }
}
