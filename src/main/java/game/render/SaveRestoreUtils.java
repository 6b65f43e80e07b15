/*
 * Puts the lists of a loaded SaveData back into live game collections, each method reversing one
 * step of SaveBuilder. Lists and id sets are cleared and then refilled, so afterwards they hold
 * only saved content. The tile and stock maps are updated in place, and stocks are written only
 * for entries the target already has. Null, malformed or mapper-rejected entries are skipped.
 */
package game.render;

import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;

public final class SaveRestoreUtils {
    private SaveRestoreUtils() {
    }

    /**
     * The target is cleared before saveData and materialResolver are checked, so a null list or
     * resolver leaves it empty, not unchanged. Each unit is rebuilt with the X and Y offsets.
     */
    public static void restoreBuildings(List<Particle2> buildings, List<Placement> saveData, float offsetX, float offsetY, float offsetZ, Function<String, Item> materialResolver) {
        if (buildings == null) return;
        buildings.clear();
        if (saveData == null || materialResolver == null) return;
        for (Placement unitData : saveData) {
            if (unitData == null) continue;
            Particle2 unit = SnapshotMapper.toUnit(unitData, offsetX, offsetY, 60f, materialResolver);
            if (unit != null) buildings.add(unit);
        }
    }

    /**
     * Returns the next id to hand out: the larger of ebId (raised to at least 1) and one past the
     * highest restored id. For example, ebId 5 with ids 3 and 9 gives 10, and ebId 0 with no
     * routes gives 1.
     */
    public static long restoreRoutesAndNextId(List<GameObject> buildings, List<Entity> entityData, long ebId,
                                              Function<String, Item> materialResolver,
                                              Consumer<GameObject> tileStateApplier) {
        // Even with no target list, the returned id is still raised to at least 1.
        if (buildings == null) return Math.max(1L, ebId);
        buildings.clear();
        long maxId = 0L;
        if (entityData != null) {
            for (Entity data : entityData) {
                GameObject gb = SnapshotMapper.toBuilding(data, materialResolver, tileStateApplier);
                if (gb != null) {
                    buildings.add(gb);
                    if (gb.id > maxId) maxId = gb.id;
                }
            }
        }
        return Math.max(Math.max(1L, ebId), maxId + 1L);
    }

    /**
     * Replaces the set's contents; a null or empty list just empties it.
     */
    public static void restoreIdSet(Set<Long> target, List<Long> ids) {
        if (target == null) return;
        target.clear();
        if (ids != null && !ids.isEmpty()) {
            target.addAll(ids);
        }
    }

    /**
     * Unlike the list restorers, this does not clear target. Keys absent from the save survive,
     * and saved keys overwrite existing ones.
     */
    public static void restoreTileData(Map<Long, byte[]> target, List<RecordStamp> dto) {
        if (target == null || dto == null) return;
        for (RecordStamp data : dto) {
            if (data == null || data.label == null || data.label.isEmpty()) continue;
            byte[] bytes;
            try {
                bytes = Base64.getDecoder().decode(data.label);
            } catch (IllegalArgumentException ex) {
                // Text that is not valid Base64 skips only that entry.
                continue;
            }
            // The same 1024-byte check as on save, so tiles of any other length are dropped.
            if (bytes.length == 32 * 32) {
                target.put(data.createdAt, bytes);
            }
        }
    }

    public static void restoreResourceStocks(Map<WeaponType, WeaponState> target, List<ItemData> dto) {
        if (target == null || dto == null) return;
        for (ItemData data : dto) {
            if (data == null || data.itemName == null) continue;
            WeaponType direction = EnumParser.parseDirection(data.itemName);
            if (direction == null) continue;
            // Only types already present in target are updated, so a save cannot add new entries.
            WeaponState stock = target.get(direction);
            if (stock == null) continue;
            stock.ammo = Math.max(0, data.minLevel);
            stock.clipSize = Math.max(0, data.maxLevel);
            stock.cooldown = Math.max(0f, data.weight);
            // Neither burstDelay nor burstCount is saved. burstDelay is reset to the restored
            // cooldown, or 0 if that is not positive, and burstCount to 0.
            stock.burstDelay = stock.cooldown > 0f ? stock.cooldown : 0f;
            stock.burstCount = 0;
        }
    }
}
