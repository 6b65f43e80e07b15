/*
 * Builds and owns the textures the game draws with: image files loaded through ItemIcons, one
 * strip painted at runtime on a Pixmap, and the regions cut from them. create runs the field
 * initializers first, which load the tool, weapon, throwable and consumable grids. The constructor
 * body then paints the slot-frame strip, loads the other atlases and artwork, slices player faces,
 * NPC styles and workstation sprites, and finally maps Items to grid cells. Callers read the
 * public final fields directly, and the code treats several as possibly null when a load returns
 * nothing. dispose frees every owned texture once; nothing from this object should be drawn after
 * that.
 */
package game.render;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Disposable;

import java.util.EnumMap;
import java.util.Map;

/**
 * Implements libGDX Disposable so the owner can free these GPU textures through dispose; the
 * private constructor leaves create as the only way to build one.
 */
public final class GameTextures implements Disposable {
    /**
     * Field initializers run before the constructor body, so these four grids already exist when
     * the item map at the end of the constructor refers to them.
     */
    public final Texture toolsGrid = ItemIcons.loadTexture("icons/tools_grid.png");
    public final Texture weaponsGrid = ItemIcons.loadTexture("icons/weapons_grid.png");
    public final Texture throwablesGrid = ItemIcons.loadTexture("icons/throwables_grid.png");
    public final Texture consumablesGrid = ItemIcons.loadTexture("icons/consumables_grid.png");
    /**
     * Painted at runtime, not read from a file: a strip of seven 16-pixel cells that backs the
     * keycard, glow stick and drone items.
     */
    public final Texture slotFrames;
    public final Texture materialsGrid;
    public final Texture equipmentGrid;
    public final Texture playerFaces;
    public final Texture deathCausesAtlas;
    /**
     * Also the source texture of furnitureSprites; dispose frees it once through this field.
     */
    public final Texture worldEntitiesAtlas;
    public final Texture menuFrame;
    public final Texture scoreFrame;
    public final Texture logoTextFree;
    public final Texture youDied;
    public final Texture studioLogo;
    public final Texture libgdxLogo;
    public final Texture logoIntro;
    public final Texture vignette;
    public final Texture fallbackItem;
    public final TextureRegion fallbackItemRegion;
    /**
     * Copied out of the style atlas built in the constructor; dispose frees each entry.
     */
    public final Texture[] npcStyleTextures;
    public final TextureRegion[][][] npcStyleRegions;
    /**
     * Indexed [row][column] with 3 rows and 10 columns; null when the face sheet is missing or
     * smaller than one 32-pixel cell.
     */
    public final TextureRegion[][] playerFaceRegions;
    /**
     * Items with no putRegion call in the constructor have no entry here, and dispose empties the
     * map.
     */
    public final Map<Item, TextureRegion> itemRegions;
    /**
     * Null when the world entities atlas returned null, so readers must check before use.
     */
    public final WorkstationSprites.SpriteSet furnitureSprites;
    /**
     * Set by the first dispose call so any later call returns at once.
     */
    private boolean disposed;

    /**
     * includeStudioLogo decides whether the studio logo file is read at all; false leaves
     * studioLogo null.
     */
    private GameTextures(boolean includeStudioLogo) {
        // Serves both as the pixel size of the painted cells and as the cell size passed for every
        // item grid region.
        int tileSize = 16;
        // Floors the cell size at 8 pixels; with tileSize 16 it stays 16, giving a 112 by 16 pixel
        // strip for the seven cells.
        int size = Math.max(8, tileSize);
        Pixmap pixmap = new Pixmap(size * 7, size, Pixmap.Format.RGBA8888);
        // Blending is off for the clear, so the fill with 0 writes zero alpha into every pixel
        // instead of blending onto whatever the new pixmap held.
        pixmap.setBlending(Pixmap.Blending.None);
        pixmap.setColor(0);
        pixmap.fill();
        // SourceOver from here on, so each later shape blends by its alpha over shapes drawn
        // before it in the same cell.
        pixmap.setBlending(Pixmap.Blending.SourceOver);

        // Procedurally drawn cells: four keycards, the glow stick and the two drones.
        int[] glassColors = new int[] {
            902354175,
            -459130113,
            1299636223,
            -649377793
        };
        // Cell i starts at x = i * size, so the four colors fill cells 0 to 3 in array order; with
        // size 16 the third card starts at x = 32.
        for (int i = 0; i < glassColors.length; i++) {
            drawKeycardCell(pixmap, i * size, size, glassColors[i]);
        }
        // Cells 4, 5 and 6 follow the keycards; these x offsets must stay in step with the
        // slotFrames indices used for GLOW_STICK, SCOUT_DRONE and ATTACK_DRONE below.
        drawFlashlightCell(pixmap, 4 * size, size);
        drawBarrierCell(pixmap, 5 * size, size);
        drawHelmetCell(pixmap, 6 * size, size);

        // The Texture constructor uploads the pixmap's pixels, which is why the pixmap can be
        // freed right after.
        Texture frames = new Texture(pixmap);
        // Nearest filtering keeps the one-pixel shapes hard-edged when the icons are drawn larger,
        // instead of smoothing them.
        frames.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
        pixmap.dispose();
        this.slotFrames = frames;

        this.materialsGrid = ItemIcons.loadTexture("icons/materials_grid.png");
        this.equipmentGrid = ItemIcons.loadTexture("icons/equipment_grid.png");
        this.playerFaces = ItemIcons.loadTexture("icons/player_faces.png");
        this.deathCausesAtlas = ItemIcons.loadTexture("icons/death_causes_atlas.png");
        this.worldEntitiesAtlas = ItemIcons.loadTexture("icons/world_entities_atlas.png");

        Texture worldTexture = worldEntitiesAtlas;
        // With no atlas there is nothing to slice, so the sprite set is left null rather than
        // built around a missing texture.
        if (worldTexture == null) {
            this.furnitureSprites = null;
        } else {
            EnumMap<WorkstationSprites.SpriteKey, TextureRegion> sprites = new EnumMap<>(WorkstationSprites.SpriteKey.class);
            // Every sprite comes from the same atlas with the same leading arguments and indexes 0
            // to 9; that index order fixes which atlas cell each key receives, so moving a cell in
            // the image means renumbering here.
            sprites.put(WorkstationSprites.SpriteKey.CHEST_DEFAULT_CLOSED, WorkstationSprites.sliceRegion(worldTexture, 32, 5, 0));
            sprites.put(WorkstationSprites.SpriteKey.CHEST_DEFAULT_OPEN, WorkstationSprites.sliceRegion(worldTexture, 32, 5, 1));
            sprites.put(WorkstationSprites.SpriteKey.CHEST_BUNKER_CLOSED, WorkstationSprites.sliceRegion(worldTexture, 32, 5, 2));
            sprites.put(WorkstationSprites.SpriteKey.CHEST_BUNKER_OPEN, WorkstationSprites.sliceRegion(worldTexture, 32, 5, 3));
            sprites.put(WorkstationSprites.SpriteKey.FURNACE_INACTIVE, WorkstationSprites.sliceRegion(worldTexture, 32, 5, 4));
            sprites.put(WorkstationSprites.SpriteKey.ANVIL, WorkstationSprites.sliceRegion(worldTexture, 32, 5, 5));
            sprites.put(WorkstationSprites.SpriteKey.AMMO_PRESS, WorkstationSprites.sliceRegion(worldTexture, 32, 5, 6));
            sprites.put(WorkstationSprites.SpriteKey.WORKBENCH, WorkstationSprites.sliceRegion(worldTexture, 32, 5, 7));
            sprites.put(WorkstationSprites.SpriteKey.ADVANCED_WORKBENCH, WorkstationSprites.sliceRegion(worldTexture, 32, 5, 8));
            sprites.put(WorkstationSprites.SpriteKey.FURNACE_ACTIVE, WorkstationSprites.sliceRegion(worldTexture, 32, 5, 9));
            // The set keeps the atlas together with the sprite map; the atlas itself is still
            // owned and disposed by this class.
            this.furnitureSprites = new WorkstationSprites.SpriteSet(worldTexture, sprites);
        }

        this.menuFrame = ItemIcons.loadTexture("artwork/menu_frame.png");
        this.scoreFrame = ItemIcons.loadTexture("artwork/score_frame.png");
        this.logoTextFree = ItemIcons.loadTexture("artwork/logo_text_free.png");
        this.youDied = ItemIcons.loadTexture("artwork/you_died.png");
        // When the caller opts out, no file is read and the field stays null, which disposeTexture
        // skips.
        this.studioLogo = includeStudioLogo
            ? loadWithFallback("artwork/studio-game-link-256.png", "studio_logo.png")
            : null;
        // Tries the artwork path first and the second name only when the first load returns null.
        this.libgdxLogo = loadWithFallback("artwork/libgdx-logo.png", "libgdx_logo.png");
        this.logoIntro = ItemIcons.loadTexture("artwork/logo_intro.png");
        this.vignette = ItemIcons.loadTexture("icons/vignette.png");

        // Asks for a 10 by 3 grid of 32-pixel cells; with a smaller sheet the cells that do not
        // fit stay null, as sliceTextureGrid describes.
        this.playerFaceRegions = sliceTextureGrid(playerFaces, 32, 10, 3);
        // The atlas fields are read without a null check, so this relies on loadStyleAtlas
        // returning an object.
        ItemIcons.StyleAtlas npcStyleAtlas = ItemIcons.loadStyleAtlas(28, 32, 2, "icons/npc_style_", ".png");
        this.npcStyleTextures = npcStyleAtlas.textures;
        this.npcStyleRegions = npcStyleAtlas.regions;

        this.fallbackItem = ItemIcons.loadTexture("icons/fallback_item.png");
        // Covers the whole fallback texture; left null when that file returned null.
        this.fallbackItemRegion = fallbackItem == null
            ? null
            : new TextureRegion(fallbackItem, 0, 0, fallbackItem.getWidth(), fallbackItem.getHeight());

        // EnumMap keeps one entry per Item, so registering the same Item twice would keep only the
        // later region.
        EnumMap<Item, TextureRegion> regions = new EnumMap<>(Item.class);
        // Each call passes the source grid, two cell coordinates and the cell size; entries are
        // grouped by source texture, not by Item order.
        ItemIcons.putRegion(regions, Item.PICKAXE, toolsGrid, 0, 0, tileSize);
        ItemIcons.putRegion(regions, Item.TITANIUM_PICKAXE, toolsGrid, 0, 1, tileSize);
        ItemIcons.putRegion(regions, Item.COBALT_PICKAXE, toolsGrid, 1, 1, tileSize);
        ItemIcons.putRegion(regions, Item.PLATINUM_PICKAXE, toolsGrid, 2, 1, tileSize);
        ItemIcons.putRegion(regions, Item.DRILL, toolsGrid, 5, 0, tileSize);
        ItemIcons.putRegion(regions, Item.AXE, toolsGrid, 6, 0, tileSize);
        ItemIcons.putRegion(regions, Item.TITANIUM_AXE, toolsGrid, 6, 1, tileSize);
        ItemIcons.putRegion(regions, Item.COBALT_AXE, toolsGrid, 7, 1, tileSize);
        ItemIcons.putRegion(regions, Item.PLATINUM_AXE, toolsGrid, 8, 1, tileSize);
        ItemIcons.putRegion(regions, Item.SHOVEL, toolsGrid, 1, 0, tileSize);
        ItemIcons.putRegion(regions, Item.TITANIUM_SHOVEL, toolsGrid, 3, 1, tileSize);
        ItemIcons.putRegion(regions, Item.COBALT_SHOVEL, toolsGrid, 4, 1, tileSize);
        ItemIcons.putRegion(regions, Item.PLATINUM_SHOVEL, toolsGrid, 5, 1, tileSize);
        ItemIcons.putRegion(regions, Item.MACHETE, toolsGrid, 2, 0, tileSize);
        ItemIcons.putRegion(regions, Item.TITANIUM_MACHETE, toolsGrid, 0, 2, tileSize);
        ItemIcons.putRegion(regions, Item.COBALT_MACHETE, toolsGrid, 1, 2, tileSize);
        ItemIcons.putRegion(regions, Item.PLATINUM_MACHETE, toolsGrid, 2, 2, tileSize);
        ItemIcons.putRegion(regions, Item.WHIP, toolsGrid, 4, 0, tileSize);
        // Weapon entries come first in weaponsGrid; their ammunition follows from FLAME_FUEL
        // onward on the same texture.
        ItemIcons.putRegion(regions, Item.FLAMETHROWER, weaponsGrid, 0, 0, tileSize);
        ItemIcons.putRegion(regions, Item.PISTOL, weaponsGrid, 1, 0, tileSize);
        ItemIcons.putRegion(regions, Item.REVOLVER, weaponsGrid, 6, 1, tileSize);
        ItemIcons.putRegion(regions, Item.MP, weaponsGrid, 5, 1, tileSize);
        ItemIcons.putRegion(regions, Item.RIFLE, weaponsGrid, 2, 0, tileSize);
        ItemIcons.putRegion(regions, Item.SNIPER_RIFLE, weaponsGrid, 4, 1, tileSize);
        ItemIcons.putRegion(regions, Item.MACHINE_GUN, weaponsGrid, 2, 1, tileSize);
        ItemIcons.putRegion(regions, Item.MINIGUN, weaponsGrid, 1, 1, tileSize);
        ItemIcons.putRegion(regions, Item.SHOTGUN, weaponsGrid, 3, 0, tileSize);
        ItemIcons.putRegion(regions, Item.AUTO_SHOTGUN, weaponsGrid, 2, 4, tileSize);
        ItemIcons.putRegion(regions, Item.LASER_GUN, weaponsGrid, 4, 0, tileSize);
        ItemIcons.putRegion(regions, Item.TASER, weaponsGrid, 3, 1, tileSize);
        ItemIcons.putRegion(regions, Item.RAILGUN, weaponsGrid, 0, 1, tileSize);
        ItemIcons.putRegion(regions, Item.EM_PENETRATOR, weaponsGrid, 5, 4, tileSize);
        ItemIcons.putRegion(regions, Item.GRENADE_LAUNCHER, weaponsGrid, 5, 0, tileSize);
        ItemIcons.putRegion(regions, Item.AUTO_GRENADE_LAUNCHER, weaponsGrid, 3, 4, tileSize);
        ItemIcons.putRegion(regions, Item.MORTAR, weaponsGrid, 0, 4, tileSize);
        ItemIcons.putRegion(regions, Item.ROCKET_LAUNCHER, weaponsGrid, 6, 0, tileSize);
        ItemIcons.putRegion(regions, Item.AUTO_ROCKET_LAUNCHER, weaponsGrid, 4, 4, tileSize);
        ItemIcons.putRegion(regions, Item.AIRSTRIKE_REMOTE, weaponsGrid, 7, 0, tileSize);
        ItemIcons.putRegion(regions, Item.HOMING_ROCKET_LAUNCHER, weaponsGrid, 7, 1, tileSize);
        // Ammunition and fuel cells sit on the same weapons grid, using rows that the weapon
        // entries above leave free.
        ItemIcons.putRegion(regions, Item.FLAME_FUEL, weaponsGrid, 0, 2, tileSize);
        ItemIcons.putRegion(regions, Item.PISTOL_AMMO, weaponsGrid, 1, 2, tileSize);
        ItemIcons.putRegion(regions, Item.REVOLVER_AMMO, weaponsGrid, 6, 3, tileSize);
        ItemIcons.putRegion(regions, Item.RIFLE_AMMO, weaponsGrid, 2, 2, tileSize);
        ItemIcons.putRegion(regions, Item.SNIPER_AMMO, weaponsGrid, 4, 3, tileSize);
        ItemIcons.putRegion(regions, Item.MINIGUN_BELT, weaponsGrid, 1, 3, tileSize);
        ItemIcons.putRegion(regions, Item.SHOTGUN_SHELLS, weaponsGrid, 3, 2, tileSize);
        ItemIcons.putRegion(regions, Item.LASER_CELLS, weaponsGrid, 4, 2, tileSize);
        ItemIcons.putRegion(regions, Item.TASER_CARTRIDGES, weaponsGrid, 3, 3, tileSize);
        ItemIcons.putRegion(regions, Item.RAIL_SLUGS, weaponsGrid, 0, 3, tileSize);
        ItemIcons.putRegion(regions, Item.PENETRATOR_DARTS, weaponsGrid, 6, 4, tileSize);
        ItemIcons.putRegion(regions, Item.DRILL_FUEL, weaponsGrid, 2, 3, tileSize);
        ItemIcons.putRegion(regions, Item.GRENADE_ROUNDS, weaponsGrid, 5, 2, tileSize);
        ItemIcons.putRegion(regions, Item.MORTAR_SHELLS, weaponsGrid, 1, 4, tileSize);
        ItemIcons.putRegion(regions, Item.ROCKET_AMMO, weaponsGrid, 6, 2, tileSize);
        ItemIcons.putRegion(regions, Item.AIRSTRIKE_CHARGE, weaponsGrid, 7, 2, tileSize);
        ItemIcons.putRegion(regions, Item.HOMING_ROCKET_AMMO, weaponsGrid, 7, 3, tileSize);
        // Grenades, throwing weapons, workstation kits and explosives all come from
        // throwablesGrid, with one exception for C4_REMOTE.
        ItemIcons.putRegion(regions, Item.GRENADE, throwablesGrid, 0, 0, tileSize);
        ItemIcons.putRegion(regions, Item.STUN_GRENADE, throwablesGrid, 8, 0, tileSize);
        ItemIcons.putRegion(regions, Item.THERMITE_GRENADE, throwablesGrid, 9, 0, tileSize);
        ItemIcons.putRegion(regions, Item.ELECTRIC_GRENADE, throwablesGrid, 4, 0, tileSize);
        ItemIcons.putRegion(regions, Item.ACID_GRENADE, throwablesGrid, 5, 0, tileSize);
        ItemIcons.putRegion(regions, Item.THROWING_STAR, throwablesGrid, 0, 1, tileSize);
        ItemIcons.putRegion(regions, Item.THROWING_KNIFE, throwablesGrid, 1, 1, tileSize);
        ItemIcons.putRegion(regions, Item.FURNACE_KIT, throwablesGrid, 2, 1, tileSize);
        ItemIcons.putRegion(regions, Item.ANVIL_KIT, throwablesGrid, 3, 1, tileSize);
        ItemIcons.putRegion(regions, Item.WORKBENCH_KIT, throwablesGrid, 4, 1, tileSize);
        ItemIcons.putRegion(regions, Item.ADVANCED_WORKBENCH_KIT, throwablesGrid, 6, 1, tileSize);
        ItemIcons.putRegion(regions, Item.AMMO_PRESS_KIT, throwablesGrid, 5, 1, tileSize);
        ItemIcons.putRegion(regions, Item.TOOLBOX, throwablesGrid, 8, 1, tileSize);
        ItemIcons.putRegion(regions, Item.FRIENDLY_TURRET, throwablesGrid, 10, 0, tileSize);
        ItemIcons.putRegion(regions, Item.DYNAMITE, throwablesGrid, 6, 0, tileSize);
        ItemIcons.putRegion(regions, Item.C4, throwablesGrid, 7, 0, tileSize);
        // Taken from weaponsGrid at the same cell as AIRSTRIKE_REMOTE, so both items share one
        // icon.
        ItemIcons.putRegion(regions, Item.C4_REMOTE, weaponsGrid, 7, 0, tileSize);
        ItemIcons.putRegion(regions, Item.HEAVY_DEMOLITION_CHARGE, throwablesGrid, 1, 2, tileSize);
        ItemIcons.putRegion(regions, Item.MOLOTOV, throwablesGrid, 1, 0, tileSize);
        ItemIcons.putRegion(regions, Item.SMOKE_BOMB, throwablesGrid, 2, 0, tileSize);
        ItemIcons.putRegion(regions, Item.TEAR_GAS_GRENADE, throwablesGrid, 9, 1, tileSize);
        ItemIcons.putRegion(regions, Item.MUSTARD_GAS_GRENADE, throwablesGrid, 10, 1, tileSize);
        ItemIcons.putRegion(regions, Item.SHRAPNEL_GRENADE, throwablesGrid, 3, 0, tileSize);
        ItemIcons.putRegion(regions, Item.CLUSTER_GRENADE, throwablesGrid, 0, 2, tileSize);
        // Medical items and buckets come from the consumables grid.
        ItemIcons.putRegion(regions, Item.PAINKILLER, consumablesGrid, 0, 1, tileSize);
        ItemIcons.putRegion(regions, Item.BANDAGE, consumablesGrid, 1, 1, tileSize);
        ItemIcons.putRegion(regions, Item.SMALL_MEDKIT, consumablesGrid, 2, 1, tileSize);
        ItemIcons.putRegion(regions, Item.LARGE_MEDKIT, consumablesGrid, 3, 1, tileSize);
        ItemIcons.putRegion(regions, Item.WATER_BUCKET, consumablesGrid, 1, 0, tileSize);
        ItemIcons.putRegion(regions, Item.LAVA_BUCKET, consumablesGrid, 3, 0, tileSize);
        ItemIcons.putRegion(regions, Item.FIRE_CHARGE, consumablesGrid, 2, 0, tileSize);
        // These indexes point into the strip painted above: 0 to 3 follow glassColors order, and
        // 4, 5 and 6 are the cells drawn by drawFlashlightCell, drawBarrierCell and drawHelmetCell
        // in that order.
        ItemIcons.putRegion(regions, Item.CYAN_KEYCARD, slotFrames, 0, 0, tileSize);
        ItemIcons.putRegion(regions, Item.AMBER_KEYCARD, slotFrames, 1, 0, tileSize);
        ItemIcons.putRegion(regions, Item.BLUE_KEYCARD, slotFrames, 2, 0, tileSize);
        ItemIcons.putRegion(regions, Item.RED_KEYCARD, slotFrames, 3, 0, tileSize);
        ItemIcons.putRegion(regions, Item.GLOW_STICK, slotFrames, 4, 0, tileSize);
        ItemIcons.putRegion(regions, Item.SCOUT_DRONE, slotFrames, 5, 0, tileSize);
        ItemIcons.putRegion(regions, Item.ATTACK_DRONE, slotFrames, 6, 0, tileSize);
        // Raw blocks, flowers, ores, ingots, crafting parts and gems all come from the materials
        // grid.
        ItemIcons.putRegion(regions, Item.DIRT, materialsGrid, 0, 0, tileSize);
        ItemIcons.putRegion(regions, Item.STONE, materialsGrid, 1, 0, tileSize);
        ItemIcons.putRegion(regions, Item.SAND, materialsGrid, 2, 0, tileSize);
        ItemIcons.putRegion(regions, Item.GLASS, materialsGrid, 4, 2, tileSize);
        ItemIcons.putRegion(regions, Item.GRAVEL, materialsGrid, 3, 0, tileSize);
        ItemIcons.putRegion(regions, Item.WOOD, materialsGrid, 4, 0, tileSize);
        ItemIcons.putRegion(regions, Item.LEAF, materialsGrid, 5, 0, tileSize);
        ItemIcons.putRegion(regions, Item.LEATHER, materialsGrid, 3, 2, tileSize);
        ItemIcons.putRegion(regions, Item.FLOWER_PINK, materialsGrid, 0, 3, tileSize);
        ItemIcons.putRegion(regions, Item.FLOWER_RED, materialsGrid, 1, 3, tileSize);
        ItemIcons.putRegion(regions, Item.FLOWER_YELLOW, materialsGrid, 2, 3, tileSize);
        ItemIcons.putRegion(regions, Item.FLOWER_BLUE, materialsGrid, 3, 3, tileSize);
        ItemIcons.putRegion(regions, Item.FLOWER_PURPLE, materialsGrid, 4, 3, tileSize);
        ItemIcons.putRegion(regions, Item.COAL, materialsGrid, 6, 0, tileSize);
        ItemIcons.putRegion(regions, Item.SULFUR, materialsGrid, 7, 0, tileSize);
        ItemIcons.putRegion(regions, Item.NITRATE, materialsGrid, 4, 6, tileSize);
        ItemIcons.putRegion(regions, Item.COPPER_ORE, materialsGrid, 0, 1, tileSize);
        ItemIcons.putRegion(regions, Item.IRON_ORE, materialsGrid, 1, 1, tileSize);
        ItemIcons.putRegion(regions, Item.GOLD_ORE, materialsGrid, 2, 1, tileSize);
        ItemIcons.putRegion(regions, Item.SILVER_ORE, materialsGrid, 3, 1, tileSize);
        ItemIcons.putRegion(regions, Item.LEAD_ORE, materialsGrid, 5, 6, tileSize);
        ItemIcons.putRegion(regions, Item.TIN_ORE, materialsGrid, 4, 1, tileSize);
        ItemIcons.putRegion(regions, Item.BAUXIT, materialsGrid, 5, 2, tileSize);
        ItemIcons.putRegion(regions, Item.NICKEL_ORE, materialsGrid, 5, 1, tileSize);
        ItemIcons.putRegion(regions, Item.COBALT_ORE, materialsGrid, 6, 1, tileSize);
        ItemIcons.putRegion(regions, Item.TITANIUM_ORE, materialsGrid, 7, 1, tileSize);
        ItemIcons.putRegion(regions, Item.PLATINUM_ORE, materialsGrid, 0, 2, tileSize);
        ItemIcons.putRegion(regions, Item.URANIUM_ORE, materialsGrid, 1, 2, tileSize);
        ItemIcons.putRegion(regions, Item.COPPER_INGOT, materialsGrid, 0, 4, tileSize);
        ItemIcons.putRegion(regions, Item.IRON_INGOT, materialsGrid, 1, 4, tileSize);
        ItemIcons.putRegion(regions, Item.GOLD_INGOT, materialsGrid, 2, 4, tileSize);
        ItemIcons.putRegion(regions, Item.SILVER_INGOT, materialsGrid, 3, 4, tileSize);
        ItemIcons.putRegion(regions, Item.LEAD_INGOT, materialsGrid, 6, 6, tileSize);
        ItemIcons.putRegion(regions, Item.BRASS_INGOT, materialsGrid, 7, 6, tileSize);
        ItemIcons.putRegion(regions, Item.TIN_INGOT, materialsGrid, 4, 4, tileSize);
        ItemIcons.putRegion(regions, Item.ALUMINUM_INGOT, materialsGrid, 6, 3, tileSize);
        ItemIcons.putRegion(regions, Item.NICKEL_INGOT, materialsGrid, 5, 4, tileSize);
        ItemIcons.putRegion(regions, Item.STAINLESS_INGOT, materialsGrid, 7, 2, tileSize);
        ItemIcons.putRegion(regions, Item.COBALT_INGOT, materialsGrid, 6, 4, tileSize);
        ItemIcons.putRegion(regions, Item.TITANIUM_INGOT, materialsGrid, 7, 4, tileSize);
        ItemIcons.putRegion(regions, Item.PLATINUM_INGOT, materialsGrid, 0, 5, tileSize);
        ItemIcons.putRegion(regions, Item.URANIUM_INGOT, materialsGrid, 1, 5, tileSize);
        ItemIcons.putRegion(regions, Item.WEAPON_FRAME, materialsGrid, 2, 5, tileSize);
        ItemIcons.putRegion(regions, Item.WEAPON_BARREL, materialsGrid, 6, 5, tileSize);
        ItemIcons.putRegion(regions, Item.TRIGGER_GROUP, materialsGrid, 7, 5, tileSize);
        ItemIcons.putRegion(regions, Item.WEAPON_SIGHT, materialsGrid, 5, 3, tileSize);
        ItemIcons.putRegion(regions, Item.MECHANICAL_PARTS, materialsGrid, 3, 5, tileSize);
        ItemIcons.putRegion(regions, Item.OPTICAL_MODULE, materialsGrid, 4, 5, tileSize);
        ItemIcons.putRegion(regions, Item.ENERGY_CORE, materialsGrid, 5, 5, tileSize);
        ItemIcons.putRegion(regions, Item.GUNPOWDER, materialsGrid, 0, 6, tileSize);
        ItemIcons.putRegion(regions, Item.PRIMER, materialsGrid, 1, 6, tileSize);
        ItemIcons.putRegion(regions, Item.EMPTY_CASING, materialsGrid, 2, 6, tileSize);
        ItemIcons.putRegion(regions, Item.EMPTY_SHOT_SHELL, materialsGrid, 3, 6, tileSize);
        ItemIcons.putRegion(regions, Item.DIAMOND, materialsGrid, 2, 2, tileSize);
        ItemIcons.putRegion(regions, Item.CRYSTAL, materialsGrid, 6, 2, tileSize);
        // Armor sets, gloves, backpacks, masks, pouches and movement gear come from the equipment
        // grid.
        ItemIcons.putRegion(regions, Item.LEATHER_HELMET, equipmentGrid, 0, 0, tileSize);
        ItemIcons.putRegion(regions, Item.LEATHER_CHESTPLATE, equipmentGrid, 1, 0, tileSize);
        ItemIcons.putRegion(regions, Item.LEATHER_LEGGINGS, equipmentGrid, 2, 0, tileSize);
        ItemIcons.putRegion(regions, Item.TACTICAL_BOOTS, equipmentGrid, 3, 0, tileSize);
        ItemIcons.putRegion(regions, Item.SMALL_BACKPACK, equipmentGrid, 4, 0, tileSize);
        ItemIcons.putRegion(regions, Item.LARGE_BACKPACK, equipmentGrid, 4, 3, tileSize);
        ItemIcons.putRegion(regions, Item.WORK_GLOVES, equipmentGrid, 5, 0, tileSize);
        ItemIcons.putRegion(regions, Item.SHOOTING_GLOVES, equipmentGrid, 2, 3, tileSize);
        ItemIcons.putRegion(regions, Item.THROW_GLOVES, equipmentGrid, 7, 4, tileSize);
        ItemIcons.putRegion(regions, Item.IRON_HELMET, equipmentGrid, 6, 0, tileSize);
        ItemIcons.putRegion(regions, Item.IRON_CHESTPLATE, equipmentGrid, 7, 0, tileSize);
        ItemIcons.putRegion(regions, Item.IRON_LEGGINGS, equipmentGrid, 0, 1, tileSize);
        ItemIcons.putRegion(regions, Item.IRON_BOOTS, equipmentGrid, 1, 1, tileSize);
        ItemIcons.putRegion(regions, Item.TITAN_HELMET, equipmentGrid, 2, 1, tileSize);
        ItemIcons.putRegion(regions, Item.TITAN_CHESTPLATE, equipmentGrid, 3, 1, tileSize);
        ItemIcons.putRegion(regions, Item.TITAN_LEGGINGS, equipmentGrid, 4, 1, tileSize);
        ItemIcons.putRegion(regions, Item.TITAN_BOOTS, equipmentGrid, 5, 1, tileSize);
        ItemIcons.putRegion(regions, Item.COBALT_HELMET, equipmentGrid, 0, 2, tileSize);
        ItemIcons.putRegion(regions, Item.COBALT_CHESTPLATE, equipmentGrid, 1, 2, tileSize);
        ItemIcons.putRegion(regions, Item.COBALT_LEGGINGS, equipmentGrid, 2, 2, tileSize);
        ItemIcons.putRegion(regions, Item.COBALT_BOOTS, equipmentGrid, 3, 2, tileSize);
        ItemIcons.putRegion(regions, Item.PLATINUM_HELMET, equipmentGrid, 4, 2, tileSize);
        ItemIcons.putRegion(regions, Item.PLATINUM_CHESTPLATE, equipmentGrid, 5, 2, tileSize);
        ItemIcons.putRegion(regions, Item.PLATINUM_LEGGINGS, equipmentGrid, 6, 2, tileSize);
        ItemIcons.putRegion(regions, Item.PLATINUM_BOOTS, equipmentGrid, 7, 2, tileSize);
        ItemIcons.putRegion(regions, Item.STEALTH_HELMET, equipmentGrid, 3, 4, tileSize);
        ItemIcons.putRegion(regions, Item.STEALTH_CHESTPLATE, equipmentGrid, 4, 4, tileSize);
        ItemIcons.putRegion(regions, Item.STEALTH_LEGGINGS, equipmentGrid, 5, 4, tileSize);
        ItemIcons.putRegion(regions, Item.STEALTH_BOOTS, equipmentGrid, 6, 4, tileSize);
        ItemIcons.putRegion(regions, Item.DIVING_MASK, equipmentGrid, 6, 1, tileSize);
        ItemIcons.putRegion(regions, Item.GAS_MASK, equipmentGrid, 7, 1, tileSize);
        ItemIcons.putRegion(regions, Item.SPECIAL_GOGGLES, equipmentGrid, 5, 3, tileSize);
        ItemIcons.putRegion(regions, Item.XRAY_GOGGLES, equipmentGrid, 1, 3, tileSize);
        ItemIcons.putRegion(regions, Item.EXO_LEGS, equipmentGrid, 0, 3, tileSize);
        ItemIcons.putRegion(regions, Item.SPRINT_BRACES, equipmentGrid, 0, 4, tileSize);
        ItemIcons.putRegion(regions, Item.SHOCK_DAMPERS, equipmentGrid, 1, 4, tileSize);
        ItemIcons.putRegion(regions, Item.TOXIC_WADERS, equipmentGrid, 2, 4, tileSize);
        ItemIcons.putRegion(regions, Item.COMBINED_POUCH, equipmentGrid, 3, 3, tileSize);
        ItemIcons.putRegion(regions, Item.AMMO_POUCH, equipmentGrid, 6, 3, tileSize);
        ItemIcons.putRegion(regions, Item.BANDAGE_POUCH, equipmentGrid, 7, 3, tileSize);
        ItemIcons.putRegion(regions, Item.PARACHUTE, equipmentGrid, 0, 5, tileSize);
        ItemIcons.putRegion(regions, Item.AUXILIARY_JETPACK, equipmentGrid, 1, 5, tileSize);
        // Stored without a copy, so the public field exposes the same mutable EnumMap that dispose
        // later clears.
        this.itemRegions = regions;
    }

    /**
     * Each call loads and uploads a new full set of textures, and the caller owns them until it
     * calls dispose.
     */
    public static GameTextures create(boolean includeStudioLogo) {
        return new GameTextures(includeStudioLogo);
    }

    /**
     * Draws one card with a one-unit border, a filled body in the given color and three small
     * marks on top.
     */
    private static void drawKeycardCell(Pixmap pixmap, int x, int size, int color) {
        // unit scales the 16-unit layout to the cell size; with size 16 it is 1, and with size 8
        // the division gives 0, so the floor of 1 applies.
        int unit = Math.max(1, size / 16);
        int left = x + 2 * unit;
        int top = 3 * unit;
        // With size 16 and unit 1: width = min(16 - 3, 12) = 12 and height = min(16 - 5, 10) = 10,
        // so the body covers x + 2 to x + 13 and rows 3 to 12.
        int width = Math.min(size - top, unit * 12);
        int height = Math.min(size - 5 * unit, unit * 10);
        pixmap.setColor(404761343);
        // The border rectangle is one unit larger on every side, covering x + 1 to x + 14 and rows
        // 2 to 13, and the body then covers its middle.
        pixmap.fillRectangle(left - unit, top - unit, width + 2 * unit, height + 2 * unit);
        pixmap.setColor(color);
        pixmap.fillRectangle(left, top, width, height);
        pixmap.setColor(-655494913);
        // First mark: a 3 by 2 block two units in from the body's top-left corner.
        pixmap.fillRectangle(left + 2 * unit, top + 2 * unit, 3 * unit, 2 * unit);
        pixmap.setColor(640761087);
        // One color serves both remaining marks: a 7-unit line six units down and a 2 by 2 block
        // near the right.
        pixmap.fillRectangle(left + 2 * unit, top + unit * 6, unit * 7, unit);
        pixmap.fillRectangle(left + unit * 8, top + 2 * unit, 2 * unit, 2 * unit);
    }

    /**
     * Draws a diagonal from lower left (x + 4, 12) to upper right (x + 11, 3), since Pixmap rows
     * grow downward, layered wide to narrow, then caps both ends.
     */
    private static void drawFlashlightCell(Pixmap pixmap, int x, int size) {
        int unit = Math.max(1, size / 16);
        int startX = x + 4 * unit;
        int startY = unit * 12;
        int endX = x + unit * 11;
        int endY = 3 * unit;
        // Wide dark glow, narrower bright glow, then the stick itself.
        pixmap.setColor(337980159);
        // Offsets -2 to 2 in steps of unit draw five parallel lines, a band five units wide around
        // the centre line.
        for (int offset = unit * -2; offset <= 2 * unit; offset += unit) {
            pixmap.drawLine(startX + offset, startY, endX + offset, endY);
        }
        pixmap.setColor(1170835455);
        // Offsets -1 to 1 add three lines in a second color over the middle of that band.
        for (int offset = -unit; offset <= unit; offset += unit) {
            pixmap.drawLine(startX + offset, startY, endX + offset, endY);
        }
        pixmap.setColor(-1157637889);
        // The single centre line is drawn last so it stays on top of both bands.
        pixmap.drawLine(startX, startY, endX, endY);
        pixmap.setColor(-672603649);
        // Caps: 3 by 2 blocks at (x + 3, 11) and (x + 10, 3) for unit 1, one over each end of the
        // line.
        pixmap.fillRectangle(startX - unit, startY - unit, 3 * unit, 2 * unit);
        pixmap.fillRectangle(endX - unit, endY, 3 * unit, 2 * unit);
    }

    /**
     * Paints cell 5 from stacked rectangles and a triangle; with unit 1 the shape spans x + 1 to x
     * + 14 and rows 3 to 15.
     */
    private static void drawBarrierCell(Pixmap pixmap, int x, int size) {
        int unit = Math.max(1, size / 16);
        int bodyX = x + 5 * unit;
        int bodyY = 5 * unit;
        pixmap.setColor(388246271);
        // A 14 by 2 bar on rows 4 and 5, then the 8 by 7 backing block at (x + 4, 4), both in the
        // darker first color.
        pixmap.fillRectangle(x + 1 * unit, 4 * unit, unit * 14, 2 * unit);
        pixmap.fillRectangle(bodyX - unit, bodyY - unit, unit * 8, unit * 7);
        pixmap.setColor(1837468927);
        // Two 4 by 1 strips on row 3 at each end of the bar.
        pixmap.fillRectangle(x + 1 * unit, 3 * unit, 4 * unit, unit);
        pixmap.fillRectangle(x + unit * 11, 3 * unit, 4 * unit, unit);
        pixmap.setColor(860245247);
        // The 6 by 5 body at (x + 5, 5), inset one unit inside the backing block drawn above.
        pixmap.fillRectangle(bodyX, bodyY, unit * 6, 5 * unit);
        pixmap.setColor(1171837695);
        // A 2 by 2 block at (x + 7, 7), near the centre of the body.
        pixmap.fillRectangle(x + unit * 7, unit * 7, 2 * unit, 2 * unit);
        pixmap.setColor(1995819178);
        // Triangle with its base from x + 6 to x + 10 on row 11 and its apex at (x + 8, 15), the
        // last row of a 16-pixel cell.
        pixmap.fillTriangle(x + unit * 6, unit * 11, x + unit * 10, unit * 11, x + unit * 8, unit * 15);
    }

    /**
     * Same bar, strips, backing, body and centre block layout as drawBarrierCell, in other colors,
     * but ends with a horizontal bar instead of a triangle.
     */
    private static void drawHelmetCell(Pixmap pixmap, int x, int size) {
        int unit = Math.max(1, size / 16);
        int bodyX = x + 5 * unit;
        int bodyY = 5 * unit;
        pixmap.setColor(387784959);
        pixmap.fillRectangle(x + unit, 4 * unit, unit * 14, 2 * unit);
        pixmap.fillRectangle(bodyX - unit, bodyY - unit, unit * 8, unit * 7);
        pixmap.setColor(-1954448641);
        pixmap.fillRectangle(x + unit, 3 * unit, 4 * unit, unit);
        pixmap.fillRectangle(x + unit * 11, 3 * unit, 4 * unit, unit);
        pixmap.setColor(1899506943);
        pixmap.fillRectangle(bodyX, bodyY, unit * 6, 5 * unit);
        pixmap.setColor(-10733825);
        pixmap.fillRectangle(x + unit * 7, unit * 7, 2 * unit, 2 * unit);
        pixmap.setColor(573058047);
        // A 5 by 2 bar at (x + 10, 10) reaching to x + 14, then its last column is painted over in
        // a separate color.
        pixmap.fillRectangle(x + unit * 10, unit * 10, 5 * unit, 2 * unit);
        pixmap.setColor(-527411713);
        pixmap.fillRectangle(x + unit * 14, unit * 10, unit, 2 * unit);
    }

    // Cells missing from a smaller texture stay null in the returned grid.
    private static TextureRegion[][] sliceTextureGrid(Texture texture, int cellSize, int columns, int rows) {
        // No texture means no grid, so callers must null-check the whole array as well as single
        // cells.
        if (texture == null) {
            return null;
        }
        // Integer division drops partial cells: a 100-pixel-wide sheet with 32-pixel cells gives 3
        // full columns.
        int availableColumns = texture.getWidth() / cellSize;
        int availableRows = texture.getHeight() / cellSize;
        // Returns null when not even one whole cell fits in either direction.
        if (availableColumns <= 0 || availableRows <= 0) {
            return null;
        }
        int columnCount = Math.min(columns, availableColumns);
        int rowCount = Math.min(rows, availableRows);
        // Sized to the requested grid rather than the clipped one, so callers can index up to rows
        // and columns without range errors but may read nulls.
        TextureRegion[][] regions = new TextureRegion[rows][columns];
        for (int row = 0; row < rowCount; row++) {
            for (int column = 0; column < columnCount; column++) {
                // Cell (row, column) starts at (column * cellSize, row * cellSize); row 1, column
                // 2 of the face sheet begins at pixel (64, 32).
                regions[row][column] = new TextureRegion(texture, column * cellSize, row * cellSize, cellSize, cellSize);
            }
        }
        return regions;
    }

    /**
     * Returns the primary texture when it loads, otherwise the fallback, and null when both loads
     * return null.
     */
    private static Texture loadWithFallback(String primary, String fallback) {
        Texture texture = ItemIcons.loadTexture(primary);
        if (texture != null) {
            return texture;
        }
        return ItemIcons.loadTexture(fallback);
    }

    @Override
    public final void dispose() {
        // The flag makes dispose idempotent, so the textures are never released a second time.
        if (disposed) {
            return;
        }
        disposed = true;
        // Frees each texture held in a field; regions cut from them, including furnitureSprites
        // and the face and NPC regions, remain but refer to released textures.
        disposeTexture(toolsGrid);
        disposeTexture(weaponsGrid);
        disposeTexture(throwablesGrid);
        disposeTexture(consumablesGrid);
        disposeTexture(slotFrames);
        disposeTexture(materialsGrid);
        disposeTexture(equipmentGrid);
        disposeTexture(playerFaces);
        disposeTexture(deathCausesAtlas);
        disposeTexture(worldEntitiesAtlas);
        disposeTexture(menuFrame);
        disposeTexture(scoreFrame);
        disposeTexture(logoTextFree);
        disposeTexture(youDied);
        disposeTexture(studioLogo);
        disposeTexture(libgdxLogo);
        disposeTexture(logoIntro);
        disposeTexture(vignette);
        disposeTexture(fallbackItem);
        // Guarded because the array comes straight from the style atlas and is not checked when
        // copied.
        if (npcStyleTextures != null) {
            for (Texture texture : npcStyleTextures) {
                disposeTexture(texture);
            }
        }
        // Clearing the map leaves no lookup that returns a region of a released texture.
        if (itemRegions != null) {
            itemRegions.clear();
        }
    }

    /**
     * Null entries, such as an opted-out studio logo or a file that returned null, are skipped.
     */
    private static void disposeTexture(Texture texture) {
        if (texture != null) {
            texture.dispose();
        }
    }
}
