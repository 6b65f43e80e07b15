/*
 * Turns a snapshot of live game state, which the caller gathers into a SaveInput, into a SaveData
 * ready to be written to disk. buildSaveData copies the scalar values and clamps the 32 counters
 * and the zoom level so none is negative. It stores default names when an enum is null. It
 * converts each collection into its save list through SnapshotMapper or small inline conversions,
 * and skips null or malformed entries instead of failing. Chunk placements are stored once, as an
 * encoded string, and the last step hands the clock and the nearly finished save to
 * SaveConverter.fillSave.
 */
package game.render;

import com.badlogic.gdx.utils.TimeUtils;

import java.util.Base64;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

public final class SaveBuilder {
    private SaveBuilder() {
    }

    /**
     * Only world is checked, because the seed, the tick and both chunk exports come from it; a
     * null world throws IllegalArgumentException. Null collections and maps leave the matching
     * save list empty.
     */
    public static SaveData buildSaveData(SaveInput in) {
        if (in.world == null) {
            throw new IllegalArgumentException("Save build input/world must not be null.");
        }

        SaveData save = new SaveData();
        // Format number 4 is written on every build and replaces SaveData's default of 1.
        save.version = 4;
        // Wall-clock time in milliseconds from libGDX TimeUtils.
        save.savedAtMillis = TimeUtils.millis();
        save.worldSeed = in.world.seed;
        save.gameTime = in.world.tick.get();
        save.gridSize = in.gridSize;
        // Each counter is clamped at zero, so -3 is stored as 0 and 7 stays 7.
        save.counter01 = Math.max(0, in.counter01);
        save.counter02 = Math.max(0, in.counter02);
        save.counter03 = Math.max(0, in.counter03);
        save.counter04 = Math.max(0, in.counter04);
        save.counter05 = Math.max(0, in.counter05);
        save.counter06 = Math.max(0, in.counter06);
        save.counter07 = Math.max(0, in.counter07);
        save.counter08 = Math.max(0, in.counter08);
        save.counter09 = Math.max(0, in.counter09);
        save.counter10 = Math.max(0, in.counter10);
        save.counter11 = Math.max(0, in.counter11);
        save.counter12 = Math.max(0, in.counter12);
        save.counter13 = Math.max(0, in.counter13);
        save.counter14 = Math.max(0, in.counter14);
        save.counter15 = Math.max(0, in.counter15);
        save.counter16 = Math.max(0, in.counter16);
        save.counter17 = Math.max(0, in.counter17);
        save.counter18 = Math.max(0, in.counter18);
        save.counter19 = Math.max(0, in.counter19);
        save.counter20 = Math.max(0, in.counter20);
        save.counter21 = Math.max(0, in.counter21);
        save.counter22 = Math.max(0, in.counter22);
        save.counter23 = Math.max(0, in.counter23);
        save.counter24 = Math.max(0, in.counter24);
        save.counter25 = Math.max(0, in.counter25);
        save.counter26 = Math.max(0, in.counter26);
        save.counter27 = Math.max(0, in.counter27);
        save.counter28 = Math.max(0, in.counter28);
        save.counter29 = Math.max(0, in.counter29);
        save.counter30 = Math.max(0, in.counter30);
        save.counter31 = Math.max(0, in.counter31);
        save.counter32 = Math.max(0, in.counter32);
        // Zoom is clamped the same way, so -0.5f is stored as 0f.
        save.zoomLevel = Math.max(0f, in.zoomLevel);
        // The input's flagV is stored in the save's flagEb; the other seven flags keep their
        // names.
        save.flagEb = in.flagV;
        save.flagI = in.flagI;
        save.flagJ = in.flagJ;
        save.flagK = in.flagK;
        save.flagL = in.flagL;
        save.flagM = in.flagM;
        save.flagT = in.flagT;
        save.flagU = in.flagU;
        save.cameraX = in.cameraX;
        save.cameraY = in.cameraY;
        save.cameraScale = in.cameraScale;
        save.viewWidth = in.viewWidth;
        save.viewHeight = in.viewHeight;
        save.viewScale = in.viewScale;
        save.randomSeed = in.randomSeed;
        // A null mode falls back to Perk.SCAVENGER and a null difficulty to Difficulty.MEDIUM;
        // only the constant's name string is stored.
        save.scavengerModeName = (in.scavengerMode == null ? Perk.SCAVENGER : in.scavengerMode).name();
        save.difficultyName = (in.difficulty == null ? Difficulty.MEDIUM : in.difficulty).name();
        save.elapsedTicks = in.elapsedTicks;
        save.lastTickTime = in.lastTickTime;
        // Set to true on every build, whatever the input holds.
        save.autoSaved = true;
        save.scenario = SnapshotMapper.toLevelData(in.scenarioDef);
        // Chunk contents travel as this one encoded string, and chunks is cleared so they are not
        // also written as a list. On load, SaveFile.parseSave rebuilds chunks from placementsCode
        // when the scanned file yields none.
        save.placementsCode = ChunkSnapshotCodec.encode(in.world.exportChunks());
        save.chunks.clear();
        save.connections = in.world.exportCounts();

        if (in.buildings != null) {
            for (Particle2 p : in.buildings) {
                // Buildings with no material or an age of zero or less are dropped, as is any that
                // SnapshotMapper maps to null.
                if (p == null || p.material == null || p.age <= 0) continue;
                Placement ud = SnapshotMapper.toUnitData(p);
                if (ud != null) save.buildings.add(ud);
            }
        }
        if (in.routes != null) {
            for (GameObject b : in.routes) {
                // Routes without a kind are skipped, and so are any that toBuildingData turns into
                // null.
                if (b == null || b.kind == null) continue;
                Entity ed = SnapshotMapper.toBuildingData(b);
                if (ed != null) save.routes.add(ed);
            }
        }

        // The id sets become lists in the sets' iteration order.
        if (in.removedIds != null) save.removedIds.addAll(in.removedIds);
        if (in.vehicleChunks != null) save.vehicleChunks.addAll(in.vehicleChunks);
        if (in.tiles != null) {
            for (Map.Entry<Long, byte[]> entry : in.tiles.entrySet()) {
                byte[] bytes = entry.getValue();
                // Only tile arrays of exactly 32*32 = 1024 bytes are kept. Each is stored as
                // Base64 text, with its map key in createdAt. restoreTileData applies the same
                // length check on load.
                if (bytes == null || bytes.length != (32 * 32)) continue;
                RecordStamp d = new RecordStamp();
                d.createdAt = entry.getKey();
                d.label = Base64.getEncoder().encodeToString(bytes);
                save.tiles.add(d);
            }
        }

        if (in.resourceStocks != null) {
            // Each stock becomes an ItemData named after its WeaponType, with ammo in minLevel,
            // clipSize in maxLevel and cooldown in weight. restoreResourceStocks reads them back
            // through the same mapping.
            for (Map.Entry<WeaponType, WeaponState> r : in.resourceStocks.entrySet()) {
                if (r.getKey() == null || r.getValue() == null) continue;
                ItemData rd = new ItemData();
                rd.itemName = r.getKey().name();
                rd.minLevel = r.getValue().ammo;
                rd.maxLevel = r.getValue().clipSize;
                rd.weight = r.getValue().cooldown;
                save.resourceStocks.add(rd);
            }
        }

        if (in.deliveries != null && !in.deliveries.isEmpty()) {
            for (Map.Entry<Item, Integer> e : in.deliveries.entrySet()) {
                if (e == null || e.getKey() == null) continue;
                // A null quantity counts as 0, and anything not above 0 is skipped. For example,
                // entries with quantities 3, 0 and null produce a single NameTotal with total 3.
                int qty = Math.max(0, e.getValue() == null ? 0 : e.getValue());
                if (qty <= 0) continue;
                NameTotal rd = new NameTotal();
                rd.label = e.getKey().name();
                rd.total = qty;
                save.deliveries.add(rd);
            }
        }

        // Clock-derived fields are filled after all the fields above are set. in.clock is passed
        // without a null check.
        SaveConverter.fillSave(in.clock, save);
        return save;
    }

    /**
     * Mutable carrier that the caller fills field by field before calling buildSaveData. Only
     * world is required, and any collection or map may be null.
     */
    public static final class SaveInput {
        public ChunkManager world;
        public Player scenarioDef;
        public int gridSize;
        public int counter01, counter02, counter03, counter04, counter05, counter06, counter07, counter08;
        public int counter09, counter10, counter11, counter12, counter13, counter14, counter15, counter16;
        public int counter17, counter18, counter19, counter20, counter21, counter22, counter23, counter24;
        public int counter25, counter26, counter27, counter28, counter29, counter30, counter31, counter32;
        public float zoomLevel;

        public boolean flagV, flagI, flagJ, flagK, flagL, flagM, flagT, flagU;
        public float cameraX, cameraY, cameraScale, viewWidth, viewHeight, viewScale;
        public long randomSeed;
        public Perk scavengerMode;
        public Difficulty difficulty;
        public long elapsedTicks;
        public long lastTickTime;

        public Collection<Particle2> buildings;
        public Collection<GameObject> routes;
        public Set<Long> removedIds;
        public Set<Long> vehicleChunks;
        public Map<Long, byte[]> tiles;
        public Map<WeaponType, WeaponState> resourceStocks;
        public Map<Item, Integer> deliveries;
        public Inventory clock;
    }
}
