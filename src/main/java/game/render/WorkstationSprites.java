/*
 * Slices workstation sprites out of one sheet, maps each entity to a region by its kind and state,
 * collects tinted draw entries during a frame, and draws them in one batch pass. Call
 * createSpriteSet once with the loaded texture. Then call addWorkstationDraw per entity, starting
 * from a null list and keeping its return, and finish with drawAll. All regions in a set refer to
 * the same texture the set holds.
 */
package game.render;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;

import java.util.EnumMap;
import java.util.Iterator;

/**
 * Loads workstation sprites from a sprite sheet and draws them with a sprite batch.
 */
public final class WorkstationSprites {
    public enum SpriteKey {
        CHEST_DEFAULT_CLOSED,
        CHEST_DEFAULT_OPEN,
        CHEST_BUNKER_CLOSED,
        CHEST_BUNKER_OPEN,
        FURNACE_INACTIVE,
        FURNACE_ACTIVE,
        ANVIL,
        AMMO_PRESS,
        WORKBENCH,
        ADVANCED_WORKBENCH
    }

    public static final class SpriteSet {
        /**
         * A key whose cell fell outside the sheet maps to null, which the lookups then return
         * unchanged.
         */
        public final EnumMap<SpriteKey, TextureRegion> sprites;
        private Texture texture;

        public SpriteSet(Texture texture, EnumMap<SpriteKey, TextureRegion> sprites) {
            this.texture = texture;
            this.sprites = sprites;
        }
    }

    /**
     * One queued sprite draw: the region, its screen rectangle and the colour applied to the batch
     * when it is drawn.
     */
    public static final class DrawItem {
        public final TextureRegion region;
        public final float x;
        public final float y;
        public final float width;
        public final float height;
        public final float tintR;
        public final float tintG;
        public final float tintB;
        public final float tintA;

        public DrawItem(TextureRegion region, float x, float y, float width, float height,
                        float tintR, float tintG, float tintB, float tintA) {
            this.region = region;
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            this.tintR = tintR;
            this.tintG = tintG;
            this.tintB = tintB;
            this.tintA = 1.0F;
        }
    }

    private WorkstationSprites() {
    }

    /** Creates the workstation sprite set from a sheet of 32-pixel cells, five per row. */
    public static SpriteSet createSpriteSet(Texture texture, int cellSize, int defaultCols) {
        if (texture == null) {
            return null;
        }
        EnumMap<SpriteKey, TextureRegion> sprites = new EnumMap<>(SpriteKey.class);
        // Cells are cut five per row at 32 pixels, so indices 0 to 4 form the first row and 5 to 9
        // the second; a sheet smaller than 160 by 64 leaves some keys null. FURNACE_ACTIVE takes
        // the last cell, index 9, after the advanced workbench.
        sprites.put(SpriteKey.CHEST_DEFAULT_CLOSED, sliceRegion(texture, 32, 5, 0));
        sprites.put(SpriteKey.CHEST_DEFAULT_OPEN, sliceRegion(texture, 32, 5, 1));
        sprites.put(SpriteKey.CHEST_BUNKER_CLOSED, sliceRegion(texture, 32, 5, 2));
        sprites.put(SpriteKey.CHEST_BUNKER_OPEN, sliceRegion(texture, 32, 5, 3));
        sprites.put(SpriteKey.FURNACE_INACTIVE, sliceRegion(texture, 32, 5, 4));
        sprites.put(SpriteKey.ANVIL, sliceRegion(texture, 32, 5, 5));
        sprites.put(SpriteKey.AMMO_PRESS, sliceRegion(texture, 32, 5, 6));
        sprites.put(SpriteKey.WORKBENCH, sliceRegion(texture, 32, 5, 7));
        sprites.put(SpriteKey.ADVANCED_WORKBENCH, sliceRegion(texture, 32, 5, 8));
        sprites.put(SpriteKey.FURNACE_ACTIVE, sliceRegion(texture, 32, 5, 9));
        return new SpriteSet(texture, sprites);
    }

    /** Returns whether the type is a workstation. */
    private static boolean isWorkstation(EntityType entity) {
        return entity == EntityType.LOOT_CHEST
                || entity == EntityType.FURNACE
                || entity == EntityType.ANVIL
                || entity == EntityType.AMMO_PRESS
                || entity == EntityType.WORKBENCH
                || entity == EntityType.ADVANCED_WORKBENCH;
    }

    /** Returns the best matching region for an entity/context pair. */
    public static TextureRegion getSpriteFor(SpriteSet set, GameObject entity, int bunkerColumn) {
        // Null inputs or a kind without a sprite give null instead of throwing.
        if (set == null || set.sprites == null || entity == null) {
            return null;
        }
        SpriteKey key = spriteKeyFor(entity, bunkerColumn);
        if (key == null) {
            return null;
        }
        return set.sprites.get(key);
    }

    /** Returns a direct region by key. */
    public static TextureRegion getSpriteByKey(SpriteSet set, SpriteKey key) {
        if (set == null || set.sprites == null || key == null) {
            return null;
        }
        return set.sprites.get(key);
    }

    /** Adds a workstation entry when a sprite resolves. */
    public static Array<DrawItem> addWorkstationDraw(Array<DrawItem> items, SpriteSet set, GameObject entity,
                                                     int bunkerColumn, float x, float y, float width, float height) {
        // The list is created only once a sprite resolves, so a frame with no drawable
        // workstations keeps null and drawAll returns at once.
        TextureRegion region = getSpriteFor(set, entity, bunkerColumn);
        if (region == null) {
            return items;
        }
        if (items == null) {
            items = new Array<>();
        }
        float drawY = y;
        if (entity != null
                && entity.kind == EntityType.ANVIL
                && entity.opened) {
            // An opened anvil is raised by 6% of its height.
            drawY += height * 0.06F;
        }
        float tintR;
        float tintG;
        float tintB;
        float tintA;
        
        tintR = 1.0F;
        tintG = 1.0F;
        tintB = 1.0F;
        tintA = 1.0F;
        if (entity != null && entity.kind == EntityType.AMMO_PRESS && !entity.active) {
            // An inactive ammo press is greyed to 72% on all three colour channels.
            tintR = tintG = tintB = 0.72F;
        }
        // Chests at depth 20 keep a white tint; other chests take their material colour scaled by
        // the health-to-ticks ratio. Ticks 100 and health 50 give a ratio of 0.5 and a scale of
        // 0.72 + 0.14 = 0.86, while ticks of 0 or less give full colour.
        if (entity != null && entity.kind == EntityType.LOOT_CHEST && entity.depth != 20) {
            ChestMaterial chestMaterial = ChestState.materialOf(entity);
            float gradientT = entity.ticks > 0
                    ? Math.max(0.0F, Math.min(1.0F, (float) entity.health / entity.ticks))
                    : 1.0F;
            float chestTint = entity.ticks > 0 ? 0.72F + 0.28F * gradientT : 1.0F;
            tintR = chestMaterial.tintR * chestTint;
            tintG = chestMaterial.tintG * chestTint;
            tintB = chestMaterial.tintB * chestTint;
        }
        items.add(new DrawItem(region, x, drawY, width, height, tintR, tintG, tintB, tintA));
        return items;
    }

    /** Draws all workstation items collected this frame. */
    public static void drawAll(SpriteBatch batch, OrthographicCamera camera, Array<DrawItem> items) {
        if (batch == null || camera == null || items == null || items.size == 0) {
            return;
        }
        // The camera projection must be set before begin so every draw in this pass uses it.
        batch.setProjectionMatrix(camera.combined);
        batch.begin();
        Iterator<DrawItem> iterator = items.iterator();
        while (iterator.hasNext()) {
            DrawItem item = iterator.next();
            if (item == null || item.region == null) {
                continue;
            }
            batch.setColor(item.tintR, item.tintG, item.tintB, item.tintA);
            batch.draw(item.region, item.x, item.y, item.width, item.height);
        }
        // The colour is reset to white so later users of the same batch are not left tinted.
        batch.setColor(1.0F, 1.0F, 1.0F, 1.0F);
        batch.end();
    }

    public static TextureRegion sliceRegion(Texture texture, int cellSize, int cols, int index) {
        if (texture == null || cellSize <= 0 || cols <= 0 || index < 0) {
            return null;
        }
        // The index is read row by row: cellSize 32, cols 5 and index 9 give column 4, row 1,
        // source (128, 32), with row 0 at the top of the texture.
        int col = index % cols;
        int row = index / cols;
        int srcX = col * cellSize;
        int srcY = row * cellSize;
        // A cell reaching past the texture edge yields null rather than a region.
        if (srcX < 0 || srcY < 0 || srcX + cellSize > texture.getWidth() || srcY + cellSize > texture.getHeight()) {
            return null;
        }
        return new TextureRegion(texture, srcX, srcY, cellSize, cellSize);
    }

    private static SpriteKey spriteKeyFor(GameObject entity, int bunkerColumn) {
        if (entity == null || entity.kind == null) {
            return null;
        }
        switch (entity.kind) {
            case LOOT_CHEST:
                // A chest whose depth equals bunkerColumn uses the bunker art, and opened picks
                // the open or closed frame.
                if (entity.depth == bunkerColumn) {
                    return entity.opened ? SpriteKey.CHEST_BUNKER_OPEN : SpriteKey.CHEST_BUNKER_CLOSED;
                }
                return entity.opened ? SpriteKey.CHEST_DEFAULT_OPEN : SpriteKey.CHEST_DEFAULT_CLOSED;
            case FURNACE:
                return entity.active ? SpriteKey.FURNACE_ACTIVE : SpriteKey.FURNACE_INACTIVE;
            case ANVIL:
                return SpriteKey.ANVIL;
            case AMMO_PRESS:
                return SpriteKey.AMMO_PRESS;
            case WORKBENCH:
                return SpriteKey.WORKBENCH;
            case ADVANCED_WORKBENCH:
                return SpriteKey.ADVANCED_WORKBENCH;
            // Kinds without a case get no key, so getSpriteFor returns null and addWorkstationDraw
            // adds nothing for them.
            default:
                return null;
        }
    }
}
