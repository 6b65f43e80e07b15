/*
 * Builds a fixed encyclopedia catalog in code with two roots, Items and Enemies, each split into
 * groups that hold leaves. Three small factories make the nodes: createEntry for expandable
 * categories, createItemEntry for leaves linked to an Item, and createPlaceholderEntry for
 * text-only leaves. buildCatalog assembles both branches inline and wraps them in an unmodifiable
 * list. buildItemsBranch and buildEnemiesBranch build the same two subtrees as separate,
 * unattached roots. Every id is a dot path in which a child's id is its parent's id plus one
 * segment.
 */
package game.render;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds only static builders; the private constructor blocks instances.
 */
public final class EncyclopediaTree {
    private EncyclopediaTree() {
    }

    /**
     * Runs the whole construction on each call and returns its two roots, Items then Enemies, in
     * an unmodifiable list. The wrapper stops roots from being added or removed, but it does not
     * freeze the entries inside.
     */
    public static List<EncyclopediaEntry> buildCatalog() {
        List<EncyclopediaEntry> roots = new ArrayList<>();

        // The two roots are the only nodes here with a non-empty summary; lower categories pass ""
        // for any text they lack.
        EncyclopediaEntry items = createEntry(
                "items",
                "Items",
                "Item tree for step-by-step documentation.",
                "All item entries are prepared as placeholders and can be filled incrementally."
        );

        // Weapons is the only group under Items with a third level: its families hold the leaves,
        // while Tools, Ammo and the other groups hold leaves directly.
        EncyclopediaEntry weapons = createEntry("items.weapons", "Weapons", "", "Weapon entries grouped by weapon family.");
        EncyclopediaEntry sidearms = createEntry("items.weapons.sidearms", "Sidearms", "", "");
        // The id segment and title need not match the Item constant's name; Machine Pistol links
        // Item.MP.
        sidearms.addChild(createItemEntry("items.weapons.sidearms.pistol", "Pistol", Item.PISTOL));
        sidearms.addChild(createItemEntry("items.weapons.sidearms.machine_pistol", "Machine Pistol", Item.MP));

        EncyclopediaEntry shotguns = createEntry("items.weapons.shotguns", "Shotguns", "", "");
        shotguns.addChild(createItemEntry("items.weapons.shotguns.shotgun", "Shotgun", Item.SHOTGUN));
        shotguns.addChild(createItemEntry("items.weapons.shotguns.auto_shotgun", "Auto Shotgun", Item.AUTO_SHOTGUN));

        EncyclopediaEntry rifles = createEntry("items.weapons.rifles", "Rifles", "", "");
        rifles.addChild(createItemEntry("items.weapons.rifles.rifle", "Rifle", Item.RIFLE));
        // This leaf id ends in sniper, as enemies.special.sniper does, but the full dot paths
        // differ, so the two ids stay distinct.
        rifles.addChild(createItemEntry("items.weapons.rifles.sniper", "Sniper", Item.SNIPER_RIFLE));
        // Assault Rifle links Item.MACHINE_GUN, another leaf whose title and constant name differ.
        rifles.addChild(createItemEntry("items.weapons.rifles.assault_rifle", "Assault Rifle", Item.MACHINE_GUN));

        EncyclopediaEntry heavy = createEntry("items.weapons.heavy", "Heavy Weapons", "", "");
        heavy.addChild(createItemEntry("items.weapons.heavy.minigun", "Minigun", Item.MINIGUN));
        heavy.addChild(createItemEntry("items.weapons.heavy.rocket_launcher", "Rocket Launcher", Item.ROCKET_LAUNCHER));
        heavy.addChild(createItemEntry("items.weapons.heavy.auto_rocket_launcher", "Auto Rocket Launcher", Item.AUTO_ROCKET_LAUNCHER));

        weapons.addChild(sidearms);
        weapons.addChild(shotguns);
        weapons.addChild(rifles);
        weapons.addChild(heavy);

        EncyclopediaEntry tools = createEntry("items.tools", "Tools", "", "Functional utility items.");
        tools.addChild(createItemEntry("items.tools.toolbox", "Toolbox", Item.TOOLBOX));
        tools.addChild(createItemEntry("items.tools.pickaxe", "Pickaxe", Item.PICKAXE));
        tools.addChild(createItemEntry("items.tools.axe", "Axe", Item.AXE));
        tools.addChild(createItemEntry("items.tools.shovel", "Shovel", Item.SHOVEL));

        EncyclopediaEntry ammo = createEntry("items.ammo", "Ammo", "", "All ammo families.");
        // Ammo ids name a tier or type, while the linked constants name the weapon they feed:
        // light links PISTOL_AMMO and heavy links MINIGUN_BELT.
        ammo.addChild(createItemEntry("items.ammo.light", "Light Ammo", Item.PISTOL_AMMO));
        ammo.addChild(createItemEntry("items.ammo.medium", "Medium Ammo", Item.RIFLE_AMMO));
        ammo.addChild(createItemEntry("items.ammo.heavy", "Heavy Ammo", Item.MINIGUN_BELT));
        ammo.addChild(createItemEntry("items.ammo.shells", "Shotgun Shells", Item.SHOTGUN_SHELLS));
        ammo.addChild(createItemEntry("items.ammo.rockets", "Rockets", Item.ROCKET_AMMO));
        ammo.addChild(createItemEntry("items.ammo.energy", "Energy Cells", Item.LASER_CELLS));

        EncyclopediaEntry armor = createEntry("items.armor", "Armor & Equipment", "", "Wearable defensive and utility gear.");
        // Armor puts the IRON_ pieces together with TACTICAL_BOOTS and WORK_GLOVES under one
        // group.
        armor.addChild(createItemEntry("items.armor.helmet", "Helmet", Item.IRON_HELMET));
        armor.addChild(createItemEntry("items.armor.chest", "Chestplate", Item.IRON_CHESTPLATE));
        armor.addChild(createItemEntry("items.armor.legs", "Leggings", Item.IRON_LEGGINGS));
        armor.addChild(createItemEntry("items.armor.boots", "Boots", Item.TACTICAL_BOOTS));
        armor.addChild(createItemEntry("items.armor.gloves", "Work Gloves", Item.WORK_GLOVES));

        EncyclopediaEntry consumables = createEntry("items.consumables", "Consumables", "", "Single-use survival items.");
        // Medkit links SMALL_MEDKIT and Stim links PAINKILLER; titles here are chosen apart from
        // the constants' names.
        consumables.addChild(createItemEntry("items.consumables.medkit", "Medkit", Item.SMALL_MEDKIT));
        consumables.addChild(createItemEntry("items.consumables.bandage", "Bandage", Item.BANDAGE));
        consumables.addChild(createItemEntry("items.consumables.stim", "Stim", Item.PAINKILLER));

        EncyclopediaEntry materials = createEntry("items.materials", "Materials", "", "Crafting and processing resources.");
        materials.addChild(createItemEntry("items.materials.scrap", "Scrap", Item.MECHANICAL_PARTS));
        materials.addChild(createItemEntry("items.materials.wood", "Wood", Item.WOOD));
        materials.addChild(createItemEntry("items.materials.iron_ore", "Iron Ore", Item.IRON_ORE));
        materials.addChild(createItemEntry("items.materials.iron_ingot", "Iron Ingot", Item.IRON_INGOT));
        materials.addChild(createItemEntry("items.materials.components", "Mechanical Parts", Item.MECHANICAL_PARTS));
        materials.addChild(createItemEntry("items.materials.core", "Energy Core", Item.ENERGY_CORE));

        items.addChild(weapons);
        items.addChild(tools);
        items.addChild(ammo);
        items.addChild(armor);
        items.addChild(consumables);
        items.addChild(materials);

        // Items is added first, so it is the first root in the returned list.
        roots.add(items);

        EncyclopediaEntry enemies = createEntry(
                "enemies",
                "Enemies",
                "Enemy tree for progressive documentation.",
                "Enemy entries are structured by class and can be expanded with behavior, damage profile, and counterplay notes."
        );

        EncyclopediaEntry drones = createEntry("enemies.drones", "Drones", "", "");
        // Enemy leaves come from createPlaceholderEntry and carry no Item link, unlike the item
        // leaves above.
        drones.addChild(createPlaceholderEntry("enemies.drones.drone", "Drone"));
        drones.addChild(createPlaceholderEntry("enemies.drones.attack_drone", "Attack Drone"));

        // Ground Units is the largest enemy group, with seven text-only leaves.
        EncyclopediaEntry groundUnits = createEntry("enemies.ground_units", "Ground Units", "", "");
        groundUnits.addChild(createPlaceholderEntry("enemies.ground_units.raider", "Raider"));
        groundUnits.addChild(createPlaceholderEntry("enemies.ground_units.scout", "Scout"));
        groundUnits.addChild(createPlaceholderEntry("enemies.ground_units.brute", "Brute"));
        groundUnits.addChild(createPlaceholderEntry("enemies.ground_units.worker", "Worker"));
        groundUnits.addChild(createPlaceholderEntry("enemies.ground_units.hermit", "Hermit"));
        groundUnits.addChild(createPlaceholderEntry("enemies.ground_units.wanderer", "Wanderer"));
        groundUnits.addChild(createPlaceholderEntry("enemies.ground_units.mimic_crate", "Mimic Crate"));

        EncyclopediaEntry special = createEntry("enemies.special", "Special Enemies", "", "");
        special.addChild(createPlaceholderEntry("enemies.special.spider", "Spider"));
        special.addChild(createPlaceholderEntry("enemies.special.shield_trooper", "Shield Trooper"));
        special.addChild(createPlaceholderEntry("enemies.special.ninja", "Ninja"));
        special.addChild(createPlaceholderEntry("enemies.special.joker", "Joker"));
        special.addChild(createPlaceholderEntry("enemies.special.sniper", "Sniper"));

        EncyclopediaEntry bosses = createEntry("enemies.bosses", "Bosses", "", "");
        // Boss ids drop the boss word (enemies.bosses.grenadier), while the titles keep it (Boss
        // Grenadier).
        bosses.addChild(createPlaceholderEntry("enemies.bosses.grenadier", "Boss Grenadier"));
        bosses.addChild(createPlaceholderEntry("enemies.bosses.rocket", "Boss Rocket"));
        bosses.addChild(createPlaceholderEntry("enemies.bosses.helicopter", "Boss Helicopter"));
        bosses.addChild(createPlaceholderEntry("enemies.bosses.squad", "Boss Squad"));
        // enemies.bosses.turret and enemies.defenses.turret share a last segment but sit under
        // different parents, so the ids differ.
        bosses.addChild(createPlaceholderEntry("enemies.bosses.turret", "Boss Turret"));

        EncyclopediaEntry defenses = createEntry("enemies.defenses", "Hostile Defenses", "", "");
        // This is the one leaf in the Enemies branch built with createItemEntry, so it is the only
        // one there linked to an Item.
        defenses.addChild(createItemEntry("enemies.defenses.turret", "Turret", Item.FRIENDLY_TURRET));

        enemies.addChild(drones);
        enemies.addChild(groundUnits);
        enemies.addChild(special);
        enemies.addChild(bosses);
        enemies.addChild(defenses);

        roots.add(enemies);
        // The returned list holds exactly these two roots, in the order they were added.
        return Collections.unmodifiableList(roots);
    }

    /**
     * Builds the same Items subtree that buildCatalog builds inline, and returns it as a
     * standalone root. The two copies are separate code, so an edit to one does not carry over to
     * the other.
     */
    private static EncyclopediaEntry buildItemsBranch() {
        EncyclopediaEntry items = createEntry(
                "items",
                "Items",
                "Item tree for step-by-step documentation.",
                "All item entries are prepared as placeholders and can be filled incrementally."
        );

        // Same Weapons layout as in buildCatalog: four families, each filled before it is
        // attached.
        EncyclopediaEntry weapons = createEntry("items.weapons", "Weapons", "", "Weapon entries grouped by weapon family.");
        EncyclopediaEntry sidearms = createEntry("items.weapons.sidearms", "Sidearms", "", "");
        sidearms.addChild(createItemEntry("items.weapons.sidearms.pistol", "Pistol", Item.PISTOL));
        sidearms.addChild(createItemEntry("items.weapons.sidearms.machine_pistol", "Machine Pistol", Item.MP));

        EncyclopediaEntry shotguns = createEntry("items.weapons.shotguns", "Shotguns", "", "");
        shotguns.addChild(createItemEntry("items.weapons.shotguns.shotgun", "Shotgun", Item.SHOTGUN));
        shotguns.addChild(createItemEntry("items.weapons.shotguns.auto_shotgun", "Auto Shotgun", Item.AUTO_SHOTGUN));

        EncyclopediaEntry rifles = createEntry("items.weapons.rifles", "Rifles", "", "");
        rifles.addChild(createItemEntry("items.weapons.rifles.rifle", "Rifle", Item.RIFLE));
        rifles.addChild(createItemEntry("items.weapons.rifles.sniper", "Sniper", Item.SNIPER_RIFLE));
        rifles.addChild(createItemEntry("items.weapons.rifles.assault_rifle", "Assault Rifle", Item.MACHINE_GUN));

        EncyclopediaEntry heavy = createEntry("items.weapons.heavy", "Heavy Weapons", "", "");
        heavy.addChild(createItemEntry("items.weapons.heavy.minigun", "Minigun", Item.MINIGUN));
        heavy.addChild(createItemEntry("items.weapons.heavy.rocket_launcher", "Rocket Launcher", Item.ROCKET_LAUNCHER));
        heavy.addChild(createItemEntry("items.weapons.heavy.auto_rocket_launcher", "Auto Rocket Launcher", Item.AUTO_ROCKET_LAUNCHER));

        weapons.addChild(sidearms);
        weapons.addChild(shotguns);
        weapons.addChild(rifles);
        weapons.addChild(heavy);

        // Tools, Ammo, Armor, Consumables and Materials hold leaves directly, with no family
        // level.
        EncyclopediaEntry tools = createEntry("items.tools", "Tools", "", "Functional utility items.");
        tools.addChild(createItemEntry("items.tools.toolbox", "Toolbox", Item.TOOLBOX));
        tools.addChild(createItemEntry("items.tools.pickaxe", "Pickaxe", Item.PICKAXE));
        tools.addChild(createItemEntry("items.tools.axe", "Axe", Item.AXE));
        tools.addChild(createItemEntry("items.tools.shovel", "Shovel", Item.SHOVEL));

        // Ammo ids again use tiers and types (light, medium, heavy, shells) rather than the
        // constants' names.
        EncyclopediaEntry ammo = createEntry("items.ammo", "Ammo", "", "All ammo families.");
        ammo.addChild(createItemEntry("items.ammo.light", "Light Ammo", Item.PISTOL_AMMO));
        ammo.addChild(createItemEntry("items.ammo.medium", "Medium Ammo", Item.RIFLE_AMMO));
        ammo.addChild(createItemEntry("items.ammo.heavy", "Heavy Ammo", Item.MINIGUN_BELT));
        ammo.addChild(createItemEntry("items.ammo.shells", "Shotgun Shells", Item.SHOTGUN_SHELLS));
        ammo.addChild(createItemEntry("items.ammo.rockets", "Rockets", Item.ROCKET_AMMO));
        ammo.addChild(createItemEntry("items.ammo.energy", "Energy Cells", Item.LASER_CELLS));

        // Armor keeps the mixed IRON_, TACTICAL_ and WORK_ constants of the inline copy.
        EncyclopediaEntry armor = createEntry("items.armor", "Armor & Equipment", "", "Wearable defensive and utility gear.");
        armor.addChild(createItemEntry("items.armor.helmet", "Helmet", Item.IRON_HELMET));
        armor.addChild(createItemEntry("items.armor.chest", "Chestplate", Item.IRON_CHESTPLATE));
        armor.addChild(createItemEntry("items.armor.legs", "Leggings", Item.IRON_LEGGINGS));
        armor.addChild(createItemEntry("items.armor.boots", "Boots", Item.TACTICAL_BOOTS));
        armor.addChild(createItemEntry("items.armor.gloves", "Work Gloves", Item.WORK_GLOVES));

        // Consumables keeps the medkit, bandage and stim ids with their differently named
        // constants.
        EncyclopediaEntry consumables = createEntry("items.consumables", "Consumables", "", "Single-use survival items.");
        consumables.addChild(createItemEntry("items.consumables.medkit", "Medkit", Item.SMALL_MEDKIT));
        consumables.addChild(createItemEntry("items.consumables.bandage", "Bandage", Item.BANDAGE));
        consumables.addChild(createItemEntry("items.consumables.stim", "Stim", Item.PAINKILLER));

        // Materials repeats the six leaves of the inline copy with the same ids, titles and
        // constants.
        EncyclopediaEntry materials = createEntry("items.materials", "Materials", "", "Crafting and processing resources.");
        materials.addChild(createItemEntry("items.materials.scrap", "Scrap", Item.MECHANICAL_PARTS));
        materials.addChild(createItemEntry("items.materials.wood", "Wood", Item.WOOD));
        materials.addChild(createItemEntry("items.materials.iron_ore", "Iron Ore", Item.IRON_ORE));
        materials.addChild(createItemEntry("items.materials.iron_ingot", "Iron Ingot", Item.IRON_INGOT));
        materials.addChild(createItemEntry("items.materials.components", "Mechanical Parts", Item.MECHANICAL_PARTS));
        materials.addChild(createItemEntry("items.materials.core", "Energy Core", Item.ENERGY_CORE));

        items.addChild(weapons);
        items.addChild(tools);
        items.addChild(ammo);
        items.addChild(armor);
        items.addChild(consumables);
        items.addChild(materials);
        // Returned unattached, so the caller decides where this root goes.
        return items;
    }

    /**
     * Builds the same Enemies subtree that buildCatalog builds inline, as a standalone root. Edits
     * to one copy do not carry over to the other.
     */
    private static EncyclopediaEntry buildEnemiesBranch() {
        EncyclopediaEntry enemies = createEntry(
                "enemies",
                "Enemies",
                "Enemy tree for progressive documentation.",
                "Enemy entries are structured by class and can be expanded with behavior, damage profile, and counterplay notes."
        );

        // Drone ids follow the enemies.<group>.<name> pattern used throughout this branch.
        EncyclopediaEntry drones = createEntry("enemies.drones", "Drones", "", "");
        drones.addChild(createPlaceholderEntry("enemies.drones.drone", "Drone"));
        drones.addChild(createPlaceholderEntry("enemies.drones.attack_drone", "Attack Drone"));

        // Seven leaves, matching the inline copy's ground units in order and ids.
        EncyclopediaEntry groundUnits = createEntry("enemies.ground_units", "Ground Units", "", "");
        groundUnits.addChild(createPlaceholderEntry("enemies.ground_units.raider", "Raider"));
        groundUnits.addChild(createPlaceholderEntry("enemies.ground_units.scout", "Scout"));
        groundUnits.addChild(createPlaceholderEntry("enemies.ground_units.brute", "Brute"));
        groundUnits.addChild(createPlaceholderEntry("enemies.ground_units.worker", "Worker"));
        groundUnits.addChild(createPlaceholderEntry("enemies.ground_units.hermit", "Hermit"));
        groundUnits.addChild(createPlaceholderEntry("enemies.ground_units.wanderer", "Wanderer"));
        groundUnits.addChild(createPlaceholderEntry("enemies.ground_units.mimic_crate", "Mimic Crate"));

        EncyclopediaEntry special = createEntry("enemies.special", "Special Enemies", "", "");
        special.addChild(createPlaceholderEntry("enemies.special.spider", "Spider"));
        special.addChild(createPlaceholderEntry("enemies.special.shield_trooper", "Shield Trooper"));
        special.addChild(createPlaceholderEntry("enemies.special.ninja", "Ninja"));
        special.addChild(createPlaceholderEntry("enemies.special.joker", "Joker"));
        special.addChild(createPlaceholderEntry("enemies.special.sniper", "Sniper"));

        // Five boss leaves, all of them text-only placeholders.
        EncyclopediaEntry bosses = createEntry("enemies.bosses", "Bosses", "", "");
        bosses.addChild(createPlaceholderEntry("enemies.bosses.grenadier", "Boss Grenadier"));
        bosses.addChild(createPlaceholderEntry("enemies.bosses.rocket", "Boss Rocket"));
        bosses.addChild(createPlaceholderEntry("enemies.bosses.helicopter", "Boss Helicopter"));
        bosses.addChild(createPlaceholderEntry("enemies.bosses.squad", "Boss Squad"));
        bosses.addChild(createPlaceholderEntry("enemies.bosses.turret", "Boss Turret"));

        // Hostile Defenses holds a single item-linked leaf.
        EncyclopediaEntry defenses = createEntry("enemies.defenses", "Hostile Defenses", "", "");
        defenses.addChild(createItemEntry("enemies.defenses.turret", "Turret", Item.FRIENDLY_TURRET));

        enemies.addChild(drones);
        enemies.addChild(groundUnits);
        enemies.addChild(special);
        enemies.addChild(bosses);
        enemies.addChild(defenses);
        // Returned unattached, with its five groups in the order they were added above.
        return enemies;
    }

    /**
     * Every category built here passes true for the expanded flag. Summary and details are passed
     * through as given, including "".
     */
    private static EncyclopediaEntry createEntry(String id, String title, String summary, String details) {
        return EncyclopediaEntry.createExpandable(id, title, summary, details, true);
    }

    /**
     * Makes leaves with fixed placeholder summary and details and no linked Item; used for every
     * enemy leaf except the defenses turret.
     */
    private static EncyclopediaEntry createPlaceholderEntry(String id, String title) {
        return EncyclopediaEntry.createSimple(
                id,
                title,
                "Entry placeholder.",
                "Content for this entry will be added incrementally."
        );
    }

    /**
     * Uses the same placeholder texts as createPlaceholderEntry, plus the Item passed to
     * createWithOutput. Used for every item leaf and for the defenses turret.
     */
    private static EncyclopediaEntry createItemEntry(String id, String title, Item item) {
        return EncyclopediaEntry.createWithOutput(
                id,
                title,
                "Entry placeholder.",
                "Content for this entry will be added incrementally.",
                item
        );
    }
}
